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

/** From the start (README, Start): a discount code (shop.json discounts) applied in the cart reaches the store's cart and is removed again. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartCartCouponTest {

    @Test
    public void aDiscountCodeIsAppliedToTheStoresCartAndRemoved() throws Exception {
        StandInServer server = LocalServers.start();
        AppHost host = new AppHost(new File("target/screens-cart-coupon"), 3000, 60000);
        List<String> applied;
        List<List<String>> codes;
        List<List<String>> codesAfterRemoval;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            StartCartTest.addToCartAndOpenCart(host);
            host.step("tap id:coupon_layout");
            host.step("type id:coupon_edit_text WELCOME10");
            host.step("tap id:apply_button");
            assertNull(host.crash());
            applied = host.texts();
            codes = ShopStateProbe.cartDiscountCodes(server);
            host.step("tap id:remove_coupon_button");
            host.step("tap text:Ok");
            assertNull(host.crash());
            codesAfterRemoval = ShopStateProbe.cartDiscountCodes(server);
        } finally {
            host.close();
            server.stop();
        }
        assertTrue(applied.toString(), applied.contains("applied_coupon_text: WELCOME10 applied"));
        assertEquals(Collections.singletonList(Collections.singletonList("WELCOME10")), codes);
        assertEquals(Collections.singletonList(Collections.emptyList()), codesAfterRemoval);
    }
}
