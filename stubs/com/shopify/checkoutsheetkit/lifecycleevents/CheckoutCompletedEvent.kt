// Stand-in for Shopify Checkout Sheet Kit (not served): the completed-checkout event and its order tree.
package com.shopify.checkoutsheetkit.lifecycleevents

data class CheckoutCompletedEvent(val orderDetails: OrderDetails)

data class OrderDetails(
    val id: String?,
    val email: String?,
    val phone: String?,
    val cart: CartInfo,
    val billingAddress: Address?,
    val deliveries: List<DeliveryInfo?>?,
    val paymentMethods: List<PaymentMethod?>?
)

data class CartInfo(val lines: List<CartLine>, val price: Price?)

data class CartLine(
    val title: String,
    val quantity: Int,
    val price: Money,
    val image: CartLineImage?,
    val merchandiseId: String?,
    val productId: String?,
    val discounts: List<Discount>?
)

/** Image URLs of a cart line, by size. */
data class CartLineImage(val md: String?, val lg: String?)

data class Money(val amount: Double?, val currencyCode: String?)

data class Price(
    val subtotal: Money?,
    val taxes: Money?,
    val total: Money?,
    val shipping: Money?,
    val discounts: List<Discount?>?
)

data class Discount(
    val title: String?,
    val amount: Money?,
    val applicationType: String?,
    val value: Double?,
    val valueType: String?
)

data class Address(
    val address1: String?,
    val address2: String?,
    val city: String?,
    val countryCode: String?,
    val firstName: String?,
    val lastName: String?,
    val name: String?,
    val phone: String?,
    val postalCode: String?,
    val referenceId: String?,
    val zoneCode: String?
)

data class DeliveryInfo(val method: String?, val details: DeliveryDetails?)

data class DeliveryDetails(val additionalInfo: String?, val location: Address?, val name: String?)

/** details holds text values such as "amount", "currency", "brand" and "lastFourDigits". */
data class PaymentMethod(val type: String?, val details: Map<String, String?>?)
