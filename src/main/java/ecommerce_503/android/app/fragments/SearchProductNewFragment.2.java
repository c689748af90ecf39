package ecommerce_503.android.app.fragments;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import ecommerce.privaza.shopify.common.CartService;
import ecommerce.privaza.shopify.common.PAEventLogger;
import ecommerce.privaza.shopify.common.Utility;

import ecommerce_503.android.app.R;
import ecommerce_503.android.app.activities.FilterActivity3;
import ecommerce_503.android.app.checkout.CrashReporter;
import ecommerce_503.android.app.checkout.DataCallback;
import ecommerce_503.android.app.checkout.ProductUtils;
import ecommerce_503.android.app.checkout.ShopHelper;
import ecommerce_503.android.app.listeners.search.NetworkChangeListener;
import ecommerce_503.android.app.listeners.search.NetworkMonitor;
import io.reactivex.disposables.CompositeDisposable;
import java.util.ArrayList;

import privaza.android.baselib.prefs.AppConfig;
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

/**
 * Search screen fragment. It shows categories while the query is empty and pages product results
 * as the user types. It also reacts to connectivity changes through NetworkChangeListener and to
 * data replies through DataCallback.
 */
public class SearchProductNewFragment extends PlobalBaseFragment implements NetworkChangeListener, DataCallback {

    public ShopHelper utility;
    protected EncryptedPrefs mainSharedPreferences;
    boolean isNetErrorShown = false;//this is the flag var to limit toast print on screen else it prints multiples times
    private ArrayList<String> keywordsList;
    private ArrayList<CategoryModel> categoryModelList;
    private View mBaseView = null;
    private RecyclerView rv_searched_products;
    private EditText searchproductedittext;
    private RelativeLayout search_product_header, search_layoutView;
    private ImageView backArrowimageview, closeiconimageview, searchiconimageview, mTextViewSort;
    private RelativeLayout search_product_no_recent_search_relativelayout;
    private TextView tv_search_top, tv_search_top_title_keyword, tv_search_top_title_category,
            tv_search_top_title_product, popular_products_end_TextView;
    private View view_integrations_keyword, view_integrations_category, view_integrations_product_title, view_recyclerview_footer;
    private AlertDialog customProgressDialog;
    ProgressDialog mProgressDialog = null;
    private LocalCart localCart;
    private CartService cartService;
    private RecyclerView rv_search_listView_keyword, rv_search_listView_category;
    private AppDataHandler appDataHandler;
    private DotProgressBar pb_cateogries_footer_recyclerview;
    private LinearLayoutManager linearLayoutManager;
    private ImageConfigModel imageConfigModel;
    private boolean showOutOfStockProducts = true;
    private KeywordCategoryAdapter suggestionRecyclerViewAdapterKeyword, suggestionRecyclerViewAdaptercategory;
    private ProductAdapter recyclerViewProductListAdapter;
    private PAEventLogger paEventLogger;
    private ShopHelper mainUtility;
    private ArrayList<ProductModel> searchedProductArrayList;
    private DotProgressBar pb_main;
    private FrameLayout fl_category_fragment;
    private Handler handler = null;
    String TAG = "SrhPg-";
    private Runnable runnable = null;
    /**
     * Set once the server has no more pages. It stops further scroll-triggered loads.
     */
    private boolean products_list_end = false;
    private boolean is_called_all_products = false;
    private int half_width_px;
    private PAGridLayoutManager grid_layout_manager;
    private String searchPageId = "";
    /**
     * Items before the end at which the next page is requested. It is 3 for the list layout and 0
     * for the grid.
     */
    private int tempCount = 3;
    private boolean is_filter_available;
    private String grid_layout_id = "1", content_alignment = "center";
    private boolean show_product_price = true, show_product_original_price = true, show_product_percentage = true;
    private ArrayList<SortItems> sortingItemList = null;
    private String searchLayoutID = "";
    private String sortOrder = "";
    private CompositeDisposable compositeDisposable;
    private ArrayList<FilterModel> filterModelsArrayList;
    private IntegrationsModel filtersIntegrationsModel;
    private boolean internationalization;
    private Messenger mReceiver;
    private boolean is_deeplink = false;
    private String search_key = "";
    private boolean is_filter_applied = false;

