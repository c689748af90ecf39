/*
 * Fetches the shop record from the Storefront API as an RxJava Single that runs on Schedulers.io.
 * Unlike the other query classes here, it builds the query without a GetConfigHandlerNew
 * directive.
 */
package ecommerce.privaza.shopify.buy3.repository;

import com.shopify.buy3.GraphClient;
import com.shopify.buy3.Storefront;

import ecommerce.privaza.shopify.buy3.ObservableQueries;
import ecommerce.privaza.shopify.buy3.convert.Preconditions;

public final class ShopApi {

    private final GraphClient graphClient;

    public ShopApi(final GraphClient graphClient) {
        this.graphClient = Preconditions.checkNotNull(graphClient, "graphClient == null");
    }

    public io.reactivex.Single<Storefront.Shop> getShop(Storefront.ShopQueryDefinition queryDef) {
        Preconditions.checkNotNull(queryDef, "query == null");

        // queryDef alone decides which shop fields come back; the Single emits the shop object
        // from the query root.
        return ObservableQueries.query(graphClient.queryGraph(Storefront.query(queryRootQuery -> shopQuery(queryDef, queryRootQuery))))
                .map(Storefront.QueryRoot::getShop)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io());
    }

    private static void shopQuery(Storefront.ShopQueryDefinition queryDef, Storefront.QueryRootQuery queryRootQuery) {
        queryRootQuery.shop(queryDef);
    }
}
