package ecommerce.privaza.shopify.common

import android.content.Context
import android.util.Log

import com.google.gson.Gson
import com.shopify.buy3.GraphClient
import com.shopify.buy3.Storefront
import com.shopify.buy3.e_2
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

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers

import privaza.android.baselib.prefs.AppConfig
import privaza.android.baselib.prefs.EncryptedPrefs
import privaza.android.baselib.prefs.Logger
import privaza.android.baselib.prefs.PlobalFunctions
import privaza.android.baselib.prefs.PreferenceStore
import privaza.android.baselib.model.InitModel
import privaza.android.baselib.model.LocalCart
import privaza.android.baselib.model.ShoppingCartItem

class CartService {
    val mContext: Context
    private var internationalization: Boolean

    private var utility: Utility? = null
    private var sdkUtility: SDKUtility? = null
    private var sharedPreferenceUtility: PreferenceStore? = null
    private var requestHandler: RequestHandler? = null
    internal var context: Context?
    private var gson: Gson
    private val localCart: LocalCart?
    private var _mainSharedPreferences: EncryptedPrefs? = null
    private val mainSharedPreferences: EncryptedPrefs
        get() = _mainSharedPreferences!!
    private var plobalFunctions: PlobalFunctions

    /**
     * Cart calls started from this scope all use the same dispatcher.
     */
    private val scope = CoroutineScope(Dispatchers.c())

    private var graphClient: GraphClient? = null

    private var dataHelper: ShopifyDatabaseHelper? = null

    private var queryDef: Storefront.CartQueryDefinition? = null
    private var productQuery: Storefront.ProductVariantQueryDefinition? = null

    /**
     * Created on first use, after the constructor has set graphClient; touching it earlier would
     * capture a null client.
     */
    internal val networkRepository: CartNetworkRepository by lazy { CartNetworkRepositoryImpl(graphClient) }

    /**
     * Created on first use, after dataHelper has been set in the constructor.
     */
    internal val dbRepository: CartDbRepository by lazy { CartDbRepositoryImpl(dataHelper) }

    private var notAvailableShippingProtectionItem: ShoppingCartItem? = null

    private var initJsonModel: InitModel? = null

    constructor(mContext: Context) {
        this.mContext = mContext
        this.context = mContext
        queryDef = CartQueryDef(mContext)

        productQuery =
            ManageCollectionDef(this.context?.let {
                ImageQueryGenerator.getImageQuery(
                    it,
                    this.context!!.resources.getString(R.string.variant_image_type)
                )
            })
        sharedPreferenceUtility = PreferenceStore.getInstance()
        graphClient = SDKUtility.getNoCacheGraphClient()
        localCart = LocalCart.getInstance()
        dataHelper = ShopifyDatabaseHelper.getInstance(this.context)
        sdkUtility = SDKUtility.getInstance(mContext)
        utility = Utility.getInstance(this.context)
        requestHandler = RequestHandler(this.context)
        plobalFunctions = PlobalFunctions.getInstanceOfPlobalFunctions(this.context)
        internationalization = sharedPreferenceUtility?.getBoolean(
            this.context!!, this.context!!.packageName,
            this.context!!.getString(R.string.pref_internationalization), false
        )!!
        gson = Gson()
        _mainSharedPreferences = EncryptedPrefs(mContext, mContext.packageName)
    }


