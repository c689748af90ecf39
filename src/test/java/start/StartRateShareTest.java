package start;

import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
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
 * From the start, the More tab (a changed copy of the stand-in config with the drawer's More feature as a tab, whose
 * configuration shows the "show your love" rows as shipped) rates the app in the store's listing and shares the app with
 * the share sheet.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRateShareTest {

    static final String MORE_CONFIGURATION = "{\"configuration\": {\"is_show_your_love\": true, \"is_contact_us\": true}}";

    /**
     * A copy of the stand-in data whose config has the drawer's More feature as a tab too, both with the given
     * elements_json (null: the one the data gives).
     */
    static Path dataWithMoreTab(String elements) throws Exception {
        Path data = StartWebPageTest.dataWithFeatures();
        JsonObject app = JsonParser.parseString(new String(Files.readAllBytes(data.resolve("app.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        for (JsonElement feature : app.getAsJsonObject("app").getAsJsonArray("menu_features")) {
            JsonObject more = feature.getAsJsonObject();
            if (more.get("feature_id").getAsString().equals("config_shop_more")) {
                if (elements != null)
                    more.add("elements_json", JsonParser.parseString(elements));
                JsonObject tab = more.deepCopy();
                tab.addProperty("menu_position", "5");
                app.getAsJsonObject("app").getAsJsonArray("features").add(tab);
            }
        }
        Files.write(data.resolve("app.json"), app.toString().getBytes(StandardCharsets.UTF_8));
        return data;
    }

    @Test
    public void theMorePageRatesTheAppInTheStoreAndSharesIt() throws Exception {
        StandInServer server = LocalServers.start(dataWithMoreTab(null), 0);
        AppHost host = new AppHost(new File("target/screens-rate-share"), 3000, 60000);
        List<Intent> rate;
        List<Intent> share;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            host.step("tap text:More");
            host.step("scroll text:Rate us");
            host.step("tap text:Rate us");
            rate = new ArrayList<>(host.outsideIntents());
            host.step("scroll text:Share the app");
            host.step("tap text:Share the app");
            assertNull(host.crash());
            share = new ArrayList<>(host.outsideIntents());
            share.removeAll(rate);
        } finally {
            host.close();
            server.stop();
        }
        String listing = "https://play.google.com/store/apps/details?id=" + RuntimeEnvironment.getApplication().getPackageName();
        Intent store = rate.get(rate.size() - 1);
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals(listing, store.getDataString());
        assertEquals(1, share.size());
        assertEquals(Intent.ACTION_CHOOSER, share.get(0).getAction());
        Intent send = share.get(0).getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(text, text.endsWith("\n\n" + listing));
        assertFalse(text, text.startsWith("null"));
    }
}
