package ecommerce.privaza.shopify.common

import android.content.Context
import android.text.TextUtils
import com.google.gson.Gson
import com.shopify.buy3.Storefront
import ecommerce.privaza.shopify.buy3.model.Cart
import ecommerce.privaza.shopify.buy3.model.CartLineItem
import ecommerce.privaza.shopify.data.Utils
import ecommerce.privaza.shopify.database.ShopifyDatabaseHelper
import java.util.ArrayList
import java.util.LinkedHashMap
import kotlinx.coroutines.runBlocking
import org.json.JSONArray
import privaza.android.baselib.model.LocalCart
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.model.ShoppingCartItem
import privaza.android.baselib.model.UserErrors
import privaza.android.baselib.model.Variant
import privaza.android.baselib.prefs.CartItemUtils
import privaza.android.baselib.prefs.PreferenceStore

class CartService {
    private val mContext: Context
    private lateinit var context: Context
    private var sharedPreferenceUtility: PreferenceStore? = null
    private val localCart: LocalCart?
    private var dataHelper: ShopifyDatabaseHelper? = null
    private lateinit var gson: Gson

    private fun convertCartToShoppingCartItemList(cart: Cart?, localCartMap2: LinkedHashMap<String, List<ShoppingCartItem>>): LinkedHashMap<String, List<ShoppingCartItem>> {
        val cartMap = LinkedHashMap<String, List<ShoppingCartItem>>()
        // The !! makes this throw when the cart or its line items are null, while an empty cart
        // returns an empty map.
        if (cart?.lineItems?.size!! > 0) {
            val lineItems = cart.lineItems
            if (lineItems != null) {
                for (cartLineItem in lineItems) {
                    // Lines with the same variant, the same custom attributes (after the default
                    // ones are removed) and the same selling plan share a key, so one key can hold
                    // several items, such as the same variant with and without a discount
                    // allocation.
                    val line_item_unique_id = generateCartLineItemUniqueID(cartLineItem)
                    val previousLineItems : ShoppingCartItem
                    if (localCartMap2.containsKey(line_item_unique_id)){
                        val prevCartMapList = localCartMap2[line_item_unique_id]!!
                        previousLineItems = getPreviousShoppingCartItem(prevCartMapList,cartLineItem)
                    } else previousLineItems = ShoppingCartItem()
                    // The old count is read before this line's item is added to cartMap, so the
                    // check below compares the local count with the count rebuilt so far.
                    val oldCount = CartItemUtils.getCartLineCount(localCartMap2,line_item_unique_id)
                    val shoppingCartItem = setShoppingCartItemData(previousLineItems,cartLineItem,line_item_unique_id)

                    if (cartMap.containsKey(line_item_unique_id)) {
                        val listCartItem = cartMap[line_item_unique_id] as MutableList<ShoppingCartItem>?
                        if (listCartItem != null) {
                            listCartItem.add(shoppingCartItem)
                        }
                    } else {
                        val listCartItem = ArrayList<ShoppingCartItem>()
                        listCartItem.add(shoppingCartItem)
                        cartMap[line_item_unique_id] = listCartItem
                    }

                    if (cartMap.containsKey(line_item_unique_id)) {
                        val listCartItem = cartMap[line_item_unique_id] as ArrayList<ShoppingCartItem>
                        // While the rebuilt count for this key is below the local count, every
                        // item under the key takes the server quantity as its availQuantity.
                        if (CartItemUtils.getCartLineCount(cartMap,line_item_unique_id) < oldCount){
                            for (shoppingItems in listCartItem) {
                                if (shoppingItems.cartLineDetailsModel != null &&
                                    shoppingItems.cartLineDetailsModel.size>0 &&
                                    cartLineItem.cartDiscountAllocations.size>0) {
                                    shoppingItems.availQuantity = cartLineItem.quantity
                                }
                                else shoppingItems.availQuantity = cartLineItem.quantity
                            }
                        }
                        cartMap[line_item_unique_id] = listCartItem
                    }
                }
            }
        }
        return cartMap

    }

