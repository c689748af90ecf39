/*
 * Runs product reads against the Storefront API and returns each as an RxJava Single on
 * Schedulers.io. It covers one product by handle, paged keyword search, products or variants
 * fetched by global id through the nodes root, and recommendations for a product. Each public
 * method builds a Storefront.query with a directive from GetConfigHandlerNew and passes the
 * GraphClient call to ObservableQueries. The private helpers supply the arguments and the field
 * selection, and each pipeline then pulls one field off the query root. The GraphClient from the
 * constructor is the only state.
 */
package ecommerce.privaza.shopify.buy3.repository;

import android.text.TextUtils;

import com.shopify.buy3.GraphClient;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import ecommerce.privaza.shopify.buy3.ObservableQueries;
import ecommerce.privaza.shopify.buy3.convert.Preconditions;
import ecommerce.privaza.shopify.common.GetConfigHandlerNew;

import java.util.List;

public final class ProductApi {

  private final GraphClient graphClient;

  public ProductApi(final GraphClient graphClient) {
    this.graphClient = Preconditions.checkNotNull(graphClient, "graphClient == null");
  }

  /**
   * Looks up a product by handle. If no product matches, extractProduct returns null, and RxJava's
   * map turns that into an error.
   */
  public io.reactivex.Single<Storefront.Product> getProduct(final String handle, Storefront.ProductQueryDefinition queryDef) {

    Preconditions.checkNotNull(handle, "handle == null");
    Storefront.QueryRootQuery query = Storefront.query(GetConfigHandlerNew.INSTANCE.getIncontextDirective(),
            queryRoot1 -> productQuery(handle, queryDef, queryRoot1));
    return ObservableQueries.query(graphClient.queryGraph(query))
            .map(payload -> extractProduct(payload))
            .subscribeOn(io.reactivex.schedulers.Schedulers.io());

  }

  private static void productQuery(String handle, Storefront.ProductQueryDefinition queryDef, Storefront.QueryRootQuery queryRoot1) {
    queryRoot1.product(productQuery -> setProductHandle(handle, productQuery), queryDef);
  }

  private static void setProductHandle(String handle, Storefront.QueryRootQuery.ProductArguments args) {
    args.handle(handle);
  }


  private static Storefront.Product extractProduct(Storefront.QueryRoot payload) {
    return payload.getProduct();
  }


  /**
   * Returns one page of at most limit products matching query; pass the cursor of the last edge
   * from the previous page to get the next page.
   */
  public io.reactivex.Single<Storefront.ProductConnection> searchProducts(
      final String query,
      final String cursor,
      final int limit,
      Storefront.ProductQueryDefinition queryDef) {
    Preconditions.checkNotNull(query, "keyword == null");
    Preconditions.checkNotNull(queryDef, "query == null");

    return ObservableQueries.query(graphClient.queryGraph(Storefront.query(GetConfigHandlerNew.INSTANCE.getIncontextDirective(),
            queryRootQuery -> productsQuery(limit, query, cursor, queryDef, queryRootQuery))))
            .map(payload -> extractProducts(payload))
            .subscribeOn(io.reactivex.schedulers.Schedulers.io());
  }

  private static void productsQuery(int limit, String query, String cursor, Storefront.ProductQueryDefinition queryDef, Storefront.QueryRootQuery queryRootQuery) {
    queryRootQuery.products(pArgs -> {
      setProductsArgs(limit, query, cursor, pArgs);
    }, productConnectionQuery -> productConnectionQuery(queryDef, productConnectionQuery));
  }

  private static void setProductsArgs(int limit, String query, String cursor, Storefront.QueryRootQuery.ProductsArguments pArgs) {
    // An empty or null cursor becomes null, so no after argument is set and the first page is
    // returned. Example: cursor "" with limit 20 returns the first 20 matches.
    pArgs.first(limit).query(query).after(TextUtils.isEmpty(cursor) ? null : cursor);
  }

  private static void productConnectionQuery(Storefront.ProductQueryDefinition queryDef, Storefront.ProductConnectionQuery productConnectionQuery) {
    // hasNextPage and each edge's cursor are requested along with the node fields, so the caller
    // can tell whether to page again and where to resume.
    productConnectionQuery.pageInfo(pageInfoQuery -> requestPageInfo(pageInfoQuery)).edges(productEdgeQueryQuery -> productEdgeQuery(queryDef, productEdgeQueryQuery));
  }

  private static void requestPageInfo(Storefront.PageInfoQuery pageInfoQuery) {
    pageInfoQuery.hasNextPage();
  }

  private static void productEdgeQuery(Storefront.ProductQueryDefinition queryDef, Storefront.ProductEdgeQuery productEdgeQuery) {
    productEdgeQuery.cursor().node(queryDef);
  }

