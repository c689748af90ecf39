/*
 * Adds a six-product collection, Picks, in a manual order and makes it the only category of the
 * second feature. The test opens it from the Shop tab, records its titles, picks Price: Low to
 * High from the sort bar and records the titles again. Both lists are checked after the host and
 * server are closed: the first against the manual order, the second against a fixed price order.
 */
package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * From the start, a collection opened from the Shop tab is sorted by price from its sort bar and shows its products
 * cheapest first. The sort list is the "sorting" pref (id, name, sort_type), which the
 * start saves from the config (and a search integration's reply would replace).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartCollectionSortTest {

    @Test
    public void aCollectionSortedByPriceShowsItsCheapestProductFirst() throws Exception {
        JsonObject configuration = JsonParser.parseString("{\"layout_id\": \"layout_id_category_2\", \"layout\": \"list\", \"arrangement\": ["
                + "{\"type\": \"category\", \"show\": true, \"link_type\": \"category\", \"id\": \"3010\", \"title\": \"Picks\"}]}")
                .getAsJsonObject();
        DataCopy data = new DataCopy().change("app.json", app -> {
            JsonObject elements = new JsonObject();
            elements.add("configuration", configuration);
            app.getAsJsonObject().getAsJsonObject("app").getAsJsonArray("features").get(1).getAsJsonObject().add("elements_json", elements);
        });
        // The handles are listed in manual order with linen-shirt first, which the assertion on
        // the unsorted list relies on.
        data.change("collections.json", collections -> collections.getAsJsonArray().add(JsonParser.parseString(
                "{\"id\": 3010, \"handle\": \"picks\", \"title\": \"Picks\", \"kind\": \"custom\", \"sort_order\": \"manual\","
                        + " \"products\": [\"linen-shirt\", \"cotton-tee\", \"wool-beanie\", \"canvas-tote\", \"ceramic-mug\", \"rain-jacket\"], \"metafields\": []}")));

        StandInServer server = LocalServers.start(data.dir(), 0);
        AppHost host = new AppHost(new File("target/screens-collection-sort"), 3000, 60000);
        List<String> before;
        List<String> after;
        try {
            host.setBusy(server::busy);
            server.setRequestLog(line -> host.note("(server) " + line));
            host.launch(null);
            host.step("tap text:Shop");
            host.step("tap text:Picks");
            before = titles(host.texts());
            host.step("tap id:textView_sort");
            host.step("tap text:Price: Low to High");
            assertNull(host.crash());
            // Picking a sort must leave ProductActivity on top.
            assertEquals("ProductActivity", host.topActivity().getClass().getSimpleName());
            after = titles(host.texts());
        } finally {
            host.close();
            server.stop();
        }
        // Before sorting, the first title follows the collection's manual order, so a
        // cheapest-first result cannot simply be the starting order.
        assertEquals(before.toString(), "Linen Shirt", before.get(0));
        // These are the six products in the order the sorted screen must show them; in the manual
        // order Linen Shirt comes first, here fifth.
        List<String> byPrice = List.of("Stoneware Mug", "Organic Cotton Tee", "Merino Beanie", "Canvas Tote Bag", "Linen Shirt", "Packable Rain Jacket");
        assertTrue(after.toString(), after.size() >= 3);
        // Only the titles on screen are compared, as a prefix: with four titles shown, they must
        // equal the first four of byPrice, Stoneware Mug through Canvas Tote Bag.
        assertEquals(byPrice.subList(0, after.size()), after);
    }

    /**
     * Keeps only product-title texts, with the prefix removed and screen order kept.
     */
    private static List<String> titles(List<String> texts) {
        List<String> titles = new ArrayList<>();
        for (String text : texts)
            if (text.startsWith("txt_product_title: "))
                titles.add(text.substring("txt_product_title: ".length()));
        return titles;
    }
}
