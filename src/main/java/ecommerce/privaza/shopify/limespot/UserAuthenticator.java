/*
 * Gets a context ID from the API's UserAuthentication endpoint and saves it to AppConfig.config
 * and to EncryptedPrefs, where the product and recommendation loaders read it before each request.
 * authenticate builds the JSON body and POST request straight away and sends them when the
 * Observable is subscribed. parseResponse stores the returned values. The stream then emits a
 * Bundle with REQUEST_STATUS true, or an error.
 */
package ecommerce.privaza.shopify.limespot;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;

import ecommerce.privaza.shopify.buy3.model.Customer;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.common.Utility;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.EncryptedPrefs;
import privaza.android.baselib.prefs.ErrorReportTask;

public class UserAuthenticator {

    private final static String TAG = UserAuthenticator.class.getSimpleName();
    private Context context = null;

    public UserAuthenticator(Context context) {
        this.context = context;
    }

    public Observable<Bundle> authenticate() {
        String url = AppConfig.config.baseUrl + "UserAuthentication";
        String source = AppConfig.shopInfo.getMyshopify_domain();
        // SubscriberSourceIdentifier is the first dot-separated label of the shop domain. For
        // example, "acme.myshopify.com" gives "acme".
        String[] parts = source.split("\\.");

        JSONObject jsonBody = new JSONObject();
        // This is the UserID that parseResponse saved from an earlier authentication. It is sent
        // back when present.
        String userID = new EncryptedPrefs(context, context.getPackageName()).getString2("limespot_UserID", "");
        try {
            if (parts.length > 0) {
                jsonBody.put("SubscriberSourceIdentifier", parts[0]);
            }
            jsonBody.put("IntegrationPartyGuid", AppConfig.config.integrationGuid);
            if (!TextUtils.isEmpty(AppConfig.config.containerGuid))
                jsonBody.put("ContainerGuid", AppConfig.config.containerGuid);

            // Email and names are added only when the user is logged in and a Customer object is
            // available.
            if (Utility.getInstance(context).IsUserLoggedIn()) {
                if (SDKUtility.getCustomer() != null) {
                    Customer customer = SDKUtility.getCustomer();
                    jsonBody.put("UserEmailAddress", customer.email);
                    jsonBody.put("UserFirstName", customer.firstName);
                    jsonBody.put("UserLastName", customer.lastName);
                }
            }

            // The current context ID, if known, is sent along with the request.
            if (!TextUtils.isEmpty(AppConfig.config.contextId)) {
                jsonBody.put("ContextID", AppConfig.config.contextId);
            }
            if (!TextUtils.isEmpty(userID)) {
                jsonBody.put("UserID", userID);
            }

        } catch (Exception e) {
            // A JSON error only stops filling the body. The request is still sent with whatever
            // fields were already added.
            e.printStackTrace();
        }
        // This is a default OkHttpClient, without the two-minute timeouts the loaders set.
        final OkHttpClient client = new OkHttpClient();
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), jsonBody.toString());
        final Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("Content-Type", "application/json")
                .build();

        return Observable.create(new ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(final ObservableEmitter<Bundle> emitter) {
                boolean handled = false;
                try {
                    Response response = client.newCall(request).execute();
                    if (handled = response.isSuccessful()) {
                        String responseString = response.body().string();
                        Bundle bundle = parseResponse(responseString);
                        if(bundle != null) {
                            emitter.onNext(bundle);
                        } else{
                            handled = false;
                        }
                    } else if (response.code() > 299){
                        AppConfig.config.authenticated = false;
                        AppConfig.config.tokenExpired = true;
                    }
                    // This is also reached for a 2xx response without ContextID, since
                    // parseResponse then returns null.
                    if (!handled)
                        emitter.onError(new Throwable(""));
                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }
            }
        });
    }

    /**
     * Only a JSON object containing ContextID counts as success. ContextExpirationTimeStamp and
     * UserID are then read with getLong and getString, which throw if those fields are absent. The
     * exception is reported and null is returned.
     */
    public Bundle parseResponse(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                Bundle bundle = new Bundle();
                JSONObject responseObj = new JSONObject(response);
                if (responseObj.has("ContextID")) {
                    AppConfig.config.contextId = responseObj.getString("ContextID");
                    long expireTimestamp = responseObj.getLong("ContextExpirationTimeStamp");
                    EncryptedPrefs prefs = new EncryptedPrefs(context, context.getPackageName());
                    // This is the preference key the loaders read when AppConfig.config.contextId
                    // is empty.
                    prefs.putString("LIMESPOTAUTHENTICATION", AppConfig.config.contextId);
                    prefs.putLong("LIMESPOTEXPIRE_DATE", expireTimestamp);
                    prefs.putString("limespot_UserID", responseObj.getString("UserID"));
                    bundle.putBoolean("REQUEST_STATUS", true);
                    return bundle;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReportTask(context,e, AppConfig.shopInfo.getApp_id(),"",getClass().getSimpleName()).execute();
        }
        return null;
    }

}
