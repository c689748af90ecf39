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
 * The native profile of the Account tab (layout_id_profile_2: UserProfile35Fragment). The app shows it only when its
 * setting tag_isNativeMyProfile, which the shop's config carries and the start saves, is on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartProfileTest {

    /** Logs alex in through the shop's account/login link and opens the Account tab. */
    static void loginAndOpenAccount(AppHost host) throws Exception {
        host.launchLink("https://" + StandInServer.shopDomain(StandInServer.defaultDataDir()) + "/account/login");
        host.step("type id:login_email_edittext alex.rivera@example.com");
        host.step("type id:login_password_edittext harbour123");
        host.step("tap id:login_button");
        host.step("tap text:Account");
    }

    @Test
    public void theProfileShowsTheCustomer() throws Exception {
        StandInServer server = LocalServers.start();
        AppHost host = new AppHost(new File("target/screens-profile"), 3000, 60000);
        List<String> texts;
        try {
            host.setBusy(server::busy);
            server.setRequestLog(line -> host.note("(server) " + line));
            loginAndOpenAccount(host);
            assertNull(host.crash());
            texts = host.texts();
        } finally {
            host.close();
            server.stop();
        }
        assertTrue(texts.toString(), texts.contains("profile_35_user_name: Alex Rivera"));
        assertTrue(texts.toString(), texts.contains("profile_35_user_email: alex.rivera@example.com"));
        // no store offers an update here: the profile offers none
        assertFalse(texts.toString(), texts.contains("btn_update: Update"));
    }
}
