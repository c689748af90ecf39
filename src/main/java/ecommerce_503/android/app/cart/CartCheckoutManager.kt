/*
 * Runs a Shopify checkout sheet over the host activity and turns its completion event into the
 * app's order model. presentCheckout opens the sheet with a CheckoutSheetEventProcessor. On
 * completion, convertOrder builds an OrderDetailsModel, hands it to the caller and dismisses the
 * sheet. convertOrder calls convertLineItems, which also stores the converted lines in the
 * lineItems field, and sendPaymentSuccessEvent later reads that field. So showOrderConfirmation
 * reports item data only after a completion has been converted by the same instance. It then sends
 * analytics, opens OrderConfirmationActivity and, half a second later, finishes the task.
 */
package ecommerce_503.android.app.cart

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import androidx.activity.ComponentActivity
import androidx.fragment.app.FragmentActivity
import com.google.firebase.crashlytics.FirebaseCrashlytics
import com.shopify.checkoutsheetkit.CheckoutSheetKitDialog
import com.shopify.checkoutsheetkit.Preloading
import com.shopify.checkoutsheetkit.ShopifyCheckoutSheetKit
import com.shopify.checkoutsheetkit.lifecycleevents.OrderDetails
import ecommerce.privaza.shopify.buy3.model.Checkout
import ecommerce.privaza.shopify.buy3.model.LineItem
import ecommerce_503.android.app.R
import ecommerce_503.android.app.activities.OrderConfirmationActivity
import ecommerce_503.android.app.checkout.AnalyticsTracker
import ecommerce_503.android.app.fragments.checkout.Address2
import ecommerce_503.android.app.fragments.checkout.DeliveryDetails2
import ecommerce_503.android.app.fragments.checkout.DeliveryInfo2
import ecommerce_503.android.app.fragments.checkout.Discount2
import ecommerce_503.android.app.fragments.checkout.OrderDetailsModel
import ecommerce_503.android.app.fragments.checkout.PaymentDetails
import ecommerce_503.android.app.fragments.checkout.PaymentMethod2
import privaza.android.baselib.model.ImageInfo
import privaza.android.baselib.prefs.EventTracker
import java.math.BigDecimal
import org.json.JSONObject

/**
 * Holds the sheet and the last converted cart lines, so presenting, converting and confirming
 * should go through one instance.
 */
