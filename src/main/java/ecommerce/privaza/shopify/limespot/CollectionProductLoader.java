/*
 * Fetches the products of one collection from a path under the configured base URL and turns the
 * JSON array reply into a comma-separated list of product identifiers. The constructor reads the
 * source name and page size from the caller's Bundle. fetchProducts builds the URL and request,
 * and the network call runs only when the returned Observable is subscribed. On success
 * parseIdentifiers writes the identifiers into that same caller Bundle, which is then emitted. A
 * 401 triggers re-authentication through UserAuthenticator followed by one retry that reads the
 * token from AppConfig.settings again.
 */
package ecommerce.privaza.shopify.limespot;

import android.content.Context;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;

import ecommerce.privaza.shopify.AppResources;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.EncryptedPrefs;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.model.LayoutModel;

/**
 * Loader to get the product identifiers of a collection.
 */

public class CollectionProductLoader {

    private static final String TAG = "b";

    private Context context = null;
    private Bundle args;
    private String collectionPath;
    private String collectionUrl;
    private String sourceName;
    /**
     * Page size sent as the limit parameter; 20 unless the Bundle carries a layout model.
     */
    private int limit = 20;

    public CollectionProductLoader(Context context, Bundle extras, String collectionPath) {
        this.context = context;
        this.args = extras;

        // The source name falls back to an empty string when the Bundle lacks that resource key.
        if (extras.containsKey(context.getString(AppResources.StringIds.sourceName)))
            sourceName = extras.getString(this.context.getString(AppResources.StringIds.sourceName));
        else
            sourceName = "";

        this.collectionPath = collectionPath;
        // When the key is present the parcel must be a non-null LayoutModel; its original limit
        // replaces the default 20.
        if (extras.containsKey("layout_model")) {
            LayoutModel layoutModel = extras.getParcelable("layout_model");
            limit = layoutModel.getOriginalLimit();
        }
    }


