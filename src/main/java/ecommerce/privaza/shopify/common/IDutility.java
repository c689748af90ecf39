package ecommerce.privaza.shopify.common;

/**
 * Builds Storefront global ids such as gid://shopify/ProductVariant/123 from a plain id.
 */
public class IDutility {

    /**
     * Puts the gid prefix in front of the id as given; the id is not trimmed, and an empty
     * prefix hands the id back unchanged.
     */
    public static String getEndPointwithID(String endPoint, String id) {
        return endPoint + id;
    }
}
