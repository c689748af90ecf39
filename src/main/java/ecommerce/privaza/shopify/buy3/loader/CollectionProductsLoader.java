/*
 * Loads one page of a collection's products from the Storefront GraphQL API and hands them, with
 * paging data and collection details, to a callback. The public entry methods store page size,
 * tags and filters in fields and then reach loadCollection. loadCollection parses the sort order,
 * builds a node query for the collection and enqueues it. handleCollectionResponse later maps each
 * product edge through StorefrontMapper using the tags field, and reports the next cursor,
 * hasNextPage and a fresh ConfigModel. pageSize, tags and filters are instance fields, so a value
 * set by one call stays in force for later calls on the same instance.
 */
package ecommerce.privaza.shopify.buy3.loader;

import android.content.Context;
import android.text.TextUtils;

import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.GraphClient;
import com.shopify.buy3.QueryGraphCall;
import com.shopify.buy3.Storefront;
import com.shopify.buy3.Storefront.Collection;
import com.shopify.buy3.Storefront.CollectionQuery;
import com.shopify.buy3.Storefront.Product;
import com.shopify.buy3.Storefront.ProductCollectionSortKeys;
import com.shopify.buy3.Storefront.ProductEdge;
import com.shopify.buy3.Storefront.ProductFilter;
import com.shopify.buy3.Storefront.QueryRoot;
import com.shopify.graphql.support.Error;
import com.shopify.graphql.support.ID;

import ecommerce.privaza.shopify.buy3.callback.Callbacks;
import ecommerce.privaza.shopify.buy3.convert.ClientFactory;
import ecommerce.privaza.shopify.buy3.convert.EventTracker;
import ecommerce.privaza.shopify.buy3.convert.StorefrontMapper;
import ecommerce.privaza.shopify.buy3.query.ProductVariantLimitQuery;

import ecommerce.privaza.shopify.common.GetConfigHandlerNew;
import ecommerce.privaza.shopify.common.IDutility;
import ecommerce.privaza.shopify.common.ImageQueryGenerator;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.MetaFieldModel;
import privaza.android.baselib.model.ProductModel;

public final class CollectionProductsLoader {
    private final ClientFactory schedulers;
    private final GraphClient client;
    private final Context context;
    private final String shopDomain;
    /**
     * Number of products requested per page; it is 6 until loadCollectionPage overwrites it, and
     * the new value then applies to every later call.
     */
    private int pageSize = 6;
    /**
     * Image size handed to ProductVariantLimitQuery; loadCollection lowers it to 1 when
     * firstPageOnly is set, and nothing raises it again.
     */
    private int imageSize = 250;
    /**
     * Also passed to StorefrontMapper.createProductModel for every product in the response.
     */
    private boolean firstPageOnly;

    public CollectionProductsLoader(ClientFactory schedulers, GraphClient client,
                                    Context context, String shopDomain
            , boolean firstPageOnly) {
        this.schedulers = schedulers;
        this.client = client;
        this.context = context;
        this.shopDomain = shopDomain;
        this.firstPageOnly = firstPageOnly;
    }


    public Callbacks.TagCallback loadCollectionPage(String collectionId,
                                                    ConfigModel configModel,
                                                    String cursor, String sortOrder,
                                                    ArrayList<String> tags, int pageSize,
                                                    Callbacks.QuadResponseCallback<ArrayList<ProductModel>,
                                                            String, Boolean, ConfigModel> callback) {
        // Stored before delegating because the query definition reads the field when it sets how
        // many products to request.
        this.pageSize = pageSize;
        return loadCollectionTagged(collectionId, configModel, cursor,
                sortOrder, tags, callback);
    }

