/*
 * Renews the customer access token when few days are left before expiry and sends a logout
 * broadcast when renewal is not possible. renewSession first logs out at once when the
 * customer_account setting equals a configured value, then returns if no user is logged in. For a
 * logged-in user it compares the day difference to the token's expiry with the stored renew-day
 * limit and only then asks the server for a new token. A renewed token is saved in user details
 * and SDKUtility and used to recompute the limit; an error or an empty token sends the logout
 * broadcast.
 */
package ecommerce.privaza.shopify.network;

import android.content.Context;
import android.content.Intent;
import android.os.Messenger;
import android.text.TextUtils;

import com.google.gson.Gson;

import ecommerce.privaza.shopify.AppResources.StringIds;
import ecommerce.privaza.shopify.buy3.callback.Callbacks.SingleCallback;
import ecommerce.privaza.shopify.buy3.loader.CustomerTokenRenewer;
import ecommerce.privaza.shopify.buy3.model.Customer;
import ecommerce.privaza.shopify.buy3.convert.ClientFactory;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.common.Utility;
import ecommerce.privaza.shopify.data.Utils;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.Logger;

public class SessionRenewTask {
    private static final String TAG;
    private Messenger messenger = null;
    private Context context = null;
    private int messageCode;
    private Utility utility;


    public SessionRenewTask(int messageCode, Messenger messenger, Context context) {
        this.messageCode = messageCode;
        this.messenger = messenger;
        this.context = context;
        this.utility = Utility.getInstance(this.context);
    }

    public void renewSession() {
        // When the account setting matches this value, the session is not renewed and the user is
        // logged out at once.
        if (!TextUtils.isEmpty(AppConfig.settings.getCustomer_account()) && AppConfig.settings.getCustomer_account().equals(this.context.getString(StringIds.customerAccountValue))) {
            broadcastLogout();
            return;
        }
        if (this.utility.IsUserLoggedIn()) {
            Customer.CustomerAccessToken accessToken = SDKUtility.getCustomerAccessToken();
            // The limit is stored as a string and parsed below.
            String renewDaysLimit = this.utility.getUserDetailsByKey("renew_days");
            // The day difference between now and expiresAt as Utils computes it, cut to an int.
            // With a difference of 3 and a limit of 7 the token is renewed; with 10 it is not.
            int renewDays = (int) Utils.getDateDiff(Calendar.getInstance()
                            .getTime(), accessToken.expiresAt,
                    TimeUnit.DAYS);
            Logger.log(TAG, "Day Difference From Today : " + renewDays);
            Logger.log(TAG, "Half Days Count : " + renewDaysLimit);
            // The check is inclusive: a difference equal to the limit also renews.
            if (renewDays <= Integer.parseInt(renewDaysLimit)) {
                Logger.log(TAG, "Sent Renew token request");
                new CustomerTokenRenewer(ClientFactory.create(),
                        SDKUtility.graphClient())
                        .renewToken(accessToken.accessToken, new SingleCallback() {
                            public void handleRenewedToken(Customer.CustomerAccessToken customerAccessToken) {
                                if (customerAccessToken != null && !TextUtils.isEmpty(customerAccessToken.accessToken)) {
                                    try {
                                        Logger.log(TAG, "Token renewed successfully");
                                        String tokenJson = new Gson().toJson(customerAccessToken);
                                        // Kept as JSON under its own key next to the other user
                                        // details.
                                        SessionRenewTask.this.utility.storeUserDetailsByKeyValuePair("CUSTOMERNEWTOKEN", tokenJson);
                                        // Recomputes the stored renew-day limit from the new
                                        // token.
                                        SessionRenewTask.this.utility.storeRenewDays(customerAccessToken);
                                        SDKUtility.setCustomerAccessToken(customerAccessToken);
                                    } catch (Exception e) {
                                        // A failure while saving the new token also ends the
                                        // session.
                                        SessionRenewTask.this.broadcastLogout();
                                    }
                                    return;
                                }
                                SessionRenewTask.this.broadcastLogout();
                            }

                            @Override
                            public void onError(Throwable throwable) {
                                SessionRenewTask.this.broadcastLogout();
                            }

                            @Override
                            public void onResponse(Object response) {
                                this.handleRenewedToken((Customer.CustomerAccessToken) response);
                            }
                        });
                return;
            } else {
                Logger.log(TAG, "Renewed token ignored as not required");
                return;
            }
        } else {
            return;
        }
    }

    /**
     * Uses Context.sendBroadcast, not LocalBroadcastManager as the registration task does, so only
     * receivers registered with the Context get the logout.
     */
    private void broadcastLogout() {
        try {
            Logger.log(TAG, "Failed to renew session");
            Intent intent = new Intent("logout_broadcast");
            this.context.sendBroadcast(intent);
        } catch (Exception e) {
            new ErrorReportTask(context, e, AppConfig.settings.getApp_id(), "", getClass().getSimpleName());
        }
    }

    static {
        TAG = "af";
    }
}
