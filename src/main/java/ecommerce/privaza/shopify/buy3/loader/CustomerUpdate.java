/*
 * Sends the Storefront customerUpdate mutation with an access token and a CustomerUpdateInput, and
 * reports the outcome to a ValueCallback2. The mutation selects the updated customer through
 * CustomerDefinition, plus each customer user error's field, message and code. The handler treats
 * a transport failure, GraphQL errors, a returned customer and user errors as separate cases. For
 * the error cases, it fills a ResponseModel with the first message and, for user errors, the first
 * code's enum name. As with the loaders, the call is enqueued on the ClientFactory handler and can
 * be cancelled through the returned TagCallback.
 */
package ecommerce.privaza.shopify.buy3.loader;

import com.shopify.buy3.Storefront;

import ecommerce.privaza.shopify.buy3.callback.Callbacks;
import ecommerce.privaza.shopify.buy3.convert.ClientFactory;
import ecommerce.privaza.shopify.buy3.query.CustomerDefinition;

import java.util.List;

import kotlin.Unit;

import privaza.android.baselib.model.ResponseModel;

public final class CustomerUpdate {
    private final ClientFactory threadHelper;
    private final com.shopify.buy3.GraphClient client;

    public CustomerUpdate(ClientFactory threadHelper, com.shopify.buy3.GraphClient client) {
        this.threadHelper = threadHelper;
        this.client = client;
    }

    private static void selectCustomerFields(Storefront.CustomerUpdatePayloadQuery query) {
        // User errors are requested next to the customer because a rejected update returns its
        // reasons in that list rather than as GraphQL errors.
        query.customer(new CustomerDefinition()).customerUserErrors(errorQuery -> selectUserErrorFields(errorQuery));
    }

    private static void selectUserErrorFields(Storefront.CustomerUserErrorQuery query) {
        query.field().message().code();
    }

    private static void addCustomerUpdateMutation(String accessToken, Storefront.CustomerUpdateInput input, Storefront.MutationQuery query) {
        query.customerUpdate(accessToken, input, payloadQuery -> selectCustomerFields(payloadQuery));
    }

    public Callbacks.TagCallback updateCustomer(
            String accessToken,
            Storefront.CustomerUpdateInput input,
            final Callbacks.ValueCallback2<Storefront.Customer> callback
    ) {
        // The access token string goes straight into the mutation arguments; the input object is
        // sent as the caller built it.
        com.shopify.buy3.MutationGraphCall call = client.mutateGraph(Storefront.mutation(query -> addCustomerUpdateMutation(accessToken, input, query)));
        call.enqueue(threadHelper.getCallbackHandler(), response -> handleUpdateResponse(callback, response));
        return call::cancel;
    }

    /**
     * Static because it reads no instance state; each branch returns right after it calls the
     * callback, so the callback fires exactly once.
     */
    private static Unit handleUpdateResponse(Callbacks.ValueCallback2<Storefront.Customer> callback, com.shopify.buy3.GraphCallResult<? extends Storefront.Mutation> response) {
        ResponseModel responseModel = new ResponseModel();
        if (!(response instanceof com.shopify.buy3.GraphCallResult.Success)) {
            callback.onFailure(((com.shopify.buy3.GraphCallResult.Failure) response).getError(), null);
            return Unit.INSTANCE;
        }

        com.shopify.buy3.GraphCallResult.Success success = (com.shopify.buy3.GraphCallResult.Success) response;
        if (success.getResponse().getHasErrors()) {
            List errors = success.getResponse().getErrors();
            if (errors != null && errors.size() > 0) {
                // The first GraphQL error message is sent both in the Throwable and in the
                // ResponseModel, so callers can read it from either one.
                responseModel.setResponse(((com.shopify.graphql.support.Error) errors.get(0)).message());
                callback.onFailure(new Throwable(((com.shopify.graphql.support.Error) errors.get(0)).message()), responseModel);
            } else {
                callback.onFailure(null, null);
            }
            return Unit.INSTANCE;
        }

        Storefront.Mutation data = (Storefront.Mutation) success.getResponse().getData();
        // A returned customer counts as success and is checked before the user errors, so any user
        // errors sent along with a customer are not reported.
        if (data.getCustomerUpdate().getCustomer() != null) {
            callback.deliver(data.getCustomerUpdate().getCustomer());
            return Unit.INSTANCE;
        }
        List userErrors = data.getCustomerUpdate().getCustomerUserErrors();
        if (userErrors != null && userErrors.size() > 0) {
            // The user error's code is stored as its enum constant name, and the message is stored
            // next to it, for callers that branch on the code.
            responseModel.setResponseCodeString(((Storefront.CustomerUserError) userErrors.get(0)).getCode().name());
            responseModel.setResponse(((Storefront.CustomerUserError) userErrors.get(0)).getMessage());
            callback.onFailure(new Throwable(((Storefront.CustomerUserError) userErrors.get(0)).getMessage()), responseModel);
        } else {
            // With neither a customer nor user errors, both failure arguments are null.
            callback.onFailure(null, null);
        }
        return Unit.INSTANCE;
    }
}
