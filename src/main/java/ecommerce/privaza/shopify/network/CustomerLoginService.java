/*
 * Logs a customer in with an email and password against the Shopify Storefront API and publishes
 * the resulting session to the app. start runs a chain of callbacks: it creates an access token
 * from the credentials, fetches the customer with that token, stores the session, hands the cart
 * id to CartService, saves the user and reports the result. Every failure ends in handleError. The
 * outcome goes to the TaskListener when one is set, otherwise to the reply Messenger as a Message
 * whose data Bundle holds a text under the message_key string and a REQUEST_STATUS boolean.
 */
package ecommerce.privaza.shopify.network;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.shopify.buy3.Storefront;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.buy3.callback.Callbacks;
import ecommerce.privaza.shopify.buy3.convert.ClientFactory;
import ecommerce.privaza.shopify.buy3.loader.AccessTokenCreator;
import ecommerce.privaza.shopify.buy3.loader.CustomerByTokenFetcher;
import ecommerce.privaza.shopify.buy3.model.Customer;
import ecommerce.privaza.shopify.wishlist.WishListService;
import ecommerce.privaza.shopify.wishlist.WishlistManager;
import ecommerce.privaza.shopify.common.CartService;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.common.Utility;

import java.util.HashMap;
import java.util.Map;

import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.Logger;
import privaza.android.baselib.prefs.PostHogHelper;
import privaza.android.baselib.prefs.CartItemUtils;
import privaza.android.baselib.api.ConnectivityHelper;
import privaza.android.baselib.callback.TaskListener;
import privaza.android.baselib.model.LocalCart;
import privaza.android.baselib.model.ResponseModel;

public class CustomerLoginService {
    private Messenger replyMessenger = null;
    private Context context = null;
    private String email;
    private String password;
    /**
     * Becomes Message.what of every reply sent through replyMessenger, on success and on failure.
     */
    private int messageWhat;
    private SDKUtility sdkUtility;
    Utility utility = null;

    /**
     * When non-null it replaces the Messenger: success calls onTaskCompleted with an empty string,
     * failure calls onTaskFailed, and replyMessenger is then never used.
     */
    public TaskListener listener;

    /**
     * requestedUser becomes the Message what code, and pin is kept as the password, which is used
     * both for the token request and when the user details are saved.
     */
    public CustomerLoginService(int requestedUser,
                                Messenger handler,
                                Context context,
                                String email,
                                String pin,
                                TaskListener listener) {
        this.messageWhat = requestedUser;
        this.replyMessenger = handler;
        this.context = context;
        this.email = email;
        this.password = pin;
        sdkUtility = SDKUtility.getInstance(context);
        this.listener = listener;
        utility = Utility.getInstance(this.context);
    }

    public void start() {
        requestAccessToken();
    }

    /**
     * Builds the token input from the stored email and password and sends it over the no-cache
     * graph client. An exception thrown while setting up the request goes to ErrorReportTask, and
     * no callback then reaches the caller.
     */
    private void requestAccessToken() {
        try {
            Storefront.CustomerAccessTokenCreateInput input = new Storefront.CustomerAccessTokenCreateInput(this.email, this.password);
            AccessTokenCreator loginHandler =
                    new AccessTokenCreator(ClientFactory.create(), SDKUtility.getNoCacheGraphClient());
            loginHandler.create(input, new Callbacks.ValueCallback2<Storefront.CustomerAccessToken>() {
                @Override
                public void deliver(Storefront.CustomerAccessToken value) {
                    fetchCustomer(value);
                }

                @Override
                public void onFailure(Throwable exception, ResponseModel responseModel) {
                    // getMessage may return null; handleError falls back to a generic message in
                    // that case.
                    handleError(exception.getMessage(), responseModel);
                }
            });
        } catch (Exception e) {
            new ErrorReportTask(context, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName());
        }
    }

