/*
 * Builds a store copy whose second feature shows one category, collection 3011, which holds every
 * product. The test then opens that collection from the Shop tab and, in the filter sheet's
 * Product type section, ticks Hats and later Bags. The titles before filtering, the sheet's labels
 * and the titles after each Apply are kept in locals. They are checked only after the finally
 * block has closed the host and server, so a failed step still shuts both down. The titles helper
 * reduces the screen's texts to product titles.
 */
package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.view.View;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ecommerce_503.android.app.R;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * From the start, a collection opened from the Shop tab is filtered from its filter bar: the filter sheet lists the
 * collection's Storefront filters, and a product type picked there leaves only the products of that type. The screen's
 * configuration (its filter flag, the config's "product" setting, here with only the default variant shown) and its
 * filter integration (shopify_filters, the config's PLP integrations setting) are saved by the start.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartCollectionFilterTest {

    @Test
    public void aCollectionFilteredByProductTypeShowsOnlyThatType() throws Exception {
        // The arrangement has a single category entry, and its id must match the collection added
        // below, so tapping Everything in the Shop tab opens collection 3011.
        JsonObject configuration = JsonParser.parseString("{\"layout_id\": \"layout_id_category_2\", \"layout\": \"list\", \"arrangement\": ["
                + "{\"type\": \"category\", \"show\": true, \"link_type\": \"category\", \"id\": \"3011\", \"title\": \"Everything\"}]}")
                .getAsJsonObject();
        DataCopy data = new DataCopy().setting("product", "{\"filter\": true, \"show_default_variant_only\": true}").change("app.json", app -> {
            JsonObject elements = new JsonObject();
            elements.add("configuration", configuration);
            // Only the feature at index 1 of app.json gets the category arrangement, placed under
            // elements_json.configuration.
            app.getAsJsonObject().getAsJsonObject("app").getAsJsonArray("features").get(1).getAsJsonObject().add("elements_json", elements);
        });
        JsonArray handles = new JsonArray();
        // Every product's handle goes into the new collection, so it holds the whole product list
        // in products.json order and has something of each type to filter.
        for (JsonElement product : data.read("products.json").getAsJsonArray())
            handles.add(product.getAsJsonObject().get("handle").getAsString());
        data.change("collections.json", collections -> collections.getAsJsonArray().add(JsonParser.parseString(
                "{\"id\": 3011, \"handle\": \"everything\", \"title\": \"Everything\", \"kind\": \"custom\", \"sort_order\": \"manual\","
                        + " \"products\": " + handles + ", \"metafields\": []}")));

        StandInServer server = LocalServers.start(data.dir(), 0);
        AppHost host = new AppHost(new File("target/screens-collection-filter"), 3000, 60000);
        List<String> before;
        List<String> sheet;
        List<String> after;
        List<String> both;
        try {
            host.setBusy(server::busy);
            // Each request the server logs is written into the host's notes with a "(server) "
            // prefix.
            server.setRequestLog(line -> host.note("(server) " + line));
            host.launch(null);
            host.step("tap text:Shop");
            host.step("tap text:Everything");
            before = titles(host.texts());
            host.step("tap id:textView_filter");
            host.step("tap id:filter3_filter_button");
            host.step("tap text:Product type");
            sheet = host.texts();
            // The label and its checkbox share a row, so the Hats text's parent is searched for
            // the checkbox, and performClick ticks it directly instead of tapping the label.
            View hats = (View) host.find("text:Hats").getParent();
            hats.findViewById(R.id.checkbox_child_item).performClick();
            host.settle();
            host.step("tap id:tvApply");
            assertNull(host.crash());
            // Applying the filter must leave ProductActivity on top rather than open another
            // screen.
            assertEquals("ProductActivity", host.topActivity().getClass().getSimpleName());
            after = titles(host.texts());
            // a second value of the same filter widens it: Hats or Bags
            host.step("tap id:textView_filter");
            host.step("tap id:filter3_filter_button");
            host.step("tap text:Product type");
            ((View) host.find("text:Bags").getParent()).findViewById(R.id.checkbox_child_item).performClick();
            host.settle();
            host.step("tap id:tvApply");
            assertNull(host.crash());
            both = titles(host.texts());
        } finally {
            host.close();
            server.stop();
        }
        // At least three products before filtering, so a single title afterwards shows real
        // narrowing rather than an already short collection.
        assertTrue(before.toString(), before.size() >= 3);
        assertTrue(sheet.toString(), sheet.contains("text_child_item: Hats") && sheet.contains("text_child_item: Bags"));
        // Hats alone must leave only Merino Beanie, and adding Bags must append Canvas Tote Bag in
        // that order.
        assertEquals(List.of("Merino Beanie"), after);
        assertEquals(List.of("Merino Beanie", "Canvas Tote Bag"), both);
    }

    /**
     * Keeps texts that start with "txt_product_title: ", strips that prefix and keeps screen
     * order, so "txt_product_title: Merino Beanie" becomes "Merino Beanie". Other views' texts are
     * dropped, and an empty input gives an empty list.
     */
    private static List<String> titles(List<String> texts) {
        List<String> titles = new ArrayList<>();
        for (String text : texts)
            if (text.startsWith("txt_product_title: "))
                titles.add(text.substring("txt_product_title: ".length()));
        return titles;
    }
}
