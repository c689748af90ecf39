package start;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import ecommerce_503.android.app.R;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * From the start (README, Start), a product of the home screen opens its page, whose recommendation strip (the page's
 * "integrations": a shopify_recommendation entry of the product page's configuration, the config's tag_analytics_pdp
 * setting) lists the products the
 * Storefront's productRecommendations gives for it.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartRecommendationsTest {

    @Test
    public void aProductPageShowsItsRecommendedProducts() throws Exception {
        StandInServer server = LocalServers.start();
        AppHost host = new AppHost(new File("target/screens-recommendations"), 3000, 60000);
        List<String> texts;
        try {
            host.setBusy(server::busy);
            server.setRequestLog(line -> host.note("(server) " + line));
            host.launch(null);
            host.step("tap text:Linen Shirt");
            // the user scrolls down the page to its end, where the strip stands
            ((ScrollView) ((ViewGroup) host.topActivity().findViewById(R.id.pdp_content_layout)).getChildAt(0)).fullScroll(View.FOCUS_DOWN);
            host.step("wait 1");
            assertNull(host.crash());
            texts = host.texts();
        } finally {
            host.close();
            server.stop();
        }
        List<String> strip = new ArrayList<>();
        for (String text : texts.subList(Math.max(0, texts.indexOf("horizontal_scroll_products_textView: You may also like")), texts.size()))
            if (text.startsWith("txt_product_title: "))
                strip.add(text.substring(19));
        assertTrue(texts.toString(), texts.contains("horizontal_scroll_products_textView: You may also like"));
        assertEquals("[Packable Rain Jacket, Organic Cotton Tee]", strip.toString());
        // the jacket's total_discount is a percentage: its badge has no currency
        assertTrue(texts.toString(), texts.contains("txt_discount_percent: 20% off"));
    }

    /**
     * The details of an order in the orders list's layout 2 (the config's my-orders layout id, 1 as shipped)
     * show the strip the order details page's configuration names, seeded by the order's first
     * line.
     */
    @Test
    public void anOrdersDetailsShowProductsRecommendedForItsFirstLine() throws Exception {
        StandInServer server = LocalServers.start(new DataCopy().setting("tag_source_screen_my_orderslayout_id", "\"2\"").setting("order_details_page",
                "{\"integrations\": [{\"show\": true, \"type\": \"shopify_recommendation\", \"label\": \"You may also like\"}]}").dir(), 0);
        AppHost host = new AppHost(new File("target/screens-order-recommendations"), 3000, 60000);
        List<String> texts;
        try {
            host.setBusy(server::busy);
            server.setRequestLog(line -> host.note("(server) " + line));
            StartOrderDetailsTest.openOrders(host, server);
            host.step("tap text:Order ID:#1001");
            host.step("wait 1");
            // the strip sits under the order's lines: scrolled down to, as a user does
            host.step("scroll");
            assertNull(host.crash());
            texts = host.texts();
        } finally {
            host.close();
            server.stop();
        }
        assertTrue(texts.toString(), texts.contains("horizontal_scroll_products_textView: You may also like"));
        assertTrue(texts.toString(), texts.contains("txt_product_title: Packable Rain Jacket"));
    }
}
