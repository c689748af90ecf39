/*
 * Selects a page of orders. Each edge has its cursor and a node built by OrderDefinition, and
 * pageInfo reports whether a further page exists.
 */
package ecommerce.privaza.shopify.buy3.query;

import com.shopify.buy3.Storefront;

public final class OrderConnectionDefinition implements Storefront.OrderConnectionQueryDefinition {

    private Storefront.ImageQueryDefinition imageDefinition;

    public OrderConnectionDefinition(Storefront.ImageQueryDefinition imageDefinition) {
        this.imageDefinition = imageDefinition;
    }

    private void orderEdgeFields(Storefront.OrderEdgeQuery query) {
        // A new OrderDefinition is created for each edge, and all of them share the image
        // definition passed to the constructor.
        query.cursor().node(new OrderDefinition(imageDefinition));
    }

    private static void pageInfoFields(Storefront.PageInfoQuery query) {
        query.hasNextPage();
    }

    @Override
    public void define(Storefront.OrderConnectionQuery query) {
        query.edges((q) -> {
            orderEdgeFields(q);
        }).pageInfo((q) -> {
            pageInfoFields(q);
        });
    }
}
