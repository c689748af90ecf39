package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Map;

import stubs.server.StandInServer;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * From the start (README, Start), with the config's cart sync on (job 47): a logged-in customer's wishlisted product
 * added to the cart from the wishlist (Account tab) reaches the cart the server keeps for the customer's devices.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartCartSyncTest {

    @Test
    public void aProductAddedToTheCartIsSyncedToTheCustomersDevices() throws Exception {
        StandInServer server = LocalServers.start(WishlistData.featuringFirst("canvas-tote"), 0);
        AppHost host = new AppHost(new File("target/screens-cart-sync"), 3000, 60000);
        Map<String, Object> synced;
        try {
            host.setBusy(server::busy);
            CustomerSession.logIn(RuntimeEnvironment.getApplication(), server, "4001", "alex.rivera@example.com", "harbour123",
                    "Alex", "Rivera");
            host.launch(null);
            StartFeature.backFromStartFeature(host);
            host.step("tap text:Canvas Tote Bag");
            host.step("tap id:pdp_wishlist_imageview");
            host.step("back");
            host.step("tap text:Account");
            host.step("tap id:btn_add_to_cart");
            assertNull(host.crash());
            synced = server.syncedCart(4001);
        } finally {
            host.close();
            server.stop();
        }
        assertTrue(String.valueOf(synced), synced != null && String.valueOf(synced.get("cart")).contains("product_title=Canvas Tote Bag"));
        assertTrue(String.valueOf(synced), String.valueOf(synced.get("cart")).contains("quantity=1"));
    }
}
