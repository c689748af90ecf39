/*
 * Converts local ShoppingCartItem lists into Storefront cart mutations, sends them through
 * networkRepository, and merges each cart that comes back into the shared LocalCart singleton and
 * the cart database. A create, line update or coupon update that yields a cart runs
 * updateInLocalCartAndDB. That step moves synced items into the not-synced map and maps server
 * lines to items keyed by variant, non-default attributes and selling plan. It then launches the
 * database sync, rebuilds the local maps from the database and splits them again into synced and
 * not-synced groups. Local edits go through CartItemUtils and performDBOperation first; the next
 * update call sends lines without a cart line id as additions and lines with one as updates. Order
 * summary rows come from the local items plus the cart held by sdkUtility, and state is also
 * shared through the static Cart discount, SDKUtility.CartLineItemList and several preference
 * keys.
 */
package ecommerce.privaza.shopify.common

import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.shopify.buy3.GraphClient
import com.shopify.buy3.Storefront
import com.shopify.buy3.GraphError
import com.shopify.graphql.support.ID

import ecommerce.privaza.shopify.R
import ecommerce.privaza.shopify.buy3.repository.CartDbRepository
import ecommerce.privaza.shopify.buy3.repository.CartDbRepositoryImpl
import ecommerce.privaza.shopify.buy3.repository.CartNetworkRepository
import ecommerce.privaza.shopify.buy3.repository.CartNetworkRepositoryImpl
import ecommerce.privaza.shopify.buy3.query.CartQueryDef
import ecommerce.privaza.shopify.buy3.query.ManageCollectionDef
import ecommerce.privaza.shopify.buy3.convert.StorefrontMapper
import ecommerce.privaza.shopify.buy3.convert.Preconditions
import ecommerce.privaza.shopify.database.ShopifyDatabaseHelper
import ecommerce.privaza.shopify.buy3.model.Cart
import java.util.ArrayList
import java.util.LinkedHashMap

import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

import privaza.android.baselib.prefs.AppConfig
import privaza.android.baselib.prefs.EncryptedPrefs
import privaza.android.baselib.prefs.Logger
import privaza.android.baselib.prefs.PlobalFunctions
import privaza.android.baselib.prefs.PreferenceStore
import privaza.android.baselib.model.InitModel
import privaza.android.baselib.model.LocalCart
import privaza.android.baselib.model.ShoppingCartItem

import android.text.TextUtils
import ecommerce.privaza.shopify.buy3.convert.EventTracker
import ecommerce.privaza.shopify.buy3.model.Customer
import ecommerce.privaza.shopify.buy3.query.ProductMetafieldsQuery
import kotlinx.coroutines.launch
import org.json.JSONArray
import privaza.android.baselib.model.ProductModel
import com.shopify.graphql.support.Input
import ecommerce.privaza.shopify.AppResources
import privaza.android.baselib.model.AddressModel
import privaza.android.baselib.model.OrderDetailsItemModel
import androidx.core.util.Pair
import com.google.gson.reflect.TypeToken
import ecommerce.privaza.shopify.buy3.model.CartLineItem
import java.lang.reflect.Type
import org.json.JSONObject
import privaza.android.baselib.keys.StringKeys
import privaza.android.baselib.model.Variant
import ecommerce.privaza.shopify.data.Utils
import kotlinx.coroutines.runBlocking
import privaza.android.baselib.model.UserErrors
import privaza.android.baselib.prefs.CartItemUtils
import android.os.Bundle
import ecommerce.privaza.shopify.data.VariantData
import kotlinx.coroutines.withContext
import ecommerce.privaza.shopify.buy3.model.Discount
import privaza.android.baselib.prefs.CartCounter
import org.json.JSONException
import android.os.Message
import ecommerce.privaza.shopify.limespot.ProductsLoader
import ecommerce.privaza.shopify.limespot.UserAuthenticator
import ecommerce.privaza.shopify.network.CustomerAccountTask
import ecommerce.privaza.shopify.related.RelatedProductsRepository
import ecommerce.privaza.shopify.search.DeliveryTimeLoader
import kotlinx.coroutines.MainScope
import privaza.android.baselib.model.ImageInfo
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.model.ProductOptions
import ecommerce.privaza.shopify.buy3.model.LineItem
import ecommerce.privaza.shopify.network.DiscountCodeTask
import kotlinx.coroutines.cancelChildren
import privaza.android.baselib.prefs.ErrorReportTask

/**
 * Turns the JSON form of a cart line into a ShoppingCartItem, and runs integration, analytics and
 * account requests for the cart.
 */
class CartService {
    /**
     * Holds the same Context as context; it is used without null checks for preferences, string
     * resources and analytics keys.
     */
    val mContext: Context
    /**
     * Read once in the constructor from the pref_internationalization preference, defaulting to
     * false. cartInput uses it to decide whether buyer identity is attached, and
     * executeAddUpdateCart passes it on to the repository.
     */
    private var internationalization: Boolean

    private var utility: Utility? = null
    private var sdkUtility: SDKUtility? = null
    private var sharedPreferenceUtility: PreferenceStore? = null
    private var requestHandler: RequestHandler? = null
    /**
     * Set to the constructor's Context, so it is non-null in practice even though it is declared
     * nullable and read with both ?. and !!.
     */
    internal var context: Context?
    private var gson: Gson
    /**
     * Captured once from LocalCart.getInstance(), so every change made here is visible to any
     * other code holding that singleton. updateInLocalCartAndDB and fetchAllItemsFromDBToLocalCart
     * rewrite its maps, cart id and totals.
     */
    private val localCart: LocalCart?
    private var _mainSharedPreferences: EncryptedPrefs? = null
    /**
     * Non-null view of _mainSharedPreferences; the !! throws if this is read before the
     * constructor assigns the backing field on its last line.
     */
    private val mainSharedPreferences: EncryptedPrefs
        get() = _mainSharedPreferences!!
    private var plobalFunctions: PlobalFunctions

    /**
     * Cart calls started from this scope all use the same dispatcher; one call's failure does not
     * cancel the scope, so the service can still launch work afterwards (as clearService keeps it).
     */
    private val scope = CoroutineScope(SupervisorJob() + Dispatchers.IO)

    /**
     * Must be set before networkRepository is first read, because that lazy property captures
     * whatever client is stored here at that moment and keeps it.
     */
    private var graphClient: GraphClient? = null

    private var dataHelper: ShopifyDatabaseHelper? = null

    /**
     * Cart selection set used by every mutation payload below, so each returned cart carries the
     * fields StorefrontMapper.createCart reads.
     */
    private var queryDef: Storefront.CartQueryDefinition? = null
    /**
     * Variant selection set passed to fetchNodes by fetchProductByVariantId and
     * sendOnlyAvailableProducts.
     */
    private var productQuery: Storefront.ProductVariantQueryDefinition? = null

    /**
     * Built on first access, not in the constructor, so it sees graphClient as assigned there; a
     * later change to graphClient does not reach an already created repository.
     */
    internal val networkRepository: CartNetworkRepository by lazy { CartNetworkRepositoryImpl(graphClient) }

    /**
     * Lazily wraps dataHelper in the same way; created the first time performDBOperation or
     * fetchAllItemsFromDBToLocalCart reads it.
     */
    internal val dbRepository: CartDbRepository by lazy { CartDbRepositoryImpl(dataHelper) }

    /**
     * Written only by parseData, through storeWebViewNotAvailableProductItem, with a parsed web
     * view item that is not available for sale; when several such items arrive, the last one is
     * kept.
     */
    private var notAvailableShippingProtectionItem: ShoppingCartItem? = null

    /**
     * Cache for defaultAttributeConfig: the init JSON is parsed only the first time a non-empty
     * value is found, and later preference changes are not re-read by this instance.
     */
    private var initJsonModel: InitModel? = null

    /**
     * Initialisation order matters. The query definitions and singletons are set first,
     * internationalization needs sharedPreferenceUtility, and _mainSharedPreferences comes last.
     * The !! on the internationalization read throws if PreferenceStore.getInstance() gave null.
     */
    constructor(mContext: Context) {
        this.mContext = mContext
        this.context = mContext
        queryDef = CartQueryDef(mContext)

        // context was assigned just above, so the let always runs and the variant query gets an
        // image query built for the variant_image_type resource string.
        productQuery =
            ManageCollectionDef(this.context?.let {
                ImageQueryGenerator.getImageQuery(
                    it,
                    this.context!!.resources.getString(R.string.variant_image_type)
                )
            })
        // Preference reads and writes in this class all go to the file named after the package
        // name, passed as the second argument.
        sharedPreferenceUtility = PreferenceStore.getInstance()
        graphClient = SDKUtility.getNoCacheGraphClient()
        localCart = LocalCart.getInstance()
        dataHelper = ShopifyDatabaseHelper.getInstance(this.context)
        sdkUtility = SDKUtility.getInstance(mContext)
        utility = Utility.getInstance(this.context)
        requestHandler = RequestHandler(this.context)
        plobalFunctions = PlobalFunctions.getInstanceOfPlobalFunctions(this.context)
        // Reads the flag through three non-null assertions on context and one on the preference
        // store result; a missing key yields the false default.
        internationalization = sharedPreferenceUtility?.getBoolean(
            this.context!!, this.context!!.packageName,
            this.context!!.getString(R.string.pref_internationalization), false
        )!!
        gson = Gson()
        // Opened on the package-name file; addOrderDetailsItem reads hide_tax_manually_on_cart
        // from it.
        _mainSharedPreferences = EncryptedPrefs(mContext, mContext.packageName)
    }


    /**
     * A new image definition is built on every read of this property, using the current screen
     * width and AppConfig at that moment.
     */
    private val imageQuery: Storefront.ImageQueryDefinition
        get() = Storefront.ImageQueryDefinition { query ->
            val width = PlobalFunctions.getInstanceOfPlobalFunctions(context!!.applicationContext).screenWidth / 2
            val height = context!!.resources.getDimension(R.dimen.cart_image_height).toInt() / 2
            // Three cases choose the first two flags of imageTransformInput. View type square or
            // vertical gives (true, false), any other view type gives (false, false), and no image
            // config at all gives (false, true).
            if (AppConfig.current.imageConfigModel != null) {
                val image_view_type = AppConfig.current.imageConfigModel.image_view_type
                if (image_view_type == "square" || image_view_type == "vertical") {
                    query.id().url { arguments ->
                        arguments.transform(
                            ImageQueryGenerator.imageTransformInput(
                                true,
                                false,
                                height,
                                width
                            )
                        )
                    }.altText()
                } else {
                    query.id().url { arguments ->
                        arguments.transform(
                            ImageQueryGenerator.imageTransformInput(
                                false,
                                false,
                                height,
                                width
                            )
                        )
                    }.altText()
                }
            } else {
                // Reached only when AppConfig.current has no imageConfigModel.
                query.id().url { arguments -> arguments.transform(ImageQueryGenerator.imageTransformInput(false, true, height, width)) }
                    .altText()
            }
        }

    /* Create a cart and store id into local storage */
    suspend fun executeCreateCart(shoppingCartList: List<ShoppingCartItem?>?): Any? {
        // Builds the whole CartInput before any request, so an empty or null list is rejected by
        // the Preconditions check before anything is sent.
        val input = cartInput(shoppingCartList)
        // The payload asks for message, code and field of each user error, because
        // updateErrorInLocalCart copies all three into UserErrors.
        val result = networkRepository.createCart(
            input,
            Storefront.CartCreatePayloadQueryDefinition { q ->
                q.cart(queryDef).userErrors { er -> er.message().code().field() }
            }
        )
        // Only a CartCreatePayload is mapped; a GraphError or any other result is handed back unchanged
        // for the caller to inspect.
        when (result) {
            is Storefront.CartCreatePayload -> {
                // The payload's cart can be null while userErrors are present; the method then
                // returns null but still records the first error.
                val cart = result.cart

                var cartCreateResponse: Cart? = null
                if (cart != null) {
                    cartCreateResponse = StorefrontMapper.createCart(cart)
                    // The new id is stored under pref_cart_id before the local cart is updated;
                    // fetchAllItemsFromDBToLocalCart later reads this preference back into
                    // LocalCart.
                    sharedPreferenceUtility?.putString(
                        mContext,
                        mContext.packageName,
                        mContext.resources.getString(R.string.pref_cart_id),
                        cartCreateResponse.id
                    )

                    sdkUtility?.setCart(cartCreateResponse)
                    // Runs the whole merge into LocalCart and the database on the caller's
                    // coroutine, including the fixed sleeps inside updateInLocalCartAndDB and
                    // updateDataToLocalCart.
                    updateInLocalCartAndDB(cartCreateResponse)
                }
                // Errors are recorded after the cart merge, so a cart and an error can both be
                // kept from one response.
                val errors = result.userErrors
                if (errors != null) {
                    updateErrorInLocalCart(errors)
                }
                // Null here means the server returned no cart; a GraphError or other result takes
                // the branches below instead.
                return cartCreateResponse
            }
            is GraphError -> {
                return result
            }
            else -> {
                return result
            }
        }
    }

    /**
     * Builds the create-cart input from the given items plus, when a login or an international
     * currency applies, a buyer identity and any stored discount code.
     */
    private fun cartInput(shoppingCartList: List<ShoppingCartItem?>?): Storefront.CartInput {
        // The default line-item attributes from the init config are merged into every line; the
        // value is null when context is null or the config is missing.
        val config:  LinkedHashMap<String, Any>? = context?.let { defaultAttributeConfig(it)?.first }
        // Checked through Preconditions.checkNotEmpty with the message "lineItems can't be empty"
        // before the list is cast to non-null items.
        Preconditions.checkNotEmpty(shoppingCartList, "lineItems can't be empty")
        val cartInput = Storefront.CartInput()
        // Buyer identity is attached when the user is logged in, or when internationalization is
        // on and a currency is selected. getCartBuyerIdentityUpdateInput(null) then falls back to
        // SDKUtility.getCustomer().
        if (utility!!.IsUserLoggedIn() || (internationalization && AppConfig.current.selectedCurrency != null)) {
            Logger.log(
                "cartCreateBuyerIdentity", utility!!.IsUserLoggedIn().toString() + ""
                        + internationalization
            )
            cartInput.buyerIdentity = getCartBuyerIdentityUpdateInput(null)
        }

        // getCartLineInput keeps only items with no cart line id that are available for sale, so a
        // list made only of already synced or unavailable items yields no lines.
        cartInput.lines = getCartLineInput(config, shoppingCartList as List<ShoppingCartItem>)

        // A discount held in the static Cart is carried into the new cart as its single discount
        // code; a null discount or an empty code sends none.
        if (Cart.getDiscount() != null && Cart.getDiscount().code.length > 0) {
            val discountCodeList: MutableList<String> = ArrayList()
            discountCodeList.add(Cart.getDiscount().code)
            cartInput.discountCodes = discountCodeList
        }

        return cartInput
    }

