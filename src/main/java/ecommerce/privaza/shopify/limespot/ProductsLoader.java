/*
 * Loads full product records for sourceId from the recommendation API and turns the JSON "Items"
 * array into ProductModel objects through ProductParser. fetchProducts does this on the calling
 * thread, and load defers the request until its Observable is subscribed. Both build the same GET
 * URL from AppConfig.config.baseUrl and send the app-wide context ID in AppConfig.config, falling
 * back to the value UserAuthenticator saved in EncryptedPrefs. Parsed products go into the
 * caller's params Bundle and are cached in the products field for getProducts. Only load handles a
 * 401: it authenticates once and repeats the request with the refreshed context ID.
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
import org.json.JSONObject;

import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.EncryptedPrefs;
import privaza.android.baselib.prefs.ErrorReportTask;

public class ProductsLoader {
    private final static String TAG = ProductsLoader.class.getSimpleName();
    private Context context = null;
    /**
     * The caller's Bundle, held by reference. parseResponse adds the product list and
     * REQUEST_STATUS to it, so the caller sees those keys after a load, and keys from one load
     * stay there for the next.
     */
    private Bundle params;
    private String sourceId;
    private String url;
    private String contextId;
    /**
     * The list most recently read back by storeProducts. It is replaced, not merged, on each store
     * and stays null until the first store.
     */
    private ArrayList<ProductModel> products;

    /**
     * The context ID that ProductParser receives is read from params under the contextIdKey
     * string, and a missing key gives an empty ID. A null params is replaced by a fresh Bundle and
     * leaves contextId null.
     */
    public ProductsLoader(Context context, Bundle params, String sourceId) {
        this.context = context;
        this.params = params;
        if (this.params != null) {
            if (params.containsKey((context.getString(StringIds.contextIdKey)))) {
                contextId = params.getString(this.context.getString(StringIds.contextIdKey));
            } else {
                contextId = "";
            }
        } else {
            this.params = new Bundle();
        }
        this.sourceId = sourceId;
    }


    /**
     * Blocking variant, with no 401 handling. Exceptions, non-2xx statuses and unparsable bodies
     * are all swallowed, so the result is whatever storeProducts last stored, or null if it never
     * ran.
     */
    public ArrayList<ProductModel> fetchProducts() {
        try {
            url = AppConfig.config.baseUrl + sourceId;
            url = url + "?fields=Identifier,Title,Price,OriginalPrice,DisplayUrl,ImageUrl,Tags,Active&host=privaza";

            // Example: for sourceId S and ID "123", the URL is baseUrl + S + the fixed field list
            // + "&identifiers=123". An absent or empty ID adds no identifier filter.
            if (params.containsKey("ID")) {
                String ID = params.getString("ID");
                if (!TextUtils.isEmpty(ID))
                    url = url + "&identifiers=" + ID;
            }

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // Connecting, writing and reading each get their own two-minute limit.
            builder.connectTimeout(2, TimeUnit.MINUTES);
            builder.writeTimeout(2, TimeUnit.MINUTES);
            builder.readTimeout(2, TimeUnit.MINUTES);
            final OkHttpClient client = builder.build();
            // The context ID is shared app-wide. When it is empty, it is reloaded from the
            // preference key that UserAuthenticator.parseResponse writes, so an ID issued in an
            // earlier run is reused.
            if (TextUtils.isEmpty(AppConfig.config.contextId)) {
                AppConfig.config.contextId = new EncryptedPrefs(context, context.getPackageName()).getString2("LIMESPOTAUTHENTICATION", "");
            }
            Request request = new Request.Builder()
                    .url(url)
                    .get()
                    .addHeader("Content-Type", "application/json")
                    .addHeader("X-Personalizer-Context-ID", AppConfig.config.contextId)
                    .build();
            // execute() blocks the calling thread until a response arrives or a timeout fires.
            Response response = client.newCall(request).execute();
            if (response.isSuccessful()) {
                String responseString = response.body().string();
                // When parseResponse returns null, storeProducts throws on the null Bundle. The
                // catch then leaves products as it was.
                Bundle bundle = parseResponse(responseString);
                storeProducts(bundle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return getProducts();
    }

    /**
     * The URL, client, request and any preference read are done now, and the network call happens
     * only on subscription, on the subscribing thread. Each new subscription sends the same
     * request again. Results arrive as onNext with the params Bundle, or as onError.
     */
    public Observable<Bundle> load() {
        url = AppConfig.config.baseUrl + sourceId;
        url = url + "?fields=Identifier,Title,Price,OriginalPrice,DisplayUrl,ImageUrl,Tags,Active&host=privaza";

        if (params.containsKey("ID")) {
            String ID = params.getString("ID");
            if (!TextUtils.isEmpty(ID))
                url = url + "&identifiers=" + ID;
        }

        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.connectTimeout(2, TimeUnit.MINUTES);
        builder.writeTimeout(2, TimeUnit.MINUTES);
        builder.readTimeout(2, TimeUnit.MINUTES);
        final OkHttpClient client = builder.build();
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
                    // handled ends up true only for a 2xx response whose body parses to a non-null
                    // Bundle. Its value chooses between re-authentication, a plain error, or
                    // nothing more.
                    boolean handled = false;
                    Response response = client.newCall(request).execute();
                    if (handled=response.isSuccessful()) {
                        String responseString = response.body().string();
                        Bundle bundle = parseResponse(responseString);
                        if(bundle != null) {
                            emitter.onNext(bundle);
                        } else{
                            handled = false;
                        }
                        // This runs after onNext. With a null bundle it throws, and the outer
                        // catch turns that into onError.
                        storeProducts(bundle);
                    }
                    // Context ID rejected: authenticate again, then retry the request once
                    if (!handled&&response.code() == 401) {
                        // authenticate() runs on a new thread and delivers its result on the io
                        // scheduler. onSubscribe and onComplete are empty, so only onNext or
                        // onError decide what happens next.
                        new UserAuthenticator(context).authenticate().observeOn(io.reactivex.schedulers.Schedulers.io()).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).subscribe(new Observer() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Object o) {
                                // The Bundle from authenticate holds only REQUEST_STATUS. The
                                // retry ignores it and relies on the new context ID that
                                // UserAuthenticator.parseResponse put in AppConfig.config.
                                retry((Bundle) o);
                            }

                            @Override
                            public void onError(Throwable e) {
                                // Authentication failures reach the subscriber as an error with an
                                // empty message; the cause is not passed on.
                                emitter.onError(new Throwable(""));
                            }

                            @Override
                            public void onComplete() {

                            }

                            public void retry(Bundle bundle) {
                                try {
                                    StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
                                    StrictMode.setThreadPolicy(policy);
                                    // The request is rebuilt rather than reused so that it carries
                                    // the refreshed AppConfig.config.contextId. It reads the url
                                    // field, which holds the URL from the latest load() on this
                                    // instance, and it reuses the same client.
                                    Request retryRequest = new Request.Builder()
                                            .url(url)
                                            .get()
                                            .addHeader("Content-Type", "application/json")
                                            .addHeader("X-Personalizer-Context-ID", AppConfig.config.contextId)
                                            .build();
                                    Response re = client.newCall(retryRequest).execute();
                                    // A non-2xx retry response is emitted as an error.
                                    if (re.isSuccessful()) {
                                        String responseString = re.body().string();
                                        Bundle bundle_retry = parseResponse(responseString);
                                        if(bundle_retry != null) {
                                            emitter.onNext(bundle_retry);
                                        } else{
                                            emitter.onError(new Throwable(""));
                                        }
                                        // A null bundle_retry throws here after the error was
                                        // emitted, and the exception is not emitted again below.
                                        storeProducts(bundle_retry);
                                    } else {
                                        emitter.onError(new Throwable(""));
                                    }
                                } catch (Exception e) {
                                    // The error is skipped once the subscriber has disposed the
                                    // stream.
                                    if (!emitter.isDisposed()) {
                                        emitter.onError(e);
                                    }
                                }
                            }
                        });
                    }else if(!handled) {
                        // This is reached for non-2xx statuses other than 401.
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
     * Returns the cached list itself, which may be null.
     */
    public ArrayList<ProductModel> getProducts() {
        return products;
    }

    /**
     * The list is read back from the Bundle instead of being passed in. Because parseResponse
     * writes into the long-lived params, a response with no products leaves any earlier list under
     * the key, and that list is stored again.
     */
    void storeProducts(Bundle bundle) {
        products = bundle.getParcelableArrayList(context.getString(StringIds.productsKey));
    }

    /**
     * Expects a JSON object with an "Items" array of product objects. Each item is parsed with
     * contextId, and null results are dropped. It returns params with the list and REQUEST_STATUS
     * true when at least one product remains, and params with REQUEST_STATUS false when none do.
     * For an empty string or any exception it returns null, and an exception is also sent to
     * ErrorReportTask. Example: three items, one of which parses to null, give a list of two and
     * status true.
     */
    public Bundle parseResponse(String response) {
        try {
            if (!TextUtils.isEmpty(response)) {
                // optJSONArray gives null when "Items" is missing or not an array. That leads to
                // the REQUEST_STATUS false branch instead of an exception.
                JSONArray productsJSON = new JSONObject(response).optJSONArray("Items");
                ArrayList<ProductModel> products = new ArrayList<>();
                if (productsJSON != null && productsJSON.length() > 0) {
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
