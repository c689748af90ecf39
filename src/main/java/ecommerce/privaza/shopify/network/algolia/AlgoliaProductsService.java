/*
 * Builds GET requests against the url an IntegrationsModel holds, runs them on one shared
 * OkHttpClient and turns the JSON reply into a ConfigModel. The fetch and search methods differ
 * only in the query parameters they append. request wraps each call in an Observable that records
 * the Call in calls, so dispose can cancel it. parse groups variant hits into products.
 * filterResponse is state set from outside; it is attached unchanged to every parsed result, so it
 * must already be set when a reply is parsed to be included.
 */
package ecommerce.privaza.shopify.network.algolia;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

/**
 * Reads products from the Algolia search integration, through the url the integration names:
 * collection listings (merchandised or not) and keyword searches. Each call emits a ConfigModel:
 * object1 the products, object2 {REQUEST_STATUS, TAG (the next cursor), products_end}, object3 the
 * filter response the screen last loaded. Hits are variants; hits of one product become one
 * ProductModel with those variants.
 */
public class AlgoliaProductsService {

    /**
     * One instance is created lazily under the class lock in getInstance, so every caller shares
     * the client, the list of calls and filterResponse.
     */
    private static AlgoliaProductsService instance;
    private final OkHttpClient client = new OkHttpClient();
    /**
     * Calls in flight, guarded by locking the list itself, because requests run on whatever thread
     * subscribes while dispose may run on another.
     */
    private final ArrayList<Call> calls = new ArrayList<>();
    /**
     * Never cleared here: a value set for one screen is attached to later results until it is
     * replaced.
     */
    private JSONObject filterResponse;

    public static synchronized AlgoliaProductsService getInstance() {
        if (instance == null) {
            instance = new AlgoliaProductsService();
        }
        return instance;
    }

    public void setFilterResponse(JSONObject filterResponse) {
        this.filterResponse = filterResponse;
    }

    /**
     * Products of a collection in the merchandised order the integration keeps for it.
     */
    public Observable<ConfigModel> fetchMerchandiseProducts(Context context, String collectionId, String handle, String sortOrder,
                                                            IntegrationsModel integrationsModel, String version, String channelId, int limit) {
        // Uri.Builder percent-encodes every appended value, so a handle or sort order containing
        // spaces or symbols stays one parameter.
        Uri.Builder uri = base(integrationsModel)
                .appendQueryParameter("collection_id", collectionId)
                .appendQueryParameter("collection_handle", handle)
                .appendQueryParameter("sort", sortOrder)
                .appendQueryParameter("merchandise", "true")
                .appendQueryParameter("version", version)
                .appendQueryParameter("channel_id", channelId)
                .appendQueryParameter("limit", String.valueOf(limit));
        return request(uri.build().toString());
    }

    /**
     * Products of a collection; distinctProduct asks for one hit per product.
     */
    public Observable<ConfigModel> fetchProducts(Context context, String collectionId, String handle, String sortBy,
                                                 IntegrationsModel integrationsModel, String distinctProduct, String sourceScreen, int limit) {
        // distinctProduct and sourceScreen are sent as the text given; only limit is converted,
        // e.g. 20 becomes "20".
        Uri.Builder uri = base(integrationsModel)
                .appendQueryParameter("collection_id", collectionId)
                .appendQueryParameter("collection_handle", handle)
                .appendQueryParameter("sort", sortBy)
                .appendQueryParameter("distinct", distinctProduct)
                .appendQueryParameter("source", sourceScreen)
                .appendQueryParameter("limit", String.valueOf(limit));
        return request(uri.build().toString());
    }

    /**
     * One page of a keyword search; the cursor is the TAG of the page before ("" for the first),
     * the filters the screen's "filter.id=value&..." string.
     */
    public Observable<ConfigModel> searchProducts(Context context, String keyword, IntegrationsModel integrationsModel,
                                                  String cursor, String sourceScreen, String filters) {
        // The keyword is encoded by the builder, e.g. "red shoe" is sent as q=red%20shoe; the
        // cursor for the next page comes from the TAG that parse produced.
        String url = base(integrationsModel)
                .appendQueryParameter("q", keyword)
                .appendQueryParameter("cursor", cursor)
                .appendQueryParameter("source", sourceScreen)
                .build().toString();
        // The filters are appended raw because they are already a query string. q is always added,
        // so the url contains "?" and the filters join with "&", e.g. "...&source=s" plus
        // "color=red" gives "...&source=s&color=red".
        if (!TextUtils.isEmpty(filters)) {
            url = url + (url.contains("?") ? "&" : "?") + filters;
        }
        return request(url);
    }

    /**
     * Cancels the calls still running; their observers get onError.
     */
    public void dispose() {
        // Cancelling makes call.execute throw inside request, whose finally block removes the call
        // again; the list has already been cleared, so that removal finds nothing.
        synchronized (calls) {
            for (Call call : calls) {
                call.cancel();
            }
            calls.clear();
        }
    }

    private Uri.Builder base(IntegrationsModel integrationsModel) {
        // The integration's url is used as it stands, keeping any query it already has; the
        // appended parameters follow it.
        return Uri.parse(integrationsModel.getUrl()).buildUpon();
    }

