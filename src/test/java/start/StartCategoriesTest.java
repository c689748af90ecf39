package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * From the start (README, Start), the Shop tab in its configured layout (layout 2) lists the configured categories, and a
 * tap on one opens that collection's products; in layout 3, a category with sub categories opens them on a screen of its
 * own. As shipped, the Shop tab lists the shop's category JSON (categories.json "shop").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartCategoriesTest {

    @Test
    public void theShopTabListsTheConfiguredCategoriesAndOneOpensItsProducts() throws Exception {
        // Clothing and Accessories have show true and Gifts has show false, so the assertions
        // expect Gifts to be left off the list even though it is configured.
        JsonObject configuration = JsonParser.parseString("{\"layout_id\": \"layout_id_category_2\", \"layout\": \"list\", \"arrangement\": ["
                + "{\"type\": \"category\", \"show\": true, \"link_type\": \"category\", \"id\": \"3002\", \"title\": \"Clothing\"},"
                + "{\"type\": \"category\", \"show\": true, \"link_type\": \"category\", \"id\": \"3003\", \"title\": \"Accessories\"},"
                + "{\"type\": \"category\", \"show\": false, \"link_type\": \"category\", \"id\": \"3005\", \"title\": \"Gifts\"}]}")
                .getAsJsonObject();
        // The configuration goes under elements_json of the features array's second entry (index
        // 1), which this test treats as the Shop tab's settings.
        DataCopy data = new DataCopy().change("app.json", app -> {
            JsonObject elements = new JsonObject();
            elements.add("configuration", configuration);
            app.getAsJsonObject().getAsJsonObject("app").getAsJsonArray("features").get(1).getAsJsonObject().add("elements_json", elements);
        });

        // The server serves the changed copy's directory, so the app reads the edited
        // configuration instead of the default one.
        StandInServer server = LocalServers.start(data.dir(), 0);
        AppHost host = new AppHost(new File("target/screens-categories"), 3000, 60000);
        List<String> categories;
        List<String> products;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            host.step("tap text:Shop");
            assertNull(host.crash());
            categories = host.texts();
            host.step("tap text:Clothing");
            assertNull(host.crash());
            // Checking the activity first ensures the texts read next come from the product screen
            // and not from the category list.
            assertEquals("ProductActivity", host.topActivity().getClass().getSimpleName());
            products = host.texts();
        } finally {
            host.close();
            server.stop();
        }
        assertTrue(categories.toString(), categories.contains("txtListItem: Clothing"));
        assertTrue(categories.toString(), categories.contains("txtListItem: Accessories"));
        // Gifts is missing because of its show false entry, not because the shop lacks that
        // category.
        assertTrue(categories.toString(), !categories.contains("txtListItem: Gifts"));
        // the smart collection "clothing" (collections.json): shirts, tees and jackets
        assertTrue(products.toString(), products.contains("AppCompatTextView: Clothing"));
        assertTrue(products.toString(), products.contains("txt_product_title: Organic Cotton Tee"));
        assertTrue(products.toString(), products.contains("txt_product_title: Packable Rain Jacket"));
        // The tote is not in the clothing collection, so its absence shows the screen lists only
        // the tapped category's products.
        assertTrue(products.toString(), !products.contains("txt_product_title: Canvas Tote Bag"));
    }

    @Test
    public void theShippedShopTabListsTheShopsCategories() throws Exception {
        StandInServer server = LocalServers.start();
        AppHost host = new AppHost(new File("target/screens-categories-shipped"), 3000, 60000);
        List<String> categories;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            host.step("tap text:Shop");
            assertNull(host.crash());
            categories = host.texts();
        } finally {
            host.close();
            server.stop();
        }
        assertTrue(categories.toString(), categories.contains("txtListItem: Clothing"));
        assertTrue(categories.toString(), categories.contains("txtListItem: Home & Kitchen"));
        // Texts are prefixed with a view name, so the empty-store message is checked by suffix
        // across every text.
        assertTrue(categories.toString(), !categories.contains("txtListItem: Featured"));
        assertTrue(categories.toString(), categories.stream().noneMatch(text -> text.endsWith("No categories are available in this store")));
    }

    @Test
    public void aCategoryWithSubCategoriesOpensThemAndOneOpensItsProducts() throws Exception {
        // The shared layout data from the category layouts test switches the Shop tab to layout 3,
        // where categories can have sub categories.
        StandInServer server = LocalServers.start(StartCategoryLayoutsTest.layoutData("layout_id_category_3").dir(), 0);
        AppHost host = new AppHost(new File("target/screens-sub-categories"), 3000, 60000);
        List<String> categories;
        List<String> products;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            host.step("tap text:Shop");
            host.step("tap text:Clothing");
            assertNull(host.crash());
            // In layout 3 the sub categories open inside the main container instead of the product
            // screen, and this is checked before one is tapped.
            assertEquals("MainActivityContainer", host.topActivity().getClass().getSimpleName());
            categories = host.texts();
            host.step("tap text:Gifts");
            assertNull(host.crash());
            assertEquals("ProductActivity", host.topActivity().getClass().getSimpleName());
            products = host.texts();
        } finally {
            host.close();
            server.stop();
        }
        // the group "Clothing" of categories.json
        assertTrue(categories.toString(), categories.contains("txtListItem: All clothing"));
        assertTrue(categories.toString(), categories.contains("txtListItem: Gifts"));
        // Accessories sits beside Clothing at the top level, so it must not appear on Clothing's
        // sub category screen.
        assertTrue(categories.toString(), !categories.contains("txtListItem: Accessories"));
        // the custom collection "gifts" (collections.json)
        assertTrue(products.toString(), products.contains("txt_product_title: Gift Card"));
        assertTrue(products.toString(), products.contains("txt_product_title: Merino Beanie"));
        // The Linen Shirt's absence shows the list is the gifts collection alone, not every
        // product.
        assertTrue(products.toString(), !products.contains("txt_product_title: Linen Shirt"));
    }
}
