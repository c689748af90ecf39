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
import com.f.b.t;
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

public class HomeScreenNewFragment extends PlobalBaseFragment {
    private CartService cartService;
    private View mErrorView;
    private RelativeLayout searchRelativeLayout;
    private ShopHelper utility;
    private Utility shopifyUtility;
    public ArrayList<LayoutModel> homeConfigurationModelArrayList;
    private ArrayList<LayoutModel> new_homeConfigurationModelArrayList;
    private ArrayList<IntegrationsModel> topIntegrationsModelArrayList;

    private int half_width_px;

    private int mWishListIconPosition = -1;
    boolean isNetErrorShown = false;
    private static final int LOGIN_REQUEST = 201;
    private static final int SUCCESS = 10;

    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldNameSpaceList;

    private ImageConfigModel imageConfigModel;

    private DataCallback fragmentCommunication;
    private PAEventLogger paEventLogger;
    private t picasso;
    private AppDataHandler appDataHandler;

    private LinkedHashMap<String, HomeConfigAdapter.CollectionProductViewHolder> productListRecyclerDataAdapterLinkedHashMap;
    private RecyclerView homeMainRecyclerView;
    private HomeConfigAdapter homeMainRecyclerDataAdapter;
    private boolean internationalization;
    private Context mContext;
    private String app_feature_id;

    private String TAG="HomPgNew-";

    private boolean is_cached_products_displayed=false;

    private TextView tv_new_updates_available;
    private boolean is_top_baner_request_sent=false;

    public boolean is_new_updates_available=false;

    public boolean tap_to_refresh=false;
    private int margin_position=0;
    private boolean showVideo;
    private boolean showOutOfStockProducts=true;

    private LocalCart localCart;
    private AlertDialog customProgressDialog;
    private ProgressDialog mProgressDialog = null;
    private List<LayoutModel> limespot_ApiCallList = new ArrayList<>();
    private JSONObject reviewsJsonObject;
    private boolean is_MainActivityContainer=false;

     private int cellHeight=0;
    private CustomMarginDecorationGrid customMarginDecorationGrid;
    private CustomMarginDecorationList customMarginDecorationList;
    private String percentageOffPosition="";
    int bottomMargin=0;
    private Button mBtnRetry;
    private TextView mTxtErrorMsg;
    private Gson gson= new Gson();
    private boolean isToastShowed=false;

