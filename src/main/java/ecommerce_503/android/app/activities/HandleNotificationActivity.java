/*
 * Turns a tapped push notification into app navigation. onCreate parses the "json" extra into
 * fields and records tracking, campaign and last-notification data. It makes sure user, app-config
 * and language data are loaded, then picks one target screen and finishes itself: the preview main
 * screen, the splash screen (for a login-first menu when the app is in the background or the user
 * is logged out), or the main menu class for the configured menu type. menuClassMap must be filled
 * by populateMenuClasses before that lookup. openProductDetails and showCouponCopiedToast read
 * product and coupon extras straight from the launching intent.
 */
package ecommerce_503.android.app.activities;

import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.widget.Toast;

import ecommerce.privaza.shopify.common.Utility;

import ecommerce_503.android.app.MainMenuTypeThree;
import ecommerce_503.android.app.R;
import ecommerce_503.android.app.checkout.ShopHelper;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

import privaza.android.baselib.model.UserBasicInfo;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppConfig2;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.utils.JsonHelper;
import privaza.android.baselib.prefs.PlobalFunctions;
import privaza.android.baselib.prefs.PreferenceStore;

public class HandleNotificationActivity extends BaseActivity {
    private Messenger messenger;
    /**
     * Maps a menu type string from the app details to a fully qualified activity class name. It
     * stays empty until populateMenuClasses runs in onCreate.
     */
    private Map<String, String> menuClassMap = new HashMap<>();
    /**
     * Each field starts as "" and keeps that value when its key is missing from the payload or the
     * payload fails to parse, so the routing below still runs with defaults.
     */
    String appFeatureId = "", title = "", message = "", triggerId = "", featureId = "";

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        this.messenger = new Messenger(new NotificationHandler());
        Intent intent = getIntent();
        String string = intent.getStringExtra("json");
        // A missing "target_url" becomes "". Some branches attach it only when non-empty, while
        // the splash branches always attach it.
        String string2 = intent.hasExtra("target_url") ? intent.getStringExtra("target_url") : "";
        showCouponCopiedToast();
        // Holds the payload's "stream_id", which is forwarded to the next screen. It stays local
        // because only this method uses it.
        String str = "";
        try {
            JSONObject jSONObject = new JSONObject(string);
            LinkedHashMap<String, Object> jsonToMap = JsonHelper.jsonToMap(jSONObject);
            // The full payload is sent as the event's properties before any field is extracted, so
            // the click is tracked even if a later field read throws.
            PlobalFunctions.getInstance(this).trackEvent("push_notification_clicked", jsonToMap);
            if (jSONObject.has("app_feature_id")) {
                this.appFeatureId = jSONObject.getString("app_feature_id");
            }
            if (jSONObject.has("message")) {
                this.message = jSONObject.getString("message");
            }
            if (jSONObject.has("stream_id")) {
                str = jSONObject.getString("stream_id");
            }
            if (jSONObject.has("trigger_id")) {
                this.triggerId = jSONObject.getString("trigger_id");
            }
            if (jSONObject.has("title")) {
                this.title = jSONObject.getString("title");
            }
            if (jSONObject.has("feature_id")) {
                this.featureId = jSONObject.getString("feature_id");
            }
            if (jSONObject.has("campaign_id")) {
                String string3 = jSONObject.getString("campaign_id");
                AppConfig.campaignId = string3;
                // The campaign id is put in the static AppConfig for this run and also passed to
                // the preference store together with the current time.
                PreferenceStore.getInstance().storeCampaignOnce(this, getPackageName(), "campaign_id", string3, System.currentTimeMillis());
            }
            // Keeps the newest received time seen so far, with -1 meaning nothing is stored yet.
            // For example, a stored 100 with an incoming 90 stays 100, an incoming 120 replaces
            // it, and a missing entry takes the incoming value directly.
            if (jSONObject.has("notification_received_time")) {
                long j = jSONObject.getLong("notification_received_time");
                PreferenceStore instance = PreferenceStore.getInstance();
                long j2 = instance.getLong(this, getPackageName(), "last_visited_notification_id", -1);
                if (j2 != -1) {
                    if (j > j2) {
                        instance.putLong(this, getPackageName(), "last_visited_notification_id", j);
                    }
                } else {
                    instance.putLong(this, getPackageName(), "last_visited_notification_id", j);
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getApplicationContext(), e, AppConfig.appDetails.getApp_id(), "", getClass().getSimpleName());
        }
        // A title is prefixed on its own line. For example, title "Sale" and message "50% off"
        // become "Sale\n50% off", which is the message later passed to the splash screen.
        if (!TextUtils.isEmpty(this.title)) {
            this.message = this.title + "\n" + this.message;
        }
        ShopHelper instance2 = ShopHelper.getInstance();
        populateMenuClasses();
        try {
            // Reloads user identity, app configuration and language settings when they are
            // missing, so that the menu type, menu items and login state read below are filled in
            // before routing.
            if (TextUtils.isEmpty(UserBasicInfo.getPlobalUserId()) || TextUtils.isEmpty(UserBasicInfo.getPlobalAccessToken())) {
                PlobalFunctions.loadUserDetails();
            }
            if (TextUtils.isEmpty(AppConfig.appDetails.getMenu_type()) || TextUtils.isEmpty(AppConfig.appDetails.getApp_id()) || TextUtils.isEmpty(AppConfig.appDetails.getName())) {
                PlobalFunctions.applyAppConfig();
            }
            PlobalFunctions.loadLanguageSettings();
            instance2.fetchClientDetails(getApplicationContext());
            // The launcher activity's class name decides the route. A launcher containing
            // "PreviewMainActivity" always goes to PreviewMainActivity, and every other case goes
            // through the menu-based routing.
            String className = getPackageManager().getLaunchIntentForPackage(getPackageName()).getComponent().getClassName();
            boolean z = false;
            if (className.contains("PreviewMainActivity")) {
                Intent intent2 = new Intent(this, PreviewMainActivity.class);
                intent2.setFlags(603979776);
                intent2.addFlags(268435456);
                if (!TextUtils.isEmpty(this.appFeatureId)) {
                    String menuPosition = PlobalFunctions.getMenuPosition(this.appFeatureId);
                    // The target URL and the feature JSON are attached only when the feature id
                    // resolves to a menu position. That JSON also carries the notification's
                    // trigger id.
                    if (!TextUtils.isEmpty(menuPosition)) {
                        JSONObject jSONObject2 = new JSONObject(menuPosition);
                        if (!TextUtils.isEmpty(this.triggerId)) {
                            jSONObject2.put("trigger_id", this.triggerId);
                        }
                        if (!TextUtils.isEmpty(string2)) {
                            intent2.putExtra("target_url", string2);
                        }
                        intent2.putExtra("feature_json", jSONObject2.toString());
                    }
                }
                startActivity(intent2);
                finish();
                overridePendingTransition(0, 0);
            } else {
                // A login screen as the first menu item sends the user through the splash screen
                // with the notification data attached. z records that one of these two branches
                // already launched something, which skips the menu-class launch.
                if (AppConfig.menuItems.size() > 0 && AppConfig.menuItems.get(0).getId().equals("loginscreen")) {
                    if (PlobalFunctions.isAppInBackground(this)) {
                        Intent intent3 = new Intent(this, SplashActivity.class);
                        intent3.setFlags(603979776);
                        intent3.addFlags(268435456);
                        intent3.addFlags(4194304);
                        intent3.putExtra("target_url", string2);
                        intent3.putExtra("from_notification", true);
                        intent3.putExtra("message", this.message);
                        intent3.putExtra("stream_id", str);
                        startActivity(intent3);
                        finish();
                        overridePendingTransition(0, 0);
                        z = true;
                    } else if (!Utility.getInstance(this).IsUserLoggedIn()) {
                        Intent intent4 = new Intent(this, SplashActivity.class);
                        intent4.setFlags(603979776);
                        intent4.addFlags(268435456);
                        intent4.addFlags(4194304);
                        intent4.putExtra("target_url", string2);
                        intent4.putExtra("from_notification", true);
                        intent4.putExtra("message", this.message);
                        intent4.putExtra("stream_id", str);
                        // Clears this task's activities and then starts the splash screen with
                        // request code 201, so the login flow starts from an empty back stack.
                        finishAffinity();
                        startActivityForResult(intent4, 201);
                        z = true;
                    }
                }
                if (!z) {
                    // Looks up the activity class for the configured menu type. A type with no
                    // entry, such as "8", gives a null name, which Class.forName rejects; the
                    // outer catch then reports the error and finishes.
                    final Class<?> cls = Class.forName(this.menuClassMap.get(AppConfig.appDetails.getMenu_type()));
                    String menuPosition2 = PlobalFunctions.getMenuPosition(this.appFeatureId);
                    try {
                        // useMenuActivity picks between opening the menu activity directly and
                        // going through the splash screen. Both receive the stream id, the
                        // from_notification flag and, when present, the feature JSON.
                        if (AppConfig.useMenuActivity) {
                            final Intent intent5 = new Intent(this, cls);
                            intent5.setFlags(603979776);
                            intent5.addFlags(268435456);
                            if (!TextUtils.isEmpty(string2)) {
                                intent5.putExtra("target_url", string2);
                            }
                            if (!TextUtils.isEmpty(menuPosition2)) {
                                intent5.putExtra("feature_json", new JSONObject(menuPosition2).toString());
                            }
                            intent5.putExtra("stream_id", str);
                            intent5.putExtra("from_notification", true);
                            startActivity(intent5);
                            finish();
                            overridePendingTransition(0, 0);
                            // Called after finish() on purpose. A product or cart screen from the
                            // notification then opens on top of the screen just started.
                            openProductDetails();
                        } else {
                            Intent intent6 = new Intent(this, SplashActivity.class);
                            intent6.setFlags(603979776);
                            intent6.addFlags(268435456);
                            intent6.putExtra("target_url", string2);
                            intent6.putExtra("from_notification", true);
                            intent6.putExtra("message", this.message);
                            if (!TextUtils.isEmpty(menuPosition2)) {
                                intent6.putExtra("feature_json", new JSONObject(menuPosition2).toString());
                            }
                            intent6.putExtra("stream_id", str);
                            startActivity(intent6);
                            finish();
                            overridePendingTransition(0, 0);
                            openProductDetails();
                        }
                    } catch (Exception e2) {
                        e2.printStackTrace();
                        new ErrorReportTask(getApplicationContext(), e2, AppConfig.appDetails.getApp_id(), "", getClass().getSimpleName()).execute(new String[0]);
                        finish();
                    }
                }
            }
        } catch (Exception e3) {
            e3.printStackTrace();
            new ErrorReportTask(getApplicationContext(), e3, AppConfig.appDetails.getApp_id(), "", getClass().getSimpleName()).execute(new String[0]);
            finish();
        }
    }

