package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import privaza.android.baselib.prefs.AppDataHandler;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * From the native profile of the Account tab (see StartProfileTest), Delete account with its consent removes the
 * customer from the stand-in shop and logs out.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartDeleteAccountTest {

    @Test
    public void theCustomerDeletesTheirAccount() throws Exception {
        StandInServer server = LocalServers.start();
        AppHost host = new AppHost(new File("target/screens-delete-account"), 3000, 60000);
        List<String> texts;
        try {
            host.setBusy(server::busy);
            server.setRequestLog(line -> host.note("(server) " + line));
            StartProfileTest.loginAndOpenAccount(host);
            // Checking that the customer exists first makes the later null check prove a deletion,
            // not a record that was never there.
            assertNotNull(server.customer("alex.rivera@example.com"));
            host.step("tap text:Delete account");
            host.step("tap id:btn_confirm");
            assertNull(host.crash());
            texts = host.texts();
            assertNull(server.customer("alex.rivera@example.com"));
        } finally {
            host.close();
            server.stop();
        }
        assertTrue(texts.toString(), texts.contains("profile_35_login_button: Log in"));
    }

    @Test
    public void aDeletionThatFailsKeepsTheCart() throws Exception {
        StandInServer server = LocalServers.start();
        AppHost host = new AppHost(new File("target/screens-delete-account-failed"), 3000, 60000);
        int lines;
        try {
            host.setBusy(server::busy);
            StartProfileTest.loginAndOpenAccount(host);
            host.step("tap text:Home");
            StartCartTest.addToCart(host);
            host.step("tap text:Account");
            host.step("tap text:Delete account");
            // the shop cannot be reached when the deletion is confirmed
            server.stop();
            host.step("tap id:btn_confirm");
            assertNull(host.crash());
            // The cart is read from the app's stored data, not from the screen, so the count shows
            // what survives the failed deletion; addToCart put one line there.
            lines = AppDataHandler.getInstance(host.topActivity()).getCartItems().size();
        } finally {
            host.close();
            server.stop();
        }
        assertEquals(1, lines);
    }
}
