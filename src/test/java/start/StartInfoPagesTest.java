/*
 * Checks that the More screen, configured as a tab, lists the shop's pages and shows a page's
 * body. The config is changed by moving the config_shop_more feature from menu_features into
 * features. The test taps More, scrolls to FAQ and collects the list's texts. It then taps the
 * title of the first page in pages.json and reads the HTML handed to the page's web view.
 */
package start;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the start (README, Start), the More screen (configured here as a tab) lists the shop's pages (pages.json, through the
 * app proxy), and a tap on one shows that page's body.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartInfoPagesTest {

    @Test
    public void theMoreScreenListsTheShopsPagesAndOneShowsItsBody() throws Exception {
        DataCopy data = new DataCopy().change("app.json", json -> {
            JsonObject app = json.getAsJsonObject().getAsJsonObject("app");
            JsonArray menu = app.getAsJsonArray("menu_features");
            // A config_shop_more entry is removed from menu_features and appended to features,
            // which turns More into a tab.
            for (int i = 0; i < menu.size(); i++)
                if (menu.get(i).getAsJsonObject().get("feature_id").getAsString().equals("config_shop_more"))
                    app.getAsJsonArray("features").add(menu.remove(i));
        });
        // The tapped title comes from the same data copy the server serves, so the tap matches
        // what the list shows.
        JsonObject about = data.read("pages.json").getAsJsonArray().get(0).getAsJsonObject();

        StandInServer server = LocalServers.start(data.dir(), 0);
        AppHost host = new AppHost(new File("target/screens-info-pages"), 3000, 60000);
        List<String> pages;
        String body;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            host.step("tap text:More");
            assertNull(host.crash());
            // FAQ is scrolled into view before the texts are collected, so it is among them.
            host.step("scroll text:FAQ");
            pages = host.texts();
            host.step("tap text:" + about.get("title").getAsString());
            assertNull(host.crash());
            assertEquals("MainActivityContainer", host.topActivity().getClass().getSimpleName());
            // the page view (its height is the loaded page's, which Robolectric does not lay out)
            WebView page = host.topActivity().findViewById(ecommerce_503.android.app.R.id.more_page_webview);
            assertTrue(page.isShown());
            // The body comes from the last loadData call, so the page's HTML is handed to the view
            // directly.
            body = shadowOf(page).getLastLoadData().data;
        } finally {
            host.close();
            server.stop();
        }
        assertTrue(pages.toString(), pages.contains("more_list_item_TextView: About us"));
        assertTrue(pages.toString(), pages.contains("more_list_item_TextView: FAQ"));
        assertTrue(body, body.contains("started in a small harbour town workshop"));
    }
}
