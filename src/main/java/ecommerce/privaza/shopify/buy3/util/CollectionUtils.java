package ecommerce.privaza.shopify.buy3.util;

import kotlin.jvm.functions.Function2;

/**
 * Small collection helpers for the storefront calls.
 */
public final class CollectionUtils {

    private CollectionUtils() {
    }

    /**
     * Runs the operation over the items in order, each time with the value the previous step
     * returned; the first step gets initial. A null collection returns initial unchanged.
     */
    public static <T, R> R fold(R initial, Iterable<T> items, Function2<R, T, R> operation) {
        R accumulator = initial;
        if (items == null) {
            return accumulator;
        }
        for (T item : items) {
            accumulator = operation.invoke(accumulator, item);
        }
        return accumulator;
    }
}
