package ecommerce.privaza.shopify.common

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import ecommerce.privaza.shopify.AppResources
import ecommerce.privaza.shopify.buy3.model.CartLineItem
import ecommerce.privaza.shopify.buy3.model.Discount
import ecommerce.privaza.shopify.buy3.model.LineItem
import ecommerce.privaza.shopify.network.DiscountCodeTask
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.cancelChildren
import org.json.JSONArray
import org.json.JSONObject
import privaza.android.baselib.model.LocalCart
import privaza.android.baselib.model.ShoppingCartItem
import privaza.android.baselib.prefs.AppConfig
import privaza.android.baselib.prefs.ErrorReportTask
import privaza.android.baselib.prefs.PlobalFunctions

class CartService(private val mContext: Context) {
    private var sdkUtility: SDKUtility? = null

    private val scope: CoroutineScope = CoroutineScope(Dispatchers.IO)
    private val localCart: LocalCart? = null
    private var plobalFunctions: PlobalFunctions = PlobalFunctions.getInstance(mContext)

    /**
     * Returns the Shopify-backed line items only when every local item matches a cart line; any
     * unmatched item, unavailable line or short stock yields an empty list instead of a partial
     * cart.
     */
    fun validateWithShopify(tempShoppingCartItems: ArrayList<ShoppingCartItem>, cartLineItems: List<CartLineItem>): List<LineItem> {
        val cart: MutableList<LineItem> = ArrayList()
        try {
            var isValid = true
            for (item in tempShoppingCartItems) {
                val appResource = LinkedHashMap<String, String?>()
                val product = item.product
                val filteredAttributes = LinkedHashMap<String, String?>()
                val customAttributes = item.customAttributes
                var excluded = false
                if (product.excludeProperties != null) {
                    val excludeProduct = product.excludeProperties
                    if (!TextUtils.isEmpty(excludeProduct)) {
                        // keeps only the attributes whose key is not listed in the product's excluded properties
                        customAttributes!!.mapKeys { entry ->
                            if (!excludeProduct.contains(entry.key, ignoreCase = true)) {
                                filteredAttributes[entry.key] = entry.value
                            }
                        }
                        excluded = true
                    }
                }
                val attributes: Map<String, String?>? = if (excluded) filteredAttributes else customAttributes
                if (attributes != null && attributes.size > 0) {
                    // The value under "pa_linked_products" is parsed as a JSON array of objects
                    // with "product_id" and "variant_id"; a malformed value throws and sends the
                    // whole call to the catch block.
                    if (attributes.containsKey("pa_linked_products")) {
                        // linked products are added as separate line items when they are in the Shopify cart
                        val productLinked = attributes["pa_linked_products"]
                        val linkedItems = JSONArray(productLinked)
                        val len = linkedItems.length()
                        for (j in 0 until len) {
                            val objLine = linkedItems.getJSONObject(j)
                            val productIdLine = objLine.getString("product_id")
                            val variantIdLine = objLine.getString("variant_id")
                            // Only the first matching cart line is taken for each linked entry,
                            // and a linked entry with no match is skipped without failing
                            // validation.
                            for (i in cartLineItems.indices) {
                                val cartLine = cartLineItems[i]
                                // Cart lines carry global IDs, so the gid prefixes are stripped
                                // before comparing with the plain numeric IDs stored on the local
                                // item.
                                val id = cartLine.productId.replace("gid://shopify/Product/", "")
                                val vid = cartLine.variantId.replace("gid://shopify/ProductVariant/", "")
                                val sellingId = cartLine.sellingPlanId.replace("gid://shopify/SellingPlan/", "")
                                if (id == productIdLine && variantIdLine == vid && sellingId == item.selling_plan_id) {
                                    val temp = IDutility.getEndPointwithID("gid://shopify/ProductVariant/", vid).trim()
                                    cart.add(LineItem(temp, cartLine.productId, cartLine.productTitle, cartLine.variantTitle, cartLine.quantity, null, cartLine.price, null, null))
                                    break
                                }
                            }
                        }
                    }
                    // The two internal keys are kept out of the attributes passed on with the line
                    // item, so they are not sent as line properties.
                    attributes.keys.forEach { key ->
                        if (key != "hide_from_display" && key != "pa_linked_products") {
                            appResource[key] = attributes[key]
                        }
                    }
                }

                var found = false
                for (i in cartLineItems.indices) {
                    val cartLine = cartLineItems[i]
                    val id = cartLine.productId.replace("gid://shopify/Product/", "")
                    val vid = cartLine.variantId.replace("gid://shopify/ProductVariant/", "")
                    val sellingId = cartLine.sellingPlanId.replace("gid://shopify/SellingPlan/", "")
                    if (id != product.product_id) {
                        continue
                    }
                    val variantId = item.variant_id
                    // Setting has_discount_allocation on the item before the comparison means a
                    // discounted cart line always matches on that flag, while an undiscounted line
                    // matches only items whose flag is 0.
                    val hasAllocation = if (cartLine.cartDiscountAllocations.size > 0) {
                        item.has_discount_allocation = 1
                        1
                    } else {
                        0
                    }
                    // A product can appear on several cart lines, for example with and without a
                    // selling plan, so variant, selling plan and discount flag must all agree
                    // before a line counts as this item.
                    if (variantId != vid || sellingId != item.selling_plan_id || item.has_discount_allocation != hasAllocation) {
                        continue
                    }
                    // an unavailable line or a short stock marks the whole cart invalid, but the line is still collected
                    if (!cartLine.availableForSale || item.quantity > cartLine.quantity) {
                        isValid = false
                    }
                    val temp = IDutility.getEndPointwithID("gid://shopify/ProductVariant/", variantId!!).trim()
                    // The quantity recorded is the cart line's quantity, not the local item's, so
                    // the returned list mirrors what Shopify holds.
                    cart.add(LineItem(temp, cartLine.productId, cartLine.productTitle, cartLine.variantTitle, cartLine.quantity, null, cartLine.price, null, appResource))
                    found = true
                    break
                }

                // One missing item stops the loop at once; later items are not checked because the
                // result is discarded anyway.
                if (!found) {
                    isValid = false
                    break
                }
            }
            // The shared SDKUtility.CartLineItemList is replaced only on success, so a failed
            // validation leaves the previous list in place.
            return if (isValid && cart.isNotEmpty()) {
                SDKUtility.CartLineItemList = cart
                cart
            } else {
                ArrayList()
            }
        } catch (e: Exception) {
            val eventName = mContext.getString(AppResources.StringIds.eventCartValidationFailed)
            // localCart is never assigned here, so this line relies on the non-null assertions;
            // the failure report is sent only if they hold.
            sendCartAPIFailed(eventName, localCart?.cartID!!, "", "", 0, e.message!!)
            return ArrayList()
        }
    }

