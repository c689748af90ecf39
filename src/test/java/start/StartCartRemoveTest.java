package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import stubs.server.ShopStateProbe;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * From the start (README, Start): in the cart's other line layout (any layout id but layout_id_cart_2) a line's Remove
 * takes it off the screen and off the store's cart, in a cart of two lines and after leaving the cart and coming back.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartCartRemoveTest {

    @Test
    public void aLinesRemoveTakesItOffTheCartScreenAndTheStoresCart() throws Exception {
        DataCopy data = new DataCopy().change("app.json", app -> app.getAsJsonObject().getAsJsonObject("app")
                .getAsJsonArray("features").get(2).getAsJsonObject().addProperty("layout_id", "layout_id_cart_1"));
        StandInServer server = LocalServers.start(data.dir(), 0);
        AppHost host = new AppHost(new File("target/screens-cart-remove"), 3000, 60000);
        List<List<String>> added;
        List<List<String>> left;
        List<String> back;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            addTwoLinesAndOpenCart(host);
            added = ShopStateProbe.cartLines(server);
            host.step("tap id:txt_remove_item");
            left = ShopStateProbe.cartLines(server);
            host.step("tap text:Home");
            host.step("tap text:Cart");
            assertNull(host.crash());
            back = host.texts();
        } finally {
            host.close();
            server.stop();
        }
        // the Linen Shirt's first variant and the Stoneware Mug's (products.json)
        assertEquals(Collections.singletonList(Arrays.asList("80011 x 1", "80051 x 1")), added);
        assertEquals(Collections.singletonList(Collections.singletonList("80051 x 1")), left);
        assertFalse(back.toString(), back.stream().anyMatch(text -> text.contains("Linen Shirt")));
        assertTrue(back.toString(), back.stream().anyMatch(text -> text.contains("Stoneware Mug")));
        assertTrue(back.toString(), back.contains("txtview_item_count: 1 items"));
    }

    /** From the home screen: Linen Shirt's and Stoneware Mug's pages (scrolled to), Add to cart on each, then the Cart tab. */
    static void addTwoLinesAndOpenCart(AppHost host) {
        StartCartTest.waitFor(host, "txt_product_title: Linen Shirt");
        for (String product : new String[]{"Linen Shirt", "Stoneware Mug"}) {
            host.step("scroll text:" + product);
            host.step("tap text:" + product);
            host.step("tap id:pdp_add_to_cart_button");
            host.step("back");
        }
        host.step("tap text:Cart");
    }
}
