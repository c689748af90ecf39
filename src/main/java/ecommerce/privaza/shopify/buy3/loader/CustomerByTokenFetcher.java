/*
 * Fetches the customer that belongs to a Storefront customer access token and maps it into the
 * app's Customer model. fetchCustomerByToken queries the customer field with the
 * CustomerDefinition selection and enqueues the call on the ClientFactory handler. The token is
 * kept in a shared field that the response handler reads when it calls
 * StorefrontMapper.createCustomer, which is why the response lambda sets the field again just
 * before handling. Results go to a ValueCallback2: deliver receives the mapped customer, and every
 * failure goes to onFailure with a null second argument.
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

public final class CustomerByTokenFetcher {
    private final GraphClient client;
    private final ClientFactory threadHelper;
    /**
     * Shared across calls on this instance; it holds the token of the call being handled only
     * because of the reassignment inside each response lambda.
     */
    private Storefront.CustomerAccessToken accessToken;
    private Context context;

    public CustomerByTokenFetcher(Context context, ClientFactory threadHelper, GraphClient client) {
        this.threadHelper = threadHelper;
        this.client = client;
        this.context = context;
    }

    public Callbacks.TagCallback fetchCustomerByToken(
            Storefront.CustomerAccessToken theAccessToken,
            Callbacks.ValueCallback2<Customer> callback
    ) {
        // The handler reads this field, so each response sets it to its own token before handling.
        this.accessToken = theAccessToken;
        QueryGraphCall call = client.queryGraph(Storefront.query(query -> addCustomerByTokenField(theAccessToken, query)));
        call.enqueue(threadHelper.getCallbackHandler(),
                (response) -> {
                    this.accessToken = theAccessToken;
                    return handleCustomerByTokenResponse(callback, response);
                });
        return call::cancel;
    }

    private static void addCustomerByTokenField(Storefront.CustomerAccessToken theAccessToken, QueryRootQuery query) {
        // Sends the raw token string from the Storefront token object; the selected customer
        // fields come from CustomerDefinition.
        query.customer(theAccessToken.getAccessToken(), new CustomerDefinition());
    }

    /**
     * Maps the result to one of several outcomes: transport failure, first GraphQL error message,
     * null Throwable for an empty error list, empty-message Throwable for a missing customer, or a
     * delivered Customer.
     */
    private Unit handleCustomerByTokenResponse(Callbacks.ValueCallback2<Customer> callback, GraphCallResult<? extends QueryRoot> response) {
        if (response instanceof GraphCallResult.Success) {
            GraphCallResult.Success success = (GraphCallResult.Success) response;
            if (success.getResponse().getHasErrors()) {
                List errors = success.getResponse().getErrors();
                if (errors != null && errors.size() > 0) {
                    callback.onFailure(new Throwable((((com.shopify.graphql.support.Error) errors.get(0)).message())), null);
                } else {
                    callback.onFailure(null, null);
                }
            } else {
                QueryRoot result = (QueryRoot) (success.getResponse().getData());
                Storefront.Customer customer = result.getCustomer();
                if (customer != null) {
                    // The mapper gets the whole stored token object, not only its string, along
                    // with the Storefront customer.
                    Customer ncustomer = StorefrontMapper.createCustomer(context, accessToken, customer);
                    callback.deliver(ncustomer);
                } else {
                    // A null customer gets a Throwable with an empty message, unlike the null
                    // Throwable sent when the error list is empty.
                    callback.onFailure(new Throwable(""), null);
                }
            }
        } else {
            callback.onFailure((((GraphCallResult.Failure) response).getError()), null);

        }
        return Unit.INSTANCE;
    }

}
