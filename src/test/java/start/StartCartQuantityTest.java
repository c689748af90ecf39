package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Collections;
import java.util.List;

import stubs.server.ShopStateProbe;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * From the start (README, Start): the cart pushes its line to the store's cart, the stepper raises its quantity there
 * and on screen and the Cart tab's badge, and removing the line empties the store's cart, the screen and the badge.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartCartQuantityTest {

    @Test
    public void theStepperChangesTheQuantityInTheStoresCartAndRemoveEmptiesIt() throws Exception {
        StandInServer server = LocalServers.start();
        AppHost host = new AppHost(new File("target/screens-cart-quantity"), 3000, 60000);
        List<String> raised;
        List<List<String>> carts;
        List<List<String>> emptied;
        List<String> empty;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            StartCartTest.addToCartAndOpenCart(host);
            host.step("tap id:increment_button");
            assertNull(host.crash());
            raised = host.texts();
            carts = ShopStateProbe.cartLines(server);
            host.step("tap id:decrement_button");
            host.step("tap id:decrement_button");
            assertNull(host.crash());
            emptied = ShopStateProbe.cartLines(server);
            empty = host.texts();
        } finally {
            host.close();
            server.stop();
        }
        assertTrue(raised.toString(), raised.contains("quantity_edit_text: 2"));
        // the Cart tab's badge counts the cart's quantities
        assertTrue(raised.toString(), raised.contains("txt_cart_count: 2"));
        // the Linen Shirt's first variant (products.json)
        assertEquals(Collections.singletonList(Collections.singletonList("80011 x 2")), carts);
        // the removed line leaves the store's cart, the screen and the badge
        assertEquals(Collections.singletonList(Collections.emptyList()), emptied);
        assertTrue(empty.toString(), empty.contains("error_text: Your cart is empty"));
        assertFalse(empty.toString(), empty.stream().anyMatch(text -> text.startsWith("txt_cart_count")));
    }
}
