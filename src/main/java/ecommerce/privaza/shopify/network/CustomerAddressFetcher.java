/*
 * Loads the signed-in customer's mailing addresses, marks the default one, saves the list and
 * reports the outcome. fetchAddresses makes a request only when an access token is stored. A fresh
 * customer from the loader is saved and then its addresses are stored. A loader error falls back
 * to the addresses of the customer snapshot read before the request. Success and failure both
 * report through the TaskListener when one was given, or otherwise as a Message with code `what`
 * sent to replyTo. Exceptions raised while reporting go to ErrorReportTask instead of propagating.
 */
package ecommerce.privaza.shopify.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.buy3.callback.Callbacks;
import ecommerce.privaza.shopify.buy3.convert.ClientFactory;
import ecommerce.privaza.shopify.buy3.model.Customer;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.common.Utility;

import java.util.Collections;
import java.util.List;

import privaza.android.baselib.api.ConnectivityHelper;
import privaza.android.baselib.callback.TaskListener;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppDataHandler;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.Logger;

public class CustomerAddressFetcher {

    private Messenger replyTo = null;
    private Context context = null;
    private int what;
    /**
     * When non-null this receives every result and replyTo is ignored. When null, replyTo must be
     * set, or send throws into the surrounding catch and the caller hears nothing.
     */
    private TaskListener callback = null;
    /**
     * Echoed back under "TAG" in the success message and the failure message, so the receiver can
     * tell which request answered.
     */
    private String tag = "";
    private SDKUtility sdkUtility;

    public CustomerAddressFetcher(int what, Messenger replyTo, Context context, String tag, TaskListener callback) {
        this.what = what;
        this.replyTo = replyTo;
        this.context = context;
        sdkUtility = SDKUtility.getInstance(this.context);
        this.callback = callback;
        this.tag = tag;
    }

    /**
     * With no stored access token this returns without any request or notification, so the caller
     * gets no reply at all.
     */
    public void fetchAddresses() {
        if (SDKUtility.getCustomerAccessToken() != null) {
            // Read before the network call so the error path can still use the locally saved
            // profile.
            final Customer savedCustomer = SDKUtility.getCustomer();
            ecommerce.privaza.shopify.buy3.loader.CustomerFetcher customerFetch
                    = new ecommerce.privaza.shopify.buy3.loader.CustomerFetcher(context, ClientFactory.create(), SDKUtility.getNoCacheGraphClient());
            customerFetch.fetchCustomer(SDKUtility.getCustomerAccessToken(), new Callbacks.SingleCallback() {
                @Override
                public void onResponse(Object customerObject) {
                    handleCustomer((Customer) customerObject);
                }

                @Override
                public void onError(Throwable throwable) {
                    // fall back to the addresses of the locally saved customer
                    if (savedCustomer != null) {
                        // The fallback is used only when the saved customer has at least one
                        // address. A null or empty list is reported as a failure carrying the
                        // loader's error message.
                        if (savedCustomer.mailingAddresses.mailingAddresses != null && savedCustomer.mailingAddresses.mailingAddresses.size() > 0) {
                            storeAddresses(savedCustomer.mailingAddresses.mailingAddresses, savedCustomer.defaultMailingAddress);
                        } else {
                            notifyFailure(throwable.getMessage());
                        }
                    } else {
                        notifyFailure(throwable.getMessage());
                    }
                }

                // A null customer counts as a failure with an empty reason, which notifyFailure
                // passes through unchanged.
                public void handleCustomer(Customer customerObject) {
                    Customer customer = customerObject;
                    if (customer != null) {

                        Logger.log("Login success", customer.email);
                        saveCustomer(customer);
                    } else {
                        notifyFailure("");
                    }
                }
            });
        }

    }

    /**
     * Saves the profile to SDKUtility and user details before storing addresses, so the stored
     * data is in place by the time storeAddresses reports success.
     */
    private void saveCustomer(Customer customer) {
        SDKUtility.setCustomer(customer);
        Utility.getInstance(context)
                .storeUserDetails(
                        customer.id, null, customer.email,
                        customer.firstName, customer.lastName, "",
                        customer);
        storeAddresses(customer.mailingAddresses.mailingAddresses, customer.defaultMailingAddress);
    }

    /**
     * Marks the default, reverses the order, saves the list and reports success. A null list
     * throws at the size check further down; the outer catch sends that to ErrorReportTask and no
     * notification goes out.
     */
    private void storeAddresses(List<AddressModel> addressModels, AddressModel selectedAddress) {
        try {
            String selectedAddressId = "";
            if (addressModels != null && selectedAddress != null && !TextUtils.isEmpty(selectedAddress.getId())) {
                try { //default address
                    // Ids are compared only up to the first "/", so "12/a" and "12/b" both reduce
                    // to "12" and match.
                    selectedAddressId = selectedAddress.getId().split("/")[0];

                    // Only the first matching address is flagged; the loop does not reset
                    // isDefault on the others.
                    for (int i = 0; i < addressModels.size(); i++) {
                        AddressModel addressModel = addressModels.get(i);
                        String currentAddressId = addressModel.getId().split("/")[0];
                        if (selectedAddressId.equals(currentAddressId)) {
                            addressModel.setIsDefault(true);
                            break;
                        }
                    }

                } catch (Exception e) {

                }
            }

            // Collections.reverse works in place, so the customer object's own list is reordered
            // as well.
            if (addressModels.size() > 0)
                Collections.reverse(addressModels);
            AppDataHandler.getInstance(context).saveAddresses(addressModels);
            if (this.callback == null) {
                Message msg = Message.obtain(null, what);
                Bundle bundle = new Bundle();
                bundle.putString("TAG", tag);
                // The Messenger path carries only the status and the tag; the receiver reads the
                // addresses back from AppDataHandler.
                bundle.putBoolean("REQUEST_STATUS", true);
                bundle.putString("TAG", tag);
                msg.setData(bundle);
                this.replyTo.send(msg);
            } else {
                this.callback.onTaskCompleted("");
            }

        } catch (Exception ex) {
            new ErrorReportTask(context, ex, AppConfig.config.getApp_id(), "",
                    getClass().getSimpleName());
        }
    }

    /**
     * Rewrites the loader's network-error text as the generic error when a network is available,
     * or as the no-internet text when none is. Any other reason passes through unchanged.
     */
    private void notifyFailure(String reason) {
        try {
            Logger.log("appdebug", "Failed to login");
            try {
                // If the string lookup or the connectivity check throws, the reason is left as it
                // was.
                if (reason != null && reason.equalsIgnoreCase(context.getString(AppResources.StringIds.network_error))) {
                    if (ConnectivityHelper.getInstance(context).isNetworkAvailable()) {
                        reason = context
                                .getResources().getString(AppResources.StringIds.generic_error);
                    } else {
                        reason = context.getString(AppResources.StringIds.no_internet);
                    }
                }
            } catch (Exception ex) {
            }
            // The Messenger failure message carries no reason text, only a false status and the
            // tag.
            if (this.callback == null) {
                Message msg = Message.obtain(null, what);
                Bundle bundle = new Bundle();
                bundle.putBoolean("REQUEST_STATUS", false);
                bundle.putString("TAG", tag);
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
