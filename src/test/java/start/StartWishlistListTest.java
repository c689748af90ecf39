package start;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * From the start (README, Start): in the wishlist (Account tab), a wishlisted product (put there from its page) is removed;
 * another is shared and added to the cart, which takes it out of the wishlist.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartWishlistListTest {

    /**
     * Shown once the wishlist has no items: after Linen Shirt is removed, and again after the tote
     * is moved to the cart.
     */
    private static final String EMPTY = "error_screen_description: You have not added any items to your wishlist yet";

    @Test
    public void inTheWishlistAProductIsRemovedAnotherSharedAndAddedToTheCart() throws Exception {
        StandInServer server = LocalServers.start(WishlistData.featuringFirst("canvas-tote"), 0);
        AppHost host = new AppHost(new File("target/screens-wishlist-list"), 3000, 60000);
        // Declared outside try so that the assertions can run after the finally block.
        List<String> listed;
        List<String> removed;
        List<Intent> outside;
        List<String> added;
        List<String> cart;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            StartFeature.backFromStartFeature(host);
            host.step("tap text:Linen Shirt");
            host.step("tap id:pdp_wishlist_imageview");
            host.step("back");
            host.step("tap text:Account");
            listed = host.texts();
            // The remove button asks for confirmation, and tapping Yes confirms it.
            host.step("tap id:imgView_remove_product");
            host.step("tap text:Yes");
            removed = host.texts();
            host.step("tap text:Home");
            host.step("tap text:Canvas Tote Bag");
            host.step("tap id:pdp_wishlist_imageview");
            host.step("back");
            host.step("tap text:Account");
            host.step("tap id:imageview_share_icon");
            // Read right after the share tap, so the last intent in the list is the share.
            outside = host.outsideIntents();
            host.step("tap id:btn_add_to_cart");
            added = host.texts();
            host.step("tap text:Cart");
            // Checked before close, while the host still holds any crash.
            assertNull(host.crash());
            cart = host.texts();
        } finally {
            host.close();
            server.stop();
        }
        assertTrue(listed.toString(), listed.contains("txtView_product_name: Linen Shirt"));
        assertTrue(removed.toString(), !removed.contains("txtView_product_name: Linen Shirt") && removed.contains(EMPTY));
        // Throws if no intent left the app at all.
        Intent share = outside.get(outside.size() - 1);
        assertEquals(Intent.ACTION_CHOOSER, share.getAction());
        // The chooser carries the real ACTION_SEND intent in its EXTRA_INTENT extra.
        Intent sent = share.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, sent.getAction());
        // String.valueOf turns a missing text into "null", so the check fails with the extras as
        // its message instead of throwing.
        assertTrue(String.valueOf(sent.getExtras()), String.valueOf(sent.getStringExtra(Intent.EXTRA_TEXT)).contains("canvas-tote"));
        assertTrue(added.toString(), added.contains(EMPTY));
        assertTrue(cart.toString(), cart.contains("product_title_text: Canvas Tote Bag"));
    }
}
