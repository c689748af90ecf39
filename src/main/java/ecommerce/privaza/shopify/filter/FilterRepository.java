/*
 * Fetches the filters defined on a named collection through the Storefront GraphQL client and maps
 * the reply to a list of FilterModel through StorefrontMapper.
 */
package ecommerce.privaza.shopify.filter;

import com.shopify.buy3.GraphClient;

import ecommerce.privaza.shopify.buy3.query.FilterDefinition;
import ecommerce.privaza.shopify.buy3.repository.ClientException;
import ecommerce.privaza.shopify.buy3.repository.CollectionApi;
import ecommerce.privaza.shopify.buy3.convert.StorefrontMapper;
import ecommerce.privaza.shopify.buy3.model.UserMessageError;

import io.reactivex.Single;
import io.reactivex.SingleSource;

import java.util.List;

import privaza.android.baselib.model.FilterModel;

public class FilterRepository {

    private final CollectionApi shopifyClient;

    public FilterRepository(GraphClient shopifyClient) {
        this.shopifyClient = new CollectionApi(shopifyClient);
    }

    public Single<List<FilterModel>> fetchFilters(String collectionName) {
        return this.shopifyClient.getCollection(collectionName, new FilterDefinition())
                .map(StorefrontMapper::createFilters)
                .onErrorResumeNext(e -> mapError(e));
    }

    /**
     * A ClientException is rewrapped as a UserMessageError with the same message. Every other
     * Throwable goes to Single.error unchanged.
     */
    private static SingleSource mapError(Throwable throwable) {
        Throwable e = throwable instanceof ClientException ? new UserMessageError(throwable.getMessage()) : throwable;
        return Single.error(e);
    }

}
