/*
 * Builds a JSON activity-log event from the caller's Bundle and posts it to the ActivityLogs
 * endpoint under the configured base URL. postActivityLog reads the Bundle, fills the body and
 * builds the request as soon as it is called. The HTTP call itself runs only when the returned
 * Observable is subscribed. A non-empty response body goes through parseResponse into a Bundle
 * that is emitted. Every other outcome becomes onError, and a 401 also starts a background token
 * refresh through UserAuthenticator. The shared AppConfig.settings token is read twice: for the
 * header when the request is built, and for the emptiness check when it is sent.
 */
package ecommerce.privaza.shopify.limespot;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.common.Utility;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.EncryptedPrefs;
import privaza.android.baselib.prefs.ErrorReportTask;

/**
 * Loader to post user activity log events.
 */

public class ActivityLogLoader {

    private static final String TAG = "a";

    private Context context = null;
    private Bundle args;
    private Utility utility;

    /**
     * Keeps a reference to the caller's Bundle; its keys are read only when postActivityLog runs,
     * so changes made to it before that call are included.
     */
    public ActivityLogLoader(Context context, Bundle extras) {
        this.context = context;
        this.args = extras;
        utility = Utility.getInstance(context);
    }


    /**
     * Only the Observable's subscribe step does network I/O, with a blocking OkHttp execute, so
     * subscribers must run it off the Android main thread; this method itself only reads
     * preferences and builds the request.
     */
    public Observable<Bundle> postActivityLog() {
        String url = AppConfig.settings.baseUrl + "ActivityLogs";
        EncryptedPrefs interimPref = new EncryptedPrefs(context, context.getPackageName());
        // An empty default means no UserID field is added further down.
        String userId = interimPref.getString2("limespot_UserID", "");


        JSONObject postResponse = new JSONObject();
        // Any exception while filling the body is printed and swallowed, so the request is still
        // sent with whatever fields were put before the failure.
        try {

            // If the key is absent this is null: JSONObject.put then stores no Event, and the
            // later equals check throws into the catch, leaving the remaining fields unset.
            String activityLog = args.getString("ACTIVTY_LOG");
            postResponse.put("Event", activityLog);

            String identifier = args.getString("ID");
            if (!TextUtils.isEmpty(identifier))
                postResponse.put("ReferenceIdentifier", identifier);

            // PersonaID is sent only for a logged-in user whose customer object is already loaded.
            if (Utility.getInstance(context).IsUserLoggedIn()) {
                if (SDKUtility.getCustomer() != null)
                    postResponse.put("PersonaID", SDKUtility.getCustomer().id);
            }

            if (!TextUtils.isEmpty(userId))
                postResponse.put("UserID", userId);

            // Sent as width then height; for example a 1080 by 2340 pixel display gives "1080 x
            // 2340".
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();

            int height = metrics.heightPixels;
            int width = metrics.widthPixels;

            postResponse.put("ScreenResolution", width + " x " + height);

            // The page label is compared with localized string resources and mapped to a fixed
            // server name; both collection resources map to Collection, and a label matching none
            // adds no SourcePage.
            if (args.containsKey("SOURCE PAGE")) {
                String sourcePage = args.getString("SOURCE PAGE");
                String finalPageName = "";
                if (sourcePage.equals(context.getString(AppResources.StringIds.collectionPage)) || sourcePage.equals(context.getString(AppResources.StringIds.collectionListPage)))
                    finalPageName = "Collection";
                else if (sourcePage.equals(context.getString(AppResources.StringIds.homePage)))
                    finalPageName = "Home";
                else if (sourcePage.equals(context.getString(AppResources.StringIds.productPage)))
                    finalPageName = "Product";
                else if (sourcePage.equals(context.getString(AppResources.StringIds.cartPage)))
                    finalPageName = "Cart";

                if (!TextUtils.isEmpty(finalPageName))
                    postResponse.put("SourcePage", finalPageName);
            }

            // Maps the caller's source code to the server's name: only Related, Popular and
            // RecentViews are renamed, the other five pass through unchanged, and any unknown
            // value adds no Source field.
            if (args.containsKey("SOURCE")) {
                String source = args.getString("SOURCE");
                String sourceFinal = "";
                switch (source) {
                    case "Related":
                        sourceFinal = "RelatedItems";
                        break;
                    case "Popular":
                        sourceFinal = "PopularItems";
                        break;
                    case "NewArrival":
                        sourceFinal = "NewArrival";
                        break;
                    case "YouMayLike":
                        sourceFinal = "YouMayLike";
                        break;
                    case "BoughtTogether":
                        sourceFinal = "BoughtTogether";
                        break;
                    case "RecentViews":
                        sourceFinal = "RecentlyViewedItems";
                        break;
                    case "Upsell":
                        sourceFinal = "Upsell";
                        break;
                    case "CrossSell":
                        sourceFinal = "CrossSell";
                        break;
                }
                if (!TextUtils.isEmpty(sourceFinal))
                    postResponse.put("Source", sourceFinal);
            }

            // For the two time-spend events the duration is read from the Bundle under a key equal
            // to the event name itself, e.g. key ItemTimeSpend for event ItemTimeSpend, and sent
            // as IntData in string form.
            if (activityLog.equals("ItemTimeSpend") || activityLog.equals("CollectionTimeSpend")) {
                String timeSpend = args.getString(activityLog);
                postResponse.put("IntData", timeSpend);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        // The body text is fixed here, so later changes to args do not reach this request.
        OkHttpClient client = new OkHttpClient();

        MediaType mediaType = MediaType.parse("application/json; charset=utf-8");
        RequestBody body = RequestBody.create(mediaType, postResponse.toString());
        final Request request = new Request.Builder()
                .url(url)
                .post(body)
                .addHeader("Content-Type", "application/json")
                .addHeader("X-Personalizer-Context-ID", AppConfig.settings.authToken)
                .build();

        return Observable.create(new ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(ObservableEmitter<Bundle> subscriber) {
                try {

                    // An empty token skips the network call and fails at once with an
                    // empty-message error.
                    if (!TextUtils.isEmpty(AppConfig.settings.authToken)) {
                        Response response = client.newCall(request).execute();
                        boolean isResponseOK = response.isSuccessful();
                        if (isResponseOK) {
                            String responseData = response.body().string();
                            // A null bundle, which comes from an empty body, is turned into a
                            // failure by the check below.
                            Bundle bundle = parseResponse(responseData);
                            if (bundle != null)
                                subscriber.onNext(bundle);
                            else
                                isResponseOK = false;
                        }
                        // On a 401 the refresh runs in the background while the error is emitted
                        // at once; this event is not resent, and because the header is set at
                        // build time only a new postActivityLog call picks up a newer token.
                        if (!isResponseOK) {
                            if (response.code() == 401) {
                                refreshAuthToken();
                            }
                            Throwable t = new Throwable("");
                            subscriber.onError(t);
                        }
                    } else {

                        Throwable t = new Throwable("");
                        subscriber.onError(t);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        });
    }

    /**
     * Subscribes to authenticate on a new thread with callbacks on the main thread; every callback
     * is empty, so neither the result nor an error is seen here.
     */
    private void refreshAuthToken() {
        UserAuthenticator authenticator = new UserAuthenticator(context);
        authenticator.authenticate().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).subscribe(new Observer<Bundle>() {
            @Override
            public void onSubscribe(Disposable disposable) {

            }

            @Override
            public void onNext(Bundle bundle) {

            }

            @Override
            public void onError(Throwable throwable) {

            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * The body is read as a plain boolean: Boolean.parseBoolean gives true only for "true"
     * ignoring case, so "TRUE" gives true while "1" or a JSON object gives false. Empty or null
     * input returns null, which postActivityLog treats as a failure.
     */
    public Bundle parseResponse(String status) {
        Bundle bundle = null;
        try {
            if (!TextUtils.isEmpty(status)) {
                bundle = new Bundle();
                boolean status_bool = Boolean.parseBoolean(status);
                bundle.putBoolean("REQUEST_STATUS", status_bool);
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReportTask(context, e, AppConfig.instance.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }

        return bundle;
    }
}
