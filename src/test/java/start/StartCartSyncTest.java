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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * From the start (README, Start), with the config's cart sync on (job 47): a logged-in customer's wishlisted product
 * added to the cart from the wishlist (Account tab) reaches the cart the server keeps for the customer's devices, as do
 * a product page's add and a line removed on the cart screen. The customer logs in on the login screen. Logged out, the
 * guest's cart takes the tote again; on the second login the customer's cart is merged in: the Cart tab shows both lines
 * with their pictures and its badge counts them.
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
        Map<String, Object> added;
        Map<String, Object> removed;
        List<String> guest;
        List<String> merged;
        String images;
        try {
            host.setBusy(server::busy);
            server.setRequestLog(line -> host.note("(server) " + line));
            logIn(host);
            host.step("tap text:Canvas Tote Bag");
            host.step("tap id:pdp_wishlist_imageview");
            host.step("back");
            host.step("tap text:Account");
            host.step("tap id:btn_add_to_cart");
            assertNull(host.crash());
            synced = server.syncedCart(4001);
            // the product page's add, then Remove on the cart screen's first line (the tote)
            host.step("tap text:Home");
            StartCartTest.addToCartAndOpenCart(host);
            added = server.syncedCart(4001);
            host.step("tap id:remove_button");
            assertNull(host.crash());
            removed = server.syncedCart(4001);
            // logged out (the drawer's Log out), the guest puts the tote in the cart again; logged in again from the
            // drawer, the Cart tab shows the customer's cart (the shirt) merged in
            host.step("tap text:Open menu");
            host.step("tap text:Log out");
            host.step("tap text:OK");
            host.step("back");
            host.step("tap text:Home");
            host.step("tap text:Canvas Tote Bag");
            host.step("tap id:pdp_add_to_cart_button");
            host.step("back");
            guest = host.texts();
            host.step("tap text:Open menu");
            host.step("tap text:Log in");
            host.step("type id:login_email_edittext alex.rivera@example.com");
            host.step("type id:login_password_edittext harbour123");
            host.step("tap id:login_button");
            host.step("back");
            host.step("tap text:Cart");
            StartCartTest.waitFor(host, "product_title_text: Linen Shirt");
            assertNull(host.crash());
            merged = host.texts();
            images = StartCartTest.waitForLineImages(host);
        } finally {
            host.close();
            server.stop();
        }
        assertTrue(String.valueOf(synced), synced != null && String.valueOf(synced.get("cart")).contains("product_title=Canvas Tote Bag"));
        assertTrue(String.valueOf(synced), String.valueOf(synced.get("cart")).contains("quantity=1"));
        assertTrue(String.valueOf(added), String.valueOf(added.get("cart")).contains("product_title=Linen Shirt"));
        assertFalse(String.valueOf(removed), String.valueOf(removed.get("cart")).contains("product_title=Canvas Tote Bag"));
        assertTrue(String.valueOf(removed), String.valueOf(removed.get("cart")).contains("product_title=Linen Shirt"));
        assertTrue(guest.toString(), guest.contains("txt_cart_count: 1"));
        assertTrue(merged.toString(), merged.contains("product_title_text: Canvas Tote Bag") && merged.contains("product_title_text: Linen Shirt"));
        assertTrue(merged.toString(), merged.contains("txt_cart_count: 2"));
        assertEquals("2/2", images);
    }

    /** Alex Rivera of customers.json logs in on the login screen the shop's account/login link opens. */
    private static void logIn(AppHost host) throws Exception {
        host.launchLink("https://" + StandInServer.shopDomain(StandInServer.defaultDataDir()) + "/account/login");
        host.step("type id:login_email_edittext alex.rivera@example.com");
        host.step("type id:login_password_edittext harbour123");
        host.step("tap id:login_button");
    }
}
