/*
 * Runs the app on a copy of the data whose cart feature uses layout_id_cart_1, adds the Linen
 * Shirt and opens its edit dialog. It captures the dialog's texts, types a new quantity and saves.
 * The checks cover the dialog's prefill, the line's quantity on screen and the store cart's line.
 */
package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Collections;
import java.util.List;

import stubs.server.ShopStateProbe;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * From the start (README, Start): in the cart's other line layout (any layout id but layout_id_cart_2) a line's Edit
 * opens the edit dialog, whose saved quantity goes to the line on screen and in the store's cart.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartCartEditItemTest {

    @Test
    public void theEditDialogOfACartLineSetsItsQuantity() throws Exception {
        // Index 2 assumes the cart is the third entry of the app's features; any layout id but
        // layout_id_cart_2 selects the line layout with Edit.
        DataCopy data = new DataCopy().change("app.json", app -> app.getAsJsonObject().getAsJsonObject("app")
                .getAsJsonArray("features").get(2).getAsJsonObject().addProperty("layout_id", "layout_id_cart_1"));
        // The server serves the changed copy, not the shipped data.
        StandInServer server = LocalServers.start(data.dir(), 0);
        AppHost host = new AppHost(new File("target/screens-cart-edit"), 3000, 60000);
        List<String> dialog;
        List<List<String>> carts;
        List<String> texts;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            StartCartTest.addToCartAndOpenCart(host);
            host.step("tap id:txt_edit_item");
            assertNull(host.crash());
            // Read before typing, so the quantity shown is the line's own.
            dialog = host.texts();
            // The quantity view takes typed input here, replacing the 1 the dialog opened with.
            host.step("type id:spinner_product_quantity 3");
            host.step("tap id:btn_add_edited_item");
            assertNull(host.crash());
            // The server's lines as variant id and quantity strings, one list per cart.
            carts = ShopStateProbe.cartLines(server);
            texts = host.texts();
        } finally {
            host.close();
            server.stop();
        }
        assertTrue(dialog.toString(), dialog.contains("txt_product_title: Linen Shirt"));
        // The dialog opens with the line's current quantity of 1.
        assertTrue(dialog.toString(), dialog.contains("spinner_product_quantity: 1"));
        assertTrue(texts.toString(), texts.contains("txt_item_qty_value: Qty: 3"));
        // the Linen Shirt's first variant (products.json)
        assertEquals(Collections.singletonList(Collections.singletonList("80011 x 3")), carts);
    }
}
