/*
 * Finds a product's variant by id through one process-wide instance; it keeps no state, so every
 * instance gives the same answer.
 */
package privaza.android.baselib.prefs;

import java.util.List;

import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

/**
 * Look-ups the feature code needs on products.
 */
public class FeatureFlags {

    private static FeatureFlags instance;

    public static FeatureFlags getInstance() {
        if (instance == null)
            instance = new FeatureFlags();
        return instance;
    }

    /**
     * The product's variant with this id, or null.
     */
    public Variant getVariant(ProductModel product, String variantId) {
        if (product == null || variantId == null)
            return null;
        List<Variant> variants = product.getVariantList();
        if (variants == null)
            return null;
        for (Variant variant : variants) {
            // variantId is the receiver, so a variant with a null id never matches; when ids
            // repeat, the first in the list wins.
            if (variantId.equals(variant.getVariants_Id()))
                return variant;
        }
        return null;
    }
}
