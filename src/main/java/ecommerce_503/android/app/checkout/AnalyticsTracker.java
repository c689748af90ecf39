/*
 * Reports checkout outcomes to the in-house analytics helper and, when the Facebook SDK is
 * initialized, to Facebook events. Both methods build a macro map keyed by string resources
 * (payment mode, amounts, platform labels) and a JSON object naming the feature and action, then
 * hand both to PlobalFunctions. For Facebook, each method takes item count and total quantity from
 * the buy-now item if one exists, otherwise from the stored cart. Exceptions in either method are
 * swallowed, so a failure only drops the remaining events.
 */
package ecommerce_503.android.app.checkout;

import android.content.Context;
import android.os.Bundle;

import com.facebook.appevents.AppEventsLogger;
import com.facebook.FacebookSdk;

import ecommerce_503.android.app.R;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.LinkedHashMap;

import org.json.JSONObject;

import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppDataHandler;
import privaza.android.baselib.prefs.PlobalFunctions;

public class AnalyticsTracker {

    private static AnalyticsTracker instance;
    /**
     * The context argument is unused, and the instance has no fields, so every caller shares one
     * stateless object.
     */
    public static AnalyticsTracker getInstance(Context context){
        if ( instance == null ) instance = new AnalyticsTracker();
        return instance;
    }

    /**
     * amount must parse as a float for the Facebook event. A non-numeric value throws at the parse
     * after the in-house event was already sent, so only the Facebook event is lost.
     */
    public void trackPaymentFailure(Context context, String amount, PaymentOptionsModel pm){
        try {
            PlobalFunctions analyticsFunctions = PlobalFunctions.getInstance(context);
            HashMap<String, Object> macros = new HashMap<>();

            // Payment mode is recorded only when a payment option is given; the Facebook bundle
            // below follows the same rule.
            if (pm != null)
                macros.put(context.getString(R.string.tag_analytics_macro_payment_mode), pm.getName());
            macros.put(context.getString(R.string.tag_analytics_macro_cart_amount), amount);

            macros.put(context.getString(R.string.tag_analytics_macro_platform), context.getString(R.string.tag_analytics_macro_value_platform));
            macros.put(context.getString(R.string.tag_analytics_macro_ecom_platform), context.getString(R.string.tag_analytics_macro_value_ecom_platform));

            JSONObject object = new JSONObject();
            object.put(context.getString(R.string.tag_analytics_feature_name), context.getString(R.string.tag_analytics_checkout_fail));
            object.put(context.getString(R.string.tag_analytics_action), context.getString(R.string.action_payment_fail));
            analyticsFunctions.trackAnalytics(macros, object);

            if ( FacebookSdk.isInitialized() ) {
                Bundle params = new Bundle();
                AppDataHandler handler =  AppDataHandler.getInstance(context);
                ArrayList<ShoppingCartItem> cartItems;
                // A single buy-now item takes the place of the cart contents
                ShoppingCartItem item = handler.getBuyNowItem();
                if ( item == null ){
                    cartItems = handler.getCartItems();
                }else {
                    cartItems = new ArrayList<>();
                    cartItems.add(item);
                }
                //Count total qty
                int qty = 0;
                for ( int i=0; i<cartItems.size(); i++){
                    qty += cartItems.get(i).getQuantity();
                }

                params.putString("Quantity", String.valueOf(qty));
                if (pm != null) params.putString("Payment Mode", pm.getName());
                // This counts cart lines, not units. Lines with quantities 2 and 3 give
                // fb_num_items 2 and Quantity 5.
                params.putString("fb_num_items", String.valueOf(cartItems.size()));
                // "10.50" becomes 10.5 here; the float value is the event's value to sum.
                analyticsFunctions.logFacebookEvent("Purchase Failed", Float.parseFloat(amount), params);
            }

        }catch (Exception e){}
    }

