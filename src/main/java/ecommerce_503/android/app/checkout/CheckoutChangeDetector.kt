/*
 * Decides whether the checkout held by the SDK utility no longer matches the shopper's current
 * state. hasPendingChanges builds four flags: shipping address against the customer's default
 * mailing address, cart lines against checkout line items, the given attributes against the
 * checkout's custom attributes, and an integration note against the checkout note. It combines
 * those flags with discount checks. Any exception while checking counts as a change.
 */
package ecommerce_503.android.app.checkout

import android.text.TextUtils
import ecommerce.privaza.shopify.buy3.model.Checkout
import ecommerce.privaza.shopify.common.SDKUtility
import privaza.android.baselib.model.AddressModel
import privaza.android.baselib.model.IntegrationsModel

class CheckoutChangeDetector(
    private val sdkUtility: SDKUtility?,
    private val attributes: HashMap<String, String>?,
    private val integrations: ArrayList<IntegrationsModel>?,
) {

    /**
     * The branches reduce to one rule: true when the cart has a discount code, the first shipping
     * discount is positive, or any flag is set. For example, a changed address alone skips every
     * earlier branch, fails the test at 60 and reaches the final true.
     */
    fun hasPendingChanges(): Boolean {
        return try {

            // The address is compared only when a customer exists. Without one, this flag stays
            // false.
            val shippingAddressChanged = SDKUtility.getCustomer()?.let {
                val defaultAddress = SDKUtility.getCustomer().defaultMailingAddress
                val address = sdkUtility?.checkoutNew?.shippingAddress
                shippingAddressChanged(address, defaultAddress)
            } ?: false

            val lineItemsChanged = lineItemsChanged()

            // This passes only when attributes is non-null. Otherwise the flag is false.
            val attrsChanged = sdkUtility?.checkoutNew?.customAttributes
                ?.takeIf { it != null && attributes != null }?.let {
                    attributesChanged(it, attributes)
                } ?: false

            val notesChanged = noteChanged()
            val shippingDiscounts = sdkUtility?.checkoutNew?.discountAllocationShipping
            val cart = sdkUtility?.cart

            if (cart?.cartDiscountCode?.isNotEmpty() == true) {
                return true
            }

            if (shippingDiscounts != null && shippingDiscounts.size > 0 &&
                shippingDiscounts[0].amount.toFloat() > 0.0F
            ) return true

            if (lineItemsChanged && shippingAddressChanged) {
                return true
            }

            if (attrsChanged && shippingAddressChanged) {
                return true
            }

            if (lineItemsChanged && attrsChanged) {
                return true
            }

            if (notesChanged && (lineItemsChanged || attrsChanged || shippingAddressChanged)) {
                return true
            }

            // When both line items and address match, attributes or note alone decide the result.
            // With no flag set, the answer is false.
            if (!lineItemsChanged && !shippingAddressChanged) {
                if (attrsChanged) {
                    return true
                }

                if (notesChanged) {
                    return true
                }

                return false
            }
            true
        } catch (e: Exception) {
            true
        }
    }

    /**
     * The last non-empty integration of type "note" wins. With none, null is compared, so any
     * non-null checkout note counts as changed.
     */
    private fun noteChanged(): Boolean {
        var integrationNote: String? = null

        integrations?.forEach {
            if (TextUtils.equals(it.type, "note") && it.value.isNotEmpty()) {
                integrationNote = it.value
            }
        }

        val checkoutNote = sdkUtility?.checkoutNew?.note
        return integrationNote != checkoutNote
    }

    private fun attributesChanged(
        checkoutAttrs: HashMap<String, String>?, newAttrs: HashMap<String, String>?
    ): Boolean {

        // Drop the placeholder entry stored under "key" whose value is "value"
        if (checkoutAttrs?.containsKey("key") == true) {
            if (checkoutAttrs["key"].equals("value", true)) {
                checkoutAttrs.remove("key")
            }
        }

        // Both branches return false whenever newAttrs is null, whatever the checkout holds.
        if (checkoutAttrs?.isEmpty() == true && newAttrs == null) {
            return false
        } else if (newAttrs == null) {
            return false
        }
        // Only the value sets are compared, so keys and repeats are ignored. For example, {a=1,
        // b=1} equals {c=1}.
        return !HashSet(checkoutAttrs?.values).equals(HashSet(newAttrs.values))
    }

    private fun lineItemsChanged(): Boolean {
        val checkoutLineItems = sdkUtility?.checkoutNew?.lineItems
        val Items = SDKUtility.CartLineItemList

        try {
            // A null checkout list gives a null size, which never equals the cart size, so it
            // counts as changed.
            if (checkoutLineItems?.size != Items.size) return true

            for (item in Items) {
                // Stays true unless the last decisive checkout entry matches this cart item
                var itemChanged = true
                checkoutLineItems?.let {
                    for (checkoutItem in it) {
                        if (item.variantId.equals(checkoutItem.variantId)) {
                            if (item.quantity != checkoutItem.quantity) {
                                itemChanged = true
                                continue
                            }
                        } else if (HashSet(item.customAttributes.values).equals(
                                HashSet(
                                    item.customAttributes.values
                                )
                            )
                        ) {
                            continue
                        }
                        itemChanged = false
                    }
                }
                // One cart item still flagged is enough to report the whole cart as changed.
                if (itemChanged) {
                    return true
                }
            }
            return false
        } catch (e: Exception) {
            // Errors while comparing lines are treated as a change.
            return true
        }
    }

    /**
     * Changed when the checkout has no address or any field differs. Phone is checked against
     * mobile, zip against pincode and province against state.
     */
    private fun shippingAddressChanged(
        address: Checkout.ShippingAddress?, defaultMailingAddress: AddressModel
    ) = !(address != null
            && address.address1 == defaultMailingAddress.address1
            && address.address2 == defaultMailingAddress.address2
            && address.phone == defaultMailingAddress.mobile
            && address.zip == defaultMailingAddress.pincode
            && address.country == defaultMailingAddress.country
            && address.province == defaultMailingAddress.state
            && address.city == defaultMailingAddress.city)
}
