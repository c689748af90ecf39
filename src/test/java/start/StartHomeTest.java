package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * From the start (README, Start), the main menu's Home tab shows the first configured section of the stand-in config
 * (app.json) with product titles of that section's collection (collections.json, products.json).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartHomeTest {

    @Test
    public void fromTheStartTheMainMenuShowsTheHomeScreenWithTheShopsData() throws Exception {
        Path data = StandInServer.defaultDataDir();
        JsonObject home = read(data, "app.json").getAsJsonObject().getAsJsonObject("app").getAsJsonArray("features")
                .get(0).getAsJsonObject();
        JsonObject section = home.getAsJsonObject("elements_json").getAsJsonObject("configuration")
                .getAsJsonArray("arrangement").get(0).getAsJsonObject();
        List<String> handles = new ArrayList<>();
        for (JsonElement collection : read(data, "collections.json").getAsJsonArray())
            if (collection.getAsJsonObject().get("id").getAsString().equals(section.get("id").getAsString()))
                for (JsonElement handle : collection.getAsJsonObject().getAsJsonArray("products"))
                    handles.add(handle.getAsString());
        List<String> titles = new ArrayList<>();
        for (JsonElement product : read(data, "products.json").getAsJsonArray())
            if (handles.contains(product.getAsJsonObject().get("handle").getAsString()))
                titles.add("txt_product_title: " + product.getAsJsonObject().get("title").getAsString());

        StandInServer server = LocalServers.start();
        AppHost host = new AppHost(new File("target/screens-home"), 3000, 60000);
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
        assertTrue(texts.toString(), texts.contains("home_viewtype_collectionproduct_title_text: " + section.get("name").getAsString()));
        assertFalse(texts.toString(), texts.contains("error_screen_retry_btn: Retry"));
        texts.retainAll(titles);
        assertTrue("none of " + titles + " shown", !texts.isEmpty());
    }

    private static JsonElement read(Path data, String file) throws Exception {
        return JsonParser.parseString(new String(Files.readAllBytes(data.resolve(file)), StandardCharsets.UTF_8));
    }
}
