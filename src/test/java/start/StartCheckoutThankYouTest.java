package start;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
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
import ecommerce.privaza.shopify.database.ShopifyDatabaseHelper;
import ecommerce_503.android.app.R;
import ecommerce_503.android.app.activities.OnePageCheckoutActivity;
import privaza.android.baselib.model.PaymentOptionsModel;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * From the start (README, Start): a product added to the cart, Place order and the login the store asks for, then the
 * cart's web checkout is paid (the checkout page's form, as the user submits it in the checkout web view), and the checkout's thank-you page opens as the cart
 * hands on to it when the web checkout reports the order done (result 301): OnePageCheckoutActivity with the
 * webview type and an "Other" payment. It shows the order confirmation page and clears the cart. The order's
 * summary on that page, and the recommendation strip the config's checkout_complete_page setting names (job 25), come
 * from the checkout the web view's script reports (job 43; here the older report, successV1).
 * The start goes to that intent directly: the cart fragment that builds it (ShoppingCartPage1Fragment) is not the one
 * the Cart tab shows (that one checks out through the checkout sheet, StartCheckoutSheetTest).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartCheckoutThankYouTest {

    /** The intent ShoppingCartPage1Fragment.onActivityResult builds for the web checkout's result 301. */
    static Intent thankYouIntent(Activity activity, float total) {
        Intent intent = new Intent(activity, OnePageCheckoutActivity.class);
        intent.putExtra("payment_amount", total);
        PaymentOptionsModel model = new PaymentOptionsModel();
        model.setName("Other");
        model.setId("other");
        Bundle bundle = new Bundle();
        bundle.putParcelable(activity.getString(R.string.tag_payment_model), model);
        bundle.putBoolean(activity.getString(R.string.tag_is_from_buy_now), false);
        intent.putExtra(activity.getString(R.string.type), "checkout_type_webview");
        intent.putExtra("EXTRA", bundle);
        return intent;
    }

    @Test
    public void aPaidWebCheckoutShowsTheThankYouPageAndEmptiesTheCart() throws Exception {
        StandInServer server = LocalServers.start(new DataCopy().setting("checkout_complete_page",
                "{\"integrations\": [{\"show\": true, \"type\": \"shopify_recommendation\", \"label\": \"You may also like\"}]}").dir(), 0);
        AppHost host = new AppHost(new File("target/screens-checkout-thank-you"), 3000, 60000);
        int linesBefore;
        int linesAfter;
        int status;
        String top;
        List<String> texts;
        List<String> cart;
        String badge;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            StartCartTest.addToCartAndOpenCart(host);
            host.step("tap text:Place order");
            host.step("type id:login_email_edittext alex.rivera@example.com");
            host.step("type id:login_password_edittext harbour123");
            host.step("tap id:login_button");
            Activity main = host.topActivity();
            linesBefore = ShopifyDatabaseHelper.getInstance(main).getCartItems().size();
            URI checkout = URI.create(SDKUtility.getInstance(main).getCart().checkOutUrl);
            HttpRequest pay = HttpRequest.newBuilder(URI.create(server.baseUrl() + checkout.getRawPath()))
                    .header("Content-Type", "application/x-www-form-urlencoded")
                    .POST(HttpRequest.BodyPublishers.ofString("")).build();
            status = HttpClient.newHttpClient().send(pay, HttpResponse.BodyHandlers.ofString()).statusCode();
            // the checkout page's script reports the completed checkout the older way (successV1): the order and its line
            host.launchIntent(StartCheckoutWebviewTest.webCheckoutIntent(main, 58f));
            StartWebPageTest.callBridge(StartWebPageTest.webView(host.topActivity()), "successV1", "{\"order_id\": \""
                    + server.placedOrders().get(0).get("id") + "\", \"checkout_data\": {\"currency\": \"USD\", \"created_at\": \"2026-12-15T00:00:00.000Z\","
                    + " \"subtotal_price\": \"58.00\", \"total_price\": \"58.00\", \"total_tax\": \"0\", \"line_items\": [{\"product_id\": 7001,"
                    + " \"variant_id\": 80011, \"title\": \"Linen Shirt\", \"variant_title\": \"S / Sand\", \"price\": \"58.00\", \"quantity\": 1}]}}");
            host.settle();
            // the Cart tab the web checkout hands back to
            cart = host.texts();
            host.launchIntent(thankYouIntent(main, 58f));
            assertNull(host.crash());
            top = host.topActivity().getClass().getSimpleName();
            texts = new ArrayList<>(host.texts());
            // the user scrolls down to the strip under the order's summary
            View strip = host.topActivity().findViewById(R.id.recommendations_layout);
            strip.requestRectangleOnScreen(new Rect(0, 0, strip.getWidth(), strip.getHeight()), true);
            host.settle();
            texts.addAll(host.texts());
            linesAfter = ShopifyDatabaseHelper.getInstance(main).getCartItems().size();
            // the Cart tab's count under the thank-you page
            badge = ((TextView) main.findViewById(R.id.txt_cart_count)).getText().toString();
        } finally {
            host.close();
            server.stop();
        }
        assertEquals(303, status);
        assertEquals(1, server.placedOrders().size());
        assertEquals("OnePageCheckoutActivity", top);
        assertTrue(texts.toString(), texts.contains("txtview_product_name: Linen Shirt"));
        assertTrue(texts.toString(), texts.contains("horizontal_scroll_products_textView: You may also like"));
        assertTrue(texts.toString(), texts.contains("txt_product_title: Packable Rain Jacket"));
        assertEquals(1, linesBefore);
        assertEquals(0, linesAfter);
        // the placed order's cart is gone: the Cart tab shows it empty, with no count, and nothing pushed it again
        assertTrue(cart.toString(), cart.contains("error_text: Your cart is empty"));
        assertEquals("", badge);
        // no error toast after the payment
        String screens = new String(Files.readAllBytes(Paths.get("target/screens-checkout-thank-you/screens.log")), StandardCharsets.UTF_8);
        assertFalse(screens, screens.contains("(toast: Something went wrong!)"));
    }
}
