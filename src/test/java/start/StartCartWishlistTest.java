package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import privaza.android.baselib.model.WishListItem;
import privaza.android.baselib.prefs.AppDataHandler;
import stubs.server.StandInServer;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** From the start (README, Start): a cart line moved to the wishlist leaves the cart empty and is in the wishlist. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartCartWishlistTest {

    @Test
    public void aCartLineMovedToTheWishlistLeavesTheCart() throws Exception {
        StandInServer server = LocalServers.start();
        AppHost host = new AppHost(new File("target/screens-cart-wishlist"), 3000, 60000);
        List<String> texts;
        List<String> wished = new ArrayList<>();
        try {
            host.setBusy(server::busy);
            host.launch(null);
            StartCartTest.addToCartAndOpenCart(host);
            host.step("tap id:move_to_wishlist_button");
            assertNull(host.crash());
            texts = host.texts();
            for (WishListItem item : AppDataHandler.getInstance(host.topActivity()).getWishListItems())
                wished.add(item.getProduct().getTitle());
        } finally {
            host.close();
            server.stop();
        }
        assertTrue(texts.toString(), texts.contains("error_text: Your cart is empty"));
        assertTrue(wished.toString(), wished.contains("Linen Shirt"));
    }
}