    /**
     * Resolves the token into a Customer, again through the no-cache client. A null customer
     * counts as a failure with an empty message, which handleError turns into
     * something_went_wrong.
     */
    private void fetchCustomer(Storefront.CustomerAccessToken accessToken) {
        CustomerByTokenFetcher customerByTokenFetcher = new CustomerByTokenFetcher(context, ClientFactory.create(), SDKUtility.getNoCacheGraphClient());
        customerByTokenFetcher.fetchCustomerByToken(accessToken, new Callbacks.ValueCallback2<Customer>() {
            @Override
            public void deliver(Customer customer) {
                if (customer != null ) {
                    Logger.log("Login success", customer.email);
                    // saveSession sends the reply before storeRenewDays and trackIdentity run, so
                    // the caller is notified before the renew days and the analytics identity are
                    // stored.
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
     * Identifies the customer id with PostHog and logs each map entry; an error here is only
     * reported and does not change the login result.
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
     * Makes the customer and its token the current session in SDKUtility, then syncs the cart,
     * then replies. syncCart catches its own exceptions, so a failed cart sync still lets the
     * reply go out.
     */
    private void saveSession(Customer customer) {
        SDKUtility.setCustomer(customer);
        SDKUtility.setCustomerAccessToken(customer.customerAccessToken);
        syncCart(customer);
        notifyResult(customer);
    }

    private void notifyResult(Customer customer) {
        try {
            Bundle data = new Bundle();
            // An empty email counts as a failure: nothing is saved and REQUEST_STATUS is false,
            // although a listener, if one is set, still gets onTaskCompleted.
            if (!TextUtils.isEmpty(customer.email)) {
                Utility utility = Utility.getInstance(context);
                utility.clearLocalImageData();
                // The constructor's password is stored with the user details. The local image data
                // is cleared before this, and user_update_broadcast is sent after it.
                utility.storeUserDetails(customer.id, null, customer.email, customer.firstName, customer.lastName, password, customer);
                Intent intent = new Intent("user_update_broadcast");
                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                if (((AppConfig.FeatureFlags) null).wishlistEnabled) {
                        if (((AppConfig.FeatureFlags) null).extendedWishlist) {
                            WishlistManager.INSTANCE.initWishlist(context);
                        } else {
                            WishListService.INSTANCE.syncWishList(context);

                        }
                }
                data.putString(context.getResources().getString(AppResources.StringIds.message_key), context.getResources().getString(AppResources.StringIds.login_success));
                data.putBoolean("REQUEST_STATUS", true);
            } else {
                data.putString(context.getResources().getString(AppResources.StringIds.message_key), context.getResources().getString(AppResources.StringIds.something_went_wrong));
                data.putBoolean("REQUEST_STATUS", false);
            }
            // Only one channel is used, and the Messenger only when no listener is set.
            if (listener == null) {
                Message message = Message.obtain(null, messageWhat);
                message.setData(data);
                replyMessenger.send(message);
            } else
                listener.onTaskCompleted("");

        } catch (Exception e) {
            new ErrorReportTask(context, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName());
        }
    }

    /**
     * Normalises the message before reporting it. A message equal to the network_error text,
     * ignoring case, becomes no_internet_connection when ConnectivityHelper reports no network,
     * and something_went_wrong otherwise. An empty message becomes something_went_wrong. A null
     * message throws at equalsIgnoreCase, and the inner catch also yields something_went_wrong.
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
            if (listener == null) {
                Message message = Message.obtain(null, messageWhat);
                data.putString(context.getResources().getString(AppResources.StringIds.message_key), errorMessage);
                data.putBoolean("REQUEST_STATUS", false);
                message.setData(data);
                replyMessenger.send(message);
            } else {
                // The text reaches the listener only through responseModel. When responseModel is
                // null, as on the null-customer path, onTaskFailed receives null and the message
                // is not passed on.
                if (responseModel != null)
                    responseModel.setResponse(errorMessage);
                listener.onTaskFailed(responseModel);
            }
        } catch (Exception e) {
            new ErrorReportTask(context, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName());
        }
    }

    /**
     * A method is used to sync cart
     *
     */
    private void syncCart(Customer customer) {
        // Reads the cart id of the LocalCart singleton and sends nothing when no cart id is
        // stored. Exceptions are only printed, so the login goes on to notifyResult.
        try {
            String cartId = CartItemUtils.getCartId(LocalCart.getInstance());
            if (!TextUtils.isEmpty(cartId)) {
                CartService service = new CartService(context);
                service.executeBuyerIdentity(cartId, customer);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
