/*
 * Fetches the signed-in customer and answers the caller through replyTo with Message code 49.
 * start is the entry point. On success the customer is saved to SDKUtility and sent as Gson JSON
 * under the customer_details key. Every failure path, including a missing access token, ends in
 * sendFailure. sendFailure turns the loader's message into a user-facing text under the
 * error_message_key key. Both outcomes set TAG to the customer_details string.
 */
package ecommerce.privaza.shopify.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.google.gson.Gson;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.buy3.callback.Callbacks;
import ecommerce.privaza.shopify.buy3.convert.ClientFactory;
import ecommerce.privaza.shopify.buy3.model.Customer;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.common.Utility;

import privaza.android.baselib.api.BaseResponseHandler;
import privaza.android.baselib.api.ConnectivityHelper;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.Logger;

public class CustomerFetcher extends BaseResponseHandler {
    private Messenger replyTo = null;
    private Context context = null;
    private int what;
    private Utility utility;
    private SDKUtility sdkUtility;

    public CustomerFetcher(int what, Messenger replyTo, Context context) {
        this.what = what;
        this.replyTo = replyTo;
        this.context = context;
        utility = Utility.getInstance(this.context);
        sdkUtility = SDKUtility.getInstance(this.context);
    }

    public void start() {
        fetchCustomer();

    }

    private void fetchCustomer() {
        if (SDKUtility.getCustomerAccessToken() != null) {
            SDKUtility.getCustomer();
            ecommerce.privaza.shopify.buy3.loader.CustomerFetcher customerFetch
                    = new ecommerce.privaza.shopify.buy3.loader.CustomerFetcher(context,
                    ClientFactory.create(), SDKUtility.getNoCacheGraphClient());
            // Uses the no-cache graph client, so the answer comes from the server rather than a
            // cached query.
            customerFetch.fetchCustomer(SDKUtility.getCustomerAccessToken(),
                    new Callbacks.SingleCallback() {
                        @Override
                        public void onResponse(Object customerObject) {
                            handleCustomer((Customer) customerObject);
                        }

                        @Override
                        public void onError(Throwable throwable) {
                            // A null message makes the first comparison in sendFailure throw, and
                            // its inner catch turns that into the generic error text.
                            sendFailure(throwable.getMessage());
                        }

                        public void handleCustomer(Customer customerObject) {
                            Customer customer = customerObject;
                            if (customer != null) {
                                Logger.log("Login success", customer.email);
                                sendCustomerResult(customer);
                            } else {
                                sendFailure("");
                            }
                        }
                    });
        } else {
            // No token gives an empty message, which sendFailure maps to customer_details_error
            // when online or no_internet when offline.
            sendFailure("");
        }

    }

    /**
     * Always uses code 49. The same resource string serves as the TAG value and as the bundle key
     * for the JSON, so the receiver needs only that one string.
     */
    private void sendCustomerResult(Customer customer) {
        try {
            Message msg = Message.obtain(null, 49);

            Bundle bundle = new Bundle();
            bundle.putString("TAG", context.getResources().getString(AppResources.StringIds.customer_details));

            if (customer != null) {
                Gson gson = new Gson();
                // The customer is stored before it is serialized, so local state is already
                // updated when the message arrives.
                SDKUtility.setCustomer(customer);
                String cust = gson.toJson(customer);
                bundle.putString(context.getString(AppResources.StringIds.customer_details), cust);
                bundle.putBoolean("REQUEST_STATUS", true);
            } else
                bundle.putBoolean("REQUEST_STATUS", false);
            msg.setData(bundle);
            replyTo.send(msg);
        } catch (Exception ex) {
            new ErrorReportTask(context, ex, AppConfig.config.getApp_id(), "",
                    getClass().getSimpleName());
        }
    }

    private void sendFailure(String errmsg) {
        try {
            Logger.log("appdebug", "Failed to get customer details");
            Message msg = Message.obtain(null, 49);

            Bundle bundle = new Bundle();
            try {
                // Two rewrites apply in order. The network-error text becomes generic_error when
                // online or no_internet when offline. An empty message becomes
                // customer_details_error when online or no_internet when offline. For example, ""
                // with a network up becomes customer_details_error.
                if (errmsg.equalsIgnoreCase(context.getString(AppResources.StringIds.network_error))) {
                    if (ConnectivityHelper.getInstance(context).isNetworkAvailable()) {
                        errmsg = context
                                .getResources().getString(AppResources.StringIds.generic_error);
                    } else {
                        errmsg = context.getString(AppResources.StringIds.no_internet);
                    }
                }
                if (TextUtils.isEmpty(errmsg)) {
                    if (ConnectivityHelper.getInstance(context).isNetworkAvailable()) {
                        errmsg = context
                                .getResources().getString(AppResources.StringIds.customer_details_error);
                    } else {
                        errmsg = context.getString(AppResources.StringIds.no_internet);
                    }
                }
            } catch (Exception ex) {
                errmsg = context
                        .getResources().getString(AppResources.StringIds.generic_error);
            }
            bundle.putString(context.getResources().getString(AppResources.StringIds.error_message_key), errmsg);
            bundle.putBoolean("REQUEST_STATUS", false);
            bundle.putString("TAG", context.getResources().getString(AppResources.StringIds.customer_details));
            msg.setData(bundle);
            replyTo.send(msg);
        } catch (Exception ex) {
            new ErrorReportTask(context, ex, AppConfig.config.getApp_id(), "",
                    getClass().getSimpleName());
        }
    }
}
