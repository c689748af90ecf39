/*
 * Builds a profile payload for the current user and returns a cold Observable that posts it with
 * OkHttp when subscribed. syncProfile fills attributes from the logged-in customer, or only an
 * anonymous id from the preference store when anonymous tracking is on, then adds location,
 * properties and a meta block of patch instructions. sendRequest runs the call and reports either
 * the Bundle from buildSuccessBundle through onNext or an error message built from the response
 * through onError.
 */
package ecommerce.privaza.shopify.events;

import android.content.Context;
import android.os.Bundle;

import ecommerce.privaza.shopify.buy3.model.Customer;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.common.Utility;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.concurrent.TimeUnit;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.PlobalFunctions;

public class ProfileSync {
    private static final String TAG = "c";
    private Context context = null;
    private final PlobalFunctions store;
    private Bundle bundle;

    public ProfileSync(Context context, Bundle bundle) {
        this.context = context;
        this.bundle = bundle;
        this.store = PlobalFunctions.getInstance(context.getApplicationContext());
    }

    public Observable<Bundle> syncProfile() {
        // The company id is carried in the query string of the profiles endpoint.
        String url = AppConfig.EventService.baseUrl + "client/profiles/?company_id=" + AppConfig.EventService.companyId;
        JSONObject jsonBody = new JSONObject();
        try {
            Utility utility = Utility.getInstance(context);
            JSONObject data = new JSONObject();
            JSONObject dataObj = new JSONObject();
            dataObj.put("type", "profile");
            JSONObject attributes = new JSONObject();
            // For a logged-in customer the email doubles as title and the customer id is sent as
            // anonymous_id; a guest gets a stored UUID as anonymous_id only when anonymous
            // tracking is enabled, and otherwise no id at all.
            if (utility.IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                Customer customer = SDKUtility.getCustomer();
                attributes.put("first_name", customer.firstName);
                attributes.put("last_name", customer.lastName);
                attributes.put("email", customer.email);
                attributes.put("title", customer.email);
                attributes.put("anonymous_id", customer.id);
            } else {
                if (AppConfig.EventService.anonymousTracking)
                    attributes.put("anonymous_id", store.getOrCreateUuid());
            }

            attributes.put("image", "");

            // Location is filled only when a default mailing address exists; otherwise an empty
            // object is sent so the key is still present.
            if (utility.IsUserLoggedIn() && SDKUtility.getCustomer() != null && SDKUtility.getCustomer().defaultMailingAddress != null) {
                JSONObject location = new JSONObject();
                Customer customer = SDKUtility.getCustomer();
                location.put("address1", customer.defaultMailingAddress.getAddress1());
                location.put("address2", customer.defaultMailingAddress.getAddress2());
                location.put("city", customer.defaultMailingAddress.getCity());
                location.put("country", customer.defaultMailingAddress.getCountry());
                location.put("region", customer.defaultMailingAddress.getState());
                location.put("zip", customer.defaultMailingAddress.getPincode());
                // timezone and ip are fixed values here, not read from the device.
                location.put("timezone", "");
                location.put("ip", "127.0.0.1");
                attributes.put("location", location);
            } else {
                attributes.put("location", new JSONObject());
            }
            JSONObject properties = new JSONObject();
            properties.put("storefront", "pa_mobile_app");
            attributes.put("properties", properties);

            dataObj.put("type", "profile");
            dataObj.put("attributes", attributes);



            // The patch instructions are constant: append and unappend each carry one empty-valued
            // key and unset names skus, whoever the user is.
            JSONObject meta = new JSONObject();
            JSONObject patch_properties = new JSONObject();
            JSONObject append = new JSONObject();
            append.put("newKey", "");
            JSONObject unappend = new JSONObject();
            unappend.put("newKey", "");
            patch_properties.put("append", append);
            patch_properties.put("unappend", unappend);
            patch_properties.put("unset", "skus");
            meta.put("patch_properties", patch_properties);

            jsonBody.put("data", dataObj);
            jsonBody.put("meta", meta);
        } catch (Exception e) {
            e.printStackTrace();
        }

        String jsonString = jsonBody.toString();

        RequestBody body = RequestBody.create(MediaType.parse("application/json"), jsonString);

        // A new client is built on each syncProfile call, and each timeout allows up to two
        // minutes, so a subscriber can block that long on a stalled connection.
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .build();


        // The request sends and accepts JSON and carries a fixed API revision header.
        Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("accept", "application/json")
                .addHeader("revision", "2024-06-15")
                .addHeader("content-type", "application/json")
                .build();





        // The request is prepared eagerly but sent only when the returned Observable is subscribed, and
        // then synchronously on the subscribing thread.
        return Observable.create((ObservableOnSubscribe<Bundle>) emitter -> {
            sendRequest(client, request, emitter);
        });
    }

    private void sendRequest(OkHttpClient client, Request request, ObservableEmitter emitter) {
        try {
            // execute blocks until a response arrives or a timeout fires; any I/O or JSON parsing
            // failure lands in the catch below and goes to onError.
            Response response = client.newCall(request).execute();
            // Success means a 2xx status, and the emitter then receives a Bundle whose
            // REQUEST_STATUS is true.
            if (response.isSuccessful()) {
                emitter.onNext(buildSuccessBundle());
            } else{
                String responseBody = response.body() != null ? response.body().string() : null;
                JSONObject json = responseBody != null ? new JSONObject(responseBody) : null;
                JSONArray errorsArray = json.optJSONArray("errors");

                // only the first reported error is passed on
                if (errorsArray != null && errorsArray.length() > 0) {
                    JSONObject error = errorsArray.getJSONObject(0);
                    // For example an error with code "invalid", title "Bad" and detail "x" yields
                    // "Error invalid: Bad - x"; a missing field becomes an empty string.
                    String errorMessage = "Error " + error.optString("code") + ": "
                            + error.optString("title") + " - " + error.optString("detail");
                    emitter.onError(new Throwable(errorMessage));
                } else {
                    // Without an errors array the HTTP status is used, e.g. "Error 500: Internal
                    // Server Error".
                    emitter.onError(new Throwable("Error " + response.code() + ": " + response.message()));
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            emitter.onError(e);
        }
    }

    /**
     * Returns a new Bundle with REQUEST_STATUS set to true; if that throws, the error is printed,
     * reported through ErrorReportTask with the app id and this class's simple name, and null is
     * returned.
     */
    public Bundle buildSuccessBundle() {
        try {
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", true);
            return bundle;
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReportTask(context, e,
                    AppConfig.appInfo.getApp_id(), "",
                    getClass().getSimpleName()).execute();
        }
        return null;
    }

}
