package ecommerce.privaza.shopify.buy3.repository

import ecommerce.privaza.shopify.AppResources
import ecommerce.privaza.shopify.database.ShopifyDatabaseHelper
import privaza.android.baselib.model.ShoppingCartItem

/**
 * CartRepositoryImpl over the given store, with the cart screens' operations on one item.
 */
class CartDbRepositoryImpl(cartStore: ShopifyDatabaseHelper?) : CartDbRepository,
    CartRepository by CartRepositoryImpl(cartStore) {

    override suspend fun updateItem(item: ShoppingCartItem, quantity: Int, operationType: Int): String {
        val result = when (operationType) {
            AppResources.StringIds.db_get_item -> getItemDescription(item)
            AppResources.StringIds.db_update_quantity ->
                addItemWithOptions(item, quantity, item.selling_plan_id, item.has_discount_allocation)
            AppResources.StringIds.db_remove_item -> removeItem(item)
            else -> null
        }
        return result ?: ""
    }
}
