package start;

import android.app.Dialog;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.shopify.checkoutsheetkit.CheckoutSheetKitDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.List;
import java.util.Map;

import ecommerce_503.android.app.R;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the start (README, Start): a product added to the cart, Place order, the login the store asks for, then the
 * checkout sheet opens the cart's web checkout; paying there (the page's form, as the user submits it) lands on the
 * order's thank-you page, which the sheet reports as the completed checkout, and the app shows its order confirmation
 * with the order's line, done loading.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartCheckoutSheetTest {

    /** The first web view in the view tree, or null. */
    static WebView webView(View view) {
        if (view instanceof WebView)
            return (WebView) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = webView(((ViewGroup) view).getChildAt(i));
                if (found != null)
                    return found;
            }
        return null;
    }

    /**
     * Submits the checkout page's form at the sheet's URL as the user's tap on Pay now does, then hands the page the
     * server sends the browser on to to the sheet's web view client, as the web view does when it follows it.
     */
    static String pay(StandInServer server, WebView sheet, String email) throws Exception {
        URI checkout = URI.create(shadowOf(sheet).getLastLoadedUrl());
        HttpRequest request = HttpRequest.newBuilder(URI.create(server.baseUrl() + checkout.getRawPath()))
                .header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString(email == null ? "" : "email=" + email)).build();
        HttpResponse<String> reply = HttpClient.newHttpClient().send(request, HttpResponse.BodyHandlers.ofString());
        assertEquals(reply.body(), 303, reply.statusCode());
        String next = checkout.resolve(reply.headers().firstValue("Location").orElseThrow()).toString();
        sheet.getWebViewClient().onPageStarted(sheet, next, null);
        return next;
    }

    @Test
    public void aLoggedInCustomerPaysInTheCheckoutSheetAndSeesTheOrderConfirmation() throws Exception {
        StandInServer server = LocalServers.start();
        AppHost host = new AppHost(new File("target/screens-checkout-sheet"), 3000, 60000);
        String thankYou;
        String top;
        List<String> texts;
        boolean loading;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            StartCartTest.addToCartAndOpenCart(host);
            host.step("tap text:Place order");
            host.step("type id:login_email_edittext alex.rivera@example.com");
            host.step("type id:login_password_edittext harbour123");
            host.step("tap id:login_button");
            assertNull(host.crash());
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue("no checkout sheet: " + dialog, dialog instanceof CheckoutSheetKitDialog);
            WebView sheet = webView(dialog.getWindow().getDecorView());
            assertNotNull("no web view in " + dialog, sheet);
            thankYou = pay(server, sheet, null);
            host.settle();
            assertNull(host.crash());
            top = host.topActivity().getClass().getSimpleName();
            texts = host.texts();
            loading = host.topActivity().findViewById(R.id.progress_bar).isShown();
        } finally {
            host.close();
            server.stop();
        }
        assertTrue(thankYou, thankYou.endsWith("/thank_you"));
        List<Map<String, Object>> orders = server.placedOrders();
        assertEquals(1, orders.size());
        assertEquals("alex.rivera@example.com", orders.get(0).get("email"));
        assertEquals("OrderConfirmationActivity", top);
        assertTrue(texts.toString(), texts.stream().anyMatch(text -> text.contains("Thank you")));
        // the order's line, with no delivery address reported
        assertTrue(texts.toString(), texts.stream().anyMatch(text -> text.endsWith(": Linen Shirt")));
        assertFalse("the loading dots still show", loading);
    }
}