    private class NotificationHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            int i = message.what;
        }
    }

    /**
     * Types "3" and "9" open the same class, and "8" has no entry.
     */
    public void populateMenuClasses() {
        this.menuClassMap.put("1", "ecommerce_503.android.app.MainMenuTypeOne");
        this.menuClassMap.put("2", "ecommerce_503.android.app.MainMenuTypeTwo");
        this.menuClassMap.put("3", "ecommerce_503.android.app.MainMenuTypeThree");
        this.menuClassMap.put("4", "ecommerce_503.android.app.MainMenuTypeFour");
        this.menuClassMap.put("5", "ecommerce_503.android.app.MainMenuTypeFive");
        this.menuClassMap.put("6", "ecommerce_503.android.app.MainMenuTypeSix");
        this.menuClassMap.put("7", "ecommerce_503.android.app.MainMenuTypeSeven");
        this.menuClassMap.put("9", "ecommerce_503.android.app.MainMenuTypeThree");
    }

    private void openProductDetails() {
        // Acts only when both product_id and variant_id extras exist. It removes the notification
        // (id 0 if the extra is absent), opens the plain product screen when the variant is empty,
        // and otherwise opens the cart container screen with container_id "2" and both ids.
        if (getIntent().hasExtra("product_id") && getIntent().hasExtra("variant_id")) {
            NotificationManager notificationManager = (NotificationManager) getSystemService("notification");


            notificationManager.cancel(getIntent().getIntExtra("notification_id", 0));
            String stringExtra = getIntent().getStringExtra("product_id");
            String stringExtra2 = getIntent().getStringExtra("variant_id");
            if (TextUtils.isEmpty(stringExtra2)) {
                Intent intent = new Intent(this, ProductDetailsActivity.class);
                intent.putExtra("product_id", stringExtra);
                startActivity(intent);
                return;
            }
            try {
                JSONObject jSONObject = new JSONObject();
                jSONObject.put("feature_name", PlobalFunctions.getInstance(this).getFeatureName(getString(R.string.config_shop_cart)));
                jSONObject.put("container_id", "2");
                Intent intent2 = new Intent(getApplicationContext(), MainActivityContainer.class);
                intent2.putExtra("feature_details", jSONObject.toString());
                intent2.putExtra("product_id", stringExtra);
                intent2.putExtra("variant_id", stringExtra2);
                startActivity(intent2);
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            } catch (Exception e) {
                new ErrorReportTask(this, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute(new String[0]);
            }
        }
    }

    private void showCouponCopiedToast() {
        // Only a notification carrying a coupon_code extra does anything here. It is dismissed by
        // its notification_id, and the copy_clipboard message is shown for a long duration.
        if (getIntent().hasExtra("coupon_code")) {
            NotificationManager notificationManager = (NotificationManager) getSystemService("notification");


            notificationManager.cancel(getIntent().getIntExtra("notification_id", 0));
            Toast.makeText(getApplicationContext(), getString(R.string.copy_clipboard), Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void onBackPressed() {
        // Clears the shared navigation flag of MainMenuTypeThree before the default back handling
        // closes this screen.
        MainMenuTypeThree.navigationActive = false;
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

}
