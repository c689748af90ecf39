package start;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * As StartOrderDetailsTest, with order #1001 not shipped yet (fulfillment status UNFULFILLED, no fulfillments): its
 * details list the order's lines. A class of its own, as the app's static state lives as long as the test JVM.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartOrderUnshippedTest {

    @Test
    public void anUnshippedOrderShowsItsLines() throws Exception {
        StandInServer server = LocalServers.start(new DataCopy().change("customers.json", customers -> {
            // Only the first order of the first customer record changes; the tap on Order #1001
            // below expects to reach that order.
            JsonObject order = customers.getAsJsonArray().get(0).getAsJsonObject().getAsJsonArray("orders").get(0).getAsJsonObject();
            order.addProperty("fulfillment_status", "UNFULFILLED");
            // An empty array, rather than a missing key, gives the order no shipments.
            order.add("fulfillments", new JsonArray());
        }).dir(), 0);
        AppHost host = new AppHost(new File("target/screens-order-unshipped"), 3000, 60000);
        List<String> texts;
        try {
            host.setBusy(server::busy);
            StartOrderDetailsTest.openOrders(host, server);
            host.step("tap text:Order #1001");
            assertNull(host.crash());
            assertEquals("MyOrdersDetailsActivity", host.topActivity().getClass().getSimpleName());
            texts = host.texts();
        } finally {
            host.close();
            server.stop();
        }
        assertTrue(texts.toString(), texts.contains("textview_product_name: Organic Cotton Tee"));
        assertTrue(texts.toString(), texts.contains("textview_quantity: Qty: 2"));
        assertTrue(texts.toString(), texts.contains("textview_product_name: Stoneware Mug"));
    }
}
