/*
 * Applies a coupon code to the cart through CartManager and reports the outcome to a TaskListener
 * or, when no listener is given, as a Message sent to a Messenger. start() reads any locally
 * stored discount amount, then fetchCart runs the cart update on an io thread and handles the
 * result on the main thread. For a non-null cart it stores the cart in SDKUtility, clears the
 * local discount, recalculates the discount amount and calls sendResult, which tracks analytics
 * before replying. An error calls sendFailure instead. When a new checkout and a local discount
 * both exist, it first starts a second DiscountCodeTask for the locally stored code.
 */
package ecommerce.privaza.shopify.network;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.shopify.buy3.Storefront;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.buy3.model.Cart;
import ecommerce.privaza.shopify.buy3.model.Discount;
import ecommerce.privaza.shopify.buy3.query.CartDefinition;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.cart.CartManager;

import java.util.Currency;
import java.util.HashMap;

import org.json.JSONObject;

import privaza.android.baselib.callback.TaskListener;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.PlobalFunctions;

public class DiscountCodeTask {

    private Messenger messenger = null;
    private Context context = null;
    /**
     * The what code of every reply Message sent when no callback is set.
     */
    private int messageWhat;
    /**
     * couponCode comes from the constructor's bundle. discountAmount is filled only in start() and
     * stays null when no local amount exists.
     */
    private String couponCode, discountAmount;
    private Storefront.CartQueryDefinition cartQuery;
    private SDKUtility sdkUtility;
    private int requestState = 0;
    private TaskListener callback;


    /**
     * The bundle must hold the code under the discount_code_key string. A missing key leaves
     * couponCode null, and start() then does nothing; a null bundle throws here.
     */
    public DiscountCodeTask(int messageId, Messenger messenger, Context context, Bundle bundle, TaskListener callback) {
        this.messageWhat = messageId;
        this.messenger = messenger;
        this.context = context;
        sdkUtility = SDKUtility.getInstance(context);
        couponCode = bundle.getString(this.context.getString(AppResources.StringIds.discount_code_key));
        this.callback = callback;

        cartQuery = new CartDefinition(context);

    }


    /**
     * The local discount is read before the cart call, so trackDiscount reports the amount stored
     * at start time, not the one calculateDiscountAmount works out later.
     */
    public void start(){
        if (sdkUtility.getLocalDiscount() != null) {
            Discount discount = sdkUtility.getLocalDiscount();
            if (!TextUtils.isEmpty(discount.amount)) {
                discountAmount = discount.amount;
            }
        }
        // A null or empty code sends neither success nor failure, so the caller gets no reply.
        if(couponCode != null && !couponCode.isEmpty()){
            fetchCart();
        }
    }

    /**
     * Analytics are tracked before replying. trackDiscount catches its own exceptions, so a
     * tracking failure still lets the reply go out.
     */
    private void sendResult() {
        try{
            trackDiscount();

            // A listener takes priority over the Messenger; the Message path needs a non-null
            // messenger to send.
            if (callback == null) {
                Message warningMessage = Message.obtain(null, messageWhat);
                Bundle resultData = new Bundle();

                resultData.putString("TAG", context.getString(AppResources.StringIds.discount_tag));
                resultData.putBoolean("REQUEST_STATUS", true);

                warningMessage.setData(resultData);
                messenger.send(warningMessage);
            } else {

                callback.onTaskCompleted(context.getString(AppResources.StringIds.discount_tag));

            }
        }catch (Exception e){
            new ErrorReportTask(context,e, AppConfig.appData.getApp_id(),"",getClass().getSimpleName());
        }
    }

