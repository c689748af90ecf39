package privaza.android.baselib.model;

import java.util.LinkedHashMap;
import java.util.List;

/**
 * The cart kept in memory for the whole app: the server cart id and the cart lines, grouped by
 * cart key into lines already synced with the server cart and lines not synced yet.
 */
public class LocalCart {

    private static LocalCart instance;

    public String cartID;
    public String buyerIdentityCountryCode;
    public String checkoutUrl;
    public Double cartTotal;
    public Double subTotalAmount;
    public Double totalTaxAmount;
    public UserErrors userError;
    public LinkedHashMap<String, List<ShoppingCartItem>> syncedCartItems = new LinkedHashMap<>();
    public LinkedHashMap<String, List<ShoppingCartItem>> notSyncedCartItems = new LinkedHashMap<>();

    public static synchronized LocalCart getInstance() {
        if (instance == null)
            instance = new LocalCart();
        return instance;
    }

    public String getCartID() {
        return cartID;
    }

    public void setCartID(String cartID) {
        this.cartID = cartID;
    }

    public String getBuyerIdentityCountryCode() {
        return buyerIdentityCountryCode;
    }

    public void setUserError(UserErrors userError) {
        this.userError = userError;
    }

    public LinkedHashMap<String, List<ShoppingCartItem>> getSyncedCartItems() {
        return syncedCartItems;
    }

    public void setSyncedCartItems(LinkedHashMap<String, List<ShoppingCartItem>> syncedCartItems) {
        this.syncedCartItems = syncedCartItems;
    }

    public LinkedHashMap<String, List<ShoppingCartItem>> getNotSyncedCartItems() {
        return notSyncedCartItems;
    }

    public void setNotSyncedCartItems(LinkedHashMap<String, List<ShoppingCartItem>> notSyncedCartItems) {
        this.notSyncedCartItems = notSyncedCartItems;
    }
}
