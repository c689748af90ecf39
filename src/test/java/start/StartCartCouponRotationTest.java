package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import stubs.server.StandInServer;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * From the start (README, Start): a turn of the device while the cart's coupon sheet is open restores the cart page and
 * the sheet from the saved state; the sheet keeps its code and applies it (in a JVM of its own, as the app's cart lives
 * as long as its process).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartCartCouponRotationTest {

    @Test
    public void theCouponSheetStandsARotation() throws Exception {
        StandInServer server = LocalServers.start();
        AppHost host = new AppHost(new File("target/screens-cart-coupon-rotate"), 3000, 60000);
        List<String> turned;
        List<String> applied;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            StartCartRemoveTest.addTwoLinesAndOpenCart(host);
            host.step("scroll id:coupon_layout");
            host.step("tap id:coupon_layout");
            host.step("type id:coupon_edit_text WELCOME10");
            // the cart page and its sheet come back from the saved state; the menu starts again at its first tab
            host.step("rotate");
            assertNull(host.crash());
            host.step("tap text:Cart");
            turned = host.texts();
            host.step("tap id:apply_button");
            assertNull(host.crash());
            applied = host.texts();
        } finally {
            host.close();
            server.stop();
        }
        assertTrue(turned.toString(), turned.contains("coupon_edit_text: WELCOME10"));
        // the sheet closed on the store's answer, and the code stands on the line and in the total
        assertTrue(applied.toString(), !applied.contains("coupon_edit_text: WELCOME10"));
        assertTrue(applied.toString(), applied.contains("line_discounts_text: WELCOME10 (-$5.80)"));
        assertTrue(applied.toString(), applied.contains("txtview_total: Total: $72.00"));
    }
}
