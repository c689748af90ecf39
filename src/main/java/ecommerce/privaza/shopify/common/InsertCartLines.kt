/*
 * Inserts each cart line item into the local database with the shared quantity map, after default
 * attributes are stripped from it.
 */
package ecommerce.privaza.shopify.common

import ecommerce.privaza.shopify.buy3.model.Cart

suspend fun insertCartLines(
    cart: Cart,
    cartService: CartService,
    localQuantityMap: java.util.HashMap<String, Int>
){
    cart.lineItems.forEach {
        val attributes = cartService.removeDefaultAttributes(it)
        cartService.dbRepository.insertCartLine(it, localQuantityMap, attributes)
    }
}
