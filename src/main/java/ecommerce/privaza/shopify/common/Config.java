package ecommerce.privaza.shopify.common;

/**
 * Marks the store library's request dispatcher; it adds no members of its own.
 */
public interface Config {
}
