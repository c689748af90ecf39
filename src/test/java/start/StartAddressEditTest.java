/*
 * Opens the first address of the logged-in customer for editing, captures the form's texts before
 * typing, changes only the city and saves. The form snapshot shows that the form opens prefilled.
 * The server's record shows that the edit replaced the address in place rather than adding one.
 */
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
 * From the start, the logged-in customer edits an address of the profile's address list: the form opens filled with
 * the address, and the changed city is saved to the stand-in shop's address.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartAddressEditTest {

    @Test
    public void theCustomerEditsAnAddress() throws Exception {
        StandInServer server = LocalServers.start();
        AppHost host = new AppHost(new File("target/screens-address-edit"), 3000, 60000);
        List<String> form;
        Map<String, Object> customer;
        try {
            host.setBusy(server::busy);
            server.setRequestLog(line -> host.note("(server) " + line));
            AccountScreens.logInAndOpenAccount(host);
            host.step("tap text:My addresses");
            // Taps the first view whose text matches Edit, which here is the only address's row.
            host.step("tap text:Edit");
            // Taken before any typing, so a value in the field can only have come from the saved
            // address.
            form = host.texts();
            host.step("type text:\"City\" Salem");
            host.step("tap text:Save address");
            assertNull(host.crash());
            customer = server.customer("alex.rivera@example.com");
        } finally {
            host.close();
            server.stop();
        }
        // Each text entry reads as view id, colon, shown text; the street in the edit field proves
        // the prefill.
        assertTrue(form.toString(), form.contains("ui_editText: 12 Pier Street"));
        List<Map<String, Object>> addresses = (List<Map<String, Object>>) customer.get("addresses");
        // Still one entry: saving an edit must not create a second address.
        assertEquals(addresses.toString(), 1, addresses.size());
        assertEquals("Salem", addresses.get(0).get("city"));
        // The untouched street confirms that only the city changed.
        assertEquals("12 Pier Street", addresses.get(0).get("address1"));
    }
}