    private fun updateDataToLocalCart(cartMap: LinkedHashMap<String, List<ShoppingCartItem>>, localCart: LocalCart){
        Thread.sleep(100)
        val notSanitizedItems = LinkedHashMap<String, List<ShoppingCartItem>>()
        val prevNotSynced = localCart.notSyncedCartItems!!
        val prevSynced = localCart.syncedCartItems!!
        // The synced map is cleared here and refilled from cartMap below.
        prevSynced.clear()
        // The loop runs over a copy because entries are removed from cartMap inside it, and
        // removing from the map being iterated would throw ConcurrentModificationException.
        val cartMapCopy = LinkedHashMap<String, List<ShoppingCartItem>>()
        cartMapCopy.putAll(cartMap)
        for (items in cartMapCopy.entries) {
            if (prevNotSynced.containsKey(items.key)) {
                val listCartItem = items.value as java.util.ArrayList<ShoppingCartItem>
                for (item in listCartItem) {
                    // availQuantity 0 is set only for lines that are not available for sale, so
                    // such a key moves its whole list to the not-synced map and leaves cartMap.
                    if (!item.isAvailableForSale && item.availQuantity == 0) {
                        prevNotSynced[item.line_item_unique_id] = cartMap[item.line_item_unique_id] as java.util.ArrayList<ShoppingCartItem>
                        cartMap.remove(item.line_item_unique_id)
                    }
                }
            }
        }
        prevSynced.putAll(cartMap)
        val newNotSyncedList = localCart.notSyncedCartItems!!

        // A key that is now synced is dropped from the not-synced map, so a key sits in only one
        // of the two maps.
        for (sync_items in cartMap.entries) {
            if (newNotSyncedList.containsKey(sync_items.key))
                newNotSyncedList.remove(sync_items.key)
        }

        // parseNotAvailableItems iterates this copy while it writes its results back into the real
        // not-synced map.
        notSanitizedItems.putAll(newNotSyncedList)
        parseNotAvailableItems(notSanitizedItems, newNotSyncedList)
    }

    private fun parseNotAvailableItems(cartItems: LinkedHashMap<String, List<ShoppingCartItem>>, notSyncedItems: LinkedHashMap<String, List<ShoppingCartItem>>) {
        val itemsToRemove: java.util.ArrayList<String> = java.util.ArrayList()
        for (key in cartItems.keys) {
            val lineItems = cartItems[key]
            if (lineItems != null) {
                for (item in lineItems) {
                    // A quantity of 0 drops the whole key and deletes the stored row, and an
                    // availQuantity of 0 leaves the item unsynced. Any other item is marked
                    // unavailable, with availQuantity -1 and an empty cart line id.
                    if (item.quantity == 0) {
                        itemsToRemove.add(key)
                        dataHelper?.deleteCartItem(item)
                    } else if (item.availQuantity == 0) {
                        item.isSync = 0
                    } else {
                        item.isSync = 0
                        item.isAvailableForSale = false
                        dataHelper?.updateProductAvailability(item.product.product_id, item.variant_id, gson.toJson(item.product), item.isAvailableForSale, item.customAttributes)
                        item.itemAvailableOnShopify = false
                        item.availQuantity = -1
                        item.cartLineItemId = ""
                    }
                }
            }
        }
        // Keys are removed only after the loop, so the key set is not changed while it is
        // iterated.
        for (key in itemsToRemove) {
            if (cartItems.containsKey(key))
                cartItems.remove(key)
        }

        if(notSyncedItems!=null) {
            notSyncedItems.putAll(cartItems)
        }
    }

    private fun updateErrorInLocalCart(userErrors: List<Storefront.CartUserError>) {
        localCart?.let {
            // Only the first user error is kept on the local cart, and an empty list leaves it
            // unchanged.
            if (userErrors.size > 0) {
                it.setUserError(UserErrors(userErrors[0].code, userErrors[0].message,
                        userErrors[0].field))
            }
        }
    }

    private fun generateCartLineItemUniqueID(item: CartLineItem): String {
        // This call overwrites tempCustomAttributes on the line item as a side effect, and
        // setShoppingCartItemData later copies that value into customAttributes.
        item.tempCustomAttributes = removeDefaultAttributes(item)
        val customAttributes = item.tempCustomAttributes
        return CartItemUtils.buildUniqueId(item.variantId.replace("gid://shopify/ProductVariant/", ""),customAttributes,null,item.sellingPlanId.replace("gid://shopify/SellingPlan/",""),sharedPreferenceUtility?.getString(mContext,mContext.packageName,"excluded_attributes", null))
    }

