/*
 * Loads one collection by its numeric id and asks for its handle and the filters on its first 10
 * products. The public method turns the id into a Storefront global id, then the private helpers
 * fill in, step by step, the collection argument, the products connection, and the filter
 * selection from the caller's query definition. The request runs on Schedulers.io.
 */
package ecommerce.privaza.shopify.buy3.repository;

import com.shopify.buy3.GraphClient;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import ecommerce.privaza.shopify.buy3.ObservableQueries;
import ecommerce.privaza.shopify.buy3.convert.Preconditions;
import ecommerce.privaza.shopify.common.GetConfigHandlerNew;

public class CollectionApi {

  private final GraphClient graphClient;

  public CollectionApi(final GraphClient graphClient) {
    this.graphClient = Preconditions.checkNotNull(graphClient, "graphClient == null");
  }

  /**
   * Emits the collection for categoryId; a blank id fails at once, before any request is made.
   */
  public io.reactivex.Single<Storefront.Collection> getCollection(String categoryId, Storefront.FilterQueryDefinition queryDef) {
    Preconditions.checkNotBlank(categoryId, "Category id can't be empty");
    categoryId = "gid://shopify/Collection/" + categoryId;
    categoryId = categoryId.trim();

    ID id = new ID(categoryId);

    return ObservableQueries.query(graphClient.queryGraph(Storefront.query(GetConfigHandlerNew.INSTANCE.getIncontextDirective(),
            queryRoot -> collectionQuery(id, queryDef, queryRoot))))
            .map(Storefront.QueryRoot::getCollection)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io());
  }

  private static void collectionQuery(ID id, Storefront.FilterQueryDefinition queryDef, Storefront.QueryRootQuery queryRoot) {
    queryRoot.collection(idArg -> setCollectionId(id, idArg),
            collectionQuery -> collectionProductsQuery(queryDef, collectionQuery));
  }

  private static void setCollectionId(ID id, Storefront.QueryRootQuery.CollectionArguments idArg) {
    idArg.id(id);
  }

  private static void collectionProductsQuery(Storefront.FilterQueryDefinition queryDef, Storefront.CollectionQuery collectionQuery2) {
    // Only the first 10 products are requested, as set in setProductsFirst, and queryDef selects
    // the filter fields on that connection.
    collectionQuery2.handle().products(args -> setProductsFirst(args),
    productConnectionQuery -> productConnectionFilters(queryDef, productConnectionQuery));
  }

  private static void setProductsFirst(Storefront.CollectionQuery.ProductsArguments args) {
    args.first(10);
  }

  private static void productConnectionFilters(Storefront.FilterQueryDefinition queryDef, Storefront.ProductConnectionQuery productConnectionQuery) {
    productConnectionQuery.filters(queryDef);
  }

}
