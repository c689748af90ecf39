/*
 * A payment method's id, name and label, carried between Android components by serializing the
 * whole object into a Parcel and reading it back through CREATOR.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A payment method.
 */
public class PaymentOptionsModel implements Serializable, Parcelable {

    public String id;
    public String name;
    public String label;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * The label has only a setter here, yet it is still written and restored along with the other
     * fields.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * The whole object travels as one serialized value, so a parcel copy is a deep copy.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // One serialized value holds all three strings, and the CREATOR below reads it back with
        // readSerializable.
        dest.writeSerializable(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<PaymentOptionsModel> CREATOR = new Creator<PaymentOptionsModel>() {
        @Override
        public PaymentOptionsModel createFromParcel(Parcel in) {
            return (PaymentOptionsModel) in.readSerializable();
        }

        @Override
        public PaymentOptionsModel[] newArray(int size) {
            return new PaymentOptionsModel[size];
        }
    };
}
