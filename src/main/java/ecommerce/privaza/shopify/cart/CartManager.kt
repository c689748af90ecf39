/*
 * Builds Shopify Storefront cart requests from app cart items and returns each one as an RxJava
 * Single<Cart>. The constructor reads the stored cart ID and a cart field selection once. Every
 * call except createCart sends that ID, and every call uses that selection. createCart, addLines
 * and updateLines turn each ShoppingCartItem into a line input with its quantity, an optional
 * selling plan and its attributes. The item's own attributes come first, followed by default
 * attributes that loadDependencyAttributes reads from the stored app config JSON. Each response is
 * mapped by StorefrontMapper.createCart; a ClientException becomes a UserMessageError carrying its
 * message, and any other error passes through unchanged.
 */
package ecommerce.privaza.shopify.cart

import android.content.Context
import android.text.TextUtils

import androidx.core.util.Pair

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.shopify.buy3.Storefront
import com.shopify.buy3.GraphClient
import com.shopify.graphql.support.ID
import com.shopify.graphql.support.Input

import ecommerce.privaza.shopify.AppResources
import ecommerce.privaza.shopify.database.ShopifyDatabaseHelper
import ecommerce.privaza.shopify.buy3.repository.ClientException
import ecommerce.privaza.shopify.buy3.repository.CartApi
import ecommerce.privaza.shopify.buy3.query.CartDefinition
import ecommerce.privaza.shopify.buy3.convert.Preconditions
import ecommerce.privaza.shopify.buy3.convert.StorefrontMapper
import ecommerce.privaza.shopify.buy3.model.Cart
import ecommerce.privaza.shopify.buy3.model.Customer
import ecommerce.privaza.shopify.buy3.model.UserMessageError
import ecommerce.privaza.shopify.common.IDutility
import ecommerce.privaza.shopify.common.SDKUtility

import io.reactivex.Single

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONObject

import privaza.android.baselib.BaseLibResources
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.model.ShoppingCartItem
import privaza.android.baselib.prefs.AppConfig
import privaza.android.baselib.prefs.EncryptedPrefs
import privaza.android.baselib.prefs.PreferenceStore

/**
 * Holds one cart ID per instance. The storefrontClient argument must be non-null, because the
 * cartApi initializer applies !! to it and throws a NullPointerException otherwise.
 */
class CartManager(context: Context, storefrontClient: GraphClient?) {

    private val cartApi: CartApi = CartApi(storefrontClient!!)
    /**
     * Field selection reused by every call, so each mutation and each fetch returns the same cart
     * shape to StorefrontMapper.
     */
    private var cartQuery: Storefront.CartQueryDefinition
    /**
     * Snapshot of the stored cart ID, taken in init. If the preference changes later, this
     * instance keeps the old value, and an empty value is sent as it is.
     */
    private var cartId: String=""
    private var appSettings: ShopifyDatabaseHelper
    private var context: Context? = null
    private var preferences: PreferenceStore? = PreferenceStore.getInstance()
    private var storefrontClient: GraphClient? = null

    init {
        this.context=context
        this.storefrontClient=storefrontClient
        cartQuery = CartDefinition(context)
        appSettings= ShopifyDatabaseHelper.getInstance(context)
        // Reads the cart ID under the pref_cart_id key from the package-named preference file,
        // defaulting to an empty string when nothing is stored.
        cartId= preferences!!.getString(
            context, context.packageName,
            context.resources.getString(AppResources.StringIds.pref_cart_id),
            "")
    }

