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

/**
 * From the start, the logged-in customer adds an address from the profile's address list: the form its address
 * configuration describes (the config's tag_user_addresses setting, as the start saves it), filled and saved, creates the address in the
 * stand-in shop.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAddressAddTest {

    @Test
    public void theCustomerAddsAnAddress() throws Exception {
        // Started before the host so the app's first requests find the shop running; the finally
        // stops it even when a step fails.
        StandInServer server = LocalServers.start();
        // Screens go to a folder of this test's own; 3000 ms of quiet ends a step and 60000 ms is
        // the longest a step may run, the same defaults StartApp uses.
        AppHost host = new AppHost(new File("target/screens-address-add"), 3000, 60000);
        Map<String, Object> customer;
        try {
            // Gives the host the server's busy check, so a step's settling can take the server's
            // pending work into account.
            host.setBusy(server::busy);
            server.setRequestLog(line -> host.note("(server) " + line));
            AccountScreens.logInAndOpenAccount(host);
            host.step("tap text:My addresses");
            host.step("tap text:Add address");
            host.step("type text:\"First name\" Sam");
            host.step("type text:\"Last name\" Rivera");
            host.step("type text:\"Street\" 8 Harbour Road");
            host.step("type text:\"City\" Seattle");
            host.step("type text:\"Country\" United States");
            host.step("type text:\"Zip code\" 98101");
            host.step("tap text:Save address");
            // A crash recorded during the steps fails the test here, before the server is read.
            assertNull(host.crash());
            // Read while the server still runs, since the finally stops it.
            customer = server.customer("alex.rivera@example.com");
        } finally {
            host.close();
            server.stop();
        }
        List<Map<String, Object>> addresses = (List<Map<String, Object>>) customer.get("addresses");
        // Two entries means the fixture's one address plus the new one; the list itself is the
        // failure message.
        assertEquals(addresses.toString(), 2, addresses.size());
        // Index 1 relies on the new address being appended after the existing one.
        Map<String, Object> added = addresses.get(1);
        assertEquals("Sam", added.get("first_name"));
        // The form's Street field is stored under address1, as its Zip code field is under zip.
        assertEquals("8 Harbour Road", added.get("address1"));
        assertEquals("Seattle", added.get("city"));
        assertEquals("98101", added.get("zip"));
    }
}
