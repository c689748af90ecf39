/*
 * Selects the plain mailing address fields, for example the customer's default address, including
 * the formatted area and the province code.
 */
package ecommerce.privaza.shopify.buy3.query;

import com.shopify.buy3.Storefront;

public final class MailingAddressDefinition implements Storefront.MailingAddressQueryDefinition {
    public MailingAddressDefinition() {
    }

    @Override
    public void define(Storefront.MailingAddressQuery query) {
        query.address1().address2().city().company().country().firstName().formattedArea().lastName().province().phone().provinceCode().zip();
    }
}
