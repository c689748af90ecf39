package privaza.android.baselib.prefs

import com.google.gson.Gson
import privaza.android.baselib.model.CartLineDetailsModel
import privaza.android.baselib.model.LocalCart
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.model.ShoppingCartItem

/**
 * Bookkeeping of the local cart. Lines are grouped under a cart key built from the variant, the
 * custom attributes that are not excluded and the selling plan; one key can hold several items
 * (the parts of a line with and without a discount). A key lives in the synced map or in the
 * not-synced map of the cart, never in both.
 */
object CartItemUtils {

    // Cart keys

    /**
     * Attributes named in [excludedProps] (comma-separated) do not change the key, and the
     * attributes are taken in name order, so the same selection always gives the same key.
     * [deliveryId] takes part only when it is a non-empty string.
     */
    @JvmStatic
    fun buildCartKey(
        variantId: String?,
        customAttributes: Map<String, String>?,
        deliveryId: Any?,
        sellingPlanId: String?,
        excludedProps: String?
    ): String {
        val excluded = excludedProps.orEmpty().split(",").map { it.trim() }.filter { it.isNotEmpty() }.toSet()
        val attributes = customAttributes.orEmpty().filterKeys { it !in excluded }.toSortedMap()
            .entries.joinToString(";") { "${it.key}=${it.value}" }
        val key = StringBuilder(variantId.orEmpty()).append('|').append(attributes).append('|')
            .append(sellingPlanId.orEmpty())
        if (deliveryId is String && deliveryId.isNotEmpty()) key.append('|').append(deliveryId)
        return key.toString()
    }

    @JvmStatic
    fun buildItemKey(variantId: String?, customAttributes: Map<String, String>?, deliveryId: Any?, sellingPlanId: String?, excludedProps: String?) =
        buildCartKey(variantId, customAttributes, deliveryId, sellingPlanId, excludedProps)

    @JvmStatic
    fun buildCartItemKey(variantId: String?, customAttributes: Map<String, String>?, deliveryId: Any?, sellingPlanId: String?, excludedProps: String?) =
        buildCartKey(variantId, customAttributes, deliveryId, sellingPlanId, excludedProps)

    @JvmStatic
    fun buildUniqueId(variantId: String?, customAttributes: Map<String, String>?, deliveryId: Any?, sellingPlanId: String?, excludedProps: String?) =
        buildCartKey(variantId, customAttributes, deliveryId, sellingPlanId, excludedProps)

    @JvmStatic
    fun createLineItemUniqueId(variantId: String?, customAttributes: Map<String, String>?, deliveryId: Any?, sellingPlanId: String?, excludedProps: String?) =
        buildCartKey(variantId, customAttributes, deliveryId, sellingPlanId, excludedProps)

    private fun keyOf(item: ShoppingCartItem, excludedProps: String?): String =
        item.line_item_unique_id?.takeIf { it.isNotEmpty() }
            ?: buildCartKey(item.variant_id, item.customAttributes, null, item.selling_plan_id, excludedProps)

    // Look-ups

    private fun linesOf(localCart: LocalCart?, key: String?): List<ShoppingCartItem>? {
        if (localCart == null || key == null) return null
        return localCart.syncedCartItems?.get(key) ?: localCart.notSyncedCartItems?.get(key)
    }

    private fun allItems(localCart: LocalCart?): List<ShoppingCartItem> {
        if (localCart == null) return emptyList()
        return localCart.syncedCartItems.orEmpty().values.flatten() + localCart.notSyncedCartItems.orEmpty().values.flatten()
    }

    @JvmStatic
    fun getCartLineCount(cartMap: Map<String, List<ShoppingCartItem>>?, key: String?): Int = cartMap?.get(key)?.size ?: 0

    @JvmStatic
    fun getCartItemCount(localCart: LocalCart?, key: String?): Int = linesOf(localCart, key)?.size ?: 0

    /**
     * Position of the key among all keys of the cart (synced keys first), or -1 when the cart does
     * not hold it.
     */
    @JvmStatic
    fun findCartItemIndex(localCart: LocalCart?, key: String?): Int {
        if (localCart == null || key == null) return -1
        val keys = localCart.syncedCartItems.orEmpty().keys.toList() + localCart.notSyncedCartItems.orEmpty().keys.toList()
        return keys.indexOf(key)
    }

    @JvmStatic
    fun findItemIndex(localCart: LocalCart?, key: String?) = findCartItemIndex(localCart, key)

    @JvmStatic
    fun findCartIndex(localCart: LocalCart?, key: String?) = findCartItemIndex(localCart, key)

    /**
     * 1 when the cart holds the key, -1 when it does not.
     */
    @JvmStatic
    fun getItemState(localCart: LocalCart?, key: String?): Int = if (linesOf(localCart, key).isNullOrEmpty()) -1 else 1

