/*
 * Holds one third-party integration entry from the app config: ids, type, URL, value and label,
 * version, site id, position, flags, default values, error message, event and extra details, plus
 * a list of ObserverModel entries. It is Serializable but not Parcelable, and the runtime-only
 * detailsObject is transient.
 */
package privaza.android.baselib.model;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * A third-party integration entry of the app config.
 */
public class IntegrationsModel implements Serializable {

    public String id;
    public String type;
    public String url;
    public String value;
    public String label;
    public String version;
    public String siteId;
    public String integration_id;
    /**
     * position is a String, unlike the int positions of the other models; nothing here parses it.
     */
    public String position;
    public boolean filterEnabled;
    public boolean required;
    public String default_values;
    public String error_message;
    /**
     * event and extra_details have getters but no setters, while version and integration_id have
     * setters but no getters, so those are written or read through the public fields.
     */
    public String event;
    public String extra_details;
    /**
     * Transient, so Java serialization skips it and it is null in any deserialized copy; it is
     * typed Object, so readers must cast it.
     */
    public transient Object detailsObject;
    /**
     * Starts empty rather than null; the getter returns this same list and the setter replaces it,
     * which can also set it to null.
     */
    public ArrayList<ObserverModel> observerModelArrayList = new ArrayList<>();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getLabel() {
        return label;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getSiteId() {
        return siteId;
    }

    public void setSiteId(String siteId) {
        this.siteId = siteId;
    }

    public void setIntegration_id(String integration_id) {
        this.integration_id = integration_id;
    }

    public String getPosition() {
        return position;
    }

    public void setPosition(String position) {
        this.position = position;
    }

    public boolean isFilterEnabled() {
        return filterEnabled;
    }

    public void setFilterEnabled(boolean filterEnabled) {
        this.filterEnabled = filterEnabled;
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        this.required = required;
    }

    public String getDefault_values() {
        return default_values;
    }

    public void setDefault_values(String default_values) {
        this.default_values = default_values;
    }

    public String getError_message() {
        return error_message;
    }

    public void setError_message(String error_message) {
        this.error_message = error_message;
    }

    public String getEvent() {
        return event;
    }

    public String getExtra_details() {
        return extra_details;
    }

    public Object getDetailsObject() {
        return detailsObject;
    }

    public void setDetailsObject(Object detailsObject) {
        this.detailsObject = detailsObject;
    }

    public ArrayList<ObserverModel> getObserverModelArrayList() {
        return observerModelArrayList;
    }

    public void setObserverModelArrayList(ArrayList<ObserverModel> observerModelArrayList) {
        this.observerModelArrayList = observerModelArrayList;
    }
}
