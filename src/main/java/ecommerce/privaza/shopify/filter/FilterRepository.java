package ecommerce.privaza.shopify.filter;

import com.shopify.buy3.c_2;

import ecommerce.privaza.shopify.buy3.query.FilterDefinition;
import ecommerce.privaza.shopify.buy3.repository.ClientException;
import ecommerce.privaza.shopify.buy3.repository.CollectionApi;
import ecommerce.privaza.shopify.buy3.convert.StorefrontMapper;
import ecommerce.privaza.shopify.buy3.model.UserMessageError;

import io.a.i;
import io.a.m;

import java.util.List;

import privaza.android.baselib.model.FilterModel;

/**
 * Loads a collection's filter definitions through the Storefront client and maps them to
 * FilterModel lists, turning client failures into user-facing errors.
 */
public class FilterRepository {

    private final CollectionApi shopifyClient;

    public FilterRepository(c_2 shopifyClient) {
        this.shopifyClient = new CollectionApi(shopifyClient);
    }

    public i<List<FilterModel>> fetchFilters(String collectionName) {
        return this.shopifyClient.getCollection(collectionName, new FilterDefinition())
                .b(StorefrontMapper::createFilters)
                .c(e -> mapError(e));
    }

    /**
     * A ClientException becomes a UserMessageError carrying the same message; any other throwable
     * passes through unchanged.
     */
    private static m mapError(Throwable throwable) {
        Throwable e = throwable instanceof ClientException ? new UserMessageError(throwable.getMessage()) : throwable;
        return i.a(e);
    }

}
