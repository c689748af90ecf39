/*
 * createCustomer builds the customerCreate mutation with selectCustomerFields, enqueues it on the
 * ClientFactory's handler and returns the call's cancel method. handleCreateResponse sends a
 * transport failure to onFailure and lets TokenReplies.reportGraphErrors answer GraphQL errors.
 * Otherwise it passes the payload's customer and user errors to TokenReplies.deliver, the same
 * path AccessTokenCreator uses for tokens.
 */
package ecommerce.privaza.shopify.buy3.loader;

import com.shopify.buy3.Storefront;

import ecommerce.privaza.shopify.buy3.callback.Callbacks;
import ecommerce.privaza.shopify.buy3.convert.ClientFactory;
import ecommerce.privaza.shopify.buy3.query.CustomerDefinition;

import kotlin.Unit;

/**
 * Registers a customer: one customerCreate mutation per call, the new customer (with the fields
 * CustomerDefinition selects) or the first error going to a ValueCallback2.
 */
public final class CustomerCreator {
    private final ClientFactory threadHelper;
    private final com.shopify.buy3.GraphClient client;

    public CustomerCreator(ClientFactory threadHelper, com.shopify.buy3.GraphClient client) {
        this.threadHelper = threadHelper;
        this.client = client;
    }

    /**
     * The customer's fields come from CustomerDefinition, so changing what the new customer
     * carries means changing that class; each user error's field, message and code are also
     * selected for deliver.
     */
    private static void selectCustomerFields(Storefront.CustomerCreatePayloadQuery query) {
        query.customer(new CustomerDefinition())
                .customerUserErrors(errorQuery -> errorQuery.field().message().code());
    }

    public Callbacks.TagCallback createCustomer(
            Storefront.CustomerCreateInput input,
            final Callbacks.ValueCallback2<Storefront.Customer> callback
    ) {
        com.shopify.buy3.MutationGraphCall call = client.mutateGraph(Storefront.mutation(query -> query.customerCreate(input, payloadQuery -> selectCustomerFields(payloadQuery))));
        call.enqueue(threadHelper.getCallbackHandler(), response -> handleCreateResponse(callback, response));
        return call::cancel;
    }

    private static Unit handleCreateResponse(Callbacks.ValueCallback2<Storefront.Customer> callback, com.shopify.buy3.GraphCallResult<? extends Storefront.Mutation> response) {
        // Non-Success results are cast to Failure, and onFailure receives its error and null.
        if (!(response instanceof com.shopify.buy3.GraphCallResult.Success)) {
            callback.onFailure(((com.shopify.buy3.GraphCallResult.Failure) response).getError(), null);
            return Unit.INSTANCE;
        }
        com.shopify.buy3.GraphCallResult.Success success = (com.shopify.buy3.GraphCallResult.Success) response;
        // When reportGraphErrors returns true the callback already has its answer and the payload
        // is left unread.
        if (TokenReplies.reportGraphErrors(success, callback)) {
            return Unit.INSTANCE;
        }
        // The data is cast to Mutation; customerCreate is the one field this mutation asked for.
        Storefront.CustomerCreatePayload payload = ((Storefront.Mutation) success.getResponse().getData()).getCustomerCreate();
        TokenReplies.deliver(payload.getCustomer(), payload.getCustomerUserErrors(), callback);
        return Unit.INSTANCE;
    }
}
