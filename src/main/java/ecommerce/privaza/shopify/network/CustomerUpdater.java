/*
 * Sends a customer update for first name, last name and password, leaving out any field that is
 * empty. It needs a stored access token; without one it reports failure and sends no request. When
 * no password was sent, the customer is fetched again and saved with its access token, success is
 * reported, and a local "user_update_broadcast" is sent. When a password was sent, success is
 * reported right after the update without fetching again. Results go to the TaskListener when one
 * was given, or otherwise as a Message with code `what` to replyTo.
 */
package ecommerce.privaza.shopify.network;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.shopify.buy3.Storefront;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.buy3.callback.Callbacks;
import ecommerce.privaza.shopify.buy3.convert.ClientFactory;
import ecommerce.privaza.shopify.buy3.model.Customer;
import ecommerce.privaza.shopify.buy3.loader.CustomerUpdate;
import ecommerce.privaza.shopify.common.SDKUtility;

import privaza.android.baselib.api.ConnectivityHelper;
import privaza.android.baselib.callback.TaskListener;
import privaza.android.baselib.model.ResponseModel;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.Logger;

public class CustomerUpdater {


    private Messenger replyTo = null;
    private Context context = null;
    private int what;
    private String email = "";
    private String firstName = "";
    private String lastName = "";
    private String phone = "";
    /**
     * When non-null this takes the results; when null, replyTo must be set for any reply to
     * arrive.
     */
    private TaskListener callback = null;
    private String password = "";
    private SDKUtility sdkUtility;

    public CustomerUpdater(int what, Messenger replyTo, Context context, String email, String firstName, String lastName, String phone, String password, TaskListener callback) {
        this.what = what;
        this.replyTo = replyTo;
        this.context = context;
        this.email = email;
        this.firstName = firstName;
        this.lastName = lastName;
        this.phone = phone;
        this.password = password;
        sdkUtility = SDKUtility.getInstance(this.context);
        this.callback = callback;
    }

    public void updateCustomer() {
        Storefront.CustomerUpdateInput customerDetails = new Storefront.CustomerUpdateInput();

        // Blank fields are never put into the input, so passing "" for a field leaves that value
        // unchanged on the server.
        if (!TextUtils.isEmpty(this.firstName)) {
            customerDetails.setFirstName(this.firstName);
        }
        if (!TextUtils.isEmpty(this.lastName)) {
            customerDetails.setLastName(this.lastName);
        }
        if (!TextUtils.isEmpty(this.password)) {
            customerDetails.setPassword(this.password);
        }
        CustomerUpdate customerUpdate = new CustomerUpdate(ClientFactory.create(), SDKUtility.graphClient());
        // Without a stored access token the failure is reported and no request is made.
        if (SDKUtility.getCustomerAccessToken() == null) {
            notifyFailure("failed");
            return;
        }
        // The update is authorised with the raw token string taken from the stored token object.
        customerUpdate.updateCustomer(SDKUtility.getCustomerAccessToken().accessToken, customerDetails, new Callbacks.ValueCallback2<Storefront.Customer>() {
            @Override
            public void deliver(Storefront.Customer customer) {
                // An empty password leads to refreshCustomer, which reports success itself.
                // Otherwise success is reported at once, with no new fetch and no broadcast.
                if (TextUtils.isEmpty(CustomerUpdater.this.password))
                    refreshCustomer();
                else
                    notifySuccess();
            }

            @Override
            public void onFailure(Throwable throwable, ResponseModel model) {
                notifyFailure(throwable.getMessage());
            }
        });


    }


    /**
     * Fetches the customer again after the update so local state matches the server. A missing
     * token here is reported as the failure "failed".
     */
    private void refreshCustomer() {
        if (SDKUtility.getCustomerAccessToken() != null) {
            SDKUtility.getCustomer();

            ecommerce.privaza.shopify.buy3.loader.CustomerFetcher fetch = new ecommerce.privaza.shopify.buy3.loader.CustomerFetcher(context, ClientFactory.create(), SDKUtility.graphClient());
            fetch.fetchCustomer(SDKUtility.getCustomerAccessToken(), new Callbacks.SingleCallback() {
                @Override
                public void onResponse(Object customerObject) {
                    handleCustomer((Customer) customerObject);
                }

                @Override
                public void onError(Throwable throwable) {
                    notifyFailure(throwable.getMessage());
                }

                public void handleCustomer(Customer customerObject) {
                    Customer customer = customerObject;
                    if (customer != null) {
                        SDKUtility.setCustomer(customer);
                        // Replaces the stored token with the one carried on the fetched customer.
                        SDKUtility.setCustomerAccessToken(customer.customerAccessToken);
                        // Success is reported before the broadcast is sent, so the caller hears
                        // first and receivers run afterwards.
                        notifySuccess();

                        // Receivers must register for this exact action string to learn that the
                        // profile changed.
                        Intent userUpdateBroadcast = new Intent("user_update_broadcast");
                        LocalBroadcastManager.getInstance(context).sendBroadcast(userUpdateBroadcast);

                    } else {
                        notifyFailure("failed");
                    }

                }
            });
        } else {
            notifyFailure("failed");
        }

    }

    /**
     * The Messenger message holds only a true status, with no tag. The callback receives the
     * literal string "succress" exactly as spelled here.
     */
    private void notifySuccess() {
        try {
            if (this.callback == null) {
                Message msg = Message.obtain(null, what);
                Bundle bundle = new Bundle();
                bundle.putBoolean("REQUEST_STATUS", true);
                msg.setData(bundle);
                this.replyTo.send(msg);
            } else {
                this.callback.onTaskCompleted("succress");
            }
        } catch (Exception ex) {
            new ErrorReportTask(context, ex, AppConfig.config.getApp_id(), "",
                    getClass().getSimpleName());
        }
    }

    /**
     * A null or empty reason becomes generic_error. The network-error text becomes generic_error
     * when online or no_internet when offline. The Messenger path still sends only a false status,
     * without the reason.
     */
    private void notifyFailure(String reason) {
        try {
            Logger.log("appdebug", "Failed to login");
            try {
                if (TextUtils.isEmpty(reason)) {
                    reason = context
                            .getResources().getString(AppResources.StringIds.generic_error);
                }
                if (reason.equalsIgnoreCase(context.getString(AppResources.StringIds.network_error)))
                    if (ConnectivityHelper.getInstance(context).isNetworkAvailable()) {
                        reason = context
                                .getResources().getString(AppResources.StringIds.generic_error);
                    } else
                        reason = context.getString(AppResources.StringIds.no_internet);
            } catch (Exception ex) {
                reason = context
                        .getResources().getString(AppResources.StringIds.generic_error);
            }
            if (this.callback == null) {
                Message msg = Message.obtain(null, what);
                Bundle bundle = new Bundle();
                bundle.putBoolean("REQUEST_STATUS", false);
                msg.setData(bundle);
                this.replyTo.send(msg);
            } else {
                this.callback.onTaskFailed(reason);
            }

        } catch (Exception ex) {
            new ErrorReportTask(context, ex, AppConfig.config.getApp_id(), "",
                    getClass().getSimpleName());
        }
    }
}