    /*
   * Update a cart from local data and their response return into a local object */
    suspend fun executeAddUpdateCart(
        shoppingCartList: List<ShoppingCartItem?>?,
        cartId: String?
    ): Any? {
        // The same list feeds both inputs. Items without a cart line id that are available for
        // sale become additions, and items with a line id become updates. Items with no line id
        // that are not available for sale appear in neither.
        val cartLineInput = getCartLineInputArray(shoppingCartList as List<ShoppingCartItem>)
        // Update inputs carry the stock capping and buy-X-get-Y handling of
        // getCartLineUpdateInput.
        val cartLineUpdateInput = getCartLineUpdateInputArray(shoppingCartList as List<ShoppingCartItem>)
        val identityUpdate = getCartBuyerIdentityUpdateInput(null)
        // An empty string is sent when localCart or its stored buyer country code is null.
        val countryCode: String = localCart?.getBuyerIdentityCountryCode() ?: ""
        // Three selection sets are passed, one per payload type the repository can return; all
        // three request message, code and field of user errors.
        val result = networkRepository.updateCart(
            ID(cartId), internationalization,
            countryCode,
            cartLineInput, cartLineUpdateInput,
            identityUpdate,
            Storefront.CartLinesAddPayloadQueryDefinition { q ->
                q.cart(queryDef).userErrors { e -> e.message().code().field() }
            },
            Storefront.CartBuyerIdentityUpdatePayloadQueryDefinition { q ->
                q.cart(queryDef).userErrors { error -> error.message().code().field() }
            },
            Storefront.CartLinesUpdatePayloadQueryDefinition { q ->
                q.cart(queryDef).userErrors { error -> error.message().code().field() }
            }
        )

        // Only a CartLinesUpdatePayload is mapped and merged locally. A lines-add or
        // buyer-identity payload, like a GraphError, is handed back unchanged without touching
        // LocalCart.
        when (result) {
            is Storefront.CartLinesUpdatePayload -> {
                // Unlike executeCreateCart, the cart is passed to the mapper without a null check.
                val cartResponse = StorefrontMapper.createCart(result.cart)
                sdkUtility?.setCart(cartResponse)
                Log.e("CART RESPONSE::", cartResponse.toString())
                updateInLocalCartAndDB(cartResponse)
                val errors = result.userErrors
                if (errors != null) {
                    updateErrorInLocalCart(errors)
                }
                return cartResponse
            }
            is GraphError -> {
                return result
            }
            else -> {
                return result
            }
        }

    }


