/*
 * Checks MyApplication.checkOtpLogin against a login config and an integrations entry saved in
 * encrypted prefs. Both are stored under keys ending in the login analytics tag. When email login
 * is hidden and the social arrangement shows only otp_login, the call returns true and starts
 * MainActivityContainer on the phone number verification container. When email login is shown, it
 * returns false and starts nothing.
 */
package ecommerce_503.android.app;

import android.app.Activity;
import android.content.Intent;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import ecommerce_503.android.app.activities.MainActivityContainer;
import privaza.android.baselib.prefs.EncryptedPrefs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** MyApplication.checkOtpLogin over the login screen's saved configuration and integrations. */
@RunWith(RobolectricTestRunner.class)
public class MyApplicationOtpLoginTest {

    private Activity activity;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    /**
     * Both keys are a resource string followed by the login tag. The arrangement argument is
     * spliced in as raw JSON, not quoted.
     */
    private void save(boolean hideEmailLogin, String arrangement) {
        EncryptedPrefs prefs = new EncryptedPrefs(activity, activity.getPackageName());
        String login = activity.getString(R.string.tag_analytics_login);
        prefs.putString(activity.getString(R.string.config) + login, "{\"hide_email_login_option\": " + hideEmailLogin + "}");
        prefs.putString(activity.getString(R.string.integrations) + login, "{\"social_login\": {\"arrangement\": " + arrangement + "}}");
    }

    /**
     * The two other social types are listed with show false, which leaves otp_login the only
     * option shown.
     */
    private static final String ONLY_OTP = "[{\"type\": \"facebook\", \"show\": false}, {\"type\": \"google\", \"show\": false},"
            + " {\"type\": \"otp_login\", \"show\": true}]";

    @Test
    public void onlyTheOtpOptionShownOpensThePhoneNumberVerification() throws Exception {
        save(true, ONLY_OTP);

        assertTrue(MyApplication.getInstance().checkOtpLogin(activity));

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(MainActivityContainer.class.getName(), started.getComponent().getClassName());
        // feature_details is a JSON string, and its container_id names the phone number
        // verification screen.
        assertEquals("phone_number_verification", new JSONObject(started.getStringExtra("feature_details")).getString("container_id"));
    }

    @Test
    public void theEmailLoginShownKeepsTheLoginScreen() {
        save(false, ONLY_OTP);

        assertFalse(MyApplication.getInstance().checkOtpLogin(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
