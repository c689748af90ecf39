package ecommerce.privaza.shopify.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.buy3.model.Cart;
import ecommerce.privaza.shopify.buy3.model.CartLineItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.prefs.AppDataHandler;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.EncryptedPrefs;
import privaza.android.baselib.model.OrderDetailsItemModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;

public class RequestHandler implements Config {

    private static Context mContext;
    private static AppDataHandler appDataHandler;

    private void handleOrderDetailRequest(Message msgFromClient) {
        try {
            Bundle bundle = msgFromClient.getData();
            if (bundle != null) {
                EncryptedPrefs encryptedPrefs = new EncryptedPrefs(mContext, mContext.getPackageName());
                // The order-details reply always uses what code 27, while the null-bundle branch
                // echoes the request's own code.
                Message messageToClient = Message.obtain(null, 27);
                bundle.getString("TAG");
                ArrayList<ShoppingCartItem> shopping_items = appDataHandler.getCartItems();
                float originalPrice = 0;
                float subTotalAmount = 0;
                float discountAmount = 0f;
                float totalLineItem = 0;
                double totalCustomFieldCharges = 0;
                ArrayList<OrderDetailsItemModel> orderDetailModel = new ArrayList<>();
                orderDetailModel.clear();
                OrderDetailsItemModel subtotal = new OrderDetailsItemModel();
                OrderDetailsItemModel discount = new OrderDetailsItemModel();
                OrderDetailsItemModel tax = new OrderDetailsItemModel();
                subtotal.setName(mContext.getString(AppResources.StringIds.subtotal));
                discount.setName(mContext.getString(AppResources.StringIds.discount));
                tax.setName(mContext.getString(AppResources.StringIds.tax));
                discount.setIsAdd(false);
                subtotal.setIsAdd(true);
                tax.setIsAdd(true);
                if (shopping_items != null && shopping_items.size() > 0) {
                    SDKUtility SDKUtility_obj = SDKUtility.getInstance(mContext);
                    Cart cart = SDKUtility_obj.getCart();
                    // Discounts allocated per line by the remote cart are preferred. The global
                    // Cart discount is read only when there is no cart or it has no lines. In both
                    // cases, the per-item loop below still adds its own amounts on top.
                    if (cart != null && cart.lineItems.size() > 0) {
                        List<CartLineItem> lineItems = cart.lineItems;
                        for (int count = 0; count < lineItems.size(); count++) {
                            List<CartLineItem.CartDiscountAllocation> cartDiscountAllocations = lineItems.get(count).cartDiscountAllocations;
                            if (cartDiscountAllocations != null && cartDiscountAllocations.size() > 0) {
                                for (int dcount = 0; dcount < cartDiscountAllocations.size(); dcount++) {
                                    discountAmount = discountAmount + cartDiscountAllocations.get(dcount).discountedAmount.floatValue();
                                }
                            }
                        }
                    } else {
                        if (Cart.getDiscount() != null) {
                            if (Cart.getDiscount().applicable) {
                                discountAmount = Float.parseFloat(Cart.getDiscount().amount);
                            }
                        }
                    }
                    // Now get the custom fields to which values will be added to subtotal
                    Utility util = Utility.getInstance(mContext);
                    for (int i = 0; i < shopping_items.size(); i++) {
                        // A failing item is reported and skipped; the remaining items are still summed
                        try {
                            ShoppingCartItem cartItem = shopping_items.get(i);
                            ProductModel product_ref = cartItem.getProduct();
                            String v_id = cartItem.getVariant_id();
                            Variant variantModel = util.getVariantByVariantId(v_id, cartItem.getProduct().getVariantList());
                            float price_val = variantModel.getPrice();
                            if (cartItem.getSelling_plan_id() != null
                                    && !cartItem.getSelling_plan_id().isEmpty() &&
                                    !cartItem.getSubscriptionString().isEmpty()) {
                                JSONObject subscriptionObject = new JSONObject(cartItem.getSubscriptionString());
                                // A subscription line adds the gap between the variant price and
                                // the selling-plan price, times the quantity, to the discount. For
                                // example, (12 - 10) * 2 = 4. The subtotal still uses the full
                                // variant price from the next lines.
                                discountAmount = discountAmount + ((variantModel.getPrice() -  Float.parseFloat(subscriptionObject.getString("price")))* cartItem.getQuantity());
                            }

                            float linePriceTotal = price_val * cartItem.getQuantity();
                            subTotalAmount += linePriceTotal;

                            float compare_at_price = variantModel.getOriginal_price();
                            float lineOriginalTotal;
                            // Compare-at counts only when it is positive and above the selling
                            // price. Otherwise the line's original total equals its selling total.
                            if (compare_at_price > 0 && compare_at_price > price_val)
                                lineOriginalTotal = compare_at_price * cartItem.getQuantity();
                            else
                                lineOriginalTotal = price_val * cartItem.getQuantity();
                            originalPrice += lineOriginalTotal;


                            // Configured subtotal override adds extra charges based on the line's original total
                            if (AppConfig.OverrideConfig.enabled
                                    && AppConfig.OverrideConfig.overrides != null
                                    && AppConfig.OverrideConfig.overrides.has("cart.subtotal")) {
                                try {
                                    JSONObject subtotalOverrideObj = AppConfig.OverrideConfig.overrides.getJSONObject("cart.subtotal");
                                    String type = subtotalOverrideObj.isNull("type") ? "" : subtotalOverrideObj.getString("type");
                                    String format = subtotalOverrideObj.isNull("format") ? "" : subtotalOverrideObj.getString("format");
                                    String value = subtotalOverrideObj.isNull("value") ? "0" : subtotalOverrideObj.getString("value");
                                    if (!TextUtils.isEmpty(format)) {
                                        switch (type) {
                                            case "percentage":
                                                // Example: a line original total of 40 with a
                                                // "percentage" value of "5" adds 2.0. With a
                                                // "multiply" value of "0.5" it would add 20.0.
                                                totalCustomFieldCharges += (lineOriginalTotal / 100f) * (double) Float.parseFloat(value);
                                                break;
                                            case "multiply":
                                                totalCustomFieldCharges += lineOriginalTotal * (double) Float.parseFloat(value);
                                                break;
                                            // The "text" type changes no amount. An unknown type
                                            // is treated the same way.
                                            case "text":
                                                break;
                                        }
                                    }
                                } catch (Exception ignored) {
                                }
                            }


                            LinkedHashMap<String, String> custom_map = cartItem.getCustomAttributes();
                            boolean status = false;
                            if (custom_map != null) {
                                LinkedHashMap<String, String> new_map = new LinkedHashMap<String, String>();
                                String exclude_key = "";

                                // Only the single attribute whose key matches the product's
                                // exclude property, ignoring case, is dropped. The filtered copy
                                // replaces custom_map only when an exclude property is set, so the
                                // cart item's own map is never modified.
                                if (product_ref.getExcludeProperties() != null &&
                                        !TextUtils.isEmpty(cartItem.getProduct().getExcludeProperties())) {
                                    exclude_key = cartItem.getProduct().getExcludeProperties();
                                    for (Map.Entry<String, String> entry : custom_map.entrySet()) {
                                        String key = entry.getKey();
                                        String value = entry.getValue();
                                        if (!exclude_key.equalsIgnoreCase(key))
                                            new_map.put(key, value);
                                    }
                                    status = true;
                                }
                                if (status)
                                    custom_map = new_map;

                                float lineItemDiscountAmount = 0;
                                try {
                                    // Linked products accumulate across all cart items into
                                    // totalLineItem, not into the subtotal. An entry needs a
                                    // non-empty product_id and a non-null price to count. A bad
                                    // JSON entry or a non-numeric qty stops the remaining
                                    // attribute parsing for this item.
                                    if (custom_map.containsKey("pa_linked_products")) {
                                        String result = custom_map.get("pa_linked_products");
                                        JSONArray linkedProductsArray = new JSONArray(result);
                                        for (int linkCount = 0; linkCount < linkedProductsArray.length(); linkCount++) {
                                            JSONObject linkedProduct = linkedProductsArray.getJSONObject(linkCount);
                                            if (!TextUtils.isEmpty(linkedProduct.getString("product_id")) &&
                                                    !linkedProduct.isNull("price")) {
                                                String priceString = linkedProduct.getString("price");
                                                String qtyString = linkedProduct.getString("qty");
                                                if (!TextUtils.isEmpty(priceString)) {
                                                    totalLineItem += (Float.parseFloat(priceString) * Float.parseFloat(qtyString));
                                                }
                                            }
                                        }
                                    }


                                    if (custom_map.containsKey("line_item_discounted_amount")) {
                                        String discounted_price_per_unit = custom_map.get("line_item_discounted_amount");
                                        if (!TextUtils.isEmpty(discounted_price_per_unit)) {
                                            // The stored value is per unit, so it is multiplied by
                                            // the quantity. For example, "1.5" with a quantity of
                                            // 4 gives 6.
                                            lineItemDiscountAmount = Float.parseFloat(discounted_price_per_unit) * cartItem.getQuantity();

                                        }
                                    }
                                } catch (Exception ignored) {
                                }


                                // A per-unit discounted amount from the attributes takes
                                // precedence over the compare-at markdown, so the two are never
                                // added together for the same line.
                                if (lineItemDiscountAmount > 0) {
                                    discountAmount += lineItemDiscountAmount;
                                } else if (compare_at_price > 0 && compare_at_price > price_val) {
                                    // This is the compare-at markdown for the whole line. With a
                                    // compare-at of 10, a price of 8 and a quantity of 3, the
                                    // discount grows by 30 - 24 = 6.
                                    discountAmount += compare_at_price * cartItem.getQuantity() - price_val * cartItem.getQuantity();
                                } else {
                                    discountAmount += (price_val * cartItem.getQuantity() - price_val * cartItem.getQuantity());
                                }
                            } else {
                                if (compare_at_price > 0 && compare_at_price > price_val) {
                                    discountAmount += compare_at_price * cartItem.getQuantity() - price_val * cartItem.getQuantity();
                                } else {
                                    discountAmount += (price_val * cartItem.getQuantity() - price_val * cartItem.getQuantity());
                                }
                            }
                        } catch (Exception e) {
                            bundle.putBoolean("REQUEST_STATUS", false);
                            e.printStackTrace();
                            new ErrorReportTask(mContext, e, AppConfig.appDetails.getApp_id(), "",
                                    getClass().getSimpleName()).execute();
                        }
                    }

                    // The subtotal row shows the larger of the two totals, so a cart with
                    // compare-at prices shows pre-sale value and the markdown appears as a
                    // separate discount row. For example, a price of 8 with a compare-at of 10 and
                    // a quantity of 3 gives a subTotalAmount of 24 and an originalPrice of 30, so
                    // 30 is shown.
                    if (originalPrice > subTotalAmount) {
                        subtotal.setAmount(originalPrice);
                    } else {
                        subtotal.setAmount(subTotalAmount);
                    }

                    subtotal.setExtra_amount(totalCustomFieldCharges);
                    discount.setAmount(discountAmount);
                    orderDetailModel.add(subtotal);
                    // The linked-products row sits between subtotal and discount and is added only
                    // when its total is positive.
                    if (totalLineItem > 0) {
                        OrderDetailsItemModel customFieldModel = new OrderDetailsItemModel();
                        customFieldModel.setName(mContext.getString(AppResources.StringIds.linked_products));
                        customFieldModel.setIsAdd(true);
                        customFieldModel.setAmount(totalLineItem);
                        orderDetailModel.add(customFieldModel);
                    }

                    orderDetailModel.add(discount);

                    // Tax is read from the cached cart and shown only when positive, unless the
                    // hide-tax preference is set. An empty cart never gets a tax row.
                    if (!encryptedPrefs.getBoolean2("hide_tax_manually_on_cart", false)) {
                        float taxAmount = 0f;
                        SDKUtility SDKUtility_obj = SDKUtility.getInstance(mContext);
                        Cart checkoutModel = SDKUtility_obj.getCart();
                        if (checkoutModel != null) {
                            BigDecimal taxBd = checkoutModel.totalTaxAmount;
                            if (taxBd != null && taxBd.floatValue() > 0)
                                taxAmount = taxBd.floatValue();
                        }
                        if (taxAmount > 0) {
                            tax.setAmount(taxAmount);
                            orderDetailModel.add(tax);
                        }
                    }


                } else {
                    // An empty or missing cart list still yields zero-valued subtotal and discount
                    // rows, so the client always receives at least those two entries.
                    subtotal.setAmount(0f);
                    discount.setAmount(0f);
                    orderDetailModel.add(subtotal);
                    orderDetailModel.add(discount);
                }

                // The client bundle is reused as the reply. Any keys the client sent besides TAG,
                // the list and REQUEST_STATUS travel back unchanged.
                bundle.putParcelableArrayList(mContext.getString(AppResources.StringIds.order_details), orderDetailModel);
                bundle.putString("TAG", mContext.getString(AppResources.StringIds.order_details));
                bundle.putBoolean("REQUEST_STATUS", true);
                messageToClient.setData(bundle);
                msgFromClient.replyTo.send(messageToClient);
                return;
            } else {
                // With no request data, only a false REQUEST_STATUS is returned, with no order
                // details.
                Message messageToClient = Message.obtain(null, msgFromClient.what);
                Bundle dataBundle = new Bundle();
                dataBundle.putBoolean("REQUEST_STATUS", false);
                messageToClient.setData(dataBundle);
                msgFromClient.replyTo.send(messageToClient);
                return;
            }

        } catch (Exception e) {
            // Failures while computing or replying, including a send to a missing replyTo, send no
            // message back. They are only reported.
            try {
                new ErrorReportTask(mContext, e, AppConfig.appDetails.getApp_id(), "",
                        getClass().getSimpleName()).execute();
            } catch (Exception e1) {
                new ErrorReportTask(mContext, e1, AppConfig.appDetails.getApp_id(), "",
                        getClass().getSimpleName()).execute();
            }

        }
    }

