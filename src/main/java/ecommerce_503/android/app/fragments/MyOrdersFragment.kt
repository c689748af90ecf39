/*
 * Shows the signed-in customer's order history as a paged list and opens an order's details when
 * it is tapped. onCreateView sets up the RecyclerView, then either calls getMyOrders or launches
 * login with request 201. A scroll listener calls getMyOrders again for each further page.
 * getMyOrders runs OrderHistoryTask with the current pageNumber cursor; its listener stores the
 * next cursor, the last-page flag and the orders, creating TrackOrderAdapter on the first
 * non-empty page and appending after that. The adapter reads fragment state while binding, and a
 * tap starts MyOrdersDetailsActivity with request 302, whose result replaces the edited order in
 * place.
 */
package ecommerce_503.android.app.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.Html
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.squareup.picasso.Callback
import com.squareup.picasso.Picasso

import ecommerce.privaza.shopify.buy3.model.Customer
import ecommerce.privaza.shopify.network.OrderHistoryTask
import ecommerce.privaza.shopify.common.SDKUtility
import ecommerce.privaza.shopify.common.Utility

import ecommerce_503.android.app.MyApplication
import ecommerce_503.android.app.R
import ecommerce_503.android.app.activities.LoginActivity
import ecommerce_503.android.app.activities.MyOrdersDetailsActivity
import ecommerce_503.android.app.binding.FragmentMyOrdersBinding
import ecommerce_503.android.app.checkout.CrashReporter
import ecommerce_503.android.app.checkout.PaginationScrollListener
import ecommerce_503.android.app.checkout.ProductUtils

import java.text.SimpleDateFormat
import java.util.Locale

import privaza.android.baselib.ImageLoaderProvider
import privaza.android.baselib.ImageResizeTransform
import privaza.android.baselib.callback.TaskListener
import privaza.android.baselib.customView.DotProgressBar
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.model.ImageConfigModel
import privaza.android.baselib.model.ImageInfo
import privaza.android.baselib.prefs.AppConfig

/* Lists the customer's orders */
class MyOrdersFragment : PlobalBaseFragment() {

    companion object {
        /**
         * Prefix for the CrashReporter messages logged by this fragment.
         */
        private const val TAG = "Settings-"
    }
    /**
     * Read from persistent storage in onCreateView. When true, the default order row formats its
     * total with the order's own currency code instead of formatDisplayPrice.
     */
    var internationalization: Boolean=false
    /**
     * Set by openOrderDetailsFromBack for fulfilled or partially fulfilled orders, so the next
     * onResume reloads the list from its first page through refreshPage, which clears the flag
     * again.
     */
    var isFromBack = false

    /**
     * Null until the first non-empty page arrives. refreshPage sets it back to null so that the
     * next response builds a fresh adapter instead of appending.
     */
    var trackOrderAdapter: TrackOrderAdapter? = null
    /**
     * Becomes true once a response's object3 is false. The footer then shows the end-of-list text
     * instead of a progress indicator.
     */
    var isMainLastPage = false
    /**
     * True from the start of getMyOrders until its task reports completion or failure.
     */
    var isMainLoading = false
    private var fragmentMyOrdersBinding: FragmentMyOrdersBinding? = null
    /**
     * Edge length in pixels for image resizing. It defaults to 240 and is replaced by the
     * configured half width only when that value is positive.
     */
    private var half_width_px = 0
    private var imageConfigModel: ImageConfigModel? = null

    /* pagenumber to load next page */
    private var pageNumber: String = ""

