package ecommerce.privaza.shopify.buy3.loader;

import android.content.Context;

import com.shopify.buy3.GraphClient;

import ecommerce.privaza.shopify.buy3.callback.Callbacks;
import ecommerce.privaza.shopify.buy3.convert.ClientFactory;

import privaza.android.baselib.model.ConfigModel;

/**
 * Loads the full details of a product a list shows only in part (its handle and variants), with
 * images sized to the width the list asks for; the query is ProductFetcher's.
 */
public final class ProductDetailLoader {

    private final ProductFetcher fetcher;

    public ProductDetailLoader(ClientFactory threadHelper, GraphClient client, Context context, String shopDomain) {
        this.fetcher = new ProductFetcher(threadHelper, client, context, shopDomain);
    }

    public Callbacks.TagCallback fetchProduct(final String productId, final ConfigModel config, int imageWidth, final Callbacks.SingleCallback callback) {
        return fetcher.fetchProduct(productId, config, imageWidth, callback);
    }
}
