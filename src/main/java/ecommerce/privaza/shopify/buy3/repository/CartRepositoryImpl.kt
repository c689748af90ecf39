/*
 * Implements CartRepository by forwarding each call to a nullable ShopifyDatabaseHelper. When the
 * helper is null, every call except getCartItems does nothing and yields null or Unit. Results
 * passed through a CompletableDeferred are completed before they are awaited, so await returns at
 * once without suspending.
 */
package ecommerce.privaza.shopify.buy3.repository

import ecommerce.privaza.shopify.buy3.model.CartLineItem
import ecommerce.privaza.shopify.database.ShopifyDatabaseHelper
import kotlinx.coroutines.CompletableDeferred
import privaza.android.baselib.model.ShoppingCartItem
import privaza.android.baselib.prefs.Logger

class CartRepositoryImpl(private val cartStore: ShopifyDatabaseHelper?) : CartRepository {

    override suspend fun getItemDescription(item: ShoppingCartItem?): String? {
        val extraData = CompletableDeferred<String?>()
        // item!! throws NullPointerException for a null item, but only when the helper exists.
        // When the helper is null, the safe call skips evaluating its arguments altogether.
        extraData.complete(cartStore?.addCartQuantity(item!!, item.quantity))
        return extraData.await()
    }
    override suspend fun removeItem(item: ShoppingCartItem?):String? {
        cartStore?.deleteCartItem(item)
        // Returns null whatever the delete did.
        return null
    }

    override suspend fun addItemWithOptions(
        item: ShoppingCartItem?,
        quantity: Int,
        NoLineId: String?,
        type: Int
    ): String? {
        val extraData = CompletableDeferred<String?>()
        extraData.complete(cartStore?.updateCartQuantity(item, quantity, NoLineId, type))
        return extraData.await()
    }

    override suspend fun insertCartLine(
        item: CartLineItem?, optionsHashMap: HashMap<String, Int>?,
        metafieldHashMap: LinkedHashMap<String, String>?
    ) {
        Logger.log("UpdateInsert", item?.cartLineItemId)
        cartStore?.saveCartItem(item, optionsHashMap, metafieldHashMap)
    }

    override suspend fun updateCartLine(
        item: CartLineItem?, optionsHashMap: HashMap<String, Int>?,
        metafieldHashMap: LinkedHashMap<String, String>?
    ){
        cartStore?.updateAvailQuantity(item, optionsHashMap, metafieldHashMap)
    }

    override suspend fun getCartItems():  List<ShoppingCartItem> {
        // Throws NullPointerException when either the helper or its cartItems is null, instead of
        // returning an empty list.
        return cartStore?.cartItems!!
    }

    override suspend fun clearAll() {
        cartStore?.deleteUnavailableCartItems()
    }

    override suspend fun getItemQuantity(item: ShoppingCartItem?): Int? {
        val extraData = CompletableDeferred<Int?>()
            extraData.complete(cartStore?.getDiscountAllocation(item))
        return extraData.await()
    }

    companion object
}