class CartCheckoutManager(
    private val activity: FragmentActivity 

) {
    /**
     * Set by presentCheckout and null before it; dismissDialog does nothing while it is null.
     */
    private var checkoutDialog: CheckoutSheetKitDialog? = null
    /**
     * Replaced, not appended to, on each conversion; until then it is empty, so the analytics
     * items would be empty too.
     */
    private var lineItems= ArrayList<LineItem>()

    private val analytics: AnalyticsTracker = AnalyticsTracker.getInstance(activity)

    fun presentCheckout(
        checkoutUrl: String,
        onCheckoutCompletedCallback: (OrderDetailsModel) -> Unit,
        onCheckoutFailed: (String) -> Unit,
        onCheckoutCanceled: () -> Unit
    ) {
        // Preloading is turned off through the kit's shared configuration before every
        // presentation, so the setting holds for the whole kit and not just this sheet.
        ShopifyCheckoutSheetKit.configure { it.preloading = Preloading(enabled = false) }

        // FragmentActivity extends ComponentActivity, so the cast always succeeds. In the
        // completion handler the order is converted and passed to the caller before the sheet is
        // dismissed.
        checkoutDialog = ShopifyCheckoutSheetKit.present(
            checkoutUrl,
            activity as ComponentActivity, 
            CheckoutSheetEventProcessor( 
                context = activity, 
                onCompletedCallback = { orderDetails ->
                    onCheckoutCompletedCallback.invoke(orderDetails.convertOrder())
                    checkoutDialog?.dismiss()
                }, 
                onFailedCallback = { onCheckoutFailed.invoke(it) }, 
                onCancelCallback = {}
            )
        )
    }

    /**
     * Closes the sheet first, then records the event through the analytics tracker.
     */
    fun trackCheckoutStart(context: Context, message: String, checkoutUrl: String) {
        dismissDialog()
        analytics.trackPaymentFailure(context, "", null)
    }
    
    private fun dismissDialog() {
        checkoutDialog?.dismiss()
    }


    /**
     * buyNowFlow defaults to false and is only forwarded as an intent extra.
     */
    fun showOrderConfirmation(
        context: Context,
        orderDetails: OrderDetailsModel,
        buyNowFlow: Boolean = false
    ) {
        // Analytics failures are caught and logged to Crashlytics so they can never stop
        // navigation to the confirmation screen.
        try {
            sendPaymentSuccessEvent(context, orderDetails)
        } catch (e: Exception) {
            e.printStackTrace()
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.log("sendPaymentSuccessEvent failed for orderId: ${orderDetails.id}")
            crashlytics.recordException(e)
        }
        // The model is passed with putExtra, so OrderDetailsModel must be Parcelable or
        // Serializable for this to compile.
        val intent = Intent(activity, OrderConfirmationActivity::class.java).apply {
            putExtra(context.getString(R.string.tag_checkout_event_data), orderDetails)
            putExtra(context.getString(R.string.tag_is_from_buy_now), buyNowFlow)
        }
        activity.startActivity(intent)
        // The 500 ms delay on the main looper lets the confirmation activity start before
        // finishAffinity closes this activity.
        Handler(Looper.getMainLooper()).postDelayed({
            dismissAndFinish()
        }, 500L)
    }

    /**
     * Builds one event map that feeds both the JSON analytics call and the plain event tracker.
     */
    private fun sendPaymentSuccessEvent(context: Context, orderDetails: OrderDetailsModel) {
        val eventTracker = EventTracker.getInstance(activity)
        var map: MutableMap<String, Any?> = mutableMapOf()
        map[context.getString(R.string.order_id)] = orderDetails.id
        map[context.getString(R.string.tag_analytics_macro_cart_amount)] = orderDetails.total.toString()
        // Uses distinct card brands, skipping nulls. For example, brands Visa, Visa and null give
        // "Visa", and a null list gives "".
        map[context.getString(R.string.tag_analytics_macro_payment_mode)] = orderDetails.paymentMethods?.mapNotNull { it?.details?.brand }?.distinct()?.joinToString(", ") ?: ""
        map["Currency"] = orderDetails.currencyCode ?: ""
        // Holds the LineItem objects from the last convertLineItems call.
        map["items"] = lineItems
        
        try {
            // Building the JSON can throw, so it sits inside the try block while the map itself
            // stays usable in finally.
            val jsonObject = JSONObject(map as Map<*, *>)
            // Keys are positions 0 to n-1, and LinkedHashMap keeps them in cart order.
            val itemsMap: java.util.LinkedHashMap<Int?, Bundle?> = java.util.LinkedHashMap<Int?, Bundle?>()
            for ((index, item) in lineItems.withIndex()) {
                val itemData: Bundle? = Bundle().apply {
                    putString("productId", item.productId)
                    putString("title", item.title)
                    putInt("quantity", item.quantity)
                    putString("price", item.price.toString())
                }
                itemsMap.put(index, itemData)
            }
            analytics.trackCheckout(
                context, jsonObject, null,
                context.getString(R.string.action_payment_success), itemsMap
            )
        } catch (e: Exception) {
            e.printStackTrace()
            val crashlytics = FirebaseCrashlytics.getInstance()
            crashlytics.log("sendPaymentSuccessEvent failed for orderId: ${orderDetails.id}")
            crashlytics.recordException(e)
        } finally {
            // Runs even when JSON building or trackCheckout throws, so checkout_completed is
            // always sent with the same map.
            eventTracker.trackEvent("checkout_completed", map)
        }
    }
    /**
     * finishAffinity closes this activity and the activities below it that share its affinity.
     */
    private fun dismissAndFinish() {
        dismissDialog()
        activity.finishAffinity()
    }

    /**
     * Each cart line becomes a LineItem. The title fills two fields, missing ids become "", and a
     * missing price becomes BigDecimal.ZERO.
     */
    private fun OrderDetails.convertLineItems(): ArrayList<LineItem> {
        val lineItems = cart.lines.map {
            val discounts = mutableListOf<Checkout.DiscountAllocations>()
            // Each discount on a line becomes one DiscountAllocations entry holding a single
            // DiscountApplications built from its title.
            it.discounts?.forEach {
                discounts.add(Checkout.DiscountAllocations(
                    it.amount?.amount.toString(),
                    it.amount?.currencyCode ?: "",
                    listOf(Checkout.DiscountApplications(it.title ?: "")),
                    it.applicationType ?: ""
                ))
            }
            LineItem(
                it.merchandiseId ?: "",
                it.productId ?: "",
                it.title,
                it.title,
                it.quantity,
                discounts,
                it.price.amount?.let { it1 ->
                    BigDecimal(
                        it1.toString()
                    )
                } ?: BigDecimal.ZERO,

                it.image?.let { it1 -> ImageInfo().apply {
                    src= ""
                    // The large image goes to originalSrc and the medium one to small.
                    originalSrc = it1.lg
                    small = it1.md
                } },
                hashMapOf()
            )
        }
        // This side effect stores a copy of the list that sendPaymentSuccessEvent reads later.
        this@CartCheckoutManager.lineItems = ArrayList(lineItems)
        return this@CartCheckoutManager.lineItems
    }

    /**
     * Maps the kit's completion payload onto the app's model, turning nullable fields into empty
     * strings or empty lists.
     */
    private fun OrderDetails.convertOrder(): OrderDetailsModel {
        var address2: Address2? = null
        // With no billing address the result stays null. Null or empty address2, firstName and
        // phone become "".
        this.billingAddress?.let {
            address2= Address2(
                address1 = it.address1,
                city = it.city,
                countryCode = it.countryCode,
                postalCode = it.postalCode,
                name = it.name,
                address2 = if (!it?.address2.isNullOrEmpty()) it.address2 else "", 
                firstName = if (!it?.firstName.isNullOrEmpty()) it.firstName else "", 
                lastName = it.lastName,
                phone = if (!it?.phone.isNullOrEmpty()) it.phone else "", 
                referenceId = it.referenceId ?: "",
                zoneCode = it.zoneCode
            )
        }

        // Calling this also refreshes the lineItems field used later for the payment-success
        // analytics.
        var lineItems = convertLineItems()

        // A null deliveries list gives an empty list. Each location gets the same empty-string
        // handling as the billing address, and a missing location stays null.
        var deliveryOption = (this.deliveries ?: emptyList()).map {
            DeliveryInfo2(
                DeliveryDetails2(
                    additionalInfo = it?.details?.additionalInfo ?: "",
                    location = it?.details?.location?.let { loc ->
                        Address2(
                            address1 = loc.address1,
                            city = loc.city,
                            countryCode = loc.countryCode,
                            postalCode = loc.postalCode,
                            name = loc.name,
                            address2 = if (!loc.address2.isNullOrEmpty()) loc.address2 else "", 
                            firstName = if (!loc.firstName.isNullOrEmpty()) loc.firstName else "", 
                            lastName = loc.lastName,
                            phone = if (!loc.phone.isNullOrEmpty()) loc.phone else "", 
                            referenceId = loc.referenceId ?: "",
                            zoneCode = loc.zoneCode
                        )
                    },
                    name = it?.details?.name ?: ""
                ),
                method = it?.method ?: ""
            )
        }
        val email = this.email ?: ""
        val id = this.id
        // Methods without details are dropped. The amount is parsed from text, so "12.50" gives
        // 12.5 and unparsable or missing text gives 0.0.
        val paymentMethods = (this.paymentMethods ?: emptyList()).map { pm ->
            pm?.details?.let { details ->
                PaymentMethod2(
                    type = pm.type ?: "",
                    details = PaymentDetails(
                        amount = details.get("amount")?.toDoubleOrNull() ?: 0.0,
                        currency = details.get("currency") ?: "",
                        brand = details.get("brand"),
                        lastFourDigits = details.get("lastFourDigits")
                    )
                )
            }
        }.filterNotNull()
        val phone = this.phone
        // A missing total gives "". This same value also fills total below.
        val total = this.cart?.price?.total?.amount?.toString()?:""
        // Null discount entries are skipped, and a missing discount list gives an empty list.
        val discounts = this.cart?.price?.discounts?.mapNotNull {
            it?.let { discount ->
                val discountAmount = discount.amount?.amount?.toString() ?: ""
                Discount2(
                    discountAmount,
                    discount.applicationType ?: "",
                    discount.title ?: "",
                    discount.value ?: 0.0,
                    discount.valueType ?: ""
                )
            }
        } ?: emptyList()
        val shipping = this.cart?.price?.shipping?.amount?.toString()?:""
        val subTotal = this.cart?.price?.subtotal?.amount?.toString()?:""
        val taxes = this.cart?.price?.taxes?.amount?.toString() ?: ""
        val orderTotal = this.cart?.price?.total?.amount?.toString() ?:""
        // The currency is taken from the total price only.
        val currecyCode = this.cart?.price?.total?.currencyCode?:""
        // cartPrice and total both get the cart's total amount. A missing id or phone becomes "".
        val order = OrderDetailsModel(
            billingAddress = address2,
            cartLines = lineItems,
            cartPrice = total,
            shippingAddress = deliveryOption,
            email = email,
            id = id?:"",
            paymentMethods = paymentMethods,
            phone = phone?:"",
            discounts = discounts,
            shippingAmount = shipping,
            subtotal = subTotal,
            taxAmount = taxes,
            total = orderTotal,
            currencyCode = currecyCode
        )
        return order
    }
}
