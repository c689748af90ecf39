/*
 * A price-breakdown row of id, name, two boxed Float amounts and an isAdd flag. It is parcelled as
 * one Java-serialized object through writeToParcel and CREATOR.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A row of a price breakdown.
 */
public class OrderDetailsItemModel implements Serializable, Parcelable {

    public String id;
    public String name;
    /**
     * Boxed Float, so this stays null until an amount is set, and unboxing a null into a float
     * throws NullPointerException.
     */
    public Float amount;
    public Float extra_amount;
    /**
     * A primitive, so it reads false until setIsAdd is called.
     */
    public boolean isAdd;

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Float getAmount() {
        return amount;
    }

    public void setAmount(Float amount) {
        this.amount = amount;
    }

    public void setExtra_amount(Float extra_amount) {
        this.extra_amount = extra_amount;
    }

    public boolean isAdd() {
        return isAdd;
    }

    public void setIsAdd(boolean isAdd) {
        this.isAdd = isAdd;
    }

    /**
     * The whole object travels as one serialized value, so a parcel copy is a deep copy.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Both Float fields and the flag come back exactly as written, null amounts included.
        dest.writeSerializable(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<OrderDetailsItemModel> CREATOR = new Creator<OrderDetailsItemModel>() {
        @Override
        public OrderDetailsItemModel createFromParcel(Parcel in) {
            // Rebuilds the row from the single serialized value, so the copy shares nothing with
            // the written object.
            return (OrderDetailsItemModel) in.readSerializable();
        }

        @Override
        public OrderDetailsItemModel[] newArray(int size) {
            return new OrderDetailsItemModel[size];
        }
    };
}
