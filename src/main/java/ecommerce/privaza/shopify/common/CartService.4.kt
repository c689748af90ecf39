package ecommerce.privaza.shopify.common

import android.content.Context
import android.text.TextUtils

import androidx.core.util.Pair

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import ecommerce.privaza.shopify.AppResources
import ecommerce.privaza.shopify.buy3.model.Cart
import ecommerce.privaza.shopify.buy3.model.CartLineItem
import ecommerce.privaza.shopify.database.ShopifyDatabaseHelper

import java.lang.reflect.Type

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

import privaza.android.baselib.keys.StringKeys
import privaza.android.baselib.model.InitModel
import privaza.android.baselib.model.LocalCart
import privaza.android.baselib.model.OrderDetailsItemModel
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.model.ShoppingCartItem
import privaza.android.baselib.model.Variant
import privaza.android.baselib.prefs.EncryptedPrefs
import privaza.android.baselib.prefs.Logger

class CartService {

    private var initJsonModel: InitModel? = null
    private val mContext: Context
    private val scope: CoroutineScope
    private val localCart: LocalCart
    private var dataHelper: ShopifyDatabaseHelper? = null
    private var sdkUtility: SDKUtility? = null
    private var gson: Gson

    /**
     * Returns [discount, compareAtAmount, totalAmount, extraAmount] in that order, and callers
     * read them by position. Example: price 8, original_price 10, quantity 3 gives total 24,
     * compare-at 30 and discount 6.
     */
    private fun calculateTotalAndDiscountForOrderDetails(
        item: ShoppingCartItem, matchedVariant: Variant, matchedProduct: ProductModel
    ): Array<Float> {

        var totalAmount = 0.0f
        var compareAtAmount = 0.0f
        var shopifyBlockDiscount = 0.0f

        //selling price of a variant
        val sellingPrice = matchedVariant?.price ?: 0.0f

        //selling price of a variant * quantity
        totalAmount += sellingPrice * item.quantity

        //original price of a variant
        val originalPrice = matchedVariant?.original_price ?: 0.0f
        var compareAmount = 0.0f

        //original price * quantity
        if (originalPrice > 0 && originalPrice > sellingPrice) {
            compareAmount += originalPrice * item.quantity
            compareAtAmount += compareAmount
        } else {
            compareAmount += (sellingPrice * item.quantity)
            compareAtAmount += compareAmount
        }

        //subscription check
        shopifyBlockDiscount = fetchSubscriptionDiscount(item, matchedVariant)

        //Product level discount and extra amount of linked products
        val productModelDiscount =
            calculateExtraDiscount(item, matchedProduct, 0.0f, 0.0f)
        val productDiscount = productModelDiscount.first
        val extraAmount = productModelDiscount.second

        // Only one discount source is kept, never a sum. A product-level discount wins, then the
        // compare-at gap, and otherwise the subscription discount stays.
        if (productDiscount > 0.0f) {
            shopifyBlockDiscount = productDiscount
        } else if (compareAmount > totalAmount) {
            shopifyBlockDiscount = (compareAmount - totalAmount)
        }
        return arrayOf(shopifyBlockDiscount, compareAtAmount, totalAmount, extraAmount)
    }

    //Adds the given models with zero amounts
    private fun displayEmptyShoppingCartOrderDetails(
        subTotalModel: OrderDetailsItemModel,
        totalModel: OrderDetailsItemModel,
        orderDetails: ArrayList<OrderDetailsItemModel>
    ) {
        subTotalModel.amount = 0.0f
        totalModel.amount = 0.0f
        orderDetails.add(subTotalModel)
        orderDetails.add(totalModel)
    }