    /*--------Tap on the new updates label shows the pending layouts-----*/
    private View.OnClickListener new_updates_available_click = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            CrashReporter.logMessage(TAG+"new_updates_available_click-setOnClickListener");
            if(is_new_updates_available){
                margin_position=0;
                // The pending layouts replace the shown ones, and the margin counter restarts at 0
                // for the new list. The pending list is dropped afterwards, so a second tap only
                // hides the label.
                populateRecyclerView(new_homeConfigurationModelArrayList);
                checkIfAllFailed(false);
                new_homeConfigurationModelArrayList=null;
                is_new_updates_available=false;
            }
            // Hidden on every tap, even when no update is pending.
            tv_new_updates_available.setVisibility(View.GONE);
        }
    };

    /**
     * Replies to sendRequest are delivered to MessageHandler through this messenger, dispatched on
     * msg.what.
     */
    private final Messenger mReceiver = new Messenger(new MessageHandler());

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.home_screen_new, null);
        CrashReporter.logMessage(TAG+"onCreateView");

        //Calculate Half Screen Size.
        half_width_px=calculateHalfScreenSize();
        Logger.log(TAG,"Half Screen Width : "+ half_width_px);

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

        // The host activity must implement DataCallback, or this cast throws ClassCastException.
        fragmentCommunication = (DataCallback) fragmentActivity;
        homeMainRecyclerView= (RecyclerView) view.findViewById(R.id.home_screen_collections_popular_product_gridview);
        PALinearLayoutManager layoutManager=new PALinearLayoutManager(getActivity());
        homeMainRecyclerView.setLayoutManager(layoutManager);
        customMarginDecorationGrid = new CustomMarginDecorationGrid(fragmentActivity);
        customMarginDecorationList = new CustomMarginDecorationList(fragmentActivity);


        // Read before the first request is sent, so the currency setting is fixed for this view.
        internationalization = persistentStorage.getBoolean(getString(R.string.tag_shopify_currency), false);

        bottomMargin = (int)fragmentActivity.getResources().getDimension(R.dimen.home_layout_2_margin_bottom);

        if (customProgressDialog == null) {
            customProgressDialog = ProductUtils.INSTANCE.createProgressDialog(fragmentActivity, getString(R.string.please_wait), getLayoutInflater());
        }
        cartService = new CartService(requireContext());

        localCart = LocalCart.getInstance();

        // The search bar gets a click target and hides with scrolling only when the menu theme
        // asks for search on top, or when menu type is "7" (case-insensitive). Otherwise it has no
        // listener.
        if((AppConfig.instance.getMenuThemeModel() !=null && AppConfig.instance.getMenuThemeModel().isShow_search_on_top()) || (!TextUtils.isEmpty(AppConfig.instance.getMenu_type()) && AppConfig.instance.getMenu_type().equalsIgnoreCase("7"))) {
            ImageView searchImageView=(ImageView)view.findViewById(R.id.home_screen_collections_popular_product_searchView_imageView);
            //set the barcode icon if enabled
            boolean showBarCode = persistentStorage.getBoolean(getString(R.string.barcode_scanner), false);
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
            // Scrolling the list shows and hides the search bar.
            homeMainRecyclerView.addOnScrollListener(new RecyclerViewUtils.ShowHideToolbarOnScrollingListener(searchRelativeLayout,null));
        }

        productListRecyclerDataAdapterLinkedHashMap = new LinkedHashMap<>();
        mProgressDialog = new ProgressDialog(fragmentActivity);
        mProgressDialog.setCancelable(false);

        JSONObject params = new JSONObject();


         /*------Build the config request from the arguments------*/
        Bundle fragmentInformation = getArguments();
        try {
            if (fragmentInformation != null) {



                if(fragmentInformation.containsKey("app_feature_id")){
                    app_feature_id=fragmentInformation.getString("app_feature_id");

                }
                else{
                    app_feature_id=null;
                }

                // Put only when arguments exist. With no arguments the request carries no
                // app_feature_id key, and a present bundle without the key puts a null value.
                params.put("app_feature_id",app_feature_id);
            }
            // The list is only asked for when nothing is held yet. A refill after the view is
            // rebuilt sends send_list=false and keeps the layouts already held.
            if(homeConfigurationModelArrayList!=null && homeConfigurationModelArrayList.size()>0){
                params.put("send_list",false);

            }
            else{
                params.put("send_list", true);
            }


        } catch (Exception ex) {

        }
        homeMainRecyclerView.setAdapter(homeMainRecyclerDataAdapter);
        homeMainRecyclerView.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Runs 500 ms after the view is created and only after the adapter is set on line
                // 241, so config results always have an adapter to fill. Both this call and the
                // retry button share the same params object built above.
                getConfig(params);
            }
        }, 500);
        // Both requests go out at once, while the config request waits 500 ms.
        sendRequest(11, null);
        sendRequest(38, null);

        mBtnRetry.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {

                try{

                    CrashReporter.logMessage(TAG+"mBtnRetry-setOnClickListener");

                    // Retrying without a network keeps the error view up and only changes its
                    // message.
                    if(checkNetworkStatus.isNetworkAvailable()){
                        mErrorView.setVisibility(View.GONE);
                        homeMainRecyclerView.setVisibility(View.VISIBLE);
                        getConfig(params);
                    }
                    else{
                        showMessageOnErrorScreen(getString(R.string.check_internet));

                    }

                }
                catch (Exception ex) {

                }
                // The click animation plays whether or not the retry went ahead.
                v.startAnimation(buttonClick);

            }});

        // Both receivers are registered on every onCreateView with LocalBroadcastManager.
        LocalBroadcastManager.getInstance(fragmentActivity).registerReceiver(mInitUpdateReceiver, new IntentFilter("home_init_update_broadcast"));
        LocalBroadcastManager.getInstance(fragmentActivity).registerReceiver(mLimespotApiCallReceiver, new IntentFilter("limespot_apicall_broadcast"));

        shopifyUtility = Utility.getInstance(fragmentActivity);
        showOutOfStockProducts = shopifyUtility.showOutOfStockProducts(getString(R.string.show_out_of_stock_products_home));
        if(AppConfig.instance.getImageConfigModel()!=null){
            this.imageConfigModel = AppConfig.instance.getImageConfigModel();
        }

        // The default is false when the argument is absent.
        if (fragmentInformation != null && fragmentInformation.containsKey("is_MainActivityContainer")) {

            is_MainActivityContainer = fragmentInformation.getBoolean("is_MainActivityContainer",false);
        }

        initConfig();

        plobalFunctions.trackScreen(getString(R.string.tag_analytics_home), Objects.requireNonNull(getActivity()));
        return view;
    }

    //Slide Up Animation
    public void slideUp(final View view) {
        // Slides up by top_margin_70 and hides the view when it ends. slideDown starts at
        // top_margin_45, so the two distances differ.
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
        TranslateAnimation slideDown = new TranslateAnimation(0, 0, -(int) getResources().getDimension(R.dimen.top_margin_45), 0);
        slideDown.setDuration(200);
        view.startAnimation(slideDown);
        // The view is made visible at once, so it shows during the 200 ms slide.
        view.setVisibility(View.VISIBLE);
    }

    //Animation of the search bar sliding in from below
    private void hideViews() {
        TypedValue value = new TypedValue();
        // The computed pixel size of actionBarSize is discarded. The animation always starts 45 px
        // below, lasts 30 ms and runs only if the attribute resolves.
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
        // Moves down by top_margin_45 plus the bar's current height. It reads 0 before the first
        // layout.
        TranslateAnimation slideUp = new TranslateAnimation(0, 0, 0,
                getResources().getDimension(R.dimen.top_margin_45)+searchRelativeLayout.getHeight());
        slideUp.setDuration(500);
        searchRelativeLayout.setVisibility(View.VISIBLE);
        searchRelativeLayout.startAnimation(slideUp);

    }


    //Half of the screen width in pixels
    private int calculateHalfScreenSize(){
        // Uses the system display metrics, not the activity's window. For example, a width of 1080
        // px gives 540.
        return Resources.getSystem().getDisplayMetrics().widthPixels/2;
    }

    /*-----------Local Broadcast receiver to reload the config on home_init_update_broadcast ----------*/
    private BroadcastReceiver mInitUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            try{
                JSONObject params = new JSONObject();
                if(!TextUtils.isEmpty(app_feature_id)){
                    params.put("app_feature_id", app_feature_id);
                }


                // Unlike the first load, a broadcast reload always asks for the full list. The
                // app_feature_id is added only when it is non-empty.
                params.put("send_list", true);
                getConfig(params);

            }catch (Exception ex){
            }
        }
    };

    private void showMessageOnErrorScreen(String message){
        mErrorView.setVisibility(View.VISIBLE);
        mTxtErrorMsg.setText(message);
    }

    /*--------To handle the clicks on the banner component-----*/
    private com.kcode.autoscrollviewpager.view.b_2.a_2 listener = new com.kcode.autoscrollviewpager.view.b_2.a_2() {
        @Override
        public void a(int position, BannerModel bannerModel) {

            // Banner taps are reported with the banner type tag and the tapped position.
            handleBannerModelClick(getString(R.string.tag_type_banner),bannerModel,position);
        }
    };

    /*--------Receiver to send the pending Limespot API calls ----------*/
    private BroadcastReceiver mLimespotApiCallReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
           if(limespot_ApiCallList!=null && limespot_ApiCallList.size()>0){
               for(int i=0; i<limespot_ApiCallList.size();i++){
                 LayoutModel layoutModel1= limespot_ApiCallList.get(i);
                 callLimeSpotRequest(layoutModel1);
               }
               // Cleared only after every queued model has been sent, so a broadcast with an empty
               // queue does nothing. A second broadcast never resends the same calls.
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
                // 59 carries integrations, 55 carries products, and SUCCESS (10) carries the
                // wishlist reply. Any other code goes to the default Handler.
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
}
