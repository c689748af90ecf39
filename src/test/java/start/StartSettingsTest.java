/*
 * Checks that the notification switch in Settings keeps its new state across a reopen. The test
 * reads the switch, taps it once, leaves with back, opens Settings again and expects the opposite
 * of the first reading. The server and host are stopped in the finally block, so a failing step
 * still releases them.
 */
package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.widget.CompoundButton;

import java.io.File;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * From the native profile of the Account tab (see StartProfileTest), Settings switches notifications off and on; the
 * settings show the choice again when opened anew.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartSettingsTest {

    @Test
    public void notificationsAreSwitchedInTheSettings() throws Exception {
        StandInServer server = LocalServers.start();
        AppHost host = new AppHost(new File("target/screens-settings"), 3000, 60000);
        boolean before;
        boolean reopened;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            host.step("tap text:Account");
            host.step("tap text:Settings");
            // Settings opens inside MainActivityContainer, not as a new main menu, so the finds
            // below search that screen.
            assertEquals("MainActivityContainer", host.topActivity().getClass().getSimpleName());
            before = ((CompoundButton) host.find("id:notification_switch")).isChecked();
            host.step("tap id:notification_switch");
            host.step("back");
            host.step("tap text:Settings");
            assertNull(host.crash());
            reopened = ((CompoundButton) host.find("id:notification_switch")).isChecked();
        } finally {
            host.close();
            server.stop();
        }
        // Comparing against the negation of the first reading holds whichever state the switch
        // starts in: off before means on after reopening, and the reverse.
        assertEquals(!before, reopened);
    }
}
