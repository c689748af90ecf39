package start;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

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
 * From the start (README, Start), a home tile's quantity stepper (the config's product_actions_home setting, add to
 * cart in layout 2): a quantity above the stock, typed for a product already in the cart, is refused and the cart keeps
 * its line as it was.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartHomeQuantityTest {

    @Test
    public void aQuantityAboveTheStockTypedOnAHomeTileKeepsTheCartLine() throws Exception {
        // the home shows Accessories (collections.json, id 3003), whose first tile is the tote, 25 in stock (products.json)
        JsonArray arrangement = JsonParser.parseString("[{\"type\": \"productcollection\", \"id\": \"3003\", \"name\": \"Accessories\","
                + " \"layout_id\": \"horizontal_scroll\", \"limit\": 4}]").getAsJsonArray();
        DataCopy data = new DataCopy().change("app.json", app -> app.getAsJsonObject().getAsJsonObject("app").getAsJsonArray("features")
                .get(0).getAsJsonObject().getAsJsonObject("elements_json").getAsJsonObject("configuration").add("arrangement", arrangement))
                .setting("product_actions_home", "[{\"type\": \"product_action_addtocart\", \"layout_id\": \"2\"}]");
        StandInServer server = LocalServers.start(data.dir(), 0);
        AppHost host = new AppHost(new File("target/screens-home-quantity"), 3000, 60000);
        String toast;
        List<String> cart;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            host.step("tap id:product_item_addtocart_plus");
            host.step("tap id:product_item_addtocart_total_quantity");
            host.step("type id:editText_qty 30");
            host.step("tap id:qty_dialog_button_submit");
            assertNull(host.crash());
            toast = StartLoginTest.latestToast();
            host.step("tap text:Cart");
            cart = host.texts();
        } finally {
            host.close();
            server.stop();
        }
        assertEquals("The requested quantity is not available", toast);
        assertTrue(cart.toString(), cart.contains("product_title_text: Canvas Tote Bag"));
        assertTrue(cart.toString(), cart.contains("quantity_edit_text: 1"));
        assertTrue(cart.toString(), cart.contains("txt_cart_count: 1"));
    }
}
