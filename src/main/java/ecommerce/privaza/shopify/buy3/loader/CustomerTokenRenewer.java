/*
 * Sends one customerAccessTokenRenew mutation for each renewToken call through the shared
 * GraphClient. The outcome is delivered on the handler that the ClientFactory supplies.
 * selectTokenFields fixes which payload fields come back, renewToken builds and enqueues the call,
 * and handleRenewResponse sorts the reply into four outcomes: a call failure, top-level GraphQL
 * errors, a renewed token, or a payload with no token. Each path calls the callback once and then
 * returns.
 */
package ecommerce.privaza.shopify.buy3.loader;

import com.shopify.buy3.Storefront;

import ecommerce.privaza.shopify.buy3.callback.Callbacks;
import ecommerce.privaza.shopify.buy3.convert.ClientFactory;
import ecommerce.privaza.shopify.buy3.convert.StorefrontMapper;

import java.util.List;

import kotlin.Unit;

/**
 * Extends a signed-in customer's session: one customerAccessTokenRenew mutation per call. The
 * renewed token goes to onResponse as a Customer.CustomerAccessToken; a refused or failed renewal
 * goes to onError.
 */
public final class CustomerTokenRenewer {
    private final ClientFactory threadHelper;
    private final com.shopify.buy3.GraphClient client;

    public CustomerTokenRenewer(ClientFactory threadHelper, com.shopify.buy3.GraphClient client) {
        this.threadHelper = threadHelper;
        this.client = client;
    }

    /**
     * The mutation asks for the user errors as well as the new token and its expiry. When no token
     * comes back, handleRenewResponse can then report why the renewal was refused.
     */
    private static void selectTokenFields(Storefront.CustomerAccessTokenRenewPayloadQuery query) {
        query.customerAccessToken(tokenQuery -> tokenQuery.accessToken().expiresAt())
                .userErrors(errorQuery -> errorQuery.field().message());
    }

    public Callbacks.TagCallback renewToken(String accessToken, final Callbacks.SingleCallback callback) {
        com.shopify.buy3.MutationGraphCall call = client.mutateGraph(Storefront.mutation(query -> query.customerAccessTokenRenew(accessToken, payloadQuery -> selectTokenFields(payloadQuery))));
        // The reply is handed to the factory's callback handler, so handleRenewResponse and the
        // callback run wherever that handler dispatches.
        call.enqueue(threadHelper.getCallbackHandler(), response -> handleRenewResponse(callback, response));
        // The method reference is bound to this call, so each returned tag cancels only its own
        // request.
        return call::cancel;
    }

    private static Unit handleRenewResponse(Callbacks.SingleCallback callback, com.shopify.buy3.GraphCallResult<? extends Storefront.Mutation> response) {
        // Any result that is not a Success is cast to Failure, and its call error is passed on
        // unchanged.
        if (!(response instanceof com.shopify.buy3.GraphCallResult.Success)) {
            callback.onError(((com.shopify.buy3.GraphCallResult.Failure) response).getError());
            return Unit.INSTANCE;
        }
        com.shopify.buy3.GraphCallResult.Success success = (com.shopify.buy3.GraphCallResult.Success) response;
        if (success.getResponse().getHasErrors()) {
            List errors = success.getResponse().getErrors();
            // Only the first GraphQL error message is kept. A missing or empty error list still
            // gives a Throwable, with an empty message.
            String message = errors != null && errors.size() > 0 ? ((com.shopify.graphql.support.Error) errors.get(0)).message() : "";
            callback.onError(new Throwable(message));
            return Unit.INSTANCE;
        }
        Storefront.CustomerAccessTokenRenewPayload payload = ((Storefront.Mutation) success.getResponse().getData()).getCustomerAccessTokenRenew();
        // A token in the payload is delivered even when user errors are also present.
        if (payload != null && payload.getCustomerAccessToken() != null) {
            callback.onResponse(StorefrontMapper.createCustomerAccessToken(payload.getCustomerAccessToken()));
            return Unit.INSTANCE;
        }
        // No payload, or a payload with no token, falls back to the first user error's message, or
        // an empty message when there are none.
        List<Storefront.UserError> userErrors = payload != null ? payload.getUserErrors() : null;
        callback.onError(new Throwable(userErrors != null && userErrors.size() > 0 ? userErrors.get(0).getMessage() : ""));
        return Unit.INSTANCE;
    }
}
