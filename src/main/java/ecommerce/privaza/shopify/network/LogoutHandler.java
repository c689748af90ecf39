/*
 * Logs the current customer out of the app and reports back through a Messenger. logout calls
 * performLogout, which sends analytics first, then clears the local session and broadcasts a user
 * update. It next clears the cart, analytics identity, customer and wishlist state as configured,
 * and finally replies with the message code given to the constructor. The reply carries the login
 * state after logout and REQUEST_STATUS true, while source decides whether the logout is tracked
 * as manual or automatic.
 */
package ecommerce.privaza.shopify.network;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.login.LoginManager;

import ecommerce.privaza.shopify.R;
import ecommerce.privaza.shopify.common.CartService;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.common.Utility;
import ecommerce.privaza.shopify.database.ShopifyDatabaseHelper;
import ecommerce.privaza.shopify.events.ActivityLogger;
import ecommerce.privaza.shopify.wishlist.WishlistManager;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import privaza.android.baselib.model.LocalCart;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppDataHandler;
import privaza.android.baselib.prefs.CartItemUtils;
import privaza.android.baselib.prefs.EncryptedPrefs;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.Logger;
import privaza.android.baselib.prefs.PlobalFunctions;
import privaza.android.baselib.prefs.PostHogHelper;

public class LogoutHandler {

    private Messenger replyTo = null;
    private Context context = null;
    /**
     * Used as the what code of the reply message.
     */
    private int requestType;
    /**
     * Where the logout came from; compared with the via_settings resource for the manual or
     * automatic label, and sent with the analytics events.
     */
    private String source;
    private SDKUtility sdkUtility;

    public LogoutHandler(int requestType,
                         Messenger replyTo, Context context, String source) {
        this.requestType = requestType;
        this.replyTo = replyTo;
        this.context = context;
        sdkUtility = SDKUtility.getInstance(this.context);
        this.source = source;

    }

    public void logout() {

                safeLogout();
    }

    private void safeLogout() {
        try {
            performLogout();
        } catch (Exception e) {
            new ErrorReportTask(context, e, AppConfig.appData.getApp_id(), "", this.getClass().getSimpleName());
        }
    }

    public void performLogout() {
        try {
            // The message is obtained up front but sent only after every cleanup step, so an
            // exception anywhere skips the reply entirely.
            Message msg = Message.obtain(null, requestType);
            Bundle bundle = new Bundle();
            Logger.log("appdebug", "Logout Successful");
            Utility utility = Utility.getInstance(context);
            // Analytics runs before logoutLocally, so the name, email and ID it reads from Utility
            // are gathered before the local logout.
            sendLogoutAnalytics();
            utility.logoutLocally();
            // Reports the login state as read after the local logout.
            bundle.putBoolean(context.getString(R.string.is_logged_in), utility.IsUserLoggedIn());
            // Local broadcast, so only in-process receivers of user_update_broadcast are notified.
            Intent intent = new Intent("user_update_broadcast");
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
            // The cart and its sync bookkeeping are cleared only when cart sync is enabled;
            // otherwise the cart survives logout.
            if (AppConfig.Keys.isCartSyncEnabled) {
                clearCart();
                clearSyncFlags();
            }
            PostHogHelper.reset(context);
            sdkUtility.clearCustomer();
            // Runs after the customer is cleared, and only calls CartService when the local cart
            // still serialises to non-empty JSON.
            syncBuyerIdentity();

            // Facebook SDK logout is tried only when the SDK is initialised and has a current
            // profile; any error is ignored so the reply is still sent.
            try {
                if (com.facebook.FacebookSdk.isInitialized()) {
                    if (com.facebook.Profile.getCurrentProfile() != null)
                        LoginManager.getInstance().logOut();
                }
            } catch (Exception e){}

            // The wishlist is cleared in both the database and AppDataHandler; the remote
            // registration id is cleared only when the remote wishlist is also enabled.
            if (AppConfig.Wishlist.enabled) {
                ShopifyDatabaseHelper.getInstance(context).clearWishList();
                new AppDataHandler().clearWishlist();
                if (AppConfig.Wishlist.remoteEnabled)
                    WishlistManager.INSTANCE.clearRegId();
            }
            // Success is reported only after every step above has finished without throwing.
            bundle.putBoolean("REQUEST_STATUS", true);
            msg.setData(bundle);
            replyTo.send(msg);
        } catch (Exception e) {
            new ErrorReportTask(context, e, AppConfig.appData.getApp_id(), "", this.getClass().getSimpleName());
        }
    }

