/*
 * Runs a free-text product search against the Storefront GraphQL API and returns up to ten mapped
 * products to a single callback. loadProducts builds a root products query whose arguments and
 * edge fields are filled in by the private helpers, enqueues it and returns a cancel handle.
 * handleProductsResponse maps each edge through StorefrontMapper without tags, and reports an
 * error unless at least one product survives mapping. No cursor or page info is passed back, so
 * results are not paged.
 */
package ecommerce.privaza.shopify.buy3.loader;

import android.content.Context;

import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.GraphClient;
import com.shopify.buy3.QueryGraphCall;
import com.shopify.buy3.Storefront;
import com.shopify.buy3.Storefront.QueryRoot;
import com.shopify.graphql.support.Error;

import ecommerce.privaza.shopify.buy3.callback.Callbacks;
import ecommerce.privaza.shopify.buy3.convert.ClientFactory;
import ecommerce.privaza.shopify.buy3.convert.StorefrontMapper;
import ecommerce.privaza.shopify.buy3.query.ProductVariantLimitQuery;

import ecommerce.privaza.shopify.common.GetConfigHandlerNew;
import ecommerce.privaza.shopify.common.ImageQueryGenerator;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ProductModel;

public final class ProductSearchLoader {

    private final ClientFactory schedulers;
    private final GraphClient client;
    private final Context context;
    private final String shopDomain;
    /**
     * Lowered to 1 on the first loadProducts call when firstPageOnly is set, and never raised
     * again.
     */
    private int imageSize = 250;
    private boolean firstPageOnly;

    public ProductSearchLoader(ClientFactory schedulers,
                               GraphClient client, Context context,
                               String shopDomain, boolean firstPageOnly) {
        this.schedulers = schedulers;
        this.client = client;
        this.context = context;
        this.shopDomain = shopDomain;
        this.firstPageOnly = firstPageOnly;
    }


    /**
     * Returns immediately, and callback fires later from handleProductsResponse. configModel must
     * not be null, since its object1 list is read while the query is built.
     */
    public Callbacks.TagCallback loadProducts(String searchQuery,
                                              ConfigModel configModel,
                                              Callbacks.SingleCallback<List<ProductModel>>
                                                      callback) {

        if (firstPageOnly) {
            imageSize = 1;
        }
        Storefront.QueryRootQuery query = Storefront.
                query(GetConfigHandlerNew.INSTANCE.getIncontextDirective(), (q) -> {
                    addProducts(searchQuery, configModel, q);
                });
        QueryGraphCall call = client.queryGraph(query);
        call.enqueue(schedulers.getCallbackHandler(), (result) -> handleProductsResponse(callback, result));

        return call::cancel;
    }

    private void addProducts(String searchQuery, ConfigModel configModel,
                             Storefront.QueryRootQuery q) {
        q.products((args) -> {
            applyProductsArguments(searchQuery, args);
        }, (edgeQuery) -> {
            addProductEdges(configModel, edgeQuery);
        });
    }

    private static void applyProductsArguments(String searchQuery, Storefront.QueryRootQuery.ProductsArguments args) {
        // Fixed at the first 10 matches, with searchQuery passed unchanged as the Storefront
        // search string.
        args.first(10).query(searchQuery);
    }

    private void addProductEdges(ConfigModel configModel, Storefront.ProductConnectionQuery args) {
        args.edges((query) -> {
            addProductNode(configModel, query);
        });

    }

    private void addProductNode(ConfigModel configModel, Storefront.ProductEdgeQuery q) {
        // Same product selection as the collection loader: the edge cursor plus the
        // ProductVariantLimitQuery fields, built from the image query, imageSize and the object1
        // list.
        q.cursor()
                .node(new ProductVariantLimitQuery(ImageQueryGenerator.INSTANCE.getImageQuery(context, shopDomain,
                        -1), imageSize, configModel.object1 != null ? (ArrayList) configModel.object1 : null, context));

    }

    /**
     * Returns Unit for use as the Kotlin lambda given to enqueue; each path calls exactly one of
     * onResponse or onError.
     */
    private Unit handleProductsResponse(Callbacks.SingleCallback callback, GraphCallResult result) {
        if (result instanceof GraphCallResult.Success) {
            if (!((GraphCallResult.Success) result).getResponse().getHasErrors()) {
                QueryRoot data = (QueryRoot) ((GraphCallResult.Success) result).getResponse().getData();
                // Missing data, a missing products connection or zero edges all end in an error
                // with an empty message.
                if (data != null && data.getProducts() != null && data.getProducts().getEdges() != null && data.getProducts().getEdges().size() > 0) {

                    List<ProductModel> productModels = new ArrayList();
                    for (int i = 0; i < data.getProducts().getEdges().size(); i++) {
                        if (data.getProducts().getEdges().get(i) != null) {
                            Storefront.Product product = ((Storefront.ProductEdge) data.getProducts().getEdges().get(i)).getNode();
                            // Tags are passed as null here, unlike in collection loading.
                            ProductModel productModel = StorefrontMapper.createProductModel(context, product, shopDomain, null, firstPageOnly);
                            if (productModel != null)
                                productModels.add(productModel);
                        }
                    }

                    // If every edge was null or mapped to null, the search is reported as an error
                    // rather than as an empty list.
                    if (!productModels.isEmpty()) {
                        callback.onResponse(productModels);
                    } else {
                        callback.onError(new Throwable(""));
                    }
                } else {
                    callback.onError(new Throwable(""));
                }


            } else {
                // Only the first error's message is forwarded; a flagged response without an error
                // list yields onError(null).
                List errorList = ((GraphCallResult.Success) result).getResponse().getErrors();
                if (errorList != null && errorList.size() > 0) {
                    callback.onError(new Throwable(((Error) errorList.get(0)).message()));
                } else {
                    callback.onError(null);
                }
            }
        } else { //failure block
            // A failed call forwards its own error.
            callback.onError((((GraphCallResult.Failure) result).getError()));
        }
        return Unit.INSTANCE;
    }


}
