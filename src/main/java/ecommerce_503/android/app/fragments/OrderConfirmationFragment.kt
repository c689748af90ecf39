/*
 * Shows the order confirmation screen after a payment. It reads the launch arguments, clears the
 * saved payment mode and the cart, and then fills the bound layout from the completed checkout
 * held by the shared SDKUtility instance. onCreateView runs the steps in a fixed order.
 * fetchCheckoutDetails picks the newer or the older checkout snapshot, and setDataToUI works out
 * the subtotal, discount, tax, shipping, gift-card and total lines from that checkout and from
 * SDKUtility fields. Gift cards and discount allocations sit in companion lists shared by every
 * instance, and onDestroy clears them together with the SDKUtility checkout data. The continue
 * button resets the SDKUtility totals and the local cart, finishes the task's activities and opens
 * a main menu activity chosen by menu type.
 */
package ecommerce_503.android.app.fragments

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import ecommerce.privaza.shopify.buy3.model.Cart
import ecommerce.privaza.shopify.buy3.model.Checkout
import ecommerce.privaza.shopify.buy3.model.Customer
import ecommerce.privaza.shopify.buy3.model.Discount
import ecommerce.privaza.shopify.buy3.model.LineItem
import ecommerce.privaza.shopify.checkout.CartClearer
import ecommerce.privaza.shopify.common.SDKUtility
import ecommerce.privaza.shopify.common.Utility
import ecommerce_503.android.app.MainMenuTypeSeven
import ecommerce_503.android.app.MainMenuTypeThree
import ecommerce_503.android.app.R
import ecommerce_503.android.app.activities.ContactUsActivity
import ecommerce_503.android.app.activities.MainActivityContainer
import ecommerce_503.android.app.adapters.LineItemAdapter
import ecommerce_503.android.app.binding.OrderConfirmationBinding
import ecommerce_503.android.app.checkout.DataCallback
import ecommerce_503.android.app.checkout.RecommendationsView
import ecommerce_503.android.app.checkout.ShopHelper
import ecommerce_503.android.app.checkout.prefixWithComma
import java.math.BigDecimal
import java.util.ArrayList
import kotlin.math.roundToLong
import privaza.android.baselib.model.AddressModel
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.model.GiftCard
import privaza.android.baselib.model.LocalCart
import privaza.android.baselib.model.PaymentOptionsModel
import privaza.android.baselib.model.ShoppingCartItem
import privaza.android.baselib.prefs.AppDataHandler
import privaza.android.baselib.prefs.AppConfig
import privaza.android.baselib.prefs.LocalCartManager
import privaza.android.baselib.prefs.PreferenceStore
import org.json.JSONObject

/**
 * The binding is inflated in onCreateView and dereferenced with !! everywhere else, so no helper
 * here may run before onCreateView has assigned it.
 */
class OrderConfirmationFragment : PlobalBaseFragment() {
    /**
     * Read from the "payment_amount" argument and left at 0 when it is absent; it is only passed
     * as text to the payment-failure analytics call in fetchCheckoutDetails.
     */
    private var mTotal = 0f
    /**
     * Starts from the "orderId" argument and is overwritten by fetchCheckoutDetails with the
     * checkout's order id; moveToOrderList falls back to other sources when it is empty or holds
     * the text "null".
     */
    private var order_id: String? = null
    private var order_name: String? = null
    private var fragmentOrderConfirmationBinding: OrderConfirmationBinding? = null
    /**
     * The host activity is cast to this type in onCreateView, so an activity that does not
     * implement DataCallback makes the cast throw ClassCastException.
     */
    private var fragmentCommunication: DataCallback? = null
    private var sharedPreferenceUtility: PreferenceStore?=null
    private var mainUtility: ShopHelper?=null
    /**
     * Read from the payment-model argument and handed to the payment-failure analytics call
     * together with mTotal.
     */
    private var paymentOptionsModel: PaymentOptionsModel? = null
    /**
     * Created in onCreateView before fetchCheckoutDetails runs, because that method dereferences
     * it with !! and hands it to RecommendationsView.
     */
    private var compositeDisposable: io.reactivex.disposables.CompositeDisposable? = null
    /**
     * Shared SDK state: the checkout snapshots, local and web discounts, subtotal, tax, shipping
     * rate, transactions and addresses that setDataToUI reads.
     */
    var sdkUtility: SDKUtility? = null
     var isWebCheckout = false
     /**
      * Passed to every CartClearer created here, which lets the cart clearing tell a buy-now
      * purchase from a normal cart checkout.
      */
     private var is_from_buy_now = false
    /**
     * Assigned only inside the arguments block of onCreateView; with no arguments it stays
     * uninitialised, and reading it would throw UninitializedPropertyAccessException.
     */
    lateinit var cardNo: String
    /**
     * Set to true by sendAnalyticsData and again by fetchCheckoutDetails just before that method
     * branches on it.
     */
    private var isSuccess = false
    /**
     * Starts as an empty string; when an argument gives it a non-empty value, setDataToUI shows it
     * ahead of the logged-in customer's email and ahead of the SDK guest email.
     */
    private var guest_email: String? = ""
    private var track_order_status = false
    var internationalization = false
    /**
     * setDataToUI prefers this address over SDKUtility's billing address when it fills the billing
     * text.
     */
    private var selectedBillingAddressModel: AddressModel? = null // for passing selected billing address

