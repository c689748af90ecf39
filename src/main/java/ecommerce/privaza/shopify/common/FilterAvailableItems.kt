/*
 * Flattens a map of cart item lists into one list that holds only the items the cart service
 * reports as available for sale.
 */
package ecommerce.privaza.shopify.common

import privaza.android.baselib.model.ShoppingCartItem

suspend fun filterAvailableItems(
    notSyncedCartCopy: Map<String, List<ShoppingCartItem>>?,
    cartService: CartService
): List<ShoppingCartItem>{
    // A null map yields an empty list. Map keys are ignored, and the output order follows the
    // map's entry iteration.
    if(notSyncedCartCopy == null) return emptyList()
    return notSyncedCartCopy.entries.map {
        it.value.filter {
            cartService.isItemAvailableForSaleInLocalCart(it)
        }
    }.flatten()
}
