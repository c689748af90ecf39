package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * From the start (README, Start), the configured Home (layout 2) fills a section whose content comes from a data-source URL
 * (home.json "data_sources", a collection section) beside a collection section of its own configuration.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartHomeSectionsTest {

    @Test
    public void aDataSourceSectionShowsTheSectionItsUrlDescribes() throws Exception {
        JsonArray arrangement = JsonParser.parseString("[{\"type\": \"data_source_api\", \"url\": \"${base}/data-sources/gift-ideas\"},"
                + "{\"type\": \"productcollection\", \"id\": \"3004\", \"name\": \"Home & Kitchen\", \"layout_id\": \"horizontal_scroll\", \"limit\": 6}]")
                .getAsJsonArray();
        // the tiles without the shipped wishlist and share icons, so that both sections fit the screen
        DataCopy data = new DataCopy().setting("product_actions_home", "[{\"type\": \"product_action_addtocart\", \"layout_id\": \"3\"}]")
                .change("app.json", app -> app.getAsJsonObject().getAsJsonObject("app").getAsJsonArray("features")
                .get(0).getAsJsonObject().getAsJsonObject("elements_json").getAsJsonObject("configuration").add("arrangement", arrangement));
        JsonObject source = data.read("home.json").getAsJsonObject().getAsJsonObject("data_sources").getAsJsonObject("gift-ideas");

        StandInServer server = LocalServers.start(data.dir(), 0);
        AppHost host = new AppHost(new File("target/screens-home-sections"), 3000, 60000);
        List<String> texts;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            assertNull(host.crash());
            assertEquals("MainMenuTypeThree", host.topActivity().getClass().getSimpleName());
            texts = host.texts();
        } finally {
            host.close();
            server.stop();
        }
        assertTrue(texts.toString(), texts.contains("home_viewtype_collectionproduct_title_text: " + source.get("name").getAsString()));
        // the first of the data source's collection (collections.json "gifts")
        assertTrue(texts.toString(), texts.contains("txt_product_title: Gift Card"));
        assertTrue(texts.toString(), texts.contains("home_viewtype_collectionproduct_title_text: Home & Kitchen"));
    }
}
