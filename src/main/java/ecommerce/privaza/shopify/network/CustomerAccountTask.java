/*
 * Fetches a customer-account value over HTTP with OkHttp and turns the JSON reply into a result
 * Bundle, either lazily as an RxJava Observable or as a blocking call. Both fetch paths build a
 * GET request for utility.getURL(22) and pass the body to parseCustomerAccount. That method saves
 * the value through PlobalFunctions, compares the stored account setting with string resources,
 * and may broadcast a logout. Each Bundle that parseCustomerAccount returns carries REQUEST_STATUS
 * and an ID string. The Context given to a constructor is used by all three methods.
 */
package ecommerce.privaza.shopify.network;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Messenger;
import android.text.TextUtils;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.common.Utility;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONObject;

import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.Logger;
import privaza.android.baselib.prefs.PlobalFunctions;

public class CustomerAccountTask {

    private static final String logTag = "an";
    private Messenger messenger = null;
    private Context context = null;
    private int requestId;
    private Utility utility;

    /**
     * The Utility singleton is fetched here because both fetch methods read their URL from it.
     */
    public CustomerAccountTask(int requestId, Messenger messenger, Context context) {
        this.requestId = requestId;
        this.messenger = messenger;
        this.context = context;
        utility = Utility.getInstance(context);
    }

    /**
     * Leaves messenger null and requestId 0, which is enough for every method below.
     */
    public CustomerAccountTask(Context context) {
        this.context = context;
        utility = Utility.getInstance(context);
    }

    /**
     * The request is built as soon as this is called, but the network call runs only when
     * something subscribes, on whatever scheduler the subscriber picks. It emits one Bundle on
     * success; a non-2xx status, a null parse result or a thrown exception becomes onError.
     */
    public io.reactivex.Observable<Bundle> fetchCustomerAccount() {
        Logger.log("Customer URL", utility.getURL(22));
        final OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder().url(utility.getURL(22)).get().build();
        return io.reactivex.Observable.create(new io.reactivex.ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<Bundle> emitter) {
                try {
                    // execute() blocks the subscribing thread, so subscribe on a background
                    // scheduler rather than the main thread.
                    Response response = client.newCall(request).execute();
                    // Stays true unless a parsed Bundle was emitted, so an HTTP error and a null
                    // parse result end in the same onError.
                    boolean shouldHandleFailure = true;
                    if (response.isSuccessful()) {
                        String responseString = response.body().string();

                        Bundle bundle = parseCustomerAccount(responseString);
                        if (bundle != null) {
                            shouldHandleFailure = false;
                            emitter.onNext(bundle);
                        }
                    }
                    if (shouldHandleFailure) {
                        emitter.onError(new Throwable(""));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    // Network and I/O exceptions from execute() or from reading the body reach
                    // subscribers here.
                    emitter.onError(e);
                }

            }
        });
    }

    /**
     * Blocking counterpart of fetchCustomerAccount; OkHttp's execute() waits for the reply, so
     * call it off the main thread. Returns null on a non-2xx status or any exception, otherwise
     * whatever parseCustomerAccount returns, which can itself be null.
     */
    public Bundle fetchCustomerAccountSync() {
        Logger.log("Customer URL", utility.getURL(22));
        final OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder().url(utility.getURL(22)).get().build();
        try {
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                // requireNonNull turns a missing body into an exception, which the catch below
                // turns into a null return.
                String responseString = Objects.requireNonNull(response.body()).string();
                return parseCustomerAccount(responseString);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * REQUEST_STATUS is true only when the text is non-empty, has no case-insensitive "html",
     * parses as JSON with a non-null customer_account, and a non-empty account setting is stored.
     * Every other path sets it false. Null is returned only after an exception, once it has been
     * reported.
     */
    public Bundle parseCustomerAccount(String response) {
        try {
            String customerAccount;
            Bundle resultData = new Bundle();
            if (!TextUtils.isEmpty(response)) {
                // Pattern.quote makes the word a literal. A reply such as "<HTML>..." therefore
                // takes the false branch before JSONObject could throw on it.
                Pattern p = Pattern.compile(Pattern.quote("html"), Pattern.CASE_INSENSITIVE);
                Matcher m = p.matcher(response);
                if (!m.find()) {
                    JSONObject jsonObject = new JSONObject(response);
                    if (!jsonObject.isNull("customer_account")) {
                        customerAccount = jsonObject.getString("customer_account");
                        PlobalFunctions plobalFunctions = PlobalFunctions.getInstance(context);
                        // Saved before the settings check, so the value is stored even when
                        // REQUEST_STATUS ends up false.
                        plobalFunctions.saveClientDetails(customerAccount);
                        String customerAccountSettings = Utility.getInstance(context).getCustomerAccountSettings();
                        boolean isLoggedIn = Utility.getInstance(context).IsUserLoggedIn();
                        if (!TextUtils.isEmpty(customerAccountSettings)) {
                            // For an optional or required setting, the caller receives the current
                            // login state under the logged_in_key string.
                            if (customerAccountSettings.equalsIgnoreCase(context.getString(AppResources.StringIds.account_setting_optional))
                                    || customerAccountSettings.equalsIgnoreCase(context.getString(AppResources.StringIds.account_setting_required))) {

                                resultData.putBoolean(context.getString(AppResources.StringIds.logged_in_key), isLoggedIn);
                            } else if (customerAccountSettings.equalsIgnoreCase(context.getString(AppResources.StringIds.account_setting_disabled))) {
                                // For a disabled setting, a logged-in user is told to log out by
                                // broadcast, and no login flag goes into the Bundle.
                                if (isLoggedIn) {
                                    Intent intent = new Intent("logout_broadcast");
                                    context.sendBroadcast(intent);
                                }

                            }
                            // Set true for any non-empty setting, including one that matches none
                            // of the three resources.
                            resultData.putBoolean("REQUEST_STATUS", true);
                            resultData.putString("TAG", customerAccount);
                        } else {
                            resultData.putBoolean("REQUEST_STATUS", false);
                        }
                    } else {
                        resultData.putBoolean("REQUEST_STATUS", false);
                    }
                } else {
                    resultData.putBoolean("REQUEST_STATUS", false);
                }
            } else {
                resultData.putBoolean("REQUEST_STATUS", false);
            }
            // ID is added on every path that returns a Bundle, including failures.
            resultData.putString("ID", context.getString(AppResources.StringIds.customer_account_id));
            return resultData;
        } catch (Exception e) {
            e.printStackTrace();
            // Reports the exception with the app id, then falls through to the null return.
            new ErrorReportTask(context, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName()).execute();
        }
        return null;
    }


}
