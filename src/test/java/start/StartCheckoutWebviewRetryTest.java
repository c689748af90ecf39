package start;

import android.os.Looper;
import android.webkit.WebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.time.Duration;

import ecommerce.privaza.shopify.common.SDKUtility;
import stubs.server.StandInServer;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * The web checkout (StartCheckoutWebviewTest) for a signed-in customer whose checkout page does not load in time: the
 * error view's retry loads the checkout page again. A class of its own, since the signed-in customer is static state.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartCheckoutWebviewRetryTest {

    @Test
    public void aSignedInCustomersRetryAfterATimeoutReopensTheCheckout() throws Exception {
        StandInServer server = LocalServers.start();
        AppHost host = new AppHost(new File("target/screens-checkout-webview-retry"), 3000, 60000);
        String cartCheckout;
        String reloaded;
        try {
            host.setBusy(server::busy);
            CustomerSession.logIn(RuntimeEnvironment.getApplication(), server, "4001", "alex.rivera@example.com", "harbour123",
                    "Alex", "Rivera");
            host.launch(null);
            StartCartTest.addToCartAndOpenCart(host);
            cartCheckout = SDKUtility.getInstance(host.topActivity()).getCart().checkOutUrl;
            host.launchIntent(StartCheckoutWebviewTest.webCheckoutIntent(host.topActivity(), 58f));
            assertNull(host.crash());
            WebView page = StartWebPageTest.webView(host.topActivity());
            // the page starts and never finishes: after 20 s the checkout shows its error view
            shadowOf(page).getWebViewClient().onPageStarted(page, shadowOf(page).getLastLoadedUrl(), null);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
            host.step("tap text:Try again");
            assertNull(host.crash());
            reloaded = shadowOf(page).getLastLoadedUrl();
        } finally {
            host.close();
            server.stop();
        }
        assertTrue(reloaded, reloaded.startsWith(cartCheckout + "?user_pseudo_id="));
    }
}
