/*
 * load passes the token straight into the mutation and enqueues it on the ClientFactory's handler.
 * handleTokenResponse then makes the same three checks as AccessTokenCreator: a transport failure
 * goes to onFailure, GraphQL errors go through TokenReplies.reportGraphErrors, and otherwise the
 * payload's token and user errors go through TokenReplies.deliver.
 */
package ecommerce.privaza.shopify.buy3.loader;

import com.shopify.buy3.Storefront;

import ecommerce.privaza.shopify.buy3.callback.Callbacks;
import ecommerce.privaza.shopify.buy3.convert.ClientFactory;

import kotlin.Unit;

/**
 * Signs a customer in from a token the shop issued instead of a password: one
 * customerAccessTokenCreateWithMultipass mutation per call, the access token or the first error
 * going to a ValueCallback2.
 */
public final class AccessTokenLoader {
    private final ClientFactory threadHelper;
    private final com.shopify.buy3.GraphClient client;

    public AccessTokenLoader(ClientFactory threadHelper, com.shopify.buy3.GraphClient client) {
        this.threadHelper = threadHelper;
        this.client = client;
    }

    /**
     * Selects the same token and user-error fields as AccessTokenCreator, but against the
     * multipass payload type.
     */
    private static void selectTokenFields(Storefront.CustomerAccessTokenCreateWithMultipassPayloadQuery query) {
        query.customerAccessToken(tokenQuery -> tokenQuery.accessToken().expiresAt())
                .customerUserErrors(errorQuery -> errorQuery.field().message().code());
    }

    public Callbacks.TagCallback load(
            String token,
            final Callbacks.ValueCallback2<Storefront.CustomerAccessToken> callback
    ) {
        com.shopify.buy3.MutationGraphCall call = client.mutateGraph(Storefront.mutation(query -> query.customerAccessTokenCreateWithMultipass(token, payloadQuery -> selectTokenFields(payloadQuery))));
        call.enqueue(threadHelper.getCallbackHandler(), response -> handleTokenResponse(callback, response));
        // The returned TagCallback is the call's cancel method, so the caller can stop this one
        // request through it.
        return call::cancel;
    }

    private static Unit handleTokenResponse(Callbacks.ValueCallback2<Storefront.CustomerAccessToken> callback, com.shopify.buy3.GraphCallResult<? extends Storefront.Mutation> response) {
        // A result that is not a Success is cast to Failure; its error goes to onFailure with null
        // for the second argument.
        if (!(response instanceof com.shopify.buy3.GraphCallResult.Success)) {
            callback.onFailure(((com.shopify.buy3.GraphCallResult.Failure) response).getError(), null);
            return Unit.INSTANCE;
        }
        com.shopify.buy3.GraphCallResult.Success success = (com.shopify.buy3.GraphCallResult.Success) response;
        // When reportGraphErrors returns true the callback already has its answer and nothing more
        // is done.
        if (TokenReplies.reportGraphErrors(success, callback)) {
            return Unit.INSTANCE;
        }
        // Read only after both error checks pass; customerAccessTokenCreateWithMultipass is the
        // only field this mutation asked for.
        Storefront.CustomerAccessTokenCreateWithMultipassPayload payload = ((Storefront.Mutation) success.getResponse().getData()).getCustomerAccessTokenCreateWithMultipass();
        TokenReplies.deliver(payload.getCustomerAccessToken(), payload.getCustomerUserErrors(), callback);
        return Unit.INSTANCE;
    }
}
