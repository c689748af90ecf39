/*
 * Renders the finished order passed in the launching intent as an OrderDetailsModel parcelable,
 * filling price rows, shipping, addresses, contact, greeting and payment methods, and hiding each
 * row whose data is absent or not positive. onCreate reads the intent extras, renders the order,
 * wires the history toggle and the buttons, and starts two CartClearer observables whose
 * ConfigModel results arrive on the main thread. Back navigation is consumed on every API level,
 * so the continue button is the path that leaves and finishes this screen; it opens a main menu
 * activity chosen by the configured menu type.
 */
package ecommerce_503.android.app.activities

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import android.widget.TextView
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import ecommerce.privaza.shopify.buy3.model.Cart
import ecommerce.privaza.shopify.checkout.CartClearer
import ecommerce.privaza.shopify.common.SDKUtility
import ecommerce_503.android.app.MainMenuTypeSeven
import ecommerce_503.android.app.MainMenuTypeThree
import ecommerce_503.android.app.R
import ecommerce_503.android.app.adapters.LineItemAdapter
import ecommerce_503.android.app.binding.OrderConfirmationBinding
import ecommerce_503.android.app.fragments.checkout.OrderDetailsModel
import ecommerce_503.android.app.fragments.checkout.PaymentMethod2
import java.math.BigDecimal
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.prefs.AppConfig
import privaza.android.baselib.prefs.AppDataHandler
import privaza.android.baselib.prefs.PriceFormatter

/**
 * Order confirmation screen shown at the end of the checkout flow.
 */
class OrderConfirmationActivity : AppCompatActivity() {

    /**
     * Assigned first in onCreate; every render step and listener reads views through it.
     */
    private lateinit var binding: OrderConfirmationBinding
    /**
     * Null when the intent lacks the parcelable extra; showOrder is then skipped and the layout
     * keeps its inflated defaults.
     */
    private var orderDetails: OrderDetailsModel? = null
    private lateinit var sdkUtility: SDKUtility
    /**
     * Handed to the CartClearer built in loadConfig; false when the extra is missing.
     */
    private var isFromBuyNow = false
    /**
     * Assigned in onCreate before showOrder runs; each formatted text below goes through a safe
     * call on it.
     */
    private var priceFormatter: PriceFormatter? = null

    /**
     * Initialize activity with view binding
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = OrderConfirmationBinding.inflate(layoutInflater)
        setContentView(binding.root)
        sdkUtility = SDKUtility.getInstance(this)
        priceFormatter = PriceFormatter.getInstance(this)

        // Both extras are keyed by string resources, so the sender must put them under the same
        // resource strings.
        orderDetails = intent?.getParcelableExtra<OrderDetailsModel>(getString(R.string.tag_checkout_event_data))
        isFromBuyNow = intent?.getBooleanExtra(getString(R.string.tag_is_from_buy_now), false) ?: false

        // With no order data nothing is rendered, but the toggle, cart refresh, buttons and config
        // load still run.
        orderDetails?.let { showOrder(it) }
        setupAll()

        loadConfig()

        // Setup back handling based on Android version
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and above a no-op callback is also registered with the platform
            // dispatcher; the OnBackPressedCallback below applies on every version.
            onBackInvokedDispatcher.registerOnBackInvokedCallback(
                android.window.OnBackInvokedDispatcher.PRIORITY_DEFAULT
            ) {
                onBackInvoked()
            }
        }

        // Enabled from creation and bound to this activity's lifecycle, so a back press never
        // finishes this screen.
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Back presses are consumed without action
                }
            }
        )
    }

    /**
     * Back callback for Android 13 and above; does nothing
     */
    private fun onBackInvoked() {
    }

    /**
     * Setup listeners and refresh the cart state
     */
    private fun setupAll() {
        setupToggle()
        refreshCart()
        setupButtons()
    }

    /**
     * Setup toggle for order history visibility
     */
    private fun setupToggle() {
        // The logo image is the toggle trigger for the order history section.
        binding.logoImage.setOnClickListener { toggleHistory(this@OrderConfirmationActivity, it) }
    }