    @JvmStatic
    fun getCartItem(localCart: LocalCart?, key: String?): ShoppingCartItem? = linesOf(localCart, key)?.firstOrNull()

    @JvmStatic
    fun getCartId(localCart: LocalCart?): String? = localCart?.cartID

    // Counts

    /**
     * Total quantity of all lines in the cart.
     */
    @JvmStatic
    fun getItemCount(localCart: LocalCart?): Int = allItems(localCart).sumOf { it.quantity }

    @JvmStatic
    fun getCartCount(localCart: LocalCart?) = getItemCount(localCart)

    @JvmStatic
    fun countItems(localCart: LocalCart?) = getItemCount(localCart)

    @JvmStatic
    fun getCartQuantity(localCart: LocalCart?) = getItemCount(localCart)

    /**
     * Quantity of one product in the cart, over all its lines. A variantIndex of 1 or more counts
     * only the lines of that variant.
     */
    @JvmStatic
    fun getProductQuantity(localCart: LocalCart?, product: ProductModel?, variantIndex: Int): Int {
        if (product == null) return 0
        val variantId = product.variantList?.getOrNull(variantIndex)?.variants_Id
        return allItems(localCart).filter { it.product?.product_id == product.product_id }
            .filter { variantIndex < 1 || it.variant_id == variantId }
            .sumOf { it.quantity }
    }

    @JvmStatic
    fun getCartQuantity(localCart: LocalCart?, product: ProductModel?, variantIndex: Int) =
        getProductQuantity(localCart, product, variantIndex)

    @JvmStatic
    fun findCartItemId(localCart: LocalCart?, product: ProductModel?, variantIndex: Int) =
        getProductQuantity(localCart, product, variantIndex)

    // Changes

    /**
     * Stores the item under its cart key. A key the cart already holds keeps its map, and the item
     * replaces the part of the line with the same discount; a new key goes to the not-synced map
     * when [isNotSync] is set, else to the synced map.
     */
    @JvmStatic
    fun saveItem(localCart: LocalCart?, item: ShoppingCartItem, isNotSync: Boolean, excludedProps: String?) {
        if (localCart == null) return
        val key = keyOf(item, excludedProps)
        item.line_item_unique_id = key
        val synced = localCart.syncedCartItems ?: LinkedHashMap<String, List<ShoppingCartItem>>().also { localCart.syncedCartItems = it }
        val notSynced = localCart.notSyncedCartItems ?: LinkedHashMap<String, List<ShoppingCartItem>>().also { localCart.notSyncedCartItems = it }
        val map = when {
            synced.containsKey(key) -> synced
            notSynced.containsKey(key) -> notSynced
            isNotSync -> notSynced
            else -> synced
        }
        val lines = map[key].orEmpty().toMutableList()
        val index = lines.indexOfFirst { discountOf(it) == discountOf(item) }
        if (index >= 0) lines[index] = item else lines.add(item)
        map[key] = lines
    }

    @JvmStatic
    fun addCartItem(localCart: LocalCart?, item: ShoppingCartItem, isNotSync: Boolean, excludedProps: String?) =
        saveItem(localCart, item, isNotSync, excludedProps)

    @JvmStatic
    fun addToLocalCart(localCart: LocalCart?, item: ShoppingCartItem, isNotSync: Boolean, excludedProps: String?) =
        saveItem(localCart, item, isNotSync, excludedProps)

    @JvmStatic
    fun addItemToLocalCart(localCart: LocalCart?, item: ShoppingCartItem, isNotSync: Boolean, excludedProps: String?) =
        saveItem(localCart, item, isNotSync, excludedProps)

    @JvmStatic
    fun applyItem(localCart: LocalCart?, item: ShoppingCartItem, isNotSync: Boolean, excludedProps: String?) =
        saveItem(localCart, item, isNotSync, excludedProps)

    @JvmStatic
    fun updateCartItemAttributes(localCart: LocalCart?, item: ShoppingCartItem, isNotSync: Boolean, excludedProps: String?) =
        saveItem(localCart, item, isNotSync, excludedProps)

    @JvmStatic
    fun updateCartItemInLocal(localCart: LocalCart?, item: ShoppingCartItem, isNotSync: Boolean, excludedProps: String?) =
        saveItem(localCart, item, isNotSync, excludedProps)

    /**
     * A change made on this device, so a new key goes to the not-synced map.
     */
    @JvmStatic
    fun updateLocalCart(localCart: LocalCart?, item: ShoppingCartItem, excludedProps: String?) =
        saveItem(localCart, item, true, excludedProps)

