package ecommerce.privaza.shopify.common

import android.content.Context
import android.os.Bundle
import ecommerce.privaza.shopify.AppResources
import ecommerce.privaza.shopify.buy3.model.Cart
import ecommerce.privaza.shopify.buy3.model.Discount
import privaza.android.baselib.prefs.AppConfig
import privaza.android.baselib.prefs.CartCounter
import privaza.android.baselib.prefs.Logger
import privaza.android.baselib.model.LocalCart
import privaza.android.baselib.model.ShoppingCartItem
import privaza.android.baselib.prefs.PreferenceStore
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONException
import org.json.JSONObject

class CartService {

    var context: Context? = null
    private var sharedPreferenceUtility: PreferenceStore? =
        null

    private val mContext: Context
    private val localCart: LocalCart? = null

    private var notAvailableShippingProtectionItem: ShoppingCartItem? = null

    private val scope = CoroutineScope(Dispatchers.IO)

    fun updateCartItem(
        shoppingCartItem: ShoppingCartItem,
        quantity: Int,
        isComesFromStepper: Boolean
    ) {
        var discountTileName: String? = ""
        if (shoppingCartItem.cartLineDetailsModel != null && shoppingCartItem.cartLineDetailsModel.size > 0)
            discountTileName = shoppingCartItem.cartLineDetailsModel[0].getDiscountTile()
        var bundle: Bundle
        val oldQuantity = shoppingCartItem.quantity
        // An item flagged for removal as not available has its quantity forced to 0 and skips the
        // local quantity update; the branch below still runs on the quantity argument.
        if (isNotAvailableProductToRemove(shoppingCartItem)) {
            shoppingCartItem.quantity = 0
        } else {
            CartCounter.CartItemUtils.updateQuantity(
                localCart,
                shoppingCartItem.line_item_unique_id,
                quantity,
                discountTileName!!,
                isComesFromStepper,
                shoppingCartItem.product
            )
        }

        // Zero means removal: the remove_from_cart path sends no "ID", while the update path sends
        // the old quantity under "ID" so analytics can compare it with the new one.
        if (quantity == 0) {

            bundle = Bundle()
            bundle.putBoolean("send_order_details", true)
            bundle.putString("TAG", context?.getString(AppResources.StringIds.remove_from_cart))

            // Items with no available stock or not yet synced carry the unavailable_item marker,
            // using the same string as key and value.
            if (shoppingCartItem.availQuantity == 0
                || shoppingCartItem.isSync == 0
            ) {
                bundle.putString(
                    context?.getString(AppResources.StringIds.unavailable_item),
                    context?.getString(AppResources.StringIds.unavailable_item)
                )
            }
            bundle.putParcelable(
                context?.getString(AppResources.StringIds.cart_item_key),
                shoppingCartItem
            )
            bundle.putString(
                "source_screen",
                context?.getString(AppResources.StringIds.cart_source_screen)
            )
            performDBOperation(
                shoppingCartItem,
                AppResources.StringIds.remove_from_cart,
                quantity
            )
            sendAnalytics(
                shoppingCartItem,
                bundle,
                AppResources.StringIds.remove_from_cart
            )
        } else {
            bundle = Bundle()
            bundle.putString("TAG", context?.getString(AppResources.StringIds.update_cart))
            bundle.putInt("ID", oldQuantity)
            bundle.putBoolean("send_order_details", true)
            bundle.putParcelable(
                context?.getString(AppResources.StringIds.cart_item_key),
                shoppingCartItem
            )
            bundle.putString(
                "source_screen",
                context?.getString(AppResources.StringIds.cart_source_screen)
            )
            performDBOperation(
                shoppingCartItem,
                AppResources.StringIds.update_cart,
                quantity
            )
            sendAnalytics(
                shoppingCartItem,
                bundle,
                AppResources.StringIds.update_cart
            )
        }
    }


    /**
     * True when any drop-id group, unsynced first and then synced, holds more than one line and
     * its first line has this variant; a single-line group never matches.
     */
    fun isBuy1Get1ItemPresent(variantId: String): Boolean {

        if (localCart?.getNotSyncedCartItems() != null && localCart?.getNotSyncedCartItems()?.size!! > 0) {

            var dropIdEntry: MutableMap.MutableEntry<String, List<ShoppingCartItem>>
            val iterator =
                localCart?.getNotSyncedCartItems()?.entries?.iterator()
            while (iterator!!.hasNext()) {
                dropIdEntry = iterator.next()
                if (dropIdEntry.value.size > 1
                    && variantId.equals(dropIdEntry.value.get(0).variant_id)
                )
                    return true
            }
        }

        if (localCart?.syncedCartItems != null && localCart?.syncedCartItems?.size!! > 0) {
            var dropIdEntry: MutableMap.MutableEntry<String, List<ShoppingCartItem>>
            val iterator =
                localCart?.syncedCartItems!!.entries.iterator()
            while (iterator.hasNext()) {
                dropIdEntry = iterator.next()
                if (dropIdEntry.value.size > 1 &&
                    variantId.equals(dropIdEntry.value.get(0).variant_id)
                )
                    return true
            }

        }

        return false
    }


