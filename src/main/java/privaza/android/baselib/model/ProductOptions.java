/*
 * A product option with its values and translated values, read from JSON by Gson and passed
 * between Android components by Java serialization inside a Parcel. The @SerializedName
 * annotations tie two fields to JSON keys that differ from their Java names. Under Gson's default
 * naming, the other fields use their own names as keys.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A product option (size, colour ...) with its values and their translations.
 */
public class ProductOptions implements Serializable, Parcelable {

    /**
     * Gson reads options_id from the JSON key "id" and writes it back under that key. Renaming the
     * field keeps the key, but editing the annotation changes it.
     */
    @SerializedName("id")
    public String options_id;
    public String product_id;
    public String variant_id;
    public String name;
    public int position;
    /**
     * Filled from the JSON key "optionValues". When the key is missing, the initializer's empty
     * list stays, because Gson builds the object through the no-arg constructor.
     */
    @SerializedName("optionValues")
    public ArrayList<String> values = new ArrayList<>();
    public String translated_name;
    /**
     * Kept in a list separate from values, and nothing here keeps the two the same length. Check
     * bounds before indexing one list by a position taken from the other.
     */
    public ArrayList<String> translated_values = new ArrayList<>();

    public String getOptions_id() {
        return options_id;
    }

    public void setOptions_id(String options_id) {
        this.options_id = options_id;
    }

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getVariant_id() {
        return variant_id;
    }

    public void setVariant_id(String variant_id) {
        this.variant_id = variant_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public ArrayList<String> getValues() {
        return values;
    }

    public void setValues(ArrayList<String> values) {
        this.values = values;
    }

    public String getTranslated_name() {
        return translated_name;
    }

    public void setTranslated_name(String translated_name) {
        this.translated_name = translated_name;
    }

    public ArrayList<String> getTranslated_values() {
        return translated_values;
    }

    public void setTranslated_values(ArrayList<String> translated_values) {
        this.translated_values = translated_values;
    }

    /**
     * The whole object travels as one serialized value, so a parcel copy is a deep copy.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes both lists and every string together as one serialized value.
        dest.writeSerializable(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ProductOptions> CREATOR = new Creator<ProductOptions>() {
        @Override
        public ProductOptions createFromParcel(Parcel in) {
            // Rebuilds the option with new lists, so edits to the copy's values do not reach the
            // original.
            return (ProductOptions) in.readSerializable();
        }

        @Override
        public ProductOptions[] newArray(int size) {
            return new ProductOptions[size];
        }
    };
}