    override fun onCreateView(mInflater: LayoutInflater, group: ViewGroup?, bundle: Bundle?): View? {
        CrashReporter.logMessage("$TAG" + "onCreateView");
        // Inflated with attachToRoot false because the framework attaches the returned root
        // itself.
        fragmentMyOrdersBinding = DataBindingUtil.inflate(mInflater, R.layout.fragment_my_orders, group, false)
        val mLayoutManager = LinearLayoutManager(fragmentActivity)
        if (requireArguments() != null) {
            // The layout_id argument goes into the shared LayoutState, which getItemViewType reads
            // to pick the row layout.
            LayoutState.layoutId = requireArguments().get("layout_id") as String
        }

        fragmentMyOrdersBinding!!.recyclerView.layoutManager = mLayoutManager
        fragmentMyOrdersBinding!!.recyclerView.isNestedScrollingEnabled = false
        // setHasFixedSize(true) tells RecyclerView that changes to the content do not change its
        // own size, so it skips a relayout for them.
        fragmentMyOrdersBinding!!.recyclerView.setHasFixedSize(true)

        internationalization=persistentStorage!!.getBoolean2(getString(R.string.tag_shopify_currency),false)

        // Example: a configured half width of 0 keeps 240, while a configured 300 replaces it.
        half_width_px = 240
        if (AppConfig.config.imageConfigModel != null) {
            imageConfigModel = AppConfig.config.imageConfigModel
            val half_width_pxS = imageConfigModel!!.getHalf_width_px()
            if (half_width_pxS > 0) {
                half_width_px = imageConfigModel!!.getHalf_width_px()
            }
        }

        // Orders are fetched only when the user is logged in and a customer object exists.
        // Otherwise login is launched, unless checkOtpLogin reports that an OTP login applies.
        if (Utility.getInstance(fragmentActivity.getApplicationContext()).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
            getMyOrders()
        } else {
            val isOtpLogin: Boolean = MyApplication.getInstance().checkOtpLogin(requireActivity())
            if (!isOtpLogin) {
                val loginIntent = Intent(fragmentActivity, LoginActivity::class.java)
                loginIntent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_my_orders))
                loginIntent.putExtra("is_guest_login", false)
                // Request code 201 is matched in onActivityResult. There, a result carrying
                // login=10 loads the orders, and a missing result intent closes the host activity.
                startActivityForResult(loginIntent, 201)
                fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
            }
        }

        // When the scroll listener asks for more items, loadMore fetches the next page with the
        // stored pageNumber cursor. When offline, it only redraws the list so the footer can
        // switch to its offline text.
        fragmentMyOrdersBinding!!.recyclerView.addOnScrollListener(object : PaginationScrollListener(mLayoutManager) {
            override val isLoading: Boolean get() {
                return isMainLastPage
            }

            override val isLastPage: Boolean get() {
                return isMainLoading
            }

            override fun loadMore() {
                if (checkNetworkStatus!!.isConnected()) {
                    getMyOrders()
                } else {
                    trackOrderAdapter!!.notifyDataSetChanged()
                }
            }
        })
        // Reports the screen view to analytics once the view is set up.
        plobalFunctions.trackScreen(getString(R.string.tag_analytics_my_order_details),activity)
        return fragmentMyOrdersBinding!!.root
    }

    override fun onResume() {
        CrashReporter.logMessage(TAG + "onResume");
        super.onResume()
        // isFromBack is set before opening the details of a fulfilled or partially fulfilled
        // order, so returning from that screen reloads the whole list.
        if (isFromBack) refreshPage()
    }

    fun refreshPage() {
        // Restarts paging from scratch. Dropping the adapter and clearing the cursor and flags
        // makes the next response create a new adapter holding only the first page.
        isFromBack = false
        // When offline, nothing is reset and the existing list is only redrawn.
        if (checkNetworkStatus!!.isConnected()) {
            trackOrderAdapter = null
            pageNumber = "" //Reset Page number Pointer
            isMainLoading = false
            isMainLastPage = false
            getMyOrders()
        } else {
            trackOrderAdapter!!.notifyDataSetChanged()
        }
    }

    /* Loads the next page of orders */
    fun getMyOrders() {
        // Marked as loading before the task starts; both listener callbacks clear the flag.
        isMainLoading = true
        val myOrderHistoryTask = OrderHistoryTask(fragmentActivity, pageNumber, object : TaskListener {
            override fun onTaskCompleted(response: Any) {
                isMainLoading = false
                val configModel = response as ConfigModel
                if (configModel.object2 != null) {
                    // object2 carries the cursor for the next request. A null object2 keeps the
                    // previous cursor.
                    pageNumber = configModel.object2 as String
                }
                // object3 being false marks the last page. For example, object3 = true leaves
                // isMainLastPage false, so further pages can still load.
                isMainLastPage = configModel.object3 as Boolean == false
                val orderArrayList = configModel.object1 as ArrayList<Customer.Order>?
                fragmentMyOrdersBinding!!.loadingView.setVisibility(View.GONE)
                fragmentMyOrdersBinding!!.recyclerView.setVisibility(View.VISIBLE)
                fragmentMyOrdersBinding!!.errorLayout.progressView.setVisibility(View.GONE)
                // A non-empty page either creates and attaches the adapter (first page) or is
                // appended to the existing list.
                if (orderArrayList!!.size > 0) {
                    if (trackOrderAdapter == null) {
                        trackOrderAdapter = TrackOrderAdapter(fragmentActivity, orderArrayList)
                        fragmentMyOrdersBinding!!.recyclerView.setAdapter(trackOrderAdapter)
                    } else {
                        trackOrderAdapter!!.appendOrders(orderArrayList)
                    }
                } else if (trackOrderAdapter == null || trackOrderAdapter!!.getOrders() == null || trackOrderAdapter!!.getOrders()!!.size <= 0) {
                    // The empty-state view appears only when no orders are shown at all. An empty
                    // later page leaves the existing list untouched.
                    showErrorView(false)
                }
            }

            override fun onTaskFailed(response: Any) {
                isMainLoading = false
                // An offline failure shows the error view with the internet message. Other
                // failures only hide the spinner, and show the list if an adapter already exists.
                if (!checkNetworkStatus!!.isConnected()) {
                    showErrorView(false)
                } else {
                    fragmentMyOrdersBinding!!.loadingView.setVisibility(View.GONE)
                    if (trackOrderAdapter != null) {
                        fragmentMyOrdersBinding!!.recyclerView.setVisibility(View.VISIBLE)
                    }
                }
            }
        })
        myOrderHistoryTask.execute()
    }

    /**
     * Replaces the list with the error layout. With isShowretryView true, only the retry button
     * shows. With false, the retry button is hidden unless offline, and the text reads
     * no_track_order when online or check_internet when offline.
     */
    private fun showErrorView(isShowretryView: Boolean) {
        //Logging
        CrashReporter.logMessage("$TAG" + "showErrorView-isShowretryView" + isShowretryView);
        fragmentMyOrdersBinding!!.loadingView.setVisibility(View.GONE)
        fragmentMyOrdersBinding!!.recyclerView.setVisibility(View.GONE)
        fragmentMyOrdersBinding!!.errorLayout.progressView.setVisibility(View.VISIBLE)
        if (isShowretryView) {
            fragmentMyOrdersBinding!!.errorLayout.retryButton.setVisibility(View.VISIBLE)
            fragmentMyOrdersBinding!!.errorLayout.errorImage.setVisibility(View.GONE)
        } else {
            fragmentMyOrdersBinding!!.errorLayout.retryButton.setVisibility(View.GONE)
            fragmentMyOrdersBinding!!.errorLayout.errorImage.setVisibility(View.GONE)
            if (checkNetworkStatus!!.isConnected()) {
                fragmentMyOrdersBinding!!.errorLayout.errorText.setText(getString(R.string.no_track_order))
            } else {
                fragmentMyOrdersBinding!!.errorLayout.retryButton.setVisibility(View.VISIBLE)
                fragmentMyOrdersBinding!!.errorLayout.errorText.setText(getString(R.string.check_internet))
            }
        }
        // Retry requests again with the current pageNumber, so the failed page is asked for again
        // rather than paging restarting. When offline, it only rewrites the message. The click
        // animation runs in both cases.
        fragmentMyOrdersBinding!!.errorLayout.retryButton.setOnClickListener(View.OnClickListener { v ->
            if (checkNetworkStatus!!.isConnected()) {
                fragmentMyOrdersBinding!!.loadingView.setVisibility(View.VISIBLE)
                fragmentMyOrdersBinding!!.errorLayout.progressView.setVisibility(View.GONE)
                getMyOrders()
            } else {
                fragmentMyOrdersBinding!!.errorLayout.errorText.setText(getString(R.string.check_internet))
            }
            v.startAnimation(buttonClick)
        })
    }

    override fun onActivityResult(requestCode: Int, responseCode: Int, returnIntent: Intent?) {
        try {
            when (requestCode) {
                // A result intent whose login extra equals 10 triggers the order fetch; any other
                // value does nothing. A missing intent finishes the host activity, so backing out
                // of login also leaves this screen.
                201 -> if (returnIntent != null) {
                    val login = returnIntent.getIntExtra("login", 0)
                    if (login == 10) {
                        // Posted to the UI thread because getMyOrders and showErrorView change
                        // views.
                        fragmentActivity.runOnUiThread(Runnable {
                            if (checkNetworkStatus!!.isConnected()) {
                                getMyOrders()
                            } else {
                                showErrorView(false)
                            }
                        })
                    }
                } else {
                    fragmentActivity.finish()
                }
                302 -> if (returnIntent != null) {
                    // Position is the list index sent when the details screen was opened. When it
                    // is absent, the value -1 skips the update.
                    val position = if (returnIntent.hasExtra("Position")) returnIntent.getIntExtra("Position", -1) else -1
                    if (position != -1) {
                        if (returnIntent.hasExtra("extra_details")) {
                            val orders = returnIntent.getParcelableExtra<Parcelable>("extra_details") as Customer.Order?
                            if (orders != null) {
                                // The returned order replaces the one at that index in the
                                // adapter's live list, and only that row is rebound. For example,
                                // Position 3 swaps orders[3] and calls notifyItemChanged(3).
                                trackOrderAdapter!!.getOrders()!!.removeAt(position)
                                trackOrderAdapter!!.getOrders()!!.add(position, orders)
                                trackOrderAdapter!!.notifyItemChanged(position)
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // errors while applying the result are ignored
        }
    }

    private fun loadImage(t1: Picasso, imageView: ImageView, progressBar: DotProgressBar?, lineItemImage: ImageInfo?, noImage: Boolean) {
        if (lineItemImage != null) {
            val smallWidth = half_width_px
            val smallHeight = half_width_px
            t1.load(lineItemImage.getSrc()).resize(smallWidth, smallHeight).transform(ImageResizeTransform(context, smallWidth, smallHeight))!!.centerInside().into(imageView,
                object : Callback {
                    override fun onSuccess() {
                        progressBar?.visibility = View.GONE
                    }

                    override fun onError() {
                        val t2 = t1.load(lineItemImage.getSrc())
                            .transform(ImageResizeTransform(context, smallWidth, smallHeight))
                        t2.into(imageView,
                            object : Callback {
                                override fun onSuccess() {
                                    progressBar!!.visibility = View.GONE
                                }

                                override fun onError() {
                                    if (!noImage) {
                                        progressBar?.visibility = View.GONE
                                    }
                                    imageView.setImageResource(R.drawable.icon_product_no_image)
                                }
                            })
                    }
                })
        } else {
            imageView.setImageResource(R.drawable.icon_product_no_image)
            progressBar?.visibility = View.GONE
        }
    }

    /**
     * Process-wide holder for the row layout choice: "2" selects the alternative row, and "1" or
     * any other value selects the default row. Being a Kotlin object, it keeps its value across
     * fragment instances until onCreateView overwrites it.
     */
    object LayoutState {
        var layoutId: String = ""
    }

    /**
     * An inner class, so binding can read fragment state such as isMainLastPage,
     * internationalization, checkNetworkStatus and plobalFunctions. Its orders list is shared with
     * appendOrders and onActivityResult, which change it in place.
     */
    inner class TrackOrderAdapter(private val mContext: Context, private val orders: ArrayList<Customer.Order>?) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        private val viewTypeOrder = 1
        private val viewTypeFooter = 2
        private val viewTypeOrderAlt = 3

        /**
         * One footer row follows the orders whenever the list is non-empty.
         */
        private val extraItemCount = 1 /*Footer Count*/
        private val picasso: Picasso

        /**
         * Returns the adapter's own list object, so any edit made through it must be followed by a
         * notify call.
         */
        fun getOrders(): ArrayList<Customer.Order>? {
            return orders
        }

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            // Footer rows use the home footer layout; an unknown view type falls back to the
            // default order row.
            if (viewType == viewTypeFooter) {
                val footerObjects = fragmentActivity.getLayoutInflater().inflate(R.layout.home_page_footer, null)
                return FooterViewHolder(footerObjects)
            } else if (viewType == viewTypeOrder) {
                val ordersObject = fragmentActivity.getLayoutInflater().inflate(R.layout.my_orders_new_layout, null)
                return OrderViewHolder(ordersObject, viewTypeOrder)
            } else if (viewType == viewTypeOrderAlt) {
                val ordersObjectAlt = fragmentActivity.getLayoutInflater().inflate(R.layout.my_orders_item_new1_layout, null)
                return OrderViewHolder(ordersObjectAlt, viewTypeOrderAlt)
            } else {
                val ordersObject = fragmentActivity.getLayoutInflater().inflate(R.layout.my_orders_new_layout, null)
                return OrderViewHolder(ordersObject, viewTypeOrder)
            }
        }

        /**
         * Appends a later page and rebinds everything, including the footer, so that its progress
         * or end state is recomputed. Does nothing when the list is null.
         */
        fun appendOrders(orderArrayList: ArrayList<Customer.Order>) {
            if (orders != null) {
                orders.addAll(orderArrayList)
                notifyDataSetChanged()
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            // The two row types differ. The default row formats the price according to
            // internationalization and shows the fulfillment status. The alternative row uses
            // formatDisplayPrice, sizes the image by configuration, loads the first line item's
            // image and hides the status.
            val viewType = getItemViewType(position)
            if (viewType == viewTypeOrder) {
                val holderV1: OrderViewHolder = holder as OrderViewHolder
                holderV1.getCellLayout().setVisibility(View.VISIBLE)
                val order = orders!!.get(position)
                holderV1.getOrderIdText().setText(java.lang.String.format(getString(R.string.myorders_tab_order_no), order.name))
                val orderDate = order.processedAt
                // The processed date is shown as a two-digit day, an abbreviated month and a
                // four-digit year, in the device's default locale.
                val df = SimpleDateFormat("dd MMM yyyy")
                val orderProcessedAt = df.format(orderDate)
                holderV1.getOrderDateText().setText(" | " + orderProcessedAt)

                val lineItems = order.lineItems
                // The count is the number of line-item entries in the order, not the sum of their
                // quantities.
                holderV1.getItemCountText().setText(getString(R.string.item) + " " + lineItems.size)
                if (internationalization) {
                    holderV1.getTotalText().setText(plobalFunctions.formatPriceForCurrencyCode(order.currencyCode, order.price.toString()))
                } else {
                    holderV1.getTotalText().setText(plobalFunctions.formatDisplayPrice(order.price.toString()))

                }

                holderV1.getNextItemImage()
                if (order.fulfillmentStatus != null) {
                    // The status is lowercased, passed through plobalFunctions.capitalize and
                    // wrapped in bold black HTML. Underscores anywhere in the string then become
                    // spaces, so PARTIALLY_FULFILLED shows its two words separated by a space.
                    var status: String = getString(R.string.fulfillment_status) + " : " + "<font color='#000000'>" + "<strong> " + plobalFunctions.capitalize(order.fulfillmentStatus!!.lowercase(Locale.getDefault())) + "</strong>" + "</font>"
                    status = status.replace(Regex("_"), " ")
                    holderV1.getFulfillmentStatusText().setText(Html.fromHtml(status))
                }
               // Default rows open the details screen without setting isFromBack, so returning
               // from it does not reload the list.
               holderV1.getCellLayout().setOnClickListener { view -> openOrderDetails(this@MyOrdersFragment, order, position, view) }
                holderV1.getItemView().setTag(holderV1)
            } else if (viewType == viewTypeOrderAlt) {
                val holderV2: OrderViewHolder = holder as OrderViewHolder
                holderV2.getCellLayout().setVisibility(View.VISIBLE)
                val order = orders!!.get(position)
                val lineItems = order.lineItems
                val date = order.processedAt
                val dff = SimpleDateFormat("dd MMM yyyy")
                val presentDate: String = dff.format(date)
                // A grey separator followed by the date in black, rendered through Html.fromHtml.
                val ss = " <font color='#BEBEBE'><light>   |   </light></font>" +
                        "<font color='#000000'> " + presentDate + "</font>"
                holderV2.getOrderDateText().setText(Html.fromHtml(ss))
                holderV2.getOrderIdText().setText(getString(R.string.order_ID) + ":" + order.name)
                holderV2.getItemCountText().setText(getString(R.string.item) + " " + lineItems.size + " ")

                holderV2.getTotalText().setText(plobalFunctions.formatDisplayPrice(order.price.toString()))
                // Alternative rows go through openOrderDetailsFromBack, which may flag a reload
                // for when the user comes back.
                holderV2.getCellLayout().setOnClickListener { view -> openOrderDetailsFromBack(this, position, this@MyOrdersFragment, order, view) }
                /* Applies the image configuration to the order image */if (imageConfigModel != null) {
                    // For the square view type, the image height becomes the order-list item
                    // width. For vertical, it becomes product_listitem_height. Any other type
                    // keeps the layout's own height.
                    var imageHeight = resources.getDimension(R.dimen.product_listitem_height)
                    var imageWidth = resources.getDimension(R.dimen.orderlist_listitem_width)
                    if (imageConfigModel!!.getImage_view_type() == "square") {
                        imageHeight = resources.getDimension(R.dimen.orderlist_listitem_width)
                        holderV2.getNextItemImage().getLayoutParams().height = imageHeight.toInt()
                    } else if (imageConfigModel!!.getImage_view_type() == "vertical") {
                        imageHeight = resources.getDimension(R.dimen.orderlist_listitem_width)
                        imageWidth = resources.getDimension(R.dimen.product_listitem_height)
                        holderV2.getNextItemImage().getLayoutParams().height = imageWidth.toInt()
                    }
                }
                try {
                    // Uses the first line item's image. For an order with no line items this call
                    // throws, and the exception is caught below.
                    ProductUtils.loadImageWithFallback(mContext, holderV2.getNextItemImage(), order.lineItems.get(0).imageInfo.src)
                } catch (e: Exception) {
                    try {
                        e.printStackTrace()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

                holderV2.getFulfillmentStatusText().visibility = View.GONE

            } else if (viewType == viewTypeFooter) {
                val footerHolder: FooterViewHolder = holder as FooterViewHolder
                // Footer state: on the last page it shows the end text. Otherwise it shows a
                // progress indicator when online, or the end view, which then reads
                // check_internet, when offline.
                if (isMainLastPage) footerHolder.showEnd(position, mContext) else if (checkNetworkStatus!!.isConnected()) footerHolder.showProgress(position, mContext) else footerHolder.showEnd(position, mContext)
            }
        }

        /**
         * Launches details with request 302, passing the order and its index so onActivityResult
         * can put an edited order back at the same position.
         */
        private fun openOrderDetails(fragment: MyOrdersFragment, orderItem: Customer.Order, position: Int, view: View) {
            val orderDetailsIntent = Intent(fragment.fragmentActivity, MyOrdersDetailsActivity::class.java)
            orderDetailsIntent.putExtra("extra_details", orderItem as Parcelable)
            orderDetailsIntent.putExtra("source_screen", fragment.requireContext().getString(R.string.tag_source_screen_my_orders));
            orderDetailsIntent.putExtra("Position", position) //Pass Position = Order Index
            fragment.startActivityForResult(orderDetailsIntent, 302)
            fragment.fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)
        }

        private fun openOrderDetailsFromBack(adapter: TrackOrderAdapter, position:
        Int, fragment: MyOrdersFragment, orderItem: Customer.Order, view: View) {
                    // Only fulfilled or partially fulfilled orders set isFromBack, which makes
                    // onResume reload all pages from the start after the details screen closes.
                    if (adapter.orders!![position].fulfillmentStatus == "PARTIALLY_FULFILLED" ||
                    adapter.orders[position].fulfillmentStatus == "FULFILLED")
                        fragment.isFromBack = true
                    val orderDetailsIntent = Intent(fragment.fragmentActivity, MyOrdersDetailsActivity::class.java)
                    orderDetailsIntent.putExtra("extra_details", orderItem as Parcelable)
                    orderDetailsIntent.putExtra("source_screen",
                        fragment.requireContext().getString(R.string.tag_source_screen_my_orders))
                    orderDetailsIntent.putExtra("Position", position) //Pass Position = Order Index
                    fragment.startActivityForResult(orderDetailsIntent, 302)
                    fragment.fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out)

        }

        /**
         * The footer sits at index orders.size. For example, 5 orders give rows 0-4 as orders and
         * row 5 as the footer. With no orders, index 0 counts as the footer, though getItemCount
         * then reports no rows.
         */
        fun isFooterPosition(position: Int): Boolean {
            return if (orders != null && orders.size > 0) {
                position == orders.size
            } else {
                position == 0
            }
        }

        override fun getItemViewType(position: Int): Int {
            if (isFooterPosition(position)) {
                return viewTypeFooter
            } else if (LayoutState.layoutId == "1") {
                return viewTypeOrder
            } else  if (LayoutState.layoutId == "2"){
                return viewTypeOrderAlt
            } else {
                return viewTypeOrder
            }
        }

        /**
         * Orders plus one footer. An empty or null list yields 0, so nothing is shown, not even
         * the footer.
         */
        override fun getItemCount(): Int {
            return if (orders != null && orders.size > 0) {
                orders.size + extraItemCount
            } else {
                0
            }
        }

        init {
            picasso = ImageLoaderProvider.with(mContext)
        }

        /**
         * Holds the views of either order row layout. Both layouts must contain every id looked up
         * here, because the lookups are assigned to non-null types.
         */
        inner class OrderViewHolder(relativeLayout: View, private val viewType: Int) : RecyclerView.ViewHolder(relativeLayout) {
            private val productDetailsLayout: RelativeLayout = relativeLayout.findViewById(R.id.my_orders_product_details_RelativeLayout)
            private val cellLayout: RelativeLayout = relativeLayout.findViewById(R.id.relative_myorder_cell)
            private val orderIdText: TextView = relativeLayout.findViewById(R.id.textview_orderId)
            private val orderDateText: TextView = relativeLayout.findViewById(R.id.textview_order_date)
            private val totalText: TextView = relativeLayout.findViewById(R.id.textview_order_total)
            private val itemCountText: TextView = relativeLayout.findViewById(R.id.textview_order_item)
            private val financialStatusText: TextView = relativeLayout.findViewById(R.id.textView_financialStatus)
            private val fulfillmentStatusText: TextView = relativeLayout.findViewById(R.id.textView_fulfillmentStatus)
            private val orderListLayout: LinearLayout = relativeLayout.findViewById(R.id.linearLayout_order_list)
            private val progressBarLayout: RelativeLayout = relativeLayout.findViewById(R.id.layout_order_progress_bar)
            private val nextItemImage: ImageView = relativeLayout.findViewById(R.id.my_order_next_item_imageView)

            init {
                // The status text is made visible only when plobalFunctions enables fulfillment
                // status, and alternative rows hide it again while binding.
                if (plobalFunctions.isOrderFulfillmentStatusShown()) {
                    fulfillmentStatusText.visibility = View.VISIBLE
                }
            }

            fun getItemView(): View {
                return itemView
            }

            fun getCellLayout(): RelativeLayout {
                return cellLayout
            }

            fun getOrderIdText(): TextView {
                return orderIdText
            }

            fun getTotalText(): TextView {
                return totalText
            }

            fun getOrderDateText(): TextView {
                return orderDateText
            }

            fun getItemCountText(): TextView {
                return itemCountText
            }

            fun getFulfillmentStatusText(): TextView {
                return fulfillmentStatusText
            }

            fun getNextItemImage(): ImageView {
                return nextItemImage
            }
        }

        /**
         * Footer with a progress indicator and an end-of-list text, toggled by onBindViewHolder.
         */
        inner class FooterViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
            private val progressBar: DotProgressBar = itemView.findViewById(R.id.home_screen_collections_popular_product_progress)
            private val endText: TextView = itemView.findViewById(R.id.home_screen_collections_popular_product_ends_textview)

            fun showProgress(position: Int, context: Context) {
                progressBar.visibility = View.VISIBLE
                endText.visibility = View.GONE
            }

            fun showEnd(position: Int, context: Context) {
                progressBar.visibility = View.GONE
                endText.visibility = View.VISIBLE
                // Online, the end text reads no_more_order on a white background. Offline, it
                // reads check_internet, so the same view doubles as the offline notice.
                if (checkNetworkStatus!!.isConnected()) {
                    endText.setBackgroundColor(ContextCompat.getColor(context, R.color.white_color))
                    endText.text = mContext.getString(R.string.no_more_order)
                } else {
                    endText.text = mContext.getString(R.string.check_internet)
                }
            }
        }
    }
}
