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
 * From the start (README, Start), the Shop tab in the native category layout shows the shop's navigation
 * tree: its top categories; tapping one opens its sub categories, a sub category that is a product
 * opens that product, a collection with no sub categories opens its products and a page link the shop's page.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartCategoryTreeTest {

    @Test
    public void theShopTabShowsTheTopCategoriesWhichOpenTheirSubCategoriesOrProducts() throws Exception {
        // Only the second entry of the features array (index 1) is given the layout id; the rest
        // of app.json keeps the copied values.
        DataCopy data = new DataCopy().change("app.json", app -> app.getAsJsonObject().getAsJsonObject("app")
                .getAsJsonArray("features").get(1).getAsJsonObject().addProperty("layout_id", "layout_id_category_1"));
        StandInServer server = LocalServers.start(data.dir(), 0);
        AppHost host = new AppHost(new File("target/screens-category-tree"), 3000, 60000);
        List<String> shop;
        List<String> opened;
        List<String> products;
        List<Intent> outside;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            host.step("tap text:Shop");
            shop = host.texts();
            host.step("tap text:Clothing");
            opened = host.texts();
            host.step("tap text:Linen Shirt");
            assertNull(host.crash());
            assertEquals("ProductDetailsActivity", host.topActivity().getClass().getSimpleName());
            // Going back from the product details screen comes before the tap on Gifts, so Gifts
            // must be found on the screen that back returns to.
            host.step("back");
            host.step("tap text:Gifts");
            assertNull(host.crash());
            assertEquals("ProductActivity", host.topActivity().getClass().getSimpleName());
            products = host.texts();
            host.step("back");
            // This runs after a second back, this time from the ProductActivity that Gifts opened.
            host.step("tap text:About us");
            assertNull(host.crash());
            outside = host.outsideIntents();
        } finally {
            host.close();
            server.stop();
        }
        // The entries are "view id: text", so matching the ": " suffix accepts any view that shows
        // the title; for example, "txtListItem: Clothing" passes for Clothing.
        for (String category : new String[]{"Clothing", "Accessories", "Home & Kitchen", "Gifts"})
            assertTrue(shop.toString(), shop.stream().anyMatch(text -> text.endsWith(": " + category)));
        // Linen Shirt is only reached after opening Clothing, so its absence here shows that just
        // the top level is listed, and no view whose id starts with error_screen is present.
        assertTrue(shop.toString(), shop.stream().noneMatch(text -> text.endsWith(": Linen Shirt") || text.startsWith("error_screen")));
        assertTrue(opened.toString(), opened.stream().anyMatch(text -> text.endsWith(": Linen Shirt")));
        assertTrue(opened.toString(), opened.stream().anyMatch(text -> text.endsWith(": Organic Cotton Tee")));
        for (String product : new String[]{"Gift Card", "Stoneware Mug", "Merino Beanie"})
            assertTrue(products.toString(), products.contains("txt_product_title: " + product));
        // Only the path end is checked, since the shop host in front of /pages/about-us comes from
        // the data, not from this test.
        assertTrue(outside.toString(), outside.stream().anyMatch(intent -> Intent.ACTION_VIEW.equals(intent.getAction())
                && intent.getDataString().endsWith("/pages/about-us")));
    }
}
