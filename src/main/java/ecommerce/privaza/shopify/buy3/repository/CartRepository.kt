/*
 * Declares the suspend contract for the on-device cart store: saving and updating cart lines with
 * their option and metafield maps, reading items, adjusting quantities, removing items and
 * clearing. CartRepositoryImpl fulfils it by delegating each call to ShopifyDatabaseHelper.
 */
package ecommerce.privaza.shopify.buy3.repository

import ecommerce.privaza.shopify.buy3.model.CartLineItem
import privaza.android.baselib.model.ShoppingCartItem

interface CartRepository {
    suspend fun insertCartLine(item: CartLineItem?, optionsHashMap: HashMap<String, Int>?,metafieldHashMap: LinkedHashMap<String,String>?)
    suspend fun getCartItems(): List<ShoppingCartItem>
    suspend fun addItemWithOptions(
        item: ShoppingCartItem?,
        quantity: Int,
        NoLineId: String?,
        type: Int
    ): String?
    suspend fun getItemDescription(item: ShoppingCartItem?):String?
    suspend fun updateCartLine(
        item: CartLineItem?, optionsHashMap: HashMap<String, Int>?,
        metafieldHashMap: LinkedHashMap<String,String>?
    )
    suspend fun clearAll()
    suspend fun removeItem(item: ShoppingCartItem?): String?
    suspend fun getItemQuantity(item: ShoppingCartItem?):Int?
}