    private fun getPreviousShoppingCartItem(shoppingCartItemsList: List<ShoppingCartItem>, cartLineItem: CartLineItem): ShoppingCartItem {
        for ((index, shoppingCartItem) in shoppingCartItemsList.withIndex()) {
            // A previous item matches when both sides lack discounts (no line details and no
            // allocations) or both have them. Otherwise a new ShoppingCartItem with default
            // quantity is returned.
            if (shoppingCartItem.cartLineDetailsModel == null && cartLineItem.cartDiscountAllocations.size==0) {
                return shoppingCartItemsList[index]
            } else if (shoppingCartItem.cartLineDetailsModel != null &&
                shoppingCartItem.cartLineDetailsModel.size>0 &&
                cartLineItem.cartDiscountAllocations!=null &&
                cartLineItem.cartDiscountAllocations.size>0) {
                return shoppingCartItemsList[index]
            }
        }
        return ShoppingCartItem()
    }

    private fun getProductByUniqueID(line_item_unique_id: String): ProductModel? {
        val syncedCartItems = localCart?.syncedCartItems
        val unsyncedCartItems = localCart?.notSyncedCartItems
        // The synced map is checked first, and only the product of the first item under the key is
        // returned. The !! makes this throw when the local cart is null.
        if (syncedCartItems!!.containsKey(line_item_unique_id)) {
            syncedCartItems[line_item_unique_id]?.let {
                for (items in it) {
                    return items.product
                }
            }
        } else if (unsyncedCartItems!!.containsKey(line_item_unique_id)) {
            unsyncedCartItems[line_item_unique_id]?.let {
                for (items in it) {
                    return items.product
                }
            }
        }
        return null
    }

    private fun setShoppingCartItemData(prevItems: ShoppingCartItem, cartLineItem: CartLineItem, line_item_unique_id: String): ShoppingCartItem {
        // The previous quantity is kept so that a line that is not available for sale can keep the
        // quantity the user had locally.
        val prevQuantity : Int = prevItems.quantity
        val shoppingCartItem = ShoppingCartItem()
        shoppingCartItem.line_item_unique_id = line_item_unique_id
        shoppingCartItem.quantity = cartLineItem.quantity
        shoppingCartItem.availQuantity = -1
        if (cartLineItem.customAttributes != null && cartLineItem.customAttributes.size>0) {
            shoppingCartItem.tempCustomAttributes = LinkedHashMap(cartLineItem.customAttributes)
            shoppingCartItem.customAttributes = cartLineItem.tempCustomAttributes
        }

        val utils = Utils(context)
        if (cartLineItem.cartDiscountAllocations.size>0){
            shoppingCartItem.cartLineDetailsModel = utils.getCartLineDetails(
            JSONArray(cartLineItem.cartDiscountAllocations.toString()))
            shoppingCartItem.has_discount_allocation = 1
        } else {
            shoppingCartItem.cartLineDetailsModel = null
            shoppingCartItem.has_discount_allocation = 0
        }
        shoppingCartItem.selling_plan_id = cartLineItem.sellingPlanId
        shoppingCartItem.cartLineItemId = cartLineItem.cartLineItemId
        shoppingCartItem.subscriptionString = cartLineItem.subscriptionString
        shoppingCartItem.variantAvailableQuantity = cartLineItem.variantQuantityAvailable
        shoppingCartItem.isAvailableForSale = cartLineItem.availableForSale
        shoppingCartItem.variant_id = cartLineItem.variantId.replace("gid://shopify/ProductVariant/", "", true)

        setProductVariantData(shoppingCartItem, cartLineItem, line_item_unique_id)

        // Items not available for sale get availQuantity 0, keep the previous quantity and stay unsynced
        shoppingCartItem.isSync = 1
        if (!cartLineItem.availableForSale) {
            shoppingCartItem.availQuantity = 0
            shoppingCartItem.quantity = prevQuantity
            shoppingCartItem.isSync = 0
        } else shoppingCartItem.availQuantity = -1

        return shoppingCartItem
    }

