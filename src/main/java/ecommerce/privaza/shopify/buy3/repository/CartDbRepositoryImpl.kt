/*
 * Delegates every CartRepository operation to a CartRepositoryImpl over the given store. It adds
 * updateItem, which maps the resource id of a cart-screen operation to one repository call.
 */
package ecommerce.privaza.shopify.buy3.repository

import ecommerce.privaza.shopify.AppResources
import ecommerce.privaza.shopify.R
import ecommerce.privaza.shopify.database.ShopifyDatabaseHelper
import privaza.android.baselib.model.ShoppingCartItem

/**
 * CartRepositoryImpl over the given store, with the cart screens' operations on one item.
 */
class CartDbRepositoryImpl(cartStore: ShopifyDatabaseHelper?) : CartDbRepository,
    CartRepository by CartRepositoryImpl(cartStore) {

    /**
     * operationType is matched against ids from both AppResources and R, so either id of a group
     * selects the same branch. quantity is used only by the update group. Any other id, or a null
     * reply from the repository, returns an empty string.
     */
    override suspend fun updateItem(item: ShoppingCartItem, quantity: Int, operationType: Int): String {
        val result = when (operationType) {
            AppResources.StringIds.db_get_item, R.string.add, AppResources.StringIds.add_to_cart -> getItemDescription(item)
            // The update branch sends the item's own selling plan and discount-allocation flag
            // along with the new quantity.
            AppResources.StringIds.db_update_quantity, R.string.tag_update, AppResources.StringIds.update_cart, R.string.cart_db_operation ->
                addItemWithOptions(item, quantity, item.selling_plan_id, item.has_discount_allocation)
            // Removal ignores quantity and removes the item as a whole.
            AppResources.StringIds.db_remove_item, R.string.delete, AppResources.StringIds.remove_from_cart -> removeItem(item)
            else -> null
        }
        return result ?: ""
    }
}
