/*
 * Fetches a single product by its numeric id through the Storefront node query and converts it to
 * a ProductModel marked as fully detailed. fetchProduct first turns the id into a gid. It builds
 * the image definition from the product screen's settings and the requested width. It wraps both
 * in FullProductQuery with any metafield identifiers from the config, then enqueues the call.
 * handleProductResponse runs on the ClientFactory's callback handler and calls the callback once,
 * with either the model or an error. The returned TagCallback cancels that one call.
 */
package ecommerce.privaza.shopify.buy3.loader;

import android.content.Context;

import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.GraphClient;
import com.shopify.buy3.QueryGraphCall;
import com.shopify.buy3.Storefront;
import com.shopify.buy3.Storefront.QueryRoot;
import com.shopify.buy3.Storefront.QueryRootQuery;
import com.shopify.graphql.support.ID;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.buy3.callback.Callbacks;
import ecommerce.privaza.shopify.buy3.convert.ClientFactory;
import ecommerce.privaza.shopify.buy3.convert.StorefrontMapper;
import ecommerce.privaza.shopify.buy3.query.FullProductQuery;
import ecommerce.privaza.shopify.common.IDutility;
import ecommerce.privaza.shopify.common.ImageQueryGenerator;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ProductModel;

/**
 * Loads one product with all its details (FullProductQuery, product-page images) by its numeric
 * id and maps it to a ProductModel.
 */
public final class ProductFetcher {

    /**
     * These fields are set once in the constructor and shared by every fetch. shopDomain is only
     * passed on to StorefrontMapper.
     */
    private final GraphClient client;
    private final ClientFactory threadHelper;
    private final Context context;
    private final String shopDomain;

    public ProductFetcher(ClientFactory threadHelper, GraphClient client, Context context, String shopDomain) {
        this.threadHelper = threadHelper;
        this.client = client;
        this.context = context;
        this.shopDomain = shopDomain;
    }

    /**
     * config.object1, when set, is the list of metafield identifiers to request. imageWidth sizes
     * the images; -1 keeps the configured size.
     */
    public Callbacks.TagCallback fetchProduct(final String productId, final ConfigModel config, int imageWidth, final Callbacks.SingleCallback callback) {
        ID productGid = new ID(IDutility.getEndPointwithID("gid://shopify/Product/", productId));
        // The image settings are looked up by the product screen's name string, so product-page
        // sizing applies even when a list asks for the product.
        Storefront.ImageQueryDefinition imageQuery = ImageQueryGenerator.INSTANCE.getImageQuery(context, context.getString(AppResources.StringIds.productScreen), imageWidth);
        // When object1 is set it must be an ArrayList. Any other type throws ClassCastException
        // here, before a request is sent.
        FullProductQuery definition = new FullProductQuery(imageQuery, config != null && config.object1 != null ? (ArrayList) config.object1 : null, context);

        // The node lookup can return any type for the gid, and onProduct only selects fields when
        // the node is a Product.
        QueryRootQuery query = Storefront.query(rootQuery -> rootQuery.node(productGid, nodeQuery -> nodeQuery.onProduct(definition)));
        QueryGraphCall call = client.queryGraph(query);
        call.enqueue(threadHelper.getCallbackHandler(), (response) -> handleProductResponse(callback, response));
        return call::cancel;
    }

    private Unit handleProductResponse(Callbacks.SingleCallback callback, GraphCallResult<? extends QueryRoot> response) {
        if (!(response instanceof GraphCallResult.Success)) {
            callback.onError(((GraphCallResult.Failure) response).getError());
            return Unit.INSTANCE;
        }
        GraphCallResult.Success success = (GraphCallResult.Success) response;
        // Top-level GraphQL errors are reported instead of any data. With no error list, the
        // callback gets onError(null), so callers must accept a null Throwable.
        if (success.getResponse().getHasErrors()) {
            List errors = success.getResponse().getErrors();
            if (errors != null && errors.size() > 0) {
                callback.onError(new Throwable(((com.shopify.graphql.support.Error) errors.get(0)).message()));
            } else {
                callback.onError(null);
            }
            return Unit.INSTANCE;
        }
        QueryRoot result = (QueryRoot) success.getResponse().getData();
        // The instanceof check also rejects a null node.
        if (result != null && result.getNode() instanceof Storefront.Product) {
            ProductModel productModel = StorefrontMapper.createProductModel(context, (Storefront.Product) result.getNode(), shopDomain, null, false);
            if (productModel != null) {
                // The model is flagged as built from the full-detail query before it is handed on.
                productModel.setIsAllDetailsAvailable(true);
                callback.onResponse(productModel);
                return Unit.INSTANCE;
            }
        }
        // An unknown id, or a product hidden for this screen, gives no model.
        callback.onError(null);
        return Unit.INSTANCE;
    }
}
