package ecommerce.privaza.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import ecommerce.privaza.shopify.AppResources.StringIds;
import ecommerce.privaza.shopify.database.ShopifyDatabaseHelper;
import ecommerce.privaza.shopify.network.LogoutHandler;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.TimeZone;
import org.json.JSONObject;

import privaza.android.baselib.prefs.AppDataHandler;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.EncryptedPrefs;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.PlobalFunctions;
import privaza.android.baselib.prefs.cart.CartItemUtils;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.LocalCart;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

public class RequestHandler implements Config {

    private static Context mContext;
    private static AppDataHandler appDataHandler;

    /**
     * Wipes all local user state before delegating to LogoutHandler, then replies with message 24.
     * If any step throws, the error is reported and no reply is sent, so the caller must not wait
     * on it unconditionally.
     */
    private void _handlePreviewLogoutRequest(Message msg) {
        boolean isFromPreviewMain = false;
        try {
            Bundle bundle = msg.getData();
            isFromPreviewMain = bundle.getBoolean("isFromPreviewMain", false);
            Message reply = Message.obtain(null, 24);
            Bundle response = new Bundle();
            // The status is always false in this reply. Any success outcome has to come from
            // LogoutHandler, which receives the same replyTo.
            response.putBoolean("REQUEST_STATUS", false);
            SDKUtility.getInstance(mContext).clearSDK();

            appDataHandler.clearQuickReference();
            appDataHandler.clearLoginData();
            appDataHandler.clearShippingId();
            appDataHandler.clearCouponDetails();
            appDataHandler.deletePromoCode();
            appDataHandler.setLimeSpotLoginStatus(false);

            ShopifyDatabaseHelper dbHandler = ShopifyDatabaseHelper.getInstance(mContext);
            dbHandler.clearWishList();
            // The persisted cart is cleared before the in-memory LocalCart. Clearing only one of
            // them would leave the two disagreeing.
            dbHandler.clearCart();
            CartItemUtils.clearLocalCart(LocalCart.getInstance());

            dbHandler.clearKeyValues();

            // Encrypted prefs are keyed by package name, so this clears the app's own store. The
            // "caching" prefs are committed synchronously so that they are empty before logout
            // continues.
            EncryptedPrefs encryptedPrefs = new EncryptedPrefs(mContext, mContext.getPackageName());
            encryptedPrefs.clearAll();
            SharedPreferences.Editor cachingPreference = mContext.getSharedPreferences("caching", Context.MODE_PRIVATE).edit();
            cachingPreference.clear();
            cachingPreference.commit();

            LogoutHandler handler = new LogoutHandler(msg.what, msg.replyTo, mContext, "");
            handler.logout();

            reply.setData(response);
            msg.replyTo.send(reply);
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.appInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Splits products into discounted and undiscounted groups, sorts the discounted group by
     * highest discount first, then appends the undiscounted group in its original order. Every
     * product must have at least one variant here, because the first variant is read without a
     * check.
     */
    public ArrayList<ProductModel> sortOnDiscount(ArrayList<ProductModel> initial) {
        ArrayList<ProductModel> resultArray = new ArrayList<>();
        ArrayList<ProductModel> resultArray1 = new ArrayList<>();
        for (int a = 0; a < initial.size(); a++) {
            ArrayList<Variant> tempArray = initial.get(a).getVariantList();
            float originalPrice = tempArray.get(0).getOriginal_price();
            float price = tempArray.get(0).getPrice();
            // Discount is a percentage of the original price. For example, original 50 and price
            // 40 gives (50 - 40) * 100 / 50 = 20. An original price of 0 counts as no discount,
            // which avoids dividing by zero.
            float discount = originalPrice != 0 ? (originalPrice - price) * 100 / originalPrice : 0;
            if (discount > 0)
                resultArray.add(initial.get(a));
            else
                resultArray1.add(initial.get(a));
        }

        // This is a bubble sort that swaps neighbours when the left one has the smaller discount,
        // so the largest discounts rise to the front. A pair is skipped if either product has no
        // variants.
        for (int a = 1; a < resultArray.size(); a++) {
            for (int b = 0; b < resultArray.size() - 1; b++) {
                ArrayList<Variant> variant_1 = resultArray.get(b).getVariantList();
                ArrayList<Variant> variant_2 = resultArray.get(b + 1).getVariantList();
                if (variant_1 != null && variant_1.size() > 0 && variant_2 != null && variant_2.size() > 0) {
                    try {
                        float originalPrice = variant_1.get(0).getOriginal_price();
                        float price = variant_1.get(0).getPrice();
                        float discount1 = originalPrice != 0 ? (originalPrice - price) * 100 / originalPrice : 0;
                        float originalPrice2 = variant_2.get(0).getOriginal_price();
                        float price2 = variant_2.get(0).getPrice();
                        float discount2 = originalPrice2 != 0 ? (originalPrice2 - price2) * 100 / originalPrice2 : 0;
                        if (discount1 < discount2) {
                            ProductModel tmpData = resultArray.get(b);
                            resultArray.set(b, resultArray.get(b + 1));      //move item to next position
                            resultArray.set(b + 1, tmpData);
                        }
                    } catch (Exception e) {
                        new ErrorReportTask(mContext, e, AppConfig.appInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                    }
                }

            }
        }
        // join two lists
        resultArray.addAll(resultArray1);
        return resultArray;
    }


    /**
     * Sorts the given list in place by the price of each product's first variant, and also returns
     * that same list. Pairs where either product has no variants keep their relative position.
     */
    public ArrayList<ProductModel> sortOnPrice(ArrayList<ProductModel> initial, boolean isLowToHigh) {
        try {
            for (int a = 1; a < initial.size(); a++) {
                for (int b = 0; b < initial.size() - 1; b++) {
                    ArrayList<Variant> variant_1 = initial.get(b).getVariantList();
                    ArrayList<Variant> variant_2 = initial.get(b + 1).getVariantList();
                    if (variant_1 != null && variant_1.size() > 0 && variant_2 != null && variant_2.size() > 0) {
                        try {
                            if (isLowToHigh) {
                                if (variant_1.get(0).getPrice() < variant_2.get(0).getPrice()) {
                                    ProductModel tmpData = initial.get(b);
                                    initial.set(b, initial.get(b + 1));      //move item to next position
                                    initial.set(b + 1, tmpData);
                                }
                            } else if (variant_1.get(0).getPrice() > variant_2.get(0).getPrice()) {
                                ProductModel tmpData = initial.get(b);
                                initial.set(b, initial.get(b + 1));      //move item to next position
                                initial.set(b + 1, tmpData);
                            }
                        } catch (Exception e) {
                            new ErrorReportTask(mContext, e, AppConfig.appInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.appInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
        return initial;
    }

    /**
     * Sorts in place by published date, with the newest first: a pair is swapped when the left
     * date is earlier. A pair is left alone if either date is empty or fails to parse. A parse
     * failure is reported, and the pass continues.
     */
    public ArrayList<ProductModel> sortOnCreatedDate(ArrayList<ProductModel> initial) {
        for (int i = 1; i < initial.size(); i++) {
            for (int j = 0; j < initial.size() - 1; j++) {
                TimeZone tz = TimeZone.getTimeZone("UTC");
                // The pattern expects an ISO-like timestamp with a numeric zone offset. A new
                // formatter is built for each comparison, so no formatter instance is shared
                // between iterations.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ");
                df.setTimeZone(tz);
                try {
                    if (!TextUtils.isEmpty(initial.get(j).getPublished_at()) && !TextUtils.isEmpty(initial.get(j + 1).getPublished_at())) {
                        Date prev = df.parse(initial.get(j).getPublished_at());
                        Date output = df.parse(initial.get(j + 1).getPublished_at());
                        if (prev.compareTo(output) < 0) {
                            ProductModel tmpData = initial.get(j);
                            initial.set(j, initial.get(j + 1));      //move item to next position
                            initial.set(j + 1, tmpData);
                        }
                    }
                } catch (Exception e) {
                    new ErrorReportTask(mContext, e, AppConfig.appInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                }

            }
        }
        return initial;
    }

    /**
     * Sends buy-now events to the generic tracker, to Facebook when the guard call returns true,
     * and to Firebase. Any failure is reported and swallowed, so analytics never interrupt the
     * purchase flow.
     */
    private void sendCleverTapBuyNowAnalytics(Bundle bundle, ShoppingCartItem itemId, Variant variant) {
        try {
            String eventSource;
            PlobalFunctions plobalFunctions = PlobalFunctions.getInstance(mContext.getApplicationContext());
            ProductModel productModel = itemId.getProduct();
            HashMap<String, Object> props = new HashMap<String, Object>();
            props.put(mContext.getString(StringIds.analytics_product_id), productModel.getProduct_id());
            props.put(mContext.getString(StringIds.analytics_product_name), productModel.getTitle());
            props.put(mContext.getString(StringIds.analytics_price), String.valueOf(variant.getPrice()));
            props.put(mContext.getString(StringIds.analytics_variant_id), variant.getVariants_Id());
            props.put(mContext.getString(StringIds.analytics_variant_name), variant.getTitle());
            String url = mContext.getString(StringIds.product_url_base) + mContext.getString(StringIds.product_url_path) + productModel.getProduct_id();
            props.put(mContext.getString(StringIds.analytics_product_url), url);
            ArrayList<ImageInfo> imageInfoArrayList = variant.getImageInfoArrayList();
            String image_url = "";
            if (imageInfoArrayList != null && imageInfoArrayList.size() > 0) {
                image_url = imageInfoArrayList.get(0).getSrc();
            }
            // Falls back to the product image only when the variant has no usable first image.
            // Otherwise the image URL stays an empty string.
            if (TextUtils.isEmpty(image_url) && productModel.getImageInfo() != null && !TextUtils.isEmpty(productModel.getImageInfo().getSrc())) {
                image_url = productModel.getImageInfo().getSrc();
            }
            props.put(mContext.getString(StringIds.analytics_image_url), image_url);
            props.put(mContext.getString(StringIds.analytics_platform_key), mContext.getString(StringIds.analytics_platform_value));

            props.put(mContext.getString(StringIds.analytics_channel_key), mContext.getString(StringIds.analytics_channel_value));

            JSONObject jsonObject = new JSONObject();
            eventSource = mContext.getString(StringIds.default_event_source);
            jsonObject.put(mContext.getString(StringIds.event_source_key), eventSource);
            jsonObject.put(mContext.getString(StringIds.event_name_key), mContext.getString(StringIds.event_buy_now));

            plobalFunctions.trackAnalytics(props, jsonObject);


            boolean result = com.facebook.s.j();
            if (result) {
                Bundle fbParam = new Bundle();

                fbParam.putString("Variant Name", variant.getTitle());
                fbParam.putString("Variant Id", variant.getVariants_Id());
                fbParam.putString("Title", productModel.getTitle());
                fbParam.putString("fb_content_id", productModel.getProduct_id());
                plobalFunctions.logFacebookEvent("Buy Now", variant.getPrice(), fbParam);

                //For Initiate Checkout -------
                fbParam = new Bundle();
                // Initiate-checkout is logged as a single item with quantity 1, regardless of the
                // cart item's quantity.
                fbParam.putString("Quantity", String.valueOf(1));
                fbParam.putString("fb_num_items", String.valueOf(1));
                plobalFunctions.logFacebookEvent("fb_mobile_initiated_checkout", variant.getPrice(), fbParam);
            }

            //For Firebase analytics - Enhanced ecommerce
            Bundle firebaseParam = new Bundle();
            // Currency.getInstance throws on an unknown or null code. That would be caught below
            // and skip the remaining Firebase events.
            firebaseParam.putString("currency", String.valueOf(Currency.getInstance(AppConfig.appInfo.getCurrency())));
            // Value is the unit price times the cart quantity. For example, price 20.0 and
            // quantity 3 gives 60.0.
            firebaseParam.putDouble("value", (variant.getPrice() * itemId.getQuantity()));
            plobalFunctions.logFirebaseEvent("buy_now", firebaseParam);

            //Begin Checkout
            Bundle beginCheckOut = new Bundle();
            beginCheckOut.putString("no_of_products", "" + 1);
            beginCheckOut.putString("currency", String.valueOf(Currency.getInstance(AppConfig.appInfo.getCurrency())));
            beginCheckOut.putDouble("value", (variant.getPrice() * itemId.getQuantity()));
            plobalFunctions.logFirebaseEvent("begin_checkout", beginCheckOut);


        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.appInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }

    }

    /**
     * Logs add-to-cart to the tracker, Facebook, the enabled integrations and Firebase. msg may be
     * null, in which case the integrations are skipped.
     */
    public void sendPostHogAddToCartAnalytics(Message msg, Bundle bundle, ShoppingCartItem itemId, Variant variant) {
        try {
            // The "ID" extra holds the quantity already in the cart before this add. It defaults
            // to 0 when absent, so the whole quantity counts as newly added.
            int quantity = 0;
            if (bundle.containsKey("ID")) {
                quantity = bundle.getInt("ID");
            }
            PlobalFunctions plobalFunctions = PlobalFunctions.getInstance(mContext.getApplicationContext());

            ProductModel productModel = itemId.getProduct();
            HashMap<String, Object> props = new HashMap<String, Object>();
            props.put(mContext.getString(StringIds.analytics_product_id), productModel.getProduct_id());
            props.put(mContext.getString(StringIds.analytics_product_name), productModel.getTitle());
            props.put(mContext.getString(StringIds.analytics_price), String.valueOf(variant.getPrice()));
            props.put(mContext.getString(StringIds.analytics_variant_id), variant.getVariants_Id());
            props.put(mContext.getString(StringIds.analytics_variant_name), variant.getTitle());
            String url = mContext.getString(StringIds.product_url_base) + mContext.getString(StringIds.product_url_path) + productModel.getProduct_id();
            props.put(mContext.getString(StringIds.analytics_product_url), url);
            ArrayList<ImageInfo> imageInfoArrayList = variant.getImageInfoArrayList();
            String image_url = "";
            if (imageInfoArrayList != null && imageInfoArrayList.size() > 0) {
                image_url = imageInfoArrayList.get(0).getSrc();
            }
            if (TextUtils.isEmpty(image_url) && productModel.getImageInfo() != null && !TextUtils.isEmpty(productModel.getImageInfo().getSrc())) {
                image_url = productModel.getImageInfo().getSrc();
            }
            props.put(mContext.getString(StringIds.analytics_image_url), image_url);
            props.put(mContext.getString(StringIds.analytics_platform_key), mContext.getString(StringIds.analytics_platform_value));

            props.put(mContext.getString(StringIds.analytics_channel_key), mContext.getString(StringIds.analytics_channel_value));

            String eventSource;
            JSONObject jsonObject = new JSONObject();
            eventSource = mContext.getString(StringIds.default_event_source);
            // A caller-supplied event source overrides the default one.
            if (bundle.containsKey(mContext.getString(StringIds.event_source_key)))
                eventSource = bundle.getString(mContext.getString(StringIds.event_source_key));
            jsonObject.put(mContext.getString(StringIds.event_source_key), eventSource);
            jsonObject.put(mContext.getString(StringIds.event_name_key), mContext.getString(StringIds.event_add_to_cart));

            plobalFunctions.trackAnalytics(props, jsonObject);


            boolean result = com.facebook.s.j();
            if (result) {
                Bundle fbParam = new Bundle();

                fbParam.putString("Variant Name", variant.getTitle());
                fbParam.putString("Variant Id", variant.getVariants_Id());
                fbParam.putString("Title", productModel.getTitle());
                fbParam.putString("fb_content_id", productModel.getProduct_id());
                plobalFunctions.logFacebookEvent("fb_mobile_add_to_cart", variant.getPrice(), fbParam);
            }

            //For Limespot
            if (AppConfig.LimeSpotConfig.isEnabled) {
                Bundle bundle1 = new Bundle();
                bundle1.putString("TAG", "LIMESPOT");
                bundle1.putString(mContext.getString(StringIds.integration_request_key), "ACTIVTY_LOG");
                bundle1.putString("ID", itemId.getProduct().getProduct_id());
                bundle1.putString("ACTIVTY_LOG", "ItemAddToCart");
                if (bundle.containsKey("SOURCE"))
                    bundle1.putString("SOURCE", bundle.getString("SOURCE"));

                if (bundle.containsKey("SOURCE PAGE"))
                    bundle1.putString("SOURCE PAGE", bundle.getString("SOURCE PAGE"));


                // The message's data is replaced with the integration bundle. When both
                // integrations are enabled, the Klaviyo bundle later overwrites the LimeSpot one
                // on the same message.
                if (msg != null) {
                    msg.setData(bundle1);
                    _handleIntegrationsRequest(msg);
                }
            }

            if (AppConfig.KlaviyoConfig.isEnabled) {
                Bundle bundle1 = new Bundle();
                bundle1.putString("TAG", "klaviyo");
                bundle1.putString(mContext.getString(StringIds.integration_request_key), "ACTIVTY_LOG");
                bundle1.putParcelable("OBJECT", productModel);
                bundle1.putParcelable("EXTRA", variant);
                bundle1.putString("ACTIVTY_LOG", "Added to Cart");

                if (msg != null) {
                    msg.setData(bundle1);
                    _handleIntegrationsRequest(msg);
                }
            }

            //For Firebase analytics - Enhanced ecommerce
            Bundle firebaseParam = new Bundle();
            ArrayList<Bundle> itemBundle = new ArrayList<>();
            Bundle itemsArray = new Bundle();
            itemsArray.putString("item_id", productModel.getProduct_id());
            itemsArray.putString("item_name", productModel.getTitle());
            itemsArray.putString("item_variant", variant.getTitle());
            itemsArray.putString("item_variant", variant.getVariants_Id());

            // Only the newly added units are reported. For example, a cart quantity of 5 with a
            // previous quantity of 3 reports 2.
            itemsArray.putLong("quantity", (itemId.getQuantity() - quantity));
            itemBundle.add(itemsArray);
            firebaseParam.putParcelableArrayList("items", itemBundle);

            firebaseParam.putString("currency", String.valueOf(Currency.getInstance(AppConfig.appInfo.getCurrency())));
            // Unlike buy-now, the value here is the unit price and is not multiplied by the
            // quantity.
            firebaseParam.putDouble("value", variant.getPrice());
            plobalFunctions.logFirebaseEvent("add_to_cart", firebaseParam);

        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.appInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

}
