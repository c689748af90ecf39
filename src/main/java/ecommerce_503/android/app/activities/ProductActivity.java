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
import privaza.android.baselib.prefs.ErrorReportTask;

/**
 * This is the product listing screen. It handles paging, sorting, filtering, horizontal category
 * switching and the cart badge. It also receives service replies through messenger2.
 */
public class ProductActivity extends BaseActivity implements FilterExpandableFragment.FilterListener, BundleCallback {

    private ImageConfigModel imageConfig;
    private TextView cartCountText;

    /**
     * This static flag is set in onCreate and refreshConfig and cleared in onDestroy. It reflects
     * the most recently created instance.
     */
    public static boolean isForeground = false;
    private LinearLayout sortLayout = null;
    private LinearLayout filterBar = null;
    TextView headerView2 = null;
    TextView countView = null;
    SortClickListener sortClickListener = null;
    AlertDialog alertDialog = null;
    FilterClickListener filterClickListener = null;
    private int selectedSortIndex = -1;
    private ArrayList<ProductModel> products = null;
    private ArrayList<SortItems> sortItems = null;
    private boolean isGridLayout = true;
    private ProductAdapter productAdapter = null;
    private RecyclerView productList;
    private String pageNumber = "";
    private boolean isFetching = false;
    private boolean productsEnd = false;
    private DotProgressBar loadingProgress;
    private String categoryId = "";
    private PAGridLayoutManager gridLayoutManager;
    private PAGridLayoutManager listLayoutManager;
    private AppDataHandler pageLoader;
    private String sortBy = "";
    private boolean showOutOfStock = true;
    private boolean transparentBackground = false;
    private boolean hasLoadedProducts = false;
    private int clickedPosition = -1;
    private boolean filtersApplied = false;
    boolean hasShownNetworkError = false;
    private long lastRefreshTime = 0L;
    private Messenger messenger2;
    private String collectionHandle = "";
    /**
     * This static holds the latest created activity. It is reassigned on every onCreate and
     * refresh.
     */
    public static ProductActivity instance;
    String sourcePage = "";
    private String displayMode = "1";
    private int adInterval = -1;
    private boolean showPrice = true;
    private boolean showOriginalPrice = true;
    private boolean isCategoryVisible = true;
    private RecyclerView categoryRecyclerView;
    private RelativeLayout categoryContainer;
    private LinearLayout bottomBarContainer;
    private ArrayList<CategoryModel> categories = new ArrayList<>();
    private int selectedCategoryIndex = 0;
    private CategoryModel category;
    private boolean hasHeaderItem;
    private DotProgressBar bottomProgress;
    private TextView endMessageText;
    private boolean hasMoreProducts;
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
    private LayoutModel layoutModel;
    private LinearLayout bottomButtons;
    private RelativeLayout bottomBar;
    private View divider;
    private LinearLayout topButtons;
    private boolean filterEnabled;
    private boolean hasPendingRequest;
    private boolean isMetaFieldsEnabled;
    private IntegrationsModel integrations;
    private ArrayList<MetaFieldModel> metaFields;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private JSONObject adConfig;
    private HashMap<Integer, JSONObject> jsonByPosition;
    private boolean isRefreshing = false;
    private String pageSourceTag = "";
    private int imageSize;
    private int customImageSize;
    private IntegrationsModel fallbackIntegration;
    private LayoutInflater inflater;
    private String layoutVersion = "version_1";
    private CartService cartService3;
    private ArrayList<FilterModel> appliedFilters = new ArrayList<>();
    private ArrayList<Storefront.ProductFilter> productFilters = null;
    private final LocalCart localCart = LocalCart.getInstance();
    private com.google.android.material.bottomsheet.a_2 bottomSheetDialog;
    private AlertDialog loadingDialog;
    private int scrollOffset = 0;
    private boolean isFirstLoad = true;

    Utility utility;

    BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The configuration is reloaded first, so refreshConfig reads the updated settings.
            ProductActivity.this.loadConfig();
            ProductActivity.this.refreshConfig();
        }
    };

    final Handler mainHandler = new Handler();
    int delayMillis = 300;

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isForeground = false;
        // This undoes the registration made in onCreate for "init_update_broadcast".
        LocalBroadcastManager.getInstance(this).unregisterReceiver(refreshReceiver);
        if (cartService3 != null) {
            cartService3.clearService();
        }
        StickerCache.remove("product_image_sticker");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_product);

        CrashReporter.logMessage("PLPg-onCreate");
        products = new ArrayList<ProductModel>();
        title = getTitle().toString();
        pageLoader = AppDataHandler.getInstance(this);
        cartService3 = new CartService(this);
        imageSize = 240;
        // The progress dialog is created once and reused across calls.
        if (loadingDialog == null) {
            loadingDialog = ProductUtils.INSTANCE.createProgressDialog(this, getString(R.string.please_wait), getLayoutInflater());
        }
        instance = this;
        isForeground = true;
        if (AppConfig.appSettings.getImageConfigModel() != null) {
            imageConfig = AppConfig.appSettings.getImageConfigModel();
            // A configured half width replaces the default 240 px only when it is positive.
            if (imageConfig.getHalf_width_px() > 0) {
                imageSize = imageConfig.getHalf_width_px();
            }
        }

        Intent intent = getIntent();

        if (intent.hasExtra(getString(R.string.horizontal_category_list))) {
            categories = intent.getParcelableArrayListExtra(getString(R.string.horizontal_category_list));
        }
        transparentBackground = PreferenceUtils.getBoolean(getString(R.string.tag_analytics_plp) + "is_transparent_bg", false);
        customImageSize = themeHelper.getScreenWidth();
        inflater = (LayoutInflater) getSystemService("layout_inflater");
        // productList is still unassigned here, so the footer view is inflated with a null root
        // and attachToRoot false.
        headerView = inflater.inflate(R.layout.home_page_footer, productList, false);
        bottomProgress = (DotProgressBar) headerView.findViewById(R.id.home_screen_collections_popular_product_progress);
        endMessageText = (TextView) headerView.findViewById(R.id.home_screen_collections_popular_product_ends_textview);
        categoryRecyclerView = (RecyclerView) findViewById(R.id.recyclerview_category_list);
        categoryContainer = (RelativeLayout) findViewById(R.id.relative_layout_category_list);

        categoryContainer.bringToFront();

        // The horizontal category strip is shown only when there are at least two categories to
        // switch between. hasHeaderItem then changes the span arithmetic.
        if (categories != null && categories.size() > 1) {
            categoryContainer.setVisibility(View.VISIBLE);
            hasHeaderItem = true;
            setupCategoryList();
        }

        productList = (RecyclerView) findViewById(R.id.product_recyclerview);
        gridLayoutManager = new PAGridLayoutManager(this, 2);
        gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
            @Override
            public int getSpanSize(int position) {
                // Header and footer rows always take the whole row (the span count, which is 2 for
                // the grid manager). All other rows use the interval rule.
                if (!productAdapter.isFooterPosition(position) && !productAdapter.isHeaderPosition(position)) {
                    return getSpanForPosition(position);
                }
                return gridLayoutManager.getSpanCount();
            }
        });
        listLayoutManager = new PAGridLayoutManager(this, 1);
        productList.setLayoutManager(gridLayoutManager);
        productList.setHasFixedSize(true);

        utility = Utility.getInstance(getApplicationContext());


        RelativeLayout layout = (RelativeLayout) headerView.findViewById(R.id.rlLoaderContainer);

        if (transparentBackground) {
            layout.setBackgroundColor(getResources().getColor(R.color.pdp_background_color_transparent));
            categoryContainer.setBackgroundColor(getResources().getColor(R.color.plp_background_color));
        }

        LocalBroadcastManager.getInstance(this).registerReceiver(refreshReceiver, new IntentFilter("init_update_broadcast"));

        productList.a(new RecyclerViewUtils.ShowHideToolbarOnScrollingListener(categoryContainer, new ScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {

                // Clearing every pending callback before posting debounces the scroll events, so
                // only the last scroll within delayMillis (300 ms) runs the check. This also drops
                // anything else posted to mainHandler.
                mainHandler.removeCallbacksAndMessages(null);
                // Load the next page once the list is scrolled close to its end
                mainHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        int lastVisibleItem;
                        if (isGridLayout) {
                            lastVisibleItem = gridLayoutManager.findLastVisibleItemPosition();
                        } else {
                            lastVisibleItem = listLayoutManager.findLastVisibleItemPosition();
                        }
                        // Paging starts when the last visible item is within three of the end of
                        // the products list. With 20 products, last-visible position 17 or later
                        // triggers it. The comparison uses products.size(), not the adapter's item
                        // count, which includes header and footer.
                        if (((lastVisibleItem + 3) >= products.size())) {
                            try {
                                // isFetching and productsEnd stop duplicate requests while one is
                                // in flight and stop requests after the final page.
                                if (!isFetching && !productsEnd) {
                                    if (endMessageText.getVisibility() == View.VISIBLE) {
                                        endMessageText.setVisibility(View.GONE);
                                    }
                                    if (configManager.isNetworkAvailable() == true) {
                                        // The bottom spinner is shown only when some products are
                                        // already listed. Otherwise loadingProgress covers the
                                        // first load.
                                        if (products.size() > 0) {
                                            bottomProgress.setVisibility(View.VISIBLE);
                                        }
                                        if (endMessageText.getVisibility() == View.VISIBLE) {
                                            endMessageText.setVisibility(View.GONE);
                                        }
                                        loadProducts();
                                    } else {
                                        bottomProgress.setVisibility(View.GONE);
                                        endMessageText.setText(R.string.popular_product_end_error);
                                        endMessageText.setVisibility(View.VISIBLE);
                                        // The offline toast is shown once per approach to the end
                                        // of the list. The flag is reset when the user scrolls
                                        // away from the threshold.
                                        if (!hasShownNetworkError) {
                                            showToast(getString(R.string.check_internet));
                                            hasShownNetworkError = true;
                                        }
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                                // Failures in the paging check are reported in the background
                                // rather than thrown on the UI thread.
                                new ErrorReportTask(
                                        ProductActivity.this,
                                        e,
                                        AppConfig2.appId,
                                        AppConfig2.appSecret,
                                        getClass().getSimpleName()
                                ).execute();
                            }
                        } else {
                            // Leaving the threshold zone re-arms the offline toast and hides the
                            // bottom spinner.
                            hasShownNetworkError = false;
                            bottomProgress.setVisibility(View.GONE);
                        }

                    }
                }, delayMillis);
            }
        }));

        loadingProgress = (DotProgressBar) findViewById(R.id.product_image_progressBar);
        messenger2 = new Messenger(new MessageHandler());
        sortItems = new ArrayList<SortItems>();
        sortLayout = (LinearLayout) findViewById(R.id.linear_layout_sort);
        filterBar = (LinearLayout) findViewById(R.id.linear_layout_filter);
        headerView2 = (TextView) findViewById(R.id.textView_sort);
        countView = (TextView) findViewById(R.id.textView_filter);
        filterIcon = (ImageView) findViewById(R.id.imageview_filter_img);
        rightIcon = (ImageView) findViewById(R.id.imageview_sort_img);
        sortClickListener = new SortClickListener();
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
        isMetaFieldsEnabled = PreferenceUtils.getBoolean(getString(R.string.tag_shopify_currency), false);

        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CrashReporter.logMessage("PLPg-" + "error_screen_retry_btn");
                emptyLayout.setVisibility(View.GONE);
                // INVISIBLE keeps the list's layout space while the retry loads, unlike GONE.
                productList.setVisibility(View.INVISIBLE);
                if (configManager.isNetworkAvailable() == true) {
                    loadingProgress.setVisibility(View.VISIBLE);
                    // The LIMESPOT handle retries through request 59 with the layout's id and
                    // type. All other handles retry through request 12. Both codes are handled in
                    // MessageHandler.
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
        layoutVersion = PreferenceUtils.getString("layout_id", "version_1");
        loadConfig();
        requestLogout();
        categoryRecyclerView.bringToFront();


    }

    /**
     * This re-applies image size, layout version, background and out-of-stock settings after a
     * config update broadcast, without recreating the activity.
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

        updateLayoutVisibility();
        layoutVersion = PreferenceUtils.getString("layout_id", "version_1");
        transparentBackground = PreferenceUtils.getBoolean(getString(R.string.tag_analytics_plp) + "is_transparent_bg", false);
        showOutOfStock = Utility.getInstance(getApplicationContext()).showOutOfStockProducts(getString(R.string.show_out_of_stock_products_plp));
    }

    private void setupCategoryList() {
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getApplicationContext());
        categoryRecyclerView.setLayoutManager(linearLayoutManager);

        final Intent intent = getIntent();
        if (intent.hasExtra("ID")) {
            categoryId = intent.getStringExtra("ID");
        }

        CategoryListAdapter categoryAdapter = new CategoryListAdapter(this, categories, categoryId, new privaza.android.baselib.callback.ItemClickListener() {
            @Override
            public void onClicked(View view, int position) {
                String id = categories.get(position).getCategory_id();
                // A tap reloads only when no category is selected yet or a different one is
                // tapped. Tapping the current category does nothing.
                boolean isEligible = TextUtils.isEmpty(categoryId) || !categoryId.equals(id);
                if (isEligible) {
                    category = categories.get(position);
                    setHeaderText(Html.fromHtml(category.getCategory_name()));
                    categoryId = categories.get(position).getCategory_id();
                    isRefreshing = false;
                    // Filters and sort are cleared before loading, so a newly chosen category
                    // always starts unfiltered and in default order.
                    if (filters != null) {
                        filters.clear();
                    }
                    filtersApplied = false;
                    sortBy = "";
                    selectedSortIndex = -1;
                    updateFilterStyle();
                    updateSortStyle();
                    if (productAdapter != null) {
                        resetProductList();
                    }
                    if (configManager.isNetworkAvailable() == true) {
                        endMessageText.setVisibility(View.GONE);
                        emptyLayout.setVisibility(View.GONE);
                        loadProducts();
                        categoryRecyclerView.e(position);
                    } else {
                        loadingProgress.setVisibility(View.GONE);
                        showErrorState(getString(R.string.check_internet));
                    }
                }
            }
        }, transparentBackground);
        LinearLayoutManager linearLayoutManager1 = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        categoryRecyclerView.setLayoutManager(linearLayoutManager1);
        categoryRecyclerView.setAdapter(categoryAdapter);
        // Matching ignores case. If several entries match, the last one wins. If none match, the
        // index stays 0.
        for (int i = 0; i < categories.size(); i++) {
            if (categoryId.equalsIgnoreCase(categories.get(i).getCategory_id())) {
                selectedCategoryIndex = i;
            }
        }
        categoryRecyclerView.e(selectedCategoryIndex);
    }

    // Every (adInterval + 1)-th item spans the full grid width
    private int getSpanForPosition(int pos) {
        // -1 means no interval is configured, so only JSON-backed positions span the full width.
        if (adInterval == -1) {
            return getItemSpan(pos);
        }
        // Without a header item the index is shifted by one so counting starts at 1. With
        // adInterval 4 the cycle is 5: with a header, positions 0, 5, 10 are full width; without
        // one, positions 4, 9, 14 are (4 + 1 = 5).
        int position = hasHeaderItem ? pos : pos + 1;
        // Positions that are not JSON-backed subtract the number of JSON-backed entries so those
        // entries do not shift the cycle. With two entries, no header and position 9: 10 - 2 = 8,
        // and 8 % 5 != 0, so the span comes from getItemSpan.
        if (jsonByPosition != null && jsonByPosition.size() > 0 && !jsonByPosition.containsKey(pos)) {
            position -= jsonByPosition.size();
        }
        return ((position % (adInterval + 1)) == 0) ? 2 : getItemSpan(pos);
    }

    /**
     * JSON-backed positions take both columns of the two-column grid. Every other position takes
     * one.
     */
    private int getItemSpan(int pos) {
        if (jsonByPosition != null && jsonByPosition.containsKey(pos)) {
            return 2;
        }
        return 1;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        MenuItem gridListItem = menu.findItem(R.id.action_product_grid_list_view);
        MenuItem cartItem = menu.findItem(R.id.action_cart);
        gridListItem.setVisible(false);
        cartItem.setVisible(true);
        View view = cartItem.getActionView();
        cartCountText = (TextView) view.findViewById(R.id.cart_custom_menu_textView);
        updateCartBadge();
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    CrashReporter.logMessage("PLPg-" + "cart_custom_menu_textView" + "-setOnClickListener");
                    JSONObject data = new JSONObject();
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
     * The badge is blank rather than "0" when the cart is empty or unavailable.
     */
    private void updateCartBadge() {
        if (localCart != null) {
            int itemCount = CartCounter.CartItemUtils.getCartCount(localCart);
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
     * Replies from the service are routed by message.what. Unknown codes fall through to the
     * default Handler behaviour.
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
}
