package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Map;

import ecommerce_503.android.app.R;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * From the native profile of the Account tab (see StartProfileTest), Edit profile changes the customer's names in the
 * stand-in shop.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartEditProfileTest {

    @Test
    public void theCustomerChangesTheirNames() throws Exception {
        StandInServer server = LocalServers.start();
        AppHost host = new AppHost(new File("target/screens-edit-profile"), 3000, 60000);
        Map<String, Object> customer;
        String toast;
        try {
            host.setBusy(server::busy);
            server.setRequestLog(line -> host.note("(server) " + line));
            StartProfileTest.loginAndOpenAccount(host);
            host.step("tap text:Edit profile");
            host.step("type id:edit_first_name Alexis");
            host.step("type id:edit_last_name Rivers");
            host.step("tap id:button_update");
            assertNull(host.crash());
            // The toast is compared while the host is still open, because the expected text comes
            // from the top activity's resources.
            toast = StartLoginTest.latestToast();
            assertEquals(host.topActivity().getString(R.string.profile_successfully_updated), toast);
            customer = server.customer("alex.rivera@example.com");
        } finally {
            host.close();
            server.stop();
        }
        assertEquals("Alexis", customer.get("first_name"));
        assertEquals("Rivers", customer.get("last_name"));
    }
}
