/*
 * Applies a discount code to the cart through CartManager. It reports the outcome to a
 * TaskListener or, when none is given, as a Message to a Messenger. applyDiscount calls
 * fetchCartWithDiscount for a non-empty code, or fetchCart to clear the discount; both run the
 * cart call on an IO thread and handle the result on the main thread. A code the cart accepts but
 * that gives no amount is checked against the store's price rules by readDiscountFromServer, which
 * can accept it as a shipping discount. A stored fallback code may be appended to the request and
 * dropped again on one retry. Every success path ends in notifyResult, which also rewrites the
 * stored cart line items.
 */
package ecommerce.privaza.shopify.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.widget.Toast;

import com.shopify.buy3.Storefront;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.buy3.model.Cart;
import ecommerce.privaza.shopify.buy3.model.CartLineItem;
import ecommerce.privaza.shopify.buy3.model.Discount;
import ecommerce.privaza.shopify.buy3.query.CartDefinition;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.database.ShopifyDatabaseHelper;
import ecommerce.privaza.shopify.cart.CartManager;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.api.ConnectivityHelper;
import privaza.android.baselib.callback.TaskListener;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppDataHandler;
import privaza.android.baselib.prefs.EncryptedPrefs;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.Logger;
import privaza.android.baselib.prefs.PlobalFunctions;

public class DiscountTask {

    private Messenger messenger = null;
    private Context context = null;
    private int requestCount = 0;
    /**
     * Guards the single retry without the fallback code. Once it is set, a non-applicable result
     * or a later error goes straight to sendFailure.
     */
    boolean retried = false;
    private int requestId;

    private Storefront.CartQueryDefinition cartQuery;

    /**
     * The code as the caller asked for it, without any fallback suffix. This is the code reported
     * back to the caller.
     */
    private String discountCode;

    /**
     * Read with Bundle.getBoolean, so a missing key gives false. When true and a new checkout
     * exists, fetchCart also starts a DiscountCodeTask for the current local discount.
     */
    private Boolean newCheckout;
    private Discount appliedDiscount;
    private SDKUtility sdkUtility;

    /**
     * When set, results go to this listener instead of the Messenger.
     */
    private TaskListener callback;
    /**
     * Assigned only when no local discount is saved; otherwise it stays null, and no fallback
     * retry can happen.
     */
    private String fallbackCode;

    public DiscountTask(int requestId, Messenger messenger, Context context, Bundle b, TaskListener callback) {
        this.requestId = requestId;
        this.messenger = messenger;
        this.context = context;
        this.sdkUtility = SDKUtility.getInstance(context);
        // The bundle keys are string resources, so the sender has to use the same resources to be
        // read here.
        discountCode = b.getString(this.context.getString(AppResources.StringIds.discountCodeKey));
        try {
            newCheckout = b.getBoolean(this.context.getString(AppResources.StringIds.newCheckoutKey));
        } catch (Exception e) {
            e.printStackTrace();
        }
        pendingCode = discountCode;
        cartQuery = new CartDefinition(context);
        this.callback = callback;
        if(sdkUtility.getLocalDiscount() == null){
            // without a saved local discount, append the stored fallback code to the requested one
            fallbackCode = new EncryptedPrefs(this.context, this.context.getPackageName()).getString2(this.context.getString(AppResources.StringIds.localDiscountKey), "");
            // The contains check stops the fallback from being added twice. Example: a requested
            // code A1 with fallback B2 is sent as A1B2, while a request that already holds B2 is
            // sent unchanged.
            if(!TextUtils.isEmpty(fallbackCode) && !pendingCode.contains(fallbackCode)){
                pendingCode = pendingCode + fallbackCode;
            }
        }
    }

    /**
     * Discount computed from the last cart returned for a code. sendFailure resets the cart only
     * while this is zero or less.
     */
    private float discountAmount = 0f;

    /**
     * Entry point and also the retry path, so it re-reads the cart's static discount on every
     * call. A null or empty code clears the discount instead of applying one.
     */
    public void applyDiscount() {
        Logger.info("DiscountApplied",discountCode + "....");
        appliedDiscount = Cart.getDiscount();
        if (discountCode != null && (!discountCode.isEmpty())) {
            fetchCartWithDiscount();
        } else {
            fetchCart();
        }
    }

