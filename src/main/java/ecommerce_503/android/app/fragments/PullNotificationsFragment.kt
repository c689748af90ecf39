/*
 * Shows a paginated list of pull notifications fetched through NotificationApi, and opens a
 * collection, product, web page or linked app feature when a row is tapped. onCreateView builds
 * the RecyclerView and adapter and requests the first page if the adapter is empty.
 * NotificationScrollListener reads isMainLoading and isMainLastPage and calls loadNextPage for
 * later pages. page_number is the paging cursor: it is empty for the first page, then holds the id
 * of the last loaded notification. errorCode, set by showMessageErrorScreen, decides what the
 * retry button does.
 */
package ecommerce_503.android.app.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.databinding.DataBindingUtil
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.recyclerview.widget.DividerItemDecoration
import ecommerce.privaza.shopify.network.notification.NotificationApi
import ecommerce_503.android.app.MainMenuTypeSeven
import ecommerce_503.android.app.R
import ecommerce_503.android.app.activities.MainActivityContainer
import ecommerce_503.android.app.activities.ProductActivity
import ecommerce_503.android.app.activities.ProductDetailsActivity
import ecommerce_503.android.app.adapters.NotificationListAdapter
import ecommerce_503.android.app.checkout.CrashReporter
import ecommerce_503.android.app.checkout.DataCallback
import ecommerce_503.android.app.checkout.PaginationScrollListener
import ecommerce_503.android.app.checkout.ShopHelper
import ecommerce_503.android.app.binding.FragmentPullNotificationsBinding
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.observers.DisposableObserver
import io.reactivex.schedulers.Schedulers
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.concurrent.TimeUnit
import org.json.JSONObject
import privaza.android.baselib.NotificationModel
import privaza.android.baselib.callback.ItemClickListener
import privaza.android.baselib.customView.PALinearLayoutManager
import privaza.android.baselib.model.CategoryModel
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.model.ProductModel
import privaza.android.baselib.prefs.AppConfig
import privaza.android.baselib.prefs.AppConfig2
import privaza.android.baselib.prefs.ErrorReportTask

class PullNotificationsFragment : PlobalBaseFragment() {

    private var fragmentPullNotificationsBinding: FragmentPullNotificationsBinding? = null
    private var fragmentCommunication: DataCallback? = null
    private var mainUtility: ShopHelper? = null
    /**
     * True while a fetch is in flight and reset on its result or error; the scroll listener reads
     * it so a second page request is not started on top of a running one.
     */
    internal var isMainLoading = false
    /**
     * Set once a fetch returns an empty page and never cleared in this class, so scroll paging
     * stops for the rest of this fragment's life.
     */
    internal var isMainLastPage = false
    /**
     * 2 is the idle value. showMessageErrorScreen stores -1 for no network, 0 for a server failure
     * and 1 for an empty list; the retry button leaves the screen on 1 and reloads on the other
     * codes.
     */
    private var errorCode = 2
    internal var notificationListAdapter: NotificationListAdapter? = null
    /**
     * Cursor sent to fetchNotifications. An empty string means the first page; after each
     * non-empty page it holds the notificationId of the adapter's last item.
     */
    private var page_number: String = ""
    /**
     * Becomes true after the first non-empty page, so onFragmentVisible knows there is loaded data
     * whose badge can be cleared.
     */
    private var isDataLoaded: Boolean = false
    private var isScreenVisible: Boolean = false
    /**
     * True when the host activity is MainActivityContainer or MainMenuTypeSeven. A feature_link
     * click also overwrites it, which changes both how redirectFeature navigates and what the
     * retry button does afterwards.
     */
    private var is_MainActivityContainer: Boolean = false
    /**
     * Holds every fetch subscription so onDestroy can drop pending results before they reach a
     * destroyed view.
     */
    private val notificationDisposables = CompositeDisposable()

    private fun getConfig() {}

