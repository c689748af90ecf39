/*
 * A cart or order line holding variant and product ids, titles, quantity, price, image, discount
 * allocations and optional custom attributes, packed for Android Parcels. The strings and the
 * quantity go first, then the price and the attribute map as Serializable objects, the image as a
 * nested Parcelable and the discounts as a generic list. writeToParcel, readFromParcel and the
 * Parcel constructor share that exact order, and in the Parcel the title comes before productId
 * even though the constructor takes productId first.
 */
package ecommerce.privaza.shopify.buy3.model;

import android.os.Parcel;
import android.os.Parcelable;

import ecommerce.privaza.shopify.buy3.convert.Preconditions;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import privaza.android.baselib.model.ImageInfo;

public class LineItem implements Parcelable {
    public String variantId;
    public String productId;
    public String title;
    public String variantTitle;
    public int quantity;
    public BigDecimal price;
    public ImageInfo imageInfo;
    public List<Checkout.DiscountAllocations> discountLineItem;
    public HashMap<String, String> customAttributes = null;

    /**
     * variantId, title and price pass through Preconditions.checkNotNull with a message naming the
     * field. productId, variantTitle, image, discounts and customAttributes are stored as given,
     * so any of them may be null. The Parcel constructor assigns the values it reads without these
     * checks.
     */
    public LineItem(String variantId,
                    String productId,
                    String title,
                    String variantTitle,
                    int quantity,
                    List<Checkout.DiscountAllocations> discountLineItem,
                    BigDecimal price,
                    ImageInfo image,
                    HashMap<String, String> customAttributes) {

        this.variantId = Preconditions.checkNotNull(variantId, "variantId == null");
        this.title = Preconditions.checkNotNull(title, "title == null");
        this.quantity = quantity;
        this.productId = productId;
        this.variantTitle = variantTitle;
        this.price = Preconditions.checkNotNull(price, "price == null");
        this.imageInfo=image;
        this.discountLineItem=discountLineItem;
        this.customAttributes = customAttributes;
    }

    /**
     * Prints only the id, title, quantity and price; the image, discounts and attributes are left
     * out.
     */
    @Override public String toString() {
        return "LineItem{" +
                "variantId='" + variantId + '\'' +
                ", title='" + title + '\'' +
                ", quantity=" + quantity +
                ", price=" + price +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeString(this.variantId);
        parcel.writeString(this.title);
        parcel.writeString(this.productId);
        parcel.writeString(this.variantTitle);
        parcel.writeInt(this.quantity);
        // BigDecimal and the HashMap below are written as Serializable objects, so the reader must
        // cast readSerializable back to the concrete type.
        parcel.writeSerializable(this.price);
        parcel.writeParcelable(imageInfo, i);
        parcel.writeSerializable(this.customAttributes);
        // writeList stores each allocation by its runtime type, so the element class must be one
        // that Parcel.writeList accepts; a null list is written as a length marker only.
        parcel.writeList(discountLineItem);
    }

    public void readFromParcel(Parcel source) {
        this.variantId = source.readString();
        this.title = source.readString();
        this.productId = source.readString();
        this.variantTitle = source.readString();
        this.quantity = source.readInt();
        this.price = (BigDecimal) source.readSerializable();
        this.imageInfo = source.readParcelable(privaza.android.baselib.model.ImageInfo.class.getClassLoader());
        this.customAttributes = (HashMap<String, String>) source.readSerializable();
        // The list is created before readList fills it, so a discount list that was null when
        // written comes back as an empty ArrayList, not as null.
        discountLineItem =new ArrayList<>();
        source.readList(discountLineItem,Checkout.DiscountAllocations.class.getClassLoader());
    }

    public static final Creator<LineItem> CREATOR = new Creator<LineItem>() {
        public LineItem createFromParcel(Parcel source) {
            return new LineItem(source);
        }

        public LineItem[] newArray(int size) {
            return new LineItem[size];
        }
    };

    /**
     * Used by CREATOR; reads the fields in the order writeToParcel wrote them, with the title
     * before productId.
     */
    protected LineItem(Parcel in) {
        this.variantId = in.readString();
        this.title = in.readString();
        this.productId = in.readString();
        this.variantTitle = in.readString();
        this.quantity = in.readInt();
        this.price = (BigDecimal) in.readSerializable();
        this.imageInfo = in.readParcelable(privaza.android.baselib.model.ImageInfo.class.getClassLoader());
        this.customAttributes = (HashMap<String, String>)in.readSerializable();
        discountLineItem =new ArrayList<>();
        in.readList(discountLineItem,Checkout.DiscountAllocations.class.getClassLoader());
    }
}