    public class SearchViewHolder extends RecyclerView.ViewHolder {
        public SearchViewHolder(View itemView) {
            super(itemView);

        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);

        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);
        }
    }

    // Dispatches service replies: 4 = categories, 10 = wish list, 12 = sorting
    private class ResponseHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                // Any failure while handling categories is swallowed, so a bad reply leaves the
                // screen as it is.
                case 4:
                    try {
                        _handleCategoryRequest(message);
                    } catch (Exception e) {
                    }
                    break;
                case 10:
                    _handleWishListResponse(message);
                    break;
                case 12:
                    _handleSortingResponse(message);
                    break;
                default:
                    super.handleMessage(message);
                    break;
            }
        }
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable final ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without a parent, so layout params of the root element are not applied from a
        // container.
        mBaseView = inflater.inflate(R.layout.fragment_search_new_product, null);
        CrashReporter.logMessage(TAG + "onCreate");
        fl_category_fragment = mBaseView.findViewById(R.id.load_category_fragment);
        utility = ShopHelper.getInstance();
        final Bundle bundle = getArguments();
        mainUtility = ShopHelper.getInstance();
        // Arguments are read without a null check here, so this fragment expects to be created
        // with an argument bundle.
        if (bundle.containsKey("is_deeplink")) {
            is_deeplink = bundle.getBoolean("is_deeplink");
        }
        // search_key from the arguments is honoured only for deeplink launches.
        if (is_deeplink) {
            if (bundle.containsKey("search_key")) {
                search_key = bundle.getString("search_key");
            }
        }
        mainSharedPreferences = new EncryptedPrefs(fragmentActivity, fragmentActivity.getPackageName());
        internationalization = mainSharedPreferences.getBoolean2(getString(R.string.tag_shopify_currency), false);
        searchedProductArrayList = new ArrayList<>();
        keywordsList = new ArrayList<>();
        categoryModelList = new ArrayList<>();
        // 240 px is the default half-width image size. It is replaced only by a positive value
        // from the image config.
        half_width_px = 240;
        compositeDisposable = new CompositeDisposable();
        if (AppConfig.instance.getImageConfigModel() != null) {
            imageConfigModel = AppConfig.instance.getImageConfigModel();
            if (imageConfigModel.getHalf_width_px() > 0) {
                half_width_px = imageConfigModel.getHalf_width_px();
            }
        }
        paEventLogger = PAEventLogger.getInstance(fragmentActivity.getApplicationContext());
        // Reads, per search page, whether out-of-stock products are listed.
        boolean foundOutOfStockProducts = Utility.getInstance(fragmentActivity.getApplicationContext()).showOutOfStockProducts(getString(R.string.show_out_of_stock_products_search));
        if (foundOutOfStockProducts) {
            showOutOfStockProducts = true;
        } else {
            showOutOfStockProducts = false;
        }
        if (customProgressDialog == null) {
            customProgressDialog = ProductUtils.INSTANCE.createProgressDialog(fragmentActivity, getString(R.string.please_wait), getLayoutInflater());
        }
        tv_search_top = mBaseView.findViewById(R.id.search_top_title_TextView);

        // The key is built as integrations + search + "layout_id". It selects the list or grid
        // layout used below.
        searchLayoutID = mainSharedPreferences.getString2(getString(R.string.integrations) + getString(R.string.search) + "layout_id", "");

        sortingItemList = new ArrayList<>();
        appDataHandler = AppDataHandler.getInstance(fragmentActivity);
        mainUtility = ShopHelper.getInstance();
        // Replies to sendRequest arrive at ResponseHandler through this Messenger. The handler is
        // bound to the thread creating it, here the UI thread.
        mReceiver = new Messenger(new ResponseHandler());
        mainUtility = ShopHelper.getInstance();
        backArrowimageview = mBaseView.findViewById(R.id.search_product_backarrow_imageview);
        backArrowimageview.setColorFilter(plobalFunctions.getHeaderIconColor());
        backArrowimageview.setVisibility(View.GONE);

        // The keyword, category and product title header views are inflated separately here so
        // they can be added to lists as extra rows.
        view_integrations_keyword = inflater.inflate(R.layout.list_item_search, rv_searched_products, false);
        tv_search_top_title_keyword = view_integrations_keyword.findViewById(R.id.search_top_title);
        rv_search_listView_keyword = view_integrations_keyword.findViewById(R.id.search_listview);
        cartService = new CartService(requireContext());
        localCart = LocalCart.getInstance();

        view_integrations_category = inflater.inflate(R.layout.list_item_search, rv_searched_products, false);
        tv_search_top_title_category = view_integrations_category.findViewById(R.id.search_top_title);
        rv_search_listView_category = view_integrations_category.findViewById(R.id.search_listview);

        search_product_no_recent_search_relativelayout = mBaseView.findViewById(R.id.search_product_no_recent_search_relativelayout);

        view_integrations_product_title = inflater.inflate(R.layout.list_item_title_product, rv_searched_products, false);
        tv_search_top_title_product = view_integrations_product_title.findViewById(R.id.search_top_title);


        // Runs once the debounce delay ends. A new query drops the applied-filter flag and
        // refreshes the sort highlight. It then cancels any in-flight call before starting the
        // product fetch, so replies from an older query are not mixed in.
        runnable = new Runnable() {
            @Override
            public void run() {
                is_filter_applied = false;
                highLightSortColor();
                clearAPICall();
                callProductList();

            }
        };
        if (mainSharedPreferences.getBoolean2(getString(R.string.barcode_scanner), false)) {
            // A missing permission pref defaults to true, so the enable-camera prompt shows only
            // after the permission was explicitly recorded as denied.
            if (!mainSharedPreferences.getBoolean2(getString(R.string.has_camera_permission), true)) {
                RelativeLayout ry_search_enableper = mBaseView.findViewById(R.id.search_enable_permission_relativeLayout);
                ry_search_enableper.setVisibility(View.VISIBLE);

                TextView textView = mBaseView.findViewById(R.id.search_enable_permission_clickhere_TextView);
                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        String[] PERMISSIONS = {Manifest.permission.CAMERA};
                        // Request code 2 identifies the camera permission result.
                        requestPermissions(PERMISSIONS, 2);
                    }
                });
            }
        }

        backArrowimageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the hosting activity with a reverse slide animation.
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

        mTextViewSort.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (filterModelsArrayList == null) {
                    filterModelsArrayList = new ArrayList<>();
                }
                try {
                    // The return value is not used.
                    mainSharedPreferences.getString2("filter_version", "");
                    Intent intent = new Intent(fragmentActivity, FilterActivity3.class);
                    intent.putExtra(getString(R.string.list), filterModelsArrayList);
                    if (filtersIntegrationsModel != null) {
                        intent.putExtra(getString(R.string.integrations), filtersIntegrationsModel);
                    }
                    intent.putExtra(getString(R.string.keywords), searchproductedittext.getText().toString());
                    intent.putExtra(getString(R.string.search), searchproductedittext.getText().toString());
                    intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_search));
                    // The current sort order goes to the filter screen only when one is set, so an
                    // unsorted search opens it without a preselection.
                    if (!TextUtils.isEmpty(sortOrder)) {
                        intent.putExtra("sort_order", sortOrder);
                    }
                    // Request code 101 identifies the filter screen result.
                    startActivityForResult(intent, 101);
                    fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        closeiconimageview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the text also fires onTextChanged with an empty query, which restores
                // the category view. Only the leftover suggestion and sort views are hidden here.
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

        // Not cancelable, so the user cannot dismiss it while it is shown.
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

                // The adapters are dropped on every text change so the next display builds fresh
                // ones for the new result set.
                recyclerViewProductListAdapter = null;
                suggestionRecyclerViewAdapterKeyword = null;
                suggestionRecyclerViewAdaptercategory = null;
                fl_category_fragment.setVisibility(View.INVISIBLE);

                // Field fully cleared: the category view returns, and filters, sort order and
                // search_key are reset. A later query therefore starts unfiltered.
                if (charcount <= 0 && charSequence.length() <= 0) {
                    if (pb_main.getVisibility() == View.VISIBLE) {
                        pb_main.setVisibility(View.GONE);
                    }
                    closeiconimageview.setVisibility(View.GONE);
                    // Filter state is reset only when filters are available for this page.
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
                    if (!TextUtils.isEmpty(searchLayoutID)) {
                        // Restores the list-layout threshold of 3. The grid keeps the 0 set when
                        // the layout manager was chosen.
                        if (searchLayoutID.equalsIgnoreCase("search_v1.1")) {
                            tempCount = 3;
                        }
                    }

                } else {
                    clearCurrentData();
                    closeiconimageview.setVisibility(View.VISIBLE);
                    searchiconimageview.setVisibility(View.VISIBLE);
                    mTextViewSort.setVisibility(View.GONE);
                    search_product_no_recent_search_relativelayout.setVisibility(View.VISIBLE);
                    tv_search_top.setText(getString(R.string.search_product_searching_product_message) + " "
                            + '"' + searchproductedittext.getText().toString().trim() + '"');
                    handler.removeCallbacks(runnable);
                    pb_main.setVisibility(View.VISIBLE);
                    // A new query starts paging from scratch, without a previous page id or search
                    // key.
                    searchPageId = "";
                    search_key = "";
                    displayList();
                    // Debounce: the fetch runs 600 ms after the last keystroke. The
                    // removeCallbacks call above drops any earlier pending run, so typing "shoe"
                    // quickly triggers one request, not four.
                    handler.postDelayed(runnable, 600);
                    rv_searched_products.setVisibility(View.GONE);
                    fl_category_fragment.setVisibility(View.INVISIBLE);

                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });


        searchproductedittext.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
                boolean handled = false;
                // The search key does not start a fetch. It only redisplays results already loaded
                // and hides the keyboard. An empty field shows the categories again.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    if (searchproductedittext.getText().length() != 0) {
                        if (searchedProductArrayList != null && searchedProductArrayList.size() > 0) {
                            displayList();
                        }

                    } else {
                        fl_category_fragment.setVisibility(View.VISIBLE);
                    }
                    inputMethodManager.hideSoftInputFromWindow(searchproductedittext.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
                    // Returning true consumes the IME search action, so the default handling does
                    // not also run.
                    handled = true;
                }
                return handled;
            }
        });


        // Footer row holding the paging spinner and the end-of-list / offline message.
        view_recyclerview_footer = inflater.inflate(R.layout.home_page_footer, rv_searched_products, false);
        pb_cateogries_footer_recyclerview = view_recyclerview_footer.findViewById(R.id.home_screen_collections_popular_product_progress);
        popular_products_end_TextView = view_recyclerview_footer.findViewById(R.id.home_screen_collections_popular_product_ends_textview);


        rv_searched_products = mBaseView.findViewById(R.id.search_product_productlist_listview);

        // search_v1.1 uses a single-column list. Any other or empty layout id uses a 2-column grid
        // with tempCount 0, which changes the paging threshold.
        if (!TextUtils.isEmpty(searchLayoutID) && searchLayoutID.equalsIgnoreCase("search_v1.1")) {
            linearLayoutManager = new LinearLayoutManager(fragmentActivity);
            rv_searched_products.setLayoutManager(linearLayoutManager);
        } else {
            tempCount = 0;
            grid_layout_manager = new PAGridLayoutManager(fragmentActivity, 2);
            grid_layout_manager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                @Override
                public int getSpanSize(int position) {
                    // The footer row spans both grid columns. Every product cell takes one of the
                    // 2 spans.
                    return (recyclerViewProductListAdapter != null && recyclerViewProductListAdapter.isFooterPosition(position)) ? grid_layout_manager.getSpanCount() : 1;
                }
            });
            rv_searched_products.setLayoutManager(grid_layout_manager);


            // Each grid display option keeps its default when its config key is missing or null,
            // or when reading it throws.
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

        rv_search_listView_keyword.setHasFixedSize(false);
        rv_search_listView_keyword.setLayoutManager(new LinearLayoutManager(fragmentActivity));
        rv_search_listView_category.setHasFixedSize(false);
        rv_search_listView_category.setLayoutManager(new LinearLayoutManager(fragmentActivity));


        // The products list is treated as fixed size, so content changes do not trigger its own
        // re-layout.
        rv_searched_products.setHasFixedSize(true);

        pb_main = mBaseView.findViewById(R.id.search_product_progressbar);


        rv_searched_products.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);

                if (newState == RecyclerView.SCROLL_STATE_DRAGGING) {
                    // When the screen was opened from a deeplink, dragging the list leaves the
                    // keyboard as it is.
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

                // Next page trigger. tempCount is how many items before the end loading starts.
                // With the search_v1.1 list (tempCount 3) and 20 products, reaching visible
                // position 17 gives 17 + 3 >= 20 and loads more. With the grid (tempCount 0),
                // loading starts only when the last visible position reaches the list size.
                if (pos + tempCount >= searchedProductArrayList.size()) {
                    try {

                        // Both flags must be false to load. products_list_end marks that no more
                        // pages exist, and is_called_all_products marks a request already covering
                        // everything.
                        if (!products_list_end) {
                            if (!is_called_all_products) {
                                if (popular_products_end_TextView.getVisibility() == View.VISIBLE) {
                                    popular_products_end_TextView.setVisibility(View.GONE);
                                }
                                if (checkNetworkStatus.isConnected()) {
                                    pb_cateogries_footer_recyclerview.setVisibility(View.VISIBLE);
                                    if (popular_products_end_TextView.getVisibility() == View.VISIBLE) {
                                        popular_products_end_TextView.setVisibility(View.GONE);
                                    }
                                    // Any pending request is cancelled first so two page loads
                                    // never run at once.
                                    clearAPICall();
                                    callProductList();
                                } else {
                                    if (popular_products_end_TextView.getVisibility() == View.GONE) {
                                        popular_products_end_TextView.setText(R.string.popular_product_end_error);
                                        popular_products_end_TextView.setVisibility(View.VISIBLE);
                                    }
                                    // Shows the offline toast only once per approach to the list
                                    // end. The flag is reset in the else branch below once the
                                    // user scrolls back above the threshold.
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
                    // Away from the end, the toast may show again next time and the footer spinner
                    // is hidden.
                    isNetErrorShown = false;
                    pb_cateogries_footer_recyclerview.setVisibility(View.GONE);

                }
            }
        });

        // The back arrow is hidden by default and shown only when hosted in the main activity
        // container.
        if (bundle != null) {
            if (bundle.containsKey("is_MainActivityContainer")) {
                if (bundle.getBoolean("is_MainActivityContainer")) {
                    backArrowimageview.setVisibility(View.VISIBLE);
                    backArrowimageview.setColorFilter(plobalFunctions.getHeaderIconColor());
                }
            }
        }
        // Config is re-read whenever "init_update_broadcast" is sent locally.
        LocalBroadcastManager.getInstance(fragmentActivity).registerReceiver(initUpdate, new IntentFilter("init_update_broadcast"));
        initConfig();
        getConfig();
        plobalFunctions.trackScreenView(getString(R.string.tag_analytics_search), getActivity());
        // 12 requests the sorting options
        sendRequest(12, new Bundle());
        // Registers this fragment for connectivity callbacks.
        NetworkMonitor.INSTANCE.register(getActivity(), this);


        return mBaseView;
    }

    /**
     * Local broadcast receiver that refreshes the config when app init data is updated.
     */
    BroadcastReceiver initUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getConfig();
        }
    };


}
