/*
 * Keeps the cart's local delivery choice: a url, the offered time slots, the chosen date in two
 * forms and the chosen time. Fields are public, and nothing here checks that the chosen values
 * come from the offered list.
 */
package privaza.android.baselib.model.integrations;

import java.util.ArrayList;

/**
 * Local delivery choice of the cart: the offered time slots and the date and time picked.
 */
public class CartLocalDeliveryModel {

    public String url;
    /**
     * No setter: the list starts empty and is filled by adding to what the getter returns.
     */
    public ArrayList<String> timeListArrayList = new ArrayList<>();
    public String selected_display_date;
    public String selected_date;
    public String selected_time;

    public void setUrl(String url) {
        this.url = url;
    }

    public ArrayList<String> getTimeListArrayList() {
        return timeListArrayList;
    }

    public String getSelected_display_date() {
        return selected_display_date;
    }

    public void setSelected_display_date(String selected_display_date) {
        this.selected_display_date = selected_display_date;
    }

    public String getSelected_date() {
        return selected_date;
    }

    public void setSelected_date(String selected_date) {
        this.selected_date = selected_date;
    }

    public String getSelected_time() {
        return selected_time;
    }

    public void setSelected_time(String selected_time) {
        this.selected_time = selected_time;
    }
}
