/*
 * Wraps a cart item and its local cart as a no-argument function that, when invoked, records the
 * item's discount title on the cart, using the first line detail's title or an empty one.
 */
package ecommerce_503.android.app.cart

import privaza.android.baselib.model.LocalCart
import privaza.android.baselib.model.ShoppingCartItem
import privaza.android.baselib.prefs.CartItemUtils

internal class CartItemCallback
internal constructor(private val item: ShoppingCartItem, private val cart: LocalCart) :
    () -> Unit {

    override fun invoke() {
        addItemToCart()
    }

    fun addItemToCart() {
        var discountTitle = ""
        if(item.cartLineDetailsModel!=null
            && item.cartLineDetailsModel!!.size > 0)
            discountTitle = item.cartLineDetailsModel!![0].discountTile
        CartItemUtils.addDiscountTile(cart,
            item, discountTitle)
    }
}
