/*
 * Shows one customer order in detail and runs the actions offered on it: reordering into the local
 * cart, opening tracking or status pages in an in-app or external web view, and opening the cart.
 * onCreate reads the order from the intent and starts loading the screen config. When the config
 * arrives, or fails to load, openSearch renders the header, the statuses, the order-level buttons
 * and the item rows, grouped by fulfillment once the order has shipped. Button definitions come
 * from config as JSON and are filtered by their conditions against the order. The inner
 * ButtonsAdapter binds them and routes taps back into the activity. The shared
 * MyOrdersFragment.LayoutState.layoutId switches labels and styling between layout "2" and the
 * other layout.
 */
package ecommerce_503.android.app.activities

import android.app.AlertDialog
import android.content.ComponentName
import android.content.Intent
import android.graphics.Typeface
import android.os.Bundle
import android.os.IBinder
import android.text.Html
import android.text.TextUtils
import android.view.Gravity
import android.view.LayoutInflater
import android.view.Menu
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.media.imaging.ImageLoader
import com.shopify.buy3.Storefront
import com.shopify.graphql.support.ID

import ecommerce.privaza.shopify.buy3.callback.Callbacks
import ecommerce.privaza.shopify.buy3.convert.ClientFactory
import ecommerce.privaza.shopify.buy3.loader.OrderFetcher
import ecommerce.privaza.shopify.buy3.model.Customer
import ecommerce.privaza.shopify.buy3.model.Fulfillment
import ecommerce.privaza.shopify.buy3.model.LineItem
import ecommerce.privaza.shopify.common.CartService
import ecommerce.privaza.shopify.common.GetConfigHandlerNew
import ecommerce.privaza.shopify.common.SDKUtility
import ecommerce.privaza.shopify.common.Utility

import ecommerce_503.android.app.R
import ecommerce_503.android.app.binding.MyOrdersDetailsBinding
import ecommerce_503.android.app.checkout.ProductUtils
import ecommerce_503.android.app.checkout.RecommendationsView
import ecommerce_503.android.app.checkout.ShopHelper
import ecommerce_503.android.app.checkout.toTitleCase
import ecommerce_503.android.app.fragments.MyOrdersFragment

import io.reactivex.Observer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers

import java.io.UnsupportedEncodingException
import java.math.BigDecimal
import java.net.URLEncoder
import java.text.SimpleDateFormat
import java.util.Currency
import java.util.Locale

import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject

import privaza.android.baselib.customView.DotProgressBar
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.model.ImageConfigModel
import privaza.android.baselib.model.LocalCart
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.model.ShoppingCartItem
import privaza.android.baselib.model.Variant
import privaza.android.baselib.prefs.AppConfig
import privaza.android.baselib.prefs.CartItemUtils

@Suppress("NAME_SHADOWING", "UNCHECKED_CAST", "UNUSED_EXPRESSION", "DEPRECATION")

class MyOrdersDetailsActivity : BaseActivity() {

    /**
     * Screen that opened this one, taken from the "source_screen" extra. It is lateinit and only
     * assigned when that extra is present, so reading it otherwise throws.
     */
    lateinit var sourceScreen: String
    /**
     * Index of this order in the caller's list, from the "Position" extra. It defaults to -1 and
     * is only echoed back in onBackPressed.
     */
    private var position = -1
    /**
     * The order on screen. Most methods here dereference it with !!, so it must be set before
     * rendering. refreshOrderFromServer replaces it with a freshly fetched order.
     */
    var order: Customer.Order? = null
    /**
     * Read from preferences in openSearch. When true, every price on this screen goes through
     * formatPriceForCurrencyCode with the order's currency code instead of formatDisplayPrice.
     */
    private var showCurrencyCode = false
    private var hasReorder = false
    /**
     * Set by a tapped button whose definition carries "requires_refresh_after_action". onResume
     * consumes it once to reload the order after the launched screen returns.
     */
    private var needsRefresh = false
    private var isRefundable = false
    private lateinit var binding: MyOrdersDetailsBinding
    private var imageConfig: ImageConfigModel? = null
    private var optionsRecyclerView: RecyclerView? = null
    private var progressDialog: AlertDialog? = null
    private val localCart = LocalCart.getInstance()
    /**
     * Indexes into the order's lineItems whose whole quantity was found inside one fulfillment.
     * They are recorded while fulfilled rows are rendered and read when the to-be-fulfilled rows
     * are rendered, so those rows are hidden.
     */
    private var hiddenItemPositions: ArrayList<Int>? = null
    /**
     * Holds the CartService created by the most recent addItemToCart call, so onDestroy can clear
     * it.
     */
    private var cartService2: CartService? = null
    private var metafieldIdentifiers: ArrayList<Storefront.HasMetafieldsIdentifier>? = null
    /**
     * Used both to evaluate button conditions and to fetch metafield titles.
     */
    private var productLoader = ShopHelper()
    /**
     * Order-level button definitions from the config's object4 array. The array stays empty until
     * the config arrives, which is why rendering is started from the config callbacks.
     */
    private var actionButtons = JSONArray()
    /**
     * Per-fulfillment button definitions from the config's "fulfillment_actions". While this array
     * is empty, no fulfillment gets a tracking button row.
     */
    private var trackingActions = JSONArray()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = MyOrdersDetailsBinding.inflate(layoutInflater)
        setContentView(binding.root)

        val getIntentLocal = intent
        // Every extra is optional. A missing "extra_details" leaves order null, and the later
        // order!! calls then throw.
        if (getIntentLocal != null) {
            if (getIntentLocal.hasExtra("source_screen")) {
                // The string template turns a null extra into the text "null" rather than a null
                // value.
                sourceScreen = "${intent.getStringExtra("source_screen")}"
                // Arriving from the order confirmation screen forces layout "2". The flag lives on
                // MyOrdersFragment.LayoutState, so it is shared state and stays set for everything
                // that reads it afterwards.
                if (sourceScreen.equals(getString(R.string.order_confirmation_screen))) {
                    MyOrdersFragment.LayoutState.layoutId = "2"
                }
            }
            if (getIntentLocal.hasExtra("extra_details")) {
                order = intent.getParcelableExtra<Customer.Order?>("extra_details")
            }
            // Stored only so onBackPressed can return the same index to the caller.
            if (getIntentLocal.hasExtra("Position")) {
                position = getIntentLocal.getIntExtra("Position", -1)
            }
        }

        // Without an image config, addLineItemViews keeps each product image at its layout height.
        if (AppConfig.instance.imageConfigModel != null) {
            imageConfig = AppConfig.instance.imageConfigModel
        }

        // Must exist before any rendering, because addLineItemViews dereferences it.
        hiddenItemPositions = ArrayList()

        // The config loads on an IO thread and is delivered on the main thread, so onNext can
        // update views directly. The order is not rendered until this result (or its error)
        // arrives, so the button arrays are filled first.
        GetConfigHandlerNew.getMyOrderConfig(applicationContext)
            .observeOn(AndroidSchedulers.mainThread())
            .subscribeOn(Schedulers.io())
            .subscribe(object : Observer<ConfigModel> {
                override fun onSubscribe(d: Disposable) {

                }

                override fun onNext(configModel: ConfigModel) {
                    var jsonObject: JSONObject
                    var jsonArray: JSONArray

                    // object2 carries the screen settings. Only the presence of "reorder" is
                    // checked, not its value.
                    if (configModel.`object2` is JSONObject) {
                        jsonObject = configModel.`object2` as JSONObject
                        if (jsonObject.has("reorder")) {
                            hasReorder = true
                        }
                        if (jsonObject.has("fulfillment_actions")) {
                            jsonArray = jsonObject.getJSONArray("fulfillment_actions")
                            trackingActions = jsonArray
                        }
                    }

                    // object4, when it is a JSON array, is the list of order-level button
                    // definitions.
                    if (configModel.`object4` is JSONArray) {
                        jsonArray = configModel.`object4` as JSONArray
                        actionButtons = jsonArray
                    }

                    // The analytics screen event is sent only when the config loaded, not on
                    // error.
                    themeHelper.trackScreen(
                        getString(R.string.tag_analytics_my_order_details),
                        this@MyOrdersDetailsActivity
                    )

                    // Rendering runs here rather than in onCreate, so that the buttons built from
                    // actionButtons and trackingActions exist.
                    openSearch()
                }

                override fun onError(e: Throwable) {
                    // A failed config load still renders the order, only without any config-driven
                    // buttons.
                    openSearch()
                }

                override fun onComplete() {

                }
            })

