package start;

import android.app.Activity;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.lang.reflect.Method;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import ecommerce_503.android.app.R;
import stubs.server.ShopStateProbe;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the start, a web-page tab of the main menu (a changed copy of the stand-in config with a config_webview feature)
 * loads its page in the in-app web view, and the page's calls to native code (the bridge the fragment registers as
 * AndroidBridge) open what they name: another in-app page, a collection's product list.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartWebPageTest {

    static final String PAGE_FEATURE = "{\"feature_id\": \"config_webview\", \"app_feature_id\": \"8\", \"layout_id\": \"webview\","
            + " \"feature_name\": \"Our story\", \"menu_position\": \"5\", \"elements_json\": {\"webview_url\": \"${base}/pages/about-us\"}}";

    /** A copy of the stand-in data whose config has the given features added after the configured ones. */
    static Path dataWithFeatures(String... features) throws Exception {
        Path data = new DataCopy().dir();
        JsonObject app = JsonParser.parseString(new String(Files.readAllBytes(data.resolve("app.json")), StandardCharsets.UTF_8)).getAsJsonObject();
        for (String feature : features)
            app.getAsJsonObject("app").getAsJsonArray("features").add(JsonParser.parseString(feature));
        Files.write(data.resolve("app.json"), app.toString().getBytes(StandardCharsets.UTF_8));
        return data;
    }

    static WebView webView(Activity activity) {
        return activity.findViewById(R.id.webview_1_webview);
    }

    /** Calls the bridge's method as the page's script does (AndroidBridge.method(arg)). */
    static void callBridge(WebView view, String method, String arg) throws Exception {
        Object bridge = shadowOf(view).getJavascriptInterface("AndroidBridge");
        Method call = bridge.getClass().getMethod(method, String.class);
        call.invoke(bridge, arg);
    }

    @Test
    public void theWebPageTabLoadsItsPageAndThePageOpensAnotherInAppPage() throws Exception {
        StandInServer server = LocalServers.start(dataWithFeatures(PAGE_FEATURE), 0);
        AppHost host = new AppHost(new File("target/screens-webpage"), 3000, 60000);
        String first;
        String opened;
        Activity top;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            host.step("tap text:Our story");
            first = shadowOf(webView(host.topActivity())).getLastLoadedUrl();
            callBridge(webView(host.topActivity()), "openURLNew", "{\"type\": \"in_app\", \"title\": \"FAQ\", \"url\": \"" + server.baseUrl() + "/pages/faq\"}");
            host.settle();
            assertNull(host.crash());
            top = host.topActivity();
            opened = shadowOf(webView(top)).getLastLoadedUrl();
        } finally {
            host.close();
            server.stop();
        }
        assertEquals(server.baseUrl() + "/pages/about-us", first);
        assertEquals("MainActivityContainer", top.getClass().getSimpleName());
        assertEquals(server.baseUrl() + "/pages/faq", opened);
    }

    /** The shipped config's drawer entry "About us" (a web-page feature) opens its page in the in-app web view. */
    @Test
    public void theDrawersWebPageEntryLoadsItsPage() throws Exception {
        StandInServer server = LocalServers.start();
        AppHost host = new AppHost(new File("target/screens-webpage-drawer"), 3000, 60000);
        Activity top;
        String loaded;
        List<String> texts;
        List<String> cart;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            host.step("tap text:Open menu");
            host.step("tap text:About us");
            assertNull(host.crash());
            top = host.topActivity();
            loaded = shadowOf(webView(top)).getLastLoadedUrl();
            texts = host.texts();
            // the page's header has the cart action, which opens the cart
            host.step("tap text:Cart");
            assertNull(host.crash());
            cart = host.texts();
        } finally {
            host.close();
            server.stop();
        }
        assertEquals("MainActivityContainer", top.getClass().getSimpleName());
        assertEquals(server.baseUrl() + "/pages/about-us", loaded);
        assertTrue(texts.toString(), texts.contains("AppCompatTextView: About us"));
        assertTrue(cart.toString(), cart.contains("AppCompatTextView: Cart"));
        assertEquals("[]", ShopStateProbe.errorReports(server).toString());
    }
}
