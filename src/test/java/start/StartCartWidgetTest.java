package start;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import ecommerce_503.android.app.R;
import ecommerce_503.android.app.cart.CartWebInterface;
import privaza.android.baselib.model.LocalCart;
import stubs.server.ShopStateProbe;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the start (README, Start): a web widget below the cart lines (the cart's "integrations" of the config's "cart"
 * setting) changes the cart through the page's bridge, and its message shows
 * below the cart, its validation message stops Place order, and it opens a page in a dialog it closes again, a page in the app and the login screen. The test
 * plays the page: Robolectric's web view runs no JavaScript.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartCartWidgetTest {

    @Test
    public void theCartWidgetWorksTheCartThroughItsBridge() throws Exception {
        StandInServer server = LocalServers.start(cartWidget("delivery", "Delivery slot").dir(), 0);
        AppHost host = new AppHost(new File("target/screens-cart-widget"), 3000, 60000);
        List<List<String>> afterQuantity;
        List<List<String>> afterAdd;
        String toast;
        String shown;
        String dialogUrl;
        boolean dialogClosed;
        Activity opened;
        String openedUrl;
        String login;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            StartCartTest.addToCartAndOpenCart(host);
            CartWebInterface page = bridge(host);
            String line = LocalCart.getInstance().getSyncedCartItems().values().iterator().next().get(0).getLine_item_unique_id();
            page.setQuantity("{\"quantity\": \"3\", \"line_item_id\": \"" + line + "\"}");
            host.settle();
            afterQuantity = ShopStateProbe.cartLines(server);
            page.addToCart("{\"variant_id\": \"80041\", \"quantity\": 2}");
            host.settle();
            afterAdd = ShopStateProbe.cartLines(server);
            page.setMessage("{\"type\": \"delivery\", \"message\": \"Delivery on Friday\"}");
            page.validateData("{\"valid\": false, \"id\": \"slot\", \"message\": \"Choose a delivery slot\"}");
            host.step("tap id:btn_place_order");
            assertNull(host.crash());
            toast = StartLoginTest.latestToast();
            View message = host.topActivity().findViewById(R.id.shopping_cart_extra_message);
            shown = message.getVisibility() == View.VISIBLE ? ((TextView) message.findViewById(R.id.shopping_cart_extra_message_textview)).getText().toString() : null;
            page.openURLNew("{\"type\": \"dialog\", \"url\": \"" + server.baseUrl() + "/pages/faq\"}");
            Dialog dialog = ShadowDialog.getLatestDialog();
            dialogUrl = shadowOf(StartCheckoutSheetTest.webView(dialog.getWindow().getDecorView())).getLastLoadedUrl();
            ((CartWebInterface) shadowOf(StartCheckoutSheetTest.webView(dialog.getWindow().getDecorView()))
                    .getJavascriptInterface("AndroidBridge")).redirectTo("{\"app_feature_id\": \"previousmenu\"}");
            dialogClosed = !dialog.isShowing();
            page.openURLNew("{\"type\": \"in_app\", \"title\": \"FAQ\", \"url\": \"" + server.baseUrl() + "/pages/faq\"}");
            host.settle();
            opened = host.topActivity();
            openedUrl = shadowOf(StartWebPageTest.webView(opened)).getLastLoadedUrl();
            host.step("back");
            page.redirectTo("{\"app_feature_id\": \"loginscreen\"}");
            host.settle();
            assertNull(host.crash());
            login = host.topActivity().getClass().getSimpleName();
        } finally {
            host.close();
            server.stop();
        }
        assertEquals(Collections.singletonList(Collections.singletonList("80011 x 3")), afterQuantity);
        assertEquals(Collections.singletonList(Arrays.asList("80011 x 3", "80041 x 2")), afterAdd);
        assertEquals("Delivery on Friday", shown);
        assertEquals("Choose a delivery slot", toast);
        assertEquals(server.baseUrl() + "/pages/faq", dialogUrl);
        assertTrue(dialogClosed);
        assertEquals("MainActivityContainer", opened.getClass().getSimpleName());
        assertEquals(server.baseUrl() + "/pages/faq", openedUrl);
        assertEquals("LoginActivity", login);
    }

    /**
     * A copy of the stand-in data whose config gives the cart screen one web widget below the lines, at a page of the
     * shop, and the given other integrations.
     */
    static DataCopy cartWidget(String id, String title, String... others) throws Exception {
        String link = "https://" + StandInServer.shopDomain(StandInServer.defaultDataDir()) + "/integrations/" + id;
        return new DataCopy().setting("cart", "{\"integrations\": [{\"show\": true, \"id\": \"" + id + "\", \"title\": \"" + title
                + "\", \"link\": \"" + link + "\", \"position\": \"below_cart\"}" + (others.length > 0 ? ", " + String.join(", ", others) : "") + "]}");
    }

    /** The object the cart screen gave its widget's web view as the page's bridge. */
    static CartWebInterface bridge(AppHost host) {
        View container = host.topActivity().findViewById(R.id.integrations_container);
        WebView widget = StartCheckoutSheetTest.webView(container);
        return (CartWebInterface) shadowOf(widget).getJavascriptInterface("AndroidBridge");
    }
}
