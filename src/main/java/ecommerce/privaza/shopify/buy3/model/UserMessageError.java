/*
 * Unchecked exception that carries only a message, with no cause.
 */
package ecommerce.privaza.shopify.buy3.model;

public final class UserMessageError extends RuntimeException {
    public UserMessageError(String message) {
        super(message);
    }
}
