/*
 * Each subscription reads the stored UserID and issues one blocking GET for that user, with a
 * one-minute connect and read timeout. The body is turned into the Bundle. The service's base URL
 * and context id are read from the shared AppConfig at subscribe time, so they must be set before
 * subscribing.
 */
package ecommerce.privaza.shopify.limespot;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import io.reactivex.Observable;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.EncryptedPrefs;

/**
 * Reads the recommendation service's record of the current user (the UserID the authentication
 * stored), sent with the personalizer context id.
 */
public class UsersRequest {
    private final Context context;

    public UsersRequest(Context context) {
        this.context = context;
    }

    /**
     * Emits a Bundle with the user's record as JSON under "USER" and REQUEST_STATUS true; fails
     * when no user is stored or the service refuses.
     */
    public Observable<Bundle> getUsers() {
        return Observable.create(emitter -> {
            String userID = new EncryptedPrefs(context, context.getPackageName()).getString2("limespot_UserID", "");
            // With no stored user, the request fails before any network call.
            if (TextUtils.isEmpty(userID)) {
                emitter.onError(new Throwable(""));
                return;
            }
            OkHttpClient client = new OkHttpClient.Builder()
                    .connectTimeout(1, TimeUnit.MINUTES)
                    .readTimeout(1, TimeUnit.MINUTES)
                    .build();
            Request request = new Request.Builder()
                    .url(AppConfig.config.baseUrl + "Users/" + userID)
                    .get()
                    .addHeader("Content-Type", "application/json")
                    .addHeader("X-Personalizer-Context-ID", AppConfig.config.contextId)
                    .build();
            try {
                Response response = client.newCall(request).execute();
                // The body is read before the status check; a successful but empty reply counts as
                // a failure.
                String body = response.body() != null ? response.body().string() : "";
                if (response.isSuccessful() && !TextUtils.isEmpty(body)) {
                    Bundle bundle = new Bundle();
                    // Parsing the body as a JSON object before storing it makes a non-object reply
                    // throw, so it reaches the subscriber as an error instead of being stored as a
                    // string.
                    bundle.putString("USER", new JSONObject(body).toString());
                    bundle.putBoolean("REQUEST_STATUS", true);
                    emitter.onNext(bundle);
                    emitter.onComplete();
                } else {
                    emitter.onError(new Throwable(""));
                }
            } catch (Exception e) {
                // Network and parsing exceptions pass to the subscriber unchanged.
                emitter.onError(e);
            }
        });
    }
}