    /**
     * Toggle order history details visibility
     */
    private fun toggleHistory(activity: OrderConfirmationActivity, view: View) {
        // taxLayout's visibility is the only toggle state: VISIBLE collapses it, any other value
        // expands it, and the addressText label and the arrow icon follow.
        if (activity.binding.taxLayout.visibility == View.VISIBLE) {
            activity.binding.taxLayout.visibility = View.GONE
            activity.binding.addressText.text = activity.getString(R.string.show_oder_history)
            activity.binding.logoImage.setImageResource(R.drawable.ic_path_arrow_dwn)
        } else {
            activity.binding.addressText.text = activity.getString(R.string.hide_oder_history)
            activity.binding.logoImage.setImageResource(R.drawable.ic_patharr_up)
            activity.binding.taxLayout.visibility = View.VISIBLE
        }
    }

    /**
     * Reload configuration and drop the discount code when the cart is empty
     */
    private fun refreshCart() {
        try {
            // Built with false here, while loadConfig passes isFromBuyNow.
            val cartClearer = CartClearer(this, false)
            val configModelObservable = cartClearer.clearCart()
            // subscribeOn runs the clearCart work on the io scheduler and observeOn delivers
            // onNext on the main thread, where the views and prefs are touched.
            configModelObservable.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(object : io.reactivex.observers.DisposableObserver<ConfigModel>() {
                    fun handleConfig(configResponse: ConfigModel) {
                        val shoppingCartItems = AppDataHandler.getInstance(this@OrderConfirmationActivity).getCartItems()
                        // A null list and a size of 0 both count as empty; only then are the cart
                        // discount code and the local discount cleared together.
                        if (shoppingCartItems == null || shoppingCartItems.size == 0) {
                            Cart.RemoveCartDiscountCode()
                            SDKUtility.getInstance(this@OrderConfirmationActivity).setLocalDiscount(null)
                        }
                    }

                    override fun onNext(configModel: ConfigModel) {
                        handleConfig(configModel)
                    }

                    // Errors are dropped, so a failed clearCart leaves the discount state as it
                    // was.
                    override fun onError(e: Throwable) {
                    }

                    override fun onComplete() {
                    }
                })
        } catch (e: Exception) {
            // Only exceptions thrown while building or subscribing land here; errors emitted by
            // the observable go to onError.
            e.printStackTrace()
        }
    }

