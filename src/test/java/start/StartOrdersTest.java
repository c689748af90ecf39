package start;

import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import ecommerce_503.android.app.R;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * From the start (README, Start): the logged-in customer's orders (stand-in data customers.json: Alex Rivera's order
 * #1001), reached by a link to the shop's orders page, and the tracking of one of them, in the orders list of layout 0
 * (the config's my-orders layout id, tag_source_screen_my_orders + "layout_id"; 1 as shipped), and its Repeat order (the
 * config's "reorder" setting), which puts the order's lines, with their pictures, in the cart and counts them on the Cart
 * tab's badge.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartOrdersTest {

    @Test
    public void aLinkToTheOrdersListsTheCustomersOrdersAndTrackOrderOpensTheOrdersPage() throws Exception {
        StandInServer server = LocalServers.start(new DataCopy().setting("tag_source_screen_my_orderslayout_id", "\"0\"")
                .setting("reorder", "{\"enabled\": true}").dir(), 0);
        AppHost host = new AppHost(new File("target/screens-orders"), 3000, 60000);
        List<String> texts;
        List<Intent> outside;
        List<String> cart;
        String images;
        List<String> menu;
        String accountPage;
        try {
            host.setBusy(server::busy);
            CustomerSession.logIn(RuntimeEnvironment.getApplication(), server, "4001", "alex.rivera@example.com", "harbour123",
                    "Alex", "Rivera");
            String domain = RuntimeEnvironment.getApplication().getString(R.string.deep_link_shop_domain);
            host.launchIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("https://" + domain + "/account/orders")));
            StartFeature.backFromStartFeature(host);
            assertNull(host.crash());
            assertEquals("TrackOrderActivity", host.topActivity().getClass().getSimpleName());
            texts = host.texts();
            host.step("tap text:Track order");
            assertNull(host.crash());
            outside = host.outsideIntents();
            accountPage = StartOrderDetailsTest.page(String.valueOf(outside.get(outside.size() - 1).getData()));
            // the order's Repeat order puts its lines in the cart, which opens
            host.step("tap text:Repeat order");
            StartCartTest.waitFor(host, "product_title_text: Stoneware Mug");
            assertNull(host.crash());
            cart = host.texts();
            images = StartCartTest.waitForLineImages(host);
            // back through the orders list to the main menu
            host.step("back");
            host.step("back");
            menu = host.texts();
        } finally {
            host.close();
            server.stop();
        }
        assertTrue(texts.toString(), texts.contains("textview_orderId: Order #1001"));
        assertTrue(texts.toString(), texts.contains("textview_product_name: Organic Cotton Tee"));
        assertTrue(texts.toString(), texts.contains("textview_quantity: Qty: 2"));
        assertTrue(texts.toString(), texts.contains("textview_product_name: Stoneware Mug"));
        assertTrue(texts.toString(), texts.contains("textview_order_total: Order total: $70.00"));
        assertTrue(texts.toString(), !texts.contains("error_screen_retry_btn: Retry"));
        Intent opened = outside.get(outside.size() - 1);
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(server.baseUrl() + "/account/orders/6101", String.valueOf(opened.getData()));
        assertTrue(cart.toString(), cart.contains("product_title_text: Organic Cotton Tee"));
        assertTrue(cart.toString(), cart.contains("product_title_text: Stoneware Mug"));
        // the lines show their products' pictures, and the Cart tab's badge counts the reordered lines
        assertEquals("2/2", images);
        assertTrue(menu.toString(), menu.contains("txt_cart_count: 3"));
        assertTrue(accountPage, accountPage.contains("<h1>Order #1001</h1>") && accountPage.contains("1 × Stoneware Mug"));
    }
}