    /**
     * Both branches report REQUEST_STATUS true. An inapplicable or missing local discount is
     * reported as an empty code rather than as a failure.
     */
    private void notifyResult() {
        try {
            Discount d = sdkUtility.getLocalDiscount();
            if(d != null){
                AppConfig.appliedDiscountCode = d.code;
            }
            if (d != null && d.applicable) {
                if (callback == null) {
                    Message msg = Message.obtain(null, requestId);
                    Bundle b = new Bundle();
                    b.putString("TAG", context.getString(AppResources.StringIds.taskTag));
                    b.putString(context.getString(AppResources.StringIds.discountCodeKey), discountCode);
                    b.putBoolean("REQUEST_STATUS", true);
                    msg.setData(b);
                    messenger.send(msg);
                } else {
                    callback.onTaskCompleted(discountCode);
                }
                // Analytics get the local discount in this branch. In the other branch they get
                // the discount captured in applyDiscount.
                trackDiscount(d);
            } else {
                if (callback == null) {
                    Message msg = Message.obtain(null, requestId);
                    Bundle b1 = new Bundle();
                    b1.putString("TAG", context.getString(AppResources.StringIds.taskTag));
                    b1.putString(context.getString(AppResources.StringIds.discountCodeKey), "");
                    b1.putBoolean("REQUEST_STATUS", true);
                    msg.setData(b1);
                    messenger.send(msg);

                } else {
                    callback.onTaskCompleted("");
                }
                trackDiscount(appliedDiscount);
            }
            //cart line items needs to be reevaluated when discount value changes
            // update line items here after discount has been calculated
            updateLineItemDiscounts(sdkUtility.getCart().lineItems);
        } catch (Exception e) {
            new ErrorReportTask(context, e, AppConfig.appData.getApp_id(), "", this.getClass().getSimpleName());

        }
    }

    /**
     * Sends the code and amount to the analytics and event helpers, with a currency built from the
     * app's currency setting. A null discount, or a currency code that java.util.Currency does not
     * know, throws and ends in the catch.
     */
    private void trackDiscount(Discount d){
        try {
            PlobalFunctions p = PlobalFunctions.getInstance(this.context.getApplicationContext());
            HashMap<String, Object> data = new HashMap<String, Object>();
            data.put(context.getString(AppResources.StringIds.couponCodeKey), d.code);
            data.put(context.getString(AppResources.StringIds.amountKey), d.amount);
            data.put(context.getString(AppResources.StringIds.actionKey), context.getString(AppResources.StringIds.discountAction));

            JSONObject meta_data = new JSONObject();
            String source = context.getString(AppResources.StringIds.sourceKey);
            meta_data.put(source, context.getString(AppResources.StringIds.sourceValue));
            meta_data.put(context.getString(AppResources.StringIds.typeKey), context.getString(AppResources.StringIds.typeValue));

            p.trackAnalytics(data, meta_data);
            Bundle params = new Bundle();
            params.putString("action", context.getString(AppResources.StringIds.discountAction));
            params.putString("currency", String.valueOf(Currency.getInstance(AppConfig.appData.getCurrency())));
            params.putString("coupon", d.code);
            params.putString("value", d.amount);
            p.logFirebaseEvent("discount", params);
        } catch (Exception e) {
            new ErrorReportTask(context, e, AppConfig.appData.getApp_id(), "", this.getClass().getSimpleName());

        }
    }