    private fun createTotalTaxAmountForOrderDetails(
        item: OrderDetailsItemModel,
        orderDetails: ArrayList<OrderDetailsItemModel>
    ) {
        item.name = mContext.getString(AppResources.StringIds.totalTaxLabel)
        // Tax is added to the order details only when it is above zero.
        val totalTax = localCart?.totalTaxAmount
        totalTax?.let {
            if (it.toFloat() > 0) {
                item.amount = it.toFloat()
                orderDetails.add(item)
            }
        }
    }

    private fun setExtraPriceOrderModel(extraPriceCalculated: Float): OrderDetailsItemModel {

        val extraPrcieModel = OrderDetailsItemModel()

        // At zero or below, a blank model is returned with no name or amount.
        if (extraPriceCalculated > 0) {
            extraPrcieModel.name = mContext.getString(AppResources.StringIds.extraPriceLabel)
            extraPrcieModel.setIsAdd(true)
            extraPrcieModel.amount = extraPriceCalculated
        }

        return extraPrcieModel
    }

    /**
     * Shopify block subscription discount
     * @param item -> ShoppingCartItem
     * @param matchedVariant -> Variant
     */
    private fun fetchSubscriptionDiscount(item: ShoppingCartItem, matchedVariant: Variant): Float {
        var shopifyBlockDiscount = 0.0f
        // Only items with a selling plan and stored subscription JSON get a discount. JSONObject
        // throws on malformed text or a missing "price".
        if (item.selling_plan_id != null && item.selling_plan_id.isNotEmpty() && item.subscriptionString.isNotEmpty()) {
            val jsonObject = JSONObject(item.subscriptionString)
            val subscriptionPrice = jsonObject.getString("price").toFloat()
            val sellingPricePerQty = matchedVariant?.price ?: 0.0f
            // This is the discount per unit, which can be negative if the subscription price is
            // above the variant price. Example: price 10, subscription 8, quantity 2 gives 4.
            val discount = sellingPricePerQty - subscriptionPrice
            shopifyBlockDiscount += discount * item.quantity
        }
        return shopifyBlockDiscount
    }

