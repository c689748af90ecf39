package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;
import java.util.Map;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * From the native profile of the Account tab (see StartProfileTest), Change password sets the customer's new password in
 * the stand-in shop; the app then asks to log in again and logs out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartChangePasswordTest {

    @Test
    public void theCustomerChangesTheirPassword() throws Exception {
        StandInServer server = LocalServers.start();
        AppHost host = new AppHost(new File("target/screens-change-password"), 3000, 60000);
        Map<String, Object> customer;
        List<String> texts;
        try {
            host.setBusy(server::busy);
            // Server request lines go into the host's notes with a "(server)" prefix, so each
            // screen step can be traced to its requests.
            server.setRequestLog(line -> host.note("(server) " + line));
            StartProfileTest.loginAndOpenAccount(host);
            host.step("tap text:Change password");
            host.step("type id:editText_password lighthouse9");
            // Both fields get the same value, so the confirmation matches the new password.
            host.step("type id:editText_confirm_password lighthouse9");
            host.step("tap id:btnEdit_profile");
            host.step("tap text:OK");
            assertNull(host.crash());
            texts = host.texts();
            // The customer is read before the finally block stops the server, which makes its data
            // unreachable.
            customer = server.customer("alex.rivera@example.com");
        } finally {
            host.close();
            server.stop();
        }
        assertEquals("lighthouse9", customer.get("password"));
        // The profile's Log in button shows that the customer was logged out after the change.
        assertTrue(texts.toString(), texts.contains("profile_35_login_button: Log in"));
    }
}
