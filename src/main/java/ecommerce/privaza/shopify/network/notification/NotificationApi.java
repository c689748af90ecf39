package ecommerce.privaza.shopify.network.notification;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import io.reactivex.Observable;

import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.NotificationModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppConfig2;
import privaza.android.baselib.prefs.EncryptedPrefs;

/**
 * Reads the notification inbox from the app's API: a page of notifications after a given id, and
 * the number of notifications sent since the inbox was last opened.
 */
public class NotificationApi {

    private final Context context;
    private final String customerId;

    public NotificationApi(Context context, String customerId) {
        this.context = context;
        this.customerId = customerId;
    }

    /**
     * One page of the inbox, newest first; an empty lastId asks for the first page.
     */
    public Observable<ArrayList<NotificationModel>> fetchNotifications(String lastId) {
        return request(lastId, 0).map(this::parse);
    }

    /**
     * Counts the notifications sent after the last visit the inbox saved, keeps the count in
     * AppConfig.pullNotificationCount and tells the menus through
     * "pull_notifications_update_broadcast". object1 of the ConfigModel holds the count.
     */
    public Observable<ConfigModel> fetchUnreadCount() {
        long lastVisited = new EncryptedPrefs(context, context.getPackageName()).getLong2("last_visited_notification_id", 0);
        return request("", lastVisited).map(response -> {
            int count = parse(response).size();
            AppConfig.pullNotificationCount = count;
            LocalBroadcastManager.getInstance(context).sendBroadcast(new Intent("pull_notifications_update_broadcast"));
            ConfigModel configModel = new ConfigModel();
            configModel.object1 = count;
            return configModel;
        });
    }

    /**
     * The call runs only on subscribe, on the subscribing thread; a reply whose error is not 0
     * ends in onError.
     */
    private Observable<JSONObject> request(String lastId, long since) {
        Uri.Builder uri = Uri.parse(AppConfig.config.apiBaseUrl + "notifications").buildUpon();
        if (!TextUtils.isEmpty(lastId)) {
            uri.appendQueryParameter("last_id", lastId);
        }
        if (since > 0) {
            uri.appendQueryParameter("since", String.valueOf(since));
        }
        if (!TextUtils.isEmpty(customerId)) {
            uri.appendQueryParameter("customer_id", customerId);
        }
        Request request = new Request.Builder().url(uri.build().toString())
                .addHeader("Api-Key", AppConfig2.appSecret)
                .addHeader("App-Id", AppConfig2.appId)
                .get().build();
        return Observable.fromCallable(() -> {
            try (Response response = new OkHttpClient().newCall(request).execute()) {
                JSONObject json = new JSONObject(response.body().string());
                if (!response.isSuccessful() || json.optInt("error", 1) != 0) {
                    throw new Exception(json.optString("message", "HTTP " + response.code()));
                }
                return json;
            }
        });
    }

    private ArrayList<NotificationModel> parse(JSONObject response) {
        ArrayList<NotificationModel> notifications = new ArrayList<>();
        JSONArray data = response.optJSONArray("data");
        for (int i = 0; data != null && i < data.length(); i++) {
            JSONObject item = data.optJSONObject(i);
            if (item == null) {
                continue;
            }
            NotificationModel model = new NotificationModel();
            model.notificationId = item.optString("id");
            model.type = item.optString("type");
            model.title = item.optString("title");
            model.message = item.optString("message");
            model.image_url = item.optString("image_url");
            model.time = item.optInt("time");
            model.actionType = item.optString("action_type");
            model.actionValue = item.optString("action_value");
            notifications.add(model);
        }
        return notifications;
    }
}
