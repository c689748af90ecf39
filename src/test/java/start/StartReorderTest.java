package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import stubs.server.ShopStateProbe;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * From the start: the logged-in customer's order #1001 (2 Organic Cotton Tee, 1 Stoneware Mug), opened from the app's
 * orders list (StartOrderDetailsTest), reordered into the cart, which the Cart tab's badge then counts. The order's
 * details offer a button for each enabled entry of the app's order actions (the config's "order_actions" setting,
 * link_type "reorder" for this one).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartReorderTest {

    @Test
    public void repeatOrderPutsTheOrdersLinesInTheCart() throws Exception {
        StandInServer server = LocalServers.start();
        AppHost host = new AppHost(new File("target/screens-reorder"), 3000, 60000);
        List<String> texts;
        List<List<String>> carts;
        List<String> menu;
        try {
            host.setBusy(server::busy);
            server.setRequestLog(line -> host.note("(server) " + line));
            StartOrderDetailsTest.openOrders(host, server);
            host.step("tap text:Order #1001");
            host.step("tap text:Reorder");
            StartCartTest.waitFor(host, "product_title_text: Stoneware Mug");
            assertNull(host.crash());
            texts = host.texts();
            carts = ShopStateProbe.cartLines(server);
            // back through the order's details and the orders list to the main menu
            host.step("back");
            host.step("back");
            host.step("back");
            menu = host.texts();
        } finally {
            host.close();
            server.stop();
        }
        assertTrue(texts.toString(), texts.contains("product_title_text: Organic Cotton Tee"));
        assertTrue(texts.toString(), texts.contains("product_title_text: Stoneware Mug"));
        assertEquals(carts.toString(), 1, carts.size());
        assertTrue(carts.toString(), carts.get(0).containsAll(List.of("80022 x 2", "80051 x 1")));
        // the Cart tab's badge counts the reordered lines
        assertTrue(menu.toString(), menu.contains("txt_cart_count: 3"));
    }
}
