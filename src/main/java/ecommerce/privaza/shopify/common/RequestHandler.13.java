package ecommerce.privaza.shopify.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import ecommerce.privaza.shopify.R;
import ecommerce.privaza.shopify.network.SessionRenewTask;
import ecommerce.privaza.shopify.network.CustomerDeleter;
import ecommerce.privaza.shopify.network.ForgetPasswordRequest;
import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import org.json.JSONObject;

import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.PlobalFunctions;
import privaza.android.baselib.api.ConnectivityHelper;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

public class RequestHandler implements Config {
    private static Context mContext;

    /**
     * Reports a change of quantity on one cart line to the tracking service and to Firebase. Any
     * failure is caught and sent through ErrorReportTask instead of reaching the caller.
     */
    public void sendCleverTapEditCartAnalytics(ShoppingCartItem  shoppingCartItem,int previousQuantity,int newQuantity) {
        try {
            PlobalFunctions plobalFunctions = PlobalFunctions.getInstance(mContext.getApplicationContext());
            ProductModel product = shoppingCartItem.getProduct();
            // Every field below reads from this variant, so when no variant matches the cart
            // item's id the resulting exception is caught at the end and no event at all is sent.
            Variant variant=Utility.getInstance(mContext).getVariantByVariantId(shoppingCartItem.getVariant_id(),product.getVariantList());
            HashMap<String, Object> productAnalyticsMap = new HashMap<String, Object>();
            productAnalyticsMap.put(mContext.getString(R.string.analytics_product_id), product.getProduct_id());
            productAnalyticsMap.put(mContext.getString(R.string.analytics_product_title), product.getTitle());
            productAnalyticsMap.put(mContext.getString(R.string.analytics_product_price), String.valueOf(variant.getPrice()));
            productAnalyticsMap.put(mContext.getString(R.string.analytics_variant_id), variant.getVariants_Id());
            productAnalyticsMap.put(mContext.getString(R.string.analytics_variant_title), variant.getTitle());
            productAnalyticsMap.put(mContext.getString(R.string.analytics_previous_quantity), String.valueOf(previousQuantity));
            productAnalyticsMap.put(mContext.getString(R.string.analytics_new_quantity), ""+String.valueOf(newQuantity));
            String url_key = mContext.getString(R.string.product_url_base) + mContext.getString(R.string.product_url_path) + product.getProduct_id();
            productAnalyticsMap.put(mContext.getString(R.string.analytics_product_url), url_key);
            String image_url="";
            // The first image of the chosen variant wins; the product's own image is only a
            // fallback when the variant has no images or the first one has an empty source.
            if(variant.getImageInfoArrayList()!=null && variant.getImageInfoArrayList().size()>0){
                image_url=variant.getImageInfoArrayList().get(0).getSrc();
            }
            if(TextUtils.isEmpty(image_url)) {
                if(product.getImageInfo()!=null && !TextUtils.isEmpty(product.getImageInfo().getSrc())){
                    image_url=product.getImageInfo().getSrc();
                }
            }
            productAnalyticsMap.put(mContext.getString(R.string.analytics_product_image), image_url);
            // Equal quantities fall into the else branch, so an edit that leaves the quantity
            // unchanged is still reported as an increase here and as "add_to_cart" below with a
            // quantity of 0.
            if(newQuantity < previousQuantity){
                String action=mContext.getString(R.string.action_cart_quantity_decreased);
                productAnalyticsMap.put(mContext.getString(R.string.analytics_action), mContext.getString(R.string.action_cart_quantity_decreased));
            }else{
                String action=mContext.getString(R.string.action_cart_quantity_increased);
                productAnalyticsMap.put(mContext.getString(R.string.analytics_action), mContext.getString(R.string.action_cart_quantity_increased));
            }

            productAnalyticsMap.put(mContext.getString(R.string.analytics_app_key), mContext.getString(R.string.analytics_app_value));
            productAnalyticsMap.put(mContext.getString(R.string.analytics_platform_key), mContext.getString(R.string.analytics_platform_value));
            JSONObject profile_map = new JSONObject();
            String customerId=mContext.getString(R.string.analytics_default_identity);
            profile_map.put(mContext.getString(R.string.key_identity),customerId);
            profile_map.put(mContext.getString(R.string.key_event_source), mContext.getString(R.string.event_source_cart_edit));
            plobalFunctions.trackAnalytics(productAnalyticsMap, profile_map);

            /** Firebase **/
            Bundle firebaseParam = new Bundle();
            ArrayList<Bundle> products = new ArrayList<>();
            Bundle productBundle = new Bundle();
            productBundle.putString("item_id", product.getProduct_id());
            productBundle.putString("item_name", product.getTitle());
            productBundle.putString("item_variant",  variant.getVariants_Id());
            // Firebase gets the signed difference, not the new total: going from 5 to 2 logs -3
            // under "remove_from_cart", and going from 2 to 5 logs 3 under "add_to_cart".
            productBundle.putLong("quantity", newQuantity - previousQuantity);
            products.add(productBundle);
            firebaseParam.putParcelableArrayList("items",products);
            // Currency.getInstance throws for a code that is not a valid ISO 4217 currency; that
            // exception lands in the outer catch after the tracking call has already run, so only
            // the Firebase event is lost.
            firebaseParam.putString("currency", String.valueOf(Currency.getInstance(AppConfig.appData.getCurrency())));
            // The value is the unit price of one variant, not the price times the quantity change.
            firebaseParam.putDouble("value", variant.getPrice());

            // This must use the same comparison as the action choice above, so that the analytics
            // action and the Firebase event name always agree for one edit.
            if(newQuantity < previousQuantity){
                plobalFunctions.logFirebaseEvent("remove_from_cart", firebaseParam);

            }else{
                plobalFunctions.logFirebaseEvent("add_to_cart", firebaseParam);

            }
        } catch (Exception e) {
            new ErrorReportTask(mContext, e
                    , AppConfig.appData.getApp_id()
                    , "", this.getClass().getSimpleName()).execute();
        }
    }