    /**
     * The call runs only on subscribe, on the subscribing thread.
     */
    private Observable<ConfigModel> request(String url) {
        return Observable.create(emitter -> {
            // A new Call is made per subscription, so subscribing twice sends two requests.
            Call call = client.newCall(new Request.Builder().url(url).get().build());
            synchronized (calls) {
                calls.add(call);
            }
            // try-with-resources closes the response and its body whether parsing succeeds or
            // throws.
            try (Response response = call.execute()) {
                if (!response.isSuccessful()) {
                    // A non-2xx reply becomes an error carrying the code, e.g. "HTTP 404"; its
                    // body is not parsed.
                    throw new Exception("HTTP " + response.code());
                }
                ConfigModel configModel = parse(new JSONObject(response.body().string()));
                // If the subscriber has already disposed, the parsed result is dropped.
                if (!emitter.isDisposed()) {
                    emitter.onNext(configModel);
                    emitter.onComplete();
                }
            } catch (Exception e) {
                if (!emitter.isDisposed()) {
                    // Errors after disposal are dropped here rather than passed to the emitter,
                    // which would send them to RxJava's global error handler.
                    emitter.onError(e);
                }
            } finally {
                synchronized (calls) {
                    // Removal in finally keeps finished and failed calls out of the list that
                    // dispose walks.
                    calls.remove(call);
                }
            }
        });
    }

    private ConfigModel parse(JSONObject response) throws Exception {
        JSONArray hits = response.optJSONArray("hits");
        // LinkedHashMap keeps products in the order of their first hit, so the order the search
        // returned survives the grouping.
        Map<String, ProductModel> products = new LinkedHashMap<>();
        Gson gson = new Gson();
        // A reply without "hits" gives an empty product list that is still marked successful.
        for (int i = 0; hits != null && i < hits.length(); i++) {
            JSONObject hit = hits.getJSONObject(i);
            // Hits are grouped by "id"; a hit without one gets "", and all such hits fold into one
            // product.
            String productId = hit.optString("id");
            ProductModel product = products.get(productId);
            if (product == null) {
                product = new ProductModel();
                product.setProduct_id(productId);
                product.setTitle(hit.optString("title"));
                product.setProductHandle(hit.optString("handle"));
                product.setProduct_type(hit.optString("product_type"));
                product.setVendor(hit.optString("vendor"));
                JSONArray tags = hit.optJSONArray("tags");
                if (tags != null) {
                    ArrayList<String> tagList = new ArrayList<>();
                    for (int t = 0; t < tags.length(); t++) {
                        tagList.add(tags.optString(t));
                    }
                    product.setTags(TextUtils.join(",", tagList));
                }
                // isNull is true both for a missing image and for a JSON null, so either leaves
                // the product without image info.
                if (!hit.isNull("image")) {
                    ImageInfo imageInfo = new ImageInfo();
                    imageInfo.setSrc(hit.optString("image"));
                    imageInfo.setOriginalSrc(hit.optString("image"));
                    product.setImageInfo(imageInfo);
                }
                // Starts out of stock; any available variant below clears this, so a product is in
                // stock when at least one of its hits is.
                product.setIsOutOfStock(true);
                product.setPublished_at("Integration");
                products.put(productId, product);
            }
            Variant variant = new Variant();
            variant.setVariants_Id(hit.optString("objectID"));
            variant.setProduct_id(productId);
            variant.setTitle(hit.optString("variant_title"));
            variant.setPrice((float) hit.optDouble("price", 0));
            // Without compare_at_price, the original price equals the price, e.g. a hit with only
            // price 19.5 sets both to 19.5.
            variant.setOriginal_price((float) hit.optDouble("compare_at_price", hit.optDouble("price", 0)));
            // A hit without inventory_available counts as available (default 1); a value of 0 or
            // less sets the variant's quantity check and leaves the product flag untouched.
            boolean available = hit.optInt("inventory_available", 1) > 0;
            variant.setQuantityCheck(!available);
            // The position is the variant's index within its product, 0 for the product's first
            // hit.
            variant.setPosition(product.getVariantList().size());
            product.getVariantList().add(variant);
            if (available) {
                product.setIsOutOfStock(false);
            }
        }
        ArrayList<ProductModel> productList = new ArrayList<>();
        for (ProductModel product : products.values()) {
            // Serialized only after every hit is grouped, so the stored JSON includes all variants
            // of the product.
            product.setJsonObject(gson.toJson(product));
            productList.add(product);
        }
        ConfigModel configModel = new ConfigModel();
        JSONObject status = new JSONObject();
        status.put("REQUEST_STATUS", true);
        // A missing or empty next_cursor marks the last page: TAG is "" and products_end is true.
        String nextCursor = response.optString("next_cursor", "");
        status.put("TAG", nextCursor);
        status.put("products_end", TextUtils.isEmpty(nextCursor));
        configModel.object1 = productList;
        configModel.object2 = status;
        // filterResponse is read when the reply is parsed, after the network call, not when the
        // request was built.
        configModel.object3 = filterResponse;
        return configModel;
    }
}
