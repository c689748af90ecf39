/*
 * Receives Firebase Cloud Messaging callbacks and turns each push into a notification through
 * NotificationBuilder. onMessageReceived stamps the arrival time, then passes the data map, or an
 * empty map when only a notification payload exists, to handleDataMessage. That method maps known
 * payload keys onto title, message, image, target URL, action and product fields, and builds the
 * JSON and extras that HandleNotificationActivity receives. It posts only when
 * PlobalFunctions.updateFlag returns true and there is a message or an image. onNewToken stores a
 * new token, creates the channels and may start a config fetch.
 */
package ecommerce_503.android.app.background;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import ecommerce_503.android.app.R;
import ecommerce_503.android.app.activities.HandleNotificationActivity;
import ecommerce_503.android.app.checkout.ProductUtils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.Logger;
import privaza.android.baselib.prefs.PlobalFunctions;
import privaza.android.baselib.prefs.PostHogHelper;

import ecommerce.privaza.shopify.network.notification.NotificationApi;
import ecommerce_503.android.app.services.ConfigFetchTask;

public class PAFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "PAFirebaseMessagingService";

    /**
     * Replaced on every show call, so it holds only the builder of the last notification shown.
     */
    private NotificationBuilder notificationBuilder;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        Logger.log(TAG, "From: " + remoteMessage.getFrom());


        if (remoteMessage == null)
            return;

        if (com.d.c.b_2.a.g(remoteMessage)) {
            com.d.c.a_2 pn = new com.d.c.a_2(remoteMessage);
            pn.a(this);
        }

        // The builder posts the notification with the time it arrived.
        String expiryDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        // Check if message contains a data payload.
        if (remoteMessage.getData() != null && remoteMessage.getData().size() > 0) {
            Logger.log(TAG, "Data Payload: " + remoteMessage.getData());
            try {
                // expiryDate is the arrival time in the yyyy-MM-dd HH:mm:ss form that
                // NotificationBuilder.parseDateToMillis reads back, so the shown time matches
                // arrival to the second. Any exception in handling the data is logged and the
                // message is dropped.
                handleDataMessage(remoteMessage.getData(), remoteMessage.getNotification(),expiryDate);
            } catch (Exception e) {
                Logger.log(TAG, "Exception: " + e.getMessage());
            }
        } else if (remoteMessage.getNotification() != null) {
            // Check if message contains a notification payload.
            RemoteMessage.Notification notification = remoteMessage.getNotification();
            // A notification-only message goes through the same path with an empty map. Title,
            // body and image then come from the notification payload, and the title falls back to
            // the app name.
            Map<String, String> data = new HashMap<>();
            handleDataMessage(data, notification,expiryDate);
        }
    }

    @Override
    public void onNewToken(String deviceToken) {
        // An empty token does nothing beyond the superclass call. Otherwise the token is saved
        // before PostHogHelper.register reads it back through getRegistrationId().
        super.onNewToken(deviceToken);

        PlobalFunctions plobalFunctions = PlobalFunctions.getInstance(getApplicationContext());
        String macId = plobalFunctions.getMacId();
        if (!TextUtils.isEmpty(deviceToken)) {
            plobalFunctions.saveRegistrationId(deviceToken);

            ProductUtils productUtils = ProductUtils.INSTANCE;
            productUtils.createNotificationChannels(this);
            PostHogHelper.register("device_token", plobalFunctions.getRegistrationId());

            // The config fetch needs the mac id as well as the token, so it is skipped when
            // getMacId() is empty.
            if (!TextUtils.isEmpty(macId)) {
                ConfigFetchTask configFetchTask = new ConfigFetchTask(getApplicationContext(), deviceToken, macId);
                configFetchTask.execute();
            }
        }
    }

    /**
     * Every payload entry is copied into the extras Bundle, and known keys also fill local fields
     * or the json object; unknown keys reach only the extras. Several keys are aliases of one
     * field (nt/title, nm/message, url/link/action/wzrk_dl, wzrk_id/campaign_id). When more than
     * one alias is present the last one iterated wins, in the map's iteration order. Exceptions
     * are logged and nothing is posted.
     */
    private void handleDataMessage(Map<String, String> map, RemoteMessage.Notification notification,String expiryDate) {
        String title = "";
        String message = "";
        String campaignId = "";
        String image = "";
        String targetUrl = "";
        String actions = "";
        String couponCode = "";
        String productId = "";
        String variantId = "";

        Logger.log(TAG, "push json: " + map.toString());
        if (notification != null) {
            Logger.log(TAG, "Notification Payload: " + notification.getBody());
        }

        // The raw payload is sent to PostHogHelper before parsing, so a message that later fails
        // to post is still recorded.
        PostHogHelper.capture("push_notification_received", new LinkedHashMap<String, Object>(map));

        try {
            JSONObject json = new JSONObject();
            // The app name is the title when neither the payload nor the notification supplies
            // one.
            title = getResources().getString(R.string.app_name);
            message = "";

            Bundle extras = new Bundle();
            Iterator<Map.Entry<String, String>> iterator = map.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, String> next = iterator.next();
                extras.putString(next.getKey(), next.getValue());
                switch (next.getKey()) {
                    case "nt":
                    case "title":
                        title = next.getValue();
                        json.put("title", title);
                        break;
                    case "url":
                    case "link":
                    case "action":
                    case "wzrk_dl":
                        targetUrl = next.getValue();
                        json.put("target_url", next.getValue());
                        break;
                    case "wzrk_bp":
                        image = next.getValue();
                        json.put("image_url", image);
                        break;
                    case "trigger_id":
                        json.put("trigger_id", next.getValue());
                        break;
                    case "stream_id":
                        json.put("stream_id", next.getValue());
                        break;
                    case "notification_id":
                        json.put("notification_id", next.getValue());
                        break;
                    case "wzrk_acct_id":
                        String account = next.getValue();
                        break;
                    case "wzrk_cid":
                        // campaignId is passed to NotificationBuilder.show as path, where it
                        // selects the notification channel.
                        campaignId = next.getValue();
                        break;
                    case "wzrk_acts":
                        // Kept as a raw JSON array string, which NotificationBuilder.addActions
                        // parses later.
                        actions = next.getValue();
                        break;
                    case "nm":
                    case "message":
                        message = next.getValue();
                        json.put("message", message);
                        break;
                    case "wzrk_id":
                    // AppConfig keeps the full id, while the json keeps only the part before the
                    // first underscore: 123_abc gives 123. An id without an underscore is stored
                    // unchanged in both.
                    case "campaign_id":
                        String campaign = next.getValue();
                        AppConfig.notificationCampaignId = campaign;
                        if (campaign.contains("_")) {
                            campaign = campaign.split("_")[0];
                        }
                        json.put("campaign_id", campaign);
                        break;
                    case "feature_id":
                        json.put("feature_id", next.getValue());
                        break;
                    case "app_feature_id":
                        json.put("app_feature_id", next.getValue());
                        break;
                    case "coupon_code":
                        couponCode = next.getValue();
                        break;
                    case "product_id":
                        productId = next.getValue();
                        break;
                    // The key is matched exactly as variant_Id, with a capital I.
                    case "variant_Id":
                        variantId = next.getValue();
                        break;
                }
            }

            // Fields from the notification payload override the data map's values whenever they
            // are non-null.
            if (notification != null) {
                title = notification.getTitle() != null ? notification.getTitle() : title;
                message = notification.getBody() != null ? notification.getBody() : message;
                image = notification.getImageUrl() != null ? notification.getImageUrl().toString() : image;
            }

            Date date = new Date();
            Calendar cal = Calendar.getInstance();
            cal.setTime(date);
            // The received time is stored in whole seconds since the epoch, so 1500 ms becomes 1.
            json.put("notification_received_time", TimeUnit.MILLISECONDS.toSeconds(cal.getTimeInMillis()));

            Intent intent = new Intent(getApplicationContext(), HandleNotificationActivity.class);
            intent.putExtra("from_notification", true);
            intent.putExtra("json", json.toString());
            intent.putExtra("extra_details", extras);
            if (!json.isNull("target_url")) {
                intent.putExtra("target_url", json.getString("target_url"));
            }
            if (!targetUrl.isEmpty()){
                intent.putExtra("target_url", targetUrl);
            }
            // These flags are replaced in showNotification and again in NotificationBuilder.show,
            // which leaves only CLEAR_TOP and SINGLE_TOP on the intent that is finally wrapped.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            PlobalFunctions plobalFunctions = PlobalFunctions.getInstance(getApplicationContext());
            boolean updated = plobalFunctions.updateFlag(false, false);
            // A notification is posted only when there is a message or an image and
            // updateFlag(false, false) also returns true.
            boolean show = !TextUtils.isEmpty(message) || !TextUtils.isEmpty(image);
            if (updated && show) {
                // With no image, the null image URL sends show() straight to the text layout;
                // otherwise show() downloads the image.
                if (TextUtils.isEmpty(image)) {
                    showNotification(getApplicationContext(), title, message, expiryDate, intent, campaignId, actions, couponCode, productId, variantId, targetUrl);
                } else {
                    showNotificationWithImage(getApplicationContext(), title, message, expiryDate, intent, image, campaignId, actions, couponCode, productId, variantId, targetUrl);
                }
                // Config is refreshed only while the app is not in the background, and only after
                // the notification is posted.
                if (!plobalFunctions.isAppInBackground(PAFirebaseMessagingService.this)) {
                    loadConfig();
                }
            }
        } catch (JSONException e) {
            Logger.log(TAG, "Json Exception: " + e.getMessage());
        } catch (Exception e) {
            Logger.log(TAG, "Exception: " + e.getMessage());
        }
    }

    /**
     * Passes null as the image URL, and the campaign id goes in as path.
     */
    private void showNotification(Context context, String title, String message, String timeStamp, Intent intent, String path, String actions, String couponCode, String productId, String variantId, String targetUrl) {
        notificationBuilder = new NotificationBuilder(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationBuilder.show(title, message, timeStamp, intent, null, path, actions, couponCode, productId, variantId, targetUrl);
    }

    private void showNotificationWithImage(Context context, String title, String message, String timeStamp, Intent intent, String imageUrl, String path, String actions, String couponCode, String productId, String variantId, String targetUrl) {
        notificationBuilder = new NotificationBuilder(context);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        notificationBuilder.show(title, message, timeStamp, intent, imageUrl, path, actions, couponCode, productId, variantId, targetUrl);
    }

    /**
     * Whether a feature with id 31 is found sets AppConfig.notificationsEnabled. When it is found,
     * the unread count is fetched on the io scheduler and delivered on the main thread. Exceptions
     * thrown during setup are ignored.
     */
    private void loadConfig() {
        try {
            if (PlobalFunctions.getInstance(this.getApplicationContext()).findFeatureById("31") != null) {
                AppConfig.notificationsEnabled = true;
                NotificationApi notificationApi = new NotificationApi(this.getApplicationContext(), "");
                notificationApi.fetchUnreadCount().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .subscribe(new io.reactivex.observers.DisposableObserver() {
                            @Override
                            public void onNext(Object obj) {
                                handleConfig((ConfigModel) obj);
                            }

                            public void handleConfig(ConfigModel model) {
                            }

                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
            } else {
                AppConfig.notificationsEnabled = false;
            }
        } catch (Exception e) {
        }
    }
}
