/*
 * Selects the customer's identity and contact fields and tags. It gets the default address from
 * MailingAddressDefinition and the first 250 addresses from MailingAddressConnectionDefinition.
 */
package ecommerce.privaza.shopify.buy3.query;

import com.shopify.buy3.Storefront;

public final class CustomerDefinition implements Storefront.CustomerQueryDefinition {
    /**
     * Addresses beyond the first 250 are not fetched, because no paging fields are selected.
     */
    private static void addressesArguments(Storefront.CustomerQuery.AddressesArguments arguments) {
        arguments.first(250);
    }

    public CustomerDefinition() {
    }

    @Override
    public void define(Storefront.CustomerQuery query) {
        query.id().firstName().lastName().email().phone().tags().defaultAddress(new MailingAddressDefinition()).addresses((arguments) -> {
            addressesArguments(arguments);
        }, new MailingAddressConnectionDefinition());
    }
}