    /**
     * Each call rebuilds collectionUrl from the base URL, so repeated calls never stack
     * parameters; the retry path reads this same field.
     */
    public Observable<Bundle> fetchProducts() {

        collectionUrl = AppConfig.settings.baseUrl + collectionPath;
        // For example a limit of 12 and an ID of 987 give base URL plus path, then
        // "?fields=...&limit=12", then "&collectionIdentifier=987".
        collectionUrl = collectionUrl + "?fields=Identifier,Title,Price,OriginalPrice,DisplayUrl,ImageUrl,Tags,Active&host=privaza&limit=" + limit;
        if (args.containsKey("ID")) {
            String identifier = args.getString("ID");
            if (!TextUtils.isEmpty(identifier)) {
                collectionUrl = collectionUrl + "&collectionIdentifier=" + identifier;
            }
        }


        // Two-minute connect, write and read timeouts; the same client is reused for the retry.
        final OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(2, TimeUnit.MINUTES)
                .writeTimeout(2, TimeUnit.MINUTES)
                .readTimeout(2, TimeUnit.MINUTES)
                .build();

        // When no token is in memory the stored one is copied into the shared AppConfig.settings,
        // so later readers of that field see it too.
        if (TextUtils.isEmpty(AppConfig.settings.authToken)) {
            EncryptedPrefs interimPref = new EncryptedPrefs(context, context.getPackageName());
            AppConfig.settings.authToken = interimPref.getString2("LIMESPOTAUTHENTICATION", "");
        }
        final Request request = new Request.Builder()
                .url(collectionUrl)
                .get()
                .addHeader("Content-Type", "application/json")
                .addHeader("X-Personalizer-Context-ID", AppConfig.settings.authToken)
                .build();


        return Observable.create(new ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(final ObservableEmitter<Bundle> subscriber) {
                try {
                    Response response = client.newCall(request).execute();
                    boolean isResponseOK = response.isSuccessful();
                    // The first successful response emits once and completes the stream.
                    if (isResponseOK) {
                        String responseData = response.body().string();
                        Bundle bundle = parseIdentifiers(responseData);
                        if (bundle != null) {
                            subscriber.onNext(bundle);
                            subscriber.onComplete();
                        } else
                            isResponseOK = false;
                    }
                    // Failure here covers both a non-2xx status and a 2xx body that yields no
                    // identifiers.
                    if (!isResponseOK) {
                        if (response.code() == 401) {
                            // Re-authenticate, then retry the request with the new token
                            UserAuthenticator authenticator = new UserAuthenticator(context);
                            // authenticate is subscribed on a new thread and its callbacks arrive
                            // on the io scheduler, so the blocking retry below runs off the main
                            // thread; subscribe returns at once and this method ends before the
                            // retry finishes.
                            authenticator.authenticate().observeOn(io.reactivex.schedulers.Schedulers.io()).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).subscribe(new Observer<Bundle>() {
                                @Override
                                public void onSubscribe(Disposable disposable) {

                                }

                                @Override
                                public void onNext(Bundle bundle) {
                                    try {
                                        // Lifts every StrictMode check on the current thread
                                        // before the blocking network call.
                                        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                        StrictMode.setThreadPolicy(policy);

                                        // A new request is built because the original one holds
                                        // the token captured before authentication; this one reads
                                        // AppConfig.settings.authToken again at this point.
                                        final Request request = new Request.Builder()
                                                .url(collectionUrl)
                                                .get()
                                                .addHeader("Content-Type", "application/json")
                                                .addHeader("X-Personalizer-Context-ID", AppConfig.settings.authToken)
                                                .build();
                                        Response response = client.newCall(request).execute();
                                        boolean isRespOK = response.isSuccessful();
                                        // When the retry response is not successful, or the retry
                                        // throws, an error is emitted.
                                        if (isRespOK) {
                                            String responseData = response.body().string();
                                            Bundle bundle2 = parseIdentifiers(responseData);
                                            if (bundle2 != null)
                                                subscriber.onNext(bundle2);
                                            else
                                                subscriber.onError(new Throwable(""));
                                        } else {
                                            subscriber.onError(new Throwable(""));
                                        }
                                    } catch (Exception e) {
                                        subscriber.onError(e);
                                    }

                                }

                                // A failed authentication becomes an empty-message error and no
                                // retry is made.
                                @Override
                                public void onError(Throwable throwable) {
                                    Throwable t = new Throwable("");
                                    subscriber.onError(t);
                                }

                                @Override
                                public void onComplete() {

                                }
                            });


                        } else {

                            Throwable t = new Throwable("");
                            subscriber.onError(t);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    subscriber.onError(e);
                }
            }
        });
    }


    /**
     * Joins the Identifier field of every array element with commas, e.g.
     * [{"Identifier":"11"},{"Identifier":"22"}] gives "11,22". The result goes into the caller's
     * own Bundle under the productIds resource key with REQUEST_STATUS true, and that same Bundle
     * is returned; empty input, an empty array or any JSON error returns null.
     */
    public Bundle parseIdentifiers(String data) {
        Bundle bundle = null;
        try {
            StringBuilder identifiers = new StringBuilder();
            if (!TextUtils.isEmpty(data)) {
                JSONArray array = new JSONArray(data);
                if (array.length() > 0) {
                    ProductParser.init(context);
                    for (int i = 0; i < array.length(); i++) {
                        JSONObject jsonObject = array.getJSONObject(i);

                        // A comma goes before every identifier except the first, decided by
                        // whether the builder is still empty.
                        if (!TextUtils.isEmpty(identifiers.toString()))
                            identifiers.append(",");
                        identifiers.append(jsonObject.getString("Identifier"));
                    }
                }

            }
            if (!TextUtils.isEmpty(identifiers.toString())) {
                args.putString(this.context.getString(AppResources.StringIds.productIds), identifiers.toString());
                args.putBoolean("REQUEST_STATUS", true);
                bundle = args;
            }
        } catch (Exception e) {
            e.printStackTrace();
            // A parse failure is printed and passed to ErrorReportTask, then null is returned.
            new ErrorReportTask(context, e, AppConfig.instance.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }

        return bundle;
    }
}
