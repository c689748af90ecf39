package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.widget.TextView;

import java.io.File;
import java.util.Map;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

/**
 * From the start by the shop's account/login link, Create account opens the registration form, which sent empty asks
 * for its first name; the filled form creates the customer in the stand-in shop under its names, logs it in and leaves
 * the login for the main menu.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRegisterTest {

    @Test
    public void aNewCustomerRegistersFromTheLogin() throws Exception {
        StandInServer server = LocalServers.start();
        AppHost host = new AppHost(new File("target/screens-register"), 3000, 60000);
        Map<String, Object> customer;
        try {
            host.setBusy(server::busy);
            server.setRequestLog(line -> host.note("(server) " + line));
            host.launchLink("https://" + StandInServer.shopDomain(StandInServer.defaultDataDir()) + "/account/login");
            host.step("tap text:Create account");
            assertEquals("LoginRegisterActivity", host.topActivity().getClass().getSimpleName());
            // sent empty, the form asks for its first required field
            host.step("tap id:register_submit_button");
            assertEquals("Please enter First name", String.valueOf(((TextView) host.find("text:First name")).getError()));
            host.step("type text:\"First name\" Sam");
            host.step("type text:\"Last name\" Lee");
            host.step("type text:\"Email\" sam.lee@example.com");
            host.step("type text:\"Password\" tide4567");
            host.step("type text:\"Confirm password\" tide4567");
            host.step("tap id:register_submit_button");
            assertNull(host.crash());
            assertEquals("MainMenuTypeThree", host.topActivity().getClass().getSimpleName());
            customer = server.customer("sam.lee@example.com");
        } finally {
            host.close();
            server.stop();
        }
        assertNotNull(customer);
        assertEquals("Sam", customer.get("first_name"));
        assertEquals("Lee", customer.get("last_name"));
        assertEquals(1L, customer.get("sessions"));
    }
}
