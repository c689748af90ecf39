package privaza.android.baselib.model;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.Serializable;

/**
 * A sort option of the product list.
 */
public class SortItems implements Serializable {

    public String id;
    public String name;
    public String sort_by;
    public String sort_order;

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

    public String getSort_by() {
        return sort_by;
    }

    public void setSort_by(String sort_by) {
        this.sort_by = sort_by;
    }

    public String getSort_order() {
        return sort_order;
    }

    /**
     * The option as the JSON object the stored sort list ("sorting", the list's toString()) is
     * read back from: id, name and sort_type.
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("id", id).put("name", name).put("sort_type", sort_by);
        } catch (JSONException e) {
            // put only throws for a null key or a number JSON cannot hold
        }
        return json.toString();
    }
}
