package start;

import android.app.Dialog;
import android.webkit.WebView;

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
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the start (README, Start): Place order in the cart of a user who is not logged in, with customer accounts
 * optional, opens the login; Continue as guest asks for the guest's email (svc 37), and proceeding goes on to the cart's
 * checkout in the checkout sheet.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartGuestCheckoutTest {

    @Test
    public void aGuestGivesAnEmailAndGoesOnToCheckout() throws Exception {
        StandInServer server = LocalServers.start();
        AppHost host = new AppHost(new File("target/screens-guest-checkout"), 3000, 60000);
        List<String> form;
        String guestEmail;
        String checkoutUrl;
        String loaded;
        String resumed;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            StartCartTest.addToCartAndOpenCart(host);
            host.step("tap text:Place order");
            host.step("tap text:Continue as guest");
            form = host.texts();
            host.step("type text:\"Email\" sam.guest@example.com");
            host.step("tap text:Proceed");
            assertNull(host.crash());
            Dialog dialog = ShadowDialog.getLatestDialog();
            WebView sheet = dialog instanceof CheckoutSheetKitDialog
                    ? StartCheckoutSheetTest.webView(dialog.getWindow().getDecorView()) : null;
            loaded = sheet == null ? null : shadowOf(sheet).getLastLoadedUrl();
            resumed = sheet != null ? "sheet" : StartLoginTest.latestToast();
            guestEmail = SDKUtility.getInstance(host.topActivity()).getGuestEmail();
            checkoutUrl = SDKUtility.getInstance(host.topActivity()).getCart().checkOutUrl;
        } finally {
            host.close();
            server.stop();
        }
        assertTrue(form.toString(), form.contains("register_submit_button: Proceed"));
        assertEquals("sam.guest@example.com", guestEmail);
        // the cart resumes checkout: the sheet opens the cart's checkout
        assertEquals("sheet", resumed);
        assertEquals(checkoutUrl, loaded);
    }
}