    /**
     * Display order details in UI
     */
    fun showOrder(orderDetails: OrderDetailsModel) {
        binding.shippingLayout.visibility = View.VISIBLE
        binding.itemsRecyclerView.layoutManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        // A null currencyCode becomes an empty string for the adapter.
        binding.itemsRecyclerView.adapter = LineItemAdapter(orderDetails.cartLines, this, orderDetails.currencyCode ?: "")
        // Amounts are turned into strings and passed to formatDisplayPrice; dateText and nameText
        // both receive the formatted subtotal and noteText the total.
        val total = priceFormatter?.formatDisplayPrice(orderDetails.total.toString())

        // Display order totals
        val subTotal = priceFormatter?.formatDisplayPrice(orderDetails.subtotal.toString())
        binding.dateText.text = subTotal
        binding.noteText.text = total
        binding.nameText.text = priceFormatter?.formatDisplayPrice(orderDetails.subtotal.toString())

        val totalTax = orderDetails.taxAmount
        // A null tax amount counts as zero.
        val taxAmount = if (totalTax != null) {
            BigDecimal(totalTax)
        } else {
            BigDecimal.ZERO
        }
        // compareTo ignores scale, so zero in any scale hides the tax row (buttonLayout); only a
        // strictly positive amount shows it.
        if (taxAmount.compareTo(BigDecimal.ZERO) > 0) {
            binding.buttonLayout.visibility = View.VISIBLE
            val tax = priceFormatter?.formatDisplayPrice(taxAmount.toString())
            binding.trackingText.text = tax
        } else {
            binding.buttonLayout.visibility = View.GONE
        }

        var totalDiscount = 0.0
        // Discount amounts are summed as doubles, with null or unparseable amounts counted as 0.0;
        // for example "5.00", "abc" and "2.5" give 7.5, shown as "-" plus the formatted price.
        if(orderDetails.discounts != null) {
            for(discount in orderDetails.discounts!!) {
                 totalDiscount += (discount.amount?.toDoubleOrNull() ?: 0.0)
            }
        }

        if(totalDiscount > 0.0) {
            binding.addressLayout.visibility = View.VISIBLE
            binding.titleText.text = "-${priceFormatter?.formatDisplayPrice(totalDiscount.toString())}"
        } else {
            binding.addressLayout.visibility = View.GONE
        }

        // Display delivery information
        if (orderDetails.shippingAddress.isEmpty()) {
            binding.billingLayout.visibility = View.GONE
        } else {
            val tracks = orderDetails.shippingAddress
            binding.billingLayout.visibility = View.VISIBLE
            if (tracks.isNotEmpty()) {
                // discountText shows only when the first line's method is non-empty;
                // estimatedDeliveryText receives the method either way.
                binding.discountText.visibility = if (tracks[0].method.length > 0) View.VISIBLE else View.GONE
                binding.estimatedDeliveryText.text = tracks[0].method
            }
            else{
                binding.discountText.visibility = View.GONE
                binding.estimatedDeliveryText.visibility = View.GONE
            }

            val shippingCharges = orderDetails.shippingAmount
            // A null shipping amount counts as zero.
            val shippingDetails = if (shippingCharges != null) {
                BigDecimal(shippingCharges)
            } else {
                BigDecimal.ZERO
            }
            // Display free shipping label or formatted shipping cost
            if (shippingDetails.compareTo(BigDecimal.ZERO) <= 0) {
                binding.shippingMethodText.text = getString(R.string.txt_free)
            } else {
                var shippingCost = priceFormatter?.formatDisplayPrice(shippingDetails.toString())
                binding.shippingMethodText.text = shippingCost
            }
        }

        // Display the shipping address of the first shipping line
        val first = orderDetails.shippingAddress.firstOrNull()?.details?.location
        if (first != null) {
            binding.itemsLayout.visibility = View.VISIBLE
            // address2, zoneCode and phone are skipped when null; every other part is appended
            // after ", ", giving for example "A B, 1 Main St, Springfield, 12345, US".
            val sb = StringBuilder()
            sb.append("${first.firstName} ${first.lastName}")
            sb.append(", ${first.address1}")
            if (first.address2 != null) sb.append(", ${first.address2}")
            sb.append(", ${first.city}")
            if (first.zoneCode != null) sb.append(", ${first.zoneCode}")
            sb.append(", ${first.postalCode}")
            sb.append(", ${first.countryCode}")
            if (first.phone != null) sb.append(", ${first.phone}")
            binding.paymentMethodText.text = sb.toString()
        } else {
            binding.itemsLayout.visibility = View.GONE
        }

        // Display billing address information
        val billing = orderDetails.billingAddress
        // When a billing address exists only phoneText's text is set and visibility keeps its
        // inflated value; without one, the totalText label and phoneText are hidden.
        if (billing != null) {
            val sb = StringBuilder()
            sb.append("${billing.firstName} ${billing.lastName}")
            sb.append(", ${billing.address1}")
            if (billing.address2 != null) sb.append(", ${billing.address2}")
            sb.append(", ${billing.city}")
            if (billing.zoneCode != null) sb.append(", ${billing.zoneCode}")
            sb.append(", ${billing.postalCode}")
            sb.append(", ${billing.countryCode}")
            if (billing.phone != null) sb.append(", ${billing.phone}")
            binding.phoneText.text = sb.toString()
        } else {
            binding.totalText.visibility = View.GONE
            binding.phoneText.visibility = View.GONE
        }

        // Display contact information based on availability
        val email = orderDetails.email ?: ""
        val phone = orderDetails.phone ?: ""
        // Email takes precedence over phone; both null or empty hides orderIdText.
        if (email.isEmpty() && phone.isEmpty()) {
            binding.orderIdText.visibility = View.GONE
        } else {
            binding.orderIdText.text = if (email.isNotEmpty()) email else phone
            binding.orderIdText.visibility = View.VISIBLE
        }

        // Greet the customer with the billing address name
        val customerName = (orderDetails.billingAddress?.name ?: "")
        // With no billing address or name, the greeting is the thank-you string followed by a
        // single space.
        binding.giftText.text = "${getString(R.string.title_thank_you)} $customerName"

        // Display payment method
        val payments = orderDetails.paymentMethods
        if (payments == null || payments.isEmpty()) {
            binding.checkmarkImage.visibility = View.GONE
            binding.emailText.visibility = View.GONE
            binding.countryText.visibility = View.GONE
            binding.footerText.visibility = View.GONE
        } else {
            val sdkType = payments.map{ it.type }
            // Types are de-duplicated in first-seen order, so [card, card, gift_card] is shown as
            // "card, gift_card".
            binding.emailText.text = sdkType.distinct().joinToString(", ")
            // Calculate total payment amount
            var paymentAmount = 0.0
            // Amounts from all payment methods are summed as doubles, including any gift card
            // payment. For example, 30.0 and 12.5 give 42.5, shown formatted.
            payments.forEach { paymentAmount += it.details.amount }
            binding.footerText.text = priceFormatter?.formatDisplayPrice(paymentAmount.toString())
            // Called only when at least one payment method exists.
            showGiftCard(payments)
        }
    }