    override fun onCreateView(
        mInflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        CrashReporter.logMessage(TAG + "onCreateView")
        fragmentPullNotificationsBinding = DataBindingUtil.inflate<FragmentPullNotificationsBinding>(
            mInflater,
            R.layout.fragment_pull_notifications,
            container,
            false
        )
        var mLayoutManager: PALinearLayoutManager? = null
        mLayoutManager = PALinearLayoutManager(fragmentActivity)
        val view = fragmentPullNotificationsBinding!!.root
        // The host activity must implement DataCallback, because this cast throws a
        // ClassCastException otherwise.
        fragmentCommunication = fragmentActivity as DataCallback
        mainUtility = ShopHelper.getInstance()
        fragmentPullNotificationsBinding!!.recyclerView.layoutManager = mLayoutManager
        fragmentPullNotificationsBinding!!.recyclerView.setHasFixedSize(true)
        val dividerItemDecoration = DividerItemDecoration(
            fragmentPullNotificationsBinding!!.recyclerView.context,
            DividerItemDecoration.VERTICAL
        )
        val mDivider = ContextCompat.getDrawable(fragmentActivity!!.baseContext, R.drawable.recylerview_gray_divider)
        // The divider drawable must resolve, since the non-null assertion throws if getDrawable
        // returns null.
        dividerItemDecoration.setDrawable(mDivider!!)
        fragmentPullNotificationsBinding!!.recyclerView.addItemDecoration(dividerItemDecoration)
        // Rows report their position, which is turned back into a model through the adapter; a
        // null model at that position is ignored.
        notificationListAdapter = NotificationListAdapter(
            fragmentActivity,
            ItemClickListener { view, position ->
                val notificationModel = notificationListAdapter!!.getNotification(position)
                if (notificationModel != null) {
                    notificationClicked(notificationModel)
                }
            })
        // Resets the cursor so that each newly created view starts from the first page.
        page_number = ""
        fragmentPullNotificationsBinding!!.recyclerView.adapter = notificationListAdapter
        // With an empty adapter the first page is requested. Otherwise the full-screen loader is
        // hidden and the existing rows are shown.
        if (notificationListAdapter!!.itemCount == 0) {
            loadNextPage()
        } else {
            if (fragmentPullNotificationsBinding!!.loadingView.visibility == View.VISIBLE) {
                fragmentPullNotificationsBinding!!.loadingView.visibility = View.GONE
            }
            fragmentPullNotificationsBinding!!.recyclerView.visibility = View.VISIBLE
        }
        fragmentPullNotificationsBinding!!.recyclerView.addOnScrollListener(
            NotificationScrollListener(
                mLayoutManager,
                this
            )
        )
        // Compares simple class names rather than types, so any host class with one of these two
        // names counts as a container.
        if (fragmentActivity!!.javaClass.simpleName == MainActivityContainer::class.java!!.simpleName || fragmentActivity!!.javaClass.simpleName == MainMenuTypeSeven::class.java!!.simpleName) {
            is_MainActivityContainer = true
        }

        fragmentPullNotificationsBinding!!.retryButton.setOnClickListener { view ->
            CrashReporter.logMessage(TAG + "error_screen_retry_btn")
            fragmentPullNotificationsBinding!!.errorView.visibility = View.GONE
            // With a network connection, errorCode 1 (empty list) leaves the screen: the activity
            // finishes when hosted in a container, otherwise the host is asked to switch to the
            // home tab. Any other code shows the loader and retries the fetch with the current
            // cursor.
            if (checkNetworkStatus.isNetworkAvailable()) {
                if (errorCode == 1) {
                    if (is_MainActivityContainer) {
                        fragmentActivity!!.finish()
                    } else {
                        fragmentCommunication!!.sendData(
                            fragmentActivity!!.getString(R.string.config_shop_home),
                            "change_tab_to_home"
                        )
                    }
                } else {
                    fragmentPullNotificationsBinding!!.loadingView.visibility = View.VISIBLE
                    loadNextPage()
                }
                // Restores the idle code so a stale error cannot steer the next tap.
                errorCode = 2
            } else {
                // Still offline, so the no-internet screen is shown again with code -1.
                errorCode = 2
                fragmentPullNotificationsBinding!!.loadingView.visibility = View.GONE
                showMessageErrorScreen(-1, getString(R.string.check_internet))
            }
            view.startAnimation(buttonClick!!)
        }
        plobalFunctions.setSourceScreen(
            getString(R.string.source_screen_pull_notifications),
            activity as Context?
        )
        return view
    }

