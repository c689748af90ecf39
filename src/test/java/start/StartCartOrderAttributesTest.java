package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import android.graphics.Rect;
import android.view.View;

import java.io.File;
import java.util.Collections;
import java.util.List;

import ecommerce_503.android.app.R;
import stubs.server.ShopStateProbe;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * From the start (README, Start): the order attributes the cart's web widget (StartCartWidgetTest.cartWidget) sets and
 * the order note typed below the lines reach the store's cart as its own attributes and note.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartCartOrderAttributesTest {

    @Test
    public void theWidgetsOrderAttributesAndTheOrderNoteReachTheStoresCart() throws Exception {
        // the cart's note integration beside the widget (the config's cart setting, as the widget's)
        StandInServer server = LocalServers.start(StartCartWidgetTest.cartWidget("gift", "Gift options",
                "{\"type\": \"note\", \"show\": true, \"label\": \"Order note\"}").dir(), 0);
        AppHost host = new AppHost(new File("target/screens-cart-order-attributes"), 3000, 60000);
        List<String> afterAttribute;
        List<String> afterPlaceOrder;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            StartCartTest.addToCartAndOpenCart(host);
            StartCartWidgetTest.bridge(host).addOrderAttributeProperty("{\"Gift wrap\": \"yes\"}");
            host.settle();
            afterAttribute = ShopStateProbe.cartAttributesAndNotes(server);
            // the note sits below the screen's edge: brought into view as the user scrolls to it
            View note = host.topActivity().findViewById(R.id.ui_Material_midText_EditText);
            note.requestRectangleOnScreen(new Rect(0, 0, note.getWidth(), note.getHeight()), true);
            host.settle();
            host.step("type id:ui_Material_midText_EditText Leave it at the door");
            host.step("tap id:btn_place_order");
            assertNull(host.crash());
            afterPlaceOrder = ShopStateProbe.cartAttributesAndNotes(server);
        } finally {
            host.close();
            server.stop();
        }
        assertEquals(Collections.singletonList("{Gift wrap=yes} | null"), afterAttribute);
        assertEquals(Collections.singletonList("{Gift wrap=yes} | Leave it at the door"), afterPlaceOrder);
    }
}
