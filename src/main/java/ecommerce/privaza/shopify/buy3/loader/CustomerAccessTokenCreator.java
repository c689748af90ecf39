package ecommerce.privaza.shopify.buy3.loader;

import com.shopify.buy3.Storefront;

import ecommerce.privaza.shopify.buy3.callback.Callbacks;
import ecommerce.privaza.shopify.buy3.convert.ClientFactory;

/**
 * Gets the first access token of a customer just registered, with the email and password the
 * customer signed up with; the sign-in mutation is AccessTokenCreator's.
 */
public final class CustomerAccessTokenCreator {
    private final AccessTokenCreator creator;

    public CustomerAccessTokenCreator(ClientFactory threadHelper, com.shopify.buy3.GraphClient client) {
        this.creator = new AccessTokenCreator(threadHelper, client);
    }

    public Callbacks.TagCallback createAccessToken(
            Storefront.CustomerAccessTokenCreateInput input,
            final Callbacks.ValueCallback2<Storefront.CustomerAccessToken> callback
    ) {
        return creator.create(input, callback);
    }
}
