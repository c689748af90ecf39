package start;

import android.app.AlertDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * From the start (README, Start), the More tab (the drawer's More feature as a tab too) switches to another of the
 * stores the config lists (job 9): the app starts again as that store, whose choice the store chooser then shows.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartSwitchStoreTest {

    @Test
    public void theMorePageSwitchesToAnotherStoreAndTheAppStartsAgainAsIt() throws Exception {
        StandInServer server = LocalServers.start(StartRateShareTest.dataWithMoreTab(null), 0);
        AppHost host = new AppHost(new File("target/screens-switch-store"), 3000, 60000);
        List<String> restarted;
        AlertDialog chooser;
        String top;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            host.step("tap text:More");
            host.step("tap text:Change store");
            host.step("tap text:Harbour Goods Outlet");
            StartFeature.backFromStartFeature(host);
            restarted = host.texts();
            host.step("tap text:More");
            host.step("tap text:Change store");
            assertNull(host.crash());
            chooser = (AlertDialog) ShadowDialog.getLatestDialog();
            top = host.topActivity().getClass().getSimpleName();
        } finally {
            host.close();
            server.stop();
        }
        assertEquals("MainMenuTypeThree", top);
        assertTrue(restarted.toString(), restarted.contains("sliding_tab_title: More"));
        assertEquals("Harbour Goods Outlet", chooser.getListView().getAdapter().getItem(chooser.getListView().getCheckedItemPosition()));
    }
}
