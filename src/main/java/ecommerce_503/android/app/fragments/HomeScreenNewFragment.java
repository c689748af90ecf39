package ecommerce_503.android.app.fragments;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Parcelable;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;
import com.google.gson.Gson;
import com.shopify.buy3.Storefront;
import ecommerce.privaza.shopify.common.CartService;
import ecommerce.privaza.shopify.common.PAEventLogger;
import ecommerce.privaza.shopify.common.Utility;

import ecommerce_503.android.app.R;
import ecommerce_503.android.app.checkout.CrashReporter;
import ecommerce_503.android.app.checkout.DataCallback;
import ecommerce_503.android.app.checkout.ProductUtils;
import ecommerce_503.android.app.checkout.ShopHelper;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Objects;
import org.json.JSONObject;
import privaza.android.baselib.ImageLoaderProvider;
import privaza.android.baselib.customView.CustomMarginDecorationGrid;
import privaza.android.baselib.customView.CustomMarginDecorationList;
import privaza.android.baselib.customView.PALinearLayoutManager;
import privaza.android.baselib.customView.RecyclerViewUtils;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.LocalCart;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppDataHandler;
import privaza.android.baselib.prefs.Logger;
import android.graphics.drawable.GradientDrawable;
import android.widget.LinearLayout;
import androidx.cardview.widget.CardView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import ecommerce.privaza.shopify.common.DynamicLayoutUtility;
import ecommerce.privaza.shopify.database.ShopifyDatabaseHelper;
import ecommerce.privaza.shopify.network.UrlFetcher;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import org.json.JSONArray;
import privaza.android.baselib.callback.TaskListener;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.PAGridLayoutManager;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.prefs.AppConfig2;
import privaza.android.baselib.prefs.CartItemUtils;
import privaza.android.baselib.prefs.ErrorReportTask;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.webkit.JavascriptInterface;
import android.widget.FrameLayout;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import ecommerce.privaza.shopify.buy3.products.VariantFetcher;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce_503.android.app.activities.LoginActivity;
import ecommerce_503.android.app.activities.LoginRegisterActivity;
import ecommerce_503.android.app.activities.MainActivityContainer;
import ecommerce_503.android.app.checkout.JsBridge;
import org.json.JSONException;
import privaza.android.baselib.model.AddressModel;
import android.app.ActivityOptions;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Html;
import android.view.Window;
import android.widget.EditText;
import ecommerce_503.android.app.activities.ProductActivity;
import ecommerce_503.android.app.activities.ProductDetailsActivity;
import ecommerce.privaza.shopify.buy3.callback.Callbacks;
import ecommerce.privaza.shopify.buy3.convert.ClientFactory;
import ecommerce.privaza.shopify.buy3.loader.ProductDetailLoader;
import android.view.Gravity;
import android.view.ViewTreeObserver;
import android.widget.RatingBar;
import com.kcode.autoscrollviewpager.view.AutoScrollViewPager;
import privaza.android.baselib.customView.FlowLayout;
import android.graphics.Typeface;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import com.yarolegovich.discretescrollview.DSVOrientation;
import privaza.android.baselib.prefs.AppGlobals;
import com.yarolegovich.discretescrollview.DiscreteScrollView;
import com.yarolegovich.discretescrollview.transform.ScaleTransformer;
import io.reactivex.observers.DisposableObserver;
import ecommerce.privaza.shopify.common.GetConfigHandler;
import ecommerce_503.android.app.activities.BaseActivity;
import ecommerce.privaza.shopify.cartsync.CartSyncHandler;
import ecommerce.privaza.shopify.related.RelatedProductsRepository;
import ecommerce_503.android.app.vision.barcode.BarcodeCaptureActivity;
import android.webkit.WebView;
import privaza.android.baselib.ImageResizeTransform;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductOptions;

/**
 * Extends PlobalBaseFragment and leans on members it does not declare here, such as
 * persistentStorage, fragmentActivity, checkNetworkStatus, plobalFunctions, myToast and
 * buttonClick; fragmentActivity is read on almost every step of onCreateView, so it has to be set
 * before the view is created.
 */
public class HomeScreenNewFragment extends PlobalBaseFragment {
    private CartService cartService;
    private View mErrorView;
    private RelativeLayout searchRelativeLayout;
    private ShopHelper utility;
    private Utility shopifyUtility;
    /**
     * Sections in display order; HomeConfigAdapter reads it by adapter position on every bind and
     * every view-type query. It stays null until the first config reply, and while it is null or
     * empty getItemCount returns only extraItemCount. itemAPICall replaces or removes entries in
     * place, so positions in it can shift after a data_source_api section loads.
     */
    public ArrayList<LayoutModel> homeConfigurationModelArrayList;
    /**
     * Section list from a config reply that came while sections were already on screen; it waits
     * here until the new-updates label is tapped, is then shown, and is set back to null.
     */
    private ArrayList<LayoutModel> new_homeConfigurationModelArrayList;
    private ArrayList<IntegrationsModel> topIntegrationsModelArrayList;

    /**
     * Half of the system display width in pixels, taken once per view; it sets banner pager
     * heights, staggered column widths, grid product cell widths and image resizing, e.g. a 1080
     * px wide display gives 540.
     */
    private int half_width_px;

    /**
     * Index, inside its row's product list, of the product whose wish-list icon was tapped last;
     * -1 until the first tap. The wish-list reply falls back to it when the bundle has no
     * product_position.
     */
    private int mWishListIconPosition = -1;
    /**
     * Set when the error screen shows the no-internet text for an empty home and cleared as soon
     * as sections are visible again.
     */
    boolean isNetErrorShown = false;
    /**
     * Request code for the login screen; the wish-list and web-bridge paths start the login with
     * the same number, 201, written as a literal.
     */
    private static final int LOGIN_REQUEST = 201;
    /**
     * Message code of the wish-list reply handled in MessageHandler; every wish-list request is
     * sent with the same number, 10.
     */
    private static final int SUCCESS = 10;

    /**
     * Metafield identifiers built from the reviews block of the config; they are handed as
     * config.object1 to loadProductDetails when the variant chooser needs full product details.
     * Stays null when the config has no reviews block.
     */
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldNameSpaceList;

    /**
     * Image shape settings from AppConfig; when it is null the square and vertical size switches
     * in HomeProductAdapter.onCreateViewHolder are skipped and cells keep their default sizes.
     */
    private ImageConfigModel imageConfigModel;

    /**
     * The host activity seen as DataCallback; notifyDataChanged is called on it after each cart
     * change the server accepts, so the host can refresh what depends on the cart.
     */
    private DataCallback fragmentCommunication;
    private PAEventLogger paEventLogger;
    private Picasso picasso;
    private AppDataHandler appDataHandler;

    /**
     * Product-row holders keyed by the adapter position of their section written as a string, e.g.
     * "3"; a row is put here when it is bound and the map is emptied when a new section list is
     * shown. Product replies, cart results and wish-list results find their row here, so a row
     * that was never bound gets no update.
     */
    private LinkedHashMap<String, HomeConfigAdapter.CollectionProductViewHolder> productListRecyclerDataAdapterLinkedHashMap;
    private RecyclerView homeMainRecyclerView;
    private HomeConfigAdapter homeMainRecyclerDataAdapter;
    /**
     * True when the multi-currency setting is on; every normal product cell then asks
     * fetchMultiCurrencyIntegration for its first variant's prices.
     */
    private boolean internationalization;
    /**
     * Set in onAttach and cleared in onDetach; used to load the discount badge drawable for
     * gridType "2" cells.
     */
    private Context mContext;
    /**
     * Feature id from the fragment arguments, sent with each config request; null when the
     * arguments carry none.
     */
    private String app_feature_id;

    private String TAG="HomPgNew-";

    private boolean is_cached_products_displayed=false;

    private TextView tv_new_updates_available;
    private boolean is_top_baner_request_sent=false;

    /**
     * True while new_homeConfigurationModelArrayList holds a list that has not been shown yet.
     */
    public boolean is_new_updates_available=false;

    public boolean tap_to_refresh=false;
    /**
     * Adapter position of the section that gets the extra top margin. Binding a section whose
     * limit is 0 at this position moves it on by one, so the first non-empty section takes the
     * margin; e.g. section 0 with limit 0 and section 1 with banners give the margin to section 1.
     * Reset to 0 when a pending list is shown.
     */
    private int margin_position=0;
    private boolean showVideo;
    /**
     * Whether the variant chooser lists out-of-stock variants; read from Utility in onCreateView
     * with the home key and passed to VariantChooserFragment in its arguments.
     */
    private boolean showOutOfStockProducts=true;

    /**
     * Shared cart singleton; cart actions change it before the database call, and the quantity
     * stepper reads product counts from it when a cell is bound.
     */
    private LocalCart localCart;
    /** The local cart's part of the line that the last add or update replaced, put back if the cart refuses it. */
    private ShoppingCartItem replacedCartItem;
    /**
     * Shown while full product details load for the variant chooser; hideProgressBar and
     * handleAddToCartResponse close it.
     */
    private AlertDialog customProgressDialog;
    /**
     * Non-cancelable dialog shown during cart changes from the product cells; it is created in
     * onCreateView, so it is null before the first view exists.
     */
    private ProgressDialog mProgressDialog = null;
    /**
     * LimeSpot sections bound while LimeSpot authentication was still running; they are sent and
     * the list is cleared when limespot_apicall_broadcast arrives.
     */
    private List<LayoutModel> limespot_ApiCallList = new ArrayList<>();
    /**
     * Reviews block of the config; while it is set, every normal product cell asks
     * applyRatingMetafields to fill its rating bar and review count.
     */
    private JSONObject reviewsJsonObject;
    private boolean is_MainActivityContainer=false;

     /**
      * Cell height shared by the arrow cells of product rows; the first value above zero is kept,
      * and horizontal_scroll product holders overwrite it with their measured height after layout
      * so the arrow matches them.
      */
     private int cellHeight=0;
    private CustomMarginDecorationGrid customMarginDecorationGrid;
    private CustomMarginDecorationList customMarginDecorationList;
    /**
     * Corner named by the grid config's discount_percentage.position, stored while binding
     * gridType "2" cells; later handed to positionSticker and addProductStickers.
     */
    private String percentageOffPosition="";
    /**
     * Bottom margin in pixels used by most sections, read once from home_layout_2_margin_bottom in
     * onCreateView.
     */
    int bottomMargin=0;
    private Button mBtnRetry;
    private TextView mTxtErrorMsg;
    private Gson gson= new Gson();
    /**
     * Set after a wish-list toast and cleared when a wish-list reply has been read.
     */
    private boolean isToastShowed=false;

