/*
 * Fetches the logged-in customer's order history and reports it either to a TaskListener or as a
 * Message to a Messenger. With a non-empty access token the orders are fetched through the
 * no-cache graph client. Without one, an order list already held on the stored customer is
 * delivered instead, and failing that an error is reported. deliverOrders and deliverError use the
 * callback when the second constructor set it, otherwise the Messenger from the first. Messages
 * are sent with what value 48.
 */
package ecommerce.privaza.shopify.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import ecommerce.privaza.shopify.AppResources.StringIds;
import ecommerce.privaza.shopify.buy3.callback.Callbacks.SingleCallback;
import ecommerce.privaza.shopify.buy3.loader.CustomerOrdersFetcher;
import ecommerce.privaza.shopify.buy3.convert.ClientFactory;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.common.Utility;

import java.io.Serializable;
import java.util.List;

import privaza.android.baselib.callback.TaskListener;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.Logger;
import privaza.android.baselib.api.BaseResponseHandler;
import privaza.android.baselib.api.ConnectivityHelper;

public class OrderHistoryTask extends BaseResponseHandler {
    private Messenger messenger = null;
    private Context context = null;
    private int messageCode;
    private Utility utility;
    private SDKUtility sdkUtility;
    /**
     * Passed unchanged to the orders fetcher.
     */
    private String collectionId;
    private TaskListener callback;


    /**
     * Messenger path: callback stays null, so results go out as messages.
     */
    public OrderHistoryTask(int messageCode, Messenger messenger, Context context, String collectionId) {
        this.messageCode = messageCode;
        this.messenger = messenger;
        this.context = context;
        this.collectionId = collectionId;
        this.utility = Utility.getInstance(this.context);
        this.sdkUtility = SDKUtility.getInstance(this.context);
    }

    /**
     * Callback path: no Messenger is set, so every result must go through callback.
     */
    public OrderHistoryTask(Context context, String collectionId, TaskListener callback) {
        this.context = context;
        this.utility = Utility.getInstance(this.context);
        this.sdkUtility = SDKUtility.getInstance(this.context);
        this.callback = callback;
        this.collectionId = collectionId;
    }

    public void execute() {
        fetchOrders();
    }

    private void fetchOrders() {
        // Both a token object and a non-empty token string are needed before any request is made.
        if (SDKUtility.getCustomerAccessToken() != null && !TextUtils.isEmpty(SDKUtility.getCustomerAccessToken().accessToken)) {
            CustomerOrdersFetcher ordersFetcher = new CustomerOrdersFetcher(this.context, ClientFactory.create(), SDKUtility.getNoCacheGraphClient());
            ordersFetcher.fetchCustomerOrders(SDKUtility.getCustomerAccessToken(), collectionId,
                    new SingleCallback() {
                        public void deliverOrders(ConfigModel queryData) {
                            OrderHistoryTask.this.deliverOrders(queryData);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            deliverError(throwable.getMessage());
                        }

                        @Override
                        public void onResponse(Object response) {
                            this.deliverOrders((ConfigModel) response);
                        }
                    });
            return;
        } else if (SDKUtility.getCustomer() != null && SDKUtility.getCustomer().orderList != null) {
            ConfigModel queryData = new ConfigModel();
            queryData.object1 = SDKUtility.getCustomer().orderList;
            deliverOrders(queryData);
            return;
        } else {
            deliverError("");
            return;
        }
    }

    private void deliverOrders(ConfigModel queryData) {
        Bundle bundle;
        try {
            List orderList = (List) queryData.object1;
            if (this.callback == null) {
                Message message = Message.obtain(null, 48);
                bundle = new Bundle();
                bundle.putString("TAG", context.getString(StringIds.orderHistoryTag));
                bundle.putBoolean("REQUEST_STATUS", true);
                // object3 is a nullable Boolean; null counts as not the last page.
                bundle.putBoolean("isLastPage", queryData.object3 != null && (Boolean) queryData.object3);
                bundle.putString("pageNumber", (String) queryData.object2);
                // The list is cast to Serializable; if the cast fails, the exception goes to
                // ErrorReportTask and no message is sent.
                bundle.putSerializable(context.getString(StringIds.orderListKey), (Serializable) orderList);
                message.setData(bundle);
                this.messenger.send(message);
            } else {
                // The callback receives the whole ConfigModel, not just the list.
                this.callback.onTaskCompleted(queryData);
            }
        } catch (Exception e) {
            new ErrorReportTask(context, e, AppConfig.settings.getApp_id(), "", getClass().getSimpleName());
        }
    }

    /**
     * The generic error text becomes the no-internet or default message. An empty or null message
     * becomes the no-orders message when online, so the case with no token and no stored orders
     * shows "no orders" rather than a generic error.
     */
    private void deliverError(String s) {
        try {
            Logger.log("appdebug", "Failed to get order history");
            if (s != null && s.equalsIgnoreCase(this.context.getString(StringIds.genericErrorText))) {
                if (!ConnectivityHelper.getInstance(this.context).isNetworkAvailable()) {
                    s = this.context.getString(StringIds.noInternetMessage);
                } else {
                    s = this.context.getResources().getString(StringIds.defaultErrorMessage);
                }
            }
            if (TextUtils.isEmpty(s)) {
                if (!ConnectivityHelper.getInstance(this.context).isNetworkAvailable()) {
                    s = this.context.getString(StringIds.noInternetMessage);
                } else {
                    s = this.context.getResources().getString(StringIds.noOrdersMessage);
                }
            }
            if (this.callback == null) {
                Message message = Message.obtain(null, 48);
                Bundle bundle = new Bundle();
                bundle.putString(this.context.getResources().getString(StringIds.messageKey), s);
                bundle.putBoolean("REQUEST_STATUS", false);
                bundle.putString("TAG", this.context.getString(StringIds.orderHistoryTag));
                message.setData(bundle);
                this.messenger.send(message);
                return;
            } else {
                // The callback receives the message string itself.
                this.callback.onTaskFailed(s);
                return;
            }
        } catch (Exception e) {
            new ErrorReportTask(context, e, AppConfig.settings.getApp_id(), "", getClass().getSimpleName());
        }
    }
}
