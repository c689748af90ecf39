/*
 * Models one cart line that can be changed after construction. Only the constructor checks its
 * values: variantId, productTitle, cartLineItemId and price go through Preconditions.checkNotNull.
 * Parcelable support writes and reads only ten scalar fields, always in one fixed order. A line
 * rebuilt from a Parcel therefore has null discount allocations, custom attributes, subscription
 * string, image and temp attributes, and false stock and sale flags. CartDiscountAllocation holds
 * one discounted amount with its title and prints the title URL-encoded.
 */
package ecommerce.privaza.shopify.buy3.model;

import android.os.Parcel;
import android.os.Parcelable;

import ecommerce.privaza.shopify.buy3.convert.Preconditions;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import privaza.android.baselib.model.ImageInfo;

public class CartLineItem implements Parcelable {
    public String variantId;
    public String cartLineItemId;
    public String productId;
    public String productTitle;
    public String variantTitle;
    public String productType;
    public int variantQuantityAvailable;
    public int quantity;
    public List<CartDiscountAllocation> cartDiscountAllocations;
    public HashMap<String, String> customAttributes;
    public boolean currentlyNotInStock;
    public boolean availableForSale;
    public String sellingPlanId;
    /**
     * Kept as a LinkedHashMap so iteration follows insertion order; it is not a constructor
     * argument and is not parcelled, so it is set only through setTempCustomAttributes.
     */
    public LinkedHashMap<String, String> tempCustomAttributes;

    /**
     * @return subscription data
     */
    public String getSubscriptionString() {
        return subscriptionString;
    }

    public void setSubscriptionString(String subscriptionString) {
        this.subscriptionString = subscriptionString;
    }

    /**
     * Set by the constructor or setSubscriptionString but not written to the Parcel.
     */
    public String subscriptionString;

    public BigDecimal price;

    public ImageInfo imageInfo;

    /**
     * Line item
     *
     * @param cartLineItemId         cart line item id
     * @param sellingPlanId          selling plan id
     * @param variantId              line item variant id
     * @param productId              line item product id
     * @param productTitle           productTitle
     * @param variantTitle           variantTitle
     * @param quantity               quantity
     * @param price                  price
     * @param cartDiscountAllocation cart discount
     * @param customAttributes       custom attributes
     * @param subscriptionString     subscription data
     * @param currentlyNotInStock    whether the variant has stock or not
     * @param availableForSale       whether the variant is available for sale or not
     * @param productType            line item product Type
     * @param variantQuantityAvailable quantity available for the variant
     */
    public CartLineItem(String cartLineItemId, String sellingPlanId, String variantId, String productId, String productTitle,
                        String variantTitle, int quantity, BigDecimal price, List<CartDiscountAllocation> cartDiscountAllocation, HashMap<String, String> customAttributes,
                        boolean currentlyNotInStock, boolean availableForSale, String subscriptionString, String productType, int variantQuantityAvailable, ImageInfo imageInfo) {
        // Only these four arguments are checked; productId, variantTitle, productType, lists, maps
        // and imageInfo may be null.
        this.variantId = Preconditions.checkNotNull(variantId, "variantId == null");
        this.productTitle = Preconditions.checkNotNull(productTitle, "title == null");
        this.cartLineItemId = Preconditions.checkNotNull(cartLineItemId, "cartLineItemId == null");
        this.quantity = quantity;
        this.productId = productId;
        this.variantTitle = variantTitle;
        this.price = Preconditions.checkNotNull(price, "price == null");
        this.cartDiscountAllocations = cartDiscountAllocation;
        this.customAttributes = customAttributes;
        this.currentlyNotInStock = currentlyNotInStock;
        this.availableForSale = availableForSale;
        this.subscriptionString = subscriptionString;
        this.sellingPlanId = sellingPlanId;
        this.productType = productType;
        this.variantQuantityAvailable = variantQuantityAvailable;
        this.imageInfo = imageInfo;
    }

    /**
     * Package-private, so only classes in this package can set or read the temp attributes.
     */
    void setTempCustomAttributes(LinkedHashMap<String, String> inTempCustomAttributes) {
        this.tempCustomAttributes = inTempCustomAttributes;
    }

    LinkedHashMap<String, String> getTempCustomAttributes() {
        return this.tempCustomAttributes;
    }

    @Override
    public String toString() {
        // Prints only variant id, title, quantity and price.
        return "LineItem{" +
                "variantId='" + variantId + '\'' +
                ", title='" + productTitle + '\'' +
                ", quantity=" + quantity +
                ", price=" + price +
                '}';
    }


    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match readFromParcel and the Parcel constructor field for
        // field; adding or reordering a value on one side only shifts every later read.
        dest.writeString(this.cartLineItemId);
        dest.writeString(this.sellingPlanId);
        dest.writeString(this.variantId);
        dest.writeString(this.productTitle);
        dest.writeString(this.productId);
        dest.writeString(this.variantTitle);
        dest.writeInt(this.quantity);
        // BigDecimal goes through writeSerializable because Parcel has no direct BigDecimal
        // writer; the readers cast readSerializable back.
        dest.writeSerializable(this.price);
        dest.writeString(this.productType);
        dest.writeInt(this.variantQuantityAvailable);
    }

    /**
     * Overwrites the same ten fields in the same order on an existing object; fields not in the
     * Parcel keep whatever values they already had.
     */
    public void readFromParcel(Parcel source) {
        this.cartLineItemId = source.readString();
        this.sellingPlanId = source.readString();
        this.variantId = source.readString();
        this.productTitle = source.readString();
        this.productId = source.readString();
        this.variantTitle = source.readString();
        this.quantity = source.readInt();
        this.price = (BigDecimal) source.readSerializable();
        this.productType = source.readString();
        this.variantQuantityAvailable = source.readInt();
    }

    /**
     * Skips the Preconditions checks, so a null id or price written to the Parcel comes back as
     * null here.
     */
    protected CartLineItem(Parcel in) {
        this.cartLineItemId = in.readString();
        this.sellingPlanId = in.readString();
        this.variantId = in.readString();
        this.productTitle = in.readString();
        this.productId = in.readString();
        this.variantTitle = in.readString();
        this.quantity = in.readInt();
        this.price = (BigDecimal) in.readSerializable();
        this.productType = in.readString();
        this.variantQuantityAvailable = in.readInt();
    }

    /**
     * Android uses this to rebuild a CartLineItem or allocate arrays of them when unparcelling.
     */
    public static final Creator<CartLineItem> CREATOR = new Creator<CartLineItem>() {
        @Override
        public CartLineItem createFromParcel(Parcel source) {
            return new CartLineItem(source);
        }

        @Override
        public CartLineItem[] newArray(int size) {
            return new CartLineItem[size];
        }
    };

    /**
     * One discount amount applied to the line, with its title.
     */
    public static final class CartDiscountAllocation {
        public final BigDecimal discountedAmount;
        public final String title;

        public CartDiscountAllocation(BigDecimal discountedAmount, String in_title) {
            this.discountedAmount = discountedAmount;
            this.title = in_title;
        }

        @Override
        public String toString() {
            // The title is URL-encoded as UTF-8, so "10% off" prints as "10%25+off"; a null title
            // or any thrown exception gives an empty string instead.
            try {
                if (this.title != null) {
                    return "{" + "discountedAmount:" + this.discountedAmount + ", title:" + URLEncoder.encode(this.title, "utf-8") + '}';
                } else
                    return "";
            } catch (Exception e) {
                e.printStackTrace();
                return "";
            }
        }
    }
}