    /**
     * Resets the cart with an empty code, both when the caller asked for no code and after a
     * failed code from sendFailure. Clearing pendingCode first keeps later checks from seeing a
     * stale code.
     */
    private void fetchCart() {
        pendingCode = "";
        new CartManager(context, SDKUtility.getNoCacheGraphClient())
                .applyDiscountCode(pendingCode)
                .toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        onCartFetched((Cart) o);

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Errors are reported only when the caller asked for no code. When this
                        // runs as a reset after sendFailure, the caller already has its failure,
                        // so no second one is sent.
                        if (TextUtils.isEmpty(discountCode)) {
                            sendFailure(e != null ? e.getMessage() : null);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    public void onCartFetched(Cart cart) {
                        if (cart != null) {
                            // The local discount is handed to DiscountCodeTask before the
                            // following lines clear it. That task gets request id -1 and no
                            // messenger or listener.
                            if (newCheckout && sdkUtility.getCheckoutNew()!=null && sdkUtility.getLocalDiscount()!=null) {
                                Bundle data = new Bundle();
                                data.putSerializable("TAG", context.getString(AppResources.StringIds.discountTag));
                                data.putString(context.getString(AppResources.StringIds.discountCodeKey),
                                        sdkUtility.getLocalDiscount().code);
                                new DiscountCodeTask(-1, null, context, data, null).start();

                            }
                            sdkUtility.setCart(cart);
                            sdkUtility.setLocalDiscount(null);
                            sdkUtility.calculateDiscountAmount(cart);
                            notifyResult();
                        } else if (TextUtils.isEmpty(discountCode)) {
                            sendFailure(null);
                        }

                    }
                });
    }

    /**
     * Applies pendingCode, which may still carry the fallback suffix.
     */
    private void fetchCartWithDiscount() {
        new CartManager(context, SDKUtility.getNoCacheGraphClient())
                .applyDiscountCode(pendingCode)
                .toObservable()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Object o) {
                        onCartFetched((Cart) o);

                    }

                    @Override
                    public void onError(Throwable e) {
                        retried = true;
                        // Example: code A1 with fallback B2 fails as A1B2. pendingCode becomes A1,
                        // the request is repeated, and retried is cleared so this error is not
                        // reported. A later error finds pendingCode equal to A1 and is reported.
                        if(!TextUtils.isEmpty(fallbackCode) && pendingCode.equals(discountCode + fallbackCode)){
                            // in case of error if we are using fallback code, we remove the fallback code and retry again
                            pendingCode = discountCode;
                            applyDiscount();
                            retried = false;
                        }
                        if(retried) {
                            if (e != null && !TextUtils.isEmpty(e.getMessage())) {
                                sendFailure(e.getMessage());
                            } else {
                                sendFailure(null);
                            }
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    public void onCartFetched(Cart cart) {
                        if (cart != null) {
                            sdkUtility.setCart(cart);
                            discountAmount = sdkUtility.calculateDiscountAmount(cart);
                            // Only the first discount code on the returned cart decides
                            // applicability.
                            if(sdkUtility.getCart().cartDiscountCode.get(0).applicable){
                                // An accepted code that yields no amount on the cart goes to
                                // readDiscountFromServer, which decides whether it is a
                                // shipping-line discount.
                                if(discountAmount > 0){
                                    notifyResult();
                                }else {
                                    readDiscountFromServer();
                                }
                            }else {
                                // The first non-applicable result retries once without the
                                // fallback and shows a short toast. Without a fallback in play, it
                                // fails at once.
                                if(!retried) {
                                    retried = true;
                                    if (!TextUtils.isEmpty(fallbackCode)) {
                                        if (pendingCode.equals(discountCode + fallbackCode)) {
                                            pendingCode = discountCode;
                                            Toast.makeText(context, "discount not applicable", Toast.LENGTH_SHORT).show();
                                            applyDiscount();
                                        } else {
                                            sendFailure(null);

                                        }
                                    } else {
                                        sendFailure(null);
                                    }
                                }else {
                                    sendFailure(null);
                                }
                            }
                        }else {
                            sendFailure(null);
                        }

                    }

                });
    }

    /**
     * The code actually sent. It starts as discountCode plus any fallback, is cut back to
     * discountCode on retry and is emptied by fetchCart.
     */
    private String pendingCode;

    /**
     * Posts pendingCode and the shop's domain to a backend script that returns the store's price
     * rules. The code is accepted only if one of its rules targets the shipping line.
     */
    private void readDiscountFromServer(){

        JSONObject data = new JSONObject();
        JSONObject discountData = new JSONObject();
        try {
            discountData.put("discount_data", pendingCode);
            data.put("json_data", discountData);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String URL = "https://scripts.shop-backend.example/scripts/read-discount?store=" + AppConfig.appData.getMyshopify_domain();

        // The post runs on a new thread and the response is handled on the main thread. A request
        // error is reported as the default failure.
        new JsonObjectPost(context, data, URL).postJson().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).subscribe(new Observer() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(Object o) {
                handleDiscountResponse((JSONObject) o);

            }

            @Override
            public void onError(Throwable e) {
                sendFailure(null);
            }

            @Override
            public void onComplete() {

            }

            // Walks data.shop.priceRules.edges[].node, and within each node
            // discountCodes.edges[].node.code. A case-insensitive match on pendingCode whose rule
            // target is SHIPPING_LINE becomes a zero-amount local Discount marked as
            // shipping-related, and then notifyResult runs.
            public void handleDiscountResponse(JSONObject response) {
                Logger.debug("READ_DISCOUNT", "Response -> " + response);
                try {
                    JSONObject data = response.getJSONObject("data");
                    if (data.has("shop")) {
                        JSONObject shop = data.getJSONObject("shop");
                        if (shop.has("priceRules")) {
                            JSONObject priceRules = shop.getJSONObject("priceRules");
                            if (priceRules.has("edges")) {
                                JSONArray priceRulesArray = priceRules.getJSONArray("edges");
                                boolean isShippingRelated = false;
                                for (int i = 0; i < priceRulesArray.length(); i++) {
                                    JSONObject priceRuleObj = priceRulesArray.getJSONObject(i);
                                    if (priceRuleObj.has("node")) {
                                        String target = "";
                                        JSONObject node = priceRuleObj.getJSONObject("node");
                                        if (node.has("target")) {
                                            target = node.getString("target");
                                        }
                                        if (node.has("discountCodes")) {
                                            JSONObject  discountCodes = node.getJSONObject("discountCodes");
                                            if (discountCodes.has("edges")) {
                                                JSONArray discountCodesArray = discountCodes.getJSONArray("edges");
                                                for (int j = 0; j < discountCodesArray.length(); j++) {
                                                    JSONObject discountCodeObj = discountCodesArray.getJSONObject(j);
                                                    if (discountCodeObj.has("node")) {
                                                        JSONObject discountCodeNode = discountCodeObj.getJSONObject("node");
                                                        if (discountCodeNode.has("code")) {
                                                            String code = discountCodeNode.getString("code");
                                                            if (code.equalsIgnoreCase(pendingCode) && target.equalsIgnoreCase("SHIPPING_LINE")) {
                                                                // apply discount from local side
                                                                Discount discount = new Discount("0",true, pendingCode);
                                                                discount.setAddDiscount(true);
                                                                discount.setIsShippingRelatedDiscount(true);
                                                                Cart.setDiscount(discount);
                                                                isShippingRelated = true;
                                                                notifyResult();
                                                                break;

                                                            }
                                                        }
                                                    }
                                                    // The flag breaks both enclosing loops, so
                                                    // notifyResult runs at most once per response.
                                                    if(isShippingRelated){
                                                        break;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    if(isShippingRelated){
                                        break;
                                    }
                                }
                                if(!isShippingRelated){
                                    // discount not applicable scenario
                                    sendFailure(null);
                                }
                            }
                        }
                    }
                } catch (Exception e) {
                    // Malformed JSON, such as a response without a data object, is reported as the
                    // default failure.
                    sendFailure(null);
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Turns an error text into a user-facing message and delivers it with REQUEST_STATUS false.
     * Example: an empty error becomes the default message. The network-error message becomes the
     * no-network text when offline and the generic text otherwise.
     */
    private void sendFailure(String error) {
        try {
            Message msg = Message.obtain(null, requestId);
            Bundle b2 = new Bundle();
            if (TextUtils.isEmpty(error)) {
                error = context.getString(AppResources.StringIds.defaultErrorMessage);
            }

            if (error.equalsIgnoreCase(context.getString(AppResources.StringIds.networkErrorMessage))) {
                if (!ConnectivityHelper.getInstance(context).isNetworkAvailable()) {
                    error = context.getString(AppResources.StringIds.noNetworkMessage);
                } else {
                    error = context.getResources().getString(AppResources.StringIds.genericErrorMessage);
                }
            }
            if (callback == null) {
                b2.putString(context.getString(AppResources.StringIds.errorKey), error);
                b2.putString(context.getString(AppResources.StringIds.discountCodeKey), discountCode);
                b2.putString("TAG", context.getString(AppResources.StringIds.taskTag));
                b2.putBoolean("REQUEST_STATUS", false);
                msg.setData(b2);
                messenger.send(msg);
            } else {
                callback.onTaskFailed(error);
            }
            // if pending discount is not applied then reset the discount by fetching the cart
            if(discountAmount <= 0 && !TextUtils.isEmpty(discountCode)){
                // This reset ends in notifyResult, so after this failure a Messenger receiver can
                // also get a status-true message with an empty code.
                fetchCart();
            }
        } catch (Exception e) {
            new ErrorReportTask(context, e, AppConfig.appData.getApp_id(), "", this.getClass().getSimpleName());

        }
    }

    /**
     * Rewrites the stored cart from the given line items and reloads it. A non-empty list resets
     * the stored line item ids, saves each item with one shared empty map, and removes unavailable
     * items. An empty list leaves the database as it is, but the items are still read back.
     */
    public void updateLineItemDiscounts(List<CartLineItem> lineItems){

        ShopifyDatabaseHelper shopifyDatabaseHelper = ShopifyDatabaseHelper.getInstance(context);

        HashMap<String, Integer> previousCartItems = new HashMap<String, Integer>();
        if (lineItems.size() > 0) {
            shopifyDatabaseHelper.resetCartLineItemIds();
            for (int i = 0; i < lineItems.size(); i++) {
                CartLineItem li = lineItems.get(i);
                shopifyDatabaseHelper.saveCartItem(li, previousCartItems, li.customAttributes);
            }
            shopifyDatabaseHelper.deleteUnavailableCartItems();
        }

        if(sdkUtility.getCart()!=null){
            sdkUtility.calculateDiscountAmount(sdkUtility.getCart());
        }

        ArrayList<ShoppingCartItem> cartItems = shopifyDatabaseHelper.getCartItems();

        // The reloaded items go to the shared store and also to a newly created AppDataHandler
        // instance.
        AppDataHandler.getInstance(context).setCartItems(cartItems);
        new AppDataHandler().setCartItems(shopifyDatabaseHelper.getCartItems());
    }

}