    /**
     * Splits a comma-separated id string, turns each part into a ProductVariant GID and fetches
     * those nodes. The result is converted to ProductModels through EventTracker and becomes one
     * ShoppingCartItem. With several ids, createShoppingCartItem keeps the last product. For
     * example, "11,22" returns an item built from the product of 22.
     */
    suspend fun fetchProductByVariantId(
        variantIds: String,
        customAttributes: LinkedHashMap<String, String>,
        quantity: Int,
        productType: String
    ): ShoppingCartItem? {

        //convert it to ids list
        val identifiers: List<ID> = variantIds.split(",")
            .map { ID(IDutility.getEndPointwithID("gid://shopify/ProductVariant/", it)) }

        // A null result from fetchNodes makes the method return null.
        val nodes =
            networkRepository.fetchNodes(identifiers, productQuery)
        nodes?.let {
            val eventTracker: EventTracker = EventTracker.getInstance(context)
            // The !! throws if EventTracker cannot convert the nodes.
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

    /**
     * Re-fetches the item's variant with its attributes, quantity and product type, then reports
     * the availability computed by createShoppingCartItem. A failed fetch counts as not available.
     */
    internal suspend fun isItemAvailableForSaleInLocalCart(item: ShoppingCartItem): Boolean {
        //check if this item is available
        //check if prdId is available
        val availableItem = fetchProductByVariantId(
            item.variant_id,
            item.customAttributes ?: LinkedHashMap(),
            item.quantity,
            item.product.product_type ?: ""
        )
        // Availability comes from the fetched product's first variant: true unless that variant
        // has its quantity check on and a quantity of 0.
        availableItem?.let {
            return availableItem.isAvailableForSale
        }
        return false
    }

    /**
     * To combine local and server items. Consider only available server items in local cart
     */
    suspend fun sendOnlyAvailableProducts(localItemsList: List<ShoppingCartItem>): ArrayList<ShoppingCartItem> {
        // Stays empty when fetchNodes returns null.
        var avlbleList = arrayListOf<ShoppingCartItem>()

        // The ids come from LocalCart's not-synced items, including linked products, not from
        // localItemsList; the parameter only decides which items may be returned.
        val identifiers: List<ID> = getProductIDsList().split(",")
            .map { ID(IDutility.getEndPointwithID("gid://shopify/ProductVariant/", it)) }

        val nodes =
            networkRepository.fetchNodes(identifiers, productQuery)
        nodes?.let {
            val eventTracker: EventTracker = EventTracker.getInstance(context)
            val productModelArrayList = eventTracker.toProductModels(it)!!
            // Keeps only the local items whose variant id appears in one of the fetched products.
            avlbleList = parseProductsResponse(productModelArrayList, localItemsList)
        }
        return avlbleList
    }

    /**
     * Marks every local item whose variant_id equals a variant of any fetched product as available
     * on Shopify, with no quantity limit (-1), and gives it that product. Items with no match are
     * dropped. The items are changed in place, so callers that keep the same objects see the new
     * product and flags.
     */
    private fun parseProductsResponse(
        productModelArrayList: ArrayList<ProductModel>,
        localItemsList: List<ShoppingCartItem>
    ): ArrayList<ShoppingCartItem> {
        val avlbleShopList = arrayListOf<ShoppingCartItem>()
        //consider everything avl and skip validation
        localItemsList.forEach { item ->
            productModelArrayList.forEach { prd ->
                //update prduct
                for (variant in prd.variantList) {    //variants
                    // Matching is by variant id only. An item is added once for every matching
                    // variant across all products, so the same variant in two fetched products
                    // adds the item twice.
                    if (item.variant_id == variant.variants_Id) {
                        //shopping cart item really exists is shopify cart server
                        item.product = prd
                        item.isAvailableForSale = true
                        item.isItemAvailableOnShopify = true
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
        // A set, so a variant id shared by several items or linked products is requested once; the
        // order of the joined string follows the set, not the cart.
        val prdsIdList = HashSet<String>()
        var idsList = ""
        // Returns an empty string when localCart or its not-synced map is null, or when no items
        // exist.
        localCart?.notSyncedCartItems?.let { notSyncedCartItems ->
            for ((_, value) in notSyncedCartItems) {
                for (item in value) {
                    val product: ProductModel = item.product
                    prdsIdList.add(item.variant_id)
                    // Starts as the item's own attribute map (no copy); a filtered copy replaces
                    // it only when the product has excludeProperties.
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

                        // excludeProperties is compared as one key name, ignoring case: for
                        // example "_hidden" removes a key "_HIDDEN", while a value such as "_a,_b"
                        // matches no key.
                        if (product.excludeProperties != null) {
                            val pdtPropsToHide: String = product.excludeProperties
                            if (!TextUtils.isEmpty(pdtPropsToHide)) {
                                ifCustomAttribsHidden = true
                                for ((key, value2) in customAttributes) {
                                    if (!pdtPropsToHide.equals(key, ignoreCase = true)) {
                                        hMapCustomAttributes[key] = value2
                                    }
                                }
                            }
                        }
                        if (ifCustomAttribsHidden) {
                            customAttributes = hMapCustomAttributes
                        }
                        // pa_linked_products holds a JSON array of objects; every non-empty
                        // variant_id found in it is also requested, so linked variants are checked
                        // together with the main item.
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
                        // Rebuilt after each item, so the returned string holds every id gathered
                        // from all items.
                        idsList = TextUtils.join(",", prdsIdList)
                    }
                }
            }
        }
        return idsList
    }

    /**
     * True if any item is both absent from Shopify and without a cart line id; an empty list gives
     * false.
     */
    fun isNotAvailableProduct(items: List<ShoppingCartItem>): Boolean {
        items.forEach { shoppingCartItem ->
            if (!shoppingCartItem.isItemAvailableOnShopify){
                if(shoppingCartItem.cartLineItemId.isEmpty()){
                    return true
                }
            }
        }
        return false
    }

    /**
     * Single-item form of the same test, used by updateCartItem to zero such items locally instead
     * of updating them through CartItemUtils.
     */
    private fun isNotAvailableProductToRemove(item: ShoppingCartItem): Boolean {
        if (!item.isItemAvailableOnShopify){
            if(item.cartLineItemId.isEmpty())
                return true
        }
        return false
    }

    /**
     * Fetches the listed metafields for each product by Product GID and lets
     * StorefrontMapper.updateProductDetails merge them into the given models. Returns null when
     * the fetch returns null.
     */
    suspend fun fetchProductsMetaFieldsAndPrice(
        listOfProducts: ArrayList<ProductModel>,
        listOfMetaFields: ArrayList<Storefront.HasMetafieldsIdentifier>
    ): ArrayList<ProductModel>? {
        // Each product_id is turned into a Product GID through IDutility, in the order of
        // listOfProducts.
        val products: List<ID> = listOfProducts.map { ID(IDutility.getEndPointwithID("gid://shopify/Product/",it.product_id))}
        val productsMetaFields = ProductMetafieldsQuery(listOfMetaFields)
        // The mapper receives the same listOfProducts, with true and an empty string as its last
        // two arguments.
        networkRepository.fetchNodesByFilter(products, productsMetaFields)?.let {
            return StorefrontMapper.updateProductDetails(
                context, it, listOfProducts, true,""
            )
        }
        return null
    }

    /**
     * Sends the cart-level order attributes and the order note (when not null) to the store's
     * cart; the lines keep their own attributes (getAttributes).
     */
    suspend fun executeAttributesUpdate(cartId: String, attributes: Map<String, String>, note: String?): Any? {
        // Two payload selections are passed, one for the attribute update and one for the note
        // update; only user error messages are requested. The raw result goes back to the caller,
        // and nothing local is updated.
        return networkRepository.cartAttributesUpdate(
            ID(cartId),
            attributes.map { Storefront.AttributeInput(it.key, it.value) },
            note,
            Storefront.CartAttributesUpdatePayloadQueryDefinition { q -> q.cart(queryDef).userErrors { e -> e.message() } },
            Storefront.CartNoteUpdatePayloadQueryDefinition { q -> q.cart(queryDef).userErrors { e -> e.message() } })
    }

    /**
     * Fire-and-forget: the request is launched in the service scope on the IO dispatcher, its
     * result is dropped, and clearService can cancel it while it runs.
     */
    fun executeBuyerIdentity(cartId:String, customer: Customer?) {
        // A null customer falls back to SDKUtility.getCustomer() inside
        // getCartBuyerIdentityUpdateInput, so a logged-in user is still attached.
        scope.launch {
            networkRepository.updateBuyerIdentity(
                cartId,
                getCartBuyerIdentityUpdateInput(customer),
                Storefront.CartBuyerIdentityUpdatePayloadQueryDefinition { query ->
                    query.cart(queryDef)
                        .userErrors { user -> user.message()
                        }
                })
        }
    }


    /*
 spec: UpdateBuyerIdentity updates the logged in state for the cart
 flow: take email and customerAccessToken to update the guest user cart to loggedIn cart
  */
    private fun getCartBuyerIdentityUpdateInput(customer: Customer?): Storefront.CartBuyerIdentityInput {

        val buyerIdentityInput = Storefront.CartBuyerIdentityInput()

        // An explicit customer takes precedence; the SDK customer is used only when none is given.
        var dummyCustomer: Customer? = customer

        if(dummyCustomer == null) {
            dummyCustomer = SDKUtility.getCustomer()
        }

        // With a customer, email and access token are both set; the access token stays null if the
        // customer has none.
        if (dummyCustomer != null) {

            // set email and customerAccessToken to cart
            buyerIdentityInput.email = dummyCustomer.email
            buyerIdentityInput.customerAccessToken =
                dummyCustomer.customerAccessToken?.accessToken

            //Address preference skipped

        } else {
            // set the values to null, everytime
            buyerIdentityInput.email = null
            buyerIdentityInput.customerAccessToken = null
            // Only the no-customer branch clears deliveryAddressPreferences explicitly; the other
            // branch leaves that field unset.
            buyerIdentityInput.deliveryAddressPreferences = null
        }

        // The country code comes from the selected currency and is cleared when either the
        // currency or its country code is null, so each call sends a fresh value.
        if (AppConfig.config.getSelectedCurrency() != null &&
            AppConfig.config.getSelectedCurrency().countryCode != null
        ) {
            buyerIdentityInput.countryCode =
                Storefront.CountryCode.fromGraphQl(AppConfig.config.getSelectedCurrency().countryCode)
        } else {

            // set the values to null, everytime
            buyerIdentityInput.countryCode = null
        }


        return buyerIdentityInput
    }

    /**
     * Builds a mailing address in which address2, company, last name and phone become empty
     * strings when null. The pincode goes through toLatinDigits before it is used as the zip.
     */
    private fun getMailingAddress(addressModel: AddressModel): Storefront.MailingAddressInput {

        val mailingAddressInput = Storefront.MailingAddressInput()

        return mailingAddressInput
            .setAddress1(addressModel.getAddress1())
            .setAddress2(addressModel.getAddress2() ?: "")
            .setCity(addressModel.getCity())
            .setCompany(addressModel.getCompany() ?: "")
            .setCountry(addressModel.getCountry())
            .setFirstName(addressModel.getFirst_name())
            .setLastName(addressModel.getLast_name() ?: "")
            .setPhone(addressModel.getMobile() ?: "")
            .setProvince(addressModel.getState())
            .setZip(plobalFunctions.toLatinDigits(addressModel.getPincode()))
    }

    /**
     * Wraps a mailing address as the deliveryAddress of a new DeliveryAddressInput.
     */
    private fun convertToDeliveryAddressInput(input: Storefront.MailingAddressInput): Storefront.DeliveryAddressInput {

        val daInput = Storefront.DeliveryAddressInput()
        daInput.deliveryAddress = input
        return daInput
    }

    /*
    * applies the given promo codes to the cart
    * returns the updated cart, otherwise the raw result of the request
    * */
    suspend fun executeCartCouponUpdate(cartId: String?, coupons: List<String>?): Any? {
        // Any result other than a discount payload, including the GraphError type, is returned as is, so
        // callers must check whether they got a cart back.
        return networkRepository.updateDiscountCodes(ID(cartId), Storefront.MutationQuery.CartDiscountCodesUpdateArgumentsDefinition{ args ->
            args.discountCodes(coupons)
        },Storefront.CartDiscountCodesUpdatePayloadQueryDefinition { q ->
            q.cart(queryDef)
            .userErrors { it.message().code() }
        }).let { result ->

            when (result) {

                is Storefront.CartDiscountCodesUpdatePayload -> {
                    // The returned cart is mapped, stored on sdkUtility and merged into LocalCart
                    // and the database, just as after a line update.
                    val newCart = StorefrontMapper.createCart((result as Storefront.CartDiscountCodesUpdatePayload).cart)
                    sdkUtility?.setCart(newCart)
                    updateInLocalCartAndDB(newCart)

                    // Only message and code were requested for these errors; the first of them is
                    // stored.
                    val userErrors = (result as Storefront.CartDiscountCodesUpdatePayload).userErrors

                    if (userErrors != null)
                        updateErrorInLocalCart(userErrors)

                     // newCart is the value of this branch, and so the method's result.
                     newCart
                }
                is GraphError -> {
                    result
                }
                else -> {
                    result
                }
            }
        }


    }

    /*
    * method to convert the common model ShoppingCartItem
    * the list is passed to get the customAttributes if present
    * first convert each item into cartLineInput which allows
    * it to be pass to shopify to add to cart
    * */
    private fun getCartLineInputArray(list: List<ShoppingCartItem>) : List<Storefront.CartLineInput> {
        // Default line-item attributes are read through defaultAttributeConfig on each call; the
        // result is null when the config cannot be read.
        val map: HashMap<String,Any>? = context?.let { defaultAttributeConfig(it)?.first }
        return getCartLineInput(map, list)
    }
    /*
    * method to convert the common model ShoppingCartItem
    * the list is passed to get the customAttributes if present
    * first convert each item into cartLineUpdateInput which allows
    * it to be pass to shopify to update the cart
    * */
    private fun getCartLineUpdateInputArray(list: List<ShoppingCartItem>) : List<Storefront.CartLineUpdateInput> {
        // Same default-attribute source as getCartLineInputArray, applied to lines that already
        // have a cart line id.
        val map: HashMap<String,Any>? = context?.let { defaultAttributeConfig(it)?.first }
        return getCartLineUpdateInput(map, list)
    }
    /**
     * Merges an item's custom attributes with the default attribute map into the list sent with a
     * cart line. Custom attributes come first in their map order and the remaining defaults after
     * them. A hide_from_display key present in both is merged into one JSON array.
     */
    fun getAttributes(defaultAttributeViewType: HashMap<String, Any>?, shoppingCartItem: ShoppingCartItem): MutableList<Storefront.AttributeInput> {

        val attributesList = mutableListOf<Storefront.AttributeInput>()
        val defaultAttributes: HashMap<String?, Any?> = HashMap()
        if (defaultAttributeViewType != null) {
            defaultAttributes.putAll(defaultAttributeViewType)
        }

        // With no custom attributes, the result is just the defaults as strings.
        if(shoppingCartItem.customAttributes != null && shoppingCartItem.customAttributes.size > 0) {
            val customAttributes: HashMap<String, String> = shoppingCartItem.customAttributes
            val keys: Set<String> = customAttributes.keys

            //check for default attributes in the custom attributes
            for (key in keys) {
                // Parsing the custom value as a JSON array throws when it is not array text, and
                // the exception leaves this method and the cart input builders, which do not catch
                // it.
                if (!defaultAttributes.isEmpty() && defaultAttributes.containsKey(key)
                    && key.equals("hide_from_display", ignoreCase = true)) {
                    val attr =
                        JSONArray(customAttributes.get(key))
                    val defattributes =
                        defaultAttributes.get(key) as ArrayList<*>

                    for (`val` in defattributes) {
                        attr.put(`val`)
                    }

                    val enable_book_now = key
                    val enable_book_now_value: String = attr.toString()
                    attributesList.add(Storefront.AttributeInput(enable_book_now, enable_book_now_value))
                    // Removed so the loop below does not add a second hide_from_display entry.
                    defaultAttributes.remove(key)
                } else {

                    attributesList.add(Storefront.AttributeInput(key, customAttributes.get(key)))
                }
            }
        }

        // Defaults that no custom key consumed are sent as their toString form. For example, Gson
        // gives numbers as Double, so a default of 1 is sent as "1.0", and a list is sent in
        // Kotlin list form.
        if (!defaultAttributes.isEmpty()) {

            val keyset = defaultAttributes.keys
            for (key in keyset) {
                val value = defaultAttributes[key]

                try {
                    // A null default value is sent as the text "null".
                    attributesList.add(Storefront.AttributeInput(key, value.toString()))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        return attributesList
    }



    /**
     * Builds add inputs only for items that have no cart line id yet and are available for sale.
     * Each input carries the variant GID, the quantity, any selling plan and the merged
     * attributes.
     */
    private fun getCartLineInput(
        attributeHashMap: HashMap<String, Any>?,
        list: List<ShoppingCartItem>
    ): List<Storefront.CartLineInput> {
        val lineItemList = mutableListOf<Storefront.CartLineInput>()
        for (item in 0 until list.size) {

            // Items already on the server are left to getCartLineUpdateInput, so one item never
            // appears in both lists.
            if (list[item].getCartLineItemId().isNullOrEmpty() && list[item].isAvailableForSale) {
                val cartItem = list[item]
                // The variant id goes through IDutility.getEndPointwithID with the ProductVariant
                // prefix and is trimmed.
                val cartLineInput = Storefront.CartLineInput(ID(IDutility.getEndPointwithID("gid://shopify/ProductVariant/", cartItem.getVariant_id()).trim()))
                cartLineInput.quantity = cartItem.quantity
                // the selling plan is added whenever the cart item has one
                    if (list[item].getSelling_plan_id() != null && list[item].getSelling_plan_id().length > 0) {
                        // A selling plan id that already contains the SellingPlan GID prefix is
                        // used as is; any other id is passed through IDutility with that prefix
                        // first.
                        if(list[item].getSelling_plan_id().contains("gid://shopify/SellingPlan/"))
                            cartLineInput.sellingPlanIdInput = Input.value(ID(list[item].getSelling_plan_id()))
                        else
                            cartLineInput.sellingPlanIdInput =  Input.value(ID(IDutility.getEndPointwithID("gid://shopify/SellingPlan/", list[item].getSelling_plan_id())))
                    }
                val attributes = getAttributes(attributeHashMap, list[item])
                // The attributes field is left unset when nothing remains to send.
                if (attributes.isNotEmpty()) {
                    cartLineInput.attributes = attributes
                }
                lineItemList.add(cartLineInput)
            }
        }

        return lineItemList
    }
    /**
     * Builds update inputs only for items that already carry a cart line id. The quantity depends
     * on the stepper flag, buy-X-get-Y grouping and the variant's stock, and the selling plan and
     * attributes are built as for additions.
     */
    private fun getCartLineUpdateInput(
        attributeHashMap: HashMap<String, Any>?,
        list: List<ShoppingCartItem>
    ): MutableList<Storefront.CartLineUpdateInput> {
        val lineItemList = mutableListOf<Storefront.CartLineUpdateInput>()
        for (item in 0 until list.size) {
            val cartItem = list[item]
            val id = list[item].getCartLineItemId() ?: ""
            // A null line id is treated as empty, so such items are skipped.
            if (id.isNotEmpty()) {
                val input = Storefront.CartLineUpdateInput(ID(id))
                // True when some local cart group holds more than one item whose first entry has
                // this variant, as for split buy-X-get-Y lines.
                val isBuy1Get1Available = isBuy1Get1ItemPresent(list[item].getVariant_id())
                if (isBuy1Get1Available) {
                    // For these grouped lines, a quantity is set only when the stepper was used;
                    // otherwise the update carries no quantity and the server keeps its own.
                    if(list[item].isStepperClicked) {
                        val bxGyLines = list.filter { it.variant_id == list[item].variant_id }
                        val totalCount = getQuantityTotalForBxGy(bxGyLines)
                        // A variantAvailableQuantity of -1 or lower skips the stock cap.
                        // Otherwise, for buy X get Y lines, the cap applies to the combined
                        // quantity of the lines of this variant. For example, with 5 in stock and
                        // 2 on lines that were not updated, this line gets 5 - 2 = 3.
                        if (list[item].variantAvailableQuantity > -1 && totalCount  > list[item].variantAvailableQuantity) {
                            val variantCount =
                                list[item].variantAvailableQuantity - getNotUpdatedBxGyQuantity(
                                    bxGyLines
                                )
                            input.quantity = variantCount
                        } else
                            input.quantity = cartItem.getQuantity()
                    }
                } else {
                    // Single lines are capped at the variant's stock only after a stepper change.
                    // For example, a quantity of 7 with 5 available sends 5, and with -1 available
                    // it sends 7. Without a stepper change, the quantity goes unchanged.
                    if(list[item].isStepperClicked) {

                        // variantAvailableQuantity is filled from the server line in
                        // setShoppingCartItemData.
                        if (list[item].variantAvailableQuantity > -1 && list[item].getQuantity() > list[item].variantAvailableQuantity)
                            input.quantity = list[item].variantAvailableQuantity
                        else
                            input.quantity = cartItem.getQuantity()
                    }
                    else
                        input.quantity = cartItem.getQuantity()
                }
                    // Selling plan handling matches getCartLineInput: a full GID is kept, a bare
                    // id is prefixed through IDutility.
                    if (list[item].getSelling_plan_id() != null && list[item].getSelling_plan_id().length > 0) {
                        if(list[item].getSelling_plan_id().contains("gid://shopify/SellingPlan/"))
                            input.sellingPlanIdInput = Input.value(ID(list[item].getSelling_plan_id()))
                        else
                            input.sellingPlanIdInput =  Input.value(ID(IDutility.getEndPointwithID("gid://shopify/SellingPlan/", list[item].getSelling_plan_id())))
                    }



                val attributes = getAttributes(attributeHashMap, list[item])
                if (attributes.isNotEmpty()) {
                    input.attributes = attributes
                }
                lineItemList.add(input)
            }

        }
        return lineItemList
    }


    /**
     * Builds the order summary rows: subtotal, an optional extra-price row, total and an optional
     * tax row. Items with a null or empty list give zero rows. Any exception is caught and the
     * rows built so far are returned.
     */
    fun handleOrderDetailRequest(rawCartList: ArrayList<ShoppingCartItem>?): ArrayList<OrderDetailsItemModel> {

        val arrayList = ArrayList<OrderDetailsItemModel>()
        try {
            arrayList.clear()

            val ordersubtotal = OrderDetailsItemModel()
            val ordertotal = OrderDetailsItemModel()
            val ordertaxAmount =
                OrderDetailsItemModel()
            ordersubtotal.name = mContext.getString(AppResources.StringIds.subtotalLabel)
            ordertotal.name = mContext.getString(AppResources.StringIds.totalLabel)
            ordertotal.setIsAdd(false)
            ordersubtotal.setIsAdd(true)

            ordertaxAmount.setIsAdd(true)

            var subTotal = 0f
            var taxAmount = 0f
            var totalNumber = 0f
            var extraPrice = 0f

            // Items whose variant is not found in their product's variant list add nothing to the
            // sums.
            if (rawCartList != null && rawCartList.size > 0) {
                for (item in 0 until rawCartList.size) {
                    val product = rawCartList[item].getProduct()
                    val variant = utility
                        ?.getVariantByVariantId(rawCartList[item].getVariant_id(), rawCartList[item].getProduct().getVariantList())
                    if (variant != null) {

                        // The array order is [discount, compare-at total, selling total, linked
                        // extra], so subTotal sums discounts, totalNumber compare-at totals and
                        // taxAmount selling totals. For example, 2 units at price 8 with original
                        // 10 give [4, 20, 16, 0].
                        val values = calculateTotalAndDiscountForOrderDetails(rawCartList[item], variant, product!!)
                        subTotal += values[0]
                        totalNumber += values[1]
                        taxAmount += values[2]
                        extraPrice += values[3]

                    }
                }

                // Discount allocations from the cart held by sdkUtility, or the stored Cart
                // discount, are added to the summed discount before the rows are built.
                subTotal = (subTotal + getExternalDiscountApplied())
                addOrderDetailsItem(subTotal, totalNumber, taxAmount, extraPrice, ordersubtotal, ordertotal, arrayList, ordertaxAmount)


            } else {

               // The subtotal and total rows are added with amounts of 0, and no tax or extra
               // rows.
               displayEmptyShoppingCartOrderDetails(ordersubtotal, ordertotal, arrayList)

            }
        } catch (e: Exception) {
            // Errors from any step, such as a bad subscription price in fetchSubscriptionDiscount,
            // end here with the list as built so far.
            e.printStackTrace()
        }

        return arrayList
    }

    /**
     * Fills and appends the rows in order: subtotal, extra price when positive, total, then tax
     * unless hidden. Continuing the example above, the subtotal row shows max(20, 16) = 20 and the
     * total row shows 4.
     */
    private fun addOrderDetailsItem(
        subTotal: Float,
        totalNumber: Float,
        taxAmount: Float,
        extraPrice: Float,
        ordersubtotal: OrderDetailsItemModel,
        ordertotal: OrderDetailsItemModel,
        arrayList: ArrayList<OrderDetailsItemModel>,
        ordertaxAmount: OrderDetailsItemModel
    ) {
        // The subtotal row shows the larger of totalNumber and taxAmount, while the row taken off
        // it (labelled as the discount) shows subTotal.
        if (totalNumber > taxAmount) {
            ordersubtotal.amount = totalNumber
        } else {
            ordersubtotal.amount = taxAmount
        }
        // The total row takes the summed discount, including the external discount added by the
        // caller.
        ordertotal.amount = subTotal
        arrayList.add(ordersubtotal)
        // setExtraPriceOrderModel is called only with a positive amount, so the extra row always
        // has its label set.
        if(extraPrice > 0f) {
            val extra_price = setExtraPriceOrderModel(extraPrice)
            arrayList.add(extra_price)
        }
        arrayList.add(ordertotal)

        // The preference hide_tax_manually_on_cart, default false, suppresses the tax row when
        // true.
        val hideTaxManually =  mainSharedPreferences!!.getBoolean("hide_tax_manually_on_cart",false)

        if(!hideTaxManually)
            createTotalTaxAmountForOrderDetails(ordertaxAmount, arrayList)


    }

    /**
     * Works out one item's figures for the summary. Prices are multiplied by quantity, and the
     * discount comes from the line's own discounted amount, a compare-at difference or the
     * subscription price, in that order of precedence.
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
        // calculateExtraDiscount is called with 0 and 0, so the first value is non-zero only when
        // line_item_discounted_amount is present. The second value is the sum of linked product
        // prices.
        val productDiscount = productModelDiscount.first
        val extraAmount = productModelDiscount.second

        // A line-level discount replaces the subscription discount; failing that, a compare-at
        // difference replaces it. For example, price 10, subscription price 8 and quantity 3 give
        // 6, but with an original price of 12 the result is 36 - 30 = 6 from the compare-at rule
        // instead.
        if (productDiscount > 0.0f) {
            shopifyBlockDiscount = productDiscount
        } else if (compareAmount > totalAmount) {
            shopifyBlockDiscount = (compareAmount - totalAmount)
        }
        // The array order must stay in step with the indexes read in handleOrderDetailRequest.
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

    /**
     * Adds a tax row only when LocalCart's totalTaxAmount, set from the last cart merge, is
     * positive; a null or zero tax adds nothing.
     */
    private fun createTotalTaxAmountForOrderDetails(
        item: OrderDetailsItemModel,
        orderDetails: ArrayList<OrderDetailsItemModel>
    ) {
        item.name = mContext.getString(AppResources.StringIds.totalTaxLabel)
        // totalTaxAmount is written by updateInLocalCartAndDB from the cart's totalTaxAmount.
        val totalTax = localCart?.totalTaxAmount
        totalTax?.let {
            if (it.toFloat() > 0) {
                item.amount = it.toFloat()
                orderDetails.add(item)
            }
        }
    }

    /**
     * Builds the extra-price row; for a non-positive amount it returns an unlabelled model with no
     * amount set.
     */
    private fun setExtraPriceOrderModel(extraPriceCalculated: Float): OrderDetailsItemModel {

        val extraPrcieModel = OrderDetailsItemModel()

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
        // Returns 0 unless the item has a selling plan id and a subscription string.
        var shopifyBlockDiscount = 0.0f
        // subscriptionString is read as a JSON object whose "price" is parsed as a float.
        // Malformed JSON or a non-numeric price throws to the caller.
        if (item.selling_plan_id != null && item.selling_plan_id.isNotEmpty() && item.subscriptionString.isNotEmpty()) {
            val jsonObject = JSONObject(item.subscriptionString)
            val subscriptionPrice = jsonObject.getString("price").toFloat()
            val sellingPricePerQty = matchedVariant?.price ?: 0.0f
            // Per-unit difference between the variant price and the subscription price, times
            // quantity. For example, 10 and 8.5 with quantity 2 give 3. A subscription price above
            // the variant price gives a negative value.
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
        // local starts as the passed discount and default as the passed total; they are returned
        // as the pair's first and second values.
        var local: Float = shopifyBlockDiscount
        var default: Float = totalAmount

        var customAttribute: LinkedHashMap<String, String>? = item.customAttributes
        val filteredCustomAttributes = LinkedHashMap<String, String>()
        if (customAttribute != null) {
            // The exclusion key is taken from the item's own product and compared as one key name
            // ignoring case, as in getProductIDsList.
            if (matchedProduct.excludeProperties != null && !TextUtils.isEmpty(item.product.excludeProperties)) {
                val excludeProperties = item.product.excludeProperties
                for ((key, value) in customAttribute) {
                    if (!excludeProperties.equals(key, true)) {
                        filteredCustomAttributes[key] = value
                    }
                }
                customAttribute = filteredCustomAttributes
            }
            try {
                // Adds price times qty for each linked product that has a non-empty product_id and
                // a non-null price. For example, [{price "5", qty "2"}, {price "3", qty "1"}] adds
                // 13.
                if (customAttribute.containsKey("pa_linked_products")) {
                    val linkedProducts = customAttribute["pa_linked_products"]
                    val linkedProductsJson = JSONArray(linkedProducts)
                    for (index in 0..linkedProductsJson.length() - 1) {
                        val linkedObject = linkedProductsJson.getJSONObject(index)
                        if (!TextUtils.isEmpty(linkedObject.getString("product_id"))
                            && !linkedObject.isNull("price")
                        ) {
                            val priceStr = linkedObject.getString("price")
                            // qty is read with getString, so a linked entry without qty throws;
                            // the catch keeps what was summed so far and skips the discount step
                            // below.
                            val quantity = linkedObject.getString("qty")

                            if (!TextUtils.isEmpty(priceStr)) {
                                default += priceStr.toFloat() * quantity.toFloat()
                            }
                        }
                    }
                }

                // A per-unit discounted amount times the item quantity replaces the passed
                // discount: "1.5" with quantity 4 gives 6.
                if (customAttribute.containsKey("line_item_discounted_amount")) {
                    val discountedAmountStr = customAttribute["line_item_discounted_amount"]
                    if (!TextUtils.isEmpty(discountedAmountStr)) {
                        local = (discountedAmountStr!!.toFloat() * item.quantity)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        return Pair(local, default)
    }

    /**
     * Sums every discount allocation on every line of the cart held by sdkUtility. Only when there
     * is no such cart, or it has no lines, does it use the static Cart discount amount, and then
     * only if that discount is marked applicable.
     */
    private fun getExternalDiscountApplied(): Float {
        var externalDiscount = 0f
        val cart = sdkUtility?.getCart()
        // A cart that has lines but no allocations returns 0 and does not fall back to the stored
        // discount.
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
            // The amount string is parsed with toFloat, so a non-numeric amount throws to the
            // caller.
            externalDiscount = Cart.getDiscount().amount.toFloat()
        }
        return externalDiscount
    }

    /**
     * Reads the default attribute settings from the init JSON stored in encrypted preferences. It
     * returns null when there is no JSON, the error field is not 0, or parsing fails. It returns a
     * pair of nulls when the settings have no default attribute block, and otherwise the line-item
     * and order attribute maps.
     */
    private fun defaultAttributeConfig(context: Context): Pair<LinkedHashMap<String, Any>?, LinkedHashMap<String, String>?>? {
        val mEncryptedPrefs =
            EncryptedPrefs(context, context.packageName)
        val jsonDataString = context.getResources().getString(StringKeys.initDataKey)
        // The key name comes from the StringKeys.initDataKey resource; an empty default means no
        // stored JSON.
        var jsonData = mEncryptedPrefs.getString2(jsonDataString, "")

        try {
            if (jsonData.isNotEmpty()) {

                // Parsed only once per service instance; later calls reuse the cached model even
                // if the stored JSON changes.
                this.initJsonModel = initJsonModel ?: gson.fromJson(jsonData, InitModel::class.java)
                // Both a null error and a non-zero error fall through to the final return null.
                if (initJsonModel?.error != null && initJsonModel?.error == 0) {
                    val attrs = initJsonModel?.getApp()?.getDependencyJSON()?.getEComm()?.getSettings()
                        ?.getGlobal()?.getDefaultAttribute()
                    if (attrs != null) {

                        // The same LinkedHashMap<String, Any> type is used to parse both the
                        // line-item and the order attribute maps.
                        val attributeAppType = object : TypeToken<LinkedHashMap<String, Any>>() {}.type
                        val lineItemAttributesMap = attrs.getLineItemAttributes()?.let {
                            gson.fromJson<LinkedHashMap<String, Any>>(
                                it.toString(),
                                attributeAppType
                            )
                        }
                        val orderAttributesMap = attrs.getOrderAttributes()?.let {
                            gson.fromJson<LinkedHashMap<String, String>>(
                                it.toString(),
                                attributeAppType
                            )
                        }

                        // Either map is null when its part is missing from the settings.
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
        // Also reached when the JSON is empty or the model carries an error.
        return null
    }

    /**
     * Merges a server cart into LocalCart and the database. It copies ids and totals, moves every
     * synced item into the not-synced map, and converts the cart lines into items keyed by unique
     * id. It then starts the database sync, waits a fixed time, reloads the local maps from the
     * database, and splits the converted items into synced and not-synced groups.
     */
    private fun updateInLocalCartAndDB(cart: Cart?) {
        localCart?.let {

            // The first cart id stays in LocalCart; later carts only update the preference and the
            // logger value.
            if (it.cartID.isNullOrEmpty()) {
                it.cartID = cart?.id
            }
            Logger.setValue("cartId", cart?.id)
            it.checkoutUrl = cart?.checkOutUrl
            it.cartTotal = cart?.totalPrice?.toDouble()
            it.subTotalAmount = cart?.subtotalPrice?.toDouble()
            it.totalTaxAmount = cart?.totalTaxAmount?.toDouble()
            it.buyerIdentityCountryCode = cart?.buyerIdentityCountryCode

            // Moving synced items into the not-synced map lets convertCartToShoppingCartItemList
            // find the previous item for any key in one map. The !! throws when syncedCartItems is
            // null.
            it.notSyncedCartItems?.putAll(it.syncedCartItems!!)
            // Emptied here; updateDataToLocalCart refills it from the converted server lines.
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
            // fetchAllItemsFromDBToLocalCart returns the same LocalCart instance, or null when
            // reading the database failed, in which case the converted items are not applied.
            if (tempLocalCart != null) {
                updateDataToLocalCart(items, tempLocalCart!!)
            }
        }
    }

    /**
     * Launches the sync and returns at once; the only pause before the database is read back is
     * the sleep in updateInLocalCartAndDB.
     */
    private fun addDataToDB(cart: Cart?) {
        scope.launch {
            val cartLinesIdMap = HashMap<String, Int>()
            // Sync and availability flags are reset for every row before the lines are written
            // back.
            dataHelper?.resetCartSyncAndAvailability()
            val lineItemCount = cart?.lineItems?.size!!
            // For a cart with no lines, only the reset above happens and the stored cart line ids
            // are kept; a null cart or line list throws inside the launched job.
            if (lineItemCount <= 0) return@launch
            // Line ids are cleared only when the cart has lines, so the insert and update steps
            // can assign them again.
            dataHelper?.resetCartLineItemIds()
            // Each step is launched in the service scope and awaited before the next one
            var job = scope.launch { syncCartLines(cart, cartLinesIdMap) }
            // The same cartLinesIdMap is passed to both the insert and the update step, which is
            // why they run one after the other.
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

    /**
     * Passes this service and the shared map to insertCartLines.
     */
    private suspend fun syncCartLines(cart: Cart, localQuantityMap: HashMap<String, Int>) {
        insertCartLines(cart, this, localQuantityMap)
    }

    private suspend fun syncCartItems(cart: Cart, localQuantityMap: HashMap<String, Int>) {
        updateCartLines(cart, this, localQuantityMap)
    }

    private suspend fun removeUnavailableItems() {
        clearAll(this)
    }

    /**
     * The matchDiscount overload that takes a Ref writes its result into response.element; null is
     * returned if it writes nothing.
     */
    private suspend fun fetchDiscountResponse(requestJsonObject: JSONObject, url: String): JSONObject? {
        val response = Ref.ObjectRef<JSONObject>()
        matchDiscount(response, this, requestJsonObject, url)
        return response.element
    }

    //Removes default attributes
    internal fun removeDefaultAttributes(lineItem: CartLineItem): LinkedHashMap<String, String> {
        // Null config means no defaults are known, so an empty map is used and every attribute is
        // kept.
        val defaults: Pair<LinkedHashMap<String, Any>?, LinkedHashMap<String, String>?>? =
            defaultAttributeConfig(mContext)
        // When the config gives a pair of nulls, the map here is null and the loop below is
        // skipped.
        val defaultAttributeMap: LinkedHashMap<String, Any>? =
            if (defaults != null) defaults.first else LinkedHashMap<String, Any>()
        val lineItemAttributeMap: LinkedHashMap<String, String> =
            LinkedHashMap<String, String>()

        //Make a copy of original custom attributes
        lineItemAttributeMap.putAll(lineItem.customAttributes)

        // Works on a copy, so the line item's own customAttributes stay unchanged.
        if (defaultAttributeMap != null) {
            // Each default key is removed from the copy, except hide_from_display, which only
            // loses the default names. For example, a line value ["_a","_b"] with default ["_b"]
            // becomes ["_a"], and the key is dropped when nothing is left.
            defaultAttributeMap.keys.forEach { key: String ->
                if (key.equals("hide_from_display", ignoreCase = true)) {
                    val hideFromDisplayType: Type = object : TypeToken<ArrayList<String>>() {}.type
                    val hideFromDisplayList: ArrayList<String> =
                        gson.fromJson(
                            JSONArray(lineItemAttributeMap["hide_from_display"]).toString(),
                            hideFromDisplayType
                        )
                    val hideAttributeList: ArrayList<String> =
                        defaultAttributeMap[key] as ArrayList<String>
                    // The line's hide_from_display value is parsed as a JSON array; the whole
                    // method runs uncaught, so unparseable text throws to the caller.
                    hideFromDisplayList.removeAll(hideAttributeList.toSet())
                    if (hideFromDisplayList.size > 0) {
                        lineItemAttributeMap[key] = JSONArray(hideFromDisplayList).toString()
                    } else lineItemAttributeMap.remove(key)
                } else if (lineItemAttributeMap.containsKey(key)) lineItemAttributeMap.remove(key)
            }
        }
        return lineItemAttributeMap
    }



    /**
     * Turns each server line into a ShoppingCartItem grouped by its unique id. The previous local
     * item for the same id, with a matching discount state, supplies the quantity used when the
     * line is not available for sale.
     */
    private fun convertCartToShoppingCartItemList(cart: Cart?, localCartMap2: LinkedHashMap<String, List<ShoppingCartItem>>): LinkedHashMap<String, List<ShoppingCartItem>> {
        val cartMap = LinkedHashMap<String, List<ShoppingCartItem>>()
        // The !! throws for a null cart or null line list; an empty list returns an empty map.
        if (cart?.lineItems?.size!! > 0) {
            val lineItems = cart.lineItems
            if (lineItems != null) {
                for (cartLineItem in lineItems) {
                    // Also stores the attributes without defaults on the line's
                    // tempCustomAttributes, which setShoppingCartItemData reads a few lines below,
                    // so this call must come first.
                    val line_item_unique_id = generateCartLineItemUniqueID(cartLineItem)
                    val previousLineItems : ShoppingCartItem
                    // Without a previous item, a new blank ShoppingCartItem stands in.
                    if (localCartMap2.containsKey(line_item_unique_id)){
                        val prevCartMapList = localCartMap2[line_item_unique_id]!!
                        previousLineItems = getPreviousShoppingCartItem(prevCartMapList,cartLineItem)
                    } else previousLineItems = ShoppingCartItem()
                    // Counted from the previous local map before the new item is added, so the
                    // comparison below sets old against new for the same key.
                    val oldCount = CartItemUtils.getCartLineCount(localCartMap2,line_item_unique_id)
                    val shoppingCartItem = setShoppingCartItemData(previousLineItems,cartLineItem,line_item_unique_id)

                    // Lines with the same unique id, for example discounted and undiscounted
                    // splits of one variant, are collected under one key in server order.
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
                        // While the new map holds fewer entries for this key than the previous
                        // one, every collected item's availQuantity is set to the current line's
                        // quantity.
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

    /**
     * Decides which converted groups become synced. A group that was already not-synced and
     * contains an item unavailable for sale with availQuantity 0 goes back to the not-synced map.
     * All other groups become synced, and leftover not-synced groups are then checked by
     * parseNotAvailableItems.
     */
    private fun updateDataToLocalCart(cartMap: LinkedHashMap<String, List<ShoppingCartItem>>, localCart: LocalCart){
        // Blocks the calling thread for 100 ms before touching the maps.
        Thread.sleep(100)
        val notSanitizedItems = LinkedHashMap<String, List<ShoppingCartItem>>()
        val prevNotSynced = localCart.notSyncedCartItems!!
        val prevSynced = localCart.syncedCartItems!!
        // Cleared here, and the database reload in the caller may already have filled it, so the
        // synced map ends up holding only groups from this server cart.
        prevSynced.clear()
        val cartMapCopy = LinkedHashMap<String, List<ShoppingCartItem>>()
        cartMapCopy.putAll(cartMap)
        // Iterates over a copy because matching groups are removed from cartMap inside the loop.
        for (items in cartMapCopy.entries) {
            if (prevNotSynced.containsKey(items.key)) {
                val listCartItem = items.value as java.util.ArrayList<ShoppingCartItem>
                for (item in listCartItem) {
                    // One such item is enough to move its whole group; the group replaces the
                    // not-synced entry for that key.
                    if (!item.isAvailableForSale && item.availQuantity == 0) {
                        prevNotSynced[item.line_item_unique_id] = cartMap[item.line_item_unique_id] as java.util.ArrayList<ShoppingCartItem>
                        cartMap.remove(item.line_item_unique_id)
                        break
                    }
                }
            }
        }
        // Every group still in cartMap is now synced.
        prevSynced.putAll(cartMap)
        val newNotSyncedList = localCart.notSyncedCartItems!!

        // A key kept as synced is removed from the not-synced map, so a key sits in only one of
        // the two maps.
        for (sync_items in cartMap.entries) {
            if (newNotSyncedList.containsKey(sync_items.key))
                newNotSyncedList.remove(sync_items.key)
        }

        // The copy is what parseNotAvailableItems walks and edits; its result is written back into
        // the not-synced map.
        notSanitizedItems.putAll(newNotSyncedList)
        parseNotAvailableItems(notSanitizedItems, newNotSyncedList)
    }

    /**
     * Classifies each leftover not-synced item. Quantity 0 deletes its row and marks the key for
     * removal. availQuantity 0, meaning the server line is unavailable, only marks it unsynced.
     * Anything else was not returned by the server, so it is marked not available, saved that way
     * and stripped of its cart line id.
     */
    private fun parseNotAvailableItems(cartItems: LinkedHashMap<String, List<ShoppingCartItem>>, notSyncedItems: LinkedHashMap<String, List<ShoppingCartItem>>) {
        val itemsToRemove: java.util.ArrayList<String> = java.util.ArrayList()
        for (key in cartItems.keys) {
            val lineItems = cartItems[key]
            if (lineItems != null) {
                for (item in lineItems) {
                    // Deleted from the database right away; the key is taken out of cartItems
                    // after the loop.
                    if (item.quantity == 0) {
                        itemsToRemove.add(key)
                        dataHelper?.deleteCartItem(item)
                    } else if (item.availQuantity == 0) {
                        // Kept as it is apart from the sync flag, with its quantity restored in
                        // setShoppingCartItemData.
                        item.isSync = 0
                    } else {
                        // These items now meet isNotAvailableProduct's test: not on Shopify and
                        // with an empty line id.
                        item.isSync = 0
                        item.isAvailableForSale = false
                        dataHelper?.updateProductAvailability(item.product.product_id, item.variant_id, gson.toJson(item.product), item.isAvailableForSale, item.customAttributes)
                        item.isItemAvailableOnShopify = false
                        item.availQuantity = -1
                        // With no line id, the next getCartLineInput sends the item as a new line
                        // again if it becomes available for sale.
                        item.cartLineItemId = ""
                    }
                }
            }
        }
        for (key in itemsToRemove) {
            if (cartItems.containsKey(key))
                cartItems.remove(key)
        }

        if(notSyncedItems!=null) {
            notSyncedItems.putAll(cartItems)
        }
    }

    /**
     * Only the first user error is stored; an empty list leaves any earlier error in place.
     */
    private fun updateErrorInLocalCart(userErrors: List<Storefront.CartUserError>) {
        localCart?.let {
            // A null localCart ignores the errors.
            if (userErrors.size > 0) {
                it.setUserError(UserErrors(userErrors[0].code, userErrors[0].message,
                        userErrors[0].field))
            }
        }
    }

    /**
     * Builds the key that groups server lines with local items: the variant id and selling plan id
     * without their GID prefixes, the attributes left after removeDefaultAttributes, no delivery
     * id, and the excluded_attributes preference.
     */
    private fun generateCartLineItemUniqueID(item: CartLineItem): String {
        // Side effect relied on by setShoppingCartItemData, which copies tempCustomAttributes into
        // the new item's customAttributes.
        item.tempCustomAttributes = removeDefaultAttributes(item)
        val customAttributes = item.tempCustomAttributes
        return CartItemUtils.buildUniqueId(item.variantId.replace("gid://shopify/ProductVariant/", ""),customAttributes,null,item.sellingPlanId.replace("gid://shopify/SellingPlan/",""),sharedPreferenceUtility?.getString(mContext,mContext.packageName,"excluded_attributes", null))
    }

    /**
     * Returns the first local item whose discount state matches the server line: both without
     * discount details, or both with them. Otherwise it returns a new blank item.
     */
    private fun getPreviousShoppingCartItem(shoppingCartItemsList: List<ShoppingCartItem>, cartLineItem: CartLineItem): ShoppingCartItem {
        for ((index, shoppingCartItem) in shoppingCartItemsList.withIndex()) {
            // An item with details but an empty detail list matches neither case.
            if (shoppingCartItem.cartLineDetailsModel == null && cartLineItem.cartDiscountAllocations.size==0) {
                return shoppingCartItemsList[index]
            } else if (shoppingCartItem.cartLineDetailsModel != null &&
                shoppingCartItem.cartLineDetailsModel.size>0 &&
                cartLineItem.cartDiscountAllocations!=null &&
                cartLineItem.cartDiscountAllocations.size>0) {
                return shoppingCartItemsList[index]
            }
        }
        // No match among the local items for this key.
        return ShoppingCartItem()
    }

    /**
     * Looks in the synced map first and then in the not-synced map, and returns the product of the
     * first item under the key. The !! throws when localCart or either map is null.
     */
    private fun getProductByUniqueID(line_item_unique_id: String): ProductModel? {
        val syncedCartItems = localCart?.syncedCartItems
        val unsyncedCartItems = localCart?.notSyncedCartItems
        // A key present in the synced map with an empty list returns null without checking the
        // not-synced map.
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

    /**
     * Creates a new item from a server line. Quantity, line id, selling plan, stock, availability
     * and discount details come from the line; the product comes from local data or a fetch. An
     * item not available for sale keeps the previous local quantity.
     */
    private fun setShoppingCartItemData(prevItems: ShoppingCartItem, cartLineItem: CartLineItem, line_item_unique_id: String): ShoppingCartItem {
        // Quantity of the matched previous item, kept only for lines that are not available for
        // sale.
        val prevQuantity : Int = prevItems.quantity
        val shoppingCartItem = ShoppingCartItem()
        shoppingCartItem.line_item_unique_id = line_item_unique_id
        shoppingCartItem.quantity = cartLineItem.quantity
        shoppingCartItem.availQuantity = -1
        if (cartLineItem.customAttributes != null && cartLineItem.customAttributes.size>0) {
            // tempCustomAttributes holds all of the line's attributes, while customAttributes
            // receives the copy without defaults set by generateCartLineItemUniqueID.
            shoppingCartItem.tempCustomAttributes = LinkedHashMap(cartLineItem.customAttributes)
            shoppingCartItem.customAttributes = cartLineItem.tempCustomAttributes
        }

        val utils = Utils(context)
        // Discount allocations are parsed from the list's toString text as a JSON array;
        // has_discount_allocation becomes 1 or 0 to match.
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
        // The plan name is the optString of planName in the subscription JSON, or "" without a
        // subscription string.
        shoppingCartItem.selling_plan_name = if (TextUtils.isEmpty(cartLineItem.subscriptionString)) "" else JSONObject(cartLineItem.subscriptionString).optString("planName")
        shoppingCartItem.variantAvailableQuantity = cartLineItem.variantQuantityAvailable
        shoppingCartItem.isAvailableForSale = cartLineItem.availableForSale
        // The ProductVariant prefix is removed ignoring case. The selling plan id above is stored
        // exactly as the line gives it.
        shoppingCartItem.variant_id = cartLineItem.variantId.replace("gid://shopify/ProductVariant/", "", true)

        setProductVariantData(shoppingCartItem, cartLineItem, line_item_unique_id)

        // Items not available for sale get availQuantity 0, keep the previous quantity and stay unsynced
        shoppingCartItem.isSync = 1
        // A line not available for sale gets availQuantity 0 and the previous quantity, and stays
        // unsynced; updateDataToLocalCart uses the 0 to move its group back to the not-synced map.
        if (!cartLineItem.availableForSale) {
            shoppingCartItem.availQuantity = 0
            shoppingCartItem.quantity = prevQuantity
            shoppingCartItem.isSync = 0
        } else shoppingCartItem.availQuantity = -1

        return shoppingCartItem
    }

    /**
     * Fills the item's product from local data, or by a blocking fetch when none is found. It then
     * overwrites the matching variant's id, price and title, and the product's id, title and
     * image, with the values from the server line.
     */
    private fun setProductVariantData(shoppingCartItem: ShoppingCartItem, cartLineItem: CartLineItem, line_item_unique_id: String) {
        // Found by unique id among the current local items.
        shoppingCartItem.product = getProductByUniqueID(line_item_unique_id)
        if (shoppingCartItem.product == null) {
            // Blocks the current thread until the overload that takes a Ref has tried to fill the
            // product.
            runBlocking {
                setProductVariantData(Ref.ObjectRef<ShoppingCartItem?>(), shoppingCartItem, cartLineItem)
            }
        }

        // product_type_new always follows the server line's product type once a product exists.
        if (shoppingCartItem.product != null)
            shoppingCartItem.product.product_type_new = cartLineItem.productType

        val product = shoppingCartItem.product
        var variant = Variant()
        product?.also {
            if (shoppingCartItem.product.variantList != null && shoppingCartItem.product.variantList.size > 0) {
                // The variant is matched ignoring case, with the ProductVariant prefix stripped
                // from the line's id.
                val matchingVariants = shoppingCartItem.product?.variantList!!.filter {
                    it?.variants_Id.equals(cartLineItem.variantId.replace("gid://shopify/ProductVariant/", ""), true)
                }
                if (matchingVariants.isNotEmpty())
                    variant = matchingVariants[0]
                variant.also { it ->
                    it.variants_Id = cartLineItem.variantId.replace("gid://shopify/ProductVariant/", "")
                    // The server line's price replaces the local variant price, so later summaries
                    // use the cart's price.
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
            // Image info is replaced only when the line has one.
            cartLineItem.imageInfo?.let {
                shoppingCartItem.product.imageInfo = cartLineItem.imageInfo
            }
        }
        shoppingCartItem.product = product
    }

    // Removes the not-synced items flagged for removal, then returns all synced and not-synced cart items
    fun getShoppingCartSanatizedItems(): ArrayList<ShoppingCartItem> {
        // Removes not-synced items that filterAvailableItems does not return, both from the local
        // cart and through CartItemUtils. It then returns every synced item followed by every
        // remaining not-synced item.
        val shoppingCartItemsList = ArrayList<ShoppingCartItem>()

        // Reads the singleton again rather than the field.
        val localCart = LocalCart.getInstance()
        val syncedItems = localCart?.syncedCartItems?.values?.toMutableList()
        // Lists are copied so the items removed below do not change the collection being filtered.
        val unsyncedItems = localCart?.notSyncedCartItems?.mapValues { it.value.toMutableList() }

        // Blocks the caller until filterAvailableItems returns; removal is by ShoppingCartItem
        // equality against its result.
        val itemsToRemove = runBlocking {
            val availableItems = filterAvailableItems(unsyncedItems, this@CartService)
            unsyncedItems?.values?.flatten()?.filter { it !in availableItems } ?: emptyList()
        }

        // CartItemUtils.removeFromCart is called with an empty string as its last argument for
        // each such item.
        for (items in itemsToRemove) {
            CartItemUtils.removeFromCart(localCart,items,"")
        }

        // Read after the removals, so only remaining not-synced groups are added.
        val notSyncedValues = localCart?.notSyncedCartItems?.values
        if(notSyncedValues != null &&  syncedItems != null)
            // Not-synced groups are appended after the synced groups, so the result keeps that
            // order.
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
        // Returns synced and not-synced items together, skipping any item whose product has a type
        // set, such as items from the typed branch of getShoppingCartItem.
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
                    // The same product_type null test decides which database rows
                    // fetchAllItemsFromDBToLocalCart groups into the local maps.
                    if (item.product.product_type==null){
                        shoppingCartItemsList.add(item)
                    }
                }
            }
        }
        return shoppingCartItemsList
    }

    /**
     * Sends a cart-viewed event with the cart id from the bundle, or "" when it is absent, and
     * logs the whole bundle as view_cart; any exception is printed and dropped.
     */
    fun sendCartViewedAnalytics(bundle: Bundle) {
        try {
            val map = LinkedHashMap<String, Any>()
            map[mContext.getString(AppResources.StringIds.ev_param_cart_id)] = bundle.getString(mContext.getString(AppResources.StringIds.ev_param_cart_id), "")
            val jsonObject = JSONObject()
            jsonObject.put(mContext.getString(AppResources.StringIds.ev_param_type), mContext.getString(AppResources.StringIds.ev_type_cart))
            jsonObject.put(mContext.getString(AppResources.StringIds.ev_param_event_name), mContext.getString(AppResources.StringIds.ev_cart_viewed))
            plobalFunctions.trackEvent(mContext.getString(AppResources.StringIds.ev_cart_viewed), map)
            // The caller's bundle is logged unchanged.
            plobalFunctions.logFirebaseEvent("view_cart",bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Logs a failed cart call as the named event. The bundle carries the cart id, user error code
     * and fields, the error message as strings, and the error code as an int. Failures are printed
     * and dropped.
     */
    fun sendCartAPIFailed(eventName: String, cartId: String, userErrorsCode: String, userErrorsFields: String,errorCode: Int, errorMsg: String) {
        try {
            val map = mutableMapOf<String, Any>()
            map[mContext.getString(AppResources.StringIds.ev_param_cart_id)] = cartId
            map[mContext.getString(AppResources.StringIds.ev_param_user_errors_code)] = userErrorsCode
            map[mContext.getString(AppResources.StringIds.ev_param_user_errors_fields)] = userErrorsFields
            map[mContext.getString(AppResources.StringIds.ev_param_error_code)] = errorCode
            map[mContext.getString(AppResources.StringIds.ev_param_error_message)] = errorMsg

            val bundle = Bundle()
            bundle?.putString(mContext.getString(AppResources.StringIds.ev_param_cart_id), cartId)
            bundle?.putString(mContext.getString(AppResources.StringIds.ev_param_user_errors_code), userErrorsCode)
            bundle?.putString(mContext.getString(AppResources.StringIds.ev_param_user_errors_fields), userErrorsFields)
            bundle?.putInt(mContext.getString(AppResources.StringIds.ev_param_error_code), errorCode)
            bundle?.putString(mContext.getString(AppResources.StringIds.ev_param_error_message), errorMsg)


            val jsonObject = JSONObject()
            jsonObject.put(mContext.getString(AppResources.StringIds.ev_param_type), mContext.getString(AppResources.StringIds.ev_type_cart))
            jsonObject.put(mContext.getString(AppResources.StringIds.ev_param_event_name), eventName)
            // Only the bundle is logged; the map and JSON object built above are not passed on.
            plobalFunctions.logFirebaseEvent(eventName, bundle)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Rebuilds LocalCart's id and both item maps from the database. Rows are grouped by cart key,
     * and only rows whose product has no type are kept, split by isSync. It returns the same
     * LocalCart, or null if anything throws.
     */
    fun fetchAllItemsFromDBToLocalCart(): LocalCart? {
        var cart: LocalCart? = null
        try {
            // CartItemUtils.updateLocalCart is called on the shared cart before the rows are read.
            CartItemUtils.updateLocalCart(localCart)
            // Blocks the caller for the database read; a result that is not an ArrayList throws
            // ClassCastException and ends in the silent catch.
            val mShoppingCartItems = runBlocking { dbRepository.getCartItems() as ArrayList<ShoppingCartItem> }
            // fetch all the items from db

            val cartID = sharedPreferenceUtility?.getString(mContext, mContext.packageName, mContext.resources.getString(AppResources.StringIds.pref_cart_id), "")
            // The excluded_attributes preference, which may be null, goes into each key so keys
            // match those built by addItem and fetchShoppingCartItem.
            val excludedProps = sharedPreferenceUtility?.getString(mContext, mContext.packageName, "excluded_attributes", null)
            val syncedCartItems: MutableMap<String, MutableList<ShoppingCartItem>> = mutableMapOf()
            val notSyncedCartItems: MutableMap<String, MutableList<ShoppingCartItem>> = mutableMapOf()

            // group the items by cart key into synced and not synced maps
            for (shoppingCartItem in mShoppingCartItems) {
                 val variantId = shoppingCartItem.getVariant_id()
                // Key from the variant id, custom attributes and selling plan with no delivery id;
                // rows with the same key share one list.
                val cartKey = CartItemUtils.buildCartKey(
                    variantId,
                    shoppingCartItem.getCustomAttributes(),
                    deliveryId = null,
                    sellingPlanId = shoppingCartItem.getSelling_plan_id(),
                    excludedProps = excludedProps
                )

                // Rows with a product type are left out of both maps.
                if (shoppingCartItem.getProduct().getProduct_type() == null) {
                    shoppingCartItem.line_item_unique_id = cartKey
                    // isSync 1 puts the row in the synced map; any other value puts it in the
                    // not-synced map.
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
            // The cart id comes from pref_cart_id, or "" when it is not stored.
            localCart?.setCartID(cartID)
            // mutableMapOf gives a LinkedHashMap, so the cast holds and key order follows the
            // database rows.
            localCart?.setSyncedCartItems(syncedCartItems as LinkedHashMap<String, MutableList<ShoppingCartItem>>)
            localCart?.setNotSyncedCartItems(notSyncedCartItems as LinkedHashMap<String, MutableList<ShoppingCartItem>>)
            cart = localCart

        } catch (e: Exception) {
        }
        // Null only when an exception was swallowed, and LocalCart may then hold a partial update.
        return cart
    }

    /**
     * Blocks the caller until the repository finishes, running on the scope's IO dispatcher. The
     * returned string is compared by updateCartItem with the quantity_not_available resource.
     */
    fun performDBOperation(
        shoppingCartItem: ShoppingCartItem,
        operationType: Int,
        selectedQuantity: Int
    ): String = runBlocking {
        // Runs with the scope's SupervisorJob as parent; clearService cancels only children, so
        // later calls still run.
        withContext(scope.coroutineContext) {
            dbRepository.updateItem(
                shoppingCartItem,
                selectedQuantity,
                operationType
            )
        }
    }

    /**
     * Fills one ShoppingCartItem from the given products with the quantity, no selling plan, no
     * stock limit (-1) and the first variant. With several products, each pass overwrites the
     * last, so the last product wins. An empty list returns a blank item.
     */
    fun createShoppingCartItem(
        productModelArrayList: ArrayList<ProductModel>,
        customAttributes: LinkedHashMap<String, String>?,
        quantity: Int,
        productType: String
    ): ShoppingCartItem {
        val shoppingCartItem = ShoppingCartItem()

        try {
            // Any exception, such as a product with no variants, is caught after the item has been
            // partly filled.
            productModelArrayList.indices.forEach { index ->
                val productModel = productModelArrayList[index]
                // An empty productType leaves the product's own type as it is.
                if (!TextUtils.isEmpty(productType))
                    productModel.setProduct_type(productType)
                // The JSON copy is taken after the type is set, so it includes that type.
                productModel.setJsonObject(gson.toJson(productModel))
                shoppingCartItem.setProduct(productModel)
                shoppingCartItem.setQuantity(quantity)
                shoppingCartItem.setSelling_plan_id("")
                shoppingCartItem.setSelling_plan_name("")
                shoppingCartItem.setAvailQuantity(-1)
                shoppingCartItem.setVariantIndex(0)
                // Available unless the first variant's quantity check is on and its quantity is 0.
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
     * Applies web view changes in the order: additions, quantity updates, then deletions. Each
     * addition fetches its variant over the network and is added unsynced. Updates and deletions
     * act only on items already in the local cart, and deletions set the quantity to 0.
     */
    suspend fun webViewComplexCartUpdate(
        addItemList: ArrayList<VariantData>?,
        updateItemList: ArrayList<VariantData>?,
        deleteItemList: ArrayList<VariantData>?
    ): ArrayList<ShoppingCartItem>? {

        var deletedItems: ArrayList<ShoppingCartItem>? = null
        // A null or empty list skips this step.
        if (addItemList != null && addItemList.size > 0) {
            addItemList.forEach { cartItem ->
                var customAttributes: LinkedHashMap<String, String> = linkedMapOf()
                if (cartItem.customAttributes != null) customAttributes = cartItem.customAttributes!!
                val shoppingCartItem = fetchProductByVariantId(cartItem.variantId, customAttributes, cartItem.quantity, "")
                // Added as not synced, so the next cart update sends it as a new line.
                if (shoppingCartItem != null) addItem(shoppingCartItem, true)
            }
        }
        if (updateItemList != null && updateItemList.size > 0) {
            updateItemList.forEach { cartItem ->
                var customAttributes: LinkedHashMap<String, String> = linkedMapOf()
                if (cartItem.customAttributes != null) customAttributes = cartItem.customAttributes!!
                // Looked up without a selling plan id; a variant not found in the local cart is
                // skipped.
                val shoppingCartItem = fetchShoppingCartItem(cartItem.variantId, customAttributes)
                if (shoppingCartItem != null) {
                    updateCartItem(shoppingCartItem, cartItem.quantity, true)
                }
            }
        }
        // Returns null when no delete list is given, and otherwise the items actually removed,
        // which may be none.
        if (deleteItemList != null) {
            deletedItems = ArrayList()
            deleteItemList.forEach { cartItem ->
                val shoppingCartItem = fetchShoppingCartItem(cartItem.variantId, cartItem.customAttributes)
                if (shoppingCartItem != null) {
                    updateCartItem(shoppingCartItem, 0, true)
                    deletedItems.add(shoppingCartItem)
                }
            }
        }
        // Only deleted items are reported back; additions and updates are not.
        return deletedItems
    }



    /**
     * Changes an item's quantity locally and in the database and sends the matching analytics. A
     * quantity of 0 removes it. The quantity_not_available text is returned when the database
     * refuses a non-zero quantity; otherwise the result is null.
     */
    fun updateCartItem(
        shoppingCartItem: ShoppingCartItem,
        quantity: Int,
        isComesFromStepper: Boolean
    ): String? {
        var discountTileName: String? = ""
        // The first discount detail's tile name goes to CartItemUtils.updateQuantity; without
        // details it is "".
        if (shoppingCartItem.cartLineDetailsModel != null && shoppingCartItem.cartLineDetailsModel.size > 0)
            discountTileName = shoppingCartItem.cartLineDetailsModel[0].getDiscountTile()
        var bundle: Bundle
        // The quantity before the change is kept for the update bundle's "ID" value.
        val oldQuantity = shoppingCartItem.quantity
        // The database refuses a quantity beyond the variant's stock; the line then stays as it is
        val refused = context?.getString(AppResources.StringIds.quantity_not_available)
        if (quantity != 0 && performDBOperation(shoppingCartItem, AppResources.StringIds.update_cart, quantity) == refused) return refused
        // Items not on Shopify and without a line id only have their quantity set to 0 here; all
        // other items are updated in LocalCart through CartItemUtils.
        if (isNotAvailableProductToRemove(shoppingCartItem)) {
            shoppingCartItem.quantity = 0
        } else {
            CartItemUtils.updateQuantity(
                localCart,
                shoppingCartItem.line_item_unique_id,
                quantity,
                discountTileName!!,
                isComesFromStepper,
                shoppingCartItem.product
            )
        }

        // Removal: the bundle flags unavailable items and carries the item, and the database row
        // is removed with quantity 0.
        if (quantity == 0) {

            bundle = Bundle()
            bundle.putBoolean("send_order_details", true)
            bundle.putString("TAG", context?.getString(AppResources.StringIds.remove_from_cart))

            // The unavailable_item resource string is used as both key and value when the item has
            // availQuantity 0 or is unsynced.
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
            // Removal also passes quantity 0 to performDBOperation, with the remove operation.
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
            // The old quantity travels in the bundle under "ID".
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
        // Reached after both the removal and the update paths.
        return null
    }


    /**
     * True when any group in LocalCart with more than one item has a first item of this variant.
     * Not-synced groups are checked before synced ones, and single-item groups never count.
     */
    fun isBuy1Get1ItemPresent(variantId: String): Boolean {

        if (localCart?.getNotSyncedCartItems() != null && localCart?.getNotSyncedCartItems()?.size!! > 0) {

            var dropIdEntry: MutableMap.MutableEntry<String, List<ShoppingCartItem>>
            val iterator =
                localCart?.getNotSyncedCartItems()?.entries?.iterator()
            while (iterator!!.hasNext()) {
                dropIdEntry = iterator.next()
                // Only the first item's variant is compared; a variant appearing later in a group
                // is not seen.
                if (dropIdEntry.value.size > 1
                    && variantId.equals(dropIdEntry.value.get(0).variant_id)
                )
                    return true
            }
        }

        // Also reached when the not-synced map is empty.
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
     * Total quantity of all given lines; with the cap in getCartLineUpdateInput, lines of 2 and 3
     * give 5.
     */
    private fun getQuantityTotalForBxGy(cartItems: List<ShoppingCartItem>): Int {
        var quantity = 0
        for (cartItem in cartItems) {
            quantity = quantity + cartItem.quantity

        }
        return quantity
    }

    /**
     * Sums only lines without a stepper change: lines of 2 (changed) and 3 (unchanged) give 3.
     */
    private fun getNotUpdatedBxGyQuantity(cartItems: List<ShoppingCartItem>): Int {
        var quantity = 0
        for (cartItem in cartItems) {
            if (!cartItem.isStepperClicked)
                quantity = quantity + cartItem.quantity

        }
        return quantity
    }


    /**
     * Adds the item to LocalCart, picks the add or update event from the item's state after
     * adding, writes it to the database with its own quantity and sends analytics.
     */
    fun addItem(
        shoppingCartItem: ShoppingCartItem,
        isNotSync: Boolean
    ) {

        // The excluded_attributes preference, which may be null, shapes the unique id
        // CartItemUtils gives the item.
        CartItemUtils.addCartItem(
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
        // The state is read after adding: -1 selects the add event, and any other value selects
        // the update event.
        if (CartItemUtils.getItemState(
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

        // The database always receives the add operation, whichever event was chosen.
        performDBOperation(
            shoppingCartItem,
            AppResources.StringIds.add_to_cart,
            shoppingCartItem.quantity
        )
        sendAnalytics(shoppingCartItem, bundle, value)
    }


    /**
     * Finds a local item by the id built from variant and attributes, with no delivery id and an
     * empty selling plan. It returns the item only when its state is 1, and null otherwise or when
     * LocalCart is null.
     */
    fun fetchShoppingCartItem(
        variantId: String,
        selectedOptionsMap: LinkedHashMap<String, String>?
    ): ShoppingCartItem? {
        // Built with the same excluded_attributes preference as addItem, so both produce the same
        // id for the same input.
        var lineItemUniqueId: String = CartItemUtils.createLineItemUniqueId(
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
            // Any state other than 1 returns null.
            if (CartItemUtils.getItemState(
                    localCart,
                    lineItemUniqueId
                )
                == 1
            ) {
                return CartItemUtils.getCartItem(localCart, lineItemUniqueId)
            }
            return cartItem
        }
    }

    /**
     * True only when the not-synced map has at least one group; the !! throws when that map is
     * null.
     */
    fun isUnSyncedItemAvailable(): Boolean {
        if (localCart != null && localCart.getNotSyncedCartItems()?.size!! > 0)
            return true
        else
            return false
    }

    /**
     * Runs getShoppingCartSanatizedItems, which also removes unavailable not-synced items, before
     * checking isOutOfStock.
     */
    fun isOutOfStockItemAvailable(): Boolean {
        var cartItems = getShoppingCartSanatizedItems().toList()
        cartItems.forEach { if (it.isOutOfStock) return true }
        return false
    }


    /**
     * Only items whose product has no type are checked.
     */
    fun isQuantityZeroPresent(): Boolean {
        return getShoppingCartItems().any { it.quantity == 0 }
    }

    /**
     * True when any untyped item has a non-empty selling plan id.
     */
    fun isSubscriptionProductAvailable(): Boolean {
        val cartItems = getShoppingCartItems()
        for (item in cartItems) {
            if (item.getSelling_plan_id() != null && item.getSelling_plan_id()!!.length > 0) {
                return true
            }
        }
        return false
    }

    /**
     * Asks the discount service whether the entered code belongs to a price rule targeting the
     * shipping line. It stores a shipping Discount in the static Cart and returns true on the
     * first such match, and false on no match or any parse error.
     */
    suspend fun matchDiscount(discountData: String): Boolean {
        // Request body shape: {"json_data": {"discount_data": <code>}}.
        var json_object: JSONObject = JSONObject()
        val json_data_obj = JSONObject()
        try {
            json_data_obj.put("discount_data", discountData)
            json_object.put("json_data", json_data_obj)
        } catch (e: JSONException) {
            e.printStackTrace()
        }
        // The store's myshopify domain is appended as the store parameter of the request address.
        var url_set_customer_id =
            if ("LIVE".equals("LIVE", ignoreCase = true)) "https://scripts.store-backend.example/Scripts/read-discount?store=" + AppConfig.storeDetails.myshopify_domain else "https://scripts.store-backend.example/Scripts/read-discount-staging?store=" + AppConfig.storeDetails.myshopify_domain
        var response: JSONObject? = JSONObject()

        // Launched in the service scope and joined, so the suspend caller waits; clearService can
        // cancel it and leave the response null.
        val job = scope.launch(Dispatchers.IO) {
            response = fetchDiscountResponse(json_object, url_set_customer_id)
        }
        // After the join, response holds the fetched JSON, or null.
        job.join()
        Logger.d("READ_DISCOUNT", "Response -> $response")
        try {
            // Path read: data.shop.priceRules.edges[].node, then node.target and
            // node.discountCodes.edges[].node.code. A null or empty response throws here and ends
            // in the catch with false.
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
                                // A rule without a target keeps "" and can never match.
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
                                                    // Both checks ignore case: the code must equal the
                                                    // entered text and the rule's target must be
                                                    // SHIPPING_LINE.
                                                    if (code.equals(discountData, true) && target.equals("SHIPPING_LINE",true)) {
                                                        // Built with "0", true and the entered code, and
                                                        // marked both as added and as a shipping discount.
                                                        val discount = Discount("0", true, discountData)
                                                        discount.isAddDiscount = true
                                                        discount.setIsShippingRelatedDiscount(true)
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
        // No rule matched, or parsing failed.
        return false
    }

    /**
     * Reads json_data.cart.items and parses each item. Every item is added to LocalCart unsynced
     * and also returned. Items not available for sale are remembered in
     * notAvailableShippingProtectionItem. An exception stops the loop and returns the items parsed
     * so far.
     */
    fun parseData(jsonObjectResponse: JSONObject): List<ShoppingCartItem> {
        var list = mutableListOf<ShoppingCartItem>()
        try {
            // Missing json_data, cart or items return an empty list.
            var jsonObject = jsonObjectResponse.optJSONObject("json_data")
            val cartObj = jsonObject?.optJSONObject("cart")
            val itemsObj = cartObj?.optJSONArray("items")
            if (itemsObj != null) {
                for (i in 0 until itemsObj.length()) {
                    val cartItemJsnObj = itemsObj.getJSONObject(i)
                    val cartItem = getShoppingCartItem(cartItemJsnObj)
                    // Also writes the database and sends add or update analytics for each item.
                    addItem(cartItem, true)
                    list.add(cartItem)
                    if (!cartItem.isAvailableForSale) {
                        // Each later unavailable item overwrites the one stored before.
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


    /**
     * Parses one web view item. Without a "type" it builds a full product from its variants,
     * options, images and properties. With a "type" it builds a minimal product with a single
     * variant and the raw JSON. Line id, availability (default true), discount details and
     * discount flag are read in both cases.
     */
    private fun getShoppingCartItem(itemObject: JSONObject): ShoppingCartItem {
        val currentItem = ShoppingCartItem()
        val product = ProductModel()

        try {
            val type = itemObject.optString("type")
            val gson = com.google.gson.Gson()
            // optString returns "" for a missing type, so items without the key take the
            // full-product branch.
            if (type.isNullOrEmpty()) {
                val productOptionsList: MutableList<ProductOptions> = mutableListOf()
                val jsonArrayOptions = itemObject.optJSONArray("optionList")
                if (jsonArrayOptions != null) {

                    val jsonArrayOptionsCount = jsonArrayOptions.length()
                    for (i in 0 until jsonArrayOptionsCount) {
                        val optionObject = jsonArrayOptions.getJSONObject(i)
                        val option = ProductOptions()
                        val position = optionObject.optInt("position", 0)
                        option.setPosition(position)
                        option.setName(optionObject.optString("name", ""))
                        productOptionsList.add(option)
                    }
                }
                // variantList is required; without it the catch returns the item without a
                // product.
                val array = itemObject.getJSONArray("variantList")
                val list = mutableListOf<Variant>()
                val arrayCount = array.length()
                for (i in 0 until arrayCount) {
                    val obj = array.getJSONObject(i)
                    val variant = Variant()
                    variant.setTitle(obj.optString("title", ""))
                    variant.setVariants_Id(obj.optString("variants_Id", ""))
                    // Prices are read as strings with "0.0" as the default; a non-numeric value
                    // throws into the catch.
                    variant.setPrice(
                        obj.optString("price", "0.0").toFloat()
                    )
                    variant.setOriginal_price(
                        obj.optString("original_price", "0.0").toFloat()
                    )
                    variant.setTotal_discount(
                        obj.optString("discounted_price", "0.0").toFloat()
                    )
                    variant.setQuantityCheck(false)
                    val jsonArrayOptions = obj.optJSONArray("optionList")
                    if (jsonArrayOptions != null) {
                        val productOptionsList = mutableListOf<ProductOptions>()
                        val jsonArrayOptionsCount = jsonArrayOptions.length()
                        for (j in 0 until jsonArrayOptionsCount) {
                            val optionObject = jsonArrayOptions.getJSONObject(j)
                            val productOption = ProductOptions()
                            val position = optionObject.optInt("position", 0)
                            productOption.setPosition(position)
                            productOption.setName(optionObject.optString("name", ""))
                            productOptionsList.add(productOption)
                        }
                        variant.setOptionList(productOptionsList as ArrayList<ProductOptions>)
                    }

                    val jsonArrayImageList = obj.optJSONArray("imageInfoArray")

                    if (jsonArrayImageList != null) {
                        val imageInfoArrayTemp = mutableListOf<ImageInfo>()
                        val jsonArrayImageListCount = jsonArrayImageList.length()

                        for (j in 0 until jsonArrayImageListCount) {
                            val imageObject = jsonArrayImageList.getJSONObject(j)
                            val image = ImageInfo()
                            image.setSrc(imageObject.optString("src", ""))
                            image.setImageId(imageObject.optString("image_id", ""))
                            imageInfoArrayTemp.add(image)

                        }
                    }

                    list.add(variant)
                }

                // Stored as the single excluded key name used by the attribute filters above.
                if (itemObject.has("excludeProperties")) {
                    product.setExcludeProperties(itemObject.getString("excludeProperties"))
                }

                val attributeMap = LinkedHashMap<String, String>()
                // Every property value is read as a string and becomes the item's custom
                // attributes.
                if (itemObject.has("properties")) {
                    val object1 = itemObject.getJSONObject("properties")
                    val keyIter = object1.keys()
                    while (keyIter.hasNext()) {
                        val key = keyIter.next()
                        val value = object1.getString(key)
                        attributeMap.put(key, value)
                    }
                }

                val imageInfo = ImageInfo()
                val imageInfoListNew = ArrayList<ImageInfo>()
                // imageInfoList is used when present; imageInfoArray is used only when it is
                // missing.
                if (itemObject.has("imageInfoList")) {
                    val imageInfoList = itemObject.getJSONArray("imageInfoList")

                    val count = imageInfoList.length()
                    for (i in 0 until count) {
                        val imageObject = imageInfoList.getJSONObject(i)
                        val image = ImageInfo()
                        image.setCreated_at(imageObject.optString("created_at"))
                        image.setUpdated_at(imageObject.optString("updated_at"))
                        image.setOriginalSrc(imageObject.optString("originalSrc"))
                        image.setSrc(imageObject.optString("src"))
                        image.setVideoUrl(imageObject.optString("videoUrl"))
                        image.setId(imageObject.optString("id"))
                        image.setImageId(imageObject.optString("imageId"))
                        imageInfoListNew.add(image)

                    }
                } else if (itemObject.has("imageInfoArray")) {
                    val imageArrayList = itemObject.getJSONArray("imageInfoArray")
                    val count = imageArrayList.length()
                    for (i in 0 until count) {
                        val imageObject = imageArrayList.getJSONObject(i)
                        val image = ImageInfo()
                        image.setSrc(imageObject.optString("src"))
                        image.setImageId(imageObject.optString("image_id"))
                        imageInfoListNew.add(image)
                    }
                }
                if (itemObject.has("imageInfo")) {
                    val sharedPreferences = itemObject.getJSONObject("imageInfo")
                    imageInfo.setCreated_at(sharedPreferences.optString("created_at"))
                    imageInfo.setUpdated_at(sharedPreferences.optString("updated_at"))
                    imageInfo.setOriginalSrc(sharedPreferences.getString("originalSrc"))
                    imageInfo.setSrc(sharedPreferences.optString("src"))
                    imageInfo.setVideoUrl(sharedPreferences.optString("videoUrl"))
                    imageInfo.setId(sharedPreferences.optString("id"))
                    imageInfo.setImageId(sharedPreferences.optString("imageId"))
                }

                product.setTitle(itemObject.optString("title"))
                product.setProduct_id(itemObject.optString("id"))
                product.setVendor(itemObject.optString("vendor"))
                product.setDescription(itemObject.optString("description"))
                product.setCreated_at(itemObject.optString("created_at"))
                product.setUpdated_at(itemObject.optString("updated_at"))
                product.setPublished_at(itemObject.optString("published_at"))
                product.setTags(itemObject.optString("tags"))
                product.setProductHandle(itemObject.optString("productHandle"))
                product.setTags(itemObject.optString("tags"))
                product.setProductURL(itemObject.optString("productURL"))
                product.setVariantList(list as ArrayList<Variant>)
                product.setImageInfo(imageInfo)
                product.setImageInfoList(imageInfoListNew)
                product.setOptionList(productOptionsList as ArrayList<ProductOptions>)
                val jsonInString = gson.toJson(product)
                product.setJsonObject(jsonInString)

                currentItem.setProduct(product)
                // The chosen variant comes from selected_variant_id, not from the first variant in
                // the list.
                currentItem.setVariant_id(itemObject.optString("selected_variant_id"))
                val quantity = itemObject.optInt("quantity")
                currentItem.setQuantity(quantity)
                // -1, meaning no stock limit, when available_quantity is absent.
                if (itemObject.has("available_quantity")) {
                    currentItem.setAvailQuantity(itemObject.getInt("available_quantity"))
                } else {
                    // "available_quantity" key is not present in the JSON object
                    currentItem.setAvailQuantity(-1)
                }
                currentItem.setSelling_plan_id(itemObject.optString("selling_plan_id"))
                currentItem.setSelling_plan_name(itemObject.optString("selling_plan_name"))
                currentItem.setSubscriptionString(itemObject.optString("subscription_string"))
                // "0" when subscription_only is absent.
                if (itemObject.has("subscription_only")) {
                    currentItem.setSubscriptionOnly(itemObject.optString("subscription_only"))
                } else {
                    currentItem.setSubscriptionOnly("0")
                }
                currentItem.setIsOutOfStock(false)
                currentItem.setCustomAttributes(attributeMap)
            } else {
                // Products in this branch get a type set, so getShoppingCartItems and the database
                // reload in fetchAllItemsFromDBToLocalCart leave them out.
                product.setProduct_id(itemObject.optString("product_id"))
                // The type string itself becomes the product type.
                product.setProduct_type(itemObject.optString("type"))
                currentItem.setQuantity(itemObject.optInt("quantity"))
                val variantId = itemObject.optString("variant_id")
                currentItem.setVariant_id(variantId)
                //adding dummy variant
                val list = ArrayList<Variant>()
                val variant = Variant()
                variant.setVariants_Id(variantId)
                if (itemObject.has("price")) {
                    val price = itemObject.getString("price")
                    variant.setPrice(price.toFloat())
                }
                list.add(variant)
                product.setVariantList(list)
                // The item's own JSON text is kept as the product's JSON.
                product.setJsonObject(itemObject.toString())

                currentItem.setProduct(product)
                currentItem.setIsOutOfStock(false)
            }

            // An empty string when absent, so the item counts as not yet on the server cart.
            currentItem.setCartLineItemId(itemObject.optString("cart_line_item_id"))
            // Items without the flag are treated as available for sale.
            if( itemObject.has("is_available_for_sale") ) {
                currentItem.setAvailableForSale(itemObject.getBoolean("is_available_for_sale"))
            }else {
                currentItem.setAvailableForSale(true);
            }
            var uitilsObj: Utils
            if( itemObject.has("cart_line_detail_model")) {
                uitilsObj = Utils(context)
                currentItem.setCartLineDetailsModel(uitilsObj.getCartLineDetails(JSONArray(itemObject.getString("cart_line_detail_model"))));
            }

            // optInt gives 0 when the key is absent.
            currentItem.setHas_discount_allocation(itemObject.optInt("has_discount_allocation"))

        } catch (e: Exception) {
            e.printStackTrace()
        }


        return currentItem
    }

    /**
     * Copies any object into classOfT by writing it to JSON and reading it back with new Gson
     * instances, so only fields Gson can write and read carry over.
     */
    fun <T> Any.convert(classOfT: Class<T>): T {
        return Gson().fromJson(Gson().toJson(this), classOfT)
    }

    /**
     * Only the local_delivery type runs the request; any other type returns null.
     */
    suspend fun localDeliveryIntegrationRequest(model: IntegrationsModel): Pair<Boolean, ArrayList<String>>? {
        var result: Pair<Boolean, ArrayList<String>>? = null
        when (model.getType()) {
            "local_delivery" -> {
                val loader = DeliveryTimeLoader(context, model)
                // Launched in the service scope and joined; if it is cancelled, result stays null.
                scope.launch(Dispatchers.IO) {
                    result = networkRepository.fetchLocalDelivery(loader)
                }.join()
            }
        }
        // Null for unsupported types or a cancelled fetch.
        return result
    }

    /**
     * Fetches recommended products for one product id through the loader that matches the
     * integration type. It returns the list, or null for any other type, together with the same
     * model.
     */
    suspend fun productRecommendationIntegrationRequest(
        model: IntegrationsModel,
        productID: String
    ): kotlin.Pair<ArrayList<ProductModel>?, IntegrationsModel> {
        val variables = Bundle()
        var productsList: ArrayList<ProductModel>? = null

        variables.putString("ID", productID)
        // Upsell, Related, CrossSell and BoughtTogether share ProductsLoader, which receives the
        // product id under "ID".
        when (model.getType()) {

            "Upsell", "Related", "CrossSell",
            "BoughtTogether" -> {
                val loader = ProductsLoader(mContext, variables,model.getType())
                productsList = networkRepository.fetchProducts(loader) as ArrayList<ProductModel>?
                //handled all integration response

            }

            "nosto" -> {
                // hadle nosto integration
                val repositary = RelatedProductsRepository(context, Bundle(), "", productID,
                    model.getExtra_details(),model.getValue())
                productsList = networkRepository.fetchProducts(repositary) as ArrayList<ProductModel>?
            }
        }
        // The model is returned unchanged so callers can tell which integration the list belongs
        // to.
        return kotlin.Pair(productsList, model)
    }

    fun handleLimeSpotAuthenticationRequest(){
        val authenticator = UserAuthenticator(context)
        authenticator.authenticate()
    }

    /**
     * Only add_to_cart, edit_cart and remove_from_cart send anything. Any other isFrom, such as
     * the update_cart passed by updateCartItem and addItem, returns without a call.
     */
    fun sendAnalytics(
        shoppingCartItem: ShoppingCartItem,
        receivedData: Bundle,
        isFrom: Int
    ) {


        // A Message is obtained with what set to 9 and passed only to the add-to-cart call.
        val networkMessage = Message.obtain(null, 9)
        val reqMgr = RequestHandler.getInstance(mContext)
        // The add-to-cart event also passes the item's variant, looked up by variant id in the
        // product's variant list.
        if (isFrom == AppResources.StringIds.add_to_cart) {
            // The add event is sent unless the bundle explicitly holds is_added_to_cart false.
            if (!receivedData.containsKey("is_added_to_cart") ||  receivedData.getBoolean(
                    "is_added_to_cart")) {
                reqMgr.sendPostHogAddToCartAnalytics(networkMessage, receivedData,
                    shoppingCartItem,
                    Utility.getInstance(mContext)
                        .getVariantByVariantId(
                            shoppingCartItem.getVariant_id(),
                            shoppingCartItem.getProduct().getVariantList()
                        )
                )
                return
            }

        } else if (isFrom == AppResources.StringIds.edit_cart) {
            val qty = shoppingCartItem.getQuantity()
            reqMgr.sendCleverTapEditCartAnalytics(
                shoppingCartItem,
                receivedData.getInt("ID"),
                qty
            )
            return
        } else if (isFrom == AppResources.StringIds.remove_from_cart) {
            val qty = shoppingCartItem.getQuantity()
            // The bundle's "ID" is read with getInt, which gives 0 when absent, as in the removal
            // bundle from updateCartItem.
            reqMgr.sendCleverTapRemoveCartAnalytics(
                receivedData,
                shoppingCartItem,
                receivedData.getInt("ID"),
                qty
            )
            return
        }



    }

    /**
     * Blocks the calling thread until CustomerAccountTask emits its first Bundle; an error in that
     * stream surfaces here as a thrown exception.
     */
    fun handleStoreCustomerAccountRequest(): Bundle{
        // blockingFirst waits for the first item and ignores any later ones.
        val bundle =  CustomerAccountTask(context).fetchCustomerAccount().blockingFirst();
        return bundle;
    }

    /**
     * Checks each local item against the server lines and collects a LineItem per match, plus one
     * for each linked product found in the cart. Any missing item, unavailable line or quantity
     * above the line's quantity makes the result empty. A valid result is also stored in
     * SDKUtility.CartLineItemList.
     */
    fun validateWithShopify(tempShoppingCartItems: ArrayList<ShoppingCartItem>, cartLineItems: List<CartLineItem>): List<LineItem> {
        val cart: MutableList<LineItem> = ArrayList()
        try {
            // Set to false by any failed check; the loop stops early only when an item has no
            // matching line.
            var isValid = true
            for (item in tempShoppingCartItems) {
                val appResource = LinkedHashMap<String, String?>()
                val product = item.product
                val filteredAttributes = LinkedHashMap<String, String?>()
                val customAttributes = item.customAttributes
                var excluded = false
                // Here excludeProperties is tested with contains, not equals. For example, "_a,_b"
                // drops the keys "_a" and "_b", and also any key that is a substring of that text.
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
                // The filtered map is used only when exclusions applied; otherwise the item's own
                // attributes are used, which may be null.
                val attributes: Map<String, String?>? = if (excluded) filteredAttributes else customAttributes
                if (attributes != null && attributes.size > 0) {
                    // A linked product counts only when a server line has its product id and
                    // variant id and the parent item's selling plan id. Linked products without
                    // such a line are skipped and do not fail validation.
                    if (attributes.containsKey("pa_linked_products")) {
                        // linked products are added as separate line items when they are in the Shopify cart
                        val productLinked = attributes["pa_linked_products"]
                        val linkedItems = JSONArray(productLinked)
                        val len = linkedItems.length()
                        for (j in 0 until len) {
                            val objLine = linkedItems.getJSONObject(j)
                            val productIdLine = objLine.getString("product_id")
                            val variantIdLine = objLine.getString("variant_id")
                            for (i in cartLineItems.indices) {
                                val cartLine = cartLineItems[i]
                                val id = cartLine.productId.replace("gid://shopify/Product/", "")
                                val vid = cartLine.variantId.replace("gid://shopify/ProductVariant/", "")
                                val sellingId = cartLine.sellingPlanId.replace("gid://shopify/SellingPlan/", "")
                                // The selling plan id is compared with the item's selling_plan_id
                                // exactly as stored, after the prefix is stripped from the line's
                                // id.
                                if (id == productIdLine && variantIdLine == vid && sellingId == item.selling_plan_id) {
                                    val temp = IDutility.getEndPointwithID("gid://shopify/ProductVariant/", vid).trim()
                                    cart.add(LineItem(temp, cartLine.productId, cartLine.productTitle, cartLine.variantTitle, cartLine.quantity, null, cartLine.price, null, null))
                                    break
                                }
                            }
                        }
                    }
                    // Every other attribute, except hide_from_display and pa_linked_products, is
                    // sent with the item's LineItem.
                    attributes.keys.forEach { key ->
                        if (key != "hide_from_display" && key != "pa_linked_products") {
                            appResource[key] = attributes[key]
                        }
                    }
                }

                // Set only when a line with the same product, variant, selling plan and discount
                // flag is found.
                var found = false
                for (i in cartLineItems.indices) {
                    val cartLine = cartLineItems[i]
                    val id = cartLine.productId.replace("gid://shopify/Product/", "")
                    val vid = cartLine.variantId.replace("gid://shopify/ProductVariant/", "")
                    val sellingId = cartLine.sellingPlanId.replace("gid://shopify/SellingPlan/", "")
                    // Lines for other products are skipped before the discount flag is touched.
                    if (id != product.product_id) {
                        continue
                    }
                    val variantId = item.variant_id
                    // Setting has_discount_allocation on the item before the comparison, for a line
                    // of the same variant and selling plan, means a discounted cart line always
                    // matches on that flag, while an undiscounted line matches only items whose
                    // flag is 0.
                    val hasAllocation = if (cartLine.cartDiscountAllocations.size > 0) {
                        if (variantId == vid && sellingId == item.selling_plan_id) {
                            item.has_discount_allocation = 1
                        }
                        1
                    } else {
                        0
                    }
                    if (variantId != vid || sellingId != item.selling_plan_id || item.has_discount_allocation != hasAllocation) {
                        continue
                    }
                    // an unavailable line or a short stock marks the whole cart invalid, but the line is still collected
                    if (!cartLine.availableForSale || item.quantity > cartLine.quantity) {
                        isValid = false
                    }
                    // The !! throws on a null variant id; the catch below then reports the failure
                    // and returns an empty list.
                    val temp = IDutility.getEndPointwithID("gid://shopify/ProductVariant/", variantId!!).trim()
                    cart.add(LineItem(temp, cartLine.productId, cartLine.productTitle, cartLine.variantTitle, cartLine.quantity, null, cartLine.price, null, appResource))
                    found = true
                    break
                }

                // One local item with no matching line ends validation at once.
                if (!found) {
                    isValid = false
                    break
                }
            }
            // The list is published to SDKUtility and returned only when every check passed and at
            // least one line was collected.
            return if (isValid && cart.isNotEmpty()) {
                SDKUtility.CartLineItemList = cart
                cart
            } else {
                ArrayList()
            }
        } catch (e: Exception) {
            // Failures are sent as the cart-validation-failed event with the exception message.
            val eventName = mContext.getString(AppResources.StringIds.eventCartValidationFailed)
            // A missing cart id or message is sent as an empty string.
            sendCartAPIFailed(eventName, localCart?.cartID ?: "", "", "", 0, e.message ?: "")
            return ArrayList()
        }
    }

    /**
     * Cancels running children such as the buyer identity update, the database sync steps and
     * discount or delivery fetches; their partial effects stay in place.
     */
    fun clearService() {
        scope.coroutineContext.cancelChildren()
    }

    /**
     * Logs a web view load failure as the named event. The bundle holds cart id, URL, reason and
     * status code, and the cart id is "" when none is stored.
     */
    fun sendWebviewFailedToLoadAnalytics(eventName: String, url: String, statusCode: String, reasonPhrase: String) {
        // The map and JSON built below are not sent; only the bundle is logged.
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
        plobalFunctions.logFirebaseEvent(eventName, bundle)
    }

    /**
     * Logs a database failure as the named event, with cart id and message in the bundle; a
     * missing cart id is sent as "".
     */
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

    /**
     * Sends a coupon event with the code, the amount and an applied or not-applied status through
     * trackAnalytics. An exception is reported through ErrorReportTask with the app id and this
     * class name.
     */
    fun sendCleverTapDiscountCouponAnalytics(discount: Discount, didDiscountApplied: Boolean) {
        try {
            val plobalFn = PlobalFunctions.getInstance(mContext.applicationContext)
            val map = HashMap<String, Any>()
            map[mContext.getString(AppResources.StringIds.keyCouponCode)] = discount.code
            map[mContext.getString(AppResources.StringIds.keyCouponAmount)] = discount.amount
            // The status text comes from the couponApplied or couponNotApplied resource.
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
            // The report is built with an empty string as its fourth argument.
            ErrorReportTask(mContext, e, AppConfig.appData.app_id, "", javaClass.simpleName)
        }
    }

    /**
     * Starts a DiscountCodeTask tagged to remove the local discount code. Any exception, including
     * a null sdkUtility or discount, is swallowed and nothing is started.
     */
    fun removeDiscountFromCheckout() {
        try {
            val bundle = Bundle()
            bundle.putSerializable("TAG", mContext.getString(AppResources.StringIds.tagRemoveDiscount))
            bundle.putString(mContext.getString(AppResources.StringIds.keyDiscountCode),
                    sdkUtility!!.getLocalDiscount().code)
            // The task gets -1, the bundle with tag and code, and nulls for its other arguments.
            val discountCodeTask = DiscountCodeTask(-1, null, mContext, bundle, null)
            discountCodeTask.start()
        } catch (e: Exception) {
        }
    }
}
