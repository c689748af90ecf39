/*
 * Logs a customer in through StartProfileTest.loginAndOpenAccount and taps the profile's login
 * button, which on a logged-in profile starts the logout. It then confirms with OK and checks the
 * profile's texts afterwards.
 */
package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.util.List;

import stubs.server.StandInServer;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * A logged-in customer logs out from the native profile of the Account tab (see StartProfileTest): after the
 * confirmation the profile offers the login again and no longer shows the customer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartLogoutTest {

    @Test
    public void theCustomerLogsOutFromTheProfile() throws Exception {
        StandInServer server = LocalServers.start();
        AppHost host = new AppHost(new File("target/screens-logout"), 3000, 60000);
        List<String> texts;
        try {
            host.setBusy(server::busy);
            server.setRequestLog(line -> host.note("(server) " + line));
            StartProfileTest.loginAndOpenAccount(host);
            // Tapped while logged in; OK answers the confirmation it brings up.
            host.step("tap id:profile_35_login_button");
            host.step("tap text:OK");
            assertNull(host.crash());
            // Texts are captured before close, and the assertions run on this snapshot after host
            // and server stop.
            texts = host.texts();
        } finally {
            host.close();
            server.stop();
        }
        // The same button now reads Log in.
        assertTrue(texts.toString(), texts.contains("profile_35_login_button: Log in"));
        assertTrue(texts.toString(), texts.contains("profile_35_user_email: Log in to see your profile"));
        // The logged-out profile must show neither the customer's name nor the edit and
        // change-password buttons.
        assertFalse(texts.toString(), texts.contains("profile_35_user_name: Alex Rivera"));
        assertFalse(texts.toString(), texts.contains("btn_edit_profile: Edit profile") || texts.contains("btn_change_password: Change password"));
    }
}
