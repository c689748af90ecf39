/*
 * Holds one value of a filter group: its label and value, input type, position, flags, an optional
 * low/high range and the checked state. Parcelling writes and reads the whole object as one
 * Java-serialized value.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One value of a filter group.
 */
public class FilterValueModel implements Serializable, Parcelable {

    /**
     * id, label, position and is_enabled have setters but no getters here.
     */
    public String id;
    public String label;
    public String input_type;
    public String value;
    public int position;
    public boolean required;
    public boolean is_enabled;
    /**
     * range_low and range_high are Strings; nothing here parses them or checks that low is not
     * above high.
     */
    public String range_low;
    public String range_high;
    public String display_view;
    /**
     * Has no accessor and is read and written through the field. Because FilterModel's copy
     * constructor shares these objects, a change here shows in every FilterModel list that holds
     * this instance.
     */
    public boolean checked;

    public void setId(String id) {
        this.id = id;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getInput_type() {
        return input_type;
    }

    public void setInput_type(String input_type) {
        this.input_type = input_type;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setIs_enabled(boolean is_enabled) {
        this.is_enabled = is_enabled;
    }

    public String getRange_low() {
        return range_low;
    }

    public void setRange_low(String range_low) {
        this.range_low = range_low;
    }

    public String getRange_high() {
        return range_high;
    }

    public void setRange_high(String range_high) {
        this.range_high = range_high;
    }

    /**
     * The whole object travels as one serialized value, so a parcel copy is a deep copy.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<FilterValueModel> CREATOR = new Creator<FilterValueModel>() {
        @Override
        public FilterValueModel createFromParcel(Parcel in) {
            return (FilterValueModel) in.readSerializable();
        }

        @Override
        public FilterValueModel[] newArray(int size) {
            return new FilterValueModel[size];
        }
    };
}
