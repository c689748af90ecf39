package ecommerce.privaza.shopify.common

import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import com.google.gson.Gson
import ecommerce.privaza.shopify.AppResources
import ecommerce.privaza.shopify.data.VariantData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withContext
import org.json.JSONObject
import privaza.android.baselib.model.LocalCart
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.model.ShoppingCartItem
import privaza.android.baselib.model.Variant
import privaza.android.baselib.prefs.CartItemUtils
import privaza.android.baselib.prefs.PlobalFunctions
import privaza.android.baselib.prefs.PreferenceStore

class CartService {


    private val localCart: LocalCart?

    private var gson: Gson

    private var sharedPreferenceUtility: PreferenceStore? = null

    private var plobalFunctions: PlobalFunctions

    private val scope: CoroutineScope
    private val mContext: Context

    var context: Context

    fun sendCartViewedAnalytics(bundle: Bundle) {
        try {
            val map = LinkedHashMap<String, String>()
            map[mContext.getString(AppResources.StringIds.ev_param_cart_id)] = bundle.getString(mContext.getString(AppResources.StringIds.ev_param_cart_id), "")
            val jsonObject = JSONObject()
            jsonObject.put(mContext.getString(AppResources.StringIds.ev_param_type), mContext.getString(AppResources.StringIds.ev_type_cart))
            jsonObject.put(mContext.getString(AppResources.StringIds.ev_param_event_name), mContext.getString(AppResources.StringIds.ev_cart_viewed))
            // The tracked event carries only the cart id, read from the bundle with an empty
            // default when it is missing.
            plobalFunctions.trackEvent(mContext.getString(AppResources.StringIds.ev_cart_viewed), map)
            plobalFunctions.logFirebaseEvent("view_cart",bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun sendCartAPIFailed(eventName: String, cartId: String, userErrorsCode: String, userErrorsFields: String,errorCode: Int, errorMsg: String) {
        try {
            val map = mutableMapOf<String, Any>()
            map[mContext.getString(AppResources.StringIds.ev_param_cart_id)] = cartId
            map[mContext.getString(AppResources.StringIds.ev_param_user_errors_code)] = userErrorsCode
            map[mContext.getString(AppResources.StringIds.ev_param_user_errors_fields)] = userErrorsFields
            map[mContext.getString(AppResources.StringIds.ev_param_error_code)] = errorCode
            map[mContext.getString(AppResources.StringIds.ev_param_error_message)] = errorMsg

            val bundle = Bundle()
            // The safe calls are redundant because the bundle was just created and cannot be null.
            bundle?.putString(mContext.getString(AppResources.StringIds.ev_param_cart_id), cartId)
            bundle?.putString(mContext.getString(AppResources.StringIds.ev_param_user_errors_code), userErrorsCode)
            bundle?.putString(mContext.getString(AppResources.StringIds.ev_param_user_errors_fields), userErrorsFields)
            bundle?.putInt(mContext.getString(AppResources.StringIds.ev_param_error_code), errorCode)
            bundle?.putString(mContext.getString(AppResources.StringIds.ev_param_error_message), errorMsg)


            // The JSON object is built but never sent; only the bundle reaches Firebase.
            val jsonObject = JSONObject()
            jsonObject.put(mContext.getString(AppResources.StringIds.ev_param_type), mContext.getString(AppResources.StringIds.ev_type_cart))
            jsonObject.put(mContext.getString(AppResources.StringIds.ev_param_event_name), eventName)
            plobalFunctions.logFirebaseEvent(eventName, bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun fetchAllItemsFromDBToLocalCart(): LocalCart? {
        var cart: LocalCart? = null
        try {
            // The shared cart object is refreshed first and then overwritten with the cart id and
            // both maps below, so every caller gets the same instance back.
            CartItemUtils.updateLocalCart(localCart)
            val mShoppingCartItems = runBlocking { getDbRepository().getCartItems() as ArrayList<ShoppingCartItem> }
            // fetch all the items from db

            val cartID = sharedPreferenceUtility?.getString(mContext, mContext.packageName, mContext.resources.getString(AppResources.StringIds.pref_cart_id), "")
            val excludedProps = sharedPreferenceUtility?.getString(mContext, mContext.packageName, "excluded_attributes", null)
            val syncedCartItems: MutableMap<String, MutableList<ShoppingCartItem>> = mutableMapOf()
            val notSyncedCartItems: MutableMap<String, MutableList<ShoppingCartItem>> = mutableMapOf()

            // group the items by cart key into synced and not synced maps
            for (shoppingCartItem in mShoppingCartItems) {
                 val variantId = shoppingCartItem.getVariant_id()
                // Items with the same variant, attributes and selling plan share one key, so they
                // end up in the same list rather than as separate entries. Delivery id is always
                // null here, so it never splits a group.
                val cartKey = CartItemUtils.buildCartKey(
                    variantId,
                    shoppingCartItem.getCustomAttributes(),
                    deliveryId = null,
                    sellingPlanId = shoppingCartItem.getSelling_plan_id(),
                    excludedProps = excludedProps
                )

                // Only items whose product type is null are grouped; any item given a product type
                // (as createShoppingCartItem does when productType is non-empty) is left out of
                // both maps.
                if (shoppingCartItem.getProduct().getProduct_type() == null) {
                    if (shoppingCartItem.getIsSync() == 1) {
                        if (syncedCartItems.containsKey(cartKey)) {
                            syncedCartItems[cartKey]?.add(shoppingCartItem)

                        } else {
                            syncedCartItems[cartKey] = mutableListOf(shoppingCartItem)
                        }
                    } else {
                        if (notSyncedCartItems.containsKey(cartKey)) {
                            notSyncedCartItems[cartKey]?.add(shoppingCartItem)
                        } else {
                            notSyncedCartItems[cartKey] = mutableListOf(shoppingCartItem)
                        }
                    }
                }

            }
            localCart?.setCartID(cartID)
            // The casts hold because mutableMapOf returns a LinkedHashMap, which also keeps items
            // in the order the database returned them.
            localCart?.setSyncedCartItems(syncedCartItems as LinkedHashMap<String, MutableList<ShoppingCartItem>>)
            localCart?.setNotSyncedCartItems(notSyncedCartItems as LinkedHashMap<String, MutableList<ShoppingCartItem>>)
            cart = localCart

        } catch (e: Exception) {
        }
        return cart
    }

    fun performDBOperation(
        shoppingCartItem: ShoppingCartItem,
        operationType: Int,
        selectedQuantity: Int
    ): String = runBlocking {
        // Running updateItem on the service scope's context means the blocking call waits for the
        // repository on whatever dispatcher that scope carries, not on the caller's thread; the
        // returned string is passed straight back.
        withContext(scope.coroutineContext) {
            getDbRepository().updateItem(
                shoppingCartItem,
                selectedQuantity,
                operationType
            )
        }
    }

    fun createShoppingCartItem(
        productModelArrayList: ArrayList<ProductModel>,
        customAttributes: LinkedHashMap<String, String>?,
        quantity: Int,
        productType: String
    ): ShoppingCartItem {
        val shoppingCartItem = ShoppingCartItem()

        try {
            // Each product overwrites the same item, so with several products the last one wins;
            // with an empty list the item keeps only its defaults. Only the first variant of each
            // product is used.
            productModelArrayList.indices.forEach { index ->
                val productModel = productModelArrayList[index]
                if (!TextUtils.isEmpty(productType))
                    productModel.setProduct_type(productType)
                productModel.setJsonObject(gson.toJson(productModel))
                shoppingCartItem.setProduct(productModel)
                shoppingCartItem.setQuantity(quantity)
                shoppingCartItem.setSelling_plan_id("")
                shoppingCartItem.setSelling_plan_name("")
                // -1 is the value stored before any stock count is known.
                shoppingCartItem.setAvailQuantity(-1)
                shoppingCartItem.setVariantIndex(0)
                // A variant is for sale unless quantity is tracked and its quantity is zero. For
                // example, tracked with quantity 0 gives false, and untracked with quantity 0
                // gives true.
                shoppingCartItem.setAvailableForSale(
                    !productModel.getVariantList()[0].isQuantityCheck || productModel.getVariantList()[0].quantity != 0
                )
                shoppingCartItem.setVariant_id(productModel.getVariantList()[0].variants_Id)

                // set custom properties
                if (customAttributes != null && customAttributes.size > 0) {
                    shoppingCartItem.setCustomAttributes(customAttributes)
                }
            }

        } catch (e: Exception) {
            e.printStackTrace()
        }
        return shoppingCartItem
    }

    /**
     * Adds run first, then updates, then deletes, so an item added and deleted in the same call
     * ends up removed.
     */
    suspend fun webViewComplexCartUpdate(
        addItemList: ArrayList<VariantData>?,
        updateItemList: ArrayList<VariantData>?,
        deleteItemList: ArrayList<VariantData>?
    ): ArrayList<ShoppingCartItem>? {

        var deletedItems: ArrayList<ShoppingCartItem>? = null
        if (addItemList != null && addItemList.size > 0) {
            addItemList.forEach { cartItem ->
                var customAttributes: LinkedHashMap<String, String> = linkedMapOf()
                if (cartItem.getCustomAttributes() != null) customAttributes = cartItem.getCustomAttributes()
                // The empty product type means createShoppingCartItem leaves the fetched product's
                // type unchanged.
                val shoppingCartItem = fetchProductByVariantId(cartItem.getVariantId(), customAttributes, cartItem.getQuantity(), "")
                if (shoppingCartItem != null) addItem(shoppingCartItem, true)
            }
        }
        if (updateItemList != null && updateItemList.size > 0) {
            updateItemList.forEach { cartItem ->
                var customAttributes: LinkedHashMap<String, String> = linkedMapOf()
                if (cartItem.getCustomAttributes() != null) customAttributes = cartItem.getCustomAttributes()
                val shoppingCartItem = fetchShoppingCartItem(cartItem.getVariantId(), customAttributes)
                if (shoppingCartItem != null) {
                    updateCartItem(shoppingCartItem, cartItem.getQuantity(), true)
                }
            }
        }
        // Returns null when no delete list is given, and an empty list when one is given but
        // nothing matched, so callers can tell the two apart.
        if (deleteItemList != null) {
            deletedItems = ArrayList()
            deleteItemList.forEach { cartItem ->
                val shoppingCartItem = fetchShoppingCartItem(cartItem.getVariantId(), cartItem.getCustomAttributes())
                if (shoppingCartItem != null) {
                    // A quantity of 0 is how a delete is expressed; the item is still recorded as
                    // deleted in the returned list.
                    updateCartItem(shoppingCartItem, 0, true)
                    deletedItems.add(shoppingCartItem)
                }
            }
        }
        return deletedItems
    }


}
