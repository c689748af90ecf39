/*
 * Loads one page of a signed-in customer's orders and returns it, along with paging data, in a
 * ConfigModel. The query asks for the customer's first 10 orders, in reverse order, after an
 * optional cursor, with the order fields and image query from OrderConnectionDefinition. On
 * success, object1 holds the orders mapped by StorefrontMapper.createOrders, object2 holds the
 * cursor of the page's last edge, and object3 holds hasNextPage. To get the next page, a caller
 * passes object2 back as lastOrder. The call runs on the ClientFactory handler and can be
 * cancelled through the returned TagCallback.
 */
package ecommerce.privaza.shopify.buy3.loader;

import android.content.Context;
import android.text.TextUtils;

import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.GraphClient;
import com.shopify.buy3.Storefront;
import com.shopify.buy3.Storefront.OrderConnection;
import com.shopify.buy3.Storefront.OrderEdge;
import com.shopify.buy3.Storefront.QueryRoot;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.buy3.callback.Callbacks;
import ecommerce.privaza.shopify.buy3.convert.ClientFactory;
import ecommerce.privaza.shopify.buy3.convert.StorefrontMapper;
import ecommerce.privaza.shopify.buy3.model.Customer;
import ecommerce.privaza.shopify.buy3.query.OrderConnectionDefinition;
import ecommerce.privaza.shopify.common.ImageQueryGenerator;

import java.util.List;

import kotlin.Unit;

import privaza.android.baselib.model.ConfigModel;

public final class CustomerOrdersFetcher {
    private final GraphClient client;
    private final ClientFactory threadHelper;
    private Customer.CustomerAccessToken accessToken;
    private Context context;

    public CustomerOrdersFetcher(Context context, ClientFactory threadHelper, GraphClient client) {
        this.threadHelper = threadHelper;
        this.client = client;
        this.context = context;
    }

    public Callbacks.TagCallback fetchCustomerOrders(
            Customer.CustomerAccessToken accessToken,
            String lastOrder,
            Callbacks.SingleCallback<ConfigModel> callback
    ) {
        // Kept on the instance; the response handler here works only from the returned data.
        this.accessToken = accessToken;
        com.shopify.buy3.QueryGraphCall call = client.queryGraph(Storefront.query(query -> addCustomerQuery(accessToken, lastOrder, query)));
        call.enqueue(threadHelper.getCallbackHandler(),
                (response) -> handleOrdersResponse(callback, response));
        return call::cancel;
    }

    private void addCustomerQuery(Customer.CustomerAccessToken accessToken, String lastOrder, Storefront.QueryRootQuery query) {
        query.customer(
                accessToken.accessToken,
                customerQueryArgs -> addOrdersField(lastOrder, customerQueryArgs)
        );
    }

    private static void addOrdersArguments(String lastOrder, Storefront.CustomerQuery.OrdersArguments ordersArguments) {
        // A first call with lastOrder null or "" sends after(null) and gets the first 10 orders; a
        // later call with the previous object2 cursor gets the next 10.
        ordersArguments
                .first(10)
                .reverse(true)
                .after(TextUtils.isEmpty(lastOrder) ? null : lastOrder);

    }

    private void addOrdersField(String lastOrder, Storefront.CustomerQuery customerQuery) {
        // The image selection comes from ImageQueryGenerator, fed with the format string resource
        // and -1, and is embedded in the order connection selection.
        customerQuery.orders(
                ordersArguments -> addOrdersArguments(lastOrder, ordersArguments),
                new OrderConnectionDefinition(
                        ImageQueryGenerator.INSTANCE.getImageQuery(
                                context,
                                context.getString(AppResources.StringIds.imageQueryFormat),
                                -1)
                )
        );
    }

    /**
     * Errors follow the loaders' usual pattern; a missing customer gets an empty-message
     * Throwable, while an empty error list gets a null Throwable.
     */
    private Unit handleOrdersResponse(Callbacks.SingleCallback<ConfigModel> callback, GraphCallResult<? extends QueryRoot> response) {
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
                    ConfigModel modelConfig = new ConfigModel();
                    // The whole connection goes to the mapper; the edges and page info are read
                    // again below for paging.
                    modelConfig.object1 = StorefrontMapper.createOrders(context, customer.getOrders());

                    OrderConnection orderConnection= customer.getOrders();
                    if(orderConnection!=null && orderConnection.getEdges()!=null && orderConnection.getEdges().size()>0) {
                        // The last edge's cursor marks where the next page should begin; with no
                        // edges, object2 stays unset.
                        OrderEdge edge = orderConnection.getEdges().get(orderConnection.getEdges().size() - 1);
                        modelConfig.object2 = edge.getCursor();
                    }
                    // Stored as the Boolean from pageInfo, so callers can decide whether to
                    // request another page.
                    modelConfig.object3 = customer.getOrders().getPageInfo().getHasNextPage();
                    callback.onResponse(modelConfig);
                } else {
                    callback.onError(new Throwable(""));
                }
            }
        } else {
            callback.onError((((GraphCallResult.Failure) response).getError()));

        }
        return Unit.INSTANCE;
    }

}
