/*
 * Asks the recommendation API for product identifiers of list type listType and returns them as
 * one comma-separated string in the caller's params Bundle. load builds a GET request that asks
 * only for the Identifier field, allows a popular fallback and caps the count at limit. The
 * request runs when the returned Observable is subscribed. On a 401,
 * UserAuthenticator.authenticate is called and the request is repeated once with the refreshed
 * shared context ID from AppConfig.config.
 */
package ecommerce.privaza.shopify.limespot;

import android.content.Context;
import android.os.Bundle;
import android.os.StrictMode;
import android.text.TextUtils;

import ecommerce.privaza.shopify.AppResources.StringIds;

import io.reactivex.disposables.Disposable;
import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.Observer;

import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.EncryptedPrefs;
import privaza.android.baselib.prefs.ErrorReportTask;

public class RecommendationIdsLoader {

    private static final String TAG = RecommendationIdsLoader.class.getSimpleName();
    private String contextId;
    private Context context = null;
    private String listType;
    private Bundle params;
    /**
     * The number of identifiers requested. It is 20 unless params carries a layout_model, whose
     * original limit then replaces it.
     */
    private int limit=20;
    private String url;

    /**
     * params must not be null, because its keys are read straight away. It is also the Bundle that
     * parseResponse later fills in and returns.
     */
    public RecommendationIdsLoader(Context context, Bundle params, String listType) {
        this.context = context;
        this.params = params;
        if (params.containsKey(context.getString(StringIds.contextIdKey))) {
            contextId = params.getString(this.context.getString(StringIds.contextIdKey));
        } else {
            contextId = "";
        }
        this.listType = listType;

        if(params.containsKey("layout_model")){
            LayoutModel model = params.getParcelable("layout_model");
            limit = model.getOriginalLimit();
        }
    }

    /**
     * Example: with listType L, limit 20 and ID "55", the URL is baseUrl + L +
     * "?fields=Identifier&…&fallbackToPopular=true&limit=20&collectionIdentifier=55". Without an
     * ID, no collection filter is added.
     */
    public Observable<Bundle> load() {
        url = AppConfig.config.baseUrl + listType;
        url = url + "?fields=Identifier&host=privaza&fallbackToPopular=true&limit=" + limit;
        if (params.containsKey("ID")) {
            String ID = params.getString("ID");
            if (!TextUtils.isEmpty(ID))
                url = url + "&collectionIdentifier=" + ID;
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        // Each timeout is one minute, half of what the product loaders allow.
        builder.connectTimeout(1, TimeUnit.MINUTES);
        builder.writeTimeout(1, TimeUnit.MINUTES);
        builder.readTimeout(1, TimeUnit.MINUTES);
        final OkHttpClient client = builder.build();
        // An empty shared context ID is reloaded from the preference key that
        // UserAuthenticator.parseResponse writes.
        if (TextUtils.isEmpty(AppConfig.config.contextId)) {
            AppConfig.config.contextId = new EncryptedPrefs(context, context.getPackageName()).getString2("LIMESPOTAUTHENTICATION", "");
        }

        final Request request = new Request.Builder()
                .url(url)
                .get()
                .addHeader("Content-Type", "application/json")
                .addHeader("X-Personalizer-Context-ID", AppConfig.config.contextId)
                .build();

        return Observable.create(new ObservableOnSubscribe<Bundle>() {
            @Override
            public void subscribe(final ObservableEmitter<Bundle> emitter) {
                try {
                    // handled stays true only for a 2xx response that yields identifiers. A 2xx
                    // response without them falls through to the plain error below.
                    boolean handled = false;
                    Response response = client.newCall(request).execute();
                     if (handled = response.isSuccessful()) {
                        String responseString = response.body().string();
                        Bundle bundle = parseResponse(responseString);
                        if (bundle != null) {
                            emitter.onNext(bundle);
                        } else {
                            handled = false;
                        }
                    }
                    // Context ID rejected: authenticate again, then retry the request once
                    if (!handled&&response.code()==401) {
                        // authenticate() runs on a new thread and its result is observed on the io
                        // scheduler. Only onNext and onError act.
                        new UserAuthenticator(context).authenticate().observeOn(io.reactivex.schedulers.Schedulers.io()).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).subscribe(new Observer() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Object o) {
                                // The Bundle from authenticate is not used. The repeat depends on
                                // the context ID that authentication stored in AppConfig.config.
                                retryRequest((Bundle) o);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // The authentication error is replaced by one with an empty
                                // message.
                                emitter.onError(new Throwable(""));
                            }

                            @Override
                            public void onComplete() {

                            }

                            public void retryRequest(Bundle bundle) {
                                try {
                                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                    StrictMode.setThreadPolicy(policy);
                                    // The request is rebuilt so it sends the refreshed
                                    // AppConfig.config.contextId. It uses the url field from the
                                    // latest load() call on this instance.
                                    Request retryRequest = new Request.Builder()
                                            .url(url)
                                            .get()
                                            .addHeader("Content-Type", "application/json")
                                            .addHeader("X-Personalizer-Context-ID", AppConfig.config.contextId)
                                            .build();
                                    Response re = client.newCall(retryRequest).execute();
                                    // A non-2xx retry response or an exception is reported as an
                                    // error, so the stream always terminates.
                                    if (re.isSuccessful()) {
                                        String responseString = re.body().string();
                                        Bundle bundle_retry = parseResponse(responseString);
                                        if (bundle_retry != null) {
                                            emitter.onNext(bundle_retry);
                                        } else {
                                            emitter.onError(new Throwable(""));
                                        }
                                    } else {
                                        emitter.onError(new Throwable(""));
                                    }
                                } catch (Exception e) {
                                    emitter.onError(e);
                                }
                            }
                        });
                    } else if(!handled) {
                        // This covers non-2xx statuses other than 401, and 2xx bodies that produce
                        // no identifiers.
                        emitter.onError(new Throwable(""));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                    emitter.onError(e);
                }

            }
        });
    }

    /**
     * Identifiers are joined in response order. For example,
     * [{"Identifier":"a"},{"Identifier":"b"},{"Identifier":"c"}] gives "a,b,c". The method returns
     * params with that string under collectionIdentifiersKey and REQUEST_STATUS true. For an empty
     * body, an empty array or any exception it returns null, and exceptions are also sent to
     * ErrorReportTask.
     */
    public Bundle parseResponse(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                JSONArray productsJSON= null;
                if (listType.equals("Popular")){
                    JSONObject obj = new JSONObject(response);
                    // Only the "Popular" list comes wrapped in an object under "Items"; every
                    // other listType is parsed as a bare array. getJSONArray throws if "Items" is
                    // absent, so that case ends in the catch.
                    productsJSON = obj.getJSONArray("Items");
                }else{
                    productsJSON= new JSONArray(response);
                }
                String ids = "";
                if (productsJSON != null && productsJSON.length() > 0) {
                    ProductParser.getInstance(context);
                    for (int i = 0; i < productsJSON.length(); i++) {
                        // getString throws for an entry without Identifier, which discards the
                        // whole result rather than skipping that entry.
                        ids += productsJSON.getJSONObject(i).getString("Identifier");
                        if(i!=productsJSON.length()-1)
                            ids += ",";
                    }
                }
                if (!TextUtils.isEmpty(ids)) {
                    params.putString(context.getString(StringIds.collectionIdentifiersKey), ids);
                    params.putBoolean("REQUEST_STATUS", true);
                    return params;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReportTask(context,e, AppConfig.shopInfo.getApp_id(),"",getClass().getSimpleName()).execute();
        }
        return null;
    }
}
