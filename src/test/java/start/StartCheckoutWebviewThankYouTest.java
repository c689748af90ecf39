package start;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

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
import java.util.ArrayList;
import java.util.List;

import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce_503.android.app.R;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the start (README, Start): a product added to the cart, then the web checkout (StartCheckoutWebviewTest) is paid;
 * when the page's script reports the completed checkout (successV2), the checkout hands back the order's id and the
 * thank-you page shows the order: its line, email and total, and the recommendation strip the config's
 * checkout_complete_page setting names (job 25).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartCheckoutWebviewThankYouTest {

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
        List<String> cart;
        String badge;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            StartCartTest.addToCartAndOpenCart(host);
            Activity main = host.topActivity();
            String cartCheckout = SDKUtility.getInstance(host.topActivity()).getCart().checkOutUrl;
            host.launchIntent(StartCheckoutWebviewTest.webCheckoutIntent(host.topActivity(), 58f));
            checkout = host.topActivity();
            HttpClient.newHttpClient().send(HttpRequest.newBuilder(URI.create(server.baseUrl() + URI.create(cartCheckout).getRawPath()))
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString("email=alex.rivera%40example.com")).build(), HttpResponse.BodyHandlers.ofString());
            orderId = server.placedOrders().get(0).get("id");
            StartWebPageTest.callBridge(StartWebPageTest.webView(checkout), "successV2", completedCheckout(orderId, "58.00"));
            host.run(1500);
            assertNull(host.crash());
            // the Cart tab the web checkout hands back to
            host.settle();
            cart = host.texts();
            // the cart's next step with the checkout's result: the thank-you page
            host.launchIntent(StartCheckoutThankYouTest.thankYouIntent(checkout, 58f));
            assertNull(host.crash());
            texts = new ArrayList<>(host.texts());
            // the user scrolls down to the strip under the order's summary
            View strip = host.topActivity().findViewById(R.id.recommendations_layout);
            strip.requestRectangleOnScreen(new Rect(0, 0, strip.getWidth(), strip.getHeight()), true);
            host.settle();
            texts.addAll(host.texts());
            // the Cart tab's count under the thank-you page
            badge = ((TextView) main.findViewById(R.id.txt_cart_count)).getText().toString();
        } finally {
            host.close();
            server.stop();
        }
        assertEquals(Activity.RESULT_OK, shadowOf(checkout).getResultCode());
        assertEquals(String.valueOf(orderId), shadowOf(checkout).getResultIntent().getStringExtra("orderId"));
        assertTrue(texts.toString(), texts.contains("txtview_product_name: Linen Shirt"));
        assertTrue(texts.toString(), texts.contains("email_text: alex.rivera@example.com"));
        assertTrue(texts.toString(), texts.contains("total_text: $58.00"));
        // the payment's line: its gateway and the amount paid
        assertTrue(texts.toString(), texts.contains("shipping_method_text: $58.00"));
        assertTrue(texts.toString(), texts.contains("horizontal_scroll_products_textView: You may also like"));
        assertTrue(texts.toString(), texts.contains("txt_product_title: Packable Rain Jacket"));
        // the placed order's cart is gone: the Cart tab shows it empty, with no count, and nothing pushed it again
        assertTrue(cart.toString(), cart.contains("error_text: Your cart is empty"));
        assertEquals("", badge);
        // no error toast after the payment
        String screens = new String(Files.readAllBytes(Paths.get("target/screens-checkout-webview-thank-you/screens.log")), StandardCharsets.UTF_8);
        assertFalse(screens, screens.contains("(toast: Something went wrong!)"));
    }
}