    public Callbacks.TagCallback loadCollectionTagged(String collectionId,
                                                      ConfigModel configModel,
                                                      String cursor, String sortOrder,
                                                      ArrayList<String> tags,
                                                      Callbacks.QuadResponseCallback<ArrayList<ProductModel>,
                                                              String, Boolean, ConfigModel> callback) {
        // Kept in a field because it is read only when the response arrives, in
        // handleCollectionResponse; filters is left as it was, null unless a filtered load set it
        // earlier.
        this.tags = tags;
        return this.loadCollection(collectionId, configModel, cursor,
                sortOrder, callback);
    }

    public Callbacks.TagCallback loadCollectionFiltered(ArrayList<ProductFilter> filters,
                                                        String collectionId,
                                                        ConfigModel configModel,
                                                        String cursor, String sortOrder,
                                                        ArrayList<String> tags,
                                                        Callbacks.QuadResponseCallback<ArrayList<ProductModel>,
                                                                String, Boolean, ConfigModel> callback) {
        // Both go into fields: filters is read when the products arguments are built, and tags is
        // read when the response is mapped.
        this.tags = tags;
        this.filters = filters;
        return this.loadCollection(collectionId, configModel, cursor,
                sortOrder, callback);
    }

    /**
     * A page of the collection's products carrying the given tags, as loadCollectionTagged.
     */
    public Callbacks.TagCallback loadProducts(String collectionId,
                                              ConfigModel configModel,
                                              String cursor, String sortOrder,
                                              ArrayList<String> tags,
                                              Callbacks.QuadResponseCallback<ArrayList<ProductModel>,
                                                      String, Boolean, ConfigModel> callback) {
        return loadCollectionTagged(collectionId, configModel, cursor, sortOrder, tags, callback);
    }

    /**
     * A page of the collection's products narrowed by Storefront product filters, as
     * loadCollectionFiltered.
     */
    public Callbacks.TagCallback loadFilteredProducts(ArrayList<ProductFilter> filters,
                                                      String collectionId,
                                                      ConfigModel configModel,
                                                      String cursor, String sortOrder,
                                                      ArrayList<String> tags,
                                                      Callbacks.QuadResponseCallback<ArrayList<ProductModel>,
                                                              String, Boolean, ConfigModel> callback) {
        return loadCollectionFiltered(filters, collectionId, configModel, cursor, sortOrder, tags, callback);
    }

