package ecommerce.privaza.shopify.buy3.repository

import privaza.android.baselib.model.ShoppingCartItem

/**
 * The cart service's local cart store: the operations of CartRepository and one entry that runs
 * the operation a cart screen asks for.
 */
interface CartDbRepository : CartRepository {
    /**
     * operationType is db_get_item, db_update_quantity or db_remove_item; the reply is the
     * store's string for it, or "" for any other type or no reply.
     */
    suspend fun updateItem(item: ShoppingCartItem, quantity: Int, operationType: Int): String
}
