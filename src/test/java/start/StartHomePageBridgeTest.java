package start;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the start, a web-page section of the home screen (a changed copy of the stand-in config whose home begins with a
 * webview section) loads its page, and the page's call to open another page in the app (the home's bridge) opens it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartHomePageBridgeTest {

    /**
     * Depth-first search that checks a view before its children, and children in index order. It
     * returns the first WebView that is shown, or null when there is none. A WebView that is not
     * shown is not returned, but because WebView is a ViewGroup its children are still searched.
     */
    private static WebView findWebView(View view) {
        if (view instanceof WebView && view.isShown())
            return (WebView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    @Test
    public void theHomesWebSectionLoadsItsPageAndThePageOpensAnotherInAppPage() throws Exception {
        Path data = StartWebPageTest.dataWithFeatures();
        // The first feature's elements_json.configuration.arrangement is the home screen's list of
        // sections.
        JsonObject app = JsonParser.parseString(new String(Files.readAllBytes(data.resolve("app.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        JsonArray arrangement = app.getAsJsonObject("app").getAsJsonArray("features").get(0).getAsJsonObject()
                .getAsJsonObject("elements_json").getAsJsonObject("configuration").getAsJsonArray("arrangement");
        // The new array holds the webview section first, then every existing section, so the page
        // is the home's first section. The later assertion expects ${base} to end up as the
        // server's base URL.
        JsonArray withPage = new JsonArray();
        withPage.add(JsonParser.parseString("{\"type\": \"webview\", \"name\": \"Our story\", \"url\": \"${base}/pages/about-us\","
                + " \"request_method\": \"GET\", \"limit\": 1}"));
        withPage.addAll(arrangement);
        // The new arrangement replaces the old one and is written back to disk before the server
        // starts from this directory.
        app.getAsJsonObject("app").getAsJsonArray("features").get(0).getAsJsonObject()
                .getAsJsonObject("elements_json").getAsJsonObject("configuration").add("arrangement", withPage);
        Files.write(data.resolve("app.json"), app.toString().getBytes(StandardCharsets.UTF_8));

        StandInServer server = LocalServers.start(data, 0);
        AppHost host = new AppHost(new File("target/screens-home-page-bridge"), 3000, 60000);
        String loaded;
        Activity top;
        String opened;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            WebView page = findWebView(host.topActivity().getWindow().getDecorView());
            assertNotNull(page);
            loaded = shadowOf(page).getLastLoadedUrl();
            // The in_app link to the FAQ page is expected to open MainActivityContainer, whose web
            // view then loads that URL.
            StartWebPageTest.callBridge(page, "openURLNew", "{\"type\": \"in_app\", \"title\": \"FAQ\", \"url\": \"" + server.baseUrl() + "/pages/faq\"}");
            host.settle();
            assertNull(host.crash());
            top = host.topActivity();
            opened = shadowOf(StartWebPageTest.webView(top)).getLastLoadedUrl();
        } finally {
            // Close the host and stop the server even when a step or an assertion inside the try
            // fails.
            host.close();
            server.stop();
        }
        assertEquals(server.baseUrl() + "/pages/about-us", loaded);
        assertEquals("MainActivityContainer", top.getClass().getSimpleName());
        assertEquals(server.baseUrl() + "/pages/faq", opened);
    }
}