    /*--------Tap on the new updates label shows the pending layouts-----*/
    private View.OnClickListener new_updates_available_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CrashReporter.logMessage(TAG+"new_updates_available_click-setOnClickListener");
            if(is_new_updates_available){
                margin_position=0;
                populateRecyclerView(new_homeConfigurationModelArrayList);
                // false because the pending list came from a successful reply; an empty pending
                // list then only hides the RecyclerView and shows no request error.
                checkIfAllFailed(false);
                new_homeConfigurationModelArrayList=null;
                is_new_updates_available=false;
            }
            tv_new_updates_available.setVisibility(View.GONE);
        }
    };

    /**
     * Messenger passed with every sendRequest, so the host's replies arrive on MessageHandler; the
     * Handler is built with no looper argument and so uses the looper of the thread that creates
     * this fragment.
     */
    private final Messenger mReceiver = new Messenger(new MessageHandler());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so layout attributes on the root element of home_screen_new are
        // not applied at this point.
        View view = inflater.inflate(R.layout.home_screen_new, null);
        CrashReporter.logMessage(TAG+"onCreateView");

        //Calculate Half Screen Size.
        half_width_px=calculateHalfScreenSize();
        Logger.log(TAG,"Half Screen Width : "+ half_width_px);

        // The adapter exists before any data; with the section list still null its getItemCount
        // returns extraItemCount.
        homeMainRecyclerDataAdapter = new HomeConfigAdapter();
        paEventLogger = PAEventLogger.getInstance(fragmentActivity);
        picasso = ImageLoaderProvider.getImageLoader(fragmentActivity);
        appDataHandler = AppDataHandler.getInstance(fragmentActivity);
        utility = ShopHelper.getInstance();
        mErrorView = view.findViewById(R.id.error_HomeScreen);
        mBtnRetry = (Button)view.findViewById(R.id.error_screen_retry_btn);
        mTxtErrorMsg=(TextView)view.findViewById(R.id.error_screen_description);
        searchRelativeLayout=(RelativeLayout)view.findViewById(R.id.home_screen_collections_popular_product_searchView_relativeLayout);

        tv_new_updates_available=(TextView) view.findViewById(R.id.home_new_updates_available);
        tv_new_updates_available.setOnClickListener(new_updates_available_click);

        // The host activity has to implement DataCallback, or this cast throws ClassCastException
        // while the view is created.
        fragmentCommunication = (DataCallback) fragmentActivity;
        homeMainRecyclerView= (RecyclerView) view.findViewById(R.id.home_screen_collections_popular_product_gridview);
        // The outer list scrolls vertically; every section is one item of it.
        PALinearLayoutManager layoutManager=new PALinearLayoutManager(getActivity());
        homeMainRecyclerView.setLayoutManager(layoutManager);
        customMarginDecorationGrid = new CustomMarginDecorationGrid(fragmentActivity);
        customMarginDecorationList = new CustomMarginDecorationList(fragmentActivity);


        // Read once per view, so a change to the currency setting shows only when the view is
        // created again.
        internationalization = persistentStorage.getBoolean(getString(R.string.tag_shopify_currency), false);

        // getDimension returns pixels as a float; the cast drops the fraction.
        bottomMargin = (int)fragmentActivity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);

        // Built once per fragment instance, so a recreated view reuses the dialog made for the
        // first one.
        if (customProgressDialog == null) {
            customProgressDialog = ProductUtils.INSTANCE.createProgressDialog(fragmentActivity, getString(R.string.please_wait), getLayoutInflater());
        }
        // requireContext throws IllegalStateException when the fragment is not attached.
        cartService = new CartService(requireContext());

        localCart = LocalCart.getInstance();

        // The search bar gets its icon, its click handler and its hide-on-scroll behaviour only
        // when the menu theme asks for search on top or the menu type is "7"; otherwise it is left
        // as the layout inflates it.
        if((AppConfig.instance.getMenuThemeModel() !=null && AppConfig.instance.getMenuThemeModel().isShow_search_on_top()) || (!TextUtils.isEmpty(AppConfig.instance.getMenu_type()) && AppConfig.instance.getMenu_type().equalsIgnoreCase("7"))) {
            ImageView searchImageView=(ImageView)view.findViewById(R.id.home_screen_collections_popular_product_searchView_imageView);
            //set the barcode icon if enabled
            boolean showBarCode = persistentStorage.getBoolean(getString(R.string.barcode_scanner), false);
            // With barcode scanning on, the search icon becomes the barcode glyph; onSearchClick
            // then opens the scanner instead of the search screen.
            if (showBarCode) {
                searchImageView.setImageResource(R.drawable.barcode_search);
            }
            searchImageView.setColorFilter(getResources().getColor(R.color.button_search_back));

            searchRelativeLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onSearchClick();
                }
            });
            // The scroll listener takes the search bar, so the bar shows and hides as the home
            // list scrolls.
            homeMainRecyclerView.addOnScrollListener(new RecyclerViewUtils.ShowHideToolbarOnScrollingListener(searchRelativeLayout,null));
        }

        // A new map per view; holders from an earlier view are never reused.
        productListRecyclerDataAdapterLinkedHashMap = new LinkedHashMap<>();
        mProgressDialog = new ProgressDialog(fragmentActivity);
        mProgressDialog.setCancelable(false);

        // Built once and captured both by the delayed first request and by the retry button, so
        // both send the same app_feature_id and send_list values.
        JSONObject params = new JSONObject();


         /*------Build the config request from the arguments------*/
        Bundle fragmentInformation = getArguments();
        try {
            if (fragmentInformation != null) {



                // Without the key app_feature_id stays null, and org.json's put with a null value
                // leaves the key out of the request.
                if(fragmentInformation.containsKey("app_feature_id")){
                    app_feature_id=fragmentInformation.getString("app_feature_id");

                }
                else{
                    app_feature_id=null;
                }

                params.put("app_feature_id",app_feature_id);
            }
            // A list is already held when this fragment instance outlives an earlier view; the
            // request then asks for no list, and the sections kept in the field are shown again.
            if(homeConfigurationModelArrayList!=null && homeConfigurationModelArrayList.size()>0){
                params.put("send_list",false);

            }
            else{
                params.put("send_list", true);
            }


        } catch (Exception ex) {

        }
        // Set before any data so the list has an adapter when the first reply calls
        // notifyDataSetChanged.
        homeMainRecyclerView.setAdapter(homeMainRecyclerDataAdapter);
        // The first config request is posted 500 ms later through the view's message queue, so it
        // runs on the main thread after onCreateView has returned the view.
        homeMainRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                getConfig(params);
            }
        }, 500);
        // Two requests with no data go out as soon as the view is built; any replies come back
        // through mReceiver to MessageHandler.
        sendRequest(11, null);
        sendRequest(38, null);

        // Retry hides the error view and repeats the first request only when the network is
        // available; otherwise the error view stays with the no-internet text. The click animation
        // plays in both cases, after the try block.
        mBtnRetry.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                try{

                    CrashReporter.logMessage(TAG+"mBtnRetry-setOnClickListener");

                    if(checkNetworkStatus.isNetworkAvailable()){
                        mErrorView.setVisibility(View.GONE);
                        homeMainRecyclerView.setVisibility(View.VISIBLE);
                        // Reuses the captured params, so a retry asks for the list only if the
                        // first request did.
                        getConfig(params);
                    }
                    else{
                        showMessageOnErrorScreen(getString(R.string.check_internet));

                    }

                }
                catch (Exception ex) {

                }
                v.startAnimation(buttonClick);

            }});

        // Both receivers are removed in onDestroyView, so each view registers them once.
        LocalBroadcastManager.getInstance(fragmentActivity).registerReceiver(mInitUpdateReceiver, new IntentFilter("home_init_update_broadcast"));
        LocalBroadcastManager.getInstance(fragmentActivity).registerReceiver(mLimespotApiCallReceiver, new IntentFilter("limespot_apicall_broadcast"));

        shopifyUtility = Utility.getInstance(fragmentActivity);
        // The home screen has its own out-of-stock key, passed to Utility as a localized string.
        showOutOfStockProducts = shopifyUtility.showOutOfStockProducts(getString(R.string.show_out_of_stock_products_home));
        // Left null when the app has no image config; the product cells then use their default
        // sizes.
        if(AppConfig.instance.getImageConfigModel()!=null){
            this.imageConfigModel = AppConfig.instance.getImageConfigModel();
        }

        // Defaults to false when the arguments lack the key.
        if (fragmentInformation != null && fragmentInformation.containsKey("is_MainActivityContainer")) {

            is_MainActivityContainer = fragmentInformation.getBoolean("is_MainActivityContainer",false);
        }

        // Runs after the arguments are read; it only loads the video preference.
        initConfig();

        // Requires an attached activity: Objects.requireNonNull throws NullPointerException when
        // getActivity returns null.
        plobalFunctions.trackScreen(getString(R.string.tag_analytics_home), Objects.requireNonNull(getActivity()));
        return view;
    }

    //Slide Up Animation
    public void slideUp(final View view) {
        // Moves the view up by top_margin_70 over 200 ms and hides it when the animation ends, so
        // it does not jump back into sight at its old place.
        TranslateAnimation slideUp = new TranslateAnimation(0, 0, 0, -(int) getResources().getDimension(R.dimen.top_margin_70));
        slideUp.setDuration(200);
        slideUp.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        view.startAnimation(slideUp);

    }

    //Slide Down Animation
    public void slideDown(View view) {
        // Starts the view top_margin_45 above its place and brings it down over 200 ms; the view
        // is made visible right after the animation starts, not at its end.
        TranslateAnimation slideDown = new TranslateAnimation(0, 0, -(int) getResources().getDimension(R.dimen.top_margin_45), 0);
        slideDown.setDuration(200);
        view.startAnimation(slideDown);
        view.setVisibility(View.VISIBLE);
    }

    //Animation of the search bar sliding in from below
    private void hideViews() {
        TypedValue value = new TypedValue();
        // Runs only when the theme defines actionBarSize; the search bar then slides from 45 px
        // below its place back to it in 30 ms.
        if (getActivity().getTheme().resolveAttribute(R.attr.actionBarSize,value, true)) {
            TypedValue.complexToDimensionPixelSize(value.data, getResources().getDisplayMetrics());
            TranslateAnimation slideUp = new TranslateAnimation(0, 0, 45,
                    0);
            slideUp.setDuration(30);
            slideUp.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {

                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
            searchRelativeLayout.startAnimation(slideUp);
        }
    }

    //Animation of the search bar sliding down
    private void showViews() {
        // Slides the search bar down by top_margin_45 plus its own height over 500 ms; no
        // fill-after is set, so the bar returns to its laid-out place when the animation ends.
        TranslateAnimation slideUp = new TranslateAnimation(0, 0, 0,
                getResources().getDimension(R.dimen.top_margin_45)+searchRelativeLayout.getHeight());
        slideUp.setDuration(500);
        searchRelativeLayout.setVisibility(View.VISIBLE);
        searchRelativeLayout.startAnimation(slideUp);

    }


    //Half of the screen width in pixels
    private int calculateHalfScreenSize(){
        // Uses the system Resources, so the width is the whole display's and not the window's;
        // integer division drops an odd pixel, e.g. 1081 gives 540.
        return Resources.getSystem().getDisplayMetrics().widthPixels/2;
    }

    /*-----------Local Broadcast receiver to reload the config on home_init_update_broadcast ----------*/
    private BroadcastReceiver mInitUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try{
                JSONObject params = new JSONObject();
                // The feature id goes out only when it is non-empty, whereas onCreateView also
                // sends an empty id.
                if(!TextUtils.isEmpty(app_feature_id)){
                    params.put("app_feature_id", app_feature_id);
                }


                // Any exception while building or sending is dropped, and the screen stays as it
                // is.
                params.put("send_list", true);
                getConfig(params);

            }catch (Exception ex){
            }
        }
    };

    private void showMessageOnErrorScreen(String message){
        // Only shows the error view and its text; the callers hide the RecyclerView themselves
        // where needed.
        mErrorView.setVisibility(View.VISIBLE);
        mTxtErrorMsg.setText(message);
    }

    /*-----------Sends a request to the service; the reply comes back on MessageHandler------------*/
    public void sendRequest(int requestType, Bundle data) {
        // Does nothing while the fragment has no activity; the host has to be a BaseActivity, or
        // the cast throws ClassCastException.
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).sendMessage(requestType, data, mReceiver);
        }
    }

    /*-----------Called by the host when the home tab is shown again------------*/
    public void callBackResume() {
        // Reports the home screen to analytics again each time the host shows this tab; it throws
        // if the fragment has no activity.
        plobalFunctions.trackScreen(getString(R.string.tag_analytics_home), Objects.requireNonNull(getActivity()));
    }

    /*-----------Reads the home settings kept in the preferences------------*/
    private void initConfig() {
        // showVideo stays false when the preference is missing.
        showVideo = persistentStorage.getBoolean(getString(R.string.show_video), false);
    }

    /*-----------Requests the home configuration; the reply fills the sections------------*/
    private void getConfig(JSONObject params) {
        // The config request runs on the IO scheduler and its result is handled on the main
        // thread. A reply whose parsing throws and a failed request both end in
        // checkIfAllFailed(true), which shows an error only if no section is on screen.
        new GetConfigHandler(fragmentActivity, "home", params).sendRequest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new DisposableObserver<ConfigModel>() {
                    @Override
                    public void onNext(ConfigModel configModel) {
                        try {
                            // object2 holds the screen settings; the reviews block decides which
                            // metafields the product rows ask for.
                            if (configModel.object2 instanceof JSONObject) {
                                JSONObject settings = (JSONObject) configModel.object2;
                                // isNull is true both for a missing key and for a JSON null, so an
                                // absent reviews block leaves reviewsJsonObject as it was.
                                if (!settings.isNull("reviews")) {
                                    reviewsJsonObject = settings.getJSONObject("reviews");
                                    ArrayList<JSONObject> reviewsList = new ArrayList<>();
                                    reviewsList.add(reviewsJsonObject);
                                    // The reviews block is wrapped in a one-element list because
                                    // buildMetafieldIdentifiers takes a list of blocks.
                                    metafieldNameSpaceList = ProductUtils.INSTANCE.buildMetafieldIdentifiers(reviewsList);
                                }
                            }
                            // object1 holds the section arrangement; it is absent when the request
                            // asked for no list (send_list false).
                            if (configModel.object1 instanceof JSONArray) {
                                // The JSON arrangement becomes LayoutModel entries through
                                // DynamicLayoutUtility, in the order the server sent them.
                                ArrayList<LayoutModel> layoutModels = DynamicLayoutUtility.getInstance().getArrangementList(fragmentActivity, (JSONArray) configModel.object1);
                                // A list already on screen is not replaced at once: the new one waits
                                // behind the "new updates" label.
                                if (homeConfigurationModelArrayList != null && homeConfigurationModelArrayList.size() > 0) {
                                    new_homeConfigurationModelArrayList = layoutModels;
                                    is_new_updates_available = true;
                                    tv_new_updates_available.setVisibility(View.VISIBLE);
                                } else {
                                    // The first list replaces nothing, so it is shown at once.
                                    populateRecyclerView(layoutModels);
                                }
                            }
                            // false: a reply that parsed never shows the request error, even when
                            // it brought no sections.
                            checkIfAllFailed(false);
                        } catch (Exception e) {
                            checkIfAllFailed(true);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed request shows an error only when there is nothing on screen;
                        // sections already shown stay.
                        checkIfAllFailed(true);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /*-----------Shows the given sections; null keeps the ones on screen------------*/
    private void populateRecyclerView(ArrayList<LayoutModel> layoutModels) {
        // null keeps the current list; a new list empties the holder map, because its keys are
        // positions in the old list and would point replies for the new sections at old holders.
        if (layoutModels != null) {
            homeConfigurationModelArrayList = layoutModels;
            productListRecyclerDataAdapterLinkedHashMap.clear();
        }
        // Runs for null too, so every visible section is bound again, and each product row bound
        // again sends its product request again.
        homeMainRecyclerDataAdapter.notifyDataSetChanged();
    }

    /*-----------With no section to show, the error screen takes the list's place------------*/
    private void checkIfAllFailed(boolean isRequestFailed) {
        // Three outcomes when no section exists: offline gives the no-internet text; online with a
        // failed request gives the generic error; online after a successful but empty reply hides
        // the list and leaves the error view as it was.
        if (homeConfigurationModelArrayList == null || homeConfigurationModelArrayList.size() == 0) {
            homeMainRecyclerView.setVisibility(View.GONE);
            if (!checkNetworkStatus.isNetworkAvailable()) {
                isNetErrorShown = true;
                showMessageOnErrorScreen(getString(R.string.check_internet));
            } else if (isRequestFailed) {
                showMessageOnErrorScreen(getString(R.string.error_msg));
            }
        } else {
            // With sections present, any earlier error view is hidden and the list shown.
            isNetErrorShown = false;
            mErrorView.setVisibility(View.GONE);
            homeMainRecyclerView.setVisibility(View.VISIBLE);
        }
    }

    /*-----------Search bar tap: the scanner when barcode search is on, else the search screen------------*/
    private void onSearchClick() {
        // The camera permission flag defaults to true, so a missing preference counts as granted
        // and the scanner opens whenever barcode search is on.
        if (persistentStorage.getBoolean(getString(R.string.barcode_scanner), false)
                && persistentStorage.getBoolean(getString(R.string.has_camera_permission), true)) {
            Intent barcodeIntent = new Intent(fragmentActivity, BarcodeCaptureActivity.class);
            // The scanner starts with autofocus on and the flash off.
            barcodeIntent.putExtra("AutoFocus", true);
            barcodeIntent.putExtra("UseFlash", false);
            startActivity(barcodeIntent);
            return;
        }
        try {
            // The search screen opens inside MainActivityContainer, described by a JSON string
            // with container_id CONTAINER_SEARCH and the localized search title.
            JSONObject container_object = new JSONObject();
            container_object.put("container_id", "CONTAINER_SEARCH");
            container_object.put("feature_name", getString(R.string.search));
            Intent gotoFeatureIntent = new Intent(fragmentActivity, MainActivityContainer.class);
            gotoFeatureIntent.putExtra("feature_details", container_object.toString());
            startActivity(gotoFeatureIntent);
            // The slide-in transition is applied after startActivity, as overridePendingTransition
            // needs.
            fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
        } catch (Exception e) {
        }
    }

    /*-----------Banner taps open the banner's target and are reported with the given tag------------*/
    private void handleBannerModelClick(String action, BannerModel bannerModel, int position) {
        // The action string and the banner's index are passed on unchanged, so each caller chooses
        // the tag it is reported with.
        utility.handleBannerClick(fragmentActivity, action, bannerModel, position);
    }

    /*-----------Closes the progress dialogs of a cart action------------*/
    void hideProgressBar() {
        // Each dialog is dismissed only when it exists and is showing, so calling this twice is
        // harmless.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
        if (customProgressDialog != null && customProgressDialog.isShowing()) {
            customProgressDialog.dismiss();
        }
    }

    /*-----------Add-to-cart result passed on by the host activity------------*/
    public void handleAddToCartResponse(Bundle bundle) {
        // The keys are localized string resources, so the sender has to use the same resources to
        // build the bundle.
        ShoppingCartItem cartItem = bundle.getParcelable(getString(R.string.cart_item));
        String response = bundle.getString(getString(R.string.add));
        // the sender saved the item in the local cart itself; a refused one only leaves it again
        replacedCartItem = null;
        // The product position from the bundle, -1 when absent, is the cell refreshed on success.
        handleAddToCartResponse(cartItem, R.string.add, bundle.getInt("product_position", -1), response, bundle);
    }

    /*-----------Pushes the local cart to the server when cart metafields are synced------------*/
    private void updateMetafields() {
        // Does nothing unless cart sync is enabled; both results of the push are ignored here.
        if (AppConfig.Keys.isCartSyncEnabled) {
            CartSyncHandler.INSTANCE.pushLocalCartToServer(fragmentActivity, new TaskListener() {
                @Override
                public void onTaskCompleted(Object result) {
                }

                @Override
                public void onTaskFailed(Object result) {
                }
            });
        }
    }

    /*-----------Collection sections (55), product-id sections (56) and LimeSpot sections (59)------------*/
    private void sendCollectionProductsRequest(LayoutModel layoutModel) {
        // The whole layout model travels in the bundle and comes back in the reply, so
        // _handleProductResponse can match it by position.
        Bundle bundle = new Bundle();
        bundle.putParcelable("layout_model", layoutModel);
        sendRequest(55, bundle);
    }

    private void sendProductsIdsRequest(LayoutModel layoutModel) {
        Bundle bundle = new Bundle();
        bundle.putParcelable("layout_model", layoutModel);
        // Product-id sections go out as request 56 with their layout model.
        sendRequest(56, bundle);
    }

    /**
     * Sections queued here are sent later by mLimespotApiCallReceiver; without a running
     * authentication they go out at once.
     */
    private void sendLimeSpotRequest(LayoutModel layoutModel) {
        // While LimeSpot is still authenticating, the section waits for limespot_apicall_broadcast.
        if (AppConfig.limespotConfig.authInProgress) {
            limespot_ApiCallList.add(layoutModel);
        } else {
            callLimeSpotRequest(layoutModel);
        }
    }

    private void callLimeSpotRequest(LayoutModel layoutModel) {
        Bundle bundle = new Bundle();
        bundle.putString("TAG", "LIMESPOT");
        // extra_details is sent under the localized type key only when it is non-empty; the TAG,
        // ID and layout model are always sent.
        if (!TextUtils.isEmpty(layoutModel.getExtra_details())) {
            bundle.putString(getString(R.string.type), layoutModel.getExtra_details());
        }
        bundle.putString("ID", layoutModel.getId());
        bundle.putParcelable("layout_model", layoutModel);
        // The source screen key lets the receiver report the request as coming from the home
        // screen.
        bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.source_screen_home));
        sendRequest(59, bundle);
    }

    /*-----------Nosto sections load their recommendations directly------------*/
    private void nostoProductRecommendation(LayoutModel layoutModel, HomeConfigAdapter.CollectionProductViewHolder holder) {
        // Nosto rows fetch their recommendations here directly instead of through the messenger,
        // asking for up to the original limit for the source named in extra_details.
        new RelatedProductsRepository(fragmentActivity, new Bundle(), "", "", layoutModel.getExtra_details(), String.valueOf(layoutModel.getOriginalLimit()))
                .fetchRelated()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new DisposableObserver<ArrayList<ProductModel>>() {
                    @Override
                    public void onNext(ArrayList<ProductModel> productModels) {
                        layoutModel.setProductModel(productModels);
                        // The shown limit is clamped to what came back, e.g. original limit 8 with
                        // 5 products gives 5; a null list gives 0, which hides the row in
                        // showSectionProducts.
                        layoutModel.setLimit(productModels == null ? 0 : Math.min(layoutModel.getOriginalLimit(), productModels.size()));
                        showSectionProducts(layoutModel, holder);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // On error only the progress bar is hidden; any products already shown
                        // stay.
                        holder.progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onComplete() {
                    }
                });
    }

    /*-----------Reply to 55 and 56: the section's layout model with its products------------*/
    private void _handleProductResponse(Message msg) {
        try {
            Bundle bundle = msg.getData();
            LayoutModel reply = bundle.getParcelable("layout_model");
            // Replies that come with no model, or after the section list was dropped, are ignored.
            if (reply == null || homeConfigurationModelArrayList == null) {
                return;
            }
            for (int i = 0; i < homeConfigurationModelArrayList.size(); i++) {
                LayoutModel layoutModel = homeConfigurationModelArrayList.get(i);
                // Matching uses the model's own position field, not its index in the list; the
                // holder is then looked up by the index i.
                if (layoutModel.getPosition() == reply.getPosition()) {
                    // A failed request keeps whatever the section already shows.
                    if (bundle.getBoolean("REQUEST_STATUS", false)) {
                        layoutModel.setProductModel(reply.getProductModel());
                        layoutModel.setLimit(reply.getLimit());
                    }
                    // When no holder is registered for index i, showSectionProducts returns at
                    // once; the stored products are still used by the next bind unless caching is
                    // disabled for that section.
                    showSectionProducts(layoutModel, productListRecyclerDataAdapterLinkedHashMap.get(String.valueOf(i)));
                    break;
                }
            }
        } catch (Exception e) {
        }
    }

    /*-----------Reply to 59: LimeSpot sections carry their layout model like product sections------------*/
    private void _handleIntegrationsResponse(Message msg) {
        _handleProductResponse(msg);
    }

    /*-----------Reply to 10: the wish list changed; the icon was switched when the request went out------------*/
    private void _handleWishListResponse(Message msg) {
        try {
            Bundle bundle = msg.getData();
            if (bundle.getBoolean("REQUEST_STATUS")) {
                // The row is found by the adapter_position the request put in, which the callers
                // fill with the section's position.
                HomeConfigAdapter.CollectionProductViewHolder holder = productListRecyclerDataAdapterLinkedHashMap.get(String.valueOf(bundle.getInt("adapter_position", -1)));
                if (holder != null && holder.productAdapter != null) {
                    // Refreshes just the tapped cell, using product_position from the reply or,
                    // when it is missing, the last tapped index.
                    holder.productAdapter.notifyItemChanged(bundle.getInt("product_position", mWishListIconPosition));
                }
            }
            // Cleared after every reply that could be read, whether the request succeeded or not.
            isToastShowed = false;
        } catch (Exception e) {
        }
    }

    /*-----------Puts a section's products into its row without rebinding the row------------*/
    private void showSectionProducts(LayoutModel layoutModel, HomeConfigAdapter.CollectionProductViewHolder holder) {
        // A row that has not been bound has no holder; the caller has already stored its data in
        // the layout model.
        if (holder == null) {
            return;
        }
        holder.progressBar.setVisibility(View.GONE);
        // The row shows only with products and a limit above zero; e.g. 5 products with limit 0
        // hide it, since the adapter's item count comes from the limit.
        if (layoutModel.getProductModel() != null && layoutModel.getProductModel().size() > 0 && layoutModel.getLimit() > 0) {
            holder.contentLayout.setVisibility(View.VISIBLE);
            if (holder.productAdapter != null) {
                // loadProducts only swaps the list, so the adapter is told to redraw right after.
                holder.productAdapter.loadProducts(layoutModel);
                holder.productAdapter.notifyDataSetChanged();
            }
        } else {
            holder.contentLayout.setVisibility(View.GONE);
        }
    }

    /*-----------Draws the banner page dots; the selected one takes the theme colour------------*/
    private void initPointView(LinearLayout indicatorLayout, int count, int selected) {
        // Every dot is rebuilt on each call; e.g. count 4 with selected 2 draws four grey circles,
        // the third one in the theme colour.
        indicatorLayout.removeAllViews();
        int size = (int) getResources().getDimension(R.dimen.top_margin_5);
        for (int i = 0; i < count; i++) {
            View dot = new View(fragmentActivity);
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == selected ? ContextCompat.getColor(fragmentActivity, R.color.register_button_color) : Color.LTGRAY);
            dot.setBackground(shape);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            // Each dot gets half its size as left and right margin, so neighbouring dots sit one
            // dot width apart.
            params.setMargins(size / 2, 0, size / 2, 0);
            indicatorLayout.addView(dot, params);
        }
    }

    /*-----------Adds one banner image to a row or column; the tap opens the banner------------*/
    private void addBannerImage(LinearLayout parent, final BannerModel bannerModel, final int position, float weight, String action) {
        final ImageView imageView = new ImageView(fragmentActivity);
        imageView.setAdjustViewBounds(true);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        // In a horizontal parent each image gets zero width and a weight, so equal weights split
        // the width; e.g. three banners at 1f each take a third. In a vertical parent each image
        // takes the full width.
        LinearLayout.LayoutParams params = parent.getOrientation() == LinearLayout.HORIZONTAL
                ? new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight)
                : new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, weight);
        parent.addView(imageView, params);
        // A banner without a URL still gets an empty image view that reacts to taps.
        if (!TextUtils.isEmpty(bannerModel.getBanner_url())) {
            picasso.load(bannerModel.getBanner_url()).into(imageView, new Callback() {
                @Override
                public void onSuccess() {
                }

                @Override
                public void onError() {
                    // isAdded keeps the fallback image from being set once the fragment has left
                    // its activity.
                    if (isAdded()) {
                        imageView.setImageResource(R.drawable.icon_product_no_image);
                    }
                }
            });
        }
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleBannerModelClick(action, bannerModel, position);
            }
        });
    }

    /*-----------Promo banners, one after another in the container's orientation------------*/
    private void populatePromoBanner(LinearLayout container, LayoutModel layoutModel) {
        container.removeAllViews();
        ArrayList<BannerModel> banners = layoutModel.getList();
        // Stops at the shorter of the banner list and the limit; e.g. 5 banners with limit 3 give
        // 3 images, reported with positions 0 to 2.
        for (int i = 0; banners != null && i < banners.size() && i < layoutModel.getLimit(); i++) {
            addBannerImage(container, banners.get(i), i, 1f, getString(R.string.tag_type_banner));
        }
    }

    /*-----------Announcement strip: the banners' names as text lines------------*/
    private void populateAnnouncementBanner(LinearLayout container, LayoutModel layoutModel) {
        container.removeAllViews();
        // Announcements always stack vertically, one text line per banner.
        container.setOrientation(LinearLayout.VERTICAL);
        ArrayList<BannerModel> banners = layoutModel.getList();
        for (int i = 0; banners != null && i < banners.size() && i < layoutModel.getLimit(); i++) {
            final BannerModel bannerModel = banners.get(i);
            final int position = i;
            TextView textView = new TextView(fragmentActivity);
            textView.setGravity(Gravity.CENTER);
            // Banner names may contain HTML markup, which Html.fromHtml renders as styled text.
            textView.setText(Html.fromHtml(bannerModel.getBanner_name()));
            int padding = (int) getResources().getDimension(R.dimen.top_margin_5);
            textView.setPadding(padding, padding, padding, padding);
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    handleBannerModelClick(getString(R.string.tag_type_banner), bannerModel, position);
                }
            });
            container.addView(textView);
        }
    }

    /*-----------Dynamic shelf: banner rows, nested shelves alternate their orientation------------*/
    private void populateDynamicShelf(LinearLayout container, LayoutModel layoutModel, boolean isVertical) {
        // A shelf without nested shelves adds nothing.
        if (layoutModel.getLayoutModels() == null) {
            return;
        }
        for (LayoutModel shelf : layoutModel.getLayoutModels()) {
            LinearLayout shelfLayout = new LinearLayout(fragmentActivity);
            // The shelf is laid across its parent: in a vertical container each shelf is a
            // horizontal row, in a horizontal one each is a vertical column.
            shelfLayout.setOrientation(isVertical ? LinearLayout.HORIZONTAL : LinearLayout.VERTICAL);
            // A shelf_multiplier of 0 or less counts as 1, e.g. multipliers 2 and 0 split a row
            // two thirds to one third.
            float weight = shelf.getShelf_multiplier() > 0 ? shelf.getShelf_multiplier() : 1f;
            // Rows in a vertical container take the full width; columns in a horizontal container
            // share the width by weight.
            container.addView(shelfLayout, isVertical
                    ? new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
                    : new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, weight));
            // A shelf with a banner list is a leaf and holds at most limit images; a shelf without
            // one holds nested shelves.
            if (shelf.getList() != null) {
                for (int i = 0; i < shelf.getList().size() && i < shelf.getLimit(); i++) {
                    addBannerImage(shelfLayout, shelf.getList().get(i), i, 1f, getString(R.string.tag_type_banner));
                }
            } else {
                // The recursion flips the orientation each level; e.g. the top call with true adds
                // horizontal rows, and a row with no banners calls again with false and fills
                // vertical columns.
                populateDynamicShelf(shelfLayout, shelf, !isVertical);
            }
        }
    }

    /*-----------Web view section: the section URL, loaded with the configured method------------*/
    private void populateWebview(LinearLayout container, LayoutModel layoutModel, boolean fillParent) {
        // Each bind builds a new WebView; the caller clears the container first so only one stays.
        WebView webView = new WebView(fragmentActivity);
        webView.getSettings().setJavaScriptEnabled(true);
        // JavaScript is enabled and HomeJsBridge is exposed to the page as window.AndroidBridge,
        // so the page can call the bridge's @JavascriptInterface methods.
        webView.addJavascriptInterface(new HomeJsBridge(fragmentActivity), "AndroidBridge");
        container.addView(webView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                fillParent ? LinearLayout.LayoutParams.MATCH_PARENT : LinearLayout.LayoutParams.WRAP_CONTENT));
        // extra_details holds the request method ("POST" unless configured otherwise).
        if ("GET".equalsIgnoreCase(layoutModel.getExtra_details())) {
            webView.loadUrl(layoutModel.getUrl());
        } else {
            // Any method other than GET posts to the section URL with an empty body.
            webView.postUrl(layoutModel.getUrl(), new byte[0]);
        }
    }

    /*-----------Horizontal staggered section: one column of banners per shelf------------*/
    private void populateStaggredView(HomeConfigAdapter.HorizontalStaggeredViewHolder holder, LayoutModel layoutModel) {
        // Old columns are cleared first, because a recycled holder still holds the views of the
        // section it showed before.
        holder.horizontalLayout.removeAllViews();
        if (layoutModel.getLayoutModels() == null) {
            return;
        }
        for (LayoutModel shelf : layoutModel.getLayoutModels()) {
            LinearLayout column = new LinearLayout(fragmentActivity);
            column.setOrientation(LinearLayout.VERTICAL);
            // Every column is half the display width, e.g. three shelves on a 1080 px display give
            // three 540 px columns.
            holder.horizontalLayout.addView(column, new LinearLayout.LayoutParams(half_width_px, LinearLayout.LayoutParams.WRAP_CONTENT));
            // Each column holds at most its shelf's limit of banners, stacked vertically.
            for (int i = 0; shelf.getList() != null && i < shelf.getList().size() && i < shelf.getLimit(); i++) {
                addBannerImage(column, shelf.getList().get(i), i, 1f, getString(R.string.tag_type_banner));
            }
        }
    }

    /*-----------Large staggered section: the first shelf fills a whole screen width------------*/
    private void populateStaggredHorizantalLargeView(HomeConfigAdapter.HorizontalStaggeredViewHolder holder, LayoutModel layoutModel) {
        populateStaggredView(holder, layoutModel);
        if (holder.horizontalLayout.getChildCount() > 0) {
            // After the normal build the first column is widened to twice half the width, e.g. 540
            // to 1080 px, while the other columns keep 540.
            holder.horizontalLayout.getChildAt(0).getLayoutParams().width = half_width_px * 2;
        }
    }

    /*-----------Tab banner: a row of tab names over the selected tab's banner grid------------*/
    private void populateTabBannerView(HomeConfigAdapter.BannerHolder holder, LayoutModel layoutModel) {
        // The container is cleared and set vertical so the tab row sits above the grid.
        holder.collectionsLayout.removeAllViews();
        holder.collectionsLayout.setOrientation(LinearLayout.VERTICAL);
        final ArrayList<LayoutModel> tabs = layoutModel.getLayoutModels();
        if (tabs == null || tabs.size() == 0) {
            return;
        }
        LinearLayout tabRow = new LinearLayout(fragmentActivity);
        tabRow.setOrientation(LinearLayout.HORIZONTAL);
        holder.collectionsLayout.addView(tabRow);
        // The grid reuses the shared recyclerview layout with two columns, and starts with the
        // first tab's banners.
        View gridView = this.getLayoutInflater().inflate(R.layout.recyclerview, null);
        final RecyclerView recyclerView = (RecyclerView) gridView.findViewById(R.id.product_recyclerview);
        recyclerView.setLayoutManager(new PAGridLayoutManager(fragmentActivity, 2));
        recyclerView.setAdapter(new HomeSectionAdapter(tabs.get(0)));
        holder.collectionsLayout.addView(gridView);
        for (int i = 0; i < tabs.size(); i++) {
            final LayoutModel tab = tabs.get(i);
            final TextView tabText = new TextView(fragmentActivity);
            tabText.setText(tab.getName());
            tabText.setGravity(Gravity.CENTER);
            // Only the first tab starts bold, matching the grid's first adapter.
            tabText.setTypeface(null, i == 0 ? Typeface.BOLD : Typeface.NORMAL);
            tabText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Every child of tabRow is a tab TextView, so the cast holds; all tabs are
                    // reset to normal, the tapped one turns bold, and its banners replace the
                    // grid's adapter.
                    for (int j = 0; j < tabRow.getChildCount(); j++) {
                        ((TextView) tabRow.getChildAt(j)).setTypeface(null, Typeface.NORMAL);
                    }
                    tabText.setTypeface(null, Typeface.BOLD);
                    recyclerView.setAdapter(new HomeSectionAdapter(tab));
                }
            });
            // Each tab takes an equal share of the row width through weight 1.
            tabRow.addView(tabText, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1f));
        }
    }

    /*-----------Card banner: a horizontal carousel of cards with page dots------------*/
    private void populateCardBannerView(HomeConfigAdapter.BannerHolder holder, LayoutModel layoutModel) {
        holder.collectionsLayout.removeAllViews();
        ArrayList<BannerModel> banners = layoutModel.getList();
        if (banners == null || banners.size() == 0) {
            return;
        }
        // Cards take four fifths of the display width and half that as height, e.g. 540 gives 864
        // by 432 px.
        int imageWidth = half_width_px * 2 * 4 / 5;
        int imageHeight = imageWidth / 2;
        View listView = this.getLayoutInflater().inflate(R.layout.recyclerview, null);
        RecyclerView recyclerView = (RecyclerView) listView.findViewById(R.id.product_recyclerview);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(fragmentActivity, LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);
        // The section's layout_id is passed as the corner style, so a layout_id of "rounded" gives
        // rounded cards.
        recyclerView.setAdapter(new CardAdapter(banners, layoutModel.getLayout_id(), imageHeight, imageWidth));
        holder.collectionsLayout.addView(listView);
        // Page dots are drawn only when the holder's layout has an indicator.
        if (holder.indicatorLayout != null) {
            initPointView(holder.indicatorLayout, banners.size(), 0);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView view, int dx, int dy) {
                    // findFirstVisibleItemPosition gives -1 while nothing is laid out, so the dots
                    // are only redrawn for a real position.
                    int first = layoutManager.findFirstVisibleItemPosition();
                    if (first >= 0) {
                        initPointView(holder.indicatorLayout, banners.size(), first);
                    }
                }
            });
        }
    }

    /*-----------Product image of a section row; grid layout "1" uses half the screen width------------*/
    private void loadImage(final Picasso loader, final ImageView imageView, final DotProgressBar progressBar, ImageInfo imageInfo, String layoutId) {
        // A product with no image info or an empty source shows the no-image icon and drops its
        // progress bar at once.
        if (imageInfo == null || TextUtils.isEmpty(imageInfo.getSrc())) {
            imageView.setImageResource(R.drawable.icon_product_no_image);
            progressBar.setVisibility(View.GONE);
            return;
        }
        // Grid layout "1" images are resized to half the display width square, e.g. 540 by 540;
        // other layouts use the home_page_item_height dimension.
        int imageSize = "1".equals(layoutId) ? half_width_px : (int) getResources().getDimension(R.dimen.home_page_item_height);
        loader.load(imageInfo.getSrc())
                .transform(new ImageResizeTransform(fragmentActivity, imageSize, imageSize))
                .into(imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        progressBar.setVisibility(View.GONE);
                        imageView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        progressBar.setVisibility(View.GONE);
                        imageView.setImageResource(R.drawable.icon_product_no_image);
                    }
                });
    }

    /*-----------Option text of a variant, one "name : value" line per option------------*/
    private String displayItem(ProductModel product, Variant variant) {
        // Builds one line per option pair, each starting with a newline; e.g. options Size and
        // Color with variant values M and Red give "\nSize : M\nColor : Red". An empty string
        // comes back when either list is null.
        String optionText = "";
        ArrayList<ProductOptions> variantOptions = variant.getOptionList();
        ArrayList<ProductOptions> productOptions = product.getOptionList();
        if (variantOptions != null && productOptions != null) {
            // Walks only as far as the shorter list, so extra options on either side are left out.
            for (int j = 0; j < variantOptions.size() && j < productOptions.size(); j++) {
                optionText = optionText + "\n" + productOptions.get(j).getName() + " : " + variantOptions.get(j).getName();
            }
        }
        return optionText;
    }

    /*-----------The variant chooser is needed unless the product has one option of one value (a tile's product holds only its first variant)------------*/
    private boolean showVariantOption(ProductModel product) {
        ArrayList<ProductOptions> options = product.getOptionList();
        // E.g. a single option Size with values S and M needs the chooser, a single option with
        // one value does not, and no option list at all does not.
        return options != null && (options.size() > 1 || options.size() == 1 && options.get(0).getValues().size() > 1);
    }

    /*--------To handle the clicks on the banner component-----*/
    private com.kcode.autoscrollviewpager.view.b_2.a_2 listener = new com.kcode.autoscrollviewpager.view.b_2.a_2() {
        @Override
        public void a(int position, BannerModel bannerModel) {

            handleBannerModelClick(getString(R.string.tag_type_banner),bannerModel,position);
        }
    };

    /*--------Receiver to send the pending Limespot API calls ----------*/
    private BroadcastReceiver mLimespotApiCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
           // Each queued section is sent with the same bundle callLimeSpotRequest builds for a
           // direct call.
           if(limespot_ApiCallList!=null && limespot_ApiCallList.size()>0){
               for(int i=0; i<limespot_ApiCallList.size();i++){
                 LayoutModel layoutModel1= limespot_ApiCallList.get(i);
                 callLimeSpotRequest(layoutModel1);
               }
               // Cleared after all are sent, so a later broadcast does not send them again.
               limespot_ApiCallList.clear();
           }
        }
    };


    /*-----------Message Handler to handle each request------------*/
    @SuppressLint("HandlerLeak")
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            //Adding a switch case will allow us to handle several messages
            switch (msg.what) {
                case 59: {
                    _handleIntegrationsResponse(msg);
                    break;
                }
                case 55:
                    _handleProductResponse(msg);
                    break;
                case SUCCESS:
                    _handleWishListResponse(msg);
                    break;

                default:
                    super.handleMessage(msg);
            }
        }

    }

    /**
     * Two-column banner grid used by grid banners and tab banners; it shows every banner in the
     * model's list, with no limit applied.
     */
    private class HomeSectionAdapter extends RecyclerView.Adapter<HomeSectionAdapter.GridViewHolder> {

        private LayoutModel layoutModel;

        private ArrayList<BannerModel> bannerList;

        public HomeSectionAdapter(LayoutModel layoutModel) {
            this.bannerList = layoutModel.getList();
            this.layoutModel = layoutModel;
        }

        @Override
        public int getItemCount() {
            // getList must not be null here; the item count is the full list size.
            return bannerList.size();
        }


        @Override
        public int getItemViewType(int position) {
            // One view type only: every cell is a banner tile.
            return 0;
        }

        public GridViewHolder createGridViewHolder(ViewGroup parent, int viewType) {
            // Inflated with no parent; the holder's constructor then sets the image and progress
            // sizes itself.
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.home_pager_grid_item, null);
            GridViewHolder mh = new GridViewHolder(v);
            return mh;
        }

        public void bindGridViewHolder(GridViewHolder holder, int position) {

            final BannerModel model = bannerList.get(position);
            // The title shows only when the section asks for titles and the banner has a name;
            // otherwise it is hidden, which also clears it on a recycled cell.
            if (layoutModel.isDisplay_title() && !TextUtils.isEmpty(model.getBanner_name())) {
                holder.titleView.setVisibility(View.VISIBLE);
                holder.titleView.setText(model.getBanner_name());
            } else {
                holder.titleView.setVisibility(View.GONE);
            }

            if (!TextUtils.isEmpty(model.getBanner_url())) {
                // On success the progress bar goes and the image shows; on error the no-image icon
                // shows instead, but only while the fragment is added.
                picasso.load(model.getBanner_url()).into(holder.imageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.imageView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        if (isAdded()) {
                            holder.progressBar.setVisibility(View.GONE);
                            holder.imageView.setVisibility(View.VISIBLE);
                            holder.imageView.setImageResource(R.drawable.icon_product_no_image);
                        }
                    }
                });
            } else {
                // A banner with no URL just loses its progress bar.
                holder.progressBar.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Grid taps are reported with the grid-banner tag and the banner's index in
                    // the list.
                    handleBannerModelClick(getString(R.string.tag_grid_banner), model, position);
                }
            });


        }

        @Override
        public GridViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createGridViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(GridViewHolder holder, int position) {
            bindGridViewHolder(holder, position);
        }

        public class GridViewHolder extends RecyclerView.ViewHolder {

            private ImageView imageView;
            private DotProgressBar progressBar;
            private RelativeLayout progressLayout;
            private TextView titleView;


            public GridViewHolder(View view) {
                super(view);
                imageView = (ImageView) view.findViewById(R.id.pager_item_imageView);
                titleView = (TextView) view.findViewById(R.id.pager_item_textView);
                progressBar = (DotProgressBar) view.findViewById(R.id.pager_item_progressBar);
                progressLayout = (RelativeLayout) view.findViewById(R.id.layout_item_progressBar);

                // Cells are squares of half the width plobalFunctions.getScreenWidth reports, e.g.
                // 1080 gives 540 by 540.
                progressLayout.getLayoutParams().height = plobalFunctions.getScreenWidth() / 2;
                progressLayout.getLayoutParams().width = plobalFunctions.getScreenWidth() / 2;
                imageView.getLayoutParams().height = plobalFunctions.getScreenWidth() / 2;
                imageView.getLayoutParams().width = plobalFunctions.getScreenWidth() / 2;


            }
        }
    }


    /**
     * shows the first matching sticker and gets its suitable position
     *
     * @param container            linearlayout
     * @param productImageView     image view reference
     */

    public void show_option(LinearLayout container, ImageView productImageView, TextView unCheckedImageView, Variant variant, ProductModel productModel, ImageView imageView, DotProgressBar progressBar) {


        // Reads the sticker rules saved as a JSON array under product_image_sticker; an empty
        // preference does nothing, and any parsing error is dropped by the outer catch.
        try {

            String showCta = persistentStorage.getString("product_image_sticker", "");

            if (!TextUtils.isEmpty(showCta)) {


                JSONArray json_array;


                json_array = new JSONArray(showCta);

                JSONObject json_config = null;
                for (int i = 0; i < json_array.length(); i++) {
                    json_config = json_array.getJSONObject(i);
                    // A rule counts only with show true and a non-null conditions array; other
                    // rules are skipped without touching the container.
                    if (json_config.has("show") && json_config.getBoolean("show") && !json_config.isNull("conditions")) {
                        JSONArray conditionArray = json_config.getJSONArray("conditions");
                        // An empty conditions array or a missing variant skips the rule as well.
                        if (conditionArray.length() > 0 && variant != null) {

                            // The conditions are evaluated against the variant in object1 and the
                            // product in object2.
                            ConfigModel configModel = new ConfigModel();
                            configModel.object1 = variant;
                            configModel.object2 = productModel;

                            if (utility.evaluateConditions(conditionArray, configModel)) {
                                container.setVisibility(View.VISIBLE);
                                unCheckedImageView.setVisibility(View.GONE);
                                // The sticker container is raised above its sibling views so it
                                // draws over the product image.
                                container.bringToFront();


                                if (json_config.has("type")) {
                                    String st = json_config.getString("type");
                                    // Only rules of type image load a picture; other types still
                                    // show and position the container.
                                    if (!TextUtils.isEmpty(st) && st.equalsIgnoreCase("image")) {
                                        String url = json_config.getString("url");
                                        if (!TextUtils.isEmpty(url)) {
                                            // The progress bar shows while the sticker image loads
                                            // and is hidden on success or error while the fragment
                                            // is added.
                                            progressBar.setVisibility(View.VISIBLE);

                                            ImageLoaderProvider.getImageLoader(fragmentActivity).load(url).into(productImageView, new Callback() {
                                                @Override
                                                public void onSuccess() {

                                                    if (isAdded()) {
                                                        productImageView.setVisibility(View.VISIBLE);
                                                        progressBar.setVisibility(View.GONE);
                                                    }
                                                }

                                                @Override
                                                public void onError() {
                                                    if (isAdded()) {
                                                        progressBar.setVisibility(View.GONE);
                                                    }
                                                }
                                            });
                                        }

                                    }

                                }


                                // The named position is applied with percentageOffPosition, so the
                                // sticker can take the discount badge's corner into account; a
                                // failure here is ignored.
                                if (json_config.has("position")) {
                                    try {
                                        String position = json_config.getString("position");
                                        ProductUtils.INSTANCE.positionSticker(container, position, imageView, percentageOffPosition);
                                    } catch (Exception ignored) {
                                    }

                                }
                                try {
                                    if (json_config.has("image_layout")) {
                                        JSONObject imageLayout = json_config.getJSONObject("image_layout");
                                        // Both multipliers scale the image view's layout width,
                                        // e.g. width 400 with width_multiplier 0.25 gives 100 and
                                        // height_multiplier 0.5 gives 200.
                                        double imageLayoutWidth = imageView.getLayoutParams().width;

                                        if (imageLayout.has("width_multiplier")) {
                                            int width = (int) (imageLayoutWidth * imageLayout.getDouble("width_multiplier"));
                                            productImageView.getLayoutParams().width = width;
                                        }

                                        if (imageLayout.has("height_multiplier")) {
                                            int height = (int) (imageLayoutWidth * imageLayout.getDouble("height_multiplier"));
                                            productImageView.getLayoutParams().height = height;
                                        }

                                    }
                                } catch (Exception e) {
                                    Logger.logError("error", e.getMessage());
                                }


                                // only the first matching sticker is applied
                                break;
                            } else {
                                // A rule whose conditions fail hides the container; a later rule
                                // can still show it.
                                container.setVisibility(View.GONE);
                            }

                        }
                    }


                }


            }


        } catch (Exception ignore) {

        }


    }

    /**
     * count ends as the smaller of the list size and the limit, e.g. 6 banners with limit 4 give
     * 4; a count of 0 leaves the row as it is.
     */
    private void populateGridBannerView(HomeConfigAdapter.BannerHolder holder, LayoutModel layoutModel) {
        try {
            ArrayList<BannerModel> bannerArrayList = layoutModel.getList();
            int count = bannerArrayList.size();
            if (count > layoutModel.getLimit()) {
                ArrayList<BannerModel> arrayList = new ArrayList<>();
                for (int i = 0; i < layoutModel.getLimit(); i++) {
                    BannerModel collectionsModel = bannerArrayList.get(i);
                    arrayList.add(collectionsModel);

                }
                count = arrayList.size();
            }

            if (count > 0) {
                holder.collectionsLayout.removeAllViews();

                View innerView1 = this.getLayoutInflater().inflate(R.layout.recyclerview, null);
                RecyclerView recyclerView = (RecyclerView) innerView1.findViewById(R.id.product_recyclerview);
                PAGridLayoutManager layoutManager = new PAGridLayoutManager(fragmentActivity, 2);
                recyclerView.setLayoutManager(layoutManager);
                // setHasFixedSize tells the inner grid that its size does not change with its
                // content.
                recyclerView.setHasFixedSize(true);
                HomeSectionAdapter productAdapter = new HomeSectionAdapter(layoutModel);
                recyclerView.setAdapter(productAdapter);
                holder.collectionsLayout.addView(innerView1);
            }
        } catch (Exception e) {
            // Any failure hides the row and is sent as an error report with the app's id and
            // secret and this class's name.
            holder.collectionsLayout.setVisibility(View.GONE);
            ErrorReportTask errorReportTask = new ErrorReportTask(fragmentActivity, e, AppConfig2.appId, AppConfig2.appSecret, this.getClass().getSimpleName());
            errorReportTask.execute();
        }
    }


    /**
     * Fills a data_source_api placeholder: the JSON fetched from url becomes a real section in the
     * placeholder's slot. With no URL or no connection the placeholder is removed instead.
     */
    private void itemAPICall(final String url, final int position, final HomeConfigAdapter.BannerHolder holder) {
        if (!TextUtils.isEmpty(url) && checkNetworkStatus.isConnected()) {

            // The placeholder stays visible while the fetch runs and is hidden once a response
            // arrives.
            holder.collectionsLayout.setVisibility(View.VISIBLE);
            // The placeholder model is captured now, because the index may point at another entry
            // by the time the response comes.
            final LayoutModel pendingModel = homeConfigurationModelArrayList.get(position);
            Observer<String> mObserver = new Observer<String>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(String s) {
                    handleResponse(s);

                }

                @Override
                public void onError(Throwable e) {
                    if (isAdded()) {
                        try {
                            // On a failed fetch, the placeholder section bound for this call is
                            // dropped from the home list so no empty section stays on screen. It
                            // is removed by identity, so earlier removals do not shift it onto a
                            // different entry.
                            homeConfigurationModelArrayList.remove(pendingModel);
                            homeMainRecyclerDataAdapter.notifyDataSetChanged();
                            holder.collectionsLayout.setVisibility(View.GONE);
                        } catch (Exception ignored) {
                        }
                    }
                }

                @Override
                public void onComplete() {

                }

                public void handleResponse(String response) {
                    // An empty response leaves the list untouched, so the placeholder section
                    // stays hidden but keeps its slot. The placeholder is found by identity, since
                    // earlier removals shift positions; one already gone is left alone.
                    final int index = homeConfigurationModelArrayList.indexOf(pendingModel);
                    if (!TextUtils.isEmpty(response) && index >= 0) {
                        try {
                            holder.collectionsLayout.setVisibility(View.GONE);
                            JSONObject jsonObject = new JSONObject(response);
                            DynamicLayoutUtility dynamicLayoutUtility = DynamicLayoutUtility.getInstance();
                            Context context = fragmentActivity.getApplicationContext();
                            ShopifyDatabaseHelper shopifyDbInstance = ShopifyDatabaseHelper.getInstance(context);

                            // The new section starts with the placeholder's adapter position, then
                            // DynamicLayoutUtility fills it from the response.
                            LayoutModel model = new LayoutModel();
                            model.setPosition(position);

                            // A null result removes the placeholder at its current index.
                            LayoutModel layoutModel = dynamicLayoutUtility.getHomeLayoutModel(fragmentActivity, model, jsonObject, shopifyDbInstance);
                            if (layoutModel != null) {

                                homeConfigurationModelArrayList.remove(index);
                                if (!TextUtils.isEmpty(AppConfig.config.getMenu_type()) && AppConfig.config.getMenu_type().equalsIgnoreCase("7")) {
                                    homeConfigurationModelArrayList.add(index, layoutModel);

                                } else {
                                    homeConfigurationModelArrayList.add(index, layoutModel);

                                }
                            } else {
                                homeConfigurationModelArrayList.remove(index);
                            }
                            // Every change rebinds the whole list; a replacement of another type
                            // gets its own holder on that pass.
                            homeMainRecyclerDataAdapter.notifyDataSetChanged();
                        } catch (Exception e) {
                            // A response that fails to parse drops the placeholder by identity, so
                            // the removal never hits another entry.
                            homeConfigurationModelArrayList.remove(pendingModel);
                            homeMainRecyclerDataAdapter.notifyDataSetChanged();

                        }

                    }
                }
            };
            // The fetch runs on the IO scheduler and both callbacks run on the main thread, where
            // the list is changed.
            UrlFetcher fetcher = new UrlFetcher();
            fetcher.get2(url)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(mObserver);
        } else {
            try {
                final LayoutModel emptyModel = homeConfigurationModelArrayList.get(position);
                // Posted because this runs inside onBindViewHolder, and RecyclerView throws
                // IllegalStateException if its data is changed and notified while it is laying
                // out.
                homeMainRecyclerView.post(new Runnable() {
                    @Override
                    public void run() {
                        homeConfigurationModelArrayList.remove(emptyModel);
                        homeMainRecyclerDataAdapter.notifyDataSetChanged();
                    }
                });
                // The holder is emptied and hidden at once so nothing shows until the posted
                // removal runs.
                holder.collectionsLayout.removeAllViews();
                holder.collectionsLayout.setVisibility(View.GONE);
            } catch (Exception ignored) {
            }

        }
    }

    private boolean getDatasourceApi() {
        // True only when offline and at least one section is a data_source_api placeholder; when
        // online, or with no sections, it is false.
        if (!checkNetworkStatus.isConnected() && (homeConfigurationModelArrayList != null && homeConfigurationModelArrayList.size() > 0)) {
            for (int i = 0; i < homeConfigurationModelArrayList.size(); i++) {
                if (homeConfigurationModelArrayList.get(i).getType().equalsIgnoreCase("data_source_api")) {
                    return true;
                }
            }
        }
        return false;
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Kept for the discount badge drawable; cleared again in onDetach.
        mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();

        mContext = null;
    }

    @Override
    public void onDestroyView() {
        // The receivers registered in onCreateView are released with the view.
        LocalBroadcastManager.getInstance(fragmentActivity).unregisterReceiver(mInitUpdateReceiver);
        // Both receivers registered in onCreateView are unregistered before the view goes.
        LocalBroadcastManager.getInstance(fragmentActivity).unregisterReceiver(mLimespotApiCallReceiver);
        super.onDestroyView();
    }


    private ArrayList<ProductModel> fetchMultiCurrencyIntegration(ArrayList<ProductModel> productModelArrayList, HomeProductAdapter productAdapter, boolean updateAdapter, TextView priceDiscount, TextView priceWithoutDiscount) {
        // The prices are refetched for the given products; with updateAdapter true the whole row
        // redraws when they arrive.
        utility.fetchVariantPricesForProducts(fragmentActivity.getApplicationContext(), productModelArrayList, "", null, true, true, new TaskListener() {
            @Override
            public void onTaskCompleted(Object eData) {
                if (productAdapter != null && updateAdapter) {
                    productAdapter.notifyDataSetChanged();
                } else {
                    // Otherwise only the first product's first variant is used, e.g. a
                    // single-product list fills that cell's original and sale prices.
                    ArrayList<ProductModel> arrayList = (ArrayList<ProductModel>) eData;
                    priceWithoutDiscount.setText(plobalFunctions.formatDisplayPrice(String.valueOf(arrayList.get(0).getVariantList().get(0).getOriginal_price())));
                    String price = plobalFunctions.formatDisplayPrice(String.valueOf(arrayList.get(0).getVariantList().get(0).getPrice()));
                    // A sale price that formats to an empty string hides the price view.
                    if (!TextUtils.isEmpty(price)) {
                        priceDiscount.setText(price);
                    } else {
                        priceDiscount.setVisibility(View.GONE);
                    }
                }

            }

            @Override
            public void onTaskFailed(Object eData) {

            }


        });


        // Returns the adapter's list at once, before the price task finishes; productAdapter must
        // not be null here.
        return productAdapter.products;


    }


    /**
     * Updates the local cart with the given item, then performs the cart
     * database operation and handles its response.
     *
     * @param cartItem shopping model need to be add in cart item list
     */
    final void addItemToLocalCartAndDB(ShoppingCartItem cartItem, int actionId, Integer position, boolean count, Bundle banner, final int adapterPosition) {
        // The item that the add replaces is looked up before the add, so a refused reply can put
        // it back; both calls read the same excluded_attributes preference.
        replacedCartItem = CartItemUtils.INSTANCE.findReplacedItem(localCart, cartItem, persistentStorage.getString("excluded_attributes", ""));
        CartItemUtils.INSTANCE.addCartItem(localCart, cartItem, count, persistentStorage.getString("excluded_attributes", ""));
        // performDBOperation gets the final int parameter, which the callers fill with the
        // quantity or 1, and returns the message text that decides success below.
        String response = cartService.performDBOperation(cartItem, actionId, adapterPosition);
        // The cell refresh uses position, unboxed here.
        handleAddToCartResponse(cartItem, actionId, position.intValue(), response, banner);
    }


    private void handleAddToCartResponse(ShoppingCartItem cartItem, int actionId, final int adapterPosition, String response, Bundle banner) {
        try {
            // Dialogs close first, so they go away whatever the outcome.
            if (mProgressDialog != null && mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            if (customProgressDialog != null && customProgressDialog.isShowing()) {
                customProgressDialog.dismiss();
            }
            // Stays -1 without a bundle; the row lookup then misses and falls back to the first
            // registered row.
            int bundleAdapterPosition = -1;
            if (banner != null) {
                bundleAdapterPosition = banner.getInt("adapter_position");
            }

            switch (actionId) {

                case R.string.add:
                    // Success is recognised only by the text: the localized added_to_your_bag
                    // message or one starting with cart_quantity_updated_to; anything else counts
                    // as refused.
                    if (response.equalsIgnoreCase(getString(R.string.added_to_your_bag)) || response.startsWith(getString(R.string.cart_quantity_updated_to))) {


                        // On success the host is told, a toast shows, cart metafields are pushed
                        // if sync is on and analytics go out, before the cell is redrawn.
                        fragmentCommunication.notifyDataChanged();
                        myToast(getString(R.string.added_to_your_bag));


                        updateMetafields();
                        cartService.sendAnalytics(cartItem, banner, actionId);

                        HomeConfigAdapter.CollectionProductViewHolder productListRecyclerDataAdapter;
                        // The row comes from the bundle's adapter position, e.g. key "3"; when
                        // that row is not registered, the first row in insertion order is used
                        // instead.
                        productListRecyclerDataAdapter = productListRecyclerDataAdapterLinkedHashMap.get(String.valueOf(bundleAdapterPosition));
                        if (productListRecyclerDataAdapter == null && productListRecyclerDataAdapterLinkedHashMap != null && productListRecyclerDataAdapterLinkedHashMap.size() > 0) {
                            String s = new ArrayList<String>(productListRecyclerDataAdapterLinkedHashMap.keySet()).get(0);
                            productListRecyclerDataAdapter = productListRecyclerDataAdapterLinkedHashMap.get(s);
                        }
                        // adapterPosition here is the product's index inside the row, so only that
                        // cell redraws.
                        if (productListRecyclerDataAdapter != null)
                            productListRecyclerDataAdapter.productAdapter.notifyItemChanged(adapterPosition);
                    } else {
                        // When the server reply is neither the success message nor the "cart
                        // quantity updated to" one (the variant was already in the cart), the local
                        // cart gets back what the item replaced there, so it matches the stored cart.
                        CartItemUtils.INSTANCE.restoreItem(localCart, cartItem, replacedCartItem, "");
                        myToast(response);

                    }
                    break;

                case R.string.delete:

                    cartItem.setQuantity(0);

                    fragmentCommunication.notifyDataChanged();
                    productListRecyclerDataAdapterLinkedHashMap.get(String.valueOf(bundleAdapterPosition)).productAdapter.notifyItemChanged(adapterPosition);

                    updateMetafields();

                    cartService.sendAnalytics(cartItem, banner, actionId);
                    throw new IllegalStateException("Unexpected value: " + actionId);

                // Updates use the same row lookup and fallback as adds.
                case R.string.tag_update:
                    HomeConfigAdapter.CollectionProductViewHolder productListRecyclerDataAdapter;
                    productListRecyclerDataAdapter = productListRecyclerDataAdapterLinkedHashMap.get(String.valueOf(bundleAdapterPosition));

                    // An update succeeds only on the product_update_to_cart text.
                    if (response.equalsIgnoreCase(getString(R.string.product_update_to_cart))) {
                        fragmentCommunication.notifyDataChanged();
                        myToast(getString(R.string.product_update_to_cart));
                        updateMetafields();

                        cartService.sendAnalytics(cartItem, banner, actionId);
                        productListRecyclerDataAdapter = productListRecyclerDataAdapterLinkedHashMap.get(String.valueOf(bundleAdapterPosition));
                        if (productListRecyclerDataAdapter == null && productListRecyclerDataAdapterLinkedHashMap != null && productListRecyclerDataAdapterLinkedHashMap.size() > 0) {
                            String s = new ArrayList<String>(productListRecyclerDataAdapterLinkedHashMap.keySet()).get(0);
                            productListRecyclerDataAdapter = productListRecyclerDataAdapterLinkedHashMap.get(s);
                        }
                        if (productListRecyclerDataAdapter != null)
                            productListRecyclerDataAdapter.productAdapter.notifyItemChanged(adapterPosition);

                    } else {
                        // Refused updates restore the local cart the same way as refused adds,
                        // then show the server's text.
                        CartItemUtils.INSTANCE.restoreItem(localCart, cartItem, replacedCartItem, "");
                        myToast(response);

                    }
                    break;

                default:
                    throw new IllegalStateException("Unexpected value: " + actionId);
            }
        } catch (Exception e) {
            // Any exception in the branches closes the dialogs and is printed to the log.
            hideProgressBar();
            e.printStackTrace();
        }
    }


    /**
     * Horizontal card banners; every image is resized to the same width and height given at
     * construction.
     */
    private class CardAdapter extends RecyclerView.Adapter<CardAdapter.CardViewHolder> {

        private ArrayList<BannerModel> bannerList;
        private String cornerStyle;
        int imageWidth, imageHeight;

        /**
         * The constructor takes height before width, and populateCardBannerView passes them in
         * that order.
         */
        public CardAdapter(ArrayList<BannerModel> bannerList, String cornerStyle, int imageHeight, int imageWidth) {
            this.bannerList = bannerList;
            this.cornerStyle = cornerStyle;
            this.imageHeight = imageHeight;
            this.imageWidth = imageWidth;
        }

        @Override
        public int getItemCount() {
            return bannerList.size();
        }


        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public CardViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createCardViewHolder(parent, viewType);

        }

        @Override
        public void onBindViewHolder(CardViewHolder holder, int position) {
            bindCardViewHolder(holder, position);
        }

        public CardViewHolder createCardViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_card_banner_image, null);
            CardViewHolder mh = new CardViewHolder(v);
            return mh;
        }

        public void bindCardViewHolder(CardViewHolder holder, int position) {

            final BannerModel model = bannerList.get(position);
            if (!TextUtils.isEmpty(model.getBanner_url())) {
                // resize scales the download to the card's size before it is set on the view.
                picasso.load(model.getBanner_url()).resize(imageWidth, imageHeight).into(holder.categoryImageView, new Callback() {
                    @Override
                    public void onSuccess() {
                        holder.progressBar.setVisibility(View.GONE);
                        holder.categoryImageView.setVisibility(View.VISIBLE);
                    }

                    @Override
                    public void onError() {
                        // The fallback icon is set only while the fragment is added.
                        if (isAdded()) {
                            holder.progressBar.setVisibility(View.GONE);
                            holder.categoryImageView.setVisibility(View.VISIBLE);
                            holder.categoryImageView.setImageResource(R.drawable.icon_product_no_image);
                        }
                    }
                });
            } else {
                holder.progressBar.setVisibility(View.GONE);
            }

            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // Card taps are reported with the card-banner tag and the card's index.
                    handleBannerModelClick(getString(R.string.tag_type_card_banner), model, position);
                }
            });


        }

        public class CardViewHolder extends RecyclerView.ViewHolder {

            ImageView categoryImageView;
            private DotProgressBar progressBar;
            private CardView cardView;

            public CardViewHolder(View view) {
                super(view);
                categoryImageView = (ImageView) view.findViewById(R.id.imgView_selected_category);
                progressBar = (DotProgressBar) view.findViewById(R.id.products_progressbar);
                cardView = (CardView) view.findViewById(R.id.cardView_product);

                // Only a cornerStyle of "rounded", in any case, rounds the card and the image
                // background, both with top_margin_10 as radius.
                if (!TextUtils.isEmpty(cornerStyle) && cornerStyle.equalsIgnoreCase("rounded")) {
                    float radius = getResources().getDimensionPixelSize(R.dimen.top_margin_10);
                    cardView.setRadius(radius);
                    GradientDrawable shape = new GradientDrawable();
                    shape.setCornerRadius(radius);
                    categoryImageView.setBackground(shape);
                }
                // The progress bar and the image take the card width, and the image also takes the
                // card height.
                progressBar.getLayoutParams().width = imageWidth;
                categoryImageView.getLayoutParams().width = imageWidth;
                categoryImageView.getLayoutParams().height = imageHeight;
            }
        }
    }

    public class HomeJsBridge extends JsBridge {

        private Context context;

        public HomeJsBridge(Context c) {
            super(c);
            this.context = c;
        }

        /**
         * Expects a JSON string such as {"app_feature_id":"loginscreen"}; unknown ids and bad JSON
         * do nothing.
         */
        @JavascriptInterface
        public void redirectTo(String data) {

            try {
                String featureId = "";
                JSONObject jsonObject = new JSONObject(data);
                if (jsonObject.has("app_feature_id")) {
                    featureId = jsonObject.getString("app_feature_id");
                }
                Intent intent;
                switch (featureId) {
                    case "loginscreen":
                        intent = new Intent(fragmentActivity, LoginActivity.class);
                        intent.putExtra("is_guest_login", false);
                        intent.putExtra("isFromPlaceOrder", true);
                        intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_my_profile));
                        // Uses request code 201, the same number as LOGIN_REQUEST, with the
                        // profile source screen for analytics.
                        startActivityForResult(intent, 201);
                        fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        break;
                    case "registerscreen":
                        intent = new Intent(fragmentActivity, LoginRegisterActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Registration opens with request code 202 and FLAG_ACTIVITY_CLEAR_TOP.
                        startActivityForResult(intent, 202);
                        fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        break;
                }
            } catch (Exception e) {

            }
        }

        /**
         * data is taken as a product handle. Bridge calls arrive on a WebView thread; the variant
         * fetch runs on IO and the cart work runs on the main thread.
         */
        @JavascriptInterface
        public void addToCart(String data) {

            try {
                String prod_handle = data;
                new VariantFetcher(SDKUtility.graphClient(), fragmentActivity.getApplicationContext()).fetchVariants(prod_handle)
                        .toObservable()
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeWith(new DisposableObserver() {
                            @Override
                            public void onError(Throwable e) {
                            }

                            @Override
                            public void onComplete() {
                            }

                            @Override
                            public void onNext(Object products) {
                                // The fetched result is cast to a product list; errors from the
                                // fetch are ignored.
                                addProductsToCart((ArrayList<ProductModel>) products);
                            }
                        });
            } catch (Exception e) {

            }

        }

        public void addProductsToCart(ArrayList<ProductModel> products) {
            try {
                // Each product is added with quantity 1 and its first variant; a product that
                // throws is skipped and the rest are still added.
                for (int i = 0; i < products.size(); i++) {
                    try {
                        ProductModel productModel = products.get(i);
                        ShoppingCartItem shoppingCartItem = new ShoppingCartItem();
                        // An available quantity of -1 and available-for-sale true are set the same
                        // way as in the product cells.
                        shoppingCartItem.setAvailQuantity(-1);
                        shoppingCartItem.setAvailableForSale(true);
                        if (shoppingCartItem.getSelling_plan_id() == null) {
                            shoppingCartItem.setSelling_plan_id("");
                        }
                        shoppingCartItem.setProduct(productModel);
                        shoppingCartItem.setQuantity(1);
                        shoppingCartItem.setVariantIndex(0);
                        shoppingCartItem.setVariant_id(((Variant) productModel.getVariantList().get(0)).getVariants_Id());
                        Bundle data = new Bundle();
                        data.putString("TAG", getString(R.string.add));
                        data.putString("SOURCE PAGE", getString(R.string.tag_analytics_cart));
                        data.putParcelable(getString(R.string.cart_item), shoppingCartItem);
                        // Called with position 0 and final argument 1; the bundle has no
                        // adapter_position, so getInt gives 0 and the refresh goes to the row
                        // keyed "0" or, failing that, the first row.
                        addItemToLocalCartAndDB(shoppingCartItem, R.string.add, 0, true, data, 1);
                    } catch (Exception e) {

                    }
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }

        }

        @JavascriptInterface
        public void openCart() {

            try {
                JSONObject obj = new JSONObject();
                // The cart screen opens in MainActivityContainer with container_id "2" and the
                // configured cart feature name.
                obj.put("feature_name", plobalFunctions.getFeatureName(getString(R.string.config_shop_cart)));
                obj.put("container_id", "2");

                Intent featureIntent = new Intent(fragmentActivity.getApplicationContext(), MainActivityContainer.class);
                featureIntent.putExtra("feature_details", obj.toString());
                startActivity(featureIntent);
                fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            } catch (Exception es) {

            }

        }


        /**
         * Expects JSON such as {"type":"in_app","url":"…","title":"…","request_method":"POST"}; an
         * empty url does nothing.
         */
        @JavascriptInterface
        public void openURLNew(String data) {

            try {
                JSONObject jsonData = new JSONObject(data);
                String screen_type = "";
                if (jsonData.has("type")) {
                    screen_type = jsonData.getString("type");
                }
                String url = "";
                if (jsonData.has("url")) {
                    url = jsonData.getString("url");
                }
                if (!TextUtils.isEmpty(url)) {
                    switch (screen_type) {
                        // in_app opens the URL inside MainActivityContainer with container_id "4",
                        // a title that may be empty, and the app details.
                        case "in_app":
                            JSONObject obj = new JSONObject();
                            try {

                                String title = "";
                                if (!jsonData.isNull("title")) {
                                    title = jsonData.getString("title");
                                }

                                String request_method = "";
                                if (jsonData.has("request_method")) {
                                    request_method = jsonData.getString("request_method");
                                }

                                if (!TextUtils.isEmpty(title)) {

                                    obj.put("feature_name", title);
                                } else {
                                    obj.put("feature_name", "");
                                }
                                obj.put("container_id", "4");
                                obj.put("app_details", utility.buildAppInfo(fragmentActivity));

                                JSONObject elementsData = null;
                                // Only a POST request method sends customer data, plus the shop
                                // domain, the screen name and the method; any other method sends
                                // just the URL.
                                if (!TextUtils.isEmpty(request_method) && request_method.equalsIgnoreCase("POST")) {
                                    elementsData = utility.buildCustomerJson(fragmentActivity.getApplicationContext(), (AddressModel) null);
                                    try {

                                        elementsData.put("x-plobal-shop-url", AppConfig.shopDetails.getMyshopify_domain());
                                        elementsData.put("screen", "home_page");
                                        elementsData.put("request_method", request_method);
                                    } catch (Exception ee) {
                                    }
                                } else {
                                    elementsData = new JSONObject();
                                }
                                // The URL is put under both webview_url and url.
                                elementsData.put("webview_url", url);
                                elementsData.put("url", url);
                                obj.put("elements_json", elementsData);
                                Intent featureIntent = new Intent(fragmentActivity, MainActivityContainer.class);
                                featureIntent.putExtra("feature_details", obj.toString());
                                HomeScreenNewFragment.this.startActivity(featureIntent);
                            } catch (JSONException je) {
                                je.printStackTrace();
                            }

                            break;
                        // browser opens the URL in a Custom Tab using the header colour, a title
                        // bar, the back-arrow close icon and a share item.
                        case "browser":

                            Uri uri = Uri.parse(url);
                            CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                            builder.setToolbarColor(plobalFunctions.getHeaderBgColor());
                            builder.setShowTitle(true);
                            builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow));
                            builder.addDefaultShareMenuItem();
                            CustomTabsIntent customTabsIntent = builder.build();
                            customTabsIntent.launchUrl(fragmentActivity, uri);
                            fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            break;
                        // Other types are ignored.
                        default:

                            break;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * Product cells for one section row; its item count comes from the layout's limit, and cell
     * shapes come from the section's layout_id together with the app's grid and image configs.
     */
    public class HomeProductAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        /**
         * The two wish-list bitmaps are decoded once per adapter and reused by every cell.
         */
        private Bitmap defaultBitmap = null, likeHoverIcon = null;
        private WishListClickListener cartListener = null;
        private AddToCartClickListener addToCartListener = null;
        private ShareClickListener shareListener = null;
        private int headerCount = 0;
        private String actionsJson;
        /**
         * Grid cell style; "1" unless the grid config sets layout_id, and layout "2" rows always
         * keep "1".
         */
        private String gridType = "1";
        private boolean showPrice = true;
        private boolean showOriginalPrice = true;
        /**
         * Price, original price and discount show by default; each flag is overwritten only when
         * its config has a non-null show value.
         */
        private boolean showDiscount = true;
        private ArrayList<ProductModel> products;
        private LayoutModel layoutModel;
        /**
         * Text alignment in grid cells; anything other than "center" left-aligns title, price and
         * labels in gridType "2" cells.
         */
        private String alignment = "center";
        final HomeScreenNewFragment fragment = HomeScreenNewFragment.this;

        public HomeProductAdapter(LayoutModel layoutModel) {
            super();
            this.products = layoutModel.getProductModel();
            this.layoutModel = layoutModel;
            defaultBitmap = BitmapFactory.decodeResource(HomeScreenNewFragment.this.fragmentActivity.getResources(), R.drawable.like_icon);
            likeHoverIcon = BitmapFactory.decodeResource(HomeScreenNewFragment.this.fragmentActivity.getResources(), R.drawable.like_icon_hover);
            cartListener = new WishListClickListener(layoutModel.getPosition());
            addToCartListener = new AddToCartClickListener(layoutModel, true);
            shareListener = new ShareClickListener();
            // Action buttons for home cells, stored as a JSON array string; empty means the cells
            // get no actions.
            actionsJson = persistentStorage.getString(getString(R.string.product_actions_home), "");

            if (AppConfig.currentConfig != null) {
                // List rows with layout "2" ignore the grid config and keep gridType "1" and
                // centered content.
                if (!layoutModel.getLayout_id().equals("2")) {
                    if (AppConfig.currentConfig.gridConfigJsonObject != null) {
                        if (!AppConfig.currentConfig.gridConfigJsonObject.isNull("layout_id")) {
                            try {
                                gridType = AppConfig.currentConfig.gridConfigJsonObject.getString("layout_id");
                            } catch (Exception e) {

                            }
                        }
                    }
                    if (AppConfig.currentConfig.gridConfigJsonObject != null) {
                        if (!AppConfig.currentConfig.gridConfigJsonObject.isNull("content_alignment")) {
                            try {
                                alignment = AppConfig.currentConfig.gridConfigJsonObject.getString("content_alignment");
                            } catch (Exception e) {

                            }
                        }
                    }
                }


                if (AppConfig.currentConfig.percentageConfigJsonObject != null) {
                    if (!AppConfig.currentConfig.percentageConfigJsonObject.isNull("show")) {
                        try {
                            showDiscount = AppConfig.currentConfig.percentageConfigJsonObject.getBoolean("show");
                        } catch (Exception e) {

                        }
                    }
                }

                if (AppConfig.currentConfig.originalPriceConfigJsonObject != null) {
                    if (!AppConfig.currentConfig.originalPriceConfigJsonObject.isNull("show")) {
                        try {
                            showOriginalPrice = AppConfig.currentConfig.originalPriceConfigJsonObject.getBoolean("show");
                        } catch (Exception e) {

                        }
                    }
                }

                if (AppConfig.currentConfig.priceConfigJsonObject != null) {
                    if (!AppConfig.currentConfig.priceConfigJsonObject.isNull("show")) {
                        try {
                            showPrice = AppConfig.currentConfig.priceConfigJsonObject.getBoolean("show");
                        } catch (Exception e) {

                        }
                    }
                }

            }

        }

        /**
         * headerCount adds cells after the products; horizontal_scroll rows pass 1 to make room
         * for the arrow cell.
         */
        public HomeProductAdapter(LayoutModel layoutModel, int headerCount) {
            this(layoutModel);
            this.headerCount = headerCount;
        }

        // The cell at the layout's limit shows the "more" arrow instead of a product
        public boolean isAtLimit(int position) {
            if (layoutModel.getLimit() > 0 && position == layoutModel.getLimit())
                return true;
            return false;
        }

        @Override
        public int getItemViewType(int position) {
            // 2 is the arrow cell at the limit; every other position is a product cell.
            if (isAtLimit(position))
                return 2;

            return 1;
        }

        /**
         * The tapped view's tag holds the product index, set while binding.
         */
        private class ShareClickListener implements View.OnClickListener {
            @Override
            public void onClick(View v) {
                try {
                    int i = ((Integer) v.getTag());
                    ProductModel p = products.get(i);
                    CrashReporter.logMessage(TAG + "product_action_LinearLayout-ShareProductClickListener-id-" + p.getProduct_id());
                    ProductUtils.INSTANCE.shareProduct(fragmentActivity, p, getString(R.string.tag_analytics_home));
                } catch (Exception e) {
                    new ErrorReportTask(fragmentActivity, e, AppConfig2.appId, AppConfig2.appSecret, this.getClass().getSimpleName()).execute();
                }

            }
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder vh = null;
            View v;
            // Product cells are sized by layout_id and image shape; a width or height of -1 means
            // the holder keeps the layout's own size.
            if (viewType == 1) {
                int itemwidth = -1, itemheight = -1;
                switch (layoutModel.getLayout_id()) {
                    case "horizontal_grid":
                    case "horizontal_carousel":
                    case "horizontal_scroll":
                        itemwidth = (int) (getResources().getDimension(R.dimen.item_grid_original_height));
                        itemheight = itemwidth;
                        if (imageConfigModel != null) {
                            switch (imageConfigModel.getImage_view_type()) {
                                case "square":
                                    // E.g. item_grid_original_height 300 px and item_margin 8 px
                                    // give a square height of 300 − 20 = 280.
                                    itemheight = itemwidth - ((int) (fragmentActivity.getResources().getDimension(R.dimen.item_margin) * 2.5));
                                    break;
                                case "vertical":
                                    // Vertical images are one and a half times as tall, e.g. 450 −
                                    // 20 = 430 for a 300 px width.
                                    itemheight = ((int) (itemwidth * 1.5)) - ((int) (fragmentActivity.getResources().getDimension(R.dimen.item_margin) * 2.5));
                                    break;
                            }
                        }
                        // gridType "2" uses its own cell layout; other grids use the card cell.
                        if (gridType.equals("2"))
                            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                        else
                            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_card_item, null);
                        vh = new ProductViewHolder(v, itemwidth, itemheight);
                        break;
                    case "1":
                        if (imageConfigModel != null) {
                            switch (imageConfigModel.getImage_view_type()) {
                                case "square":

                                    // Two-column grid cells are half the display less one margin,
                                    // e.g. 540 − 16 = 524, and a square cell's height is 524 − 20
                                    // = 504 with an 8 px item_margin.
                                    itemwidth = half_width_px - (((int) fragmentActivity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom)));
                                    itemheight = itemwidth - ((int) (getResources().getDimension(R.dimen.item_margin) * 2.5));
                                    if (gridType.equals("2"))
                                        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                    else
                                        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_1, null);
                                    vh = new ProductViewHolder(v, itemwidth, itemheight);
                                    break;
                                case "vertical":

                                    itemwidth = half_width_px - (((int) fragmentActivity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom)));
                                    // The vertical height is one and a half times the same width
                                    // less the margins, e.g. 786 − 20 = 766.
                                    itemheight = ((int) ((half_width_px - (((int) fragmentActivity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom)))) * 1.5)) - ((int) (getResources().getDimension(R.dimen.item_margin) * 2.5));
                                    if (gridType.equals("2"))
                                        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                    else
                                        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_1, null);
                                    vh = new ProductViewHolder(v, itemwidth, itemheight);
                                    break;
                                default:

                                    if (gridType.equals("2"))
                                        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                                    else
                                        v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);
                                    // With no known image shape, width and height stay -1, so the
                                    // holder gives the image half the display width.
                                    vh = new ProductViewHolder(v, itemwidth, itemheight);
                                    break;
                            }
                        } else {

                            if (gridType.equals("2"))
                                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item_2, null);
                            else
                                v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_item, null);
                            vh = new ProductViewHolder(v, itemwidth, itemheight);
                        }
                        break;

                    case "2":
                        if (imageConfigModel != null) {
                            switch (imageConfigModel.getImage_view_type()) {
                                case "vertical":
                                    itemwidth = (int) (getResources().getDimension(R.dimen.product_listitem_width));
                                    itemheight = ((int) (itemwidth * 1.5));
                                    // falls through to the square list layout
                                case "square":
                                    // A vertical image arrives here with its size already set, so
                                    // only a square one takes the default list width as both
                                    // sides.
                                    if (itemwidth == -1) {
                                        itemwidth = (int) getResources().getDimension(R.dimen.product_listitem_width);
                                        itemheight = itemwidth;
                                    }
                                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item_1, null);
                                    break;
                                default:
                                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null);
                                    break;
                            }
                        } else {
                            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_list_item, null);
                        }
                        // Layout "2" list cells are built the same way whichever item layout was
                        // chosen.
                        vh = new ProductViewHolder(v, itemwidth, itemheight);

                        break;
                    default:
                        vh = new ProductViewHolder(null, itemwidth, itemheight);
                        break;
                }
            } else if (viewType == 2) {
                // The arrow cell uses the same width and shape rules as the horizontal product
                // cells, so it lines up with them.
                int itemwidth = (int) (getResources().getDimension(R.dimen.item_grid_original_height));
                int itemheight = itemwidth;
                if (imageConfigModel != null) {
                    switch (imageConfigModel.getImage_view_type()) {
                        case "square":
                            itemheight = itemwidth - ((int) (fragmentActivity.getResources().getDimension(R.dimen.item_margin) * 2.5));
                            break;
                        case "vertical":
                            itemheight = ((int) (itemwidth * 1.5)) - ((int) (fragmentActivity.getResources().getDimension(R.dimen.item_margin) * 2.5));
                            break;
                    }
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_footer_card_item, null);
                } else {
                    v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_grid_footer_card_item, null);
                }
                vh = new ArrowViewHolder(v, itemwidth, itemheight);
            }

            return vh;
        }


        public class ArrowViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout itemContainer;
            ImageView arrowImage;

            public ArrowViewHolder(View itemView, int itemwidth, int itemheight) {
                super(itemView);

                arrowImage = (ImageView) itemView.findViewById(R.id.home_viewtype_collectionproduct_arrow_imageView);
                arrowImage.setColorFilter(ContextCompat.getColor(fragmentActivity.getApplicationContext(), R.color.register_button_color));
                itemContainer = (RelativeLayout) itemView.findViewById(R.id.product_grid_item_LinearLayout);
                if (cellHeight < 1) {
                    cellHeight = itemheight;
                }
                // The arrow cell is one pixel wider than the product cell and uses the shared
                // cellHeight, so it matches the first measured cell's height.
                FrameLayout.LayoutParams FLPParams = new FrameLayout.LayoutParams(itemwidth + 1, cellHeight);
                itemContainer.setLayoutParams(FLPParams);
            }
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            try {
                switch (holder.getItemViewType()) {
                    case 1: // product item
                        final ProductViewHolder gridItemHolder = (ProductViewHolder) holder;
                        final ProductModel productModel = products.get(position);
                        boolean loadNormalProductView = true;
                        // Only grid and horizontal layouts can replace a product cell by a promo
                        // banner or a shop-the-look tile.
                        if (layoutModel.getLayout_id().equalsIgnoreCase("1") ||
                                layoutModel.getLayout_id().equals("horizontal_scroll") ||
                                layoutModel.getLayout_id().equals("horizontal_grid") ||
                                layoutModel.getLayout_id().equals("horizontal_carousel")) {
                            ConfigModel configModelForProductGrid = utility.getProductConfig(fragmentActivity, productModel);
                            if (configModelForProductGrid.object1 != null) {
                                // A product config with content and no object4 turns the cell into
                                // a promo banner drawn by bindProductImage.
                                if (configModelForProductGrid.object4 == null) {
                                    loadNormalProductView = false;
                                    gridItemHolder.gridItemContainer.setVisibility(View.GONE);
                                    gridItemHolder.promoBannerContainer.setVisibility(View.VISIBLE);

                                    utility.bindProductImage(fragmentActivity, configModelForProductGrid, productModel,
                                            gridItemHolder.promoBannerContainer, gridItemHolder.promoBannerImage, gridItemHolder.promoBannerProgressBar,
                                            half_width_px, picasso);
                                } else {
                                    // object4 "shop_the_look" turns the cell into a shop-the-look
                                    // tile with its button text, drawn by bindProductImageWithGif;
                                    // any other object4 keeps the normal cell.
                                    if (configModelForProductGrid.object4.toString().equalsIgnoreCase("shop_the_look")) {
                                        loadNormalProductView = false;
                                        gridItemHolder.gridItemContainer.setVisibility(View.GONE);
                                        gridItemHolder.shopTheLookContainer.setVisibility(View.VISIBLE);
                                        if (gridItemHolder.shopTheLookButtonText != null) {
                                            gridItemHolder.shopTheLookButtonText.setVisibility(View.VISIBLE);
                                        }
                                        gridItemHolder.shopTheLookProgressBar.setVisibility(View.VISIBLE);
                                        utility.bindProductImageWithGif(fragmentActivity, configModelForProductGrid, productModel,
                                                gridItemHolder.shopTheLookContainer, gridItemHolder.shopTheLookImage, gridItemHolder.shopTheLookProgressBar,
                                                half_width_px, picasso);
                                    }
                                }
                            }
                        }
                        if (loadNormalProductView) {
                            try {
                                // The promo and shop-the-look containers are hidden again, because
                                // a recycled holder may have shown one of them for another
                                // product.
                                gridItemHolder.shopTheLookContainer.setVisibility(View.GONE);
                                gridItemHolder.promoBannerContainer.setVisibility(View.GONE);
                                gridItemHolder.gridItemContainer.setVisibility(View.VISIBLE);
                                if (gridItemHolder.shopTheLookButtonText != null) {
                                    gridItemHolder.shopTheLookButtonText.setVisibility(View.GONE);
                                }
                            } catch (Exception e) {
                            }
                            if (gridItemHolder.addToCartButton != null) {
                                // The inline add-to-cart button is always hidden; cart actions
                                // come from the configured action list.
                                gridItemHolder.addToCartButton.setVisibility(View.GONE);
                            }

                            utility.addPriceDiscountLabels(fragmentActivity, getString(R.string.tag_analytics_home),
                                    gridItemHolder.additionalLabelContainer, null, productModel, gridType, alignment);
                            if (layoutModel.getLayout_id().equals("horizontal_carousel")) {
                                if (gridType.equals("2")) {
                                    // Carousel cells in gridType "2" shrink each label to one line
                                    // at 9 sp so they fit the narrow card.
                                    int stickerCount = gridItemHolder.additionalLabelContainer.getChildCount();
                                    for (int i = 0; i < stickerCount; i++) {
                                        View childView = gridItemHolder.additionalLabelContainer.getChildAt(i);
                                        TextView priceOfFOrThePriceLabel = childView.findViewById(R.id.txt_discount_message);
                                        priceOfFOrThePriceLabel.setLines(1);
                                        priceOfFOrThePriceLabel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9);
                                    }
                                }
                            }
                            if (productModel.isOutOfStock()) {
                                // Out-of-stock products get a half-transparent image and the
                                // out-of-stock text; in-stock ones are reset, since holders are
                                // reused.
                                gridItemHolder.productImage.setAlpha(0.5f);
                                gridItemHolder.outOfStockText.setVisibility(View.VISIBLE);
                            } else {
                                gridItemHolder.productImage.setAlpha(1.0f);
                                gridItemHolder.outOfStockText.setVisibility(View.GONE);
                            }
                            if (!TextUtils.isEmpty(productModel.getTitle())) {
                                gridItemHolder.productTitleText.setText(Html.fromHtml(productModel.getTitle()));
                                // The title style from the app settings is applied only when
                                // product_title is configured.
                                if (AppConfig.appSettings != null && AppConfig.appSettings.productBasicInfo != null
                                        && AppConfig.appSettings.productBasicInfo.has("product_title")) {
                                    JSONObject titleStyleJsonObject = AppConfig.appSettings.productBasicInfo.optJSONObject("product_title");
                                    plobalFunctions.applyTitleStyle(gridItemHolder.productTitleText, titleStyleJsonObject);
                                }
                            } else {
                                gridItemHolder.productTitleText.setText("");
                            }
                            if (internationalization) {
                                ArrayList<ProductModel> singleProductList = new ArrayList<>();
                                singleProductList.add(productModel);
                                // The fetched prices are written straight into this cell's price
                                // views, not through a row refresh.
                                fetchMultiCurrencyIntegration(singleProductList, this, false,
                                        gridItemHolder.discountedPriceText, gridItemHolder.originalPriceText);
                            }

                            plobalFunctions.setProductTitle(productModel, gridItemHolder.productTitleText);
                            // The product id is set as the review view's tag before the metafields
                            // are applied.
                            if (reviewsJsonObject != null) {
                                try {
                                    gridItemHolder.reviewCountText.setTag(productModel.getProduct_id());
                                    ConfigModel configModel = new ConfigModel();
                                    configModel.object3 = gridItemHolder.reviewCountText;
                                    configModel.object4 = gridItemHolder.reviewRatingBar;
                                    utility.applyRatingMetafields(fragmentActivity.getApplicationContext(), productModel, reviewsJsonObject,
                                            configModel);
                                } catch (Exception e) {
                                }
                            }
                            if (gridItemHolder.wishIcon != null) {
                                // The wish icon is raised above the image so the image never
                                // covers it.
                                gridItemHolder.wishIcon.bringToFront();
                            }
                            loadImage(picasso, gridItemHolder.productImage, gridItemHolder.imageProgressBar, productModel.getImageInfo(),
                                    layoutModel.getLayout_id());
                            // The strike-through flag is added to the existing paint flags, so it
                            // stays on after the text changes.
                            gridItemHolder.originalPriceText.setPaintFlags(gridItemHolder.originalPriceText.getPaintFlags()
                                    | Paint.STRIKE_THRU_TEXT_FLAG);
                            // The four corner containers are emptied first so badges and icons
                            // from a reused holder do not stay.
                            if (gridItemHolder.actionBottomLeftContainer != null) {
                                gridItemHolder.actionBottomLeftContainer.removeAllViews();
                                gridItemHolder.actionBottomRightContainer.removeAllViews();
                                gridItemHolder.actionTopRightContainer.removeAllViews();
                                gridItemHolder.actionTopLeftContainer.removeAllViews();
                            }
                            try {
                                if (productModel.getVariantList() != null
                                        && productModel.getVariantList().size() > 0) {
                                    // Prices, discounts and stickers all come from the product's
                                    // first variant.
                                    Variant variant = productModel.getVariantList().get(0);
                                    try {
                                        utility.addProductStickers(fragmentActivity, gridItemHolder.stickerContainer, variant, productModel,
                                                gridItemHolder.productImage, gridItemHolder.actionBottomRightContainer,
                                                gridItemHolder.stickerBottomLeftContainer, gridItemHolder.stickerTopLeftContainer,
                                                percentageOffPosition);
                                    } catch (Exception e) {
                                    }
                                    try {
                                        float originalPrice = variant.getOriginal_price();
                                        float price = variant.getPrice();
                                        float discount = variant.getTotal_discount();
                                        // total_discount is shown as the percentage off, e.g. 25
                                        // shows as the msg_percentage_off text with 25.
                                        float savingPercentage = discount;
                                        // The struck-through original price shows only when
                                        // enabled and above zero.
                                        if (showOriginalPrice && originalPrice > 0) {
                                            gridItemHolder.originalPriceText.setVisibility(View.VISIBLE);
                                            gridItemHolder.originalPriceText.setText(plobalFunctions
                                                    .formatDisplayPrice(String.valueOf(originalPrice)));

                                            if (AppConfig.appSettings.productBasicInfo != null
                                                    && AppConfig.appSettings.productBasicInfo.has("original_price")) {
                                                JSONObject strikeStyleJsonObject = AppConfig.appSettings.productBasicInfo.optJSONObject(
                                                        "original_price");
                                                plobalFunctions.applyDefaultFontStyle(gridItemHolder.originalPriceText,
                                                        strikeStyleJsonObject);
                                            }
                                        } else {
                                            gridItemHolder.originalPriceText.setVisibility(View.GONE);
                                        }
                                        if (showPrice) {
                                            utility.applyConditionalPriceColor(fragmentActivity,
                                                    gridItemHolder.discountedPriceText, variant, productModel);
                                            gridItemHolder.discountedPriceText.setText(plobalFunctions
                                                    .formatPriceWithType(String.valueOf(price), "product.price"));
                                            if (AppConfig.appSettings.productBasicInfo != null
                                                    && AppConfig.appSettings.productBasicInfo.has("product_price")) {
                                                JSONObject relatedProductPriceStyleJsonObject = AppConfig.appSettings.productBasicInfo.optJSONObject(
                                                        "product_price");
                                                // The sale font style is used when the variant has
                                                // any discount.
                                                plobalFunctions.applySaleFontStyle(gridItemHolder.discountedPriceText,
                                                        relatedProductPriceStyleJsonObject, discount > 0);
                                            }
                                        } else {
                                            gridItemHolder.discountedPriceText.setVisibility(View.GONE);
                                        }
                                        // Non-"2" grids show the percentage in the cell's own
                                        // discount view when there is one.
                                        if (showDiscount && !gridType.equals("2")
                                                && gridItemHolder.discountPercentText != null) {
                                            if (savingPercentage > 0) {
                                                String formattedDiscount = plobalFunctions.formatPercentage(String.valueOf(savingPercentage));
                                                gridItemHolder.discountPercentText.setVisibility(View.VISIBLE);
                                                gridItemHolder.discountPercentText.setText(String.format(
                                                        getString(R.string.msg_percentage_off), formattedDiscount));
                                            } else {
                                                // Without a saving, both the original price and the
                                                // percentage are hidden.
                                                gridItemHolder.originalPriceText.setVisibility(View.GONE);
                                                gridItemHolder.discountPercentText.setVisibility(View.GONE);
                                            }
                                        } else if (gridType.equals("2")) {
                                            // In gridType "2" the badge is inflated only when
                                            // discounted, enabled and the grid config names a
                                            // position for it.
                                            if (discount > 0) {
                                                if (showDiscount) {
                                                    if (AppConfig.appSettings.gridConfigJsonObject.has("discount_percentage")) {
                                                        JSONObject discountJsonObject =
                                                                AppConfig.appSettings.gridConfigJsonObject.getJSONObject("discount_percentage");
                                                        if (discountJsonObject.has("position")) {
                                                            View totalDiscountView = fragmentActivity.getLayoutInflater().inflate(
                                                                    R.layout.discount_textview, null);
                                                            TextView totalDiscountText = totalDiscountView.findViewById(
                                                                    R.id.txt_discount_percent);
                                                            if (AppConfig.appSettings.productBasicInfo != null
                                                                    && AppConfig.appSettings.productBasicInfo.has("product_discount")) {
                                                                JSONObject relatedProductPriceStyleJsonObject =
                                                                        AppConfig.appSettings.productBasicInfo.optJSONObject(
                                                                                "product_discount");
                                                                if (relatedProductPriceStyleJsonObject != null) {
                                                                    GradientDrawable drawable = (GradientDrawable) ContextCompat
                                                                            .getDrawable(mContext,
                                                                                    R.drawable.bg_discount_percentage);
                                                                    plobalFunctions.applyBadgeStyle(
                                                                            totalDiscountText, drawable,
                                                                            relatedProductPriceStyleJsonObject);
                                                                }
                                                            }
															
															 String formattedDiscount = plobalFunctions.formatPercentage(String.valueOf(discount));
															
															totalDiscountText.setText(String.format(
                                                                    getString(R.string.msg_percentage_off), formattedDiscount));
																	
                                                            String discountPosition = discountJsonObject.getString("position");
                                                            // The corner is remembered for later sticker
                                                            // placement.
                                                            percentageOffPosition = discountPosition;
                                                            // The badge goes into the matching corner container;
                                                            // an unknown position, or a missing container,
                                                            // leaves it out.
                                                            switch (discountPosition) {
                                                                case "bottom-left": // bottom-left
                                                                    if (gridItemHolder.actionBottomLeftContainer != null) {
                                                                        gridItemHolder.actionBottomLeftContainer.addView(totalDiscountView);
                                                                    }
                                                                    break;

                                                                case "bottom-right": // bottom-right
                                                                    if (gridItemHolder.actionBottomRightContainer != null) {
                                                                        gridItemHolder.actionBottomRightContainer.addView(totalDiscountView);
                                                                    }
                                                                    break;

                                                                case "top-left": // top-left
                                                                    if (gridItemHolder.actionTopLeftContainer != null) {
                                                                        gridItemHolder.actionTopLeftContainer.addView(totalDiscountView);
                                                                    }
                                                                    break;

                                                                case "top-right": // top-right
                                                                    if (gridItemHolder.actionTopRightContainer != null) {
                                                                        gridItemHolder.actionTopRightContainer.addView(totalDiscountView);
                                                                    }
                                                                    break;

                                                                default:
                                                                    break;
                                                            }
                                                        }
                                                    }
                                                }
                                            } else if (showOriginalPrice) {
                                                // With no discount a shown original price becomes
                                                // INVISIBLE, so it still takes its space in the
                                                // price line.
                                                gridItemHolder.originalPriceText.setVisibility(View.INVISIBLE);
                                            } else {
                                                gridItemHolder.originalPriceText.setVisibility(View.GONE);
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }
                            } catch (Exception e) {
                            }
                            if (!TextUtils.isEmpty(actionsJson)) {
                                try {
                                    // Actions are rebuilt from scratch on every bind.
                                    gridItemHolder.actionContainer.removeAllViews();
                                    if (!TextUtils.isEmpty(actionsJson)) {
                                        JSONArray actionArray = new JSONArray(actionsJson);
                                        LayoutInflater inflater = fragmentActivity.getLayoutInflater();
                                        boolean gridFlag = false;
                                        // gridFlag puts icon actions into corner containers
                                        // instead of the action row, for gridType "2" in grid and
                                        // horizontal layouts.
                                        if (gridType.equals("2") && (layoutModel.getLayout_id().equals("1") || layoutModel.getLayout_id()
                                                .equals("horizontal_scroll") || layoutModel.getLayout_id().equals("horizontal_grid") || layoutModel
                                                .getLayout_id().equals("horizontal_carousel"))) {

                                            gridFlag = true;
                                        }
                                        // Actions are added in the order the JSON lists them.
                                        for (int i = 0; i < actionArray.length(); i++) {
                                            JSONObject actionJsonObject = actionArray.getJSONObject(i);
                                            String actionString = actionJsonObject.getString("type");
                                            String actionLayoutId = actionJsonObject.getString("layout_id");

                                            boolean gonnaAddView = false;
                                            // layout_id "1" actions are small icons: favourite,
                                            // share or add to cart; other types make no view.
                                            if (actionLayoutId.equals("1")) {
                                                View productView = inflater.inflate(R.layout.product_action_item, null);
                                                if (gridFlag) {
                                                    productView = inflater.inflate(R.layout.product_action_item_2, null);
                                                }
                                                final ImageView imageView = productView.findViewById(
                                                        R.id.product_action_item_imgView);
                                                if (actionString.equals(getString(R.string.product_action_fav))) {
                                                    int wishlistFlag = -1;
                                                    // Variant-based wish lists look the product up only
                                                    // for a logged-in customer; otherwise the flag stays
                                                    // -1 and the icon shows unliked.
                                                    if (AppConfig.Wishlist.isVariantBased) {
                                                        if (Utility.getInstance(fragmentActivity).IsUserLoggedIn()
                                                                && SDKUtility.getCustomer() != null) {
                                                            wishlistFlag = appDataHandler.getVariantWishlistPosition(productModel,
                                                                    productModel.getVariantList().get(0).getVariants_Id());
                                                        }
                                                    } else { // default
                                                        wishlistFlag = appDataHandler.getWishlistPosition(productModel);
                                                    }
                                                    Bitmap bitmapToSet;
                                                    // The image tag records the liked state for the
                                                    // later tap, which reads it to decide the toggle.
                                                    if (wishlistFlag != -1) {
                                                        bitmapToSet = likeHoverIcon;
                                                        imageView.setTag("like");
                                                    } else {
                                                        bitmapToSet = defaultBitmap;
                                                        imageView.setTag("unlike");
                                                    }
                                                    if (bitmapToSet != null) {
                                                        imageView.setImageBitmap(bitmapToSet);
                                                    } else {
                                                        // If no bitmap was decoded, the fav drawable is
                                                        // shown as unliked.
                                                        imageView.setImageResource(R.drawable.fav);
                                                        imageView.setTag("unlike");
                                                    }
                                                    productView.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            // Passes the product index and the section's
                                                            // position, so the reply can find the row and the
                                                            // cell.
                                                            onWishListIconClick(position, layoutModel.getPosition(), imageView);
                                                        }
                                                    });
                                                    gonnaAddView = true;
                                                } else if (actionString.equals(getString(R.string.product_action_share))) {
                                                    imageView.setImageResource(R.drawable.share);
                                                    productView.setOnClickListener(shareListener);
                                                    gonnaAddView = true;
                                                } else if (actionString.equals(getString(R.string.product_action_addtocart))) {
                                                    imageView.setImageResource(R.drawable.add_to_cart_icon_listing);
                                                    productView.setOnClickListener(addToCartListener);
                                                    gonnaAddView = true;
                                                }
                                                // The divider after the last action is hidden.
                                                if (actionArray.length() - 1 == i) {
                                                    TextView dividerTextView = productView.findViewById(R.id.product_action_item_divider);
                                                    dividerTextView.setVisibility(View.GONE);
                                                }
                                                // The view's tag is the product index, which the
                                                // share and add-to-cart listeners read.
                                                productView.setTag(position);
                                                if (gonnaAddView) {
                                                    // Without gridFlag the icon goes into the action
                                                    // row; with it the icon takes a small fixed size and
                                                    // a corner named by the action's position.
                                                    if (!gridFlag) {
                                                        gridItemHolder.actionContainer.addView(productView);
                                                    } else {
                                                        TextView dividerTextView = productView.findViewById(R.id.product_action_item_divider);
                                                        dividerTextView.setVisibility(View.GONE);
                                                        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                                                                (int) fragmentActivity.getResources().getDimension(
                                                                        R.dimen.wish_icon_small_size),
                                                                (int) fragmentActivity.getResources().getDimension(
                                                                        R.dimen.wish_icon_small_size)
                                                        );
                                                        int marginTop = (int) fragmentActivity.getResources().getDimension(
                                                                R.dimen.top_margin_3);
                                                        int marginLeft = (int) fragmentActivity.getResources().getDimension(
                                                                R.dimen.top_margin_3);
                                                        int marginRight = (int) fragmentActivity.getResources().getDimension(
                                                                R.dimen.top_margin_3);
                                                        int marginBottom = (int) fragmentActivity.getResources().getDimension(
                                                                R.dimen.top_margin_3);
                                                        // All four margins are top_margin_3.
                                                        params.setMargins(marginTop, marginLeft, marginRight, marginBottom);
                                                        imageView.setLayoutParams(params);
                                                        if (actionJsonObject.has("position")) {
                                                            String actionPosition = actionJsonObject.getString("position");
                                                            switch (actionPosition) {
                                                                case "bottom-left": // bottom-left
                                                                    if (gridItemHolder.actionBottomLeftContainer != null) {
                                                                        gridItemHolder.actionBottomLeftContainer.addView(productView);
                                                                    }
                                                                    break;

                                                                case "bottom-right": // bottom-right
                                                                    if (gridItemHolder.actionBottomRightContainer != null) {
                                                                        gridItemHolder.actionBottomRightContainer.addView(productView);
                                                                    }
                                                                    break;

                                                                case "top-left": // top-left
                                                                    if (gridItemHolder.actionTopLeftContainer != null) {
                                                                        gridItemHolder.actionTopLeftContainer.addView(productView);
                                                                    }
                                                                    break;

                                                                case "top-right": // top-right
                                                                    if (gridItemHolder.actionTopRightContainer != null) {
                                                                        gridItemHolder.actionTopRightContainer.addView(productView);
                                                                    }
                                                                    break;

                                                                default:
                                                                    break;
                                                            }
                                                        }
                                                    }
                                                }
                                            } else {
                                                // Any action that is not layout_id "1" clears the
                                                // action row first, so of several such actions only
                                                // the last one stays.
                                                gridItemHolder.actionContainer.setVisibility(View.VISIBLE);
                                                gridItemHolder.actionContainer.removeAllViews();
                                                gridItemHolder.actionContainer.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                                                if (actionLayoutId.equals("2")) {
                                                    // The stepper starts at the product's quantity in
                                                    // the local cart, 0 when absent.
                                                    int localCartIndex = CartItemUtils.INSTANCE.getProductQuantity(localCart, productModel, 0);
                                                    View addToCartLayout = inflater.inflate(
                                                            R.layout.product_action_grid_addtocart_layout_2, null);
                                                    // Layout "2" list rows use the list version of the
                                                    // stepper.
                                                    if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                                                        addToCartLayout = inflater.inflate(R.layout.product_action_addtocart_layout_2, null);
                                                    }

                                                    final ImageView plus = (ImageView) addToCartLayout.findViewById(R.id.product_item_addtocart_plus);
                                                    final ImageView minus = (ImageView) addToCartLayout.findViewById(R.id.product_item_addtocart_minus);
                                                    final TextView total = (TextView) addToCartLayout.findViewById(R.id.product_item_addtocart_total_quantity);
                                                    // Outside layouts "1" and "2" the count field is
                                                    // given a fixed width of top_margin_40.
                                                    if (!(layoutModel.getLayout_id().equals("1") || layoutModel.getLayout_id().equals("2"))) {
                                                        total.getLayoutParams().width =
                                                                (int) getResources().getDimension(R.dimen.top_margin_40);
                                                    }
                                                    plus.setTag(position);
                                                    minus.setTag(position);
                                                    total.setText(String.valueOf(localCartIndex));
                                                    // A non-new listener with the current count makes
                                                    // plus add one to it, e.g. 2 in the cart sends an
                                                    // update to 3.
                                                    final AddToCartClickListener addToCartClickListener =
                                                            new AddToCartClickListener(layoutModel, false);
                                                    plus.setOnClickListener(addToCartClickListener);
                                                    addToCartClickListener.setCartIndex(localCartIndex);
                                                    // An empty click listener makes the action row take
                                                    // the tap, so taps around the stepper do not reach
                                                    // the cell's own click.
                                                    gridItemHolder.actionContainer.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {

                                                        }
                                                    });
                                                    // Tapping the count opens a dialog for typing a
                                                    // quantity, prefilled with the current count.
                                                    total.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            try {
                                                                final Dialog dialog = new Dialog(fragmentActivity);
                                                                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                                                                dialog.setContentView(R.layout.dialog_edit_qty);
                                                                dialog.setCancelable(true);

                                                                final EditText text = (EditText) dialog.findViewById(R.id.editText_qty);
                                                                TextView submitButton = (TextView) dialog.findViewById(R.id.qty_dialog_button_submit);
                                                                text.setText((total.getText().toString()));

                                                                submitButton.setOnClickListener(new View.OnClickListener() {

                                                                    @Override
                                                                    public void onClick(View v) {
                                                                        // An empty entry only shows a toast; nothing is sent
                                                                        // offline either.
                                                                        if (!TextUtils.isEmpty(text.getText().toString())) {

                                                                            Integer productPosition = position;
                                                                            if (productPosition != null) {

                                                                                if (checkNetworkStatus
                                                                                        .isConnected()) {
                                                                                    int qty = Integer.parseInt(text.getText().toString());
                                                                                    dialog.dismiss();

                                                                                    if (products != null && products.size() > 0) {
                                                                                        ProductModel product = products.get(position);
                                                                                        ShoppingCartItem cartItem = new ShoppingCartItem();
                                                                                        cartItem.setAvailQuantity(-1);
                                                                                        cartItem.setAvailableForSale(true);
                                                                                        if (cartItem.getSelling_plan_id() == null){
                                                                                            cartItem.setSelling_plan_id("");
                                                                                        }

                                                                                        cartItem.setProduct(product);
                                                                                        cartItem.setQuantity(qty);
                                                                                        cartItem.setVariantIndex(0);
                                                                                        cartItem.setVariant_id(product.getVariantList().get(0).getVariants_Id());

                                                                                        boolean add_to_cart = false;
                                                                                        // The key is built from the variant, custom
                                                                                        // attributes, product, selling plan and excluded
                                                                                        // attributes, and is used to find the line in the
                                                                                        // local cart.
                                                                                        String cartItemKey = CartItemUtils.INSTANCE.buildCartItemKey(cartItem.getVariant_id(),
                                                                                                cartItem.getCustomAttributes(),
                                                                                                cartItem.getProduct(),
                                                                                                cartItem.getSelling_plan_id(),
                                                                                                persistentStorage.getString(
                                                                                                        "excluded_attributes", ""));

                                                                                        Bundle cartDataBundle = new Bundle();
                                                                                        int localCartItemIndex = CartItemUtils.INSTANCE.findCartItemIndex(localCart,
                                                                                                cartItemKey);

                                                                                        int actionResId = R.string.tag_update;
                                                                                        // Three outcomes: a line already in the cart with a
                                                                                        // new quantity above 0 is an update; a quantity of 0
                                                                                        // or less is a delete; otherwise the quantity is
                                                                                        // added, e.g. typing 3 for a product not in the cart
                                                                                        // adds 3.
                                                                                        if (localCartItemIndex != -1 || qty <= 0) {
                                                                                            if (qty > 0) {
                                                                                                cartItem.setQuantity(qty);
                                                                                                cartDataBundle.putString("TAG",
                                                                                                        getString(R.string.tag_update));
                                                                                                cartDataBundle.putInt("ID", localCartIndex);
                                                                                            } else {
                                                                                                cartDataBundle.putString("TAG",
                                                                                                        getString(R.string.delete));
                                                                                                // A delete sends the quantity currently in the cart.
                                                                                                cartItem.setQuantity(CartItemUtils.INSTANCE.getProductQuantity(localCart,
                                                                                                        product, 0));
                                                                                                actionResId = R.string.delete;
                                                                                            }
                                                                                            cartDataBundle.putInt("ID", localCartIndex);
                                                                                            cartDataBundle.putBoolean("send_order_details", true);
                                                                                            cartDataBundle.putParcelable(getString(
                                                                                                    R.string.cart_item), cartItem);
                                                                                            cartDataBundle.putInt("product_position", position);
                                                                                            cartDataBundle.putInt("adapter_position",
                                                                                                    layoutModel.getPosition());
                                                                                            addItemToLocalCartAndDB(cartItem, actionResId, position,
                                                                                                    true, cartDataBundle, qty);
                                                                                        } else {
                                                                                            int addActionResId = R.string.add;
                                                                                            // With no matching line but a count above 0, the
                                                                                            // entry is still sent as an update to the typed
                                                                                            // quantity.
                                                                                            if (localCartIndex > 0) {
                                                                                                cartItem.setQuantity(qty);
                                                                                                add_to_cart = true;
                                                                                                addActionResId = R.string.tag_update;
                                                                                                cartDataBundle.putString("TAG",
                                                                                                        getString(R.string.tag_update));
                                                                                                cartDataBundle.putInt("ID", localCartIndex);
                                                                                            } else {
                                                                                                cartDataBundle.putString("TAG",
                                                                                                        getString(R.string.add));
                                                                                            }
                                                                                            cartDataBundle.putString(getString(
                                                                                                    R.string.tag_analytics_feature_name),
                                                                                                    getString(R.string.tag_analytics_home));
                                                                                            cartDataBundle.putParcelable(
                                                                                                    getString(R.string.cart_item), cartItem);
                                                                                            cartDataBundle.putString("SOURCE PAGE",
                                                                                                    getString(R.string.tag_analytics_home));
                                                                                            // LimeSpot rows also report their source from
                                                                                            // extra_details.
                                                                                            if (layoutModel != null &&
                                                                                                    layoutModel.getType().equals("limespot") &&
                                                                                                    !TextUtils.isEmpty(
                                                                                                            layoutModel.getExtra_details())) {
                                                                                                cartDataBundle.putString("SOURCE",
                                                                                                        String.valueOf(
                                                                                                                layoutModel.getExtra_details()));
                                                                                            }
                                                                                            cartDataBundle.putInt("adapter_position",
                                                                                                    layoutModel.getPosition());
                                                                                            cartDataBundle.putInt("product_position",
                                                                                                    position);
                                                                                            // The typed quantity also goes as the final
                                                                                            // argument.
                                                                                            addItemToLocalCartAndDB(cartItem, addActionResId,
                                                                                                    position, add_to_cart, cartDataBundle, qty);
                                                                                        }
                                                                                    }
                                                                                } else {
                                                                                    myToast(getResources()
                                                                                            .getString(R.string.internet_unavailble));
                                                                                }
                                                                            }
                                                                        } else {
                                                                            myToast(getString(R.string.cart_edit_quantity_empty));
                                                                        }
                                                                    }
                                                                });
                                                                dialog.show();
                                                            } catch (Exception e) {

                                                            }
                                                        }
                                                    });
                                                    minus.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            try {
                                                                CrashReporter.logMessage(TAG + "product_action_LinearLayout-removeCartLayout");
                                                                // At 0 the minus button does nothing.
                                                                if (!total.getText().toString().equals("0")) {
                                                                    Integer pos = (Integer) v.getTag();
                                                                    if (pos != null) {
                                                                        if (checkNetworkStatus
                                                                                .isConnected()) {
                                                                            int cartIndex =
                                                                                    Integer.parseInt(total.getText()
                                                                                            .toString());
                                                                            // One less than the shown count, e.g. 3 sends an
                                                                            // update to 2 and 1 sends a delete.
                                                                            int removeQty = cartIndex - 1;
                                                                            if (products != null && products.size() > 0) {
                                                                                ProductModel pModel = products.get(pos);
                                                                                // The waiting dialog shows until
                                                                                // handleAddToCartResponse closes it.
                                                                                mProgressDialog
                                                                                        .setMessage(getResources().getString(R.string.please_wait));
                                                                                mProgressDialog.show();

                                                                                ShoppingCartItem cartItem = new ShoppingCartItem();
                                                                                cartItem.setProduct(pModel);
                                                                                cartItem.setAvailQuantity(-1);
                                                                                cartItem.setAvailableForSale(true);
                                                                                if (cartItem.getSelling_plan_id() == null){
                                                                                    cartItem.setSelling_plan_id("");
                                                                                }
                                                                                cartItem.setQuantity(removeQty);
                                                                                cartItem.setVariantIndex(0);
                                                                                cartItem.setVariant_id(pModel.getVariantList().get(0)
                                                                                        .getVariants_Id());

                                                                                Bundle cartDataBundle = new Bundle();
                                                                                int actionResId = R.string.tag_update;
                                                                                if (removeQty > 0) {
                                                                                    cartDataBundle.putString("TAG",
                                                                                            getString(R.string.tag_update));
                                                                                    cartDataBundle.putInt("ID", cartIndex);
                                                                                } else {
                                                                                    cartDataBundle.putString("TAG",
                                                                                            getString(R.string.delete));
                                                                                    actionResId = R.string.delete;
                                                                                }
                                                                                cartDataBundle.putString(getString(
                                                                                        R.string.tag_analytics_feature_name),
                                                                                        getString(R.string.tag_analytics_home));
                                                                                cartDataBundle.putParcelable(getString(R.string.cart_item),
                                                                                        cartItem);
                                                                                cartDataBundle.putInt("adapter_position",
                                                                                        layoutModel.getPosition());
                                                                                cartDataBundle.putInt("product_position", pos);
                                                                                addItemToLocalCartAndDB(cartItem, actionResId, pos, true,
                                                                                        cartDataBundle, removeQty);
                                                                            }
                                                                        } else {
                                                                            hideProgressBar();
                                                                            myToast(getResources()
                                                                                    .getString(R.string.internet_unavailble));
                                                                        }
                                                                    }
                                                                }
                                                            } catch (Exception e) {
                                                                hideProgressBar();
                                                            }
                                                        }
                                                    });
                                                    gridItemHolder.actionContainer.addView(addToCartLayout);
                                                } else {
                                                    // Any other action layout adds a full add-to-cart
                                                    // button that uses the adapter-wide listener.
                                                    View addToCartLayout = inflater.inflate(
                                                            R.layout.product_action_grid_addtocart_button_layout, null);
                                                    if (actionJsonObject.has("theme")) {
                                                        JSONObject themeJsonObject = actionJsonObject.getJSONObject("theme");
                                                        RelativeLayout container =
                                                                (RelativeLayout) addToCartLayout.findViewById(R.id.product_item_main_relative_layout);
                                                        TextView text = (TextView) addToCartLayout.findViewById(R.id.product_item_addtocart_textView);
                                                        // The button takes its background and text colours
                                                        // from the action's theme when one is given.
                                                        container.setBackgroundColor(Color.parseColor(themeJsonObject.getString("bg_color")));
                                                        text.setTextColor(Color.parseColor(themeJsonObject.getString("title_color")));
                                                    }
                                                    addToCartLayout.setTag(position);
                                                    addToCartLayout.setOnClickListener(addToCartListener);
                                                    gridItemHolder.actionContainer.addView(addToCartLayout);
                                                }
                                            }
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                            // Tapping the cell opens product details with the product parcelled
                            // under TAG and ID 0, scaling up from the tapped cell.
                            gridItemHolder.rootView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CrashReporter.logMessage(TAG + "gridItemHolder-setOnClickListener-id-" + productModel.getProduct_id());
                                    Intent intent = new Intent(fragmentActivity.getApplicationContext(),
                                            ProductDetailsActivity.class);
                                    intent.putExtra("TAG", (Parcelable) productModel);
                                    // LimeSpot rows also pass their type from extra_details and
                                    // the source page.
                                    if (layoutModel.getType().equals("limespot")) {
                                        if (!TextUtils.isEmpty(layoutModel.getExtra_details())) {
                                            intent.putExtra("TYPE",
                                                    String.valueOf(layoutModel.getExtra_details()));
                                        }
                                        intent.putExtra("SOURCE PAGE",
                                                getString(R.string.tag_analytics_home));
                                    }
                                    intent.putExtra("ID", 0);
                                    ActivityOptions options = ActivityOptions
                                            .makeScaleUpAnimation(v, 0,
                                                    0, v.getWidth(), v.getHeight());
                                    fragmentActivity.startActivity(intent, options.toBundle());
                                }
                            });
                            // The holder remembers its product index and is set as the root view's
                            // tag.
                            gridItemHolder.index = position;
                            gridItemHolder.rootView.setTag(gridItemHolder);
                        }
                        break;

                    case 2: // "view all" arrow
                        ArrowViewHolder arrowViewHolder = (ArrowViewHolder) holder;
                        // The arrow opens the full product list of the section's category.
                        arrowViewHolder.itemContainer.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Intent intent = new Intent(fragmentActivity, ProductActivity.class);
                                intent.putExtra(getString(R.string.categorymodel), (Parcelable) layoutModel.getCategoryModel());
                                intent.putExtra(getString(R.string.title), layoutModel.getName());
                                intent.putExtra("ID", layoutModel.getId());
                                if (layoutModel.getType().equals("limespot")) {
                                    intent.putExtra("TAG", "LIMESPOT");
                                    // LimeSpot rows pass a copy of the section that carries the
                                    // listed fields but no product list.
                                    LayoutModel layoutModel2 = new LayoutModel();
                                    layoutModel2.setLimit(layoutModel.getLimit());
                                    layoutModel2.setType(layoutModel.getType());
                                    layoutModel2.setOriginalLimit(layoutModel.getOriginalLimit());
                                    layoutModel2.setId(layoutModel.getId());
                                    layoutModel2.setLayout_id(layoutModel.getLayout_id());
                                    layoutModel2.setName(layoutModel.getName());
                                    layoutModel2.setExtra_details(layoutModel.getExtra_details());
                                    layoutModel2.setCategoryModel(layoutModel.getCategoryModel());
                                    layoutModel2.setPosition(layoutModel.getPosition());
                                    layoutModel2.setTimer(layoutModel.getTimer());
                                    intent.putExtra("LIMESPOT", (Parcelable) layoutModel2);
                                    intent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                }
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        });
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public class CollectionArrowViewHolder extends RecyclerView.ViewHolder {
            ImageView arrowImageView;
            RelativeLayout itemLayout;

            public CollectionArrowViewHolder(View view, int width, int height) {
                super(view);
                arrowImageView = (ImageView) view.findViewById(R.id.home_viewtype_collectionproduct_arrow_imageView);
                arrowImageView.setColorFilter(ContextCompat.getColor(fragmentActivity.getApplicationContext(), R.color.register_button_color));
                itemLayout = (RelativeLayout) view.findViewById(R.id.product_grid_item_LinearLayout);
                // the first measured height is kept for all cells
                if (cellHeight < 1) {
                    cellHeight = height;
                }
                FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(width + 1, cellHeight);
                itemLayout.setLayoutParams(params);
            }
        }

        /**
         * Only swaps the list; the caller has to redraw.
         */
        public void loadProducts(LayoutModel layoutmodel) {
            this.products = layoutmodel.getProductModel();
        }

        @Override
        public int getItemCount() {
            // E.g. limit 6 with headerCount 1 gives 7 cells, the last being the arrow; with
            // headerCount 0 the count equals the limit. An empty or null list gives no cells.
            return (this.products != null && this.products.size() != 0) ? layoutModel.getLimit() + headerCount : 0;
        }

        /**
         * Records the tapped index in the fragment, then takes the server or local wish-list path.
         */
        public void onWishListIconClick(int productPosition, int adapterPosition, final ImageView wishIcon) {
            mWishListIconPosition = productPosition;
            final ProductModel productModel = products.get(mWishListIconPosition);
            CrashReporter.logMessage(TAG + "product_action_LinearLayout-WishListClickListener-id-" + productModel.getProduct_id());
            // With a server wish list, being offline only shows a toast, and a user who is not
            // logged in is sent to login with code 201.
            if (AppConfig.AppConfigFlags.isServerWishList) {
                if (checkNetworkStatus.isNetworkAvailable()) {
                    if (!Utility.getInstance(fragmentActivity)
                            .IsUserLoggedIn()) {
                        Intent intent = new Intent(fragmentActivity, LoginActivity.class);
                        intent.putExtra("is_guest_login", false);
                        intent.putExtra("isFromPlaceOrder", true);
                        intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_home));
                        startActivityForResult(intent, 201);
                        fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    } else {
                        // A logged-in user with no customer loaded is sent to login as well.
                        if (SDKUtility.getCustomer() != null) {
                            // without a handle the product details are fetched first
                            if (productModel.getProductHandle() == null || productModel.getProductHandle()
                                    .isEmpty()) {
                                // A product without a handle is fetched in full first; the
                                // wish-list request goes out in the callback.
                                ProductDetailLoader productDetailLoader = new ProductDetailLoader(ClientFactory.create(), SDKUtility.graphClient(), fragmentActivity, "");
                                ConfigModel config = new ConfigModel();
                                productDetailLoader.fetchProduct(productModel.getProduct_id(), config, half_width_px, new Callbacks.SingleCallback() {
                                    @Override
                                    public void onResponse(Object response) {
                                        onProductLoaded((ProductModel) response);
                                    }

                                    public void onProductLoaded(ProductModel loadedProduct) {
                                        Bundle bundle = new Bundle();
                                        // The handle and variants are written into the row's own
                                        // product entry so the next tap finds them.
                                        HomeConfigAdapter.CollectionProductViewHolder collectionProductViewHolder = productListRecyclerDataAdapterLinkedHashMap.get(String.valueOf(adapterPosition));
                                        if (collectionProductViewHolder != null) {
                                            collectionProductViewHolder.productAdapter.products.get(mWishListIconPosition)
                                                    .setProductHandle(loadedProduct.getProductHandle());
                                            collectionProductViewHolder.productAdapter.products.get(mWishListIconPosition)
                                                    .setVariantList(loadedProduct.getVariantList());
                                        }
                                        bundle.putString("TAG", getString(R.string.add));
                                        bundle.putInt("adapter_position", adapterPosition);
                                        bundle.putInt("product_position", mWishListIconPosition);
                                        bundle.putParcelable(getString(R.string.wish_list), loadedProduct);
                                        bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                                        bundle.putString("VARIANT", loadedProduct.getVariantList()
                                                .get(0)
                                                .getVariants_Id());
                                        // The request is sent before the icon changes, so the icon
                                        // shows the new state while the server call runs.
                                        sendRequest(10, bundle);
                                        // The icon flips by its tag: unliked turns liked with the
                                        // adding toast, liked turns unliked with the removing
                                        // toast.
                                        if (wishIcon.getTag()
                                                .toString()
                                                .equalsIgnoreCase("unlike")) {
                                            wishIcon.setTag("like");
                                            Bitmap
                                                    mBitmap = BitmapFactory.decodeResource(fragmentActivity.getResources(), R.drawable.like_icon_hover);
                                            wishIcon.setImageBitmap(mBitmap);
                                            myToast(getResources().getString(R.string.adding_to_wishlist));
                                            isToastShowed = true;
                                        } else {
                                            Bitmap
                                                    mBitmap = BitmapFactory.decodeResource(fragmentActivity.getResources(), R.drawable.like_icon);
                                            wishIcon.setImageBitmap(mBitmap);
                                            wishIcon.setTag("unlike");
                                            myToast(getResources().getString(R.string.remove_from_wishlist));
                                            isToastShowed = true;
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable error) {
                                    }
                                });
                            } else {
                                Bundle bundle = new Bundle();
                                bundle.putString("TAG", getString(R.string.add));
                                bundle.putInt("adapter_position", adapterPosition);
                                bundle.putInt("product_position", mWishListIconPosition);
                                bundle.putParcelable(getString(R.string.wish_list), productModel);
                                bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                                bundle.putString("VARIANT", productModel.getVariantList()
                                        .get(0)
                                        .getVariants_Id());
                                sendRequest(10, bundle);
                                if (wishIcon.getTag()
                                        .toString()
                                        .equalsIgnoreCase("unlike")) {
                                    wishIcon.setTag("like");
                                    Bitmap
                                            mBitmap = BitmapFactory.decodeResource(fragmentActivity.getResources(), R.drawable.like_icon_hover);
                                    wishIcon.setImageBitmap(mBitmap);
                                    myToast(getResources().getString(R.string.adding_to_wishlist));
                                    isToastShowed = true;
                                } else {
                                    Bitmap
                                            mBitmap = BitmapFactory.decodeResource(fragmentActivity.getResources(), R.drawable.like_icon);
                                    wishIcon.setImageBitmap(mBitmap);
                                    wishIcon.setTag("unlike");
                                    myToast(getResources().getString(R.string.remove_from_wishlist));
                                    isToastShowed = true;
                                }
                            }
                        } else {
                            Intent intent = new Intent(fragmentActivity, LoginActivity.class);
                            intent.putExtra("is_guest_login", false);
                            intent.putExtra("isFromPlaceOrder", true);
                            intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_home));
                            startActivityForResult(intent, 201);
                            fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                    }
                } else {
                    myToast(getString(R.string.internet_unavailble));
                }
            } else {
                // With a local wish list the toast is chosen by whether the product is already in
                // it; the request goes without a variant id.
                int index_inList = appDataHandler.indexInWishList(productModel);
                if (index_inList == -1) {
                    myToast(getResources().getString(R.string.adding_to_wishlist));
                    isToastShowed = true;
                } else {
                    myToast(getResources().getString(R.string.remove_from_wishlist));
                    isToastShowed = true;
                }
                Bundle bundle = new Bundle();
                bundle.putString("TAG", getString(R.string.add));
                bundle.putInt("adapter_position", adapterPosition);
                bundle.putInt("product_position", mWishListIconPosition);
                bundle.putParcelable(getString(R.string.wish_list), productModel);
                bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                sendRequest(10, bundle);
            }
        }

        /**
         * Handles add-to-cart taps; a new listener adds one unit, while a stepper listener with a
         * cart count updates the count by one.
         */
        class AddToCartClickListener implements View.OnClickListener {
            int adapterPosition;
            private LayoutModel layout;
            private int cartIndex;
            boolean isNew;
            final HomeProductAdapter adapter = HomeProductAdapter.this;

            /**
             * Carries the listener and the product position to the add-to-cart task callbacks.
             */
            class AddToCartTaskOwner {
                final AddToCartClickListener clickListener = AddToCartClickListener.this;
                final int position;

                AddToCartTaskOwner(int position) {
                    this.position = position;
                }
            }

            /**
             * isInserted true marks the adapter-wide listener; the stepper passes false.
             */
            public AddToCartClickListener(LayoutModel layoutModel, boolean isInserted) {
                this.adapterPosition = layoutModel.getPosition();
                this.layout = layoutModel;
                isNew = isInserted;
            }

            public void setCartIndex(int cartIndex) {
                this.cartIndex = cartIndex;
            }

            @Override
            public void onClick(View v) {
                // The tapped view's tag is the product index; an untagged view does nothing.
                Integer position = (Integer) v.getTag();
                if (position != null) {
                    if (checkNetworkStatus.isNetworkAvailable()) {
                        if (products != null && products.size() > 0) {
                            final ProductModel product = products.get(position);
                            CrashReporter.logMessage(TAG + "product_action_LinearLayout-AddToCartClickListener-id-" + product.getProduct_id());
                            boolean isToShowDialog = false;
                            String variantId = "";
                            String variantTitle = "";
                            Variant variant = null;
                            // Only the first variant is considered when deciding on a direct add.
                            if (product.getVariantList() != null && product.getVariantList()
                                    .size() > 0) {
                                variant = product.getVariantList()
                                        .get(0);
                                if (variant.getVariants_Id() != null) {
                                    variantId = variant.getVariants_Id();
                                } else {
                                    variantId = "";
                                }

                                variantTitle = displayItem(product, variant);
                            }
                            // Stepper taps always use the default title, so they take the direct
                            // path when the variant id is known.
                            if (!isNew) variantTitle = getResources().getString(R.string.default_title_value);
                            isToShowDialog = showVariantOption(product);
                            // Goes straight to the cart when the first variant has an id and its
                            // title contains default_title_value, or when the product needs no
                            // chooser.
                            if ((!TextUtils.isEmpty(variantId) && variantTitle.contains(getResources().getString(R.string.default_title_value)))
                                    || !isToShowDialog) {

                                mProgressDialog.setMessage(getResources().getString(R.string.please_wait));
                                mProgressDialog.show();
                                //check for variants - if none direct to add
                                ShoppingCartItem item = new ShoppingCartItem();
                                item.setProduct(product);
                                item.setQuantity(1);
                                item.setAvailQuantity(-1);
                                item.setAvailableForSale(true);
                                if (item.getSelling_plan_id() == null) {
                                    item.setSelling_plan_id("");
                                }
                                item.setVariantIndex(0);
                                item.setVariant_id(product.getVariantList()
                                        .get(0)
                                        .getVariants_Id());
                                Bundle bundle = new Bundle();
                                bundle.putString("TAG", getString(R.string.add));
                                int quantity = 1;
                                int saveOrUpdateOperation = R.string.add;
                                // An update sends the cart count plus one, e.g. 2 becomes 3, and
                                // is passed as the count flag to the local cart.
                                boolean isUpdateOperation = !isNew && cartIndex > 0;
                                if (!isNew && cartIndex > 0) {
                                    quantity = cartIndex + 1;
                                    bundle.putString("TAG", getString(R.string.tag_update));
                                    bundle.putInt("ID", cartIndex);
                                    saveOrUpdateOperation = R.string.tag_update;
                                    item.setQuantity(quantity);
                                }

                                bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
                                bundle.putParcelable(getString(R.string.cart_item), item);
                                bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_home));

                                // LimeSpot rows also send their source.
                                if (layout != null && layout.getType()
                                        .equals("limespot") && !TextUtils.isEmpty(layout.getExtra_details())) {
                                    bundle.putString("SOURCE", String.valueOf(layout.getExtra_details()));
                                }

                                bundle.putInt("adapter_position", adapterPosition);
                                bundle.putInt("product_position", position);
                                // The quantity also goes as the final argument.
                                addItemToLocalCartAndDB(item, saveOrUpdateOperation, position, isUpdateOperation, bundle, quantity);

                            } else {
                                // Products that need a chooser but are out of stock only show a
                                // toast.
                                if (product.isOutOfStock) {
                                    myToast(getString(R.string.no_quantity));
                                } else if (!product.isAllDetailsAvailable()) {

                                    // The details dialog shows only while the activity is not
                                    // finishing.
                                    if (!requireActivity().isFinishing()) {
                                        try {
                                            customProgressDialog.show();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                    // The metafield identifiers go along so the loaded product
                                    // carries its review data.
                                    ConfigModel config = new ConfigModel();
                                    config.object1 = metafieldNameSpaceList;
                                    utility.loadProductDetails(fragmentActivity, product, config, getString(R.string.tag_analytics_home), new TaskListener() {
                                        @Override
                                        public void onTaskCompleted(Object responseObject) {
                                            if (customProgressDialog != null || customProgressDialog.isShowing()) {
                                                customProgressDialog.dismiss();
                                            }
                                            if (mProgressDialog != null || mProgressDialog.isShowing()) {
                                                mProgressDialog.dismiss();
                                            }
                                            // A loaded product is marked complete and replaces the
                                            // old entry at the same index, then the chooser opens
                                            // for it.
                                            if (responseObject != null && (responseObject instanceof ProductModel)) {
                                                ProductModel prod = (ProductModel) responseObject;
                                                prod.setIsAllDetailsAvailable(true);
                                                if (prod.getOptionList() != null && prod.getOptionList()
                                                        .size() > 0) {
                                                    products.remove(product);
                                                    products.add(position, prod);
                                                    if (customProgressDialog != null || customProgressDialog.isShowing()) {
                                                        customProgressDialog.dismiss();
                                                    }
                                                    if (prod.getOptionList() != null && prod.getOptionList()
                                                            .size() > 0) {
                                                        //show custom Dialog

                                                        VariantChooserFragment variantChooserFragment = new
                                                                VariantChooserFragment();
                                                        Bundle bundle = new Bundle();
                                                        bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                                        bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStockProducts);
                                                        bundle.putParcelable("TAG", prod);
                                                        variantChooserFragment.setArguments(bundle);

                                                        variantChooserFragment.show(fragmentActivity.getSupportFragmentManager(), variantChooserFragment.getTag());
                                                    }
                                                }
                                            }
                                        }

                                        @Override
                                        public void onTaskFailed(Object errorObj) {
                                            hideProgressBar();
                                        }
                                    });
                                } else {
                                    // A product that already has all details is marked so the
                                    // chooser opens below.
                                    product.setIsAllDetailsAvailable(true);
                                }

                                // Right after a load starts the product is still incomplete, so
                                // the chooser here opens only for products that had all details
                                // already; the load's callback opens it otherwise.
                                if (product != null && product.isAllDetailsAvailable()) {
                                    hideProgressBar();
                                    if (product.getOptionList() != null && product.getOptionList()
                                            .size() > 0) {
                                        //show custom Dialog

                                        VariantChooserFragment variantChooserFragment = new
                                                VariantChooserFragment();
                                        Bundle bundle = new Bundle();
                                        bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStockProducts);
                                        bundle.putParcelable("TAG", product);
                                        bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                        variantChooserFragment.setArguments(bundle);
                                        variantChooserFragment.show(fragmentActivity.getSupportFragmentManager(), variantChooserFragment.getTag());
                                    }
                                }
                            }

                        }
                    } else {
                        // Offline taps close any dialog and show a toast.
                        hideProgressBar();
                        myToast(getResources().getString(R.string.internet_unavailble));
                    }
                }

            }
        }

    /**
     * Listener bound to one section's position; it reads the product index from the tapped view's
     * tag.
     */
    class WishListClickListener implements View.OnClickListener {
      int adapterPosition;

      public WishListClickListener(int adapterPosition) {
        this.adapterPosition = adapterPosition;
      }

      @Override
      public void onClick(final View v) {
        mWishListIconPosition = (int) v.getTag();
        final ProductModel productModel = products.get(mWishListIconPosition);
        CrashReporter.logMessage(TAG + "product_action_LinearLayout-WishListClickListener-id-" + productModel.getProduct_id());
        // With a server wish list, a logged-in user with a loaded customer sends the request with
        // the first variant's id; anyone else goes to login with code 201.
        if (AppConfig.Flags.isWishListOnServer) {
          if (checkNetworkStatus.isConnected()) {
            if (Utility.getInstance(fragmentActivity).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
              Bundle bundle = new Bundle();
              bundle.putString("TAG", getString(R.string.add));
              bundle.putInt("adapter_position", adapterPosition);
              bundle.putInt("product_position", mWishListIconPosition);
              bundle.putParcelable(getString(R.string.wish_list), productModel);
              bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
              bundle.putString("VARIANT", productModel.getVariantList().get(0).getVariants_Id());
              sendRequest(10, bundle);
            } else {
              Intent signInIntent = new Intent(fragmentActivity, LoginActivity.class);
              signInIntent.putExtra("is_guest_login", false);
              signInIntent.putExtra("isFromPlaceOrder", true);
              signInIntent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_home));
              startActivityForResult(signInIntent, 201);
              fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            }
          } else
            myToast(getString(R.string.internet_unavailble));
        } else {
          // the product is already in the local wish list when an id is found
          int dbId = appDataHandler.getWishListItemId(productModel);
          if (dbId != -1) {
            myToast(getResources().getString(R.string.remove_from_wishlist));
            isToastShowed = true;
          } else {
            myToast(getResources().getString(R.string.adding_to_wishlist));
            isToastShowed = true;
          }
          // The local path sends no variant id.
          Bundle bundle = new Bundle();
          bundle.putString("TAG", getString(R.string.add));
          bundle.putInt("adapter_position", adapterPosition);
          bundle.putInt("product_position", mWishListIconPosition);
          bundle.putParcelable(getString(R.string.wish_list), productModel);
          bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_home));
          sendRequest(10, bundle);
        }
      }
    }

    /**
     * Finds one cell's views; which ids exist depends on the layout chosen in onCreateViewHolder,
     * so several fields stay null for some layouts.
     */
    public class ProductViewHolder extends RecyclerView.ViewHolder {

      ImageView productImage;
      DotProgressBar imageProgressBar;

      View rootView;
      ImageView stickerImage;

      TextView productTitleText;

      TextView discountPercentText;
      TextView originalPriceText;
      TextView discountedPriceText;
      TextView stickerTitleText;
      TextView reviewCountText;

      LinearLayout stickerContainer;

      LinearLayout stickerBottomLeftContainer;

      LinearLayout stickerBottomRightContainer;

      LinearLayout stickerTopLeftContainer;

      LinearLayout additionalLabelContainer;

      LinearLayout actionContainer;

      LinearLayout actionTopLeftContainer;

      LinearLayout actionTopRightContainer;

      LinearLayout actionBottomLeftContainer;

      LinearLayout actionBottomRightContainer;
      RelativeLayout shopTheLookContainer;
      RelativeLayout promoBannerContainer;

      ImageView promoBannerImage;
      ImageView shopTheLookImage;
      TextView shopTheLookButtonText;

      DotProgressBar promoBannerProgressBar;

      DotProgressBar shopTheLookProgressBar;

      DotProgressBar stickerProgressBar;

      LinearLayout reviewRatingContainer;

      LinearLayout gridItemContainer;

      Button addToCartButton;
      RatingBar reviewRatingBar;
      int index;
      ImageView wishIcon;
      TextView outOfStockText;
      ImageView videoPlayIcon;

      /**
       * A width or height of -1 means no fixed size; the image then takes half the display width
       * and keeps its own height.
       */
      public ProductViewHolder(final View v, int width, int h) {
        super(v);
        rootView = v;
        imageProgressBar = (DotProgressBar) v.findViewById(R.id.product_grid_item_image_progressBar);
        discountedPriceText = (TextView) v.findViewById(R.id.txt_price_discounted);
        originalPriceText = (TextView) v.findViewById(R.id.txt_price_mrp);

        reviewRatingContainer = (LinearLayout) v.findViewById(R.id.product_review_ratingbar_LinearLayout);

        additionalLabelContainer = (LinearLayout) v.findViewById(R.id.layout_addtional_lable);

        // Grid and horizontal layouts use the grid item ids; other layouts use the list item ids
        // in the else branch.
        if (layoutModel.getLayout_id().equalsIgnoreCase("1") || layoutModel.getLayout_id().equals("horizontal_scroll")
            || layoutModel.getLayout_id().equals("horizontal_grid") || layoutModel.getLayout_id().equals("horizontal_carousel")) {
          productTitleText = (TextView) v.findViewById(R.id.txt_product_title);
          productImage = (ImageView) v.findViewById(R.id.imageview_product);
          wishIcon = (ImageView) v.findViewById(R.id.imageview_wish_icon);
          gridItemContainer = (LinearLayout) v.findViewById(R.id.product_grid_item_LinearLayout);
          // Sticker corner containers exist only in gridType "2" cells.
          if(gridType.equals("2")){
            stickerBottomLeftContainer = (LinearLayout) v.findViewById(R.id.product_sticker_bottom_left_linearLayout);

            stickerBottomRightContainer = (LinearLayout) v.findViewById(R.id.product_sticker_bottom_right_linearLayout);

            stickerTopLeftContainer = (LinearLayout) v.findViewById(R.id.product_stciker_top_left_linearLayout);
          }
          // gridType "2" two-column cells also get their action corners and a card with
          // top_margin_1 margins.
          if (gridType.equals("2") && layoutModel.getLayout_id().equalsIgnoreCase("1")) {

            actionTopLeftContainer = (LinearLayout) v.findViewById(R.id.product_action_top_left_linearLayout);

            actionTopRightContainer = (LinearLayout) v.findViewById(R.id.product_action_top_right_linearLayout);

            actionBottomLeftContainer = (LinearLayout) v.findViewById(R.id.product_action_bottom_left_linearLayout);

            actionBottomRightContainer = (LinearLayout) v.findViewById(R.id.product_action_bottom_right_linearLayout);
            if (layoutModel.getLayout_id().equalsIgnoreCase("1")) {
              CardView cardView = (CardView) v.findViewById(R.id.product_grid_item_cardview);
              RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
                  RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

              params.setMargins((int) fragmentActivity.getResources().getDimension(R.dimen.top_margin_1), (int) fragmentActivity.getResources().getDimension(R.dimen.top_margin_1),
                  (int) fragmentActivity.getResources().getDimension(R.dimen.top_margin_1),
                  (int) fragmentActivity.getResources().getDimension(R.dimen.top_margin_1));
              cardView.setLayoutParams(params);
            }
            FlowLayout flowLayoutPrice = (FlowLayout) v.findViewById(R.id.flow_layout_price);
            // Non-center alignment left-aligns the title, price and label rows.
            if(!alignment.equals("center")) {
              LinearLayout productTitleLinearLayout = (LinearLayout) v.findViewById(R.id.linear_layout_product_title);
              LinearLayout priceLinearLayout = (LinearLayout) v.findViewById(R.id.linear_layout_price);
              productTitleLinearLayout.setGravity(Gravity.START);
              priceLinearLayout.setGravity(Gravity.START);
              priceLinearLayout.setOrientation(LinearLayout.HORIZONTAL);
              flowLayoutPrice.setGravity(Gravity.START);
              FlowLayout.LayoutParams lp = (FlowLayout.LayoutParams) originalPriceText.getLayoutParams();
              originalPriceText.setLayoutParams(lp);
              if(additionalLabelContainer != null){
                LinearLayout.LayoutParams lpAdditionalLabelContainer = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                additionalLabelContainer.setLayoutParams(lpAdditionalLabelContainer);
                additionalLabelContainer.setGravity(Gravity.START);
              }
            }
            else {
              flowLayoutPrice.setGravity(Gravity.CENTER);
            }
            // The rating row stays centered either way.
            reviewRatingContainer.setGravity(Gravity.CENTER_HORIZONTAL);
          }

          promoBannerContainer = (RelativeLayout) v.findViewById(R.id.product_grid_item_promo_banner_LinearLayout);
          shopTheLookContainer = (RelativeLayout) v.findViewById(R.id.product_grid_item_shop_the_look_LinearLayout);
          promoBannerImage = (ImageView) v.findViewById(R.id.imageview_product_promo_banner);
          shopTheLookImage = (ImageView) v.findViewById(R.id.imageview_product_shop_the_look);
          shopTheLookButtonText = (TextView) v.findViewById(R.id.btn_shopthelook);
          promoBannerProgressBar = (DotProgressBar) v.findViewById(R.id.product_grid_item_image_promo_banner_progressBar);

          shopTheLookProgressBar = (DotProgressBar) v.findViewById(R.id.product_grid_item_image_shop_the_look_progressBar);
          if (gridType.equals("2")) {

            actionTopLeftContainer = (LinearLayout) v.findViewById(R.id.product_action_top_left_linearLayout);

            actionTopRightContainer = (LinearLayout) v.findViewById(R.id.product_action_top_right_linearLayout);

            actionBottomLeftContainer = (LinearLayout) v.findViewById(R.id.product_action_bottom_left_linearLayout);

            actionBottomRightContainer = (LinearLayout) v.findViewById(R.id.product_action_bottom_right_linearLayout);
          }
          // Promo banners are top_margin_50 taller than the product image, e.g. 504 + 50 = 554 px;
          // shop-the-look tiles match the image height.
          if (h != -1) {

            promoBannerImage.getLayoutParams().height = (int) getResources().getDimension(R.dimen.top_margin_50) + h;
            promoBannerContainer.getLayoutParams().height = (int) getResources().getDimension(R.dimen.top_margin_50) + h;
            shopTheLookProgressBar.getLayoutParams().height = h;
            shopTheLookImage.getLayoutParams().height = h;

          }
          // Promo and shop-the-look tiles take the cell width when one is given.
          if (width != -1) {

            promoBannerImage.getLayoutParams().width = width;
            promoBannerContainer.getLayoutParams().width = width;
            shopTheLookContainer.getLayoutParams().width = width;

          }
        } else {
          // List cells use their own title, image and remove-icon ids.
          productTitleText = (TextView) v.findViewById(R.id.txtView_product_name);
          productImage = (ImageView) v.findViewById(R.id.imgView_product_image);
          wishIcon = (ImageView) v.findViewById(R.id.imgView_remove_product);
        }
        stickerContainer = (LinearLayout) v.findViewById(R.id.layout_sticker);

        stickerImage = (ImageView) v.findViewById(R.id.pdp_image_sticker);
        stickerTitleText = (TextView) v.findViewById(R.id.txt_sticker_title);
        stickerProgressBar = (DotProgressBar) v.findViewById(R.id.progressbar_pdp_image_sticker);
        outOfStockText = (TextView) v.findViewById(R.id.out_of_stock);
        actionContainer = (LinearLayout) v.findViewById(R.id.product_action_linearLayout);
        reviewRatingBar = (RatingBar) v.findViewById(R.id.product_review_ratingbar);
        reviewCountText = (TextView) v.findViewById(R.id.product_review_TextView);
        videoPlayIcon = (ImageView) v.findViewById(R.id.imageView_video_play);
        discountPercentText = (TextView) v.findViewById(R.id.txt_discount_percent);
        addToCartButton = (Button) v.findViewById(R.id.btn_add_to_cart);
        // Fixed sizes apply to the product image; without a width it takes half the display width.
        // A missing image view is ignored.
        try {
          if (width != -1) {

            productImage.getLayoutParams().width = width;
            productImage.getLayoutParams().height = h;

          } else
            productImage.getLayoutParams().width = half_width_px;
        } catch (Exception e) {
          String s = e.getMessage();
        }
        // Horizontal scroll cells are one pixel wider than the given width and fill the row
        // height.
        if (layoutModel.getLayout_id().equals("horizontal_scroll")) {
          FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
              width + 1,
              LinearLayout.LayoutParams.MATCH_PARENT
          );
          gridItemContainer.setLayoutParams(layoutParams);
          // After the first layout the listener removes itself and stores the measured height in
          // cellHeight, which the arrow cell uses.
          ViewTreeObserver vto = gridItemContainer.getViewTreeObserver();
          vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {

              gridItemContainer.getViewTreeObserver().removeOnGlobalLayoutListener(this);
              int width = gridItemContainer.getMeasuredWidth();
              cellHeight = gridItemContainer.getMeasuredHeight();
            }
          });
          // gridType "2" scroll cells use smaller text and single-line labels.
          if (gridType.equals("2")) {

            productTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
            originalPriceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
            discountedPriceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
            int count = additionalLabelContainer.getChildCount();
            for (int i = 0; i < count; i++) {
              TextView tv = (TextView) additionalLabelContainer.getChildAt(i).findViewById(R.id.txt_discount_message);
              tv.setLines(1);
              tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9.0f);

            }
          }
        } else if (layoutModel.getLayout_id().equalsIgnoreCase("1")) {
          // Two-column gridType "2" cells fill the grid cell; other two-column cells take full
          // width and wrap their height.
          if (gridType.equals("2")) {
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.MATCH_PARENT,
                FrameLayout.LayoutParams.MATCH_PARENT
            );
            gridItemContainer.setLayoutParams(layoutParams);
          }
          else {
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT
            );
            gridItemContainer.setLayoutParams(layoutParams);
          }
        } else if (layoutModel.getLayout_id().equals("horizontal_carousel")
            || layoutModel.getLayout_id().equals("horizontal_grid")) {

          // Carousel and horizontal grid cells left-align the extra labels with a 10 px margin
          // when the app has them.
          if(plobalFunctions.hasAdditionalLabel()) {
            if (additionalLabelContainer != null) {
              LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
              lp.setMargins(10,0,0,0);
              additionalLabelContainer.setLayoutParams(lp);
              additionalLabelContainer.setGravity(Gravity.START);
            }
          }
          // Their rating row is fixed at top_margin_15.
          if (reviewRatingContainer != null) {
            reviewRatingContainer.getLayoutParams().height = (int) getResources().getDimension(R.dimen.top_margin_15);

          }
          // These cells are also one pixel wider than the given width.
          FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
              width + 1,
              LinearLayout.LayoutParams.MATCH_PARENT
          );
          gridItemContainer.setLayoutParams(layoutParams);
          if (gridType.equals("2")) {

            productTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
            originalPriceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 10.0f);
            originalPriceText.setLines(1);
            discountedPriceText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12.0f);
            discountedPriceText.setLines(1);
            int count = additionalLabelContainer.getChildCount();
            for (int i = 0; i < count; i++) {
              TextView tv = (TextView) additionalLabelContainer.getChildAt(i).findViewById(R.id.txt_discount_message);
              tv.setLines(1);
              tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 9.0f);

            }
          }
          try {
            // Shop-the-look text shrinks to 7 sp in these narrow cells.
            if (shopTheLookButtonText != null) {
              shopTheLookButtonText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 7.0f);
            }
          } catch (Exception e) {

          }
        }
        // The image progress bar is set up last, once the image view is found.
        ProductUtils.INSTANCE.showProgressBar(fragmentActivity, productImage, imageProgressBar);
      }
    }
    }


  /**
   * Maps each section to a view type, builds holders and binds sections; product rows register
   * themselves in the holder map and start their product requests while binding.
   */
  public class HomeConfigAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * Extra cells counted after the sections; 0 here, so the count equals the number of sections.
     */
    private int extraItemCount = 0;

    @Override
    public int getItemViewType(int position) {

      // Reads the list by position, so the list must hold an entry for every position the adapter
      // reports.
      LayoutModel feedModel = homeConfigurationModelArrayList.get(position);

      int itemType = 0;
      String typeString = feedModel.getType();
      switch (typeString) {
        case "promo":
          // Promo sections with layout "1" or "square" take the rectangular promo layout; any
          // other layout id takes the circle layout, type 1.
          if(feedModel.getLayout_id().equalsIgnoreCase("1")){
            itemType = 0;
          }else if(feedModel.getLayout_id().equalsIgnoreCase("square")){
              itemType = 0;
          }
          else {
            itemType = 1;
          }
          break;
        case "productcollection":
          itemType = 3;
          break;
        case "products":
          itemType = 4;
          break;
        case "staggered":
          itemType = 5;
          break;
        case "banner_dynamic_shelf":
          itemType = 12;
          break;
        case "dynamic_shelf":
          itemType = 10;
          break;
        // A dummy search bar entry becomes an empty holder.
        case "HOME_DUMMY_SEARCH_BAR":
          itemType = 9;
          break;
        case "data_source_api":
          itemType = 18;
          break;
        case "banner_grid":
          itemType = 16;
          break;
        case "announcement_promo":
          itemType = 6;
          break;
        case "card_banner":
          itemType = 14;
          break;
        case "tab_banner":
          itemType = 13;
          break;
        case "banner":
          itemType = 2;
          break;
        case "webview":
          itemType = 11;
          break;
        case "animated_promo":
          itemType = 7;
          break;
        case "limespot":
          itemType = 8;
          break;
        case "nosto":
          itemType = 19;
          break;
        // Unknown types fall back to 0 and are drawn as promo banners.
        default:
          itemType = 0;
          break;
      }
      return itemType;
    }

    /**
     * Holder of banner carousels for banner and banner_dynamic_shelf sections.
     */
    public class BannerViewHolder extends RecyclerView.ViewHolder {
      AutoScrollViewPager bannerPager;
      RelativeLayout bannerLayout;
      View rootView;
      LinearLayout indicatorLayout;


      public BannerViewHolder(View itemView) {
        super(itemView);
        this.rootView = itemView;
        bannerPager = (AutoScrollViewPager) itemView.findViewById(R.id.pager);
        bannerLayout = (RelativeLayout) itemView.findViewById(R.id.banner_main_relative_layout);
        indicatorLayout = (LinearLayout) itemView.findViewById(R.id.indicator);

      }
    }

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
			View view = null;
			// Every type that getItemViewType returns has a case here.
			switch (viewType) {

			case 0:
				view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
				return new BannerHolder(view);
			case 5:
				view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_staggred_view_horizontal_main,
						null);
				return new HorizontalStaggeredViewHolder(view);
			// Banner Layout
			case 2:
			// Plain banners and dynamic-shelf banners share the carousel layout.
			case 12:
				view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_viewtype_banner, null);
				return new BannerViewHolder(view);

			// Collection, product-id, LimeSpot and Nosto rows share the product row layout.
			case 3:
			case 4:
			case 8:
			case 19:
				view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_viewtype_collectionproducts,
						null);
				return new CollectionProductViewHolder(view);

			// Circle promos use their own layout but the same holder as other promo types.
			case 1:
				view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_viewtype_promobanner_circle,
						null);
				return new BannerHolder(view);

			case 9:
				view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_dummy_search_layout, null);
				return new EmptyHolder(view);

			case 6:
				view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
				return new BannerHolder(view);
			case 7:
				view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
				return new BannerHolder(view);
			case 10:
				view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
				return new BannerHolder(view);
			case 11:
				view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
				return new BannerHolder(view);
			case 13:
			case 14:
				view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
				return new BannerHolder(view);
			case 16:
				view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
				return new BannerHolder(view);
			case 18:
				view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.home_viewtype_promobanner, null);
				return new BannerHolder(view);
			default:
				break;
			}
			return null;// unknown view types get no holder

		}

		/**
		 * @description:This class holds the items of promo banners.
		 *
		 */
		public class BannerHolder extends RecyclerView.ViewHolder {
			/**
			 * indicatorLayout is present only in layouts that include an indicator, so it can be
			 * null.
			 */
			LinearLayout collectionsLayout, indicatorLayout;
			TextView viewAllText;
			RelativeLayout viewAllLayout;
			RelativeLayout bannerLayout;

			public BannerHolder(View itemView) {
				super(itemView);
				collectionsLayout = (LinearLayout) itemView.findViewById(R.id.home_screen_collections_LinearLayout);
				indicatorLayout = (LinearLayout) itemView.findViewById(R.id.indicator);
				viewAllLayout = (RelativeLayout) itemView.findViewById(R.id.view_all_layout);
				viewAllText = (TextView) itemView.findViewById(R.id.txt_view_all);
				bannerLayout = (RelativeLayout) itemView.findViewById(R.id.banner_main_relative_layout);
			}
		}

		/**
		 * 
		 * @description:This class holds the items for dummy search layout
		 * 
		 */
		public class EmptyHolder extends RecyclerView.ViewHolder {

			public EmptyHolder(View itemView) {
				super(itemView);

			}
		}

		public class HorizontalStaggeredViewHolder extends RecyclerView.ViewHolder {
			LinearLayout horizontalLayout;

			public HorizontalStaggeredViewHolder(View itemView) {
				super(itemView);
				horizontalLayout = (LinearLayout) itemView
						.findViewById(R.id.home_staggered_view_horizontal_LinearLayout);

			}
		}


        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {

            // Read once per bind; click handlers below capture it.
            final LayoutModel layoutModel = homeConfigurationModelArrayList.get(position);
            RelativeLayout.LayoutParams params;

            switch (holder.getItemViewType()) {

                // Promo types stop early when their limit is 0 and move the top margin on.
                case 0:
                case 1:
                case 7: {
                    BannerHolder promoHolder = (BannerHolder) holder;
                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                        promoHolder.collectionsLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                    }
                    if (layoutModel.getLimit() == 0) {
                        promoHolder.collectionsLayout.setVisibility(View.GONE);
                        if (layoutModel.getPosition() == margin_position) {
                            margin_position++;
                        }
                        break;
                    }
                    // The section at margin_position gets the top margin; layout "2" promos get it
                    // on all four sides.
                    if (position == margin_position) {
                        params = (RelativeLayout.LayoutParams) promoHolder.collectionsLayout.getLayoutParams();
                        if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                            params.setMargins((int) fragmentActivity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                    (int) fragmentActivity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                    (int) fragmentActivity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                    (int) fragmentActivity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                        } else {
                            params.setMargins(0, (int) fragmentActivity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, 0);
                        }
                        promoHolder.collectionsLayout.setLayoutParams(params);
                    }
                    // Layout "2" promos lay banners side by side; others stack them.
                    if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                        promoHolder.collectionsLayout.setOrientation(LinearLayout.HORIZONTAL);
                    } else {
                        promoHolder.collectionsLayout.setOrientation(LinearLayout.VERTICAL);
                    }
                    populatePromoBanner(promoHolder.collectionsLayout, layoutModel);
                    break;
                }

                case 2:
                case 12: {
                    // Banner holder
                    final BannerViewHolder viewHolder = (BannerViewHolder) holder;
                    // Banner rows are never recycled, so each bind starts with a fresh pager.
                    viewHolder.setIsRecyclable(false);
                    if (layoutModel.getBg_color() == null || TextUtils.isEmpty(layoutModel.getBg_color())) {
                        viewHolder.bannerLayout.setBackgroundColor(ContextCompat.getColor(fragmentActivity, R.color.white_color));

                    } else {
                        viewHolder.bannerLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                    }
                    // A limit of 0 hides the pager and its dots and moves the top margin on.
                    if (layoutModel.getLimit() == 0) {
                        viewHolder.bannerPager.setVisibility(View.GONE);
                        viewHolder.indicatorLayout.setVisibility(View.GONE);
                        if (layoutModel.getPosition() == margin_position) {
                            margin_position++;
                        }
                    } else {
                        if (layoutModel.getType().equals("banner_dynamic_shelf")) {
                            // Dynamic-shelf banners are a quarter of half the width times
                            // shelf_multiplier, e.g. 540 / 4 = 135, times 3 gives 405 px.
                            int height = half_width_px / 4;
                            if (layoutModel.getLimit() > 0) {
                                height = height * layoutModel.getShelf_multiplier();
                            }
                            viewHolder.bannerPager.getLayoutParams().height = height;
                        } else if (layoutModel.getLayout_id().equalsIgnoreCase("square")) {
                            int height = getResources().getDisplayMetrics().widthPixels;
                            viewHolder.bannerPager.getLayoutParams().height = height;
                        } else {
                            viewHolder.bannerPager.getLayoutParams().height = half_width_px;
                        }

                        // extra_details may hold indicator_position: bottom_overlap puts the dots
                        // over the pager's bottom, none hides them; invalid JSON is ignored.
                        if (!TextUtils.isEmpty(layoutModel.getExtra_details())) {
                            try {
                                JSONObject extraObject = new JSONObject(layoutModel.getExtra_details());
                                if (!extraObject.isNull("indicator_position")) {
                                    String indicatorPosition = extraObject.getString("indicator_position");
                                    switch (indicatorPosition) {
                                        case "bottom_overlap":
                                            params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                                            params.removeRule(RelativeLayout.BELOW);
                                            params.bottomMargin = (int) fragmentActivity.getResources().getDimension(R.dimen.top_margin_2);
                                            params.addRule(RelativeLayout.ALIGN_BOTTOM, viewHolder.bannerPager.getId());
                                            params.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                            viewHolder.indicatorLayout.setLayoutParams(params);
                                            break;
                                        case "none":
                                            viewHolder.indicatorLayout.setVisibility(View.GONE);
                                            break;
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }
                        // The timer is in seconds and becomes milliseconds below, e.g. "4" gives
                        // 4000; a missing or non-numeric timer gives 0.
                        int delay = 0;
                        if (!TextUtils.isEmpty(layoutModel.getTimer())) {
                            try {
                                delay = Integer.parseInt(layoutModel.getTimer());
                            } catch (Exception e) {
                                e.getMessage();
                                delay = 0;
                            }
                        }
                        RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        // The whole banner row keeps the standard bottom margin.
                        params1.setMargins(0, 0, 0, bottomMargin);
                        viewHolder.bannerLayout.setLayoutParams(params1);

                        // The banner click listener is handed to the b_2 object built for this
                        // section.
                        com.kcode.autoscrollviewpager.view.b_2 bAdapt = new com.kcode.autoscrollviewpager.view.b_2(fragmentActivity, layoutModel, listener) {
                            @Override
                            public void a(ImageView itemView, int tempPosition, BannerModel bannerModel) {
                            }
                        };

                        // The delay is passed in milliseconds.
                        viewHolder.bannerPager.a(bAdapt, delay * 1000);
                        bAdapt.a();

                        if (layoutModel.getLimit() > 0) {
                            // The dots start with the first one selected.
                            initPointView(viewHolder.indicatorLayout, layoutModel.getLimit(), 0);
                        }

                        bAdapt.a.addOnPageChangeListener(new androidx.viewpager.widget.ViewPager.OnPageChangeListener() {
                            @Override
                            public void onPageSelected(int page) {
                                // The page number wraps by the limit, e.g. page 7 with limit 3
                                // selects dot 1.
                                initPointView(viewHolder.indicatorLayout, layoutModel.getLimit(), page % layoutModel.getLimit());
                            }

                            @Override
                            public void onPageScrollStateChanged(int state) {
                            }

                            @Override
                            public void onPageScrolled(int page, float positionOffset, int positionOffsetPixels) {
                            }
                        });
                    }
                    // The holder is set as the root's tag.
                    viewHolder.rootView.setTag(viewHolder);
                    break;
                }

                case 3:
                case 8:
                case 19: {
                    final CollectionProductViewHolder collectionProductViewHolder = (CollectionProductViewHolder) holder;
                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                        collectionProductViewHolder.contentLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                    }
                    // A limit of 0 hides the row and moves the top margin on.
                    if (layoutModel.getLimit() == 0) {
                        collectionProductViewHolder.contentLayout.setVisibility(View.GONE);
                        if (layoutModel.getPosition() == margin_position) {
                            margin_position++;
                        }
                        break;
                    }
                    // A section name shows as the title, styled by title_theme when given.
                    if (!TextUtils.isEmpty(layoutModel.getName())) {
                        collectionProductViewHolder.titleText.setVisibility(View.VISIBLE);
                        collectionProductViewHolder.titleText.setText(layoutModel.getName());
                        if (layoutModel.getTitle_theme() != null) {
                            JSONObject titleTheme = layoutModel.getTitle_theme();
                            String fontWeight;
                            if (titleTheme.has("font_weight")) {
                                fontWeight = titleTheme.optString("font_weight");
                            } else {
                                fontWeight = null;
                            }
                            // Title size defaults to 16 and colour to black; a font_weight of Bold
                            // uses the app typeface in bold.
                            String fontSize = titleTheme.has("font_size") ? titleTheme.optString("font_size") : "16";
                            String fontColor = titleTheme.has("font_color") ? titleTheme.optString("font_color") : "#000000";
                            collectionProductViewHolder.titleText.setTextSize(Float.parseFloat(fontSize));
                            collectionProductViewHolder.titleText.setTextColor(Color.parseColor(fontColor));
                            if (fontWeight != null) {
                                Typeface typeface = AppGlobals.appTypeface;
                                collectionProductViewHolder.titleText.setTypeface(typeface,
                                        fontWeight.equalsIgnoreCase("Bold") ? Typeface.BOLD : Typeface.NORMAL);
                            }
                        }
                    } else {
                        collectionProductViewHolder.titleText.setVisibility(View.GONE);
                    }
                    // A lable in extra_details sets the view-all text; an empty lable hides it.
                    if (layoutModel.getExtra_details_object() != null) {
                        try {
                            JSONObject extraDetails = layoutModel.getExtra_details_object();
                            if (extraDetails.has("lable")) {
                                if (!TextUtils.isEmpty(extraDetails.getString("lable"))) {
                                    collectionProductViewHolder.viewAllText.setVisibility(View.VISIBLE);
                                    collectionProductViewHolder.viewAllText.setText(extraDetails.getString("lable"));
                                } else {
                                    collectionProductViewHolder.viewAllText.setVisibility(View.GONE);
                                }
                            }
                        } catch (Exception e) {
                        }
                    } else {
                        collectionProductViewHolder.viewAllText.setVisibility(View.VISIBLE);
                    }
                    // With no name and no view-all text the title bar is hidden.
                    if (TextUtils.isEmpty(layoutModel.getName()) && collectionProductViewHolder.viewAllText.getVisibility() == View.GONE) {
                        collectionProductViewHolder.titleLayout.setVisibility(View.GONE);
                    }
                    // The first section gets margins on all sides plus the bottom margin.
                    if (position == margin_position) {
                        params = (RelativeLayout.LayoutParams) collectionProductViewHolder.contentLayout.getLayoutParams();
                        int margin = (int) fragmentActivity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
                        params.setMargins(margin, margin, margin, bottomMargin);
                        collectionProductViewHolder.contentLayout.setLayoutParams(params);
                    }
                    // Tapping view more opens the section's category; LimeSpot rows pass a copy of
                    // the section.
                    collectionProductViewHolder.viewMoreLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent viewMoreIntent = new Intent(fragmentActivity, ProductActivity.class);
                            viewMoreIntent.putExtra(getString(R.string.categorymodel), (Parcelable) layoutModel.getCategoryModel());
                            viewMoreIntent.putExtra(getString(R.string.title), layoutModel.getName());
                            viewMoreIntent.putExtra("ID", layoutModel.getId());
                            if (holder.getItemViewType() == 8) {
                                viewMoreIntent.putExtra("TAG", "LIMESPOT");
                                LayoutModel obj = new LayoutModel();
                                obj.setLimit(layoutModel.getLimit());
                                obj.setType(layoutModel.getType());
                                obj.setOriginalLimit(layoutModel.getOriginalLimit());
                                obj.setId(layoutModel.getId());
                                obj.setLayout_id(layoutModel.getLayout_id());
                                obj.setName(layoutModel.getName());
                                obj.setExtra_details(layoutModel.getExtra_details());
                                obj.setCategoryModel(layoutModel.getCategoryModel());
                                obj.setPosition(layoutModel.getPosition());
                                obj.setTimer(layoutModel.getTimer());
                                viewMoreIntent.putExtra("LIMESPOT", (Parcelable) obj);
                                viewMoreIntent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_home));
                            }
                            startActivity(viewMoreIntent);
                            getActivity().overridePendingTransition(R.anim.shopify_right_in,
                                    R.anim.shopify_left_out);
                        }
                    });
                    // Sections with caching disabled drop their products, so the row waits for a
                    // fresh reply.
                    if (layoutModel.isCache_disabled()) {
                        layoutModel.setProductModel(null);
                    }

                    switch (layoutModel.getLayout_id()) {

                        // Layout "1" is a two-column grid that follows the app language's layout
                        // direction when one is selected.
                        case "1": {
                            HomeProductAdapter productAdapter = new HomeProductAdapter(layoutModel);
                            GridLayoutManager managerOne = new GridLayoutManager(getActivity(), 2);
                            collectionProductViewHolder.productRecyclerView.setLayoutManager(managerOne);
                            collectionProductViewHolder.productRecyclerView.setHasFixedSize(true);
                            if (AppGlobals.appSettings.getSelectedLanguage() != null) {
                                collectionProductViewHolder.productRecyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
                            }
                            collectionProductViewHolder.productRecyclerView.setAdapter(productAdapter);
                            collectionProductViewHolder.centerZoomRecyclerView.setVisibility(View.GONE);
                            collectionProductViewHolder.productRecyclerView.setVisibility(View.VISIBLE);
                            collectionProductViewHolder.viewAllText.setVisibility(View.GONE);
                            collectionProductViewHolder.topSeparator.setVisibility(View.VISIBLE);
                            // The lable decides both the view-all text and the view-more bar.
                            if (layoutModel.getExtra_details_object() != null) {
                                try {
                                    JSONObject extraDetails = layoutModel.getExtra_details_object();
                                    if (extraDetails.has("lable")) {
                                        if (!TextUtils.isEmpty(extraDetails.getString("lable"))) {
                                            collectionProductViewHolder.viewAllText.setVisibility(View.VISIBLE);
                                            collectionProductViewHolder.viewMoreLayout.setVisibility(View.VISIBLE);
                                            collectionProductViewHolder.viewAllText.setText(extraDetails.getString("lable"));
                                        } else {
                                            collectionProductViewHolder.viewMoreLayout.setVisibility(View.GONE);
                                            collectionProductViewHolder.viewAllText.setVisibility(View.GONE);
                                        }
                                    }
                                } catch (Exception e) {
                                }
                            } else {
                                collectionProductViewHolder.viewMoreLayout.setVisibility(View.VISIBLE);
                            }
                            collectionProductViewHolder.titleText.setTypeface(collectionProductViewHolder.titleText.getTypeface(), Typeface.NORMAL);
                            params = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            collectionProductViewHolder.productRecyclerView.setLayoutParams(params);
                            params = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins((int) getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, (int) getResources().
                                    getDimension(R.dimen.home_layout_2_margin_bottom), bottomMargin);
                            collectionProductViewHolder.contentLayout.setLayoutParams(params);
                            collectionProductViewHolder.productAdapter = productAdapter;
                            // The holder is registered under this adapter position so replies and
                            // cart results can find it.
                            productListRecyclerDataAdapterLinkedHashMap.put(String.valueOf(position), collectionProductViewHolder);
                            break;
                        }

                        // Layout "2" is a single-column list with no view-all text.
                        case "2": {
                            collectionProductViewHolder.centerZoomRecyclerView.setVisibility(View.GONE);
                            collectionProductViewHolder.productRecyclerView.setVisibility(View.VISIBLE);
                            HomeProductAdapter productAdapter = new HomeProductAdapter(layoutModel);
                            GridLayoutManager managerTwo = new GridLayoutManager(getActivity(), 1);
                            collectionProductViewHolder.productRecyclerView.setLayoutManager(managerTwo);
                            collectionProductViewHolder.productRecyclerView.setHasFixedSize(true);
                            if (AppGlobals.appSettings.getSelectedLanguage() != null) {
                                collectionProductViewHolder.productRecyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LOCALE);
                            }
                            collectionProductViewHolder.viewAllText.setVisibility(View.GONE);
                            collectionProductViewHolder.productRecyclerView.setAdapter(productAdapter);
                            collectionProductViewHolder.productAdapter = productAdapter;
                            collectionProductViewHolder.titleText.setTypeface(collectionProductViewHolder.titleText.getTypeface(), Typeface.NORMAL);
                            productListRecyclerDataAdapterLinkedHashMap.put(String.valueOf(position), collectionProductViewHolder);
                            break;
                        }

                        // Horizontal grids scroll sideways with rowCount rows, at least 1, and
                        // always left to right.
                        case "horizontal_grid": {
                            collectionProductViewHolder.centerZoomRecyclerView.setVisibility(View.GONE);
                            collectionProductViewHolder.productRecyclerView.setVisibility(View.VISIBLE);
                            HomeProductAdapter adapter = new HomeProductAdapter(layoutModel);
                            int rowCount = layoutModel.getRowCount() > 1 ? layoutModel.getRowCount() : 1;
                            GridLayoutManager manager = new GridLayoutManager(fragmentActivity, rowCount, GridLayoutManager.HORIZONTAL, false);
                            collectionProductViewHolder.productRecyclerView.setLayoutManager(manager);
                            collectionProductViewHolder.productRecyclerView.setHasFixedSize(true);
                            collectionProductViewHolder.productRecyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                            collectionProductViewHolder.productRecyclerView.setAdapter(adapter);

                            params = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins((int) fragmentActivity.getResources().getDimension(R.dimen.top_margin_10), 0,
                                    (int) fragmentActivity.getResources().getDimension(R.dimen.top_margin_5), (int) fragmentActivity.getResources().getDimension(R.dimen.top_margin_10));
                            collectionProductViewHolder.productRecyclerView.setLayoutParams(params);
                            collectionProductViewHolder.titleText.setTypeface(collectionProductViewHolder.titleText.getTypeface(), Typeface.BOLD);
                            collectionProductViewHolder.productAdapter = adapter;
                            collectionProductViewHolder.topSeparator.setVisibility(View.GONE);
                            collectionProductViewHolder.viewMoreLayout.setVisibility(View.GONE);

                            params = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins(0, 0, 0, bottomMargin);
                            collectionProductViewHolder.contentLayout.setLayoutParams(params);

                            if (layoutModel.getBg_color() == null || TextUtils.isEmpty(layoutModel.getBg_color())) {
                                collectionProductViewHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(fragmentActivity, R.color.white_color));
                            } else {
                                collectionProductViewHolder.contentLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                            }

                            collectionProductViewHolder.titleLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    // The tap reads the section at the holder's current position,
                                    // so it stays right if the list shifted.
                                    LayoutModel layoutModel1 = homeConfigurationModelArrayList.get(holder.getBindingAdapterPosition());
                                    Intent viewMoreIntent = new Intent(fragmentActivity, ProductActivity.class);
                                    viewMoreIntent.putExtra(getString(R.string.categorymodel), (Parcelable) layoutModel1.getCategoryModel());
                                    viewMoreIntent.putExtra(getString(R.string.title), layoutModel1.getName());
                                    viewMoreIntent.putExtra("ID", layoutModel1.getId());
                                    if (holder.getItemViewType() == 8) {
                                        viewMoreIntent.putExtra("TAG", "LIMESPOT");
                                        LayoutModel layoutModel2 = new LayoutModel();
                                        layoutModel2.setLimit(layoutModel1.getLimit());
                                        layoutModel2.setType(layoutModel1.getType());
                                        layoutModel2.setOriginalLimit(layoutModel1.getOriginalLimit());
                                        layoutModel2.setId(layoutModel1.getId());
                                        layoutModel2.setLayout_id(layoutModel1.getLayout_id());
                                        layoutModel2.setName(layoutModel1.getName());
                                        layoutModel2.setExtra_details(layoutModel1.getExtra_details());
                                        layoutModel2.setCategoryModel(layoutModel1.getCategoryModel());
                                        layoutModel2.setPosition(layoutModel1.getPosition());
                                        layoutModel2.setTimer(layoutModel1.getTimer());
                                        viewMoreIntent.putExtra("LIMESPOT", (Parcelable) layoutModel2);
                                        viewMoreIntent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                    }
                                    startActivity(viewMoreIntent);
                                    getActivity().overridePendingTransition(R.anim.shopify_right_in,
                                            R.anim.shopify_left_out);
                                }
                            });

                            productListRecyclerDataAdapterLinkedHashMap.put(String.valueOf(position), collectionProductViewHolder);
                            break;
                        }

                        case "horizontal_scroll": {
                            collectionProductViewHolder.centerZoomRecyclerView.setVisibility(View.GONE);
                            collectionProductViewHolder.productRecyclerView.setVisibility(View.VISIBLE);
                            // Horizontal scroll rows add one cell for the arrow after the
                            // products.
                            HomeProductAdapter productAdapter = new HomeProductAdapter(layoutModel, 1);

                            LinearLayoutManager horizontalScroll = new LinearLayoutManager(fragmentActivity, LinearLayoutManager.HORIZONTAL, false);
                            collectionProductViewHolder.productRecyclerView.setLayoutManager(horizontalScroll);
                            collectionProductViewHolder.productRecyclerView.setHasFixedSize(true);
                            collectionProductViewHolder.productRecyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                            collectionProductViewHolder.productRecyclerView.setAdapter(productAdapter);
                            collectionProductViewHolder.titleText.setTypeface(collectionProductViewHolder.titleText.getTypeface(), Typeface.NORMAL);
                            collectionProductViewHolder.viewAllText.setVisibility(View.GONE);

                            params = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins((int) fragmentActivity.getResources().getDimension(R.dimen.top_margin_10), 0,
                                    (int) fragmentActivity.getResources().getDimension(R.dimen.top_margin_5), (int) fragmentActivity.getResources().getDimension(R.dimen.top_margin_10));
                            collectionProductViewHolder.productRecyclerView.setLayoutParams(params);
                            collectionProductViewHolder.productAdapter = productAdapter;
                            collectionProductViewHolder.topSeparator.setVisibility(View.GONE);
                            collectionProductViewHolder.viewMoreLayout.setVisibility(View.GONE);

                            params = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins(0, 0, 0, bottomMargin);
                            collectionProductViewHolder.contentLayout.setLayoutParams(params);

                            if (layoutModel.getBg_color() == null || TextUtils.isEmpty(layoutModel.getBg_color())) {
                                collectionProductViewHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(fragmentActivity, R.color.white_color));
                            } else {
                                collectionProductViewHolder.contentLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                            }

                            productListRecyclerDataAdapterLinkedHashMap.put(String.valueOf(position), collectionProductViewHolder);
                            break;
                        }

                        // Carousels use the center-zoom list, scaling side items to 80% and
                        // starting at the section's selected position.
                        case "horizontal_carousel": {
                            HomeProductAdapter adapter = new HomeProductAdapter(layoutModel);

                            collectionProductViewHolder.productRecyclerView.setVisibility(View.GONE);
                            collectionProductViewHolder.centerZoomRecyclerView.setVisibility(View.VISIBLE);
                            collectionProductViewHolder.titleText.setTypeface(collectionProductViewHolder.titleText.getTypeface(), Typeface.BOLD);

                            collectionProductViewHolder.centerZoomRecyclerView.setOrientation(DSVOrientation.HORIZONTAL);
                            collectionProductViewHolder.centerZoomRecyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                            collectionProductViewHolder.centerZoomRecyclerView.setAdapter(adapter);

                            collectionProductViewHolder.centerZoomRecyclerView.setItemTransitionTimeMillis(150);
                            collectionProductViewHolder.centerZoomRecyclerView.setItemTransformer(new ScaleTransformer.Builder().setMinScale(0.8f).build());
                            collectionProductViewHolder.centerZoomRecyclerView.scrollToPosition(layoutModel.getSelected_postion());

                            params = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

                            collectionProductViewHolder.productRecyclerView.setLayoutParams(params);
                            collectionProductViewHolder.productAdapter = adapter;
                            collectionProductViewHolder.topSeparator.setVisibility(View.GONE);

                            collectionProductViewHolder.viewMoreLayout.setVisibility(View.GONE);
                            params = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins(0, 0, 0, bottomMargin);
                            collectionProductViewHolder.contentLayout.setLayoutParams(params);

                            if (layoutModel.getBg_color() == null || TextUtils.isEmpty(layoutModel.getBg_color())) {
                                collectionProductViewHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(fragmentActivity, R.color.white_color));
                            } else {
                                collectionProductViewHolder.contentLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                            }


                            collectionProductViewHolder.titleLayout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    Intent viewMoreIntent = new Intent(fragmentActivity, ProductActivity.class);
                                    viewMoreIntent.putExtra(getString(R.string.categorymodel), (Parcelable) layoutModel.getCategoryModel());
                                    viewMoreIntent.putExtra(getString(R.string.title), layoutModel.getName());
                                    viewMoreIntent.putExtra("ID", layoutModel.getId());
                                    if (holder.getItemViewType() == 8) {
                                        viewMoreIntent.putExtra("TAG", "LIMESPOT");
                                        LayoutModel obj = new LayoutModel();
                                        obj.setLimit(layoutModel.getLimit());
                                        obj.setType(layoutModel.getType());
                                        obj.setOriginalLimit(layoutModel.getOriginalLimit());
                                        obj.setId(layoutModel.getId());
                                        obj.setLayout_id(layoutModel.getLayout_id());
                                        obj.setName(layoutModel.getName());
                                        obj.setExtra_details(layoutModel.getExtra_details());
                                        obj.setCategoryModel(layoutModel.getCategoryModel());
                                        obj.setPosition(layoutModel.getPosition());
                                        obj.setTimer(layoutModel.getTimer());
                                        viewMoreIntent.putExtra("LIMESPOT", (Parcelable) obj);
                                        viewMoreIntent.putExtra("SOURCE PAGE", getString(R.string.tag_analytics_home));
                                    }
                                    startActivity(viewMoreIntent);
                                    getActivity().overridePendingTransition(R.anim.shopify_right_in,
                                            R.anim.shopify_left_out);
                                }
                            });
                            productListRecyclerDataAdapterLinkedHashMap.put(String.valueOf(position), collectionProductViewHolder);
                            break;
                        }

                        default:
                            break;
                    }

                    // An empty product list keeps the progress bar; a filled one shows the row.
                    if (layoutModel.getProductModel() != null) {
                        if (layoutModel.getProductModel().size() == 0) {
                            collectionProductViewHolder.progressBar.setVisibility(View.VISIBLE);
                        } else {
                            collectionProductViewHolder.progressBar.setVisibility(View.GONE);
                            collectionProductViewHolder.contentLayout.setVisibility(View.VISIBLE);
                        }
                    } else if (layoutModel.isCache_disabled()) {
                        collectionProductViewHolder.progressBar.setVisibility(View.VISIBLE);
                        collectionProductViewHolder.contentLayout.setVisibility(View.VISIBLE);
                    }
                    // LimeSpot rows go through the LimeSpot queue, Nosto rows load directly and
                    // hide view more, and other rows send request 55.
                    if (holder.getItemViewType() == 8) {
                        sendLimeSpotRequest(layoutModel);
                    } else if (holder.getItemViewType() == 19) {
                        nostoProductRecommendation(layoutModel, collectionProductViewHolder);
                        collectionProductViewHolder.viewMoreLayout.setVisibility(View.GONE);
                    } else {
                        sendCollectionProductsRequest(layoutModel);
                    }
                    break;
                }

                // Product-id sections follow the same layout rules and always hide view more.
                case 4: {
                    CollectionProductViewHolder collectionProductViewHolder = (CollectionProductViewHolder) holder;

                    if (layoutModel.getLimit() == 0) {
                        collectionProductViewHolder.contentLayout.setVisibility(View.GONE);
                        if (layoutModel.getPosition() == margin_position) {
                            margin_position++;
                        }
                        break;
                    }

                    if (position == margin_position) {
                        params = (RelativeLayout.LayoutParams) collectionProductViewHolder.contentLayout.getLayoutParams();
                        int margin = (int) fragmentActivity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);
                        params.setMargins(margin, margin, margin, bottomMargin);
                        collectionProductViewHolder.contentLayout.setLayoutParams(params);
                    }

                    collectionProductViewHolder.titleText.setText(layoutModel.getName());
                    collectionProductViewHolder.viewMoreLayout.setVisibility(View.GONE);
                    final HomeProductAdapter productAdapter = new HomeProductAdapter(layoutModel);

                    switch (layoutModel.getLayout_id()) {

                        case "1": {
                            GridLayoutManager managerOne = new GridLayoutManager(getActivity(), 2);
                            collectionProductViewHolder.productRecyclerView.setLayoutManager(managerOne);
                            collectionProductViewHolder.productRecyclerView.setHasFixedSize(true);
                            collectionProductViewHolder.centerZoomRecyclerView.setVisibility(View.GONE);
                            collectionProductViewHolder.productRecyclerView.setVisibility(View.VISIBLE);
                            collectionProductViewHolder.viewAllText.setVisibility(View.GONE);
                            collectionProductViewHolder.topSeparator.setVisibility(View.VISIBLE);
                            params = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            collectionProductViewHolder.productRecyclerView.setLayoutParams(params);
                            params = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins((int) getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, (int) getResources().
                                    getDimension(R.dimen.home_layout_2_margin_bottom), bottomMargin);
                            collectionProductViewHolder.contentLayout.setLayoutParams(params);
                            // These layouts mark the section as decorated.
                            layoutModel.setIs_item_decorated(true);
                            collectionProductViewHolder.productRecyclerView.setAdapter(productAdapter);
                            collectionProductViewHolder.productAdapter = productAdapter;
                            productListRecyclerDataAdapterLinkedHashMap.put(String.valueOf(position), collectionProductViewHolder);
                            break;
                        }

                        case "2": {
                            collectionProductViewHolder.centerZoomRecyclerView.setVisibility(View.GONE);
                            collectionProductViewHolder.productRecyclerView.setVisibility(View.VISIBLE);
                            collectionProductViewHolder.viewAllText.setVisibility(View.GONE);

                            GridLayoutManager managerTwo = new GridLayoutManager(getActivity(), 1);
                            collectionProductViewHolder.productRecyclerView.setLayoutManager(managerTwo);
                            collectionProductViewHolder.productRecyclerView.setHasFixedSize(true);

                            layoutModel.setIs_item_decorated(true);
                            collectionProductViewHolder.productRecyclerView.setAdapter(productAdapter);
                            collectionProductViewHolder.productAdapter = productAdapter;
                            productListRecyclerDataAdapterLinkedHashMap.put(String.valueOf(position), collectionProductViewHolder);
                            break;
                        }

                        case "horizontal_grid": {
                            collectionProductViewHolder.centerZoomRecyclerView.setVisibility(View.GONE);
                            collectionProductViewHolder.productRecyclerView.setVisibility(View.VISIBLE);

                            HomeProductAdapter adapter = new HomeProductAdapter(layoutModel);
                            int rowCount = layoutModel.getRowCount() > 1 ? layoutModel.getRowCount() : 1;
                            GridLayoutManager manager = new GridLayoutManager(fragmentActivity, rowCount, GridLayoutManager.HORIZONTAL, false);
                            collectionProductViewHolder.productRecyclerView.setLayoutManager(manager);
                            collectionProductViewHolder.productRecyclerView.setHasFixedSize(true);
                            collectionProductViewHolder.productRecyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                            collectionProductViewHolder.productRecyclerView.setAdapter(adapter);
                            collectionProductViewHolder.viewAllText.setVisibility(View.GONE);

                            params = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins((int) fragmentActivity.getResources().getDimension(R.dimen.top_margin_10), 0,
                                    (int) fragmentActivity.getResources().getDimension(R.dimen.top_margin_5), (int) fragmentActivity.getResources().getDimension(R.dimen.top_margin_10));
                            collectionProductViewHolder.productRecyclerView.setLayoutParams(params);
                            collectionProductViewHolder.titleText.setTypeface(collectionProductViewHolder.titleText.getTypeface(), Typeface.BOLD);
                            collectionProductViewHolder.productAdapter = adapter;
                            collectionProductViewHolder.topSeparator.setVisibility(View.GONE);
                            collectionProductViewHolder.viewMoreLayout.setVisibility(View.GONE);

                            params = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins(0, 0, 0, bottomMargin);
                            collectionProductViewHolder.contentLayout.setLayoutParams(params);

                            if (layoutModel.getBg_color() == null || TextUtils.isEmpty(layoutModel.getBg_color())) {
                                collectionProductViewHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(fragmentActivity, R.color.white_color));
                            } else {
                                collectionProductViewHolder.contentLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                            }

                            productListRecyclerDataAdapterLinkedHashMap.put(String.valueOf(position), collectionProductViewHolder);
                            break;
                        }

                        case "horizontal_scroll": {
                            collectionProductViewHolder.centerZoomRecyclerView.setVisibility(View.GONE);
                            collectionProductViewHolder.productRecyclerView.setVisibility(View.VISIBLE);

                            LinearLayoutManager horizontalScroll = new LinearLayoutManager(fragmentActivity, LinearLayoutManager.HORIZONTAL, false);
                            collectionProductViewHolder.productRecyclerView.setLayoutManager(horizontalScroll);
                            collectionProductViewHolder.productRecyclerView.setHasFixedSize(true);
                            collectionProductViewHolder.productRecyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                            collectionProductViewHolder.viewAllText.setVisibility(View.GONE);

                            layoutModel.setIs_item_decorated(true);

                            params = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins((int) fragmentActivity.getResources().getDimension(R.dimen.top_margin_10), 0,
                                    (int) fragmentActivity.getResources().getDimension(R.dimen.top_margin_5), (int) fragmentActivity.getResources().getDimension(R.dimen.top_margin_10));
                            collectionProductViewHolder.productRecyclerView.setLayoutParams(params);

                            collectionProductViewHolder.productRecyclerView.setAdapter(productAdapter);
                            collectionProductViewHolder.productAdapter = productAdapter;
                            collectionProductViewHolder.topSeparator.setVisibility(View.GONE);

                            params = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins(0, 0, 0, bottomMargin);
                            collectionProductViewHolder.contentLayout.setLayoutParams(params);

                            if (layoutModel.getBg_color() == null || TextUtils.isEmpty(layoutModel.getBg_color())) {
                                collectionProductViewHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(fragmentActivity, R.color.white_color));
                            } else {
                                collectionProductViewHolder.contentLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                            }

                            productListRecyclerDataAdapterLinkedHashMap.put(String.valueOf(position), collectionProductViewHolder);
                            break;
                        }

                        case "horizontal_carousel": {
                            HomeProductAdapter adapter = new HomeProductAdapter(layoutModel);

                            collectionProductViewHolder.productRecyclerView.setVisibility(View.GONE);
                            collectionProductViewHolder.centerZoomRecyclerView.setVisibility(View.VISIBLE);
                            collectionProductViewHolder.viewAllText.setVisibility(View.GONE);
                            collectionProductViewHolder.centerZoomRecyclerView.setLayoutDirection(View.LAYOUT_DIRECTION_LTR);
                            collectionProductViewHolder.titleText.setTypeface(collectionProductViewHolder.titleText.getTypeface(), Typeface.BOLD);

                            collectionProductViewHolder.centerZoomRecyclerView.setOrientation(DSVOrientation.HORIZONTAL);
                            collectionProductViewHolder.centerZoomRecyclerView.setAdapter(adapter);
                            collectionProductViewHolder.centerZoomRecyclerView.setItemTransitionTimeMillis(150);
                            collectionProductViewHolder.centerZoomRecyclerView.setItemTransformer(new ScaleTransformer.Builder().setMinScale(0.8f).build());

                            params = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins((int) fragmentActivity.getResources().getDimension(R.dimen.top_margin_10), 0,
                                    (int) fragmentActivity.getResources().getDimension(R.dimen.top_margin_5), (int) fragmentActivity.getResources().getDimension(R.dimen.top_margin_10));
                            collectionProductViewHolder.productRecyclerView.setLayoutParams(params);
                            collectionProductViewHolder.productAdapter = adapter;
                            collectionProductViewHolder.topSeparator.setVisibility(View.GONE);
                            collectionProductViewHolder.viewMoreLayout.setVisibility(View.GONE);

                            params = new RelativeLayout.LayoutParams(
                                    RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                            params.setMargins(0, 0, 0, bottomMargin);
                            collectionProductViewHolder.contentLayout.setLayoutParams(params);

                            if (layoutModel.getBg_color() == null || TextUtils.isEmpty(layoutModel.getBg_color())) {
                                collectionProductViewHolder.contentLayout.setBackgroundColor(ContextCompat.getColor(fragmentActivity, R.color.white_color));
                            } else {
                                collectionProductViewHolder.contentLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                            }

                            productListRecyclerDataAdapterLinkedHashMap.put(String.valueOf(position), collectionProductViewHolder);
                            break;
                        }

                        default:
                            break;
                    }

                    if (layoutModel.getProductModel() != null) {
                        if (layoutModel.getProductModel().size() == 0) {
                            collectionProductViewHolder.progressBar.setVisibility(View.VISIBLE);
                        } else {
                            collectionProductViewHolder.progressBar.setVisibility(View.GONE);
                            collectionProductViewHolder.contentLayout.setVisibility(View.VISIBLE);
                        }
                    }
                    // Product-id rows send request 56 on every bind.
                    sendProductsIdsRequest(layoutModel);
                    break;
                }

                case 5: {
                    HorizontalStaggeredViewHolder horizontalStaggeredViewHolder = (HorizontalStaggeredViewHolder) holder;

                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                        horizontalStaggeredViewHolder.horizontalLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                    }

                    // Staggered sections are always drawn, even at limit 0, and only move the top
                    // margin on.
                    if (layoutModel.getLimit() == 0 && layoutModel.getPosition() == margin_position) {
                        margin_position++;
                    }

                    // "horizantal_large" is matched as the config spells it.
                    if (layoutModel.getLayout_id().equals("horizantal_large")) {
                        populateStaggredHorizantalLargeView(horizontalStaggeredViewHolder, layoutModel);
                    } else {
                        populateStaggredView(horizontalStaggeredViewHolder, layoutModel);
                    }
                    break;
                }

                case 6: {
                    final BannerHolder layout6 = (BannerHolder) holder;
                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                        layout6.collectionsLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                    }
                    if (layoutModel.getLimit() == 0) {
                        layout6.collectionsLayout.setVisibility(View.GONE);
                        if (layoutModel.getPosition() == margin_position) {
                            margin_position++;
                        }
                        break;
                    }

                    // The first announcement gets a top margin; layout "2" drops the bottom
                    // margin.
                    if (position == margin_position) {
                        params = (RelativeLayout.LayoutParams) layout6.collectionsLayout.getLayoutParams();
                        if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                            params.setMargins(0, (int) fragmentActivity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, 0);
                        } else {
                            params.setMargins(0, (int) fragmentActivity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, bottomMargin);
                        }
                        layout6.collectionsLayout.setLayoutParams(params);
                    }

                    try {
                        populateAnnouncementBanner(layout6.collectionsLayout, layoutModel);
                    } catch (Exception e) {

                    }
                    break;
                }

                // Dynamic shelves get top and bottom margins at the first position and only the
                // bottom margin elsewhere.
                case 10: {
                    final BannerHolder layout10 = (BannerHolder) holder;
                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                        layout10.collectionsLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                    }
                    if (layoutModel.getLimit() == 0) {
                        layout10.collectionsLayout.setVisibility(View.GONE);
                        if (layoutModel.getPosition() == margin_position) {
                            margin_position++;
                        }
                        break;
                    }
                    params = (RelativeLayout.LayoutParams) layout10.collectionsLayout.getLayoutParams();
                    if (position == margin_position) {
                        params.setMargins(0, (int) fragmentActivity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0,
                                (int) fragmentActivity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                    } else {
                        params.setMargins(0, 0, 0, bottomMargin);
                    }
                    layout10.collectionsLayout.setLayoutParams(params);
                    layout10.collectionsLayout.setOrientation(LinearLayout.VERTICAL);
                    // Old shelves are cleared because the holder may have shown another section.
                    layout10.collectionsLayout.removeAllViews();
                    populateDynamicShelf(layout10.collectionsLayout, layoutModel, true);
                    break;
                }

                // Web views stop at limit 0 and otherwise get a fresh WebView each bind.
                case 11:
                    try {
                        final BannerHolder layout11 = (BannerHolder) holder;
                        if (layoutModel.getLimit() == 0) {
                            layout11.collectionsLayout.setVisibility(View.GONE);
                            if (layoutModel.getPosition() == margin_position) {
                                margin_position++;
                            }
                            break;
                        }
                        params = (RelativeLayout.LayoutParams) layout11.collectionsLayout.getLayoutParams();
                        if (position == margin_position) {
                            params.setMargins(0, (int) fragmentActivity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, bottomMargin);
                        } else {
                            params.setMargins(0, 0, 0, bottomMargin);
                        }
                        layout11.collectionsLayout.setLayoutParams(params);
                        layout11.collectionsLayout.setOrientation(LinearLayout.VERTICAL);
                        layout11.collectionsLayout.removeAllViews();
                        populateWebview(layout11.collectionsLayout, layoutModel, false);
                    } catch (Exception e) {
                        e.getMessage();
                    }
                    break;

                case 13: {
                    final BannerHolder layout13 = (BannerHolder) holder;
                    if (layoutModel.getBg_color() != null && !TextUtils.isEmpty(layoutModel.getBg_color())) {
                        layout13.collectionsLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                    }
                    // Tab banners are drawn even at limit 0.
                    if (layoutModel.getLimit() == 0) {
                        if (layoutModel.getPosition() == margin_position) {
                            margin_position++;
                        }
                    } else {
                        params = (RelativeLayout.LayoutParams) layout13.collectionsLayout.getLayoutParams();

                        if (position == margin_position) {
                            params.setMargins(0, 0, 0, bottomMargin);
                        } else {
                            params.setMargins(0, (int) fragmentActivity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom), 0, bottomMargin);
                        }
                    }
                    populateTabBannerView(layout13, layoutModel);
                    break;
                }

                // Card banners stop at limit 0; layout "2" lays cards out horizontally.
                case 14: {
                    final BannerHolder layout14 = (BannerHolder) holder;
                    if (layoutModel.getLimit() == 0) {
                        layout14.collectionsLayout.setVisibility(View.GONE);
                        if (layoutModel.getPosition() == margin_position) {
                            margin_position++;
                        }
                        break;
                    }

                    if (position == margin_position) {
                        params = (RelativeLayout.LayoutParams) layout14.collectionsLayout.getLayoutParams();
                        if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                            params.setMargins((int) fragmentActivity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                    (int) fragmentActivity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                    (int) fragmentActivity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom),
                                    (int) fragmentActivity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                        } else {
                            params.setMargins(0, (int) fragmentActivity.getResources().
                                    getDimension(R.dimen.home_layout_2_margin_bottom), 0, (int) fragmentActivity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                        }
                        layout14.collectionsLayout.setLayoutParams(params);
                    }

                    if (layoutModel.getLayout_id().equalsIgnoreCase("2")) {
                        layout14.collectionsLayout.setOrientation(LinearLayout.HORIZONTAL);
                    } else {
                        layout14.collectionsLayout.setOrientation(LinearLayout.VERTICAL);
                    }

                    if (layoutModel.getBg_color() == null || TextUtils.isEmpty(layoutModel.getBg_color())) {
                        layout14.bannerLayout.setBackgroundColor(ContextCompat.getColor(fragmentActivity, R.color.white_color));
                    } else {
                        layout14.bannerLayout.setBackgroundColor(Color.parseColor(layoutModel.getBg_color()));
                    }
                    populateCardBannerView(layout14, layoutModel);
                    break;
                }

                // Grid banners stop at limit 0 and always get the bottom margin.
                case 16: {
                    final BannerHolder layout16 = (BannerHolder) holder;
                    if (layoutModel.getLimit() == 0) {
                        layout16.collectionsLayout.setVisibility(View.GONE);
                        if (layoutModel.getPosition() == margin_position) {
                            margin_position++;
                        }
                        break;
                    }
                    params = (RelativeLayout.LayoutParams) layout16.collectionsLayout.getLayoutParams();
                    params.setMargins(0, 0, 0, (int) fragmentActivity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom));
                    layout16.collectionsLayout.setLayoutParams(params);
                    populateGridBannerView(layout16, layoutModel);
                    break;
                }

                case 18:
                    try {
                        BannerHolder bannerHolder = (BannerHolder) holder;
                        // Online, the placeholder is loaded from its URL; offline the sections are
                        // kept and bound again.
                        if (checkNetworkStatus.isNetworkAvailable()) {
                            itemAPICall(layoutModel.getUrl(), position, bannerHolder);
                        } else {
                            populateRecyclerView(null);
                        }
                    } catch (Exception e) {
                    }
                    break;

                default:
                    break;
            }
        }

        @Override
        public int getItemCount()
        {
            // Without sections only the extra cells are counted, 0 here.
            if(homeConfigurationModelArrayList==null || homeConfigurationModelArrayList.size()<=0){
                return extraItemCount;
            }else {
                return homeConfigurationModelArrayList.size()+extraItemCount;
            }
        }

        /**
         * Holds the views of one product row and the adapter bound to it.
         */
        public class CollectionProductViewHolder extends RecyclerView.ViewHolder {

            RecyclerView productRecyclerView;
            DiscreteScrollView centerZoomRecyclerView;
            TextView titleText, viewAllText,topSeparator;
            RelativeLayout viewMoreLayout,titleLayout, contentLayout;
            DotProgressBar progressBar;
            ImageView arrowImage;
            HomeProductAdapter productAdapter;

            public CollectionProductViewHolder(View v) {
                super(v);
                productRecyclerView = (RecyclerView) v.findViewById(R.id.home_viewtype_collectionproduct_recylerview);
                centerZoomRecyclerView = (DiscreteScrollView)  v.findViewById(R.id.home_viewtype_collectionproduct_center_zoom_recylerview);
                titleText = (TextView) v.findViewById(R.id.home_viewtype_collectionproduct_title_text);
                viewAllText = (TextView) v.findViewById(R.id.home_viewtype_collectionproduct_view_all_text);
                viewMoreLayout = (RelativeLayout) v.findViewById(R.id.thome_viewtype_collectionproduct_viewmore_RelativeLayout);
                titleLayout = (RelativeLayout) v.findViewById(R.id.home_viewtype_collectionproduct_title_relativelayout);
                progressBar = (DotProgressBar) v.findViewById(R.id.home_viewtype_collectionproduct_pb);
                contentLayout = (RelativeLayout) v.findViewById(R.id.home_viewtype_collectionproduct_relativelayout);
                arrowImage = (ImageView)v.findViewById(R.id.home_viewtype_collectionproduct_arrow_imageView);
                arrowImage.setColorFilter(ContextCompat.getColor(fragmentActivity.getApplicationContext(),R.color.register_button_color));
                topSeparator=(TextView)v.findViewById(R.id.view_top_seperator);

                // A missing content view is ignored.
                try {
                    RelativeLayout mainLayout=(RelativeLayout)v.findViewById(R.id.home_content_view);
                    RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout
                            .LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                    mainLayout.setLayoutParams(layoutParams);
                }catch (Exception e){

                }
            }
        }

  }
}