    fun clearService() {
        // Cancels running children but not the scope itself, so the service can still launch work
        // afterwards.
        scope.coroutineContext.cancelChildren()
    }

    fun sendWebviewFailedToLoadAnalytics(eventName: String, url: String, statusCode: String, reasonPhrase: String) {
        // An empty string stands in for a missing cart ID so the event still carries every key.
        val cartID = localCart?.cartID ?: ""
        val hashMap: MutableMap<String, String> = LinkedHashMap()
        hashMap[mContext.getString(AppResources.StringIds.keyUrl)] = url
        hashMap[mContext.getString(AppResources.StringIds.keyErrorMessage)] = reasonPhrase
        hashMap[mContext.getString(AppResources.StringIds.keyStatusCode)] = statusCode
        hashMap[mContext.getString(AppResources.StringIds.keyCartId)] = cartID
        val bundle = Bundle()
        bundle.putString(mContext.getString(AppResources.StringIds.keyCartId), cartID)
        bundle.putString(mContext.getString(AppResources.StringIds.keyUrl), url)
        bundle.putString(mContext.getString(AppResources.StringIds.keyErrorMessage), reasonPhrase)
        bundle.putString(mContext.getString(AppResources.StringIds.keyStatusCode), statusCode)
        val appsFlyerObject = JSONObject()
        appsFlyerObject.put(mContext.getString(AppResources.StringIds.keyEventCategory),
                mContext.getString(AppResources.StringIds.categoryCartError))
        appsFlyerObject.put(mContext.getString(AppResources.StringIds.keyEventName), eventName)
        // Only the Bundle is logged; the map and the category object built above are not passed
        // anywhere.
        plobalFunctions.logFirebaseEvent(eventName, bundle)
    }