    /**
     * Each later step reads the binding, so inflation comes first; the singletons are fetched
     * before the four setup calls because those calls dereference sdkUtility and
     * compositeDisposable.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        fragmentOrderConfirmationBinding = DataBindingUtil.inflate(inflater, R.layout.activity_order_confirmation, container, false)
        fragmentCommunication = fragmentActivity as DataCallback
        // Each key is read only if it is present, so a missing key leaves the field at its
        // default; without any arguments none of the block runs, internationalization included.
        arguments?.let { bundle ->
            if (bundle.containsKey(getString(R.string.tag_is_from_buy_now))) {
                is_from_buy_now = bundle.getBoolean(getString(R.string.tag_is_from_buy_now))
            }
            if (bundle.containsKey(getString(R.string.guest_email))) {
                guest_email = bundle.getString(getString(R.string.guest_email))
            }
            if (bundle.containsKey("orderId")) {
                order_id = bundle.getString("orderId")
            }
            if (bundle.containsKey("payment_amount")) {
                mTotal = bundle.getFloat("payment_amount", 0f)
            }
            if (bundle.containsKey(getString(R.string.billing_address))) {
                selectedBillingAddressModel = bundle.getParcelable<Parcelable>(getString(R.string.billing_address)) as AddressModel?
            }
            if (bundle.containsKey("isWebCheckout")) {
                isWebCheckout = bundle.getBoolean("isWebCheckout", false)
            }
            // A present card argument is read with an empty default and then passed through
            // cardStringStarts; a missing key gives an empty cardNo.
            if (bundle.containsKey(getString(R.string.card_end))) {
                cardNo = bundle.getString(getString(R.string.card_end), "")
                cardNo = plobalFunctions.cardStringStarts(cardNo)
            } else {
                cardNo = ""
            }
            if (bundle.containsKey(getString(R.string.billing_address))) selectedBillingAddressModel = bundle.getParcelable<Parcelable>(getString(R.string.billing_address)) as AddressModel?
            if (bundle.containsKey(getString(R.string.tag_payment_model))) paymentOptionsModel = bundle.getParcelable<Parcelable>(getString(R.string.tag_payment_model)) as PaymentOptionsModel?
            internationalization = persistentStorage.getBoolean2(getString(R.string.tag_shopify_currency), false)
        }
        compositeDisposable = io.reactivex.disposables.CompositeDisposable()
        mainUtility = ShopHelper.getInstance()
        sharedPreferenceUtility = PreferenceStore.getInstance()
        sdkUtility = SDKUtility.getInstance(fragmentActivity)
        // sendAnalyticsData and fetchCheckoutDetails both clear the payment preference and the
        // cart; after that, UIHideShow and handleClicks only attach listeners.
        sendAnalyticsData()
        fetchCheckoutDetails()
        UIHideShow()
        handleClicks()
        return fragmentOrderConfirmationBinding!!.root
    }

    /**
     * Marks success, takes the SDK order id as order_name, clears the stored payment mode and
     * starts clearing the cart in the background; when an item is emitted, it drops the cart
     * discount if the local cart is now empty.
     */
    private fun sendAnalyticsData() {
        try {
            isSuccess = true
            order_name = sdkUtility?.getOrderId()
            clearCheckoutPaymentModePreference()
            // subscribeOn puts the clearing on the IO scheduler, and observeOn delivers onNext on
            // the main thread, where the discount reset runs.
            CartClearer(fragmentActivity.applicationContext, is_from_buy_now)
                .clearCart()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(object : io.reactivex.observers.DisposableObserver<Any>() {
                    override fun onNext(o: Any) {
                        // Each emitted item is cast to ConfigModel before onConfigLoaded runs; the
                        // configModel value itself is not read there.
                        onConfigLoaded(o as ConfigModel)
                    }

                    fun onConfigLoaded(configModel: ConfigModel) {
                        val baseCartItemArrayList: ArrayList<ShoppingCartItem>? = AppDataHandler.getInstance(this@OrderConfirmationFragment.fragmentActivity).getCartItems()
                        // A null cart list and an empty one are treated alike: both reset the
                        // discount code in Cart and the local discount in SDKUtility, so the next
                        // checkout starts without it.
                        if (baseCartItemArrayList == null || baseCartItemArrayList.size == 0) {
                            Cart.RemoveCartDiscountCode() // request to set empty cart discount code for sdk
                            SDKUtility.getInstance(this@OrderConfirmationFragment.fragmentActivity).setLocalDiscount(null)
                        }
                    }

                    // Completion and errors from the cart clearing leave this screen's content
                    // unchanged.
                    override fun onComplete() {
                    }

                    override fun onError(e: Throwable) {
                    }
                })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds the same horizontal item list that setDataToUI builds, from a given list and
     * currency; requireContext throws if the fragment is not attached.
     */
    fun setAdapter(orderItemList: ArrayList<LineItem>, currency: String) {
        fragmentOrderConfirmationBinding!!.itemsRecyclerView.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        val lineItemAdapter = LineItemAdapter(orderItemList, requireContext(), currency)
        fragmentOrderConfirmationBinding!!.itemsRecyclerView.adapter = lineItemAdapter
    }

    /**
     * Tapping the logo toggles the items panel, and the footer text and arrow icon follow it: from
     * visible it goes to GONE with the show-history text and the down arrow, otherwise it turns
     * visible with the hide-history text and the up arrow.
     */
    private fun UIHideShow() {
        fragmentOrderConfirmationBinding!!.logoImage.setOnClickListener(View.OnClickListener {
            if (fragmentOrderConfirmationBinding!!.itemsLayout.visibility == View.VISIBLE) {
                fragmentOrderConfirmationBinding!!.itemsLayout.visibility = View.GONE
                fragmentOrderConfirmationBinding!!.footerText.text = requireContext().getString(R.string.show_oder_history)
                fragmentOrderConfirmationBinding!!.logoImage.setImageResource(R.drawable.ic_path_arrow_dwn)
            } else {
                fragmentOrderConfirmationBinding!!.footerText.text = requireContext().getString(R.string.hide_oder_history)
                fragmentOrderConfirmationBinding!!.logoImage.setImageResource(R.drawable.ic_patharr_up)
                fragmentOrderConfirmationBinding!!.itemsLayout.visibility = View.VISIBLE
            }
        })
    }

    /* get details from sdkUtility local checkout cObj and set all details to specific fields */
    private fun fetchCheckoutDetails() {
        // Holds the first line item's product id, stripped of its prefix, for the recommendations;
        // it stays empty if anything in the try block fails.
        var s = ""
        isSuccess = true
        performHapticFeedback(view, 16) // Impact feedback: successful purchase
        // afterPayment clears the payment preference and the cart again before the checkout is
        // read, so the UI is filled from SDKUtility's checkout, not from the cart.
        afterPayment()
        if (isSuccess) {
            try {
                // The newer snapshot wins over the older one; when both are null the thrown
                // exception is caught below, so the order details are not filled but the
                // recommendations still start with an empty id.
                val c: Checkout = if (sdkUtility?.checkoutNew != null) {
                    sdkUtility?.checkoutNew!!
                } else if (sdkUtility?.checkoutOld != null) {
                    sdkUtility?.checkoutOld!!
                } else {
                    throw IllegalStateException("checkout are null")
                }
                // With a null order the safe call yields null, and toString turns that into the
                // text "null", which is the value moveToOrderList screens out.
                val orderId = c.order?.orderId.toString()
                order_id = orderId
                order_name = orderId
                fragmentOrderConfirmationBinding!!.orderDetailsLayout.visibility = View.VISIBLE
                setDataToUI(c)
                // Indexing the first line item throws on an empty list; the catch then leaves s
                // empty, but setDataToUI has already run by then.
                val productId: String = c.lineItems[0].productId
                s = productId
                if (productId.contains("gid://shopify/Product/")) {
                    s = productId.replace("gid://shopify/Product/", "")
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
            val context = requireContext()
            val plobalFunctions1 = plobalFunctions
            val linearLayout1 = fragmentOrderConfirmationBinding!!.recommendationsLayout
            val layoutInflater1 = layoutInflater
            val compositeDisposable1 = compositeDisposable!!
            // The recommendations are requested for the "checkout_complete_page" placement, fill
            // recommendationsLayout and share the fragment's disposable container.
            RecommendationsView(context, "checkout_complete_page", plobalFunctions1, linearLayout1, layoutInflater1, s, compositeDisposable1).start()
        } else {
            // This failure branch sends the payment amount as text together with the payment
            // model.
            paEventLogger.sendPaymentFailAnalytics(fragmentActivity.applicationContext, mTotal.toString() + "", paymentOptionsModel)
        }
    }

    /**
     * Runs the same preference-clear and cart-clear steps as sendAnalyticsData, but subscribes
     * ConfigObserver, whose callbacks do nothing.
     */
    private fun afterPayment() {
        clearCheckoutPaymentModePreference()
        CartClearer(fragmentActivity.applicationContext, is_from_buy_now)
            .clearCart()
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .subscribe(ConfigObserver())
    }

    /**
     * The key is overwritten with an empty string rather than removed.
     */
    private fun clearCheckoutPaymentModePreference() {
        persistentStorage.putString("checkout_payment_model", "")
    }

    /**
     * Sets the checkout data to the views.
     * @param cObj completed checkout
     */
    fun setDataToUI(cObj: Checkout) {
        fragmentOrderConfirmationBinding!!.orderDetailsLayout.visibility = View.VISIBLE
        fragmentOrderConfirmationBinding!!.itemsRecyclerView.layoutManager =
                LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // The cast requires the SDK's line item list to be an ArrayList; any other List type makes
        // it throw ClassCastException.
        val lineItemAdapter = LineItemAdapter(cObj.lineItems as ArrayList<LineItem>, requireContext(), cObj.currency)
        fragmentOrderConfirmationBinding!!.itemsRecyclerView.adapter = lineItemAdapter
        // This currency-prefixed total is replaced further down by the formatted subtotal.
        fragmentOrderConfirmationBinding!!.totalText.text = cObj.currency + cObj.totalPrice

        val utility = Utility.getInstance(context)
        var subtotalPrice = cObj!!.subtotalPrice
        // Sums every discount amount on every line item; a null entry or a null amount counts as
        // zero.
        var sum = BigDecimal.valueOf(0)
        for (lineItem in cObj.lineItems) {
            val disc = lineItem.discountLineItem
            var sumter = BigDecimal.valueOf(0)
            for (discounts in disc) {
                val dd = if (discounts?.amount != null) {
                    // A non-numeric amount string throws NumberFormatException, which is not
                    // caught here and ends setDataToUI inside fetchCheckoutDetails' try block.
                    BigDecimal(discounts.amount)
                } else {
                    BigDecimal.ZERO
                }
                sumter += dd
            }
            sum += sumter
        }

        // The line discounts are added back onto the subtotal: a subtotal of 20.00 with line
        // discounts of 2.50 and 1.00 shows 23.50 in nameText.
        if (sum > BigDecimal.ZERO) {
            subtotalPrice += sum
        }
        fragmentOrderConfirmationBinding!!.nameText.text = plobalFunctions.getMoney_with_format(subtotalPrice.toString() + "")
        // The discount line takes the first source that applies: the SDK local discount, then the
        // web discount, then the shared discountAllocations, then the summed line discounts; if
        // none applies the discount row is hidden.
        if (sdkUtility!!.localDiscount != null && sdkUtility!!.localDiscount.amount != null
                && sdkUtility!!.localDiscount.amount.length > 0) {
            try {
                if (sdkUtility!!.localDiscount.amount.toDouble() > 0) {
                    fragmentOrderConfirmationBinding!!.titleText.text = "-" + plobalFunctions.getMoney_with_format(sdkUtility!!.localDiscount.amount + "")
                } else {
                    fragmentOrderConfirmationBinding!!.discountLayout.visibility = View.GONE
                }
            } catch (e: Exception) {
                fragmentOrderConfirmationBinding!!.titleText.text = "-" + plobalFunctions.getMoney_with_format(sdkUtility!!.discounfFromWeb.amount + "")
                plobalFunctions.getMoney_with_format(sdkUtility!!.localDiscount.amount + "")
            }
        } else if (sdkUtility!!.discounfFromWeb != null && sdkUtility!!.discounfFromWeb.amount != null
                && sdkUtility!!.discounfFromWeb.amount.length > 0) {
            try {
                if (sdkUtility!!.discounfFromWeb.amount.toDouble() > 0) {
                    fragmentOrderConfirmationBinding!!.titleText.text = "-" + plobalFunctions.getMoney_with_format(sdkUtility!!.discounfFromWeb.amount + "")
                } else {
                    fragmentOrderConfirmationBinding!!.discountLayout.visibility = View.VISIBLE
                }
            } catch (e: Exception) {
                fragmentOrderConfirmationBinding!!.titleText.text = "-" + plobalFunctions.getMoney_with_format(sdkUtility!!.discounfFromWeb.amount + "")
            }
        } else if (discountAllocations.isNotEmpty()) {
            // Allocation amounts are converted to floats and summed into a double; for example 1.5
            // and 2.25 give 3.75, shown with a leading minus.
            var sn = 0.0
            for (i in 0 until discountAllocations.size) {
                sn += discountAllocations[i].amount.toFloat()
            }
            if (sn > 0) {
                fragmentOrderConfirmationBinding?.titleText?.text = "-" + plobalFunctions.getMoney_with_format(sn.toString() + "")
            } else {
                fragmentOrderConfirmationBinding!!.discountLayout.visibility = View.GONE
            }
        } else if (sum > BigDecimal.ZERO) {
            // Used only when no SDK discount and no allocation exists, so the line-level total
            // shows as the discount.
            fragmentOrderConfirmationBinding?.titleText?.text = "-" + plobalFunctions.getMoney_with_format(sum.toDouble().toString() + "")
        } else {
            fragmentOrderConfirmationBinding!!.discountLayout.visibility = View.GONE
        }
        // The checkout total is the starting value of amountText; the web-discount, gift-card and
        // shipping branches below may overwrite it.
        fragmentOrderConfirmationBinding!!.amountText.text = plobalFunctions.getMoney_with_format(cObj!!.totalPrice.toString() + "")
        // Starts from SDKUtility's subtotal text, so a null or non-numeric subtotal throws here.
        var payableamount = sdkUtility!!.subtotalprice.toDouble()
        var discounfFromWeb: Discount? = null
        if (sdkUtility!!.discounfFromWeb != null) {
            try {
                discounfFromWeb = sdkUtility!!.discounfFromWeb
                if (discounfFromWeb != null) {
                    // When the web discount is marked addDiscount or tax is included, the payable
                    // amount is the subtotal alone; otherwise tax is added, so a subtotal of 50
                    // and a tax of 4 give 54.
                    payableamount = if (discounfFromWeb.addDiscount || sdkUtility!!.taxIncluded) {
                        sdkUtility!!.subtotalprice.toDouble()
                    } else {
                        sdkUtility!!.totalTax.toDouble() + sdkUtility!!.subtotalprice.toDouble()
                    }
                    val payablePrice = plobalFunctions.getMoney_with_format(payableamount.toString())
                    fragmentOrderConfirmationBinding!!.amountText.text = payablePrice
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // Only the exact text "0" skips this branch; any other subtotal adds the SDK tax
            // unless tax is included.
            if (sdkUtility!!.subtotalprice != "0") {
                if (!sdkUtility!!.taxIncluded) {
                    payableamount = sdkUtility!!.totalTax.toDouble() + sdkUtility!!.subtotalprice.toDouble()
                } else {
                    payableamount = sdkUtility!!.subtotalprice.toDouble()
                }
            }
        }
        // Both the total and the price text end up showing the checkout subtotal, replacing the
        // currency-prefixed total set near the top.
        fragmentOrderConfirmationBinding!!.totalText.text = plobalFunctions.getMoney_with_format(cObj!!.subtotalPrice.toString())
        fragmentOrderConfirmationBinding!!.priceText.text = plobalFunctions.getMoney_with_format(cObj!!.subtotalPrice.toString())
        if (!cObj!!.isTaxesIncluded) {
            // The check uses the integer part, so a tax of 0.75 gives toInt 0 and hides the tax
            // row.
            if (cObj!!.taxPrice.toInt() > 0) {
                fragmentOrderConfirmationBinding!!.taxLayout.visibility = View.VISIBLE
                fragmentOrderConfirmationBinding!!.discountText.text = plobalFunctions.getMoney_with_format("" + cObj!!.taxPrice)
            } else {
                fragmentOrderConfirmationBinding!!.taxLayout.visibility = View.GONE
            }
            try {
                // With a web discount, a positive SDK total tax replaces the checkout tax text and
                // shows the row.
                if (sdkUtility!!.discounfFromWeb != null && discounfFromWeb != null) {
                    if (sdkUtility!!.totalTax.toFloat() > 0) {
                        fragmentOrderConfirmationBinding!!.taxLayout.visibility = View.VISIBLE
                        fragmentOrderConfirmationBinding!!.discountText.text = plobalFunctions.getMoney_with_format("" + sdkUtility!!.totalTax)
                    }
                }
            } catch (e: Exception) {
                e.printStackTrace()
            }
        } else {
            // When the checkout includes taxes, the row shows only if SDKUtility also marks tax as
            // included and its total tax is above zero.
            if (sdkUtility!!.taxIncluded) {
                if (sdkUtility!!.totalTax.toFloat() > 0) {
                    fragmentOrderConfirmationBinding!!.taxLayout.visibility = View.VISIBLE
                    fragmentOrderConfirmationBinding!!.discountText.text = plobalFunctions.getMoney_with_format("" + sdkUtility!!.totalTax)
                } else {
                    fragmentOrderConfirmationBinding!!.taxLayout.visibility = View.GONE
                }
            } else {
                fragmentOrderConfirmationBinding!!.taxLayout.visibility = View.GONE
            }
        }

        // With transactions, the gateway name goes into phoneText; a non-empty deduct amount with
        // a positive shipping rate shows shipping plus payable (5 + 54 gives 59.0), otherwise the
        // checkout total.
        val transactions = sdkUtility?.transactions
        if (transactions != null) {
            fragmentOrderConfirmationBinding!!.phoneText.text = transactions.gateway ?: ""
            if (transactions.totalDeductAmount.length > 0) {
                // The shipping rate is parsed leniently: a null or non-numeric rate counts as 0.0
                // here and selects the checkout total.
                val shipping = if (sdkUtility != null && sdkUtility!!.shippingRate != null) sdkUtility!!.shippingRate.toDoubleOrNull() ?: 0.0 else 0.0
                val totalDbl = if (shipping > 0.0) shipping + payableamount else cObj.totalPrice.toDouble()
                val totalAmount = totalDbl.toString()
                fragmentOrderConfirmationBinding!!.shippingMethodText.text = plobalFunctions.getMoney_with_format(totalAmount + "")
            } else {
                val totalAmount = "" + cObj.totalPrice
                fragmentOrderConfirmationBinding!!.shippingMethodText.text = plobalFunctions.getMoney_with_format(totalAmount + "")
            }
        } else {
            // Without transactions the whole transaction block is hidden, not left empty.
            fragmentOrderConfirmationBinding!!.transactionLayout.visibility = View.GONE
            fragmentOrderConfirmationBinding!!.phoneText.visibility = View.GONE
            fragmentOrderConfirmationBinding!!.statusText.visibility = View.GONE
            fragmentOrderConfirmationBinding!!.shippingMethodText.visibility = View.GONE
        }
        // The loop runs once per gift card applied to the checkout but reads the amounts from
        // listGiftCard at the same index, so listGiftCard needs at least as many entries as
        // appliedGiftCards.
        if (cObj!!.appliedGiftCards.size > 0) {
            var i_amount = cObj!!.totalPrice
            if (listGiftCard != null && listGiftCard.size > 0) {
                for (i in cObj!!.appliedGiftCards.indices) {
                    val layoutGiftCard = layoutInflater.inflate(R.layout.layout_gift_card, null)
                    fragmentOrderConfirmationBinding!!.shippingLayout.addView(layoutGiftCard)
                    // Each card adds its own row under shippingLayout and lowers the running
                    // total: a total of 100 with cards of 30 and 20 shows 50.
                    i_amount = i_amount.subtract(BigDecimal(listGiftCard[i].amount_used))
                    val gift = layoutGiftCard.findViewById<TextView>(R.id.giftcard)
                    gift.text = "-" + plobalFunctions.getMoney_with_format(listGiftCard[i].amount_used.toString())
                }
            }
            fragmentOrderConfirmationBinding!!.amountText.text = plobalFunctions.getMoney_with_format(i_amount.toString() + "")
            // A positive SDK shipping rate puts payable plus shipping into shippingMethodText,
            // replacing the transaction figure.
            if (sdkUtility!!.shippingRate != null && sdkUtility!!.shippingRate.toDouble() > 0) {
                val shipping1 = sdkUtility!!.shippingRate
                fragmentOrderConfirmationBinding!!.shippingMethodText.text = plobalFunctions.getMoney_with_format((payableamount + shipping1.toDouble()).toString())
            }
        } else if (listGiftCard != null && listGiftCard.size > 0) {
            var i_amount = cObj!!.totalPrice
            for (i in listGiftCard.indices) {
                val layoutGiftCard = layoutInflater.inflate(R.layout.layout_gift_card, null)
                fragmentOrderConfirmationBinding!!.shippingLayout.addView(layoutGiftCard)
                i_amount = i_amount.subtract(BigDecimal(listGiftCard[i].amount_used))
                val gift = layoutGiftCard.findViewById<TextView>(R.id.giftcard)
                gift.text = "-" + plobalFunctions.getMoney_with_format(listGiftCard[i].amount_used.toString())
            }
            fragmentOrderConfirmationBinding!!.amountText.text = plobalFunctions.getMoney_with_format(i_amount.toString() + "")
            if (sdkUtility!!.shippingRate != null && sdkUtility!!.shippingRate.toDouble() > 0) {
                val shipping1 = sdkUtility!!.shippingRate
                fragmentOrderConfirmationBinding!!.shippingMethodText.text = plobalFunctions.getMoney_with_format((payableamount + shipping1.toDouble()).toString())
            }
        }
        // The shipping line of the checkout comes before the SDK shipping rate; an empty title
        // hides both shipping method views.
        if (cObj!!.shippingLine != null) {
            fragmentOrderConfirmationBinding!!.addressText.visibility = View.VISIBLE
            if (cObj!!.shippingLine!!.title.length > 0) {
                fragmentOrderConfirmationBinding!!.estimatedDeliveryText.text = cObj!!.shippingLine!!.title
                fragmentOrderConfirmationBinding!!.cityText.visibility = View.VISIBLE
                fragmentOrderConfirmationBinding!!.estimatedDeliveryText.visibility = View.VISIBLE
            } else {
                fragmentOrderConfirmationBinding!!.cityText.visibility = View.GONE
                fragmentOrderConfirmationBinding!!.estimatedDeliveryText.visibility = View.GONE
            }
            if (cObj!!.discountAllocationShipping != null && cObj!!.discountAllocationShipping.size > 0) {
                // Only the first shipping allocation is subtracted; for example 10.00 minus 9.50
                // leaves 0.50, whose toInt is 0, so the free branch is taken.
                val newamount = cObj!!.shippingLine!!.price.subtract(BigDecimal(cObj!!.discountAllocationShipping[0].amount))
                if (newamount.toInt() > 0) {
                    fragmentOrderConfirmationBinding!!.stateText.text = plobalFunctions.getMoney_with_format(newamount.toString() + "")
                    if (discounfFromWeb != null) {
                        // With a web discount, the total is rebuilt as the payable amount plus the
                        // discounted shipping.
                        val shippingTotal = payableamount + newamount.toString().toDouble()
                        fragmentOrderConfirmationBinding!!.amountText.text = plobalFunctions.getMoney_with_format(shippingTotal.toString())
                    }
                } else {
                    // The free-shipping text is the default; a positive SDK subtotal and shipping
                    // rate replace it with the rate and rebuild the total rounded to cents, so
                    // 54.123 plus 5 gives 5912.3, rounded to 5912 and shown as 59.12.
                    var shipamount = getString(R.string.txt_free)
                    if (sdkUtility!!.subtotalprice.toFloat() > 0 && sdkUtility!!.shippingRate != null && sdkUtility!!.shippingRate.toDouble() > 0) {
                        val roundedTotal = ((payableamount + sdkUtility!!.shippingRate.toDouble()) * 100.0).roundToLong() / 100.0
                        fragmentOrderConfirmationBinding!!.amountText.text = plobalFunctions.getMoney_with_format(roundedTotal.toString())
                        shipamount = plobalFunctions.getMoney_with_format(sdkUtility!!.shippingRate)
                    }
                    fragmentOrderConfirmationBinding!!.stateText.text = shipamount
                }
            } else {
                // Without shipping allocations the line's own price decides: an integer part above
                // zero shows it, anything below 1 counts as free.
                if (cObj!!.shippingLine!!.price.toInt() > 0) {
                    val newshipping = cObj!!.shippingLine!!.price.toString()
                    fragmentOrderConfirmationBinding!!.stateText.text = plobalFunctions.getMoney_with_format(newshipping + "")
                    if (discounfFromWeb != null) {
                        val shippingTotal = payableamount + newshipping.toDouble()
                        fragmentOrderConfirmationBinding!!.amountText.text = plobalFunctions.getMoney_with_format(shippingTotal.toString())
                    }
                } else {
                    var shipamount = getString(R.string.txt_free)
                    if (sdkUtility!!.subtotalprice.toFloat() > 0 && sdkUtility!!.shippingRate != null && sdkUtility!!.shippingRate.toDouble() > 0) {
                        val roundedTotal = ((payableamount + sdkUtility!!.shippingRate.toDouble()) * 100.0).roundToLong() / 100.0
                        fragmentOrderConfirmationBinding!!.amountText.text = plobalFunctions.getMoney_with_format(roundedTotal.toString())
                        shipamount = plobalFunctions.getMoney_with_format(sdkUtility!!.shippingRate)
                    }
                    fragmentOrderConfirmationBinding!!.stateText.text = shipamount
                }
            }
        } else if (sdkUtility!!.shippingRate != null && sdkUtility!!.shippingRate != "") {
            if (cObj!!.discountAllocationShipping != null && cObj!!.discountAllocationShipping.size > 0) {
                fragmentOrderConfirmationBinding!!.addressText.visibility = View.VISIBLE
                // toBigDecimal throws NumberFormatException on a rate that is not numeric.
                val newamount = sdkUtility!!.shippingRate.toBigDecimal().subtract(BigDecimal(cObj!!.discountAllocationShipping[0].amount))
                if (newamount.toInt() > 0) {
                    fragmentOrderConfirmationBinding!!.stateText.text = plobalFunctions.getMoney_with_format(newamount.toString() + "")
                    if (discounfFromWeb != null) {
                        val shippingTotal = payableamount + newamount.toString().toDouble()
                        fragmentOrderConfirmationBinding!!.amountText.text = plobalFunctions.getMoney_with_format(shippingTotal.toString())
                    }
                } else {
                    var shipamount = getString(R.string.txt_free)
                    if (sdkUtility!!.subtotalprice.toFloat() > 0 && sdkUtility!!.shippingRate != null && sdkUtility!!.shippingRate.toDouble() > 0) {
                        val roundedTotal = ((payableamount + sdkUtility!!.shippingRate.toDouble()) * 100.0).roundToLong() / 100.0
                        fragmentOrderConfirmationBinding!!.amountText.text = plobalFunctions.getMoney_with_format(roundedTotal.toString())
                        shipamount = plobalFunctions.getMoney_with_format(sdkUtility!!.shippingRate)
                    }
                    fragmentOrderConfirmationBinding!!.stateText.text = shipamount
                }
            } else {
                // A positive subtotal and rate show the rate; without a web discount the total,
                // the subtotal and the tax text are also rewritten from SDKUtility, while with one
                // only the total is rewritten.
                if (sdkUtility!!.subtotalprice.toFloat() > 0 && sdkUtility!!.shippingRate != null && sdkUtility!!.shippingRate.toDouble() > 0) {
                    fragmentOrderConfirmationBinding!!.stateText.text = plobalFunctions.getMoney_with_format(sdkUtility!!.shippingRate.toString())
                    if (discounfFromWeb == null) {
                        if (sdkUtility!!.shippingRate != null && sdkUtility!!.shippingRate.toDouble() > 0) {
                            val shippingTotal = payableamount + sdkUtility!!.shippingRate.toDouble()
                            fragmentOrderConfirmationBinding!!.amountText.text = plobalFunctions.getMoney_with_format(shippingTotal.toString())
                            fragmentOrderConfirmationBinding!!.nameText.text = plobalFunctions.getMoney_with_format(sdkUtility!!.subtotalprice)
                            if (sdkUtility!!.totalTax != null && sdkUtility!!.totalTax.toFloat() > 0) {
                                fragmentOrderConfirmationBinding!!.discountText.text = plobalFunctions.getMoney_with_format("" + sdkUtility!!.totalTax)
                            }
                        }
                    } else {
                        val shippingTotal = payableamount + sdkUtility!!.shippingRate.toDouble()
                        fragmentOrderConfirmationBinding!!.amountText.text = plobalFunctions.getMoney_with_format(shippingTotal.toString())
                    }
                } else {
                    var shipamount = getString(R.string.txt_free)
                    if (sdkUtility!!.subtotalprice.toFloat() > 0 && sdkUtility!!.shippingRate != null && sdkUtility!!.shippingRate.toDouble() > 0) {
                        val roundedTotal = ((payableamount + sdkUtility!!.shippingRate.toDouble()) * 100.0).roundToLong() / 100.0
                        fragmentOrderConfirmationBinding!!.amountText.text = plobalFunctions.getMoney_with_format(roundedTotal.toString())
                        shipamount = plobalFunctions.getMoney_with_format(sdkUtility!!.shippingRate)
                    }
                    fragmentOrderConfirmationBinding!!.stateText.text = shipamount
                }
            }
            // The shipping method's text fills the estimated delivery field when that text is
            // non-empty.
            if (sdkUtility!!.shippingMethod.toString().length > 0) {
                fragmentOrderConfirmationBinding!!.cityText.visibility = View.VISIBLE
                fragmentOrderConfirmationBinding!!.estimatedDeliveryText.visibility = View.VISIBLE
                fragmentOrderConfirmationBinding!!.estimatedDeliveryText.text = sdkUtility!!.shippingMethod.toString()
            }
        } else {
            fragmentOrderConfirmationBinding!!.addressText.visibility = View.GONE
            fragmentOrderConfirmationBinding!!.cityText.visibility = View.GONE
            fragmentOrderConfirmationBinding!!.estimatedDeliveryText.visibility = View.GONE
        }
        fragmentOrderConfirmationBinding!!.noteText.visibility = View.GONE
        // Email source order: the guest email argument, then the logged-in customer's email, then
        // the SDK guest email.
        if (guest_email != null && !TextUtils.isEmpty(guest_email)) {
            fragmentOrderConfirmationBinding!!.emailText.text = guest_email
            getUserNameWithThankYou()
        } else {
            if (utility!!.IsUserLoggedIn() && SDKUtility.getCustomer() != null ) {
                fragmentOrderConfirmationBinding!!.emailText.text = SDKUtility.getCustomer().email
                // The thank-you text joins the trimmed first and last names, so the trailing space
                // from getFirstName does not appear.
                fragmentOrderConfirmationBinding!!.giftText.text = getString(R.string.title_thank_you) + " " + getFirstName(cObj,utility!!.IsUserLoggedIn(),SDKUtility.getCustomer()).trim() +
                        " " + getLastName(cObj,utility!!.IsUserLoggedIn(),SDKUtility.getCustomer()).trim() + "" + "!"
            } else {
                getUserNameWithThankYou()
                if (sdkUtility!!.guestEmail != null) {
                    if (sdkUtility!!.guestEmail != "") {
                        fragmentOrderConfirmationBinding!!.emailText.text = sdkUtility!!.guestEmail
                        // The SDK guest email is reset after it is shown, so a later screen does
                        // not pick it up again.
                        sdkUtility!!.setGuestEmail("")
                    }
                }
            }
        }
        // This runs after getUserNameWithThankYou, and both write paymentMethodText, so this
        // method's address is the one that stays.
        updateContactInfoOfUser(cObj)
        // The billing address from the arguments comes before SDKUtility's; when neither exists,
        // the address layout and the billing text are hidden.
        if (selectedBillingAddressModel != null) {
            fragmentOrderConfirmationBinding!!.billingAddressText.text = getAddressText(selectedBillingAddressModel!!.first_name ?: "",
                                                                                selectedBillingAddressModel!!.last_name ?: "",
                                                                                selectedBillingAddressModel!!.address1 ?: "",
                                                                                selectedBillingAddressModel!!.address2 ?: "",
                                                                                selectedBillingAddressModel!!.city ?: "", selectedBillingAddressModel!!.state ?: "",
                                                                                selectedBillingAddressModel!!.country ?: "",
                                                                                selectedBillingAddressModel!!.pincode ?: "",
                                                                                selectedBillingAddressModel!!.mobile ?: ""
                                                                            )
        } else if (sdkUtility?.billingAddress != null) {
            fragmentOrderConfirmationBinding!!.billingAddressText.text = getAddressText(sdkUtility!!.billingAddress.firstName,
                                                                                sdkUtility!!.billingAddress.lastName,
                                                                                sdkUtility!!.billingAddress.address1,
                                                                                sdkUtility!!.billingAddress.address2 ?: "",
                                                                                sdkUtility!!.billingAddress.city,
                                                                                sdkUtility!!.billingAddress.provience,
                                                                                sdkUtility!!.billingAddress.country,
                                                                                sdkUtility!!.billingAddress.zip, sdkUtility!!.billingAddress.phone ?: ""
                                                                               )
        } else {
            fragmentOrderConfirmationBinding!!.addressLayout.visibility = View.GONE
            fragmentOrderConfirmationBinding!!.billingAddressText.visibility = View.GONE
        }
    }

    /**
     * Builds the thank-you text from the older checkout's shipping name, then writes a shipping
     * address line from SDKUtility's shipping address or, failing that, from the newer checkout's.
     */
    private fun getUserNameWithThankYou() {
        val sb = StringBuilder()
        // Without the old checkout snapshot, only the plain thank you text is shown here.
        if (sdkUtility!!.getCheckoutOld()?.shippingAddress != null) {
            fragmentOrderConfirmationBinding!!.paymentLayout.visibility = View.VISIBLE
            // Empty names and the literal text "null" are skipped; the first name is trimmed and
            // followed by a space, while the last name is appended as it is, so A and B give " A
            // B!" after the title.
            if (sdkUtility!!.getCheckoutOld().shippingAddress.firstName != null) {
                if (sdkUtility!!.getCheckoutOld().shippingAddress.firstName.length > 0) if (sdkUtility!!.getCheckoutOld().shippingAddress.firstName != "null") sb.append(
                    sdkUtility!!.getCheckoutOld().shippingAddress.firstName.trim()
                        .toString() + " "
                )
            }
            if (sdkUtility!!.getCheckoutOld().shippingAddress.lastName != null) {
                if (sdkUtility!!.getCheckoutOld().shippingAddress.lastName.length > 0) if (sdkUtility!!.getCheckoutOld().shippingAddress.lastName != "null") sb.append(
                    sdkUtility!!.getCheckoutOld().shippingAddress.lastName
                )
            }
            fragmentOrderConfirmationBinding!!.giftText.text = getString(R.string.title_thank_you) + " " + sb + "" + "!"
        } else {
            fragmentOrderConfirmationBinding!!.giftText.text = getString(R.string.title_thank_you) + "" + "!"
            fragmentOrderConfirmationBinding!!.paymentLayout.visibility = View.GONE
        }
        // SDKUtility's shipping address makes the payment layout visible again, even if the branch
        // above hid it.
        if (sdkUtility!!.shippingAddress != null) {
            fragmentOrderConfirmationBinding!!.paymentLayout.visibility = View.VISIBLE
            fragmentOrderConfirmationBinding!!.paymentMethodText.text = getAddressText(sdkUtility!!.shippingAddress.firstName, sdkUtility!!.shippingAddress.lastName, sdkUtility!!.shippingAddress.address1, sdkUtility!!.shippingAddress.address2 ?: "", sdkUtility!!.shippingAddress.city, sdkUtility!!.shippingAddress.province ?: "", sdkUtility!!.shippingAddress.country, sdkUtility!!.shippingAddress.zip, sdkUtility!!.shippingAddress.phone ?: "")
        } else if (sdkUtility!!.checkoutNew != null && sdkUtility!!.checkoutNew.shippingAddress != null) {
            fragmentOrderConfirmationBinding!!.paymentMethodText.text = getAddressText(sdkUtility!!.checkoutNew.shippingAddress.firstName ?: "",
                                                                                        sdkUtility!!.checkoutNew.shippingAddress.lastName,
                                                                                        sdkUtility!!.checkoutNew.shippingAddress.address1 ?: "",
                                                                                        sdkUtility!!.checkoutNew.shippingAddress.address2 ?: "",
                                                                                        sdkUtility!!.checkoutNew.shippingAddress.city,
                                                                                        sdkUtility!!.checkoutNew.shippingAddress.province ?: "",
                                                                                        sdkUtility!!.checkoutNew.shippingAddress.country,
                                                                                        sdkUtility!!.checkoutNew.shippingAddress.zip,sdkUtility!!.checkoutNew?.shippingAddress?.phone ?: ""
                                                                                       )
        }
    }

    /**
     * updateContactInfoOfUser to update user address details .
     * @param checkout
     */
    private fun updateContactInfoOfUser(checkout: Checkout) {
        // Address order: SDKUtility's shipping address, then the given checkout's, then the older
        // snapshot's; when none exists, the shipping block and its text are hidden.
        if (sdkUtility!!.shippingAddress != null) {
            fragmentOrderConfirmationBinding!!.paymentMethodText.text = getAddressText(sdkUtility!!.shippingAddress.firstName,
                                                                                            sdkUtility!!.shippingAddress.lastName,
                                                                                            sdkUtility!!.shippingAddress.address1,
                                                                                            sdkUtility!!.shippingAddress.address2 ?: "",
                                                                                            sdkUtility!!.shippingAddress.city,
                                                                                            sdkUtility!!.shippingAddress.province ?: "",
                                                                                            sdkUtility!!.shippingAddress.country,
                                                                                            sdkUtility!!.shippingAddress.zip, sdkUtility!!.shippingAddress.phone ?: ""
                                                                                        )
        } else if (checkout.shippingAddress != null) {
            fragmentOrderConfirmationBinding!!.paymentMethodText.text = getAddressText(checkout.shippingAddress.firstName,
                                                                                        checkout.shippingAddress.lastName,
                                                                                        checkout.shippingAddress.address1,
                                                                                        checkout.shippingAddress.address2 ?: "",
                                                                                        checkout.shippingAddress.city,
                                                                                        checkout.shippingAddress.province ?: "",
                                                                                        checkout.shippingAddress.country,
                                                                                        checkout.shippingAddress.zip, checkout.shippingAddress.phone ?: ""
                                                                                       )
        } else if (sdkUtility!!.checkoutOld != null) {
            if (sdkUtility!!.checkoutOld.shippingAddress != null) {
                fragmentOrderConfirmationBinding!!.paymentMethodText.text = getAddressText(sdkUtility!!.checkoutOld.shippingAddress.firstName,
                                                                                                sdkUtility!!.checkoutOld.shippingAddress.lastName,
                                                                                                sdkUtility!!.checkoutOld.shippingAddress.address1,
                                                                                                sdkUtility!!.checkoutOld.shippingAddress.address2 ?: "",
                                                                                                sdkUtility!!.checkoutOld.shippingAddress.city,
                                                                                                sdkUtility!!.checkoutOld.shippingAddress.province ?: "",
                                                                                                sdkUtility!!.checkoutOld.shippingAddress.country,
                                                                                                sdkUtility!!.checkoutOld.shippingAddress.zip,
                                                                                            sdkUtility!!.checkoutOld.shippingAddress.phone ?: ""
                                                                                           )
            } else {
                fragmentOrderConfirmationBinding!!.shippingAddressLayout.visibility = View.GONE
                fragmentOrderConfirmationBinding!!.paymentMethodText.visibility = View.GONE
            }
        } else {
            fragmentOrderConfirmationBinding!!.shippingAddressLayout.visibility = View.GONE
            fragmentOrderConfirmationBinding!!.paymentMethodText.visibility = View.GONE
        }
    }

    /**
     * getAddressText to get address text
     * @return the non-empty parts of the address joined into one line
     */
    private fun getAddressText(
        fName: String?, lName: String?, add1: String?,
        add2: String?, city: String?, province: String?,
        country: String?, zip: String?, phone: String?
    ): String {
        // A part that is null, empty or the literal text "null" is skipped; the first name takes a
        // trailing space, the last name is added bare, and every later part is appended through
        // prefixWithComma.
        val sb = StringBuilder()
        if (fName != null && fName.length > 0 && fName != "null") {
            sb.append("$fName ")
        }
        if (lName != null && lName.length > 0 && lName != "null") {
            sb.append("$lName")
        }
        if (add1 != null && add1.length > 0 && add1 != "null") {
            sb.append(add1.prefixWithComma())
        }
        if (add2 != null && add2.length > 0 && add2 != "null") {
            sb.append(add2.prefixWithComma())
        }
        if (city != null && city.length > 0 && city != "null") {
            sb.append(city.prefixWithComma())
        }
        if (province != null && province.length > 0 && province != "null") {
            sb.append(province.prefixWithComma())
        }
        if (country != null && country.length > 0 && country != "null") {
            sb.append(country.prefixWithComma())
        }
        if (zip != null && zip.length > 0 && zip != "null") {
            sb.append(zip.prefixWithComma())
        }
        if (phone != null && phone.length > 0 && phone != "null") {
            sb.append(phone.prefixWithComma())
        }
        return sb.toString()
    }

    /**
     * Continue resets the SDK subtotal to "0" and the shipping rate to null, installs the
     * LocalCart instance, finishes the task's activities and opens the menu-type-seven activity
     * when the menu type equals "7" ignoring case, otherwise menu type three.
     */
    private fun handleClicks() {
        fragmentOrderConfirmationBinding!!.continueButton.setOnClickListener { view ->
            performHapticFeedback(view, 6) // Impact feedback: continue
            if (sdkUtility != null) {
                sdkUtility!!.setSubtotalprice("0")
                sdkUtility!!.setShippingRate(null)
            }
            LocalCartManager.setLocalCart(LocalCart.getInstance())
            fragmentActivity.finishAffinity()
            var intent:Intent?=null
            if (!TextUtils.isEmpty(AppConfig.settings.getMenu_type()) && AppConfig.settings.getMenu_type().equals("7", ignoreCase = true)) {
                intent = Intent(fragmentActivity, MainMenuTypeSeven::class.java)
            } else {
                intent = Intent(fragmentActivity, MainMenuTypeThree::class.java)
            }
            startActivity(intent)
            fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
        }
        // The button layout opens ContactUsActivity with the same slide animation as the continue
        // path.
        fragmentOrderConfirmationBinding!!.buttonLayout.setOnClickListener { view ->
            val intent = Intent(activity, ContactUsActivity::class.java)
            startActivity(intent)
            requireActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
        }
        fragmentOrderConfirmationBinding!!.orderIdText.setOnClickListener { }
    }

    /**
     * The order id is kept if it is non-empty and not the text "null"; otherwise the newer
     * checkout's order id is used, then SDKUtility's getOrderId.
     */
    private fun moveToOrderList() {
        order_id = if (!TextUtils.isEmpty(order_id) && order_id != null && order_id != "null") {
            order_id
        } else {
            val checkoutID = sdkUtility?.checkoutNew?.order?.orderId?.toString()
            if (checkoutID != null && checkoutID.isNotEmpty()) {
                checkoutID
            } else {
                sdkUtility?.getOrderId()
            }
        }
        try {
            fragmentActivity.finishAffinity()
            val intent = Intent(fragmentActivity, MainActivityContainer::class.java)

            // The container activity receives a JSON extra naming the my-orders feature, its
            // container id, the from-order-confirmation flag and this screen as the source.
            val jsonObject = JSONObject()
            jsonObject.put("feature_name", getString(R.string.my_orders))
            jsonObject.put("container_id", "CONTAINER_MY_ORDERS")
            jsonObject.put(getString(R.string.tag_is_from_order_confirmation), true)
            jsonObject.put("source_screen", requireContext().getString(R.string.order_confirmation_screen))
            intent.putExtra("feature_details", jsonObject.toString())
            startActivity(intent)
            fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A logged-in customer's name comes first; otherwise the checkout's shipping first name is
     * used with a trailing space, and when that is missing the older snapshot's, which needs
     * checkoutOld to be non-null; a null result becomes "".
     */
    private fun getFirstName(checkout: Checkout, b1: Boolean = false, customer: Customer?): String {
        return if (b1 && customer != null) {
            customer.firstName
        } else if (checkout.shippingAddress == null || checkout.shippingAddress.firstName.isNullOrEmpty() ) {
            if (sdkUtility!!.checkoutOld.shippingAddress != null && sdkUtility!!.checkoutOld.shippingAddress.firstName != null)
                sdkUtility!!.checkoutOld.shippingAddress.firstName
            else ""
        } else {
            if (checkout.shippingAddress != null && checkout.shippingAddress.firstName != null) checkout.shippingAddress.firstName + " " else ""
        } ?: ""
    }

    /**
     * Uses the same source order as getFirstName without a trailing space; missing names in the
     * checkout or the older snapshot return "" directly.
     */
    private fun getLastName(checkout: Checkout, b1: Boolean = false, customer: Customer?): String {
        return if (b1 && customer != null) {
            customer.lastName
        } else if (checkout.shippingAddress == null || checkout.shippingAddress.lastName.isNullOrEmpty()) {
            if (sdkUtility!!.checkoutOld.shippingAddress != null &&
                sdkUtility!!.checkoutOld.shippingAddress.lastName != null) {
                sdkUtility!!.checkoutOld.shippingAddress.lastName
            } else return ""
        } else {
            if (checkout.shippingAddress != null && checkout.shippingAddress.lastName != null) checkout.shippingAddress.lastName else return ""
        } ?: ""
    }

    override fun onDestroy() {
        super.onDestroy()
        // Releasing the SDK checkout and the shared lists here means a new confirmation screen
        // cannot show this order's data.
        freeData()
    }

    /**
     * Clears both SDK checkout stores and empties the companion lists; since these are shared,
     * this also clears them for any other instance.
     */
    private fun freeData() {
        sdkUtility?.clearCheckOut()
        sdkUtility?.clearWebCheckoutdata()
        try {
            listGiftCard.clear()
            discountAllocations.clear()
        } catch (e: Exception) {
            e.run { e.printStackTrace() }
        }
    }

    // Receives the result of clearing the cart after payment.
    private class ConfigObserver : io.reactivex.observers.DisposableObserver<Any>() {
        /**
         * None of the callbacks does anything, so the outcome of the cart clearing started by
         * afterPayment has no effect on this screen.
         */
        override fun onNext(o: Any) {
        }

        override fun onComplete() {
        }

        override fun onError(e: Throwable) {
        }
    }

    /**
     * Both lists belong to the class rather than to an instance, so they outlive any one fragment
     * until freeData clears them.
     */
    companion object {
        private var listGiftCard = ArrayList<GiftCard>()
        private var discountAllocations = ArrayList<Checkout.DiscountAllocations>()
        /**
         * Keeps the caller's list object itself, so clear() in freeData also empties the list the
         * caller passed in.
         */
        fun setListGiftCard(listCard: ArrayList<GiftCard>) {
            listGiftCard = listCard
        }
    }
}
