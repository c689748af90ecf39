/*
 * Runs one database action on a cart item, chosen by a string resource id, and returns the
 * repository's string result or null.
 */
package ecommerce.privaza.shopify.common

import ecommerce.privaza.shopify.AppResources
import privaza.android.baselib.model.ShoppingCartItem

suspend fun performDbOperation(
    operationType: Int,
    cartService: CartService,
    shoppingCartItem: ShoppingCartItem,
    selectedQuantity: Int
): String? {
    return when(operationType){
        // Only the three AppResources ids below are handled. Any other operationType returns null
        // and touches nothing.
        AppResources.StringIds.db_get_item->{
            cartService.dbRepository.getItemDescription(shoppingCartItem)
        }
        AppResources.StringIds.db_update_quantity->{
            // A missing stored quantity is passed on as 0. For example, an item with no stored row
            // is added with a current quantity of 0.
            val currentQuantity = cartService.dbRepository.getItemQuantity(shoppingCartItem)
            cartService.dbRepository.addItemWithOptions(
                shoppingCartItem,
                selectedQuantity,
                shoppingCartItem.selling_plan_id,
                currentQuantity ?: 0
            )
        }
        AppResources.StringIds.db_remove_item->{
            cartService.dbRepository.removeItem(shoppingCartItem)
        }
        else->{
            null
        }
    }
}