        // Layout "2" hides the separate payment line, because openSearch writes payment and
        // fulfillment together into fulfillmentStatusText.
        if (themeHelper.isPaymentStatusVisible()) {
            if (MyOrdersFragment.LayoutState.layoutId != "2") {
                binding.orderDetailLayout.paymentStatusText.visibility = View.VISIBLE
            } else {
                binding.orderDetailLayout.paymentStatusText.visibility = View.GONE
            }
        }

        if (themeHelper.isFulfillmentStatusVisible()) {
            binding.orderDetailLayout.fulfillmentStatusText.visibility = View.VISIBLE
        }

        optionsRecyclerView = findViewById(R.id.option_listview)
        // Three-column grid for the activity-level option list. The option lists inside each
        // fulfillment container get their own horizontal layout managers in addFulfillmentViews.
        optionsRecyclerView!!.layoutManager = GridLayoutManager(this, 3)
        optionsRecyclerView!!.setHasFixedSize(true)
        val screenWidth = resources.getDimension(R.dimen.top_margin_1).toInt()

        if (MyOrdersFragment.LayoutState.layoutId == "2") {
            // Recommendations are seeded from the first line item's product, so this path needs
            // the order to have at least one line item.
            val productId = order!!.lineItems.get(0).productId.toString()

            val recommendationsView = RecommendationsView(
                this@MyOrdersDetailsActivity,
                "order_details_page",
                themeHelper,
                binding.lnrRecommendation,
                layoutInflater,
                productId,
                compositeDisposable
            )
            recommendationsView.start()
        }
    }

    /**
     * Renders the whole order into the binding from the current order and button arrays. It runs
     * after the config result and again after every server refresh, so it clears the item list
     * before adding rows. isNewLayout chooses between the layout "2" texts and the other layout's
     * texts.
     */
    private fun openSearch() {

        val orderDate = order!!.processedAt
        val locale = Locale.getDefault()
        // Processed date in dd MMM yyyy form, using the device's default locale.
        val sdf = SimpleDateFormat("dd MMM yyyy", locale)
        val formattedOrderDate = sdf.format(orderDate)

        val orderItems = order!!.lineItems
        // Counts line items, not units: three lines of two units each show 3.
        binding.orderDetailLayout.itemCountText.text =
            (getString(R.string.item) + " " + orderItems!!.size
                    + " ")

        // Read here, before any price is formatted, including the row prices formatted later in
        // addLineItemViews.
        showCurrencyCode = preferences.getBoolean2(getString(R.string.tag_shopify_currency), false)

        // Layout "2" overwrites this with a coloured HTML version just below.
        binding.orderDetailLayout.dateText.text = "   |   " + formattedOrderDate

        var subTotal = ""

        val isNewLayout = (MyOrdersFragment.LayoutState.layoutId == "2")

        if (isNewLayout) {
            binding.orderDetailLayout.dateText.text =
                Html.fromHtml(" <font color='#BEBEBE'><light>   |   </light></font>" + "<font color='#000000'> " + formattedOrderDate + "</font>")
            binding.orderDetailLayout.orderNameText.setTextColor(
                ContextCompat.getColor(this@MyOrdersDetailsActivity, R.color.black)
            )
            // Layout "2" labels the name with order_ID and bolds it, keeping the current typeface.
            binding.orderDetailLayout.orderNameText.setText(getString(R.string.order_ID) + ": " + order!!.name)
            binding.orderDetailLayout.orderNameText.setTypeface(
                binding.orderDetailLayout.orderNameText.getTypeface(),
                Typeface.BOLD
            )

            // In layout "2" the order total goes into subtotalText and priceText is hidden; the
            // other layout does the reverse.
            binding.orderDetailLayout.priceText.visibility = View.GONE
            binding.orderDetailLayout.subtotalText.visibility = View.VISIBLE
            binding.orderDetailLayout.itemDetailsText.setText(getString(R.string.item_details));

            subTotal = if (showCurrencyCode) {
                themeHelper.formatPriceForCurrencyCode(order!!.currencyCode, order!!.price.toString())
            } else {
                themeHelper.formatDisplayPrice(order!!.price.toString())
            }

            binding.orderDetailLayout.subtotalText.setText(subTotal)
        } else {
            binding.orderDetailLayout.priceText.visibility = View.VISIBLE
            binding.orderDetailLayout.subtotalText.visibility = View.GONE

            var itemPrice = if (showCurrencyCode) {
                themeHelper.formatPriceForCurrencyCode(order!!.currencyCode, order!!.price.toString())
            } else {
                themeHelper.formatDisplayPrice(order!!.price.toString())
            }

            binding.orderDetailLayout.priceText.setText(itemPrice)
            // The order name is inserted into the myorders_tab_order_no format string.
            binding.orderDetailLayout.orderNameText.setText(java.lang.String.format(getString(R.string.myorders_tab_order_no), order!!.name))
        }

        // Payment status display
        val paymentStatusCheck = order!!.financialStatus

        // No payment text is written when financialStatus is null.
        if (paymentStatusCheck != null) {
            if (paymentStatusCheck.equals("REFUNDED", ignoreCase = true)
                || paymentStatusCheck.equals("VOIDED", ignoreCase = true)
            ) {
                isRefundable = false
            }

            // The status is lowercased before capitalize, so "PAID" is passed in as "paid".
            // Underscores are kept here, unlike in the fulfillment status below.
            val html =
                Html.fromHtml(getString(R.string.payment_status) + " : <font color='#000000'><strong>" + themeHelper.capitalize(
                    paymentStatusCheck.lowercase(Locale.getDefault())
                ) + "</strong></font>")

            binding.orderDetailLayout.paymentStatusText.setText(html)
        }

        // Fulfillment status display
        val orderFulfillmentStatus =
            order!!.fulfillmentStatus
        // Lowercased with underscores turned into spaces, so "PARTIALLY_FULFILLED" reaches
        // capitalize as "partially fulfilled". A null status stays null.
        val fStatus = orderFulfillmentStatus?.lowercase(Locale.getDefault())
            ?.replace("_", " ")

        if (isNewLayout) {
            // Layout "2" joins payment and fulfillment into one line, using empty text for either
            // status that is null.
            val my =
                "${getString(R.string.payment)}: <font color='#000000'><strong>${
                    themeHelper.capitalize(order!!.financialStatus?.lowercase(Locale.getDefault()) ?: "")
                }</strong></font><font color='#BEBEBE'><light> | </light></font>${getString(R.string.fullfillment)}: <font color='#000000'><strong>${
                    themeHelper.capitalize(fStatus ?: "")
                }</strong></font>"

            binding.orderDetailLayout.fulfillmentStatusText.setText(Html.fromHtml(my))

            binding.orderDetailLayout.fulfillmentStatusText.setTextColor(
                ContextCompat.getColor(this@MyOrdersDetailsActivity, R.color.black)
            )
        } else if (fStatus != null) {
            val html =
                Html.fromHtml(getString(R.string.fulfillment_status) + " : <font color='#000000'><strong>" + themeHelper.capitalize(
                    fStatus
                ) + "</strong></font>")

            binding.orderDetailLayout.fulfillmentStatusText.setText(html)
        }

        val orderListLayout = binding.orderDetailLayout.linearLayoutOrderList
        // Cleared first, so a second render after a refresh does not stack another copy of the
        // rows.
        orderListLayout.removeAllViews()

        // Shown before the rows exist. It stays visible even when no rows are added below.
        binding.orderDetailLayout.detailsContainer.visibility = View.VISIBLE

        val rv = binding.orderDetailLayout.buttonsRecycler
        // Only buttons whose conditions match this order are kept, with one grid column per
        // button. The count is clamped to 1 because GridLayoutManager rejects a span count below
        // 1; with four matching buttons the grid has four columns.
        val filteredArray = filterByConditions(actionButtons)
        val columnCount = if (filteredArray.length() > 0) filteredArray.length() else 1

        rv.layoutManager = GridLayoutManager(this@MyOrdersDetailsActivity, columnCount)
        // isDetailed false marks these as order-level buttons, with no tracking URL and no
        // fulfillment.
        rv.adapter = ButtonsAdapter(filteredArray, false, "", null, order!!)

        // Fulfillment items display
        val fulfilmentStatus = order!!.fulfillmentStatus

        // A null fulfillment status shows no item rows at all.
        if (fulfilmentStatus != null) {
            // Fulfilled and partially fulfilled orders are shown grouped by fulfillment. When
            // their fulfillment list is empty, nothing is added, because the list was cleared
            // above.
            if (fulfilmentStatus == "FULFILLED" || fulfilmentStatus == "PARTIALLY_FULFILLED") {
                // Check if fulfillment items exist
                val isFulfillmentItemsAvailable =
                    (order!!.fulfillmentItemList != null && (order!!.fulfillmentItemList?.isNotEmpty() ?: false))
                if (isFulfillmentItemsAvailable) {
                    binding.orderDetailLayout.noFulfillmentLayout.visibility = View.VISIBLE
                    binding.orderDetailLayout.linearLayoutOrderList.visibility = View.GONE
                    binding.orderDetailLayout.noFulfillmentLayout.visibility = View.GONE
                    binding.orderDetailLayout.linearLayoutOrderList.visibility = View.VISIBLE

                    // Also fills hiddenItemPositions and lowers the quantities in the order's
                    // lineItems during the pass.
                    addFulfillmentViews(
                        order!!,
                        binding.orderDetailLayout.linearLayoutOrderList
                    )
                }
            } else {
                // Any other status lists the line items flat. No orderItems are passed, so there
                // is no image lookup by variant and no partial-quantity change.
                addLineItemViews(
                    orderItems!!,
                    binding.orderDetailLayout.linearLayoutOrderList,
                    fulfilmentStatus, null, false
                )
            }
        }
    }

    override fun onResume() {
        super.onResume()
        // Reset before fetching, so one flagged action causes exactly one reload.
        if (needsRefresh) {
            needsRefresh = false
            refreshOrderFromServer()
        }
    }

    override fun onStart() {
        super.onStart()
        try {
            // Layout "2" uses the fixed order_details title; otherwise the order name is the
            // header. Any exception, such as from a null order, is swallowed and leaves the header
            // unchanged.
            if (!TextUtils.isEmpty(MyOrdersFragment.LayoutState.layoutId) && MyOrdersFragment.LayoutState.layoutId == "2") {
                setHeaderText(Html.fromHtml(getString(R.string.order_details)))
            } else {
                setHeaderText(Html.fromHtml(order!!.name))
            }
        } catch (e: Exception) {
        }
    }


    override fun onBackPressed() {
        // Position and the possibly refreshed order go back to the caller with RESULT_OK, so it
        // can update its entry.
        val intent = Intent()
        intent.putExtra("Position", position)
        intent.putExtra("extra_details", order)
        setResult(RESULT_OK, intent)
        super.onBackPressed()
        overridePendingTransition(
            R.anim.shopify_left_in,
            R.anim.shopify_right_out
        )
    }

    /**
     * Adds one container per fulfillment, each with an optional tracking-button row and that
     * fulfillment's items. For partially fulfilled orders it then adds one more container with the
     * items still to ship. Each per-fulfillment pass records fully shipped lines in
     * hiddenItemPositions and lowers quantities in orderItem.lineItems, so the closing unfulfilled
     * container must be built after the loop. The target layout is cleared first, and an empty or
     * null fulfillment list leaves it empty.
     */
    fun addFulfillmentViews(orderItem: Customer.Order, linearLayout_order_list: LinearLayout) {
        linearLayout_order_list.removeAllViews()
        if (orderItem.fulfillmentItemList != null && orderItem.fulfillmentItemList.size != 0) {
            val orderItems = orderItem.lineItems
            for (i in 0 until orderItem.fulfillmentItemList.size) {
                val view =
                    this@MyOrdersDetailsActivity.layoutInflater.inflate(
                        R.layout.order_items_container,
                        null
                    )
                val linearLayoutOrderList =
                    view.findViewById<LinearLayout>(R.id.linearLayout_order_list)

                // A tracking URL holding the literal text "null" is replaced by the order's
                // customer URL.
                var fulfillmentTrackingUrl: String? = orderItem.fulfillmentItemList[i].tracking_url
                if (!TextUtils.isEmpty(fulfillmentTrackingUrl) && fulfillmentTrackingUrl == "null") {
                    fulfillmentTrackingUrl = orderItem.customerUrl
                }

                // The tracking row appears only with a usable URL and at least one tracking action
                // in config.
                if (!TextUtils.isEmpty(fulfillmentTrackingUrl) && fulfillmentTrackingUrl != "null"
                    && trackingActions.length() > 0
                ) {
                    val optionsRecyclerViewLayout =
                        view.findViewById<RecyclerView>(R.id.option_listview)
                    optionsRecyclerViewLayout!!.layoutManager =
                        LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
                    // The list's own margin params are zeroed; screenMargin is read but not
                    // applied here.
                    val params = (optionsRecyclerViewLayout.layoutParams as ViewGroup.MarginLayoutParams)
                    val screenMargin = resources.getDimensionPixelSize(R.dimen.top_margin_151)
                    params.setMargins(0, 0, 0, 0)
                    optionsRecyclerViewLayout.setHasFixedSize(true)

                    // Filtered again per fulfillment, because the conditions are evaluated against
                    // the order.
                    val filteredTrackingActions = filterByConditions(trackingActions)
                    // isDetailed true: these buttons act on this fulfillment and start with its
                    // tracking URL as orderStatusURL.
                    optionsRecyclerViewLayout.adapter = ButtonsAdapter(
                        filteredTrackingActions,
                        true,
                        fulfillmentTrackingUrl!!,
                        orderItem.fulfillmentItemList[i],
                        orderItem
                    )
                    val fulfilledScreenWidth = resources.getDimension(R.dimen.top_margin_1).toInt()

                }

                // Passing the order's full lineItems lets a row borrow an image by variant id and
                // lets a partial fulfillment reduce the remaining quantities.
                addLineItemViews(
                    orderItem.fulfillmentItemList[i].lineItems,
                    linearLayoutOrderList,
                    orderItem.fulfillmentStatus, orderItems, false
                )
                linearLayout_order_list.addView(view)
            }

            // The remaining-items container reuses the same layout with its button row hidden.
            // toBeFulfilled true makes rows listed in hiddenItemPositions invisible. The
            // quantities on the order's lineItems have already been reduced.
            if (orderItem.fulfillmentStatus == "PARTIALLY_FULFILLED" && orderItems.size > 0) {
                val unFulfilView =
                    this@MyOrdersDetailsActivity.layoutInflater.inflate(
                        R.layout.order_items_container,
                        null
                    )

                val linearLayoutOrderList =
                    unFulfilView.findViewById<LinearLayout>(R.id.linearLayout_order_list)

                val buttonsRelativeLayout =
                    unFulfilView.findViewById<RelativeLayout>(R.id.my_orders_buttons_RelativeLayout)

                buttonsRelativeLayout.visibility = View.GONE

                addLineItemViews(
                    orderItems!!,
                    linearLayoutOrderList,
                    orderItem.fulfillmentStatus,
                    null,
                    true
                )
                linearLayout_order_list.addView(unFulfilView)
            }
        }
    }

    /**
     * Inflates one order_new_item row per entry of fullFilledLineItem into the given layout.
     * orderItems, when given, is the order's full line list: it supplies a fallback image by
     * variant id, and for "PARTIALLY_FULFILLED" it is changed in place so each matching line keeps
     * only the unshipped quantity and price. toBeFulfilled hides rows whose index is in
     * hiddenItemPositions; that index only lines up when fullFilledLineItem is the order's
     * lineItems itself. An empty list adds nothing.
     */
    fun addLineItemViews(
        fullFilledLineItem: ArrayList<LineItem>, linearLayout_order_list: LinearLayout,
        fulfillmentStatus: String,
        orderItems: ArrayList<LineItem>?, toBeFulfilled: Boolean
    ) {
        if (fullFilledLineItem.size != 0) {
            var index = 0
            while (index < fullFilledLineItem.size) {

                val imageInfo = fullFilledLineItem[index].imageInfo
                val variantID = fullFilledLineItem[index].variantId
                val quantity = fullFilledLineItem[index].quantity

                var orderItemView =
                    this@MyOrdersDetailsActivity.layoutInflater.inflate(R.layout.order_new_item, null)
                val productImageView =
                    orderItemView.findViewById<ImageView>(R.id.imageView_product)
                val imageProgressBar =
                    orderItemView.findViewById<DotProgressBar>(R.id.product_grid_item_image_progressBar)
                val productTitleView =
                    orderItemView.findViewById<TextView>(R.id.textview_product_name)
                val productVariantView =
                    orderItemView.findViewById<TextView>(R.id.textview_product_variant)
                val productQuantity =
                    orderItemView.findViewById<TextView>(R.id.textview_quantity)
                val itemPrice = orderItemView.findViewById<TextView>(R.id.textView_product_price)

                // Layout "2" with an image config resizes the image height: "square" uses the list
                // item width as the height, and "vertical" uses the product list item height.
                // Other types keep the layout's height.
                if (MyOrdersFragment.LayoutState.layoutId == "2") {
                    if (imageConfig != null) {
                        val height =
                            resources.getDimension(R.dimen.product_listitem_height)
                                .toInt()
                        val width =
                            resources.getDimension(R.dimen.orderlist_listitem_width)
                                .toInt()
                        val layoutParams: ViewGroup.LayoutParams
                        val imageViewType = imageConfig!!.image_view_type
                        if (imageViewType == "square") {
                            val squareHeight =
                                resources.getDimension(R.dimen.orderlist_listitem_width)
                                    .toInt()
                            layoutParams = productImageView.layoutParams
                            layoutParams.height = squareHeight
                        } else if (imageViewType == "vertical") {
                            val screenWidth_ =
                                resources.getDimension(R.dimen.orderlist_listitem_width)
                                    .toInt()
                            val screenHeight =
                                resources.getDimension(R.dimen.product_listitem_height)
                                    .toInt()
                            layoutParams = productImageView.layoutParams
                            layoutParams.height = screenHeight
                        }
                    }
                }

                // Hides rows whose whole quantity was already shown under a fulfillment.
                if (toBeFulfilled) {
                    if (hiddenItemPositions!!.contains(index)) {
                        orderItemView.visibility = View.GONE
                    }
                }

                productTitleView.text = fullFilledLineItem[index].title

                // With metafield titles on, the plain title is set but made INVISIBLE, which keeps
                // its space, until ProductTitleCallback writes the fetched title and shows it. If
                // the fetch returns nothing, the title stays hidden.
                if (themeHelper.isMetafieldTitleEnabled()) {
                    productTitleView.visibility = View.INVISIBLE
                    val productModels = ArrayList<ProductModel>()
                    val productModel = ProductModel()
                    productModel.product_id = fullFilledLineItem[index].productId
                    productModels.add(productModel)
                    if (productModels.size > 0) {
                        loadProductTitle(productModels, productTitleView)
                    }
                }
                productImageView.visibility = View.VISIBLE
                // Image choice: the item's own image, else the first orderItems entry with the
                // same variant id, else the no-image placeholder.
                if (imageInfo != null && !TextUtils.isEmpty(imageInfo.src)) {
                    ProductUtils.loadImage(this, productImageView, imageInfo.src)
                } else if (orderItems != null) {
                    for (i in orderItems.indices) {
                        val varID = orderItems[i].variantId
                        // A variant match ends the search whether or not it has an image; a match
                        // with no image shows the placeholder.
                        if (varID == variantID) {
                            val imgInfo = orderItems[i].imageInfo
                            if (imgInfo != null && !TextUtils.isEmpty(imgInfo.src)) {
                                ProductUtils.loadImageWithProgress(
                                    this.applicationContext,
                                    productImageView,
                                    imgInfo.src,
                                    imageProgressBar
                                )
                                break
                            }
                            productImageView.visibility = View.VISIBLE
                            productImageView.setImageResource(R.drawable.icon_product_no_image)
                            break
                        } else {
                            // Each non-matching entry sets the placeholder as the loop goes, so
                            // the placeholder stays if no entry matches.
                            productImageView.visibility = View.VISIBLE
                            productImageView.setImageResource(R.drawable.icon_product_no_image)
                        }
                    }
                } else {
                    productImageView.visibility = View.VISIBLE
                    productImageView.setImageResource(R.drawable.icon_product_no_image)
                }


                var variantTitle = ""
                // The variant title is hidden when it is empty or equals default_title_value.
                if (!TextUtils.isEmpty(fullFilledLineItem[index].variantTitle)
                    && resources.getString(R.string.default_title_value) != fullFilledLineItem[index].variantTitle
                ) {
                    productVariantView.visibility = View.VISIBLE
                    variantTitle = fullFilledLineItem[index].variantTitle
                    productVariantView.text = fullFilledLineItem[index].variantTitle
                } else {
                    productVariantView.visibility = View.GONE
                }

                // Set again here, so the text ends blank whenever the variant view is hidden.
                productVariantView.text = variantTitle
                // Quantity goes through the msg_quantity format string. Layout "2" rewrites this
                // text just below.
                productQuantity.text = java.lang.String.format(
                    getString(R.string.msg_quantity),
                    quantity.toString()
                )

                // Each row shows the line's price, formatted the same way as the order total.
                if (showCurrencyCode) {
                    itemPrice.text =
                        themeHelper.formatPriceForCurrencyCode(
                            order!!.currencyCode,
                            fullFilledLineItem[index].price.toString()
                        )
                } else {
                    itemPrice.text =
                        themeHelper.formatDisplayPrice(
                            fullFilledLineItem[index].price.toString()
                        )
                }

                // Layout "2" hides the variant view and folds the title into the quantity line,
                // for example "Red   |   " followed by the quantity text.
                if (MyOrdersFragment.LayoutState.layoutId == "2") {
                    productTitleView.setTextColor(ContextCompat.getColor(this, R.color.black))
                    productVariantView.visibility = View.GONE

                    if (variantTitle != "") {
                        productQuantity.text =
                            variantTitle + "   |   " + java.lang.String.format(
                                getString(R.string.msg_quantity),
                                quantity.toString()
                            )
                    } else {
                        productQuantity.text =
                            java.lang.String.format(
                                getString(R.string.msg_quantity),
                                quantity.toString()
                            )
                    }
                }

                // The row is added before the adjustment below, so it shows this fulfillment's
                // quantity; only the order's own line is reduced.
                linearLayout_order_list.addView(orderItemView)

                // For partially fulfilled orders, this item is matched by variant id to the first
                // order line with that variant.
                if (fulfillmentStatus == "PARTIALLY_FULFILLED" && orderItems != null) {
                    var foundIndex = -1
                    var foundQuantity = -1
                    for (i in orderItems.indices) {
                        val allOrderItem = orderItems[i]
                        val allOrder_variantID = allOrderItem.variantId
                        if (allOrder_variantID == variantID) {
                            foundIndex = i
                            foundQuantity = allOrderItem.quantity
                            break
                        }
                    }
                    // The whole ordered quantity shipped in this fulfillment, so that line's index
                    // is recorded for hiding in the to-be-fulfilled pass.
                    if (foundQuantity == quantity) {
                        if (foundIndex != -1) {
                            hiddenItemPositions!!.add(foundIndex)
                        }
                    } else {
                        // Part of the line shipped, so the order line is cut to the remainder.
                        // Price is treated as the line total and scaled by unit cost: 5 ordered at
                        // price 50 with 2 shipped gives unit cost 10, quantity 3 and price 30. The
                        // change is made on the shared order object itself.
                        if (foundIndex != -1 && foundQuantity != -1) {
                            val orderLine_Items = orderItems[foundIndex]
                            val price = orderLine_Items.price.toDouble()
                            val unitCost = price / orderLine_Items.quantity
                            orderLine_Items.quantity = foundQuantity - quantity
                            val total = unitCost * orderLine_Items.quantity
                            orderLine_Items.price = BigDecimal(total)
                        }
                    }
                }
                ++index
            }
        }
    }

    /**
     * Fetches metafields for the one product and hands the result to a ProductTitleCallback bound
     * to this row's title view. An exception while starting the fetch is ignored, which leaves the
     * title hidden.
     */
    private fun loadProductTitle(productModels: ArrayList<ProductModel>, txtView: TextView) {
        try {
            productLoader.fetchMetafieldsForProducts(
                this, productModels, compositeDisposable, false, true,
                metafieldIdentifiers,
                ProductTitleCallback(txtView)
            )
        } catch (exp: Exception) {
        }
    }

    /**
     * Adds the order's line items to the local cart. For partially fulfilled orders it also adds
     * each fulfillment's line items; by then lineItems may already hold the reduced quantities set
     * while rendering. If anything was added, it sends reorder analytics and opens the cart
     * feature in container "2". The progress dialog shown by the reorder button is dismissed at
     * the end. Any exception on the way is swallowed, which also skips that dismiss.
     */
    private fun reorderOrder(order: Customer.Order) {
        val orderItems = order.lineItems
        var orderItemsAdded = false
        if (orderItems != null && orderItems.isNotEmpty()) {
            orderItemsAdded = true
            addItemsToCart(orderItems)
        }

        if (!TextUtils.isEmpty(order.fulfillmentStatus) && order.fulfillmentStatus == "PARTIALLY_FULFILLED" && order.fulfillmentItemList != null && order.fulfillmentItemList.size > 0) {
            var i = 0
            val n = order.fulfillmentItemList.size
            while (i < n) {
                val items = order.fulfillmentItemList[i].lineItems
                if (items.size > 0) {
                    orderItemsAdded = true
                    addItemsToCart(items)
                }
                ++i
            }
        }

        try {
            if (orderItemsAdded) {
                showWaitDialogAndRun()
                ImageLoader.sendReOrderAnalytics(this, order.name)
                // The cart is opened by its configured feature name, the same way onCartClicked
                // does it.
                val pageName = getString(R.string.config_shop_cart)
                var featureName = ""
                featureName = themeHelper.getFeatureName(pageName)
                val f = JSONObject()
                f.put("feature_name", featureName)
                f.put("container_id", "2")
                val intent =
                    Intent(applicationContext, MainActivityContainer::class.java)
                intent.putExtra("feature_details", f.toString())
                startActivity(intent)
                overridePendingTransition(
                    R.anim.shopify_right_in,
                    R.anim.shopify_left_out
                )
            }
            // Runs even when nothing was added, so a tap on an order with no items still closes
            // the dialog.
            progressDialog!!.dismiss()
        } catch (e: Exception) {
        }
    }

    /**
     * Rebuilds each line item as a cart entry: a ProductModel with exactly one Variant, so
     * variantIndex 0 selects it. Items without a variant id are skipped.
     */
    private fun addItemsToCart(orderItems: List<LineItem>) {
        val gson = Gson()
        for (i in orderItems.indices) {
            val orderItem = orderItems[i]
            if (!TextUtils.isEmpty(orderItem.variantId)) {
                val productModel = ProductModel()
                productModel.product_id = orderItem.productId
                productModel.published_at = "PublishedAt"
                productModel.title = orderItem.title

                val variant = Variant()
                variant.variants_Id = orderItem.variantId
                variant.title = orderItem.variantTitle
                variant.isQuantityCheck = false
                // The line's BigDecimal price is stored as a Float on the variant.
                variant.price = orderItem.price.toFloat()
                val variantArrayList = ArrayList<Variant>()
                variantArrayList.add(variant)
                productModel.variantList = variantArrayList
                productModel.imageInfo = orderItem.imageInfo
                productModel.imageInfoList = arrayListOf(orderItem.imageInfo)

                // The JSON snapshot is taken after the product fields are set and before
                // jsonObject itself is assigned, so it does not contain itself.
                val jsonString = gson.toJson(productModel)
                productModel.jsonObject = jsonString
                val shoppingCartItem = ShoppingCartItem()
                shoppingCartItem.product = productModel
                shoppingCartItem.quantity = orderItem.quantity
                shoppingCartItem.variantIndex = 0
                shoppingCartItem.variant_id = orderItem.variantId

                // Custom attributes are copied into a LinkedHashMap, which keeps their order.
                if(orderItem.customAttributes != null && orderItem.customAttributes.size > 0) {
                    shoppingCartItem.customAttributes = LinkedHashMap<String, String>(orderItem.customAttributes!!)
                }

                // The analytics bundle is built for each item and passed along with it.
                val bundle = Bundle()
                bundle.putString("TAG", getString(R.string.add))
                bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_trackorder))


                bundle.putBoolean("is_added_to_cart", false)
                bundle.putParcelable(getString(R.string.cart_item), shoppingCartItem)
                addItemToCart(shoppingCartItem, bundle)
            }
        }
    }

    /**
     * Sets the available quantity to -1, marks the item for sale and replaces a null selling plan
     * id with an empty string. It then saves the item into the LocalCart singleton, using the
     * "excluded_attributes" preference, and records the add through a new CartService with the
     * item's quantity.
     */
    private fun addItemToCart(shoppingCartItem: ShoppingCartItem, bundle: Bundle) {
        shoppingCartItem.setAvailQuantity(-1)
        shoppingCartItem.availableForSale = true

        if (shoppingCartItem.getSelling_plan_id() == null) {
            shoppingCartItem.selling_plan_id = ""
        }

        // A new service each call; only the last one is kept for onDestroy.
        cartService2 = CartService(this)

        CartItemUtils.saveItem(
            LocalCart.getInstance(), shoppingCartItem,
            false, preferences.getString2("excluded_attributes", "")
        )

        cartService2?.performDBOperation(
            shoppingCartItem,
            R.string.add,
            shoppingCartItem.getQuantity()
        )
    }

    /**
     * Keeps only the definitions that pass matchesConditions, in their original order. Every
     * element must be a JSON object, because getJSONObject throws otherwise. An empty input gives
     * an empty result.
     */
    private fun filterByConditions(jsonArray: JSONArray): JSONArray {
        val filteredArray = JSONArray()
        for (i in 0 until jsonArray.length()) {
            val jsonObject = jsonArray.getJSONObject(i)
            if (matchesConditions(jsonObject)) {
                filteredArray.put(jsonObject)
            }
        }
        return filteredArray
    }

    /**
     * A definition with no "conditions" key, or a null one, always passes, and so does one whose
     * evaluation throws a JSONException. Otherwise ShopHelper evaluates the conditions against the
     * current order, passed in object3 of a fresh ConfigModel.
     */
    private fun matchesConditions(jsonObject: JSONObject): Boolean {
        if (!jsonObject.isNull("conditions")) {
            try {
                val conditionsArray = jsonObject.optJSONArray("conditions")
                val configModel = ConfigModel()
                configModel.`object3` = order!!
                return productLoader.evaluateConditions(conditionsArray, configModel)
            } catch (e: JSONException) {
                return true
            }
        }
        return true
    }

    /**
     * Hides search and shows the cart action with a live badge. A tap on the action view opens the
     * cart directly, not through the menu item callback.
     */
    override fun onPrepareOptionsMenu(menu: Menu?): Boolean {
        if (menu?.findItem(R.id.action_search) != null) {
            menu.findItem(R.id.action_search).isVisible = false
        }
        if (menu?.findItem(R.id.action_cart) != null) {
            val cartItem1 = menu.findItem(R.id.action_cart)
            cartItem1.isVisible = true
            val cartItemview = cartItem1.getActionView()
            // cartCountView is the badge updated by updateCartBadge, so it must be assigned first.
            cartCountView = cartItemview?.findViewById<View>(R.id.cart_custom_menu_textView) as TextView
            updateCartBadge()
            cartItemview?.setOnClickListener { view: View? -> onCartClicked(view) }
        }

        return true
    }

    /**
     * Opens the cart feature in container "2". Errors are only printed.
     */
    private fun onCartClicked(view: View?) {
        try {
            val pageName = this.getString(R.string.config_shop_cart)
            val f = JSONObject()
            f.put("feature_name", themeHelper.getFeatureName(pageName))
            f.put("container_id", "2")
            val i = Intent(applicationContext, MainActivityContainer::class.java)
            i.putExtra("feature_details", f.toString())
            startActivity(i)
            overridePendingTransition(
                R.anim.shopify_right_in,
                R.anim.shopify_left_out
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * The badge shows the item count from CartItemUtils. It is blank when the count is 0 or no
     * LocalCart instance exists.
     */
    private fun updateCartBadge() {
        if (localCart != null) {
            val count = CartItemUtils.countItems(localCart)

            if (count > 0) {
                cartCountView.text = count.toString()
            } else {
                cartCountView.text = ""
            }
        } else {
            cartCountView.text = ""
        }
    }

    @Throws(UnsupportedEncodingException::class)
    fun syncCart(urlParam: String): String {
        var edited_url = urlParam
        val utility = Utility.getInstance(this)
        if (utility.IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
            if (edited_url.contains("REPLACE_CUSTOMER_EMAIL")) {
                val unescapedEmail = SDKUtility.getCustomer().email
                edited_url = edited_url.replace("REPLACE_CUSTOMER_EMAIL", unescapedEmail)
            }
            if (edited_url.contains("REPLACE_CUSTOMER_ID")) {
                val unescapedId = SDKUtility.getCustomer().id
                edited_url = edited_url.replace("REPLACE_CUSTOMER_ID", unescapedId)
            }
        }
        if (edited_url.contains("REPLACE_STATUS_URL")) {
            val statusURL = order!!.orderStatusUrl
            edited_url = edited_url.replace("REPLACE_STATUS_URL", statusURL)
        }
        if (edited_url.contains("REPLACE_ORDER_ID")) {
            val order_id = order!!.id.toString()
            edited_url = edited_url.replace("REPLACE_ORDER_ID", order_id)
        }
        if (edited_url.contains("REPLACE_ORDER_NAME")) {
            val order_num = order!!.name
            // URLEncoder turns spaces into "+" and escapes reserved characters such as "#".
            val unescaped = URLEncoder.encode(order_num, "utf-8")
            edited_url = edited_url.replace("REPLACE_ORDER_NAME", unescaped)
        }
        if (edited_url.contains("REPLACE_CUSTOMER_URL")) {
            val url = order!!.customerUrl
            edited_url = edited_url.replace("REPLACE_CUSTOMER_URL", url)
        }
        if (edited_url.contains("REPLACE_SHOP_DOMAIN")) {
            val shop_domain = AppConfig.instance.getMyshopify_domain()
            edited_url = edited_url.replace("REPLACE_SHOP_DOMAIN", shop_domain)
        }
        if (edited_url.contains("REPLACE_SHOP_URL")) {
            val shopUrl = Utility.getInstance(this).shop_url
            edited_url = edited_url.replace("REPLACE_SHOP_URL", "https://$shopUrl")
        }
        if (edited_url.contains("REPLACE_TRACKING_URL")) {
            val url = AppConfig.instance.getMyshopify_domain()
            edited_url = edited_url.replace("REPLACE_TRACKING_URL", url)
        }
        return edited_url
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Reloads the order by its encrypted id and re-renders the screen with the result. Errors are
     * read but otherwise ignored, so the old content stays on screen.
     */
    private fun refreshOrderFromServer() {
        val graphClient = SDKUtility.graphClient()
        val orderFetcher = OrderFetcher(
            ClientFactory.getInstance(),
            graphClient,
            applicationContext,
            getString(R.string.tag_analytics_checkout)
        )

        orderFetcher.fetchOrderById(
            ID(order!!.encrypted_id),
            object : Callbacks.SingleCallback<Customer.Order> {
                override fun onResponse(order: Customer.Order) {
                    try {
                        // The parameter shadows the field, so the activity's order is set
                        // explicitly before re-rendering.
                        this@MyOrdersDetailsActivity.order = order
                        openSearch()
                    } catch (exp: Exception) {
                    }
                }

                override fun onError(cause: Throwable?) {
                    if (cause != null) {
                        try {
                            val message = cause.localizedMessage
                        } catch (ex: Exception) {
                        }
                    }
                }
            })
    }

    /**
     * Releases the last CartService made by addItemToCart before the activity is torn down.
     */
    override fun onDestroy() {
        if (cartService2 != null) {
            cartService2!!.clearService()
        }
        super.onDestroy()
    }

    override fun onServiceConnected(name: ComponentName, service: IBinder) {
    }

    /**
     * Binds a JSON array of button definitions to item_order_details_button rows. isDetailed true
     * means per-fulfillment tracking buttons, whose orderStatusURL starts as the fulfillment's
     * tracking URL; false means order-level buttons with an empty URL and no fulfillment.
     * orderStatusURL is rewritten by taps and keeps its last value for later taps on the same
     * adapter.
     */
    inner class ButtonsAdapter(
        private val jsonArray_buttons: JSONArray,
        private val isDetailed: Boolean,
        private var orderStatusURL: String,
        private var fulfillment: Fulfillment?,
        private var orderitem: Customer.Order
    ) : RecyclerView.Adapter<ButtonsAdapter.ButtonViewHolder>() {

        override fun onBindViewHolder(buttonViewHolder: ButtonViewHolder, position: Int) {
            bindButton(buttonViewHolder, position)
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ButtonViewHolder {
            return inflateButtonHolder(parent, viewType)
        }

        override fun getItemViewType(position: Int): Int {
            return 0
        }

        /**
         * One row per definition; the array is already filtered by conditions.
         */
        override fun getItemCount(): Int {
            return jsonArray_buttons.length()
        }

        fun inflateButtonHolder(parent: ViewGroup, viewType: Int): ButtonViewHolder {
            // Inflated with no parent, so the root's layout_ attributes from XML are not applied;
            // bindButton sets layout params where it needs them.
            val view = LayoutInflater.from(parent.context).inflate(
                R.layout.item_order_details_button,
                null
            )

            return ButtonViewHolder(view!!)
        }

        fun bindButton(viewHolder: ButtonViewHolder, position: Int) {
            val jsonObject = jsonArray_buttons.getJSONObject(position)
            // Labels are title-cased, and order-level buttons in layout "2" are also bold and
            // black. A definition without a label shows empty text.
            if (jsonObject.has("label")) {
                if (!isDetailed && MyOrdersFragment.LayoutState.layoutId == "2") {
                    viewHolder.label.setText(
                        Html.fromHtml(
                            "<font color='#000000'><strong>" + jsonObject.getString("label")
                                ?.let { it.toTitleCase() } + "</strong></font>"
                        )
                    )
                } else {
                    viewHolder.label.setText(jsonObject.getString("label")?.let { it.toTitleCase() })
                }
            } else {
                viewHolder.label.setText("")
            }

            // Centered unless the selected language has country code "ar".
            if (AppConfig.instance
                    .getSelectedLanguage() == null || !AppConfig.instance
                    .getSelectedLanguage().country_code.equals("ar")
            ) {
                viewHolder.relativeLay.gravity = Gravity.CENTER
            }
            if (isDetailed) {
                viewHolder.label.setPadding(30, 0, 30, 0)
                // The first tracking button is pushed inward: its left margin is a sixth of the
                // screen width (180 px on a 1080 px screen), or 30 px for "ar", which also drops
                // the right margin.
                if (position == 0) {
                    val displayMetrics =
                        this@MyOrdersDetailsActivity.getResources().getDisplayMetrics()
                    val screenWidth = displayMetrics.widthPixels / 6
                    val rootParam = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.WRAP_CONTENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    if (AppConfig.instance
                            .getSelectedLanguage() != null && AppConfig.instance
                            .getSelectedLanguage().country_code.equals("ar")
                    ) {
                        rootParam.setMargins(30, 0, 0, 0)
                    } else {
                        rootParam.setMargins(screenWidth, 0, 30, 0)
                    }
                    viewHolder.relativeLay.setLayoutParams(rootParam)
                }
                viewHolder.relativeLay.setBackgroundResource(R.color.white)
                if (AppConfig.instance
                        .getSelectedLanguage() == null || !AppConfig.instance
                        .getSelectedLanguage().country_code.equals("ar")
                ) {
                    // Outside "ar", a divider follows every button except the last.
                    if (position < jsonArray_buttons.length() - 1) {
                        viewHolder.vw.visibility = View.VISIBLE
                    } else {
                        viewHolder.vw.visibility = View.GONE
                    }
                }

                if (position <= jsonArray_buttons.length() - 1) {
                    viewHolder.relativeLay.setBackgroundResource(R.drawable.rectangle_black_border)
                    viewHolder.label.setPadding(60, 15, 60, 15)
                } else {
                    viewHolder.relativeLay.setBackgroundResource(R.color.white)
                }
            } else {
                // Layout "2" order-level buttons get edge-specific borders. With three buttons,
                // button 0 gets the gray right border, 1 the gray square and 2 the black border. A
                // single button takes the first case.
                if (MyOrdersFragment.LayoutState.layoutId == "2") {
                    if (position == 0) {
                        viewHolder.relativeLay.setBackgroundResource(R.drawable.rectangle_gray_border_right)
                    } else if (position == jsonArray_buttons.length() - 1) {
                        viewHolder.relativeLay.setBackgroundResource(R.drawable.rectangle_black_border)
                    } else {
                        viewHolder.relativeLay.setBackgroundResource(R.drawable.rectangle_gray_border_square)
                    }
                }
            }

            val finalJsonObject = jsonObject

            viewHolder.itemView.setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    onButtonClicked(
                        finalJsonObject,
                        this@MyOrdersDetailsActivity,
                        this@ButtonsAdapter,
                        view
                    )
                }
            })
        }

        /**
         * Handles a tap according to the definition's "link_type". Detailed and order-level
         * buttons recognise different sets of types, and any unlisted type does nothing.
         */
        private fun onButtonClicked(
            buttonJson: JSONObject?,
            activity: MyOrdersDetailsActivity,
            adapter: ButtonsAdapter,
            view: View
        ) {
            val currentJson = buttonJson

            // Flags a reload for the next onResume. getBoolean throws unless the value is a
            // boolean or the text "true" or "false".
            if (currentJson!!.has("requires_refresh_after_action")) {
                activity.needsRefresh = currentJson.getBoolean("requires_refresh_after_action")
            }

            if (adapter.isDetailed) {
                if (currentJson.has("link_type")) {
                    if (!TextUtils.isEmpty(currentJson.getString("link_type"))) {
                        val type = currentJson.getString("link_type")

                        // "reorder" does nothing for fulfillment buttons.
                        when (type) {
                            "reorder" -> {
                            }

                            "webview" -> {
                                val featureJson = JSONObject()
                                val elementsObject = JSONObject()
                                // Requires a "script" object. Its url is only checked for
                                // presence, so request_method is copied but the page opened is the
                                // fulfillment URL after placeholder substitution.
                                if (!currentJson.isNull("script")) {
                                    val scriptJson = currentJson.getJSONObject("script")
                                    if (!scriptJson.isNull("url")) {
                                        if (scriptJson.has("request_method")) {
                                            elementsObject.put(
                                                "request_method",
                                                scriptJson.getString("request_method")
                                            )
                                        }
                                    }
                                    // The substituted URL is stored back on the adapter, so later
                                    // taps reuse it.
                                    adapter.orderStatusURL =
                                        activity.syncCart(adapter.orderStatusURL)
                                    try {
                                        if (currentJson.has("label")) {
                                            featureJson.put(
                                                "feature_name",
                                                currentJson.getString("label")
                                            )
                                        }
                                        featureJson.put("container_id", "4")
                                        elementsObject.put("webview_url", adapter.orderStatusURL)
                                        featureJson.put("elements_json", elementsObject)
                                        featureJson.put(
                                            "SOURCE PAGE",
                                            activity.getString(R.string.tag_analytics_my_order_details)
                                        )
                                        val intent = Intent(
                                            activity,
                                            MainActivityContainer::class.java
                                        )
                                        intent.putExtra("feature_details", featureJson.toString())
                                        // Started for a result with request code 301.
                                        // onActivityResult only passes it to super, so any reload
                                        // depends on needsRefresh.
                                        activity.startActivityForResult(intent, 301)
                                    } catch (e: JSONException) {
                                        e.printStackTrace()
                                    }
                                }
                            }

                            "tracking" -> {
                                // Tracking sends an order summary as data_json: the id, both
                                // statuses and, for each fulfillment, its line items serialized by
                                // Gson into a JSON string. The fulfillment list must be non-null.
                                val orderJson = JSONObject()
                                orderJson.put("order_id", adapter.orderitem.id)
                                orderJson.put("financial_status", adapter.orderitem.financialStatus)
                                orderJson.put("fulfilment_status", adapter.orderitem.fulfillmentStatus)
                                val fulfillmentList = JSONArray()
                                for (fulfillment in adapter.orderitem.fulfillmentItemList) {
                                    val fulfillmentJson = JSONObject()
                                    val gson = Gson()
                                    val json = gson.toJson(fulfillment.lineItems)
                                    fulfillmentJson.put("fulfiled_lineitem", json)
                                    fulfillmentList.put(fulfillmentJson)
                                }
                                orderJson.put("fulfilment_List", fulfillmentList)

                                val featureJson = JSONObject()
                                val elementsObject = JSONObject()
                                if (!currentJson.isNull("script")) {
                                    val scriptJson = currentJson.getJSONObject("script")
                                    // Here script.url replaces orderStatusURL, and it stays
                                    // replaced for later taps on this adapter. Without a url, the
                                    // current value is used.
                                    if (!scriptJson.isNull("url")) {
                                        adapter.orderStatusURL = scriptJson.getString("url")
                                        if (scriptJson.has("request_method")) {
                                            elementsObject.put(
                                                "request_method",
                                                scriptJson.getString("request_method")
                                            )
                                        }
                                    }
                                    adapter.orderStatusURL =
                                        activity.syncCart(adapter.orderStatusURL)
                                    try {
                                        if (currentJson.has("label")) {
                                            featureJson.put(
                                                "feature_name",
                                                currentJson.getString("label")
                                            )
                                        }
                                        featureJson.put("container_id", "4")
                                        elementsObject.put(
                                            "webview_url",
                                            adapter.orderStatusURL
                                        )
                                        featureJson.put("elements_json", elementsObject)
                                        featureJson.put("data_json", orderJson)
                                        featureJson.put(
                                            "SOURCE PAGE",
                                            activity.getString(R.string.tag_analytics_my_order_details)
                                        )
                                        val intent = Intent(
                                            activity,
                                            MainActivityContainer::class.java
                                        )
                                        intent.putExtra("feature_details", featureJson.toString())
                                        activity.startActivityForResult(intent, 301)
                                    } catch (e: JSONException) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                if (currentJson.has("link_type")) {
                    if (!TextUtils.isEmpty(currentJson.getString("link_type"))) {
                        val linkType = currentJson.getString("link_type")
                        val label = currentJson.optString("label")

                        if (linkType == "reorder") {
                            // The progress dialog is created once per activity and reused.
                            // reorderOrder dismisses it.
                            if (activity.progressDialog == null) {
                                activity.progressDialog =
                                    ProductUtils.createProgressDialog(
                                        activity,
                                        activity.getString(R.string.please_wait),
                                        activity.layoutInflater
                                    )
                            }
                            activity.progressDialog!!.show()
                            activity.reorderOrder(activity.order!!)
                        } else if (linkType == "cancel_order") {
                        } else if (linkType == "tracking") {
                            try {
                                // The tracking URL defaults to the customer URL. "statusUrl" uses
                                // the order status URL, and "customUrl" uses script.url (or the
                                // customer URL if script.url is missing) with placeholders
                                // substituted. A missing "tracking_type" throws, and the outer
                                // catch makes the tap do nothing.
                                var fulfillment: String? = activity.order!!.customerUrl
                                val trackingType = currentJson.getString("tracking_type")
                                val f = JSONObject()
                                val elementsObject = JSONObject()

                                when (trackingType) {
                                    "customerUrl" -> {
                                    }
                                    "statusUrl" -> fulfillment = activity.order!!.orderStatusUrl
                                    "customUrl" -> {
                                        if (!currentJson.isNull("script")) {
                                            val scriptJson = currentJson.getJSONObject("script")
                                            if (!scriptJson.isNull("url")) {
                                                fulfillment = scriptJson.getString("url")
                                                if (scriptJson.has("request_method")) {
                                                    elementsObject.put(
                                                        "request_method",
                                                        scriptJson.getString("request_method")
                                                    )
                                                }
                                            }
                                            fulfillment = activity.syncCart(fulfillment!!)
                                        }
                                    }
                                }

                                try {
                                    if (currentJson.has("label")) {
                                        f.put(
                                            "feature_name",
                                            currentJson.getString("label")
                                        )
                                    }
                                    f.put("container_id", "4")
                                    elementsObject.put("webview_url", fulfillment)
                                    f.put("elements_json", elementsObject)

                                    val intent = Intent(
                                        activity,
                                        MainActivityContainer::class.java
                                    )
                                    intent.putExtra(
                                        "feature_details",
                                        f.toString()
                                    )
                                    // Order-level web views use startActivity, so no result comes
                                    // back. needsRefresh still triggers a reload in onResume.
                                    activity.startActivity(intent)
                                } catch (e: JSONException) {
                                    e.printStackTrace()
                                }
                            } catch (e: Exception) {
                            }
                        } else if (linkType == activity.getString(R.string.external_webview)) {
                            if (!currentJson.isNull("script")) {
                                val scriptJson = currentJson.getJSONObject("script")
                                if (!scriptJson.isNull("url")) {
                                    val orderStatusUrl = scriptJson.getString("url")
                                    val edited_url = activity.syncCart(orderStatusUrl!!)
                                    activity.openInChrome(activity, edited_url)
                                }
                            }
                        } else if (linkType == activity.getString(R.string.webview)) {
                            // Opens an in-app web view titled with the order name. After starting
                            // it, a "track_order" event is logged with the order name, total and
                            // configured currency.
                            val f = JSONObject()
                            val elementsObject = JSONObject()
                            val orderStatusUrl: String
                            if (!currentJson.isNull("script")) {
                                val scriptJson = currentJson.getJSONObject("script")
                                if (!scriptJson.isNull("url")) {
                                    orderStatusUrl = scriptJson.getString("url")!!
                                    val edited_url = activity.syncCart(orderStatusUrl)
                                    try {
                                        f.put("feature_name", activity.order!!.name)
                                        f.put("container_id", "4")
                                        elementsObject.put("webview_url", edited_url)
                                        f.put("elements_json", elementsObject)
                                        val intent = Intent(
                                            activity,
                                            MainActivityContainer::class.java
                                        )
                                        intent.putExtra("feature_details", f.toString())
                                        activity.startActivity(intent)
                                        val bundle = Bundle()
                                        bundle.putString(
                                            "order_id",
                                            activity.order!!.name.toString()
                                        )
                                        bundle.putString(
                                            "source",
                                            activity.getString(R.string.tag_source_screen_my_orders)
                                        )
                                        bundle.putString(
                                            "value",
                                            activity.order!!.price.toString()
                                        )
                                        // Currency.getInstance needs a valid currency code from
                                        // AppConfig.
                                        bundle.putString(
                                            "currency",
                                            Currency.getInstance(
                                                AppConfig.instance.getCurrency()
                                            ).toString()
                                        )
                                        activity.themeHelper.logFirebaseEvent(
                                            "track_order",
                                            bundle
                                        )
                                    } catch (e: JSONException) {
                                        e.printStackTrace()
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }

        /**
         * Holds the label, the container whose background and margins bindButton changes, and the
         * divider vw.
         */
        inner class ButtonViewHolder(view: View) : RecyclerView.ViewHolder(view) {
            lateinit var relativeLay: RelativeLayout
            lateinit var vw: View
            val label: TextView

            init {
                label = view.findViewById<TextView>(R.id.textview_repeat_order)
                relativeLay = view.findViewById<RelativeLayout>(R.id.relative_order_repeat_order)
                vw = view.findViewById<View>(R.id.vw)
            }
        }
    }
}
