/*
 * Calls clearAll on the cart service's database repository and returns nothing.
 */
package ecommerce.privaza.shopify.common

suspend fun clearAll(cartService: CartService){
    cartService.dbRepository.clearAll()
}
