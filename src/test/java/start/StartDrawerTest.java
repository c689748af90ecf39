/*
 * Runs the app from a copied data folder whose config sets menu_type to 7, so that the main menu
 * is MainMenuTypeSeven. The first test opens the drawer, checks that it lists About us, and checks
 * that its More entry shows a More screen. The second test makes a further copy with
 * barcode_scanner off, taps the home search bar and expects MainActivityContainer on top.
 * menuTypeSeven is package-visible; its folder goes either straight to LocalServers.start or into
 * another DataCopy.
 */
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

/** From the start (README, Start), with menu type 7 the main menu (MainMenuTypeSeven) opens its features from its drawer. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartDrawerTest {

    /** A copy of the stand-in data whose config names menu type 7. */
    static Path menuTypeSeven() throws Exception {
        Path data = new DataCopy().dir();
        JsonObject root = JsonParser.parseString(new String(Files.readAllBytes(data.resolve("app.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        root.getAsJsonObject("app").addProperty("menu_type", "7");
        // The whole parsed object is written back over app.json, so every other key of the config
        // is kept as it was read.
        Files.write(data.resolve("app.json"), root.toString().getBytes(StandardCharsets.UTF_8));
        return data;
    }

    @Test
    public void aDrawerEntryOpensItsFeature() throws Exception {
        StandInServer server = LocalServers.start(menuTypeSeven(), 0);
        AppHost host = new AppHost(new File("target/screens-drawer"), 3000, 60000);
        List<String> menu;
        List<String> texts;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            assertNull(host.crash());
            assertEquals("MainMenuTypeSeven", host.topActivity().getClass().getSimpleName());
            host.step("tap text:Open menu");
            menu = host.texts();
            host.step("tap text:More");
            assertNull(host.crash());
            texts = host.texts();
        } finally {
            host.close();
            server.stop();
        }
        // endsWith finds the About us entry whatever view id precedes the colon in the host's text
        // lines.
        assertTrue(menu.toString(), menu.stream().anyMatch(text -> text.endsWith(": About us")));
        assertTrue(texts.toString(), texts.contains("AppCompatTextView: More"));
    }

    @Test
    public void theHomeSearchBarOpensTheSearch() throws Exception {
        // with barcode search on (the shipped config), the bar opens the scanner instead
        StandInServer server = LocalServers.start(new DataCopy(menuTypeSeven()).setting("barcode_scanner", "false").dir(), 0);
        AppHost host = new AppHost(new File("target/screens-drawer-search"), 3000, 60000);
        String top;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            host.step("tap id:home_screen_collections_popular_product_searchView_relativeLayout");
            assertNull(host.crash());
            top = host.topActivity().getClass().getSimpleName();
        } finally {
            host.close();
            server.stop();
        }
        // Only the class of the top activity is checked; the search screen's own texts are not
        // asserted.
        assertEquals("MainActivityContainer", top);
    }
}
