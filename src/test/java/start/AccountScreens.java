package start;

import stubs.server.StandInServer;

/**
 * The way to the native account screens (the config's tag_isNativeMyProfile setting is on): Alex Rivera of
 * customers.json logs in through the login screen the shop's account/login link opens, then the Account tab.
 */
final class AccountScreens {

    private AccountScreens() {
    }

    static void logInAndOpenAccount(AppHost host) throws Exception {
        host.launchLink("https://" + StandInServer.shopDomain(StandInServer.defaultDataDir()) + "/account/login");
        host.step("type id:login_email_edittext alex.rivera@example.com");
        host.step("type id:login_password_edittext harbour123");
        host.step("tap id:login_button");
        host.step("tap text:Account");
    }
}
