/*
 * Fills the cart with two lines, applies a discount code through the coupon sheet and reads the
 * store cart's codes from the server. It then raises the first line's quantity and removes the
 * code with a confirmation, capturing screen texts at each stage. Asserting after the finally
 * compares these snapshots with the server's code lists before and after removal.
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * From the start (README, Start): a discount code (shop.json discounts) applied in a cart of two lines reaches the store's
 * cart, shows once on each line and once in the total; a later change of quantity keeps the line's discount, and the
 * code is removed again.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartCartCouponTest {

    @Test
    public void aDiscountCodeIsAppliedToTheStoresCartAndRemoved() throws Exception {
        StandInServer server = LocalServers.start();
        AppHost host = new AppHost(new File("target/screens-cart-coupon"), 3000, 60000);
        List<String> applied;
        List<String> lines;
        List<String> raised;
        List<String> removed;
        List<List<String>> codes;
        List<List<String>> codesAfterRemoval;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            // Two lines, so the check can show the discount once per line and not duplicated.
            StartCartRemoveTest.addTwoLinesAndOpenCart(host);
            // The coupon row sits below the lines, so it is scrolled into view before the tap.
            host.step("scroll id:coupon_layout");
            host.step("tap id:coupon_layout");
            host.step("type id:coupon_edit_text WELCOME10");
            host.step("tap id:apply_button");
            assertNull(host.crash());
            applied = host.texts();
            // One list of codes per cart on the server; a single cart holding only this code is
            // expected.
            codes = ShopStateProbe.cartDiscountCodes(server);
            // Brings the Linen Shirt line into view so that its discount row and stepper can be
            // read and tapped.
            host.step("scroll text:Linen Shirt");
            lines = host.texts();
            host.step("tap id:increment_button");
            raised = host.texts();
            host.step("scroll id:remove_coupon_button");
            host.step("tap id:remove_coupon_button");
            // Removal takes effect only after this confirmation.
            host.step("tap text:Ok");
            assertNull(host.crash());
            removed = host.texts();
            codesAfterRemoval = ShopStateProbe.cartDiscountCodes(server);
        } finally {
            host.close();
            server.stop();
        }
        assertTrue(applied.toString(), applied.contains("applied_coupon_text: WELCOME10 applied"));
        // 58.00 + 22.00 less 10 %
        assertTrue(applied.toString(), applied.contains("total_amount_text: $72.00"));
        assertEquals(Collections.singletonList(Collections.singletonList("WELCOME10")), codes);
        // Exactly one match: 10 % of the shirt's 58.00 is 5.80, and a repeated row would count 2.
        assertEquals(lines.toString(), 1, lines.stream().filter("line_discounts_text: WELCOME10 (-$5.80)"::equals).count());
        // Raised to 2 the line is 116.00, and its 10 % becomes 11.60, so the line's discount
        // follows the new quantity.
        assertTrue(raised.toString(), raised.contains("line_discounts_text: WELCOME10 (-$11.60)"));
        // A leftover zero discount row would mean a stale entry after the change.
        assertFalse(raised.toString(), raised.stream().anyMatch(text -> text.contains("(-$0.00)")));
        assertFalse(removed.toString(), removed.stream().anyMatch(text -> text.startsWith("applied_coupon_text")));
        // One cart remains, with an empty code list.
        assertEquals(Collections.singletonList(Collections.emptyList()), codesAfterRemoval);
    }
}
