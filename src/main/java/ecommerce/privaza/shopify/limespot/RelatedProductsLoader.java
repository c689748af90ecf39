/*
 * Fetches products for sourceId while leaving out the item whose ID is in params, and returns them
 * as ProductModel objects in the caller's params Bundle. load builds the GET URL from
 * AppConfig.config.baseUrl, sends the shared context ID, and makes the call only when its
 * Observable is subscribed. The response must be a bare JSON array, and each element is parsed by
 * ProductParser. On a 401, UserAuthenticator.authenticate is called and the request is repeated
 * once with the refreshed context ID. Other failures end the stream with an error.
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

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;

import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.EncryptedPrefs;
import privaza.android.baselib.prefs.ErrorReportTask;

public class RelatedProductsLoader {
    private final static String TAG = RelatedProductsLoader.class.getSimpleName();
    private Context context = null;
    private String contextId;
    /**
     * The caller's Bundle. parseResponse writes the product list and REQUEST_STATUS into it and
     * returns it.
     */
    private Bundle params;
    private String sourceId;
    private String url;

    /**
     * params must be non-null because it is read immediately. A missing contextIdKey entry gives
     * an empty context ID for ProductParser.
     */
    public RelatedProductsLoader(Context context, Bundle params, String sourceId) {
        this.context = context;
        this.params = params;
        if (params.containsKey(context.getString(StringIds.contextIdKey))) {
            contextId = params.getString(this.context.getString(StringIds.contextIdKey));
        } else {
            contextId = "";
        }
        this.sourceId = sourceId;
    }

    public Observable<Bundle> load() {
        url = AppConfig.config.baseUrl + sourceId;

        url = url + "?fields=Identifier,Title,Price,OriginalPrice,DisplayUrl,ImageUrl,Tags,Active&host=privaza";

        // Example: ID "42" appends "&excludedItemIdentifier=42", so that item is left out of the
        // results. Without an ID, nothing is excluded.
        if (params.containsKey("ID")) {
            String ID = params.getString("ID");
            if (!TextUtils.isEmpty(ID))
                url = url + "&excludedItemIdentifier=" + ID;
        }

        // Connecting, writing and reading each get their own two-minute limit, the same as
        // ProductsLoader.
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(2, TimeUnit.MINUTES);
        builder.writeTimeout(2, TimeUnit.MINUTES);
        builder.readTimeout(2, TimeUnit.MINUTES);
        final OkHttpClient client = builder.build();
        // An empty shared context ID is restored from the preference key that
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
                    // handled stays true only when a 2xx body parses to a non-null Bundle.
                    // Otherwise the status code decides between re-authentication and an error.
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
                    if (!handled&&response.code() == 401) {
                        // Authentication runs on a new thread and is observed on the io scheduler.
                        // The empty onSubscribe and onComplete leave onNext and onError to decide
                        // the outcome.
                        new UserAuthenticator(context).authenticate().observeOn(io.reactivex.schedulers.Schedulers.io()).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).subscribe(new Observer() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Object o) {
                                // The authentication Bundle is ignored. The repeat relies on the
                                // context ID now stored in AppConfig.config.
                                retry((Bundle) o);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // The subscriber receives an empty-message error instead of the
                                // authentication failure.
                                emitter.onError(new Throwable(""));
                            }

                            @Override
                            public void onComplete() {

                            }

                            public void retry(Bundle bundle) {
                                try {
                                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                    StrictMode.setThreadPolicy(policy);
                                    // The request is rebuilt to pick up the refreshed context ID,
                                    // and it reads the url field set by the latest load().
                                    Request retryRequest = new Request.Builder()
                                            .url(url)
                                            .get()
                                            .addHeader("Content-Type", "application/json")
                                            .addHeader("X-Personalizer-Context-ID", AppConfig.config.contextId)
                                            .build();
                                    Response re = client.newCall(retryRequest).execute();
                                    // A non-2xx retry response or an exception is reported
                                    // to the subscriber as an error.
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
                    }else if(!handled) {
                        // This handles non-2xx statuses other than 401, and 2xx bodies that do not
                        // parse.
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
     * An empty product list still returns params, with REQUEST_STATUS false and no new list. Null
     * is returned only for an empty body or an exception, and exceptions are also reported through
     * ErrorReportTask.
     */
    public Bundle parseResponse(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                // A body that is a JSON object rather than an array throws here and ends in the
                // catch.
                JSONArray productsJSON = new JSONArray(response);
                ArrayList<ProductModel> products = new ArrayList<>();
                if (productsJSON.length() > 0) {
                    ProductParser parser = ProductParser.getInstance(context);
                    for (int i = 0; i < productsJSON.length(); i++) {
                        ProductModel productModel = parser.parseProduct(productsJSON.getJSONObject(i), contextId);
                        if (productModel != null)
                            products.add(productModel);
                    }
                }
                if (products.size() > 0) {
                    params.putParcelableArrayList(context.getString(StringIds.productsKey), products);
                    params.putBoolean("REQUEST_STATUS", true);
                } else {
                    params.putBoolean("REQUEST_STATUS", false);
                }
                return params;
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReportTask(context,e, AppConfig.shopInfo.getApp_id(),"",getClass().getSimpleName()).execute();
        }
        return null;
    }

}