    /**
     * Sends the coupon, amount and action to trackAnalytics with category and label properties,
     * then logs a "discount" event with currency, coupon and value. discountAmount can be null
     * here when start() found no local amount.
     */
    private void trackDiscount() {
        try{
            PlobalFunctions plobalFunctions = PlobalFunctions.getInstance(context.getApplicationContext());

            HashMap<String, Object> eventMap = new HashMap<>();
            eventMap.put(context.getString(AppResources.StringIds.analytics_coupon_key), couponCode);
            eventMap.put(context.getString(AppResources.StringIds.analytics_amount_key), discountAmount);
            eventMap.put(context.getString(AppResources.StringIds.analytics_action_key), context.getString(AppResources.StringIds.discount_action));

            JSONObject eventProperties = new JSONObject();
            eventProperties.put(context.getString(AppResources.StringIds.analytics_category_key), context.getString(AppResources.StringIds.analytics_category));
            eventProperties.put(context.getString(AppResources.StringIds.analytics_label_key), context.getString(AppResources.StringIds.analytics_label));

            plobalFunctions.trackAnalytics(eventMap, eventProperties);

            Bundle bundle = new Bundle();
            bundle.putString("action", context.getString(AppResources.StringIds.discount_action));

            // Currency.getInstance throws for a null or unknown currency code. The catch below
            // handles that, so the "discount" event is not logged.
            bundle.putString("currency", String.valueOf(Currency.getInstance(AppConfig.appData.getCurrency())));
            bundle.putString("coupon", couponCode);
            bundle.putString("value", discountAmount);
            plobalFunctions.logFirebaseEvent("discount", bundle);

        }catch (Exception e){
            new ErrorReportTask(context,e,AppConfig.appData.getApp_id(),"",getClass().getSimpleName());
        }
    }

    /**
     * Mirrors sendResult with REQUEST_STATUS false and no analytics tracking.
     */
    private void sendFailure() {
        try{
            if (callback == null) {
                Message warningMessage = Message.obtain(null, messageWhat);
                Bundle resultData = new Bundle();
                resultData.putString("TAG", context.getString(AppResources.StringIds.discount_tag));
                resultData.putBoolean("REQUEST_STATUS", false);
                warningMessage.setData(resultData);
                messenger.send(warningMessage);
            } else {
                callback.onTaskFailed(context.getString(AppResources.StringIds.discount_tag));
            }
        }catch (Exception e){
            new ErrorReportTask(context,e, AppConfig.appData.getApp_id(),"",getClass().getSimpleName());
        }
    }

    /**
     * applyDiscountCode runs on the io scheduler and its result is observed on the main thread, so
     * sendResult and sendFailure run there.
     */
    private void fetchCart() {
        // the coupon code is passed to the cart update
        new CartManager(context,SDKUtility.getNoCacheGraphClient()).applyDiscountCode(couponCode).toObservable()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribe(new io.reactivex.Observer<Cart>() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {

                    }

                    @Override
                    public void onNext(Cart cart) {

                        // A null cart sends no result at all, so the caller may never hear back.
                        if (cart != null) {
                            // When a new checkout and a pending local discount both exist, the
                            // stored code is re-applied through a fresh task with no listener or
                            // messenger. This happens before the local discount is cleared below.
                            if ( sdkUtility.getCheckoutNew() != null && sdkUtility.getLocalDiscount() != null) {
                                Bundle bundle = new Bundle();
                                bundle.putSerializable("TAG",context.getString(AppResources.StringIds.discount_tag));
                                bundle.putString(context.getString(AppResources.StringIds.discount_code_key), sdkUtility.getLocalDiscount().code);
                                new DiscountCodeTask(-1, null, context, bundle, null).start();
                            }
                            // Order matters: the new cart is saved and the local discount cleared
                            // before calculateDiscountAmount runs on the cart and sendResult
                            // reports.
                            sdkUtility.setCart(cart);
                            sdkUtility.setLocalDiscount(null);
                            Cart.RemoveCartDiscountCode();
                            sdkUtility.calculateDiscountAmount(cart);
                            sendResult();

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Any error from the cart update ends in a failure reply.
                        sendFailure();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

}