    /**
     * Sums every line in a BxGy group, e.g. quantities 2 and 1 give 3.
     */
    private fun getQuantityTotalForBxGy(cartItems: List<ShoppingCartItem>): Int {
        var quantity = 0
        for (cartItem in cartItems) {
            quantity = quantity + cartItem.quantity

        }
        return quantity
    }

    /**
     * Counts only lines whose stepper was not clicked, e.g. 2 (clicked) and 1 (not) give 1.
     */
    private fun getNotUpdatedBxGyQuantity(cartItems: List<ShoppingCartItem>): Int {
        var quantity = 0
        for (cartItem in cartItems) {
            if (!cartItem.isStepperClicked)
                quantity = quantity + cartItem.quantity

        }
        return quantity
    }


    fun addItem(
        shoppingCartItem: ShoppingCartItem,
        isNotSync: Boolean
    ) {

        CartCounter.CartItemUtils.addCartItem(
            localCart,
            shoppingCartItem,
            isNotSync,
            sharedPreferenceUtility?.getString(
                mContext,
                mContext.packageName,
                "excluded_attributes",
                null
            )
        )

        val bundle = Bundle()
        val value: Int
        // getItemState is read after addCartItem; -1 tags the analytics event as add_to_cart,
        // anything else as update_cart. The DB operation always uses add_to_cart either way.
        if (CartCounter.CartItemUtils.getItemState(
                localCart!!,
                shoppingCartItem.line_item_unique_id ?: ""
            ) == -1
        ) {
            bundle.putString("TAG", context?.getString(AppResources.StringIds.add_to_cart))

            value = AppResources.StringIds.add_to_cart
        } else {
            bundle.putString("TAG", context?.getString(AppResources.StringIds.update_cart))

            value = AppResources.StringIds.update_cart
        }
        bundle.putString(
            "SOURCE PAGE",
            context?.getString(AppResources.StringIds.script_source_page)
        )
        bundle.putBoolean("IS_FROM_SCRIPT", true)
        bundle.putParcelable(
            context?.getString(AppResources.StringIds.cart_item_key),
            shoppingCartItem
        )

        performDBOperation(
            shoppingCartItem,
            AppResources.StringIds.add_to_cart,
            shoppingCartItem.quantity
        )
        sendAnalytics(shoppingCartItem, bundle, value)
    }


    fun fetchShoppingCartItem(
        variantId: String,
        selectedOptionsMap: LinkedHashMap<String, String>?
    ): ShoppingCartItem? {
        // Built the same way as when adding, including excluded_attributes, so the lookup key
        // matches the one the item was stored under.
        var lineItemUniqueId: String = CartCounter.CartItemUtils.createLineItemUniqueId(
            variantId,
            selectedOptionsMap,
            null,
            "",
            sharedPreferenceUtility?.getString(
                mContext,
                mContext.packageName,
                "excluded_attributes",
                null
            )
        )
        if (localCart == null) {
            return null
        } else {
            val cartItem: ShoppingCartItem? = null
            // Only state 1 returns the stored item; every other state gives null.
            if (CartCounter.CartItemUtils.getItemState(
                    localCart,
                    lineItemUniqueId
                )
                == 1
            ) {
                return CartCounter.CartItemUtils.getCartItem(localCart, lineItemUniqueId)
            }
            return cartItem
        }
    }

    fun isUnSyncedItemAvailable(): Boolean {
        // The !! throws if the unsynced map itself is null while localCart is set.
        if (localCart != null && localCart.getNotSyncedCartItems()?.size!! > 0)
            return true
        else
            return false
    }

    fun isOutOfStockItemAvailable(): Boolean {
        var cartItems = getShoppingCartSanatizedItems().toList()
        // The return inside forEach leaves the whole function on the first out-of-stock item.
        cartItems.forEach { if (it.isOutOfStock) return true }
        return false
    }


    fun isQuantityZeroPresent(): Boolean {
        return getShoppingCartItems().any { it.quantity == 0 }
    }

    fun isSubscriptionProductAvailable(): Boolean {
        val cartItems = getShoppingCartItems()
        for (item in cartItems) {
            // A selling plan id that is null or empty means no subscription on that line.
            if (item.getSelling_plan_id() != null && item.getSelling_plan_id()!!.length > 0) {
                return true
            }
        }
        return false
    }

