/*
 * One cart line holding the full ProductModel, the chosen variant, quantities, selling-plan
 * strings, custom attributes, server line ids, and availability and sync flags, as public fields
 * with getters and setters. A line is parcelled by Java serialization of the whole object, so its
 * product is serialized along with it. A parcel copy therefore holds its own product copy rather
 * than sharing the original. The order of customAttributes survives the trip because a
 * LinkedHashMap keeps insertion order when serialized.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

/**
 * One line of the cart: the product and variant, quantity, selling plan and custom attributes, with its sync state.
 */
public class ShoppingCartItem implements Serializable, Parcelable {

    /**
     * The whole product, not only its id, so every parcel copy of a line carries a full product
     * with its variants and images.
     */
    public ProductModel product;
    public String variant_id;
    /**
     * Kept separately from variant_id, and nothing in this class keeps the two in step when either
     * one changes.
     */
    public int variantIndex;
    public int quantity;
    public int availQuantity;
    public int variantAvailableQuantity;
    public String selling_plan_id;
    public String selling_plan_name;
    public String subscriptionString;
    public String subscriptionOnly;
    /**
     * Entries come back in the order they were put. Putting an existing key again replaces its
     * value but keeps its first position.
     */
    public LinkedHashMap<String,String> customAttributes = new LinkedHashMap<>();
    /**
     * Unlike customAttributes this map starts as null, so check for null before reading it.
     */
    public LinkedHashMap<String,String> tempCustomAttributes;
    public int has_discount_allocation;
    public String cartLineItemId;
    public String line_item_unique_id;
    /**
     * Declared as List, so whatever list the setter receives must be Serializable for
     * writeToParcel to succeed.
     */
    public List<CartLineDetailsModel> cartLineDetailsModel = new ArrayList<>();
    public int isSync;
    public boolean availableForSale;
    /**
     * The only field that starts true, so a new line counts as available until it is set
     * otherwise. A parcel copy keeps the value that was written.
     */
    public boolean isItemAvailableOnShopify = true;
    public boolean itemAvailableOnServerCart;
    public boolean isOutOfStock;
    /**
     * Read and written through isStepperClicked and setStepperClicked, whose names differ from the
     * other is/set pairs in this class.
     */
    public boolean isStepperClicked;

    public boolean isStepperClicked() {
        return isStepperClicked;
    }

    public void setStepperClicked(boolean stepperClicked) {
        this.isStepperClicked = stepperClicked;
    }

    public ProductModel getProduct() {
        return product;
    }

    public void setProduct(ProductModel product) {
        this.product = product;
    }

    public String getVariant_id() {
        return variant_id;
    }

    public void setVariant_id(String variant_id) {
        this.variant_id = variant_id;
    }

    public int getVariantIndex() {
        return variantIndex;
    }

    public void setVariantIndex(int variantIndex) {
        this.variantIndex = variantIndex;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public int getAvailQuantity() {
        return availQuantity;
    }

    public void setAvailQuantity(int availQuantity) {
        this.availQuantity = availQuantity;
    }

    public String getSelling_plan_id() {
        return selling_plan_id;
    }

    public void setSelling_plan_id(String selling_plan_id) {
        this.selling_plan_id = selling_plan_id;
    }

    public String getSelling_plan_name() {
        return selling_plan_name;
    }

    public void setSelling_plan_name(String selling_plan_name) {
        this.selling_plan_name = selling_plan_name;
    }

    public String getSubscriptionString() {
        return subscriptionString;
    }

    public void setSubscriptionString(String subscriptionString) {
        this.subscriptionString = subscriptionString;
    }

    public String getSubscriptionOnly() {
        return subscriptionOnly;
    }

    public void setSubscriptionOnly(String subscriptionOnly) {
        this.subscriptionOnly = subscriptionOnly;
    }

    /**
     * Returns the stored map, so attributes put through it change this line directly.
     */
    public LinkedHashMap<String,String> getCustomAttributes() {
        return customAttributes;
    }

    public void setCustomAttributes(LinkedHashMap<String,String> customAttributes) {
        this.customAttributes = customAttributes;
    }

    public int getHas_discount_allocation() {
        return has_discount_allocation;
    }

    public void setHas_discount_allocation(int has_discount_allocation) {
        this.has_discount_allocation = has_discount_allocation;
    }

    public String getCartLineItemId() {
        return cartLineItemId;
    }

    public void setCartLineItemId(String cartLineItemId) {
        this.cartLineItemId = cartLineItemId;
    }

    public String getLine_item_unique_id() {
        return line_item_unique_id;
    }

    public List<CartLineDetailsModel> getCartLineDetailsModel() {
        return cartLineDetailsModel;
    }

    public void setCartLineDetailsModel(List<CartLineDetailsModel> cartLineDetailsModel) {
        this.cartLineDetailsModel = cartLineDetailsModel;
    }

    public int getIsSync() {
        return isSync;
    }

    public void setIsSync(int isSync) {
        this.isSync = isSync;
    }

    public boolean isAvailableForSale() {
        return availableForSale;
    }

    public void setAvailableForSale(boolean availableForSale) {
        this.availableForSale = availableForSale;
    }

    public boolean isItemAvailableOnServerCart() {
        return itemAvailableOnServerCart;
    }

    public void setItemAvailableOnServerCart(boolean itemAvailableOnServerCart) {
        this.itemAvailableOnServerCart = itemAvailableOnServerCart;
    }

    public void setIsOutOfStock(boolean isOutOfStock) {
        this.isOutOfStock = isOutOfStock;
    }

    /**
     * The whole object travels as one serialized value, so a parcel copy is a deep copy.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Serializes the line together with its product. Any nested object that cannot be
        // serialized makes this write throw.
        dest.writeSerializable(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ShoppingCartItem> CREATOR = new Creator<ShoppingCartItem>() {
        @Override
        public ShoppingCartItem createFromParcel(Parcel in) {
            // The restored line and its product are new objects, so updating them no longer
            // reaches the line they were copied from.
            return (ShoppingCartItem) in.readSerializable();
        }

        @Override
        public ShoppingCartItem[] newArray(int size) {
            return new ShoppingCartItem[size];
        }
    };

    /**
     * Sits after CREATOR but is an ordinary setter, and the only method here that sets
     * line_item_unique_id.
     */
    public void setLine_item_unique_id(String line_item_unique_id) {
        this.line_item_unique_id = line_item_unique_id;
    }
}
