package ecommerce.privaza.shopify.common;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import ecommerce.privaza.shopify.R;
import ecommerce.privaza.shopify.network.CartManager;
import ecommerce.privaza.shopify.database.AnalyticsBundleFactory;
import ecommerce.privaza.shopify.database.ShopifyDatabaseHelper;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppDataHandler;
import privaza.android.baselib.prefs.CartCounter;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.Logger;
import privaza.android.baselib.prefs.PlobalFunctions;
import privaza.android.baselib.prefs.PreferenceStore;
import privaza.android.baselib.model.LocalCart;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.callback.TaskListener;

/**
 * Routes cart messages by the "TAG" string in each message's data and answers through the sender's
 * replyTo Messenger. Replies use message code 9, except the fetch-cart "no items" reply, which
 * echoes the incoming what. State is static: mContext and appDataHandler must be set before any
 * request arrives.
 */
public class RequestHandler implements Config {
    private static AppDataHandler appDataHandler;

    private static Context mContext;

    /**
     * Holds the tag of the last add or edit operation; only the add-to-cart and edit branches
     * write it.
     */
    public static String cartOperation;

    /**
     * Handles one cart request. A message with no data is dropped without a reply. Any exception
     * that escapes a branch, including a RemoteException from an unguarded send, is passed to
     * ErrorReportTask, and no reply is sent for it.
     */
    private void _handleCartRequest(Message msg) {
        Messenger from = msg.replyTo;
        int tag = msg.what;
        ShoppingCartItem cartitem;
        Bundle msgData;

        try {
            msgData = msg.getData();
            if (msgData == null) {
                return;
            }

            // The tag comparisons below are case-insensitive, so "TAG" must be present: a missing
            // value throws, and the whole request ends in the outer catch.
            String TAG = msgData.getString("TAG");
            // Called only to make sure the shared instance is created with the application
            // context; the return value is not used.
            PlobalFunctions.getInstance(mContext.getApplicationContext());
            Utility utility = Utility.getInstance(mContext);

            Logger.debug("TAG_handleCartRequest", TAG);

            if (TAG.equalsIgnoreCase(mContext.getString(R.string.tag_addToCart))) {


                cartOperation = mContext.getString(R.string.tag_addToCart);


                cartitem = msgData.getParcelable(mContext.getResources().getString(R.string.key_cart_item_object));
                // Picks between two paths. Script-originated adds go to the remote cart first.
                // Other adds only build the reply bundle here.
                Boolean is_from_script = msgData.getBoolean("IS_FROM_SCRIPT", false);
                // A value of -1 combined with available-for-sale set to true marks the item as not
                // limited by a known stock count.
                cartitem.setAvailQuantity(-1);
                cartitem.setAvailableForSale(true);

                // Downstream code compares and stores the selling plan id, so null is normalised
                // to the empty string before use.
                if (cartitem.getSelling_plan_id() == null) {
                    cartitem.setSelling_plan_id("");
                }

                // One reply message is shared by both the success and the failure callback. Only
                // the success path fills it with the analytics bundle, so a failure reply carries
                // no data.
                final Message messsage = Message.obtain(null, 9);

                if(is_from_script) {
                    PreferenceStore ps = PreferenceStore.getInstance();
                    String cardID = ps.getString(mContext, mContext.getPackageName(), mContext.getResources().getString(R.string.cartID), "");
                    SDKUtility fact = SDKUtility.getInstance(mContext);
                    // The remote add only runs when a cart id is saved and the SDK already holds a
                    // cart. Otherwise no reply is sent for a script add.
                    if (!cardID.isEmpty() && fact.getCart() != null) {
                        CartManager cartManager = new CartManager(mContext);
                        final ArrayList<ShoppingCartItem> cartItems = new ArrayList<ShoppingCartItem>();
                        cartItems.add(cartitem);
                        cartManager.addToCart(cartItems, new TaskListener() {

                            public void onTaskStarted() {

                            }

                            @Override
                            public void onTaskCompleted(Object o) {
                                try {
                                    // sending success message to the UI
                                    Bundle successResult = AnalyticsBundleFactory.getInstance().buildAddToCartBundle(mContext, messsage, cartitem, msgData);
                                    messsage.setData(successResult);
                                    msg.replyTo.send(messsage);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                                // On success, the order details are refreshed after the reply has
                                // been sent.
                                handleOrderDetailRequest(msg);
                            }

                            @Override
                            public void onTaskFailed(Object o) {
                                try {
                                    msg.replyTo.send(messsage);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }else{
                    // sending success message to the UI
                    Bundle successResult = AnalyticsBundleFactory.getInstance().buildAddToCartBundle(mContext, messsage, cartitem, msgData);
                    messsage.setData(successResult);
                    msg.replyTo.send(messsage);
                    return;
                }

            }
            else if (TAG.equalsIgnoreCase(mContext.getString(R.string.tag_fetch_cart_data))) {
                ShopifyDatabaseHelper dbHelper = ShopifyDatabaseHelper.getInstance(mContext);
                //getting saved cart data from database
                appDataHandler.setCartItems(dbHelper.getCartItems());
                ArrayList<ShoppingCartItem> syncCartItem = new ArrayList<>();

                ArrayList<ShoppingCartItem> list = appDataHandler.getCartItems();
                for (int i = 0; i < list.size(); i++) {
                    // Only items whose product type is null are collected for refreshing from the
                    // store. Items with any type are left out.
                    if (list.get(i).getProduct().getProduct_type() == null)
                        syncCartItem.add(list.get(i));
                }
                // An empty sync list does not fetch anything. The caller gets a fetch-cart reply
                // with REQUEST_STATUS false instead.
                if (syncCartItem.size() > 0) {

                    // a sync source other than Shopify is fetched by product ids, anything else by variant ids
                    JSONObject syncObject = null;
                    // A malformed or type-less "sync" JSON is ignored, and the request falls back
                    // to the variant-id path.
                    if (msgData.containsKey("sync")) {
                        try {
                            String sync = msgData.getString("sync");
                            JSONObject jsonObject = new JSONObject(sync);
                            String type = jsonObject.getString("type");

                            if (!type.equalsIgnoreCase("Shopify")) {
                                syncObject = jsonObject;
                            }
                        } catch (Exception ignored) {
                        }
                    }

                    if (syncObject == null) {
                        String product_json = "";
                        // A HashSet removes duplicate ids, so two lines of the same variant are
                        // fetched once. Iteration order is not kept, so the joined string has no
                        // fixed order.
                        HashSet<String> variantList = new HashSet<>();
                        for (int i = 0; i < syncCartItem.size(); i++) {
                            ProductModel productModel = syncCartItem.get(i).getProduct();
                            variantList.add(syncCartItem.get(i).getVariant_id());
                            LinkedHashMap<String, String> MapWithoutExcludeProperties = new LinkedHashMap<>();
                            boolean isExcludePropertiesAvail = false;

                            // When an exclude-properties key is set, every attribute with that key
                            // (compared case-insensitively) is removed before linked products are
                            // looked for. The item's own attributes are not changed; only a copy
                            // is filtered.
                            if (productModel.getExcludeProperties() != null && !TextUtils.isEmpty(productModel.getExcludeProperties())) {
                                String EXCLUDE_PROPERTIES_KEY = productModel.getExcludeProperties();
                                isExcludePropertiesAvail = true;
                                LinkedHashMap<String, String> LineItemProperties = syncCartItem.get(i).getCustomAttributes();
                                Iterator lineItemItr = LineItemProperties.entrySet().iterator();
                                while (lineItemItr.hasNext()) {
                                    Map.Entry lineItemElement = (Map.Entry) lineItemItr.next();
                                    String key = (String) lineItemElement.getKey();
                                    String value = (String) lineItemElement.getValue();

                                    if (!EXCLUDE_PROPERTIES_KEY.equalsIgnoreCase(key))
                                        MapWithoutExcludeProperties.put(key, value);
                                }
                            }

                            LinkedHashMap<String, String> itemCustomAttributes;
                            if (isExcludePropertiesAvail)
                                itemCustomAttributes = MapWithoutExcludeProperties;
                            else
                                itemCustomAttributes = syncCartItem.get(i).getCustomAttributes();

                            if (itemCustomAttributes != null) {
                                // "pa_linked_products" is expected to be a JSON array of objects
                                // with a "variant_id". Those variants are fetched along with the
                                // main line. A parse failure skips only this item's linked
                                // products.
                                if (itemCustomAttributes.containsKey("pa_linked_products")) {
                                    try {
                                        String pa_linked_products = itemCustomAttributes.get("pa_linked_products");
                                        JSONArray jsonArray = new JSONArray(pa_linked_products);
                                        for (int j = 0; j < jsonArray.length(); j++) {
                                            JSONObject object = jsonArray.getJSONObject(j);
                                            String variant_id = object.getString("variant_id");
                                            if (!TextUtils.isEmpty(variant_id))
                                                variantList.add(variant_id);
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                            // Rebuilt after every item, so after the loop it holds every collected
                            // id. Example: variants 11, 12 and linked 13 give "11,12,13" in some
                            // order.
                            product_json = TextUtils.join(",", variantList);
                        }
                        new CartManager(msg.what, msg.replyTo, mContext, product_json).fetchProductsForCart();
                    } else {
                        // Each entry pairs a product_id with a variant_id. Linked products are
                        // added as their raw JSON objects when they have a non-empty product_id.
                        JSONArray array = new JSONArray();
                        for (int i = 0; i < syncCartItem.size(); i++) {

                            JSONObject object = new JSONObject();
                            object.put("product_id", syncCartItem.get(i).getProduct().getProduct_id());
                            object.put("variant_id", syncCartItem.get(i).getVariant_id());
                            array.put(object);

                            ProductModel productModel = syncCartItem.get(i).getProduct();
                            LinkedHashMap<String, String> MapWithoutExcludeProperties = new LinkedHashMap<>();
                            boolean isExcludePropertiesAvail = false;

                            if (productModel.getExcludeProperties() != null && !TextUtils.isEmpty(productModel.getExcludeProperties())) {
                                String EXCLUDE_PROPERTIES_KEY = productModel.getExcludeProperties();
                                isExcludePropertiesAvail = true;
                                LinkedHashMap<String, String> LineItemProperties = syncCartItem.get(i).getCustomAttributes();
                                Iterator lineItemItr = LineItemProperties.entrySet().iterator();
                                while (lineItemItr.hasNext()) {
                                    Map.Entry lineItemElement = (Map.Entry) lineItemItr.next();
                                    String key = (String) lineItemElement.getKey();
                                    String value = (String) lineItemElement.getValue();

                                    if (!EXCLUDE_PROPERTIES_KEY.equalsIgnoreCase(key))
                                        MapWithoutExcludeProperties.put(key, value);
                                }
                            }

                            LinkedHashMap<String, String> itemCustomAttributes;
                            if (isExcludePropertiesAvail)
                                itemCustomAttributes = MapWithoutExcludeProperties;
                            else
                                itemCustomAttributes = syncCartItem.get(i).getCustomAttributes();

                            if (itemCustomAttributes != null) {
                                if (itemCustomAttributes.containsKey("pa_linked_products")) {
                                    try {
                                        String pa_linked_proudcts = itemCustomAttributes.get("pa_linked_products");
                                        JSONArray pa_linked_proudcts_array = new JSONArray(pa_linked_proudcts);
                                        for (int j = 0; j < pa_linked_proudcts_array.length(); j++) {
                                            JSONObject obj = pa_linked_proudcts_array.getJSONObject(j);
                                            String product_id = obj.getString("product_id");
                                            if (!TextUtils.isEmpty(product_id)) {
                                                array.put(obj);
                                            }

                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                            }


                            // Built and sent inside the loop, so one fetch is issued per sync
                            // item. Each fetch carries the array accumulated so far.
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("json_data", array);
                            CartManager cartManager = new CartManager(msg.what, msg.replyTo, mContext, syncObject, jsonObject);
                            cartManager.fetchProductsForCart();
                        }
                    }

                } else {
                    Bundle args = new Bundle();
                    Message fetchData = Message.obtain(null, msg.what);
                    args.putString("TAG", mContext.getString(R.string.tag_fetch_cart_data));
                    args.putBoolean("REQUEST_STATUS", false);
                    fetchData.setData(args);
                    try {
                        msg.replyTo.send(fetchData);

                    } catch (RemoteException e) {
                        e.printStackTrace();

                        // This report is constructed but not executed, unlike the other
                        // ErrorReportTask uses in this method.
                        new ErrorReportTask(mContext, e, AppConfig.appInfo.getApp_id(), "", getClass().getSimpleName());
                    }
                }
            } else if (TAG.equalsIgnoreCase(mContext.getString(R.string.tag_edit_cart_item))) {


                cartOperation = mContext.getString(R.string.tag_edit_cart_item);

                Bundle successResult = new Bundle();

                // Same null-to-empty normalisation of the selling plan id as the add path.
                cartitem = msgData.getParcelable(mContext.getResources().getString(R.string.key_cart_item_object));

                if (cartitem.getSelling_plan_id() == null) {
                    cartitem.setSelling_plan_id("");
                }

                ShopifyDatabaseHelper dbHelper = ShopifyDatabaseHelper.getInstance(mContext);

                boolean update_result;

                final int qty = cartitem.getQuantity();
                ProductModel productModel = cartitem.getProduct();
                // The discount allocation is read before the quantity update, so the stored line
                // is updated together with its current allocation.
                int allocationAmount = dbHelper.getDiscountAllocation(cartitem);

                // "ID" has no default check here; a missing key reads as 0.
                int id = msgData.getInt("ID");

                String err = dbHelper.updateCartQuantity(cartitem, id, cartitem.getSelling_plan_id(), allocationAmount);

                // The helper reports failure only through the DATABASE_ERROR string. Any other
                // returned string counts as success and is passed back to the caller under the
                // edit tag.
                if (err.equalsIgnoreCase(mContext.getString(R.string.DATABASE_ERROR))) {
                    // unable to update cart::
                    update_result = false;
                } else
                    update_result = true;
                // adding/updating item in local cart
                if (update_result) {
                    // Memory and analytics are only touched when the database update succeeded.
                    appDataHandler.saveCartItem(cartitem);
                    // The variant must exist in the product's variant list, or the price read
                    // below throws.
                    Variant variant = utility.getVariantByVariantId(cartitem.getVariant_id(), cartitem.getProduct().getVariantList());
                    double x = 0.0;
                    // A price of zero or less falls back to the original price. Example: price 0.0
                    // with original price 19.99 gives 19.99.
                    if (variant.getPrice() <= 0.0) {
                        x = variant.getOriginal_price();
                    } else
                        x = variant.getPrice();

                    sendCleverTapEditCartAnalytics(cartitem, qty, id);

                    if (msgData.containsKey("adapter_position"))
                        successResult.putInt("adapter_position", msgData.getInt("adapter_position"));
                    if (msgData.containsKey("product_position"))
                        successResult.putInt("product_position", msgData.getInt("product_position"));
                }

                successResult.putString("TAG", mContext.getString(R.string.tag_edit_cart_item));
                successResult.putString(mContext.getString(R.string.tag_edit_cart_item), err);


                if (msgData.containsKey("FROM"))
                    successResult.putString("FROM", msgData.getString("FROM"));

                ArrayList<ShoppingCartItem> list = new ArrayList<ShoppingCartItem>();
                list.add(cartitem);


                SDKUtility fact = SDKUtility.getInstance(mContext);

                // With a non-empty remote cart, the reply is deferred until the remote line
                // removal finishes. Only the success path sets update_cart_discount_ui. The early
                // return stops the local reply from also being sent.
                if (fact.getCart() != null && fact.getCart().lineItems.size() > 0) {

                    final boolean finalUpdate_result = update_result;
                    CartManager cartManager = new CartManager(mContext);


                    cartManager.removeCartLinesById(new TaskListener() {

                        public void onTaskStarted() {

                        }

                        @Override
                        public void onTaskCompleted(Object o) {
                            try {
                                final Message messsage = Message.obtain(null, 9);
                                // successResult is captured and mutated by the callback, so keys
                                // set before this point are part of the reply.
                                successResult.putBoolean("update_cart_discount_ui", true);
                                successResult.putBoolean("REQUEST_STATUS", finalUpdate_result);
                                // sending success message to the UI
                                messsage.setData(successResult);
                                msg.replyTo.send(messsage);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            handleOrderDetailRequest(msg);
                        }

                        @Override
                        public void onTaskFailed(Object o) {
                            try {
                                final Message messsage = Message.obtain(null, 9);
                                successResult.putBoolean("REQUEST_STATUS", finalUpdate_result);
                                messsage.setData(successResult);
                                msg.replyTo.send(messsage);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            handleOrderDetailRequest(msg);
                        }
                    });
                    return;
                }

                // sending success message to the UI
                try {
                    final Message messsage = Message.obtain(null, 9);
                    successResult.putBoolean("update_cart_discount_ui", true);
                    successResult.putBoolean("REQUEST_STATUS", update_result);
                    messsage.setData(successResult);
                    msg.replyTo.send(messsage);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                handleOrderDetailRequest(msg);
            } else if (TAG.equalsIgnoreCase(mContext.getString(R.string.tag_addProductToCart))) {
                Bundle successResult = new Bundle();
                ArrayList<ShoppingCartItem> cartitems = new ArrayList<>();
                ArrayList<ShoppingCartItem> lineItemList = new ArrayList<>();
                // The "key_cart_item_object" resource key holds a list here, unlike the single
                // parcelable in the add and edit branches.
                cartitems = msgData.getParcelableArrayList(mContext.getResources().getString(R.string.key_cart_item_object));

                String err = "";
                boolean update_result = true;
                ShopifyDatabaseHelper dbHelper = ShopifyDatabaseHelper.getInstance(mContext);

                for (int x = 0; x < cartitems.size(); x++) {
                    ShoppingCartItem item = cartitems.get(x);
                    ProductModel productModel = item.getProduct();

                    // Quantities of 0 or 1 are both stored as 1. Only larger quantities are kept.
                    // Example: 0 gives 1, and 3 gives 3.
                    int qty = 1;

                    if (item.getQuantity() > 1) {
                        qty = item.getQuantity();
                    }
                    err = dbHelper.addCartQuantity(item, qty);

                    // A failed item does not stop the loop, but it clears update_result for the
                    // whole batch. err holds only the last item's result.
                    if (err.equalsIgnoreCase(mContext.getString(R.string.DATABASE_ERROR))) {
                        // unable to add the item
                        update_result = false;
                    } else {
                        Variant variant = null;

                        // A variant is only looked up for items whose product type is null;
                        // otherwise the analytics call receives null.
                        if (productModel.getProduct_type() == null)
                            variant = utility.getVariantByVariantId(item.getVariant_id(), item.getProduct().getVariantList());

                        try {
                            // Analytics failures are reported and do not stop the item from being
                            // saved.
                            sendPostHogAddToCartAnalytics(msg,msgData,item,variant);
                        } catch (Exception ex){
                            new ErrorReportTask(mContext,ex,AppConfig.appInfo.getApp_id(),"",getClass().getSimpleName()).execute();
                        }

                        appDataHandler.saveCartItem(item);
                        lineItemList.add(item);
                    }
                }

                ArrayList<ShoppingCartItem> syncCartItems = new ArrayList<>();
                if (lineItemList.size() > 0) {
                    for (int i = 0; i < lineItemList.size(); i++) {
                        ShoppingCartItem cartItem = lineItemList.get(i);
                        // Only lines that do not yet have a remote line id are sent to the remote
                        // cart.
                        if (cartItem.getCartLineItemId() == null || cartItem.getCartLineItemId().isEmpty())
                            syncCartItems.add(cartItem);
                    }
                }

                SDKUtility fact = SDKUtility.getInstance(mContext);

                // When the SDK holds a non-empty cart, the callbacks also send a reply and refresh
                // the order details, in addition to the reply sent below.
                if (fact.getCart() != null && fact.getCart().lineItems.size() > 0) {

                    CartManager cartManager = new CartManager(mContext);
                    final String finalErr = err;
                    final boolean finalUpdate_result1 = update_result;
                    final ArrayList<ShoppingCartItem> finalLineItemList = lineItemList;
                    cartManager.addToCart(syncCartItems, new TaskListener() {
                        public void onTaskStarted() {

                        }

                        @Override
                        public void onTaskCompleted(Object o) {
                            try {

                                successResult.putParcelableArrayList(mContext.getResources().getString(R.string.key_cart_item_object), finalLineItemList);
                                successResult.putString("TAG", mContext.getResources().getString(R.string.tag_addProductToCart));
                                successResult.putString(mContext.getResources().getString(R.string.tag_addProductToCart), finalErr);

                                final Message messsage = Message.obtain(null, 9);
                                successResult.putBoolean("REQUEST_STATUS", finalUpdate_result1);
                                // sending success message to the UI
                                messsage.setData(successResult);
                                msg.replyTo.send(messsage);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            handleOrderDetailRequest(msg);
                        }

                        @Override
                        public void onTaskFailed(Object o) {
                            try {

                                successResult.putParcelableArrayList(mContext.getResources().getString(R.string.key_cart_item_object), finalLineItemList);
                                successResult.putString("TAG", mContext.getResources().getString(R.string.tag_addProductToCart));
                                successResult.putString(mContext.getResources().getString(R.string.tag_addProductToCart), finalErr);

                                final Message messsage = Message.obtain(null, 9);
                                successResult.putBoolean("REQUEST_STATUS", finalUpdate_result1);
                                messsage.setData(successResult);
                                msg.replyTo.send(messsage);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            handleOrderDetailRequest(msg);
                        }
                    });

                }
                successResult.putParcelableArrayList(mContext.getResources().getString(R.string.key_cart_item_object), lineItemList);
                successResult.putString("TAG", mContext.getResources().getString(R.string.tag_addProductToCart));
                successResult.putString(mContext.getResources().getString(R.string.tag_addProductToCart), err);

                final Message messsage = Message.obtain(null, 9);
                successResult.putBoolean("REQUEST_STATUS", update_result);
                // sending success message to the UI
                messsage.setData(successResult);
                msg.replyTo.send(messsage);

            } else if (TAG.equalsIgnoreCase(mContext.getString(R.string.tag_clearCart))) {
                Bundle successResult = new Bundle();
                boolean result = true;

                ShopifyDatabaseHelper dbHelper = ShopifyDatabaseHelper.getInstance(mContext);
                successResult.putString("TAG", mContext.getResources().getString(R.string.tag_clearCart));
                // the cart is only cleared when the flag is present and false
                boolean cart_not_destroy = msgData.containsKey(mContext.getString(R.string.cart_not_destroy)) ? msgData.getBoolean(mContext.getString(R.string.cart_not_destroy)) : true;

                if (!cart_not_destroy) {
                    // In-memory and counter state are reset only after the database clear
                    // succeeds, so a failed clear leaves all three in step.
                    boolean isCartCleared = dbHelper.clearCart();
                    if (!isCartCleared) {
                        result = false;
                    } else {
                        CartCounter.CartItemUtils.resetCart(LocalCart.getInstance());
                        appDataHandler.clearCartItems();
                    }

                }

                Message messsage = Message.obtain(null, 9);
                successResult.putBoolean("REQUEST_STATUS", result);
                messsage.setData(successResult);
                msg.replyTo.send(messsage);

            } else if (TAG.equalsIgnoreCase(mContext.getString(R.string.tag_removeCartItem))) {


                Bundle successResult = new Bundle();

                ShoppingCartItem item = msgData.getParcelable(mContext.getResources().getString(R.string.key_cart_item_object));

                ShopifyDatabaseHelper dbHelper = ShopifyDatabaseHelper.getInstance(mContext);

                // A result of -1 from the in-memory removal means the item was not removed. The
                // database row and notifications are then skipped, and REQUEST_STATUS is false.
                int id = appDataHandler.removeCartItem(item);
                boolean update_result = true;
                final int qty = item.getQuantity();

                // The analytics code defaults to 0 when "ID" is absent.
                int code = msgData.containsKey("ID") ? msgData.getInt("ID") : 0;
                if (id == -1) {
                    //unable to update cart
                    update_result = false;
                } else {

                    Variant variant = utility.getVariantByVariantId(item.getVariant_id(), item.getProduct().getVariantList());

                    dbHelper.deleteCartItem(item);

                    String source_screen = "";
                    if (msgData.containsKey("source_screen"))
                        source_screen = msgData.getString("source_screen");

                    // An empty or main source screen is treated as the main cart screen. Only then
                    // are the adapter notification and the local broadcast sent, so other screens
                    // refresh themselves.
                    if (TextUtils.isEmpty(source_screen) || source_screen.equals(mContext.getString(R.string.main)))
                        appDataHandler.notifyCartItemRemoved(id);

                    successResult.putInt("ID", id);

                    final double x;
                    if (variant.getPrice() <= 0.0)
                        x = variant.getOriginal_price();
                    else
                        x = variant.getPrice();

                    try {
                        if (msgData.containsKey("adapter_position"))
                            successResult.putInt("adapter_position", msgData.getInt("adapter_position"));
                        if (msgData.containsKey("product_position"))
                            successResult.putInt("product_position", msgData.getInt("product_position"));

                        sendCleverTapRemoveCartAnalytics(msgData, item, qty, code);

                        if (TextUtils.isEmpty(source_screen) || source_screen.equals(mContext.getString(R.string.main))) {
                            Intent intent = new Intent("cart_update_broadcast");
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                        }
                    } catch (Exception ex) {
                        new ErrorReportTask(mContext, ex, AppConfig.appInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                    }
                }

                final boolean finalUpdate_result = update_result;

                // Unlike the edit branch, any non-null SDK cart triggers the remote removal, even
                // an empty one. Neither callback refreshes the order details here.
                if(SDKUtility.getInstance(mContext).getCart() != null) {
                    CartManager cartManager = new CartManager(mContext);
                    cartManager.removeCartLinesById(new TaskListener() {
                        public void onTaskStarted() {

                        }

                        @Override
                        public void onTaskCompleted(Object o) {

                            try {
                                final Message messsage1 = Message.obtain(null, 9);
                                successResult.putString("TAG", mContext.getResources().getString(R.string.tag_removeCartItem));
                                successResult.putBoolean("update_cart_discount_ui", true);
                                successResult.putBoolean("REQUEST_STATUS", finalUpdate_result);
                                // sending success message to the UI
                                messsage1.setData(successResult);
                                msg.replyTo.send(messsage1);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onTaskFailed(Object o) {
                            try {
                                final Message messsage1 = Message.obtain(null, 9);
                                successResult.putString("TAG", mContext.getResources().getString(R.string.tag_removeCartItem));
                                successResult.putBoolean("REQUEST_STATUS", finalUpdate_result);
                                messsage1.setData(successResult);
                                msg.replyTo.send(messsage1);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }else{
                    try {
                        final Message messsage1 = Message.obtain(null, 9);
                        successResult.putString("TAG", mContext.getResources().getString(R.string.tag_removeCartItem));
                        successResult.putBoolean("REQUEST_STATUS", finalUpdate_result);
                        // sending success message to the UI
                        messsage1.setData(successResult);
                        msg.replyTo.send(messsage1);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }


            }
        } catch (Exception ex) {
            new ErrorReportTask(mContext, ex, AppConfig.appInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

}
