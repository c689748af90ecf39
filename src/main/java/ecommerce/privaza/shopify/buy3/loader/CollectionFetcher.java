/*
 * Loads a store collection from the Storefront GraphQL API and turns it into a ConfigModel. It can
 * look the collection up by numeric id through the node field, or by handle through the root
 * collection field. Both paths select the handle and, when config.object1 is a non-empty list, the
 * listed metafields with their key, value and namespace. Each call is enqueued with the handler
 * from the ClientFactory, and the method returns a TagCallback that cancels that call. The two
 * response handlers report GraphQL errors, transport failures and a missing collection through
 * onError; otherwise they deliver a model with the id in object1, the metafields in object3 and
 * the handle in object4.
 */
package ecommerce.privaza.shopify.buy3.loader;

import android.content.Context;

import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.GraphClient;
import com.shopify.buy3.QueryGraphCall;
import com.shopify.buy3.Storefront;
import com.shopify.buy3.Storefront.Collection;
import com.shopify.buy3.Storefront.CollectionQuery;
import com.shopify.buy3.Storefront.CollectionQueryDefinition;
import com.shopify.buy3.Storefront.MetafieldQuery;
import com.shopify.buy3.Storefront.NodeQuery;
import com.shopify.buy3.Storefront.QueryRoot;
import com.shopify.buy3.Storefront.QueryRootQuery;
import com.shopify.buy3.Storefront.QueryRootQueryDefinition;
import com.shopify.graphql.support.ID;

import ecommerce.privaza.shopify.buy3.callback.Callbacks;
import ecommerce.privaza.shopify.buy3.convert.ClientFactory;
import ecommerce.privaza.shopify.buy3.convert.EventTracker;
import ecommerce.privaza.shopify.common.IDutility;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.MetaFieldModel;

public final class CollectionFetcher {

    private final GraphClient client;
    /**
     * Only supplies the handler that the enqueued calls deliver their responses on.
     */
    private final ClientFactory threadHelper;
    /**
     * Used only to get the EventTracker instance that converts returned metafields into
     * MetaFieldModel lists.
     */
    private final Context context;

    public CollectionFetcher(ClientFactory threadHelper, GraphClient client, Context context) {
        this.threadHelper = threadHelper;
        this.client = client;
        this.context = context;
    }

    public Callbacks.TagCallback fetchCollectionConfig(final String collectionID, final ConfigModel config, final Callbacks.SingleCallback<ConfigModel> callback) {
        // The global id is built by IDutility from the collection prefix and the caller's id, but
        // the untouched collectionID is what the handler later stores in object1.
        ID collectionGid = new ID(IDutility.getEndPointwithID("gid://shopify/Collection/", collectionID));

        CollectionQueryDefinition definition = new CollectionQueryDefinition() {
            @Override
            public void define(CollectionQuery collectionQuery) {
                collectionQuery.handle();
                // config.object1 must be null or an ArrayList that metafields() accepts; null or
                // an empty list leaves the metafields selection out of the query, so the result's
                // object3 stays unset.
                if (config.object1 != null && ((ArrayList) config.object1).size() > 0) {
                    ArrayList metaFields = ((ArrayList) config.object1);
                    collectionQuery.metafields(metaFields, metafieldQuery -> selectMetafieldFields(metafieldQuery));
                }
            }

            private static void selectMetafieldFields(MetafieldQuery q) {
                q.key().value().namespace();
            }
        };

        // A node lookup returns an interface, so the collection fields have to be requested
        // through the onCollection fragment added by addOnCollection.
        QueryRootQuery query =
                Storefront.query(rootQueryQuery -> addCollectionNode(collectionGid, definition, rootQueryQuery));

        QueryGraphCall call = client.queryGraph(query);
        // The response lambda captures collectionID so the handler can report the id as given
        // rather than the global id.
        call.enqueue(threadHelper.getCallbackHandler(),
                (response) -> handleCollectionIdResponse(collectionID, callback, response));
        // The TagCallback handed back is the call's cancel method, so cancelling it stops this one
        // request.
        return call::cancel;
    }

    private static void addCollectionNode(ID collectionGid, CollectionQueryDefinition definition, QueryRootQuery query) {
        query.node(collectionGid, nodeQueryQuery -> addOnCollection(definition, nodeQueryQuery));
    }

    private static void addOnCollection(CollectionQueryDefinition definition, NodeQuery nodeQueryQuery) {
        nodeQueryQuery.onCollection(definition);
    }

