package ecommerce_503.android.app.fragments;

import android.Manifest;
import android.app.ActivityOptions;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.google.gson.Gson;
import com.viewpagerindicator.CirclePageIndicator;

import ecommerce.privaza.shopify.common.PAEventLogger;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.common.Utility;
import ecommerce.privaza.shopify.data.Utils;

import ecommerce_503.android.app.R;
import ecommerce_503.android.app.activities.BaseActivity;
import ecommerce_503.android.app.activities.LoginActivity;
import ecommerce_503.android.app.activities.MainActivityContainer;
import ecommerce_503.android.app.activities.ProductActivity;
import ecommerce_503.android.app.activities.ProductDetailsActivity;
import ecommerce_503.android.app.checkout.CrashReporter;
import ecommerce_503.android.app.checkout.DataCallback;
import ecommerce_503.android.app.checkout.ProductUtils;
import ecommerce_503.android.app.checkout.ShopHelper;
import ecommerce_503.android.app.vision.barcode.BarcodeCaptureActivity;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.ImageLoaderProvider;
import privaza.android.baselib.ImageResizeTransform;
import privaza.android.baselib.callback.TaskListener;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppConfig2;
import privaza.android.baselib.prefs.AppDataHandler;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.Logger;

/**
 * Home screen fragment; fields and helpers used here but not declared in this class, such as
 * fragmentActivity, persistentStorage, checkNetworkStatus, the preference read and write helpers,
 * myToast and the analytics helper, come from the superclass.
 */
public class HomeScreenFragment extends PlobalBaseFragment {

