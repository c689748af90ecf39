/*
 * Adds a collection, Everything, that holds every product in the data, and makes it the only
 * category of the second feature. The test opens it from the Shop tab and scrolls until every
 * product title has appeared. The expected titles are built from products.json with the same
 * "txt_product_title: " prefix the host's texts carry, so they compare directly with the collected
 * texts.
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

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * From the start (README, Start), a collection of more products than one page (six) opened from the Shop tab shows them
 * all, the later ones from the next page the screen asks for.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartCollectionTest {

    @Test
    public void aCollectionShowsItsProductsPageByPage() throws Exception {
        JsonObject configuration = JsonParser.parseString("{\"layout_id\": \"layout_id_category_2\", \"layout\": \"list\", \"arrangement\": ["
                + "{\"type\": \"category\", \"show\": true, \"link_type\": \"category\", \"id\": \"3009\", \"title\": \"Everything\"}]}")
                .getAsJsonObject();
        DataCopy data = new DataCopy().change("app.json", app -> {
            JsonObject elements = new JsonObject();
            elements.add("configuration", configuration);
            app.getAsJsonObject().getAsJsonObject("app").getAsJsonArray("features").get(1).getAsJsonObject().add("elements_json", elements);
        });
        List<String> titles = new ArrayList<>();
        JsonArray handles = new JsonArray();
        for (JsonElement product : data.read("products.json").getAsJsonArray()) {
            // The prefix is added here so each expected entry matches a host text line exactly,
            // for example "txt_product_title: Linen Shirt".
            titles.add("txt_product_title: " + product.getAsJsonObject().get("title").getAsString());
            handles.add(product.getAsJsonObject().get("handle").getAsString());
        }
        // A page holds six products, so with six or fewer the next page would never be requested
        // and paging would go untested.
        assertTrue("more than a page of products", titles.size() > 6);
        data.change("collections.json", collections -> collections.getAsJsonArray().add(JsonParser.parseString(
                "{\"id\": 3009, \"handle\": \"everything\", \"title\": \"Everything\", \"kind\": \"custom\", \"sort_order\": \"manual\","
                        + " \"products\": " + handles + ", \"metafields\": []}")));

        StandInServer server = LocalServers.start(data.dir(), 0);
        AppHost host = new AppHost(new File("target/screens-collection"), 3000, 60000);
        List<String> texts;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            host.step("tap text:Shop");
            host.step("tap text:Everything");
            assertNull(host.crash());
            assertEquals("ProductActivity", host.topActivity().getClass().getSimpleName());
            // The list is copied so later scroll results can be appended to it. It only grows,
            // duplicates included, which the contains checks ignore.
            texts = new ArrayList<>(host.texts());
            // the list shows a screenful at a time; the next page loads as it is scrolled down
            for (int i = 0; i < 10 && !texts.containsAll(titles); i++) {
                host.step("scroll");
                texts.addAll(host.texts());
            }
        } finally {
            host.close();
            server.stop();
        }
        // This is the collection's title as the screen shows it.
        assertTrue(texts.toString(), texts.contains("AppCompatTextView: Everything"));
        for (String title : titles)
            assertTrue(title + " in " + texts, texts.contains(title));
    }
}
