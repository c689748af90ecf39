/*
 * Holds one cart as the constructor receives it: id, customer, discount codes, line items,
 * checkout link, prices, attributes and buyer country. The Discount, unlike these fields, is
 * static and so is shared by every Cart. It is read and written through getDiscount and
 * setDiscount. RemoveCartDiscountCode clears it together with the discount code kept in AppConfig.
 */
package ecommerce.privaza.shopify.buy3.model;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.List;

import privaza.android.baselib.prefs.AppConfig;

public final class Cart {
    public final String id;
    public final String customerId;
    public final List<CartDiscountCode> cartDiscountCode;
    public final List<CartLineItem> lineItems;
    public final String checkOutUrl;
    public final BigDecimal subtotalPrice;
    public final BigDecimal totalPrice;
    public final HashMap<String, String> customAttributes;
    public final BigDecimal totalTaxAmount;
    public final BigDecimal totalDutyAmount;
    /**
     * Static, so every Cart instance sees the same value and building a new Cart does not reset
     * it; only setDiscount or RemoveCartDiscountCode change it.
     */
    public static Discount discount;
    /**
     * Unlike the other instance fields this one is not final, so it can be changed after the Cart
     * is built.
     */
    public String buyerIdentityCountryCode;

    public static Discount getDiscount() {
        return discount;
    }

    public static void setDiscount(Discount inDisscount) {
        discount = inDisscount;
    }

    /**
     * Stores each argument by reference with no null checks, so later changes to the passed lists
     * or map show through this Cart.
     */
    public Cart(final String id, final String customerId, final List<CartDiscountCode> cartDiscountCode, final List<CartLineItem> lineItems, final String checkOutUrl,
         final BigDecimal subtotalPrice, final BigDecimal totalPrice, final HashMap<String, String> inCustomAttributes, final BigDecimal totalTaxAmount,
         final BigDecimal totalDutyAmount, final String buyerIdentityCountryCode) {
        this.id = id;
        this.customerId = customerId;
        this.cartDiscountCode = cartDiscountCode;
        this.lineItems = lineItems;
        this.checkOutUrl = checkOutUrl;
        this.subtotalPrice = subtotalPrice;
        this.totalPrice = totalPrice;
        this.customAttributes = inCustomAttributes;
        this.totalTaxAmount = totalTaxAmount;
        this.totalDutyAmount = totalDutyAmount;
        this.buyerIdentityCountryCode = buyerIdentityCountryCode;
    }

    public List<CartDiscountCode> getCartDiscountCode() {
        return cartDiscountCode;
    }


    @Override
    public String toString() {
        // Puts one field per line; buyerIdentityCountryCode and the static discount are left out.
        return id + "\n" + customerId + "\n" + cartDiscountCode + "\n" + lineItems + "\n" + checkOutUrl + "\n" + subtotalPrice
                + "\n" + totalPrice + "\n" + customAttributes
                + "\n" + totalTaxAmount
                + "\n" + totalDutyAmount;
    }

    /**
     * One discount code on the cart, with whether it can be applied.
     */
    public static final class CartDiscountCode {
        public final boolean applicable;
        public final String code;

        public CartDiscountCode(boolean applicable, String code) {
            this.applicable = applicable;
            this.code = code;
        }

    }

    public static final class DiscountAllocation {
        public final BigDecimal discountedAmount;

        public DiscountAllocation(BigDecimal discountedAmount) {
            this.discountedAmount = discountedAmount;
        }

    }

    /**
     * Three steps: it empties AppConfig.discountCode, sets the shared Discount to null for every
     * Cart, and sets AppConfig.discountChanged to true so code reading that flag can see the
     * change.
     */
    public static void RemoveCartDiscountCode() {
        AppConfig.discountCode = "";
        Cart.setDiscount(null);
        AppConfig.discountChanged = true;
    }
}
