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
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** From the start (README, Start), the main menu's drawer (menu theme with a drawer) lists its categories; one opens its products. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartDrawerCategoryTest {

    @Test
    public void aCategoryOfTheDrawerOpensItsProducts() throws Exception {
        Path data = new DataCopy().dir();
        JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(data.resolve("app.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonObject app = root.getAsJsonObject("app");
        app.getAsJsonObject("theme_json").add("menu_theme", JsonParser.parseString("{\"drawer\": true}"));
        app.add("drawer_arrangement", JsonParser.parseString("{\"arrangement\": [{\"type\": \"category\", \"show\": true, "
                + "\"link_type\": \"category\", \"id\": \"3005\", \"title\": \"Gifts\"}]}"));
        Files.write(data.resolve("app.json"), root.toString().getBytes(StandardCharsets.UTF_8));

        StandInServer server = LocalServers.start(data, 0);
        AppHost host = new AppHost(new File("target/screens-drawer-category"), 3000, 60000);
        List<String> menu;
        List<String> texts;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            assertNull(host.crash());
            assertEquals("MainMenuTypeThree", host.topActivity().getClass().getSimpleName());
            host.step("tap text:Open menu");
            menu = host.texts();
            host.step("tap text:Gifts");
            assertNull(host.crash());
            assertEquals("ProductActivity", host.topActivity().getClass().getSimpleName());
            texts = host.texts();
        } finally {
            try {
                host.close();
            } finally {
                server.stop();
            }
        }
        assertTrue(menu.toString(), menu.contains("drawer_title_textView: Gifts"));
        assertTrue(texts.toString(), texts.stream().anyMatch(text -> text.endsWith(": Merino Beanie")));
    }
}
