package start;

import android.app.Dialog;

import com.shopify.checkoutsheetkit.CheckoutSheetKitDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

import ecommerce.privaza.shopify.common.SDKUtility;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the start (README, Start): Place order in the cart of a user who is not logged in, with the store's customer
 * accounts optional (the app proxy's getCustomerAccountSetting), opens the login with the guest option; logging in
 * there returns to the cart, whose checkout goes on with the customer: the cart is handed to the customer (buyer
 * identity) and its checkout URL opens in the checkout sheet.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartCheckoutGateTest {

    @Test
    public void placeOrderAsksForALoginOrGuestAndALoginGoesOnToCheckout() throws Exception {
        StandInServer server = LocalServers.start();
        AppHost host = new AppHost(new File("target/screens-checkout-gate"), 3000, 60000);
        String gate;
        List<String> gateTexts;
        String after;
        String checkoutUrl;
        Dialog sheet;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            StartCartTest.addToCartAndOpenCart(host);
            host.step("tap text:Place order");
            gate = host.topActivity().getClass().getSimpleName();
            gateTexts = host.texts();
            host.step("type id:login_email_edittext alex.rivera@example.com");
            host.step("type id:login_password_edittext harbour123");
            host.step("tap id:login_button");
            assertNull(host.crash());
            after = host.topActivity().getClass().getSimpleName();
            assertNotNull("no cart handed to the customer", SDKUtility.getInstance(host.topActivity()).getCart());
            checkoutUrl = SDKUtility.getInstance(host.topActivity()).getCart().checkOutUrl;
            sheet = ShadowDialog.getLatestDialog();
        } finally {
            host.close();
            server.stop();
        }
        assertEquals("LoginActivity", gate);
        assertTrue(gateTexts.toString(), gateTexts.contains("login_guest_button: Continue as guest"));
        assertEquals("MainMenuTypeThree", after);
        assertTrue(checkoutUrl, checkoutUrl.startsWith("https://harbour-goods.shop.example/cart/c/"));
        assertTrue("no checkout sheet: " + sheet, sheet instanceof CheckoutSheetKitDialog);
        assertEquals(checkoutUrl, shadowOf(StartCheckoutSheetTest.webView(sheet.getWindow().getDecorView())).getLastLoadedUrl());
    }
}
