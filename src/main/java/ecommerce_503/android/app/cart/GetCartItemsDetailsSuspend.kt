/*
 * Fetches the shopping cart item list from the cart service, passing a null result through.
 */
package ecommerce_503.android.app.cart

import privaza.android.baselib.model.ShoppingCartItem

internal fun getCartItemsDetailsSuspend(across: ShoppingCartPageViewModel): ArrayList<ShoppingCartItem>? {
    return across.cartService.getShoppingCartSanatizedItems()
}
