/*
 * Selects the address connection as edges and then nodes, with no cursor or page info. Each node
 * requests the same address fields as MailingAddressDefinition.
 */
package ecommerce.privaza.shopify.buy3.query;

import com.shopify.buy3.Storefront;

public final class MailingAddressConnectionDefinition implements Storefront.MailingAddressConnectionQueryDefinition {
    private static void edgeFields(Storefront.MailingAddressEdgeQuery query) {
        query.node((q) -> {
            addressFields(q);
        });
    }

    /**
     * This list duplicates MailingAddressDefinition.define, so a field added there must also be
     * added here to keep both selections alike.
     */
    private static void addressFields(Storefront.MailingAddressQuery query) {
        query.address1().address2().city().company().country().firstName().formattedArea().lastName().province().phone().provinceCode().zip();
    }

    public MailingAddressConnectionDefinition() {
    }

    @Override
    public void define(Storefront.MailingAddressConnectionQuery query) {
        query.edges((q) -> {
            edgeFields(q);
        });
    }
}
