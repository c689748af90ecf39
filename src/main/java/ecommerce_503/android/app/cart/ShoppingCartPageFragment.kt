/*
 * Runs the cart screen. The view model's LiveData fill cartItems, and a RecyclerView adapter shows
 * them together with a shared footer and an integrations view. Each row action (add, change,
 * remove, coupon, web widget update) goes to ShoppingCartPageViewModel behind a tap-blocking
 * progress overlay, which the matching observer clears. onCreateView builds the views, the view
 * model and a first adapter; onViewCreated starts observing and fetches the cart config, whose
 * integrations replace that adapter; every onResume reloads and syncs the cart. Place order checks
 * the integrations, sends the order attributes, asks for the customer-account setting, then logs
 * the user in if needed and opens web checkout.
 */
package ecommerce_503.android.app.cart

import android.app.AlertDialog
import android.app.DatePickerDialog
import android.app.Dialog
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Messenger
import android.text.Html
import android.text.TextUtils
import android.text.format.DateFormat
import android.view.HapticFeedbackConstants
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.ViewModelProvider
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.android.material.textfield.TextInputLayout
import ecommerce.privaza.shopify.cartsync.CartSyncHandler
import ecommerce.privaza.shopify.common.GetConfigHandler
import ecommerce.privaza.shopify.common.SDKUtility
import ecommerce.privaza.shopify.common.Utility
import ecommerce.privaza.shopify.data.WebViewComplexCartUpdate
import ecommerce_503.android.app.MyApplication
import ecommerce_503.android.app.R
import ecommerce_503.android.app.activities.BaseActivity
import ecommerce_503.android.app.activities.LoginActivity
import ecommerce_503.android.app.activities.MainActivityContainer
import ecommerce_503.android.app.binding.IntegrationViewBinding
import ecommerce_503.android.app.binding.ShoppingCartBaseBinding
import ecommerce_503.android.app.binding.ShoppingCartFooterBinding
import ecommerce_503.android.app.binding.WebViewIntegrationsBinding
import ecommerce_503.android.app.checkout.CrashReporter
import ecommerce_503.android.app.checkout.DataCallback
import ecommerce_503.android.app.fragments.PlobalBaseFragment
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import org.json.JSONObject
import privaza.android.baselib.callback.TaskListener
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.model.ShoppingCartItem
import privaza.android.baselib.model.integrations.CartLocalDeliveryModel
import privaza.android.baselib.prefs.AppConfig
import privaza.android.ui.views.TextInputLayoutWrapper
import java.util.Calendar
import java.util.GregorianCalendar
import java.util.LinkedHashMap

/**
 * The cart screen: lines, quantity changes, removal, coupon, order note and other integrations,
 * totals and checkout through the checkout sheet. layoutId picks the line layout in the adapter.
 * The host passes "typeOfCart" (primary, secondary or drawer), which decides where "continue
 * shopping" goes.
 */
class ShoppingCartPageFragment(private var layoutId: String) : PlobalBaseFragment(), CartActionListener {

    /**
     * The system recreates a restored cart page (rotation, restored process) through this one; its
     * layout id comes back from the saved state.
     */
    constructor() : this("")

    /**
     * Companion flags are static, so every instance of this fragment shares them and they outlive
     * a recreated fragment.
     */
    companion object {
        // Prefix for every line this class writes to the crash log.
        private const val TAG = "CarPg-"
        // Request code of the login screen, matched in onActivityResult.
        private const val LOGIN_REQUEST = 201

        /**
         * Set before a web integration changes the whole cart; the next finished cart update
         * then redraws every row.
         */
        @JvmField
        var isClearAllSelected = false

        // Set true before each add, change or removal, and consumed by the next successful
        // createCartStatus. Several quick changes therefore lead to one broadcast and one server
        // push.
        private var isCartUpdated = false

        @JvmStatic
        fun logCartAction(action: String) {
            CrashReporter.logMessage(TAG + action)
        }

        /**
         * Marks that the user changed the cart here, so the host is told once the update has
         * reached the store.
         */
        @JvmStatic
        fun setCartUpdated(cartUpdated: Boolean) {
            isCartUpdated = cartUpdated
        }
    }

    /**
     * These are set in onCreateView. Reading them earlier throws
     * UninitializedPropertyAccessException, which onFragmentVisible avoids by checking binding
     * first.
     */
    private lateinit var binding: ShoppingCartBaseBinding
    private lateinit var footerBinding: ShoppingCartFooterBinding
    private lateinit var integrationBinding: IntegrationViewBinding
    private lateinit var viewModel: ShoppingCartPageViewModel
    private lateinit var checkoutManager: CartCheckoutManager
    /**
     * Replaced by a new adapter once the config arrives, so a reference taken before then points
     * at the old adapter.
     */
    lateinit var mCartItemListAdapter: ShoppingCartItemListAdapter

