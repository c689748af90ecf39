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
 * From the start (README, Start): in the cart's other line layout (any layout id but layout_id_cart_2) a line's Remove
 * takes it off the screen. (The store's cart keeps the line: the cart screen's push sends only the lines left.)
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartCartRemoveTest {

    @Test
    public void aLinesRemoveTakesItOffTheCartScreen() throws Exception {
        DataCopy data = new DataCopy().change("app.json", app -> app.getAsJsonObject().getAsJsonObject("app")
                .getAsJsonArray("features").get(2).getAsJsonObject().addProperty("layout_id", "layout_id_cart_1"));
        StandInServer server = LocalServers.start(data.dir(), 0);
        AppHost host = new AppHost(new File("target/screens-cart-remove"), 3000, 60000);
        List<List<String>> added;
        List<String> texts;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            StartCartTest.addToCartAndOpenCart(host);
            added = ShopStateProbe.cartLines(server);
            host.step("tap id:txt_remove_item");
            assertNull(host.crash());
            texts = host.texts();
        } finally {
            host.close();
            server.stop();
        }
        // the Linen Shirt's first variant (products.json)
        assertEquals(Collections.singletonList(Collections.singletonList("80011 x 1")), added);
        assertTrue(texts.toString(), texts.contains("error_text: Your cart is empty"));
    }
}
