/*
 * Holds one filter group of the product list: its id, name, type, all available values and the
 * values currently selected. The copy constructor makes new lists over the same value objects.
 * Parcelling Java-serializes the whole object, including both lists.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A filter group of the product list with its values and the ones selected.
 */
public class FilterModel implements Serializable, Parcelable {

    public String id;
    public String name;
    public String type;
    public ArrayList<FilterValueModel> values = new ArrayList<>();
    public ArrayList<FilterValueModel> selectedValues = new ArrayList<>();
    /**
     * Kept as its own field: nothing in this class ties it to selectedValues.size(), so whoever
     * changes the selection must update it too.
     */
    public int values_selected_count;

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

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public ArrayList<FilterValueModel> getValues() {
        return values;
    }

    public void setValues(ArrayList<FilterValueModel> values) {
        this.values = values;
    }

    public ArrayList<FilterValueModel> getSelectedValues() {
        return selectedValues;
    }

    public void setSelectedValues(ArrayList<FilterValueModel> selectedValues) {
        this.selectedValues = selectedValues;
    }

    public int getValues_selected_count() {
        return values_selected_count;
    }

    public void setValues_selected_count(int values_selected_count) {
        this.values_selected_count = values_selected_count;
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

    public static final Creator<FilterModel> CREATOR = new Creator<FilterModel>() {
        @Override
        public FilterModel createFromParcel(Parcel in) {
            return (FilterModel) in.readSerializable();
        }

        @Override
        public FilterModel[] newArray(int size) {
            return new FilterModel[size];
        }
    };

    /**
     * Needed because declaring the copy constructor removes Java's implicit no-argument
     * constructor.
     */
    public FilterModel() {
    }

    /**
     * A copy whose value lists are new lists, so later changes to the source's lists leave it as it
     * is.
     */
    public FilterModel(FilterModel source) {
        this.id = source.id;
        this.name = source.name;
        this.type = source.type;
        // Null lists stay null. The new lists hold the same FilterValueModel objects, so setting
        // checked or any other field on an element shows in both the copy and the source; only
        // adding or removing elements is independent.
        this.values = source.values == null ? null : new ArrayList<>(source.values);
        this.selectedValues = source.selectedValues == null ? null : new ArrayList<>(source.selectedValues);
        this.values_selected_count = source.values_selected_count;
    }
}