    private void handleContactUsRequest(Message msgFromClient) {
        try {
            EncryptedPrefs encryptedPrefs = new EncryptedPrefs(mContext, mContext.getPackageName());
            String shopFromCache = encryptedPrefs.getString2("SHOP_RESPONSE", "");
            // Without a cached shop response, the whole request is handed to the shop request
            // path, which then answers the client.
            if (TextUtils.isEmpty(shopFromCache)) {
                _handleShopRequest(msgFromClient);
                return;
            }
            Message messageToClient = Message.obtain(null, msgFromClient.what);
            Bundle bundle = new Bundle();
            try {
                JSONObject json = new JSONObject(shopFromCache);
                JSONObject shopObj = json.getJSONObject("shop");
                String phone = (shopObj.isNull("phone")) ? "" : shopObj.getString("phone");
                String phone_mail = (shopObj.isNull("email")) ? "" : shopObj.getString("email");
                String customer_mail = (shopObj.isNull("customer_email")) ? "" : shopObj.getString("customer_email");

                // address1, city, zip, province, country_name
                String addressString = (shopObj.isNull("address1")) ? "" : shopObj.getString("address1");
                if (!shopObj.isNull("city"))
                    addressString += "<br>" + shopObj.getString("city");
                if (!shopObj.isNull("zip"))
                    addressString += " " + shopObj.getString("zip");
                if (!shopObj.isNull("province"))
                    addressString += "<br>" + shopObj.getString("province");
                if (!shopObj.isNull("country_name"))
                    addressString += "<br>" + shopObj.getString("country_name");

                // The result keys are localized labels from resources, and a field that is empty
                // is left out entirely. The client therefore gets only the contact entries that
                // exist.
                JSONObject contactUsJsonObj = new JSONObject();
                if (!TextUtils.isEmpty(addressString))
                    contactUsJsonObj.put(mContext.getResources().getString(AppResources.StringIds.contact_address), addressString);
                if (!TextUtils.isEmpty(phone))
                    contactUsJsonObj.put(mContext.getResources().getString(AppResources.StringIds.contact_phone), phone);
                if (!TextUtils.isEmpty(phone_mail))
                    contactUsJsonObj.put(mContext.getResources().getString(AppResources.StringIds.contact_email), phone_mail);
                if (!TextUtils.isEmpty(customer_mail))
                    contactUsJsonObj.put(mContext.getResources().getString(AppResources.StringIds.contact_customer_email), customer_mail);

                bundle.putBoolean("REQUEST_STATUS", true);
                bundle.putString("TAG", contactUsJsonObj.toString());
            } catch (Exception e) {
                bundle.putBoolean("REQUEST_STATUS", false);
                new ErrorReportTask(mContext, e, AppConfig.appDetails.getApp_id(), "",
                        getClass().getSimpleName()).execute();
            }
            messageToClient.setData(bundle);
            msgFromClient.replyTo.send(messageToClient);
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.appDetails.getApp_id(), "",
                    getClass().getSimpleName()).execute();
        }
    }

}
