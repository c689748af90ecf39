package start;

import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;

import ecommerce_503.android.app.R;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the start (README, Start), the More tab lists the shop's policies (Storefront shop policies) and a tap on one opens
 * its page in the app. The policies section shows only while the app's setting tag_more, which the config carries, is
 * on. The More configuration opens its pages in the app ("in_app").
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartPoliciesTest {

    @Test
    public void theMoreTabListsTheShopsPoliciesAndOneOpensItsPage() throws Exception {
        StandInServer server = LocalServers.start(StartRateShareTest.dataWithMoreTab(
                "{\"configuration\": {\"tag_more_webview_type\": \"in_app\"}}"), 0);
        AppHost host = new AppHost(new File("target/screens-policies"), 3000, 60000);
        List<String> texts;
        String loaded;
        String policy;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            host.step("tap text:More");
            host.step("scroll text:Terms of service");
            assertNull(host.crash());
            texts = host.texts();
            host.step("tap text:Refund policy");
            assertNull(host.crash());
            assertEquals("MainActivityContainer", host.topActivity().getClass().getSimpleName());
            WebView page = host.topActivity().findViewById(R.id.more_page_webview);
            loaded = shadowOf(page).getLastLoadedUrl();
            // the page the web view loads, as it reads it from the shop
            policy = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(server.baseUrl() + URI.create(loaded).getRawPath()))
                    .build(), HttpResponse.BodyHandlers.ofString()).body();
        } finally {
            host.close();
            server.stop();
        }
        assertTrue(texts.toString(), texts.contains("more_list_item_TextView: Privacy policy"));
        assertTrue(texts.toString(), texts.contains("more_list_item_TextView: Refund policy"));
        assertTrue(texts.toString(), texts.contains("more_list_item_TextView: Terms of service"));
        assertTrue(loaded, loaded.endsWith("/policies/refund-policy"));
        assertTrue(policy, policy.contains("Unworn items can be returned within 30 days"));
    }
}
