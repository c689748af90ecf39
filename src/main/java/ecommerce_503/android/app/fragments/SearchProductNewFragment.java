/*
 * Runs a product search screen: typed text is debounced and sent either to the search backend
 * named by the downloaded configuration or, when none is named, to the storefront GraphQL search,
 * and each returned page is added to one product list. Every backend reply is reshaped into a
 * ConfigModel and passed to handleSearchResponse. That method skips products from replies whose
 * keyword no longer matches the field, saves the paging cursor and refreshes the adapter.
 * Scrolling near the end fetches the next page, and the filter screen's result restarts from page
 * one. Cart changes reach the local cart before the cart service and are rolled back when the
 * reply refuses them.
 */
package ecommerce_503.android.app.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.shopify.buy3.Storefront;
import ecommerce.privaza.shopify.common.CartService;
import ecommerce.privaza.shopify.common.PAEventLogger;
import ecommerce.privaza.shopify.network.algolia.AlgoliaProductsService;
import ecommerce.privaza.shopify.search.SearchClient;
import ecommerce.privaza.shopify.search.SearchRepository;
import ecommerce_503.android.app.checkout.DataCallback;
import ecommerce_503.android.app.checkout.ShopHelper;
import ecommerce_503.android.app.listeners.search.NetworkChangeListener;
import io.reactivex.disposables.CompositeDisposable;
import java.util.ArrayList;
import org.json.JSONObject;
import privaza.android.baselib.prefs.AppDataHandler;
import privaza.android.baselib.prefs.EncryptedPrefs;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.PAGridLayoutManager;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.LocalCart;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.SortItems;
import android.Manifest;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import ecommerce.privaza.shopify.common.Utility;
import ecommerce_503.android.app.R;
import ecommerce_503.android.app.activities.FilterActivity3;
import ecommerce_503.android.app.checkout.CrashReporter;
import ecommerce_503.android.app.checkout.ProductUtils;
import ecommerce_503.android.app.listeners.search.NetworkMonitor;
import privaza.android.baselib.prefs.AppConfig;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.view.MenuItem;
import androidx.fragment.app.FragmentTransaction;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import ecommerce.privaza.shopify.common.GetConfigHandler;
import ecommerce_503.android.app.activities.BaseActivity;
import ecommerce_503.android.app.vision.barcode.BarcodeCaptureActivity;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import java.util.HashMap;
import privaza.android.baselib.ImageResizeTransform;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.prefs.CartItemUtils;
import privaza.android.baselib.prefs.Logger;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.integrations.graphql.GraphProductSearch;
import ecommerce.privaza.shopify.search2.SearchLoader;
import ecommerce.privaza.shopify.integrations.liquid.LiquidSearchLoader;
import ecommerce.privaza.shopify.search.ProductSearchLoader;
import ecommerce.privaza.shopify.search.SearchFetcher;
import ecommerce.privaza.shopify.config.query.QueryBuilder;
import ecommerce.privaza.shopify.search.SearchSuggestionLoader;
import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import org.json.JSONArray;
import androidx.core.content.ContextCompat;
import org.json.JSONException;
import android.text.Html;
import android.widget.LinearLayout;
import ecommerce.privaza.shopify.request.StringLoader;
import ecommerce_503.android.app.activities.ProductActivity;
import java.net.URLEncoder;
import java.util.List;
import privaza.android.baselib.ImageLoaderProvider;
import privaza.android.baselib.callback.TaskListener;
import privaza.android.baselib.model.FilterValueModel;
import privaza.android.baselib.model.Variant;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import privaza.android.baselib.model.ProductOptions;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.text.Spanned;
import android.view.Window;
import ecommerce_503.android.app.activities.LoginActivity;
import ecommerce_503.android.app.activities.ProductDetailsActivity;
import java.util.Objects;
import privaza.android.baselib.prefs.CartCounter;
import android.view.Gravity;
import android.widget.Button;
import android.widget.RatingBar;
import android.os.Parcelable;
import androidx.cardview.widget.CardView;
import privaza.android.baselib.customView.FlowLayout;
import io.reactivex.observers.DisposableObserver;

/**
 * Implements NetworkChangeListener so that a return of connectivity can retry the custom filter
 * download, and DataCallback, whose methods here have no body. The host activity has to be a
 * BaseActivity, because sendRequest and the successful add path both cast getActivity() to it
 * before calling it.
 */
public class SearchProductNewFragment extends PlobalBaseFragment implements NetworkChangeListener, DataCallback {

    /**
     * Holds the availability clause that the storefront search appends to its query when
     * out-of-stock products are hidden, and that handleSearchResponse strips from a reply's
     * keyword before comparing it with the field.
     */
    private static final String QUERY_AVAILABLE_FOR_SALE = " AND available_for_sale:true";

    /**
     * Reply target for sendRequest: the host activity answers through this Messenger, and its
     * ResponseHandler routes each reply by message.what.
     */
    private Messenger mReceiver;
    /**
     * Set once the offline toast has been shown while the end of the list is in view, so repeated
     * scroll events do not show it again. It is cleared when the user scrolls back away from the
     * end.
     */
    boolean isNetErrorShown = false;
    private RelativeLayout search_layoutView;
    private ImageView mTextViewSort;
    private ArrayList<CategoryModel> categoryModelList;
    /**
     * Filters currently offered or chosen. The list is filled from a reply's object5 while no
     * filter is applied, replaced by the list the filter screen returns, and read to build the
     * filter query for the backends that take one.
     */
    private ArrayList<FilterModel> filterModelsArrayList;
    /**
     * Container for the category fragment shown while the field is empty. During a search it is
     * set to INVISIBLE rather than GONE, so it keeps its place in the layout.
     */
    private FrameLayout fl_category_fragment;

    private int mWishListIconPosition = -1;
    /**
     * Main-thread handler that debounces typing by removing and re-posting runnable.
     */
    private Handler handler = null;
    String TAG = "SrhPg-";
    ProgressDialog mProgressDialog = null;
    /**
     * Search task posted 600 ms after the latest keystroke. It resets the filter flag before
     * searching, so a typed search starts without an applied filter.
     */
    private Runnable runnable = null;


    /**
     * Request code for the camera permission; the banner's request and onRequestPermissionsResult
     * both use the value 2.
     */
    private static final int RC_HANDLE_CAMERA_PERM = 2;
    /**
     * Holds the disposables of the search subscriptions that register in onSubscribe, plus those
     * the metafield fetches add, so clearAPICall can cancel in-flight work before a new request.
     * The liquid and storefront searches subscribe without adding to it.
     */
    private CompositeDisposable compositeDisposable;
    /**
     * Paging cursor taken from the last reply's TAG value. An empty value means the next request
     * asks for the first page, which is also the only page that handles keyword and category
     * suggestions.
     */
    private String searchPageId = "";
    /**
     * When false, onBindViewHolder returns before binding product rows.
     */
    private boolean shouldDisplayGridView = true;
    /**
     * Number of rows placed ahead of the products in the search_v1.1 list: the keyword, category
     * and product-title header rows. The adapter subtracts it from a position to index
     * searchedProductArrayList and adds it to the footer position. It is 0 for the grid layout,
     * and replies carrying only suggestions lower it.
     */
    private int tempCount = 3;
    /**
     * Root view inflated in onCreateView and returned to the fragment manager.
     */
    private View mBaseView = null;


    /**
     * Panel that is made visible while a typed search is pending or has failed, and hidden when
     * the field is emptied or when search_v1.1 results arrive.
     */
    private RelativeLayout search_product_no_recent_search_relativelayout;
    private ImageView backArrowimageview;
    //search view:
    private ImageView closeiconimageview;
    private ImageView searchiconimageview;
    private EditText searchproductedittext;
    private RecyclerView rv_search_listView_category;
    private RecyclerView rv_search_listView_keyword;
    private TextView tv_search_top_title_category;
    private TextView tv_search_top_title_keyword;
    /**
     * Header rows built once in onCreateView. The adapter hands these same View objects out for
     * view types 1 to 3 of the search_v1.1 list instead of inflating a view per position.
     */
    private View view_integrations_category;
    private View view_integrations_keyword;
    private View view_integrations_product_title;


    /**
     * Image config from AppConfig. When present, its image view type picks the row layout and the
     * image sizes in onCreateViewHolder, and a positive half width replaces the 240 px default.
     */
    private ImageConfigModel imageConfigModel;
    /**
     * Progress dialog that is dismissed when product details finish loading for the variant
     * chooser.
     */
    private AlertDialog customProgressDialog;
    private BottomSheetDialog dialog_sortlist;
    /**
     * Dot progress inside the list footer, shown while a further page loads.
     */
    private DotProgressBar pb_cateogries_footer_recyclerview;
    /**
     * Main progress shown while the first page of a search loads. callProductList shows it only
     * when no results are loaded yet.
     */
    private DotProgressBar pb_main;

    private RecyclerView rv_searched_products;
    /**
     * Adapter for rv_searched_products. Each keystroke sets it to null, so displayList attaches a
     * fresh adapter for the next search.
     */
    private ProductAdapter recyclerViewProductListAdapter;

    //full searched product list
    private ArrayList<ProductModel> searchedProductArrayList;

    //search view field
    //full recent search suggestion keyword list
    private ArrayList<String> keywordsList;

    //search field layoutview related
    private KeywordCategoryAdapter suggestionRecyclerViewAdapterKeyword;
    /**
     * Adapters for the keyword and category suggestion lists. They are rebuilt from each
     * first-page reply and dropped on each keystroke.
     */
    private KeywordCategoryAdapter suggestionRecyclerViewAdaptercategory;


    /**
     * True when the stored currency flag is set. Backend replies then also fetch variant prices
     * through fetchMultiCurrencyIntegration so the rows show converted prices.
     */
    private boolean internationalization;
    /**
     * Read from the search config's show_default_variant_only, and passed to the metafield fetches
     * and the storefront search.
     */
    private boolean show_default_variant_only;
    /**
     * Whether out-of-stock products appear in results. It is read from Utility in onCreateView and
     * read again before each storefront search, and it is passed to the backends that take it.
     */
    private boolean showOutOfStockProducts = true;
    /**
     * Set from a reply's products_end. While it is true, reaching the end of the list requests no
     * further page.
     */
    private boolean products_list_end = false;
    private View view_recyclerview_footer;
    private TextView popular_products_end_TextView;
    /**
     * Grid cell width in pixels: 240 unless the image config gives a positive value. It also sets
     * the image heights of square and vertical grid rows and is passed to the promo and
     * shop-the-look image binders.
     */
    private int half_width_px;
    /**
     * Filter integration taken from the config's object3 when the config offers filters. It is
     * passed to the filter screen when set.
     */
    private IntegrationsModel filtersIntegrationsModel;
    private LinearLayoutManager linearLayoutManager;

    /**
     * Shared in-memory cart. Cart actions change it before the cart service writes, and the
     * quantity stepper reads it to show each product's current quantity.
     */
    private LocalCart localCart;
    /** The local cart's part of the line that the last add or update replaced, put back if the cart refuses it. */
    private ShoppingCartItem replacedCartItem;

    private boolean showVideo;
    /**
     * Raised when a page request is sent, and blocks the scroll listener from starting another. It
     * is lowered by a matching reply once metafields are not loading, by a failure for the current
     * text, by a finished metafield fetch, or when callProductList finds the device offline.
     */
    private boolean is_called_all_products = false;
    private boolean is_called_sort_products = false;
    private boolean isMultilangfieldCalled;
    /**
     * Raised while metafield or translation fetches for a page are pending. While
     * isMetafieldCalled is raised, a matching reply leaves is_called_all_products raised, and the
     * metafield callback lowers both flags.
     */
    private boolean isMetafieldCalled;

    /**
     * Two-column grid used for every layout id other than search_v1.1. Its span lookup makes the
     * footer span the whole row.
     */
    private PAGridLayoutManager grid_layout_manager;
    private RelativeLayout search_product_header;

    /**
     * Grid style from the grid config's layout_id. The value '2' selects the item layout with
     * corner action, sticker and discount slots.
     */
    private String grid_layout_id = "1";
    /**
     * Read from the grid config. In grid style '2', any value other than 'center' left-aligns the
     * title, price and label views.
     */
    private String content_alignment = "center";
    /**
     * Visibility of the price, original price and discount percentage, read from the show flag of
     * each config object. show_product_percentage is also refreshed from the layout settings while
     * discounted rows bind.
     */
    private boolean show_product_price = true;
    private boolean show_product_original_price = true;
    private boolean show_product_percentage = true;

    /**
     * Search layout id read from preferences. 'search_v1.1', compared ignoring case, selects the
     * single-column list with suggestion header rows; any other value, including empty, selects
     * the grid.
     */
    private String searchLayoutID = "";
    /**
     * Set from the fragment arguments. A deep link that carries a search_key types that key into
     * the field and searches once the config arrives, instead of showing categories.
     */
    private boolean is_deeplink = false;
    private String search_key = "";
    private ShopHelper mainUtility;
    /**
     * Search integration taken from the config's object1. Its getType() picks the backend in
     * _getProductSearchRequest, and null sends searches to the storefront GraphQL search.
     */
    private IntegrationsModel integrationsModel;

    /**
     * Backend services kept in fields; the one stored by the "algolia" branch is disposed in
     * onDestroy.
     */
    private AlgoliaProductsService algoliaSearchProduct = null;
    private SearchClient searchSpringIntegrationHandler = null;
    private SearchRepository boostCommerceIntegrationHandler = null;
    protected EncryptedPrefs mainSharedPreferences;

    private PAEventLogger paEventLogger;
    /**
     * Sort options delivered by request 12. _handleSortingResponse records in mCurrentSortOrder
     * the index of the option matching sortOrder.
     */
    private ArrayList<SortItems> sortingItemList = null;
    private int mCurrentSortOrder = -1;
    /**
     * Sort key returned by the filter screen. It is sent back to the filter screen and used by the
     * "searchanise" search, and it is empty when no sort is chosen.
     */
    private String sortOrder = "";
    /**
     * True when the filter screen returned at least one filter with a selected value. While it is
     * true, replies do not overwrite filterModelsArrayList, and the boost and searchspring
     * branches keep the selection in their query.
     */
    private boolean is_filter_applied = false;
    /**
     * Set once the custom filter body has been received, so a later reconnect does not download it
     * again.
     */
    private boolean mIsFilterResponse = false;
    /**
     * Holds cached categories and the wish list; rows use it to choose the filled or the empty
     * heart.
     */
    private AppDataHandler appDataHandler;
    private String search_type = "";
    /**
     * The search config's filter flag. It makes results show the filter button, and it makes
     * clearing the field also clear filters and the sort.
     */
    private boolean is_filter_available;
    /**
     * Reviews settings from the config's object4. When set, rows bind rating metafields, and
     * metafield identifiers are built from it.
     */
    private JSONObject reviewsJsonObject;
    /**
     * Metafield identifiers requested alongside products. A non-empty list makes backend replies
     * fetch metafields for their products.
     */
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldNameSpaceList;
    private CartService cartService;
    private TextView tv_search_top_title_product;
    public ShopHelper utility;
    /**
     * Header line above the results. It shows the searching, result, no-result, offline or
     * pick-a-category text.
     */
    private TextView tv_search_top;