    /**
     * Builds the input for cart creation. Only items available for sale become lines, and the
     * buyer identity and discount come from global state: the SDKUtility customer, the AppConfig
     * currency and Cart.getDiscount().
     */
    private fun buildCartInput(
    lineItems: List<ShoppingCartItem>, discountCodes: String?,
        integrationList: ArrayList<IntegrationsModel>?,
    DEP_ORDER_ATTR: HashMap<String, String>?
    ):
    Storefront.CartInput {

        // Multi-currency flag from preferences, defaulting to false. Below, it decides whether the
        // buyer country is set a second time from the selected currency.
        val isMultiCurrenyEnables: Boolean? =
            preferences?.getBoolean(
                context!!, context!!.packageName, context!!.getString(
                    AppResources.StringIds.pref_multi_currency_enabled
                ), false
            )

        // Takes the first map of the pair, which loadDependencyAttributes fills from
        // lineitem_attributes. It is null when the config is missing, invalid or lacks that
        // object, and then no default attributes are added.
        val dep_order_attr = context?.let { loadDependencyAttributes(it)?.first }
        // The check runs on the list as given, so items dropped below for not being for sale can
        // still leave the line list empty.
        Preconditions.checkNotEmpty(lineItems, "lineItems can't be empty")
        val lineItemInputs = ArrayList<Storefront.CartLineInput>()
        for (item in lineItems) {
            // Unavailable items are skipped silently, so the created cart can hold fewer lines
            // than the caller passed.
            if(item.isAvailableForSale) {
                // The variant_id is passed with the ProductVariant global ID prefix to
                // IDutility.getEndPointwithID, and the result is trimmed before being wrapped in
                // an ID.
                val variantGlobalId = IDutility.getEndPointwithID(
                    "gid://shopify/ProductVariant/",
                    item.variant_id
                ).trim()
                val lineitem = Storefront.CartLineInput(ID(variantGlobalId))
                lineitem.setQuantity(item.quantity)

                // A selling plan is attached only for a non-null, non-empty ID; items without one
                // send no selling plan input.
                if (item.selling_plan_id != null && item.selling_plan_id!!.isNotEmpty()) {
                    val sellingPlanId = IDutility.getEndPointwithID(
                        "gid://shopify/SellingPlan/",
                        item.selling_plan_id
                    )
                    lineitem.setSellingPlanIdInput(Input.value(ID(sellingPlanId)))
                }

                // Attributes are a list, not a map. The item's own pairs come first, then the
                // config defaults, and a key present in both produces two entries.
                val customAttributes = ArrayList<Storefront.AttributeInput>()
                if (item.customAttributes != null && item.customAttributes.size > 0) {
                    val attributesMap = item.customAttributes
                    val iterator: Iterator<String> = attributesMap.keys.iterator()
                    while (iterator.hasNext()) {
                        val currentKey = iterator.next()
                        val currentValue = attributesMap[currentKey]
                        val attrItem = Storefront.AttributeInput(currentKey, currentValue)
                        customAttributes.add(attrItem)
                    }
                }

                // Gson decodes the config values as plain objects, so only String values become
                // attributes; numbers, booleans and nested objects are skipped.
                if (dep_order_attr != null) {
                    val iterator: Iterator<String> = dep_order_attr.keys.iterator()
                    while (iterator.hasNext()) {
                        val currentKey = iterator.next()
                        val currentObj = dep_order_attr[currentKey]
                        if (currentObj is String) {
                            try {
                                val currentValue = currentObj.toString()
                                val attrItem = Storefront.AttributeInput(currentKey, currentValue)
                                customAttributes.add(attrItem)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }

                // Attributes are set only when at least one exists; otherwise the field is left
                // unset.
                if (customAttributes.isNotEmpty()) {
                    lineitem.setAttributes(customAttributes)
                }
                lineItemInputs.add(lineitem)
            }
        }
        val input = Storefront.CartInput()
        // buildBuyerIdentity receives the current customer here and looks it up again itself if
        // this is null.
        val buyerIdentity = buildBuyerIdentity(SDKUtility.getCustomer())
        // With multi-currency on and a currency selected, the country code is set again from that
        // currency. This happens after buildBuyerIdentity has already applied the same country
        // whenever its code was non-null.
        if(isMultiCurrenyEnables!!) {
            if(AppConfig.current.selectedCurrency!=null)
                buyerIdentity.setCountryCode(Storefront.CountryCode.fromGraphQl(AppConfig.current.selectedCurrency.countryCode))
        }
        input.setBuyerIdentity(buyerIdentity)
        input.setLines(lineItemInputs)
        // Only the discount stored on Cart is sent, as a one-element list, and only if its code is
        // non-empty. For example, code "SAVE10" gives discountCodes ["SAVE10"].
        if(Cart.getDiscount()!=null){
            val discountCode =Cart.getDiscount().code
            if(discountCode.isNotEmpty()) {
                val discountCodes =ArrayList<String >()
                discountCodes.add(Cart.getDiscount().code)
                input.setDiscountCodes(discountCodes)
            }
        }
        return input
    }

    /**
     * Builds a new buyer identity.
     *
     * @param customer - the [Customer] that will be used on the buyerIdentity.
     * @return the [CartBuyerIdentityInput] of the cart.
     */
    private fun buildBuyerIdentity(customer: Customer?): Storefront.CartBuyerIdentityInput {
        // Every field is set explicitly, either to a value or to null, in both branches below.
        val buyerIdentity = Storefront.CartBuyerIdentityInput()
        var cus = customer
        // Falls back to the SDK's current customer. If that is also null, the buyer is sent
        // without email or token.
        if (cus == null) {
            cus = SDKUtility.getCustomer()
        }
        if (cus != null) {
            buyerIdentity.setEmail(cus.email)
            // A customer without an access token still sends the email, with a null token.
            buyerIdentity.setCustomerAccessToken(
                cus.customerAccessToken
                    ?.accessToken
            )
        } else {
            buyerIdentity.setEmail(null)
            buyerIdentity.setCustomerAccessToken(null)
        }
        // The country follows the selected currency only when both the currency and its country
        // code exist; otherwise the country is cleared.
        if ((AppConfig.current.selectedCurrency != null) && (AppConfig.current.selectedCurrency
                .countryCode != null)
        ) {
            buyerIdentity.setCountryCode(
                Storefront.CountryCode.fromGraphQl(
                    AppConfig.current.selectedCurrency.countryCode
                )
            )
        } else {
            buyerIdentity.setCountryCode(null)
        }
        return buyerIdentity
    }


    /**
     * Creates a cart with the given line items.
     *
     * @return a [Cart] populated with fields required to display an updated cart.
     */
    fun createCart(
        lineItems: List<ShoppingCartItem>,
        discountCodes: String?,

         integrationsList: ArrayList<IntegrationsModel>?,

         dep_order_attr: HashMap<String, String>?
    ): Single<Cart> {
        // The input is built eagerly when createCart is called, not on subscription. Config reads
        // happen here, and a failing precondition throws from this call rather than through the
        // Single.
        val input = buildCartInput(lineItems,discountCodes,integrationsList,dep_order_attr)
        // Requests the cart through cartQuery plus each user error's message. The result is mapped
        // to a Cart, and a ClientException becomes a UserMessageError with the same message.
        return cartApi.createCart(input) { query ->
            query
                .cart(cartQuery)
                .userErrors { er -> er.message() }
        }
            .map<Cart> { data -> StorefrontMapper.createCart(data) }
            .onErrorResumeNext { throwable -> Single.error<Cart>(if (throwable is ClientException) UserMessageError(throwable.message) else throwable) }
    }

    /**
     * Sends a request for the stored cart ID whose discount list contains only this coupon. User
     * errors are requested with both message and code.
     */
    fun applyDiscountCode(couponCode: String): Single<Cart> {
        val discountCodes =ArrayList<String >()
        discountCodes.add(couponCode)
        return cartApi.updateDiscountCodes(cartId,discountCodes) { query ->
            query.cart(cartQuery)
                .userErrors { er ->
                    er.message().code()
                }
        }
            .map<Cart> { data -> StorefrontMapper.createCart(data) }
            .onErrorResumeNext { throwable -> Single.error<Cart>(if (throwable is ClientException) UserMessageError(throwable.message) else throwable) }
    }
    /**
     * Adds line items to the user's cart.
     *
     * @param lineItems the items to add
     * @return a [Cart] populated with fields required to display an updated cart.
     */
    fun addLines(lineItems: List<ShoppingCartItem>): Single<Cart> {
        // Default attributes are read again on each call, so a changed config takes effect on the
        // next add.
        var dep_order_attr = context?.let { loadDependencyAttributes(it)?.first }
        val lineItemInputs = ArrayList<Storefront.CartLineInput>()
        // Applies the same per-item rules as cart creation: unavailable items are dropped, and
        // each kept item gets its quantity, an optional selling plan and merged attributes. Unlike
        // creation, the variant global ID is not trimmed here.
        for (item in lineItems) {
            if(item.isAvailableForSale) {
                val variantGlobalId = IDutility.getEndPointwithID(
                    "gid://shopify/ProductVariant/",
                    item.variant_id
                )
                val lineitem = Storefront.CartLineInput(ID(variantGlobalId))
                lineitem.setQuantity(item.quantity)

                if (item.selling_plan_id != null && !item.selling_plan_id!!.isEmpty()) {
                    val sellingPlanId = IDutility.getEndPointwithID(
                        "gid://shopify/SellingPlan/",
                        item.selling_plan_id
                    )
                    lineitem.setSellingPlanIdInput(Input.value(ID(sellingPlanId)))
                }

                val customAttributes = java.util.ArrayList<Storefront.AttributeInput>()
                if (item.customAttributes != null && item.customAttributes.size > 0) {
                    val attributesMap = item.customAttributes
                    val iterator: Iterator<String> = attributesMap.keys.iterator()
                    while (iterator.hasNext()) {
                        val currentKey = iterator.next()
                        val currentValue = attributesMap.get(currentKey)
                        val attrItem = Storefront.AttributeInput(currentKey, currentValue)
                        customAttributes.add(attrItem)
                    }
                }

                if (dep_order_attr != null) {
                    val iterator: Iterator<String> = dep_order_attr.keys.iterator()
                    while (iterator.hasNext()) {
                        val currentKey = iterator.next()
                        val currentObj = dep_order_attr.get(currentKey)
                        if (currentObj is String) {
                            try {
                                val currentValue = currentObj.toString()
                                val attrItem = Storefront.AttributeInput(currentKey, currentValue)
                                customAttributes.add(attrItem)
                            } catch (e: Exception) {
                                e.printStackTrace()
                            }
                        }
                    }
                }

                if (customAttributes.isNotEmpty()) {
                    lineitem.setAttributes(customAttributes)
                }
                lineItemInputs.add(lineitem)
            }
        }
        // Lines are added to the stored cartId, and the mapped response is the full updated cart.
        return cartApi.addLines(lineItemInputs,cartId) { query ->
            query.cart(cartQuery)
                .userErrors { er -> er.message().code() }
        }
            .map<Cart> { data -> StorefrontMapper.createCart(data) }
            .onErrorResumeNext { throwable -> Single.error<Cart>(if (throwable is ClientException) UserMessageError(throwable.message) else throwable) }
    }

    /**
     * Updates the line items of the user's cart.
     *
     * @return a [Cart] populated with fields required to display an updated cart.
     */
    fun updateLines(lineItems: List<ShoppingCartItem>): Single<Cart> {
        // Default attributes are reloaded per call here too and merged into each line after the
        // item's own attributes.
        var dep_order_attr = context?.let { loadDependencyAttributes(it)?.first }
        val lineItemInputs = ArrayList<Storefront.CartLineUpdateInput>()
        // Every item is sent, with no isAvailableForSale filter.
        for (item in lineItems) {
            // Lines are addressed by cartLineItemId, used as the ID with no global ID prefix,
            // unlike the variant IDs used when adding lines.
            val lineitem = Storefront.CartLineUpdateInput((ID(item.cartLineItemId)))
            lineitem.setQuantity(item.quantity)

            if (item.selling_plan_id != null && !item.selling_plan_id!!.isEmpty()) {
                val sellingPlanId = IDutility.getEndPointwithID(
                    "gid://shopify/SellingPlan/",
                    item.selling_plan_id
                )
                lineitem.setSellingPlanIdInput(Input.value(ID(sellingPlanId)))
            }

            val customAttributes = java.util.ArrayList<Storefront.AttributeInput>()
            if (item.customAttributes != null && item.customAttributes.size > 0) {
                val attributesMap = item.customAttributes
                val iterator: Iterator<String> = attributesMap.keys.iterator()
                while (iterator.hasNext()) {
                    val currentKey = iterator.next()
                    val currentValue = attributesMap.get(currentKey)
                    val attrItem = Storefront.AttributeInput(currentKey, currentValue)
                    customAttributes.add(attrItem)
                }
            }

            if (dep_order_attr != null) {
                val iterator: Iterator<String> = dep_order_attr.keys.iterator()
                while (iterator.hasNext()) {
                    val currentKey = iterator.next()
                    val currentObj = dep_order_attr.get(currentKey)
                    if (currentObj is String) {
                        try {
                            val currentValue = currentObj.toString()
                            val attrItem = Storefront.AttributeInput(currentKey, currentValue)
                            customAttributes.add(attrItem)
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }

            if (customAttributes.isNotEmpty()) {
                lineitem.setAttributes(customAttributes)
            }
            lineItemInputs.add(lineitem)
        }
        // Updates the stored cart ID with the built line inputs; errors are mapped the same way as
        // in the other calls.
        return cartApi.updateLines(lineItemInputs,cartId) { query ->
            query.cart(cartQuery)
                .userErrors { er -> er.message().code() }
        }
            .map<Cart> { data -> StorefrontMapper.createCart(data) }
            .onErrorResumeNext { throwable -> Single.error<Cart>(if (throwable is ClientException) (UserMessageError
                (throwable.message)) else throwable) }
    }

    /**
     * Removes line item(s) from the user's cart.
     *
     * @param cartLineItemIds
     * @return a [Cart] populated with fields required to display an updated cart.
     */
    fun removeLines(cartLineItemIds: List<ID>?): Single<Cart> {
        // The ID list is passed to CartApi unchanged, including when it is null, together with the
        // stored cart ID.
        return cartApi.removeLines(cartId,cartLineItemIds) { query ->
            query
                .cart(cartQuery)
                .userErrors { er ->
                    er.message().code()
                }
        }
            .map<Cart> { data -> StorefrontMapper.createCart(data) }
            .onErrorResumeNext { throwable -> Single.error<Cart>(if (throwable is ClientException) UserMessageError(throwable.message) else throwable) }
    }

    /**
     * Updates the cart's buyer identity with the country of the selected currency.
     *
     * @return a [Cart] populated with fields required to display an updated cart.
     */
    fun updateBuyerIdentity() : Single<Cart> {
        // Only the country code is set here; email and access token stay out of the input. With no
        // selected currency or no country code, the input is sent empty.
        val buyerIdentity = Storefront.CartBuyerIdentityInput()
        if ((AppConfig.current.selectedCurrency != null)
            && (AppConfig.current.selectedCurrency.countryCode != null)) {
            buyerIdentity.setCountryCode(Storefront.CountryCode.fromGraphQl(
                AppConfig.current.selectedCurrency.countryCode ))
        }
        // Sends the buyer identity for the stored cart ID. The updated cart comes back through the
        // same mapping and error conversion.
        return cartApi.updateBuyerIdentity(cartId,buyerIdentity) { query ->
            query
                .cart(cartQuery)
                .userErrors { er -> er.message().code() }
        }
            .map<Cart> { data -> StorefrontMapper.createCart(data) }
            .onErrorResumeNext { throwable -> Single.error<Cart>(if (throwable is ClientException)
                (UserMessageError(throwable.message)) else (throwable))
            }
    }


    fun fetchCart() : Single<Cart> {
        // Reads the stored cart with the same field selection as the mutations, so a fetch and an
        // update map to the same Cart shape.
        return cartApi.getCart(cartId,cartQuery)
            .map<Cart> { data -> StorefrontMapper.createCart(data) }
            .onErrorResumeNext { throwable -> Single.error<Cart>(if (throwable
                    is ClientException) UserMessageError(throwable.message) else throwable) }
    }


    /**
     * Reads the default line item attributes (first) and order attributes (second)
     * from the stored app configuration.
     */
    private fun loadDependencyAttributes(context: Context):
            Pair<HashMap<String, String>?, HashMap<String, String>?>? {
        var dep_lineitem_attr: HashMap<String, String>? = null
        var dep_order_attr: HashMap<String, String>? = null
        var DEP_APPJSON: String? = null

        // The config JSON is read from encrypted preferences with an empty default, so a missing
        // entry returns null below.
        DEP_APPJSON = EncryptedPrefs(context, context.packageName).getString(
            context.resources.getString(
                BaseLibResources.StringKeys.pref_app_config_json), "")

        // Every parse step sits in this try. A missing "error" key, malformed JSON or a non-object
        // value makes a getter throw, and the catch then returns null.
        try {
            if (TextUtils.isEmpty(DEP_APPJSON)) return null

            val jsonObject = JSONObject(DEP_APPJSON)
            // Any non-zero error field makes the whole config count as unusable.
            val error = jsonObject.getInt("error")
            if (error != 0) return null

            val jsonObj_app = jsonObject.getJSONObject("app")
            // isNull is true both for a missing key and for an explicit JSON null, so each level
            // returns null when absent.
            if (jsonObj_app.isNull("dependency_json")) {
                return null
            }

            val jsonObj_dep = jsonObj_app.getJSONObject("dependency_json")
            if (jsonObj_dep.isNull("ecomm")) {
                return null
            }

            val jsonObj_ecommerce = jsonObj_dep.getJSONObject("ecomm")
            if (jsonObj_ecommerce.isNull("settings")) {
                return null
            }

            val jsonObj_setting = jsonObj_ecommerce.getJSONObject("settings")
            // Only presence is tested here. A "global" key holding JSON null makes getJSONObject
            // throw, and the catch turns that into null.
            if (!jsonObj_setting.has("global")) {
                return null
            }

            
            val jsonObj_global = jsonObj_setting.getJSONObject("global")
            // Global settings without default_attributes give a pair of two nulls rather than
            // null. Callers reading first get null either way.
            if (jsonObj_global.isNull("default_attributes")) {
                return Pair<HashMap<String, String>?, HashMap<String, String>?>(null, null)
            }

            val gson = Gson()
            // Values decode as plain objects despite the String map types, which is why callers
            // check is String before using a value.
            val type = object : TypeToken<HashMap<String, Any>>() {}.type

            val default_attributes_json: JSONObject =
                jsonObj_global.getJSONObject("default_attributes")
            // optJSONObject returns null for an absent or non-object entry, leaving that half of
            // the pair null. For example, {"lineitem_attributes":{"source":"app"}} gives first =
            // {source=app} and second = null, and each built line then gets source=app after its
            // own attributes.
            var attr_line_json = default_attributes_json.optJSONObject(
                "lineitem_attributes"
            )
            if (attr_line_json != null) {
                dep_lineitem_attr = gson.fromJson<HashMap<String, String>>(attr_line_json.toString(), type)
            }

            var attr_ord_json = default_attributes_json.optJSONObject("order_attributes")
            if (attr_ord_json != null) {
                dep_order_attr = gson.fromJson<HashMap<String, String>>(attr_ord_json.toString(), type)
            }

        } catch (e: java.lang.Exception) {
            e.printStackTrace()
            return null
        }

        // Returns both maps, either of which may be null.
        return Pair<HashMap<String, String>?, HashMap<String, String>?>(
            dep_lineitem_attr,
            dep_order_attr
        )
    }

}
