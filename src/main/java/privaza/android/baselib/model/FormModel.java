/*
 * Describes one field of a dynamic form: its key and label, current value, input type, whether it
 * is required, a min/max range, the field it depends on, whether it may be edited when an address
 * is modified, and its default values. It is Serializable but, unlike most models here, not
 * Parcelable.
 */
package privaza.android.baselib.model;

import java.io.Serializable;

/**
 * A field of a dynamic form (address, registration).
 */
public class FormModel implements Serializable {

    public String id;
    public String key;
    public String label;
    public String value;
    public String input_type;
    public boolean required;
    /**
     * Both range bounds are Strings with no parsing or ordering check here, and they have setters
     * only.
     */
    public String minimum_range;
    public String maximum_range;
    /**
     * Refers to another field as a String; there is no getter, so readers use the field.
     */
    public String dependent_on;
    public boolean editable_while_address_modification;
    /**
     * A single String; no splitting or parsing happens in this class.
     */
    public String default_values;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setKey(String key) {
        this.key = key;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getInput_type() {
        return input_type;
    }

    public void setInput_type(String input_type) {
        this.input_type = input_type;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public void setMinimum_range(String minimum_range) {
        this.minimum_range = minimum_range;
    }

    public void setMaximum_range(String maximum_range) {
        this.maximum_range = maximum_range;
    }

    public void setDependent_on(String dependent_on) {
        this.dependent_on = dependent_on;
    }

    public boolean isEditable_while_address_modification() {
        return editable_while_address_modification;
    }

    public void setEditable_while_address_modification(boolean editable_while_address_modification) {
        this.editable_while_address_modification = editable_while_address_modification;
    }

    public String getDefault_values() {
        return default_values;
    }

    public void setDefault_values(String default_values) {
        this.default_values = default_values;
    }
}
