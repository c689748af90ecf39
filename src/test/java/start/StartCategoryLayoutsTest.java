package start;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * From the start (README, Start), the Shop tab in the configured layouts 3, 4 and 5 lists the categories of the category
 * JSON its configuration names (categories.json "shop", served by the stand-in server), and a tap on one opens that
 * collection's products.
 */
@RunWith(ParameterizedRobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartCategoryLayoutsTest {

    @ParameterizedRobolectricTestRunner.Parameters(name = "{0}")
    public static Collection<Object[]> layouts() {
        return Arrays.asList(new Object[][] {{"layout_id_category_3"}, {"layout_id_category_4"}, {"layout_id_category_5"}});
    }

    private final String layout;

    public StartCategoryLayoutsTest(String layout) {
        this.layout = layout;
    }

    /** A copy of the stand-in data whose Shop tab has the given layout and names the category JSON "shop". */
    static DataCopy layoutData(String layout) throws Exception {
        JsonObject configuration = JsonParser.parseString("{\"layout_id\": \"" + layout + "\", \"layout\": \"grid\","
                + " \"api\": {\"url\": \"${base}/categories/shop\"}}").getAsJsonObject();
        return new DataCopy().change("app.json", app -> {
            JsonObject shop = app.getAsJsonObject().getAsJsonObject("app").getAsJsonArray("features").get(1).getAsJsonObject();
            shop.addProperty("layout_id", layout);
            JsonObject elements = new JsonObject();
            elements.add("configuration", configuration);
            shop.add("elements_json", elements);
        });
    }

    @Test
    public void theShopTabListsTheCategoriesOfTheConfiguredJsonAndOneOpensItsProducts() throws Exception {
        DataCopy data = layoutData(layout);

        StandInServer server = LocalServers.start(data.dir(), 0);
        AppHost host = new AppHost(new File("target/screens-category-" + layout), 3000, 60000);
        List<String> categories;
        List<String> products;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            host.step("tap text:Shop");
            assertNull(host.crash());
            categories = host.texts();
            host.step("tap text:Accessories");
            assertNull(host.crash());
            assertEquals("ProductActivity", host.topActivity().getClass().getSimpleName());
            products = host.texts();
        } finally {
            host.close();
            server.stop();
        }
        assertTrue(categories.toString(), categories.contains("txtListItem: Clothing"));
        assertTrue(categories.toString(), categories.contains("txtListItem: Accessories"));
        assertTrue(categories.toString(), categories.contains("txtListItem: Home & Kitchen"));
        assertTrue(categories.toString(), !categories.contains("txtListItem: Featured"));
        assertTrue(categories.toString(), !categories.contains("error_screen_retry_btn: Retry"));
        // the smart collection "accessories" (collections.json): hats and what is tagged accessories
        assertTrue(products.toString(), products.contains("txt_product_title: Merino Beanie"));
        assertTrue(products.toString(), products.contains("txt_product_title: Canvas Tote Bag"));
        assertTrue(products.toString(), !products.contains("txt_product_title: Linen Shirt"));
    }

    /**
     * The Shop tab's product entry opens the product, its web entry the page outside the app and its group the group's
     * categories (layout 5's on the category screen of its layout, not an empty one that loads without end).
     */
    @Test
    public void productWebAndGroupEntriesOpenWhatTheyLinkTo() throws Exception {
        DataCopy data = layoutData(layout).change("categories.json", categories -> {
            JsonArray shop = categories.getAsJsonObject().getAsJsonArray("shop");
            shop.add(JsonParser.parseString("{\"type\": \"category\", \"show\": true, \"link_type\": \"product\", \"id\": \"7001\","
                    + " \"title\": \"Linen Shirt\"}"));
            shop.add(JsonParser.parseString("{\"type\": \"category\", \"show\": true, \"link_type\": \"page\","
                    + " \"id\": \"https://shop.example/pages/about-us\", \"title\": \"About us\"}"));
        });

        StandInServer server = LocalServers.start(data.dir(), 0);
        AppHost host = new AppHost(new File("target/screens-category-entries-" + layout), 3000, 60000);
        List<String> product;
        List<String> group;
        List<Intent> outside;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            host.step("tap text:Shop");
            host.step("tap text:Linen Shirt");
            assertNull(host.crash());
            assertEquals("ProductDetailsActivity", host.topActivity().getClass().getSimpleName());
            product = host.texts();
            host.step("back");
            host.step("tap text:About us");
            outside = host.outsideIntents();
            host.step("tap text:Clothing");
            assertNull(host.crash());
            group = host.texts();
        } finally {
            host.close();
            server.stop();
        }
        assertTrue(product.toString(), product.stream().anyMatch(text -> text.endsWith(": Linen Shirt")));
        assertTrue(product.toString(), !product.contains("empty_text: No products found in this category"));
        assertTrue(outside.toString(), outside.stream().anyMatch(intent -> Intent.ACTION_VIEW.equals(intent.getAction())
                && "https://shop.example/pages/about-us".equals(intent.getDataString())));
        // layout 4 shows a group's categories beside the list, the others on a screen of their own
        if (!layout.equals("layout_id_category_4")) {
            assertTrue(group.toString(), group.contains("txtListItem: All clothing"));
            assertTrue(group.toString(), group.contains("txtListItem: Gifts"));
        }
    }
}
