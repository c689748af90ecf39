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
import ecommerce.plobalapps.shopify.common.CartService;
import ecommerce.plobalapps.shopify.common.PAEventLogger;
import ecommerce.plobalapps.shopify.network.algolia.AlgoliaProductsService;
import ecommerce.plobalapps.shopify.search.SearchClient;
import ecommerce.plobalapps.shopify.search.SearchRepository;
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

/**
 * Search screen fragment that keeps the query, result list, sort and filter state, and reacts to
 * network changes and data callbacks.
 */
public class SearchProductNewFragment extends PlobalBaseFragment implements NetworkChangeListener, DataCallback {

    /**
     * Starts with a space so it can be appended straight onto an existing query term; the AND
     * limits results to products available for sale.
     */
    private static final String QUERY_AVAILABLE_FOR_SALE = " AND available_for_sale:true";

    private Messenger mReceiver;
    boolean isNetErrorShown = false;
    private RelativeLayout search_layoutView;
    private ImageView mTextViewSort;
    private ArrayList<CategoryModel> categoryModelList;
    private ArrayList<FilterModel> filterModelsArrayList;
    private FrameLayout fl_category_fragment;

    /**
     * -1 means no wishlist icon position has been recorded yet.
     */
    private int mWishListIconPosition = -1;
    private Handler handler = null;
    String TAG = "SrhPg-";
    ProgressDialog mProgressDialog = null;
    private Runnable runnable = null;


    private static final int RC_HANDLE_CAMERA_PERM = 2;
    private CompositeDisposable compositeDisposable;
    private String searchPageId = "";
    private boolean shouldDisplayGridView = true;
    /**
     * Uses the no-argument Handler constructor, so it must be created on a thread that has a
     * Looper or construction throws.
     */
    private int tempCount = 3;
    private View mBaseView = null;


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
    private View view_integrations_category;
    private View view_integrations_keyword;
    private View view_integrations_product_title;


    private ImageConfigModel imageConfigModel;
    private AlertDialog customProgressDialog;
    private BottomSheetDialog dialog_sortlist;
    private DotProgressBar pb_cateogries_footer_recyclerview;
    private DotProgressBar pb_main;

    private RecyclerView rv_searched_products;
    private ProductListAdapter recyclerViewProductListAdapter;

    //full searched product list
    private ArrayList<ProductModel> searchedProductArrayList;

    //search view field
    //full recent search suggestion keyword list
    private ArrayList<String> keywordsList;

    //search field layoutview related
    private SuggestionAdapter suggestionRecyclerViewAdapterKeyword;
    private SuggestionAdapter suggestionRecyclerViewAdaptercategory;


    private boolean internationalization;
    private boolean show_default_variant_only;
    /**
     * Out-of-stock products are shown unless this is switched off.
     */
    private boolean showOutOfStockProducts = true;
    /**
     * Set once the result list has no more pages to load.
     */
    private boolean products_list_end = false;
    private View view_recyclerview_footer;
    private TextView popular_products_end_TextView;
    private int half_width_px;
    private IntegrationsModel filtersIntegrationsModel;
    private LinearLayoutManager linearLayoutManager;

    private LocalCart localCart;

    private boolean showVideo;
    private boolean is_called_all_products = false;
    private boolean is_called_sort_products = false;
    private boolean isMultilangfieldCalled;
    private boolean isMetafieldCalled;

    private PAGridLayoutManager grid_layout_manager;
    private RelativeLayout search_product_header;

    private String grid_layout_id = "1";
    private String content_alignment = "center";
    private boolean show_product_price = true;
    private boolean show_product_original_price = true;
    private boolean show_product_percentage = true;

    private String searchLayoutID = "";
    private boolean is_deeplink = false;
    private String search_key = "";
    private ShopHelper mainUtility;
    private IntegrationsModel integrationsModel;

    private AlgoliaProductsService algoliaSearchProduct = null;
    private SearchClient searchSpringIntegrationHandler = null;
    private SearchRepository boostCommerceIntegrationHandler = null;
    protected EncryptedPrefs mainSharedPreferences;

    private PAEventLogger paEventLogger;
    private ArrayList<SortItems> sortingItemList = null;
    /**
     * -1 means no sort option is selected yet; it stays separate from sortOrder, which holds the
     * sort value itself.
     */
    private int mCurrentSortOrder = -1;
    private String sortOrder = "";
    private boolean is_filter_applied = false;
    private boolean mIsFilterResponse = false;
    private AppDataHandler appDataHandler;
    private String search_type = "";
    private boolean is_filter_available;
    private JSONObject reviewsJsonObject;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldNameSpaceList;
    private CartService cartService;
    private TextView tv_search_top_title_product;
    public ShopHelper utility;
    private TextView tv_search_top;

    // reloads the app configuration when an update broadcast arrives
    BroadcastReceiver initUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            SearchProductNewFragment.this.getConfig();
        }
    };

    /**
     * Bare holder that only wraps the item view; any binding happens elsewhere.
     */
    public class SearchViewHolder extends RecyclerView.ViewHolder {

        public SearchViewHolder(View itemView) {
            super(itemView);
        }

    }

    /**
     * Routes replies by message.what. Because the handler is created with the no-argument
     * constructor, messages run on the thread that created it.
     */
    private class ResponseHandler extends Handler {

        @Override
        public void handleMessage(Message message) {
            switch (message.what) {

                case 10:
                    _handleWishListResponse(message);
                    break;

                // Any exception from the category handler is dropped here, so a bad category reply
                // cannot stop this handler. Wishlist and sorting replies have no such guard and
                // will throw.
                case 4:
                    try {
                        _handleCategoryRequest(message);
                    } catch (Exception ignored) {
                    }
                    break;
                case 12:
                    _handleSortingResponse(message);
                    break;

                // Unknown codes go to the base Handler, which ignores them.
                default:
                    super.handleMessage(message);
            }
        }
    }
}
