package start;

import android.net.ConnectivityManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the start (README, Start), in the shipped config's Search tab (app.json, feature "32"), typing a keyword lists
 * the shop's products that match it, found through the Storefront search; the home screen's search bar opens the same
 * search, whose discounted tiles show their compare-at price and add button; a second add from a tile is confirmed, and
 * the search, once left, no longer watches the network.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartSearchTest {

    @Test
    public void fromTheStartAKeywordListsTheMatchingProducts() throws Exception {
        // without the shipped config's search integration ("Search" setting), the search goes to the Storefront
        StandInServer server = LocalServers.start(new DataCopy().change("app.json", app -> app.getAsJsonObject()
                .getAsJsonObject("app").getAsJsonObject("settings").remove("Search")).dir(), 0);
        AppHost host = new AppHost(new File("target/screens-search"), 3000, 60000);
        List<String> found = new ArrayList<>();
        List<String> texts;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            host.step("tap text:Search");
            host.step("type id:search_product_search_edittext coffee");
            assertNull(host.crash());
            texts = host.texts();
            for (String text : texts)
                if (text.startsWith("txt_product_title: "))
                    found.add(text.substring(19));
        } finally {
            host.close();
            server.stop();
        }
        assertEquals("[House Coffee Beans]", found.toString());
        assertTrue(texts.toString(), texts.contains("search_top_title_TextView: Results for \"coffee\""));
    }

    @Test
    public void theHomeSearchBarFindsADiscountedProductWithItsPricesAndAddButton() throws Exception {
        // the shipped config shows the search bar on top of the home screen; with barcode search off it opens the search
        StandInServer server = LocalServers.start(new DataCopy().setting("barcode_scanner", "false").dir(), 0);
        AppHost host = new AppHost(new File("target/screens-search-home"), 3000, 60000);
        List<String> texts;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            host.step("tap id:home_screen_collections_popular_product_searchView_relativeLayout");
            host.step("type id:search_product_search_edittext jacket");
            assertNull(host.crash());
            texts = host.texts();
        } finally {
            host.close();
            server.stop();
        }
        assertTrue(texts.toString(), texts.contains("txt_product_title: Packable Rain Jacket"));
        assertTrue(texts.toString(), texts.contains("txt_price_mrp: $150.00"));
        assertTrue(texts.toString(), texts.contains("product_item_addtocart_textView: Add to cart"));
    }

    @Test
    public void anAddFromTheSearchTilesShowsOnTheCartBadgeBackInTheMainMenu() throws Exception {
        StandInServer server = LocalServers.start(new DataCopy().setting("barcode_scanner", "false").dir(), 0);
        AppHost host = new AppHost(new File("target/screens-search-badge"), 3000, 60000);
        List<String> texts;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            host.step("tap id:home_screen_collections_popular_product_searchView_relativeLayout");
            host.step("type id:search_product_search_edittext tote");
            host.step("tap id:product_item_addtocart_textView");
            host.step("tap id:btn_add_to_cart");
            host.step("back");
            assertNull(host.crash());
            texts = host.texts();
        } finally {
            host.close();
            server.stop();
        }
        assertTrue(texts.toString(), texts.contains("txt_cart_count: 1"));
    }

    @Test
    public void aSecondAddFromASearchTileIsConfirmed() throws Exception {
        StandInServer server = LocalServers.start(new DataCopy().setting("barcode_scanner", "false").dir(), 0);
        AppHost host = new AppHost(new File("target/screens-search-second-add"), 3000, 60000);
        int confirmations;
        String toast;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            host.step("tap id:home_screen_collections_popular_product_searchView_relativeLayout");
            host.step("type id:search_product_search_edittext tote");
            host.step("tap id:product_item_addtocart_textView");
            host.step("tap id:btn_add_to_cart");
            int before = ShadowToast.shownToastCount();
            // the tote is in the cart now, so its tile adds one more to that line at once
            host.step("tap id:product_item_addtocart_textView");
            assertNull(host.crash());
            confirmations = ShadowToast.shownToastCount() - before;
            toast = StartLoginTest.latestToast();
        } finally {
            host.close();
            server.stop();
        }
        assertEquals(1, confirmations);
        assertEquals("Added to your bag", toast);
    }

    @Test
    public void aSearchLeftWithBackNoLongerWatchesTheNetwork() throws Exception {
        StandInServer server = LocalServers.start(new DataCopy().setting("barcode_scanner", "false").dir(), 0);
        AppHost host = new AppHost(new File("target/screens-search-left"), 3000, 60000);
        int watching;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            host.step("tap id:home_screen_collections_popular_product_searchView_relativeLayout");
            // the search registers its network callback with its screen's connectivity service
            ConnectivityManager connectivity = host.topActivity().getSystemService(ConnectivityManager.class);
            host.step("back");
            assertNull(host.crash());
            watching = shadowOf(connectivity).getNetworkCallbacks().size();
        } finally {
            host.close();
            server.stop();
        }
        assertEquals(0, watching);
    }
}