    /**
     * Images are requested at half the screen width and half the cart image height to keep
     * downloads small.
     */
    private val imageQuery: Storefront.ImageQueryDefinition
        get() = Storefront.ImageQueryDefinition { query ->
            val width = PlobalFunctions.getInstanceOfPlobalFunctions(context!!.applicationContext).screenWidth / 2
            val height = context!!.resources.getDimension(R.dimen.cart_image_height).toInt() / 2
            // Square and vertical layouts request the first transform flag; any other layout does
            // not, and without an image config the second flag is set instead.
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
                query.id().url { arguments -> arguments.transform(ImageQueryGenerator.imageTransformInput(false, true, height, width)) }
                    .altText()
            }
        }

    /* Create a cart and store id into local storage */
    suspend fun executeCreateCart(shoppingCartList: List<ShoppingCartItem?>?): Any? {
        val input = cartInput(shoppingCartList)
        val result = networkRepository.createCart(
            input,
            Storefront.CartCreatePayloadQueryDefinition { q ->
                q.cart(queryDef).userErrors { er -> er.message().code().field() }
            }
        )
        // Only a CartCreatePayload is mapped; an e_2 or any other result is handed back unchanged
        // for the caller to inspect.
        when (result) {
            is Storefront.CartCreatePayload -> {
                val cart = result.cart

                var cartCreateResponse: Cart? = null
                // With a null cart nothing is persisted or cached, but user errors are still
                // recorded and null is returned.
                if (cart != null) {
                    cartCreateResponse = StorefrontMapper.createCart(cart)
                    // The new cart id is stored before the in-memory and database copies are
                    // updated, so later update calls can find the remote cart.
                    sharedPreferenceUtility?.putString(
                        mContext,
                        mContext.packageName,
                        mContext.resources.getString(R.string.pref_cart_id),
                        cartCreateResponse.id
                    )

                    sdkUtility?.setCart(cartCreateResponse)
                    updateInLocalCartAndDB(cartCreateResponse)
                }
                // User errors are recorded even when a cart came back, because the server can
                // create the cart while rejecting some lines.
                val errors = result.userErrors
                if (errors != null) {
                    updateErrorInLocalCart(errors)
                }
                return cartCreateResponse
            }
            is e_2 -> {
                return result
            }
            else -> {
                return result
            }
        }
    }

    private fun cartInput(shoppingCartList: List<ShoppingCartItem?>?): Storefront.CartInput {
        // Only the first element of the attribute config is used here; it is applied to every
        // line.
        val config:  LinkedHashMap<String, Any>? = context?.let { defaultAttributeConfig(it)?.first }
        // Runs before any network call, so an empty or null list stops cart creation instead of
        // creating an empty remote cart.
        Preconditions.checkNotEmpty(shoppingCartList, "lineItems can't be empty")
        val cartInput = Storefront.CartInput()
        // Buyer identity is attached for a logged-in user, or when internationalization is on and
        // a currency is selected, so the cart is priced in that context.
        if (utility!!.IsUserLoggedIn() || (internationalization && AppConfig.current.selectedCurrency != null)) {
            Logger.log(
                "cartCreateBuyerIdentity", utility!!.IsUserLoggedIn().toString() + ""
                        + internationalization
            )
            cartInput.buyerIdentity = getCartBuyerIdentityUpdateInput(null)
        }

        cartInput.lines = getCartLineInput(config, shoppingCartList)

        // A stored discount code is sent with the create request only when it is non-empty; a
        // blank code is never submitted.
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
        // Lines to add and lines to update are built from the same list; the repository decides
        // which mutations to send.
        val cartLineInput = getCartLineInputArray(shoppingCartList)
        val cartLineUpdateInput = getCartLineUpdateInputArray(shoppingCartList)
        // Buyer identity is always built here, unlike in cart creation, where it is conditional.
        val identityUpdate = getCartBuyerIdentityUpdateInput(null)
        // An empty country code is passed when the local cart has none.
        val countryCode: String = localCart?.getBuyerIdentityCountryCode() ?: ""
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

        // Only a CartLinesUpdatePayload is turned into a cart; a lines-add or identity-update
        // payload falls to the else branch and is returned raw without touching local state.
        when (result) {
            is Storefront.CartLinesUpdatePayload -> {
                // The mapped cart replaces the cached cart and the local cart and database copies,
                // so the server response is the source of truth.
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
            is e_2 -> {
                return result
            }
            else -> {
                return result
            }
        }

    }

}
