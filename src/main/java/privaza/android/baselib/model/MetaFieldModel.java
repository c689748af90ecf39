/*
 * A three-string record of namespace, key and value, passed between Android components by Java
 * serialization inside a Parcel. writeToParcel and CREATOR are the two halves of that round trip.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A metafield of a product or variant.
 */
public class MetaFieldModel implements Serializable, Parcelable {

    public String namespace;
    public String key;
    public String value;

    public String getNamespace() {
        return namespace;
    }

    public void setNamespace(String namespace) {
        this.namespace = namespace;
    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * The whole object travels as one serialized value, so a parcel copy is a deep copy.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // All three strings go out as one serialized object, and any null field is still null in
        // the copy.
        dest.writeSerializable(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<MetaFieldModel> CREATOR = new Creator<MetaFieldModel>() {
        @Override
        public MetaFieldModel createFromParcel(Parcel in) {
            // The cast assumes that the single serialized value is a MetaFieldModel written by
            // writeToParcel above.
            return (MetaFieldModel) in.readSerializable();
        }

        @Override
        public MetaFieldModel[] newArray(int size) {
            return new MetaFieldModel[size];
        }
    };
}
