package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StandInServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * From the start (README, Start): the wishlist button of a product's page puts the product in the wishlist (Account tab),
 * logged as add_to_wishlist, and a second tap takes it out, logged as remove_from_wishlist (analytics helper's log);
 * the heart of a home tile (the config's product_actions_home) puts a product in the wishlist too.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartWishlistTest {

    @Test
    public void theWishlistButtonOfAProductPagePutsTheProductInTheWishlist() throws Exception {
        StandInServer server = LocalServers.start(WishlistData.featuringFirst("canvas-tote"), 0);
        AppHost host = new AppHost(new File("target/screens-wishlist"), 3000, 60000);
        List<String> before;
        List<String> texts;
        List<String> after;
        List<String> added;
        List<String> removed;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            StartFeature.backFromStartFeature(host);
            host.step("tap text:Account");
            before = host.texts();
            host.step("tap text:Home");
            host.step("tap text:Canvas Tote Bag");
            host.step("tap id:pdp_wishlist_imageview");
            added = events();
            host.step("back");
            host.step("tap text:Account");
            assertNull(host.crash());
            texts = host.texts();
            // a second tap on the heart takes the product out again
            host.step("tap text:Home");
            host.step("tap text:Canvas Tote Bag");
            host.step("tap id:pdp_wishlist_imageview");
            removed = events().subList(added.size(), events().size());
            host.step("back");
            host.step("tap text:Account");
            assertNull(host.crash());
            after = host.texts();
        } finally {
            host.close();
            server.stop();
        }
        assertFalse(before.toString(), before.contains("txtView_product_name: Canvas Tote Bag"));
        assertTrue(texts.toString(), texts.contains("txtView_product_name: Canvas Tote Bag"));
        assertTrue(texts.toString(), texts.contains("btn_add_to_cart: Add to cart"));
        assertFalse(after.toString(), after.contains("txtView_product_name: Canvas Tote Bag"));
        assertTrue(added.toString(), added.stream().anyMatch(event -> event.startsWith("capture add_to_wishlist ")));
        assertFalse(added.toString(), added.stream().anyMatch(event -> event.startsWith("capture remove_from_wishlist ")));
        assertTrue(removed.toString(), removed.stream().anyMatch(event -> event.startsWith("capture remove_from_wishlist ")));
    }

    /** The events the analytics helper has logged so far. */
    private static List<String> events() {
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PostHogHelper"))
            events.add(item.msg);
        return events;
    }

    @Test
    public void theHeartOfAHomeTilePutsTheProductInTheWishlist() throws Exception {
        StandInServer server = LocalServers.start(WishlistData.featuringFirst("canvas-tote"), 0);
        AppHost host = new AppHost(new File("target/screens-wishlist-tile"), 3000, 60000);
        List<String> texts;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            StartFeature.backFromStartFeature(host);
            // the first tile's first icon action: its heart
            host.step("tap id:product_action_item_imgView");
            host.step("tap text:Account");
            assertNull(host.crash());
            texts = host.texts();
        } finally {
            host.close();
            server.stop();
        }
        assertTrue(texts.toString(), texts.contains("txtView_product_name: Canvas Tote Bag"));
    }
}