    // reloads the app configuration when an update broadcast arrives
    BroadcastReceiver initUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The receiver is registered for the init_update_broadcast action in onCreateView and
            // unregistered in onDestroy.
            SearchProductNewFragment.this.getConfig();
        }
    };

    /**
     * Wraps the shared keyword header view as row type 1 of the search_v1.1 list.
     */
    public class SearchViewHolder extends RecyclerView.ViewHolder {

        public SearchViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Created on the main thread in onCreateView, so replies are handled there. message.what
     * carries the request code that was sent.
     */
    private class ResponseHandler extends Handler {

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {

                // Wish-list reply to request 10, which a heart tap sends.
                case 10:
                    _handleWishListResponse(message);
                    break;

                // Category reply; exceptions raised here are swallowed so a malformed bundle
                // cannot crash the handler.
                case 4:
                    try {
                        _handleCategoryRequest(message);
                    } catch (Exception ignored) {
                    }
                    break;
                // Reply to the sort request sent at the end of onCreateView.
                case 12:
                    _handleSortingResponse(message);
                    break;

                default:
                    super.handleMessage(message);
            }
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);

        }
    }

    /**
     * Wraps the shared product-title header view as row type 3 of the search_v1.1 list.
     */
    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so the layout attributes on the root of the XML are not
        // applied at inflation.
        mBaseView = inflater.inflate(R.layout.fragment_search_new_product, null);
        CrashReporter.logMessage(TAG + "onCreate");
        fl_category_fragment = mBaseView.findViewById(R.id.load_category_fragment);
        utility = ShopHelper.getInstance();
        final Bundle bundle = getArguments();
        mainUtility = ShopHelper.getInstance();
        // Deep-link arguments; the key is read only when is_deeplink is true, and getConfig later
        // types it into the field.
        if (bundle.containsKey("is_deeplink")) {
            is_deeplink = bundle.getBoolean("is_deeplink");
        }
        if (is_deeplink) {
            if (bundle.containsKey("search_key")) {
                search_key = bundle.getString("search_key");
            }
        }
        // Encrypted preferences named after the package. They supply the currency flag, the search
        // layout id, the barcode and camera flags and the excluded cart attributes.
        mainSharedPreferences = new EncryptedPrefs(fragmentActivity, fragmentActivity.getPackageName());
        internationalization = mainSharedPreferences.getBoolean2(getString(R.string.tag_shopify_currency), false);
        searchedProductArrayList = new ArrayList<>();
        keywordsList = new ArrayList<>();
        categoryModelList = new ArrayList<>();
        // Default grid cell width. A positive image config value replaces it; for example, 180
        // makes square grid images 180 px wide.
        half_width_px = 240;
        compositeDisposable = new CompositeDisposable();
        if (AppConfig.instance.getImageConfigModel() != null) {
            imageConfigModel = AppConfig.instance.getImageConfigModel();
            if (imageConfigModel.getHalf_width_px() > 0) {
                half_width_px = imageConfigModel.getHalf_width_px();
            }
        }
        paEventLogger = PAEventLogger.getInstance(fragmentActivity.getApplicationContext());
        // Out-of-stock visibility for search is read from its own setting key.
        boolean foundOutOfStockProducts = Utility.getInstance(fragmentActivity.getApplicationContext()).showOutOfStockProducts(getString(R.string.show_out_of_stock_products_search));
        if (foundOutOfStockProducts) {
            showOutOfStockProducts = true;
        } else {
            showOutOfStockProducts = false;
        }
        if (customProgressDialog == null) {
            // The progress dialog is created only when none exists yet.
            customProgressDialog = ProductUtils.INSTANCE.createProgressDialog(fragmentActivity, getString(R.string.please_wait), getLayoutInflater());
        }
        tv_search_top = mBaseView.findViewById(R.id.search_top_title_TextView);

        // The layout id is stored under integrations + search + 'layout_id'. An empty value
        // selects the grid.
        searchLayoutID = mainSharedPreferences.getString2(getString(R.string.integrations) + getString(R.string.search) + "layout_id", "");

        sortingItemList = new ArrayList<>();
        appDataHandler = AppDataHandler.getInstance(fragmentActivity);
        mainUtility = ShopHelper.getInstance();
        // Replies to sendRequest come back through this Messenger to ResponseHandler.
        mReceiver = new Messenger(new ResponseHandler());
        mainUtility = ShopHelper.getInstance();
        backArrowimageview = mBaseView.findViewById(R.id.search_product_backarrow_imageview);
        backArrowimageview.setColorFilter(plobalFunctions.getHeaderIconColor());
        // The back arrow stays hidden unless the arguments mark the fragment as hosted by the main
        // activity container, which is checked near the end of this method.
        backArrowimageview.setVisibility(View.GONE);

        // The three header rows are inflated here because the adapter returns these same views for
        // view types 1 to 3.
        view_integrations_keyword = inflater.inflate(R.layout.list_item_search, rv_searched_products, false);
        tv_search_top_title_keyword = view_integrations_keyword.findViewById(R.id.search_top_title);
        rv_search_listView_keyword = view_integrations_keyword.findViewById(R.id.search_listview);
        cartService = new CartService(requireContext());
        // The same cart instance is read by the stepper and restored on refused replies.
        localCart = LocalCart.getInstance();

        view_integrations_category = inflater.inflate(R.layout.list_item_search, rv_searched_products, false);
        tv_search_top_title_category = view_integrations_category.findViewById(R.id.search_top_title);
        rv_search_listView_category = view_integrations_category.findViewById(R.id.search_listview);

        search_product_no_recent_search_relativelayout = mBaseView.findViewById(R.id.search_product_no_recent_search_relativelayout);

        view_integrations_product_title = inflater.inflate(R.layout.list_item_title_product, rv_searched_products, false);
        tv_search_top_title_product = view_integrations_product_title.findViewById(R.id.search_top_title);


        // Runs 600 ms after the last keystroke. It drops the filter flag, recolours the filter
        // icon, cancels outstanding requests and searches for the current text.
        runnable = new Runnable() {
            @Override
            public void run() {
                is_filter_applied = false;
                highLightSortColor();
                clearAPICall();
                callProductList();

            }
        };
        // When barcode scanning is enabled but camera permission was refused earlier, a banner
        // offers to ask again. The answer comes back to onRequestPermissionsResult with code 2.
        if (mainSharedPreferences.getBoolean2(getString(R.string.barcode_scanner), false)) {
            if (!mainSharedPreferences.getBoolean2(getString(R.string.has_camera_permission), true)) {
                RelativeLayout ry_search_enableper = mBaseView.findViewById(R.id.search_enable_permission_relativeLayout);
                ry_search_enableper.setVisibility(View.VISIBLE);

                TextView textView = mBaseView.findViewById(R.id.search_enable_permission_clickhere_TextView);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String[] PERMISSIONS = {Manifest.permission.CAMERA};
                        requestPermissions(PERMISSIONS, 2);
                    }
                });
            }
        }

        // The back arrow finishes the host activity with a left-to-right slide.
        backArrowimageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                fragmentActivity.finish();
                fragmentActivity.overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
            }
        });
        searchiconimageview = mBaseView.findViewById(R.id.search_product_searchicon_imageview);
        searchiconimageview.setColorFilter(getResources().getColor(R.color.black));
        closeiconimageview = mBaseView.findViewById(R.id.search_product_closeicon_imageview);
        closeiconimageview.setColorFilter(getResources().getColor(R.color.black));
        search_product_header = mBaseView.findViewById(R.id.search_product_header);
        mTextViewSort = mBaseView.findViewById(R.id.textView_sort);
        search_layoutView = mBaseView.findViewById(R.id.search_layoutView);


        search_product_header.setBackgroundColor(plobalFunctions.getHeaderBackgroundColor());

        // Opens the filter screen with the current filters, the filter integration, the search
        // text and any sort order. The result comes back to onActivityResult with request code
        // 101.
        mTextViewSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The filter screen receives an empty list rather than null when no reply has
                // supplied filters yet.
                if (filterModelsArrayList == null) {
                    filterModelsArrayList = new ArrayList<>();
                }
                try {
                    mainSharedPreferences.getString2("filter_version", "");
                    Intent intent = new Intent(fragmentActivity, FilterActivity3.class);
                    intent.putExtra(getString(R.string.list), filterModelsArrayList);
                    if (filtersIntegrationsModel != null) {
                        intent.putExtra(getString(R.string.integrations), filtersIntegrationsModel);
                    }
                    intent.putExtra(getString(R.string.keywords), searchproductedittext.getText().toString());
                    intent.putExtra(getString(R.string.search), searchproductedittext.getText().toString());
                    intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_search));
                    if (!TextUtils.isEmpty(sortOrder)) {
                        intent.putExtra("sort_order", sortOrder);
                    }
                    startActivityForResult(intent, 101);
                    fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        // Emptying the text here fires the text watcher's empty branch, which shows the
        // categories. Outstanding requests are cancelled first so no late reply fills the list.
        closeiconimageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                clearAPICall();
                searchproductedittext.setText("");
                closeiconimageview.setVisibility(View.GONE);
                searchiconimageview.setVisibility(View.VISIBLE);
                tv_search_top_title_category.setVisibility(View.GONE);
                tv_search_top_title_keyword.setVisibility(View.GONE);
                rv_search_listView_category.setVisibility(View.GONE);
                rv_search_listView_keyword.setVisibility(View.GONE);
                mTextViewSort.setVisibility(View.GONE);
            }
        });

        // Non-cancellable wait dialog shown while a cart change is sent; handleAddToCartResponse
        // dismisses it.
        mProgressDialog = new ProgressDialog(fragmentActivity);
        mProgressDialog.setCancelable(false);

        searchproductedittext = mBaseView.findViewById(R.id.search_product_search_edittext);

        final InputMethodManager inputMethodManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        handler = new Handler();
        searchproductedittext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                searchproductedittext.setCursorVisible(true);
            }
        });
        searchproductedittext.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(final CharSequence charSequence, int i, int i1, final int charcount) {

                recyclerViewProductListAdapter = null;
                suggestionRecyclerViewAdapterKeyword = null;
                suggestionRecyclerViewAdaptercategory = null;
                fl_category_fragment.setVisibility(View.INVISIBLE);

                // The field is empty: hide the progress and close icon, clear filters and sort
                // when filters are offered, and show the category fragment instead of results.
                if (charcount <= 0 && charSequence.length() <= 0) {
                    if (pb_main.getVisibility() == View.VISIBLE) {
                        pb_main.setVisibility(View.GONE);
                    }
                    closeiconimageview.setVisibility(View.GONE);
                    if (is_filter_available) {
                        if (filterModelsArrayList != null) {
                            filterModelsArrayList.clear();
                        }
                        is_filter_applied = false;
                        sortOrder = "";
                        highLightSortColor();
                        mTextViewSort.setVisibility(View.GONE);
                    }
                    searchiconimageview.setVisibility(View.VISIBLE);
                    search_product_no_recent_search_relativelayout.setVisibility(View.GONE);
                    tv_search_top.setText(getResources().getString(R.string.select_from_category));
                    search_key = "";
                    rv_searched_products.setVisibility(View.GONE);
                    fl_category_fragment.setVisibility(View.VISIBLE);
                    // Restores the three search_v1.1 header rows that suggestion-only replies may
                    // have reduced.
                    if (!TextUtils.isEmpty(searchLayoutID)) {
                        if (searchLayoutID.equalsIgnoreCase("search_v1.1")) {
                            tempCount = 3;
                        }
                    }

                } else {
                    // Non-empty field: previous results and the cursor are dropped, the searching
                    // header is shown, and the search is rescheduled. Removing the pending
                    // runnable before posting means fast typing causes a single request; typing
                    // 'shoe' with less than 600 ms between keys sends one search, for 'shoe'.
                    clearCurrentData();
                    closeiconimageview.setVisibility(View.VISIBLE);
                    searchiconimageview.setVisibility(View.VISIBLE);
                    mTextViewSort.setVisibility(View.GONE);
                    search_product_no_recent_search_relativelayout.setVisibility(View.VISIBLE);
                    tv_search_top.setText(getString(R.string.search_product_searching_product_message) + " "
                            + '"' + searchproductedittext.getText().toString().trim() + '"');
                    handler.removeCallbacks(runnable);
                    pb_main.setVisibility(View.VISIBLE);
                    searchPageId = "";
                    search_key = "";
                    // displayList runs before results exist so that a fresh adapter is attached.
                    // The list is then hidden until a reply arrives.
                    displayList();
                    handler.postDelayed(runnable, 600);
                    rv_searched_products.setVisibility(View.GONE);
                    fl_category_fragment.setVisibility(View.INVISIBLE);

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        // The keyboard's search key hides the keyboard. It redisplays results already loaded, or
        // shows categories when the field is empty; the search itself is driven by the text
        // watcher.
        searchproductedittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (searchproductedittext.getText().length() != 0) {
                        if (searchedProductArrayList != null && searchedProductArrayList.size() > 0) {
                            displayList();
                        }

                    } else {
                        fl_category_fragment.setVisibility(View.VISIBLE);
                    }
                    inputMethodManager.hideSoftInputFromWindow(searchproductedittext.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    handled = true;
                }
                return handled;
            }
        });


        // Footer with the paging progress and the end-of-list text. The adapter returns this same
        // view for its footer row.
        view_recyclerview_footer = inflater.inflate(R.layout.home_page_footer, rv_searched_products, false);
        pb_cateogries_footer_recyclerview = view_recyclerview_footer.findViewById(R.id.home_screen_collections_popular_product_progress);
        popular_products_end_TextView = view_recyclerview_footer.findViewById(R.id.home_screen_collections_popular_product_ends_textview);


        rv_searched_products = mBaseView.findViewById(R.id.search_product_productlist_listview);

        // search_v1.1 uses a single-column list with three header rows; every other layout id uses
        // the two-column grid, with tempCount set to 0 for no header rows.
        if (!TextUtils.isEmpty(searchLayoutID) && searchLayoutID.equalsIgnoreCase("search_v1.1")) {
            linearLayoutManager = new LinearLayoutManager(fragmentActivity);
            rv_searched_products.setLayoutManager(linearLayoutManager);
        } else {
            tempCount = 0;
            grid_layout_manager = new PAGridLayoutManager(fragmentActivity, 2);
            grid_layout_manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The footer takes the whole row (span count 2); each product takes one
                    // column.
                    return (recyclerViewProductListAdapter != null && recyclerViewProductListAdapter.isFooterPosition(position)) ? grid_layout_manager.getSpanCount() : 1;
                }
            });
            rv_searched_products.setLayoutManager(grid_layout_manager);


            // Grid settings come from the app config. Each key is read only when it is present and
            // non-null, and a value that fails to parse leaves the default in place.
            if (AppConfig.config != null) {
                if (AppConfig.config.gridConfigJsonObject != null && AppConfig.config.gridConfigJsonObject.isNull("layout_id") == false) {
                    try {
                        grid_layout_id = AppConfig.config.gridConfigJsonObject.getString("layout_id");
                    } catch (Exception e) {

                    }
                }
                if (AppConfig.config.gridConfigJsonObject != null && AppConfig.config.gridConfigJsonObject.isNull("content_alignment") == false) {
                    try {
                        content_alignment = AppConfig.config.gridConfigJsonObject.getString("content_alignment");
                    } catch (Exception e) {

                    }
                }
                if (AppConfig.config.percentageConfigJsonObject != null && AppConfig.config.percentageConfigJsonObject.isNull("show") == false) {
                    try {
                        show_product_percentage = AppConfig.config.percentageConfigJsonObject.getBoolean("show");
                    } catch (Exception e) {

                    }
                }
                if (AppConfig.config.originalPriceConfigJsonObject != null && AppConfig.config.originalPriceConfigJsonObject.isNull("show") == false) {
                    try {
                        show_product_original_price = AppConfig.config.originalPriceConfigJsonObject.getBoolean("show");
                    } catch (Exception e) {

                    }
                }
                if (AppConfig.config.priceConfigJsonObject != null && AppConfig.config.priceConfigJsonObject.isNull("show") == false) {
                    try {
                        show_product_price = AppConfig.config.priceConfigJsonObject.getBoolean("show");
                    } catch (Exception e) {

                    }
                }
            }
        }

        // Suggestion lists can grow with each reply, so they are not marked fixed-size.
        rv_search_listView_keyword.setHasFixedSize(false);
        rv_search_listView_keyword.setLayoutManager(new LinearLayoutManager(fragmentActivity));
        rv_search_listView_category.setHasFixedSize(false);
        rv_search_listView_category.setLayoutManager(new LinearLayoutManager(fragmentActivity));


        rv_searched_products.setHasFixedSize(true);

        pb_main = mBaseView.findViewById(R.id.search_product_progressbar);


        // Hides the keyboard when the user starts dragging, except during a deep-link search, and
        // loads the next page as the end of the list comes into view.
        rv_searched_products.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    if (is_deeplink == false) {
                        if (inputMethodManager.isAcceptingText()) {
                            inputMethodManager.hideSoftInputFromWindow(searchproductedittext.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                        }
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Last visible adapter position, taken from whichever layout manager is in use.
                int pos = 0;
                if (!TextUtils.isEmpty(searchLayoutID)) {
                    if (searchLayoutID.equalsIgnoreCase("search_v1.1")) {
                        pos = ((LinearLayoutManager) rv_searched_products.getLayoutManager()).findLastVisibleItemPosition();
                    } else {
                        pos = grid_layout_manager.findLastVisibleItemPosition();
                    }
                } else {
                    pos = grid_layout_manager.findLastVisibleItemPosition();
                }

                // Next-page trigger. In the grid (tempCount 0) with 20 products loaded, the footer
                // at position 20 coming into view gives 20 + 0 >= 20. In search_v1.1 with
                // tempCount 3, position 17 already gives 20 >= 20, so loading starts a few rows
                // before the end.
                if (pos + tempCount >= searchedProductArrayList.size()) {
                    try {

                        // No request is made once the last page has arrived or while one is in
                        // flight.
                        if (!products_list_end) {
                            if (!is_called_all_products) {
                                if (popular_products_end_TextView.getVisibility() == View.VISIBLE) {
                                    popular_products_end_TextView.setVisibility(View.GONE);
                                }
                                // Online: show the footer progress, cancel outstanding work and
                                // request the next page.
                                if (checkNetworkStatus.isConnected()) {
                                    pb_cateogries_footer_recyclerview.setVisibility(View.VISIBLE);
                                    if (popular_products_end_TextView.getVisibility() == View.VISIBLE) {
                                        popular_products_end_TextView.setVisibility(View.GONE);
                                    }
                                    clearAPICall();
                                    callProductList();
                                } else {
                                    // Offline: the end text shows the error, and the toast appears
                                    // once until the user scrolls away from the end.
                                    if (popular_products_end_TextView.getVisibility() == View.GONE) {
                                        popular_products_end_TextView.setText(R.string.popular_product_end_error);
                                        popular_products_end_TextView.setVisibility(View.VISIBLE);
                                    }
                                    if (!isNetErrorShown) {
                                        myToast(getString(R.string.check_internet));
                                        pb_cateogries_footer_recyclerview.setVisibility(View.GONE);
                                        isNetErrorShown = true;
                                    }
                                }

                            }
                        }
                    } catch (Exception e) {
                    }
                } else {
                    // Away from the end, the offline toast may be shown again next time and the
                    // footer progress is hidden.
                    isNetErrorShown = false;
                    pb_cateogries_footer_recyclerview.setVisibility(View.GONE);

                }
            }
        });

        // Hosted in the main activity container: show the back arrow, tinted like the other header
        // icons.
        if (bundle != null) {
            if (bundle.containsKey("is_MainActivityContainer")) {
                if (bundle.getBoolean("is_MainActivityContainer")) {
                    backArrowimageview.setVisibility(View.VISIBLE);
                    backArrowimageview.setColorFilter(plobalFunctions.getHeaderIconColor());
                }
            }
        }
        // Registered here and unregistered in onDestroy.
        LocalBroadcastManager.getInstance(fragmentActivity).registerReceiver(initUpdate, new IntentFilter("init_update_broadcast"));
        // Reads the video flag, then requests the search config. Its reply decides the backend and
        // whether to search a deep-link key or show categories.
        initConfig();
        getConfig();
        plobalFunctions.trackScreenView(getString(R.string.tag_analytics_search), getActivity());
        // 12 requests the sorting options
        sendRequest(12, new Bundle());
        // Connectivity changes arrive in onNetworkEventChange until onDestroy unregisters.
        NetworkMonitor.INSTANCE.register(getActivity(), this);


        return mBaseView;
    }

    /**
     * Clears the field and fills the category container with the fragment that matches the
     * configured layout. The layout id comes from the app feature named by appFeatureId, or from
     * feature '25' when that yields no JSON, and defaults to '28' when the JSON has none.
     * category_4 gets CategoriesPage45Fragment; category_2, 3 and 5 get CategoriesPageNewFragment;
     * other ids get CategoriesPageFragment. The first two receive app_feature_id when one is
     * given.
     */
    private void loadCateogyFragment(String appFeatureId) {
        searchproductedittext.setText("");
        fl_category_fragment.setVisibility(View.VISIBLE);
        String layout_id = "28";
        try {
            JSONObject jsonObject = null;
            if (!TextUtils.isEmpty(appFeatureId)) {
                try {
                    String data = plobalFunctions.getAppFeatureData(appFeatureId);
                    if (!TextUtils.isEmpty(appFeatureId)) {
                        jsonObject = new JSONObject(data);
                    }
                } catch (Exception e) {
                }
            }
            // Fallback feature JSON used when the named feature gave none; a null here too is
            // caught, and the default layout id stands.
            if (jsonObject == null)
                jsonObject = plobalFunctions.getAppFeatureJson("25");
            if (!jsonObject.isNull("layout_id")) {
                layout_id = jsonObject.getString("layout_id");
            }
        } catch (Exception e) {
        }
        // The chosen fragment is added into load_category_fragment and the transaction committed.
        FragmentTransaction transaction = fragmentActivity.getSupportFragmentManager().beginTransaction();
        if (layout_id.equals(getString(R.string.layout_id_category_4))) {
            CategoriesPage45Fragment frag = new CategoriesPage45Fragment();
            if (!TextUtils.isEmpty(appFeatureId)) {
                Bundle bundle = new Bundle();
                bundle.putString("app_feature_id", appFeatureId);
                frag.setArguments(bundle);
            }
            transaction.add(R.id.load_category_fragment, frag, "");
        } else if ((layout_id.equals(getString(R.string.layout_id_category_2)) || layout_id.equals(getString(R.string.layout_id_category_3)) || layout_id.equals(getString(R.string.layout_id_category_5)))) {

            //new Category New Design
            CategoriesPageNewFragment categoriesPageNewFragment = new CategoriesPageNewFragment();
            if (!TextUtils.isEmpty(appFeatureId)) {
                Bundle bundle = new Bundle();
                bundle.putString("app_feature_id", appFeatureId);
                categoriesPageNewFragment.setArguments(bundle);
            }
            transaction.add(R.id.load_category_fragment, categoriesPageNewFragment, "");
        } else {
            transaction.add(R.id.load_category_fragment, new CategoriesPageFragment(), "");
        }
        transaction.commit();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home button finishes the host activity; the item is still passed to the base
        // implementation.
        if (item.getItemId() == android.R.id.home) {
            fragmentActivity.finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        // Rebinding on return shows cart quantities and wish-list changes made on other screens.
        // The screen view is logged on each resume.
        super.onResume();
        if (recyclerViewProductListAdapter != null)
            recyclerViewProductListAdapter.notifyDataSetChanged();
        trackScreen();
    }

    /**
     * Sends a screen event carrying the search feature name, the screens action and the platform
     * macro. Errors are ignored so that tracking cannot break the screen.
     */
    private void trackScreen() {
        try {
            JSONObject jsonObject = new JSONObject();
            String search = getString(R.string.tag_analytics_search);
            jsonObject.put(getString(R.string.tag_analytics_feature_name), search);
            jsonObject.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> macroMap = new HashMap<>();
            macroMap.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            plobalFunctions.trackEvent(macroMap, jsonObject);
        } catch (Exception e) {

        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }


    /**
     * Passes a request code and bundle to the host BaseActivity, which replies to mReceiver.
     * Nothing is sent while the fragment has no activity.
     */
    public void sendRequest(int requestType, Bundle bundle) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).sendMessage(requestType, bundle, mReceiver);
        }

    }


    /**
     * Entry point for add results that arrive as a bundle: the cart item under the cart_item key
     * and the reply text under the add key. It is handled as an add.
     */
    public void handleAddToCartResponse(Bundle bundle) {
        ShoppingCartItem shoppingCartItem = bundle.getParcelable(getString(R.string.cart_item));
        int method = R.string.add;
        String responseMessage = bundle.getString(getString(R.string.add));
        // the sender saved the item in the local cart itself; a refused one only leaves it again
        replacedCartItem = null;
        handleAddToCartResponse(shoppingCartItem, method, responseMessage, bundle);
    }

    /**
     * Applies a cart service reply. It dismisses the wait dialog, then for an add or an update
     * either restores the local cart and shows the reply text, or sends analytics, rebinds rows
     * and confirms.
     */
    private void handleAddToCartResponse(ShoppingCartItem shoppingCartItem, int method, String responseMessage, Bundle bundle) {
        try {
            if (mProgressDialog != null && mProgressDialog.isShowing())
                mProgressDialog.dismiss();

            if (method == R.string.add) {
                // A reply that is neither the success text nor the "cart quantity updated to" one
                // (the variant was already in the cart) is treated as a failure: the local cart
                // entry is rolled back to what it held before and the server's message is shown
                // to the user as it came back.
                if (!responseMessage.equalsIgnoreCase(getString(R.string.added_to_your_bag)) && !responseMessage.startsWith(getString(R.string.cart_quantity_updated_to))) {
                    CartItemUtils.INSTANCE.restoreItem(localCart, shoppingCartItem, replacedCartItem, "");
                    myToast(responseMessage);
                } else {
                    cartService.sendAnalytics(shoppingCartItem, bundle, method);
                    recyclerViewProductListAdapter.notifyDataSetChanged();
                    ((BaseActivity) getActivity()).showWaitDialogAndRun();
                    myToast(getString(R.string.added_to_your_bag));
                }
            } else if (method == R.string.tag_update) {
                // An update succeeds only when the reply equals the update confirmation text,
                // ignoring case. Any other text restores the replaced entry and is shown as it
                // came back.
                if (!responseMessage.equalsIgnoreCase(getString(R.string.product_update_to_cart))) {
                    CartItemUtils.INSTANCE.restoreItem(localCart, shoppingCartItem, replacedCartItem, "");
                    myToast(responseMessage);
                } else {
                    cartService.sendAnalytics(shoppingCartItem, bundle, method);
                    recyclerViewProductListAdapter.notifyDataSetChanged();
                    myToast(getString(R.string.product_update_to_cart));
                }
            } else {
                // A delete reply sends analytics and rebinds the rows, then reaches the exception
                // below, which the catch prints; no toast follows.
                if (method == R.string.delete) {
                    cartService.sendAnalytics(shoppingCartItem, bundle, method);
                    recyclerViewProductListAdapter.notifyDataSetChanged();
                }
                throw new IllegalStateException("Unexpected value: " + method);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Asks again for categories (request 39) when a reply failed and none are cached, provided the
     * device is online. Offline, the header reports that the internet is unavailable.
     */
    private void _handleCategoryRequest(Message message) {
        pb_main.setVisibility(View.GONE);
        try {
            Bundle bundle = message.getData();
            boolean responseStatus = bundle.getBoolean("REQUEST_STATUS");
            if (!appDataHandler.hasCategories() && !responseStatus) {
                if (checkNetworkStatus.isConnected()) {
                    pb_main.setVisibility(View.VISIBLE);
                    sendRequest(39, null);
                } else {
                    tv_search_top.setText(getString(R.string.internet_unavailble));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * A successful wish-list change rebinds the rows so the heart icon updates; a failed one
     * leaves them as they are.
     */
    private void _handleWishListResponse(Message message) {
        try {
            Bundle bundle = message.getData();
            boolean status = bundle.getBoolean("REQUEST_STATUS");
            if (status)
                recyclerViewProductListAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }

    }

    @Override
    public void onDestroy() {
        Logger.debug(TAG, "ON DESTROY VIEW 1");
        // Disposes the Algolia search, clears the cart service and leaves the network monitor so
        // their callbacks do not run against a destroyed fragment.
        if (algoliaSearchProduct != null) {
            Logger.debug(TAG, "ON DESTROY VIEW 2");
            algoliaSearchProduct.dispose();
        }
        if (cartService != null) {
            cartService.clearService();
        }
        LocalBroadcastManager.getInstance(fragmentActivity).unregisterReceiver(initUpdate);
        NetworkMonitor.INSTANCE.unregister(fragmentActivity, this);
        super.onDestroy();
    }

    /**
     * Starts the request for the current text when online and the field is non-empty, and marks
     * is_called_all_products so that scrolling does not start another. The main progress shows
     * only when no results are loaded, so later pages rely on the footer progress. Offline, it
     * lowers the flag, hides the footer and filter button, and puts a matching message in the
     * header.
     */
    private void callProductList() {
        try {
            if (!TextUtils.isEmpty(searchLayoutID) && searchLayoutID.equalsIgnoreCase("search_v1.1")) {
                // Restores the three search_v1.1 header rows before each request.
                tempCount = 3;
            }
            if (checkNetworkStatus.isConnected()) {
                if (searchproductedittext.getText().toString().length() != 0) {
                    if (searchedProductArrayList != null && searchedProductArrayList.size() > 0) {
                        pb_main.setVisibility(View.GONE);
                    } else
                        pb_main.setVisibility(View.VISIBLE);
                    CrashReporter.logMessage(TAG + getResources().getString(R.string.keywords) + "-" + searchproductedittext.getText().toString());
                    _getProductSearchRequest();
                    is_called_all_products = true;
                }
            } else {
                myToast(getString(R.string.check_internet));
                is_called_all_products = false;
                pb_cateogries_footer_recyclerview.setVisibility(View.GONE);
                popular_products_end_TextView.setVisibility(View.GONE);
                mTextViewSort.setVisibility(View.GONE);
                if (searchproductedittext.getText().toString().length() == 0) {
                    tv_search_top.setText(getString(R.string.select_from_category));
                } else {
                    tv_search_top.setText(getString(R.string.check_internet));
                }


                pb_main.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the search configuration and applies it on the main thread. It is called at
     * creation and again on each init update broadcast; errors are ignored and leave the previous
     * settings in place.
     */
    private void getConfig() {
        new GetConfigHandler(fragmentActivity, fragmentActivity.getString(R.string.search), new JSONObject()).sendRequest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new DisposableObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleConfig((ConfigModel) o);
                    }

                    public void handleConfig(ConfigModel configModel) {
                        try {

                            String appfeatureId = "";
                            // object1 carries the search integration. A reply without one clears
                            // an integration set earlier, so later searches go to the storefront
                            // search; either change checks custom filters again.
                            if (configModel.object1 != null) {
                                integrationsModel = (IntegrationsModel) configModel.object1;
                                checkCustomFilter();
                            } else if (integrationsModel != null) {
                                integrationsModel = null;
                                checkCustomFilter();

                            }

                            // object2 holds the search settings: the app feature for the category
                            // page, the default-variant flag and whether filters are offered.
                            if (configModel.object2 != null && configModel.object2 instanceof JSONObject) {
                                JSONObject jsonObject = (JSONObject) configModel.object2;
                                if (jsonObject.has("app_feature_id")) {
                                    appfeatureId = jsonObject.getString("app_feature_id");
                                }

                                if (jsonObject.has("show_default_variant_only")) {
                                    show_default_variant_only = jsonObject.getBoolean("show_default_variant_only");
                                }

                                if (jsonObject.has(getString(R.string.filter))) {
                                    is_filter_available = jsonObject.getBoolean(getString(R.string.filter));
                                }

                                // The filter integration is taken only when filters are offered
                                // and object3 is an IntegrationsModel.
                                if (is_filter_available) {
                                    if (configModel.object3 != null && configModel.object3 instanceof IntegrationsModel) {
                                        filtersIntegrationsModel = (IntegrationsModel) configModel.object3;
                                    }
                                }
                            }
                            // A deep link with a key types it into the field and searches at once;
                            // otherwise the category page is shown.
                            if (is_deeplink && !TextUtils.isEmpty(search_key)) {
                                searchproductedittext.setText(search_key);
                                callProductList();
                            } else {
                                loadCateogyFragment(appfeatureId);
                            }


                            // object4 holds integration settings. Its reviews entry becomes the
                            // metafield identifiers fetched with each page and the rating data
                            // bound to rows.
                            if (configModel.object4 != null) {
                                JSONObject integrationsJSon = (JSONObject) configModel.object4;
                                if (!integrationsJSon.isNull("reviews")) {
                                    reviewsJsonObject = integrationsJSon.getJSONObject("reviews");
                                }
                                if (reviewsJsonObject != null) {
                                    ArrayList<JSONObject> reviewsList = new ArrayList<>();
                                    reviewsList.add(reviewsJsonObject);
                                    metafieldNameSpaceList = ProductUtils.INSTANCE.buildMetafieldIdentifiers(reviewsList);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onComplete() {
                    }

                    @Override
                    public void onError(Throwable throwable) {
                    }
                });
    }

    /**
     * Loads a product image into a square whose side is home_page_item_height, fitted inside, and
     * hides the dot progress on success. A null image shows the no-image drawable.
     */
    private void loadImage(final Picasso loader, final ImageView imageView, final DotProgressBar progressBar, ImageInfo imageInfo) {

        if (imageInfo != null) {
            int imagePlaceHolderHeight = (int) getResources().getDimension(R.dimen.home_page_item_height);
            loader.load(imageInfo.getSrc())
                    .resize(imagePlaceHolderHeight, imagePlaceHolderHeight)
                    .transform(new ImageResizeTransform(fragmentActivity, imagePlaceHolderHeight, imagePlaceHolderHeight))
                    .centerInside()
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                            imageView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError() {

                            // Retry without resizing; fall back to the placeholder image if that fails too
                            loader.load(imageInfo.getSrc())
                                    .transform(new ImageResizeTransform(fragmentActivity, imagePlaceHolderHeight, imagePlaceHolderHeight))
                                    .into(imageView, new Callback() {
                                        @Override
                                        public void onSuccess() {
                                            progressBar.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onError() {
                                            // Both loads failed: the placeholder replaces the
                                            // image and the progress is hidden.
                                            progressBar.setVisibility(View.GONE);
                                            imageView.setVisibility(View.VISIBLE);
                                            imageView.setImageResource(R.drawable.icon_product_no_image);
                                        }
                                    });
                        }
                    });
        } else {
            imageView.setImageResource(R.drawable.icon_product_no_image);
            progressBar.setVisibility(View.GONE);
        }


    }

    /**
     * Attaches a new adapter when a keystroke dropped the old one, otherwise rebinds the existing
     * one. Either way the results replace the category page.
     */
    private void displayList() {
        if (recyclerViewProductListAdapter == null) {
            recyclerViewProductListAdapter = new ProductAdapter(view_recyclerview_footer, fragmentActivity);
            rv_searched_products.setAdapter(recyclerViewProductListAdapter);
        } else {
            recyclerViewProductListAdapter.notifyDataSetChanged();
        }
        rv_searched_products.setVisibility(View.VISIBLE);
        fl_category_fragment.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {


        // Only the camera request, code 2, is handled here; other codes go to the base
        // implementation.
        if (requestCode != 2) {
            Logger.warn(TAG, "Got unexpected permission result: " + requestCode);
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
            return;
        }

        // Granted: the flag is saved, the host activity finishes, and the barcode scanner starts
        // with autofocus on and the flash off.
        if (grantResults.length != 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            Intent intent = new Intent(fragmentActivity, BarcodeCaptureActivity.class);
            intent.putExtra("AutoFocus", true);
            intent.putExtra("UseFlash", false);
            storeSharedPreferenceBoolean(getString(R.string.has_camera_permission), true);
            fragmentActivity.finish();
            startActivity(intent);
            return;
        } else {
            // Refused: acknowledging the dialog saves the flag as false, which shows the
            // enable-permission banner the next time the view is created with scanning enabled.
            Logger.error(TAG, "Permission not granted: results len = " + grantResults.length +
                    " Result code = " + (grantResults.length > 0 ? grantResults[0] : "(empty)"));

            DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    storeSharedPreferenceBoolean(getString(R.string.has_camera_permission), false);
                }
            };

            AlertDialog.Builder builder = new AlertDialog.Builder(fragmentActivity);
            builder.setCancelable(false);
            builder.setTitle(getString(R.string.app_name))
                    .setMessage(R.string.no_camera_permission)
                    .setPositiveButton("Ok", listener)
                    .show();
        }
    }

    private void initConfig() {
        showVideo = mainSharedPreferences.getBoolean2(getString(R.string.show_video), false);
    }

    /**
     * Sends one page request for the current text to the backend named by integrationsModel, with
     * searchPageId as the cursor (empty for page one). Replies are ConfigModels: object1 products,
     * object2 a status JSON with keyword, products_end, TAG cursor and REQUEST_STATUS, object3
     * categories, object4 keywords and object5 filters. First-page replies also feed the
     * suggestion lists. An integration type not listed sends nothing.
     */
    private void _getProductSearchRequest() {
        // Keyword and cursor are captured now, so each callback's first-page check and failure
        // report refer to the request as it was sent.
        String keyword = searchproductedittext.getText().toString();
        String cursor = searchPageId;

        if (integrationsModel != null) {
            switch (integrationsModel.getType()) {
                // "shopify_liquid": products only, with metafields fetched when identifiers exist.
                // Its subscription is not added to compositeDisposable, so clearAPICall does not
                // cancel it.
                case "shopify_liquid":
                    LiquidSearchLoader liquidLoader = new LiquidSearchLoader(fragmentActivity, integrationsModel, keyword, cursor, TAG, showOutOfStockProducts);
                    liquidLoader.fetchProducts().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                            .subscribeWith(new DisposableObserver<ConfigModel>() {
                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        JSONObject product_exception = new JSONObject();
                                        product_exception.put(getString(R.string.keywords), keyword);
                                        product_exception.put(getString(R.string.status), "no_api_call");
                                        __handleSearchFailed(product_exception);
                                    } catch (Exception ignored) {
                                    }
                                }

                                @Override
                                public void onNext(ConfigModel tConfigModel) {
                                    handleResponse(tConfigModel);
                                }

                                @Override
                                public void onComplete() {
                                }

                                public void handleResponse(ConfigModel configModel) {
                                    try {
                                        if (metafieldNameSpaceList != null && metafieldNameSpaceList.size() > 0 && configModel.object1 != null) {
                                            ArrayList products = (ArrayList) configModel.object1;
                                            fetchMetafieldsForIntegrations(products);
                                        }
                                        handleSearchResponse(configModel);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                    break;
                // "instantsearchplus": the integration details list sections, and each enabled
                // section issues its own request.
                case "instantsearchplus":
                    if (integrationsModel.getDetailsObject() != null){
                        try {
                            Object o = integrationsModel.getDetailsObject();
                            String s=String.valueOf(o);
                            // The details object is turned into text and parsed again, so a
                            // JSONObject or a JSON string both end up as a JSONObject.
                            JSONObject jsonObject = new JSONObject(s);
                            if (jsonObject.has("enabled") && jsonObject.getBoolean("enabled")) {
                                if (jsonObject.has("showing_sections")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("showing_sections");
                                    boolean is_suggestion_product = false;
                                    // Sections run in array order. A categories section on page
                                    // one sets is_suggestion_product, which reaches only the
                                    // products loaders created after it in the loop.
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        if (jsonArray.getJSONObject(i).getBoolean("enabled")) {
                                            String type = jsonArray.getJSONObject(i).getString("type");
                                            String _url = jsonArray.getJSONObject(i).getString("url");
                                            switch (type) {
                                                case "keywords":
                                                    // Keyword suggestions are fetched on the first page
                                                    // only.
                                                    if (TextUtils.isEmpty(searchPageId)) {
                                                        SearchSuggestionLoader instantLoader = new SearchSuggestionLoader(fragmentActivity, _url, keyword, searchPageId, showOutOfStockProducts);
                                                        instantLoader.fetchSuggestions().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                                                                .subscribeWith(new Observer<ConfigModel>() {
                                                                    @Override
                                                                    public void onError(Throwable e) {
                                                                        try {
                                                                            if (jsonArray.length() == 0) {
                                                                                JSONObject product_exception = new JSONObject();
                                                                                product_exception.put(getString(R.string.keywords), keyword);
                                                                                product_exception.put(getString(R.string.status), "no_api_call");
                                                                                __handleSearchFailed(product_exception);
                                                                            }
                                                                        } catch (Exception ignored) {
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onSubscribe(Disposable d) {
                                                                        compositeDisposable.add(d);
                                                                    }

                                                                    @Override
                                                                    public void onNext(ConfigModel tConfigModel) {
                                                                        handleResponse(tConfigModel);
                                                                    }

                                                                    @Override
                                                                    public void onComplete() {

                                                                    }

                                                                    public void handleResponse(ConfigModel configModel) {
                                                                        try {
                                                                            // Keyword lists arrive in object4; without one, the
                                                                            // keyword header and list are hidden.
                                                                            if (configModel.object4 != null) {
                                                                                handleKeywordSearchResponse(configModel, integrationsModel.getType());
                                                                            } else {
                                                                                pb_main.setVisibility(View.GONE);
                                                                                tv_search_top_title_keyword.setVisibility(View.GONE);
                                                                                rv_search_listView_keyword.setVisibility(View.GONE);
                                                                            }
                                                                        } catch (Exception e) {
                                                                            pb_main.setVisibility(View.GONE);
                                                                        }

                                                                    }
                                                                });
                                                    }
                                                    break;
                                                case "categories":
                                                    if (TextUtils.isEmpty(searchPageId)) {
                                                        is_suggestion_product = true;
                                                    }
                                                    break;
                                                case "products":
                                                    // Products section: the reply also feeds the
                                                    // metafield, translation and currency fetches that
                                                    // are enabled, then categories on page one.
                                                    ProductSearchLoader productSearchLoader = new ProductSearchLoader(fragmentActivity, _url, keyword, searchPageId, showOutOfStockProducts, is_suggestion_product);
                                                    productSearchLoader.fetchProducts().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                                                            .subscribeWith(new Observer<ConfigModel>() {
                                                                @Override
                                                                public void onError(Throwable e) {
                                                                    try {
                                                                        JSONObject product_exception = new JSONObject();
                                                                        product_exception.put(getString(R.string.keywords), keyword);
                                                                        product_exception.put(getString(R.string.status), "no_api_call");
                                                                        __handleSearchFailed(product_exception);
                                                                    } catch (Exception ignored) {
                                                                    }
                                                                }

                                                                @Override
                                                                public void onSubscribe(Disposable d) {
                                                                    compositeDisposable.add(d);
                                                                }

                                                                @Override
                                                                public void onNext(ConfigModel tConfigModel) {

                                                                    handleResponse(tConfigModel);
                                                                }

                                                                @Override
                                                                public void onComplete() {

                                                                }

                                                                public void handleResponse(ConfigModel configModel) {
                                                                    try {
                                                                        if (metafieldNameSpaceList != null && metafieldNameSpaceList.size() > 0 && configModel.object1 != null) {
                                                                            ArrayList products = (ArrayList) configModel.object1;
                                                                            fetchMetafieldsForIntegrations(products);
                                                                        }
                                                                        if (plobalFunctions.isMultiEnabled()) {
                                                                            ArrayList products = (ArrayList) configModel.object1;
                                                                            fetchMultiForIntegrations(products);
                                                                        }
                                                                        if (internationalization) {
                                                                            ArrayList products = (ArrayList) configModel.object1;
                                                                            fetchMultiCurrencyIntegration(products);
                                                                        }
                                                                        handleSearchResponse(configModel);
                                                                        // The cursor was empty when the request was sent, so
                                                                        // this reply is page one and its categories are
                                                                        // shown.
                                                                        if (TextUtils.isEmpty(cursor)) {
                                                                            handleCategorySearchResponse(configModel);
                                                                        }
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            });
                                                    break;
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Integration disabled: the integration's own URL serves products
                                // only, with no suggestions, metafields or price fetches.
                                ProductSearchLoader productSearchLoader = new ProductSearchLoader(fragmentActivity, integrationsModel.getUrl(), keyword, searchPageId, showOutOfStockProducts, false);
                                productSearchLoader.fetchProducts().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                                        .subscribeWith(new Observer<ConfigModel>() {
                                            @Override
                                            public void onError(Throwable e) {
                                                try {
                                                    JSONObject product_exception = new JSONObject();
                                                    product_exception.put(getString(R.string.keywords), keyword);
                                                    product_exception.put(getString(R.string.status), "no_api_call");
                                                    __handleSearchFailed(product_exception);
                                                } catch (Exception ignored) {
                                                }
                                            }

                                            @Override
                                            public void onSubscribe(Disposable d) {
                                                compositeDisposable.add(d);
                                            }

                                            @Override
                                            public void onNext(ConfigModel tConfigModel) {
                                                handleResponse(tConfigModel);
                                            }

                                            @Override
                                            public void onComplete() {
                                            }

                                            public void handleResponse(ConfigModel configModel) {
                                                try {
                                                    handleSearchResponse(configModel);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    break;
                case "algolia":
                    // "algolia": selected filters become a filter expression, and the service is
                    // kept in a field so onDestroy can dispose it.
                    String algoliaFilters = getAlgoliaFilters();
                    algoliaSearchProduct = AlgoliaProductsService.getInstance();
                    // Besides the keyword and filters, the service receives the integration, the
                    // cursor and the search screen as source.
                    algoliaSearchProduct.searchProducts(fragmentActivity, keyword, integrationsModel, cursor, getString(R.string.source_screen_search), algoliaFilters).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribeWith(new Observer<ConfigModel>() {
                        @Override
                        public void onError(Throwable e) {
                            try {
                                JSONObject product_exception = new JSONObject();
                                product_exception.put(getString(R.string.keywords), keyword);
                                product_exception.put(getString(R.string.status), "no_api_call");
                                __handleSearchFailed(product_exception);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            compositeDisposable.add(d);
                        }

                        @Override
                        public void onNext(ConfigModel tConfigModel) {
                            handleResponse(tConfigModel);
                        }

                        @Override
                        public void onComplete() {
                        }

                        public void handleResponse(ConfigModel configModel) {
                            try {
                                if (metafieldNameSpaceList != null && metafieldNameSpaceList.size() > 0 && configModel.object1 != null) {
                                    ArrayList products = (ArrayList) configModel.object1;
                                    fetchMetafieldsForIntegrations(products);
                                }
                                handleSearchResponse(configModel);
                                if (TextUtils.isEmpty(cursor)) {
                                    handleCategorySearchResponse(configModel);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                case "searchanise":
                    // sortOrder is passed only to this integration; the other integrations ignore
                    // it. The selected filters go as the integration's restrictBy parameters.
                    SearchFetcher searchFetcher = new SearchFetcher(fragmentActivity, integrationsModel, keyword, cursor, sortOrder, getString(R.string.source_screen_search));
                    searchFetcher.fetchConfig(QueryBuilder.INSTANCE.buildFilterQuery(filterModelsArrayList)).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                            .subscribeWith(new Observer<ConfigModel>() {
                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        JSONObject product_exception = new JSONObject();
                                        product_exception.put(getString(R.string.keywords), keyword);
                                        product_exception.put(getString(R.string.status), "no_api_call");
                                        __handleSearchFailed(product_exception);
                                    } catch (Exception ignored) {
                                    }
                                }

                                @Override
                                public void onSubscribe(Disposable d) {
                                    compositeDisposable.add(d);
                                }

                                @Override
                                public void onNext(ConfigModel tConfigModel) {
                                    handleResponse(tConfigModel);
                                }

                                @Override
                                public void onComplete() {

                                }

                                public void handleResponse(ConfigModel configModel) {
                                    try {
                                        if (metafieldNameSpaceList != null && metafieldNameSpaceList.size() > 0 && configModel.object1 != null) {
                                            ArrayList products = (ArrayList) configModel.object1;
                                            fetchMetafieldsForIntegrations(products);
                                        }
                                        if (plobalFunctions.isMultiEnabled()) {
                                            ArrayList products = (ArrayList) configModel.object1;
                                            fetchMultiForIntegrations(products);
                                        }
                                        if (internationalization) {
                                            ArrayList products = (ArrayList) configModel.object1;
                                            fetchMultiCurrencyIntegration(products);
                                        }
                                        // Products first, then keyword and category suggestions,
                                        // which are handled for page one only.
                                        handleSearchResponse(configModel);
                                        if (TextUtils.isEmpty(cursor)) {
                                            handleKeywordSearchResponse(configModel, integrationsModel.getType());
                                        }
                                        if (TextUtils.isEmpty(cursor)) {
                                            handleCategorySearchResponse(configModel);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                    break;
                // "klevu": the same handling as the previous branch, except that an exception
                // while handling a reply is reported as a failed search.
                case "klevu":
                    SearchLoader klevuLoader = new SearchLoader(fragmentActivity, integrationsModel, keyword, cursor, getString(R.string.source_screen_search));
                    klevuLoader.fetchConfig().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io())
                            .subscribeWith(new Observer<ConfigModel>() {

                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        JSONObject product_exception = new JSONObject();
                                        product_exception.put(getString(R.string.keywords), keyword);
                                        product_exception.put(getString(R.string.status), "no_api_call");
                                        __handleSearchFailed(product_exception);
                                    } catch (Exception ignored) {
                                    }
                                }

                                @Override
                                public void onSubscribe(Disposable d) {
                                    compositeDisposable.add(d);
                                }

                                @Override
                                public void onNext(ConfigModel tConfigModel) {
                                    handleResponse(tConfigModel);
                                }

                                @Override
                                public void onComplete() {
                                }

                                public void handleResponse(ConfigModel configModel) {
                                    try {
                                        if (metafieldNameSpaceList != null && metafieldNameSpaceList.size() > 0 && configModel.object1 != null) {
                                            ArrayList products = (ArrayList) configModel.object1;
                                            fetchMetafieldsForIntegrations(products);
                                        }
                                        if (plobalFunctions.isMultiEnabled()) {
                                            ArrayList products = (ArrayList) configModel.object1;
                                            fetchMultiForIntegrations(products);
                                        }
                                        if (internationalization) {
                                            ArrayList products = (ArrayList) configModel.object1;
                                            fetchMultiCurrencyIntegration(products);
                                        }
                                        handleSearchResponse(configModel);
                                        if (TextUtils.isEmpty(cursor)) {
                                            handleKeywordSearchResponse(configModel, integrationsModel.getType());
                                        }
                                        if (TextUtils.isEmpty(cursor)) {
                                            handleCategorySearchResponse(configModel);
                                        }
                                    } catch (Exception e) {
                                        try {
                                            JSONObject product_exception = new JSONObject();
                                            product_exception.put(getString(R.string.keywords), keyword);
                                            product_exception.put(getString(R.string.status), "no_api_call");
                                            __handleSearchFailed(product_exception);
                                        } catch (Exception ignored) {
                                        }
                                    }
                                }
                            });
                    break;
                // "boost_commerce": with no applied filter the list is cleared, so the query
                // carries no filter; the backend's own builder turns the selection into its query.
                case "boost_commerce":
                    boostCommerceIntegrationHandler = SearchRepository.getInstance();
                    if (!is_filter_applied) {
                        if (filterModelsArrayList != null) {
                            filterModelsArrayList.clear();
                        }
                    }
                    String filterQuery = boostCommerceIntegrationHandler.buildFilterQuery(filterModelsArrayList);
                    boostCommerceIntegrationHandler.searchProducts(getContext(), integrationsModel, keyword,
                            searchPageId, filterQuery, showOutOfStockProducts, getString(R.string.source_screen_search)
                    ).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribeWith(new Observer<ConfigModel>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            compositeDisposable.add(d);
                        }

                        // Failures are reported like the other branches, so the progress state is
                        // reset when a request fails.
                        @Override
                        public void onError(Throwable e) {
                            try {
                                JSONObject product_exception = new JSONObject();
                                product_exception.put(getString(R.string.keywords), keyword);
                                product_exception.put(getString(R.string.status), "no_api_call");
                                __handleSearchFailed(product_exception);
                            } catch (Exception ignored) {
                            }
                        }

                        @Override
                        public void onNext(ConfigModel configModel) {
                            handleResponse(configModel);
                        }

                        @Override
                        public void onComplete() {

                        }

                        public void handleResponse(ConfigModel configModel) {
                            Logger.log("BoostCommerce", configModel + "...");
                            if (metafieldNameSpaceList != null && metafieldNameSpaceList.size() > 0 && configModel.object1 != null) {
                                ArrayList products = (ArrayList) configModel.object1;
                                fetchMetafieldsForIntegrations(products);
                            }
                            if (plobalFunctions.isMultiEnabled()) {
                                ArrayList products = (ArrayList) configModel.object1;
                                fetchMultiForIntegrations(products);
                            }
                            if (internationalization) {
                                ArrayList products = (ArrayList) configModel.object1;
                                fetchMultiCurrencyIntegration(products);
                            }
                            // Suggestion lists are not handled for this backend; only products are
                            // shown.
                            handleSearchResponse(configModel);
                        }
                    });
                    break;
                // "searchspring": the same filter reset and enrichment as the previous branch,
                // with the captured cursor.
                case "searchspring":
                    searchSpringIntegrationHandler = SearchClient.getInstance();
                    if (!is_filter_applied) {
                        if (filterModelsArrayList != null) {
                            filterModelsArrayList.clear();
                        }
                    }
                    String _filterQuery = searchSpringIntegrationHandler.buildFilterQuery(filterModelsArrayList);
                    searchSpringIntegrationHandler.searchByKeyword(getContext(), integrationsModel, keyword,
                            cursor, _filterQuery, showOutOfStockProducts, getString(R.string.source_screen_search)
                    ).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.io()).subscribeWith(new Observer<ConfigModel>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            compositeDisposable.add(d);
                        }

                        // As with boost_commerce, errors are reported as a search failure.
                        @Override
                        public void onError(Throwable e) {
                            try {
                                JSONObject product_exception = new JSONObject();
                                product_exception.put(getString(R.string.keywords), keyword);
                                product_exception.put(getString(R.string.status), "no_api_call");
                                __handleSearchFailed(product_exception);
                            } catch (Exception ignored) {
                            }
                        }

                        @Override
                        public void onNext(ConfigModel tConfigModel) {
                            handleResponse(tConfigModel);
                        }

                        @Override
                        public void onComplete() {

                        }

                        public void handleResponse(ConfigModel configModel) {
                            Logger.log("SearchSpring", configModel + "...");
                            if (metafieldNameSpaceList != null && metafieldNameSpaceList.size() > 0 && configModel.object1 != null) {
                                ArrayList products = (ArrayList) configModel.object1;
                                fetchMetafieldsForIntegrations(products);
                            }
                            if (plobalFunctions.isMultiEnabled()) {
                                ArrayList products = (ArrayList) configModel.object1;
                                fetchMultiForIntegrations(products);
                            }
                            if (internationalization) {
                                ArrayList products = (ArrayList) configModel.object1;
                                fetchMultiCurrencyIntegration(products);
                            }
                            handleSearchResponse(configModel);
                        }
                    });
                    break;
            }
        } else {
            TextUtils.isEmpty(sortOrder);
            // No integration: search the storefront through the GraphQL client, passing the
            // metafield identifiers in searchconf.object1.
            search_type = "shopify";
            ConfigModel searchconf = new ConfigModel();
            searchconf.object1 = metafieldNameSpaceList;
            GraphProductSearch searchLoader = new GraphProductSearch(SDKUtility.graphClient(), fragmentActivity.getApplicationContext(), show_default_variant_only);
            // The out-of-stock setting is read again before each storefront search.
            showOutOfStockProducts = Utility.getInstance(requireActivity()).showOutOfStockProducts(requireActivity().getString(R.string.show_out_of_stock_products_search));
            String query = keyword;
            // Hidden out-of-stock products add the availability clause; for example, 'red' becomes
            // 'red AND available_for_sale:true'.
            if (!showOutOfStockProducts) {
                query = query + " AND available_for_sale:true";
            }
            String searchQuery = query;
            // This subscription is not added to compositeDisposable, so a newer search does not
            // cancel it. The keyword check in handleSearchResponse stops its products from being
            // added if the text has changed.
            searchLoader.searchProducts(searchQuery, searchconf, cursor).toObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribeWith(new DisposableObserver<ConfigModel>() {
                @Override
                public void onError(Throwable e) {
                    try {
                        JSONObject product_exception = new JSONObject();
                        // The failure report carries the typed keyword, without any availability
                        // filter, so it matches the search field.
                        product_exception.put(getString(R.string.keywords), keyword);
                        product_exception.put(getString(R.string.status), "no_api_call");
                        __handleSearchFailed(product_exception);
                        is_called_sort_products = false;
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onNext(ConfigModel sr) {
                    handleResponse(sr);
                }

                @Override
                public void onComplete() {

                }

                // Reshapes the storefront reply into the status JSON the shared handler expects.
                // The keyword is the query with the availability clause, which the handler strips;
                // products_end is the negation of the Boolean in object2; TAG is the cursor from
                // object3; and the status is success. object3 and object4 are cleared, so no
                // suggestion lists or categories-only handling follow.
                public void handleResponse(ConfigModel sr) {
                    try {
                        JSONObject product_exception = new JSONObject();
                        String tag = (String) sr.object3;
                        Boolean isLastPage = (Boolean) sr.object2;
                        product_exception.put(getString(R.string.keywords), searchQuery);
                        if (!isLastPage) {
                            product_exception.put("products_end", true);
                        } else {
                            product_exception.put("products_end", false);
                        }
                        product_exception.put("TAG", tag);
                        product_exception.put("REQUEST_STATUS", true);
                        sr.object2 = product_exception;
                        sr.object3 = null;
                        sr.object4 = null;
                        handleSearchResponse(sr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    /**
     * Used for search_v1.1 only: shows the keyword suggestions from object4 in the first header
     * row, or hides that row when there are none. A reply with keywords but no products, from a
     * source other than instantsearchplus, lowers tempCount by one but not below zero, for example
     * from 3 to 2.
     */
    private void handleKeywordSearchResponse(ConfigModel configModel, String source) {
        pb_main.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(searchLayoutID) && searchLayoutID.equalsIgnoreCase("search_v1.1")) {
            if (configModel.object4 != null) {
                keywordsList = (ArrayList<String>) configModel.object4;
                /* Handle keyword listing */
                if (keywordsList.size() > 0) {
                    if (configModel.object1 == null && !source.equals("instantsearchplus")) {
                        rv_searched_products.setVisibility(View.VISIBLE);

                        if (tempCount > 0) {
                            tempCount -= 1;
                        }

                    }
                    rv_searched_products.setVisibility(View.VISIBLE);
                    tv_search_top_title_keyword.setVisibility(View.VISIBLE);
                    rv_search_listView_keyword.setVisibility(View.VISIBLE);
                    tv_search_top_title_keyword.setText(getString(R.string.product_keyword));
                    suggestionRecyclerViewAdapterKeyword = new KeywordCategoryAdapter(fragmentActivity, keywordsList, "keywords", null);
                    rv_search_listView_keyword.setAdapter(suggestionRecyclerViewAdapterKeyword);
                } else {
                    tv_search_top_title_keyword.setVisibility(View.GONE);
                    rv_search_listView_keyword.setVisibility(View.GONE);
                }
            } else {
                tv_search_top_title_keyword.setVisibility(View.GONE);
                rv_search_listView_keyword.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Used for search_v1.1 only: shows the category suggestions from object3 in the second header
     * row, or hides it when there are none. A reply with categories but no products lowers
     * tempCount by one, not below zero.
     */
    private void handleCategorySearchResponse(ConfigModel configModel) {
        pb_main.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(searchLayoutID) && searchLayoutID.equalsIgnoreCase("search_v1.1")) {
            if (configModel.object3 != null) {
                categoryModelList = (ArrayList<CategoryModel>) configModel.object3;
                /* Handle Category Listing */
                if (categoryModelList.size() > 0) {
                    if (configModel.object1 == null) {
                        rv_searched_products.setVisibility(View.VISIBLE);

                        if (tempCount > 0) {
                            tempCount -= 1;
                        }

                    }
                    tv_search_top_title_category.setVisibility(View.VISIBLE);
                    rv_search_listView_category.setVisibility(View.VISIBLE);
                    tv_search_top_title_category.setText(getString(R.string.product_category));
                    suggestionRecyclerViewAdaptercategory = new KeywordCategoryAdapter(fragmentActivity, null, "categories", categoryModelList);
                    rv_search_listView_category.setAdapter(suggestionRecyclerViewAdaptercategory);
                } else {
                    tv_search_top_title_category.setVisibility(View.GONE);
                    rv_search_listView_category.setVisibility(View.GONE);
                }
            } else {
                rv_search_listView_category.setVisibility(View.GONE);
                tv_search_top_title_category.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Shared handler for page replies from every backend. It reads the status JSON in object2. A
     * successful reply always updates the cursor and end flag, but its products are added and
     * shown only when its keyword, minus the availability clause, still matches the field ignoring
     * case. Empty pages either show the no-result header or fetch the next page at once, depending
     * on products_end. Failed or empty statuses go to __handleSearchFailed.
     */
    private void handleSearchResponse(ConfigModel configModel) {
        String keyword;
        try {

            pb_main.setVisibility(View.GONE);
            boolean is_valid_request;

            JSONObject obj = new JSONObject();
            if (configModel.object2 != null) {
                obj = (JSONObject) configModel.object2;
            }

            // A missing or empty object2 counts as a failure for the current text.
            if (obj != null && obj.length() > 0) {
                is_valid_request = obj.getBoolean("REQUEST_STATUS");
                if (obj.has(getString(R.string.keywords))) {
                    keyword = obj.getString(getString(R.string.keywords));
                } else {
                    keyword = "";
                }
                if (is_valid_request) {
                    pb_cateogries_footer_recyclerview.setVisibility(View.GONE);
                    rv_searched_products.setVisibility(View.VISIBLE);
                    if (obj.has("products_end"))
                        products_list_end = obj.getBoolean("products_end");
                    ArrayList<ProductModel> arrayListProductlist = null;
                    if (configModel.object1 != null) {
                        arrayListProductlist = (ArrayList<ProductModel>) configModel.object1;
                        tv_search_top_title_product.setText(getString(R.string.suggested_products));
                        tv_search_top_title_product.setVisibility(View.VISIBLE);
                    }
                    if (obj.has("TAG")) {
                        searchPageId = obj.getString("TAG");
                    }
                    if (keyword.contains(" AND available_for_sale:true"))
                        keyword = keyword.replace(" AND available_for_sale:true", "");
                    if (keyword.equalsIgnoreCase(searchproductedittext.getText().toString())) {
                        pb_cateogries_footer_recyclerview.setVisibility(View.GONE);
                        // While metafields for a page are still loading, is_called_all_products
                        // stays raised, and the metafield callback lowers it.
                        if (!isMetafieldCalled) {
                            is_called_all_products = false;
                        }
                        pb_main.setVisibility(View.GONE);

                        if (arrayListProductlist != null && arrayListProductlist.size() > 0) {

                            if (is_filter_available) {
                                mTextViewSort.setVisibility(View.VISIBLE);
                            }

                            // Cursor for the next page; a non-empty one also sends search
                            // analytics for the text.
                            searchPageId = obj.getString("TAG");
                            if (!TextUtils.isEmpty(searchPageId))
                                try {
                                    paEventLogger.sendSearchAnalytics(fragmentActivity.getApplicationContext(), searchproductedittext.getText().toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }

                            tv_search_top.setText(String.format("%s \"%s\"", getString(R.string.search_result), keyword.trim()));
                            tv_search_top.setVisibility(View.VISIBLE);

                            if (!TextUtils.isEmpty(searchLayoutID) && searchLayoutID.equalsIgnoreCase("search_v1.1")) {
                                search_product_no_recent_search_relativelayout.setVisibility(View.GONE);
                            }


                            // Pages accumulate: two pages of 20 give 40 product rows, with the
                            // footer after them.
                            searchedProductArrayList.addAll(arrayListProductlist);

                            if (products_list_end) {
                                rv_searched_products.setVisibility(View.VISIBLE);
                                popular_products_end_TextView.setVisibility(View.GONE);
                            }

                            displayList();
                            //This will handle when no any products are available in search result
                            if (searchedProductArrayList.size() == 0)
                                tv_search_top_title_product.setVisibility(View.GONE);

                        } else {
                            // No products and no categories. With nothing loaded and the last page
                            // reached, show 'no result'. With more pages left, request the next
                            // one at once, so empty pages are skipped until products or the end
                            // appear.
                            if (configModel.object3 == null) {
                                if (searchedProductArrayList.size() < 1) {
                                    if (products_list_end) {
                                        rv_searched_products.setVisibility(View.GONE);
                                        if (!is_filter_applied) {
                                            mTextViewSort.setVisibility(View.GONE);
                                        }
                                        popular_products_end_TextView.setVisibility(View.GONE);
                                        tv_search_top.setText(getString(R.string.no_search_result) + " \"" + keyword + "\"");
                                        tv_search_top.setVisibility(View.VISIBLE);

                                    } else {
                                        rv_searched_products.setVisibility(View.VISIBLE);
                                        popular_products_end_TextView.setVisibility(View.GONE);
                                        clearAPICall();
                                        callProductList();
                                    }
                                    paEventLogger.sendSearchAnalytics(fragmentActivity.getApplicationContext(), searchproductedittext.getText().toString());
                                } else {
                                    // Some products are already loaded: show them if this was the
                                    // last page, otherwise keep paging with the footer progress
                                    // visible.
                                    if (products_list_end) {
                                        rv_searched_products.setVisibility(View.VISIBLE);
                                        popular_products_end_TextView.setVisibility(View.GONE);
                                        displayList();
                                    } else {
                                        pb_cateogries_footer_recyclerview.setVisibility(View.VISIBLE);
                                        clearAPICall();
                                        callProductList();
                                    }
                                }
                            } else {
                                //If list only contains categories and no any products
                                if (!TextUtils.isEmpty(searchLayoutID) && searchLayoutID.equalsIgnoreCase("search_v1.1")) {
                                    // Categories-only reply: search_v1.1 keeps one leading row
                                    // ahead of the products.
                                    tempCount = 1;
                                }

                                if (searchedProductArrayList.size() < 1) {
                                    tv_search_top.setText(getString(R.string.no_search_result) + " \"" + keyword + "\"");
                                    tv_search_top.setVisibility(View.VISIBLE);
                                    popular_products_end_TextView.setVisibility(View.GONE);
                                }
                                rv_searched_products.setVisibility(View.VISIBLE);
                                displayList();
                            }
                        }
                    }
                } else {
                    //If request is not valid
                    try {
                        rv_searched_products.setVisibility(View.GONE);
                        tv_search_top_title_product.setVisibility(View.GONE);
                        JSONObject jsonObject = new JSONObject();
                        jsonObject.put(getString(R.string.keywords), keyword);
                        jsonObject.put(getString(R.string.status), "no_api_call");
                        __handleSearchFailed(jsonObject);
                    } catch (Exception ignored) {
                    }
                }
            } else {
                //Manual failure response handling
                try {
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(getString(R.string.keywords), searchproductedittext.getText().toString().trim());
                    jsonObject.put(getString(R.string.status), "no_api_call");
                    __handleSearchFailed(jsonObject);
                } catch (Exception ignored) {
                }
            }

            // object5 carries the filters the backend offers. They replace the list only while the
            // user has not applied filters, and a non-empty list shows the filter button.
            if (configModel.object5 != null) {
                if (!is_filter_applied) {
                    filterModelsArrayList = (ArrayList<FilterModel>) configModel.object5;
                    if (filterModelsArrayList != null && filterModelsArrayList.size() > 0) {
                        mTextViewSort.setVisibility(View.VISIBLE);
                    }
                }
            }

        } catch (Exception ignored) {
            ignored.printStackTrace();
        }
    }

    /**
     * Acts only when the failure is for the text still in the field, ignoring case. It hides the
     * progress, lowers is_called_all_products so scrolling can retry, and sets the header to 'no
     * result' for the field's text, or to the pick-a-category text when the category page is
     * visible.
     */
    private void __handleSearchFailed(JSONObject obj) {
        try {
            if (obj.getString(getString(R.string.keywords)).equalsIgnoreCase(searchproductedittext.getText().toString())) {
                if (pb_main.getVisibility() == View.VISIBLE)
                    pb_main.setVisibility(View.GONE);
                search_product_no_recent_search_relativelayout.setVisibility(View.VISIBLE);
                pb_cateogries_footer_recyclerview.setVisibility(View.GONE);
                popular_products_end_TextView.setVisibility(View.GONE);
                tv_search_top.setText(String.format("%s \"%s\"", getString(R.string.no_search_result), searchproductedittext.getText().toString().trim()));
                pb_cateogries_footer_recyclerview.setVisibility(View.GONE);
                is_called_all_products = false;

                if (fl_category_fragment.getVisibility() == View.VISIBLE) {
                    search_product_no_recent_search_relativelayout.setVisibility(View.GONE);
                    tv_search_top.setText(getString(R.string.select_from_category));
                } else if (searchedProductArrayList.size() == 0) {
                    tv_search_top.setText(String.format("%s \"%s\"", getString(R.string.no_search_result), searchproductedittext.getText().toString().trim()));
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Disposes every subscription collected so far. clear, unlike dispose, leaves the container
     * usable for the next request.
     */
    private void clearAPICall(){
        compositeDisposable.clear();
    }

    /**
     * Drops loaded products and the cursor, so the next request starts at page one.
     */
    private void clearCurrentData() {
        searchedProductArrayList.clear();
        searchPageId = "";
    }

    /**
     * Reads the product-page subscription setting, stored as JSON under the pdp analytics tag +
     * 'subscription'. It returns true only when the JSON parses and its show flag is true; empty,
     * unparseable or show-less values give false.
     */
    private boolean isSubscriptionEnabled() {
        String currencyObj = mainSharedPreferences.getString(getString(R.string.tag_analytics_pdp) + "subscription", "");
        if (!TextUtils.isEmpty(currencyObj))
            try {
                JSONObject object = new JSONObject(currencyObj);
                if (object.has("show"))
                    return object.getBoolean("show");
            } catch (final Exception ignored) {
            }
        return false;
    }

    /**
     * Stores the sort options from a successful reply and, when a sort is chosen, the index of the
     * first option whose sort_by equals it, provided that option's sort_order is non-empty. A
     * failed reply hides the filter button.
     */
    private void _handleSortingResponse(Message msg) {
        try {
            Bundle bundle = msg.getData();

            if (bundle.getBoolean("REQUEST_STATUS")) {
                sortingItemList = (ArrayList<SortItems>) bundle.getSerializable(getResources().getString(R.string.avail_soting_type_list));
                if (!TextUtils.isEmpty(sortOrder)) {
                    for (int i = 0; i < sortingItemList.size(); i++) {
                        SortItems sortItems = sortingItemList.get(i);
                        if (!TextUtils.isEmpty(sortItems.getSort_by())) {
                            if (sortOrder.equals(sortItems.getSort_by())) {
                                if (!TextUtils.isEmpty(sortItems.getSort_by()))
                                    if (!TextUtils.isEmpty(sortItems.getSort_order()))
                                        mCurrentSortOrder = i;
                                break;
                            }
                        }
                    }
                }
            } else {
                mTextViewSort.setVisibility(View.GONE);
            }
        } catch (Exception ignored) {

        }
    }

    private String getSortOrder(String sortOrder) {
        CrashReporter.logMessage(TAG + "getSortOrder-sortOrder-" + sortOrder);
        if (!TextUtils.isEmpty(sortOrder)) {

            if (sortOrder.contains("price-desc")) {
                return getString(R.string.price_desc);
            } else if (sortOrder.contains("price-asc")) {
                return getString(R.string.price_asc);
            } else if (sortOrder.contains("alpha-desc") || sortOrder.contains("title-descending")) {
                return getString(R.string.title_desc);
            } else if (sortOrder.contains("alpha-asc") || sortOrder.contains("title-ascending")) {
                return getString(R.string.title_asc);
            } else if (sortOrder.contains("created-desc")) {
                return getString(R.string.created_desc);
            } else if (sortOrder.contains("created")) {
                return getString(R.string.created_asc);
            } else if (sortOrder.contains("manual")) {
                return getString(R.string.manual_asc);
            } else if (sortOrder.contains("best-selling")) {
                return getString(R.string.best_selling_desc);
            }

        }
        return "";
    }

    /**
     * Applies the filter screen's result for request 101. A returned sort_order replaces
     * sortOrder; its absence clears it and sets is_clear when one was set. A returned filter list
     * decides is_filter_applied and restarts the search from page one. Without a list, only a
     * cleared sort restarts it.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CrashReporter.logMessage(TAG + "onActivityResult-requestCode-" + requestCode);
        if (requestCode == 101 && data != null) {
            boolean is_clear = false;
            if (data.hasExtra("sort_order")) {
                sortOrder = data.getStringExtra("sort_order");
            } else {
                is_clear = !TextUtils.isEmpty(sortOrder);
                sortOrder = "";
            }
            if (data.hasExtra(getString(R.string.list))) {
                filterModelsArrayList = data.getParcelableArrayListExtra(getString(R.string.list));
                if (filterModelsArrayList != null && filterModelsArrayList.size() > 0) {
                    // For example, color with 2 values selected and size with 0 give true; if
                    // every filter has 0 selected, the result is false.
                    boolean atLeastOneSelected = false;
                    for (int i = 0; i < filterModelsArrayList.size(); i++) {
                        if (filterModelsArrayList.get(i).getValues_selected_count() > 0) {
                            atLeastOneSelected = true;
                            break;
                        }
                    }
                    is_filter_applied = atLeastOneSelected;
                } else {
                    is_filter_applied = false;
                }
                pb_main.setVisibility(View.VISIBLE);
                rv_searched_products.setVisibility(View.GONE);
                fl_category_fragment.setVisibility(View.INVISIBLE);
                clearCurrentData();
                clearAPICall();
                callProductList();
                popular_products_end_TextView.setVisibility(View.GONE);
                highLightSortColor();
            } else {
                if (filterModelsArrayList == null || filterModelsArrayList.size() == 0) {
                    is_filter_applied = false;
                    highLightSortColor();
                }
                if (is_clear) {
                    pb_main.setVisibility(View.VISIBLE);
                    rv_searched_products.setVisibility(View.GONE);
                    fl_category_fragment.setVisibility(View.INVISIBLE);
                    clearCurrentData();
                    clearAPICall();
                    callProductList();
                    popular_products_end_TextView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Tints the filter icon with the selected colour when a sort is chosen or filters are applied,
     * and with the base icon tint otherwise.
     */
    private void highLightSortColor() {
        boolean is_enable = false;

        try {
            if (!TextUtils.isEmpty(sortOrder) || is_filter_applied)
                is_enable = true;
            if (is_enable)
                mTextViewSort.setColorFilter(ContextCompat.getColor(getActivity(), R.color.sort_filter_selected_text_color));
            else
                mTextViewSort.setColorFilter(plobalFunctions.getIconTintColor());
        } catch (Exception ignored) {

        }

    }

    /**
     * Shows at most one image sticker for a product. It walks the stickers stored in the
     * product_image_sticker preference, and the first sticker that is shown and whose conditions
     * evaluate true for the variant and product is displayed, positioned and sized. A sticker
     * whose conditions fail hides the layout, and the walk moves on. Errors leave the views as
     * they are.
     */
    public void show_option(final LinearLayout llTagLay, ImageView ivTag, TextView textView, Variant result, ProductModel productModelResult, ImageView product_image, DotProgressBar progressBar) {
        try {
            String getProduct_image_sticker = mainSharedPreferences.getString2("product_image_sticker", "");
            if (!TextUtils.isEmpty(getProduct_image_sticker)) {
                JSONArray stickerArray = new JSONArray(getProduct_image_sticker);
                for (int i = 0; i < stickerArray.length(); i++) {
                    JSONObject stickerObject = stickerArray.getJSONObject(i);
                    if (stickerObject.has("show") && stickerObject.getBoolean("show")) {
                        if (!stickerObject.isNull("conditions")) {
                            JSONArray conditionsArray = stickerObject.getJSONArray("conditions");
                            if (conditionsArray.length() > 0) {
                                if (result != null) {
                                    ConfigModel model = new ConfigModel();
                                    model.object1 = result;
                                    model.object2 = productModelResult;
                                    boolean isTrue = mainUtility.evaluateConditions(conditionsArray, model);
                                    if (isTrue) {
                                        llTagLay.setVisibility(View.VISIBLE);
                                        textView.setVisibility(View.GONE);
                                        llTagLay.bringToFront();
                                        if (stickerObject.has("type")) {
                                            String type = stickerObject.getString("type");
                                            if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("image")) {
                                                String imgUrl = stickerObject.getString("url");
                                                if (!TextUtils.isEmpty(imgUrl)) {
                                                    progressBar.setVisibility(View.VISIBLE);
                                                    ImageLoaderProvider.with(fragmentActivity).load(imgUrl).into(ivTag, new Callback() {
                                                        @Override
                                                        public void onSuccess() {
                                                            ivTag.setVisibility(View.VISIBLE);
                                                            progressBar.setVisibility(View.GONE);
                                                        }

                                                        @Override
                                                        public void onError() {
                                                            progressBar.setVisibility(View.GONE);
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                        if (stickerObject.has("position")) {
                                            try {
                                                String position = stickerObject.getString("position");
                                                ProductUtils.INSTANCE.positionSticker(llTagLay, position, product_image, "");
                                            } catch (Exception e) {

                                            }
                                        }

                                        try {
                                            if (stickerObject.has("image_layout")) {
                                                try {
                                                    JSONObject json = stickerObject.getJSONObject("image_layout");
                                                    // Sizes are multiples of the product image's layout
                                                    // width: with width 300, width_multiplier 0.3 gives
                                                    // 90 px and height_multiplier 0.2 gives 60 px.
                                                    int product_view_width = product_image.getLayoutParams().width;
                                                    if (json.has("width_multiplier")) {
                                                        int sticker_width = (int) (json.getDouble("width_multiplier") * product_view_width);
                                                        ivTag.getLayoutParams().width = sticker_width;
                                                    }
                                                    if (json.has("height_multiplier")) {
                                                        int sticker_height = (int) (json.getDouble("height_multiplier") * product_view_width);
                                                        ivTag.getLayoutParams().height = sticker_height;
                                                    }
                                                } catch (Exception e) {
                                                    Logger.logError("error", e.getMessage());
                                                }
                                            }
                                        } catch (Exception e) {

                                        }
                                        break;
                                    } else {
                                        llTagLay.setVisibility(View.GONE);
                                    }

                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Loads metafields for a page's products through the shared helper, tracked in
     * compositeDisposable. On completion the rows are rebound and both paging flags are lowered,
     * so the next page can be requested; onTaskFailed has no body and changes no flag.
     */
    public void fetchMetafieldsForIntegrations(ArrayList<ProductModel> productModels) {
        isMetafieldCalled = true;
        mainUtility.fetchMetafieldsForProducts(fragmentActivity.getApplicationContext(),
                productModels, compositeDisposable, show_default_variant_only,
                false, metafieldNameSpaceList, new TaskListener() {
                    @Override
                    public void onTaskCompleted(Object response) {
                        if (recyclerViewProductListAdapter != null) {
                            recyclerViewProductListAdapter.notifyDataSetChanged();
                        }
                        isMetafieldCalled = false;
                        is_called_all_products = false;
                    }

                    @Override
                    public void onTaskFailed(Object response) {
                    }
                });
    }

    /**
     * Calls the same helper with its flag argument true, and is used when multiple languages are
     * enabled. Completion rebinds the rows so the translated fields show.
     */
    public void fetchMultiForIntegrations(ArrayList<ProductModel> productModels) {
        isMultilangfieldCalled = true;
        mainUtility.fetchMetafieldsForProducts(fragmentActivity.getApplicationContext(), productModels, compositeDisposable,
                show_default_variant_only, true, metafieldNameSpaceList, new TaskListener() {
                    @Override
                    public void onTaskCompleted(Object response) {
                        if (recyclerViewProductListAdapter != null) {
                            recyclerViewProductListAdapter.notifyDataSetChanged();
                        }
                        isMultilangfieldCalled = false;
                        isMultilangfieldCalled = false;
                    }

                    @Override
                    public void onTaskFailed(Object response) {
                    }
                });
    }

    /**
     * Fetches variant prices for a page's products when currency conversion is on, then rebinds
     * the rows so the converted prices show.
     */
    private void fetchMultiCurrencyIntegration(ArrayList<ProductModel> productModels) {
        utility.fetchVariantPricesForProducts(fragmentActivity.getApplicationContext(),
                productModels, "", null, true, true, new TaskListener() {
                    @Override
                    public void onTaskCompleted(Object response) {
                        if (recyclerViewProductListAdapter != null) {
                            recyclerViewProductListAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onTaskFailed(Object response) {

                    }
                });
    }

    /**
     * Builds the filter expression for the "algolia" branch. Values of one filter are joined with
     * OR and parenthesised when there are several; filters are joined with AND. A price value
     * splits at its last comma into a range. For example, color Red and Blue plus price '10,50'
     * give ("color":"Red" OR "color":"Blue") AND price:10 TO 50. No selection gives an empty
     * string.
     */
    private String getAlgoliaFilters() {
        StringBuilder stringBuilder = new StringBuilder();
        if (filterModelsArrayList != null && filterModelsArrayList.size() > 0) {
            for (FilterModel filterModel : filterModelsArrayList) {
                if (filterModel.getSelectedValues().size() > 0) {
                    String value = "";
                    for (FilterValueModel filterValueModel : filterModel.getSelectedValues()) {
                        String string = "";
                        if ("price".equalsIgnoreCase(filterModel.getName())) {
                            String value2 = filterValueModel.getValue();
                            int commaPos = value2.lastIndexOf(",");
                            string = filterModel.getName()
                                    + ":"
                                    + value2.substring(0, commaPos)
                                    + " TO "
                                    + value2.substring(commaPos + 1,
                                    value2.length());
                        } else {
                            string = "\"" + filterModel.getName() + "\":\""
                                    + filterValueModel.getValue() + "\"";
                        }
                        if (TextUtils.isEmpty(value)) {
                            value = string;
                        } else {
                            value = value + " OR " + string;
                        }
                    }
                    if (value.contains("OR")) {
                        value = "(" + value + ")";
                    }
                    if (TextUtils.isEmpty(stringBuilder)) {
                        stringBuilder.append(value);
                    } else {
                        stringBuilder.append(" AND ");
                        stringBuilder.append(value);
                    }
                }
            }
        }
        Logger.logDebug(TAG, "getAlgoliaFilters string >>> " + stringBuilder.toString());
        return stringBuilder.toString();
    }

    private String getSearchSpringFilters() {
        StringBuilder strBuild = new StringBuilder();

        if (filterModelsArrayList != null && filterModelsArrayList.size() > 0) {
            for (FilterModel filterModel : filterModelsArrayList) {
                if (filterModel.getSelectedValues().size() > 0) {
                    for (FilterValueModel filterValueModel : filterModel.getSelectedValues()) {
                        if (!filterModel.getId().equalsIgnoreCase("ss_price")) {
                            try {
                                strBuild.append("filter." + filterModel.getId() + "="
                                        + URLEncoder.encode(filterValueModel.getValue(), "utf-8"));
                                strBuild.append("&");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            if (filterValueModel.getRange_low() != null) {
                                strBuild.append("filter." + filterModel.getId() + ".low="
                                        + filterValueModel.getRange_low());
                                strBuild.append("&");
                            }
                            if (filterValueModel.getRange_high() != null) {
                                strBuild.append("filter." + filterModel.getId() + ".high="
                                        + filterValueModel.getRange_high());
                                strBuild.append("&");
                            }
                        }
                    }
                }
            }
        }
        Logger.logDebug(TAG, "getAlgoliaFilters string >>> " + strBuild.toString());
        return strBuild.toString();
    }

    /**
     * When the integration details are a JSONObject with a filters object that is enabled (true
     * when the key is absent), downloads its filtered_facets_url. Missing details or filters do
     * nothing.
     */
    private void checkCustomFilter() {
        try {
            if (integrationsModel != null && integrationsModel.getDetailsObject() instanceof JSONObject) {
                JSONObject details = (JSONObject) integrationsModel.getDetailsObject();
                if (details != null) {
                    JSONObject filtersObject = details.optJSONObject("filters");
                    if (filtersObject != null) {
                        boolean isEnabled = filtersObject.optBoolean("enabled", true);
                        if (isEnabled) {
                            String filtersUrl = filtersObject.optString("filtered_facets_url", "");
                            getCustomFilters(filtersUrl);
                        } else {
                            Logger.logDebug(TAG, "checkCustomFilter: is disabled");
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Fetches the filter body on a new thread and hands the parsed JSON to the shared products
     * service. mIsFilterResponse is set before parsing, so any non-empty body stops the retry on
     * reconnect. An empty URL sends nothing.
     */
    private void getCustomFilters(String filtersUrl) {
        if (!TextUtils.isEmpty(filtersUrl)) {
            String url = filtersUrl;
            StringLoader stringLoader = new StringLoader(url, getActivity());
            stringLoader.fetch()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(new Observer() {

                        @Override
                        public void onSubscribe(Disposable d) {
                        }

                        @Override
                        public void onNext(Object o) {
                            handleResponse((String) o);
                        }

                        public void handleResponse(String response) {
                            Logger.logDebug(TAG, "onNext: response >> " + response);
                            if (!TextUtils.isEmpty(response)) {
                                try {
                                    mIsFilterResponse = true;
                                    JSONObject jsonObject = new JSONObject(response);
                                    AlgoliaProductsService.getInstance().setFilterResponse(jsonObject);
                                } catch (Exception ignored) {
                                    ignored.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    /**
     * When connectivity returns and no filter body has been received yet, tries the download
     * again.
     */
    @Override
    public void onNetworkEventChange(boolean isInternetOn) {
        if (isInternetOn) {
            if (!mIsFilterResponse) {
                checkCustomFilter();
            }
        }
    }

    /**
     * The in-memory cart is updated before the database write and the response handling, so the
     * handler sees the new item; the database's reply decides the add or update's outcome.
     */
    final void addItemToLocalCartAndDB(ShoppingCartItem shoppingCartItem, int operationType, Integer position,
                                       boolean isUpdate, Bundle bundle, int quantity) {
        // The entry about to be replaced is looked up before the local add, so a refused reply can
        // restore it. Both calls use the same excluded attributes, so they match the same cart
        // line.
        replacedCartItem = CartItemUtils.findReplacedItem(localCart, shoppingCartItem,
                mainSharedPreferences.getString2("excluded_attributes", null));
        CartItemUtils.addItemToLocalCart(localCart, shoppingCartItem, isUpdate,
                mainSharedPreferences.getString2("excluded_attributes", null));
        // The cart service's reply text decides the outcome in handleAddToCartResponse.
        String response = cartService.performDBOperation(shoppingCartItem, operationType, quantity);
        handleAddToCartResponse(shoppingCartItem, operationType, response, bundle);
    }

    public void backPressed() {

    }

    public void invalidateTabBar(String tabName, JSONObject tabData) {

    }

    /**
     * The DataCallback methods have no work to do on this screen.
     */
    @Override
    public void notifyDataChanged() {

    }

    @Override
    public void sendData(String key, String value) {

    }

    @Override
    public void sendDataByApp_feature_id(String appFeatureId, String data, ConfigModel model) {

    }

    public void startFragment(String fragmentName, Bundle bundle) {

    }

    /**
     * Shows either keyword or category suggestions, chosen by type: 'keywords' uses the keyword
     * list and keyword row layout, and any other type uses the category list and category row
     * layout.
     */
    public class KeywordCategoryAdapter extends RecyclerView.Adapter<KeywordCategoryAdapter.KeywordCategoryViewHolder> {
        private List<String> keywords;
        private List<CategoryModel> categories;
        private LayoutInflater inflater;
        private String type = "";

        KeywordCategoryAdapter(Context context, List<String> list,
                               String type, List<CategoryModel> categories) {
            this.inflater = LayoutInflater.from(context);
            this.keywords = list;
            this.type = type;
            this.categories = categories;
        }

        @Override
        public KeywordCategoryViewHolder onCreateViewHolder(ViewGroup parent,
                                                            int viewType) {
            View view = null;
            if (type.equals("keywords")) {
                view = inflater.inflate(R.layout.list_item_keyword, parent, false);
                return new KeywordCategoryViewHolder(view);
            } else {
                view = inflater.inflate(R.layout.list_item_category, parent, false);
                return new KeywordCategoryViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(KeywordCategoryViewHolder holder, int position) {
            if (type.equals("keywords")) {
                final String keyword = keywords.get(position);
                // Keywords may carry HTML markup, which is shown formatted.
                holder.title.setText(Html.fromHtml(keyword));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Tapping a keyword different from the current text types it in and,
                            // when online, searches right away. Setting the text also runs the
                            // text watcher, which clears the results and schedules its own search
                            // 600 ms later.
                            if (!searchproductedittext.getText().toString().equalsIgnoreCase(keyword)) {
                                searchproductedittext.setText(keyword);
                                CrashReporter.logMessage(TAG + "Keyword-setOnClickListener" + keyword);
                                if (checkNetworkStatus.isConnected()) {
                                    // Moves the cursor to the end of the typed keyword.
                                    searchproductedittext.setSelection(searchproductedittext.getText().length());
                                    clearAPICall();
                                    is_called_sort_products = true;
                                    callProductList();
                                } else {
                                    myToast(getString(R.string.check_internet));
                                }
                            }
                        } catch (Exception e) {
                            is_called_sort_products = false;
                        }
                    }
                });
            } else {
                final CategoryModel category = categories.get(position);
                holder.title.setText(category.getCategory_name());
                holder.arrow.setVisibility(View.VISIBLE);
                // Dividers go between rows: with 3 categories, rows 0 and 1 show one and the last
                // row does not.
                if (categories.size() - 1 > position) {
                    holder.divider.setVisibility(View.VISIBLE);
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Opens the category's product list with its id, name and model, after
                        // logging category analytics.
                        if (checkNetworkStatus.isConnected()) {
                            CrashReporter.logMessage(TAG + "Category-setOnClickListener" + category.getCategory_name());
                            paEventLogger.sendCategoryAnalytics(fragmentActivity.getApplicationContext(), category, null);
                            Intent nextScreen = new Intent(fragmentActivity.getApplicationContext(),
                                    ProductActivity.class);
                            nextScreen.putExtra("ID", category.getCategory_id());
                            nextScreen.putExtra(getString(R.string.title), category.getCategory_name());
                            nextScreen.putExtra(getString(R.string.categorymodel), (Parcelable) category);
                            startActivity(nextScreen);
                        } else {
                            myToast(getString(R.string.check_internet));
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            // The count comes from whichever list the type selects.
            if (type.equals("keywords")) {
                return keywords.size();
            }
            return categories.size();

        }

        public class KeywordCategoryViewHolder extends RecyclerView.ViewHolder {
            TextView title;
            ImageView arrow;
            View divider;

            KeywordCategoryViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.txtListItem);
                arrow = itemView.findViewById(R.id.ic_arrow);
                divider = itemView.findViewById(R.id.list_divder);
            }
        }
    }

    /**
     * Handles add-to-cart taps for the row whose list index is the view's tag. A listener for a
     * new item, from an icon or a button, adds quantity 1 directly for default-title products, and
     * otherwise loads details and opens the variant chooser. The stepper's plus listener carries
     * the current quantity and raises it by one.
     */
    class AddToCartClickListener implements View.OnClickListener {
        /**
         * Holds the product's current cart quantity, set by the quantity stepper.
         */
        private int cartPosition;

        boolean isNewItem;

        public AddToCartClickListener(boolean isNewItem) {
            this.isNewItem = isNewItem;
        }

        public void setCartPosition(int cartPosition) {
            this.cartPosition = cartPosition;
        }

        @Override
        public void onClick(View view) {
            // The tag is the index into searchedProductArrayList that was set when the row was
            // bound.
            final Integer tag = (Integer) view.getTag();
            if (tag != null) {
                if (checkNetworkStatus.isConnected()) {
                    if (searchedProductArrayList != null && searchedProductArrayList.size() > 0) {
                        final ProductModel productModel = searchedProductArrayList.get(tag);
                        CrashReporter.logMessage(TAG + "product_action_LinearLayout-AddToCartClickListener-id-" + productModel.getProduct_id());
                        String productOptionTxt = "";
                        // Builds one 'name : value' line per option of the first variant, for
                        // example '\nSize : M\nColor : Red'.
                        if (productModel.getVariantList() != null && productModel.getVariantList().size() > 0) {
                            Variant variant = productModel.getVariantList().get(0);
                            ArrayList<ProductOptions> varaintOptionList = variant.getOptionList();
                            ArrayList<ProductOptions> productOptionList = productModel.getOptionList();

                            if (varaintOptionList != null && productOptionList != null && varaintOptionList.size() > 0 && productOptionList.size() > 0) {
                                for (int j = 0; j < varaintOptionList.size(); j++) {
                                    productOptionTxt = productOptionTxt + "\n" + productOptionList.get(j).getName() + " : " + varaintOptionList.get(j).getName();
                                }
                            }
                        }


                        String optionTxtFinal = "";
                        // Stepper taps take the default-title path, so they never open the variant
                        // chooser.
                        if (isNewItem) {
                            optionTxtFinal = productOptionTxt;
                        } else {
                            optionTxtFinal = getResources().getString(R.string.default_title_value);
                        }

                        // Options text that contains the default title text adds the first variant
                        // directly. With subscriptions enabled, a single in-stock variant that has
                        // a subscription plan opens the chooser instead.
                        if (optionTxtFinal.contains(getResources().getString(R.string.default_title_value))) {
                            if (isSubscriptionEnabled() && productModel.getVariantList().size() == 1 && !productModel.isOutOfStock && productModel.getVariantList().get(0).getVariantSubscriptionPlanModel() != null) {
                                VariantChooserFragment dialog = new VariantChooserFragment();
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("TAG", productModel);
                                bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStockProducts);
                                dialog.setArguments(bundle);
                                dialog.show(getActivity().getSupportFragmentManager(), dialog.getTag());
                            } else {
                                mProgressDialog.setMessage(getResources().getString(R.string.please_wait));
                                mProgressDialog.show();
                                int actionResourceId = R.string.add;
                                int varQty = 1;
                                boolean isUpdate = false;
                                ShoppingCartItem cartItemTobeUpdated = new ShoppingCartItem();
                                cartItemTobeUpdated.setAvailQuantity(-1);
                                cartItemTobeUpdated.setAvailableForSale(true);
                                if (cartItemTobeUpdated.getSelling_plan_id() == null) {
                                    cartItemTobeUpdated.setSelling_plan_id("");
                                }
                                cartItemTobeUpdated.setProduct(productModel);
                                cartItemTobeUpdated.setQuantity(1);
                                cartItemTobeUpdated.setVariantIndex(0);
                                // The line targets the first variant with quantity 1 and an empty
                                // selling plan.
                                cartItemTobeUpdated.setVariant_id(productModel.getVariantList().get(0).getVariants_Id());
                                Bundle analyticsBundle = new Bundle();

                                analyticsBundle.putString("TAG", getString(R.string.add));
                                // Stepper plus for a product already in the cart: update to one
                                // more, so quantity 2 becomes 3. At 0 it stays an add of 1.
                                if (!isNewItem && cartPosition > 0) {
                                    isUpdate = true;
                                    cartItemTobeUpdated.setQuantity(cartPosition + 1);
                                    varQty = cartPosition + 1;
                                    analyticsBundle.putString("TAG", getString(R.string.tag_update));
                                    analyticsBundle.putInt("ID", cartPosition);
                                    actionResourceId = R.string.tag_update;
                                }

                                analyticsBundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_search));
                                analyticsBundle.putParcelable(getString(R.string.cart_item), cartItemTobeUpdated);
                                analyticsBundle.putInt("product_position", tag);
                                addItemToLocalCartAndDB(cartItemTobeUpdated, actionResourceId, tag, isUpdate, analyticsBundle, varQty);
                            }
                        } else {

                            if (mProgressDialog.isShowing()) {
                                mProgressDialog.dismiss();
                            }
                            // Other products: out of stock shows a toast; otherwise full details
                            // are loaded so the variant chooser has every option.
                            if (productModel.isOutOfStock) {
                                myToast(getString(R.string.no_quantity));
                            } else {
                                ConfigModel configModel = new ConfigModel();
                                configModel.object1 = metafieldNameSpaceList;
                                mainUtility.loadProductDetails(fragmentActivity.getApplicationContext(), productModel, configModel, getString(R.string.tag_analytics_plp), new TaskListener() {
                                    @Override
                                    public void onTaskCompleted(Object response) {
                                        if (customProgressDialog != null && customProgressDialog.isShowing()) {
                                            customProgressDialog.dismiss();
                                        }

                                        if (response != null) {
                                            if (response instanceof ProductModel) {
                                                ProductModel temp_productModel = (ProductModel) response;
                                                temp_productModel.setIsAllDetailsAvailable(true);
                                                if (temp_productModel.getOptionList() != null && temp_productModel.getOptionList().size() > 0) {
                                                    // The detailed model replaces the row's model at the
                                                    // same index before the chooser opens.
                                                    searchedProductArrayList.remove(productModel);
                                                    searchedProductArrayList.add(tag, temp_productModel);

                                                    VariantChooserFragment dialog = new VariantChooserFragment();
                                                    Bundle bundle = new Bundle();
                                                    bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStockProducts);
                                                    bundle.putParcelable("TAG", temp_productModel);
                                                    bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_search));
                                                    dialog.setArguments(bundle);
                                                    dialog.show(fragmentActivity.getSupportFragmentManager(), dialog.getTag());
                                                }
                                            }
                                        }
                                    }

                                    @Override
                                    public void onTaskFailed(Object response) {
                                        if (customProgressDialog != null && customProgressDialog.isShowing()) {
                                            customProgressDialog.dismiss();
                                        }
                                    }
                                });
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
     * Adapter for the results list. In search_v1.1, positions 0 to 2 are the keyword, category and
     * product-title header rows, products follow and the footer comes last. In the grid, products
     * start at position 0 and the footer follows them. Rows bind price, discount, stickers and
     * actions from the app config and preferences.
     */
    public class ProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private int gridSpan = 1;

        private final Context context;
        private Picasso imageLoader;
        private View emptyView;
        /**
         * Heart bitmaps decoded once per adapter; the hover one marks wish-listed products.
         */
        private Bitmap likeIconBitmap = null;
        private Bitmap favoriteBitmap = null;
        /**
         * Row action settings JSON from preferences, read once when the adapter is built.
         */
        private String actionsJson;

        public ProductAdapter(View emptyView, Context context) {
            this.context = context;
            this.emptyView = emptyView;
            this.imageLoader = ImageLoaderProvider.getImageLoader(context);
            this.likeIconBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon);
            this.favoriteBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.like_icon_hover);
            actionsJson = mainSharedPreferences.getString2(getString(R.string.product_actions_search),"");
        }

        /**
         * Footer position comes after every product and leading row: 10 products with tempCount 3
         * give 13. With nothing loaded it is position 0.
         */
        public boolean isFooterPosition(int position) {
            if (searchedProductArrayList != null && searchedProductArrayList.size() > 0) {
                return (position == searchedProductArrayList.size() + tempCount);
            } else {
                return (position == 0);
            }
        }

        @Override
        public int getItemViewType(int position) {
            // Types 1 to 3 are the search_v1.1 header rows, 5 is the footer and 4 is a product.
            if(!TextUtils.isEmpty(searchLayoutID) && searchLayoutID.equalsIgnoreCase("search_v1.1"))
            {
                if(isHeaderType(position))
                {
                    return 1;
                }
                else if(isProductType(position))
                {
                    return 2;
                }
                else if(isFooterType(position))
                {
                    if(!TextUtils.isEmpty(searchLayoutID) && searchLayoutID.equalsIgnoreCase("search_v1.1"))
                        return 3;
                    else
                        return 4;
                }
            }
            if (isFooterPosition(position)) {
                return 5;
            }

            return 4;
        }

        /**
         * Header and footer types reuse views built earlier. Product rows inflate a layout chosen
         * by the search layout, the image view type and the grid style.
         */
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            View view;
            int width = -1;
            int height = -1;
            switch (viewType) {
                case 1:
                    return new SearchViewHolder(view_integrations_keyword);
                case 2:
                    return new CategoryViewHolder(view_integrations_category);
                case 3:
                    return new ItemViewHolder(view_integrations_product_title);
                case 4:
                    if(!TextUtils.isEmpty(searchLayoutID) && searchLayoutID.equalsIgnoreCase("search_v1.1"))
                    {
                        if(imageConfigModel == null) {
                            view = LayoutInflater.from(viewGroup.getContext())
                                    .inflate(R.layout.product_list_item, null, false);
                                }
                        else
                            {
                            switch (imageConfigModel.getImage_view_type()) {
                                case "square":
                                    // List images are square, product_listitem_width on each side.
                                    width = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                    height = width;
                                    view = LayoutInflater.from(viewGroup.getContext())
                                            .inflate(R.layout.product_list_item_1, null, false);

                                    break;
                                case "vertical":
                                    width = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                    height = width * 1;
                                    view = LayoutInflater.from(viewGroup.getContext())
                                            .inflate(R.layout.product_list_item_1, null, false);

                                    break;

                                default:
                                    view = LayoutInflater.from(viewGroup.getContext())
                                            .inflate(R.layout.product_list_item, null, false);

                                    break;
                            }
                        }

                    }
                    else {
                        if(imageConfigModel == null) {
                            view = grid_layout_id.equals("2") ? LayoutInflater.from(viewGroup.getContext())
                                    .inflate(R.layout.product_grid_item_2, null)
                                    : LayoutInflater.from(viewGroup.getContext())
                                    .inflate(R.layout.product_grid_item, null);
                        }
                        else {
                            switch (imageConfigModel.getImage_view_type()) {
                                case "square":
                                    // Square grid image: width is half_width_px and height is the
                                    // width minus 2.5 item margins, so 240 px with an 8 px margin
                                    // gives 220 px.
                                    width = half_width_px;
                                    height = width - (int) (2.5 * getResources().getDimension(R.dimen.item_margin));
                                    view = grid_layout_id.equals("2") ? LayoutInflater.from(viewGroup.getContext())
                                            .inflate(R.layout.product_grid_item_2, null)
                                            : LayoutInflater.from(viewGroup.getContext())
                                            .inflate(R.layout.product_grid_item_1, null);

                                    break;
                                case "vertical":
                                    // A vertical grid image is 1.5 times as tall: (int)(240 × 1.5)
                                    // − 20 = 340 px for the same numbers.
                                    width = half_width_px;
                                    height = (int) (half_width_px * 1.5) - (int) (2.5 * getResources().getDimension(R.dimen.item_margin));
                                    view = grid_layout_id.equals("2") ? LayoutInflater.from(viewGroup.getContext())
                                            .inflate(R.layout.product_grid_item_2, null)
                                            : LayoutInflater.from(viewGroup.getContext())
                                            .inflate(R.layout.product_grid_item_1, null);
                                    break;
                                default:
                                    view = grid_layout_id.equals("2") ? LayoutInflater.from(viewGroup.getContext())
                                            .inflate(R.layout.product_grid_item_2, null)
                                            : LayoutInflater.from(viewGroup.getContext())
                                            .inflate(R.layout.product_grid_item, null);
                                    break;
                            }
                        }
                    }
                    // The holder sizes the product image from these values; -1 leaves the layout's
                    // own size.
                    return new ProductViewHolder(view, width, height);
                case 5:
                    return new FooterViewHolder(emptyView);

            }
            return null;
        }


        public class FooterViewHolder extends RecyclerView.ViewHolder {
            public FooterViewHolder(View itemView) {
                super(itemView);
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder mHolder, int position) {

            // view type 4 is the product item
            if (mHolder.getItemViewType() == 4) {
                try {
                    // In search_v1.1 the position minus tempCount indexes
                    // searchedProductArrayList, so position 5 with tempCount 3 reads product 2.
                    int adapterPosition = position;
                    if (!TextUtils.isEmpty(searchLayoutID) && searchLayoutID.equalsIgnoreCase("search_v1.1")) {
                        adapterPosition = adapterPosition - tempCount;

                    }
                    if (!shouldDisplayGridView)
                        return;

                    final ProductViewHolder listItemHolder = (ProductViewHolder) mHolder;
                    ProductModel product = searchedProductArrayList.get(adapterPosition);

                    boolean showConfigLayout = true;
                    // With a grid layout id set, the product config may turn the row into a promo
                    // banner (object1 without object4) or a shop-the-look card (object4
                    // 'shop_the_look'). An empty layout id skips this check.
                    if (!TextUtils.isEmpty(searchLayoutID) && !searchLayoutID.equalsIgnoreCase("search_v1.1")) {
                        // Initialize product config data...
                        ConfigModel configModel = utility.getProductConfig(fragmentActivity, product);
                        if (configModel.object1 != null) {
                            if (configModel.object4 == null) {
                                showConfigLayout = false;
                                listItemHolder.gridItemLayout.setVisibility(View.GONE);
                                listItemHolder.promoBannerLayout.setVisibility(View.VISIBLE);
                                if (listItemHolder.shopTheLookButton != null) {
                                    listItemHolder.shopTheLookButton.setVisibility(View.GONE);
                                }
                                utility.bindProductImage(SearchProductNewFragment.this.fragmentActivity, configModel, product,
                                        listItemHolder.promoBannerLayout, listItemHolder.promoBannerImage, listItemHolder.promoBannerProgress, half_width_px, imageLoader);

                            } else if (configModel.object4.toString().equalsIgnoreCase("shop_the_look")) {
                                showConfigLayout = false;
                                listItemHolder.gridItemLayout.setVisibility(View.GONE);
                                listItemHolder.shopTheLookLayout.setVisibility(View.VISIBLE);
                                if (listItemHolder.shopTheLookButton != null) {
                                    listItemHolder.shopTheLookButton.setVisibility(View.VISIBLE);
                                }
                                utility.bindProductImageWithGif(SearchProductNewFragment.this.fragmentActivity, configModel, product,
                                        listItemHolder.shopTheLookLayout, listItemHolder.shopTheLookImage, listItemHolder.shopTheLookProgress, half_width_px, imageLoader);

                            }
                        }
                    }
                    if (showConfigLayout) {

                        // Holders are reused, so a normal row resets whichever promo or
                        // shop-the-look state the previous product left.
                        try {

                            if (listItemHolder.shopTheLookButton != null) {
                                listItemHolder.shopTheLookButton.setVisibility(View.VISIBLE);
                            }
                            listItemHolder.gridItemLayout.setVisibility(View.VISIBLE);
                            listItemHolder.shopTheLookLayout.setVisibility(View.GONE);
                            listItemHolder.promoBannerLayout.setVisibility(View.GONE);
                        } catch (Exception ignore) {
                        }

                        //Makes the product image 50% transparent if out of stock
                        if (product.isOutOfStock()) {
                            listItemHolder.productImage.setAlpha(0.5f);
                            listItemHolder.outOfStockText.setVisibility(View.VISIBLE);

                        } else {
                            listItemHolder.productImage.setAlpha(1.0f);
                            listItemHolder.outOfStockText.setVisibility(View.GONE);
                        }
                        if (!TextUtils.isEmpty(product.getTitle())) {
                            listItemHolder.productNameText.setText(Html.fromHtml(product.getTitle()));
                            if (AppConfig.layoutSettings != null) {
                                JSONObject productBasicInfo = AppConfig.layoutSettings.productBasicInfo;
                                if (productBasicInfo != null && productBasicInfo.has("product_title")) {
                                    JSONObject productTitleConfig = productBasicInfo.optJSONObject("product_title");
                                    plobalFunctions.applyTextStyle(listItemHolder.productNameText, productTitleConfig);
                                }
                            }

                        } else {
                            listItemHolder.productNameText.setText("");

                        }
                        plobalFunctions.setProductTitle(product, listItemHolder.productNameText);
                        // Ratings bind only when reviews settings exist; the product id is set as
                        // the tag on the review text.
                        if (reviewsJsonObject != null) {
                            try {
                                listItemHolder.reviewText.setTag(product.getProduct_id());
                                ConfigModel configModel = new ConfigModel();
                                configModel.object3 = listItemHolder.reviewText;
                                configModel.object4 = listItemHolder.reviewRatingBar;
                                mainUtility.applyRatingMetafields(SearchProductNewFragment.this.fragmentActivity.getApplicationContext(), product, reviewsJsonObject, configModel);

                            } catch (Exception exception) {
                                exception.getMessage();
                            }
                        }
                        try {
                            // Labels, image and the strike-through on the original price are set
                            // together; a failure here skips the rest of the row.
                            mainUtility.addPriceDiscountLabels(context, getString(R.string.tag_analytics_search), listItemHolder.additionalLabelLayout, null,
                                    product, grid_layout_id, content_alignment);
                            //Sets the product Image
                            loadImage(imageLoader, listItemHolder.productImage, listItemHolder.imageProgress, product.getImageInfo());
                            //Sets the Strike On MRP
                            listItemHolder.mrpPriceText.setPaintFlags(listItemHolder.mrpPriceText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                            return;
                        }

                        try {
                            // Corner slots are emptied first, because reused holders still hold
                            // the previous product's views.
                            if (listItemHolder.actionBottomLeftLayout != null) {
                                listItemHolder.actionBottomLeftLayout.removeAllViews();
                                listItemHolder.actionBottomRightLayout.removeAllViews();
                                listItemHolder.actionTopRightLayout.removeAllViews();
                                listItemHolder.actionTopLeftLayout.removeAllViews();
                            }

                            //Sets the Sticker Content
                            if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                                Variant variant = product.getVariantList().get(0);
                                try {
                                    // Stickers are placed only in grid style '2', which has the
                                    // sticker slots.
                                    if (grid_layout_id.equals("2")) {
                                        utility.addProductStickers(fragmentActivity, listItemHolder.stickerLayout, variant, product, listItemHolder.productImage, listItemHolder.actionBottomRightLayout, listItemHolder.stickerBottomLeftLayout, listItemHolder.stickerTopLeftLayout, "");
                                    }

                                } catch (Exception e) {
                                    // silently ignore stickers failure
                                }

                                // Prices come from the first variant.
                                float price = variant.getPrice();

                                if (!TextUtils.isEmpty(searchLayoutID) && searchLayoutID.equalsIgnoreCase("search_v1.1")) {
                                    listItemHolder.discountedPriceText.setText(plobalFunctions.formatPrice(String.valueOf(price),"product.price"));

                                } else if (show_product_price) {
                                    if (!TextUtils.isEmpty(search_type)) {
                                        search_type.equals("shopify");
                                    }
                                    listItemHolder.discountedPriceText.setText(plobalFunctions.formatPrice(String.valueOf(price),"product.price"));
                                    if (AppConfig.layoutSettings != null) {
                                        JSONObject productBasicInfo = AppConfig.layoutSettings.productBasicInfo;
                                        if (productBasicInfo != null && productBasicInfo.has("product_price")) {
                                            JSONObject productPriceConfig = productBasicInfo.optJSONObject("product_price");
                                            plobalFunctions.applyPriceStyle(listItemHolder.discountedPriceText, productPriceConfig, variant.getTotal_discount() > 0);
                                        }
                                    }
                                } else {
                                    listItemHolder.discountedPriceText.setVisibility(View.GONE);
                                }

                                // Discounted variant: the price is shown again and the percentage
                                // and original price are added according to the layout.
                                float total_discount = variant.getTotal_discount();
                                if (total_discount > 0) {
                                    // The field is overwritten from the layout config on every
                                    // discounted row; a config without a "show" key keeps its value.
                                    if (AppConfig.layoutSettings.percentageConfigJsonObject != null)
                                        show_product_percentage = AppConfig.layoutSettings.percentageConfigJsonObject.optBoolean("show", show_product_percentage);
                                    if (!TextUtils.isEmpty(searchLayoutID) && searchLayoutID.equalsIgnoreCase("search_v1.1")) {
                                        listItemHolder.discountedPriceText.setText(plobalFunctions.formatPrice(String.valueOf(price),"product.price"));

                                    } else if (show_product_price) {
                                        listItemHolder.discountedPriceText.setText(plobalFunctions.formatPrice(String.valueOf(price),"product.price"));


                                    } else {
                                        listItemHolder.discountedPriceText.setVisibility(View.GONE);
                                    }


                                    // search_v1.1 path: the percentage is shown, and the original
                                    // price is shown when it is positive.
                                    if (show_product_percentage && !TextUtils.isEmpty(searchLayoutID) && searchLayoutID.equalsIgnoreCase("search_v1.1")) {
                                        mainUtility.applyConditionalPriceColor(fragmentActivity, listItemHolder.discountedPriceText, variant, product);

                                        String getDiscountPriceValue = plobalFunctions.formatDiscount(String.valueOf(total_discount));
                                        listItemHolder.discountPercentText.setVisibility(View.VISIBLE);
                                        listItemHolder.discountPercentText.setText(String.format(getString(R.string.msg_percentage_off), getDiscountPriceValue));
                                        float mrp = 0;
                                        mrp = variant.getOriginal_price();
                                        if (mrp > 0) {
                                            mainUtility.applyConditionalPriceColor(fragmentActivity, listItemHolder.discountedPriceText, variant, product);
                                            //show strike on mrp and reset color
                                            listItemHolder.mrpPriceText.setVisibility(View.VISIBLE);
                                            listItemHolder.mrpPriceText.setText(plobalFunctions.formatPrice(String.valueOf(mrp),"product.compare_at_price"));

                                            if (AppConfig.layoutSettings != null) {
                                                JSONObject productBasicInfo = AppConfig.layoutSettings.productBasicInfo;
                                                if (productBasicInfo != null && productBasicInfo.has("original_price")) {
                                                    JSONObject productOriginalPriceConfig = productBasicInfo.optJSONObject("original_price");
                                                    plobalFunctions.applyOriginalPriceStyle(listItemHolder.mrpPriceText, productOriginalPriceConfig);
                                                }
                                            }
                                        } else {
                                            listItemHolder.mrpPriceText.setVisibility(View.GONE);
                                        }

                                    } else {
                                        // Outside grid style '2' the percentage goes in the row's
                                        // own text. In style '2' a badge is inflated into the
                                        // corner named by the grid config's discount_percentage
                                        // position.
                                        if (show_product_percentage && !grid_layout_id.equals("2") && listItemHolder.discountPercentText != null) {
                                            String getDiscountPriceValue = plobalFunctions.formatDiscount(String.valueOf(total_discount));
                                            listItemHolder.discountPercentText.setVisibility(View.VISIBLE);
                                            listItemHolder.discountPercentText.setText(String.format(context.getString(R.string.msg_percentage_off), getDiscountPriceValue));
                                        } else if (grid_layout_id.equals("2") && show_product_percentage
                                                && AppConfig.layoutSettings.gridConfigJsonObject.has("discount_percentage")) {
                                            JSONObject position_json = AppConfig.layoutSettings.gridConfigJsonObject.getJSONObject("discount_percentage");
                                            if (position_json.has("position")) {
                                                View disount_view_main = LayoutInflater.from(context).inflate(R.layout.discount_textview, null);
                                                TextView discountTextView = (TextView) disount_view_main.findViewById(R.id.txt_discount_percent);

                                                // Dynamic product discount color
                                                if (AppConfig.layoutSettings != null) {
                                                    JSONObject productBasicInfo = AppConfig.layoutSettings.productBasicInfo;
                                                    if (productBasicInfo != null && productBasicInfo.has("product_discount")) {
                                                        JSONObject productDiscountConfig = productBasicInfo.optJSONObject("product_discount");
                                                        if (productDiscountConfig != null) {
                                                            GradientDrawable gradientDrawableCollection = (GradientDrawable) ContextCompat.getDrawable(context, R.drawable.bg_discount_percentage);
                                                            plobalFunctions.applyDiscountBackground(discountTextView, gradientDrawableCollection, productDiscountConfig);
                                                        }
                                                    }
                                                }

                                                String getDiscountPriceValue = plobalFunctions.formatDiscount(String.valueOf(total_discount));
                                                discountTextView.setText(String.format(context.getString(R.string.msg_percentage_off), getDiscountPriceValue));
                                                String discountPosition = position_json.getString("position");
                                                switch (discountPosition) {
                                                    case "top-left":
                                                        if (listItemHolder.actionTopLeftLayout != null) {
                                                            listItemHolder.actionTopLeftLayout.addView(disount_view_main);
                                                        }
                                                        break;
                                                    case "top-right":
                                                        if (listItemHolder.actionTopRightLayout != null) {
                                                            listItemHolder.actionTopRightLayout.addView(disount_view_main);
                                                        }
                                                        break;
                                                    case "bottom-left":
                                                        if (listItemHolder.actionBottomLeftLayout != null) {
                                                            listItemHolder.actionBottomLeftLayout.addView(disount_view_main);
                                                        }
                                                        break;
                                                    case "bottom-right":
                                                        if (listItemHolder.actionBottomRightLayout != null) {
                                                            listItemHolder.actionBottomRightLayout.addView(disount_view_main);
                                                        }
                                                        break;
                                                }
                                            }
                                        }
                                        float mrp = 0;
                                        mrp = variant.getOriginal_price();
                                        // The original price is shown struck through only when
                                        // enabled and positive.
                                        if (show_product_original_price && mrp > 0) {
                                            mainUtility.applyConditionalPriceColor(fragmentActivity, listItemHolder.discountedPriceText, variant, product);
                                            //show strike on mrp and reset color
                                            listItemHolder.mrpPriceText.setVisibility(View.VISIBLE);
                                            listItemHolder.mrpPriceText.setText(plobalFunctions.formatPrice(String.valueOf(mrp),"product.compare_at_price"));


                                        } else {
                                            listItemHolder.mrpPriceText.setVisibility(View.GONE);
                                        }

                                    }


                                } else {
                                    // No discount: the original price is hidden and the percentage
                                    // set to INVISIBLE, so the row keeps its height.
                                    listItemHolder.mrpPriceText.setVisibility(View.GONE);

                                    if (listItemHolder.discountPercentText != null) {
                                        listItemHolder.discountPercentText.setVisibility(View.INVISIBLE);
                                    }

                                }
                            }

                            // Action buttons are built only outside search_v1.1, from the actions
                            // JSON.
                            if (TextUtils.isEmpty(searchLayoutID) || !searchLayoutID.equalsIgnoreCase("search_v1.1")) {
                                try {
                                    listItemHolder.actionLayout.removeAllViews();
                                    if (!TextUtils.isEmpty(actionsJson)) {
                                        boolean isGrid = grid_layout_id.equals("2");

                                        JSONArray actionArray = new JSONArray(actionsJson);
                                        LayoutInflater actionInflater = getLayoutInflater();
                                        for (int i = 0; i < actionArray.length(); i++) {
                                            JSONObject actionObject = actionArray.getJSONObject(i);
                                            String action = actionObject.getString("type");
                                            String action_id = actionObject.getString("layout_id");
                                            // layout_id '1' actions are icons: favourite, share or
                                            // add to cart. Other types are not added.
                                            if (action_id.equals("1")) {
                                                boolean shouldAddAction = true;

                                                View actionView = actionInflater.inflate(R.layout.product_action_item, null);


                                                if (isGrid) {
                                                    actionView = actionInflater.inflate(R.layout.product_action_item_2, null);
                                                }
                                                ImageView actionImageView = (ImageView) actionView.findViewById(R.id.product_action_item_imgView);

                                                if (action.equals(getString(R.string.product_action_fav))) {
                                                    // Heart state is read when the row binds, and the
                                                    // tap's toast uses this same value.
                                                    final int wishIndex = appDataHandler.findWishListIndex(product);
                                                    Objects.requireNonNull(appDataHandler);
                                                    if (wishIndex != -1) {
                                                        if (favoriteBitmap != null)
                                                            actionImageView.setImageBitmap(favoriteBitmap);
                                                        else
                                                            actionImageView.setImageResource(R.drawable.fav);
                                                    } else {
                                                        if (likeIconBitmap != null) {
                                                            actionImageView.setImageBitmap(likeIconBitmap);
                                                        } else {
                                                            actionImageView.setImageResource(R.drawable.fav);
                                                        }
                                                    }

                                                    actionView.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            // With the wish list enabled, guests go to login
                                                            // (request 900) and signed-in users send request 10.
                                                            // With it disabled, the request is sent without a
                                                            // login check.
                                                            if (AppConfig.ApplicationData.WISHLIST_ENABLE) {
                                                                if (checkNetworkStatus.isConnected()) {
                                                                    if (!Utility.getInstance(context).IsUserLoggedIn() || SDKUtility.getCustomer() == null) {
                                                                        //Move to login page only while guest login is enabled
                                                                        Intent iNext = new Intent(getActivity(), LoginActivity.class);
                                                                        iNext.putExtra("is_guest_login", false);
                                                                        iNext.putExtra("isFromPlaceOrder", true);
                                                                        iNext.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_pdp));
                                                                        startActivityForResult(iNext, 900);
                                                                        getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                                                                    } else {
                                                                        if (wishIndex != -1) {
                                                                            myToast(getResources().getString(R.string.remove_from_wishlist));
                                                                        } else {
                                                                            myToast(getResources().getString(R.string.adding_to_wishlist));
                                                                        }
                                                                        Bundle bundle = new Bundle();
                                                                        bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_search));
                                                                        bundle.putString("TAG", getString(R.string.add));
                                                                        bundle.putParcelable(getString(R.string.wish_list), product);
                                                                        try {
                                                                            if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                                                                                bundle.putString("VARIANT", product.getVariantList().get(0).getVariants_Id());
                                                                            }
                                                                        } catch (Exception e) {
                                                                        }

                                                                        // The reply arrives as code 10 in ResponseHandler
                                                                        // and rebinds the rows on success.
                                                                        sendRequest(10, bundle);
                                                                    }
                                                                } else {
                                                                    myToast(getString(R.string.internet_unavailble));
                                                                }
                                                            } else {
                                                                CrashReporter.logMessage(TAG + "product_action_LinearLayout-WishListClickListener-id-" + product.getProduct_id());
                                                                final int tempWishIndex = appDataHandler.findWishListIndex(product);
                                                                Objects.requireNonNull(appDataHandler);
                                                                if (tempWishIndex != -1) {
                                                                    myToast(getResources().getString(R.string.remove_from_wishlist));
                                                                } else {
                                                                    myToast(getResources().getString(R.string.adding_to_wishlist));
                                                                }

                                                                Bundle bundle = new Bundle();
                                                                bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_search));
                                                                bundle.putString("TAG", getString(R.string.add));
                                                                bundle.putParcelable(getString(R.string.wish_list), product);
                                                                try {
                                                                    if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                                                                        bundle.putString("VARIANT", product.getVariantList().get(0).getVariants_Id());
                                                                    }
                                                                } catch (Exception e) {
                                                                }
                                                                sendRequest(10, bundle);
                                                            }
                                                        }
                                                    });
                                                } else if (action.equals(getString(R.string.product_action_share))) {
                                                    actionImageView.setImageResource(R.drawable.share);
                                                    actionView.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            CrashReporter.logMessage(TAG + "product_action_LinearLayout-ShareProductClickListener-id-" + product.getProduct_id());
                                                            // The shared text uses the translated title when a
                                                            // language is selected and one exists.
                                                            String productName = product.getTitle();
                                                            //if language code is set, get the translated title of the product
                                                            if (plobalFunctions.hasSelectedLanguage() && !TextUtils.isEmpty(product.product_selected_lang_title))
                                                                productName = product.product_selected_lang_title;

                                                            Spanned productTitle = TextUtils.isEmpty(productName) ? Html.fromHtml(" ") :
                                                                    Html.fromHtml(productName);
                                                            String sharedURL;

                                                            // With deep linking enabled the message links to the
                                                            // in-app product path; otherwise it uses the
                                                            // product's web URL.
                                                            if (AppConfig.appInfo != null && AppConfig.appInfo.is_deep_linking_enable()) {

                                                                sharedURL = String.format(getString(R.string.product_share_message1), getString(R.string.app_name), productTitle)
                                                                        + getString(R.string.nextline) + getString(R.string.nextline) + getString(R.string.nextline) + getString(R.string.nextline)
                                                                        + getString(R.string.deep_link_host)
                                                                        + getString(R.string.deep_link_product_suburl)
                                                                        + product.getProduct_id();
                                                            } else {
                                                                sharedURL = String.format(getString(R.string.product_share_message1), getString(R.string.app_name), productTitle)
                                                                        + getString(R.string.nextline) + getString(R.string.nextline) + getString(R.string.nextline) + getString(R.string.nextline)
                                                                        + product.getProductURL();
                                                            }
                                                            Intent sendIntent = new Intent();
                                                            sendIntent.setAction(Intent.ACTION_SEND);
                                                            sendIntent.setType("text/plain");
                                                            sendIntent.putExtra(Intent.EXTRA_TEXT, sharedURL);
                                                            startActivity(Intent.createChooser(sendIntent, "Sharing " + productTitle + " via " + getString(R.string.app_name)));

                                                            //PA Analytics Product sharing
                                                            paEventLogger.logProductShareAnalytics(fragmentActivity, product, getString(R.string.tag_analytics_search));
                                                        }

                                                    });

                                                } else if (action.equals(getString(R.string.product_action_addtocart))) {

                                                    actionImageView.setImageResource(R.drawable.add_to_cart_icon_listing);

                                                    AddToCartClickListener addToCartClickListener = new AddToCartClickListener(true);
                                                    actionView.setOnClickListener(addToCartClickListener);
                                                } else {
                                                    shouldAddAction = false;
                                                }

                                                // The last action hides its divider.
                                                if (actionArray.length() - 1 == i) {
                                                    TextView v_divider = (TextView) actionView.findViewById(R.id.product_action_item_divider);
                                                    v_divider.setVisibility(View.GONE);
                                                }


                                                // The row's list index travels with the action view
                                                // for AddToCartClickListener.
                                                actionView.setTag(adapterPosition);
                                                if (shouldAddAction) {
                                                    // In list rows the icon is appended to the action
                                                    // row. In grid style '2' it is sized small and
                                                    // placed in the corner named by its position, and an
                                                    // unknown position adds nothing.
                                                    if (!isGrid) {
                                                        listItemHolder.actionLayout.addView(actionView);
                                                    } else {
                                                        TextView v_divider = (TextView) actionView.findViewById(R.id.product_action_item_divider);
                                                        v_divider.setVisibility(View.GONE);

                                                        int smallerDimentions = (int) getResources().getDimension(R.dimen.wish_icon_small_size);
                                                        int newDimentions = (int) getResources().getDimension(R.dimen.wish_icon_small_size);

                                                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                                                smallerDimentions, newDimentions
                                                        );

                                                        int top_margin_3 = (int) getResources().getDimension(R.dimen.top_margin_3);
                                                        int bottom_margin_3 = (int) getResources().getDimension(R.dimen.top_margin_3);
                                                        int right_margin_3 = (int) getResources().getDimension(R.dimen.top_margin_3);
                                                        int left_margin_3 = (int) getResources().getDimension(R.dimen.top_margin_3);

                                                        layoutParams.setMargins(top_margin_3, bottom_margin_3, right_margin_3, left_margin_3);

                                                        actionImageView.setLayoutParams(layoutParams);

                                                        if (actionObject.has("position")) {

                                                            String actionPosition = actionObject.getString("position");
                                                            switch (actionPosition) {
                                                                case "top-left":
                                                                    if (listItemHolder.actionTopLeftLayout != null) {
                                                                        listItemHolder.actionTopLeftLayout.addView(actionView);
                                                                    }
                                                                    break;
                                                                case "top-right":
                                                                    if (listItemHolder.actionTopRightLayout != null) {
                                                                        listItemHolder.actionTopRightLayout.addView(actionView);
                                                                    }
                                                                    break;
                                                                case "bottom-left":
                                                                    if (listItemHolder.actionBottomLeftLayout != null) {
                                                                        listItemHolder.actionBottomLeftLayout.addView(actionView);
                                                                    }
                                                                    break;
                                                                case "bottom-right":
                                                                    if (listItemHolder.actionBottomRightLayout != null) {
                                                                        listItemHolder.actionBottomRightLayout.addView(actionView);
                                                                    }
                                                                    break;
                                                            }
                                                        }

                                                    }
                                                }
                                            } else {
                                                // Any other layout_id empties the action row and
                                                // lays it out left to right, so it replaces actions
                                                // added earlier in the loop.
                                                listItemHolder.actionLayout.removeAllViews();
                                                listItemHolder.actionLayout.setLayoutDirection(LinearLayout.LAYOUT_DIRECTION_LTR);
                                                if (action_id.equals("2")) {   // 2 for cart layout
                                                    // The stepper shows the product's cart quantity; the
                                                    // plus listener carries that quantity and adds one.
                                                    int total_quantity = CartItemUtils.getCartQuantity(localCart, product, 0);
                                                    final View actionViewAddToCart = actionInflater.inflate(R.layout.product_action_grid_addtocart_layout_2, null);
                                                    ImageView plusTextView = (ImageView) actionViewAddToCart.findViewById(R.id.product_item_addtocart_plus);
                                                    ImageView minusTextView = (ImageView) actionViewAddToCart.findViewById(R.id.product_item_addtocart_minus);
                                                    TextView quantity = (TextView) actionViewAddToCart.findViewById(R.id.product_item_addtocart_total_quantity);
                                                    plusTextView.setTag(adapterPosition);
                                                    minusTextView.setTag(adapterPosition);
                                                    quantity.setText(String.valueOf(total_quantity));


                                                    AddToCartClickListener addToCartClickListener = new AddToCartClickListener(false);
                                                    plusTextView.setOnClickListener(addToCartClickListener);
                                                    addToCartClickListener.setCartPosition(total_quantity);
                                                    final int finalTotal_quantity = total_quantity;
                                                    final Integer positionCopy = adapterPosition;
                                                    quantity.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            try {
                                                                final Dialog qty_dialog = new Dialog(context);

                                                                qty_dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

                                                                qty_dialog.setContentView(R.layout.dialog_edit_qty);

                                                                qty_dialog.setCancelable(true);

                                                                final EditText qty = (EditText) qty_dialog.findViewById(R.id.editText_qty);
                                                                TextView qty_dialog_button_submit = (TextView) qty_dialog.findViewById(R.id.qty_dialog_button_submit);

                                                                qty_dialog.show();
                                                                qty.setText(quantity.getText().toString());

                                                                qty_dialog_button_submit.setOnClickListener(new View.OnClickListener() {
                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        // The dialog submits only a non-empty quantity, and
                                                                        // only when online.
                                                                        if (!TextUtils.isEmpty(qty.getText().toString()) && positionCopy != null) {

                                                                            if (checkNetworkStatus.isConnected()) {

                                                                                int prodQuantity = Integer.parseInt(qty.getText().toString());
                                                                                qty_dialog.dismiss();
                                                                                if (searchedProductArrayList != null && searchedProductArrayList.size() > 0) {
                                                                                    ProductModel selectedProduct = searchedProductArrayList.get(positionCopy);
                                                                                    // below is for local cart currently

                                                                                    ShoppingCartItem localCartShpfyBuyItem = new ShoppingCartItem();
                                                                                    localCartShpfyBuyItem.setProduct(selectedProduct);
                                                                                    localCartShpfyBuyItem.setQuantity(prodQuantity);
                                                                                    localCartShpfyBuyItem.setAvailableForSale(true);
                                                                                    localCartShpfyBuyItem.setAvailQuantity(-1);
                                                                                    localCartShpfyBuyItem.setSelling_plan_id("");
                                                                                    localCartShpfyBuyItem.setVariantIndex(0);
                                                                                    localCartShpfyBuyItem.setVariant_id(selectedProduct.getVariantList().get(0).getVariants_Id());
                                                                                    Bundle bundle = new Bundle();
                                                                                    boolean isAlreadyInCart = false;
                                                                                    int tag_id = R.string.add;
                                                                                    String proLookup = CartItemUtils.buildCartItemKey(
                                                                                            localCartShpfyBuyItem.getVariant_id(),
                                                                                            localCartShpfyBuyItem.getCustomAttributes(),
                                                                                            localCartShpfyBuyItem.getProduct(),
                                                                                            localCartShpfyBuyItem.getSelling_plan_id(),
                                                                                            mainSharedPreferences.getString2("excluded_attributes", null));
                                                                                    // The lookup key combines variant, attributes,
                                                                                    // product, selling plan and excluded attributes, the
                                                                                    // same parts the cart uses to identify a line.
                                                                                    int indexOfItemInCart1 = CartItemUtils.findCartIndex(
                                                                                            localCart, proLookup);
                                                                                    Objects.requireNonNull(appDataHandler);
                                                                                    // Not found by key: an add, or an update when the
                                                                                    // row showed a quantity above zero.
                                                                                    if (indexOfItemInCart1 == -1) {
                                                                                        if (finalTotal_quantity > 0) { // already in cart
                                                                                            localCartShpfyBuyItem.setQuantity(prodQuantity);
                                                                                            bundle.putString("TAG", getString(R.string.tag_update));
                                                                                            bundle.putInt("ID", finalTotal_quantity);
                                                                                            isAlreadyInCart = true;
                                                                                            tag_id = R.string.tag_update;
                                                                                        } else {
                                                                                            bundle.putString("TAG", getString(R.string.add));
                                                                                        }
                                                                                        bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
                                                                                        bundle.putParcelable(getString(R.string.cart_item), localCartShpfyBuyItem);
                                                                                        bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                                                                        bundle.putInt("product_position", positionCopy);

                                                                                    } else {
                                                                                        // Already in cart: update or delete
                                                                                        if (prodQuantity > 0) {
                                                                                            localCartShpfyBuyItem.setQuantity(prodQuantity);
                                                                                            bundle.putString("TAG", getString(R.string.tag_update));
                                                                                            tag_id = R.string.tag_update;
                                                                                        } else {
                                                                                            bundle.putString("TAG", getString(R.string.delete));
                                                                                            localCartShpfyBuyItem.setQuantity(prodQuantity);
                                                                                            tag_id = R.string.delete;
                                                                                        }
                                                                                        // ID carries the quantity the row showed before the
                                                                                        // change.
                                                                                        bundle.putInt("ID", finalTotal_quantity);

                                                                                        isAlreadyInCart = true;
                                                                                        bundle.putBoolean("send_order_details", true);
                                                                                        bundle.putInt("product_position", positionCopy);
                                                                                        bundle.putParcelable(getString(R.string.cart_item), localCartShpfyBuyItem);
                                                                                    }

                                                                                    // The typed quantity is written to the local cart,
                                                                                    // then to the cart service.
                                                                                    addItemToLocalCartAndDB(localCartShpfyBuyItem, tag_id, positionCopy,
                                                                                            isAlreadyInCart, bundle, prodQuantity);

                                                                                }


                                                                            } else {
                                                                                myToast(getResources().getString(R.string.internet_unavailble));

                                                                            }

                                                                        } else {
                                                                            myToast(getString(R.string.cart_edit_quantity_empty));

                                                                        }


                                                                    }

                                                                });
                                                            } catch (Exception e) {
                                                                String val = e.getMessage();
                                                            }
                                                        }
                                                    });
                                                    minusTextView.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            try {
                                                                CrashReporter.logMessage(TAG + "product_action_LinearLayout-removeCartLayout");
                                                                final TextView qty = quantity;
                                                                // Minus does nothing at 0; otherwise it lowers the
                                                                // quantity by one, so 3 becomes an update to 2 and 1
                                                                // becomes a delete.
                                                                if (!qty.getText().toString().equals("0")) {
                                                                    Integer position = (Integer) v.getTag();
                                                                    if (position != null) {
                                                                        if (checkNetworkStatus.isConnected()) {
                                                                            int a = Integer.parseInt(qty.getText().toString());
                                                                            int prodQuantity = a - 1;
                                                                            if (searchedProductArrayList != null && searchedProductArrayList.size() > 0) {
                                                                                final ProductModel product = searchedProductArrayList.get(position);
                                                                                mProgressDialog.setMessage(getResources().getString(R.string.please_wait));
                                                                                mProgressDialog.show();
                                                                                ShoppingCartItem localCartShpfyBuyItem = new ShoppingCartItem();
                                                                                localCartShpfyBuyItem.setProduct(product);
                                                                                localCartShpfyBuyItem.setQuantity(prodQuantity);
                                                                                localCartShpfyBuyItem.setAvailQuantity(-1);
                                                                                localCartShpfyBuyItem.setAvailableForSale(true);
                                                                                if (localCartShpfyBuyItem.getSelling_plan_id() == null) {
                                                                                    localCartShpfyBuyItem.setSelling_plan_id("");
                                                                                }
                                                                                localCartShpfyBuyItem.setVariantIndex(0);
                                                                                localCartShpfyBuyItem.setVariant_id(product.getVariantList().get(0).getVariants_Id());
                                                                                Bundle bundle = new Bundle();
                                                                                int tag_id = R.string.tag_update;
                                                                                if (prodQuantity > 0) {
                                                                                    bundle.putString("TAG", getString(R.string.tag_update));
                                                                                    bundle.putInt("ID", a);
                                                                                } else {
                                                                                    bundle.putString("TAG", getString(R.string.delete));
                                                                                    localCartShpfyBuyItem.setQuantity(prodQuantity);
                                                                                    tag_id = R.string.delete;
                                                                                }
                                                                                bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_search));

                                                                                bundle.putParcelable(getString(R.string.cart_item), localCartShpfyBuyItem);
                                                                                bundle.putInt("product_position", position);
                                                                                addItemToLocalCartAndDB(localCartShpfyBuyItem, tag_id, position,
                                                                                        true, bundle, prodQuantity);

                                                                            }

                                                                        } else {
                                                                            myToast(getResources().getString(R.string.internet_unavailble));

                                                                        }

                                                                    }

                                                                }
                                                            } catch (Exception e) {
                                                                String val = e.getMessage();
                                                            }
                                                        }
                                                    });
                                                    listItemHolder.actionLayout.addView(actionViewAddToCart);


                                                } else {
                                                    // Add-to-cart button, coloured from the action's
                                                    // theme bg_color and title_color when one is given.
                                                    final View actionViewAddToCart = actionInflater.inflate(R.layout.product_action_grid_addtocart_button_layout, null);
                                                    if (actionObject.has("theme")) {
                                                        JSONObject themeConfig = actionObject.getJSONObject("theme");
                                                        RelativeLayout addtocartLayoutMain = (RelativeLayout) actionViewAddToCart.findViewById(R.id.product_item_main_relative_layout);

                                                        TextView addToCartTextView = (TextView) actionViewAddToCart.findViewById(R.id.product_item_addtocart_textView);
                                                        addtocartLayoutMain.setBackgroundColor(Color.parseColor(themeConfig.getString("bg_color")));
                                                        addToCartTextView.setTextColor(Color.parseColor((themeConfig.getString("title_color"))));
                                                    }
                                                    actionViewAddToCart.setTag(adapterPosition);
                                                    AddToCartClickListener addToCartClickListener = new AddToCartClickListener(true);
                                                    actionViewAddToCart.setOnClickListener(addToCartClickListener);
                                                    listItemHolder.actionLayout.addView(actionViewAddToCart);
                                                }
                                            }

                                        }

                                    }
                                } catch (Exception e) {
                                    try {
                                        e.printStackTrace();
                                    } catch (Exception ex) {

                                    }
                                }
                            }
                        } catch (Exception e) {
                            // a failure while binding prices also skips the action buttons
                        }

                        try {
                            // Tapping a row opens product details with the product and its first
                            // variant id, scaling up from the tapped view.
                            listItemHolder.rootView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {


                                    CrashReporter.logMessage(TAG + "listItemHolder-setOnClickListener-id-" + product.getProduct_id());

                                    Intent intent = new Intent(context,
                                            ProductDetailsActivity.class);

                                    intent.putExtra("TAG", (Parcelable) product);
                                    intent.putExtra("ID", product.getVariantList().get(0).getVariants_Id());
                                    ActivityOptions options = ActivityOptions.makeScaleUpAnimation(v, 0, 0
                                            , v.getWidth(), v.getHeight());
                                    context.startActivity(intent, options.toBundle());

                                }
                            });

                            // The holder records its list index and is stored as the root view's
                            // tag.
                            listItemHolder.itemPosition = adapterPosition;
                            listItemHolder.rootView.setTag(listItemHolder);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }


        @Override
        public int getItemCount() {
            // Products, plus leading rows, plus the footer: 10 products with tempCount 3 give 14
            // rows, and an empty list gives tempCount + 1.
            return searchedProductArrayList != null &&
                    searchedProductArrayList.size() > 0 ?
                    searchedProductArrayList.size()+1+tempCount : tempCount+1;
        }

        /**
         * Position checks for the search_v1.1 header rows: 0 keyword, 1 category, 2 product title.
         */
        public boolean isHeaderType(int type) {
            return type == 0;
        }

        public boolean isProductType(int type) {
            return type == 1;
        }

        public boolean isFooterType(int type) {
            return type == 2;
        }

        /**
         * Holds the views of one product item.
         */
        public class ProductViewHolder extends RecyclerView.ViewHolder {
            int itemPosition;
            View rootView;
            TextView mrpPriceText;
            TextView discountedPriceText;
            TextView productNameText;
            TextView discountPercentText;
            Button addToCartButton;
            ImageView videoPlayIcon,shareIcon;
            ImageView productImage;
            ImageView shopTheLookImage, promoBannerImage;
            DotProgressBar shopTheLookProgress, promoBannerProgress;
            RelativeLayout shopTheLookLayout, promoBannerLayout;
            LinearLayout gridItemLayout;
            LinearLayout actionTopLeftLayout, actionTopRightLayout,
                    actionBottomLeftLayout, actionBottomRightLayout,
                    stickerBottomLeftLayout, stickerBottomRightLayout, stickerTopLeftLayout;
            DotProgressBar imageProgress;
            TextView outOfStockText;
            LinearLayout actionLayout,reviewRatingLayout;
            LinearLayout stickerLayout;
            ImageView stickerImage;
            TextView stickerTitleText;
            DotProgressBar stickerProgress;
            TextView shopTheLookButton;
            TextView reviewText;
            RatingBar reviewRatingBar;
            LinearLayout additionalLabelLayout;

            /**
             * Finds the row's views. List layouts use the list ids and hide the row's button. Grid
             * layouts also find the promo and shop-the-look views and, for style '2', the corner
             * slots and alignment. A productImageSize or cardHeight of -1 leaves that size
             * unchanged.
             */
            public ProductViewHolder(View v, int productImageSize, int cardHeight) {
                super(v);
                rootView = v;

                discountedPriceText = (TextView) v.findViewById(R.id.txt_price_discounted);
                mrpPriceText = (TextView) v.findViewById(R.id.txt_price_mrp);
                reviewRatingLayout=v.findViewById(R.id.product_review_ratingbar_LinearLayout);
                additionalLabelLayout=(LinearLayout)v.findViewById(R.id.layout_addtional_lable);
                if (!TextUtils.isEmpty(searchLayoutID) && searchLayoutID.equalsIgnoreCase("search_v1.1")) {
                    addToCartButton = (Button) v.findViewById(R.id.btn_add_to_cart);
                    addToCartButton.setVisibility(View.GONE);
                    productNameText = (TextView) v.findViewById(R.id.txtView_product_name);
                    productImage = (ImageView) v.findViewById(R.id.imgView_product_image);
                }else {

                    productNameText = (TextView) v.findViewById(R.id.txt_product_title);
                    productImage = (ImageView) v.findViewById(R.id.imageview_product);
                    shopTheLookLayout = (RelativeLayout) v.findViewById(R.id.product_grid_item_shop_the_look_LinearLayout);
                    promoBannerLayout = (RelativeLayout) v.findViewById(R.id.product_grid_item_promo_banner_LinearLayout);
                    shopTheLookButton = (TextView) v.findViewById(R.id.btn_shopthelook);
                    promoBannerImage = (ImageView) v.findViewById(R.id.imageview_product_promo_banner);
                    shopTheLookImage = (ImageView) v.findViewById(R.id.imageview_product_shop_the_look);
                    promoBannerProgress = (DotProgressBar) v.findViewById(R.id.product_grid_item_image_promo_banner_progressBar);
                    shopTheLookProgress = (DotProgressBar) v.findViewById(R.id.product_grid_item_image_shop_the_look_progressBar);
                    gridItemLayout = (LinearLayout) v.findViewById(R.id.product_grid_item_LinearLayout);
                    if (grid_layout_id.equals("2")) {
                        actionTopLeftLayout = (LinearLayout) v.findViewById(R.id.product_action_top_left_linearLayout);
                        actionTopRightLayout = (LinearLayout) v.findViewById(R.id.product_action_top_right_linearLayout);
                        actionBottomLeftLayout = (LinearLayout) v.findViewById(R.id.product_action_bottom_left_linearLayout);
                        actionBottomRightLayout = (LinearLayout) v.findViewById(R.id.product_action_bottom_right_linearLayout);
                        stickerBottomLeftLayout = (LinearLayout) v.findViewById(R.id.product_sticker_bottom_left_linearLayout);
                        stickerBottomRightLayout = (LinearLayout) v.findViewById(R.id.product_sticker_bottom_right_linearLayout);
                        stickerTopLeftLayout = (LinearLayout) v.findViewById(R.id.product_stciker_top_left_linearLayout);
                        FlowLayout priceFlowLayout=(FlowLayout)v.findViewById(R.id.flow_layout_price);

                        // Any alignment other than 'center' left-aligns the title, the price and
                        // the extra labels.
                        if (!content_alignment.equals("center")) {
                            LinearLayout productTitleLayout=(LinearLayout)v.findViewById(R.id.linear_layout_product_title);
                            LinearLayout priceLayout=(LinearLayout)v.findViewById(R.id.linear_layout_price);
                            productTitleLayout.setGravity(Gravity.START);
                            priceLayout.setGravity(Gravity.START);
                            priceLayout.setOrientation(LinearLayout.HORIZONTAL);
                            priceFlowLayout.setGravity(Gravity.START);
                            FlowLayout.LayoutParams params=(FlowLayout.LayoutParams)mrpPriceText.getLayoutParams();
                            mrpPriceText.setLayoutParams(params);
                            if(additionalLabelLayout!=null) {
                                LinearLayout.LayoutParams linearLayoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                additionalLabelLayout.setLayoutParams(linearLayoutParams);
                                additionalLabelLayout.setGravity(Gravity.START);
                            }
                        }else {
                            priceFlowLayout.setGravity(Gravity.CENTER);
                        }

                        CardView cardView=(CardView) v.findViewById(R.id.product_grid_item_cardview);
                        RelativeLayout.LayoutParams cardLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                                RelativeLayout.LayoutParams.WRAP_CONTENT);
                        cardLayout.setMargins((int) getResources().getDimension(R.dimen.top_margin_1), (int) getResources().getDimension(R.dimen.top_margin_1),
                                (int) getResources().getDimension(R.dimen.top_margin_1), (int) getResources().getDimension(R.dimen.top_margin_1));
                        cardView.setLayoutParams(cardLayout);
                        reviewRatingLayout.setGravity(Gravity.CENTER_HORIZONTAL);

                    }

                    // cardHeight sizes the alternate cards; the promo banner adds top_margin_80 to
                    // its image and top_margin_60 to its layout.
                    if (cardHeight != -1) {
                        shopTheLookImage.getLayoutParams().height = cardHeight;
                        shopTheLookProgress.getLayoutParams().height = cardHeight;
                        promoBannerImage.getLayoutParams().height = cardHeight +
                                (int) getResources().getDimension(R.dimen.top_margin_80);
                        promoBannerLayout.getLayoutParams().height = cardHeight +
                                (int) getResources().getDimension(R.dimen.top_margin_60);
                    }
                }

                if (productImageSize != -1) {
                    productImage.getLayoutParams().width = productImageSize;
                    productImage.getLayoutParams().height = cardHeight;

                }

                imageProgress = (DotProgressBar) v.findViewById(R.id.product_grid_item_image_progressBar);
                outOfStockText = (TextView) v.findViewById(R.id.out_of_stock);
                actionLayout = (LinearLayout) v.findViewById(R.id.product_action_linearLayout);
                shareIcon = (ImageView) v.findViewById(R.id.imageview_share_icon);
                videoPlayIcon = (ImageView) v.findViewById(R.id.imageView_video_play);

                discountPercentText = (TextView) v.findViewById(R.id.txt_discount_percent);
                // The image progress is set up against the product image as soon as the holder is
                // made.
                ProductUtils.INSTANCE.showProgressBar(fragmentActivity, productImage, imageProgress);
                stickerLayout=(LinearLayout)v.findViewById(R.id.layout_sticker);
                stickerImage=(ImageView)v.findViewById(R.id.pdp_image_sticker);
                stickerTitleText=(TextView)v.findViewById(R.id.txt_sticker_title);
                stickerProgress=(DotProgressBar)v.findViewById(R.id.progressbar_pdp_image_sticker);
                reviewText = (TextView) v.findViewById(R.id.product_review_TextView);
                reviewRatingBar = (RatingBar) v.findViewById(R.id.product_review_ratingbar);

            }

        }

        public ProductAdapter(Context applicationContext, int gridSpan) {
            this.context = applicationContext;
            this.gridSpan = gridSpan;
        }
    }

    /**
     * Wraps the shared category header view as row type 2 of the search_v1.1 list.
     */
    public class CategoryViewHolder extends RecyclerView.ViewHolder {
        public CategoryViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * ViewHolder for product item view in RecyclerView
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {

        public ProductViewHolder(View itemView) {
            super(itemView);

        }
    }
}
