package ecommerce.privaza.shopify.buy3.convert;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Function;

/**
 * Argument checks for the storefront models and repositories. Each check hands the value back, so
 * it can be assigned in the same statement.
 */
public final class Preconditions {

    private Preconditions() {
    }

    public static <T> T checkNotNull(T reference, String errorMessage) {
        if (reference == null) {
            throw new NullPointerException(errorMessage);
        }
        return reference;
    }

    /**
     * A null list fails the same way as an empty one.
     */
    public static <T> List<T> checkNotEmpty(List<T> list, String errorMessage) {
        if (list == null || list.isEmpty()) {
            throw new IllegalArgumentException(errorMessage);
        }
        return list;
    }

    /**
     * Null, empty and whitespace-only strings are all rejected.
     */
    public static String checkNotBlank(String value, String errorMessage) {
        if (value == null || value.trim().isEmpty()) {
            throw new IllegalArgumentException(errorMessage);
        }
        return value;
    }

    /**
     * Applies the mapper to every item, keeping the order; a null list gives an empty one.
     */
    public static <T, R> List<R> mapItems(List<T> items, Function<? super T, ? extends R> mapper) {
        List<R> result = new ArrayList<>();
        if (items == null) {
            return result;
        }
        for (T item : items) {
            result.add(mapper.apply(item));
        }
        return result;
    }
}
