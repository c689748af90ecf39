/*
 * Records one wishlist entry: the product, an optional variant id and whether the product is
 * available on the store. Parcelling goes through Java serialization of the whole entry, so the
 * ProductModel inside travels with it.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * An entry of the wishlist.
 */
public class WishListItem implements Serializable, Parcelable {

    public ProductModel product;
    /**
     * May be null or empty; AppDataHandler then treats the entry as matching every variant of its
     * product.
     */
    public String variant_id;
    public boolean available_onStore;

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

    public boolean isAvailable_onStore() {
        return available_onStore;
    }

    public void setIsAvailable_onStore(boolean available_onStore) {
        this.available_onStore = available_onStore;
    }

    /**
     * The whole object travels as one serialized value, so a parcel copy is a deep copy.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The nested ProductModel must be serializable as well for this write to succeed.
        dest.writeSerializable(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<WishListItem> CREATOR = new Creator<WishListItem>() {
        @Override
        public WishListItem createFromParcel(Parcel in) {
            return (WishListItem) in.readSerializable();
        }

        @Override
        public WishListItem[] newArray(int size) {
            return new WishListItem[size];
        }
    };
}