    /**
     * Set in onCreateView; createAdapter unwraps it with !!, so it must be set before the first
     * adapter is built.
     */
    var sdkUtility: SDKUtility? = null
    /**
     * Written by CheckoutUrlCoroutine after login and read by webCheckoutHandler.
     */
    var checkoutUrl: String? = null

    /**
     * Main-thread scope. SupervisorJob keeps one failed launch from cancelling the others, and
     * onDestroy cancels all of them.
     */
    private val uiScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    /**
     * One list instance is shared with the adapter and the web bridges. It is cleared and refilled
     * in place and never reassigned, so all of them see the current lines.
     */
    private val cartItems = ArrayList<ShoppingCartItem>()
    /**
     * These stay null until the cart config arrives; while they are null, initIntegrations builds
     * no views.
     */
    private var integrationItems: ArrayList<IntegrationsModel>? = null
    private var footerIntegrations: ArrayList<IntegrationsModel>? = null
    private var integrationTitle = ""
    /**
     * Filled by the web widget bridges. While it holds any entry, placeOrder refuses to continue
     * and shows one of its messages.
     */
    private val dataValidateHashMap = HashMap<String, String>()
    /**
     * Shared with the web bridges. placeOrder adds the local delivery choices to it, keyed by
     * label, and it is sent with updateCartAttributes.
     */
    private val orderAttributes = HashMap<String, String>()
    private var couponDialog: CouponCodeDialogFragment? = null
    private var typeOfCart = "primary"
    private var isMainActivityContainer = false
    /**
     * The last total from populateCartData. Place order analytics and the login intent read it,
     * and it stays 0 until the adapter reports a total.
     */
    private var cartTotal = 0f

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        CrashReporter.logMessage(TAG + "onCreateView")
        // A saved layout id wins over the constructor's, which is empty after a system restore.
        savedInstanceState?.getString("layout_id")?.let { layoutId = it }
        // a coupon sheet restored with the page is the one a coupon's answer closes or tells of a failure
        couponDialog = childFragmentManager.findFragmentByTag("coupon_dialog") as CouponCodeDialogFragment?
        arguments?.let {
            // Missing arguments keep the defaults: a primary cart outside the container.
            typeOfCart = it.getString("typeOfCart", "primary")
            isMainActivityContainer = it.getBoolean("is_MainActivityContainer", false)
        }
        binding = DataBindingUtil.inflate(inflater, R.layout.shopping_cart_page_36, container, false)
        binding.cartItemsRecyclerView.layoutManager = LinearLayoutManager(fragmentActivity)
        // Inflated against the list for layout params but not attached; the same two views are
        // handed to every adapter that createAdapter builds.
        footerBinding = ShoppingCartFooterBinding.inflate(inflater, binding.cartItemsRecyclerView, false)
        integrationBinding = IntegrationViewBinding.inflate(inflater, binding.cartItemsRecyclerView, false)
        // Swallows taps so nothing under the overlay can be pressed while a request runs.
        binding.transparentView?.root?.setOnClickListener { }

        sdkUtility = SDKUtility.getInstance(fragmentActivity)
        checkoutManager = CartCheckoutManager(fragmentActivity)
        // Scoped to this fragment, so the same view model and its LiveData survive a configuration
        // change.
        viewModel = ViewModelProvider(
            this,
            ViewModelProvider.AndroidViewModelFactory.getInstance(fragmentActivity.application)
        ).get(ShoppingCartPageViewModel::class.java)
        // The first adapter has no integrations; getConfig swaps in one that has them.
        mCartItemListAdapter = createAdapter()
        binding.cartItemsRecyclerView.adapter = mCartItemListAdapter
        binding.placeOrderButton.setOnClickListener { placeOrder(it) }
        // A notification's Add to cart opens the cart with the variant it adds (MainActivityContainer hands it on).
        arguments?.getString("variant_id")?.let {
            // Removed before the add, so a later onCreateView with the same arguments does not add
            // the variant again.
            arguments?.remove("variant_id")
            // An empty id adds nothing. Otherwise one unit is added, with no variant details and
            // no source.
            if (it.isNotEmpty()) addItem(it, LinkedHashMap(), 1, "", false)
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Observers are registered first, so answers to the requests below and to onResume's
        // reload reach the screen.
        observeCart()
        getConfig()
        if (activity is MainActivityContainer) {
            // Only inside MainActivityContainer does the fragment send its own cart-viewed
            // analytics here.
            callBackResume()
        }
    }

    /**
     * Reads the fields when called, so a call after getConfig passes the loaded integrations and
     * title. The same footer and integration bindings go to each adapter.
     */
    private fun createAdapter(): ShoppingCartItemListAdapter {
        return ShoppingCartItemListAdapter(
            cartItems, null, null, this, HashMap(),
            showPriceFlag(AppConfig.productListConfig.originalPriceConfigJsonObject),
            showPriceFlag(AppConfig.productListConfig.percentageConfigJsonObject),
            true, fragmentActivity, sdkUtility!!, null, footerIntegrations, integrationItems,
            integrationTitle, footerBinding, integrationBinding, layoutId
        )
    }

