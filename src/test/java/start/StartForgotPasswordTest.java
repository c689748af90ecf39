package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;

import ecommerce_503.android.app.R;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/**
 * From the start by the shop's account/login link, Forgot password? with a customer's email asks the stand-in shop for
 * a password reset and shows that the reset link was sent; an unknown email shows the shop's error.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartForgotPasswordTest {

    @Test
    public void aCustomerAsksForAPasswordReset() throws Exception {
        StandInServer server = LocalServers.start();
        AppHost host = new AppHost(new File("target/screens-forgot"), 3000, 60000);
        try {
            host.setBusy(server::busy);
            server.setRequestLog(line -> host.note("(server) " + line));
            host.launchLink("https://" + StandInServer.shopDomain(StandInServer.defaultDataDir()) + "/account/login");
            host.step("type id:login_email_edittext nobody@example.com");
            host.step("tap text:Forgot password?");
            assertEquals("Could not find customer", StartLoginTest.latestToast());
            host.step("type id:login_email_edittext alex.rivera@example.com");
            host.step("tap text:Forgot password?");
            assertNull(host.crash());
            assertEquals(host.topActivity().getString(R.string.password_reset_sent), StartLoginTest.latestToast());
            assertEquals(true, server.customer("alex.rivera@example.com").get("recovering"));
        } finally {
            host.close();
            server.stop();
        }
    }
}
