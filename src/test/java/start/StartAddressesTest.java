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
 * From the native profile of the Account tab (see StartProfileTest), My addresses lists the customer's addresses of
 * the stand-in shop; Remove deletes one there.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAddressesTest {

    @Test
    public void theCustomerManagesTheirAddresses() throws Exception {
        StandInServer server = LocalServers.start();
        AppHost host = new AppHost(new File("target/screens-addresses"), 3000, 60000);
        List<String> texts;
        List<String> after;
        Map<String, Object> customer;
        try {
            host.setBusy(server::busy);
            server.setRequestLog(line -> host.note("(server) " + line));
            // Logs in through StartProfileTest's helper rather than AccountScreens, reaching the
            // same profile of the Account tab.
            StartProfileTest.loginAndOpenAccount(host);
            host.step("tap text:My addresses");
            assertNull(host.crash());
            // Snapshot before removal, for the row's name and joined address line.
            texts = host.texts();
            host.step("tap text:Remove");
            // Remove only asks; the deletion happens on this Yes.
            host.step("tap text:Yes");
            assertNull(host.crash());
            after = host.texts();
            customer = server.customer("alex.rivera@example.com");
        } finally {
            host.close();
            server.stop();
        }
        assertTrue(texts.toString(), texts.contains("myaddresses_item_row_name: Alex Rivera"));
        assertTrue(texts.toString(), texts.contains(
                "myaddresses_item_row_address: 12 Pier Street, Apt 4, Portland, Oregon - 97209, United States +15035550142"));
        // Zero remaining means the fixture holds exactly one address and the delete reached the
        // shop.
        assertEquals(0, ((List<?>) customer.get("addresses")).size());
        // The name row must also be gone from the screen, not just from the server.
        assertTrue(after.toString(), !after.contains("myaddresses_item_row_name: Alex Rivera"));
    }
}