    /**
     * True only when "show" exists, is not JSON null and reads as true. optBoolean also accepts
     * the string "true", so {"show":"true"} gives true, while {} or {"show":null} give false.
     */
    private fun showPriceFlag(config: JSONObject?): Boolean {
        return config != null && !config.isNull("show") && config.optBoolean("show")
    }

    /**
     * The cart config brings the integrations: object1 the footer ones, object2 the ones shown
     * below the lines (note, checkbox, web widgets) and object3 their title.
     */
    private fun getConfig() {
        // Config request with an empty body; it runs on the IO scheduler and its answer is
        // delivered on the main thread.
        GetConfigHandler(fragmentActivity, getString(R.string.cart), JSONObject())
            .sendRequest()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : DisposableObserver<Any>() {
                override fun onNext(value: Any) {
                    // An answer that arrives after the fragment has left its activity is dropped.
                    if (!isAdded) return
                    val config = value as ConfigModel
                    @Suppress("UNCHECKED_CAST")
                    footerIntegrations = config.object1 as ArrayList<IntegrationsModel>?
                    @Suppress("UNCHECKED_CAST")
                    integrationItems = config.object2 as ArrayList<IntegrationsModel>?
                    val title = config.object3 as JSONObject?
                    if (title != null && title.has(getString(R.string.title))) {
                        // Without a title key, the previous title is kept; it starts out empty.
                        integrationTitle = title.optString(getString(R.string.title))
                    }
                    // The adapter takes the integration lists only through its constructor, so a
                    // new adapter is built and attached.
                    mCartItemListAdapter = createAdapter()
                    binding.cartItemsRecyclerView.adapter = mCartItemListAdapter
                }

                // A failed config leaves the first adapter, with no integrations, in place.
                override fun onError(e: Throwable) {}

                override fun onComplete() {}
            })
    }

    private fun observeCart() {
        // Each emission replaces the whole list, and null data counts as an empty cart.
        viewModel.cartItemsStatus.observe(viewLifecycleOwner) { resource ->
            showProgress(false)
            cartItems.clear()
            resource.data?.let { cartItems.addAll(it) }
            if (cartItems.isEmpty()) {
                displayEmptyCartMessage()
            } else {
                binding.errorScreen?.root?.visibility = View.GONE
                binding.cartItemsRecyclerView.visibility = View.VISIBLE
                binding.placeOrderLayout.visibility = View.VISIBLE
                binding.itemRupeesLayout.visibility = View.VISIBLE
                // A full redraw, since the list was refilled in place and its line count may have
                // changed.
                mCartItemListAdapter.notifyDataSetChanged()
            }
            // The host's cart badge counts the lines shown, whichever cart screen's add or push changed them.
            (activity as? DataCallback)?.notifyDataChanged()
        }
        // Answer to an add, change, removal or sync; on success the lines are reloaded.
        viewModel.createCartStatus.observe(viewLifecycleOwner) { resource ->
            showProgress(false)
            if (resource.status == LoadState.SUCCESS) {
                viewModel.loadCartItems()
                // Only changes made through this screen notify the host and push the local cart.
                // The flag is reset first, so the next update starts clean.
                if (isCartUpdated) {
                    isCartUpdated = false
                    // LocalBroadcastManager delivers only inside this app process.
                    LocalBroadcastManager.getInstance(fragmentActivity).sendBroadcast(Intent("cart_update_broadcast"))
                    (activity as? DataCallback)?.notifyDataChanged()
                    CartSyncHandler.pushLocalCartToServer(fragmentActivity, null)
                }
                if (isClearAllSelected) {
                    isClearAllSelected = false
                    // Runs once per set flag, after a web widget has replaced the whole cart.
                    uiScope.launch { ClearCartCoroutine(this@ShoppingCartPageFragment).invokeAsync() }
                }
            } else if (resource.status == LoadState.ERROR && !TextUtils.isEmpty(resource.message)) {
                // An error without a message only hides the progress.
                myToast(resource.message)
            }
        }
        // Success stores the code the view model returned and refreshes the footer. Any other
        // status reports failure in the coupon sheet, if one exists.
        viewModel.couponStatus.observe(viewLifecycleOwner) { resource ->
            showProgress(false)
            if (resource.status == LoadState.SUCCESS) {
                AppConfig.applied_coupon_code = resource.data
                couponDialog?.closeDialog()
                mCartItemListAdapter.updateFooterCoupon(footerBinding)
            } else {
                couponDialog?.showCouponCodeFailure()
            }
        }
        // The local delivery slots of the chosen day (their model holds them): the time field offers them.
        viewModel.matchDiscountStatus.observe(viewLifecycleOwner) { resource ->
            if (resource.status == LoadState.ERROR && !TextUtils.isEmpty(resource.message)) {
                myToast(resource.message)
            }
            // Every answer rebuilds all integration views, so the time field is recreated from the
            // day's slots and is enabled only when there are some.
            initIntegrations(integrationBinding)
        }
        // Each bundle here is read as the customer-account answer: its REQUEST_STATUS and the
        // setting under TAG.
        viewModel.cartErrors.observe(viewLifecycleOwner) { bundle ->
            showProgress(false)
            handleCustomerAccount(bundle)
        }
        // The value is reset to null after the toast, so an observer that subscribes again does
        // not show the same refusal twice; a null value shows nothing.
        viewModel.quantityRefused.observe(viewLifecycleOwner) { message -> message?.let { myToast(it); viewModel.quantityRefused.value = null } }
    }

    fun callBackResume() {
        // Analytics failures, such as a JSONException, are only printed and do not stop the
        // screen.
        try {
            val properties = HashMap<String, Any>()
            val screenProperty = JSONObject()
            screenProperty.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_cart))
            screenProperty.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens))
            properties[getString(R.string.tag_analytics_macro_platform)] = getString(R.string.tag_analytics_macro_value_platform)
            plobalFunctions.sendAnalyticsEvent(properties, screenProperty)
            viewModel.sendCartViewed()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Reloads the cart and pushes it to the store, which redraws it once the store has answered.
     * showLoader covers the list while it loads; without it the list is refreshed in place.
     */
    fun onFragmentVisible(showLoader: Boolean) {
        // The host may call this before the view exists, and then nothing happens.
        if (!::binding.isInitialized) return
        if (showLoader) {
            showProgress(true)
        }
        // Local lines are loaded first, then the cart is pushed to the store.
        viewModel.loadCartItems()
        viewModel.syncCart()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Lets the no-argument constructor get its layout id back.
        outState.putString("layout_id", layoutId)
    }

    override fun onResume() {
        super.onResume()
        // Each return to the screen reloads the cart behind the progress overlay.
        onFragmentVisible(true)
    }

    override fun onDestroy() {
        super.onDestroy()
        // Cancels any coroutines still running in uiScope, such as checkout steps.
        uiScope.cancel()
    }

    private fun showProgress(show: Boolean) {
        // The spinner and the tap-swallowing overlay always change together.
        binding.progressBar.visibility = if (show) View.VISIBLE else View.GONE
        binding.transparentView?.root?.visibility = if (show) View.VISIBLE else View.GONE
    }

    private fun displayEmptyCartMessage() {
        binding.itemRupeesLayout.visibility = View.GONE
        binding.placeOrderLayout.visibility = View.GONE
        binding.cartItemsRecyclerView.visibility = View.GONE
        // Without an error screen, the list and totals are only hidden.
        val errorView = binding.errorScreen?.root ?: return
        errorView.visibility = View.VISIBLE
        errorView.findViewById<TextView>(R.id.error_text)?.text = getString(R.string.shopping_cart_is_empty)
        // Without a retry button, the message shows with no action.
        val button = errorView.findViewById<Button>(R.id.retry_button) ?: return
        button.text = getString(R.string.continue_shopping)
        button.setOnClickListener {
            logCartAction("shopNowButton-setOnClickListener")
            // A secondary cart, or any cart inside the container activity, closes its screen;
            // otherwise the host switches to home.
            if (typeOfCart == "secondary" || isMainActivityContainer) {
                fragmentActivity.finish()
            } else {
                // A drawer cart passes "drawer" as the target; a primary cart asks the host to
                // change to its home tab.
                val target = if (typeOfCart == "drawer") typeOfCart else "change_tab_to_home"
                (activity as? DataCallback)?.sendData(getString(R.string.config_shop_home), target)
            }
        }
    }

    /**
     * Place order: integrations must be filled in, then the store's customer-account setting
     * decides whether the user has to log in first.
     */
    private fun placeOrder(view: View) {
        // Disables the button for half a second first, so a double tap cannot start two orders.
        onDebouncedClick(view)
        logCartAction("PlaceOrderClickListener")
        // Fails when the adapter's integration check fails or a web widget left an error. The
        // message shown is the first in HashMap order, which is not the order of insertion.
        if (!mCartItemListAdapter.validateIntegrations() || dataValidateHashMap.isNotEmpty()) {
            performHapticFeedbackOnView(view, true)
            dataValidateHashMap.values.firstOrNull()?.let { myToast(it) }
            return
        }
        if (!checkNetworkStatus.isConnected) {
            myToast(getString(R.string.check_internet))
            return
        }
        sendGoogleAnalyticsClickEvent()
        // The overlay stays until the cartErrors observer hides it.
        showProgress(true)
        // the local delivery day and slot chosen ("<day> between <slot>") go with the widget's attributes
        integrationItems?.filter { it.type == "local_delivery" && !TextUtils.isEmpty(it.value) }?.forEach { orderAttributes[it.label] = it.value }
        // Attributes and note are sent before the account setting is requested.
        viewModel.updateCartAttributes(orderAttributes, orderNote())
        viewModel.fetchCustomerAccount()
    }

    private fun handleCustomerAccount(bundle: Bundle) {
        // A failed lookup offers to retry the whole place order, validation included.
        if (!bundle.getBoolean("REQUEST_STATUS", false)) {
            AlertDialog.Builder(fragmentActivity)
                .setMessage(getString(R.string.customer_account_detail_fail))
                .setPositiveButton(getString(R.string.tryagain)) { _, _ -> placeOrder(binding.placeOrderButton) }
                .setNegativeButton(getString(R.string.cancel_btn), null)
                .show()
            return
        }
        val accountSetting = bundle.getString("TAG", "")
        // Case-insensitive: "Required" or "OPTIONAL" need a logged-in user. Any other value,
        // including the "" default, goes straight to checkout.
        val loginNeeded = accountSetting.equals(getString(R.string.required), true)
                || accountSetting.equals(getString(R.string.optional), true)
        if (loginNeeded && !Utility.getInstance(fragmentActivity).IsUserLoggedIn()) {
            // When checkOtpLogin returns true, this method starts nothing more.
            if (!MyApplication.getInstance().checkOtpLogin(requireActivity())) {
                val loginIntent = Intent(fragmentActivity, LoginActivity::class.java)
                loginIntent.putExtra("isFromPlaceOrder", true)
                loginIntent.putExtra("payment_amount", cartTotal)
                loginIntent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_place_order))
                // Guest login is offered only when the setting is optional.
                loginIntent.putExtra("is_guest_login", accountSetting.equals(getString(R.string.optional), true))
                startActivityForResult(loginIntent, LOGIN_REQUEST)
                fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
            }
        } else {
            // Logged-in users, and stores that need no account, start checkout directly; the
            // coroutine gets the launch scope.
            uiScope.launch { ShoppingCartPageCoroutine(this@ShoppingCartPageFragment).invokeAsync(this) }
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A login result of 10 resumes checkout with the now known customer.
        if (requestCode == LOGIN_REQUEST && data != null && data.getIntExtra("login", 0) == 10) {
            uiScope.launch {
                // The URL is awaited before the checkout sheet is opened.
                checkoutUrl = CheckoutUrlCoroutine(this@ShoppingCartPageFragment).invokeAsync()
                webCheckoutHandler()
            }
        }
    }

    /**
     * Gives the remote cart the logged-in customer, so web checkout opens signed in. The update
     * is not awaited.
     */
    fun makeUserLoginToWebCheckout() {
        val cartId = sdkUtility?.getCart()?.id
        // Needs both a cart id and a logged-in user; otherwise nothing is sent.
        if (!TextUtils.isEmpty(cartId) && Utility.getInstance(fragmentActivity).IsUserLoggedIn()) {
            viewModel.cartService.executeBuyerIdentity(cartId!!, null)
        }
    }

    /**
     * Opens checkoutUrl in the checkout sheet once nothing blocks checkout; an unsynced cart is
     * pushed to the store first.
     */
    suspend fun webCheckoutHandler() {
        // Hidden first; only the unsynced case shows it again.
        showProgress(false)
        val checkout = viewModel.checkoutStatus(checkoutUrl)
        when (checkout.checkoutError) {
            // No error means checkout.data holds the URL, and !! throws if it does not. A failure
            // is tracked with its message and that URL; a cancel does nothing.
            CheckoutError.None -> checkoutManager.presentCheckout(
                checkout.data!!,
                onCheckoutCompletedCallback = { order ->
                    checkoutManager.showOrderConfirmation(fragmentActivity, order)
                },
                onCheckoutFailed = { message ->
                    checkoutManager.trackCheckoutStart(fragmentActivity, message, checkout.data ?: "")
                    myToast(getString(R.string.direct_checkout_failed_message))
                },
                onCheckoutCanceled = {}
            )
            CheckoutError.UN_SYNCED_ITEM_AVAILABLE -> {
                showProgress(true)
                // After the sync, the user has to tap place order again; nothing here resumes
                // checkout.
                viewModel.syncCart()
                myToast(getString(R.string.cart_fail_validation_message))
            }
            CheckoutError.OUT_OF_STOCK_ITEM_AVAILABLE -> openDialogMessage(getString(R.string.cart_out_of_stock_items))
            CheckoutError.ZERO_QUANTITY_PRESENT -> myToast(getString(R.string.cart_zero_quantity_items))
            CheckoutError.CHECKOUT_ERROR -> myToast(getString(R.string.direct_checkout_failed_message))
        }
    }

    private fun openDialogMessage(message: String) {
        AlertDialog.Builder(fragmentActivity)
            .setMessage(message)
            .setPositiveButton(getString(R.string.Ok), null)
            .show()
    }

    override fun onDebouncedClick(view: View) {
        // A second tap within half a second finds the view disabled.
        view.isEnabled = false
        // Re-enabled 500 ms later by a post on the view itself.
        view.postDelayed({ view.isEnabled = true }, 500)
    }

    override fun addItem(productId: String?, variantDetails: LinkedHashMap<String, String>, qty: Int, source: String, isGiftCard: Boolean) {
        // Progress and the updated flag are set before the request; the createCartStatus observer
        // clears both.
        showProgress(true)
        setCartUpdated(true)
        viewModel.addItem(productId, variantDetails, qty, source)
    }

    /**
     * Shows a page the cart web widget asked for in a dialog; the page's "previousmenu" closes it.
     */
    override fun openDialog(message: String) {
        val dialog = Dialog(fragmentActivity)
        // The bridge receives this dialog, so the page can dismiss it.
        val dialogBinding = WebViewIntegrationsBinding.inflate(layoutInflater)
        dialog.setContentView(dialogBinding.root)
        setupWebView(dialogBinding.webView, CartWebInterface(requireContext(), dataValidateHashMap, "", "",
            fragmentActivity, cartItems, this, orderAttributes, dialog))
        dialogBinding.webView.loadUrl(message)
        dialog.show()
    }

    override fun moveProductToWishList(item: ShoppingCartItem) {
        val bundle = Bundle()
        bundle.putString("TAG", getString(R.string.tag_wishlist_add))
        bundle.putParcelable(getString(R.string.key_product), item.product)
        bundle.putString("VARIANT", item.variant_id)
        (activity as? BaseActivity)?.sendMessage(10, bundle, Messenger(Handler(Looper.getMainLooper())))
        // The wishlist message goes to the host activity, and the line is removed at once without
        // waiting for an answer.
        myToast(getString(R.string.adding_to_wishlist))
        removeItem(item)
    }

    override fun addMoreFavouriteListener(cartTotal: Float) {
        try {
            val objects = JSONObject()
            objects.put("feature_name", getString(R.string.label_favorite))
            // Opens the favourites feature in a new container screen and passes the cart total
            // along.
            objects.put("container_id", "6")
            objects.put("favourite", true)
            val mainIntent = Intent(fragmentActivity.applicationContext, MainActivityContainer::class.java)
            mainIntent.putExtra("payment_amount", cartTotal)
            mainIntent.putExtra("feature_details", objects.toString())
            startActivity(mainIntent)
            fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun removeItem(item: ShoppingCartItem) {
        showProgress(true)
        setCartUpdated(true)
        // A quantity of 0 removes the line.
        viewModel.updateItem(item, 0, false)
    }

    override fun updateCartItem(item: ShoppingCartItem, qty: Int, source: String, isQuantity: Boolean) {
        showProgress(true)
        setCartUpdated(true)
        viewModel.updateItem(item, qty, isQuantity)
    }

    override fun sendGoogleAnalyticsClickEvent() {
        try {
            val quantities = cartItems.sumOf { it.quantity }
            // The total is rounded to whole units, so 12.5 becomes 13; the sum of quantities and
            // the line count go with it.
            plobalFunctions.sendPlaceOrderAnalytics(fragmentActivity, Math.round(cartTotal).toLong(), quantities, cartItems.size)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The adapter calls this with the total it computed from the summary rows.
     */
    override fun populateCartData(cartTotal: Float, footerBinding: ShoppingCartFooterBinding?) {
        this.cartTotal = cartTotal
        // A sum of quantities, not of lines: lines of 1 and 3 give 4.
        val count = cartItems.sumOf { it.quantity }
        binding.itemCountText.text = String.format(getString(R.string.msg_items_count), count.toString())
        binding.totalText.text = String.format(getString(R.string.msg_total_tems_count), plobalFunctions.formatDisplayPrice(cartTotal.toString()))
        binding.itemRupeesLayout.visibility = View.VISIBLE
        binding.placeOrderLayout.visibility = View.VISIBLE
    }

    override fun applyCouponCode(coupanCode: String) {
        // No progress overlay here; the answer comes to couponStatus, which closes the sheet or
        // shows the failure.
        viewModel.updateCoupon(coupanCode)
    }

    override fun removeCouponCode(sendGaEvent: Boolean) {
        showProgress(true)
        // Cleared locally before the store confirms; an empty code asks the store to drop the
        // coupon.
        AppConfig.applied_coupon_code = ""
        viewModel.updateCoupon("")
    }

    /**
     * Offers to retry the action that failed offline: "update" sets pos as the new quantity,
     * "remove" drops the line.
     */
    override fun showNoInternetPopup(title: String, message: String, selectedItem: ShoppingCartItem, pos: Int, source: String, isOutOfStockItems: Boolean) {
        AlertDialog.Builder(fragmentActivity)
            .setMessage(title)
            .setPositiveButton(getString(R.string.tryagain)) { _, _ ->
                if (!checkNetworkStatus.isConnected) {
                    // Still offline, so the same popup is shown again.
                    showNoInternetPopup(title, message, selectedItem, pos, source, isOutOfStockItems)
                } else if (message == "update") {
                    // For "update", pos is the quantity to set.
                    updateCartItem(selectedItem, pos, source, true)
                } else if (message == "remove") {
                    removeItem(selectedItem)
                }
            }
            .setNegativeButton(getString(R.string.cancel_btn), null)
            .show()
    }

    override fun displayToast(msg: String) {
        myToast(msg)
    }

    override fun showApplyCouponDialog() {
        // Reuses the sheet found at creation or shown earlier; the isAdded check keeps it from
        // being shown twice.
        val dialog = couponDialog ?: CouponCodeDialogFragment(this)
        couponDialog = dialog
        if (!dialog.isAdded) {
            dialog.show(childFragmentManager, "coupon_dialog")
        }
    }

    override fun showRemoveCouponWarningPopup(message: String) {
        AlertDialog.Builder(fragmentActivity)
            .setMessage(message)
            .setPositiveButton(getString(R.string.Ok)) { _, _ -> removeCouponCode(true) }
            .setNegativeButton(getString(R.string.cancel_btn), null)
            .show()
    }

    /**
     * Pushes the cart and its order attributes again after they changed, so the store re-evaluates
     * the applied discounts; callback, when given, gets couponCode once the push is sent.
     */
    override fun checkAppliedObserver(couponCode: String, callback: TaskListener?) {
        showProgress(true)
        viewModel.syncCart()
        viewModel.updateCartAttributes(orderAttributes, orderNote())
        // Called right after the requests are sent, not after the store answers.
        callback?.onTaskCompleted(couponCode)
    }

    /** The order note typed in the cart's note integration (the last non-empty one), or null. */
    private fun orderNote(): String? {
        // lastOrNull means that, with two filled note integrations, the later one wins.
        return integrationItems?.lastOrNull { it.type == "note" && !TextUtils.isEmpty(it.value) }?.value
    }

    override fun performHapticFeedbackOnView(view: View, isBackPressed: Boolean) {
        // A true flag, which placeOrder passes when validation fails, gives the stronger
        // LONG_PRESS feedback.
        val feedback = if (isBackPressed) HapticFeedbackConstants.LONG_PRESS else HapticFeedbackConstants.VIRTUAL_KEY
        performHapticFeedback(view, feedback)
    }

    override fun addUpdateDeleteItem(webViewCartUpdate: WebViewComplexCartUpdate, isDeleteEvent: Boolean) {
        showProgress(true)
        setCartUpdated(true)
        viewModel.addUpdateDeleteItem(webViewCartUpdate)
    }

    /**
     * Builds one view per integration below the cart lines: an order note, a checkbox, a local
     * delivery day and time or a web widget. Each view's tag is its model, which validateIntegrations reads.
     */
    override fun initIntegrations(integrationBinding: IntegrationViewBinding?) {
        // No binding or no container means no integration views.
        val container = integrationBinding?.integrationsContainer ?: return
        // Views are rebuilt from scratch on every call, so only what the models hold survives a
        // rebuild.
        container.removeAllViews()
        val inflater = LayoutInflater.from(fragmentActivity)
        integrationItems?.forEach { model ->
            val integrationView: View? = when (model.type) {
                "note" -> {
                    val view = inflater.inflate(R.layout.ui_material_midtext, container, false)
                    val editText = view.findViewById<EditText>(R.id.ui_Material_midText_EditText)
                    val textInputLayout = view.findViewById<TextInputLayout>(R.id.ui_Material_midText_TextInputLayout)
                    editText.hint = model.label
                    editText.setText(model.value)
                    // Added after setText, so filling in the saved value does not fire the
                    // watcher.
                    editText.addTextChangedListener(NoteTextWatcher(TextInputLayoutWrapper(textInputLayout), model))
                    view
                }
                "checkbox" -> {
                    val view = inflater.inflate(R.layout.ui_checkbox, container, false)
                    val checkBox = view.findViewById<CheckBox>(R.id.ui_checkbox)
                    view.findViewById<TextView>(R.id.ui_checkbox_textView).text =
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) Html.fromHtml(model.label, Html.FROM_HTML_MODE_LEGACY)
                        else Html.fromHtml(model.label)
                    // Set before the listener is attached, so restoring the state does not rewrite
                    // model.value.
                    checkBox.isChecked = !TextUtils.isEmpty(model.value)
                    // A checked box stores the configured default, or "DO_NOT_TRACK", so a
                    // required checkbox passes validation only while checked.
                    checkBox.setOnCheckedChangeListener { _, isChecked ->
                        model.value = if (!isChecked) "" else if (!TextUtils.isEmpty(model.default_values)) model.default_values else "DO_NOT_TRACK"
                    }
                    view
                }
                "local_delivery" -> localDeliveryView(inflater, container, model)
                "webview" -> {
                    val webBinding = WebViewIntegrationsBinding.inflate(inflater, container, false)
                    // Inline widgets get no dialog to close, unlike the pages openDialog shows.
                    setupWebView(webBinding.webView, CartWebInterface(requireContext(), dataValidateHashMap, "", "",
                        fragmentActivity, cartItems, this, orderAttributes))
                    // model.value is the widget's URL.
                    webBinding.webView.loadUrl(model.value)
                    webBinding.root
                }
                else -> null
            }
            if (integrationView != null) {
                // The model becomes the view's tag. Unknown types, and a local delivery model
                // without its details, add no view.
                integrationView.tag = model
                container.addView(integrationView)
            }
        }
    }

    /**
     * The local delivery integration: picking a day (today on) asks its time slot service for that day's
     * slots, which the time field then offers; the model's value is the day and the chosen slot.
     */
    private fun localDeliveryView(inflater: LayoutInflater, container: ViewGroup, model: IntegrationsModel): View? {
        // Any other details object yields no view, so the integration is skipped.
        val delivery = model.detailsObject as? CartLocalDeliveryModel ?: return null
        val view = inflater.inflate(R.layout.cart_local_delivery, container, false)
        val dateField = view.findViewById<EditText>(R.id.ui_datepicker_btn)
        val timeField = view.findViewById<EditText>(R.id.ui_timepicker_btn)
        val progress = view.findViewById<ProgressBar>(R.id.ui_timepicker_btn_progress)
        dateField.hint = model.label
        dateField.setText(delivery.selected_display_date)
        timeField.setText(delivery.selected_time)
        // Enabled only when slots are already loaded.
        timeField.isEnabled = delivery.timeListArrayList.isNotEmpty()
        progress.visibility = View.GONE
        dateField.setOnClickListener {
            val today = Calendar.getInstance()
            val picker = DatePickerDialog(fragmentActivity, { _, year, month, day ->
                delivery.selected_display_date = "$year/${month + 1}/$day"
                // Weekday, month name, day and year in the device locale; this text begins the
                // model's value once a slot is chosen.
                delivery.selected_date = DateFormat.format("EEE MMM d yyyy", GregorianCalendar(year, month, day).time).toString()
                // A new day drops the old slot, the slot list and the value, so a slot from
                // another day cannot be submitted.
                delivery.selected_time = ""
                delivery.timeListArrayList.clear()
                model.value = ""
                dateField.setText(delivery.selected_display_date)
                timeField.setText("")
                timeField.isEnabled = false
                progress.visibility = View.VISIBLE
                // The slots come back through matchDiscountStatus, whose observer rebuilds these
                // views.
                viewModel.fetchDeliverySlots(model)
            }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH))
            // Set one second before now, so today stays selectable.
            picker.datePicker.minDate = System.currentTimeMillis() - 1000
            picker.show()
        }
        timeField.setOnClickListener {
            val slots = delivery.timeListArrayList
            // indexOf gives -1 when no slot has been chosen yet, so nothing is preselected.
            AlertDialog.Builder(fragmentActivity).setSingleChoiceItems(slots.toTypedArray<CharSequence>(), slots.indexOf(delivery.selected_time)) { dialog, which ->
                delivery.selected_time = slots[which]
                // Stored as "<date> between <slot>", the form that placeOrder copies into the
                // order attributes.
                model.value = delivery.selected_date + " between " + slots[which]
                timeField.setText(slots[which])
                dialog.dismiss()
            }.show()
        }
        return view
    }

    private fun setupWebView(webView: WebView, bridge: CartWebInterface) {
        // A plain WebViewClient keeps link navigation inside the WebView.
        webView.webViewClient = WebViewClient()
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Pages call the bridge as window.AndroidBridge, which needs JavaScript to be on.
        webView.addJavascriptInterface(bridge, "AndroidBridge")
    }

    override fun setWebViewMessage(pageTitle: String, jsonObject: JSONObject, backColor: String) {
        // Views are touched only on the UI thread, whichever thread calls this.
        fragmentActivity.runOnUiThread {
            binding.extraMessageText.text = backColor
            // The text shown is the backColor argument; an empty value hides the message bar.
            binding.extraMessageLayout.visibility = if (TextUtils.isEmpty(backColor)) View.GONE else View.VISIBLE
        }
    }

    override fun openLinkInApp(intentOptions: JSONObject) {
        // Opens the link's feature in a new container screen with the given options.
        val intent = Intent(fragmentActivity, MainActivityContainer::class.java)
        intent.putExtra("feature_details", intentOptions.toString())
        startActivity(intent)
        fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
    }
}
