/*
 * Keeps a static reference to the application and decides, from login settings stored in
 * EncryptedPrefs, whether to open an OTP verification screen. It then turns that screen's result
 * into a customer login. checkOtpLogin stores the flag that launchOtpLoginIfNeeded computes. The
 * verification screen is started with request code 1008, and onVerificationResult acts only on
 * that same code. The locale is reapplied on every configuration change.
 */
package ecommerce_503.android.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.text.TextUtils;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import ecommerce.privaza.shopify.events.Analytics;
import ecommerce.privaza.shopify.network.CustomerLoginTask;
import ecommerce_503.android.app.activities.MainActivityContainer;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.function.Consumer;

import privaza.android.baselib.callback.TaskListener;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.LocalCart;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppConfig2;
import privaza.android.baselib.prefs.EncryptedPrefs;
import privaza.android.baselib.prefs.LocaleUtils;
import privaza.android.baselib.prefs.NavigationUtils;

public class MyApplication extends MultiDexApplication {

    /**
     * Both static fields are assigned in onCreate.
     */
    private static MyApplication instance;
    private static Context appContext;
    private String analyticsTag = "Analytics";
    /**
     * Holds the result of the most recent checkOtpLogin call.
     */
    boolean otpFound = false;

    @Override
    public void onConfigurationChanged(Configuration base) {
        super.onConfigurationChanged(base);
        // Runs after the superclass has handled the change, so the app's chosen locale is applied
        // on top of the new configuration.
        LocaleUtils.applyLocale(this, base);

    }

    @Override
    public void onCreate() {
        super.onCreate();
        LocalCart.getInstance();
        appContext = this;
        instance = this;
        getCodeCacheDir().setReadOnly();
    }

    private void initAnalytics() {
        Analytics.getInstance().init(getApplicationContext());
        registerActivityLifecycleCallbacks(Analytics.getInstance().getActivityLifecycleCallbacks());
    }

    public static MyApplication getInstance() {
        if (instance == null) instance = new MyApplication();
        return instance;
    }

    public boolean checkOtpLogin(Activity activity) {
        otpFound = false;
        Log.d("ISFOUND", "isOtp:FoundA--->" + otpFound);
        otpFound = launchOtpLoginIfNeeded(activity);
        return otpFound;
    }

    /**
     * Returns true only after starting the OTP verification screen. That happens when the
     * facebook and google options end up hidden, the OTP option is shown and the email login is
     * hidden. Any parse failure returns false.
     */
    public boolean launchOtpLoginIfNeeded(Activity activity) {
        // Stays false: every early return hands it back, and only the final return gives true.
        boolean isOtp = false;
        ConfigModel configurationModel;

        try {
            configurationModel = new ConfigModel();
            EncryptedPrefs pref = new EncryptedPrefs(activity, activity.getPackageName());
            // Each preference key joins two string resources, here R.string.config followed by
            // R.string.tag_analytics_login. A missing key reads as "" and leaves the setting
            // unset.
            String configuration = pref.getString(activity.getString(R.string.config) + activity.getString(R.string.tag_analytics_login), "");
            if (!TextUtils.isEmpty(configuration)) {
                JSONObject configurations = new JSONObject(configuration);
                // isNull is true both for a missing key and for an explicit JSON null, so either
                // one leaves hideEmailLogin false below.
                if (!configurations.isNull("hide_email_login_option")) {
                    configurationModel.object6 = configurations.getBoolean("hide_email_login_option");
                }
            }

            String integration = pref.getString(activity.getString(R.string.integrations) + activity.getString(R.string.tag_analytics_login), "");
            if (!TextUtils.isEmpty(integration)) {
                JSONObject integrations = new JSONObject(integration);
                if (integrations.has("social_login")) {
                    JSONObject social_login = integrations.getJSONObject("social_login");
                    if (social_login.has("arrangement")) {
                        configurationModel.object4 = social_login.getJSONArray("arrangement");
                    }
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
            return isOtp;
        }
        try {
            boolean hideEmailLogin;
            // object6 and object4 are untyped, so each is type-checked before the cast; anything
            // other than a Boolean counts as false.
            hideEmailLogin = (configurationModel.object6 != null && configurationModel.object6 instanceof Boolean)
                    ? ((boolean) configurationModel.object6) : false;

            if (configurationModel.object4 == null || !(configurationModel.object4 instanceof JSONArray)) {
                return isOtp;
            }
            JSONArray socialLoginArray = (JSONArray) configurationModel.object4;

            if (socialLoginArray.length() <= 0) {
                return isOtp;
            }
            boolean facebook = true;
            boolean google = true;
            boolean showOtpLogin = true;
            // Every type starts out shown, and an entry only changes the one named by its "type";
            // unknown types are ignored. An entry with "type" but no boolean "show" throws, and
            // the method then returns false.
            for (int i = 0; i < socialLoginArray.length(); i++) {
                JSONObject socialLoginObject = socialLoginArray.getJSONObject(i);
                if (socialLoginObject != null && socialLoginObject.has("type")) {
                    String type = socialLoginObject.getString("type");
                    boolean show = socialLoginObject.getBoolean("show");
                    if (!TextUtils.isEmpty(type)) {
                        switch (type) {
                            case "facebook":
                                facebook = show;
                                break;
                            case "google":
                                google = show;
                                break;
                            case "otp_login":
                                showOtpLogin = show;
                                break;
                        }
                    }
                }
            }
            // Example: arrangement [{facebook,false},{google,false},{otp_login,true}] with
            // hide_email_login_option true passes this check. Leaving out the google entry keeps
            // google true, and the method returns false.
            if (facebook || google || !hideEmailLogin || !showOtpLogin) {
                return isOtp;
            }
        } catch (Exception e) {
            return isOtp;
        }
        try {
            Log.d("ISFOUND", "isOtp:FoundB--->" + "true");
            AppConfig2.debugEnabled = true;

            NavigationUtils.startVerificationActivity(activity, MainActivityContainer.class, 1008, R.anim.shopify_right_in, R.anim.shopify_left_out, getString(R.string.otp_login));
        } catch (Exception e) {
        }
        return true;
    }

    /**
     * Hands the result of the verification screen that launchOtpLoginIfNeeded starts (request code 1008) on as a
     * login result: the customer it found ("login" 10, the customer's record in "user_data") is signed in with the
     * multipass token of that record first, and a failed sign-in hands on no result. Returns false for other requests.
     */
    public boolean onVerificationResult(Activity activity, int requestCode, Intent data, Consumer<Intent> loginResult) {
        if (requestCode != 1008) return false;
        // A missing intent, or any "login" value other than 10, is passed on unchanged, including
        // null.
        if (data == null || data.getIntExtra("login", 0) != 10) {
            loginResult.accept(data);
            return true;
        }
        try {
            // The data is handed on only when the task reports completion and replaced by null
            // when it reports failure. A "user_data" string without "multipass_token" ends in the
            // JSONException branch below.
            new CustomerLoginTask(activity, new JSONObject(data.getStringExtra("user_data")).getString("multipass_token"), new TaskListener() {
                @Override
                public void onTaskCompleted(Object object) {
                    loginResult.accept(data);
                }

                @Override
                public void onTaskFailed(Object object) {
                    loginResult.accept(null);
                }
            }).start();
        } catch (JSONException e) {
            loginResult.accept(null);
        }
        return true;
    }
}
