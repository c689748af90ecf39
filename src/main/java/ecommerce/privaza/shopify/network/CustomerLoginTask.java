/*
 * Restores a customer session from an existing access token string instead of from credentials.
 * start loads the string into a Storefront.CustomerAccessToken and fetches the customer with it.
 * It then stores the customer and token in SDKUtility, saves the user details and sends
 * user_update_broadcast, and after that stores the renew days and identifies the customer for
 * analytics. Unlike CustomerLoginService it uses the regular graph client, leaves the cart alone
 * and reports only through the TaskListener, so with a null listener the outcome is not delivered.
 */
package ecommerce.privaza.shopify.network;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.shopify.buy3.Storefront;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.buy3.callback.Callbacks;
import ecommerce.privaza.shopify.buy3.convert.ClientFactory;
import ecommerce.privaza.shopify.buy3.loader.AccessTokenLoader;
import ecommerce.privaza.shopify.buy3.loader.CustomerByTokenFetcher;
import ecommerce.privaza.shopify.buy3.model.Customer;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.common.Utility;

import java.util.HashMap;
import java.util.Map;

import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.Logger;
import privaza.android.baselib.prefs.PostHogHelper;
import privaza.android.baselib.api.ConnectivityHelper;
import privaza.android.baselib.callback.TaskListener;
import privaza.android.baselib.model.ResponseModel;

public class CustomerLoginTask {
    private Context context = null;
    private SDKUtility sdkUtility;
    Utility utility = null;
    /**
     * The raw token string from the caller; the parameter of fetchCustomer shadows this field and
     * refers to the loaded token object.
     */
    private String accessToken;

    public TaskListener listener;

    public CustomerLoginTask(
            Context context,
            String accessToken,
            TaskListener listener) {
        this.context = context;
        this.accessToken = accessToken;
        sdkUtility = SDKUtility.getInstance(context);
        this.listener = listener;
        utility = Utility.getInstance(this.context);
    }

    public void start() {
        requestAccessToken();
    }

    /**
     * Exceptions thrown while setting up the request go to ErrorReportTask, and the listener is
     * not called.
     */
    private void requestAccessToken() {
        try {
            AccessTokenLoader loginHandler =
                    new AccessTokenLoader(ClientFactory.create(), SDKUtility.graphClient());
            loginHandler.load(accessToken, new Callbacks.ValueCallback2<Storefront.CustomerAccessToken>() {
                @Override
                public void deliver(Storefront.CustomerAccessToken value) {
                    fetchCustomer(value);
                }

                @Override
                public void onFailure(Throwable exception, ResponseModel responseModel) {
                    handleError(exception.getMessage(), responseModel);
                }
            });
        } catch (Exception e) {
            new ErrorReportTask(context, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName());
        }
    }

    private void fetchCustomer(Storefront.CustomerAccessToken accessToken) {
        CustomerByTokenFetcher customerByTokenFetcher = new CustomerByTokenFetcher(context, ClientFactory.create(), SDKUtility.graphClient());
        customerByTokenFetcher.fetchCustomerByToken(accessToken, new Callbacks.ValueCallback2<Customer>() {
            @Override
            public void deliver(Customer customer) {
                // A null customer leads to handleError with an empty message, which is reported as
                // something_went_wrong.
                if (customer != null) {
                    Logger.log("Login success", customer.email);
                    // notifyResult runs inside saveSession, so onTaskCompleted fires before the
                    // renew days and the analytics identity are stored.
                    saveSession(customer);
                    utility.storeRenewDays(customer.customerAccessToken);
                    trackIdentity(customer);
                } else {
                    handleError("", null);
                }
            }

            @Override
            public void onFailure(Throwable exception, ResponseModel responseModel) {
                handleError(exception.getMessage(), responseModel);
            }
        });
    }

    /**
     * Analytics failures are reported and swallowed, and the login result has already been
     * delivered by this point.
     */
    private void trackIdentity(Customer customer) {
        try {
            HashMap<String, Object> identifyMap = new HashMap<>();
            identifyMap.put("Identity", customer.id);
            PostHogHelper.identify(customer.id, identifyMap);
            Logger.log("Analytics", "Analytics : PostHog");
            for (Map.Entry<String, Object> entry : identifyMap.entrySet()) {
                Logger.log("Analytics", entry.getKey() + " : " + entry.getValue());
            }
        } catch (Exception e) {
            new ErrorReportTask(context, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName());
        }
    }

    /**
     * There is no cart sync on this path; the session is set before the listener is told.
     */
    private void saveSession(Customer customer) {
        SDKUtility.setCustomer(customer);
        SDKUtility.setCustomerAccessToken(customer.customerAccessToken);
        notifyResult(customer);
    }

    private void notifyResult(Customer customer) {
        try {
            Bundle data = new Bundle();
            if (!TextUtils.isEmpty(customer.email)) {
                Utility utility = Utility.getInstance(context);
                utility.clearLocalImageData();
                // No password is known on this path, so an empty string is stored in its place.
                utility.storeUserDetails(customer.id, null, customer.email, customer.firstName, customer.lastName, "", customer);
                Intent intent = new Intent("user_update_broadcast");
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                data.putString(context.getResources().getString(AppResources.StringIds.message_key), context.getResources().getString(AppResources.StringIds.login_success));
                data.putBoolean("REQUEST_STATUS", true);
            } else {
                data.putString(context.getResources().getString(AppResources.StringIds.message_key), context.getResources().getString(AppResources.StringIds.something_went_wrong));
                data.putBoolean("REQUEST_STATUS", false);
            }
            // onTaskCompleted is called even when the email is empty, a case the Messenger variant
            // reports as a failure.
            if (listener != null)
                listener.onTaskCompleted("");

        } catch (Exception e) {
            new ErrorReportTask(context, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName());
        }
    }

    /**
     * Same normalisation as the credential login: the network_error text becomes
     * no_internet_connection or something_went_wrong depending on connectivity, and an empty or
     * null message becomes something_went_wrong.
     */
    private void handleError(String errorMessage, ResponseModel responseModel) {
        try {
            Logger.log("appdebug", "Failed to login");
            Bundle data = new Bundle();
            try{
                if (errorMessage.equalsIgnoreCase(context.getString(AppResources.StringIds.network_error))) {
                    if (!ConnectivityHelper.getInstance(context).isNetworkAvailable()) {
                        errorMessage = context.getString(AppResources.StringIds.no_internet_connection);
                    } else {
                        errorMessage = context.getResources().getString(AppResources.StringIds.something_went_wrong);
                    }
                }
                if (TextUtils.isEmpty(errorMessage)) {
                    errorMessage = context.getResources().getString(AppResources.StringIds.something_went_wrong);
                }
            }catch (Exception e){errorMessage = context.getResources().getString(AppResources.StringIds.something_went_wrong);}
            // The message reaches the listener only by being set on responseModel; a null
            // responseModel is passed to onTaskFailed as null.
            if (listener != null) {
                if (responseModel != null)
                    responseModel.setResponse(errorMessage);
                listener.onTaskFailed(responseModel);
            }
        } catch (Exception e) {
            new ErrorReportTask(context, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName());
        }
    }
}
