/*
 * Sends a web view's add, update and delete lists to the cart service. If the local cart has
 * unsynced items, it pushes those too, and then applies discount titles to the response items and
 * posts a completion status. Any exception posts an error status instead.
 */
package ecommerce_503.android.app.cart

import ecommerce.privaza.shopify.data.WebViewComplexCartUpdate
import privaza.android.baselib.model.LocalCart
import privaza.android.baselib.model.ShoppingCartItem
import privaza.android.baselib.prefs.CartItemUtils

internal suspend fun addUpdateDeleteProductSuspend(
    update: WebViewComplexCartUpdate?,
    across: ShoppingCartPageViewModel,
    localCart: LocalCart?
) {

    try {
        // A null update passes null for all three lists to the service call.
        val itemsToAdd = update?.itemsToAdd
        val itemsToUpdate = update?.itemsToUpdate
        val itemsToDelete = update?.itemsToDelete

        val cartResponse = across.cartService.webViewComplexCartUpdate(itemsToAdd, itemsToUpdate, itemsToDelete)

        val items = arrayListOf<ShoppingCartItem>()
        // A null local cart returns here with no status posted, after the service call has already
        // run.
        val cart = localCart ?: return
        // Applies the web view update's discount titles and posts completion
        fun completeUpdate() {
            cartResponse?.let { responseItems ->
                responseItems.forEach { item ->
                    var discountTitle = ""
                    // Only the first line detail's discount title is used; a null or empty list
                    // keeps the empty title.
                    if(item.cartLineDetailsModel!=null
                        && item.cartLineDetailsModel!!.size > 0)
                        discountTitle = item.cartLineDetailsModel!![0].discountTile
                    CartItemUtils.addDiscountTile(cart,
                        item, discountTitle)
                }
            }
            across.createCartStatus.postValue(
                Resource.success(
                    null,
                    "Completed"
                )
            )
        }
        // With no pending items the update completes at once; otherwise completion waits on the
        // success callback below.
        if (cart.notSyncedCartItems == null) completeUpdate()
        // Push the locally pending cart items once the web view update is done
        cart.notSyncedCartItems?.values?.let { values ->
            values.forEach {
                items.addAll(it)
            }
            across.cartService.executeAddUpdateCart(items, cart.cartID).let {
                across.handleCartResponse(cart, it, succCB = {
                    completeUpdate()
                })
            }
        }
    } catch (ex: Exception) {
        across.createCartStatus.postValue(
            Resource.error(
                null,
                "Something went wrong!"
            )
        )
        ex.printStackTrace()
    }
}
