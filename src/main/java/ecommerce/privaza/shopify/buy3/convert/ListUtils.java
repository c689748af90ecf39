package ecommerce.privaza.shopify.buy3.convert;

import java.util.List;
import java.util.function.Function;

/**
 * List helpers for the storefront mapping.
 */
final class ListUtils {

    private ListUtils() {
    }

    /**
     * Maps every item in order into a new list, as Preconditions.mapItems does.
     */
    static <T, R> List<R> mapAll(List<T> items, Function<? super T, ? extends R> mapper) {
        return Preconditions.mapItems(items, mapper);
    }
}