    fun sendDBOperationFailedAnalytics(eventName: String, message: String) {
        val cartID = localCart?.cartID ?: ""
        val hashMap: MutableMap<String, String> = LinkedHashMap()
        hashMap[mContext.getString(AppResources.StringIds.keyErrorMessage)] = message
        hashMap[mContext.getString(AppResources.StringIds.keyCartId)] = cartID
        val bundle = Bundle()
        bundle.putString(mContext.getString(AppResources.StringIds.keyCartId), cartID)
        bundle.putString(mContext.getString(AppResources.StringIds.keyErrorMessage), message)
        val appsFlyerObject = JSONObject()
        appsFlyerObject.put(mContext.getString(AppResources.StringIds.keyEventCategory),
                mContext.getString(AppResources.StringIds.categoryCartError))
        appsFlyerObject.put(mContext.getString(AppResources.StringIds.keyEventName), eventName)
        plobalFunctions.logFirebaseEvent(eventName, bundle)
    }

    fun sendCleverTapDiscountCouponAnalytics(discount: Discount, didDiscountApplied: Boolean) {
        try {
            // The application context is used for this lookup, while the field instance was built
            // from the context passed in.
            val plobalFn = PlobalFunctions.getInstance(mContext.applicationContext)
            val map = HashMap<String, Any>()
            map[mContext.getString(AppResources.StringIds.keyCouponCode)] = discount.code
            map[mContext.getString(AppResources.StringIds.keyCouponAmount)] = discount.amount
            if (didDiscountApplied) {
                map[mContext.getString(AppResources.StringIds.keyCouponStatus)] = mContext.getString(AppResources.StringIds.couponApplied)
            } else {
                map[mContext.getString(AppResources.StringIds.keyCouponStatus)] = mContext.getString(AppResources.StringIds.couponNotApplied)
            }
            val appsFlyerObject = JSONObject()
            appsFlyerObject.put(mContext.getString(AppResources.StringIds.keyEventCategory), mContext.getString(AppResources.StringIds.categoryDiscount))
            appsFlyerObject.put(mContext.getString(AppResources.StringIds.keyEventName), mContext.getString(AppResources.StringIds.eventDiscountCoupon))
            plobalFn.trackAnalytics(map, appsFlyerObject)
        } catch (e: Exception) {
            // Failures are reported and swallowed so that analytics never interrupts applying or
            // removing a coupon.
            ErrorReportTask(mContext, e, AppConfig.appData.app_id, "", javaClass.simpleName)
        }
    }

    fun removeDiscountFromCheckout() {
        try {
            val bundle = Bundle()
            // The tag tells DiscountCodeTask to remove the code rather than apply it; the code
            // removed is the one stored locally in SDKUtility.
            bundle.putSerializable("TAG", mContext.getString(AppResources.StringIds.tagRemoveDiscount))
            bundle.putString(mContext.getString(AppResources.StringIds.keyDiscountCode),
                    sdkUtility!!.getLocalDiscount().code)
            // The task is started without a result handler, so the outcome is not reported back to
            // this class.
            val discountCodeTask = DiscountCodeTask(-1, null, mContext, bundle, null)
            discountCodeTask.start()
        } catch (e: Exception) {
        }
    }
}
