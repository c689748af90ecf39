/*
 * Wraps one JSON string, set once in the constructor and not exposed.
 */
package ecommerce.privaza.shopify.network;

public class RawJsonHolder {
    private String json = null;

    public RawJsonHolder(String json) {

        this.json = json;
    }
}
