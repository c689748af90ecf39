package start;

import android.widget.CompoundButton;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import ecommerce_503.android.app.R;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * From the start, the logged-in customer opens Settings on the native profile and turns notifications off; opened
 * again, Settings shows them off.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartSettingsTest {

    @Test
    public void notificationsTurnedOffStayOff() throws Exception {
        StandInServer server = LocalServers.start();
        AppHost host = new AppHost(new File("target/screens-settings"), 3000, 60000);
        try {
            host.setBusy(server::busy);
            server.setRequestLog(line -> host.note("(server) " + line));
            AccountScreens.logInAndOpenAccount(host);
            host.step("tap id:profile_35_notification_relativeLayout");
            assertEquals("MainActivityContainer", host.topActivity().getClass().getSimpleName());
            assertTrue(((CompoundButton) host.find("id:notification_switch")).isChecked());
            host.step("tap id:notification_switch");
            host.step("back");
            host.step("tap id:profile_35_notification_relativeLayout");
            assertNull(host.crash());
            assertEquals("MainActivityContainer", host.topActivity().getClass().getSimpleName());
            assertFalse(((CompoundButton) host.find("id:notification_switch")).isChecked());
        } finally {
            host.close();
            server.stop();
        }
    }
}
