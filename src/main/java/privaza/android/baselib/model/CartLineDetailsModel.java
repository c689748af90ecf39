package privaza.android.baselib.model;

import java.io.Serializable;

/**
 * Discount shown on a cart line.
 */
public class CartLineDetailsModel implements Serializable {

    public String discountedAmount;
    public String discountTile;

    public String getDiscountedAmount() {
        return discountedAmount;
    }

    public void setDiscountedAmount(String discountedAmount) {
        this.discountedAmount = discountedAmount;
    }

    public String getDiscountTile() {
        return discountTile;
    }

    public void setDiscountTile(String discountTile) {
        this.discountTile = discountTile;
    }
}