    /**
     * Only logs the request code; any failure while logging is sent through ErrorReportTask.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        try {
            CrashReporter.logMessage(TAG + "onActivityResult-requestCode-" + requestCode)
        } catch (e: Exception) {
            ErrorReportTask(
                fragmentActivity, e, AppConfig2.appId,
                AppConfig2.appSecret, javaClass.simpleName
            ).execute()
        }

    }

    override fun onResume() {
        CrashReporter.logMessage(TAG + "onResume")
        super.onResume()
    }

    /**
     * Fetches one page for the current page_number. When offline, it shows the no-internet screen
     * if the list is empty, or else just removes the footer loader, without changing
     * isMainLoading.
     */
    fun loadNextPage() {
        if (checkNetworkStatus.isNetworkAvailable()) {
            isMainLoading = true
            if (page_number == null) {
                page_number = ""
            }
            val notificationApi = NotificationApi(fragmentActivity!!.applicationContext, "")
            // The request runs on the io scheduler and its results are delivered on the main
            // thread, where the adapter and binding views are changed.
            notificationDisposables.add(notificationApi.fetchNotifications(page_number).observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io()).subscribeWith(object : DisposableObserver<ArrayList<NotificationModel>>() {
                    override fun onNext(notificationModels: ArrayList<NotificationModel>) {
                        handleNotifications(notificationModels)
                    }

                    fun handleNotifications(notificationModels: ArrayList<NotificationModel>) {
                        // A non-empty cursor means a later page, so only the footer loader is
                        // removed. For the first page the full-screen loader is hidden instead.
                        if (!TextUtils.isEmpty(page_number)) {
                            notificationListAdapter!!.hideFooterLoader()
                        } else {
                            if (fragmentPullNotificationsBinding!!.loadingView.visibility == View.VISIBLE) {
                                fragmentPullNotificationsBinding!!.loadingView.visibility = View.GONE
                            }
                        }
                        if (notificationModels.size > 0) {
                            notificationListAdapter!!.addNotifications(notificationModels)
                            isDataLoaded = true
                            // The last adapter item after appending becomes the next cursor. For
                            // example, if a page ends with the id "n42", the next call is
                            // fetchNotifications("n42"). The id must be non-null, because of the
                            // assertion below.
                            val notificationId =
                                notificationListAdapter!!.getNotification(notificationListAdapter!!.itemCount - 1).notificationId
                            // The badge is cleared only after the first page, and only when the
                            // screen is visible or hosted in a container; otherwise
                            // onFragmentVisible clears it later.
                            if (TextUtils.isEmpty(page_number)) {
                                if (isScreenVisible || is_MainActivityContainer) {
                                    invalidateBadgeCount()
                                }
                            }
                            // the id of the last loaded notification is the cursor for the next page
                            page_number = notificationId!!
                        } else {
                            // An empty page ends paging. If rows already exist, a footer message
                            // is shown under them.
                            if (notificationListAdapter!!.itemCount > 0) {
                                notificationListAdapter!!.showFooterMessage()
                            }
                            isMainLastPage = true
                        }
                        isMainLoading = false
                        // If nothing was ever loaded, code 1 turns the error screen into an empty
                        // state with a continue-shopping button.
                        if (notificationListAdapter!!.itemCount > 0) {
                            fragmentPullNotificationsBinding!!.recyclerView.visibility = View.VISIBLE
                        } else {
                            showMessageErrorScreen(1, getString(R.string.no_notifications))
                        }
                    }

                    override fun onError(e: Throwable) {
                        // Returns early when the fragment is no longer attached, since getString
                        // and the binding need a live fragment.
                        if (!isAdded) return
                        isMainLoading = false
                        // With no rows, a full error screen is shown: code 0 if the network is up,
                        // meaning the server failed, or -1 if it is down. With rows, only the
                        // footer loader is removed so the list stays usable.
                        if (notificationListAdapter!!.itemCount == 0) {
                            if (checkNetworkStatus.isNetworkAvailable()) {
                                showMessageErrorScreen(0, getString(R.string.base_url_failure))
                            } else {
                                showMessageErrorScreen(-1, getString(R.string.check_internet))
                            }
                        } else {
                            notificationListAdapter!!.hideFooterLoader()
                        }
                    }

                    override fun onComplete() {

                    }


                }))
        } else {
            if (notificationListAdapter!!.itemCount == 0) {
                showMessageErrorScreen(-1, getString(R.string.check_internet))
            } else {
                notificationListAdapter!!.hideFooterLoader()
            }
        }
    }

    /**
     * Replaces the loader with the error view. Codes below 1 (-1 and 0) label the retry button
     * "try again" and hide the secondary button; code 1 and above label it "continue shopping" and
     * show the secondary button. An empty message keeps the previous text.
     */
    private fun showMessageErrorScreen(code: Int, message: String) {
        errorCode = code
        fragmentPullNotificationsBinding!!.loadingView.visibility = View.GONE
        fragmentPullNotificationsBinding!!.errorView.visibility = View.VISIBLE
        val errorString = message
        if (!TextUtils.isEmpty(errorString)) {
            fragmentPullNotificationsBinding!!.errorMessage.text = errorString
        }
        if (code < 1) {
            fragmentPullNotificationsBinding!!.retryButton.text = getString(R.string.tryagain)
            fragmentPullNotificationsBinding!!.secondaryButton.visibility = View.INVISIBLE
        } else {
            fragmentPullNotificationsBinding!!.secondaryButton.visibility = View.VISIBLE
            fragmentPullNotificationsBinding!!.retryButton.text = getString(R.string.continue_shopping)
        }
    }


    /**
     * To navigate to Product and Collection screens, to open external web page or a linked app feature
     * from the notification, based on the notification action string
     */
    private fun notificationClicked(notificationModel: NotificationModel) {
        // Notifications without an action type do nothing when tapped.
        if (!TextUtils.isEmpty(notificationModel.actionType)) {
            when (notificationModel.actionType) {
                "collections" -> {
                    val collectionIntent = Intent(fragmentActivity, ProductActivity::class.java)
                    // actionValue is used as the collection id. It is passed both as the "ID"
                    // extra and inside a CategoryModel with the notification title as the category
                    // name.
                    collectionIntent.putExtra("ID", notificationModel.actionValue)
                    collectionIntent.putExtra(getString(R.string.title), notificationModel.title)

                    val cat = CategoryModel()
                    cat.setCategory_id(notificationModel.actionValue)
                    cat.setCategory_name(notificationModel.title)
                    collectionIntent.putExtra(getString(R.string.categorymodel), cat as Parcelable)
                    startActivity(collectionIntent)
                }
                "products" -> {
                    val productIntent = Intent(fragmentActivity, ProductDetailsActivity::class.java)
                    // The product screen receives a ProductModel holding only the id and title
                    // under "TAG", with "ID" set to 0.
                    val product = ProductModel()
                    product.setProduct_id(notificationModel.actionValue)
                    product.setTitle(notificationModel.title)
                    productIntent.putExtra("TAG", product as Parcelable)
                    productIntent.putExtra("ID", 0)
                    startActivity(productIntent)
                }
                // This branch matches a string resource rather than a literal, so it depends on
                // that resource's value.
                getString(R.string.external_webview) -> openExternalBrowser(notificationModel.actionValue)
                "feature_link" -> if (!TextUtils.isEmpty(notificationModel.actionValue)) {
                    // The decoded link must be JSON with app_feature_id, feature_id and
                    // feature_name keys, because getString throws JSONException for a missing key
                    // and nothing here catches it.
                    val featureDetails = plobalFunctions.decodeFeatureLink(notificationModel.actionValue)
                    if (!TextUtils.isEmpty(featureDetails)) {
                        val feature_json: JSONObject
                        feature_json = JSONObject(featureDetails)
                        val app_feature_id = feature_json.getString("app_feature_id")
                        val feature_id = feature_json.getString("feature_id")
                        val feature_name = feature_json.getString("feature_name")
                        is_MainActivityContainer = plobalFunctions
                            .isContainerFeature(app_feature_id)
                        redirectFeature(feature_json, feature_id, app_feature_id, feature_name)
                    }
                }
                else -> {

                }
            }
        }
    }

    /**
     * Adds a container_id to the feature JSON when feature_id matches one of the config string
     * resources, compared without regard to case. For example, a feature_id equal to
     * config_shop_cart gets "2", and "31" maps to itself. Unmatched ids leave the JSON unchanged.
     * Any exception skips all remaining steps, including the event log.
     */
    fun redirectFeature(jsonObject: JSONObject, feature_id: String, app_feature_id: String, feature_name: String) {
        try {
            if (getString(R.string.config_shop_more).equals(feature_id, ignoreCase = true)) {
                jsonObject.put("container_id", "7")
            } else if (getString(R.string.config_shop_profile).equals(feature_id, ignoreCase = true)) {
                jsonObject.put("container_id", "5")
            } else if (getString(R.string.config_shop_cart).equals(feature_id, ignoreCase = true)) {
                jsonObject.put("container_id", "2")
            } else if (getString(R.string.config_shop_categories).equals(feature_id, ignoreCase = true)) {
                jsonObject.put("container_id", "CONTAINER_CATEGORY")
            } else if (getString(R.string.config_shop_home).equals(feature_id, ignoreCase = true)) {
                jsonObject.put("container_id", "8")
            } else if (getString(R.string.config_shop_image_gallery).equals(feature_id, ignoreCase = true)) {
                jsonObject.put("container_id", "CONTAINER_IMAGES_GRID")
            } else if ("31".equals(feature_id, ignoreCase = true)) {
                jsonObject.put("container_id", "31")
            }
            // Container features open a new MainActivityContainer with the app info, the feature
            // JSON and app_feature_id as extras. Other features are handed to the host through
            // sendDataByApp_feature_id with an empty ConfigModel.
            if (is_MainActivityContainer) {
                val featureDetails = Bundle()
                featureDetails.putString("app_details", mainUtility!!.buildAppInfo(fragmentActivity).toString())
                featureDetails.putString("feature_details", jsonObject.toString())
                featureDetails.putString("app_feature_id", app_feature_id)

                val launchIntent = Intent(fragmentActivity, MainActivityContainer::class.java)
                launchIntent.putExtras(featureDetails)

                fragmentActivity!!.startActivity(launchIntent)
            } else {
                val notificationModel = ConfigModel()
                fragmentCommunication!!.sendDataByApp_feature_id(app_feature_id, "more_page", notificationModel)
            }
            // The feature-linked event is logged for both navigation paths, with this screen as
            // the source.
            paEventLogger.sendFeatureLinkedEvent(
                fragmentActivity, app_feature_id, feature_name,
                getString(R.string.source_screen_pull_notifications)
            )
        } catch (e: Exception) {

        }

    }

    /**
     * Marks the screen visible. If data is already loaded, the badge is cleared now; otherwise the
     * first-page handler clears it because isScreenVisible is true by then.
     */
    fun onFragmentVisible() {
        isScreenVisible = true
        if (isDataLoaded) {
            invalidateBadgeCount()
        }
    }

    /**
     * Broadcasts an update only when the stored count was nonzero, after zeroing it. The visit
     * time is stored on every call.
     */
    fun invalidateBadgeCount() {
        if (AppConfig.pullNotificationCount != 0) {
            AppConfig.pullNotificationCount = 0
            val dashboardInvalidateIntent = Intent("pull_notifications_update_broadcast")
            LocalBroadcastManager.getInstance(fragmentActivity).sendBroadcast(dashboardInvalidateIntent)
        }
        val timeNow = Date()
        val c = Calendar.getInstance()
        c.time = timeNow
        // Stores the current time truncated to whole seconds under this key; for example, 5,250 ms
        // becomes 5.
        persistentStorage.putLong(
            "last_visited_notification_id",
            TimeUnit.MILLISECONDS.toSeconds(c.timeInMillis)
        )
    }

    override fun onDestroy() {
        // Disposes pending fetches before the view goes away, so no onNext or onError callback
        // reaches a destroyed binding.
        notificationDisposables.clear()
        super.onDestroy()
        isScreenVisible = false
    }

    /**
     * Connects the base pagination listener to the fragment's loading and last-page flags. It
     * keeps a reference to the fragment for as long as it stays attached to the RecyclerView.
     */
    class NotificationScrollListener(
        mLayoutManager: PALinearLayoutManager,
        private val fragment: PullNotificationsFragment
    ) : PaginationScrollListener(mLayoutManager) {

        override val isLastPage: Boolean
            get() = fragment.isMainLastPage

        override val isLoading: Boolean
            get() = fragment.isMainLoading

        /**
         * Shows the footer loader first, so that a later page's result, error or offline path has
         * a loader to remove.
         */
        override fun loadMore() {
            fragment.notificationListAdapter!!.showFooterLoader()
            fragment.loadNextPage()
        }
    }

    companion object {
        /**
         * Prefix for the CrashReporter log messages written by this fragment.
         */
        private val TAG = "PullNoti-"
        private val LOGIN_REQUEST = 201
        private val SUCCESS = 10
    }
}
