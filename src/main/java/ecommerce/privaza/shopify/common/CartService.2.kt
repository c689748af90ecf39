package ecommerce.privaza.shopify.common

import android.content.Context
import android.text.TextUtils
import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID
import ecommerce.privaza.shopify.buy3.convert.EventTracker
import ecommerce.privaza.shopify.buy3.convert.StorefrontMapper
import ecommerce.privaza.shopify.buy3.model.Customer
import ecommerce.privaza.shopify.buy3.query.ProductMetafieldsQuery
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import org.json.JSONArray
import privaza.android.baselib.model.LocalCart
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.model.ShoppingCartItem

class CartService(
    private val scope: CoroutineScope,
    private val localCart: LocalCart?,
)  {
    lateinit var context: Context

    private lateinit var queryDef: Storefront.CartQueryDefinition
    private lateinit var productQuery: Storefront.ProductVariantQueryDefinition

    suspend fun fetchProductByVariantId(
        variantIds: String,
        customAttributes: LinkedHashMap<String, String>,
        quantity: Int,
        productType: String
    ): ShoppingCartItem? {

        //convert it to ids list
        val identifiers: List<ID> = variantIds.split(",")
            .map { ID(IDutility.getEndPointwithID("gid://shopify/ProductVariant/", it)) }

        // productQuery and context must be set before this call; a lateinit property read before
        // assignment throws.
        val nodes =
            getNetworkRepository().fetchNodes(identifiers, productQuery)
        nodes?.let {
            val eventTracker: EventTracker = EventTracker.getInstance(context)
            // Only the first converted model is expected here, as the comment below notes.
            val productModelArrayList = eventTracker.toProductModels(it)!!
            //only item in array
            val shoppingCartItem =
                createShoppingCartItem(
                    productModelArrayList,
                    customAttributes,
                    quantity,
                    productType
                )
            return shoppingCartItem
        }
        return null
    }

    internal suspend fun isItemAvailableForSaleInLocalCart(item: ShoppingCartItem): Boolean {
        //check if this item is available
        //check if prdId is available
        val availableItem = fetchProductByVariantId(
            item.variant_id,
            item.customAttributes,
            item.quantity,
            item.product.product_type ?: ""
        )
        // A null result, such as when no nodes come back, counts as not available.
        availableItem?.let {
            return availableItem.isAvailableForSale
        }
        return false
    }

    /**
     * To combine local and server items. Consider only available server items in local cart
     */
    suspend fun sendOnlyAvailableProducts(localItemsList: List<ShoppingCartItem>): ArrayList<ShoppingCartItem> {
        var avlbleList = arrayListOf<ShoppingCartItem>()

        // With no local cart or no unsynced items the id string is empty, and splitting it still
        // yields one empty id, so one request is sent.
        val identifiers: List<ID> = getProductIDsList().split(",")
            .map { ID(IDutility.getEndPointwithID("gid://shopify/ProductVariant/", it)) }

        val nodes =
            getNetworkRepository().fetchNodes(identifiers, productQuery)
        nodes?.let {
            val eventTracker: EventTracker = EventTracker.getInstance(context)
            val productModelArrayList = eventTracker.toProductModels(it)!!
            avlbleList = parseProductsResponse(productModelArrayList, localItemsList)
        }
        return avlbleList
    }

    private fun parseProductsResponse(
        productModelArrayList: ArrayList<ProductModel>,
        localItemsList: List<ShoppingCartItem>
    ): ArrayList<ShoppingCartItem> {
        // Local items with no matching variant in the response are left out of the result.
        val avlbleShopList = arrayListOf<ShoppingCartItem>()
        //consider everything avl and skip validation
        localItemsList.forEach { item ->
            productModelArrayList.forEach { prd ->
                //update prduct
                for (variant in prd.variantList) {    //variants
                    // An item whose variant matches in more than one returned product is added
                    // once per match, so the result can hold duplicates.
                    if (item.variant_id == variant.variants_Id) {
                        //shopping cart item really exists is shopify cart server
                        item.product = prd
                        item.isAvailableForSale = true
                        item.isItemAvailableOnShopify = true
                        // -1 is written here as the available quantity of every matched item, with
                        // no stock count taken from the response.
                        item.availQuantity = -1
                        avlbleShopList.add(item)
                    }
                }
            }
        }
        return avlbleShopList
    }

    /*
     * Gets the list of variant ids saved into local cart, including linked products
     *
     * @return list of variant ids (comma separated)
     */
    private fun getProductIDsList(): String {
        val prdsIdList = HashSet<String>()
        var idsList = ""
        localCart?.notSyncedCartItems?.let { notSyncedCartItems ->
            for ((_, value) in notSyncedCartItems) {
                for (item in value) {
                    val product: ProductModel = item.product
                    prdsIdList.add(item.variant_id)
                    var customAttributes: MutableMap<String, String> =
                        mutableMapOf<String, String>()
                    if (item.customAttributes != null) {
                        customAttributes = item.customAttributes
                    }
                    prdsIdList.apply {
                        val hMapCustomAttributes = LinkedHashMap<String, String>()

                        // prepare properties to hide from cart.
                        //parse linked products and add them
                        var ifCustomAttribsHidden = false

                        if (product.excludeProperties != null) {
                            val pdtPropsToHide: String = product.excludeProperties
                            if (!TextUtils.isEmpty(pdtPropsToHide)) {
                                ifCustomAttribsHidden = true
                                for ((key, value2) in customAttributes) {
                                    // Only a key equal to the whole excludeProperties string,
                                    // ignoring case, is dropped; a list of several names in that
                                    // string matches no single key.
                                    if (!pdtPropsToHide.equals(key, ignoreCase = true)) {
                                        hMapCustomAttributes[key] = value2
                                    }
                                }
                            }
                        }
                        if (ifCustomAttribsHidden) {
                            customAttributes = hMapCustomAttributes
                        }
                        // Linked products are read after hidden properties are filtered, so a
                        // hidden pa_linked_products key adds no linked variant ids.
                        if (customAttributes.containsKey("pa_linked_products")) {
                            try {
                                val jsonArrayLinkedPrds = JSONArray(
                                    customAttributes["pa_linked_products"]
                                )
                                for (i in 0 until jsonArrayLinkedPrds.length()) {
                                    val jsonObject = jsonArrayLinkedPrds
                                        .getJSONObject(i)
                                    val variantId = jsonObject.getString("variant_id")
                                    if (!TextUtils.isEmpty(variantId)) {
                                        prdsIdList.add(variantId)
                                    }
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                        // The joined string is rebuilt after every item, so only the value from
                        // the last item survives; the set keeps each variant id once even when
                        // several items or linked entries share it.
                        idsList = TextUtils.join(",", prdsIdList)
                    }
                }
            }
        }
        return idsList
    }

    /**
     * Returns true as soon as one such item is found and false for an empty list.
     */
    fun isNotAvailableProduct(items: List<ShoppingCartItem>): Boolean {
        items.forEach { shoppingCartItem ->
            if (!shoppingCartItem.isItemAvailableOnShopify){
                // An item counts as not available only if Shopify lacks it and it has no cart line
                // id yet; items already on a server cart line are ignored.
                if(shoppingCartItem.cartLineItemId.isEmpty()){
                    return true
                }
            }
        }
        return false
    }

    private fun isNotAvailableProductToRemove(item: ShoppingCartItem): Boolean {
        if (!item.isItemAvailableOnShopify){
            if(item.cartLineItemId.isEmpty())
                return true
        }
        return false
    }

    suspend fun fetchProductsMetaFieldsAndPrice(
        listOfProducts: ArrayList<ProductModel>,
        listOfMetaFields: ArrayList<Storefront.HasMetafieldsIdentifier>
    ): ArrayList<ProductModel>? {
        // Product ids become Storefront global ids of the Product type, unlike the ProductVariant
        // ids used for cart items.
        val products: List<ID> = listOfProducts.map { ID(IDutility.getEndPointwithID("gid://shopify/Product/",it.product_id))}
        val productsMetaFields = ProductMetafieldsQuery(listOfMetaFields)
        getNetworkRepository().fetchNodesByFilter(products, productsMetaFields)?.let {
            return StorefrontMapper.updateProductDetails(
                context, it, listOfProducts, true,""
            )
        }
        // Null when the filtered node fetch returns nothing, so callers must tell this apart from
        // an empty list.
        return null
    }

    fun executeBuyerIdentity(cartId:String, customer: Customer?) {
        // The update runs on the given scope without being awaited, so callers get no result or
        // error back; the returned cart is shaped by queryDef, which must be set by then.
        scope.launch {
            getNetworkRepository().updateBuyerIdentity(
                cartId,
                getCartBuyerIdentityUpdateInput(customer),
                Storefront.CartBuyerIdentityUpdatePayloadQueryDefinition { query ->
                    query.cart(queryDef)
                        .userErrors { user -> user.message()
                        }
                })
        }
    }
}
