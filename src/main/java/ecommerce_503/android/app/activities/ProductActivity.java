/*
 * Shows a category's products as a paged grid or list, with a category strip, sort and filter
 * controls, wishlist and cart actions and promo rows. onCreate wires the views and a debounced
 * scroll listener, and onServiceConnected starts the first requests through sendToService. Replies
 * come back either to MessageHandler or to Rx and loader callbacks, and most of them end in
 * handleProductsResponse or showProducts. Those append to the shared products list, store the next
 * cursor in pageNumber and set productsEnd and isFetching, which the scroll listener checks before
 * it calls loadProducts again. ProductAdapter maps products, an optional header row, banner rows
 * and a footer onto RecyclerView rows, and its cart buttons go through performCartOperation into
 * handleCartResult.
 */
package ecommerce_503.android.app.activities;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.shopify.buy3.Storefront;
import ecommerce.privaza.shopify.common.CartService;
import ecommerce.privaza.shopify.common.Utility;

import ecommerce_503.android.app.FeatureConfig;
import ecommerce_503.android.app.R;
import ecommerce_503.android.app.adapters.CategoryListAdapter;
import ecommerce_503.android.app.checkout.CrashReporter;
import ecommerce_503.android.app.checkout.ProductUtils;
import ecommerce_503.android.app.checkout.ShopHelper;
import ecommerce_503.android.app.filter.FilterExpandableFragment;

import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

import privaza.android.baselib.callback.BundleCallback;
import privaza.android.baselib.callback.ScrollListener;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.PAGridLayoutManager;
import privaza.android.baselib.customView.RecyclerViewUtils;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.LocalCart;
import privaza.android.baselib.model.MetaFieldModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.SortItems;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppConfig2;
import privaza.android.baselib.prefs.AppDataHandler;
import privaza.android.baselib.prefs.CartCounter;
import privaza.android.baselib.prefs.CartItemUtils;
import privaza.android.baselib.prefs.ErrorReportTask;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Build;
import android.os.IBinder;
import android.os.Parcelable;
import android.view.WindowManager;
import ecommerce.privaza.shopify.cartsync.CartSyncHandler;
import java.util.List;
import privaza.android.baselib.callback.TaskListener;
import com.squareup.picasso.Picasso;
import ecommerce.privaza.shopify.common.GetConfigHandler;
import ecommerce.privaza.shopify.common.GetConfigHandlerNew;
import ecommerce.privaza.shopify.common.ImageQueryGenerator;
import org.json.JSONArray;
import privaza.android.baselib.ImageResizeTransform;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageInfo;
import ecommerce.privaza.shopify.buy3.callback.Callbacks;
import ecommerce.privaza.shopify.buy3.convert.ClientFactory;
import ecommerce.privaza.shopify.buy3.loader.CollectionFetcher;
import ecommerce.privaza.shopify.buy3.loader.CollectionHandleLoader;
import ecommerce.privaza.shopify.buy3.loader.CollectionProductsLoader;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.network.ProductFilterLoader;
import ecommerce.privaza.shopify.filter.CategoryFilterPresenter;
import ecommerce.privaza.shopify.search.SearchClient;
import ecommerce.privaza.shopify.search.SearchRepository;
import ecommerce.privaza.shopify.config.query.QueryBuilder;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import org.json.JSONException;
import android.view.ViewGroup;
import androidx.constraintlayout.widget.ConstraintLayout;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import ecommerce.privaza.shopify.network.algolia.AlgoliaProductsService;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.prefs.CartItemUtils;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import com.google.gson.Gson;
import ecommerce_503.android.app.fragments.VariantChooserFragment;
import privaza.android.baselib.ImageLoaderProvider;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.listener.ActivityListener;
import android.app.ActivityOptions;
import android.graphics.Color;
import android.graphics.Paint;
import privaza.android.baselib.prefs.Logger;
import android.app.Dialog;
import android.graphics.drawable.GradientDrawable;
import android.view.Window;
import android.widget.EditText;
import androidx.core.content.ContextCompat;
import android.view.Gravity;
import android.widget.RatingBar;
import androidx.cardview.widget.CardView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import privaza.android.baselib.customView.FlowLayout;
import privaza.android.baselib.prefs.Features;
import io.reactivex.observers.DisposableObserver;

public class ProductActivity extends BaseActivity implements FilterExpandableFragment.FilterListener, BundleCallback {

    /**
     * Taken from the app settings when present. Its half-width pixel size replaces the default
     * imageSize, and its image view type picks the grid and list item layouts and their image
     * sizes in createGridLayout and createListLayout.
     */
    private ImageConfigModel imageConfig;
    private TextView cartCountText;

    /**
     * Static so other screens can read it without holding this instance. It is set to true in
     * onCreate and refreshConfig and back to false in onDestroy.
     */
    public static boolean isForeground = false;
    private LinearLayout sortLayout = null;
    private LinearLayout filterBar = null;
    TextView headerView2 = null;
    TextView countView = null;
    /**
     * One listener is shared by the sort bar and its label, so a tap on either opens the same sort
     * dialog or bottom sheet.
     */
    ItemClickListener sortClickListener = null;
    AlertDialog alertDialog = null;
    FilterClickListener filterClickListener = null;
    /**
     * Index into sortItems of the active sort option, or -1 when none is chosen. It preselects the
     * dialog choice, marks the row in the bottom sheet and drives updateSortStyle.
     */
    private int selectedSortIndex = -1;
    /**
     * The products shown, in display order, grown one page at a time by the response handlers and
     * emptied by resetProductList. Adapter positions map to indexes here after the header row and
     * the banner rows are subtracted.
     */
    private ArrayList<ProductModel> products = null;
    private ArrayList<SortItems> sortItems = null;
    /**
     * Chooses between the two-column grid manager and the one-column list manager, and between the
     * grid and list holder layouts and view ids in ProductViewHolder.
     */
    private boolean isGridLayout = true;
    private ProductAdapter productAdapter = null;
    private RecyclerView productList;
    /**
     * Cursor for the next page, taken from the TAG value of the last successful reply. An empty
     * string asks for the first page, which is why resetProductList clears it.
     */
    private String pageNumber = "";
    /**
     * Set while a page request is in flight. The scroll listener does not start another load while
     * it is set, and showProducts and handleProductsResponse clear it when a reply arrives.
     */
    private boolean isFetching = false;
    /**
     * Set from each reply. Once true the scroll listener stops asking for more pages, and the
     * empty or end-of-list views are chosen from it.
     */
    private boolean productsEnd = false;
    private DotProgressBar loadingProgress;
    private String categoryId = "";
    /**
     * Two spans, with the header and footer rows and selected product or banner rows spanning
     * both, as decided by the SpanSizeLookup set in onCreate.
     */
    private PAGridLayoutManager gridLayoutManager;
    /**
     * One span per row, used for the list presentation when isGridLayout is false.
     */
    private PAGridLayoutManager listLayoutManager;
    private AppDataHandler pageLoader;
    /**
     * Sort key sent with every product request. An empty string means the collection's default
     * order; choosing the current option again clears it back to empty.
     */
    private String sortBy = "";
    /**
     * Whether out-of-stock products are shown. It is refreshed from each products reply, from
     * loadConfig and from refreshConfig, and passed to search requests and the variant chooser.
     */
    private boolean showOutOfStock = true;
    private boolean transparentBackground = false;
    private boolean hasLoadedProducts = false;
    /**
     * Index into products of the row whose wishlist icon was tapped last. onLogoutResult shifts it
     * by the header and banner offsets and refreshes that adapter row when the reply succeeds.
     */
    private int clickedPosition = -1;
    /**
     * True when at least one filter has selected values. It selects the "no products for filter"
     * message over the category one, styles the filter button and keeps the sort and filter bar
     * visible.
     */
    private boolean filtersApplied = false;
    /**
     * Limits the offline toast from the scroll listener to one per visit to the end of the list;
     * leaving the end zone resets it.
     */
    boolean hasShownNetworkError = false;
    /**
     * Set in onResume when the activity-log feature is enabled, so onPause can compute how long
     * the screen was shown.
     */
    private long lastRefreshTime = 0L;
    /**
     * Wraps MessageHandler and is passed to sendMessage, so every reply to sendToService arrives
     * on that handler on the main thread.
     */
    private Messenger messenger2;
    /**
     * Taken from the intent's TAG extra. When it equals the special LIMESPOT value, products are
     * requested with message code 59 and the layout model instead of the sort-then-load sequence,
     * and the filter bar is hidden.
     */
    private String collectionHandle = "";
    /**
     * Last created instance, returned by getInstance. It is reassigned in onCreate and
     * refreshConfig.
     */
    public static ProductActivity instance;
    String sourcePage = "";
    /**
     * Grid layout mode from the grid config's layout_id. "2" switches to the alternate grid item
     * layout, positioned corner actions, stickers and the badge-style discount; any other value
     * uses the standard item.
     */
    private String displayMode = "1";
    /**
     * -1 turns interval rows off. Otherwise every (adInterval + 1)-th product row is given full
     * width and view type 3; the value comes from the grid "after" setting in loadConfig.
     */
    private int adInterval = -1;
    private boolean showPrice = true;
    private boolean showOriginalPrice = true;
    /**
     * Read from the percentage config's "show" flag in the adapter constructor. It gates the
     * discount percentage label and badge on product rows.
     */
    private boolean isCategoryVisible = true;
    private RecyclerView categoryRecyclerView;
    private RelativeLayout categoryContainer;
    private LinearLayout bottomBarContainer;
    /**
     * Categories for the horizontal strip, read from the intent. The strip is shown only when more
     * than one is present.
     */
    private ArrayList<CategoryModel> categories = new ArrayList<>();
    private int selectedCategoryIndex = 0;
    private CategoryModel category;
    /**
     * True when the category strip is shown. The adapter then puts a spacer row at position 0
     * under the strip, and every product, banner and cart position is shifted by one.
     */
    private boolean hasHeaderItem;
    /**
     * Lives in the list footer view and shows while a later page is loading.
     */
    private DotProgressBar bottomProgress;
    private TextView endMessageText;
    private boolean hasMoreProducts;
    /**
     * The full filter definitions with their selection counts, from the filter reply or from the
     * filter screen's result. It is passed back to the filter screen and used to build filter
     * queries.
     */
    private ArrayList<FilterModel> filters;
    private String title;
    private LinearLayout productLayout;
    private View headerView;
    private ImageView filterIcon;
    private ImageView rightIcon;
    public ShopHelper appHelper;
    private RelativeLayout emptyLayout;
    private TextView emptyTitle;
    private TextView emptyMessage;
    private Button retryButton;
    /**
     * Read from the intent under the LIMESPOT key when collectionHandle holds that value. Its id
     * and extra details go into product requests, analytics bundles and the product details
     * intent.
     */
    private LayoutModel layoutModel;
    private LinearLayout bottomButtons;
    private RelativeLayout bottomBar;
    private View divider;
    private LinearLayout topButtons;
    /**
     * From the product config. When false the filter bar and its divider are hidden in
     * updateLayoutVisibility.
     */
    private boolean filterEnabled;
    /**
     * From the "show_default_variant_only" config flag. It is passed to the collection loaders, to
     * the metafield fetch and to the product details load.
     */
    private boolean hasPendingRequest;
    /**
     * Read from a preference at start-up. When set, search-integration results also get their
     * variant prices fetched through bindProductsWithoutReload.
     */
    private boolean isMetaFieldsEnabled;
    /**
     * Search integration from the product listing config. Its type chooses how a filter query is
     * built and which client runs the filtered request in loadProducts2.
     */
    private IntegrationsModel integrations;
    private ArrayList<MetaFieldModel> metaFields;
    /**
     * Metafield identifiers merged from the reviews config and the promo banner config, with
     * duplicates removed. When non-empty, each fetched page gets its metafields loaded before the
     * rows are rebound.
     */
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    /**
     * The "reviews" object from the product config. When present, each product row's rating bar
     * and review text are bound from the product's metafields.
     */
    private JSONObject adConfig;
    /**
     * Maps an adapter position to the promo banner JSON shown there. loadConfig puts at most one
     * entry in it, at position 1 with a header row or at 0 without; it decides banner rows,
     * full-width spans and position offsets.
     */
    private HashMap<Integer, JSONObject> jsonByPosition;
    private boolean isRefreshing = false;
    private String pageSourceTag = "";
    /**
     * Edge length in pixels for grid images, 240 unless the image config gives a positive half
     * width.
     */
    private int imageSize;
    /**
     * The screen width, used for full-width rows in createGridLayout and loadCustomProductImage.
     */
    private int customImageSize;
    /**
     * Second integration from the listing config. On the unfiltered path, its type decides whether
     * products come from the Storefront collection loaders or from loadProductsForCategory.
     */
    private IntegrationsModel fallbackIntegration;
    private LayoutInflater inflater;
    /**
     * Layout version from preferences. "version_1" and "version_2" change how the sort and filter
     * buttons show their selected state; other values leave them as they are.
     */
    private String layoutVersion = "version_1";
    private CartService cartService3;
    /**
     * Copy of filters made while any filter is selected, handed to the filter bottom sheet as the
     * current selection. It is cleared when back is pressed.
     */
    private ArrayList<FilterModel> appliedFilters = new ArrayList<>();
    /**
     * Rebuilt on each loadProducts2 call. It holds Storefront product filters only when the
     * integration type is "shopify_filters"; otherwise it stays empty.
     */
    private ArrayList<Storefront.ProductFilter> productFilters = null;
    private final LocalCart localCart = LocalCart.getInstance();
    /** The local cart's part of the line that the last cart operation replaced, put back if the cart refuses it. */
    private ShoppingCartItem replacedCartItem;
    /**
     * Kept so a choice in SortListAdapter can dismiss the sheet it was made in.
     */
    private BottomSheetDialog bottomSheetDialog;
    /**
     * Modal "please wait" dialog shown while the variant chooser waits for full product details.
     */
    private AlertDialog loadingDialog;
    private int scrollOffset = 0;
    private boolean isFirstLoad = true;

    Utility utility;