    /**
     * Sends the query asynchronously and returns at once, and the result reaches callback later
     * through handleCollectionResponse. model must not be null, because its object1 list is read
     * while the query is defined.
     */
    public Callbacks.TagCallback loadCollection(String collectionId,
                                                final ConfigModel model,
                                                final String cursor, String sortOrder,
                                                final Callbacks.QuadResponseCallback<ArrayList<ProductModel>,
                                                        String, Boolean, ConfigModel> callback) {
        ID id = new ID(IDutility.getEndPointwithID("gid://shopify/Collection/", collectionId));
        // Both stay null when sortOrder is empty or has no dash, and are passed on as they are.
        ProductCollectionSortKeys sortKey = null;
        Boolean reverse = null;
        // sortOrder has the form "<sort key>-<direction>"
        if (!TextUtils.isEmpty(sortOrder) && sortOrder.contains("-")) {
            String[] order = sortOrder.split("-");
            // For example "PRICE-DESC" splits into PRICE and DESC, giving sortKey PRICE and
            // reverse true; an unrecognised key such as "FOO-ASC" falls back to TITLE with reverse
            // false.
            if (order[0].equals(ProductCollectionSortKeys.TITLE.toString())) {
                sortKey = ProductCollectionSortKeys.TITLE;
            } else if (order[0].equals(ProductCollectionSortKeys.PRICE.toString())) {
                sortKey = ProductCollectionSortKeys.PRICE;
            } else if (order[0].equals(ProductCollectionSortKeys.CREATED.toString())) {
                sortKey = ProductCollectionSortKeys.CREATED;
            } else if (order[0].equals(ProductCollectionSortKeys.BEST_SELLING.toString())) {
                sortKey = ProductCollectionSortKeys.BEST_SELLING;
            } else if (order[0].equals(ProductCollectionSortKeys.MANUAL.toString())) {
                sortKey = ProductCollectionSortKeys.MANUAL;
            } else {
                sortKey = ProductCollectionSortKeys.TITLE;
            }

            // Any direction other than exactly "DESC" means ascending.
            reverse = order[1].equals("DESC") ? true : false;
        }

        if (firstPageOnly) {
            // With firstPageOnly set, products are requested with image size 1 instead of 250.
            imageSize = 1;
        }


        // Copied into effectively final locals so the anonymous query definition can capture them.
        final ProductCollectionSortKeys finalSortKey = sortKey;
        final Boolean finalReverse = reverse;
        Storefront.CollectionQueryDefinition defination = new Storefront.CollectionQueryDefinition() {
            @Override
            public void define(CollectionQuery q) {
                // Requests the product page plus the collection's handle, title and updatedAt.
                q.products(args -> applyProductsArguments(cursor, finalSortKey, finalReverse, args), connection -> addProductEdges(model, connection))
                        .handle()
                        .title()
                        .updatedAt();

                // Metafields are requested only when model.object1 holds a non-empty list, and
                // that list is passed as the first argument of metafields.
                if (model.object1 != null && ((ArrayList) model.object1).size() > 0) {
                    q.metafields((ArrayList) model.object1, (query) -> addMetafields(query));
                }

            }

            private void applyProductsArguments(String cursor, ProductCollectionSortKeys sortKey, Boolean reverse, Storefront.CollectionQuery.ProductsArguments args) {
                // An empty or null cursor becomes null so the first page is fetched; otherwise at
                // most pageSize products after that cursor are returned.
                args.filters(CollectionProductsLoader.this.filters)
                        .first(CollectionProductsLoader.this.pageSize)
                        .after(TextUtils.isEmpty(cursor) ? null : cursor)
                        .sortKey(sortKey)
                        .reverse(reverse);
            }

            private void addProductEdges(ConfigModel configModel, Storefront.ProductConnectionQuery args) {
                // hasNextPage is the only page info requested; the next cursor is taken from the
                // last edge instead.
                args.pageInfo(pageInfo -> {
                    addPageInfo(pageInfo);
                }).edges(edge -> addProductNode(configModel, edge));
            }

            private void addPageInfo(Storefront.PageInfoQuery q) {
                q.hasNextPage();
            }

            private void addProductNode(ConfigModel configModel, Storefront.ProductEdgeQuery q) {
                // Each edge brings its cursor, which is stored on the mapped ProductModel. It also
                // brings the product fields selected by ProductVariantLimitQuery, built from the
                // image query, imageSize, the object1 list and the context.
                q.cursor()
                        .node(new ProductVariantLimitQuery(ImageQueryGenerator.INSTANCE.getImageQuery(context, shopDomain,
                                -1), imageSize, configModel.object1 != null ? (ArrayList) configModel.object1 : null, context));
            }

            private void addMetafields(Storefront.MetafieldQuery query) {
                query.key()
                        .value()
                        .namespace();
            }


        };
        // The collection is fetched through the root node field by global ID and narrowed to
        // Collection by onCollection.
        Storefront.QueryRootQuery query = Storefront.query(GetConfigHandlerNew.INSTANCE.getIncontextDirective(), (rootQuery) -> {
            addCollectionNode(id, defination, rootQuery);
        });

        QueryGraphCall call = client.queryGraph(query);

        // The result handler runs on the handler supplied by schedulers.
        call.enqueue(schedulers.getCallbackHandler(), (result) -> handleCollectionResponse(collectionId, callback, result));

        // The returned TagCallback cancels the in-flight call when invoked.
        return call::cancel;
    }

    /**
     * Null until loadCollectionFiltered sets it, and passed to the products arguments on every
     * load.
     */
    private ArrayList<ProductFilter> filters = null;

