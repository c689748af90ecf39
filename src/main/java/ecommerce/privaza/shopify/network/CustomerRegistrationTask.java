/*
 * Registers a storefront customer and then logs them in at once. Input comes either from form
 * fields (registerFromForm) or from direct arguments (register). createCustomer sends the create
 * request, then createAccessToken asks for a token with the same email and password, and the
 * mapped customer goes to onLoginSuccess. Request errors and empty or unmappable results go to
 * sendFailure. Results reach the caller through the TaskListener when one is set, otherwise as a
 * Message to the Messenger whose what value is messageCode.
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

import ecommerce.privaza.shopify.AppResources.StringIds;
import ecommerce.privaza.shopify.buy3.callback.Callbacks.ValueCallback2;
import ecommerce.privaza.shopify.buy3.loader.CustomerAccessTokenCreator;
import ecommerce.privaza.shopify.buy3.loader.CustomerCreator;
import ecommerce.privaza.shopify.buy3.model.Customer;
import ecommerce.privaza.shopify.buy3.convert.ClientFactory;
import ecommerce.privaza.shopify.buy3.convert.StorefrontMapper;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.common.Utility;
import ecommerce.privaza.shopify.wishlist.WishListService;
import ecommerce.privaza.shopify.wishlist.WishlistManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.Logger;
import privaza.android.baselib.prefs.PostHogHelper;
import privaza.android.baselib.callback.TaskListener;
import privaza.android.baselib.model.FormModel;
import privaza.android.baselib.model.ResponseModel;
import privaza.android.baselib.api.ConnectivityHelper;

public class CustomerRegistrationTask {
    /**
     * Used together with messageCode only when callback is null.
     */
    private Messenger messenger = null;
    private Context context = null;
    private int messageCode;
    private SDKUtility sdkUtility;
    ArrayList<FormModel> formModels;
    /**
     * When non-null, success and failure go here instead of to the Messenger.
     */
    public TaskListener callback;
    /**
     * Set only by registerFromForm; the register path leaves it empty, so sendCustomerResult then
     * stores an empty password.
     */
    private String password = "";

    public CustomerRegistrationTask(int messageCode, Messenger messenger, Context context, ArrayList<FormModel> formModels, TaskListener callback) {
        this.messageCode = messageCode;
        this.messenger = messenger;
        this.context = context;
        this.formModels = formModels;
        this.sdkUtility = SDKUtility.getInstance(context);
        this.callback = callback;
    }

    /**
     * Reads the form once, matching ids case-insensitively: "name" gives the first name, and
     * "lastName", "email", "contact_number" and "password" fill their own fields. Other ids are
     * ignored. A repeated id keeps its last value, and an id that never appears leaves its value
     * empty.
     */
    public void registerFromForm() {
        String firstName = "";
        String lastName = "";
        String email = "";
        String phone = "";
        // The loop has no condition and ends only through the return after the last element, so an
        // empty form still sends a request with all-empty values.
        for (int i = 0;; i++) {
            if (i >= this.formModels.size()) {
                createCustomer(firstName, lastName, email, this.password, phone);
                return;
            }
            String id = this.formModels.get(i).getId();
            if (id.equalsIgnoreCase("name")) {
                firstName = this.formModels.get(i).getValue();
                continue;
            }
            if (id.equalsIgnoreCase("lastName")) {
                lastName = this.formModels.get(i).getValue();
                continue;
            }
            if (id.equalsIgnoreCase("email")) {
                email = this.formModels.get(i).getValue();
                continue;
            }
            if (id.equalsIgnoreCase("contact_number")) {
                phone = this.formModels.get(i).getValue();
                continue;
            }
            if (!id.equalsIgnoreCase("password")) {
                continue;
            }
            // Kept in a field rather than a local so that sendCustomerResult can store it with the
            // user details later.
            this.password = this.formModels.get(i).getValue();
        }
    }

    /**
     * Skips form parsing, so the password field stays empty on this path.
     */
    public void register(String firstName, String lastName, String email, String password, String phone) {
        createCustomer(firstName, lastName, email, password, phone);
    }

    /**
     * Email and password are final because the success callback reuses them to request the access
     * token. The phone is only set when it is non-empty, so an empty phone is left off the input.
     */
    private void createCustomer(String firstName, String lastName, final String email, final String password, String phone) {
        Storefront.CustomerCreateInput createInput = new Storefront.CustomerCreateInput(email, password);
        createInput.setFirstName(firstName);
        createInput.setLastName(lastName);
        if (!TextUtils.isEmpty(phone)) {
            createInput.setPhone(phone);
        }
        new CustomerCreator(ClientFactory.create(), SDKUtility.graphClient()).createCustomer(createInput, new ValueCallback2<Storefront.Customer>() {
            @Override
            public void deliver(Storefront.Customer customer) {
                // A null customer with no error goes to sendFailure with an empty message, which
                // sendFailure replaces with the default error text.
                if (customer != null) {
                    CustomerRegistrationTask.this.createAccessToken(email, password, customer);
                    return;
                }
                CustomerRegistrationTask.this.sendFailure("", null);
            }

            @Override
            public void onFailure(Throwable throwable, ResponseModel responseModel) {
                CustomerRegistrationTask.this.sendFailure(throwable.getMessage(), responseModel);
            }
        });
    }

    /**
     * Logs in right after creation by exchanging the same credentials for a token. The created
     * storefront customer is kept in the closure so the mapper can combine it with the token.
     */
    private void createAccessToken(String email, String password, final Storefront.Customer storefrontCustomer) {
        Storefront.CustomerAccessTokenCreateInput tokenInput = new Storefront.CustomerAccessTokenCreateInput(email, password);
        CustomerAccessTokenCreator tokenCreator = new CustomerAccessTokenCreator(ClientFactory.create(), SDKUtility.graphClient());
        tokenCreator.createAccessToken(tokenInput, new ValueCallback2<Storefront.CustomerAccessToken>() {
            @Override
            public void deliver(Storefront.CustomerAccessToken accessToken) {
                // An empty model, so that the callback path of sendFailure has an object to write
                // the message into.
                ResponseModel responseModel = new ResponseModel();
                if (accessToken != null) {
                    Customer customer = StorefrontMapper.createCustomer(CustomerRegistrationTask.this.context, accessToken, storefrontCustomer);
                    if (customer != null) {
                        CustomerRegistrationTask.this.onLoginSuccess(customer);
                        return;
                    }
                    // The account already exists at this point, so both failure branches tell the
                    // user to log in again rather than to register again.
                    CustomerRegistrationTask.this.sendFailure("Registered Successfully. Login Again", responseModel);
                    return;
                }
                CustomerRegistrationTask.this.sendFailure("Registered Successfully. Login Again", responseModel);
            }

            @Override
            public void onFailure(Throwable throwable, ResponseModel responseModel) {
                CustomerRegistrationTask.this.sendFailure(throwable.getMessage(), responseModel);
            }
        });
    }

    /**
     * Stores the customer and token in SDKUtility before reporting the result. It then records
     * analytics and sends the local "referral_apicall_broadcast" intent last.
     */
    private void onLoginSuccess(Customer customer) {
        SDKUtility.setCustomer(customer);
        SDKUtility.setCustomerAccessToken(customer.customerAccessToken);
        sendCustomerResult(customer);
        trackAnalytics(customer);
        Intent intent = new Intent("referral_apicall_broadcast");
        LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
    }

    /**
     * Identifies the user by id with the analytics helper, then logs each property sent. Any
     * exception is passed to ErrorReportTask and not thrown, so the login steps after it still
     * run.
     */
    private void trackAnalytics(Customer customer) {
        try {
            HashMap<String, Object> mHasMap = new HashMap<String, Object>();
            mHasMap.put("Identity", customer.id);
            PostHogHelper.identify(customer.id, mHasMap);
            Logger.log("Analytics", "Analytics : PostHog");
            Iterator<Map.Entry<String, Object>> iterator = mHasMap.entrySet().iterator();
            while (true) {
                if (!iterator.hasNext()) {
                    return;
                }
                Map.Entry<String, Object> entry = iterator.next();
                Logger.log("Analytics", (String) entry.getKey() + " : " + entry.getValue());
            }
        } catch (Exception e) {
            new ErrorReportTask(context, e, AppConfig.settings.getApp_id(), "", getClass()
                    .getSimpleName());
        }
    }

    /**
     * A customer with an empty email counts as failed: REQUEST_STATUS false and no message.
     * Otherwise the user details, the password and the token's renew-day data are stored,
     * listeners get "user_update_broadcast", and the success message is added. When a callback is
     * set, only onTaskCompleted("") is called and the bundle is not sent.
     */
    public void sendCustomerResult(Customer customer) {
        Bundle bundle;
        try {
            bundle = new Bundle();
            bundle.putString("TAG", context.getString(StringIds.tagValue));
            if (!TextUtils.isEmpty(customer.email)) {
                Utility utility = Utility.getInstance(this.context);
                utility.storeUserDetails(customer.id, null, customer.email, customer.firstName, customer.lastName, this.password, customer);
                utility.storeRenewDays(customer.customerAccessToken);
                Intent intent = new Intent("user_update_broadcast");
                LocalBroadcastManager.getInstance(this.context).sendBroadcast(intent);
                if (((AppConfig.Wishlist) null).enabled) {
                    if (((AppConfig.Wishlist) null).postHogEnabled) {
                        WishlistManager.INSTANCE.initWishlist(context);
                    } else {
                        WishListService.INSTANCE.syncWishList(context);
                    }
                }
                bundle.putBoolean("REQUEST_STATUS", true);
                bundle.putString(this.context.getResources().getString(StringIds.messageKey), this.context.getResources()
                        .getString(StringIds.successMessage));
            } else {
                bundle.putBoolean("REQUEST_STATUS", false);
            }
            if (this.callback == null) {
                Message message = Message.obtain(null, this.messageCode);
                message.setData(bundle);
                this.messenger.send(message);
            } else {
                this.callback.onTaskCompleted("");
            }
        } catch (Exception e) {
            new ErrorReportTask(context, e, AppConfig.settings.getApp_id(), "", getClass()
                    .getSimpleName());
        }
    }

    /**
     * Adjusts the message before reporting it. The generic error text becomes the no-internet or
     * the default message, depending on connectivity, and a null or empty message becomes the
     * default. On the callback path the text is written into responseModel when there is one, and
     * onTaskFailed receives that model, which may be null.
     */
    public void sendFailure(String s, ResponseModel responseModel) {
        Logger.log("shopify", "Failed to register");
        Bundle bundle = new Bundle();
        bundle.putBoolean("REQUEST_STATUS", false);
        bundle.putString("TAG", context.getString(StringIds.tagValue));
        try {
            // equalsIgnoreCase is called on the resource string, so a null s does not throw here
            // and falls through to the empty check.
            if (this.context.getString(StringIds.genericErrorText).equalsIgnoreCase(s)) {
                if (!ConnectivityHelper.getInstance(this.context).isNetworkAvailable()) {
                    s = this.context.getString(StringIds.noInternetMessage);
                } else {
                    s = this.context.getResources().getString(StringIds.defaultErrorMessage);
                }
            }
            if (TextUtils.isEmpty(s)) {
                s = this.context.getResources().getString(StringIds.defaultErrorMessage);
            }
            if (this.callback == null) {
                Message message = Message.obtain(null, this.messageCode);
                bundle.putString(this.context.getString(StringIds.messageKey), s);
                message.setData(bundle);
                this.messenger.send(message);
                return;
            } else {
                if (responseModel != null) {
                    responseModel.setResponse(s);
                }
                this.callback.onTaskFailed(responseModel);
                return;
            }
        } catch (Exception e) {
            new ErrorReportTask(context, e, AppConfig.settings.getApp_id(), "", getClass().getSimpleName());
        }
    }
}