    /**
     * Prefix for every crash-log and Logger message written by this class, so home screen entries
     * can be picked out of the shared log.
     */
    private static final String TAG = "HomPg-";
    /**
     * Products shown in the grid; product index i sits at adapter position i + 1 because the
     * header takes position 0. Being static, the list survives a recreated fragment, and
     * onCreateView allocates it only when null, so every reader must expect it to hold items
     * before this instance has received any reply.
     */
    public static ArrayList<ProductModel> mProductListData;
    /**
     * Request code for wishlist changes; MessageHandler routes replies with what 10, the same
     * value, to _handleWishListResponse.
     */
    private static final int SUCCESS = 10;
    /**
     * Request code passed when the login screen is opened from a wishlist tap; onActivityResult
     * only logs the code it receives.
     */
    private static final int LOGIN_REQUEST = 201;
    /**
     * Tag value that the banner click handlers treat as "no banner"; the tags they actually set
     * are list indexes starting at 0.
     */
    private static final int INVALID_IMAGE_ID = -1;
    /**
     * Smart banners for the ViewPager strip. HomePagerAdapter reads this field on every call, so
     * replacing the list object, as displayCachedResponse does, is picked up the next time the
     * pager adapter is set.
     */
    public static ArrayList<BannerModel> mPageBanners;
    /**
     * Custom banners for the vertical collection list. imageClickListener uses each row's tag as
     * an index into this list, so it must keep the order populateImages used when it built the
     * rows.
     */
    public static ArrayList<BannerModel> mBanners;
    /**
     * Set once the first non-empty product page has been compared with and written to the product
     * cache; displayCachedResponse resets it so the next live first page is compared against the
     * cache again.
     */
    public static boolean is_first_product_response_stored = false;
    /**
     * Set by the first product reply of the process that carries items; together with
     * is_first_product_response_stored it selects the one reply that is checked against the stored
     * product JSON.
     */
    public static boolean is_first_product_response = false;
    /**
     * Applies pending changes when the user taps the new-updates bar: each part whose
     * AppDataHandler flag is set is rebuilt from the JSON that a reply handler already stored, its
     * flag is cleared, and once all parts are done the error screen is shown or hidden depending
     * on what is left.
     */
    View.OnClickListener new_updates_available_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CrashReporter.logMessage(TAG + "new_updates_available_click");
            tv_new_updates_available.setVisibility(View.GONE);
            if (AppDataHandler.isProductListChanged || AppDataHandler.isFeaturedChanged) {
                // _handleProductListResponse stored the new first page under this key before
                // raising the flag, so the grid is rebuilt from that fresh copy without waiting
                // for the network.
                String cached_products_json = getStringFromPref(getString(R.string.home_product_cached_list_json), "");
                ArrayList<ProductModel> cachedProducts = !TextUtils.isEmpty(cached_products_json)
                        ? utils.getProductsFromCache(cached_products_json, getString(R.string.source_screen_home)) : null;
                // Cleared so the rebuilt list counts as open for more pages;
                // popular_products_page_number was set from the same reply that stored this page,
                // so the next page request continues after it.
                AppDataHandler.isProductsEnd = false;
                // Cleared before the rebuild because displayProductList appends to whatever the
                // list already holds.
                mProductListData.clear();
                displayProductList(true, cachedProducts, "", popular_products_page_number);
                // An empty stored page leaves nothing to title, so the section heading and the
                // footer text are hidden.
                if (mProductListData.size() == 0) {
                    view_header_title.setVisibility(View.GONE);
                    tv_footer_title.setVisibility(View.GONE);
                }
                // Cleared only after the rebuild; callProductList refuses to request while either
                // flag is set, so clearing them here is what lets the next scroll load further
                // pages.
                AppDataHandler.isProductListChanged = false;
                AppDataHandler.isFeaturedChanged = false;
            }
            if (AppDataHandler.isSmartBannersChanged) {
                // An empty stored smart-banner JSON means the latest reply had none to show, so
                // the list is emptied and displaySmartBanners hides the strip.
                String smart_banner_json = getStringFromPref(getString(R.string.smart_banner_response), "");
                if (!TextUtils.isEmpty(smart_banner_json)) {
                    ArrayList<BannerModel> bannerModels = utils.getBannerModels(smart_banner_json);
                    mPageBanners.clear();
                    mPageBanners.addAll(bannerModels);
                } else {
                    mPageBanners.clear();
                }
                // With show true, displaySmartBanners draws the strip when the list has items and
                // otherwise hides it and clears the stored JSON.
                displaySmartBanners(true);
                AppDataHandler.isSmartBannersChanged = false;
            }
            if (AppDataHandler.isCustomBannersChanged) {
                // Same handling as the smart banners, but for the custom collection rows and their
                // own stored JSON.
                String custom_banner_json = getStringFromPref(getString(R.string.custom_banner_response), "");
                if (!TextUtils.isEmpty(custom_banner_json)) {
                    ArrayList<BannerModel> bannerModels = utils.getBannerModels(custom_banner_json);
                    mBanners.clear();
                    mBanners.addAll(bannerModels);
                } else {
                    mBanners.clear();
                }
                displayCustomBanners(true);
                AppDataHandler.isCustomBannersChanged = false;
            }
            // Any of the three lists may now be empty; the error screen appears only when all of
            // them are, and otherwise the grid is made visible.
            showErrorScreenIfRequired();
        }
    };
    /**
     * Adapter for the whole grid: the banner header, the product cells and the paging footer.
     */
    private ProductGridAdapter mProductListRecyclerDataAdapter;  // Product list data Adapter
    /**
     * Product index of the last wishlist tap; _handleWishListResponse adds one for the header to
     * refresh that row. It stays -1 until the first tap.
     */
    private int mWishListIconPosition = -1;  // Wish List Item Position
    private Button mBtnRetry;   // Error Sceen Retry Button
    private HomePagerAdapter mViewPagerAdapter;
    private CirclePageIndicator mIndicator;
    private ViewPager mViewPager;
    private LinearLayout mCollectionsLinearLayout;
    private TextView mTxtErrorMsg;
    private View mErrorView;
    /**
     * Keeps the offline toast from repeating on every scroll event near the end of the list; it is
     * reset whenever the user scrolls back away from the end.
     */
    boolean isNetErrorShown = false;
    /**
     * Page cursor sent as TAG with each product request and replaced by the TAG of each successful
     * reply; an empty value means the server starts from the first page. Being static, paging
     * resumes where a previous instance stopped.
     */
    public static String popular_products_page_number = "";
    private Utils utils;
    private RecyclerView rv_products;
    private DotProgressBar pb_main; // Data loading main progressbar
    private DotProgressBar pb_footer_recyclerview;
    private TextView tv_footer_title;
    private TextView tv_new_updates_available;
    private TextView tv_header_title_our_featured;
    private RelativeLayout view_header_title;
    private View no_more_product_divider;
    private RelativeLayout searchRelativeLayout;
    /**
     * Two-column grid manager; the scroll listener also asks it for the last visible position to
     * decide when to load more.
     */
    private GridLayoutManager grid_layout_manager;
    private ShopHelper utility;
    private AppDataHandler appDataHandler;
    /**
     * True while the grid shows products read from the preference cache rather than a live reply;
     * callProductList then sends SIZE 0 so the server does not offset the next page by the cached
     * item count.
     */
    private boolean is_cached_products_displayed = false;
    /**
     * Set when onCreateView sends the top banner request and cleared by
     * _handleCustomCollectionResponse; while set, sendRequest drops further type 2 requests and
     * showErrorScreenIfRequired does not treat an empty custom banner list as final.
     */
    private boolean is_top_baner_request_sent = false;
    /**
     * Non-cancelable dialog shown while a cart add, update or delete is in flight;
     * _handleAddToCartResponse dismisses it.
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * Width in pixels for product images in the square and vertical layouts; 240 unless the image
     * configuration supplies a positive value.
     */
    private int half_width_px;
    /**
     * Passed to AddToCartDialog; read from settings near the end of onCreateView and left true
     * when onCreateView returns early because updates are pending.
     */
    private boolean showOutOfStockProducts = true;

    private ImageConfigModel imageConfigModel;
    /**
     * Host activity seen through its DataCallback interface; cart replies call notifyDataChanged
     * on it after a successful change.
     */
    private DataCallback fragmentCommunication;
    /**
     * Dialog shown while full product details load before the add-to-cart options dialog can open.
     */
    private AlertDialog customProgressDialog;
    private PAEventLogger paEventLogger;
    private Utility shopifyUtility;

    /**
     * Public entry point that records a home screen-view analytics event through trackScreen.
     */
    public void callBackResume() {
        trackScreen();
    }

    /**
     * Builds the analytics payload entirely from string resources: a JSON object with the feature
     * name and action, plus a macro map holding the platform value, and hands both to the
     * analytics helper. Any exception, for example from getString on a detached fragment, is sent
     * to ErrorReportTask instead of propagating.
     */
    private void trackScreen() {
        try {
            JSONObject json = new JSONObject();
            String featureName = getString(R.string.tag_analytics_home);
            json.put(getString(R.string.tag_analytics_feature_name), featureName);
            json.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));

            HashMap<String, Object> macros = new HashMap<>();
            macros.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            plobalFunctions.logAnalyticsEvent(macros, json);
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, AppConfig.appDetails.getApp_id(),
                    "", getClass().getSimpleName()).execute();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds the views, restores state and starts loading. The order matters: the adapter, header
     * views, footer views and error views must all exist before displayCachedResponse,
     * displayCurrentState or any reply handler touches them.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        CrashReporter.logMessage(TAG + "onCreateView");
        getArguments();

        // Inflated without a parent, so the root's XML layout params are not resolved against the
        // container.
        View rootView = inflater.inflate(R.layout.home_screen_page, null);
        // The static lists are allocated only the first time; later instances reuse their
        // contents, which lets the screen reappear with its products and banners before any reply
        // arrives.
        if (mProductListData == null)
            mProductListData = new ArrayList<ProductModel>();
        if (mBanners == null)
            mBanners = new ArrayList<BannerModel>();
        if (mPageBanners == null)
            mPageBanners = new ArrayList<BannerModel>();
        tv_new_updates_available = (TextView) rootView.findViewById(R.id.home_new_updates_available);
        tv_new_updates_available.setOnClickListener(new_updates_available_click);
        paEventLogger = PAEventLogger.getInstance(fragmentActivity);
        // The custom progress dialog is created once and reused across onCreateView calls on the
        // same instance.
        if (customProgressDialog == null)
            customProgressDialog = ProductUtils.INSTANCE.createProgressDialog(fragmentActivity, getString(R.string.please_wait), getLayoutInflater());
        // The footer is inflated once and handed to the adapter as a fixed view; its progress bar,
        // end text and divider are driven directly by the paging code rather than through binding.
        View footerLayout = inflater.inflate(R.layout.home_page_footer, rv_products, false);
        pb_footer_recyclerview = (DotProgressBar) footerLayout.findViewById(R.id.home_screen_collections_popular_product_progress);
        tv_footer_title = (TextView) footerLayout.findViewById(R.id.home_screen_collections_popular_product_ends_textview);
        no_more_product_divider = footerLayout.findViewById(R.id.no_more_product_divider);
        mProgressDialog = new ProgressDialog(fragmentActivity);
        mProgressDialog.setCancelable(false);
        // The host activity must implement DataCallback; otherwise this cast throws
        // ClassCastException and the screen fails to build.
        fragmentCommunication = (DataCallback) fragmentActivity;
        rv_products = (RecyclerView) rootView.findViewById(R.id.home_screen_collections_popular_product_gridview);
        // Two columns per row; the span lookup set below makes the header and footer rows take
        // both columns.
        grid_layout_manager = new GridLayoutManager(getActivity(), 2);
        rv_products.setLayoutManager(grid_layout_manager);
        // Tells RecyclerView that its own size does not depend on the adapter contents, so item
        // changes do not trigger a full relayout of the grid.
        rv_products.setHasFixedSize(true);
        utils = new Utils(fragmentActivity);
        // Default image width used when no image configuration exists or its half width is zero or
        // negative.
        half_width_px = 240;
        if (AppConfig.appDetails.getImageConfigModel() != null) {
            imageConfigModel = AppConfig.appDetails.getImageConfigModel();
            if (imageConfigModel.getHalf_width_px() > 0)
                half_width_px = imageConfigModel.getHalf_width_px();
        }
        // A search bar is pinned above the grid only when the configured menu type is "7"; its
        // icon switches to a barcode image when the barcode scanner setting is on, and tapping it
        // runs onSearchClick.
        if (!TextUtils.isEmpty(AppConfig.appDetails.getMenu_type()) && (AppConfig.appDetails.getMenu_type().equalsIgnoreCase("7"))) {
            searchRelativeLayout = (RelativeLayout) rootView.findViewById(R.id.home_screen_collections_popular_product_searchView_relativeLayout);
            searchRelativeLayout.setVisibility(View.VISIBLE);
            searchRelativeLayout.setBackgroundColor(plobalFunctions.getThemeColor());
            searchRelativeLayout.bringToFront();
            ImageView iv_search = (ImageView) rootView.findViewById(R.id.home_screen_collections_popular_product_searchView_imageView);
            if (persistentStorage.getBoolean(getString(R.string.barcode_scanner), false)) {
                iv_search.setImageResource(R.drawable.barcode_search);
            }
            iv_search.setColorFilter(getResources().getColor(R.color.button_search_back));
            searchRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSearchClick();
                }
            });
        }
        // Drives paging: near the end of the list it asks for the next page, and elsewhere it
        // keeps the footer text in step with the network state and the end-of-list flag.
        rv_products.addOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Loads more once the last visible adapter position comes within three of the
                // product count. Example: 20 products occupy positions 1 to 20; when position 17
                // is visible, 17 + 3 = 20 >= 20 and a request may start.
                int lastVisibleItem = grid_layout_manager.findLastVisibleItemPosition();
                if (!mProductListData.isEmpty() && (lastVisibleItem + 3) >= mProductListData.size()) {
                    try {
                        // Nothing is requested while a page request is running or after the server
                        // reported the last page; callProductList repeats these checks and adds
                        // its own.
                        if (!AppDataHandler.isProductRequestRunning && !AppDataHandler.isProductsEnd) {
                            if (checkNetworkStatus.isConnected()) {
                                callProductList();
                            } else {
                                // Offline near the end: the footer spinner is hidden and the
                                // connection toast is shown once until the user scrolls away.
                                pb_footer_recyclerview.setVisibility(View.GONE);
                                if (!isNetErrorShown) {
                                    myToast(getString(R.string.check_internet));
                                    isNetErrorShown = true;
                                }
                            }
                        }
                    } catch (Exception e) {
                        new ErrorReportTask(fragmentActivity, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
                    }
                } else {
                    // Away from the end: the toast guard is reset; offline, the footer shows the
                    // end-error text unless some footer text is already visible, and online it
                    // shows the end-of-list text once the last page is known.
                    isNetErrorShown = false;
                    if (!checkNetworkStatus.isConnected()) {
                        pb_footer_recyclerview.setVisibility(View.GONE);
                        if (tv_footer_title.getVisibility() == View.GONE) {
                            displayTextOnFooter(R.string.popular_product_end_error);
                        }
                    } else if (AppDataHandler.isProductsEnd) {
                        displayTextOnFooter(R.string.product_list_end);
                    }
                }
            }
        });

        // The header view holds the banner pager, its indicator, the custom collection rows and
        // the section title; it is inflated once and reused by the adapter.
        View header = inflater.inflate(R.layout.home_page_header, rv_products, false);
        // hasHeader true makes every product holder look up its child views.
        mProductListRecyclerDataAdapter = new ProductGridAdapter(header, footerLayout, fragmentActivity, true);
        rv_products.setAdapter(mProductListRecyclerDataAdapter);
        tv_header_title_our_featured = (TextView) header.findViewById(R.id.home_screen_collections_popular_product_textview);
        mViewPager = (ViewPager) header.findViewById(R.id.pager);
        // Pager and indicator stay hidden until populateTopBanners has smart banners to show.
        mViewPager.setVisibility(View.GONE);
        mCollectionsLinearLayout = (LinearLayout) header.findViewById(R.id.home_screen_collections_LinearLayout);
        // The collection rows stay hidden until populateImages has custom banners to show.
        mCollectionsLinearLayout.setVisibility(View.GONE);
        view_header_title = (RelativeLayout) header.findViewById(R.id.home_screen_popularproducts_view);

        // The pager adapter reads mPageBanners on every call, so it never holds its own copy of
        // the banners.
        mViewPagerAdapter = new HomePagerAdapter(getActivity());
        utility = ShopHelper.getInstance();
        appDataHandler = AppDataHandler.getInstance(fragmentActivity);

        mIndicator = (CirclePageIndicator) header.findViewById(R.id.indicator);
        mIndicator.setVisibility(View.GONE);
        // Header and footer rows span the full width; every product cell takes one column.
        grid_layout_manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // The span count is 2, so header and footer each fill a row while product cells
                // sit two per row.
                return (mProductListRecyclerDataAdapter.isHeaderPosition(position) || mProductListRecyclerDataAdapter.isFooterPosition(position) ? grid_layout_manager.getSpanCount() : 1);
            }
        });
        mIndicator.setSnap(true);
        mIndicator.setFillColor(plobalFunctions.getThemeColor());
        mIndicator.setRadius(getResources().getDimension(R.dimen.top_margin_4));
        pb_main = (DotProgressBar) rootView.findViewById(R.id.home_screen_progressBar);

        mErrorView = rootView.findViewById(R.id.error_HomeScreen);
        mBtnRetry = (Button) rootView.findViewById(R.id.error_screen_retry_btn);
        mTxtErrorMsg = (TextView) rootView.findViewById(R.id.error_screen_description);

        sendRequest(11, null);
        sendRequest(38, null);
        // Retry on the error screen. Online, it shows the main spinner if nothing is on screen,
        // hides the error, requests banners and restarts products from the first page with an
        // empty TAG and SIZE 0. sendRequest drops the banner request while
        // is_top_baner_request_sent is still set. Offline, the error stays visible with the
        // connection message.
        mBtnRetry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashReporter.logMessage(TAG + "mBtnRetry-setOnClickListener");

                if (checkNetworkStatus.isConnected()) {
                    showMainProgressbarIfRequired();
                    mErrorView.setVisibility(View.GONE);
                    sendRequest(2, null);
                    appDataHandler.setDataLoaded(false);
                    Bundle bundlePR = new Bundle();
                    bundlePR.putString("TAG", "");
                    bundlePR.putInt("SIZE", 0);
                    sendRequest(18, bundlePR);
                } else {
                    mErrorView.setVisibility(View.VISIBLE);
                    mTxtErrorMsg.setText(getResources().getString(R.string.check_internet));
                }
                v.startAnimation(buttonClick);
            }
        });
        // Products that survived from an earlier instance need their section title again; the
        // title request carries the featured flag saved alongside the product cache.
        if (mProductListData != null && mProductListData.size() > 0) {
            Bundle data = new Bundle();
            data.putBoolean(getString(R.string.get_featured_title), getBooleanFromPref(getString(R.string.home_product_cached_list_is_featured), false));
            sendRequest(29, data);
        }
        // When any reply handler left unapplied changes, the updates bar is shown and the
        // in-memory lists are redrawn, and the method returns here, skipping the cache load, the
        // network requests and the settings read below.
        if (isNewUpdatesAvailable()) {
            tv_new_updates_available.setVisibility(View.VISIBLE);
            displaySmartBanners(true);
            displayCustomBanners(true);
            mProductListRecyclerDataAdapter.notifyDataSetChanged();
            rv_products.setVisibility(View.VISIBLE);
            return rootView;
        } else {
            // Otherwise the stored JSON is shown first, then the footer, spinner and error state,
            // and only after that, when online, are banners and products refreshed from the
            // network.
            displayCachedResponse();
            displayCurrentState();
            if (checkNetworkStatus.isConnected()) {
                // The flag is set after sendRequest, because sendRequest drops type 2 while it is
                // set; setting it first would block this very request.
                sendRequest(2, null);
                is_top_baner_request_sent = true;
                callProductList();
            }
        }
        shopifyUtility = Utility.getInstance(fragmentActivity);
        // Read after the views are built; AddToCartDialog uses it to decide whether out-of-stock
        // variants are offered.
        showOutOfStockProducts = shopifyUtility.showOutOfStockProducts(getString(R.string.show_out_of_stock_products_home));
        plobalFunctions.logScreenView(getString(R.string.tag_analytics_home), getActivity());

        return rootView;
    }

    /**
     * True when any reply handler has stored newer data that the user has not yet applied through
     * the updates bar.
     */
    private boolean isNewUpdatesAvailable() {
        CrashReporter.logMessage(TAG + "isNewUpdatesAvailable");
        return AppDataHandler.isProductListChanged || AppDataHandler.isFeaturedChanged
                || AppDataHandler.isSmartBannersChanged || AppDataHandler.isCustomBannersChanged;
    }

    /**
     * Only logs the request code, including LOGIN_REQUEST; the result and data are not used, and
     * an exception from logging is swallowed.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            CrashReporter.logMessage(TAG + "onActivityResult" + "-requestCode"
                    + requestCode);
        } catch (Exception e) {
        }
    }

    /**
     * A full re-bind makes every row read its wishlist icon and cart quantity from AppDataHandler
     * again, so those controls match the data handler's current state.
     */
    @Override
    public void onResume() {
        super.onResume();
        CrashReporter.logMessage(TAG + "onResume");
        mViewPager.setCurrentItem(mIndicator.a);

        if (mProductListRecyclerDataAdapter != null)
            mProductListRecyclerDataAdapter.notifyDataSetChanged();
    }

    /**
     * Adapter position 0 is the header view, positions 1 to n are the products (product index =
     * position - 1), and position n + 1 is the footer; with no products the footer sits at
     * position 1. The header and footer are single views supplied once and reused for their
     * holders.
     */
    public class ProductGridAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final int headerType = 1;
        private final int footerType = 1;
        private final View headerView;
        private final View footerView;
        private Picasso picasso;
        private final Context context;
        /**
         * The liked and not-liked icons are decoded once per adapter and reused for every wishlist
         * icon during binding.
         */
        private Bitmap likeBitmap = null;
        private Bitmap likeHoverBitmap = null;
        private AddToCartClickListener addToCartListener = null;
        private WishListClickListener wishListListener = null;
        private ShareClickListener shareListener = null;
        private boolean hasHeader = true;
        /**
         * Action configuration JSON read once from storage when the adapter is built; a later
         * change to the stored value takes effect only with a new adapter.
         */
        private String actionsJson;

        public ProductGridAdapter(View headerView, View footerView, Context context, boolean hasHeader) {

            this.context = context;
            // The header is required because position 0 is always reported as the header.
            if (headerView == null)
                throw new IllegalArgumentException("header may not be null");

            this.headerView = headerView;
            this.footerView = footerView;
            this.hasHeader = hasHeader;
            picasso = ImageLoaderProvider.get(context);
            likeBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon);
            likeHoverBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon_hover);
            wishListListener = new WishListClickListener();
            addToCartListener = new AddToCartClickListener(true);
            shareListener = new ShareClickListener();
            actionsJson = persistentStorage.getString(getString(R.string.product_actions_home), "");
        }

        /**
         * Position 0 is always the header, whether or not products are loaded.
         */
        public boolean isHeaderPosition(int position) {
            return position == 0;
        }

        /**
         * The footer follows the last product. Example: with 5 products at positions 1 to 5 the
         * footer is position 6; with none it is position 1.
         */
        public boolean isFooterPosition(int position) {
            if (mProductListData != null && mProductListData.size() > 0) {
                return position == mProductListData.size() + 1;
            } else {
                return position == 1;
            }
        }

        /**
         * View type 0 is the header, 2 the footer and 1 a product cell; onCreateViewHolder
         * switches on these same values.
         */
        @Override
        public int getItemViewType(int position) {
            if (isHeaderPosition(position)) {
                return 0;
            } else if (isFooterPosition(position)) {
                return 2;
            }
            return 1;
        }

        /**
         * For product cells, the item layout and image size come from the image configuration.
         * "square" uses half_width_px as width and that minus 2.5 item margins as height;
         * "vertical" uses 1.5 times the width minus the same margin; any other type, or no
         * configuration, uses the default layout with w and h left at -1 so the XML size is kept.
         * Example with width 240 and an 8 px margin: square 240 by 220, vertical 240 by 340.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup arg0, int arg1) {
            View view;
            switch (arg1) {
                case 0: {
                    return new HeaderViewHolder(headerView);
                }
                case 1: {
                    int height = -1, width = -1;
                    if (imageConfigModel != null) {
                        switch (imageConfigModel.getImage_view_type()) {
                            case "square":
                                width = half_width_px;
                                height = width - (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);
                                view = LayoutInflater.from(arg0.getContext()).inflate(R.layout.product_grid_item_1, null);
                                break;
                            case "vertical":
                                width = half_width_px;
                                height = (int) (width * 1.5) - (int) (getResources().getDimension(R.dimen.item_margin) * 2.5);
                                view = LayoutInflater.from(arg0.getContext()).inflate(R.layout.product_grid_item_1, null);
                                break;
                            default:
                                view = LayoutInflater.from(arg0.getContext()).inflate(R.layout.product_grid_item, null);

                        }
                    } else {
                        view = LayoutInflater.from(arg0.getContext()).inflate(R.layout.product_grid_item, null);
                    }
                    return new ProductViewHolder(view, width, height);
                }
                case 2: {
                    return new FooterViewHolder(footerView);
                }
                default: {
                    return null;
                }
            }
        }

        /**
         * Only product cells are bound here; the header and footer are changed directly by the
         * fragment through their view fields.
         */
        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int pos) {

            if (holder.getItemViewType() == 1) {

                // Shifts past the header, so adapter position 1 maps to product index 0.
                int itemPos = pos - 1;
                ProductViewHolder gridItemHolder = (ProductViewHolder) holder;

                final ProductModel item = mProductListData.get(itemPos);

                // Out-of-stock products are faded to half opacity with a label; the else branch
                // resets both because holders are recycled between products.
                if (item.isOutOfStock()) {
                    gridItemHolder.productImage.setAlpha(0.5f);
                    gridItemHolder.outOfStockText.setVisibility(View.VISIBLE);
                } else {
                    gridItemHolder.productImage.setAlpha(1f);
                    gridItemHolder.outOfStockText.setVisibility(View.GONE);
                }

                // Titles may carry HTML markup; an empty title is cleared so a recycled cell does
                // not keep the previous product's text.
                if (!TextUtils.isEmpty(item.getTitle())) {
                    gridItemHolder.titleText.setText(Html.fromHtml(item.getTitle()));
                } else {
                    gridItemHolder.titleText.setText("");
                }
                // Keeps the wish icon drawn above the product image in the cell's layout order.
                gridItemHolder.wishIcon.bringToFront();
                // Starts the image load; loadImage hides the cell's progress bar on success or
                // failure.
                loadImage(picasso, gridItemHolder.productImage, gridItemHolder.imageProgressBar, item.getImageInfo());

                try {
                    // Action views are rebuilt on every bind because holders are recycled and each
                    // product's wishlist and cart state differs.
                    gridItemHolder.actionLayout.removeAllViews();
                    // Each array entry has a "type", compared with the action string resources,
                    // and a "layout_id" that selects the presentation.
                    if (!TextUtils.isEmpty(actionsJson)) {
                        JSONArray actionArray = new JSONArray(actionsJson);
                        LayoutInflater layoutInflater = getLayoutInflater();
                        for (int i = 0; i < actionArray.length(); i++) {
                            JSONObject action_object = actionArray.getJSONObject(i);
                            String action_id = action_object.getString("type");
                            String layout_id = action_object.getString("layout_id");
                            // layout_id "1" adds one icon button per entry; any other value
                            // replaces the whole action row with a quantity stepper.
                            if (layout_id.equals("1")) {
                                boolean show = false;
                                View view = layoutInflater.inflate(R.layout.product_action_item, null);
                                final ImageView imageView = (ImageView) view.findViewById(R.id.product_action_item_imgView);
                                if (action_id.equals(getString(R.string.product_action_fav))) {
                                    show = true;
                                    // Starts as "unlike"; onWishClick flips the icon and this tag
                                    // based on its current value.
                                    imageView.setTag("unlike");
                                    // Without the login requirement, the icon follows the wishlist
                                    // index: -1 means not saved (plain icon, tag "unlike"),
                                    // anything else means saved (hover icon, tag "like"). If a
                                    // bitmap failed to decode, the fallback drawable and "unlike"
                                    // are used instead.
                                    if (!AppConfig.Flags.wishlistNeedsLogin) {
                                        int pos1 = appDataHandler.getWishListIndex(item);
                                        Bitmap bmptoDisplay = (pos1 == -1) ? likeBitmap : likeHoverBitmap;
                                        if (bmptoDisplay != null) {
                                            imageView.setImageBitmap(bmptoDisplay);
                                            imageView.setTag(pos1 == -1 ? "unlike" : "like");
                                        } else {
                                            imageView.setImageResource(R.drawable.fav);
                                            imageView.setTag("unlike");
                                        }
                                        view.setOnClickListener(new View.OnClickListener() {
                                            @Override
                                            public void onClick(View v) {
                                                onWishClick(itemPos, imageView);
                                            }
                                        });
                                    } else {
                                        // With the login requirement, the same icon logic applies
                                        // only when online and a customer is signed in; signed
                                        // out, the tap opens the login screen. Offline, a toast is
                                        // shown during binding and no click handler is attached.
                                        if (checkNetworkStatus.isConnected()) {
                                            Utility utility = Utility.getInstance(context);
                                            if (utility.IsUserLoggedIn()
                                                    && SDKUtility.getCustomer() != null) {
                                                int pos1 = appDataHandler.getWishListIndex(item);
                                                Bitmap bmptoDisplay = (pos1 == -1) ? likeBitmap : likeHoverBitmap;
                                                if (bmptoDisplay != null) {
                                                    imageView.setImageBitmap(bmptoDisplay);
                                                    imageView.setTag(pos1 == -1 ? "unlike" : "like");
                                                } else {
                                                    imageView.setImageResource(R.drawable.fav);
                                                    imageView.setTag("unlike");
                                                }
                                                view.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        onWishClick(itemPos, imageView);
                                                    }
                                                });
                                            } else {
                                                // When the wishlist needs login and the user is
                                                // signed out, tapping the icon opens the login
                                                // screen.
                                                view.setOnClickListener(new View.OnClickListener() {
                                                    @Override
                                                    public void onClick(View v) {
                                                        // The login screen is told this is not a guest login
                                                        // and is started for a result with LOGIN_REQUEST.
                                                        Intent loginIntent = new Intent(fragmentActivity, LoginActivity.class);
                                                        loginIntent.putExtra("is_guest_login", false);
                                                        loginIntent.putExtra("isFromPlaceOrder", true);
                                                        loginIntent.putExtra(
                                                                getString(R.string.tag_analytics_macro_source_screen),
                                                                getString(R.string.tag_source_screen_my_profile));
                                                        startActivityForResult(loginIntent, LOGIN_REQUEST);
                                                        fragmentActivity
                                                                .overridePendingTransition(
                                                                        R.anim.shopify_right_in,
                                                                        R.anim.shopify_left_out);
                                                    }
                                                });
                                            }
                                        } else {
                                            myToast(getString(R.string.internet_unavailble));
                                        }
                                    }
                                } else if (action_id.equals(getString(R.string.product_action_share))) {
                                    // The shared share listener reads the product index from the
                                    // tag set on this view below.
                                    show = true;
                                    imageView.setImageResource(R.drawable.share);
                                    view.setOnClickListener(shareListener);
                                } else if (action_id.equals(getString(R.string.product_action_addtocart))) {
                                    // The shared add-to-cart listener uses option summaries, so
                                    // products with options open the options dialog instead of a
                                    // direct add.
                                    show = true;
                                    imageView.setImageResource(R.drawable.add_to_cart_icon_listing);
                                    view.setOnClickListener(addToCartListener);
                                }
                                // The divider after the last configured action is hidden; the
                                // check uses the array length, so a trailing entry of an unknown
                                // type still counts as last.
                                if (actionArray.length() - 1 == i) {
                                    TextView divider = (TextView) view.findViewById(R.id.product_action_item_divider);
                                    divider.setVisibility(View.GONE);
                                }
                                // Every listener on this view reads the product index from this
                                // tag.
                                view.setTag(itemPos);
                                // Entries whose type matches no known action inflate a view but it
                                // is not added.
                                if (show)
                                    gridItemHolder.actionLayout.addView(view);
                            } else {
                                // The stepper replaces the row, so any icons added for earlier
                                // entries are removed here.
                                gridItemHolder.actionLayout.removeAllViews();
                                // The stepper starts from the quantity AppDataHandler reports for
                                // this product in the cart.
                                int cartQuantity = appDataHandler.getCartQuantity(item, 0);
                                final View inflate = layoutInflater.inflate(R.layout.product_action_grid_addtocart_layout_2, null);
                                final ImageView total_quantity_plus = inflate.findViewById(R.id.product_item_addtocart_plus);
                                final ImageView total_quantity_minus = inflate.findViewById(R.id.product_item_addtocart_minus);
                                final TextView total_quantity = inflate.findViewById(R.id.product_item_addtocart_total_quantity);
                                total_quantity_plus.setTag(itemPos);
                                total_quantity_minus.setTag(itemPos);
                                total_quantity.setText(String.valueOf(cartQuantity));
                                // The plus button uses AddToCartClickListener with useDefaultTitle
                                // false, which skips the options dialog and adds one unit of the
                                // first variant.
                                total_quantity_plus.setOnClickListener(new AddToCartClickListener(false));
                                // An empty listener makes the action row clickable, so taps
                                // between the buttons are consumed there and do not reach the
                                // cell's own listener that opens the product page.
                                gridItemHolder.actionLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                    }
                                });
                                // Does nothing when the shown quantity is "0". Otherwise it
                                // subtracts one: a result above zero sends an update with the new
                                // quantity in ID, and zero sends a delete carrying the current
                                // cart quantity. Example: shown 3 becomes an update to 2, shown 1
                                // becomes a delete. Both target the first variant and reply to
                                // _handleAddToCartResponse.
                                total_quantity_minus.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        CrashReporter.logMessage(TAG + "product_action_LinearLayout-removeCartLayout");
                                        try {
                                            if (!(total_quantity.getText().toString().equals("0"))) {
                                                Integer position = (Integer) view.getTag();
                                                if (position != null) {
                                                    if (checkNetworkStatus.isConnected()) {
                                                        int quantity = Integer.parseInt(total_quantity.getText().toString()) - 1;
                                                        if (mProductListData != null && mProductListData.size() > 0) {
                                                            ProductModel product = mProductListData.get(position);
                                                            mProgressDialog.setMessage(getResources().getString(R.string.please_wait));
                                                            mProgressDialog.show();
                                                            ShoppingCartItem shoppingCartItem = new ShoppingCartItem();
                                                            shoppingCartItem.setProduct(product);
                                                            shoppingCartItem.setQuantity(quantity);
                                                            shoppingCartItem.setVariantIndex(0);
                                                            // Cart requests from the grid always use the first
                                                            // variant of the product.
                                                            shoppingCartItem.setVariant_id(((Variant) product.getVariantList().get(0)).getVariants_Id());

                                                            Bundle data = new Bundle();
                                                            if (quantity > 0) {
                                                                data.putString("TAG", getString(R.string.tag_update));
                                                                data.putInt("ID", quantity);
                                                            } else {
                                                                data.putString("TAG", getString(R.string.delete));
                                                                shoppingCartItem.setQuantity(appDataHandler.getCartQuantity(product, 0));
                                                            }
                                                            data.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                                                            data.putParcelable(getString(R.string.cart_item), shoppingCartItem);
                                                            // Adds one for the header so
                                                            // _handleAddToCartResponse can refresh the adapter
                                                            // row directly.
                                                            data.putInt("product_position", position + 1);
                                                            sendRequest(9, data);
                                                        }
                                                    } else {
                                                        myToast(getResources().getString(R.string.internet_unavailble));
                                                    }
                                                }
                                            }
                                        } catch (Exception e) {
                                            // The blocking dialog is dismissed on failure so the
                                            // screen does not stay locked.
                                            if (mProgressDialog.isShowing())
                                                mProgressDialog.dismiss();
                                            new ErrorReportTask(fragmentActivity, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
                                        }
                                    }
                                });
                                gridItemHolder.actionLayout.addView(inflate);
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // The compare-at price is always drawn struck through; whether it shows is decided
                // below.
                gridItemHolder.mrpText.setPaintFlags(gridItemHolder.mrpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                try {
                    // Prices and stickers come from the first variant; products without variants
                    // keep whatever the recycled cell showed.
                    if (item.getVariantList() != null && item.getVariantList().size() > 0) {
                        Variant variant = (Variant) item.getVariantList().get(0);
                        show_option(gridItemHolder.stickerLayout, gridItemHolder.stickerImage, gridItemHolder.stickerTitle, variant, item, gridItemHolder.productImage, gridItemHolder.stickerProgress);
                        float original_price = variant.getOriginal_price();
                        float price = variant.getPrice();
                        // The compare-at price is shown only when it is positive.
                        if (original_price > 0) {
                            gridItemHolder.mrpText.setVisibility(View.VISIBLE);
                            gridItemHolder.mrpText.setText(plobalFunctions.formatPrice(String.valueOf(original_price), "product.compare_at_price"));
                        } else {
                            gridItemHolder.mrpText.setVisibility(View.GONE);
                        }

                        gridItemHolder.discountedPriceText.setText(plobalFunctions.formatPrice(String.valueOf(price), "product.price"));
                        float total_discount = variant.getTotal_discount();
                        // A positive total discount shows the percent-off label; otherwise the
                        // compare-at price is hidden and the discount label set to INVISIBLE,
                        // which keeps its space so the cell height stays the same.
                        if (total_discount > 0) {
                            String discount = plobalFunctions.formatDiscount(String.valueOf(total_discount));
                            gridItemHolder.discountText.setVisibility(View.VISIBLE);
                            gridItemHolder.discountText.setText(String.format(getString(R.string.msg_percentage_off), discount));
                        } else {
                            gridItemHolder.mrpText.setVisibility(View.GONE);
                            gridItemHolder.discountText.setVisibility(View.INVISIBLE);
                        }
                    }
                } catch (Exception e) {
                    new ErrorReportTask(fragmentActivity, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
                }

                // Tapping the cell opens the product details screen with the product passed as a
                // Parcelable under "TAG".
                gridItemHolder.rootView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        CrashReporter.logMessage(TAG + "gridItemHolder-setOnClickListener"
                                + "-id-" + item.getProduct_id());
                        Intent gotoProductDetailsPage = new Intent(context, ProductDetailsActivity.class);

                        gotoProductDetailsPage.putExtra("TAG", (Parcelable) item);
                        gotoProductDetailsPage.putExtra("ID", 0);
                        // The details screen scales up from the tapped cell's bounds.
                        ActivityOptions options = ActivityOptions.makeScaleUpAnimation(v, 0, 0, v.getWidth(), v.getHeight());
                        context.startActivity(gotoProductDetailsPage, options.toBundle());
                    }
                });

                // The holder remembers its product index and is stored as the cell's tag for later
                // lookups.
                gridItemHolder.position = itemPos;
                gridItemHolder.rootView.setTag(gridItemHolder);

            }
        }

        /**
         * Products plus one header and one footer; with no products the count is 2 so the banners
         * in the header and the footer text still show.
         */
        @Override
        public int getItemCount() {
            if (mProductListData != null && mProductListData.size() > 0) {
                return mProductListData.size() + 1 + 1;
            } else {
                return 2;
            }
        }

        /**
         * Sends a wishlist request (code 10) for the product at index and flips the icon and its
         * tag right away, before the reply arrives. mWishListIconPosition is saved so
         * _handleWishListResponse can refresh that row. With the login requirement it needs a
         * connection and a signed-in customer; otherwise it opens the login screen or shows a
         * toast.
         */
        public void onWishClick(int index, ImageView view) {

            mWishListIconPosition = index;

            final ProductModel proDetails = (ProductModel) mProductListData.get(mWishListIconPosition);
            CrashReporter.logMessage(TAG + "product_action_LinearLayout-WishListClickListener"
                    + "-id-" + proDetails.getProduct_id());
            if (!AppConfig.Flags.wishlistNeedsLogin) {
                Bundle data = new Bundle();
                data.putString("TAG", getString(R.string.add));
                data.putParcelable(getString(R.string.wish_list), proDetails);
                data.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                // Finds the product option named Color, in any case, and takes the value at the
                // same index from the first variant's options. Example: options [Size, Color] with
                // variant values [M, Red] put "Red" under "Color"; the loop stops at the first
                // match.
                for (int j = 0; j < proDetails.getOptionList().size(); j++) {
                    if (((ProductOptions) proDetails.getOptionList().get(j)).getName().equalsIgnoreCase("Color")) {
                        String name = ((ProductOptions) ((Variant) proDetails.getVariantList().get(0)).getOptionList().get(j)).getName();
                        if (!TextUtils.isEmpty(name))
                            data.putString("Color", name);
                        break;
                    }
                }
                // Identifies the wishlist entry by the first variant's id.
                data.putString("id", ((Variant) proDetails.getVariantList().get(0)).getVariants_Id());
                sendRequest(SUCCESS, data);
                // The icon and toast follow the tag set during binding: "unlike" becomes "like"
                // with the hover icon, and any other tag becomes "unlike".
                if (view.getTag().toString().equalsIgnoreCase("unlike")) {
                    view.setTag("like");
                    view.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon_hover));
                    myToast(getResources().getString(R.string.adding_to_wishlist));
                } else {
                    view.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon));
                    view.setTag("unlike");
                    myToast(getResources().getString(R.string.remove_from_wishlist));
                }
            } else {
                if (checkNetworkStatus.isConnected()) {

                    Utility utility = Utility.getInstance(fragmentActivity);
                    if (utility.IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                        Bundle data = new Bundle();
                        data.putString("TAG", getString(R.string.add));
                        data.putParcelable(getString(R.string.wish_list), proDetails);
                        data.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                        for (int j = 0; j < proDetails.getOptionList().size(); j++) {
                            if (((ProductOptions) proDetails.getOptionList().get(j)).getName().equalsIgnoreCase("Color")) {
                                String name = ((ProductOptions) ((Variant) proDetails.getVariantList().get(0)).getOptionList().get(j)).getName();
                                if (!TextUtils.isEmpty(name))
                                    data.putString("Color", name);
                                break;
                            }
                        }
                        sendRequest(SUCCESS, data);
                        if (view.getTag().toString().equalsIgnoreCase("unlike")) {
                            view.setTag("like");
                            view.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon_hover));
                            myToast(getResources().getString(R.string.adding_to_wishlist));
                        } else {
                            view.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon));
                            view.setTag("unlike");
                            myToast(getResources().getString(R.string.remove_from_wishlist));
                        }
                    } else {
                        // Signed out with the login requirement: opens the login screen for a
                        // result instead of sending a request.
                        Intent loginIntent = new Intent(fragmentActivity, LoginActivity.class);
                        loginIntent.putExtra("is_guest_login", false);
                        loginIntent.putExtra("isFromPlaceOrder", true);
                        loginIntent.putExtra(
                                getString(R.string.tag_analytics_macro_source_screen),
                                getString(R.string.tag_analytics_home));
                        startActivityForResult(loginIntent, LOGIN_REQUEST);
                        fragmentActivity
                                .overridePendingTransition(
                                        R.anim.shopify_right_in,
                                        R.anim.shopify_left_out);
                    }
                } else {
                    myToast(getString(R.string.internet_unavailble));
                }
            }
        }

        /**
         * Sends the same wishlist request as onWishClick, but takes the product index from the
         * clicked view's tag and leaves the icon as it is.
         */
        class WishListClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                // The tag must be an Integer product index; the cast fails for any other tag.
                mWishListIconPosition = (Integer) v.getTag();
                final ProductModel proDetails = (ProductModel) mProductListData.get(mWishListIconPosition);
                CrashReporter.logMessage(TAG + "product_action_LinearLayout-WishListClickListener"
                        + "-id-" + proDetails.getProduct_id());
                if (!AppConfig.Flags.wishlistNeedsLogin) {
                    Bundle data = new Bundle();
                    data.putString("TAG", getString(R.string.add));
                    data.putParcelable(getString(R.string.wish_list), proDetails);
                    data.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                    for (int j = 0; j < proDetails.getOptionList().size(); j++) {
                        if (((ProductOptions) proDetails.getOptionList().get(j)).getName().equalsIgnoreCase("Color")) {
                            String name = ((ProductOptions) ((Variant) proDetails.getVariantList().get(0)).getOptionList().get(j)).getName();
                            if (!TextUtils.isEmpty(name))
                                data.putString("Color", name);
                            break;
                        }
                    }
                    data.putString("id", ((Variant) proDetails.getVariantList().get(0)).getVariants_Id());
                    sendRequest(SUCCESS, data);
                } else {
                    if (checkNetworkStatus.isConnected()) {

                        Utility utility = Utility.getInstance(fragmentActivity);
                        if (utility.IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                            Bundle data = new Bundle();
                            data.putString("TAG", getString(R.string.add));
                            data.putParcelable(getString(R.string.wish_list), proDetails);
                            data.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                            for (int j = 0; j < proDetails.getOptionList().size(); j++) {
                                if (((ProductOptions) proDetails.getOptionList().get(j)).getName().equalsIgnoreCase("Color")) {
                                    String name = ((ProductOptions) ((Variant) proDetails.getVariantList().get(0)).getOptionList().get(j)).getName();
                                    if (!TextUtils.isEmpty(name))
                                        data.putString("Color", name);
                                    break;
                                }
                            }
                            data.putString("id", ((Variant) proDetails.getVariantList().get(0)).getVariants_Id());
                            sendRequest(SUCCESS, data);
                        } else {
                            Intent loginIntent = new Intent(fragmentActivity, LoginActivity.class);
                            loginIntent.putExtra("is_guest_login", false);
                            loginIntent.putExtra("isFromPlaceOrder", true);
                            loginIntent.putExtra(
                                    getString(R.string.tag_analytics_macro_source_screen),
                                    getString(R.string.tag_analytics_home));
                            startActivityForResult(loginIntent, LOGIN_REQUEST);
                            fragmentActivity
                                    .overridePendingTransition(
                                            R.anim.shopify_right_in,
                                            R.anim.shopify_left_out);
                        }
                    } else {
                        myToast(getString(R.string.internet_unavailble));
                    }
                }
            }
        }

        /**
         * Shares the product whose index is stored in the clicked view's tag; any failure, such as
         * a missing tag, goes to ErrorReportTask.
         */
        private class ShareClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                try {
                    int position = (int) v.getTag();
                    ProductModel data = (ProductModel) mProductListData.get(position);
                    CrashReporter.logMessage(TAG + "product_action_LinearLayout-ShareProductClickListener"
                            + "-id-" + data.getProduct_id());
                    ProductUtils.INSTANCE.shareProduct(fragmentActivity, data, getString(R.string.tag_analytics_home));
                } catch (Exception e) {
                    new ErrorReportTask(fragmentActivity, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
                }
            }
        }

        /**
         * Adds a product to the cart: a direct add of one unit when no option choice is needed,
         * otherwise the options dialog, loading full product details first when they are missing.
         */
        private class AddToCartClickListener implements View.OnClickListener {

            /**
             * When false, the option summary is replaced by the default-title string, which forces
             * the direct add of one unit.
             */
            boolean useDefaultTitle = false;

            public AddToCartClickListener(boolean use_default_title) {
                useDefaultTitle = use_default_title;
            }

            @Override
            public void onClick(View v) {

                // The product index comes from the view's tag; a view without a tag is ignored.
                final Integer position = (Integer) v.getTag();

                if (position != null) {
                    if (checkNetworkStatus.isConnected()) {

                        if (mProductListData != null && mProductListData.size() > 0) {

                            final ProductModel product = mProductListData.get(position);
                            CrashReporter.logMessage(TAG + "product_action_LinearLayout-AddToCartClickListener"
                                    + "-id-" + product.getProduct_id());
                            String strDefaultTitle = "";
                            // Builds one summary line per option from the first variant, pairing
                            // the k-th product option name with the k-th variant value, for
                            // example "\nSize : M\nColor : Red".
                            if (product.getVariantList() != null && product.getVariantList().size() > 0) {

                                Variant variant = (Variant) product.getVariantList().get(0);

                                ArrayList<ProductOptions> arrlstOptionsName = product.getOptionList();
                                ArrayList<ProductOptions> arrlstOptionValue = variant.getOptionList();

                                if (arrlstOptionValue != null && arrlstOptionsName != null && arrlstOptionValue.size() > 0 && arrlstOptionsName.size() > 0) {
                                    for (int k = 0; k < arrlstOptionValue.size(); k++) {
                                        strDefaultTitle += "\n" + arrlstOptionsName.get(k).getName() + " : " + arrlstOptionValue.get(k).getName();
                                    }
                                }
                            }

                            // A direct add happens only when the text contains the default-title
                            // string: always when useDefaultTitle is false, and otherwise only
                            // when the built summary includes it. The add is one unit of the first
                            // variant, with product_position set to index + 1 for the adapter row.
                            strDefaultTitle = (useDefaultTitle) ? strDefaultTitle
                                    : getResources().getString(R.string.default_title_value);
                            if (strDefaultTitle.contains(getResources().getString(R.string.default_title_value))) {
                                mProgressDialog.setMessage(getResources().getString(R.string.please_wait));
                                mProgressDialog.show();
                                ShoppingCartItem shoppingCartItem = new ShoppingCartItem();
                                shoppingCartItem.setProduct(product);
                                shoppingCartItem.setQuantity(1);
                                shoppingCartItem.setVariantIndex(0);
                                shoppingCartItem.setVariant_id(((Variant) product.getVariantList().get(0)).getVariants_Id());

                                Bundle data = new Bundle();
                                data.putString("TAG", getString(R.string.add));
                                data.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                                data.putParcelable(getString(R.string.cart_item), shoppingCartItem);
                                data.putInt("product_position", position + 1);
                                sendRequest(9, data);
                            } else {
                                // Otherwise the options dialog is needed. When full details are
                                // missing they are loaded first behind the progress dialog; on
                                // success with options, the list entry at position is replaced by
                                // the detailed product and the dialog opens from that callback.
                                if (!product.isAllDetailsAvailable()) {
                                    customProgressDialog.show();
                                    ConfigModel configModel = new ConfigModel();
                                    configModel.object1 = null;
                                    utility.loadProductDetails(fragmentActivity, product, configModel, getString(R.string.tag_analytics_home), new TaskListener() {
                                        @Override
                                        public void onTaskCompleted(Object data) {
                                            if (customProgressDialog != null || customProgressDialog.isShowing())
                                                customProgressDialog.dismiss();
                                            ProductModel dataFromResponse = null;
                                            if (data != null && data instanceof ProductModel) {
                                                dataFromResponse = (ProductModel) data;
                                                dataFromResponse.setIsAllDetailsAvailable(true);
                                                if (dataFromResponse.getOptionList() != null && dataFromResponse.getOptionList().size() > 0) {
                                                    // The detailed product takes the same index, so the
                                                    // adapter row and the cart reply's product_position
                                                    // still match.
                                                    mProductListData.remove(product);
                                                    mProductListData.add(position, dataFromResponse);
                                                    if (customProgressDialog.isShowing())
                                                        customProgressDialog.dismiss();
                                                    if (dataFromResponse.getOptionList() != null && dataFromResponse.getOptionList().size() > 0) {
                                                        AddToCartDialog dialog = new AddToCartDialog(fragmentActivity, getString(R.string.tag_analytics_home), showOutOfStockProducts, dataFromResponse, position, position + 1, new TaskListener() {
                                                            @Override
                                                            public void onTaskCompleted(Object data) {
                                                                ShoppingCartItem shoppingCartItem = null;
                                                                if (data != null && data instanceof ShoppingCartItem) {
                                                                    shoppingCartItem = (ShoppingCartItem) data;
                                                                    Bundle dataToSend = new Bundle();
                                                                    dataToSend.putString("TAG", getString(R.string.add));
                                                                    dataToSend.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                                                                    dataToSend.putParcelable(getString(R.string.cart_item), shoppingCartItem);
                                                                    dataToSend.putInt("product_position", position);
                                                                    sendRequest(9, dataToSend);
                                                                }
                                                            }

                                                            @Override
                                                            public void onTaskFailed(Object data) {

                                                            }
                                                        });
                                                        dialog.show();
                                                    }
                                                }
                                            }
                                        }


                                        @Override
                                        public void onTaskFailed(Object data) {
                                            if (customProgressDialog != null || customProgressDialog.isShowing())
                                                customProgressDialog.dismiss();
                                        }
                                    });
                                } else {
                                    product.setIsAllDetailsAvailable(true);
                                }
                                // When the product already had full details before the tap, the
                                // options dialog opens here directly.
                                if (product != null && product.isAllDetailsAvailable()) {
                                    if (mProgressDialog.isShowing())
                                        mProgressDialog.dismiss();
                                    if (product.getOptionList() != null && product.getOptionList().size() > 0) {
                                        AddToCartDialog dialog = new AddToCartDialog(fragmentActivity, getString(R.string.tag_analytics_home), showOutOfStockProducts, product, position, position + 1, new TaskListener() {
                                            @Override
                                            public void onTaskCompleted(Object data) {
                                                ShoppingCartItem shoppingCartItem = null;
                                                if (data != null && data instanceof ShoppingCartItem) {
                                                    shoppingCartItem = (ShoppingCartItem) data;
                                                    Bundle data1 = new Bundle();
                                                    data1.putString("TAG", getString(R.string.add));
                                                    data1.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                                                    data1.putParcelable(getString(R.string.cart_item), shoppingCartItem);
                                                    data1.putInt("product_position", position);
                                                    sendRequest(9, data1);
                                                }
                                            }

                                            @Override
                                            public void onTaskFailed(Object data) {

                                            }
                                        });
                                        dialog.show();
                                    }
                                }

                            }
                        }
                    } else {
                        myToast(getResources().getString(R.string.internet_unavailble));
                    }
                }
            }
        }

        /**
         * Holds the views of one product cell; w and h, when not -1, fix the product image size
         * chosen in onCreateViewHolder.
         */
        public class ProductViewHolder extends RecyclerView.ViewHolder {
            View rootView;
            DotProgressBar imageProgressBar;
            TextView titleText;
            ImageView productImage;
            ImageView wishIcon;
            TextView outOfStockText;
            LinearLayout actionLayout;
            ImageView shareIcon;
            TextView discountedPriceText;
            TextView mrpText;
            TextView discountText;
            LinearLayout additionalLabelLayout;
            int position;

            LinearLayout stickerLayout;
            ImageView stickerImage;
            TextView stickerTitle;
            DotProgressBar stickerProgress;

            public ProductViewHolder(final View root, int w, int h) {
                super(root);
                rootView = root;

                // Child views are looked up only when the adapter was built with hasHeader true.
                if (hasHeader) {
                    imageProgressBar = (DotProgressBar) root.findViewById(R.id.product_grid_item_image_progressBar);
                    titleText = (TextView) root.findViewById(R.id.txt_product_title);
                    productImage = (ImageView) root.findViewById(R.id.imageview_product);
                    wishIcon = (ImageView) root.findViewById(R.id.imageview_wish_icon);
                    outOfStockText = (TextView) root.findViewById(R.id.out_of_stock);
                    actionLayout = (LinearLayout) root.findViewById(R.id.product_action_linearLayout);
                    shareIcon = (ImageView) root.findViewById(R.id.imageview_share_icon);
                    discountedPriceText = (TextView) root.findViewById(R.id.txt_price_discounted);
                    mrpText = (TextView) root.findViewById(R.id.txt_price_mrp);
                    discountText = (TextView) root.findViewById(R.id.txt_discount_percent);
                    additionalLabelLayout = (LinearLayout) root.findViewById(R.id.layout_addtional_lable);
                    // -1 means the default layout, whose XML image size is left untouched.
                    if (w != -1) {
                        productImage.getLayoutParams().width = w;
                        productImage.getLayoutParams().height = h;
                    }

                    stickerLayout = (LinearLayout) root.findViewById(R.id.layout_sticker);
                    stickerImage = (ImageView) root.findViewById(R.id.pdp_image_sticker);
                    stickerTitle = (TextView) root.findViewById(R.id.txt_sticker_title);
                    stickerProgress = (DotProgressBar) root.findViewById(R.id.progressbar_pdp_image_sticker);

                    ProductUtils.INSTANCE.showProgressBar(fragmentActivity, productImage, imageProgressBar);

                }
            }
        }

        /**
         * Wraps the single shared header view; it needs no binding.
         */
        public class HeaderViewHolder extends RecyclerView.ViewHolder {

            public HeaderViewHolder(View itemView) {
                super(itemView);
            }
        }

        /**
         * Wraps the single shared footer view; the fragment updates its contents directly.
         */
        public class FooterViewHolder extends RecyclerView.ViewHolder {

            public FooterViewHolder(View itemView) {
                super(itemView);
            }
        }
    }

    /**
     * Restores the footer, spinner and error state from the static AppDataHandler flags, which an
     * earlier instance may have set, then redraws the products and both banner groups from memory.
     */
    private void displayCurrentState() {
        Logger.log(TAG, "displayCurrentState");
        CrashReporter.logMessage(TAG + "displayTextOnFooter");
        // After the last page, the error screen appears only if nothing at all is shown; while a
        // request runs, the main spinner appears only if nothing is shown.
        if (AppDataHandler.isProductsEnd) {
            showErrorScreenIfRequired();
        } else if (AppDataHandler.isProductRequestRunning) {
            showMainProgressbarIfRequired();
        }
        Logger.log(TAG, "displayAppropriateTextOnFooter");
        // Footer text is set only when no request is running, since a running request keeps the
        // footer free for its progress.
        if (!AppDataHandler.isProductRequestRunning)
            displayAppropriateTextOnFooter();
        if (mProductListData != null && mProductListData.size() > 0) {
            mProductListRecyclerDataAdapter.notifyDataSetChanged();

            rv_products.setVisibility(View.VISIBLE);
        }
        displayCustomBanners(true);
        displaySmartBanners(true);
    }

    /**
     * Fills each empty list from its stored JSON. Products are rebuilt and marked as cached, and
     * is_first_product_response_stored is cleared so the first live reply is compared with this
     * cache. Smart banners fall back to the data handler's copy when nothing is stored; custom
     * banners are drawn only when stored JSON exists.
     */
    private void displayCachedResponse() {
        CrashReporter.logMessage(TAG + "displayCachedResponse");
        Logger.log(TAG, "displayCachedResponse");
        if (mProductListData.size() == 0) {
            String cached_products_json = getStringFromPref(getString(R.string.home_product_cached_list_json), "");
            if (!TextUtils.isEmpty(cached_products_json)) {
                mProductListData.clear();
                is_first_product_response_stored = false;
                is_cached_products_displayed = true;
                ArrayList<ProductModel> cachedProducts = utils.getProductsFromCache(cached_products_json,
                        getString(R.string.source_screen_home));
                AppDataHandler.isProductsEnd = false;
                // An empty page number leaves popular_products_page_number unchanged.
                displayProductList(true, cachedProducts, "", "");
            }
        }
        if (mPageBanners.size() == 0) {
            String smart_banner_json = getStringFromPref(getString(R.string.smart_banner_response), "");
            if (!TextUtils.isEmpty(smart_banner_json)) {
                // Replaces the static list object rather than filling it; HomePagerAdapter and the
                // click handlers read the field, so they see the new list.
                mPageBanners = utils.getBannerModels(smart_banner_json);
            } else {
                mPageBanners = getBannerList(appDataHandler.getSmartBanners());
            }
            if (mPageBanners.size() > 0) {
                displaySmartBanners(true);
            }
        }
        if (mBanners.size() == 0) {
            String custom_banner_json = getStringFromPref(getString(R.string.custom_banner_response), "");
            if (!TextUtils.isEmpty(custom_banner_json)) {
                mBanners = utils.getBannerModels(custom_banner_json);
                displayCustomBanners(true);
            } else {
                mBanners = getBannerList(appDataHandler.getCustomBanners());
            }
        }
    }

    /**
     * Shows a footer message with its divider; the spinner is handled separately by the caller.
     */
    private void displayTextOnFooter(int id) {
        tv_footer_title.setText(id);
        tv_footer_title.setVisibility(View.VISIBLE);
        no_more_product_divider.setVisibility(View.VISIBLE);
    }

    /**
     * Opens the target of a custom banner row; the row's tag is its index in mBanners, set by
     * populateImages. Category, sub-category and all-products banners open the product list with
     * the banner id, name and category model; product banners open details for a product built
     * from the banner; web-view banners open the feature container with a JSON description.
     */
    private final View.OnClickListener imageClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            CrashReporter.logMessage(TAG + "imageClickListener");
            // The tag is parsed from its string form, so it must hold a whole number.
            int id = Integer.parseInt(v.getTag().toString());
            if (id != INVALID_IMAGE_ID && mBanners != null) {
                BannerModel bnrIs = mBanners.get(id);
                if (bnrIs.getType_of_banner()
                        .equalsIgnoreCase(getString(R.string.category))) {
                    Intent gotoProductListPage = new Intent(v.getContext(), ProductActivity.class);
                    gotoProductListPage.putExtra("ID", mBanners.get(id).getBanner_id());
                    gotoProductListPage.putExtra(getString(R.string.title),
                            mBanners.get(id).getBanner_name());
                    gotoProductListPage.putExtra(getString(R.string.categorymodel), (Parcelable) bnrIs.getCategoryModel());
                    startActivity(gotoProductListPage);
                    getActivity().overridePendingTransition(R.anim.shopify_right_in,
                            R.anim.shopify_left_out);
                } else if (bnrIs.getType_of_banner().equalsIgnoreCase(
                        getString(R.string.sub_categories))) {
                    Intent gotoProductListPage = new Intent(v.getContext(), ProductActivity.class);
                    gotoProductListPage.putExtra("ID", mBanners.get(id).getBanner_id());
                    gotoProductListPage.putExtra(getString(R.string.title),
                            mBanners.get(id).getBanner_name());
                    gotoProductListPage.putExtra(getString(R.string.categorymodel), (Parcelable) bnrIs.getCategoryModel());
                    startActivity(gotoProductListPage);
                    getActivity().overridePendingTransition(R.anim.shopify_right_in,
                            R.anim.shopify_left_out);
                } else if (bnrIs.getType_of_banner().equalsIgnoreCase(
                        getString(R.string.product))) {
                    try {
                        Intent gotoProductDetailsPage = new Intent(fragmentActivity, ProductDetailsActivity.class);
                        gotoProductDetailsPage.putExtra("TAG", (Parcelable) utility.bannerToProduct(bnrIs));
                        gotoProductDetailsPage.putExtra("ID", 0);
                        startActivity(gotoProductDetailsPage);
                    } catch (Exception e) {
                        new ErrorReportTask(fragmentActivity, e, AppConfig2.appId,
                                AppConfig2.appSecret, getClass().getSimpleName()).execute();
                    }

                } else if (bnrIs.getType_of_banner().equalsIgnoreCase(
                        getString(R.string.webview))) {
                    try {

                        // Banners whose URL is empty or the literal text "null" do nothing.
                        if (!TextUtils.isEmpty(bnrIs.getBanner_url())
                                && !bnrIs.getBanner_url().equalsIgnoreCase("null")) {
                            // The container receives a JSON string with feature_name (the banner
                            // name, or a single space when empty), container_id "4", app_details,
                            // and elements_json holding webview_url.
                            JSONObject container_object = new JSONObject();
                            if (!TextUtils.isEmpty(bnrIs.getBanner_name()))
                                container_object.put("feature_name", bnrIs.getBanner_name());
                            else
                                container_object.put("feature_name", " ");
                            container_object.put("container_id", "4");
                            container_object.put("app_details", utility.buildAppInfo(fragmentActivity));
                            JSONObject elements_json = new JSONObject();
                            elements_json.put("webview_url", bnrIs.getBanner_url());
                            container_object.put("elements_json", elements_json);

                            Intent gotoFeatureIntent = new Intent(fragmentActivity, MainActivityContainer.class);
                            gotoFeatureIntent.putExtra("feature_details", container_object.toString());
                            startActivity(gotoFeatureIntent);

                        }

                    } catch (Exception e) {
                        new ErrorReportTask(getActivity(), e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
                    }
                } else if (bnrIs.getType_of_banner().equalsIgnoreCase(getString(R.string.all_products))) {
                    Intent gotoProductListPage = new Intent(fragmentActivity, ProductActivity.class);
                    gotoProductListPage.putExtra("ID", bnrIs.getBanner_id());
                    gotoProductListPage.putExtra(getString(R.string.title), bnrIs.getBanner_name());
                    gotoProductListPage.putExtra(getString(R.string.categorymodel), (Parcelable) bnrIs.getCategoryModel());
                    startActivity(gotoProductListPage);
                }

            }
        }
    };

    /**
     * Loads a product image scaled into a square of home_page_item_height pixels. On failure,
     * while the fragment is still attached, it retries once with only the resize transform; a
     * second failure shows the no-image drawable. The progress bar is hidden in every outcome, and
     * a null image info shows the placeholder at once.
     */
    private void loadImage(final Picasso picasso, final ImageView imageView,
                           final DotProgressBar imageProgressBar, final ImageInfo imageInfo) {
        if (imageInfo != null) {

            int imageSize = (int) fragmentActivity.getResources()
                    .getDimension(R.dimen.home_page_item_height);
            picasso.load(imageInfo.getSrc())
                    .resize(imageSize, imageSize)
                    .transform(new ImageResizeTransform(fragmentActivity, imageSize, imageSize)).centerInside()
                    .into(imageView, new Callback() {

                        @Override
                        public void onSuccess() {
                            imageProgressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            // Callbacks can arrive after the fragment is detached, when
                            // fragmentActivity and its resources should not be used, so the retry
                            // runs only while attached.
                            if (isAdded()) {
                                picasso.load(imageInfo.getSrc())
                                        .transform(new ImageResizeTransform(fragmentActivity, imageSize,
                                                imageSize))
                                        .into(imageView, new Callback() {

                                            @Override
                                            public void onSuccess() {
                                                imageProgressBar.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onError() {
                                                imageProgressBar.setVisibility(View.GONE);
                                                imageView
                                                        .setImageResource(R.drawable.icon_product_no_image);
                                            }
                                        });
                            }
                        }
                    });

        } else {
            imageView.setImageResource(R.drawable.icon_product_no_image);
            imageProgressBar.setVisibility(View.GONE);
        }
    }

    /**
     * Pages over mPageBanners, which it reads live on every call, showing one full-width image per
     * banner.
     */
    public class HomePagerAdapter extends PagerAdapter {

        Context context;
        LayoutInflater inflater;
        private Picasso picasso;

        public HomePagerAdapter(Context context) {
            this.context = context;
            inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            picasso = ImageLoaderProvider.get(context);
        }

        @Override
        public int getCount() {
            // Follows the live list, so the pager must be given its adapter again after the list
            // changes.
            return mPageBanners.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // Each page's key object is its own view, as returned by instantiateItem.
            return view == ((View) object);
        }

        /**
         * Inflates a page, loads the banner image at screen width by home_page_item_height, and
         * wires a click that opens the banner's target like imageClickListener does, but looking
         * the banner up in mPageBanners. The page is added to the container and returned as its
         * own key.
         */
        @Override
        public Object instantiateItem(ViewGroup container, final int position) {
            View itemView = inflater.inflate(R.layout.home_pager_item,
                    container, false);
            final ImageView imageView = (ImageView) itemView
                    .findViewById(R.id.pager_item_imageView);
            final DotProgressBar imageProgressBar = (DotProgressBar) itemView.findViewById(R.id.pager_item_progressBar);
            final ImageInfo imageInfo = mPageBanners.get(position)
                    .getImageInfo();
            // With no image info, or when the fragment is detached, no load is started; an empty
            // source shows the no-image drawable.
            if (imageInfo != null) {
                if (isAdded()) {
                    if (!TextUtils.isEmpty(imageInfo.getSrc())) {

                        int w = getResources().getDisplayMetrics().widthPixels;
                        picasso.load(imageInfo.getSrc())
                                .resize(w, (int) getResources().getDimension(
                                        R.dimen.home_page_item_height)).centerInside()
                                .into(imageView, new Callback() {

                                    @Override
                                    public void onSuccess() {
                                        imageProgressBar.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onError() {
                                        if (isAdded()) {
                                            picasso.load(imageInfo.getSrc())
                                                    .transform(new ImageResizeTransform(
                                                            context, w, (int) getResources().getDimension(
                                                            R.dimen.home_page_item_height)))
                                                    .into(imageView, new Callback() {

                                                        @Override
                                                        public void onSuccess() {
                                                            imageProgressBar.setVisibility(View.GONE);
                                                        }

                                                        @Override
                                                        public void onError() {
                                                            imageProgressBar.setVisibility(View.GONE);
                                                            imageView
                                                                    .setImageResource(R.drawable.icon_product_no_image);
                                                        }
                                                    });
                                        }
                                    }
                                });

                    } else {
                        imageView.setImageResource(R.drawable.icon_product_no_image);
                    }
                }
            }

            // The page index becomes the tag so the click handler can look the banner up in
            // mPageBanners.
            imageView.setTag(position);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    int id = Integer.parseInt(v.getTag().toString());
                    if (id != INVALID_IMAGE_ID && mPageBanners != null) {
                        BannerModel bnrIs = mPageBanners.get(id);
                        CrashReporter.logMessage(TAG + "ViewPagerAdapter-imageView-setOnClickListener"
                                + "-id-" + bnrIs.getBanner_id());
                        bnrIs.getType_of_banner();
                        if (bnrIs.getType_of_banner().equalsIgnoreCase(
                                getString(R.string.category))) {
                            Intent gotoProductListPage = new Intent(v.getContext(), ProductActivity.class);
                            gotoProductListPage.putExtra("ID", bnrIs.getBanner_id());
                            gotoProductListPage.putExtra(getString(R.string.title), bnrIs.getBanner_name());
                            gotoProductListPage.putExtra(getString(R.string.categorymodel), (Parcelable) bnrIs.getCategoryModel());
                            startActivity(gotoProductListPage);
                        } else if (bnrIs.getType_of_banner().equalsIgnoreCase(
                                getString(R.string.sub_categories))) {
                            Intent gotoProductListPage = new Intent(v.getContext(), ProductActivity.class);
                            gotoProductListPage.putExtra("ID", bnrIs.getBanner_id());
                            gotoProductListPage.putExtra(getString(R.string.title), bnrIs.getBanner_name());
                            gotoProductListPage.putExtra(getString(R.string.categorymodel), (Parcelable) bnrIs.getCategoryModel());
                            startActivity(gotoProductListPage);
                        } else if (bnrIs.getType_of_banner().equalsIgnoreCase(getString(R.string.product))) {

                            try {
                                Intent gotoProductDetailsPage = new Intent(fragmentActivity, ProductDetailsActivity.class);
                                gotoProductDetailsPage.putExtra("TAG", (Parcelable) utility.bannerToProduct(bnrIs));
                                gotoProductDetailsPage.putExtra("ID", 0);
                                startActivity(gotoProductDetailsPage);
                            } catch (Exception e) {
                                new ErrorReportTask(fragmentActivity, e, AppConfig2.appId,
                                        AppConfig2.appSecret, getClass().getSimpleName()).execute();
                            }
                        } else if (bnrIs.getType_of_banner().equalsIgnoreCase(
                                getString(R.string.webview))) {

                            try {

                                if (!TextUtils.isEmpty(bnrIs.getBanner_url())
                                        && !bnrIs.getBanner_url().equalsIgnoreCase("null")) {
                                    JSONObject container_object = new JSONObject();
                                    if (!TextUtils.isEmpty(bnrIs.getBanner_name()))
                                        container_object.put("feature_name", bnrIs.getBanner_name());
                                    else
                                        container_object.put("feature_name", " ");
                                    container_object.put("container_id", "4");
                                    container_object.put("app_details", utility.buildAppInfo(fragmentActivity));
                                    JSONObject elements_json = new JSONObject();
                                    elements_json.put("webview_url", bnrIs.getBanner_url());
                                    container_object.put("elements_json", elements_json);

                                    Intent gotoFeatureIntent = new Intent(fragmentActivity, MainActivityContainer.class);
                                    gotoFeatureIntent.putExtra("feature_details", container_object.toString());
                                    startActivity(gotoFeatureIntent);

                                }

                            } catch (Exception e) {
                                new ErrorReportTask(getActivity(), e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
                            }
                        } else if (bnrIs.getType_of_banner().equalsIgnoreCase(getString(R.string.all_products))) {
                            Intent gotoProductListPage = new Intent(v.getContext(), ProductActivity.class);
                            gotoProductListPage.putExtra("ID", bnrIs.getBanner_id());
                            gotoProductListPage.putExtra(getString(R.string.title), bnrIs.getBanner_name());
                            gotoProductListPage.putExtra(getString(R.string.categorymodel), (Parcelable) bnrIs.getCategoryModel());
                            startActivity(gotoProductListPage);
                        }

                    }
                }
            });

            // The page must be added to the container here; destroyItem removes the same view.
            container.addView(itemView);
            return itemView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Handles reply code 2. On success it keeps banners with usable image URLs, serializes them
     * with Gson and compares the JSON with the previously stored reply: a difference stores the
     * new JSON, raises isSmartBannersChanged, shows the updates bar and returns without redrawing,
     * while an equal result refreshes mPageBanners in place. An empty result after a stored one
     * clears the JSON and raises the flag, and so does a failed reply while banners are showing.
     * Otherwise the strip is drawn with the reply's SHOW value, true by default.
     */
    void _handleSmartCollectionResponse(Message msg) {
        hideMainProgressbarIfRequired();
        Logger.log(TAG, "_handleSmartCollectionResponse");
        Bundle mBundle = msg.getData();
        boolean topBannerStatus = mBundle.getBoolean("REQUEST_STATUS");
        try {
            boolean show = true;
            // SHOW is optional in the reply; without it the banners are shown.
            if (mBundle.containsKey("SHOW")) {
                show = mBundle.getBoolean("SHOW");
            }
            // Replies are ignored when the fragment is detached or offline, apart from the spinner
            // check above.
            if (isAdded()) {
                if (checkNetworkStatus.isConnected()) {
                    if (topBannerStatus) {
                        ArrayList<BannerModel> bnrValues = getBannerList(appDataHandler.getSmartBanners());
                        String previous_result = getStringFromPref(getString(R.string.smart_banner_response), "");
                        if (bnrValues.size() > 0) {
                            // Serialized with the same Gson settings as the stored value, so equal
                            // banners give equal strings.
                            String smart_banner_json = gson.toJson(bnrValues);
                            storeSharedPreferenceString(getString(R.string.smart_banner_response), smart_banner_json);
                            if (!TextUtils.isEmpty(previous_result)) {
                                if (!previous_result.equals(smart_banner_json)) {
                                    AppDataHandler.isSmartBannersChanged = true;
                                    tv_new_updates_available.setVisibility(View.VISIBLE);
                                    Logger.log(TAG, "Smart collections new updates available");
                                    return;
                                } else {
                                    AppDataHandler.isSmartBannersChanged = false;
                                    mPageBanners.clear();
                                    mPageBanners.addAll(bnrValues);
                                    Logger.log(TAG, "Smart collections received are same");
                                }
                            } else {
                                // With nothing stored before, the received banners are applied
                                // directly.
                                String is_first_time = getStringFromPref("is_first_launch", "is_first_launch");
                                if (!is_first_time.equals("is_first_launch") && !TextUtils.isEmpty(previous_result)) {
                                    AppDataHandler.isSmartBannersChanged = true;
                                    tv_new_updates_available.setVisibility(View.VISIBLE);
                                    Logger.log(TAG, "Smart collections new updates available");
                                    return;
                                } else {
                                    Logger.log(TAG, "Smart collections received first time");
                                    mPageBanners.clear();
                                    mPageBanners.addAll(bnrValues);
                                }
                            }
                        } else {
                            Logger.log(TAG, "Smart collections list size 0");
                            // The server now has no banners where it had some, so the stored JSON
                            // is cleared and the user is offered the update.
                            if (!TextUtils.isEmpty(previous_result)) {
                                Logger.log(TAG, "Smart collections all hided");
                                storeSharedPreferenceString(getString(R.string.smart_banner_response), "");
                                AppDataHandler.isSmartBannersChanged = true;
                                tv_new_updates_available.setVisibility(View.VISIBLE);
                                return;
                            }
                        }
                    } else {
                        // A failed reply while banners are on screen is treated as "all banners
                        // removed" and offered as an update.
                        if (mPageBanners.size() > 0) {
                            Logger.log(TAG, "Smart collections all hided");
                            storeSharedPreferenceString(getString(R.string.smart_banner_response), "");
                            AppDataHandler.isSmartBannersChanged = true;
                            tv_new_updates_available.setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                    // Reached when banners are unchanged, applied for the first time, or empty
                    // with nothing stored before.
                    displaySmartBanners(show);
                    hideMainProgressbarIfRequired();
                }

            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, AppConfig2.appId, AppConfig2.appSecret,
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * With show true and banners present, the strip is drawn; in every other case it is hidden,
     * the list emptied, the data handler given the empty list and the stored JSON cleared, so a
     * hidden strip stays hidden on the next launch.
     */
    private void displaySmartBanners(boolean show) {
        if (show) {
            if (mPageBanners.size() > 0)
                populateTopBanners();
            else
                show = false;
        }
        if (!show) {
            mIndicator.setVisibility(View.GONE);
            mViewPager.setVisibility(View.GONE);
            mPageBanners.clear();
            appDataHandler.setSmartBanners(mPageBanners);
            storeSharedPreferenceString(getString(R.string.smart_banner_response), "");
        }
    }

    /**
     * Returns a new list of the banners whose image info has a source that is neither empty nor
     * the literal text "null"; the input list is not changed.
     */
    private ArrayList<BannerModel> getBannerList(ArrayList<BannerModel> bnrValues) {
        ArrayList<BannerModel> tempBannerList = new ArrayList<>();
        for (int index = 0; index < bnrValues.size(); index++) {
            BannerModel bnrIs = bnrValues.get(index);
            ImageInfo imageInfo = bnrIs.getImageInfo();
            if (imageInfo != null) {
                String imageURL = imageInfo.getSrc();
                if (!TextUtils.isEmpty(imageURL) && !imageURL.equalsIgnoreCase("null")) {
                    tempBannerList.add(bnrIs);
                }
            }
        }
        return tempBannerList;
    }

    /**
     * Handles reply code 9. It dismisses the cart dialog, then for an add, update or delete with a
     * true status tells the host activity the cart changed and refreshes the adapter row in
     * product_position, which senders already offset for the header. Add replies also toast any
     * message stored under the add key, even on failure.
     */
    private void _handleAddToCartResponse(Message msg) {
        try {
            if (mProgressDialog != null || mProgressDialog.isShowing())
                mProgressDialog.dismiss();
            Bundle mBundle = msg.getData();
            boolean status = mBundle.getBoolean("REQUEST_STATUS");
            if (mBundle.containsKey("TAG")) {
                String requestType = mBundle.getString("TAG");
                if (requestType.equalsIgnoreCase(getString(R.string.add))) {
                    if (status) {
                        try {
                            fragmentCommunication.notifyDataChanged();
                            // product_position is already an adapter position, so it is used
                            // without adding one.
                            int productPosition = mBundle.getInt("product_position");
                            mProductListRecyclerDataAdapter.notifyItemChanged(productPosition);
                        } catch (Exception e) {
                        }
                    }
                    if (mBundle.containsKey(getString(R.string.add)))
                        myToast(mBundle.getString(getString(R.string.add)));
                    if (mBundle.containsKey("REQUEST_STATUS"))
                        status = mBundle.getBoolean("REQUEST_STATUS");
                } else if (requestType.equalsIgnoreCase(getString(R.string.tag_update))) {
                    if (status) {
                        fragmentCommunication.notifyDataChanged();
                        int productPosition = mBundle.getInt("product_position");
                        mProductListRecyclerDataAdapter.notifyItemChanged(productPosition);
                    }
                } else if (requestType.equalsIgnoreCase(getString(R.string.delete))) {
                    if (status) {
                        fragmentCommunication.notifyDataChanged();
                        int productPosition = mBundle.getInt("product_position");
                        mProductListRecyclerDataAdapter.notifyItemChanged(productPosition);
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(fragmentActivity, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles reply code 3 with the same compare-and-offer logic as the smart banners, for the
     * custom collection rows. It first clears is_top_baner_request_sent, which lets sendRequest
     * issue a new type 2 request and lets the error screen treat empty custom banners as final.
     */
    private void _handleCustomCollectionResponse(Message msg) {
        try {
            hideMainProgressbarIfRequired();
            is_top_baner_request_sent = false;
            Logger.log(TAG, "_handleCustomCollectionResponse");
            if (isAdded()) {
                if (checkNetworkStatus.isConnected()) {
                    Bundle mBundle = msg.getData();
                    boolean categoryBannerStatus = (mBundle.getBoolean("REQUEST_STATUS"));
                    boolean show = true;
                    if (mBundle.containsKey("SHOW"))
                        show = mBundle.getBoolean("SHOW");
                    if (categoryBannerStatus) {
                        ArrayList<BannerModel> bnrValues = getBannerList(appDataHandler.getCustomBanners());
                        String previous_result = getStringFromPref(getString(R.string.custom_banner_response), "");
                        if (bnrValues.size() > 0) {
                            // Serialized for comparison with the JSON stored from the previous
                            // reply.
                            String custom_banner_value = gson.toJson(bnrValues);
                            storeSharedPreferenceString(getString(R.string.custom_banner_response), custom_banner_value);
                            if (!TextUtils.isEmpty(previous_result)) {
                                if (!(previous_result.equals(custom_banner_value))) {
                                    AppDataHandler.isCustomBannersChanged = true;
                                    tv_new_updates_available.setVisibility(View.VISIBLE);
                                    Logger.log(TAG, "Custom collections new updates available");
                                    return;
                                } else {
                                    AppDataHandler.isCustomBannersChanged = false;
                                    mBanners.clear();
                                    mBanners.addAll(bnrValues);
                                    Logger.log(TAG, "Custom collections received are same");
                                }
                            } else {
                                // With nothing stored before, the banners are applied only when
                                // the is_first_launch preference is absent or still equals
                                // "is_first_launch", the default passed here and the value
                                // showErrorScreenIfRequired stores; any other value raises the
                                // change flag instead.
                                String is_first_time = getStringFromPref("is_first_launch", "is_first_launch");
                                if (!is_first_time.equals("is_first_launch")) {
                                    AppDataHandler.isCustomBannersChanged = true;
                                    tv_new_updates_available.setVisibility(View.VISIBLE);
                                    Logger.log(TAG, "Custom collections new updates available");
                                    return;
                                } else {
                                    Logger.log(TAG, "Custom collections received first time");
                                    mBanners.clear();
                                    mBanners.addAll(bnrValues);
                                }
                            }
                        } else {
                            Logger.log(TAG, "Custom collections list size 0");
                            // The server now has no custom banners where it had some, so the
                            // stored JSON is cleared and the user is offered the update.
                            if (!TextUtils.isEmpty(previous_result)) {
                                Logger.log(TAG, "Custom collections all hided");
                                storeSharedPreferenceString(getString(R.string.custom_banner_response), "");
                                AppDataHandler.isCustomBannersChanged = true;
                                tv_new_updates_available.setVisibility(View.VISIBLE);
                                return;
                            }
                        }
                    } else {
                        // A failed reply while custom banners are on screen is treated as "all
                        // removed" and offered as an update.
                        if (mBanners.size() > 0) {
                            Logger.log(TAG, "Custom collections all hided");
                            storeSharedPreferenceString(getString(R.string.custom_banner_response), "");
                            AppDataHandler.isCustomBannersChanged = true;
                            tv_new_updates_available.setVisibility(View.VISIBLE);
                            return;
                        }
                    }
                    displayCustomBanners(show);
                    hideMainProgressbarIfRequired();
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, AppConfig2.appId, AppConfig2.appSecret,
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * With show true and banners present, the rows are rebuilt; in every other case they are
     * hidden and removed, the list emptied, the data handler given the empty list and the stored
     * JSON cleared.
     */
    private void displayCustomBanners(boolean show) {
        if (show) {
            if (mBanners.size() > 0)
                populateImages(mBanners);
            else
                show = false;
        }
        if (!show) {
            mCollectionsLinearLayout.setVisibility(View.GONE);
            mCollectionsLinearLayout.removeAllViews();
            mBanners.clear();
            appDataHandler.setCustomBanners(mBanners);
            storeSharedPreferenceString(getString(R.string.custom_banner_response), "");
        }
    }

    /**
     * Handles reply code 29. The reply carries a config string that is parsed as JSON; the text
     * under the message key becomes the section heading, and an empty heading hides the heading
     * row. A failed reply leaves the heading unchanged.
     */
    private void _handleProductTitleResponse(Message msg) {
        try {
            if (isAdded()) {
                Bundle mBundle = msg.getData();
                boolean productListStatus = mBundle.getBoolean("REQUEST_STATUS");
                if (productListStatus) {
                    String config = mBundle.getString(getString(R.string.config));
                    JSONObject jsonObject = new JSONObject(config);
                    String heading = jsonObject.getString(getString(R.string.message));
                    if (TextUtils.isEmpty(heading)) {
                        view_header_title.setVisibility(View.GONE);
                    } else {
                        view_header_title.setVisibility(View.VISIBLE);
                        tv_header_title_our_featured.setText(heading);
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles reply code 18, the product pages. The first non-empty reply is compared once with
     * the cached JSON: identical content means the cached items on screen are current and the next
     * page is requested; different content is stored and offered through the updates bar. Every
     * other successful page is appended by displayProductList.
     */
    private void _handleProductListResponse(Message msg) {
        try {
            // Cleared first so the callProductList calls made below are not blocked by this
            // request.
            AppDataHandler.isProductRequestRunning = false;
            Bundle mBundle = msg.getData();
            boolean status = mBundle.getBoolean("REQUEST_STATUS");
            Logger.log(TAG, "_handleProductListResponse Page/Product_ID : " + popular_products_page_number + "\n Status :" + status);
            if (status) {
                ArrayList<ProductModel> productDataList = mBundle
                        .getParcelableArrayList(getString(R.string.product_list));
                if (productDataList != null)
                    Logger.log(TAG, "List Size : " + productDataList.size());
                else
                    Logger.log(TAG, "List Not Received");
                boolean is_featured = false;
                if (mBundle.containsKey("is_featured_product"))
                    is_featured = mBundle.getBoolean("is_featured_product");
                Logger.log(TAG, "Is featured products : " + is_featured);
                // The server reports whether this was the last page; both the scroll listener and
                // callProductList stop requesting once it is true.
                AppDataHandler.isProductsEnd = mBundle.getBoolean("products_end");
                Logger.log(TAG, "is_products_ends : " + AppDataHandler.isProductsEnd);
                String pageNo = mBundle.getString("TAG");
                // The first reply with items marks the screen as live, so later page requests send
                // the real list size instead of 0.
                if(!is_first_product_response && productDataList!=null && productDataList.size()>0){
                   is_first_product_response = true;
                   is_cached_products_displayed = false;
                }
                // Runs once per cache cycle: the new first page replaces the stored JSON and the
                // stored featured flag, after the old values are read for comparison.
                if (is_first_product_response && !is_first_product_response_stored) {
                    Logger.log(TAG, "Storing product json");
                    is_first_product_response_stored = true;
                    String previous_cached_products_json = getStringFromPref(getString(R.string.home_product_cached_list_json), "");
                    String current_products_json = gson.toJson(productDataList);
                    storeSharedPreferenceString(getString(R.string.home_product_cached_list_json), current_products_json);
                    boolean previous_is_featured = getBooleanFromPref(getString(R.string.home_product_cached_list_is_featured), false);
                    storeSharedPreferenceBoolean(getString(R.string.home_product_cached_list_is_featured), is_featured);
                    if(!TextUtils.isEmpty(previous_cached_products_json)) {
                        // The reply's cursor is kept even on the returning paths below, so the
                        // next request, from callProductList here or after the user applies the
                        // update, continues after this page.
                        popular_products_page_number = mBundle.getString("TAG");
                        // Identical to the cache already on screen, so nothing is appended and the
                        // next page is requested with the current list size.
                        if (previous_cached_products_json.equalsIgnoreCase(current_products_json)) {
                            AppDataHandler.isProductListChanged = false;
                            callProductList();
                            Logger.log(TAG, "Already added calling next page");
                            return;
                        } else {
                            // A change in the featured flag is tracked separately so the section
                            // title can be refreshed with the update.
                            AppDataHandler.isFeaturedChanged = (previous_is_featured != is_featured);
                            AppDataHandler.isProductListChanged = true;
                            tv_new_updates_available.setVisibility(View.VISIBLE);
                            Logger.log(TAG, "Some thing is changed in json");
                            return;
                        }
                    }else {
                        Logger.log(TAG, "This is first time");
                    }
                }
                // The list ended with no product ever received: if a cache exists the server now
                // has none, so the cache is cleared and offered as an update; with no cache the
                // error screen is considered.
                if (!is_first_product_response_stored && AppDataHandler.isProductsEnd) {
                    String previous_cached_products_json = getStringFromPref(getString(R.string.home_product_cached_list_json), "");
                    if (!TextUtils.isEmpty(previous_cached_products_json)) {
                        storeSharedPreferenceString(getString(R.string.home_product_cached_list_json), "");
                        AppDataHandler.isProductListChanged = true;
                        tv_new_updates_available.setVisibility(View.VISIBLE);
                        Logger.log(TAG, "Some thing is changed in json");
                        return;
                    } else {
                        showErrorScreenIfRequired();
                    }
                }
                // The optional status string lets displayProductList hide the footer error for the
                // "no_api_call" case.
                String appStatus = (mBundle.containsKey(getString(R.string.status))) ? mBundle.getString(getString(R.string.status)) : "";
                displayProductList(status, productDataList, appStatus, pageNo);
            } else {
                showErrorScreenIfRequired();
            }
            hideMainProgressbarIfRequired();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies one product reply to the grid: on success non-empty pages are appended and empty
     * pages either end the list or request the next one; on failure the footer or the whole
     * section shows the error state.
     */
    private void displayProductList(boolean status, ArrayList<ProductModel> productDataList, String appStatus, String requestedPageNumber) {
        try {
            Logger.log(TAG, "Displaying products");
            if (isAdded()) {
                if (status) {
                    // An empty page number, such as from displayCachedResponse, keeps the current
                    // cursor.
                    if (!TextUtils.isEmpty(requestedPageNumber))
                        popular_products_page_number = requestedPageNumber;
                    if (productDataList != null && productDataList.size() > 0) {
                        pb_footer_recyclerview.setVisibility(View.GONE);
                        mErrorView.setVisibility(View.GONE);
                        // The section title is requested again each time a non-empty page is
                        // added, using the featured flag saved with the cache.
                        Bundle data = new Bundle();
                        data.putBoolean(getString(R.string.get_featured_title), getBooleanFromPref(getString(R.string.home_product_cached_list_is_featured), false));
                        sendRequest(29, data);
                        mProductListData.addAll(productDataList);
                        mProductListRecyclerDataAdapter.notifyDataSetChanged();
                        rv_products.setVisibility(View.VISIBLE);
                        tv_header_title_our_featured.setVisibility(View.VISIBLE);
                    } else {
                        // An empty page with items already shown either marks the end in the
                        // footer or asks for the next page.
                        if (mProductListData != null && mProductListData.size() != 0) {
                            if (AppDataHandler.isProductsEnd) {
                                tv_footer_title.setVisibility(View.VISIBLE);
                                no_more_product_divider.setVisibility(View.VISIBLE);
                                tv_footer_title.setText(getString(R.string.product_list_end));
                                pb_footer_recyclerview.setVisibility(View.GONE);
                            } else
                                callProductList();
                        } else {
                            // Nothing shown at all: at the end the headings are hidden; otherwise
                            // the headings are shown and another page is requested.
                            mProductListRecyclerDataAdapter.notifyDataSetChanged();
                            if (AppDataHandler.isProductsEnd) {
                                tv_footer_title.setVisibility(View.GONE);
                                view_header_title.setVisibility(View.GONE);
                                tv_header_title_our_featured.setVisibility(View.GONE);
                            } else {
                                rv_products.setVisibility(View.VISIBLE);
                                view_header_title.setVisibility(View.VISIBLE);
                                tv_header_title_our_featured.setVisibility(View.VISIBLE);
                                callProductList();
                            }
                        }
                    }
                } else {
                    // A failed request with items shown only marks the footer; with nothing shown,
                    // the headings are hidden as well.
                    if (mProductListData != null && mProductListData.size() != 0) {
                        pb_footer_recyclerview.setVisibility(View.GONE);
                        tv_footer_title.setText(getString(R.string.popular_product_end_error));
                        tv_footer_title.setVisibility(View.VISIBLE);
                    } else {
                        view_header_title.setVisibility(View.GONE);
                        tv_header_title_our_featured.setVisibility(View.GONE);
                        no_more_product_divider.setVisibility(View.VISIBLE);
                        pb_footer_recyclerview.setVisibility(View.GONE);
                        // The "no_api_call" status hides the footer error text rather than showing
                        // it.
                        if (appStatus.equalsIgnoreCase("no_api_call"))
                            tv_footer_title.setVisibility(View.GONE);
                        else {
                            tv_footer_title.setText(getString(R.string.popular_product_end_error));
                            tv_footer_title.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(fragmentActivity, e, AppConfig2.appId, AppConfig2.appSecret,
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles reply code 10. On success it toasts by ID, where -1 means added and anything else
     * means removed, then refreshes the row of the last tapped product at mWishListIconPosition +
     * 1, since the header is at position 0.
     */
    private void _handleWishListResponse(Message msg) {
        try {
            Bundle data = msg.getData();
            boolean status = data.getBoolean("REQUEST_STATUS");
            if (status) {
                if (mProductListRecyclerDataAdapter != null) {
                    int id = data.getInt("ID");
                    if (id != -1) {
                        myToast(getResources().getString(R.string.remove_from_wishlist));
                    } else {
                        myToast(getResources().getString(R.string.adding_to_wishlist));
                    }
                    if (mProductListRecyclerDataAdapter.getItemViewType(0) == 0) {
                        mProductListRecyclerDataAdapter
                                .notifyItemChanged(mWishListIconPosition + 1);
                    } else {
                        mProductListRecyclerDataAdapter.isHeaderPosition(mWishListIconPosition);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReportTask(fragmentActivity, e, AppConfig2.appId, AppConfig2.appSecret,
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * The main spinner appears only when all three lists are empty, so it never covers content
     * already on screen.
     */
    private void showMainProgressbarIfRequired() {
        if (mPageBanners == null || mPageBanners.size() == 0) {
            if (mBanners == null || mBanners.size() == 0) {
                if (mProductListData == null || mProductListData.size() == 0) {
                    pb_main.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Hides the main spinner as soon as any list has content; with all three empty it stays as it
     * is.
     */
    private void hideMainProgressbarIfRequired() {
        if (mPageBanners == null || mPageBanners.size() <= 0) {
            if (mBanners == null || mBanners.size() <= 0) {
                if (mProductListData == null || mProductListData.size() <= 0) {
                    return;
                }
            }
        }
        pb_main.setVisibility(View.GONE);
    }

    /**
     * Shows the full-screen error only when there are no smart banners, no custom banners (with no
     * top banner request pending) and no products; in every other case the error is hidden and the
     * grid shown.
     */
    private void showErrorScreenIfRequired() {
        CrashReporter.logMessage(TAG + "showErrorScreenIfRequired");
        if (mPageBanners == null || mPageBanners.size() == 0) {
            // Custom banners count as missing when the list is null, or when it is empty and no
            // top banner request is still pending.
            if (mBanners == null || (mBanners != null && mBanners.size() == 0 && !is_top_baner_request_sent)) {
                if (mProductListData == null || mProductListData.size() == 0) {
                    if (!checkNetworkStatus.isConnected()) {
                        mTxtErrorMsg.setText(getString(R.string.check_internet));
                    } else {
                        mTxtErrorMsg.setText(getString(R.string.error_msg));
                        // Stores "is_first_launch" on the online error path, so
                        // _handleCustomCollectionResponse applies the next custom banners directly
                        // when none are stored.
                        storeSharedPreferenceString("is_first_launch", "is_first_launch");
                    }
                    mErrorView.setVisibility(View.VISIBLE);
                    pb_main.setVisibility(View.GONE);
                    rv_products.setVisibility(View.GONE);
                    return;
                }
            }
        }
        mErrorView.setVisibility(View.GONE);
        rv_products.setVisibility(View.VISIBLE);
    }

    /**
     * Requests the next product page unless offline, a request is already running, an update is
     * waiting to be applied, or the last page was reached. Pending updates replace the footer text
     * with the new-updates message instead.
     */
    private void callProductList() {
        try {
            CrashReporter.logMessage(TAG + "callProductList");
            if (!checkNetworkStatus.isConnected()) {
                showErrorScreenIfRequired();
                return;
            }
            if (AppDataHandler.isProductRequestRunning || AppDataHandler.isFeaturedChanged
                    || AppDataHandler.isProductListChanged || AppDataHandler.isProductsEnd) {
                if (AppDataHandler.isProductListChanged || AppDataHandler.isFeaturedChanged) {
                    tv_footer_title.setText(getString(R.string.msg_new_updates_available));
                    pb_footer_recyclerview.setVisibility(View.GONE);
                    tv_footer_title.setVisibility(View.VISIBLE);
                }
                return;
            }
            // Set before sending and cleared at the start of _handleProductListResponse, so scroll
            // events cannot start a second request meanwhile.
            AppDataHandler.isProductRequestRunning = true;
            try {
                Bundle b = new Bundle();
                b.putString("TAG", popular_products_page_number);
                // SIZE is 0 when the list is empty, shows cached items, or the cursor is empty,
                // and otherwise the current count. Example: 20 live items with a non-empty cursor
                // send SIZE 20; the same 20 items from the cache send 0.
                if (mProductListData != null && mProductListData.size() > 0) {
                    pb_footer_recyclerview.setVisibility(View.VISIBLE);
                    if (is_cached_products_displayed)
                        b.putInt("SIZE", 0);
                    else {
                        if (TextUtils.isEmpty(popular_products_page_number))
                            b.putInt("SIZE", 0);
                        else
                            b.putInt("SIZE", mProductListData.size());
                    }
                } else
                    b.putInt("SIZE", 0);
                // The current list itself travels with the request under the list key, as a
                // Serializable ArrayList.
                if (mProductListData != null && mProductListData.size() > 0) {
                    b.putSerializable(getString(R.string.list), mProductListData);
                }
                Logger.log(TAG, "Get Products : " + popular_products_page_number);
                sendRequest(18, b);
                // Old footer text is hidden while the page loads; the main spinner appears only if
                // nothing else is on screen.
                hideTextInFooter();
                showMainProgressbarIfRequired();
            } catch (Exception e) {
                new ErrorReportTask(fragmentActivity, e, AppConfig2.appId, AppConfig2.appSecret,
                        getClass().getSimpleName()).execute();
            }
        } catch (Exception e) {
            new ErrorReportTask(fragmentActivity, e, AppConfig2.appId, AppConfig2.appSecret,
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * Hides the footer message and its divider; the footer spinner is left as it is.
     */
    private void hideTextInFooter() {
        CrashReporter.logMessage(TAG + "hideTextInFooter");
        tv_footer_title.setVisibility(View.GONE);
        no_more_product_divider.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    /**
     * Chooses the footer text when no request is running. With items: at the end the end text and
     * divider show, online the footer is cleared, offline the end-error text shows. Without items:
     * at the end the text shows, and offline the connection message shows.
     */
    private void displayAppropriateTextOnFooter() {
        CrashReporter.logMessage(TAG + "displayAppropriateTextOnFooter");
        if (mProductListData != null && mProductListData.size() > 0) {
            if (AppDataHandler.isProductsEnd) {
                tv_footer_title.setVisibility(View.VISIBLE);
                no_more_product_divider.setVisibility(View.VISIBLE);
                pb_footer_recyclerview.setVisibility(View.GONE);
            } else {
                if (checkNetworkStatus.isConnected()) {
                    tv_footer_title.setVisibility(View.GONE);
                    no_more_product_divider.setVisibility(View.GONE);
                } else {
                    tv_footer_title.setText(getString(R.string.popular_product_end_error));
                    tv_footer_title.setVisibility(View.VISIBLE);
                    no_more_product_divider.setVisibility(View.VISIBLE);
                }
            }
        } else {
            if (AppDataHandler.isProductsEnd) {
                tv_footer_title.setVisibility(View.VISIBLE);
                no_more_product_divider.setVisibility(View.VISIBLE);
                pb_footer_recyclerview.setVisibility(View.GONE);
            } else {
                if (!checkNetworkStatus.isConnected()) {
                    tv_footer_title.setText(getString(R.string.internet_unavailble));
                    tv_footer_title.setVisibility(View.VISIBLE);
                    no_more_product_divider.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Setting the adapter again makes the pager re-read the size of mPageBanners, and the
     * indicator is rebound to the pager so its dots match.
     */
    private void populateTopBanners() {
        rv_products.setVisibility(View.VISIBLE);
        mViewPager.setVisibility(View.VISIBLE);
        mViewPager.setAdapter(mViewPagerAdapter);
        mIndicator.setVisibility(View.VISIBLE);
        mIndicator.setViewPager(mViewPager);
    }

    /**
     * Rebuilds the custom collection rows: one fixed-height, full-width image row per banner that
     * has an image source, each opening its banner through imageClickListener. An empty or null
     * list hides the section.
     */
    private void populateImages(ArrayList<BannerModel> banners) {

        int border1_default_color = getResources().getColor(R.color.home_green_color);
        int border2_default_color = getResources().getColor(R.color.home_blue_color);
        int border3_default_color = getResources().getColor(R.color.home_red_color);
        int border4_default_color = getResources().getColor(R.color.home_yellow_color);

        if (banners != null && banners.size() > 0) {
            mCollectionsLinearLayout.setVisibility(View.VISIBLE);
            rv_products.setVisibility(View.VISIBLE);
            // Rows are rebuilt from scratch so repeated calls never duplicate them.
            mCollectionsLinearLayout.removeAllViews();
            LayoutInflater inflater = (LayoutInflater) getActivity()
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            int screen_width = getResources().getDisplayMetrics().widthPixels;
            Picasso picasso = ImageLoaderProvider.get(getContext());
            // Each row's tag is the loop index, so banners skipped for missing images leave no row
            // but still keep the later rows' indexes aligned with the list.
            for (int i = 0; i < banners.size(); i++) {
                ImageInfo imageInfo = banners.get(i).getImageInfo();
                if (imageInfo != null) {
                    final String imageSrc = imageInfo.getSrc();
                    int _s = i % 4;


                    if (!TextUtils.isEmpty(imageSrc)) {
                        View view = inflater.inflate(R.layout.home_page_collection_image_layout, null);
                        final ImageView imageView = (ImageView) view
                                .findViewById(R.id.popular_offer_1);
                        RelativeLayout rLayout = (RelativeLayout) view.findViewById(R.id.home_page_collection_image_layout);
                        // Every row gets the same fixed height, home_page_item_height, at full
                        // width.
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) getResources().getDimension(R.dimen.home_page_item_height));
                        rLayout.setLayoutParams(layoutParams);
                        view.setTag((Object) i);
                        final Picasso picasso1 = picasso;

                        // The first load resizes and centres the image; on failure a retry with
                        // only the resize transform runs while the fragment is attached, and a
                        // second failure shows the no-image drawable.
                        picasso.load(imageSrc)
                                .resize(screen_width, (int) getResources().getDimension(R.dimen.home_page_item_height)).centerInside()
                                .into(imageView, new Callback() {

                                    @Override
                                    public void onSuccess() {

                                    }

                                    @Override
                                    public void onError() {
                                        if (isAdded()) {
                                            picasso1.load(imageSrc)
                                                    .transform(new ImageResizeTransform(
                                                            fragmentActivity, screen_width,
                                                            (int) getResources().getDimension(R.dimen.home_page_item_height)))
                                                    .into(imageView, new Callback() {

                                                        @Override
                                                        public void onSuccess() {

                                                        }

                                                        @Override
                                                        public void onError() {

                                                            imageView.setImageResource(R.drawable.icon_product_no_image);
                                                        }
                                                    });
                                        }
                                    }
                                });
                        view.setOnClickListener(imageClickListener);
                        mCollectionsLinearLayout.addView(view);
                    }
                }
            }
        } else {
            mCollectionsLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the barcode scanner when that setting is on and the camera permission flag allows it;
     * otherwise it opens the search container.
     */
    private void onSearchClick() {
        boolean barcode_enabled = persistentStorage.getBoolean(getString(R.string.barcode_scanner), false);
        String layout_type_id = persistentStorage.getString(getString(R.string.integrations) + getString(R.string.search) + "layout_id", "");
        if (barcode_enabled) {
            // The actual permission status is compared with the stored flag below.
            int camera_permission_status = androidx.core.content.PermissionChecker.checkSelfPermission(fragmentActivity,
                    Manifest.permission.CAMERA);

            // The stored flag is brought in line with the real permission only when it was stored
            // before: granted sets it true, denied sets it false.
            if (persistentStorage.contains(getString(R.string.has_camera_permission))) {
                if (!persistentStorage.getBoolean(getString(R.string.has_camera_permission),
                        true) && camera_permission_status == PackageManager.PERMISSION_GRANTED) {
                    storeSharedPreferenceBoolean(getString(R.string.has_camera_permission), true);
                } else if (persistentStorage.getBoolean(getString(R.string.has_camera_permission),
                        true) && camera_permission_status == PackageManager.PERMISSION_DENIED) {
                    storeSharedPreferenceBoolean(getString(R.string.has_camera_permission), false);
                }
            }

            // The flag defaults to true when absent, so the scanner opens until a false value has
            // been stored.
            if (persistentStorage.getBoolean(getString(R.string.has_camera_permission),
                    true)) {

                Intent barcodeIntent = new Intent(fragmentActivity, BarcodeCaptureActivity.class);
                barcodeIntent.putExtra("AutoFocus", true);
                barcodeIntent.putExtra("UseFlash", false);
                startActivity(barcodeIntent);
            } else {

                try {
                    // The search screen is described by a JSON string with container_id
                    // "CONTAINER_SEARCH" and the search feature name.
                    JSONObject container_object = new JSONObject();
                    container_object.put("container_id", "CONTAINER_SEARCH");
                    container_object.put("feature_name", getString(R.string.search));

                    Intent gotoFeatureIntent = new Intent(fragmentActivity, MainActivityContainer.class);
                    gotoFeatureIntent.putExtra("feature_details", container_object.toString());
                    startActivity(gotoFeatureIntent);
                    fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } catch (Exception e) {

                }

            }

        } else {
            try {
                JSONObject container_object = new JSONObject();
                container_object.put("container_id", "CONTAINER_SEARCH");
                container_object.put("feature_name", getString(R.string.search));

                Intent gotoFeatureIntent = new Intent(fragmentActivity, MainActivityContainer.class);
                gotoFeatureIntent.putExtra("feature_details", container_object.toString());
                startActivity(gotoFeatureIntent);
                fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            } catch (Exception e) {

            }

            fragmentActivity.overridePendingTransition(
                    R.anim.shopify_right_in, R.anim.shopify_left_out);
        }

    }

    /**
     * Posts a request to the host activity with mReceiver as the reply target, so every reply
     * reaches MessageHandler. Requests are dropped when the fragment has no activity, and the host
     * must be a BaseActivity or the cast fails.
     */
    public void sendRequest(int requestType, Bundle data) {
        // the top banner request is sent only once while it is pending
        if (requestType == 2 && is_top_baner_request_sent) {
            return;
        }
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).sendMessage(requestType, data, mReceiver);
        }
    }

    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            // Routes each reply by what: 2 smart banners, 3 custom banners, 18 product pages, 10
            // wishlist, 9 cart and 29 section title.
            switch (msg.what) {
                case 2:
                    _handleSmartCollectionResponse(msg);
                    break;
                case 3:
                    _handleCustomCollectionResponse(msg);
                    break;
                case 18:
                    _handleProductListResponse(msg);
                    break;
                case 10:
                    _handleWishListResponse(msg);
                    break;
                case 9:
                    _handleAddToCartResponse(msg);
                    break;
                case 29:
                    _handleProductTitleResponse(msg);
                    break;
                // Any other code goes to the default Handler behaviour.
                default:
                    super.handleMessage(msg);
            }
        }

    }

    /**
     * Used to serialize replies for storage and comparison with the previously stored JSON.
     */
    private Gson gson = new Gson();
    /**
     * Field initializers run at construction whatever their position in the class, so mReceiver
     * exists before the first sendRequest. A Handler created without a Looper argument is bound to
     * the Looper of the thread that constructs it.
     */
    private final Messenger mReceiver = new Messenger(
            new MessageHandler());

    /**
     * Shows the first sticker from the stored "product_image_sticker" configuration whose
     * conditions hold for the given variant and product: its image is loaded, its position
     * applied, and its size derived from the product image width. A non-matching sticker hides the
     * layout, but a later match can still show it; any parsing failure leaves the layout as it is.
     */
    public void show_option(final LinearLayout stickerLayout, final ImageView stickerImage, TextView stickerTitle, Variant variant, final ProductModel productModel, final ImageView productImage, final DotProgressBar stickerProgress) {
        try {
            String stickerValue = persistentStorage.getString("product_image_sticker", "");
            if (!TextUtils.isEmpty(stickerValue)) {
                JSONArray sticker_array = new JSONArray(stickerValue);
                for (int stickerCount = 0; stickerCount < sticker_array.length(); stickerCount++) {
                    JSONObject stickerJsonObj = sticker_array.getJSONObject(stickerCount);
                    // Only entries with "show" true and a non-null "conditions" array are
                    // evaluated.
                    if (stickerJsonObj.has("show") && stickerJsonObj.getBoolean("show") && !stickerJsonObj.isNull("conditions")) {
                        JSONArray condition_array = stickerJsonObj.getJSONArray("conditions");
                        if (condition_array.length() > 0) {
                            if (variant != null) {
                                ShopHelper shopHelper = new ShopHelper();
                                ConfigModel configModel = new ConfigModel();
                                configModel.object1 = variant;
                                configModel.object2 = productModel;
                                // ShopHelper evaluates the conditions against the variant in
                                // object1 and the product in object2.
                                boolean show_sticker = shopHelper.evaluateConditions(condition_array, configModel);
                                if (show_sticker) {
                                    stickerLayout.setVisibility(View.VISIBLE);
                                    stickerTitle.setVisibility(View.GONE);
                                    stickerLayout.bringToFront();
                                    if (stickerJsonObj.has("type")) {
                                        String stickerType = stickerJsonObj.getString("type");
                                        // Only "image" stickers load a picture; the progress
                                        // indicator stays visible until the load succeeds or
                                        // fails.
                                        if (!TextUtils.isEmpty(stickerType) && stickerType.equalsIgnoreCase("image")) {
                                            String stickerImageUrl = stickerJsonObj.getString("url");
                                            if (!TextUtils.isEmpty(stickerImageUrl)) {
                                                stickerProgress.setVisibility(View.VISIBLE);

                                                ImageLoaderProvider.get(fragmentActivity).load(stickerImageUrl).into(stickerImage, new Callback() {
                                                    @Override
                                                    public void onSuccess() {
                                                        stickerImage.setVisibility(View.VISIBLE);
                                                        stickerProgress.setVisibility(View.GONE);
                                                    }

                                                    @Override
                                                    public void onError() {
                                                        stickerProgress.setVisibility(View.GONE);
                                                    }
                                                });
                                            }
                                        }

                                    }
                                    if (stickerJsonObj.has("position")) {
                                        String position = stickerJsonObj.getString("position");
                                        ProductUtils.INSTANCE.positionSticker(stickerLayout, position, productImage, "");
                                    }
                                    // a matching sticker ends the search unless sizing it fails
                                    try {
                                        // Sizes the sticker from the product image width. Example:
                                        // width 240 with width_multiplier 0.25 gives 60 px; the
                                        // height multiplier also uses the width, so 0.5 gives 120
                                        // px.
                                        if (!stickerJsonObj.has("image_layout")) {
                                            return;
                                        }
                                        JSONObject imageLayout = stickerJsonObj.getJSONObject("image_layout");
                                        double productImageWidth = productImage.getLayoutParams().width;
                                        if (imageLayout.has("width_multiplier")) {
                                            int width = (int) (productImageWidth * imageLayout.getDouble("width_multiplier"));
                                            stickerImage.getLayoutParams().width = width;
                                        }
                                        if (imageLayout.has("height_multiplier")) {
                                            int height = (int) (productImageWidth * imageLayout.getDouble("height_multiplier"));
                                            stickerImage.getLayoutParams().height = height;
                                        }
                                        return;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // A false result hides the sticker, and the loop goes on to
                                    // the next entry.
                                    stickerLayout.setVisibility(View.GONE);
                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
        }
    }
}