    /**
     * Sets the quantity of a key the cart may not hold yet; a new key gets an item for the product.
     */
    @JvmStatic
    fun addCartItemToLocal(localCart: LocalCart?, key: String, quantity: Int, discountTileName: String?, isNotSync: Boolean, product: ProductModel?) {
        if (getItemState(localCart, key) == 1) {
            updateQuantity(localCart, key, quantity, discountTileName, false, product)
            return
        }
        val item = ShoppingCartItem()
        item.product = product
        item.quantity = quantity
        item.line_item_unique_id = key
        item.variant_id = key.substringBefore('|')
        saveItem(localCart, item, isNotSync, null)
    }

    /**
     * Sets the quantity of the part of the line with the given discount. A quantity of 0 stays on
     * the part, so the next push sends it to the store's cart, which then drops the line.
     */
    @JvmStatic
    fun updateQuantity(localCart: LocalCart?, key: String?, quantity: Int, discountTileName: String?, isComesFromStepper: Boolean, product: ProductModel?) {
        if (localCart == null || key == null) return
        for (map in listOfNotNull(localCart.syncedCartItems, localCart.notSyncedCartItems)) {
            val lines = map[key]?.toMutableList() ?: continue
            val index = lines.indexOfFirst { discountOf(it) == discountTileName.orEmpty() }.takeIf { it >= 0 } ?: 0
            if (index >= lines.size) continue
            lines[index].quantity = maxOf(quantity, 0)
            if (product != null) lines[index].product = product
            map[key] = lines
        }
    }

    @JvmStatic
    fun removeCartItem(localCart: LocalCart?, item: ShoppingCartItem, excludedProps: String?) {
        if (localCart == null) return
        val key = keyOf(item, excludedProps)
        localCart.syncedCartItems?.remove(key)
        localCart.notSyncedCartItems?.remove(key)
    }

    @JvmStatic
    fun removeFromCart(localCart: LocalCart?, item: ShoppingCartItem, excludedProps: String?) =
        removeCartItem(localCart, item, excludedProps)

    @JvmStatic
    fun rollbackItem(localCart: LocalCart?, item: ShoppingCartItem, excludedProps: String?) =
        removeCartItem(localCart, item, excludedProps)

    /**
     * The part of the line that saving the item would replace (the one with its discount), or null
     * when the cart holds no such part.
     */
    @JvmStatic
    fun findReplacedItem(localCart: LocalCart?, item: ShoppingCartItem, excludedProps: String?): ShoppingCartItem? =
        linesOf(localCart, keyOf(item, excludedProps))?.firstOrNull { discountOf(it) == discountOf(item) }

    /**
     * Undoes the save of an item the cart refused: the part it replaced comes back, or, when it
     * replaced none, the item alone leaves its line (an item the cart does not hold changes nothing).
     */
    @JvmStatic
    fun restoreItem(localCart: LocalCart?, item: ShoppingCartItem, replaced: ShoppingCartItem?, excludedProps: String?) {
        if (replaced != null) return saveItem(localCart, replaced, false, excludedProps)
        val key = keyOf(item, excludedProps)
        for (map in listOfNotNull(localCart?.syncedCartItems, localCart?.notSyncedCartItems)) {
            val rest = map[key]?.filter { it !== item } ?: continue
            if (rest.isEmpty()) map.remove(key) else map[key] = rest
        }
    }

    /**
     * Records the discount title on the stored part of the item's line, keeping its amount; no
     * title leaves the part as it is.
     */
    @JvmStatic
    fun addDiscountTile(localCart: LocalCart?, item: ShoppingCartItem, discountTitle: String?) {
        val stored = linesOf(localCart, keyOf(item, null))?.firstOrNull { discountOf(it) == discountOf(item) } ?: return
        if (discountTitle.isNullOrEmpty()) return
        val details = stored.cartLineDetailsModel?.firstOrNull() ?: CartLineDetailsModel().also { stored.cartLineDetailsModel = arrayListOf(it) }
        details.discountTile = discountTitle
    }

    @JvmStatic
    fun clearLocalCart(localCart: LocalCart?) {
        localCart?.syncedCartItems?.clear()
        localCart?.notSyncedCartItems?.clear()
        localCart?.cartID = null
        localCart?.let { updateLocalCart(it) }
    }

    @JvmStatic
    fun resetCart(localCart: LocalCart?) = clearLocalCart(localCart)

    @JvmStatic
    fun clear(localCart: LocalCart?) = clearLocalCart(localCart)

    /**
     * Brings the cart count in line with the cart.
     */
    @JvmStatic
    fun updateLocalCart(localCart: LocalCart?) {
        AppConfig.cartItemCount = getItemCount(localCart)
    }

    @JvmStatic
    fun getCartJson(localCart: LocalCart?): String = Gson().toJson(allItems(localCart))

    private fun discountOf(item: ShoppingCartItem): String =
        item.cartLineDetailsModel?.firstOrNull()?.discountTile.orEmpty()
}