    /**
     * Calculates the line item discount and the extra amount of linked products
     * from the custom attributes of the item
     * @param item -> ShoppingCartItem
     * @param matchedProduct -> ProductModel
     * @param shopifyBlockDiscount -> Float
     * @param totalAmount -> Float
     */
    private fun calculateExtraDiscount(
        item: ShoppingCartItem,
        matchedProduct: ProductModel,
        shopifyBlockDiscount: Float,
        totalAmount: Float
    ): Pair<Float, Float> {
        // These start from the given values and are returned unchanged when the item has no custom
        // attributes.
        var local: Float = shopifyBlockDiscount
        var default: Float = totalAmount

        var customAttribute: LinkedHashMap<String, String>? = item.customAttributes
        val filteredCustomAttributes = LinkedHashMap<String, String>()
        if (customAttribute != null) {
            // Only keys equal to excludeProperties, ignoring case, are dropped. The whole value is
            // compared as one key.
            if (matchedProduct.excludeProperties != null && !TextUtils.isEmpty(item.product.excludeProperties)) {
                val excludeProperties = item.product.excludeProperties
                for ((key, value) in customAttribute) {
                    if (!excludeProperties.equals(key, true)) {
                        filteredCustomAttributes[key] = value
                    }
                }
                customAttribute = filteredCustomAttributes
            }
            // On a parse error, linked-product amounts already added are kept and the rest are
            // skipped.
            try {
                if (customAttribute.containsKey("pa_linked_products")) {
                    val linkedProducts = customAttribute["pa_linked_products"]
                    val linkedProductsJson = JSONArray(linkedProducts)
                    for (index in 0..linkedProductsJson.length() - 1) {
                        val linkedObject = linkedProductsJson.getJSONObject(index)
                        if (!TextUtils.isEmpty(linkedObject.getString("product_id"))
                            && !linkedObject.isNull("price")
                        ) {
                            val priceStr = linkedObject.getString("price")
                            val quantity = linkedObject.getString("qty")

                            if (!TextUtils.isEmpty(priceStr)) {
                                // Each linked product adds price times qty. Example: price 5, qty
                                // "2" adds 10. A missing "qty" throws and ends the loop.
                                default += priceStr.toFloat() * quantity.toFloat()
                            }
                        }
                    }
                }

                if (customAttribute.containsKey("line_item_discounted_amount")) {
                    val discountedAmountStr = customAttribute["line_item_discounted_amount"]
                    if (!TextUtils.isEmpty(discountedAmountStr)) {
                        // This replaces the incoming discount rather than adding to it. The
                        // attribute is per unit, so it is multiplied by the item quantity.
                        local = (discountedAmountStr!!.toFloat() * item.quantity)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return Pair(local, default)
    }

    private fun getExternalDiscountApplied(): Float {
        var externalDiscount = 0f
        val cart = sdkUtility?.getCart()
        // Allocations from all lines are summed. The global Cart discount is used only when there
        // is no SDK cart or it has no lines, and only if it is applicable.
        if (cart != null && cart.lineItems.size > 0) {
            cart.lineItems.forEach { item ->
                val discountedAllocations = item.cartDiscountAllocations
                if (discountedAllocations != null && discountedAllocations.size > 0) {
                    for (i in 0 until discountedAllocations.size) {
                        externalDiscount += discountedAllocations[i].discountedAmount.toFloat()
                    }
                }
            }
        } else if (Cart.getDiscount() != null && Cart.getDiscount().applicable == true) {
            externalDiscount = Cart.getDiscount().amount.toFloat()
        }
        return externalDiscount
    }

    /**
     * Returns null when no init data is stored, when error is not 0, or when parsing fails.
     * Returns a pair of nulls when the config has no default attributes.
     */
    private fun defaultAttributeConfig(context: Context): Pair<LinkedHashMap<String, Any>?, LinkedHashMap<String, String>?>? {
        val mEncryptedPrefs =
            EncryptedPrefs(context, context.packageName)
        val jsonDataString = context.getResources().getString(StringKeys.initDataKey)
        var jsonData = mEncryptedPrefs.getString2(jsonDataString, "")

        try {
            if (jsonData.isNotEmpty()) {

                // The parsed model is cached on this instance, so later calls ignore newer stored
                // JSON.
                this.initJsonModel = initJsonModel ?: gson.fromJson(jsonData, InitModel::class.java)
                if (initJsonModel?.error != null && initJsonModel?.error == 0) {
                    val attrs = initJsonModel?.getApp()?.getDependencyJSON()?.getEComm()?.getSettings()
                        ?.getGlobal()?.getDefaultAttribute()
                    if (attrs != null) {

                        val attributeAppType = object : TypeToken<LinkedHashMap<String, Any>>() {}.type
                        val lineItemAttributesMap = attrs.getLineItemAttributes()?.let {
                            gson.fromJson<LinkedHashMap<String, Any>>(
                                it.toString(),
                                attributeAppType
                            )
                        }
                        val orderAttributesMap = attrs.getOrderAttributes()?.let {
                            // Both maps are parsed with the same String-to-Any type, so order
                            // attribute values are not converted to strings.
                            gson.fromJson<LinkedHashMap<String, String>>(
                                it.toString(),
                                attributeAppType
                            )
                        }

                        return Pair<LinkedHashMap<String, Any>?, LinkedHashMap<String, String>?>(
                            lineItemAttributesMap,
                            orderAttributesMap
                        )
                    } else {
                        return Pair(null, null)
                    }
                }
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return null
    }

    private fun updateInLocalCartAndDB(cart: Cart?) {
        localCart?.let {

            // An existing cart ID is kept, and only an empty one takes the ID from the server
            // cart.
            if (it.cartID.isNullOrEmpty()) {
                it.cartID = cart?.id
            }
            Logger.setValue("cartId", cart?.id)
            it.checkoutUrl = cart?.checkOutUrl
            it.cartTotal = cart?.totalPrice?.toDouble()
            it.subTotalAmount = cart?.subtotalPrice?.toDouble()
            it.totalTaxAmount = cart?.totalTaxAmount?.toDouble()
            it.buyerIdentityCountryCode = cart?.buyerIdentityCountryCode

            // Synced items are moved into notSyncedCartItems before conversion, so every item is
            // treated as unsynced until the DB pass marks it again.
            it.notSyncedCartItems?.putAll(it.syncedCartItems!!)
            it.syncedCartItems?.clear()

            //convert the cart line items into shopping cart items
            val items = convertCartToShoppingCartItemList(cart, it.notSyncedCartItems!!)

            /** Add data to DB**/
            addDataToDB(cart)
            // Sleep for 200ms before fetching from the DB
            Thread.sleep(200)
            /** Retrieve cart items from DB**/
            var tempLocalCart: LocalCart?
            tempLocalCart = fetchAllItemsFromDBToLocalCart()
            // When the DB read gives nothing, the local cart keeps the server totals set above but
            // its items are not refreshed.
            if (tempLocalCart != null) {
                updateDataToLocalCart(items, tempLocalCart!!)
            }
        }
    }

    private fun addDataToDB(cart: Cart?) {
        scope.launch {
            val cartLinesIdMap = HashMap<String, List<ShoppingCartItem>>()
            // This reset runs even when the cart has no lines, so an empty cart leaves all stored
            // items reset.
            dataHelper?.resetCartSyncAndAvailability()
            // This throws if the cart or its line list is null.
            val lineItemCount = cart?.lineItems?.size!!
            if (lineItemCount <= 0) return@launch
            dataHelper?.resetCartLineItemIds()
            // Each step is launched in the service scope and awaited before the next one
            var job = scope.launch { syncCartLines(cart, cartLinesIdMap) }
            job.join()

            job = scope.launch {
                syncCartItems(cart, cartLinesIdMap)
            }
            job.join()
            job = scope.launch {
                removeUnavailableItems()
            }
            job.join()
        }
    }

    //Removes default attributes
    internal fun removeDefaultAttributes(lineItem: CartLineItem): LinkedHashMap<String, String> {
        val defaults: Pair<LinkedHashMap<String, Any>?, LinkedHashMap<String, String>?>? =
            defaultAttributeConfig(mContext)
        val defaultAttributeMap: LinkedHashMap<String, Any>? =
            if (defaults != null) defaults.first else LinkedHashMap<String, Any>()
        val lineItemAttributeMap: LinkedHashMap<String, String> =
            LinkedHashMap<String, String>()

        //Make a copy of original custom attributes
        lineItemAttributeMap.putAll(lineItem.customAttributes)

        if (defaultAttributeMap != null) {
            defaultAttributeMap.keys.forEach { key: String ->
                if (key.equals("hide_from_display", ignoreCase = true)) {
                    val hideFromDisplayType: Type = object : TypeToken<ArrayList<String>>() {}.type
                    // JSONArray throws if the item has no hide_from_display value or it is not an
                    // array.
                    val hideFromDisplayList: ArrayList<String> =
                        gson.fromJson(
                            JSONArray(lineItemAttributeMap["hide_from_display"]).toString(),
                            hideFromDisplayType
                        )
                    val hideAttributeList: ArrayList<String> =
                        defaultAttributeMap[key] as ArrayList<String>
                    hideFromDisplayList.removeAll(hideAttributeList.toSet())
                    if (hideFromDisplayList.size > 0) {
                        lineItemAttributeMap[key] = JSONArray(hideFromDisplayList).toString()
                    } else lineItemAttributeMap.remove(key)
                } else if (lineItemAttributeMap.containsKey(key)) lineItemAttributeMap.remove(key)
            }
        }
        return lineItemAttributeMap
    }


}
