package start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Parcelable;
import android.view.View;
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
import java.util.ArrayList;
import java.util.List;

import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce_503.android.app.R;
import ecommerce_503.android.app.activities.MainActivityContainer;
import privaza.android.baselib.model.PaymentOptionsModel;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the start (README, Start): a product added to the cart, then the web checkout (container "1",
 * CheckoutWebviewFragment) opens on the store cart's checkout URL, which it asks the service for (svc 16). Paying there
 * (the page's form, posted as its browser would) places the order, and the page's report that the payment is done
 * (its bridge's redirectTo paymentCompleted) closes the checkout with the result its caller, the cart, continues to
 * the thank-you screen with (StartCheckoutThankYouTest). When the page's script reports the completed checkout instead
 * (successV2), the checkout hands back the order's id and the thank-you page shows the order: its line, email and total, and the recommendation strip the config's checkout_complete_page setting names (job 25). The start goes to the container's intent directly: the cart fragment that builds it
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
    }

    /** What the checkout page's script hands its bridge's successV2 when the checkout is completed (the order and its one line). */
    static String completedCheckout(Object orderId, String total) {
        return "{\"payload\": {\"timestamp\": \"2026-12-15T00:00:00.000Z\", \"data\": {\"checkout\": {"
                + "\"order\": {\"id\": \"" + orderId + "\"}, \"currencyCode\": \"USD\", \"email\": \"alex.rivera@example.com\","
                + " \"subtotalPrice\": {\"amount\": \"" + total + "\"}, \"totalPrice\": {\"amount\": \"" + total + "\"}, \"totalTax\": {\"amount\": \"0\"},"
                + " \"transactions\": [{\"gateway\": \"manual\", \"amount\": {\"amount\": " + total + ", \"currencyCode\": \"USD\"}}],"
                + " \"lineItems\": [{\"title\": \"Linen Shirt\", \"quantity\": 1, \"variant\": {\"id\": \"gid://shopify/ProductVariant/80011\","
                + " \"title\": \"S / Sand\", \"price\": {\"amount\": \"" + total + "\"}, \"product\": {\"id\": \"gid://shopify/Product/7001\"}}}]}}}}";
    }

    @Test
    public void theCheckoutThePageReportsCompletedShowsOnTheThankYouPage() throws Exception {
        // the thank-you page's recommendation strip, as its configuration names it
        StandInServer server = LocalServers.start(new DataCopy().setting("checkout_complete_page",
                "{\"integrations\": [{\"show\": true, \"type\": \"shopify_recommendation\", \"label\": \"You may also like\"}]}").dir(), 0);
        AppHost host = new AppHost(new File("target/screens-checkout-webview-thank-you"), 3000, 60000);
        Activity checkout;
        Object orderId;
        List<String> texts;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            StartCartTest.addToCartAndOpenCart(host);
            String cartCheckout = SDKUtility.getInstance(host.topActivity()).getCart().checkOutUrl;
            host.launchIntent(webCheckoutIntent(host.topActivity(), 58f));
            checkout = host.topActivity();
            HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(server.baseUrl() + URI.create(cartCheckout).getRawPath()))
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString("email=alex.rivera%40example.com")).build(), HttpResponse.BodyHandlers.ofString());
            orderId = server.placedOrders().get(0).get("id");
            StartWebPageTest.callBridge(StartWebPageTest.webView(checkout), "successV2", completedCheckout(orderId, "58.00"));
            host.run(1500);
            assertNull(host.crash());
            // the cart's next step with the checkout's result: the thank-you page
            host.launchIntent(StartCheckoutThankYouTest.thankYouIntent(checkout, 58f));
            assertNull(host.crash());
            texts = new ArrayList<>(host.texts());
            // the user scrolls down to the strip under the order's summary
            View strip = host.topActivity().findViewById(R.id.recommendations_layout);
            strip.requestRectangleOnScreen(new Rect(0, 0, strip.getWidth(), strip.getHeight()), true);
            host.settle();
            texts.addAll(host.texts());
        } finally {
            host.close();
            server.stop();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(checkout).getResultCode());
        assertEquals(String.valueOf(orderId), shadowOf(checkout).getResultIntent().getStringExtra("orderId"));
        assertTrue(texts.toString(), texts.contains("txtview_product_name: Linen Shirt"));
        assertTrue(texts.toString(), texts.contains("email_text: alex.rivera@example.com"));
        assertTrue(texts.toString(), texts.contains("total_text: USD 58.00"));
        // the payment's line: its gateway and the amount paid
        assertTrue(texts.toString(), texts.contains("shipping_method_text: USD 58.00"));
        assertTrue(texts.toString(), texts.contains("horizontal_scroll_products_textView: You may also like"));
        assertTrue(texts.toString(), texts.contains("txt_product_title: Packable Rain Jacket"));
    }
}
