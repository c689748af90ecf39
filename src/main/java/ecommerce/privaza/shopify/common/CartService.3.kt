package ecommerce.privaza.shopify.common

import android.content.Context
import com.shopify.buy3.Storefront
import com.shopify.buy3.e_2
import com.shopify.graphql.support.ID
import com.shopify.graphql.support.Input
import ecommerce.privaza.shopify.AppResources
import ecommerce.privaza.shopify.buy3.convert.StorefrontMapper
import ecommerce.privaza.shopify.buy3.model.Customer
import org.json.JSONArray
import privaza.android.baselib.model.AddressModel
import privaza.android.baselib.model.OrderDetailsItemModel
import privaza.android.baselib.model.ShoppingCartItem
import privaza.android.baselib.prefs.AppConfig
import privaza.android.baselib.prefs.PlobalFunctions

class CartService(private val mContext: Context) {

    var context: Context? = null
    private var utility: Utility?
    private var sdkUtility: SDKUtility?
    private var plobalFunctions: PlobalFunctions
    private var queryDef: Storefront.CartQueryDefinition? = null


    /*
 spec: UpdateBuyerIdentity updates the logged in state for the cart
 flow: take email and customerAccessToken to update the guest user cart to loggedIn cart
  */
    private fun getCartBuyerIdentityUpdateInput(customer: Customer?): Storefront.CartBuyerIdentityInput {

        // Builds the buyer identity sent with the cart. If no customer is passed, the one stored
        // in SDKUtility is used.
        val buyerIdentityInput = Storefront.CartBuyerIdentityInput()

        var dummyCustomer: Customer? = customer

        if(dummyCustomer == null) {
            dummyCustomer = SDKUtility.getCustomer()
        }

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
            buyerIdentityInput.deliveryAddressPreferences = null
        }

        // The country comes from the selected currency. Without one, countryCode is set to null.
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

