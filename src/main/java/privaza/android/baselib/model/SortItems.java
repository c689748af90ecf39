package privaza.android.baselib.model;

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
}
