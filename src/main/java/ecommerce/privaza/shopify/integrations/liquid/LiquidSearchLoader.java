/*
 * The constructor fixes one request. fetchProducts builds its URL and an HTTP client, and the
 * Observable makes the blocking call when subscribed, on whichever thread the subscriber chooses.
 * A successful body goes to parseProducts, which maps each product through Utils and works out
 * whether more pages remain. Any failure, including an unparsable body, reaches the subscriber as
 * an error.
 */
package ecommerce.privaza.shopify.integrations.liquid;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.R;
import ecommerce.privaza.shopify.data.Utils;

import io.reactivex.Observable;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;

/**
 * Keyword search through the shop's own search page, rendered as JSON by the theme view the
 * integration names (its value) at the integration's URL. The reply lists "products" in the shop's
 * product JSON and the page count ("current_page", "pages").
 */
public class LiquidSearchLoader {
    private final Context context;
    private final IntegrationsModel integrationsModel;
    private final String keyword;
    private final String page;
    private final String tag;
    private final boolean showOutOfStockProducts;

    public LiquidSearchLoader(Context context, IntegrationsModel integrationsModel, String keyword, String page, String tag, boolean showOutOfStockProducts) {
        this.context = context;
        this.integrationsModel = integrationsModel;
        this.keyword = keyword;
        // An empty page falls back to "1". parseProducts also parses this string as the default
        // current page, so a non-numeric page makes parsing fail and the search errors.
        this.page = TextUtils.isEmpty(page) ? "1" : page;
        this.tag = tag;
        this.showOutOfStockProducts = showOutOfStockProducts;
    }

    /**
     * Emits one ConfigModel: the products (object1) and the search status (object2) with the
     * keyword, products_end, TAG and REQUEST_STATUS.
     */
    public Observable<ConfigModel> fetchProducts() {
        // appendQueryParameter encodes each value. For keyword "red shoes" and page 2, the URL
        // gains q=red%20shoes&type=product&view=…&page=2.
        String url = Uri.parse(integrationsModel.getUrl()).buildUpon()
                .appendQueryParameter("q", keyword)
                .appendQueryParameter("type", "product")
                .appendQueryParameter("view", integrationsModel.getValue())
                .appendQueryParameter("page", page)
                .build().toString();
        OkHttpClient client = new OkHttpClient.Builder()
                .connectTimeout(1, TimeUnit.MINUTES)
                .readTimeout(1, TimeUnit.MINUTES)
                .build();
        Request request = new Request.Builder().url(url).get().build();
        return Observable.create(emitter -> {
            try {
                Response response = client.newCall(request).execute();
                // A non-2xx status, a missing body or a parse failure (null from parseProducts)
                // all end in onError with an empty message and no partial result.
                ConfigModel result = response.isSuccessful() && response.body() != null ? parseProducts(response.body().string()) : null;
                if (result != null) {
                    emitter.onNext(result);
                    emitter.onComplete();
                } else {
                    emitter.onError(new Throwable(""));
                }
            } catch (Exception e) {
                emitter.onError(e);
            }
        });
    }

    private ConfigModel parseProducts(String body) {
        try {
            JSONObject root = new JSONObject(body);
            JSONArray productsJson = root.optJSONArray("products");
            ArrayList<ProductModel> products = new ArrayList<>();
            if (productsJson != null) {
                Utils utils = new Utils(context);
                String category = context.getString(AppResources.StringIds.type_search);
                for (int i = 0; i < productsJson.length(); i++) {
                    // The third argument is the inverse of the show-out-of-stock setting; products
                    // the mapper returns as null are left out.
                    ProductModel product = utils.getProductFromJSONObject(productsJson.getJSONObject(i), category, !showOutOfStockProducts);
                    if (product != null) {
                        products.add(product);
                    }
                }
            }
            // A missing current_page means the requested page, and a missing pages means this page
            // is the last. Example: current_page 2 of pages 3 leaves products_end false; 3 of 3,
            // or an empty product list on any page, sets it true.
            int currentPage = root.optInt("current_page", Integer.parseInt(page));
            int pages = root.optInt("pages", currentPage);
            JSONObject status = new JSONObject();
            status.put(context.getString(R.string.keywords), keyword);
            status.put("products_end", products.isEmpty() || currentPage >= pages);
            status.put("TAG", tag);
            status.put("REQUEST_STATUS", true);
            ConfigModel configModel = new ConfigModel();
            configModel.object1 = products;
            configModel.object2 = status;
            return configModel;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
