package start;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import ecommerce_503.android.app.R;
import privaza.android.baselib.prefs.EncryptedPrefs;
import stubs.server.StandInServer;

/**
 * The way to the native account screens: the profile is the native one (tag_isNativeMyProfile), Alex Rivera of
 * customers.json logs in through the login screen the shop's account/login link opens, then the Account tab.
 */
final class AccountScreens {

    private AccountScreens() {
    }

    static void logInAndOpenAccount(AppHost host) throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        new EncryptedPrefs(app, app.getPackageName()).putBoolean(app.getString(R.string.tag_isNativeMyProfile), true);
        host.launchLink("https://" + StandInServer.shopDomain(StandInServer.defaultDataDir()) + "/account/login");
        host.step("type id:login_email_edittext alex.rivera@example.com");
        host.step("type id:login_password_edittext harbour123");
        host.step("tap id:login_button");
        host.step("tap text:Account");
    }
}