    private static void addCollectionNode(ID id, Storefront.CollectionQueryDefinition defination, Storefront.QueryRootQuery rootQuery) {
        rootQuery.node(id, (q) -> addCollectionQuery(defination, q));
    }

    /**
     * Returns Unit because it serves as the Kotlin lambda passed to enqueue. Each path calls
     * exactly one of onResponse or onError.
     */
    private Unit handleCollectionResponse(String collectionId, final Callbacks.QuadResponseCallback callback, GraphCallResult result) {
        if (result instanceof GraphCallResult.Success) {
            if (!((GraphCallResult.Success) result).getResponse().getHasErrors()) {
                QueryRoot root = (QueryRoot) ((GraphCallResult.Success) result).getResponse().getData();
                // A null node, such as an ID that matches no collection, is reported as an error
                // with an empty message.
                if (root != null && root.getNode() != null) {
                    Collection collection = (Collection) root.getNode();

                    // Defaults used when the connection or its edges are missing: an empty cursor
                    // and hasNextPage true.
                    String cursorNew = "";
                    Boolean hasNextPage = true;
                    ArrayList<ProductModel> productModelArrayList = new ArrayList<>();
                    if (collection.getProducts() != null && collection.getProducts().getEdges() != null) {
                        List<ProductEdge> products = collection.getProducts().getEdges();
                        for (int i = 0; i < products.size(); i++) {
                            if (products.get(i) != null) {
                                Product product = ((ProductEdge) products.get(i)).getNode();
                                // Products for which the mapper returns null are skipped, but the
                                // cursor step below still uses their edge.
                                ProductModel model = StorefrontMapper.createProductModel(context, product, shopDomain, tags, firstPageOnly);
                                if (model != null) {
                                    model.setCursor(products.get(i).getCursor());
                                    productModelArrayList.add(model);
                                }
                            }
                            // The next cursor is the last edge's cursor, whether or not its
                            // product was kept. With three edges it is the cursor at index 2, and
                            // with no edges it stays empty.
                            if (i == products.size() - 1) {
                                cursorNew = products.get(i).getCursor();
                            }
                        }
                        hasNextPage = collection.getProducts().getPageInfo().getHasNextPage();
                    }

                    // A new ConfigModel describes the collection: object1 holds the requested ID
                    // as passed in, object2 the title, object3 the metafields when there are any,
                    // and object4 the handle.
                    ConfigModel configModelNew = new ConfigModel();
                    configModelNew.object1 = collectionId;
                    if (collection.getTitle() != null) {
                        configModelNew.object2 = collection.getTitle();
                    }
                    ArrayList<MetaFieldModel> metaFieldModelsNew = EventTracker.getInstance(context).toMetaFieldModels(collection.getMetafields());
                    if (metaFieldModelsNew != null && metaFieldModelsNew.size() > 0) {
                        configModelNew.object3 = metaFieldModelsNew;
                    }
                    if (collection.getHandle() != null) {
                        configModelNew.object4 = collection.getHandle();
                    }

                    callback.onResponse(productModelArrayList, cursorNew, hasNextPage, configModelNew);

                } else {
                    callback.onError(new Throwable(""));
                }


            } else {
                // Only the first GraphQL error's message is passed on; an error flag with no error
                // list gives onError(null).
                List errorList = ((GraphCallResult.Success) result).getResponse().getErrors();


                if (errorList != null && errorList.size() > 0) {
                    callback.onError(new Throwable(((Error) errorList.get(0)).message()));
                } else {
                    callback.onError(null);
                }
            }

        } else { //failure block
            // A failed call passes its own error through unchanged.
            callback.onError(((GraphCallResult.Failure) result).getError());
        }
        return Unit.INSTANCE;
    }

    /**
     * Set by the tagged and filtered entry methods and read when each product is mapped.
     */
    private ArrayList<String> tags;

    private static void addCollectionQuery(Storefront.CollectionQueryDefinition defination, Storefront.NodeQuery whichNode) {
        whichNode.onCollection(defination);
    }


}
