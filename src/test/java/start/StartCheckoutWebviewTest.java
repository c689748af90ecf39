package start;

import android.app.Activity;
import android.content.Intent;
import android.os.Parcelable;
import android.webkit.WebView;

import org.json.JSONObject;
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
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce_503.android.app.R;
import ecommerce_503.android.app.activities.MainActivityContainer;
import privaza.android.baselib.model.PaymentOptionsModel;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the start (README, Start): a product added to the cart, then the web checkout (container "1",
 * CheckoutWebviewFragment) opens on the store cart's checkout URL, which it asks the service for (svc 16). Paying there
 * (the page's form, posted as its browser would) places the order, and the page's report that the payment is done
 * (its bridge's redirectTo paymentCompleted) closes the checkout with the result its caller, the cart, continues to
 * the thank-you screen with (StartCheckoutThankYouTest). The start goes to the container's intent directly: the cart fragment that builds it
 * once svc 43 is answered (ShoppingCartPage1Fragment._handleWebviewCheckoutResponse) is not the one the Cart tab
 * shows (that one checks out through the checkout sheet, StartCheckoutSheetTest).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartCheckoutWebviewTest {

    /** The intent ShoppingCartPage1Fragment._handleWebviewCheckoutResponse builds once svc 43 is answered. */
    static Intent webCheckoutIntent(Activity activity, float total) throws Exception {
        PaymentOptionsModel model = new PaymentOptionsModel();
        model.setName("Other");
        model.setId("other");
        JSONObject objects = new JSONObject();
        objects.put("feature_name", activity.getString(R.string.title_checkout));
        objects.put("container_id", "1");
        Intent intent = new Intent(activity.getApplicationContext(), MainActivityContainer.class);
        intent.putExtra("feature_details", objects.toString());
        intent.putExtra("payment_amount", total);
        intent.putExtra("orderId", "0");
        intent.putExtra(activity.getString(R.string.tag_payment_model), (Parcelable) model);
        intent.putExtra(activity.getString(R.string.tag_is_from_buy_now), false);
        return intent;
    }

    @Test
    public void theWebCheckoutOpensTheCartsCheckoutAndHandsBackThePaidOrder() throws Exception {
        StandInServer server = LocalServers.start();
        AppHost host = new AppHost(new File("target/screens-checkout-webview"), 3000, 60000);
        String cartCheckout;
        String loaded;
        Activity checkout;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            StartCartTest.addToCartAndOpenCart(host);
            cartCheckout = SDKUtility.getInstance(host.topActivity()).getCart().checkOutUrl;
            host.launchIntent(webCheckoutIntent(host.topActivity(), 58f));
            assertNull(host.crash());
            checkout = host.topActivity();
            WebView page = StartWebPageTest.webView(checkout);
            loaded = shadowOf(page).getLastLoadedUrl();
            // the page's "Pay now" form, as the browser posts it
            URI pay = URI.create(cartCheckout);
            HttpResponse<String> reply = HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(server.baseUrl() + pay.getRawPath()))
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString("email=alex.rivera%40example.com")).build(), HttpResponse.BodyHandlers.ofString());
            assertEquals(reply.body(), 303, reply.statusCode());
            // the thank-you page's script reports the payment done (Robolectric's web view runs none)
            StartWebPageTest.callBridge(page, "redirectTo", "{\"app_feature_id\": \"paymentCompleted\"}");
            host.settle();
            assertNull(host.crash());
        } finally {
            host.close();
            server.stop();
        }
        assertTrue(loaded, loaded.startsWith(cartCheckout + "?user_pseudo_id="));
        assertEquals(1, server.placedOrders().size());
        assertTrue(checkout.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(checkout).getResultCode());
        assertEquals("Success", shadowOf(checkout).getResultIntent().getStringExtra("url"));
        // the Cart tab the checkout hands back to no longer pushes the placed order's cart: no error toast
        String screens = new String(Files.readAllBytes(Paths.get("target/screens-checkout-webview/screens.log")), StandardCharsets.UTF_8);
        assertFalse(screens, screens.contains("(toast: Something went wrong!)"));
    }
}
