package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import ecommerce_503.android.app.R;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * From the start by the shop's account/login link, a customer of the stand-in shop (customers.json) logs in with
 * email and password on LoginActivity and is back on the main menu with the login's message and the customer's name in
 * the header of its drawer (configured with its login view).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartLoginTest {

    @Test
    public void aCustomerLogsInWithEmailAndPassword() throws Exception {
        // a drawer configured with its login view (drawer_arrangement's show_loginview)
        StandInServer server = LocalServers.start(new DataCopy().change("app.json", app -> app.getAsJsonObject().getAsJsonObject("app")
                .getAsJsonObject("drawer_arrangement").addProperty("show_loginview", true)).dir(), 0);
        AppHost host = new AppHost(new File("target/screens-login"), 3000, 60000);
        try {
            host.setBusy(server::busy);
            server.setRequestLog(line -> host.note("(server) " + line));
            host.launchLink("https://" + StandInServer.shopDomain(StandInServer.defaultDataDir()) + "/account/login");
            assertNull(host.crash());
            assertEquals("LoginActivity", host.topActivity().getClass().getSimpleName());
            host.step("type id:login_email_edittext alex.rivera@example.com");
            host.step("type id:login_password_edittext harbour123");
            host.step("tap id:login_button");
            assertNull(host.crash());
            assertEquals("MainMenuTypeThree", host.topActivity().getClass().getSimpleName());
            assertEquals(host.topActivity().getString(R.string.login_success), latestToast());
            assertEquals(1L, server.customer("alex.rivera@example.com").get("sessions"));
            // the customer's details are kept for the session, the password is not
            assertTrue(host.topActivity().getSharedPreferences("user_new_basic_details", 0).getAll().containsValue("alex.rivera@example.com"));
            assertTrue(!host.topActivity().getSharedPreferences("user_new_basic_details", 0).getAll().containsValue("harbour123"));
            // the main menu behind the login screen heard the login: its drawer's header names the customer
            host.step("tap text:Open menu");
            assertTrue(host.texts().toString(), host.texts().contains("textView_name: Alex Rivera"));
        } finally {
            host.close();
            server.stop();
        }
    }

    /** The text of the latest toast, also of one the app shows with a view of its own (toast_layout). */
    static String latestToast() {
        Toast toast = ShadowToast.getLatestToast();
        TextView message = toast == null || toast.getView() == null ? null : toast.getView().findViewById(R.id.tvMessage);
        return message != null ? message.getText().toString() : ShadowToast.getTextOfLatestToast();
    }
}
