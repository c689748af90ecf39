/*
 * Declares the callbacks the cart screen implements for the cart list adapter. They cover item and
 * coupon changes, popups, toasts, haptics, integrations and web-view hand-offs, and the adapter
 * decides which one to call for each tap.
 */
package ecommerce_503.android.app.cart

import android.view.View
import ecommerce.privaza.shopify.data.WebViewComplexCartUpdate
import ecommerce_503.android.app.binding.IntegrationViewBinding
import ecommerce_503.android.app.binding.ShoppingCartFooterBinding
import org.json.JSONObject
import privaza.android.baselib.callback.TaskListener
import privaza.android.baselib.model.ShoppingCartItem
import java.util.LinkedHashMap

interface CartActionListener {
    fun addItem(productId: String?, variantDetails: LinkedHashMap<String, String>, qty: Int, source: String, isGiftCard: Boolean)
    fun openDialog(message: String)
    fun moveProductToWishList(item: ShoppingCartItem)
    fun addMoreFavouriteListener(cartTotal: Float)
    fun removeItem(item: ShoppingCartItem)
    /**
     * The adapter calls this with source "FROM_USER_ACTION" and isQuantity true, and only when the
     * new quantity differs from the line's current quantity.
     */
    fun updateCartItem(
        item: ShoppingCartItem,
        qty: Int,
        source: String,
        isQuantity: Boolean
    )

    fun sendGoogleAnalyticsClickEvent()
    fun populateCartData(
        cartTotal: Float,
        footerBinding: ShoppingCartFooterBinding?
    )
    fun applyCouponCode(coupanCode: String)
    fun removeCouponCode(sendGaEvent: Boolean)
    /**
     * The adapter puts the pending action, "update" or "remove", in message and the requested
     * quantity in pos, which is 0 for a remove.
     */
    fun showNoInternetPopup(
        title: String,
        message: String,
        selectedItem: ShoppingCartItem,
        pos: Int = -1,
        source: String = "FROM_USER_ACTION",
        isOutOfStockItems: Boolean = true
    )
    fun displayToast(msg: String)
    fun showApplyCouponDialog()
    fun showRemoveCouponWarningPopup(message: String)
    fun checkAppliedObserver(couponCode: String, callback: TaskListener?)
    fun performHapticFeedbackOnView(view: View, isBackPressed: Boolean = false)
    fun onDebouncedClick(view: View)
    fun addUpdateDeleteItem(
        webViewCartUpdate: WebViewComplexCartUpdate,
        isDeleteEvent: Boolean
    )
    /**
     * The adapter passes its shared integration binding here and later validates that container's
     * children, so each child view added must carry its IntegrationsModel as its tag.
     */
    fun initIntegrations(integrationBinding: IntegrationViewBinding?)
    fun setWebViewMessage(pageTitle: String,jsonObject: JSONObject,backColor: String)
    fun openLinkInApp(intentOptions: JSONObject)
}
