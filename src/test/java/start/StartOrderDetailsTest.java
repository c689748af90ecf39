package start;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import ecommerce_503.android.app.R;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the start: the logged-in customer's orders in the app's own list (MyOrdersFragment, container
 * CONTAINER_MY_ORDERS), reached by a link to the shop's orders page, and the details of one order. The app opens that
 * list only when its my-orders layout id (tag_source_screen_my_orders + "layout_id", a setting of the config) is "1".
 * The order's Track order action (the config's "order_actions", tracking_type statusUrl) opens its status page in the app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartOrderDetailsTest {

    /** Logs alex in and opens the shop's orders link: the app's orders list. */
    static void openOrders(AppHost host, StandInServer server) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        CustomerSession.logIn(app, server, "4001", "alex.rivera@example.com", "harbour123", "Alex", "Rivera");
        String domain = app.getString(R.string.deep_link_shop_domain);
        host.launchIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + domain + "/account/orders")));
        StartFeature.backFromStartFeature(host);
    }

    @Test
    public void anOrderOfTheListOpensItsDetails() throws Exception {
        StandInServer server = LocalServers.start();
        AppHost host = new AppHost(new File("target/screens-order-details"), 3000, 60000);
        List<String> list;
        List<String> texts;
        String tracking;
        String statusPage;
        try {
            host.setBusy(server::busy);
            server.setRequestLog(line -> host.note("(server) " + line));
            openOrders(host, server);
            assertNull(host.crash());
            list = host.texts();
            host.step("tap text:Order #1001");
            assertNull(host.crash());
            assertEquals("MyOrdersDetailsActivity", host.topActivity().getClass().getSimpleName());
            texts = host.texts();
            host.step("tap text:Track Order");
            assertNull(host.crash());
            tracking = shadowOf(StartWebPageTest.webView(host.topActivity())).getLastLoadedUrl();
            statusPage = page(tracking);
        } finally {
            host.close();
            server.stop();
        }
        assertTrue(list.toString(), list.contains("textview_orderId: Order #1001"));
        assertTrue(list.toString(), !list.contains("retry_button: Retry"));
        assertTrue(texts.toString(), texts.contains("textview_product_name: Organic Cotton Tee"));
        assertTrue(texts.toString(), texts.contains("textview_quantity: Qty: 2"));
        assertTrue(texts.toString(), texts.contains("textView_product_price: $48.00"));
        assertTrue(texts.toString(), texts.contains("textview_product_name: Stoneware Mug"));
        assertTrue(texts.toString(), texts.contains("textView_product_price: $22.00"));
        assertTrue(texts.toString(), texts.contains("textview_order_total: $70.00"));
        assertEquals(server.baseUrl() + "/orders/6101/status", tracking);
        assertTrue(statusPage, statusPage.contains("<h1>Order #1001</h1>") && statusPage.contains("FULFILLED")
                && statusPage.contains("2 × Organic Cotton Tee") && statusPage.contains("Total 70.00 USD"));
    }

    /** The page at the url, as a web view or browser gets it. */
    static String page(String url) throws Exception {
        try (java.io.InputStream in = new java.net.URL(url).openStream()) {
            return new String(in.readAllBytes(), java.nio.charset.StandardCharsets.UTF_8);
        }
    }
}