    private fun setProductVariantData(shoppingCartItem: ShoppingCartItem, cartLineItem: CartLineItem, line_item_unique_id: String) {
        // The product is reused from the local cart when the key is already known, and otherwise
        // it is loaded through productVariantSync, which blocks this thread.
        shoppingCartItem.product = getProductByUniqueID(line_item_unique_id)
        if (shoppingCartItem.product == null) {
            runBlocking {
                productVariantSync(roomDatabase,shoppingCartItem,cartLineItem,null)
            }
        }

        if (shoppingCartItem.product != null)
            shoppingCartItem.product.product_type_new = cartLineItem.productType

        val product = shoppingCartItem.product
        var variant = Variant()
        product?.also {
            if (shoppingCartItem.product.variantList != null && shoppingCartItem.product.variantList.size > 0) {
                // Variant ids are compared without the gid prefix and case-insensitively.
                val matchingVariants = shoppingCartItem.product?.variantList!!.filter {
                    it?.variants_Id.equals(cartLineItem.variantId.replace("gid://shopify/ProductVariant/", ""), true)
                }
                if (matchingVariants.isNotEmpty())
                    variant = matchingVariants[0]
                variant.also { it ->
                    it.variants_Id = cartLineItem.variantId.replace("gid://shopify/ProductVariant/", "")
                    // Variant price and title, and product id and title, are overwritten with the
                    // values from the server cart line.
                    it.price = cartLineItem.price.toFloat()
                    it.title = cartLineItem.variantTitle
                    shoppingCartItem.product.product_id =
                        cartLineItem.productId.replace("gid://shopify/Product/", "")
                    shoppingCartItem.product.title = cartLineItem.productTitle
                    (shoppingCartItem.product.variantList as java.util.ArrayList<Variant>)[shoppingCartItem.product.variantList.indexOf(variant)] =
                        it
                }
            }
            if (shoppingCartItem.product != null) {
                val productType = shoppingCartItem.product.product_type
                if (!TextUtils.isEmpty(productType))
                    shoppingCartItem.product.product_type = productType
            }
            cartLineItem.imageInfo?.let {
                shoppingCartItem.product.imageInfo = cartLineItem.imageInfo
            }
        }
        shoppingCartItem.product = product
    }

    // Removes the not-synced items flagged for removal, then returns all synced and not-synced cart items
    fun getShoppingCartSanatizedItems(): ArrayList<ShoppingCartItem> {
        val shoppingCartItemsList = ArrayList<ShoppingCartItem>()

        // This reads the LocalCart singleton rather than the localCart field.
        val localCart = LocalCart.getInstance()
        val syncedItems = localCart?.syncedCartItems?.values?.toMutableList()
        val unsyncedItems = localCart?.notSyncedCartItems?.mapValues { it.value.toMutableList() }

        val itemsToRemove = runBlocking {
            roomDatabase.shoppingCartItemDao().getItemsToRemove(unsyncedItems)
        }

        for (items in itemsToRemove) {
            CartItemUtils.removeFromCart(localCart,items,"")
        }

        val notSyncedValues = localCart?.notSyncedCartItems?.values
        // Not-synced items are merged only when both maps exist, and a null synced map yields an
        // empty result.
        if(notSyncedValues != null &&  syncedItems != null)
            syncedItems.addAll(notSyncedValues)

        syncedItems?.also {
            for (items in it) {
                    for (item in items)
                        shoppingCartItemsList.add(item)
            }
        }

        return shoppingCartItemsList
    }

    // Returns the cart items whose product has no product type
    fun getShoppingCartItems(): ArrayList<ShoppingCartItem> {
        val shoppingCartItemsList = ArrayList<ShoppingCartItem>()

        val localCart = localCart
        val syncedItems = localCart?.syncedCartItems?.values?.toMutableList()

        val notSyncedValues = localCart?.notSyncedCartItems?.values
        if(notSyncedValues != null &&  syncedItems != null){
            syncedItems.addAll(notSyncedValues)
        }

        syncedItems?.also {
            for (items in it) {
                for (item in items){
                    // Items whose product has any product type set are left out.
                    if (item.product.product_type==null){
                        shoppingCartItemsList.add(item)
                    }
                }
            }
        }
        return shoppingCartItemsList
    }
}
