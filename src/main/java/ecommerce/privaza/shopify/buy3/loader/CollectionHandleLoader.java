/*
 * Only the first step happens in this class. loadByHandle sends a query for the collection with
 * that handle and enqueues it on the ClientFactory's handler. Once the id is known,
 * handleIdResponse hands the model, cursor and callback to the CollectionProductsLoader built in
 * the constructor. Any failure before that point goes to callback.onError, so the callback hears
 * either an error from here or whatever the products loader reports.
 */
package ecommerce.privaza.shopify.buy3.loader;

import android.content.Context;

import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.GraphClient;
import com.shopify.buy3.QueryGraphCall;
import com.shopify.buy3.Storefront;
import com.shopify.buy3.Storefront.QueryRoot;

import ecommerce.privaza.shopify.buy3.callback.Callbacks;
import ecommerce.privaza.shopify.buy3.convert.ClientFactory;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ProductModel;

/**
 * Loads a page of products of a collection known only by its handle: the handle is resolved to
 * the collection's id first, then the page is loaded by id as CollectionProductsLoader does, so
 * the ConfigModel in the reply carries the id (object1) for the pages after it.
 */
public final class CollectionHandleLoader {
    private final ClientFactory threadHelper;
    private final GraphClient client;
    private final CollectionProductsLoader productsLoader;

    /**
     * The context, shop domain and firstPageOnly flag go only to the inner
     * CollectionProductsLoader; this class itself uses just the handler and the client.
     */
    public CollectionHandleLoader(ClientFactory threadHelper, GraphClient client, Context context, String shopDomain, boolean firstPageOnly) {
        this.threadHelper = threadHelper;
        this.client = client;
        this.productsLoader = new CollectionProductsLoader(threadHelper, client, context, shopDomain, firstPageOnly);
    }

    public Callbacks.TagCallback loadByHandle(final String handle, final ConfigModel model, final String cursor,
                                              final Callbacks.QuadResponseCallback<ArrayList<ProductModel>, String, Boolean, ConfigModel> callback) {
        // This first request fetches no products; model and cursor are held in the lambda until
        // the id comes back.
        QueryGraphCall call = client.queryGraph(Storefront.query(rootQuery -> rootQuery.collection(args -> args.handle(handle), collectionQuery -> collectionQuery.handle())));
        call.enqueue(threadHelper.getCallbackHandler(), response -> handleIdResponse(model, cursor, callback, response));
        return call::cancel;
    }

    private Unit handleIdResponse(ConfigModel model, String cursor, Callbacks.QuadResponseCallback<ArrayList<ProductModel>, String, Boolean, ConfigModel> callback, GraphCallResult<? extends QueryRoot> response) {
        // On a transport failure, the Failure's error goes to onError and no products are
        // requested.
        if (!(response instanceof GraphCallResult.Success)) {
            callback.onError(((GraphCallResult.Failure) response).getError());
            return Unit.INSTANCE;
        }
        GraphCallResult.Success success = (GraphCallResult.Success) response;
        // Only the first GraphQL error's message is passed on, wrapped in a Throwable; if the
        // reply flags errors but the list is null or empty, onError receives null.
        if (success.getResponse().getHasErrors()) {
            List errors = success.getResponse().getErrors();
            callback.onError(errors != null && errors.size() > 0 ? new Throwable(((com.shopify.graphql.support.Error) errors.get(0)).message()) : null);
            return Unit.INSTANCE;
        }
        QueryRoot result = (QueryRoot) success.getResponse().getData();
        // A missing data root, collection or id all end the same way, with a Throwable whose
        // message is empty.
        if (result == null || result.getCollection() == null || result.getCollection().getId() == null) {
            // No collection has this handle.
            callback.onError(new Throwable(""));
            return Unit.INSTANCE;
        }
        String collectionId = result.getCollection().getId().toString().replace("gid://shopify/Collection/", "");
        // The fourth argument is left null here; from this point on, results and errors come from
        // loadCollection, not from this class.
        productsLoader.loadCollection(collectionId, model, cursor, null, callback);
        return Unit.INSTANCE;
    }
}
