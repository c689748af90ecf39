/*
 * Fetches the customer for an access token held in the app's own Customer.CustomerAccessToken
 * model and maps the result into that Customer model. fetchCustomer queries the customer field
 * with the CustomerDefinition selection and enqueues it on the ClientFactory handler. The token is
 * stored in a field that the handler passes to StorefrontMapper.createCustomer, so each response
 * lambda sets the field again before handling. Outcomes go to a SingleCallback: onResponse with
 * the mapped customer, or onError otherwise.
 */
package ecommerce.privaza.shopify.buy3.loader;

import android.content.Context;

import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.GraphClient;
import com.shopify.buy3.QueryGraphCall;
import com.shopify.buy3.Storefront;
import com.shopify.buy3.Storefront.QueryRoot;
import com.shopify.buy3.Storefront.QueryRootQuery;

import ecommerce.privaza.shopify.buy3.callback.Callbacks;
import ecommerce.privaza.shopify.buy3.convert.ClientFactory;
import ecommerce.privaza.shopify.buy3.convert.StorefrontMapper;
import ecommerce.privaza.shopify.buy3.model.Customer;
import ecommerce.privaza.shopify.buy3.query.CustomerDefinition;

import java.util.List;

import kotlin.Unit;

public final class CustomerFetcher {
    private final GraphClient client;
    private final ClientFactory threadHelper;
    /**
     * Uses the app's token model, not the Storefront one, so that the mapper can attach it to the
     * Customer it builds.
     */
    private Customer.CustomerAccessToken accessToken;
    private Context context;

    public CustomerFetcher(Context context, ClientFactory threadHelper, GraphClient client) {
        this.threadHelper = threadHelper;
        this.client = client;
        this.context = context;
    }

    public Callbacks.TagCallback fetchCustomer(
            Customer.CustomerAccessToken theAccessToken,
            Callbacks.SingleCallback<Customer> callback
    ) {
        // Stored so the response handler can attach the token to the mapped Customer; each
        // response sets it again to its own call's token before it is handled.
        this.accessToken = theAccessToken;
        QueryGraphCall call = client.queryGraph(Storefront.query(query -> addCustomerField(theAccessToken, query)));
        call.enqueue(threadHelper.getCallbackHandler(),
                (response) -> {
                    this.accessToken = theAccessToken;
                    return handleCustomerResponse(callback, response);
                });
        return call::cancel;
    }

    private static void addCustomerField(Customer.CustomerAccessToken theAccessToken, QueryRootQuery query) {
        // The query is sent with the string held in the app model's public accessToken field.
        query.customer(theAccessToken.accessToken, new CustomerDefinition());
    }

    /**
     * Error handling matches the other loaders: transport errors pass through, only the first
     * GraphQL message is kept, and an empty error list gives onError(null).
     */
    private Unit handleCustomerResponse(Callbacks.SingleCallback<Customer> callback, GraphCallResult<? extends QueryRoot> response) {
        if (response instanceof GraphCallResult.Success) {
            GraphCallResult.Success success = (GraphCallResult.Success) response;
            if (success.getResponse().getHasErrors()) {
                List errors = success.getResponse().getErrors();
                if (errors != null && errors.size() > 0) {
                    callback.onError(new Throwable((((com.shopify.graphql.support.Error) errors.get(0)).message())));
                } else {
                    callback.onError(null);
                }
            } else {
                QueryRoot result = (QueryRoot) (success.getResponse().getData());
                Storefront.Customer customer = result.getCustomer();
                if (customer != null) {
                    // The token read here is the field that the response lambda has just set, so
                    // it belongs to this call.
                    Customer ncustomer = StorefrontMapper.createCustomer(context,accessToken,customer);
                    callback.onResponse(ncustomer);
                } else {
                    // A response without a customer gets a Throwable with an empty message, which
                    // callers can tell apart from the null sent for an empty error list.
                    callback.onError(new Throwable(""));
                }
            }
        } else {
            callback.onError((((GraphCallResult.Failure) response).getError()));

        }
        return Unit.INSTANCE;
    }

}
