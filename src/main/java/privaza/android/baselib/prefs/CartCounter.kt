/*
 * Exposes two cart helpers as Java static methods that pass their arguments unchanged to
 * CartItemUtils.
 */
package privaza.android.baselib.prefs

import privaza.android.baselib.model.LocalCart
import privaza.android.baselib.model.ProductModel

/**
 * Cart quantities the screens show.
 */
object CartCounter {

    @JvmStatic
    fun updateLocalCart(localCart: LocalCart) = CartItemUtils.updateLocalCart(localCart)

    /**
     * A variantIndex below 1 counts every line of the product.
     */
    @JvmStatic
    fun getCartQuantity(localCart: LocalCart?, product: ProductModel?, variantIndex: Int) =
        CartItemUtils.getProductQuantity(localCart, product, variantIndex)
}