  private static Storefront.ProductConnection extractProducts(Storefront.QueryRoot payload) {
    return payload.getProducts();
  }

  /**
   * Fetches nodes by id with product fields. source must be non-null, because equalsIgnoreCase is
   * called on it. The value "checkout", in any case, selects the shipping directive.
   */
  public io.reactivex.Single<List<Storefront.Node>> getProductNodes(List<ID> ids, Storefront.ProductQueryDefinition queryDef, String source) {
    Preconditions.checkNotNull(ids, "productIds == null");
    Preconditions.checkNotNull(queryDef, "query == null");

    return ObservableQueries.query(
        source.equalsIgnoreCase("checkout") ?
            graphClient.queryGraph(Storefront.query(GetConfigHandlerNew.INSTANCE.getIncontextDirectiveForShipping(), queryRoot -> shippingNodesQuery(ids, queryDef, queryRoot))) :
            graphClient.queryGraph(Storefront.query(GetConfigHandlerNew.INSTANCE.getIncontextDirective(), queryRoot -> nodesQuery(ids, queryDef, queryRoot))))
            .map(Storefront.QueryRoot::getNodes)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io());
  }

  private static void shippingNodesQuery(List list, Storefront.ProductQueryDefinition queryDef, Storefront.QueryRootQuery queryRoot) {
    queryRoot.nodes(list, queryRoot1 -> shippingProductQuery(queryDef, queryRoot1));
  }

  private static void shippingProductQuery(Storefront.ProductQueryDefinition queryDef, Storefront.NodeQuery productQuery) {
    productQuery.onProduct(queryDef);
  }

  private static void nodesQuery(List list, Storefront.ProductQueryDefinition queryDef, Storefront.QueryRootQuery queryRootQuery) {
    queryRootQuery.nodes(list, nodeQueryQuery -> productNodeQuery(queryDef, nodeQueryQuery));
  }

  private static void productNodeQuery(Storefront.ProductQueryDefinition queryDef, Storefront.NodeQuery productQuery) {
    productQuery.onProduct(queryDef);
  }

  /**
   * Emits recommended products for productId; intent is passed as given and is not null-checked.
   */
  public io.reactivex.Single<List<Storefront.Product>> getProductRecommendations(ID productId, Storefront.ProductRecommendationIntent intent, Storefront.ProductQueryDefinition queryDef) {
    Preconditions.checkNotNull(productId, "productIds == null");
    Preconditions.checkNotNull(queryDef, "query == null");

    return ObservableQueries.query(graphClient.queryGraph(Storefront.query(GetConfigHandlerNew.INSTANCE.getIncontextDirective(),
            queryRootQuery -> productRecommendationsQuery(productId, intent, queryDef, queryRootQuery))))
            .map(Storefront.QueryRoot::getProductRecommendations)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io());
  }

  private static void productRecommendationsQuery(ID productId, Storefront.ProductRecommendationIntent intent, Storefront.ProductQueryDefinition queryDef, Storefront.QueryRootQuery queryRootQuery) {
    queryRootQuery.productRecommendations(pArgs ->
                    setRecommendationArgs(productId, intent, pArgs),
            queryDef);
  }

  private static void setRecommendationArgs(ID productId, Storefront.ProductRecommendationIntent intent, Storefront.QueryRootQuery.ProductRecommendationsArguments pArgs) {
    pArgs.productId(productId).intent(intent);
  }

  /**
   * Like getProductNodes, but selects variant fields through onProductVariant and always uses the
   * default directive.
   */
  public io.reactivex.Single<List<Storefront.Node>> getProductVariantNodes(List<ID> variantsIds, Storefront.ProductVariantQueryDefinition queryDef) {
    Preconditions.checkNotNull(variantsIds, "variantId == null");
    Preconditions.checkNotNull(queryDef, "query == null");

    return ObservableQueries.query(graphClient.queryGraph(Storefront.query(GetConfigHandlerNew.INSTANCE.getIncontextDirective(),
            queryRootQuery -> variantNodesQuery(variantsIds, queryDef, queryRootQuery)))
    )
            .map(payload -> extractNodes(payload))
            .subscribeOn(io.reactivex.schedulers.Schedulers.io());
  }

  private static void variantNodesQuery(List variantsIds, Storefront.ProductVariantQueryDefinition queryDef, Storefront.QueryRootQuery queryRootQuery) {
    queryRootQuery.nodes(variantsIds, productQueryQuery -> variantNodeQuery(queryDef, productQueryQuery));
  }

  private static void variantNodeQuery(Storefront.ProductVariantQueryDefinition queryDef, Storefront.NodeQuery productVariantQuery) {
    productVariantQuery.onProductVariant(queryDef);
  }

  private static List<Storefront.Node> extractNodes(Storefront.QueryRoot payload) {
    return payload.getNodes();
  }

}
