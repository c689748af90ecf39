package ecommerce.privaza.shopify.buy3.repository

import privaza.android.baselib.model.ShoppingCartItem

/**
 * The cart service's local cart store: the operations of CartRepository and one entry that runs
 * the operation a cart screen asks for.
 */
interface CartDbRepository : CartRepository {
    /**
     * operationType adds the item (db_get_item, add, add_to_cart), sets its quantity (db_update_quantity,
     * tag_update, update_cart, cart_db_operation) or removes it (db_remove_item, delete, remove_from_cart);
     * the reply is the store's string for it, or "" for any other type or no reply.
     */
    suspend fun updateItem(item: ShoppingCartItem, quantity: Int, operationType: Int): String
}
