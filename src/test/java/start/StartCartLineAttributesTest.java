/*
 * Starts the shop with the cart's web widget configured and puts one product in the cart. It then
 * calls the widget's bridge directly, as the page's script would, to add a second product with a
 * property. The server's cart line attributes show that the property is stored on that new line
 * only.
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

import ecommerce_503.android.app.cart.CartWebInterface;
import stubs.server.ShopStateProbe;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * From the start (README, Start): the cart's web widget (StartCartWidgetTest.cartWidget) adds a product with line
 * properties, which reach the store's cart line as its attributes (CartService.getAttributes).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartCartLineAttributesTest {

    @Test
    public void aLineTheWidgetAddsCarriesItsPropertiesToTheStore() throws Exception {
        // The data copy adds the widget under the given id and title.
        StandInServer server = LocalServers.start(StartCartWidgetTest.cartWidget("gift", "Gift options").dir(), 0);
        AppHost host = new AppHost(new File("target/screens-cart-line-attributes"), 3000, 60000);
        List<List<List<Map<String, Object>>>> attributes;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            StartCartTest.addToCartAndOpenCart(host);
            // The bridge object the widget page calls; calling it from the test stands in for the
            // page's script.
            CartWebInterface page = StartCartWidgetTest.bridge(host);
            page.addToCart("{\"variant_id\": \"80041\", \"quantity\": 1, \"attributes\": {\"Gift message\": \"Happy birthday\"}}");
            // A direct call is not a host step, so the test waits for quiet itself before reading
            // the server.
            host.settle();
            assertNull(host.crash());
            attributes = ShopStateProbe.cartLineAttributes(server);
        } finally {
            host.close();
            server.stop();
        }
        // One cart of two lines: the first, added through the screens, has no attributes; the
        // widget's line carries its one key and value.
        assertEquals("[[[], [{key=Gift message, value=Happy birthday}]]]", attributes.toString());
    }
}