    suspend fun matchDiscount(discountData: String): Boolean {
        // If building the request body throws, the error is only printed and the request is still
        // sent with whatever was put so far.
        var json_object: JSONObject = JSONObject()
        val json_data_obj = JSONObject()
        try {
            json_data_obj.put("discount_data", discountData)
            json_object.put("json_data", json_data_obj)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // The condition compares two equal literals, so the first URL is always chosen; the
        // store's myshopify_domain is appended as the store query parameter.
        var url_set_customer_id =
            if ("LIVE".equals("LIVE", ignoreCase = true)) "https://scripts.store-backend.example/Scripts/read-discount?store=" + AppConfig.storeDetails.myshopify_domain else "https://scripts.store-backend.example/Scripts/read-discount-staging?store=" + AppConfig.storeDetails.myshopify_domain
        var response: JSONObject? = JSONObject()

        val job = scope.launch(Dispatchers.IO) {
            response = fetchDiscountResponse(json_object, url_set_customer_id)
        }
        // join() suspends until the IO launch has assigned response, so the parsing below reads
        // the fetched value and not the empty object set just above.
        job.join()
        Logger.d("READ_DISCOUNT", "Response -> $response")
        try {
            val dataObject = response?.getJSONObject("data")
            if (dataObject != null && dataObject.has("shop")) {
                val shopObject = dataObject.getJSONObject("shop")
                if (shopObject.has("priceRules")) {
                    val priceRulesObject = shopObject.getJSONObject("priceRules")
                    if (priceRulesObject.has("edges")) {
                        val edgesArray = priceRulesObject.getJSONArray("edges")
                        for (i in 0 until edgesArray.length()) {
                            val edgeObject = edgesArray.getJSONObject(i)
                            if (edgeObject.has("node")) {
                                var target=""
                                val nodeObject = edgeObject.getJSONObject("node")
                                if (nodeObject.has("target")){
                                    target=nodeObject.getString("target")
                                }
                                if (nodeObject.has("discountCodes")) {
                                    val discountCodesObject =
                                        nodeObject.getJSONObject("discountCodes")
                                    if (discountCodesObject.has("edges")) {
                                        val discountEdgesArray =
                                            discountCodesObject.getJSONArray("edges")
                                        for (j in 0 until discountEdgesArray.length()) {
                                            val discountEdgeObject =
                                                discountEdgesArray.getJSONObject(j)
                                            if (discountEdgeObject.has("node")) {
                                                val discountNode =
                                                    discountEdgeObject.getJSONObject("node")
                                                if (discountNode.has("code")) {
                                                    val code = discountNode.getString("code")
                                                    // A code only counts when it matches ignoring case
                                                    // and its price rule targets SHIPPING_LINE; a
                                                    // matching code on any other target is skipped and
                                                    // the loops go on.
                                                    if (code.equals(discountData, true) && target.equals("SHIPPING_LINE",true)) {
                                                        val discount = Discount("0", true, discountData)
                                                        discount.isAddDiscount = true
                                                        discount.setIsShippingRelatedDiscount(true)
                                                        // The matched discount is stored on Cart as an
                                                        // added, shipping-related discount before returning
                                                        // true, so callers see it in place.
                                                        Cart.setDiscount(discount)
                                                        return true
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: java.lang.Exception) {
            e.printStackTrace()
        }
        return false
    }

    /**
     * Each parsed item is added to the local cart as not synced before being listed; an exception
     * stops parsing and returns the items gathered so far.
     */
    fun parseData(jsonObjectResponse: JSONObject): List<ShoppingCartItem> {
        var list = mutableListOf<ShoppingCartItem>()
        try {
            var jsonObject = jsonObjectResponse.optJSONObject("json_data")
            val cartObj = jsonObject?.optJSONObject("cart")
            val itemsObj = cartObj?.optJSONArray("items")
            if (itemsObj != null) {
                for (i in 0 until itemsObj.length()) {
                    val cartItemJsnObj = itemsObj.getJSONObject(i)
                    val cartItem = getShoppingCartItem(cartItemJsnObj)
                    addItem(cartItem, true)
                    list.add(cartItem)
                    // Only the last unavailable item parsed is kept, since each call overwrites
                    // the stored one.
                    if (!cartItem.isAvailableForSale) {
                        storeWebViewNotAvailableProductItem(cartItem)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return list
    }

    private fun storeWebViewNotAvailableProductItem(shoppingItem: ShoppingCartItem) {
        this.notAvailableShippingProtectionItem = shoppingItem
    }
}