    /**
     * params must hold the order id key, or getString throws JSONException before anything is
     * tracked. status becomes the reported action.
     */
    public void trackCheckout(Context context, JSONObject params, PaymentOptionsModel pm, String status, LinkedHashMap<Integer, Bundle> productsList){
        try{
            PlobalFunctions analyticsFunctions = PlobalFunctions.getInstance(context);
            HashMap<String, Object> macros = new HashMap<>();

            macros.put(context.getString(R.string.tag_analytics_macro_charged_id), params.getString(context.getString(R.string.order_id)));

            if (pm != null)
                macros.put(context.getString(R.string.tag_analytics_macro_payment_mode), pm.getName());

            // Coupon, gift card and cart amount fields are copied only when present in params,
            // under the same resource keys.
            if ( params.has(context.getString(R.string.tag_analytics_macro_coupon_discount_price))) macros.put(context.getString(R.string.tag_analytics_macro_coupon_discount_price), params.getString(context.getString(R.string.tag_analytics_macro_coupon_discount_price)));
            if ( params.has(context.getString(R.string.tag_analytics_macro_coupon_code_price))) macros.put(context.getString(R.string.tag_analytics_macro_coupon_code_price), params.getString(context.getString(R.string.tag_analytics_macro_coupon_code_price)));
            if ( params.has(context.getString(R.string.tag_analytics_macro_gift_card_price))) macros.put(context.getString(R.string.tag_analytics_macro_gift_card_price), params.getString(context.getString(R.string.tag_analytics_macro_gift_card_price)));
            if ( params.has(context.getString(R.string.tag_analytics_macro_cart_amount))) macros.put(context.getString(R.string.tag_analytics_macro_cart_amount), params.getString(context.getString(R.string.tag_analytics_macro_cart_amount)));

            macros.put(context.getString(R.string.tag_analytics_macro_platform), context.getString(R.string.tag_analytics_macro_value_platform));
            macros.put(context.getString(R.string.tag_analytics_macro_ecom_platform), context.getString(R.string.tag_analytics_macro_value_ecom_platform));


            JSONObject object = new JSONObject();
            object.put(context.getString(R.string.tag_analytics_feature_name), context.getString(R.string.tag_analytics_checkout));
            object.put(context.getString(R.string.tag_analytics_action), status);

            // Unlike the failure path, the product list goes along with the event.
            analyticsFunctions.trackAnalyticsWithCart(macros, object, productsList);

            if ( FacebookSdk.isInitialized() ) {
                AppEventsLogger logger = analyticsFunctions.getAnalyticsLogger();
                Bundle params1 = new Bundle();
                AppDataHandler handler =  AppDataHandler.getInstance(context);
                ArrayList<ShoppingCartItem> cartItems;
                ShoppingCartItem item = handler.getBuyNowItem();
                if ( item == null ){
                    cartItems = handler.getCartItems();
                }else {
                    cartItems = new ArrayList<>();
                    cartItems.add(item);
                }
                //Count total qty
                int qty = 0;
                for ( int i=0; i<cartItems.size(); i++){
                    qty += cartItems.get(i).getQuantity();
                }

                params1.putString("Quantity", String.valueOf(qty));
                if (pm != null) params1.putString("Payment Mode", pm.getName());
                params1.putString("fb_num_items", String.valueOf(cartItems.size()));
                // Currency.getInstance accepts only ISO 4217 codes, so an unknown store currency
                // throws and the purchase event is skipped.
                params1.putString("fb_currency", AppConfig.storeInfo.getCurrency());
                // The cart amount is read here without a presence check. If it is absent,
                // getString throws after the in-house event has gone out, so no Facebook purchase
                // is logged. BigDecimal keeps the decimal string exact.
                logger.logPurchase(new BigDecimal(params.getString(context.getString(R.string.tag_analytics_macro_cart_amount))),
                        Currency.getInstance(AppConfig.storeInfo.getCurrency()), params1);

            }
        }catch (Exception e){}
    }
}
