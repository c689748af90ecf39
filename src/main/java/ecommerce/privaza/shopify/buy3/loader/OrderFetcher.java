/*
 * Fetches one order through the node field and delivers it as the app's Customer.Order model.
 * fetchOrder turns a plain id into an ID through IDutility and hands it to fetchOrderById, which
 * callers can also use directly when they already have an ID. The query asks for the order fields
 * through an OrderDefinition fragment with the image query from ImageQueryGenerator, and the call
 * is enqueued on the ClientFactory handler. A response with an order node that maps to a non-null
 * order goes to onResponse; every other outcome goes to onError.
 */
package ecommerce.privaza.shopify.buy3.loader;

import android.content.Context;

import com.shopify.buy3.GraphCallResult;
import com.shopify.buy3.GraphClient;
import com.shopify.buy3.QueryGraphCall;
import com.shopify.buy3.Storefront;
import com.shopify.buy3.Storefront.NodeQuery;
import com.shopify.buy3.Storefront.QueryRoot;
import com.shopify.buy3.Storefront.QueryRootQuery;
import com.shopify.graphql.support.ID;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.buy3.callback.Callbacks;
import ecommerce.privaza.shopify.buy3.convert.ClientFactory;
import ecommerce.privaza.shopify.buy3.convert.StorefrontMapper;
import ecommerce.privaza.shopify.buy3.model.Customer;
import ecommerce.privaza.shopify.buy3.query.OrderDefinition;
import ecommerce.privaza.shopify.common.IDutility;
import ecommerce.privaza.shopify.common.ImageQueryGenerator;

import kotlin.Unit;

public final class OrderFetcher {
    private final GraphClient client;
    private final ClientFactory threadHelper;
    private final Context context;
    private final String endpoint;
    private int imageSize = 240;

    public OrderFetcher(ClientFactory threadHelper, GraphClient client, Context context, String shopEndPoint) {
        this.threadHelper = threadHelper;
        this.client = client;
        this.context = context;
        this.endpoint = shopEndPoint;
    }

    public Callbacks.TagCallback fetchOrder(String orderId, Callbacks.SingleCallback<Customer.Order> callback) {
        // No type prefix is given to IDutility here, unlike the collection lookup, so the ID is
        // built from orderId alone.
        ID orderGid = new ID(IDutility.getEndPointwithID("", orderId));
        return fetchOrderById(orderGid, callback);
    }

    private void addOrderField(NodeQuery nodeQuery) {
        // A node result is an interface, so the order fields are requested through the onOrder
        // fragment; the image selection comes from the format string resource and -1.
        nodeQuery.onOrder(new OrderDefinition(ImageQueryGenerator.INSTANCE.getImageQuery(context, context.getString(AppResources.StringIds.imageQueryFormat), -1)));
    }

    private void addNodeQuery(ID orderGid, QueryRootQuery queryRootQuery) {
        queryRootQuery.node(orderGid, nodeQueryQuery -> addOrderField(nodeQueryQuery));
    }

    public Callbacks.TagCallback fetchOrderById(ID orderGid, Callbacks.SingleCallback<Customer.Order> callback) {


        QueryRootQuery query =
                Storefront.query(queryRootQuery ->
                        addNodeQuery(orderGid, queryRootQuery)
                );

        QueryGraphCall call = client.queryGraph(query);
        call.enqueue(threadHelper.getCallbackHandler(),
                (response) -> handleOrderResponse(callback, response));
        return call::cancel;
    }

    /**
     * When no node comes back, or the mapper returns null, the result is an empty-message
     * Throwable; a transport failure passes its own error through.
     */
    private Unit handleOrderResponse(Callbacks.SingleCallback<Customer.Order> callback, GraphCallResult<? extends QueryRoot> response) {
        if (response instanceof GraphCallResult.Success) {
            // Server-side errors are not inspected; missing data is reported as a failure.
            QueryRoot result = (QueryRoot) (((GraphCallResult.Success) response).getResponse().getData());
            if (result != null && result.getNode() != null) {
                // The node is cast to the Storefront Order type before mapping, which relies on
                // the id naming an order.
                Customer.Order order = StorefrontMapper.createOrder(context, (com.shopify.buy3.Storefront.Order) result.getNode());
                if (order != null) {
                    callback.onResponse(order);
                } else {
                    callback.onError(new Throwable(""));
                }
            } else {
                callback.onError(new Throwable(""));
            }
        } else {
            callback.onError((((GraphCallResult.Failure) response).getError()));

        }
        return Unit.INSTANCE;
    }
}