    /**
     * Reloads the stored configuration and then reapplies the settings that depend on it when the
     * "init_update_broadcast" local broadcast arrives. It is registered in onCreate and
     * unregistered in onDestroy.
     */
    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ProductActivity.this.loadConfig();
            ProductActivity.this.refreshConfig();
        }
    };

    /**
     * Debounces the scroll check. Each scroll event removes any pending runnable, so only the
     * check posted after the last event runs, delayMillis later.
     */
    final Handler mainHandler = new Handler();
    int delayMillis = 300;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isForeground = false;
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        // The cart service is created in onCreate, and the null check covers a teardown that
        // starts before that point.
        if (cartService3 != null) {
            cartService3.clearService();
        }
        StickerCache.remove("product_image_sticker");
    }

    /**
     * Builds the screen but does not request products; the first requests are sent from
     * onServiceConnected. Views are looked up before the listeners that use them are attached, and
     * setupCategoryList runs before loadConfig so that hasHeaderItem is already known when the
     * banner position is chosen.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_product);

        CrashReporter.logMessage("PLPg-onCreate");
        // Created before any request so the reply handlers can append to it.
        products = new ArrayList<ProductModel>();
        title = getTitle().toString();
        pageLoader = AppDataHandler.getInstance(this);
        cartService3 = new CartService(this);
        imageSize = 240;
        // Created once per activity and reused by every add-to-cart tap that has to load product
        // details first.
        if (loadingDialog == null) {
            loadingDialog = ProductUtils.INSTANCE.createProgressDialog(this, getString(R.string.please_wait), getLayoutInflater());
        }
        instance = this;
        isForeground = true;
        // Only a positive half-width overrides the 240 px default; zero or negative values keep
        // it.
        if (AppConfig.appSettings.getImageConfigModel() != null) {
            imageConfig = AppConfig.appSettings.getImageConfigModel();
            if (imageConfig.getHalf_width_px() > 0) {
                imageSize = imageConfig.getHalf_width_px();
            }
        }

        Intent intent = getIntent();

        // An absent extra leaves categories as the empty list from its declaration, so the size
        // check below has a list to read.
        if (intent.hasExtra(getString(R.string.horizontal_category_list))) {
            categories = intent.getParcelableArrayListExtra(getString(R.string.horizontal_category_list));
        }
        // Preference key is the listing analytics tag followed by "is_transparent_bg"; it defaults
        // to an opaque background.
        transparentBackground = PreferenceUtils.getBoolean(getString(R.string.tag_analytics_plp) + "is_transparent_bg", false);
        customImageSize = themeHelper.getScreenWidth();
        inflater = (LayoutInflater) getSystemService("layout_inflater");
        // productList is still unset here, so the footer view is inflated with no parent; the
        // RecyclerView gives it layout params when the adapter returns it as the footer row.
        headerView = inflater.inflate(R.layout.home_page_footer, productList, false);
        bottomProgress = (DotProgressBar) headerView.findViewById(R.id.home_screen_collections_popular_product_progress);
        endMessageText = (TextView) headerView.findViewById(R.id.home_screen_collections_popular_product_ends_textview);
        categoryRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_category_list);
        categoryContainer = (RelativeLayout) findViewById(R.id.relative_layout_category_list);

        // Keeps the category strip drawn above the product list that shares its parent.
        categoryContainer.bringToFront();

        // With one category or none there is nothing to switch to, so the strip stays hidden and
        // no header row is reserved.
        if (categories != null && categories.size() > 1) {
            categoryContainer.setVisibility(View.VISIBLE);
            hasHeaderItem = true;
            setupCategoryList();
        }

        productList = (RecyclerView) findViewById(R.id.product_recyclerview);
        gridLayoutManager = new PAGridLayoutManager(this, 2);
        // Header and footer rows take the full span count; every other row gets one or two spans
        // from getSpanForPosition, where two means full width in this two-span grid.
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                if (!productAdapter.isFooterPosition(position) && !productAdapter.isHeaderPosition(position)) {
                    return getSpanForPosition(position);
                }
                return gridLayoutManager.getSpanCount();
            }
        });
        listLayoutManager = new PAGridLayoutManager(this, 1);
        productList.setLayoutManager(gridLayoutManager);
        // Tells the RecyclerView that item changes do not change its own size.
        productList.setHasFixedSize(true);

        utility = Utility.getInstance(getApplicationContext());


        RelativeLayout layout = (RelativeLayout) headerView.findViewById(R.id.rlLoaderContainer);

        // A transparent theme recolours the footer's loader area and the category strip
        // background.
        if (transparentBackground) {
            layout.setBackgroundColor(getResources().getColor(R.color.pdp_background_color_transparent));
            categoryContainer.setBackgroundColor(getResources().getColor(R.color.plp_background_color));
        }

        // Listens for the config update broadcast handled by refreshReceiver.
        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("init_update_broadcast"));

        // The scroll listener runs the paging check below after the debounce delay.
        productList.addOnScrollListener(new RecyclerViewUtils.ShowHideToolbarOnScrollingListener(categoryContainer, new ScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                mainHandler.removeCallbacksAndMessages(null);
                // Load the next page once the list is scrolled close to its end
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        // Uses whichever manager is active, since each keeps its own visible
                        // positions.
                        int lastVisibleItem;
                        if (isGridLayout) {
                            lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
                        } else {
                            lastVisibleItem = listLayoutManager.findLastVisibleItemPosition();
                        }
                        // Loads the next page once the last visible adapter position is within
                        // three of the product count. With 20 products, showing position 17 gives
                        // 17 + 3 = 20 >= 20 and triggers a load.
                        if (((lastVisibleItem + 3) >= products.size())) {
                            try {
                                // Skips the load while a request is running or after the last
                                // page, so repeated scroll events do not stack requests.
                                if (!isFetching && !productsEnd) {
                                    if (endMessageText.getVisibility() == View.VISIBLE) {
                                        endMessageText.setVisibility(View.GONE);
                                    }
                                    if (configManager.isNetworkAvailable() == true) {
                                        // The footer spinner is shown only under existing rows; an
                                        // empty list uses the centre spinner that loadProducts
                                        // shows.
                                        if (products.size() > 0) {
                                            bottomProgress.setVisibility(View.VISIBLE);
                                        }
                                        if (endMessageText.getVisibility() == View.VISIBLE) {
                                            endMessageText.setVisibility(View.GONE);
                                        }
                                        loadProducts();
                                    } else {
                                        // Offline: the footer shows the end-of-list error text,
                                        // and a toast is shown once until the user scrolls away
                                        // from the end.
                                        bottomProgress.setVisibility(View.GONE);
                                        endMessageText.setText(R.string.popular_product_end_error);
                                        endMessageText.setVisibility(View.VISIBLE);
                                        if (!hasShownNetworkError) {
                                            showToast(getString(R.string.check_internet));
                                            hasShownNetworkError = true;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                new ErrorReportTask(
                                        ProductActivity.this,
                                        e,
                                        AppConfig2.appId,
                                        AppConfig2.appSecret,
                                        getClass().getSimpleName()
                                ).execute();
                            }
                        } else {
                            // Away from the end of the list the toast may show again on the next
                            // offline attempt, and the footer spinner is hidden.
                            hasShownNetworkError = false;
                            bottomProgress.setVisibility(View.GONE);
                        }

                    }
                }, delayMillis);
            }
        }));

        loadingProgress = (DotProgressBar) findViewById(R.id.product_image_progressBar);
        // MessageHandler is created here on the main thread, so its replies are handled there.
        messenger2 = new Messenger(new MessageHandler());
        sortItems = new ArrayList<SortItems>();
        sortLayout = (LinearLayout) findViewById(R.id.linear_layout_sort);
        filterBar = (LinearLayout) findViewById(R.id.linear_layout_filter);
        headerView2 = (TextView) findViewById(R.id.textView_sort);
        countView = (TextView) findViewById(R.id.textView_filter);
        filterIcon = (ImageView) findViewById(R.id.imageview_filter_img);
        rightIcon = (ImageView) findViewById(R.id.imageview_sort_img);
        // Sort and filter each have their bar and its label wired to the same listener, so either
        // tap area works.
        sortClickListener = new ItemClickListener();
        sortLayout.setOnClickListener(sortClickListener);
        headerView2.setOnClickListener(sortClickListener);
        filterClickListener = new FilterClickListener();
        filterBar.setOnClickListener(filterClickListener);
        countView.setOnClickListener(filterClickListener);

        appHelper = ShopHelper.getInstance();
        emptyLayout = (RelativeLayout) findViewById(R.id.error_screen_view);
        emptyTitle = (TextView) findViewById(R.id.error_screen_title);
        emptyMessage = (TextView) findViewById(R.id.error_screen_description);
        retryButton = (Button) findViewById(R.id.error_screen_retry_btn);
        bottomButtons = (LinearLayout) findViewById(R.id.line_layout_transparent);
        topButtons = (LinearLayout) findViewById(R.id.line_layout_top);
        productLayout = (LinearLayout) findViewById(R.id.layout_products);
        bottomBarContainer = (LinearLayout) findViewById(R.id.bottomLayout);
        bottomBar = (RelativeLayout) findViewById(R.id.linear_layout_buttons);
        divider = (View) findViewById(R.id.linear_layout_buttons_divider);
        // Read once at start; it is not refreshed by refreshConfig.
        isMetaFieldsEnabled = PreferenceUtils.getBoolean(getString(R.string.tag_shopify_currency), false);

        // Retry hides the error view and asks again. The LIMESPOT collection repeats its code 59
        // request with the layout model; other collections send code 12, whose sort reply in
        // handleSortResponse starts the product load.
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CrashReporter.logMessage("PLPg-" + "error_screen_retry_btn");
                emptyLayout.setVisibility(View.GONE);
                productList.setVisibility(View.INVISIBLE);
                if (configManager.isNetworkAvailable() == true) {
                    loadingProgress.setVisibility(View.VISIBLE);
                    // layoutModel is set in onServiceConnected for this collection value, which is
                    // why it is read here without a null check.
                    if (collectionHandle.equals("LIMESPOT")) {
                        Bundle bundle = new Bundle();
                        bundle.putString("TAG", "LIMESPOT");
                        if (!TextUtils.isEmpty(layoutModel.getExtra_details())) {
                            bundle.putString(ProductActivity.this.getString(R.string.type), layoutModel.getExtra_details());
                        }
                        bundle.putString("ID", layoutModel.getId());
                        bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.source_screen_plp));
                        sendToService(59, bundle);
                    } else {
                        // An empty bundle is enough for code 12; the reply carries the sort
                        // options.
                        Bundle bundle = new Bundle();
                        sendToService(12, bundle);
                    }
                } else {
                    loadingProgress.setVisibility(View.GONE);
                    showErrorState(getString(R.string.check_internet));
                }
                view.startAnimation(fadeAnimation);
            }
        });
        // Layout version is read before loadConfig so the later sort and filter styling sees it.
        layoutVersion = PreferenceUtils.getString("layout_id", "version_1");
        // loadConfig runs after setupCategoryList so the promo banner key can use hasHeaderItem.
        loadConfig();
        requestLogout();
        categoryRecyclerView.bringToFront();


    }

    /**
     * Runs after loadConfig when the update broadcast arrives. It reapplies image size, bar
     * visibility, layout version, background and the out-of-stock setting from freshly stored
     * settings.
     */
    private void refreshConfig() {
        instance = this;
        isForeground = true;
        if (AppConfig.appSettings.getImageConfigModel() != null) {
            imageConfig = AppConfig.appSettings.getImageConfigModel();
            if (imageConfig.getHalf_width_px() > 0) {
                imageSize = imageConfig.getHalf_width_px();
            }
        }

        // Bar visibility is recomputed before layoutVersion is reread, so this pass still styles
        // with the previous version.
        updateLayoutVisibility();
        layoutVersion = PreferenceUtils.getString("layout_id", "version_1");
        transparentBackground = PreferenceUtils.getBoolean(getString(R.string.tag_analytics_plp) + "is_transparent_bg", false);
        showOutOfStock = Utility.getInstance(getApplicationContext()).showOutOfStockProducts(getString(R.string.show_out_of_stock_products_plp));
    }

    /**
     * Fills the horizontal category strip, marks the current category and scrolls to it. Tapping
     * another category resets sort and filters, empties the list and loads that category's first
     * page.
     */
    private void setupCategoryList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        categoryRecyclerView.setLayoutManager(linearLayoutManager);

        // The intent's ID becomes categoryId here, so the adapter can mark the current category
        // before onServiceConnected reads it again.
        final Intent intent = getIntent();
        if (intent.hasExtra("ID")) {
            categoryId = intent.getStringExtra("ID");
        }

        // The same tap handler serves every category in the strip; position indexes into
        // categories.
        CategoryListAdapter categoryAdapter = new CategoryListAdapter(this, categories, categoryId, new privaza.android.baselib.callback.ItemClickListener() {
            @Override
            public void onClicked(View view, int position) {
                String id = categories.get(position).getCategory_id();
                // A tap on the category already shown is ignored. When no category id is known
                // yet, any tap is accepted.
                boolean isEligible = TextUtils.isEmpty(categoryId) || !categoryId.equals(id);
                if (isEligible) {
                    // Switching category drops the previous filters and sort, because they
                    // belonged to the other collection.
                    category = categories.get(position);
                    setHeaderText(Html.fromHtml(category.getCategory_name()));
                    categoryId = categories.get(position).getCategory_id();
                    isRefreshing = false;
                    if (filters != null) {
                        filters.clear();
                    }
                    filtersApplied = false;
                    sortBy = "";
                    selectedSortIndex = -1;
                    updateFilterStyle();
                    updateSortStyle();
                    if (productAdapter != null) {
                        // The list is only reset once an adapter exists; before the first page
                        // there are no rows to clear.
                        resetProductList();
                    }
                    // Offline taps leave the list empty and show the connection error instead of
                    // loading.
                    if (configManager.isNetworkAvailable() == true) {
                        endMessageText.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        loadProducts();
                        categoryRecyclerView.smoothScrollToPosition(position);
                    } else {
                        loadingProgress.setVisibility(View.GONE);
                        showErrorState(getString(R.string.check_internet));
                    }
                }
            }
        }, transparentBackground);
        // This horizontal manager replaces the one set at the top of the method and is the one in
        // effect.
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        categoryRecyclerView.setLayoutManager(linearLayoutManager1);
        categoryRecyclerView.setAdapter(categoryAdapter);
        // Finds the strip index of categoryId, compared case-insensitively. If several match the
        // last one wins; if none match the index stays 0.
        for (int i = 0; i < categories.size(); i++) {
            if (categoryId.equalsIgnoreCase(categories.get(i).getCategory_id())) {
                selectedCategoryIndex = i;
            }
        }
        categoryRecyclerView.smoothScrollToPosition(selectedCategoryIndex);
    }

    // Every (adInterval + 1)-th item spans the full grid width
    private int getSpanForPosition(int pos) {
        if (adInterval == -1) {
            return getItemSpan(pos);
        }
        // Without a header row, positions are shifted by one so the count starts at 1. With
        // adInterval 4, no header and no banner, position 4 becomes 5, and 5 % 5 == 0 gives full
        // width.
        int position = hasHeaderItem ? pos : pos + 1;
        // Rows other than the banner subtract the banner count, so a banner does not move the
        // interval. With a banner at 0, no header and adInterval 4, position 5 becomes 6 - 1 = 5
        // and is full width.
        if (jsonByPosition != null && jsonByPosition.size() > 0 && !jsonByPosition.containsKey(pos)) {
            position -= jsonByPosition.size();
        }
        // Rows not on the interval fall back to getItemSpan, so banner rows stay full width as
        // well.
        return ((position % (adInterval + 1)) == 0) ? 2 : getItemSpan(pos);
    }

    /**
     * Banner positions span both columns; every other row takes one of the two.
     */
    private int getItemSpan(int pos) {
        if (jsonByPosition != null && jsonByPosition.containsKey(pos)) {
            return 2;
        }
        return 1;
    }

    /**
     * Hides the grid or list toggle and shows the cart action with its count badge. The badge view
     * is looked up here and read later by updateCartBadge.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem gridListItem = menu.findItem(R.id.action_product_grid_list_view);
        MenuItem cartItem = menu.findItem(R.id.action_cart);
        gridListItem.setVisible(false);
        cartItem.setVisible(true);
        View view = cartItem.getActionView();
        // updateCartBadge reads this view, so it needs the menu to have been prepared first.
        cartCountText = (TextView) view.findViewById(R.id.cart_custom_menu_textView);
        updateCartBadge();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    CrashReporter.logMessage("PLPg-" + "cart_custom_menu_textView" + "-setOnClickListener");
                    JSONObject data = new JSONObject();
                    // Opens the cart inside MainActivityContainer by passing the cart feature name
                    // and container id "2" as a JSON string in the feature_details extra.
                    data.put("feature_name", themeHelper.getFeatureName(getString(R.string.config_shop_cart)));
                    data.put("container_id", "2");
                    Intent cartIntent = new Intent(getApplicationContext(), MainActivityContainer.class);
                    cartIntent.putExtra("feature_details", data.toString());
                    startActivity(cartIntent);
                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } catch (Exception e) {
                    new ErrorReportTask(
                            ProductActivity.this,
                            e,
                            AppConfig2.appId,
                            AppConfig2.appSecret,
                            getClass().getSimpleName()
                    ).execute();
                }
            }
        });
        return true;
    }


    /**
     * Shows the local cart's item count, or empty text when the count is zero so no number appears
     * on the badge.
     */
    private void updateCartBadge() {
        if (localCart != null) {
            int itemCount = CartItemUtils.getCartCount(localCart);
            if (itemCount > 0) {
                cartCountText.setText(String.valueOf(itemCount));
            } else {
                cartCountText.setText("");
            }
        } else {
            cartCountText.setText("");
        }
    }

    @Override
    public void onFilterResult(int resultCode, Intent data) {
        applyFilterResult(data);
    }

    /**
     * Routes replies from sendToService by message code: 34 filter status, 33 filter list, 12 sort
     * options, 59 products and 10 the wishlist reply handled by onLogoutResult. Other codes go to
     * the default Handler.
     */
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 34:
                    handleFilterStatus(message);
                    return;

                case 33:
                    handleFilterResponse(message);
                    return;

                case 12:
                    handleSortResponse(message);
                    return;

                case 59:
                    handleProductsResponse(message);
                    return;

                case 10:
                    onLogoutResult(message);
                    return;
                default:
                    super.handleMessage(message);
                    return;
            }
        }
    }
    public ShopHelper shopHelper;


    private void showFilterFragment() {

        // Looks the sheet up by its tag first, so repeated taps open it at most once.
        if (getSupportFragmentManager().findFragmentByTag("FilterBottomSheetFragment") == null){
            FilterExpandableFragment fragment = new FilterExpandableFragment();
            Bundle arguments = new Bundle();
            // The full filter definitions go under the list key and the current selection under
            // "filters".
            arguments.putParcelableArrayList(getString(R.string.list), filters);
            arguments.putParcelableArrayList("filters", appliedFilters);
            // The current sort is passed only when one is set, so the sheet can keep it when it
            // returns its result.
            if(!TextUtils.isEmpty(sortBy)) arguments.putString("sort_order", sortBy);
            if(integrations != null)arguments.putSerializable(getString(R.string.integrations),integrations);
            arguments.putParcelable(getString(R.string.categorymodel), category);
            fragment.setArguments(arguments);
            fragment.setFilterBottomSheetListener(this);
            // The sheet reports back through setFilterBottomSheetListener, which reaches
            // onFilterResult.
            fragment.show(getSupportFragmentManager(),"FilterBottomSheetFragment");
        }

    }

    /**
     * Same value as FILTER_REQUEST_CODE, so results from the filter screens started with that code
     * go to applyFilterResult.
     */
    private final static int PAGE_REQUEST = 101;
    /**
     * Same value as ACTIVITY_REQUEST_CODE_LOGIN and LOGIN_REQUEST_CODE, so a result with code 201
     * runs the code-10 request and, when the result is RESULT_OK, the cart sync as well.
     */
    private final static int PRODUCT_DETAIL_REQUEST = 201;

    /**
     * Starts the next page request if online. isFetching is set before the request so the scroll
     * listener does not start a second one, and the centre spinner shows only while no products
     * are listed yet.
     */
    private void loadProducts() {
        try {
            if (configManager.isNetworkAvailable()) {
                CrashReporter.logMessage("PLPg-callProductList-popular_products_page_number-" + pageNumber);
                isFetching = true;
                if (products == null || products.size()<= 0) {
                    loadingProgress.setVisibility(View.VISIBLE);
                }
                loadProducts2();
            } else {
                showToast(getString(R.string.check_internet));
                isFetching = false;
                bottomProgress.setVisibility(View.GONE);
                endMessageText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void sendToService(int what, Bundle data) {
        sendMessage(what, data, messenger2);
    }

    /**
     * Applies a filter screen result. An intent without the list extra only restyles the filter
     * button when no filters are held. With the list, filtersApplied is recomputed and the list is
     * emptied and loaded from the first page. A null intent does nothing.
     */
    private void applyFilterResult(Intent data) {
        if (data != null) {
            // A sort order returned by the filter screen replaces the current one before the
            // reload below uses it.
            if(data.hasExtra("sort_order")){ sortBy = data.getStringExtra("sort_order"); }    if(data.hasExtra(getString(R.string.list))){
                filters=data.getParcelableArrayListExtra(getString(R.string.list));
                if (filters != null && filters.size() > 0) {
                // Filters count as applied when any one has at least one selected value. With
                // three filters and selected counts 0, 2 and 0, the loop stops at the second and
                // sets true.
                filtersApplied=false; for(int i=0;i<filters.size();i++)
                {
                    if(filters.get(i).getValues_selected_count()>0)
                    { filtersApplied=true;
                        break; }
                }

                // The previous selection is dropped before the new one is copied, so
                // appliedFilters holds only this result, or nothing when no value is selected.
                if(appliedFilters != null && appliedFilters.size()> 0) appliedFilters.clear();
                if(appliedFilters != null && filtersApplied) appliedFilters.addAll(new ArrayList<>(filters));
            }else{filtersApplied=false;}
                // The reload runs even when the returned list is empty, which restores the
                // unfiltered products.
                resetProductList(); loadProducts(); bottomProgress.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE); endMessageText.setVisibility(View.GONE); updateFilterStyle();

            }else if(filters == null || filters.size() == 0){
                filtersApplied=false; updateFilterStyle();
            }
        }
    }
    /**
     * Marks the sort button when an option is selected. "version_1" recolours its text and icon,
     * and "version_2" switches the text between bold and normal.
     */
    private void updateSortStyle() {
        try {
            // Both version checks run in turn; only one can match a given value.
            if (!TextUtils.isEmpty(layoutVersion)) {
                if (layoutVersion.equalsIgnoreCase("version_1")) {
                    if (selectedSortIndex != -1) {
                        headerView2.setTextColor(getResources().getColor(R.color.sort_filter_selected_text_color));
                        rightIcon.setColorFilter(getResources().getColor(R.color.sort_filter_selected_text_color));
                    } else {
                        headerView2.setTextColor(getResources().getColor(R.color.sort_filter_text_color));
                        rightIcon.setColorFilter(getResources().getColor(R.color.sort_filter_text_color));
                    }
                }
                // version_2 marks selection with weight only, and leaves the colours as they are.
                if (layoutVersion.equalsIgnoreCase("version_2")) {
                    if (selectedSortIndex != -1) {
                        headerView2.setTypeface(AppConfig.typeface, Typeface.BOLD);
                    } else {
                        headerView2.setTypeface(AppConfig.typeface, Typeface.NORMAL);
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Same scheme as updateSortStyle, driven by filtersApplied instead of the sort index.
     */
    private void updateFilterStyle() {
        try {
            if (!TextUtils.isEmpty(layoutVersion)) {
                if (layoutVersion.equalsIgnoreCase("version_1")) {
                    if (filtersApplied) {
                        countView.setTextColor(getResources().getColor(R.color.sort_filter_selected_text_color));
                        filterIcon.setColorFilter(getResources().getColor(R.color.sort_filter_selected_text_color));
                    } else {
                        countView.setTextColor(getResources().getColor(R.color.sort_filter_text_color));
                        filterIcon.setColorFilter(getResources().getColor(R.color.sort_filter_text_color));
                    }
                }
                if (layoutVersion.equalsIgnoreCase("version_2")) {
                    if (filtersApplied) {
                        countView.setTypeface(AppConfig.typeface, Typeface.BOLD);
                    } else {
                        countView.setTypeface(AppConfig.typeface, Typeface.NORMAL);
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // The adapter exists only after the first page was shown.
        if (productAdapter != null) productAdapter.notifyDataSetChanged();
        CrashReporter.logMessage("PLPg-onResume");
        // The start time is taken only when the activity-log feature is on, because onPause reads
        // it under the same check.
        if (AppConfig.Limespot.enabled)
        {
            this.lastRefreshTime = System.currentTimeMillis();
        }

        trackScreenView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (AppConfig.Limespot.enabled)
        {
            // Elapsed milliseconds since onResume stored lastRefreshTime.
            long totalTime=System.currentTimeMillis()-this.lastRefreshTime;
            // Only the seconds within the current minute are kept. 75 s gives 75 % 60 = 15 and is
            // reported; 62 s gives 2 and is not.
            long elapsedTimeSeconds = (totalTime / 1000) % 60;
            if(elapsedTimeSeconds > 5){Bundle args = new Bundle();
                args.putString("TAG", "LIMESPOT");
                args.putString(getString(R.string.type), "ACTIVTY_LOG");
                args.putString("ID", categoryId);
                args.putString("CollectionTimeSpend", String.valueOf(elapsedTimeSeconds));
                // An empty sourcePage falls back to the category analytics tag.
                if(TextUtils.isEmpty(sourcePage)) args.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                else args.putString("SOURCE PAGE", sourcePage);
                // The layout model's extra details are added as SOURCE only for "limespot" layouts
                // that have them.
                if(layoutModel!=null&&layoutModel.getType().equals("limespot")&&!TextUtils.isEmpty(layoutModel.getExtra_details())){
                    args.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                }
                args.putString("ACTIVTY_LOG", "CollectionTimeSpend");
                sendToService(59, args);}}
    }
    /**
     * Sends a screen-view event for the product listing with the platform macro. Failures are
     * reported with the app id and an empty secret.
     */
    private void trackScreenView() {
        try {
            JSONObject dataObject = new JSONObject();
            String tag = getString(R.string.tag_analytics_productlisting);
            dataObject.put(getString(R.string.tag_analytics_feature_name), tag);
            dataObject.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> macros = new HashMap<>();
            macros.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            FeatureConfig.trackScreen(macros, dataObject);
        } catch (Exception ex) {
            new ErrorReportTask(this, ex, AppConfig.appDetails.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Shows the sort options as a single-choice dialog with the current choice preselected. A pick
     * resets the list and reloads it from the first page; picking the item whose id matches its
     * own sort key again clears the sort.
     */
    private void showSortDialog() {

        // Option names are listed in sortItems order, so a dialog index is a sortItems index.
        List<CharSequence> sortVals = new ArrayList<>();
        for (int i = 0; i < sortItems.size(); i++) {
            sortVals.add(sortItems.get(i).getName());
        }


        final CharSequence[] cs = sortVals.toArray(new CharSequence[sortVals.size()]);
        final AlertDialog.Builder builder;
        // From Lollipop on, the Material light alert theme is used.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(ProductActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(ProductActivity.this);
        }


        builder.setTitle(getString(R.string.sort));
        // selectedSortIndex of -1 opens the dialog with nothing checked.
        builder.setSingleChoiceItems(cs, selectedSortIndex, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int itemposition) {
                CrashReporter.logMessage("PLPg-createSortOptionDialog-setSingleChoiceItems-itemPosition-"+itemposition);
                if (configManager.isNetworkAvailable()) {
                    String old_sort = "";
                    // old_sort keeps the previous item's id, while the new item's sort_by is
                    // compared with it below. When the two match, the sort is cleared and the
                    // index goes back to -1.
                    if (selectedSortIndex != -1){
                        old_sort = sortItems.get(selectedSortIndex).getId().toString();
                        selectedSortIndex=itemposition;
                    }else{
                        selectedSortIndex = itemposition;
                    }

                    // Read after the index update, so it is the newly picked option's key.
                    sortBy = sortItems.get(selectedSortIndex).getSort_by();
                    // Choosing the already selected option clears the sort order.
                    if (!TextUtils.isEmpty(old_sort) && old_sort.equalsIgnoreCase(sortBy) ) {
                        sortBy = "";
                        selectedSortIndex = -1;
                    }
                    // The list is hidden and the centre spinner shown because the reload starts
                    // from an empty list.
                    loadingProgress.setVisibility(View.VISIBLE);
                    productList.setVisibility(View.GONE);
                    bottomProgress.setVisibility(View.GONE);
                    resetProductList();
                    loadProducts();
                    if (!TextUtils.isEmpty(sortBy)) {
                        showToast(getString(R.string.sort_select_message) + "  " + sortItems.get(selectedSortIndex).getName());
                    }
                    // Tracks the tapped option's label even when the tap cleared the sort.
                    trackSortSelection(cs[itemposition].toString());
                } else {
                    showToast(getString(R.string.internet_unavailble));
                }
                // Dismissed on both the online and offline branches, so the dialog closes after
                // any tap.
                alertDialog.dismiss();
                updateSortStyle();
            }

        });
        alertDialog = builder.create();

        // Window animations are set before show so the dialog opens with the sort animation.
        WindowManager.LayoutParams wmlp = alertDialog.getWindow().getAttributes();
        wmlp.windowAnimations = R.style.sortDialogAnimation;
        alertDialog.show();
    }


    /**
     * Empties the product list and clears the cursor, so the next loadProducts asks for the first
     * page. Any ongoing scroll is stopped before the list is cleared, and exceptions here are
     * swallowed.
     */
    private void resetProductList() {
        try {
            // Stopping the scroll first means no further scroll callbacks run against the rows
            // being removed.
            if (productList != null) productList.stopScroll();
            products.clear();
            // An empty cursor makes the next request a first-page request.
            pageNumber = "";
            if (productAdapter != null) productAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }

    }

    /**
     * Sends the sort event with the chosen label and the platform macros. The "send nothing" macro
     * is set to "1".
     */
    private void trackSortSelection(String sortOption) {
        try {
            JSONObject dataObject = new JSONObject();
            String tag = getString(R.string.tag_analytics_productlisting);
            dataObject.put(getString(R.string.tag_analytics_feature_name), tag);
            dataObject.put(getString(R.string.tag_analytics_action), getString(R.string.action_product_sort));
            HashMap<String, Object> macros = new HashMap<>();
            macros.put(getString(R.string.tag_analytics_macro_send_nothing), String.valueOf(1));
            macros.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            macros.put(getString(R.string.tag_analytics_macro_ecom_platform), getString(R.string.tag_analytics_macro_value_ecom_platform));
            macros.put(getString(R.string.tag_analytics_macro_sorting_option),sortOption);
            FeatureConfig.trackEvent(macros, dataObject);

        } catch (Exception ex) {
            new ErrorReportTask(this, ex, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CrashReporter.logMessage("PLPg-onNewIntent");
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            handleSearchIntent(intent);

        }
    }

    /**
     * Shows a ready-made list of search results carried in the intent instead of loading a
     * collection. An empty or missing list closes the screen with the back animation.
     */
    private void handleSearchIntent(Intent intent) {
        try {
            if (intent.hasExtra(getString(R.string.title)))
                title = intent.getStringExtra(getString(R.string.title));
            setHeaderTitle(title);
            // The products field is replaced by the list from the extras; the adapter reads this
            // field, so the new list is what it shows.
            products = (ArrayList) intent.getExtras().getParcelable(this.getResources().getString(R.string.product_list));
            if (products == null || products.size() <= 0) {
                finish();
                overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
            } else {
                // Creates the adapter on first use; otherwise it rebinds the existing one.
                invalidateProductList(false);
                if (products.size() > 0) {
                    if(hasLoadedProducts) toolbar.setSubtitle(products.size()+ " items");
                    productAdapter.notifyDataSetChanged();
                    loadingProgress.setVisibility(View.GONE);
                } else {
                    loadingProgress.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if(appliedFilters != null) appliedFilters.clear();
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    @Override
    protected void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // Reads the intent that started the screen, not one delivered later to onNewIntent.
        Intent intent = getIntent();
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            handleSearchIntent(intent);
        } else {
            // Overwrites the id set by setupCategoryList with the same extra; without an ID extra
            // it becomes null.
            categoryId = intent.getStringExtra("ID");
            if(intent.hasExtra(getString(R.string.categorymodel))) {
                category = intent.getParcelableExtra(getString(R.string.categorymodel));
                // With an id present the handle is cleared. loadProducts2 then goes by id and, on
                // the fallback path, fetches the handle again by that id.
                if (!TextUtils.isEmpty(category.getCategory_id())) {
                    category.setHandle("");
                }
            }
            // A title from the intent replaces the activity label read in onCreate.
            if (intent.hasExtra(getString(R.string.title)))
                title = intent.getStringExtra(getString(R.string.title));
            if (intent.hasExtra("SOURCE PAGE"))
                sourcePage = intent.getStringExtra("SOURCE PAGE");
            // Titles may hold HTML entities, so they are rendered through Html.fromHtml; an empty
            // one clears the title.
            if (!(TextUtils.isEmpty(title)))
                setHeaderText(Html.fromHtml(title));
            else setTitle("");
            if (intent.hasExtra("TAG"))
                collectionHandle = intent.getStringExtra("TAG");
            loadingProgress.setVisibility(View.VISIBLE);
            // This collection loads straight through code 59 with the layout model read just
            // below, skipping the filter status and sort steps.
            if (collectionHandle.equals("LIMESPOT")) {
                layoutModel = intent.getParcelableExtra("LIMESPOT");
                Bundle args2 = new Bundle();
                args2.putString("TAG", "LIMESPOT");
                if(!TextUtils.isEmpty(layoutModel.getExtra_details()))
                    args2.putString(getString(R.string.type), layoutModel.getExtra_details());
                args2.putString("ID", layoutModel.getId());
                args2.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.source_screen_plp));
                sendToService(59, args2);
            } else {Bundle args1 = new Bundle();
                args1.putString("TAG", getString(R.string.product));
                sendToService(34, args1);
                loadConfig();
                sendToService(12, new Bundle());}
            // The collection-view event is logged for both paths when the activity-log feature is
            // on.
            if (AppConfig.Limespot.enabled)
            {
                Bundle argsNew = new Bundle();
                argsNew.putString("TAG", "LIMESPOT");
                argsNew.putString(getString(R.string.type), "ACTIVTY_LOG");
                argsNew.putString("ID", categoryId);
                if(TextUtils.isEmpty(sourcePage)) argsNew.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                else argsNew.putString("SOURCE PAGE", sourcePage);
                if(layoutModel!=null&&layoutModel.getType().equals("limespot")&&!TextUtils.isEmpty(layoutModel.getExtra_details())){
                    argsNew.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                }
                argsNew.putString("ACTIVTY_LOG", "CollectionView");
                sendToService(59, argsNew);}
        }
        // Tracks the listing page once per service connection.
        FeatureConfig.trackPage(getString(R.string.tag_analytics_plp),this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CrashReporter.logMessage("PLPg-onActivityResult-requestCode-"+requestCode);
        // PAGE_REQUEST and FILTER_REQUEST_CODE share 101, so filter screens started with either
        // code land here.
        if (requestCode == PAGE_REQUEST) {
            applyFilterResult(data);
        }
        // No result code is checked here, so cancelling the detail screen also sends the refresh
        // request.
        if (requestCode == PRODUCT_DETAIL_REQUEST) {
            Bundle args2 = new Bundle();
            args2.putString("TAG", getString(R.string.list));
            args2.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
            sendToService(10, args2);
        }
        // Cart sync runs only for an OK result on the login code.
        if (requestCode == ACTIVITY_REQUEST_CODE_LOGIN && resultCode == RESULT_OK) syncCart();
    }

    /**
     * When cart sync is enabled, shows a non-cancellable progress dialog until the sync reports
     * either completion or failure.
     */
    private void syncCart() {
        if (AppConfig.Keys.isCartSyncEnabled) {
            ProgressDialog progressDialog = new ProgressDialog(this);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getApplicationContext().getString(R.string.please_wait));
            progressDialog.show();
            // Both outcomes only dismiss the dialog; nothing else on this screen changes.
            CartSyncHandler.INSTANCE.syncCart(this, new TaskListener() {
                @Override
                public void onTaskCompleted(Object result) {
                    progressDialog.dismiss();
                }

                @Override
                public void onTaskFailed(Object result) {
                    progressDialog.dismiss();
                }
            });
        }
    }
    private TextView endMessageView;



    /**
     * Reply to code 10. On success the row for clickedPosition is redrawn, with the index shifted
     * into adapter positions.
     */
    private void onLogoutResult(Message message) {

        try {
            Bundle data = message.getData();

            // A failed reply changes nothing on screen.
            if (data.getBoolean("REQUEST_STATUS")) {

                // Adds one for the header row and one when any banner exists. clickedPosition 3
                // with a header and a banner becomes 5.
                int updatePosition = clickedPosition;

                // shift past the header row and the promo row when present
                if (hasHeaderItem) {
                    updatePosition += 1;

                }

                if (jsonByPosition != null && jsonByPosition.size() > 0){
                    updatePosition += 1;
                }

                // Only that row is rebound, so its wishlist icon is refreshed without reloading
                // the list.
                productAdapter.notifyItemChanged(updatePosition);

            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, AppConfig2.appId, AppConfig2.appSecret,
                    this.getClass().getSimpleName()).execute();
        }

    }

    /**
     * Reply to code 12 with the sort options. The collection's own sort order is mapped to a sort
     * key and matched to an option, then the first product page is requested. A failed reply hides
     * the sort bar.
     */
    private void handleSortResponse(Message message) {

        try {

            Bundle data = message.getData();
            boolean result = data.getBoolean("REQUEST_STATUS");

            if (result) {
                // The option list replaces the empty one created in onCreate.
                sortItems = (ArrayList<SortItems>) data.getSerializable(getResources().getString(R.string.avail_soting_type_list));

                // Maps the category's sort-order string to a sort key, for example "price-desc" to
                // the price_desc string, so the matching option can be preselected.
                sortBy=syncCart(category.getSortOrder());

                if (!TextUtils.isEmpty(sortBy)) {
                    // The first option whose sort_by equals sortBy is selected; options without a
                    // sort key are skipped.
                    for (int i = 0; i < sortItems.size(); i++) {
                        SortItems sortItem = sortItems.get(i);

                        if (!TextUtils.isEmpty(sortItem.getSort_by())) {

                            if (sortBy.equals(sortItem.getSort_by())) {
                                selectedSortIndex = i;
                                break;
                            }
                        }
                    }
                }
                // Loads only when nothing is in flight and the device is online; otherwise the
                // connection error replaces the list.
                if (!isFetching && configManager.isNetworkAvailable()) {
                    loadProducts();
                    isFetching = true;
                } else {
                    loadingProgress.setVisibility(View.GONE);
                    showErrorState(getString(R.string.check_internet));
                }
                updateSortStyle();
            } else {
                // A failed sort reply hides the sort bar; products are not loaded from this
                // branch.
                sortLayout.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            new ErrorReportTask(this, e, AppConfig2.appId, AppConfig2.appSecret,
                    this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Maps a collection sort-order string to a sort key from resources by substring. The checks
     * run in order, so "created-desc" is tested before plain "created", and "created-desc" gives
     * created_desc while "created" gives created_asc. An empty or unmatched value returns the
     * category's own sort order.
     */
    private String syncCart(String sortOrder) {

        CrashReporter.logMessage("PLPg-getSortOrder-sortOrder-" + sortOrder);

        if (!TextUtils.isEmpty(sortOrder)) {

            // Because contains is used, longer values such as "price-descending" also match.
            if (sortOrder.contains("price-desc"))
                return getString(R.string.price_desc);
            else if (sortOrder.contains("price-asc"))
                return getString(R.string.price_asc);

            else if (sortOrder.contains("alpha-desc") || sortOrder.contains("title-descending"))
                return getString(R.string.title_desc);
            else if (sortOrder.contains("alpha-asc") || sortOrder.contains("title-ascending"))
                return getString(R.string.title_asc);

            else if (sortOrder.contains("created-desc"))
                return getString(R.string.created_desc);
            else if (sortOrder.contains("created"))
                return getString(R.string.created_asc);

            else if (sortOrder.contains("manual"))
                return getString(R.string.manual_asc);

            else if (sortOrder.contains("best-selling"))
                return getString(R.string.best_selling_desc);

        }

        // The fallback reads the category again, not the parameter; with the only caller both are
        // the same string.
        return category.getSortOrder();
    }

    /**
     * Decides whether the sort and filter bar shows and sets the product list margins to match.
     * With no products the bar is hidden, and any applied filter forces it back on so the filters
     * stay reachable.
     */
    private void updateLayoutVisibility() {

        // hasBottom collects whether either button is shown, deciding the bar's visibility below.
        boolean hasBottom = false;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = 0;

        // The bar logic runs only once products are listed.
        if(products != null && products.size() > 0) {

            // The bar is shown while more pages remain, with six or more products, or with filters
            // applied. Four products and productsEnd with no filter hides it.
            if (!productsEnd || (products.size() >= 6 || filtersApplied)) {

                // Sort needs options and a connection.
                if (sortItems.size() > 0 && configManager.isNetworkAvailable()) {
                    sortLayout.setVisibility(View.VISIBLE);
                    hasBottom = true;
                } else {
                    sortLayout.setVisibility(View.GONE);
                    hasBottom = false;
                }

                // The LIMESPOT collection and configs with filtering disabled hide the filter
                // button and its divider.
                if (collectionHandle.equals("LIMESPOT") || !filterEnabled) {
                    divider.setVisibility(View.GONE);
                    filterBar.setVisibility(View.GONE);
                    productLayout.setLayoutParams(params);

                } else {
                    divider.setVisibility(View.VISIBLE);
                    filterBar.setVisibility(View.VISIBLE);
                    if (configManager.isNetworkAvailable()) {
                        hasBottom = true;
                    }
                }
            } else {
                hasBottom = false;
            }

            // Without either button the bar and its container are hidden and the list loses its
            // bottom margin.
            if (!hasBottom) {
                bottomBar.setVisibility(View.GONE);
                bottomBarContainer.setVisibility(View.GONE);
                productLayout.setLayoutParams(params);
            } else {
                bottomBar.setVisibility(View.VISIBLE);
                bottomBarContainer.setVisibility(View.VISIBLE);
                setupToolbar();
                requestLogout();
            }

        } else {
            // With no products the bar is hidden but its container stays visible.
            bottomBar.setVisibility(View.GONE);
            bottomBarContainer.setVisibility(View.VISIBLE);
            productLayout.setLayoutParams(params);
        }

        // Applied filters keep the bar up even when the filtered result is empty.
        if (filtersApplied) {
            bottomBar.setVisibility(View.VISIBLE);
            bottomBarContainer.setVisibility(View.VISIBLE);
            setupToolbar();
        }

    }

    /**
     * Reply to code 33 with the filter definitions. They are taken only when the reply's TAG is
     * the list key and no filter is applied, so an applied selection is not overwritten. An empty
     * list hides the filter button.
     */
    private void handleFilterResponse(Message message) {

        try {

            CrashReporter.logMessage("PLPg-_handleFilterResponse");
            Bundle data = message.getData();

            // data.getString("TAG") is read without a null check; a missing tag ends in the catch
            // and an error report.
            if (data.getString("TAG").equalsIgnoreCase(getString(R.string.list)) && !filtersApplied) {

                filters = data.getParcelableArrayList(getString(R.string.list));

                // A null list leaves the bar as it is; only an empty list hides it.
                if (filters != null && filters.size() == 0) {
                    filterBar.setVisibility(View.GONE);
                }

            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, AppConfig2.appId, AppConfig2.appSecret,
                    this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Reply to code 34. On success it stores whether filtering is enabled and the default-variant
     * flag that later requests pass on.
     */
    private void handleFilterStatus(Message message) {
        try {
            Bundle data = message.getData();
            // On a failed reply both flags keep their previous values.
            if (data.getBoolean("REQUEST_STATUS")) {
                // filter enabled or not
                filterEnabled = data.getBoolean(getString(R.string.filter));
                //all variant load or default
                hasPendingRequest = data.getBoolean("show_default_variant_only");
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, AppConfig2.appId, AppConfig2.appSecret,
                    this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Reply to code 59 with a page of products. The centre spinner is hidden before parsing, and
     * bar visibility is recomputed at the end even when parsing throws.
     */
    private void handleProductsResponse(Message message) {

        // Hidden before parsing, so a malformed reply does not leave the spinner running.
        loadingProgress.setVisibility(View.GONE);

        productList.setVisibility(View.VISIBLE);

        try {

            Bundle data = message.getData();
            boolean result = data.getBoolean("REQUEST_STATUS");
            // Defaults to showing out-of-stock products when the key is absent.
            showOutOfStock = data.getBoolean(getString(R.string.json_key_show_out_of_stock_products), true);
            isFetching = false;
            bottomProgress.setVisibility(View.GONE);

            if (result) {

                ArrayList<ProductModel> productFetched = data.getParcelableArrayList(getResources().getString(R.string.product_list));
                // The reply's TAG is the cursor for the next page and is stored in pageNumber
                // below.
                productsEnd = data.getBoolean("products_end");
                //TAG is the page number
                pageNumber = data.getString("TAG");


                // The assignment inside the condition replaces the field title whenever the key is
                // present, even when the new value is empty.
                if (data.containsKey(getString(R.string.title)) && !TextUtils.isEmpty(title = data.getString(getString(R.string.title)))) {
                    setHeaderText(Html.fromHtml(title));
                }

                //first product fetch or loadmore
                if (productFetched != null && productFetched.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                    // A page with products is appended and the adapter is created or rebound.
                    products.addAll(productFetched);
                    invalidateProductList(false);

                    // endMessageView is hidden once the last page arrives.
                    if(productsEnd) {
                        endMessageView.setVisibility(View.GONE);
                    }

                }
                //nothing fetched and nothing shown yet
                else if (products == null || products.size() < 1) {
                    // Nothing fetched and nothing shown yet: at the end, the empty message depends
                    // on whether filters are applied; otherwise the next page is requested at
                    // once.
                    if(productsEnd) {
                        //if filters are applied then show no products for your filter otherwise show error
                        if(filtersApplied) {
                            String msg = getString(R.string.no_prod_for_filter);
                            showEmptyState(msg);
                        } else {
                            String msg = getString(R.string.no_prod_for_category);
                            showEmptyState(msg);
                        }
                        retryButton.setVisibility(View.GONE);
                        bottomBar.setVisibility(View.GONE);
                        bottomBarContainer.setVisibility(View.GONE);

                    } else {
                        //no products on this page, so load more
                        loadProducts();
                        // The footer spinner stays hidden because no rows are shown yet.
                        bottomProgress.setVisibility(View.GONE);

                    }
                }
                //nothing fetched but products are already shown
                else {
                    if(productsEnd) {
                        endMessageView.setVisibility(View.GONE);
                    } else {
                        //more products to be fetched
                        loadProducts();
                        bottomProgress.setVisibility(View.VISIBLE);
                    }
                }

            } else {
                // Without a message key a failed reply changes nothing here.
                if(data.containsKey(getString(R.string.message))){

                    String msg = data.getString(getString(R.string.message));

                    // With rows already shown the failure appears in the footer; with none,
                    // filtered lists get the empty state and others the error state.
                    if(products != null && products.size() >= 1) {
                        bottomProgress.setVisibility(View.GONE);
                        endMessageView.setVisibility(View.VISIBLE);
                        endMessageView.setText(R.string.popular_product_end_error);
                    } else {
                        // Filtered lists use the empty state, which keeps the sort and filter bar,
                        // so the filters can be changed.
                        if (filtersApplied)
                            showEmptyState(msg);
                        else
                            showErrorState(msg);
                        retryButton.setVisibility(View.GONE);
                    }

                }
            }

            // The reply can report the filter state, which then updates filtersApplied and the
            // button style.
            if (data.containsKey(getString(R.string.filter))) {
                filtersApplied = data.getBoolean(getString(R.string.filter));
                updateFilterStyle();
            }

        } catch (Exception e) {
            new ErrorReportTask(this, e, AppConfig2.appId, AppConfig2.appSecret,
                    this.getClass().getSimpleName()).execute();
        }

        // Runs even after the catch, so the bar matches whatever state was reached.
        updateLayoutVisibility();

    }



    //invalidate the product list
    private void invalidateProductList(boolean refresh) {

        // Creates the adapter when none exists or refresh is true; otherwise rebinds all rows. An
        // empty list hides the RecyclerView, and the item count goes into the toolbar subtitle
        // only when hasLoadedProducts is set.
        CrashReporter.logMessage("PLPg-invalidateProductList");
        if (products != null && products.size() > 0) {
            if (productAdapter == null || refresh) {
                productAdapter = new ProductAdapter(headerView, this);
                productList.setAdapter(productAdapter);
            } else
                productAdapter.notifyDataSetChanged();
            productList.setVisibility(View.VISIBLE);
            //show item count now
            if (hasLoadedProducts) {
                toolbar.setSubtitle(products.size() + " items");
            }
        } else {
            productList.setVisibility(View.GONE);
        }

    }


    /**
     * Shows the message view without its title. An empty message keeps the text already in the
     * view.
     */
    private void showEmptyState(String message) {

        emptyLayout.setVisibility(View.VISIBLE);
        emptyTitle.setVisibility(View.GONE);
        emptyMessage.setVisibility(View.VISIBLE);

        if(!TextUtils.isEmpty(message))
            emptyMessage.setText(message);
    }

    /**
     * Like showEmptyState, but also hides the sort and filter bar.
     */
    private void showErrorState(String message) {

        emptyLayout.setVisibility(View.VISIBLE);
        emptyTitle.setVisibility(View.GONE);
        emptyMessage.setVisibility(View.VISIBLE);
        bottomBar.setVisibility(View.GONE);
        bottomBarContainer.setVisibility(View.GONE);

        if(!TextUtils.isEmpty(message))
            emptyMessage.setText(message);
    }


    /**
     * Loads one product image into a grid or list row. GIF sources go through the ProductUtils
     * loader; others load through Picasso resized to imageSize square and centred inside. On
     * failure it retries without resizing, and on a second failure shows the no-image placeholder.
     * isPopular receives isGridLayout from the caller.
     */
    private void loadProductImage(Picasso imageLoader, ImageView imageView, DotProgressBar progressLoading, ImageInfo image, boolean isPopular) {

        if (image != null) {

            // The size is copied into a local so the callbacks below use the value current at load
            // time.
            final int imageSize = this.imageSize;

            // GIF detection is by ".gif" anywhere in the URL.
            if (!TextUtils.isEmpty(image.getSrc()) && image.getSrc().contains(".gif")) {
                ProductUtils.INSTANCE.loadResizedImage(this, imageView, image.getSrc(), progressLoading  , imageSize, imageSize);
                progressLoading.setVisibility(View.GONE);
            } else {

                // First attempt: resized to imageSize by imageSize, then passed through
                // ImageResizeTransform before being placed.
                imageLoader
                        .load(image.getSrc())
                        .resize(imageSize, imageSize)
                        .transform(new ImageResizeTransform(this, imageSize, imageSize))
                        .centerInside()
                        .into(imageView, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                if (progressLoading != null)
                                    progressLoading.setVisibility(View.GONE);

                            }

                            @Override
                            public void onError() {
                                // retry without resizing
                                imageLoader.load(image.getSrc())
                                        .transform(new ImageResizeTransform(ProductActivity.this, imageSize, imageSize))
                                        .into(imageView, new com.squareup.picasso.Callback() {
                                            @Override
                                            public void onSuccess() {
                                                progressLoading.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onError() {
                                                // Only list rows get a background colour behind the
                                                // placeholder; grid rows keep theirs.
                                                if (!isPopular) {
                                                    if (transparentBackground) {
                                                        imageView.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                                                    } else {
                                                        imageView.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                                    }
                                                }
                                                if (progressLoading != null)
                                                    progressLoading.setVisibility(View.GONE);

                                                imageView.setImageResource(R.drawable.icon_product_no_image);
                                            }
                                        });
                            }
                        });

            }

        } else {

            // A null image skips loading and shows the placeholder at once.
            if (!isPopular) {
                if (transparentBackground) {
                    imageView.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                } else {
                    imageView.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                }
            }

            imageView.setImageResource(R.drawable.icon_product_no_image);
            if (progressLoading != null)
                progressLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Loads the image for a full-width row at customImageSize, the screen width, using a URL built
     * from the image's original source. On failure it loads the plain source; a second failure
     * shows the placeholder. Unlike loadProductImage, the progress bar is used without null
     * checks, so callers pass a non-null one.
     */
    private void loadCustomProductImage(Picasso imageLoader, ImageView imageView, DotProgressBar progressLoading, ImageInfo image, boolean isPopular) {

        if (image != null && !TextUtils.isEmpty(image.getOriginalSrc())) {

            // Screen width instead of the half width, because full-width rows span the grid.
            final int imageSize = this.customImageSize;
            // The URL comes from ImageQueryGenerator for the requested size; an empty original
            // source skips this method's loading entirely.
            String imageSrc=ImageQueryGenerator.INSTANCE.getCustomImageURL(getApplicationContext(), image.getOriginalSrc(), imageSize);

            // GIF detection is by ".gif" anywhere in the generated URL.
            if (!TextUtils.isEmpty(imageSrc) && imageSrc.contains(".gif")) {
                ProductUtils.INSTANCE.loadResizedImage(this, imageView, imageSrc, progressLoading  , imageSize, imageSize);
                progressLoading.setVisibility(View.GONE);
            } else {

            // Same resize, transform and centre-inside chain as loadProductImage, at the larger
            // size.
            imageLoader
                    .load(imageSrc)
                    .resize(imageSize, imageSize)
                    .transform(new ImageResizeTransform(this, imageSize, imageSize))
                    .centerInside()
                    .into(imageView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {

                            progressLoading.setVisibility(View.GONE);

                        }

                        @Override
                        public void onError() {

                            // fall back to the plain image source
                            imageLoader.load(image.getSrc())
                                    .transform(new ImageResizeTransform(ProductActivity.this, imageSize, imageSize))
                                    .into(imageView, new com.squareup.picasso.Callback() {
                                        @Override
                                        public void onSuccess() {
                                            progressLoading.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onError() {
                                            if (!isPopular) {
                                                if (transparentBackground) {
                                                    imageView.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                                                } else {
                                                    imageView.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                                }
                                            }
                                            progressLoading.setVisibility(View.GONE);

                                            imageView.setImageResource(R.drawable.icon_product_no_image);
                                        }
                                    });
                        }
                    });

        } }else {

            // A missing image or empty original source shows the placeholder directly.
            if (!isPopular) {
                if (transparentBackground) {
                    imageView.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                } else {
                    imageView.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                }
            }
            imageView.setImageResource(R.drawable.icon_product_no_image);
            progressLoading.setVisibility(View.GONE);
        }
    }

    /**
     * Reads the subscription config stored under the details-page analytics tag plus
     * "subscription" and returns its "show" flag. A missing value, a value without "show" or
     * unparsable JSON gives false.
     */
    private boolean isSubscriptionEnabled() {

        String jsonConfig = preferences.getStringPref(getString(R.string.tag_analytics_pdp) + "subscription","");
        if(!TextUtils.isEmpty(jsonConfig)) {

            try {

                // A parse failure is swallowed and falls through to false.
                JSONObject config = new JSONObject(jsonConfig);
                if(config.has("show"))
                    return config.getBoolean("show");
            } catch (Exception e) {}
        }

        return false;
    }


    /**
     * Loads listing settings in four parts: the interval from stored settings, the product config
     * in the background, the promo banner from stored settings, and the listing integrations in
     * the background. The two network parts update fields later on the main thread.
     */
    private void loadConfig(){

        // Stored under the show_video key.
        hasMoreProducts = preferences.getBooleanPref(getString(R.string.show_video), false);

        // Settings key is the listing analytics tag followed by "settings".
        String jsonConfig = preferences.getStringPref(getString(R.string.tag_analytics_plp) + "settings","");
        if(!TextUtils.isEmpty(jsonConfig)) {

            try {

                JSONObject config = new JSONObject(jsonConfig);
                // A grid "after" of 4 makes every fifth product row full width; a missing key
                // keeps the previous interval, and parse errors are ignored.
                if(config.has("grid")) {
                    config = config.getJSONObject("grid");
                    if(config.has("after")) {
                        adInterval = config.getInt("after");
                    }
                }
            } catch(Exception e) {

            }
        }

        // The request is built with an empty JSON body for the product section.
        GetConfigHandler getConfigHandler = new GetConfigHandler(getApplicationContext(), getString(R.string.product), new JSONObject());

        // The request runs on the io scheduler and its callbacks on the main thread.
        Disposable disposable = getConfigHandler
                .sendRequest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new DisposableObserver<ConfigModel>() {
                    @Override
                    public void onNext(ConfigModel configModel) {
                        // Out-of-stock visibility is reread from stored settings on each config
                        // reply.
                        showOutOfStock = utility.showOutOfStockProducts(getString(R.string.show_out_of_stock_products_plp));
                        if (configModel.object1 != null) {
                            try {

                                JSONObject config = (JSONObject) configModel.object1;

                                // Missing keys throw inside the try, which leaves the remaining
                                // fields unset for this reply.
                                filterEnabled = config.getBoolean("filter");
                                hasPendingRequest = config.getBoolean("show_default_variant_only");

                                // A null or absent "reviews" leaves adConfig at its previous
                                // value.
                                if(!config.isNull("reviews"))
                                    adConfig = config.getJSONObject("reviews");

                                // The reviews config adds its metafield identifiers, and
                                // duplicates are removed, so repeated loads from the refresh
                                // broadcast do not grow the list.
                                if(adConfig != null){
                                    ArrayList<JSONObject> intersectionModels = new ArrayList<>();
                                    intersectionModels.add(adConfig);
                                    if(metafieldIdentifiers == null)
                                        metafieldIdentifiers = new ArrayList<>();
                                    metafieldIdentifiers.addAll(ProductUtils.INSTANCE.buildMetafieldIdentifiers(intersectionModels));
                                    metafieldIdentifiers = ProductUtils.INSTANCE.removeDuplicateIdentifiers(metafieldIdentifiers);
                                }

                            } catch (Exception e) { }
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });

        // Tracked with the activity's other subscriptions in compositeDisposable.
        compositeDisposable.add(disposable);

        // Promo key is the listing analytics tag followed by "promo".
        jsonConfig = preferences.getStringPref(getString(R.string.tag_analytics_plp) + "promo","");
        if(!TextUtils.isEmpty(jsonConfig)) {

            try {

                JSONObject jsonObject = new JSONObject(jsonConfig);
                // Only the first element of the "data" array is used.
                if (jsonObject.has("data")) {
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    JSONObject configAds = dataArray.getJSONObject(0);
                    // Nothing is added when "show" is false, so jsonByPosition keeps whatever it
                    // held before.
                    if (configAds.getBoolean("show")) {
                        jsonByPosition = new HashMap<>();
                        // The banner sits right after the header row when there is one, so it
                        // lands at position 1 with the strip and at 0 without it.
                        jsonByPosition.put(hasHeaderItem ? 1: 0, configAds);

                        if (metafieldIdentifiers == null) {
                            metafieldIdentifiers = new ArrayList<>();
                        }

                        // The banner's "api" object adds its metafield identifiers to the shared
                        // list, again with duplicates removed.
                        ArrayList<JSONObject> intersectionModels = new ArrayList<>();
                        intersectionModels.add(configAds.getJSONObject("api"));
                        metafieldIdentifiers.addAll(ProductUtils.INSTANCE.buildMetafieldIdentifiers(intersectionModels));
                        metafieldIdentifiers = ProductUtils.INSTANCE.removeDuplicateIdentifiers(metafieldIdentifiers);
                    }
                }
            } catch (Exception e){

            }
        }

        // object1 becomes the filtering integration and object2 the fallback one; values of any
        // other type are ignored.
        GetConfigHandlerNew.INSTANCE
                .getPLPConfig(getApplicationContext())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new DisposableObserver<ConfigModel>() {
                    @Override
                    public void onNext(ConfigModel result) {

                        try {
                            if(result.object1 != null && result.object1 instanceof IntegrationsModel)
                                integrations = (IntegrationsModel) result.object1;
                            if(result.object2 != null && result.object2 instanceof IntegrationsModel)
                                fallbackIntegration = (IntegrationsModel) result.object2;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }

    private TextView headerView1;

    // Loads the category's products through the configured search integration, Shopify filters or the Storefront API.
    private void loadProducts2(){
        // categoryId is read at call time, so a category switch before the call is picked up.
        String tag = categoryId;
        String sort = sortBy;

        if(sort==null){
            sort="";
        }

        // The cursor taken here is the one stored from the previous reply; an empty one requests
        // the first page.
        String cursor = pageNumber;
        CategoryModel category_ = category;
        // Rebuilt on every call, so filters from an earlier request are not reused.
        productFilters = new ArrayList<Storefront.ProductFilter>();

        String filters_ = "";
        // Builds the filter query only when filters are applied. Each named integration type uses
        // its own builder; two excluded types and a missing integration use the ProductUtils
        // builder. "shopify_filters" fills productFilters instead of a query string.
        if (filtersApplied && filters != null) {
            if(integrations!=null && !integrations.getType().equalsIgnoreCase("instantsearchplus") && !integrations.getType().equalsIgnoreCase("searchtap")) {
                switch (integrations.getType()) {
                    case "searchspring":
                        filters_ = SearchClient.getInstance().buildFilterQuery(filters);
                        break;
                    case "searchanise":
                        filters_ = QueryBuilder.INSTANCE.buildFilterQuery(filters);
                        break;
                    case "algolia":
                        filters_ = ProductUtils.INSTANCE.buildFilterQuery(filters);
                        break;
                    case "shopify_filters":
                        CategoryFilterPresenter presenter = new CategoryFilterPresenter();
                        productFilters = presenter.buildProductFilters(filters);
                        break;
                    case "boost_commerce":
                        filters_ = SearchRepository.getInstance().buildFilterQuery(filters);
                        break;
                    default:
                        break;
                }
            } else {
                // Also reached with no integration, so a plain filtered list still gets a query
                // string.
                filters_ = ProductUtils.INSTANCE.buildFilterQuery(filters);
            }
        }
        // Three routes: a non-empty filter string, Storefront product filters, or no filtering at
        // all.
        if (!TextUtils.isEmpty(filters_)) {
            try {
                // Two integration types have their own category search clients. Every other case,
                // including no integration, goes to ProductFilterLoader with the collection
                // condition appended.
                if (integrations != null && !integrations.getType().equals("algolia") && !integrations.getType().equals("instantsearchplus") && !integrations.getType().equals("searchtap")) {
                    switch (integrations.getType()) {
                        case "searchspring":
                            // Page replies arrive as a ConfigModel: object1 holds the products and
                            // object2 the request status, end flag and next cursor.
                            SearchClient.getInstance().searchCategoryProducts(getApplicationContext(), integrations, category, cursor, filters_, sort, showOutOfStock, getApplicationContext().getString(R.string.source_screen_plp))
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeOn(Schedulers.io()).subscribe(new Observer<Object>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                }

                                @Override
                                public void onNext(Object value) {
                                    // object1 null is treated like a failed search and shows the
                                    // category error.
                                    ConfigModel configModel = (ConfigModel) value;
                                    if (configModel.object1 != null) {
                                        try {
                                            // This local products is the page just received, not
                                            // the activity's list; showProducts appends it.
                                            ArrayList<ProductModel> products = (ArrayList<ProductModel>) configModel.object1;
                                            JSONObject request_params = new JSONObject();
                                            String tag = "1";
                                            if (configModel.object2 != null) {
                                                request_params = (JSONObject) configModel.object2;
                                                // Metafields are fetched when identifiers exist;
                                                // otherwise the cached metafield load runs if the
                                                // SDK cache is enabled.
                                                if (request_params != null && request_params.length() > 0 && request_params.getBoolean("REQUEST_STATUS")) {
                                                    if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                                        bindProducts(products);
                                                    } else if(Utility.getInstance(getApplicationContext()).isSDKCacheEnable()){
                                                        bindProductsCached(products);
                                                    }
                                                    // Variant prices are fetched in addition when that
                                                    // preference is set.
                                                    if (isMetaFieldsEnabled) {
                                                        bindProductsWithoutReload(products);
                                                    }
                                                    // The end flag and cursor are read only from a
                                                    // successful status; otherwise the cursor stays at
                                                    // its default "1".
                                                    if(request_params.has("products_end")){
                                                        productsEnd = request_params.getBoolean("products_end");
                                                    }
                                                    if(request_params.has("TAG")) {
                                                        tag = request_params.getString("TAG");
                                                    }
                                                }
                                            }
                                            // An empty page calls nothing here.
                                            if (products != null && products.size() > 0) {
                                                showProducts(true, "", products, productsEnd, tag);
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            try {
                                                showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                            } catch (Exception f) {
                                                f.printStackTrace();
                                            }
                                        }
                                    } else {
                                        try {
                                            showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                    } catch (Exception f) {
                                        f.printStackTrace();
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                            break;

                        case "boost_commerce":
                            SearchRepository.getInstance().searchCategoryProducts(getApplicationContext(), integrations, category, cursor, filters_, sort, showOutOfStock, getApplicationContext().getString(R.string.source_screen_plp))
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribeOn(Schedulers.io()).subscribe(new Observer<Object>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    // This client's subscription is tracked in
                                    // compositeDisposable.
                                    compositeDisposable.add(d);
                                }

                                @Override
                                public void onNext(Object value) {
                                    ConfigModel configModel = (ConfigModel) value;
                                    if (configModel.object1 != null) {
                                        try {
                                            // Same handling as the branch above; this local
                                            // products is the received page.
                                            ArrayList<ProductModel> products = (ArrayList<ProductModel>) configModel.object1;
                                            JSONObject request_params = new JSONObject();
                                            String tag = "1";
                                            if (configModel.object2 != null) {
                                                request_params = (JSONObject) configModel.object2;
                                                if (request_params != null && request_params.length() > 0 && request_params.getBoolean("REQUEST_STATUS")) {
                                                    if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                                        bindProducts(products);
                                                    } else if(Utility.getInstance(getApplicationContext()).isSDKCacheEnable()){
                                                        bindProductsCached(products);
                                                    }
                                                    if (isMetaFieldsEnabled) {
                                                        bindProductsWithoutReload(products);
                                                    }
                                                    if(request_params.has("products_end")){
                                                        productsEnd = request_params.getBoolean("products_end");
                                                    }
                                                    if(request_params.has("TAG")) {
                                                        tag = request_params.getString("TAG");
                                                    }
                                                }
                                            }
                                            if (products != null && products.size() > 0) {
                                                showProducts(true, "", products, productsEnd, tag);
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            try {
                                                showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                            } catch (Exception f) {
                                                f.printStackTrace();
                                            }
                                        }
                                    } else {
                                        try {
                                            showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                    } catch (Exception f) {
                                        f.printStackTrace();
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                            break;

                        default:
                            break;
                    }
                } else {
                    // Appends the collection condition to the query string. With key "collections"
                    // and id "123", "color:red" becomes "color:red AND (collections ==123)". The
                    // excluded integration type gets no condition.
                    String conditionCollectionKey = PreferenceUtils.getString(getString(R.string.filters_collection_key), "");
                    if (integrations == null) {
                        filters_ = filters_ + " AND (" + conditionCollectionKey + " ==" + category_.getCategory_id() + ")";
                    } else if (!integrations.getType().equals("searchtap")) {
                        filters_ = filters_ + " AND (" + conditionCollectionKey + " ==" + category_.getCategory_id() + ")";
                    }
                    // The app info is turned into a string and parsed again into a separate
                    // JSONObject for the loader.
                    String appInfo = this.appHelper.buildAppInfo(this).toString();

                    JSONObject appInfoObject = new JSONObject(appInfo);
                    // The loader replies with a Bundle holding status, products, end flag and
                    // cursor.
                    new ProductFilterLoader(getApplicationContext(), appInfoObject, getString(R.string.source_screen_plp), cursor, sort, filters_, category, integrations)
                            .loadProducts()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.io())
                            .subscribe(new Observer<Bundle>() {
                                @Override
                                public void onNext(Bundle value) {
                                    try {
                                        // A failed status shows the category error; exceptions are
                                        // only printed.
                                        if (value.getBoolean("REQUEST_STATUS")) {
                                            ArrayList<ProductModel> productList = value.getParcelableArrayList(getResources().getString(R.string.product_list));
                                            // Metafields are fetched only when identifiers exist;
                                            // no cached variant here.
                                            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                                bindProducts(productList);
                                            }
                                            showProducts(true, "", productList, value.getBoolean("products_end"), value.getString("TAG"));
                                        } else {
                                            showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onSubscribe(Disposable d) {
                                    compositeDisposable.add(d);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                    } catch (Exception f) {
                                        f.printStackTrace();
                                    }
                                }

                                @Override
                                public void onComplete() {
                                }
                            });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (productFilters != null && productFilters.size() > 0) {
            // Storefront product filters are used only with the "shopify_filters" integration.
            if (integrations != null
                    && integrations.getType().equalsIgnoreCase("shopify_filters")) {
                // The metafield identifiers travel to the loader in object1.
                ConfigModel model = new ConfigModel();
                model.object1 = metafieldIdentifiers;
                new CollectionProductsLoader(ClientFactory.getInstance(), SDKUtility.graphClient(), getApplicationContext(), getString(R.string.source_screen_plp), hasPendingRequest)
                        .loadFilteredProducts(productFilters, tag, model, cursor, sort, category_.getTagsForCategory(), new Callbacks.QuadResponseCallback<ArrayList<ProductModel>, String, Boolean, ConfigModel>() {
                            @Override
                            public void onResponse(ArrayList<ProductModel> productModelArrayList, String responseTag, Boolean productEnd, ConfigModel configModel) {
                                try {
                                    String tag_ = "";
                                    boolean load = true;
                                    // A blank title takes the collection title from object2, which
                                    // is also passed on as the header text.
                                    if (title != null && TextUtils.isEmpty(title.trim()) && configModel.object2 != null) {
                                        title = String.valueOf(configModel.object2);
                                        tag_ = title;
                                    }

                                    // A reply for a collection other than the current categoryId
                                    // is dropped, which discards pages that arrive after the user
                                    // switched category.
                                    if (configModel.object1 != null) {
                                        if (!String.valueOf(configModel.object1).equals(categoryId)) {
                                            load = false;
                                        }
                                    }

                                    //handle
                                    if (configModel != null && configModel.object4 != null && TextUtils.isEmpty(category.getHandle())) {
                                        // A handle from object4 is stored only when the category
                                        // has none yet.
                                        String category_handle = String.valueOf(configModel.object4);
                                        category.setHandle(category_handle);
                                    }

                                    //metafields
                                    if (configModel.object3 != null) {
                                        // Metafields are replaced on every reply; a reply without
                                        // them clears the previous set.
                                        metaFields = (ArrayList<MetaFieldModel>) configModel.object3;
                                    } else {
                                        metaFields = null;
                                    }

                                    if (load) {
                                        // The loader's flag is passed negated: true from the
                                        // loader means more pages remain, so isProductsEnd becomes
                                        // false.
                                        showProducts(true, tag_, productModelArrayList, !productEnd, responseTag);
                                    }
                                } catch(Exception e) {
                                    try {
                                        e.printStackTrace();
                                    } catch (Exception f) {
                                        f.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                try {
                                    showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                } catch (Exception f) {
                                    f.printStackTrace();
                                }
                            }
                        });
            }
        } else {
            // Unfiltered path: the fallback integration's type decides between the Storefront
            // loaders and loadProductsForCategory.
            String name = "";
            if (fallbackIntegration != null) {
                name = fallbackIntegration.getType();
            }
            // The metafield identifiers travel to the loaders in object1.
            ConfigModel model = new ConfigModel();
            model.object1 = metafieldIdentifiers;
            // A category known only by its handle is loaded by handle.
            if (category_ != null && TextUtils.isEmpty(category_.getCategory_id()) && !TextUtils.isEmpty(category_.getHandle())) {
                if (!name.equals("algolia")) {
                    // Loads by handle through the Storefront client; the reply fills in the
                    // category id.
                    new CollectionHandleLoader(ClientFactory.getInstance(), SDKUtility.graphClient(), getApplicationContext(), getString(R.string.source_screen_plp), hasPendingRequest)
                            .loadByHandle(category_.getHandle(), model, cursor, new Callbacks.QuadResponseCallback<ArrayList<ProductModel>, String, Boolean, ConfigModel>() {
                                @Override
                                public void onResponse(ArrayList<ProductModel> productModelArrayList, String responseTag, Boolean productEnd, ConfigModel configModel) {
                                    try {
                                        // This local shadows the field and holds the loader's flag
                                        // negated, as in the other Storefront branches.
                                        boolean productsEnd = !productEnd;
                                        // The collection id from the reply becomes categoryId, so
                                        // later pages and id checks use it.
                                        if (configModel.object1 != null) {
                                            categoryId = String.valueOf(configModel.object1);
                                            category_.setCategory_id(categoryId);
                                        }

                                        //metafields
                                        if (configModel.object3 != null) {
                                            metaFields = (ArrayList<MetaFieldModel>) configModel.object3;
                                        } else {
                                            metaFields = null;
                                        }
                                        // The title shown is object2 turned into a string.
                                        showProducts(true, String.valueOf(configModel.object2), productModelArrayList, productsEnd, responseTag);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                    } catch (Exception f) {
                                        f.printStackTrace();
                                    }
                                }
                            });
                } else if (TextUtils.isEmpty(category_.getCategory_id())) {
                    // With the fallback integration the collection is fetched by handle first, and
                    // the products load only afterwards.
                    new CollectionFetcher(ClientFactory.getInstance(), SDKUtility.graphClient(), getApplicationContext())
                            .fetchByHandle(category_.getHandle(), model, new Callbacks.SingleCallback<ConfigModel>() {
                                @Override
                                public void onResponse(ConfigModel configModel) {
                                    try {
                                        if (configModel.object4 != null) {
                                            String category_handle = String.valueOf(configModel.object4);
                                            category_.setHandle(category_handle);
                                        }

                                        //metafields
                                        if (configModel.object3 != null) {
                                            metaFields = (ArrayList<MetaFieldModel>) configModel.object3;
                                        } else {
                                            metaFields = null;
                                        }

                                        // The products load only after the handle and metafields
                                        // from the response are stored. If the fetch fails, the
                                        // error is shown instead.
                                        loadProductsForCategory(category_, cursor);
                                    } catch (Exception e) {

                                    }
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                }
                            });
                } else {
                    // The only other case on this branch: the handle is already known.
                    loadProductsForCategory(category_, cursor);
                }
            } else {
                // Categories with an id load by that id through the Storefront client unless the
                // fallback integration is the excluded type.
                if (!name.equals("algolia")) {
                    // tag carries the category id, and the category's tags narrow the request.
                    new CollectionProductsLoader(ClientFactory.getInstance(), SDKUtility.graphClient(), getApplicationContext(), getString(R.string.source_screen_plp), hasPendingRequest)
                            .loadProducts(tag, model, cursor, sort, category_.getTagsForCategory(), new Callbacks.QuadResponseCallback<ArrayList<ProductModel>, String, Boolean, ConfigModel>() {
                                @Override
                                public void onResponse(ArrayList<ProductModel> productModelArrayList, String responseTag, Boolean productEnd, ConfigModel configModel) {
                                    try {
                                        String tag_ = "";
                                        boolean load = true;
                                        // A blank title takes the collection title from object2.
                                        if (title != null && TextUtils.isEmpty(title.trim()) && configModel.object2 != null) {
                                            title = String.valueOf(configModel.object2);
                                            tag_ = title;
                                        }

                                        // Pages for a collection other than the current categoryId
                                        // are dropped.
                                        if (configModel.object1 != null) {
                                            if (!String.valueOf(configModel.object1).equals(categoryId)) {
                                                load = false;
                                            }
                                        }

                                        //handle
                                        if (configModel != null && configModel.object4 != null && TextUtils.isEmpty(category.getHandle())) {
                                            String category_handle = String.valueOf(configModel.object4);
                                            category.setHandle(category_handle);
                                        }

                                        //metafields
                                        if (configModel.object3 != null) {
                                            metaFields = (ArrayList<MetaFieldModel>) configModel.object3;
                                        } else {
                                            metaFields = null;
                                        }

                                        if (load) {
                                            // Negated loader flag, as in the filtered Storefront
                                            // branch.
                                            showProducts(true, tag_, productModelArrayList, !productEnd, responseTag);
                                        }
                                    } catch(Exception e) {
                                        try {
                                            e.printStackTrace();
                                        } catch (Exception f) {
                                            f.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                    } catch (Exception f) {
                                        f.printStackTrace();
                                    }
                                }
                            });
                } else if (TextUtils.isEmpty(category_.getHandle())) {
                    // With the fallback integration and no handle, the collection is fetched by id
                    // to learn its handle before loading.
                    new CollectionFetcher(ClientFactory.getInstance(), SDKUtility.graphClient(), getApplicationContext())
                            .fetchById(tag, model, new Callbacks.SingleCallback<ConfigModel>() {
                                @Override
                                public void onResponse(ConfigModel configModel) {
                                    try {
                                        if (configModel.object4 != null) {
                                            String category_handle = String.valueOf(configModel.object4);
                                            category_.setHandle(category_handle);
                                        }

                                        //metafields
                                        if (configModel.object3 != null) {
                                            metaFields = (ArrayList<MetaFieldModel>) configModel.object3;
                                        } else {
                                            metaFields = null;
                                        }

                                        loadProductsForCategory(category_, cursor);
                                    } catch (Exception e) {

                                    }
                                }

                                @Override
                                public void onError(Throwable throwable) {
                                    showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                }
                            });
                } else {
                    // Handle already known: products load directly.
                    loadProductsForCategory(category_, cursor);
                }
            }
        }
    }

    /**
     * Requests one page of products for the category and handles it on the main thread. The
     * subscription is added to compositeDisposable so it can be disposed together with the
     * activity's other work. Errors show the error state; non-success responses are dropped
     * without a message.
     */
    private void loadProductsForCategory(CategoryModel category, String distinctProduct) {
                // Requests six products per page; distinctProduct is the cursor passed in from
                // loadProducts2.
                AlgoliaProductsService.getInstance()
                .fetchProducts(getApplicationContext(), category.getCategory_id(), category.getHandle(),
                        sortBy, fallbackIntegration, distinctProduct,
                        getString(R.string.source_screen_search), 6)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribeWith(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.add(d);
                    }

                    @Override
                    public void onNext(Object _configModel) {
                        handleResponse((ConfigModel)_configModel);
                    }

                    @Override
                    public void onError(Throwable e) {
                        try {
                            showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                        } catch (Exception f) {
                            f.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                    // Reads the request status, end flag and next cursor from object2. On success
                    // the metafields are fetched in the background when identifiers exist, and the
                    // page is shown with the current title; a failed status shows nothing.
                    public void handleResponse(ConfigModel configModel) {
                        try {
                            // object2 missing or empty skips the whole reply.
                            JSONObject json = configModel.object2 != null
                                    ? (JSONObject) configModel.object2 : null;
                            if (json != null && json.length() > 0) {
                                boolean status = json.getBoolean("REQUEST_STATUS");
                                String distinct = json.has(getString(R.string.keywords))
                                        ? json.getString(getString(R.string.keywords)) : null;
                                if (status) {
                                    // A missing end flag keeps the previous productsEnd.
                                    if (json.has("products_end"))
                                        productsEnd = json.getBoolean("products_end");
                                    ArrayList<ProductModel> models = (configModel.object1 != null) ?
                                            (ArrayList<ProductModel>) configModel.object1 : null;
                                    // This local pageNumber shadows the field; showProducts stores
                                    // it as the next cursor.
                                    String pageNumber = "";
                                    if (json.has("TAG"))
                                        pageNumber = json.getString("TAG");
                                    // The metafield fetch finishes later and rebinds every row
                                    // when it completes.
                                    if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0)
                                        appHelper.fetchMetafieldsForProducts(
                                                getApplicationContext(),
                                                models,
                                                compositeDisposable,
                                                hasPendingRequest,
                                                false,
                                                metafieldIdentifiers,
                                                new TaskListener() {
                                                    @Override
                                                    public void onTaskCompleted(Object result) {
                                                        if (productAdapter != null)
                                                            productAdapter.notifyDataSetChanged();
                                                    }

                                                    @Override
                                                    public void onTaskFailed(Object e) {

                                                    }
                                                });
                                    // Passes the field title, so showProducts sets the header
                                    // again when the title is not empty.
                                    showProducts(true, title, models, productsEnd, pageNumber);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }

    /**
     * Common handler for the loader and search replies. On success it stores the end flag and
     * cursor, appends the page and updates the adapter; an empty page with more to come requests
     * the next one straight away. On failure, title is the message: it fills the empty or error
     * view, or the footer when rows exist.
     */
    private void showProducts(boolean status, String title, ArrayList<ProductModel> models, boolean isProductsEnd, String tag) {
        loadingProgress.setVisibility(View.GONE);
        productList.setVisibility(View.VISIBLE);
        try {
            isFetching = false;
            bottomProgress.setVisibility(View.GONE);
            // With status false the end flag and cursor stay as they were, so a retry repeats the
            // same page.
            if (status) {
                //append data to existing
                this.productsEnd = isProductsEnd;
                pageNumber = tag;
                if (!TextUtils.isEmpty(title))
                    setHeaderText(Html.fromHtml(title));
                // An empty page while more remain requests the next one immediately instead of
                // waiting for a scroll.
                if (models == null || models.size() <= 0) {
                    if (products == null || products.size() < 1) {
                        // At the end with no products, the message depends on filters, and retry
                        // and the bar are hidden.
                        if (this.productsEnd) {
                            if (filtersApplied)
                                showEmptyState(getString(R.string.no_prod_for_filter));
                            else
                                showEmptyState(getString(R.string.no_prod_for_category));
                            retryButton.setVisibility(View.GONE);
                            bottomBar.setVisibility(View.GONE);
                            bottomBarContainer.setVisibility(View.GONE);
                        } else {//continue loading new products
                            // isFetching was cleared above, so this call starts the next request.
                            loadProducts();
                            bottomProgress.setVisibility(View.GONE);
                        }
                    } else {
                        // With rows shown, the end only hides the footer text; otherwise the
                        // footer spinner shows while the next page loads.
                        if (this.productsEnd)
                            endMessageText.setVisibility(View.GONE);
                        else {//continue loading new products
                            loadProducts();
                            bottomProgress.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    // Rows are appended after the existing list. When the list was empty the whole
                    // adapter is rebuilt; otherwise the insert notice starts at startPos shifted
                    // by the header row and banner rows that sit ahead of the products. For
                    // example, with 20 products held, no header and no banner, and 10 arriving,
                    // rows 20 to 29 are announced.
                    int startPos = products.size();
                    products.addAll(models);
                    if (startPos == 0) {
                        invalidateProductList(false);
                    } else {
                        productAdapter.notifyItemRangeInserted(startPos + (hasHeaderItem ? 1 : 0) + productAdapter.bannerCount, (products.size() - startPos));
                    }
                    if (this.productsEnd)
                        endMessageText.setVisibility(View.GONE);
                }
            } else {
                // With nothing shown the message replaces the list; filtered lists keep the bar
                // through showEmptyState.
                if (products == null || products.size() < 1) {
                    if (filtersApplied)
                        showEmptyState(title);
                    else
                        showErrorState(title);
                    retryButton.setVisibility(View.GONE);
                } else {
                    // With rows shown the failure appears as the footer's end-of-list error text.
                    bottomProgress.setVisibility(View.GONE);
                    endMessageText.setVisibility(View.VISIBLE);
                    endMessageText.setText(R.string.popular_product_end_error);
                }
            }
            // Keeps the filter button in step with filtersApplied after every reply.
            updateFilterStyle();
        } catch (Exception e) {
            new ErrorReportTask(ProductActivity.this, e,
                    AppConfig2.appId, AppConfig2.appSecret, ProductActivity.this.getClass().getSimpleName()).execute();
        }
        // Runs after the catch, so the bar matches the final state.
        updateLayoutVisibility();
    }

    /**
     * Sizes the sort and filter bar and places it at the top or bottom of the screen. "version_1"
     * uses the 45 dimension for bar, divider and container height and shows both icons. The
     * "position" preference moves the container and gives the product list a matching margin;
     * other values leave placement unchanged.
     */
    public void setupBarLayout() {
        int topMargin = (int) getResources().getDimension(R.dimen.top_margin_60);
        int strokeSize = (int) getResources().getDimension(R.dimen.top_margin_1);
        // Other layout versions keep the 60 dimension as the bar height used for the margins
        // below.
        if (!TextUtils.isEmpty(this.layoutVersion) && this.layoutVersion.equalsIgnoreCase("version_1")) {
            topMargin = (int) getResources().getDimension(R.dimen.top_margin_45);
            filterIcon.setVisibility(View.VISIBLE);
            rightIcon.setVisibility(View.VISIBLE);
            bottomBar.setPadding(0, 0, 0, 0);
            ViewGroup.LayoutParams params = divider.getLayoutParams();
            params.width = strokeSize;
            params.height = topMargin;
            divider.setLayoutParams(params);
            ViewGroup.LayoutParams mainBarParams = bottomBar.getLayoutParams();
            mainBarParams.height = topMargin;
            ViewGroup.LayoutParams containerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ((RelativeLayout.LayoutParams) containerParams).height = topMargin;
            bottomBarContainer.setLayoutParams(containerParams);
            divider.setBackgroundColor(getResources().getColor(R.color.underline_grey));
            sortLayout.setBackgroundColor(getResources().getColor(R.color.white));
            filterBar.setBackgroundColor(getResources().getColor(R.color.white));

        }
        // Defaults to the bottom when no position is stored.
        String position = preferences.getString("position", "bottom");
        switch (position) {
            // At the top, the list gets a top margin equal to the bar height and the empty view is
            // placed below the bar.
            case "top":
                RelativeLayout.LayoutParams topLayoutParams = (RelativeLayout.LayoutParams) bottomBarContainer.getLayoutParams();
                topLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                topLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                bottomBarContainer.setLayoutParams(topLayoutParams);

                ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ((RelativeLayout.LayoutParams) layoutParams).topMargin = topMargin;
                productLayout.setLayoutParams(layoutParams);
                RelativeLayout.LayoutParams emptyParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                emptyParams.addRule(RelativeLayout.BELOW, R.id.bottomLayout);
                emptyLayout.setLayoutParams(emptyParams);
                break;
            // At the bottom, the list gets a bottom margin equal to the bar height instead.
            case "bottom":
                RelativeLayout.LayoutParams bottomLayoutParams = (RelativeLayout.LayoutParams) bottomBarContainer.getLayoutParams();
                bottomLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bottomBarContainer.setLayoutParams(bottomLayoutParams);


                RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ((RelativeLayout.LayoutParams) bottomParams).bottomMargin = topMargin;
                productLayout.setLayoutParams(bottomParams);
                break;
        }
    }

    /**
     * Shows the top or the bottom button row to match the stored position; other values leave both
     * rows as they are.
     */
    public void setupToolbar() {
        String position = preferences.getString("position", "bottom");
        switch (position) {
            case "top":
                topButtons.setVisibility(View.VISIBLE);
                bottomButtons.setVisibility(View.GONE);
                break;
            case "bottom":
                bottomButtons.setVisibility(View.VISIBLE);
                topButtons.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * Replaces the banner container's content with a view built by appHelper from the banner JSON
     * and the current metaFields.
     */
    private void showExpandableView(LinearLayout layout, JSONObject data) {
        layout.setVisibility(View.VISIBLE);
        layout.removeAllViews();
        layout.addView(appHelper.createBannerView(this, data, this.metaFields));
    }


    @Override
    public void onBundleReceived(Bundle bundle) {
        // Results delivered by bundle are always treated as an add. The message to show is read
        // under the key equal to the "add" string. The sender saved the item in the local cart
        // itself, so a refused one only leaves it again.
        replacedCartItem = null;
        handleCartResult((ShoppingCartItem) bundle.getParcelable(getString(R.string.cart_item)), R.string.add, bundle.getInt("product_position"), bundle.getString(getString(R.string.add)), false, bundle);
    }

    /**
     * Returns the last created instance, which can be null before any was created.
     */
    public static ProductActivity getInstance() {
        return instance;
    }

    /**
     * Fetches metafields for a page without the cached mode and rebinds every row when done;
     * failures are ignored.
     */
    public void bindProducts(ArrayList<ProductModel> product_models) {
        appHelper.fetchMetafieldsForProducts(
                getApplicationContext(),
                product_models,
                compositeDisposable,
                hasPendingRequest,
                false,
                metafieldIdentifiers,
                new TaskListener() {
                    @Override
                    public void onTaskCompleted(Object result) {
                        if (productAdapter != null)
                            productAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onTaskFailed(Object e) {

                    }
                });
    }

    /**
     * Fetches variant prices for a page and rebinds every row when done; failures are ignored.
     */
    private void bindProductsWithoutReload(ArrayList<ProductModel> product_models) {
        appHelper.fetchVariantPricesForProducts(
                ProductActivity.this,
                product_models, "", compositeDisposable, true, true, new TaskListener() {
                    @Override
                    public void onTaskCompleted(Object bundle) {
                        if (productAdapter != null)
                            productAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onTaskFailed(Object o) {
                    }
                }
        );
    }

    /**
     * Same as bindProducts but with the cache flag set, used when no identifiers are configured
     * and the SDK cache is enabled.
     */
    public void bindProductsCached(ArrayList<ProductModel> product_models) {
        appHelper.fetchMetafieldsForProducts(
                getApplicationContext(),
                product_models,
                compositeDisposable,
                hasPendingRequest,
                true,
                metafieldIdentifiers,
                new TaskListener() {
                    @Override
                    public void onTaskCompleted(Object result) {
                        if (productAdapter != null)
                            productAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onTaskFailed(Object e) {

                    }
                });
    }


    /**
     * Reacts to the result text of a cart operation. Add and update succeed only on their success
     * messages; other text is shown as the error, the replaced local line is restored and the
     * item's quantity is set to 0. Each case then runs showWaitDialogAndRun, rebinds the list and
     * refreshes the badge. An unknown operation throws into the catch and is reported.
     */
    private void handleCartResult(ShoppingCartItem cartItem, int cartOperation, int product_position, String tag, boolean onBuyNow, Bundle bundle) {
        try {
            // Converts the product index into an adapter position past the header row.
            if (hasHeaderItem)//offsetting headers from position
                product_position += 1;
            // Adds one more only when the shifted position is a banner key. With a header and the
            // banner at 1, product 0 becomes 1 and then 2.
            if (this.jsonByPosition != null && this.jsonByPosition.size() > 0 && this.jsonByPosition.containsKey(product_position)) {
                product_position += 1;//offsetting banners from position
            }

            // The operation is a string resource id, so each case is a resource constant.
            switch (cartOperation) {
                case R.string.add:
                    // An add succeeds with the "added to your bag" message, or with the "cart
                    // quantity updated to" one when the variant was already in the cart. Any other
                    // text is shown to the user as the error, the local cart gets back what the
                    // item replaced there and the item's quantity is set to 0.
                    if (tag.equalsIgnoreCase(getString(R.string.added_to_your_bag)) || tag.startsWith(getString(R.string.cart_quantity_updated_to))) {
                        cartService3.sendAnalytics(cartItem, bundle, cartOperation);
                        showToast(getString(R.string.added_to_your_bag));
                    } else {
                        showToast(tag);
                        CartItemUtils.restoreItem(localCart, cartItem, replacedCartItem, "");
                        cartItem.setQuantity(0);
                    }
                    // Runs after both outcomes of an add.
                    showWaitDialogAndRun();
                    break;
                // A delete sends analytics without checking the result text.
                case R.string.delete:
                    cartService3.sendAnalytics(cartItem, bundle, cartOperation);
                    showWaitDialogAndRun();
                    break;
                // Update succeeds only on an exact, case-insensitive match with the update
                // message; any other text restores the replaced line.
                case R.string.tag_update:
                    // The success message is compared to the whole text here, unlike the add case,
                    // which also accepts a prefix.
                    if (!tag.equalsIgnoreCase(getString(R.string.product_update_to_cart))) {
                        showToast(tag);
                        CartItemUtils.restoreItem(localCart, cartItem, replacedCartItem, "");
                        cartItem.setQuantity(0);
                    } else {
                        cartService3.sendAnalytics(cartItem, bundle, cartOperation);
                        showToast(getString(R.string.product_update_to_cart));
                    }
                    showWaitDialogAndRun();
                    break;
                default:
                    // Reported with the collection handle, not the operation value.
                    throw new IllegalStateException("Unexpected value: " + this.collectionHandle);
            }
            // Any position other than -1 rebinds all rows, not just the one changed.
            if (product_position != -1)
                productAdapter.notifyDataSetChanged();
            updateCartBadge();
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReportTask(ProductActivity.this, e,
                    AppConfig2.appId, AppConfig2.appSecret, ProductActivity.this.getClass().getSimpleName()).execute();
        }
    }


    /**
     * Applies a cart operation to the local cart and the cart database, then handles its result.
     */

    private void performCartOperation(ShoppingCartItem cartItem, int operation, Integer product_position, boolean isBuyNow, Bundle bundle) {
        // The line this item will replace is found before it is applied, because after applyItem
        // the local cart no longer holds it and handleCartResult may need to put it back.
        replacedCartItem = CartItemUtils.findReplacedItem(localCart, cartItem, preferences.getString("excluded_attributes", ""));
        // The same excluded attributes are used for both steps, so the key that finds the line
        // matches the one applied.
        CartItemUtils.applyItem(localCart, cartItem, isBuyNow, preferences.getString("excluded_attributes", ""));
        // The database call returns a message string, which handleCartResult compares with
        // resource strings.
        String result = cartService3.performDBOperation(cartItem, operation, cartItem.getQuantity());
        handleCartResult(cartItem, operation, product_position, result, isBuyNow, bundle);
    }

    /**
     * Lists sort option names in the bottom sheet with a check mark on the current one. A tap
     * applies the same toggle as the sort dialog, scrolls to the top, reloads and dismisses the
     * sheet.
     */
    private class SortListAdapter extends RecyclerView.Adapter {
        private ArrayList<String> items;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public SortListAdapter(ArrayList<String> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        /**
         * Every row uses the same plain text layout.
         */
        public ItemViewHolder createItemHolder(ViewGroup parent, int type) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            // Inflated without a parent, so the row's root layout params come from the
            // RecyclerView.
            View mainView = inflater.inflate(R.layout.list_item_text, null);
            return new ItemViewHolder(mainView);
        }

        /**
         * The check mark is shown on the selected row; rows that are not selected do not change
         * its visibility here.
         */
        public void bindItem(ItemViewHolder holder, final int position) {
            holder.textView.setText(this.items.get(position));
            // The icon takes the selected text colour.
            if (ProductActivity.this.selectedSortIndex != -1 && ProductActivity.this.selectedSortIndex == position) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
                holder.selectedIcon.setColorFilter(ProductActivity.this.getResources().getColor(R.color.sort_filter_selected_text_color));
            }
            // Runs the same toggle as showSortDialog: picking the option whose id matches the new
            // sort key clears the sort.
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (configManager.isNetworkAvailable()) {
                            String previousSelected = "";
                            // previousSelected holds the previous option's id and is compared with
                            // the new option's sort key.
                            if (selectedSortIndex != -1) {
                                previousSelected = sortItems.get(selectedSortIndex).getId().toString();
                                selectedSortIndex = position;
                            } else {
                                selectedSortIndex = position;
                            }
                            // Read after the index update, so it belongs to the tapped option.
                            sortBy = sortItems.get(selectedSortIndex).getSort_by();
                            if (!TextUtils.isEmpty(previousSelected) && previousSelected.equalsIgnoreCase(sortBy)) {
                                sortBy = "";
                                selectedSortIndex = -1;
                            }
                            //reload collection products with sortBy
                            loadingProgress.setVisibility(View.VISIBLE);
                            productList.setVisibility(View.GONE);
                            bottomProgress.setVisibility(View.GONE);
                            resetProductList();
                            // The list returns to the top before the reload fills it again.
                            if (productList != null)
                                productList.scrollToPosition(0);
                            loadProducts();
                            if (!TextUtils.isEmpty(sortBy))
                                showToast(getString(R.string.sort_select_message) + "  " + sortItems.get(selectedSortIndex).getName());
                            // Tracks the tapped label even when the sort was cleared.
                            trackSortSelection(SortListAdapter.this.items.get(position).toString());
                            if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                                bottomSheetDialog.dismiss();
                            }
                        } else
                            showToast(getString(R.string.internet_unavailble));
                        updateSortStyle();
                    } catch(Exception e){
                    }
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        /**
         * Holds the row container, its label and the check mark.
         */
        public class ItemViewHolder extends RecyclerView.ViewHolder {

            ConstraintLayout mainLayout;
            TextView textView;
            ImageView selectedIcon;

            public ItemViewHolder(View itemView) {
                super(itemView);
                this.mainLayout = (ConstraintLayout) itemView.findViewById(R.id.sort_list_item_main);
                this.textView = (TextView) itemView.findViewById(R.id.txtListItem);
                this.selectedIcon = (ImageView) itemView.findViewById(R.id.imgview_selected);
            }
        }
    }
    private TextView titleView;
    final Handler handler = new Handler();
    /**
     * Refreshes the cart badge and rebinds the list when a cart broadcast arrives.
     */
    BroadcastReceiver cartUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            ProductActivity.this.updateCartBadge();
            ProductActivity.this.invalidateProductList(false);
        }
    };


    /**
     * Handles add-to-cart taps in two modes. With addMode true a tap adds one of the first
     * variant, or opens the variant chooser when options must be picked. With addMode false it is
     * the plus button of a quantity stepper, where cartItemId holds the row's current cart
     * quantity.
     */
    class AddToCartClickListener implements View.OnClickListener {
        private int cartItemId;
        boolean addMode;
        public AddToCartClickListener(boolean mode) {
            this.addMode = mode;
        }

        /**
         * Stores the row's current cart quantity in cartItemId; the stepper binding passes that
         * quantity.
         */
        public void setPosition(int cartItemId) {
            this.cartItemId = cartItemId;
        }

        @Override
        public void onClick(final View v) {
            // set when the variant chooser should be shown instead of adding directly
            boolean displayVariantFragment = false;
            // The view's tag is the product index; views without one are ignored.
            final Integer position = (Integer) v.getTag();
            if (position == null) return;
            // Cart changes need a connection, so offline taps only show a toast.
            if(!configManager.isNetworkAvailable()){
                showToast(getResources().getString(R.string.internet_unavailble));
                return;
            }
            // Nothing happens when the list is empty.
            if (ProductActivity.this.products != null && ProductActivity.this.products.size() > 0) {
                final ProductModel product = ProductActivity.this.products.get(position);
                CrashReporter.logMessage("PLPg-product_action_LinearLayout-AddToCartClickListener-id-" + product.getProduct_id());
                String variantName = "";

                // Stepper taps compare against this default title value to skip the variant
                // chooser.
                String defaultValue = getResources().getString(R.string.default_title_value);
                // Builds one line per option of the first variant, such as "\nSize : M", pairing
                // the product's option name with the variant's value at the same index.
                if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                    Variant v1 = product.getVariantList().get(0);
                    ArrayList<ProductOptions> vOptions1 = product.getOptionList();
                    ArrayList<ProductOptions> vOptions = v1.getOptionList();
                    if (vOptions != null && vOptions1 != null && vOptions.size() > 0 && vOptions1.size() > 0)

                        for (int i = 0; i < vOptions.size(); i++) {
                            String result = vOptions1.get(i).getName() + " : " + vOptions.get(i).getName();
                            variantName += "\n" + result;
                        }
                }
                // In stepper mode the name is forced to the default title, so the chooser is never
                // opened from a plus tap.
                if (!addMode) {
                    variantName = getResources().getString(R.string.default_title_value);
                }


                // Decides whether the chooser is wanted from the variant options display type; a
                // missing config wants it.
                JSONObject configObject = AppConfig.variantOptionsConfig;
                if (configObject != null) {
                    try {
                        String variantOptionsDisplayType = configObject.getString("variant_options_display_type");
                        // Unknown display types and any JSON error in this config want the
                        // chooser.
                        switch (variantOptionsDisplayType) {
                            // The chooser is wanted only for products with two or more variants.
                            case "hide_single_variant":
                                if (product.getVariantList() != null && product.getVariantList().size() >= 2) {
                                    displayVariantFragment = true;
                                }
                                break;
                            // "hide" never wants the chooser.
                            case "hide":
                                break;
                            // The chooser is skipped only when every product option appears in
                            // option_list. With list ["Size"], a product with options Size and
                            // Color wants the chooser because Color is not listed.
                            case "hide_listed_options":
                                // true when every option of the product is in the configured list
                                boolean valueToBeSet = false;
                                // A missing or empty option_list leaves valueToBeSet false, so the
                                // chooser is wanted.
                                if (!configObject.isNull("option_list")) {
                                    JSONArray optionsArray = configObject.getJSONArray("option_list");
                                    if (optionsArray.length() > 0) {
                                        valueToBeSet = true;
                                        ArrayList<ProductOptions> productOptions = product.getOptionList();
                                        if (productOptions != null && productOptions.size() > 0) {

                                            // A product with no options keeps valueToBeSet true
                                            // when the list is non-empty, and skips the chooser.
                                            for (int i = 0; i < productOptions.size(); i++) {
                                                boolean visibilityResult = false;
                                                for (int j = 0; j < optionsArray.length(); j++) {
                                                    String optionEntry = optionsArray.getString(j);
                                                    if (optionEntry.equals(productOptions.get(i).getName())) {
                                                        visibilityResult = true;
                                                        break;
                                                    }
                                                }
                                                if (!visibilityResult) {
                                                    valueToBeSet = false;
                                                    break;
                                                }
                                            }
                                        }

                                    }
                                }
                                // The chooser is wanted unless every option was found.
                                displayVariantFragment = !valueToBeSet;
                                break;
                            default:
                                displayVariantFragment = true;
                        }
                    } catch (Exception e) {
                        displayVariantFragment = true;
                    }

                } else {
                    // No display config: the chooser is wanted.
                    displayVariantFragment = true;
                }

                // The chooser path needs both a real variant name and a wanted chooser; otherwise
                // the product is added directly.
                if (!variantName.contains(defaultValue) && displayVariantFragment) {
                    // option available
                    // if out of stock. show message
                    if (product.isOutOfStock) {
                        // Out-of-stock products show a toast instead of the chooser.
                        showToast(getString(R.string.no_quantity));
                    } else if (!product.isAllDetailsAvailable()) {
                        // Product details are loaded first when incomplete; the reply replaces the
                        // product at its index and opens the chooser if it has options.
                        loadingDialog.show();
                        final ConfigModel model1 = new ConfigModel();
                        model1.object1 = metafieldIdentifiers;
                        // Identifiers travel in object1 so the loaded product carries metafields.
                        appHelper.loadProductDetails(getApplicationContext(), product, model1, getString(R.string.tag_analytics_plp), new TaskListener() {
                            @Override
                            public void onTaskCompleted(Object result) {
                                if (loadingDialog != null || loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                                // A missing or unexpected result leaves the list and the screen
                                // unchanged.
                                if (result == null || !(result instanceof ProductModel)) {
                                    return;
                                }
                                ProductModel modifiedProduct = (ProductModel) result;
                                modifiedProduct.setIsAllDetailsAvailable(true);

                                // The loaded product replaces the original at the same index, so
                                // later binds and taps see the complete one.
                                if (modifiedProduct.getOptionList() != null && modifiedProduct.getOptionList().size() > 0) {
                                    // Removed by object, then inserted at the tapped index.
                                    ProductActivity.this.products.remove(product);
                                    ProductActivity.this.products.add(position, modifiedProduct);

                                    VariantChooserFragment addToCartFragment = new VariantChooserFragment();
                                    Bundle bundle = new Bundle();
                                    bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_plp));
                                    bundle.putParcelable("TAG", modifiedProduct);
                                    bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                                    addToCartFragment.setArguments(bundle);
                                    addToCartFragment.show(getSupportFragmentManager(), addToCartFragment.getTag());
                                }
                            }

                            @Override
                            public void onTaskFailed(Object result) {
                                if (loadingDialog != null || loadingDialog.isShowing()) {
                                    loadingDialog.dismiss();
                                }
                            }
                        });
                    } else {
                        // Products not missing details are marked complete so the chooser below
                        // opens at once.
                        product.setIsAllDetailsAvailable(true);
                    }

                    // The chooser opens here directly when details are already marked complete and
                    // options exist.
                    if (product != null && product.isAllDetailsAvailable()) {
                        if (product.getOptionList() != null && product.getOptionList().size() > 0) {
                            VariantChooserFragment addToCartFragment = new VariantChooserFragment();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                            bundle.putParcelable("TAG", product);
                            bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_plp));
                            addToCartFragment.setArguments(bundle);
                            addToCartFragment.show(getSupportFragmentManager(), addToCartFragment.getTag());
                        }
                    }
                    return;
                } else {

                    // With subscriptions enabled, a single in-stock variant that has a
                    // subscription plan still opens the chooser.
                    if (isSubscriptionEnabled() && product.getVariantList().size() == 1 && !product.isOutOfStock && product.getVariantList().get(0).getVariantSubscriptionPlanModel() != null) {
                        final VariantChooserFragment addToCartFragment = new VariantChooserFragment();
                        Bundle bundle = new Bundle();
                        bundle.putParcelable("TAG", product);
                        bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStock);
                        addToCartFragment.setArguments(bundle);
                        addToCartFragment.show(getSupportFragmentManager(), addToCartFragment.getTag());
                        return;
                    }
                    // Direct add: the first variant with no selling plan, quantity 1, and
                    // available quantity -1.
                    final ShoppingCartItem cartItem = new ShoppingCartItem();
                    cartItem.setProduct(product);
                    cartItem.setSelling_plan_id("");
                    cartItem.setAvailableForSale(true);
                    // -1 is passed as the available quantity.
                    cartItem.setAvailQuantity(-1);
                    cartItem.setQuantity(1);
                    cartItem.setVariantIndex(0);
                    cartItem.setVariant_id(product.getVariantList().get(0).getVariants_Id());

                    final Bundle bundle = new Bundle();
                    bundle.putString("TAG", getString(R.string.add));
                    boolean isUpdate = false;
                    int operation = R.string.add;

                    // In stepper mode cartItemId holds the row's current quantity.
                    int pId = cartItemId;
                    // Add mode always sends a plain add of one.
                    if (!this.addMode) {

                        // A stepper with quantity 2 sends an update to 3 with ID 2; a stepper at 0
                        // falls back to a plain add of one.
                        if (pId > 0) {
                            isUpdate = true;
                            operation = R.string.tag_update;

                            // The plus button adds one to the current quantity.
                            int quantity = pId + 1;
                            cartItem.setQuantity(quantity);
                            bundle.putString("TAG", getString(R.string.tag_update));
                            bundle.putInt("ID", cartItemId);
                        }
                    }

                    bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                    bundle.putParcelable(getString(R.string.cart_item), cartItem);
                    // The item is stored as JSON under the last-cart-item preference before the
                    // operation runs.
                    preferences.putStringPref(AppConfig.PrefKeys.LAST_CART_ITEM, new Gson().toJson(cartItem));

                    if (TextUtils.isEmpty(sourcePage)) {
                        bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                    } else {
                        bundle.putString("SOURCE PAGE", sourcePage);
                    }
                    // Adds the layout model's extra details as SOURCE for "limespot" layouts.
                    if (null != layoutModel) {
                        if (layoutModel.getType().equals("limespot") && !TextUtils.isEmpty(layoutModel.getExtra_details())) {
                            bundle.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                        }
                    }

                    // The product index, which handleCartResult later shifts past header and
                    // banner rows.
                    bundle.putInt("product_position", position);
                    // isUpdate fills the isBuyNow argument, so applyItem receives it.
                    performCartOperation(cartItem, operation, position, isUpdate, bundle);

                }
            }

        }
    }

    /**
     * Maps the products onto rows as header (only with hasHeaderItem), banner rows, products, then
     * one footer. getItemCount returns products + 1 + footerCount + bannerCount, where footerCount
     * is 1 when there is a header. With 10 products, a header and one banner that is 13 rows:
     * header 0, banner 1, products 2 to 11, footer 12.
     */
    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private int defaultViewType = 1;
        private View rootView;
        private final Context context;
        /**
         * Counts the header row, despite its name, and is 1 when hasHeaderItem is set.
         */
        private int footerCount = 0;
        /**
         * Taken from jsonByPosition when the adapter is built and not updated afterwards.
         */
        private int bannerCount = 0;
        /**
         * Both wishlist icons are decoded once per adapter and shared by every row.
         */
        private Bitmap likeIcon = null;
        private Bitmap likeBitmap = null;
        private AddToCartClickListener addToCartClickListener = null;
        private ProductClickListener productClickListener = null;

        private ShareClickListener shareClickListener = null;
        /**
         * The grid spec is built on the first product row created and then reused for both product
         * view types.
         */
        ItemSpec firstViewHolder;
        ItemSpec secondViewHolder;
        private String alignment = "center";
        private Picasso imageLoader;
        /**
         * JSON array of action configs, each with a type and a layout_id, read once per adapter.
         */
        private String actionsJson;

        /**
         * Reads grid display settings from the listing config into the activity's fields; each key
         * is optional, and a read failure keeps the previous value. Header and banner counts are
         * then fixed for this adapter's lifetime.
         */
        public ProductAdapter(final View rootView, final Context context) {
            super();
            this.context = context;
            this.rootView = rootView;
            this.imageLoader = ImageLoaderProvider.getInstance(context);
            this.likeIcon = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.like_icon);
            this.likeBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.like_icon_hover);
            this.productClickListener = new ProductClickListener();
            this.addToCartClickListener = new AddToCartClickListener(true);
            this.shareClickListener = new ShareClickListener();
            // Actions come from the listing's product actions preference.
            actionsJson = preferences.getStringPref(getString(R.string.product_actions_plp), "");
            // Without a listing config, displayMode, alignment and the price flags keep their
            // defaults.
            if (AppConfig.productListConfig != null) {

                if (AppConfig.productListConfig.gridConfigJsonObject != null && !AppConfig.productListConfig.gridConfigJsonObject.isNull("layout_id")) {
                    try {
                        displayMode = AppConfig.productListConfig.gridConfigJsonObject.getString("layout_id");
                    } catch (Exception e) {
                    }
                }

                if (AppConfig.productListConfig.gridConfigJsonObject != null && !AppConfig.productListConfig.gridConfigJsonObject.isNull("content_alignment")) {
                    try {
                        alignment = AppConfig.productListConfig.gridConfigJsonObject.getString("content_alignment");
                    } catch (Exception ignored) {
                    }
                }

                if (AppConfig.productListConfig.percentageConfigJsonObject != null && !AppConfig.productListConfig.percentageConfigJsonObject.isNull("show")) {
                    try {
                        isCategoryVisible = AppConfig.productListConfig.percentageConfigJsonObject.getBoolean("show");
                    } catch (Exception ignored) {
                    }
                }

                if (AppConfig.productListConfig.originalPriceConfigJsonObject != null && !AppConfig.productListConfig.originalPriceConfigJsonObject.isNull("show")) {
                    try {
                        showOriginalPrice = AppConfig.productListConfig.originalPriceConfigJsonObject.getBoolean("show");
                    } catch (Exception ignored) {
                    }
                }

                if (AppConfig.productListConfig.priceConfigJsonObject != null && !AppConfig.productListConfig.priceConfigJsonObject.isNull("show")) {
                    try {
                        showPrice = AppConfig.productListConfig.priceConfigJsonObject.getBoolean("show");
                    } catch (Exception ignored) {
                    }
                }

            }

            // footerCount is set from the header flag, and getItemCount adds its own 1 for the
            // footer row.
            if (hasHeaderItem) {
                footerCount = 1;
            }
            // A banner map set up later is not seen until the adapter is rebuilt.
            if(null != jsonByPosition && jsonByPosition.size() > 0){
                bannerCount = jsonByPosition.size();
            }
        }

        /**
         * With a header, only position 0 is the header.
         */
        public boolean isHeaderPosition(int pos) {
            if (hasHeaderItem) {
                return pos == 0;
            }
            return false;
        }

        /**
         * The footer comes after every product, header and banner row. With 10 products, a header
         * and one banner it is position 12; with no products it is position 0.
         */
        public boolean isFooterPosition(final int pos) {
            // With products listed, the footer's position is their count plus the header and
            // banner counts.
            if (products != null && products.size() > 0) {
                return (pos == ProductActivity.this.products.size() + footerCount + bannerCount);/*if we have header item than the index of last position is not (size -1) it is the
                (size of item set + size of header(=1, since size of header item is 1 always))
                 */
            } else {
                // An empty list has a single row, which getItemViewType reports as the header when
                // one is present, since the header test comes first.
                return (pos == 0);
            }

        }

        @Override
        public int getItemViewType(int position) {
            // Types: 0 header, 2 footer, 1 product, 3 full-width product, 4 banner. The interval
            // test uses the same arithmetic as getSpanForPosition.
            if (isHeaderPosition(position)) {
                return 0;
            } else if (isFooterPosition(position)) {
                return 2;
            }
            // With no interval set, only banners differ from plain products.
            if(adInterval == -1){
                return getPlainViewType(position);
            }
            // Counting starts at 1 without a header row. With adInterval 4 and no header, position
            // 4 gives i = 5 and type 3.
            int i = position + 1;
            if (hasHeaderItem) {
                i = position;
            }
            // Non-banner rows subtract the banner count, so a banner does not move the interval.
            if(jsonByPosition != null && jsonByPosition.size() > 0 && !jsonByPosition.containsKey(position))
                i = i - bannerCount;

            // A position that is a banner key but also falls on the interval is reported as type
            // 3.
            if (i % (adInterval + 1) == 0) {
                return 3;
            }
            return getPlainViewType(position);
        }

        /**
         * Banner positions are type 4; everything else is a plain product row.
         */
        private int getPlainViewType(int position) {
            if(jsonByPosition != null && jsonByPosition.containsKey(position)){
                return 4;
            }
            return 1;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup pParent, final int pViewType) {
            // Creates the holder for each view type. The footer returns the one footer view passed
            // in as rootView. Both product types inflate the layout from the cached spec, and an
            // unknown type returns null.
            switch (pViewType) {
                case 0: {
                    // The header row is a spacer sized to sit under the category strip.
                    View v = LayoutInflater.from(pParent.getContext()).inflate(
                            R.layout.home_dummy_search_layout, null);
                    return new DummyViewHolder(v);
                }
                case 2:

                    // There is a single footer view, reused rather than inflated per row.
                    return new EmptyViewHolder(rootView);
                case 1:
                case 3:
                    // The spec is built from whichever product view type is created first and
                    // reused for both types, so the sizes for full-width rows depend on that first
                    // type.
                    if (isGridLayout) {
                        // Built once for grid mode, then reused for every grid holder.
                        if (null == firstViewHolder) {
                            firstViewHolder = createGridLayout(pParent, pViewType);
                        }

                        View v = LayoutInflater.from(pParent.getContext()).inflate(
                                firstViewHolder.layoutId, null);
                        return new ProductViewHolder(v, firstViewHolder.primaryViewId,
                                firstViewHolder.height);

                    } else {
                        // Built once for list mode, then reused for every list holder.
                        if (null == secondViewHolder) {
                            secondViewHolder = createListLayout(pParent, pViewType);
                        }

                        View v = LayoutInflater.from(pParent.getContext()).inflate(
                                secondViewHolder.layoutId, null);
                        return new ProductViewHolder(v, secondViewHolder.primaryViewId,
                                secondViewHolder.height);
                    }
                // Banner rows inflate the promo banner layout; showExpandableView fills them on
                // bind.
                case 4:
                    View v = LayoutInflater.from(pParent.getContext()).inflate(
                            R.layout.home_viewtype_promobanner, null);
                    return new CollectionsViewHolder(v);
                default:
                    break;
            }

            // Unknown view types fall through to null.
            return null;
        }

        /**
         * Holds the container that showExpandableView fills with the banner view.
         */
        public class CollectionsViewHolder extends RecyclerView.ViewHolder {
            LinearLayout collectionsContainer;

            public CollectionsViewHolder(View itemView) {
                super(itemView);
                collectionsContainer = itemView.findViewById(R.id.home_screen_collections_LinearLayout);
            }
            LinearLayout collectionsContainerLinearLayout;
        }

        /**
         * Wraps the shared footer view; nothing is bound into it.
         */
        public class EmptyViewHolder extends RecyclerView.ViewHolder {
            public EmptyViewHolder(final View pView) {
                super(pView);
            }
        }

        /**
         * The header spacer is 60 dimension units tall, matching the bar height used in
         * setupBarLayout.
         */
        public class DummyViewHolder extends RecyclerView.ViewHolder {
            public DummyViewHolder(final View pView) {
                super(pView);
                ((RelativeLayout) pView.findViewById(R.id.home_dummy_layout)).setLayoutParams
                        (new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,(int) getResources().getDimension(R.dimen.top_margin_60)));


            }
        }
        /**
         * Shares the product at the tapped view's product index through ProductUtils, with a
         * haptic tick first; failures are reported.
         */
        private class ShareClickListener implements View.OnClickListener {

            @Override
            public void onClick(View v) {
                try {
                    performHaptic(v, 6);
                    // The tag is the product index set during bind.
                    int position = (int) v.getTag();
                    ProductModel product = products.get(position);
                    CrashReporter.logMessage("PLPg-product_action_LinearLayout-ShareProductClickListener-id-" + product.getProduct_id());

                    ProductUtils.INSTANCE.shareProduct(ProductActivity.this,product,
                            getString(R.string.tag_analytics_productlisting));
                }catch (Exception e){
                    new ErrorReportTask(ProductActivity.this, e, AppConfig2.appId, AppConfig2.appSecret,
                            this.getClass().getSimpleName()).execute();
                }
            }
        }

        /**
         * Cached sizing for product rows. primaryViewId carries the image width in pixels, or -1
         * for MATCH_PARENT, and is handed to ProductViewHolder as its width.
         */
        private class ItemSpec {
            int primaryViewId;
            int height;
            int layoutId;

            ItemSpec(int primaryViewId, int height, int layoutId) {
                this.primaryViewId = primaryViewId;
                this.height = height;
                this.layoutId = layoutId;
            }
        }

        /**
         * Picks the grid item layout and image size from the image view type. "vertical" is 1.5
         * times as tall as wide, "square" is equal. Both subtract 2.5 item margins from the height
         * except for full-width rows, where position is view type 3 and the screen width is used.
         * Other types change only mode 2.
         */
        private ItemSpec createGridLayout(ViewGroup parent,int position){
            int id = R.layout.product_grid_item;
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;

            // Without an image config only mode 2 is resized.
            if(imageConfig!=null){
                    switch (imageConfig.getImage_view_type()){
                    case "vertical":
                        // Type 3 is the full-width row, sized from the screen width.
                        if(position==3){
                            width = customImageSize;
                            height = (int)(customImageSize*1.5);
                        }
                        else {
                            width = imageSize;
                            // With imageSize 240 and an item margin of 8 px, height is 360 - 20 =
                            // 340.
                            height = (int)(imageSize * 1.5)-(int)((getResources().getDimension(R.dimen.item_margin) * 2.5));
                        }
                        if ( displayMode.equals("2") )
                            id = R.layout.product_grid_item_2;
                        else id = R.layout.product_grid_item_1;
                        break;
                    // Square images are as tall as wide less the same margin: 240 - 20 = 220 with
                    // the numbers above.
                    case "square":
                        if(position==3){
                            width = customImageSize;
                            height = customImageSize;
                        }
                        else {
                            width = imageSize;
                            height = width-(int)((getResources().getDimension(R.dimen.item_margin) * 2.5));
                        }
                        if ( displayMode.equals("2") )
                            id = R.layout.product_grid_item_2;
                        else id = R.layout.product_grid_item_1;
                        break;
                    // Other view types keep MATCH_PARENT in mode 1; mode 2 uses imageSize and the
                    // original height dimension.
                    default:
                        if ( displayMode.equals("2") ) {
                            width = imageSize;
                            height = (int) getResources().getDimension(R.dimen.item_grid_original_height);
                            id = R.layout.product_grid_item_2;
                        }
                        break;

                }
            }
            else {
                if ( displayMode.equals("2") ) {
                    width = imageSize;
                    height = (int) getResources().getDimension(R.dimen.item_grid_original_height);
                    id = R.layout.product_grid_item_2;
                }
            }

            // Stored in firstViewHolder as well as returned, so the caller's check finds it next
            // time.
            firstViewHolder = new ItemSpec(width,height,id);
            return firstViewHolder;
        }

        /**
         * List rows use the list item layout. "vertical" and "square" use the fixed list image
         * width with height 1.5 times or equal to it; other types keep MATCH_PARENT.
         */
        private ItemSpec createListLayout(ViewGroup parent,int position){
            int id = R.layout.product_list_item;
            int width = ViewGroup.LayoutParams.MATCH_PARENT;
            int height = ViewGroup.LayoutParams.MATCH_PARENT;

            if(imageConfig!=null){
                switch (imageConfig.getImage_view_type()){
                    case "vertical":
                        width = (int) getResources().getDimension(R.dimen.product_listitem_width);
                        height = (int)(width*1.5);
                        id = R.layout.product_list_item_1;
                        break;
                    case "square":
                        width = (int) getResources().getDimension(R.dimen.product_listitem_width);
                        height = width;
                        id = R.layout.product_list_item_1;
                        break;
                    default:break;

                }
            }

            // Stored in secondViewHolder for reuse.
            secondViewHolder = new ItemSpec(width,height,id);
            return secondViewHolder;
        }

        /**
         * A spacer holder with the header height.
         */
        public class SpacerViewHolder extends RecyclerView.ViewHolder{
            public SpacerViewHolder(View view) {
                super(view);

                RelativeLayout left = (RelativeLayout)view.findViewById(R.id.home_dummy_layout);
                left.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,(int) getResources().getDimension(R.dimen.top_margin_60)));
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // The holder's own view type decides what is bound.
            int viewType = viewHolder.getItemViewType();

            // View types 1 and 3 are product rows, 4 is a collections section.
            if (viewType != 1 && viewType != 3) {
                if (viewType == 4) {
                    CollectionsViewHolder collectionsViewHolder = (CollectionsViewHolder) viewHolder;
                    JSONObject expandingSection = jsonByPosition.get(position);
                    showExpandableView(collectionsViewHolder.collectionsContainer, expandingSection);
                }
                return;
            }

            // Converts the adapter position into a product index. With a header and one banner,
            // position 2 becomes product 0.
            int productPosition = position;
            if (hasHeaderItem) {
                productPosition = position - 1;
            }
            // The banner count is subtracted for every product row, so products are assumed to
            // come after the banners.
            productPosition -= this.bannerCount;

            // Other holders for product types are skipped.
            if (!(viewHolder instanceof ProductViewHolder)) {
                return;
            }

            ProductViewHolder productHolder = (ProductViewHolder) viewHolder;
            ProductModel product = products.get(productPosition);
            Logger.log("Product list size..", String.valueOf(products.size()));
            // List rows always use the standard content; grid rows may show a promo banner or
            // shop-the-look card instead.
            boolean needsStandardContent = !isGridLayout;

            if (isGridLayout) {
                // object1 null means no special card. object4 null means a promo banner,
                // "shop_the_look" means the shop-the-look card, and anything else falls back to
                // the standard content.
                ConfigModel promoConfig = appHelper.getProductConfig(ProductActivity.this, product);
                if (promoConfig.object1 == null) {
                    needsStandardContent = true;
                } else if (promoConfig.object4 == null) {
                    // The standard grid content is hidden while a card is shown.
                    productHolder.gridItemLayout.setVisibility(View.GONE);
                    productHolder.promoBannerLayout.setVisibility(View.VISIBLE);
                    appHelper.bindProductImage(ProductActivity.this, promoConfig, product,
                            productHolder.promoBannerLayout, productHolder.promoBannerImage,
                            productHolder.promoBannerProgress, imageSize, imageLoader);
                } else if (promoConfig.object4.toString().equalsIgnoreCase("shop_the_look")) {
                    // Shop-the-look cards also show their button when the layout has one.
                    productHolder.gridItemLayout.setVisibility(View.GONE);
                    productHolder.shopTheLookLayout.setVisibility(View.VISIBLE);
                    if (productHolder.shopTheLookButton != null) {
                        productHolder.shopTheLookButton.setVisibility(View.VISIBLE);
                    }
                    appHelper.bindProductImageWithGif(ProductActivity.this, promoConfig, product,
                            productHolder.shopTheLookLayout, productHolder.shopTheLookImage,
                            productHolder.shopTheLookProgress, imageSize, imageLoader);
                } else {
                    needsStandardContent = true;
                }
            }

            // List holders have no promo views, which is why these lookups run inside a try.
            if (needsStandardContent) {
                try {
                    if (productHolder.shopTheLookButton != null) {
                        productHolder.shopTheLookButton.setVisibility(View.GONE);
                    }
                    productHolder.promoBannerLayout.setVisibility(View.GONE);
                    productHolder.shopTheLookLayout.setVisibility(View.GONE);
                    productHolder.gridItemLayout.setVisibility(View.VISIBLE);
                } catch (Exception ex) {
                }

                // List rows hide their add-to-cart button; cart actions come from the action
                // configs below.
                if (productHolder.addToCartButton != null) {
                    productHolder.addToCartButton.setVisibility(View.GONE);
                }

                // Price and discount labels are added by appHelper for the listing page using the
                // display mode and alignment.
                appHelper.addPriceDiscountLabels(ProductActivity.this,
                        getString(R.string.tag_analytics_plp),
                        productHolder.additionalLabelLayout, null, product,
                        displayMode, alignment);

                // Out-of-stock rows fade the image to half opacity and show the label.
                if (product.isOutOfStock()) {
                    productHolder.productImage.setAlpha(0.5f);
                    productHolder.outOfStockText.setVisibility(View.VISIBLE);
                } else {
                    productHolder.productImage.setAlpha(1.0f);
                    if (isGridLayout) {
                        productHolder.outOfStockText.setVisibility(View.INVISIBLE);
                    } else {
                        productHolder.outOfStockText.setVisibility(View.GONE);
                    }
                }

                if (!TextUtils.isEmpty(product.getTitle())) {
                    productHolder.productTitleText.setText(Html.fromHtml(product.getTitle()));
                } else {
                    productHolder.productTitleText.setText("");
                }

                // Keeps the wishlist icon above the product image.
                if (productHolder.wishIcon != null) {
                    productHolder.wishIcon.bringToFront();
                }

                // Applies a custom title text style when the customization defines one.
                if (AppConfig.customization != null && AppConfig.customization.productBasicInfo != null
                        && AppConfig.customization.productBasicInfo.has("product_title")) {
                    JSONObject productTitle = AppConfig.customization.productBasicInfo.optJSONObject("product_title");
                    themeHelper.applyTextStyle(productHolder.productTitleText, productTitle);
                }

                // The review text is tagged with the product id, and the rating views go to
                // appHelper in object3 and object4.
                if (adConfig != null) {
                    try {
                        // Tagging by product id lets the rating views be matched to the product
                        // they were bound for.
                        productHolder.reviewText.setTag(product.getProduct_id());
                        ConfigModel ratingConfig = new ConfigModel();
                        ratingConfig.object3 = productHolder.reviewText;
                        ratingConfig.object4 = productHolder.ratingBar;
                        appHelper.applyRatingMetafields(getApplicationContext(), product, adConfig, ratingConfig);
                    } catch (Exception ex) {
                    }
                }

                themeHelper.applyProductTitle(product, productHolder.productTitleText);

                // Type 3 rows use the full-width image loader; all others the half-width one.
                if (viewType != 3) {
                    loadProductImage(imageLoader, productHolder.productImage,
                            productHolder.imageProgress, product.getImageInfo(), isGridLayout);
                } else {
                    loadCustomProductImage(imageLoader, productHolder.productImage,
                            productHolder.imageProgress, product.getImageInfo(), isGridLayout);
                }

                // The original price is struck through by adding the flag to the existing paint
                // flags.
                productHolder.mrpText.setPaintFlags(productHolder.mrpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                try {
                    // Prices come from the first variant only; products without variants keep
                    // whatever the recycled row showed.
                    if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                        Variant variant = product.getVariantList().get(0);
                        float price = variant.getPrice();

                        // Stickers are added only in display mode 2.
                        if (variant != null && displayMode.equals("2")) {
                            appHelper.addProductStickers(ProductActivity.this,
                                    productHolder.stickerLayout, variant, product,
                                    productHolder.productImage, productHolder.actionBottomRightLayout,
                                    productHolder.stickerBottomLeftLayout,
                                    productHolder.stickerTopLeftLayout, pageSourceTag);
                        }

                        float discount = variant.getTotal_discount();
                        // Hidden prices leave the view gone; otherwise the conditional colour and
                        // the formatted price are applied.
                        if (showPrice) {
                            appHelper.applyConditionalPriceColor(ProductActivity.this,
                                    productHolder.priceDiscountedText, variant, product);
                            productHolder.priceDiscountedText.setText(
                                    themeHelper.formatPrice(String.valueOf(price), "product.price"));

                            if (AppConfig.customization != null && AppConfig.customization.productBasicInfo != null
                                    && AppConfig.customization.productBasicInfo.has("product_price")) {
                                JSONObject productPrice = AppConfig.customization.productBasicInfo.optJSONObject("product_price");
                                themeHelper.applyPriceStyle(productHolder.priceDiscountedText, productPrice, discount > 0.0f);
                            }
                        } else {
                            productHolder.priceDiscountedText.setVisibility(View.GONE);
                        }

                        // Discounted products show the original price when enabled and above zero,
                        // and a discount label.
                        if (discount > 0.0f) {
                            String displayType = displayMode;
                            float originalPrice = variant.getOriginal_price();

                            // An original price of zero hides the struck-through text.
                            if (showOriginalPrice && originalPrice > 0.0f) {
                                productHolder.mrpText.setVisibility(View.VISIBLE);
                                productHolder.mrpText.setText(themeHelper.formatPrice(
                                        String.valueOf(originalPrice), "product.compare_at_price"));

                                if (AppConfig.customization != null && AppConfig.customization.productBasicInfo != null
                                        && AppConfig.customization.productBasicInfo.has("original_price")) {
                                    JSONObject originalPriceInfo = AppConfig.customization.productBasicInfo.optJSONObject("original_price");
                                    themeHelper.applyOriginalPriceStyle(productHolder.mrpText, originalPriceInfo);
                                }
                            } else {
                                productHolder.mrpText.setVisibility(View.GONE);
                            }

                            // List rows are treated as mode 1 for the label choice.
                            if (!isGridLayout) {
                                displayType = "1";
                            }

                            // Mode 1 shows the inline percentage label; mode 2 grids use the
                            // positioned badge from bindDiscount.
                            if (isCategoryVisible &&
                                    !(displayType.equals("2")) &&
                                    productHolder.discountPercentText != null) {
                                String discountPercent = themeHelper.formatDiscount(String.valueOf(discount));
                                productHolder.discountPercentText.setVisibility(View.VISIBLE);
                                productHolder.discountPercentText.setText(String.format(
                                        context.getString(R.string.msg_percentage_off), discountPercent));
                            } else if (isGridLayout &&
                                    displayMode.equals("2") && isCategoryVisible) {
                                bindDiscount(productHolder, discount);
                            }
                        } else {
                            // No discount: the original price is hidden and the label kept
                            // invisible, so it still takes up space.
                            productHolder.mrpText.setVisibility(View.GONE);
                            if (productHolder.discountPercentText != null) {
                                productHolder.discountPercentText.setVisibility(View.INVISIBLE);
                            }
                        }
                    }
                } catch (Exception ex) {
                    new ErrorReportTask(ProductActivity.this, ex, AppConfig2.appId,
                            AppConfig2.appSecret, getClass().getSimpleName()).execute(new String[0]);
                }

                // Builds the row's action controls from actionsJson. "1" actions are icons
                // (wishlist, share, add to cart); others are the stepper ("2") or a plain
                // add-to-cart button. Each non-icon action clears actionLayout first, so only the
                // last such action stays, along with any icons added after it.
                try {
                    // Cleared first so recycled rows do not keep old actions.
                    productHolder.actionLayout.removeAllViews();
                    if (!TextUtils.isEmpty(actionsJson)) {
                        // Mode 2 grid rows place icon actions in corner layouts instead of the
                        // action row.
                        boolean isMode2Grid = displayMode.equals("2") && isGridLayout;
                        JSONArray actionsArray = new JSONArray(actionsJson);
                        LayoutInflater layoutInflater = getLayoutInflater();

                        // A JSON error stops the loop and is caught below, so later actions are
                        // skipped.
                        for (int actionIndex = 0; actionIndex < actionsArray.length(); actionIndex++) {
                            boolean shouldAddAction = false;
                            JSONObject actionObject = actionsArray.getJSONObject(actionIndex);
                            String actionType = actionObject.getString("type");
                            String layoutType = actionObject.getString("layout_id");

                            // Icon actions reuse the child at the same index in the corner layout
                            // when there is one, so rebinding does not stack copies.
                            if (layoutType.equals("1")) {
                                int layoutId = isMode2Grid ? R.layout.product_action_item_2 : R.layout.product_action_item;
                                // getPositionLayout returns null outside mode 2 grids, since the
                                // corner layouts are set only there.
                                LinearLayout positionLayout = getPositionLayout(actionObject, productHolder);
                                View actionView = null;

                                // A corner layout that already has a child at this index gives
                                // that view back for reuse.
                                if (positionLayout != null && actionIndex < positionLayout.getChildCount()) {
                                    actionView = positionLayout.getChildAt(actionIndex);
                                }
                                // Otherwise a new action view is inflated without a parent.
                                if (actionView == null) {
                                    actionView = layoutInflater.inflate(layoutId, null);
                                }

                                ImageView actionIcon = actionView.findViewById(R.id.product_action_item_imgView);

                                // Wishlist: the icon shows liked when the product is on the
                                // customer list (signed-in customers only) or on the local list.
                                if (actionType.equals(getString(R.string.product_action_fav))) {
                                    shouldAddAction = true;
                                    actionIcon.setTag("unlike");
                                    // -1 means not on the list.
                                    int favIndex = -1;

                                    // Customer wishlists need a logged-in customer.
                                    if (pageLoader.customerWishlistEnabled) {
                                        // The customer list is looked up by product and first
                                        // variant id, and only with a signed-in customer.
                                        if (Utility.getInstance(getApplicationContext()).IsUserLoggedIn() &&
                                                SDKUtility.getCustomer() != null) {
                                            favIndex = pageLoader.getCustomerWishListIndex(product,
                                                    product.getVariantList().get(0).getVariants_Id());
                                        }
                                    } else {
                                        // The local list is looked up by product only.
                                        favIndex = pageLoader.getLocalWishListIndex(product);
                                    }

                                    // The "like" and "unlike" tags are what onWishListClick reads
                                    // to toggle the icon.
                                    Bitmap iconBitmap;
                                    if (favIndex != -1) {
                                        iconBitmap = likeBitmap;
                                        actionIcon.setTag("like");
                                    } else {
                                        iconBitmap = likeIcon;
                                        actionIcon.setTag("unlike");
                                    }

                                    // If either bitmap failed to decode, the plain favourite
                                    // drawable is shown as not liked.
                                    if (iconBitmap != null) {
                                        actionIcon.setImageBitmap(iconBitmap);
                                    } else {
                                        actionIcon.setImageResource(R.drawable.fav);
                                        actionIcon.setTag("unlike");
                                    }

                                    // The product index is captured so the click uses the row's
                                    // product even after rebinding.
                                    final int clickPosition = productPosition;
                                    actionView.setOnClickListener(v -> {
                                        clickedPosition = clickPosition;
                                        onWishListClick(ProductActivity.this.products.get(clickPosition), actionIcon);
                                    });
                                } else if (actionType.equals(getString(R.string.product_action_share))) {
                                    // Share uses the adapter's shared listener, which reads the
                                    // product index from the tag set below.
                                    shouldAddAction = true;
                                    actionIcon.setImageResource(R.drawable.share);
                                    actionView.setOnClickListener(shareClickListener);
                                } else if (actionType.equals(getString(R.string.product_action_addtocart))) {
                                    shouldAddAction = true;
                                    actionIcon.setImageResource(R.drawable.add_to_cart_icon_listing);
                                    actionView.setOnClickListener(addToCartClickListener);
                                }

                                // The last configured action hides its divider.
                                if (actionsArray.length() - 1 == actionIndex) {
                                    TextView divider = actionView.findViewById(R.id.product_action_item_divider);
                                    divider.setVisibility(View.GONE);
                                }

                                // Listeners read the product index from this tag.
                                actionView.setTag(productPosition);

                                // Unrecognised icon types are built but not added.
                                if (shouldAddAction) {
                                    // Outside mode 2 grids icons go into the action row.
                                    if (!isMode2Grid) {
                                        productHolder.actionLayout.addView(actionView);
                                    } else {
                                        TextView divider = actionView.findViewById(R.id.product_action_item_divider);
                                        divider.setVisibility(View.GONE);

                                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                                (int) getResources().getDimension(R.dimen.wish_icon_small_size),
                                                (int) getResources().getDimension(R.dimen.wish_icon_small_size));
                                        int margin = (int) getResources().getDimension(R.dimen.top_margin_3);
                                        params.setMargins(margin, margin, margin, margin);
                                        actionIcon.setLayoutParams(params);

                                        // Added to the corner only when that slot is empty; a
                                        // reused view is already there.
                                        if (positionLayout != null && positionLayout.getChildAt(actionIndex) == null) {
                                            positionLayout.addView(actionView);
                                        }
                                    }
                                }
                            } else {
                                // Non-icon actions make the row visible, clear it and force
                                // left-to-right layout.
                                productHolder.actionLayout.setVisibility(View.VISIBLE);
                                productHolder.actionLayout.removeAllViews();
                                productHolder.actionLayout.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);

                                // "2" is the quantity stepper, showing the cart quantity for the
                                // product's variant at index 0.
                                if (layoutType.equals("2")) {
                                    // The quantity is read from the local cart for the variant at
                                    // index 0.
                                    int quantity = CartCounter.INSTANCE.getCartQuantity(localCart, product, 0);
                                    int cartLayout = isGridLayout ?
                                            R.layout.product_action_grid_addtocart_layout_2 :
                                            R.layout.product_action_addtocart_layout_2;
                                    View cartView = layoutInflater.inflate(cartLayout, null);

                                    ImageView plusButton = cartView.findViewById(R.id.product_item_addtocart_plus);
                                    ImageView minusButton = cartView.findViewById(R.id.product_item_addtocart_minus);
                                    TextView quantityText = cartView.findViewById(R.id.product_item_addtocart_total_quantity);
                                    plusButton.setTag(productPosition);
                                    minusButton.setTag(productPosition);
                                    quantityText.setText(String.valueOf(quantity));

                                    // A new listener in stepper mode is made per bind, holding
                                    // this row's quantity.
                                    AddToCartClickListener addToCartListener = new AddToCartClickListener(false);
                                    plusButton.setOnClickListener(addToCartListener);
                                    // The plus button adds one to this quantity.
                                    addToCartListener.setPosition(quantity);
                                    // The row gets a no-op click listener, so taps between the
                                    // buttons do not open product details.
                                    productHolder.actionLayout.setOnClickListener(v -> ignoreClick(v));
                                    // The product index is captured for the quantity dialog.
                                    final int clickPosition = productPosition;
                                    quantityText.setOnClickListener(v ->
                                            showQuantityDialog(quantityText, clickPosition, quantity, v));
                                    // The minus button reads its position from the tag set on it
                                    // above.
                                    minusButton.setOnClickListener(v -> removeFromCart(quantityText, v));

                                    productHolder.actionLayout.addView(cartView);
                                } else {
                                    // Any other layout id shows a plain add-to-cart button.
                                    View cartView = layoutInflater.inflate(
                                            R.layout.product_action_grid_addtocart_button_layout, null);

                                    // An optional theme sets background and text colours; an
                                    // unparsable colour throws into the catch below and skips the
                                    // remaining actions.
                                    if (actionObject.has("theme")) {
                                        JSONObject themeJson = actionObject.getJSONObject("theme");
                                        RelativeLayout mainLayout = cartView.findViewById(R.id.product_item_main_relative_layout);
                                        TextView addToCartText = cartView.findViewById(R.id.product_item_addtocart_textView);
                                        mainLayout.setBackgroundColor(Color.parseColor(
                                                themeJson.getString("bg_color")));
                                        addToCartText.setTextColor(Color.parseColor(
                                                themeJson.getString("title_color")));
                                    }

                                    cartView.setTag(productPosition);
                                    cartView.setOnClickListener(addToCartClickListener);
                                    productHolder.actionLayout.addView(cartView);
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                    // Action errors are only printed, leaving the row with whatever actions were
                    // added so far.
                    ex.printStackTrace();
                }

                // The row opens product details with the product, its first variant id and the
                // listing source.
                final ProductModel productForClick = product;
                // Replaced on every bind, so a recycled row opens its new product.
                productHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        CrashReporter.logMessage("PLPg-gridItemHolder-setOnClickListener-id-" + productForClick.getProduct_id());
                        Intent intent = new Intent(context, ProductDetailsActivity.class);
                        intent.putExtra("TAG", (Parcelable) productForClick);

                        if (!TextUtils.isEmpty(collectionHandle) && layoutModel != null &&
                                layoutModel.getType().equals("limespot") &&
                                !TextUtils.isEmpty(layoutModel.getExtra_details())) {
                            intent.putExtra("TYPE", String.valueOf(layoutModel.getExtra_details()));
                        }

                        // Products without variants send "0" as the ID.
                        intent.putExtra("ID", getVariantId(productForClick));
                        intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_productlisting));

                        // The details screen scales up from the tapped row's bounds.
                        ActivityOptions options = ActivityOptions.makeScaleUpAnimation(
                                view, 0, 0, view.getWidth(), view.getHeight());
                        Bundle bundle = options.toBundle();
                        context.startActivity(intent, bundle);
                    }
                });

                // spanCount holds the product index; the row's tag holds the holder itself.
                productHolder.spanCount = productPosition;
                productHolder.itemView.setTag(productHolder);
            }
        }

        /**
         * Leaves the view-related members unset and sets defaultViewType to -1.
         */
        ProductAdapter(Context context) {
            this.context = context;

            defaultViewType = -1;
        }

        /**
         * Disposes the holder's discount-formatting subscription, so a late result does not write
         * into a row that now shows another product.
         */
        @Override
        public void onViewRecycled(RecyclerView.ViewHolder holder) {
            super.onViewRecycled(holder);
            if (holder instanceof ProductViewHolder) {
                ((ProductViewHolder) holder).disposeSubscription();
            }
        }

        /**
         * Maps the config's "position" to one of the four corner layouts. A missing key, unknown
         * value or holder without corners returns null.
         */
        private LinearLayout getPositionLayout(JSONObject object, ProductViewHolder holder) {
            LinearLayout layout = null;
            try {
                // Only "top-left", "top-right", "bottom-left" and "bottom-right" are recognised.
                if (object.has("position")) {
                    String position = object.getString("position");
                    switch (position) {
                        case "top-left":
                            layout = holder.actionTopLeftLayout;
                            break;
                        case "top-right":
                            layout = holder.actionTopRightLayout;
                            break;
                        case "bottom-left":
                            layout = holder.actionBottomLeftLayout;
                            break;
                        case "bottom-right":
                            layout = holder.actionBottomRightLayout;
                            break;
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            return layout;
        }

        /**
         * Shows the discount badge in the corner named by the grid config's discount_percentage
         * entry. The first child there is reused or a badge view is inflated, styled from the
         * product discount config, and filled once the percentage is formatted.
         */
        private void bindDiscount(ProductViewHolder holder, float discount) {
            try {
                // Without a discount_percentage entry no badge is shown.
                if (AppConfig.config.gridConfigJsonObject.has("discount_percentage")) {
                    JSONObject object = AppConfig.config.gridConfigJsonObject.getJSONObject("discount_percentage");
                    LinearLayout target = getPositionLayout(object, holder);
                    View v = null;
                    // The badge reuses the corner's first child so rebinding does not add another.
                    if (target != null && target.getChildCount() > 0) {
                        v = target.getChildAt(0);
                    }
                    // A badge is inflated and added only when the corner holds none.
                    if (v == null) {
                        v = LayoutInflater.from(context).inflate(R.layout.discount_textview, null);
                        target.addView(v);
                    }
                    TextView discountText = v.findViewById(R.id.txt_discount_percent);
                    if (AppConfig.config != null) {
                        if (AppConfig.config.productBasicInfo != null) {
                            if (AppConfig.config.productBasicInfo.has("product_discount")) {
                                JSONObject productDiscountObject = AppConfig.config.productBasicInfo.optJSONObject("product_discount");
                                if (productDiscountObject != null) {
                                    // The discount background shape is styled together with the
                                    // text.
                                    GradientDrawable shape = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.bg_discount_percentage);
                                    themeHelper.applyDiscountStyle(discountText, shape, productDiscountObject);
                                }
                            }
                        }
                    }
                    // Formatting runs asynchronously; the subscription is stored on the holder so
                    // onViewRecycled can dispose it.
                    holder.setDisposable(themeHelper.formatDiscountPercentage(String.valueOf(discount)).observeOn(AndroidSchedulers.mainThread()).subscribe(
                            s -> setDiscountText(discountText, s),
                            ProductAdapter::logPriceError
                    ));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Fills the percentage-off template with the formatted discount.
         */
        private void setDiscountText(TextView discountText, String discount) {
            discountText.setText(String.format(context.getString(R.string.msg_percentage_off), discount));
        }

        /**
         * Logs formatting errors without changing the row.
         */
        private static void logPriceError(Throwable err) {
            Logger.error("PLPg-", "Error processing formatted price: " + err.getMessage());
        }

        /**
         * Lets the user type a quantity for the product at position. Not in the cart with a
         * positive quantity: update when the row already shows one, otherwise add. Otherwise, a
         * positive number updates to it and zero or less deletes. Examples: not in cart, shown 0,
         * typed 3 adds 3; in cart, shown 2, typed 5 updates to 5; typed 0 deletes.
         */
        private void showQuantityDialog(TextView Text, final int position, final int totalQuantity, final View actionLinearLayout) {
            try {
                // A plain dialog without a title, cancellable by back or an outside tap.
                final Dialog dialog = new Dialog(context);
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.setContentView(R.layout.dialog_edit_qty);
                dialog.setCancelable(true);
                final EditText qtyInput = dialog.findViewById(R.id.editText_qty);
                TextView submitButton = dialog.findViewById(R.id.qty_dialog_button_submit);
                // Starts with the quantity currently shown.
                qtyInput.setText(Text.getText().toString());
                submitButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View arg0) {
                        // Empty input shows a toast and leaves the dialog open.
                        if (!TextUtils.isEmpty(qtyInput.getText().toString())) {
                            Integer boxedPosition = position;
                            if (null != boxedPosition) {
                                if (configManager.isNetworkAvailable()) {
                                    // The text is parsed only after the empty check. Non-numeric
                                    // or overflowing input is ignored here and the dialog stays
                                    // open.
                                    int quantity;
                                    try {
                                        // Parsed only after the empty check; non-numeric or
                                        // overflowing input returns with the dialog still open. A
                                        // negative number parses and takes the delete branch.
                                        quantity = Integer.parseInt(qtyInput.getText().toString());
                                    } catch (NumberFormatException ex) {
                                        return;
                                    }
                                    // Closed only after a valid number, before the cart is
                                    // touched.
                                    dialog.dismiss();
                                    // The product is looked up by its index in products.
                                    if (null != products && products.size() > 0) {
                                        // The index comes from the captured bind position.
                                        ProductModel productModel = products.get(boxedPosition);
                                        ShoppingCartItem item = new ShoppingCartItem();
                                        item.setProduct(productModel);
                                        item.setQuantity(quantity);
                                        item.setAvailableForSale(true);
                                        item.setSelling_plan_id("");
                                        item.setVariantIndex(0);
                                        // The first variant's id is used.
                                        item.setVariant_id(productModel.getVariantList().get(item.getVariantIndex()).getVariants_Id());
                                        item.setAvailQuantity(-1);
                                        // The key joins variant id, custom attributes, product,
                                        // selling plan and excluded attributes, and is used to
                                        // find the line in the local cart.
                                        String key = CartItemUtils.INSTANCE.buildItemKey(item.getVariant_id(), item.getCustomAttributes(), item.getProduct(), item.getSelling_plan_id(), preferenceManager.getString("excluded_attributes", ""));
                                        Bundle data = new Bundle();
                                        // -1 means no matching line.
                                        int cartIndex = CartItemUtils.INSTANCE.findItemIndex(localCart, key);
                                        // -1: the item is not in the cart yet
                                        if (cartIndex == -1 && quantity > 0) {
                                            // This branch is taken only when the variant is not in
                                            // the cart and the quantity is positive.
                                            int actionRes;
                                            boolean isUpdate;
                                            // The row already showed a quantity, so the change is
                                            // sent as an update. The item carries the shown
                                            // quantity and the ID extra the typed one: shown 2,
                                            // typed 5 sends quantity 2 with ID 5.
                                            if (totalQuantity > 0) {
                                                item.setQuantity(totalQuantity);
                                                data.putString("TAG", getString(R.string.tag_update));
                                                data.putInt("ID", quantity);
                                                actionRes = R.string.tag_update;
                                                isUpdate = true;
                                            } else {
                                                // Nothing shown before: a plain add of the typed
                                                // quantity.
                                                data.putString("TAG", getString(R.string.add));
                                                actionRes = R.string.add;
                                                isUpdate = false;
                                            }
                                            data.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                                            data.putParcelable(getString(R.string.cart_item), item);
                                            if (TextUtils.isEmpty(sourcePage)) {
                                                data.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                                            } else {
                                                data.putString("SOURCE PAGE", sourcePage);
                                            }
                                            if (null != layoutModel) {
                                                if (layoutModel.getType().equals("limespot") && !TextUtils.isEmpty(layoutModel.getExtra_details())) {
                                                    data.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                                                }
                                            }
                                            data.putInt("product_position", boxedPosition);
                                            // isUpdate fills the isBuyNow argument of
                                            // performCartOperation.
                                            performCartOperation(item, actionRes, boxedPosition, isUpdate, data);
                                        }else{
                                        // Already in the cart, or quantity zero or below.
                                        int actionRes;
                                        // A positive quantity updates the line to it, with ID the
                                        // previously shown quantity.
                                        if (quantity > 0) {
                                            item.setQuantity(quantity);
                                            data.putString("TAG", getString(R.string.tag_update));
                                            data.putInt("ID", totalQuantity);
                                            actionRes = R.string.tag_update;
                                        } else {
                                            // Zero or below deletes the line.
                                            data.putString("TAG", getString(R.string.delete));
                                            item.setQuantity(quantity);
                                            actionRes = R.string.delete;
                                        }
                                        if (TextUtils.isEmpty(sourcePage)) {
                                            data.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                                        } else {
                                            data.putString("SOURCE PAGE", sourcePage);
                                        }
                                        if (null != layoutModel) {
                                            if (layoutModel.getType().equals("limespot") && !TextUtils.isEmpty(layoutModel.getExtra_details())) {
                                                data.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                                            }
                                        }
                                        data.putInt("product_position", boxedPosition);
                                        // ID is written again here, so the previously shown
                                        // quantity ends up in it for both update and delete.
                                        data.putInt("ID", totalQuantity);
                                        // This path also asks for order details to be sent.
                                        data.putBoolean("send_order_details", true);
                                        data.putParcelable(getString(R.string.cart_item), item);
                                        // true fills the isBuyNow argument.
                                        performCartOperation(item, actionRes, boxedPosition, true, data);
                                    }
                                }
                            } else {
                                    showToast(getResources().getString(R.string.internet_unavailble));
                                }
                            }
                        } else {
                            showToast(getString(R.string.cart_edit_quantity_empty));
                        }
                    }
                });

                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Lowers the stepper quantity by one. A shown quantity of "0" does nothing; 1 becomes a
         * delete, and higher values become an update with ID the old quantity. For example 3 sends
         * an update to 2 with ID 3.
         */
        private void removeFromCart(TextView quantityTextView, View actionLinearLayout) {

            CrashReporter.logMessage("PLPg-product_action_LinearLayout-removeCartLayout");
            try {
                // A zero quantity leaves the cart unchanged.
                if (quantityTextView.getText().toString().equals("0")) {


                } else {

                    // The minus button's tag holds the product index set during bind.
                    final Integer position = (Integer) actionLinearLayout.getTag();
                    if (null != position) {
                        if (configManager.isNetworkAvailable()) {
                            // Parse failures end in the catch and change nothing.
                            int currentQuantity = Integer.parseInt(quantityTextView.getText().toString());
                            // Decremented once from the shown quantity.
                            int updateQuantiy = currentQuantity - 1;

                            if (null != products && products.size() > 0) {
                                ProductModel productModel = products.get(position);
                                ShoppingCartItem item = new ShoppingCartItem();
                                item.setProduct(productModel);
                                item.setAvailableForSale(true);
                                item.setSelling_plan_id("");
                                item.setQuantity(updateQuantiy);
                                item.setVariantIndex(0);
                                item.setVariant_id(productModel.getVariantList().get(item.getVariantIndex()).getVariants_Id());
                                item.setAvailQuantity(-1);
                                Bundle data = new Bundle();
                                int actionRes = R.string.tag_update;
                                // Above zero the line is updated; at zero it is deleted.
                                if (updateQuantiy > 0) {
                                    data.putString("TAG", getString(R.string.tag_update));
                                    data.putInt("ID", currentQuantity);
                                } else {
                                    data.putString("TAG", getString(R.string.delete));
                                    actionRes = R.string.delete;
                                }
                                data.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                                data.putParcelable(getString(R.string.cart_item), item);
                                data.putInt("product_position", position);
                                // true fills the isBuyNow argument.
                                performCartOperation(item, actionRes, position, true, data);
                            }

                        } else {
                            showToast(getResources().getString(R.string.internet_unavailble));
                        }
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }


        /**
         * Toggles a product on the wishlist. With the server wishlist, a signed-in customer sends
         * the code 10 request and flips the icon by its "like" or "unlike" tag; others go to login
         * for result. With the local wishlist a toast is picked by the current list index, then
         * the same code 10 request is sent.
         */
        public void onWishListClick(ProductModel prdt, ImageView addToWishList) {
            CrashReporter.logMessage("PLPg-product_action_LinearLayout-" + "WishListClickListener-id-" + prdt.getProduct_id());
            // Server wishlist needs a connection and a signed-in customer.
            if (AppConfig.AppConfigFlags.isServerWishList) {
                if (configManager.isNetworkAvailable()) {
                    // The customer must be signed in and loaded from the SDK.
                    if (Utility.getInstance(context).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {

                        // The same "add" tag is sent whether the icon is being liked or unliked.
                        Bundle data = new Bundle();
                        data.putString("TAG", getString(R.string.add));
                        data.putParcelable(getString(R.string.wish_list), prdt);
                        data.putString("VARIANT", prdt.getVariantList().get(0).getVariants_Id());
                        data.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                        // The reply goes to onLogoutResult, which refreshes the clicked row.
                        sendToService(10, data);
                        // The icon is flipped before the reply arrives, based on its current tag.
                        if (addToWishList.getTag().toString().equalsIgnoreCase("unlike")) {
                            addToWishList.setTag("like");
                            addToWishList.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.like_icon_hover));
                            showToast(getResources().getString(R.string.adding_to_wishlist));
                        } else {
                            addToWishList.setImageBitmap(BitmapFactory.decodeResource(context.getResources(),
                                    R.drawable.like_icon));
                            addToWishList.setTag("unlike");
                            showToast(getResources().getString(R.string.remove_from_wishlist));
                        }
                    } else {
                        // Not signed in: opens login; a successful result with this code triggers
                        // syncCart in onActivityResult.
                        Intent gotoLoginIntent = new Intent(ProductActivity.this, LoginActivity.class);
                        gotoLoginIntent.putExtra("is_guest_login", false);
                        gotoLoginIntent.putExtra("isFromPlaceOrder", true);
                        gotoLoginIntent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_productlisting));
                        startActivityForResult(gotoLoginIntent, ACTIVITY_REQUEST_CODE_LOGIN);
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                } else {
                    showToast(getString(R.string.internet_unavailble));
                }
            } else {
                // The toast reflects the state before the toggle: found means removing.
                if (pageLoader.getWishListIndex(prdt) != -1) {
                    showToast(getResources().getString(R.string.remove_from_wishlist));
                } else {
                    showToast(getResources().getString(R.string.adding_to_wishlist));
                }

                // Sent for both add and remove.
                Bundle data = new Bundle();
                data.putString("TAG", getString(R.string.add));
                data.putParcelable(getString(R.string.wish_list), prdt);
                data.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                sendToService(10, data);
            }
        }

        /**
         * Attached to the action row so its taps are consumed without doing anything.
         */
        private static void ignoreClick(View v) {

        }

        /**
         * Returns the first variant's id, or "0" when there are no variants.
         */
        private String getVariantId(ProductModel prdt) {
            if (null != prdt.getVariantList() && prdt.getVariantList().size() > 0) {
                return prdt.getVariantList().get(0).getVariants_Id();
            }
            return "0";
        }

        /**
         * One extra row for the footer beyond header and banners. With 10 products, a header and
         * one banner the count is 13; an empty list has only one row.
         */
        @Override
        public int getItemCount() {
            // A null or empty list skips the header and banner rows as well.
            if (null != products && products.size() > 0) {
                return products.size() + 1 + footerCount + bannerCount;
            } else {
                return 1;
            }
        }

        /**
         * Looks up a product row's views. Grid and list layouts use different ids, and only grid
         * holders get promo, shop-the-look and, in mode 2, corner views; in list holders those
         * stay null. width and height come from ItemSpec, with -1 meaning MATCH_PARENT.
         */
        public class ProductViewHolder extends RecyclerView.ViewHolder {
            TextView priceDiscountedText;
            TextView mrpText;
            LinearLayout gridItemLayout;
            LinearLayout ratingLayout;
            ImageView shareIcon;
            TextView productTitleText;
            ImageView productImage;
            ImageView wishIcon;
            Button addToCartButton;
            LinearLayout stickerLayout;
            TextView stickerTitleText;
            DotProgressBar imageProgress;
            DotProgressBar shopTheLookProgress;
            DotProgressBar promoBannerProgress;
            DotProgressBar stickerProgress;


            RelativeLayout promoBannerLayout;
            RelativeLayout shopTheLookLayout;
            LinearLayout additionalLabelLayout;
            TextView shopTheLookButton;
            LinearLayout actionTopLeftLayout;
            LinearLayout actionTopRightLayout;
            LinearLayout actionBottomLeftLayout;
            LinearLayout actionBottomRightLayout;

            LinearLayout stickerBottomLeftLayout;
            LinearLayout stickerBottomRightLayout;
            LinearLayout stickerTopLeftLayout;
            RatingBar ratingBar;
            TextView reviewText;
            LinearLayout actionLayout;
            ImageView videoPlayIcon;
            ImageView stickerImage;
            ImageView shopTheLookImage;
            ImageView promoBannerImage;

            int spanCount;
            View itemView;

            TextView discountPercentText;
            TextView outOfStockText;
            /**
             * Subscription for the asynchronous discount text, replaced on each bindDiscount and
             * disposed when the row is recycled.
             */
            private Disposable disposable;

            /**
             * A new subscription replaces the previous one without disposing it.
             */
            public void setDisposable(Disposable disposable) {
                this.disposable = disposable;
            }

            /**
             * Safe to call with no subscription set; it does nothing then.
             */
            public void disposeSubscription() {
                if (disposable != null) {
                    disposable.dispose();
                }
            }

            /**
             * width and height come from ItemSpec, where width is the image width in pixels or -1.
             */
            public ProductViewHolder(View itemView, int width, int height) {
                super(itemView);
                this.itemView = itemView;
                this.priceDiscountedText = itemView.findViewById(R.id.txt_price_discounted);
                this.mrpText = itemView.findViewById(R.id.txt_price_mrp);
                this.ratingLayout = itemView.findViewById(R.id.product_review_ratingbar_LinearLayout);
                this.additionalLabelLayout = itemView.findViewById(R.id.layout_addtional_lable);

                // Grid-only views are looked up here; list rows keep them null.
                if (isGridLayout) {
                    promoBannerProgress = itemView.findViewById(R.id.product_grid_item_image_promo_banner_progressBar);
                    shopTheLookProgress = itemView.findViewById(R.id.product_grid_item_image_shop_the_look_progressBar);
                    promoBannerLayout = itemView.findViewById(R.id.product_grid_item_promo_banner_LinearLayout);
                    shopTheLookLayout = itemView.findViewById(R.id.product_grid_item_shop_the_look_LinearLayout);
                    shopTheLookImage = itemView.findViewById(R.id.imageview_product_shop_the_look);
                    promoBannerImage = itemView.findViewById(R.id.imageview_product_promo_banner);

                    // Transparent themes clear the card image backgrounds.
                    if (transparentBackground) {
                        shopTheLookImage.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                        promoBannerImage.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                    }
                    shopTheLookButton = itemView.findViewById(R.id.btn_shopthelook);

                    this.gridItemLayout = itemView.findViewById(R.id.product_grid_item_LinearLayout);
                    this.productTitleText = itemView.findViewById(R.id.txt_product_title);
                    this.productImage = itemView.findViewById(R.id.imageview_product);
                    if (transparentBackground)
                        productImage.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));

                    this.wishIcon = itemView.findViewById(R.id.imageview_wish_icon);


                    // With MATCH_PARENT (-1) the product and shop-the-look images fall back to
                    // imageSize.
                    if (width != -1) {
                        promoBannerImage.getLayoutParams().width = width;
                        shopTheLookImage.getLayoutParams().width = width;
                    } else {
                        // The product image gets imageSize width here; the later width check
                        // leaves it.
                        productImage.getLayoutParams().width = imageSize;
                        shopTheLookImage.getLayoutParams().width = imageSize;
                    }
                    // Promo banners are taller than product images by the 60 dimension, for the
                    // text below the image.
                    if (height != -1) {
                        shopTheLookImage.getLayoutParams().height = height;
                        shopTheLookProgress.getLayoutParams().height = height;

                        // The banner image, its layout and its progress bar all get the extra
                        // height.
                        promoBannerImage.getLayoutParams().height = (int) getResources().getDimension(R.dimen.top_margin_60) + height;
                        promoBannerLayout.getLayoutParams().height = (int) getResources().getDimension(R.dimen.top_margin_60) + height;
                        promoBannerProgress.getLayoutParams().height = (int) getResources().getDimension(R.dimen.top_margin_60) + height;
                    }

                    // Mode 2 grids look up corner layouts for actions and stickers and set
                    // alignment and card styling.
                    if (displayMode.equals("2")) {
                        this.actionTopLeftLayout = itemView.findViewById(R.id.product_action_top_left_linearLayout);
                        this.actionTopRightLayout = itemView.findViewById(R.id.product_action_top_right_linearLayout);
                        this.actionBottomLeftLayout = itemView.findViewById(R.id.product_action_bottom_left_linearLayout);
                        this.actionBottomRightLayout = itemView.findViewById(R.id.product_action_bottom_right_linearLayout);
                        this.stickerBottomLeftLayout = itemView.findViewById(R.id.product_sticker_bottom_left_linearLayout);
                        this.stickerBottomRightLayout = itemView.findViewById(R.id.product_sticker_bottom_right_linearLayout);
                        this.stickerTopLeftLayout = itemView.findViewById(R.id.product_stciker_top_left_linearLayout);

                        // Price layout gravity depends on the content alignment.
                        FlowLayout priceFlowLayout = itemView.findViewById(R.id.flow_layout_price);

                        // Any alignment other than "center" left-aligns title, price and labels.
                        if (!alignment.equals("center")) {
                            LinearLayout productNameFlowLayout = itemView.findViewById(R.id.linear_layout_product_title);
                            LinearLayout priceLinearLayout = itemView.findViewById(R.id.linear_layout_price);
                            productNameFlowLayout.setGravity(Gravity.START);
                            priceLinearLayout.setGravity(Gravity.START);

                            priceLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                            priceFlowLayout.setGravity(Gravity.START);
                            // The original price params are read and set back unchanged.
                            FlowLayout.LayoutParams priceLayoutParams = (FlowLayout.LayoutParams) mrpText.getLayoutParams();
                            mrpText.setLayoutParams(priceLayoutParams);
                            if (additionalLabelLayout != null) {
                                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                additionalLabelLayout.setLayoutParams(layoutParams);
                                additionalLabelLayout.setGravity(Gravity.START);
                            }
                        } else {
                            priceFlowLayout.setGravity(Gravity.CENTER);
                        }

                        CardView gridItemCardView = itemView.findViewById(R.id.product_grid_item_cardview);
                        // Card and item backgrounds share one colour, transparent when the theme
                        // asks for it.
                        int backgroundColor = R.color.grid_item_background_color;
                        if (transparentBackground) {
                            backgroundColor = R.color.grid_item_background_color_transparent;
                        }
                        gridItemCardView.setBackgroundColor(getResources().getColor(backgroundColor));
                        gridItemLayout.setBackgroundColor(getResources().getColor(backgroundColor));

                        // The card fills the width with a one-unit margin on every side.
                        RelativeLayout.LayoutParams cardViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                        int margin = (int) getResources().getDimension(R.dimen.top_margin_1);
                        cardViewLayoutParams.setMargins(margin, margin, margin, margin);
                        gridItemCardView.setLayoutParams(cardViewLayoutParams);

                        // Ratings are centred in mode 2 grids.
                        ratingLayout.setGravity(Gravity.CENTER_HORIZONTAL);
                    }

                } else {
                    // List layouts use their own ids for title, image, wishlist and cart button.
                    this.productTitleText = itemView.findViewById(R.id.txtView_product_name);
                    this.productImage = itemView.findViewById(R.id.imgView_product_image);
                    if (transparentBackground)
                        productImage.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));

                    // In list rows the wishlist field points to the remove-product image.
                    this.wishIcon = itemView.findViewById(R.id.imgView_remove_product);
                    this.addToCartButton = (Button) itemView.findViewById(R.id.btn_add_to_cart);
                }

                // Sticker views are looked up for both layouts.
                this.stickerLayout = itemView.findViewById(R.id.layout_sticker);
                this.stickerTitleText = itemView.findViewById(R.id.txt_sticker_title);

                this.stickerImage = itemView.findViewById(R.id.pdp_image_sticker);


                // An explicit width also sets the image height; -1 keeps the layout's sizes.
                if (width != -1) {
                    productImage.getLayoutParams().width = width;
                    productImage.getLayoutParams().height = height;
                }
                // The progress bar is looked up with the grid id in both layouts.
                imageProgress = itemView.findViewById(R.id.product_grid_item_image_progressBar);
                stickerProgress = itemView.findViewById(R.id.progressbar_pdp_image_sticker);

                this.ratingBar = (RatingBar) itemView.findViewById(R.id.product_review_ratingbar);
                reviewText = itemView.findViewById(R.id.product_review_TextView);
                outOfStockText = itemView.findViewById(R.id.out_of_stock);
                actionLayout = itemView.findViewById(R.id.product_action_linearLayout);
                shareIcon = itemView.findViewById(R.id.imageview_share_icon);


                videoPlayIcon = itemView.findViewById(R.id.imageView_video_play);

                discountPercentText = itemView.findViewById(R.id.txt_discount_percent);
                {
                    // The progress bar is shown over the image until a load callback hides it.
                    ProductUtils.INSTANCE.showProgressBar(context, productImage, imageProgress);
                }
            }
        }


        /**
         * Sends a wishlist add for the product at the tapped view's index and stores that index in
         * clickedPosition. When login is required it first checks the connection and the signed-in
         * customer, and sends others to login.
         */
        class ProductClickListener implements View.OnClickListener {
            @Override
            public void onClick(View view) {
                // clickedPosition lets onLogoutResult refresh this row when the reply arrives.
                clickedPosition = (Integer) view.getTag();
                final ProductModel model
                        = products.get(clickedPosition);
                CrashReporter.logMessage("PLPg-product_action_LinearLayout" + "-WishListClickListener-id-" + model.getProduct_id());
                // When set, adding to the wish list needs a connection and a signed-in customer
                if (((Features.Wishlist) null).requiresLogin) {
                    // Needs a connection first; offline shows a toast.
                    if (configManager.isNetworkAvailable()) {
                        if (Utility.getInstance(context).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                            Bundle bundle = new Bundle();
                            bundle.putString("TAG", getString(R.string.add));
                            bundle.putParcelable(getString(R.string.wish_list), model);
                            bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                            sendToService(10, bundle);
                        } else {
                            // Opens login for result with LOGIN_REQUEST_CODE, which is 201 like
                            // the cart sync code.
                            Intent intent = new Intent(ProductActivity.this, LoginActivity.class);
                            intent.putExtra("is_guest_login", false);
                            intent.putExtra("isFromPlaceOrder", true);
                            intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_productlisting));
                            startActivityForResult(intent, LOGIN_REQUEST_CODE);
                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                    } else {
                        showToast(getString(R.string.internet_unavailble));
                    }
                } else {
                    // Without the login requirement the add request is sent directly.
                    final Bundle bundle = new Bundle();
                    bundle.putString("TAG", getString(R.string.add));
                    bundle.putParcelable(getString(R.string.wish_list), model);
                    bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                    sendToService(10, bundle);
                }
            }
        }

    }
    private TextView textView;
    private TextView titleText;
    private LinearLayout primaryLayout = null;
    private LinearLayout secondaryLayout = null;
    TextView headerText = null;
    TextView labelText = null;
    ItemClickListener itemClickListener = null;
    private int selectedPosition = -1;

    /**
     * 201 is shared with PRODUCT_DETAIL_REQUEST and LOGIN_REQUEST_CODE, so onActivityResult runs
     * every branch for that code.
     */
    private static final int ACTIVITY_REQUEST_CODE_LOGIN = 201;

    /**
     * Opens the filter UI chosen by the "filter_version" preference: "filter_v1.0" opens
     * FilterActivity2, "filter_v1.2" the bottom sheet fragment, and anything else FilterActivity3.
     * Activities are started for FILTER_REQUEST_CODE, and their result reaches applyFilterResult.
     */
    private class FilterClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            CrashReporter.logMessage("PLPg" + "-FilterOnClickListener-onClick");
            // Filters need a connection; offline taps only show a toast.
            if (configManager.isNetworkAvailable()) {
                try {
                    // An empty list stands in for missing filters, so the screens receive a list.
                    if (filters == null) filters = new ArrayList<>();
                    Intent intent = null;
                    try {

                        String filterVersion = preferences.getString("filter_version", "");
                        // Version names are compared case-insensitively.
                        if (!TextUtils.isEmpty(filterVersion) && filterVersion.equalsIgnoreCase("filter_v1.0")) {
                            intent = new Intent(v.getContext(), FilterActivity2.class);
                        } else if (!TextUtils.isEmpty(filterVersion) && filterVersion.equalsIgnoreCase("filter_v1.2")) {
                            // The fragment path leaves intent null, so nothing is started below.
                            showFilterFragment();
                        } else {
                            // The fallback for empty or unknown versions.
                            intent = new Intent(v.getContext(), FilterActivity3.class);
                        }
                        // The current filters, integration, category, source page and sort go
                        // along to the filter screen.
                        if (intent != null) {
                            intent.putExtra(getString(R.string.list), filters);
                            if (integrations != null) {
                                intent.putExtra(getString(R.string.integrations), integrations);
                            }
                            intent.putExtra(getString(R.string.categorymodel), (Parcelable) category);
                            intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_plp));
                            if (!TextUtils.isEmpty(sortBy)) {
                                intent.putExtra("sort_order", sortBy);
                            }
                            // 101 equals PAGE_REQUEST, which onActivityResult tests.
                            startActivityForResult(intent, FILTER_REQUEST_CODE);
                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                        }

                    } catch (Exception e) {
                        new ErrorReportTask(ProductActivity.this, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
                    }
                } catch (Exception e) {
                    new ErrorReportTask(ProductActivity.this, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
                }
            } else {
                showToast(getString(R.string.internet_unavailble));
            }
        }
    }

    /**
     * Opens sorting when options and products exist: a dialog for "sorting_layout_id" "version_1",
     * otherwise a bottom sheet listing the option names.
     */
    private class ItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View v) {
            CrashReporter.logMessage("PLPg" + "-SortOnClickListener-onClick");
            // Taps are ignored when there are no options or no products to sort.
            if (!(sortItems.size() > 0) || products == null || !(products.size() > 0)) return;

            // Any other layout id, or none, uses the bottom sheet.
            String applyLayoutId = preferences.getString("sorting_layout_id", "");
            if (!TextUtils.isEmpty(applyLayoutId) && applyLayoutId.equalsIgnoreCase("version_1"))
                showSortDialog();
            else {

                // A new sheet is created each time, and the field keeps it for SortListAdapter to
                // dismiss.
                bottomSheetDialog = new BottomSheetDialog(ProductActivity.this);
                bottomSheetDialog.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);

                final View sheetView = inflater.inflate(R.layout.item_recyclerview_view, null);
                final RecyclerView optionListView = sheetView.findViewById(R.id.option_listview);

                bottomSheetDialog.setContentView(sheetView);
                // The sheet is expanded fully when shown, so every option is visible without
                // dragging.
                bottomSheetDialog.setOnShowListener(new DialogInterface.OnShowListener() {
                    @Override
                    public void onShow(DialogInterface dialog) {
                        BottomSheetDialog d = (BottomSheetDialog) dialog;
                        View bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                        BottomSheetBehavior<View> behaviour = BottomSheetBehavior.from(bottomSheet);
                        // Expanding the whole sheet shows every option at once.
                        behaviour.setState(BottomSheetBehavior.STATE_EXPANDED);

                    }
                });
                // Names follow sortItems order, so a sheet row index is a sortItems index.
                ArrayList<String> sortItemNames = new ArrayList<>();
                for (int i = 0; i < sortItems.size(); i++) {
                    sortItemNames.add(sortItems.get(i).getName());
                }
                optionListView.setLayoutManager(new LinearLayoutManager(ProductActivity.this, RecyclerView.VERTICAL, false));
                optionListView.setHasFixedSize(true);
                // The adapter reads selectedSortIndex to mark the current option.
                SortListAdapter sortListAdapter = new SortListAdapter(sortItemNames);
                optionListView.setAdapter(sortListAdapter);
                bottomSheetDialog.show();
            }
        }

    }
    /**
     * Same value as PAGE_REQUEST, so onActivityResult handles filter results under either name.
     */
    public static final int FILTER_REQUEST_CODE = 101;
    /**
     * Same value as ACTIVITY_REQUEST_CODE_LOGIN and PRODUCT_DETAIL_REQUEST.
     */
    public static final int LOGIN_REQUEST_CODE = 201;
    private TextView headerTitle;
}