    public void sendCheckoutInitiatedAppsflyerEvents(ShoppingCartItem  shoppingCartItem, Variant variant) {

    }

    /**
     * Reports that one cart line was removed. The previous and new quantity parameters are not
     * used; the quantity comes from the cart item itself.
     */
    public void sendCleverTapRemoveCartAnalytics(Bundle inputDataBundle,ShoppingCartItem  shoppingCartItem,int previousQuantity,int newQuantity) {
        try {
            PlobalFunctions plobalFunctions = PlobalFunctions.getInstance(mContext.getApplicationContext());
            ProductModel product = shoppingCartItem.getProduct();
            Variant variant=Utility.getInstance(mContext).getVariantByVariantId(shoppingCartItem.getVariant_id(),product.getVariantList());
            HashMap<String, Object> productAnalyticsMap = new HashMap<String, Object>();
            productAnalyticsMap.put(mContext.getString(R.string.analytics_product_id), product.getProduct_id());
            productAnalyticsMap.put(mContext.getString(R.string.analytics_product_title), product.getTitle());
            productAnalyticsMap.put(mContext.getString(R.string.analytics_product_price), String.valueOf(variant.getPrice()));
            productAnalyticsMap.put(mContext.getString(R.string.analytics_variant_id), variant.getVariants_Id());
            productAnalyticsMap.put(mContext.getString(R.string.analytics_variant_title), variant.getTitle());
            productAnalyticsMap.put(mContext.getString(R.string.analytics_quantity), ""+shoppingCartItem.getQuantity());
            String url_key = mContext.getString(R.string.product_url_base) + mContext.getString(R.string.product_url_path) + product.getProduct_id();
            productAnalyticsMap.put(mContext.getString(R.string.analytics_product_url), url_key);
            String image_url="";
            if(variant.getImageInfoArrayList()!=null && variant.getImageInfoArrayList().size()>0){
                image_url=variant.getImageInfoArrayList().get(0).getSrc();
            }
            if(TextUtils.isEmpty(image_url)) {
                if(product.getImageInfo()!=null && !TextUtils.isEmpty(product.getImageInfo().getSrc())){
                    image_url=product.getImageInfo().getSrc();
                }
            }
            productAnalyticsMap.put(mContext.getString(R.string.analytics_product_image), image_url);
            productAnalyticsMap.put(mContext.getString(R.string.analytics_app_key), mContext.getString(R.string.analytics_app_value));
            productAnalyticsMap.put(mContext.getString(R.string.analytics_platform_key), mContext.getString(R.string.analytics_platform_value));
            JSONObject profile_map = new JSONObject();
            String customerId=mContext.getString(R.string.analytics_default_identity);
            profile_map.put(mContext.getString(R.string.key_identity),customerId);
            String action= mContext.getString(R.string.event_source_cart_remove);
            // Only the presence of the flag key matters here; its stored value is never read.
            if (inputDataBundle.containsKey(mContext.getString(R.string.key_remove_flag))) {
                action= mContext.getString(R.string.event_source_cart_remove_flagged);
            }
            profile_map.put(mContext.getString(R.string.key_event_source), action);
            plobalFunctions.trackAnalytics(productAnalyticsMap, profile_map);


            /** Firebase **/

            Bundle firebaseParam = new Bundle();
            ArrayList<Bundle> products = new ArrayList<>();
            Bundle productBundle = new Bundle();
            productBundle.putString("item_id", product.getProduct_id());
            productBundle.putString("item_name", product.getTitle());
            productBundle.putString("item_variant",  variant.getVariants_Id());
            // A removal reports the whole quantity still held by the cart item, since the line
            // leaves the cart entirely, rather than a difference as the edit path does.
            productBundle.putLong("quantity",  shoppingCartItem.getQuantity());
            products.add(productBundle);
            firebaseParam.putParcelableArrayList("items",products);
            firebaseParam.putString("currency", String.valueOf(Currency.getInstance(AppConfig.appData.getCurrency())));
            firebaseParam.putDouble("value", variant.getPrice());

            plobalFunctions.logFirebaseEvent("remove_from_cart", firebaseParam);
        } catch (Exception e) {
            new ErrorReportTask(mContext, e
                    , AppConfig.appData.getApp_id()
                    , "", this.getClass().getSimpleName()).execute();
        }
    }