    /**
     * Display gift card payment information if applicable
     */
    private fun showGiftCard(paymentMethods: List<PaymentMethod2>?) {
        // The first method whose type contains "gift" in any letter case is chosen; later gift
        // methods are not shown.
        var giftCardPayment = paymentMethods?.firstOrNull { it.type.contains("gift", ignoreCase = true) }
        if (giftCardPayment != null) {
            // Add gift card view dynamically to header layout
            val view = layoutInflater.inflate(R.layout.layout_gift_card, binding.headerLayout, false)
            // headerLayout is emptied before the add, so another call replaces the gift card view
            // instead of stacking a second one.
            binding.headerLayout.removeAllViews()
            binding.headerLayout.addView(view)

            // Display gift card amount
            val giftCardText = view.findViewById<TextView>(R.id.giftcard)
            // Null details give 0.0, which is shown as "-" plus the formatted zero.
            val amount = giftCardPayment.details?.let { it.amount } ?: 0.0
            giftCardText.text = "-${priceFormatter?.formatDisplayPrice(amount.toString())}"
        }
    }

    /**
     * Setup button click listeners
     */
    private fun setupButtons() {
        // continueButton is nullable in the binding, so a layout without it gets no listener.
        binding.continueButton?.setOnClickListener {
            goToHome(this@OrderConfirmationActivity, it)
        }
        // priceText acts as the link to the contact screen.
        binding.priceText.setOnClickListener { openContactUs(this@OrderConfirmationActivity, it) }
    }

    /**
     * Navigate to home/main menu screen
     */
    private fun goToHome(activity: OrderConfirmationActivity, view: View) {
        val i: Intent
        // Menu type "7" in any letter case opens MainMenuTypeSeven; a null, empty or other value
        // opens MainMenuTypeThree.
        i = if (!TextUtils.isEmpty(AppConfig.currentConfig.getMenu_type())) {
            if (AppConfig.currentConfig.getMenu_type().equals("7",
                    ignoreCase = true)
            ) {
                Intent(activity, MainMenuTypeSeven::class.java)
            } else {
                Intent(activity, MainMenuTypeThree::class.java)
            }
        } else {
            Intent(activity, MainMenuTypeThree::class.java)
        }
        // The launched menu screen receives tag_is_from_order_confirmation set to true.
        i.putExtra(activity.getString(R.string.tag_is_from_order_confirmation), true)
        activity.startActivity(i)
        activity.overridePendingTransition(R.anim.shopify_fade_in, R.anim.shopify_fade_out)
        // Finishing removes this screen from the back stack, so back from the menu does not return
        // here.
        activity.finish()
    }

    private fun openContactUs(activity: OrderConfirmationActivity, view: View) {
        // Unlike goToHome this screen is not finished, so returning from the contact screen comes
        // back to the confirmation.
        val intent = Intent(activity, ContactUsActivity::class.java)
        activity.startActivity(intent)
        activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
    }

    /**
     * Reload configuration after checkout
     */
    private fun loadConfig() {
        // Uses the application context and passes isFromBuyNow through.
        val cartClearer = CartClearer(applicationContext, isFromBuyNow)
        val configModelObservable = cartClearer.clearCart()
        configModelObservable.observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe(ConfigObserver())
    }

    /**
     * RxJava observer for config API response
     */
    private class ConfigObserver : io.reactivex.observers.DisposableObserver<ConfigModel>() {
        /**
         * Each ConfigModel goes to handleConfig, whose body is empty, and completion and errors
         * are ignored as well, so loadConfig changes nothing on this screen beyond what clearCart
         * itself does.
         */
        override fun onNext(configModel: ConfigModel) {
            handleConfig(configModel)
        }
        override fun onComplete() {
        }
        override fun onError(e: Throwable) {
        }
        private fun handleConfig(configModel: ConfigModel) {
        }
    }
}