    private void clearCart() {
        ShopifyDatabaseHelper.getInstance(context).clearCart();
        CartItemUtils.clear(LocalCart.getInstance());
        // Announces the empty cart to local receivers after both stores are cleared.
        Intent intent = new Intent("cart_empty_broadcast");
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    private void clearSyncFlags() {
        EncryptedPrefs apppref = new EncryptedPrefs(this.context, this.context.getPackageName());
        // Removes the stored sync flag, the sync version and the configured sync key, so none of
        // these keys keeps cart sync state from this customer.
        apppref.remove2("cart_synccart_sync_flag");
        apppref.remove2("cart_syncversion");
        apppref.remove2(AppConfig.CartSync.syncKey);
    }

    private void syncBuyerIdentity() {
        try {
            String json = CartItemUtils.getCartJson(LocalCart.getInstance());
            if (!TextUtils.isEmpty(json)) {
                CartService cartService = new CartService(context);
                cartService.executeBuyerIdentity(json, null);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendLogoutAnalytics() {
        try {
            PlobalFunctions storage = PlobalFunctions.getInstance(context.getApplicationContext());
            JSONObject properties = new JSONObject();
            // A source equal to the via_settings resource is recorded as a manual logout, and any
            // other source as automatic. A null source throws here and ends the whole analytics
            // step in the catch below.
            if (source.equalsIgnoreCase(context.getString(R.string.via_settings)))
                properties.put(context.getString(R.string.customer_logout_label), context.getString(R.string.customer_logout_manually_label));
            else
                properties.put(context.getString(R.string.customer_logout_label), context.getString(R.string.customer_logout_automatically_label));
            properties.put(context.getString(R.string.string_status), context.getString(R.string.basevalue));
            Utility utility = Utility.getInstance(context);
            HashMap<String, Object> userProperties = new HashMap<>();
            // The name is the first and last name joined by a space.
            userProperties.put(context.getString(R.string.profile_klaviyo_name), utility.getKeyValuePair("FIRSTNAME") + " " +
                    utility.getKeyValuePair("LASTNAME"));
            userProperties.put(context.getString(R.string.profile_klaviyo_email), utility.getKeyValuePair("EMAIL"));
            userProperties.put(context.getString(R.string.tag_source), this.source);
            userProperties.put(context.getString(R.string.customer_id_key), utility.getKeyValuePair("ID"));

            storage.trackAnalytics(userProperties, properties);


            Bundle data = new Bundle();
            data.putString("TAG", "klaviyo");
            data.putString(context.getString(R.string.bundle_send), "ACTIVTY_LOG");
            data.putString("ACTIVTY_LOG", "User Logout");

            final Bundle bnd = new Bundle();
            bnd.putString("name", utility.getKeyValuePair("FIRSTNAME") + " " +
                    utility.getKeyValuePair("LASTNAME"));
            // For this event the email goes through getSHA256_Base64 instead of being sent as
            // read.
            bnd.putString("email", utility.getSHA256_Base64(utility.getKeyValuePair("EMAIL")));
            bnd.putString("source", source);
            bnd.putString("identity", utility.getKeyValuePair("ID"));

            storage.logFirebaseEvent("user_logout", bnd);

            // The activity log runs on a new thread, its result and errors are ignored, and logout
            // does not wait for it.
            new ActivityLogger(context, data).logActivity()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(new Observer<Object>() {

                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Object bundle) {
                            handleResult((Bundle) bundle);
                        }

                        public void handleResult(Bundle bundle) {
                        }

                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        } catch (Exception e) {
            new ErrorReportTask(context, e, AppConfig.appData.getApp_id(), "", this.getClass().getSimpleName());
        }
    }

}
