package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/**
 * From the start (README, Start), a config that asks for a login at launch ("loginscreen") and offers only the phone code
 * (its login settings) opens the phone number verification: the number gets a code (the Firebase stand-in logs it), the
 * code signs in, the shop's customer with that phone is looked up and signed in with the token of its record, and the
 * start goes on to the main menu, whose Account tab shows the customer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartOtpLoginTest {

    @Test
    public void theLoginAtLaunchSignsInWithAPhoneCode() throws Exception {
        DataCopy data = new DataCopy().change("app.json", json -> {
            JsonObject login = new JsonObject();
            login.addProperty("id", "loginscreen");
            JsonArray integrations = new JsonArray();
            integrations.add(login);
            json.getAsJsonObject().getAsJsonObject("app").add("integrations", integrations);
        }).setting("tag_isNativeMyProfile", "true")
                .setting("configtag_analytics_login", "{\"hide_email_login_option\": true}")
                .setting("integrationstag_analytics_login", "{\"social_login\": {\"arrangement\": [{\"type\": \"facebook\", \"show\": false},"
                        + " {\"type\": \"google\", \"show\": false}, {\"type\": \"otp_login\", \"show\": true}]}}");
        StandInServer server = LocalServers.start(data.dir(), 0);
        AppHost host = new AppHost(new File("target/screens-otp-login"), 3000, 60000);
        List<String> requests = new ArrayList<>();
        List<String> verification;
        List<String> account;
        String menu;
        try {
            host.setBusy(server::busy);
            server.setRequestLog(line -> { requests.add(line); host.note("(server) " + line); });
            host.launch(null);
            verification = host.texts();
            host.step("type id:editTxt_edit_phone_number 5035550142");
            host.step("tap id:btn_send_otp");
            String code = null;
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PhoneAuthProvider"))
                code = item.msg.substring(item.msg.lastIndexOf(' ') + 1);
            host.step("type id:editTxt_edit_otp_number " + code);
            host.step("tap id:btn_verify_otp");
            menu = host.topActivity().getClass().getSimpleName();
            host.step("tap text:Account");
            account = host.texts();
            assertNull(host.crash());
        } finally {
            host.close();
            server.stop();
        }
        assertTrue(verification.toString(), verification.contains("AppCompatTextView: Log in with a one-time password"));
        assertTrue(requests.toString(), requests.stream().anyMatch(line -> line.startsWith("POST scripts.shop-app.example/AppScripts/customer-search 200")));
        assertEquals("MainMenuTypeThree", menu);
        assertTrue(account.toString(), account.contains("profile_35_user_name: Alex Rivera"));
    }
}
