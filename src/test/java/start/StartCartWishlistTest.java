package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import privaza.android.baselib.model.WishListItem;
import privaza.android.baselib.prefs.AppDataHandler;
import stubs.server.ShopStateProbe;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * From the start (README, Start): in a cart of two lines, a line moved to the wishlist is in the wishlist and leaves the
 * cart screen and the store's cart; the other line stays, and its own Move to wishlist moves it in turn.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartCartWishlistTest {

    @Test
    public void aCartLineMovedToTheWishlistLeavesTheCart() throws Exception {
        StandInServer server = LocalServers.start();
        AppHost host = new AppHost(new File("target/screens-cart-wishlist"), 3000, 60000);
        List<String> texts;
        List<List<String>> carts;
        List<List<String>> emptied;
        // Unlike the other results, this list is created up front because the loop below fills it
        // by adding to it.
        List<String> wished = new ArrayList<>();
        try {
            host.setBusy(server::busy);
            host.launch(null);
            StartCartRemoveTest.addTwoLinesAndOpenCart(host);
            // The assertions expect this tap to move the Linen Shirt out and leave the Stoneware
            // Mug as the only line.
            host.step("tap id:move_to_wishlist_button");
            assertNull(host.crash());
            texts = host.texts();
            carts = ShopStateProbe.cartLines(server);
            // With one line left, the same id now reaches the mug's button, so the server's cart
            // should end with no lines.
            host.step("tap id:move_to_wishlist_button");
            assertNull(host.crash());
            emptied = ShopStateProbe.cartLines(server);
            // The wishlist is read through the top activity while the host is still open, because
            // it is closed in the finally block.
            for (WishListItem item : AppDataHandler.getInstance(host.topActivity()).getWishListItems())
                wished.add(item.getProduct().getTitle());
        } finally {
            host.close();
            server.stop();
        }
        assertTrue(wished.toString(), wished.contains("Linen Shirt"));
        assertTrue(wished.toString(), wished.contains("Stoneware Mug"));
        assertTrue(texts.toString(), texts.contains("product_title_text: Stoneware Mug"));
        assertFalse(texts.toString(), texts.contains("product_title_text: Linen Shirt"));
        assertTrue(texts.toString(), texts.contains("txtview_item_count: 1 items"));
        // the Stoneware Mug's variant (products.json)
        assertEquals(Collections.singletonList(Collections.singletonList("80051 x 1")), carts);
        // The outer one-element list holds a single cart, and here that cart has no lines.
        assertEquals(Collections.singletonList(Collections.emptyList()), emptied);
    }
}
