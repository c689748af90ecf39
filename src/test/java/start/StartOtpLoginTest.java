package start;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLog;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the start, the Account tab's login, with the login screen's settings offering only the phone code (the config's
 * login options, here with the email login hidden), opens the phone number verification: the number gets a code (the Firebase stand-in
 * logs it), the code signs in, and the shop's customer with that phone is looked up and handed back as the screen's
 * result (which no caller of the check reads: the app is left logged out).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartOtpLoginTest {

    @Test
    public void theAccountTabsLoginSignsInWithAPhoneCodeAndLooksUpTheCustomer() throws Exception {
        StandInServer server = LocalServers.start(new DataCopy(StartRateShareTest.dataWithMoreTab(StartRateShareTest.MORE_CONFIGURATION))
                .setting("configtag_analytics_login", "{\"hide_email_login_option\": true}").dir(), 0);
        AppHost host = new AppHost(new File("target/screens-otp-login"), 3000, 60000);
        List<String> requests = new ArrayList<>();
        List<String> verification;
        Activity verificationScreen;
        try {
            host.setBusy(server::busy);
            server.setRequestLog(line -> { requests.add(line); host.note("(server) " + line); });
            host.launch(null);
            host.step("tap text:Account");
            host.step("tap id:profile_35_login_button");
            verification = host.texts();
            host.step("type id:editTxt_edit_phone_number 5035550142");
            host.step("tap id:btn_send_otp");
            String code = null;
            for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("PhoneAuthProvider"))
                code = item.msg.substring(item.msg.lastIndexOf(' ') + 1);
            host.step("type id:editTxt_edit_otp_number " + code);
            verificationScreen = host.topActivity();
            host.step("tap id:btn_verify_otp");
            assertNull(host.crash());
        } finally {
            host.close();
            server.stop();
        }
        assertTrue(verification.toString(), verification.contains("AppCompatTextView: Log in with a one-time password"));
        assertTrue(requests.toString(), requests.stream().anyMatch(line -> line.startsWith("POST scripts.shop-app.example/AppScripts/customer-search 200")));
        assertTrue(verificationScreen.isFinishing());
        Intent result = shadowOf(verificationScreen).getResultIntent();
        assertEquals(10, result.getIntExtra("login", 0));
        assertEquals("alex.rivera@example.com", new JSONObject(result.getStringExtra("user_data")).getString("email"));
    }
}