    private void _wishListProductGetRequestApi(int whatArg, Messenger replyToArg, Context contextArg, String productId) {

    }

    /**
     * Reports a wishlist add or remove to tracking, Facebook, LimeSpot and Firebase, in that
     * order. The Firebase part has its own try block, so a failure there still leaves the earlier
     * events sent.
     */
    private void sendCleverTapWishlistAddAnalytics(Bundle inputDataBundle, ProductModel product, Variant variant, String action,Message message) {
        try {
            PlobalFunctions plobalFunctions = PlobalFunctions.getInstance(mContext.getApplicationContext());
            HashMap<String, Object> productAnalyticsMap = new HashMap<String, Object>();
            productAnalyticsMap.put(mContext.getString(R.string.analytics_action), action);
            productAnalyticsMap.put(mContext.getString(R.string.analytics_product_id), product.getProduct_id());
            productAnalyticsMap.put(mContext.getString(R.string.analytics_product_title), product.getTitle());
            productAnalyticsMap.put(mContext.getString(R.string.analytics_product_price), String.valueOf(variant.getPrice()));
            String url_key = mContext.getString(R.string.product_url_base) + mContext.getString(R.string.product_url_path) + product.getProduct_id();
            productAnalyticsMap.put(mContext.getString(R.string.analytics_product_url), url_key);
            String image_url="";
            if(product.getImageInfo()!=null && !TextUtils.isEmpty(product.getImageInfo().getSrc())){
                image_url=product.getImageInfo().getSrc();
            }
            productAnalyticsMap.put(mContext.getString(R.string.analytics_product_image), image_url);
            productAnalyticsMap.put(mContext.getString(R.string.analytics_app_key), mContext.getString(R.string.analytics_app_value));
            productAnalyticsMap.put(mContext.getString(R.string.analytics_platform_key), mContext.getString(R.string.analytics_platform_value));
            // Any action other than the configured add string, including null or empty, counts as
            // a removal and marks the product as not wishlisted.
            if(!TextUtils.isEmpty(action) && action.equalsIgnoreCase(mContext.getString(R.string.action_wishlist_add))){
                productAnalyticsMap.put(mContext.getString(R.string.analytics_is_wishlisted), "true");
            }else{
                productAnalyticsMap.put(mContext.getString(R.string.analytics_is_wishlisted), "false");
            }
            JSONObject profile_map = new JSONObject();
            String customerId = mContext.getString(R.string.wishlist_default_identity);
            // A caller-supplied identity replaces the default one; if the key is present with a
            // null value, null is written into the profile.
            if (inputDataBundle.containsKey(mContext.getString(R.string.key_identity))) {
                customerId = inputDataBundle.getString(mContext.getString(R.string.key_identity));
            }
            profile_map.put(mContext.getString(R.string.key_identity), customerId);
            profile_map.put(mContext.getString(R.string.key_event_source), mContext.getString(R.string.event_source_wishlist));
            plobalFunctions.trackAnalytics(productAnalyticsMap, profile_map);

            if(com.facebook.s.j()){
                // facebook
                Bundle eventBundle = new Bundle();
                eventBundle.putString("fb_content_id", product.getProduct_id());
                eventBundle.putString("Title", product.getTitle());
                if (!TextUtils.isEmpty(product.getProductHandle())) {
                    eventBundle.putString("Handle", product.getProductHandle());
                }
                plobalFunctions.logFacebookEvent("fb_mobile_add_to_wishlist",-1.0,eventBundle);
            }
            // Add limespot  analytics
            if(AppConfig.LimeSpot.enabled){
                Bundle eventBundle = new Bundle();
                eventBundle.putString("TAG","LIMESPOT");
                eventBundle.putString(mContext.getString(R.string.key_integration_event),"ACTIVTY_LOG");
                eventBundle.putString("ID",product.getProduct_id());
                if(!TextUtils.isEmpty(action) && action.equalsIgnoreCase(mContext.getString(R.string.action_wishlist_add))){
                    eventBundle.putString("ACTIVTY_LOG","ItemLike");
                }else{
                    eventBundle.putString("ACTIVTY_LOG","ItemUnlike");

                }
                // This replaces the whole data bundle of the incoming message, so the caller's
                // original extras are no longer on it once the integration handler receives it.
                message.setData(eventBundle);
                _handleIntegrationsRequest(message);
            }

            try {
                /** Firebase **/

                Bundle firebaseParam = new Bundle();
                ArrayList<Bundle> products = new ArrayList<>();
                Bundle productBundle = new Bundle();
                productBundle.putString("item_id", product.getProduct_id());
                productBundle.putString("item_name", product.getTitle());
                products.add(productBundle);
                firebaseParam.putParcelableArrayList("items",products);
                firebaseParam.putString("currency", String.valueOf(Currency.getInstance(AppConfig.appData.getCurrency())));
                firebaseParam.putDouble("value", variant.getPrice());
                // Unlike the check above, this line calls equalsIgnoreCase on action directly, so
                // a null action throws here; the inner catch reports it and skips only the
                // Firebase event.
                if(action.equalsIgnoreCase(mContext.getString(R.string.action_wishlist_add))){
                    firebaseParam.putString("action", action);
                    plobalFunctions.logFirebaseEvent("add_to_wishlist", firebaseParam);

                }else{
                    // Removal events are sent without the item list, keeping only currency and
                    // value.
                    firebaseParam.remove("items");
                    plobalFunctions.logFirebaseEvent("remove_from_wishlist", firebaseParam);

                }
            } catch (Exception e) {
                new ErrorReportTask(mContext, e
                        , AppConfig.appData.getApp_id()
                        , "", this.getClass().getSimpleName()).execute();
            }


        } catch (Exception e) {
            new ErrorReportTask(mContext, e
                    , AppConfig.appData.getApp_id()
                    , "", this.getClass().getSimpleName()).execute();
        }
    }