    private fun getMailingAddress(addressModel: AddressModel): Storefront.MailingAddressInput {

        val mailingAddressInput = Storefront.MailingAddressInput()

        // Optional fields fall back to "" so that no null is sent. The zip is converted to Latin
        // digits, so postcodes typed in other numeral systems are sent as ASCII.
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
        // Any result other than a discount payload, including the e_2 type, is returned as is, so
        // callers must check whether they got a cart back.
        return getNetworkRepository().updateDiscountCodes(ID(cartId), Storefront.MutationQuery.CartDiscountCodesUpdateArgumentsDefinition{ args ->
            args.discountCodes(coupons)
        },Storefront.CartDiscountCodesUpdatePayloadQueryDefinition { q ->
            q.cart(queryDef)
            .userErrors { it.message().code() }
        }).let { result ->

            when (result) {

                is Storefront.CartDiscountCodesUpdatePayload -> {
                    // The returned cart is saved to the SDK state and to the local store before
                    // user errors are recorded, so a rejected code still leaves the local cart in
                    // step with the server.
                    val newCart = StorefrontMapper.createCart((result as Storefront.CartDiscountCodesUpdatePayload).cart)
                    sdkUtility?.setCart(newCart)
                    updateInLocalCartAndDB(newCart)

                    val userErrors = (result as Storefront.CartDiscountCodesUpdatePayload).userErrors

                    if (userErrors != null)
                        updateErrorInLocalCart(userErrors)

                     newCart
                }
                is e_2 -> {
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
        // This reads the nullable `context`, not `mContext`, so if it was never set no default
        // attributes are added to the lines.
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
        val map: HashMap<String,Any>? = context?.let { defaultAttributeConfig(it)?.first }
        return getCartLineUpdateInput(map, list)
    }
    /**
     * Builds the attribute list for one line from the line's own custom attributes plus the
     * default attributes. The default map is copied first, so removing a key here never changes
     * the caller's map.
     */
    fun getAttributes(defaultAttributeViewType: HashMap<String, Any>?, shoppingCartItem: ShoppingCartItem): MutableList<Storefront.AttributeInput> {

        val attributesList = mutableListOf<Storefront.AttributeInput>()
        val defaultAttributes: HashMap<String?, Any?> = HashMap()
        if (defaultAttributeViewType != null) {
            defaultAttributes.putAll(defaultAttributeViewType)
        }

        if(shoppingCartItem.customAttributes != null && shoppingCartItem.customAttributes.size > 0) {
            val customAttributes: HashMap<String, String> = shoppingCartItem.customAttributes
            val keys: Set<String> = customAttributes.keys

            //check for default attributes in the custom attributes
            for (key in keys) {
                // For "hide_from_display", the custom value is read as a JSON array and the
                // default entries are appended to it. For example, ["a"] with a default of ["b"]
                // gives ["a","b"]. The key is then removed from the defaults so it is not added a
                // second time below.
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
                    defaultAttributes.remove(key)
                } else {

                    attributesList.add(Storefront.AttributeInput(key, customAttributes.get(key)))
                }
            }
        }

        // Default attributes that are still left are added with their values turned to strings. A
        // value that fails here is logged and left out instead of failing the whole line.
        if (!defaultAttributes.isEmpty()) {

            val keyset = defaultAttributes.keys
            for (key in keyset) {
                val value = defaultAttributes[key]

                try {
                    attributesList.add(Storefront.AttributeInput(key, value.toString()))
                } catch (e: Exception) {
                    e.printStackTrace()
                }
            }
        }

        return attributesList
    }



    /**
     * Only lines with no cart line id that are still for sale are sent here as new lines. Lines
     * that already have an id go through getCartLineUpdateInput instead.
     */
    private fun getCartLineInput(
        attributeHashMap: HashMap<String, Any>?,
        list: List<ShoppingCartItem>
    ): List<Storefront.CartLineInput> {
        val lineItemList = mutableListOf<Storefront.CartLineInput>()
        for (item in 0 until list.size) {

            if (list[item].getCartLineItemId().isNullOrEmpty() && list[item].isAvailableForSale) {
                val cartItem = list[item]
                // The bare variant id is turned into a full global id and trimmed before it is
                // wrapped in an ID.
                val cartLineInput = Storefront.CartLineInput(ID(IDutility.getEndPointwithID("gid://shopify/ProductVariant/", cartItem.getVariant_id()).trim()))
                cartLineInput.quantity = cartItem.quantity
                // the selling plan is added whenever the cart item has one
                    if (list[item].getSelling_plan_id() != null && list[item].getSelling_plan_id().length > 0) {
                        if(list[item].getSelling_plan_id().contains("gid://shopify/SellingPlan/"))
                            cartLineInput.sellingPlanIdInput = Input.value(ID(list[item].getSelling_plan_id()))
                        else
                            cartLineInput.sellingPlanIdInput =  Input.value(ID(IDutility.getEndPointwithID("gid://shopify/SellingPlan/", list[item].getSelling_plan_id())))
                    }
                val attributes = getAttributes(attributeHashMap, list[item])
                if (attributes.isNotEmpty()) {
                    cartLineInput.attributes = attributes
                }
                lineItemList.add(cartLineInput)
            }
        }

        return lineItemList
    }
    private fun getCartLineUpdateInput(
        attributeHashMap: HashMap<String, Any>?,
        list: List<ShoppingCartItem>
    ): MutableList<Storefront.CartLineUpdateInput> {
        val lineItemList = mutableListOf<Storefront.CartLineUpdateInput>()
        for (item in 0 until list.size) {
            val cartItem = list[item]
            // A null line id becomes "", so lines without a server id are skipped here.
            val id = list[item].getCartLineItemId() ?: ""
            if (id.isNotEmpty()) {
                val input = Storefront.CartLineUpdateInput(ID(id))
                val isBuy1Get1Available = isBuy1Get1ItemPresent(list[item].getVariant_id())
                if (isBuy1Get1Available) {
                    if(list[item].isStepperClicked) {
                        val totalCount = getQuantityTotalForBxGy(list)
                        // A variantAvailableQuantity of -1 or lower skips the stock cap.
                        // Otherwise, for buy X get Y lines, the cap applies to the combined
                        // quantity of the list. For example, with 5 in stock and 2 on lines that
                        // were not updated, this line gets 5 - 2 = 3.
                        if (list[item].variantAvailableQuantity > -1 && totalCount  > list[item].variantAvailableQuantity) {
                            val variantCount =
                                list[item].variantAvailableQuantity - getNotUpdatedBxGyQuantity(
                                    list
                                )
                            input.quantity = variantCount
                        } else
                            input.quantity = cartItem.getQuantity()
                    }
                } else {
                    if(list[item].isStepperClicked) {

                        // For a stepper change on an ordinary line, the quantity is capped at the
                        // known stock. For example, a request for 7 with 4 available sends 4.
                        if (list[item].variantAvailableQuantity > -1 && list[item].getQuantity() > list[item].variantAvailableQuantity)
                            input.quantity = list[item].variantAvailableQuantity
                        else
                            input.quantity = cartItem.getQuantity()
                    }
                    else
                        input.quantity = cartItem.getQuantity()
                }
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
     * Returns the order summary rows. If anything throws, the exception is logged and the rows
     * built so far are returned, which may be an empty list.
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

            if (rawCartList != null && rawCartList.size > 0) {
                for (item in 0 until rawCartList.size) {
                    val product = rawCartList[item].getProduct()
                    val variant = utility
                        ?.getVariantByVariantId(rawCartList[item].getVariant_id(), rawCartList[item].getProduct().getVariantList())
                    // Items whose variant cannot be found in their product's variant list add
                    // nothing to the totals.
                    if (variant != null) {

                        // The returned values are read by position: 0 is added to subTotal, 1 to
                        // totalNumber, 2 to taxAmount and 3 to extraPrice.
                        val values = calculateTotalAndDiscountForOrderDetails(rawCartList[item], variant, product!!)
                        subTotal += values[0]
                        totalNumber += values[1]
                        taxAmount += values[2]
                        extraPrice += values[3]

                    }
                }

                // Any external discount amount is added to subTotal after the per-item sums are
                // done.
                subTotal = (subTotal + getExternalDiscountApplied())
                addOrderDetailsItem(subTotal, totalNumber, taxAmount, extraPrice, ordersubtotal, ordertotal, arrayList, ordertaxAmount)


            } else {

               displayEmptyShoppingCartOrderDetails(ordersubtotal, ordertotal, arrayList)

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }

        return arrayList
    }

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
        // The subtotal row shows the larger of totalNumber and taxAmount, while the total row
        // shows subTotal.
        if (totalNumber > taxAmount) {
            ordersubtotal.amount = totalNumber
        } else {
            ordersubtotal.amount = taxAmount
        }
        ordertotal.amount = subTotal
        // The rows are always added in this order: subtotal, an optional extra price row when
        // extraPrice is above zero, total, and then tax unless the "hide_tax_manually_on_cart"
        // preference is set.
        arrayList.add(ordersubtotal)
        if(extraPrice > 0f) {
            val extra_price = setExtraPriceOrderModel(extraPrice)
            arrayList.add(extra_price)
        }
        arrayList.add(ordertotal)

        val hideTaxManually =  getMainSharedPreferences()!!.getBoolean("hide_tax_manually_on_cart",false)

        if(!hideTaxManually)
            createTotalTaxAmountForOrderDetails(ordertaxAmount, arrayList)


    }
}
