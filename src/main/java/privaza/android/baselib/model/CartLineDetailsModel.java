package privaza.android.baselib.model;

import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Discount shown on a cart line.
 */
public class CartLineDetailsModel implements Serializable {

    public double discountedAmount;
    public String discountTile;

    public double getDiscountedAmount() {
        return discountedAmount;
    }

    public void setDiscountedAmount(double discountedAmount) {
        this.discountedAmount = discountedAmount;
    }

    public String getDiscountTile() {
        return discountTile;
    }

    public void setDiscountTile(String discountTile) {
        this.discountTile = discountTile;
    }

    /**
     * The line's discount as the JSON object the cart row stores and reads back.
     */
    @Override
    public String toString() {
        JSONObject json = new JSONObject();
        try {
            json.put("discountedAmount", discountedAmount);
            json.put("title", discountTile);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }
}
