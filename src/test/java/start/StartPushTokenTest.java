package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import ecommerce_503.android.app.background.PAFirebaseMessagingService;
import privaza.android.baselib.prefs.PlobalFunctions;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * From the start (README, Start): the push token the messaging host hands the app's messaging service is registered with
 * the app's server by the start's init, and a refreshed token while the app runs is registered under the same device.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartPushTokenTest {

    @Test
    public void theStartRegistersThePushTokenAndARefreshedTokenIsRegisteredUnderTheSameDevice() throws Exception {
        StandInServer server = LocalServers.start();
        AppHost host = new AppHost(new File("target/screens-push-token"), 3000, 60000);
        String device;
        String refreshed = null;
        String macId;
        try {
            host.setBusy(server::busy);
            // the messaging host hands the service its token as the app is installed, and again when it changes
            Robolectric.buildService(PAFirebaseMessagingService.class).create().get().onNewToken("fcm-token-first");
            host.launch(null);
            assertNull(host.crash());
            device = server.device("fcm-token-first");
            Robolectric.buildService(PAFirebaseMessagingService.class).create().get().onNewToken("fcm-token-refreshed");
            for (int i = 0; i < 20 && refreshed == null; i++) {
                host.run(500);
                refreshed = server.device("fcm-token-refreshed");
            }
            macId = PlobalFunctions.getInstance(RuntimeEnvironment.getApplication()).getMacId();
        } finally {
            host.close();
            server.stop();
        }
        assertNotNull(device);
        assertEquals(device, macId);
        assertEquals(device, refreshed);
    }
}
