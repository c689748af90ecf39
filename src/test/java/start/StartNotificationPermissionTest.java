/*
 * Launches the app on default data and checks the notification permission flow on the main menu.
 * The only permission requested is POST_NOTIFICATIONS, the application does not hold it before the
 * answer, and after the host's allow step it does.
 */
package start;

import android.Manifest;
import android.content.pm.PackageManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;

import stubs.server.StandInServer;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** From the start, the main menu asks for the notification permission; the user allows it and the app holds it. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartNotificationPermissionTest {

    @Test
    public void theMainMenuAsksForTheNotificationPermissionAndTheAppHoldsItOnceAllowed() throws Exception {
        StandInServer server = LocalServers.start();
        AppHost host = new AppHost(new File("target/screens-notification-permission"), 3000, 60000);
        String[] asked;
        int before;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            assertNull(host.crash());
            assertEquals("MainMenuTypeThree", host.topActivity().getClass().getSimpleName());
            // Captured before allowing, so it records what launch alone requested.
            asked = host.requestedPermissions();
            // Read before allow and expected to be PERMISSION_DENIED, so the grant checked below
            // comes from the allow step.
            before = RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS);
            host.step("allow");
            assertNull(host.crash());
        } finally {
            host.close();
            server.stop();
        }
        assertArrayEquals(Arrays.toString(asked), new String[]{Manifest.permission.POST_NOTIFICATIONS}, asked);
        assertEquals(PackageManager.PERMISSION_DENIED, before);
        // Queried after close, against the application rather than an activity, so it checks the
        // app-wide grant.
        assertEquals(PackageManager.PERMISSION_GRANTED,
                RuntimeEnvironment.getApplication().checkSelfPermission(Manifest.permission.POST_NOTIFICATIONS));
    }
}