    /**
     * Returns Unit.INSTANCE because the SDK's enqueue callback is a Kotlin function type; the
     * return value carries no meaning.
     */
    private Unit handleCollectionIdResponse(String collectionID, Callbacks.SingleCallback<ConfigModel> callback, GraphCallResult<? extends QueryRoot> response) {
        List errors;
        if (response instanceof GraphCallResult.Success) {
            GraphCallResult.Success success = (GraphCallResult.Success) response;
            // Only the first GraphQL error message is passed on; if the response is flagged with
            // errors but the list is null or empty, onError gets null.
            if (success.getResponse().getHasErrors()) {
                errors = success.getResponse().getErrors();
                if (errors != null && errors.size() > 0) {
                    callback.onError(new Throwable((((com.shopify.graphql.support.Error) errors.get(0)).message())));
                } else {
                    callback.onError(null);
                }
            } else {
                QueryRoot result = (QueryRoot) success.getResponse().getData();
                // A null node means nothing matched the id, and it is reported as onError(null),
                // the same as an error-free but empty response.
                if (result != null && result.getNode() != null) {
                    Collection collection = (Collection) result.getNode();
                    ConfigModel collectionModel = new ConfigModel();
                    // For example, a call with "123" yields object1 = "123", not the global id.
                    collectionModel.object1 = collectionID;
                    if (collection.getHandle() != null) {
                        collectionModel.object4 = collection.getHandle();
                    }
                    // object3 is set only when the converted list is non-empty, so callers must
                    // treat a missing object3 as "no metafields".
                    ArrayList<MetaFieldModel> metaFieldModels = EventTracker.getInstance(context).toMetaFieldModels(collection.getMetafields());
                    if (metaFieldModels != null && metaFieldModels.size() > 0) {
                        collectionModel.object3 = metaFieldModels;
                    }
                    callback.onResponse(collectionModel);
                } else {
                    callback.onError(null);
                }
            }
        } else {
            // Any result that is not a Success is treated as a Failure, and its error is passed on
            // unchanged.
            callback.onError((((GraphCallResult.Failure) response).getError()));

        }
        return Unit.INSTANCE;
    }

    /**
     * Like the id lookup, this query requests the handle and, when config.object1 is non-empty,
     * the listed metafields.
     */
    public Callbacks.TagCallback fetchCollectionConfigByHandle(final String collectionHandle, final ConfigModel config, final Callbacks.SingleCallback<ConfigModel> callback) {

        CollectionQueryDefinition query = new CollectionQueryDefinition() {
            @Override
            public void define(CollectionQuery collectionQuery) {
                collectionQuery.handle();
                if (config.object1 != null && ((ArrayList) config.object1).size() > 0) {
                    ArrayList metaFields = ((ArrayList) config.object1);
                    collectionQuery.metafields(metaFields, metafieldQuery -> metafieldQuery.key().value().namespace());
                }
            }

        };

        // The collection(handle:) root field is used instead of node, so no global id has to be
        // built for this path.
        QueryRootQueryDefinition rootQuery = queryRootQuery -> addCollectionByHandle(collectionHandle, query, queryRootQuery);

        QueryGraphCall call = client.queryGraph(Storefront.query(rootQuery));
        call.enqueue(threadHelper.getCallbackHandler(),
                (response) -> handleCollectionResponse(callback, response));
        return call::cancel;
    }

    private static void addCollectionByHandle(String collectionHandle, CollectionQueryDefinition query, QueryRootQuery queryRootQuery) {
        queryRootQuery.collection(args -> addHandleArgument(collectionHandle, args), query);
    }

    private static void addHandleArgument(String collectionHandle, QueryRootQuery.CollectionArguments args) {
        args.handle(collectionHandle);
    }

    /**
     * Unlike the id handler, this one has no id from the caller, so it reads the id from the
     * returned collection.
     */
    private Unit handleCollectionResponse(Callbacks.SingleCallback<ConfigModel> callback, GraphCallResult<? extends QueryRoot> response) {
        List errors;
        if (response instanceof GraphCallResult.Success) {
            GraphCallResult.Success success = (GraphCallResult.Success) response;
            if (success.getResponse().getHasErrors()) {
                errors = success.getResponse().getErrors();
                if (errors != null && errors.size() > 0) {
                    callback.onError(new Throwable((((com.shopify.graphql.support.Error) errors.get(0)).message())));
                } else {
                    callback.onError(null);
                }
            } else {
                QueryRoot result = (QueryRoot) success.getResponse().getData();
                if (result != null && result.getCollection() != null) {
                    Collection collection = result.getCollection();
                    ConfigModel collectionModel = new ConfigModel();
                    if (collection.getId() != null) {
                        String collID = collection.getId().toString();
                        if (collID.contains("gid://shopify/Collection/")) {
                            collectionModel.object1 = collID.replace("gid://shopify/Collection/", "");
                        } else {
                            collectionModel.object1 = collID;
                        }
                    }
                    // The metafields are converted and kept only when non-empty, as in the id
                    // handler; the handle is then stored in object4 if present.
                    ArrayList<MetaFieldModel> metaFieldModels = EventTracker.getInstance(context).toMetaFieldModels(collection.getMetafields());
                    if (metaFieldModels != null && metaFieldModels.size() > 0) {
                        collectionModel.object3 = metaFieldModels;
                    }
                    if (collection.getHandle() != null) {
                        collectionModel.object4 = collection.getHandle();
                    }
                    callback.onResponse(collectionModel);
                } else {
                    callback.onError(null);
                }
            }
        } else {
            callback.onError((((GraphCallResult.Failure) response).getError()));

        }
        return Unit.INSTANCE;
    }

    /**
     * The collection config by numeric id, as fetchCollectionConfig.
     */
    public Callbacks.TagCallback fetchById(final String collectionID, final ConfigModel config, final Callbacks.SingleCallback<ConfigModel> callback) {
        return fetchCollectionConfig(collectionID, config, callback);
    }

    /**
     * The collection config by handle, as fetchCollectionConfigByHandle.
     */
    public Callbacks.TagCallback fetchByHandle(final String collectionHandle, final ConfigModel config, final Callbacks.SingleCallback<ConfigModel> callback) {
        return fetchCollectionConfigByHandle(collectionHandle, config, callback);
    }
}