    private void _handleGetCountryList(Message message) {
        try {
            // A message with no data bundle gets a bare failure reply with no TAG, so a receiver
            // that routes on TAG cannot match it to the country request.
            if (message.getData() != null) {
                if (ConnectivityHelper.getInstance(mContext).isNetworkAvailable()) {
                    // country data is provided by the server
                } else {
                    try {
                        String TAG = mContext.getResources().getString(R.string.tag_country_list);
                        // The reply reuses the request's what code, so the receiver can match the
                        // reply to its request.
                        Message applicationRequestMsg = Message.obtain(null,message.what);
                        Bundle dataBundle = new Bundle();
                        dataBundle.putBoolean("REQUEST_STATUS", false);
                        dataBundle.putString("TAG",TAG);
                        dataBundle.putString(mContext.getResources().getString(R.string.key_message), mContext.getResources().getString(R.string.no_internet));
                        applicationRequestMsg.setData(dataBundle);
                        // Sending throws when replyTo is null; that is caught below and only
                        // reported, so the caller gets no reply.
                        message.replyTo.send(applicationRequestMsg);
                    } catch (Exception e) {
                        new ErrorReportTask(mContext, e
                                , AppConfig.appData.getApp_id()
                                , "", this.getClass().getSimpleName()).execute();
                    }
                }
            } else {
                try {
                    Message applicationRequestMsg = Message.obtain(null, message.what);
                    Bundle dataBundle = new Bundle();
                    dataBundle.putBoolean("REQUEST_STATUS", false);
                    applicationRequestMsg.setData(dataBundle);
                    message.replyTo.send(applicationRequestMsg);
                } catch (Exception e) {
                    new ErrorReportTask(mContext, e
                            , AppConfig.appData.getApp_id()
                            , "", this.getClass().getSimpleName()).execute();
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(mContext, e
                    , AppConfig.appData.getApp_id()
                    , "", this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * The username may be null when the key is absent. It is passed on unchecked, and a message
     * without data fails on getString and is only reported.
     */
    private void _handleForgetPasswordRequest(Message message) {
        try {
            Bundle workingDataObj = message.getData();
            String username = workingDataObj.getString(mContext.getString(R.string.key_username));
            new ForgetPasswordRequest(message.what, message.replyTo, mContext, username).send();
        } catch (Exception e) {
            new ErrorReportTask(mContext, e
                    , AppConfig.appData.getApp_id()
                    , "", this.getClass().getSimpleName()).execute();
        }

    }


    private void _handleRenewSessionRequest(Message message) {
        // Without data, nothing is sent and the caller gets no reply at all.
        if (message.getData() != null) {
            new SessionRenewTask(message.what, message.replyTo, mContext).renewSession();
        }
    }

    private void _handleDeleteAccountRequest(Message message) {
        try {
            Bundle workingDataObj = message.getData();
            // An empty customer id is passed on when the data or the key is missing; this method
            // itself never rejects the request.
            String customer_id = "";
            if (workingDataObj != null) {
                String idKey = mContext.getString(R.string.key_customer_id);
                if (workingDataObj.containsKey(idKey)) {
                    customer_id = workingDataObj.getString(idKey, "");
                }
            }
            // This always produces the string "1", because the mode is fixed in this method.
            String delete_mode = String.valueOf(1L);
            new CustomerDeleter(message.what, message.replyTo, mContext, customer_id, delete_mode).delete();
        } catch (Exception e) {
            new ErrorReportTask(mContext, e
                    , AppConfig.appData.getApp_id()
                    , "", this.getClass().getSimpleName()).execute();
        }
    }


}
