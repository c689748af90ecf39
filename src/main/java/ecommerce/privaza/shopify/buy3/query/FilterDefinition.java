/*
 * Selects a search or collection filter's id, label and type, plus for each value its id, input,
 * count and label.
 */
package ecommerce.privaza.shopify.buy3.query;

import com.shopify.buy3.Storefront;

public class FilterDefinition implements Storefront.FilterQueryDefinition {

    @Override
    public void define(Storefront.FilterQuery query) {
        query.id().label().type().values((arg) -> {
            filterValueFields(arg);
        });

    }

    private static void filterValueFields(Storefront.FilterValueQuery query) {
        query.id().input().count().label();
    }
}
