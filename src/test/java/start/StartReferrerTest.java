package start;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * The install referrer the store hands the app (INSTALL_REFERRER broadcast) before its first start is kept as a deep link,
 * and the start opens the page it names: here the cart, which is one of the main menu's tabs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartReferrerTest {

    @Test
    public void theInstallReferrerOpensThePageItNamesAtTheFirstStart() throws Exception {
        StandInServer server = LocalServers.start();
        AppHost host = new AppHost(new File("target/screens-referrer"), 3000, 60000);
        List<String> texts;
        try {
            host.setBusy(server::busy);
            host.broadcast(new Intent("com.android.vending.INSTALL_REFERRER").putExtra("referrer", "cart"));
            host.launch(null);
            assertNull(host.crash());
            assertEquals("MainMenuTypeThree", host.topActivity().getClass().getSimpleName());
            texts = host.texts();
        } finally {
            host.close();
            server.stop();
        }
        assertTrue(texts.toString(), texts.contains("error_text: Your cart is empty"));
    }
}
