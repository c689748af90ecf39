/*
 * Shows stored favourites beside an account tab, which is a web view or a native menu per app
 * config. onCreateView builds the views and asks the host for the account reply (type 15).
 * onResume and a login result call populateFavoriteData, which reads the stored wish list and,
 * when login is required, also asks for a server list (type 10). Requests leave through
 * sendRequest and replies return on mReceiver, routed by type. Adding a favourite to cart opens a
 * variant chooser or writes one unit to the local cart and database, then asks to remove the row.
 */
package ecommerce_503.android.app.fragments;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.os.Parcelable;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import ecommerce.privaza.shopify.common.CartService;
import ecommerce.privaza.shopify.common.PAEventLogger;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.common.Utility;
import ecommerce.privaza.shopify.database.ShopifyDatabaseHelper;
import ecommerce.privaza.shopify.network.WishListProductTask;
import ecommerce.privaza.shopify.cartsync.CartSyncHandler;

import ecommerce_503.android.app.R;
import ecommerce_503.android.app.activities.BaseActivity;
import ecommerce_503.android.app.activities.LoginActivity;
import ecommerce_503.android.app.activities.MainActivityContainer;
import ecommerce_503.android.app.activities.ProductDetailsActivity;
import ecommerce_503.android.app.activities.SettingsActivity;
import ecommerce_503.android.app.checkout.CrashReporter;
import ecommerce_503.android.app.checkout.DataCallback;
import ecommerce_503.android.app.checkout.ProductUtils;
import ecommerce_503.android.app.checkout.ShopHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.ImageLoaderProvider;
import privaza.android.baselib.ImageResizeTransform;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppConfig2;
import privaza.android.baselib.prefs.AppDataHandler;
import privaza.android.baselib.prefs.CartItemUtils;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.Logger;
import privaza.android.baselib.callback.TaskListener;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.MarginDecoration;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.LocalCart;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.model.WishListItem;

public class ProfilePageFragment extends PlobalBaseFragment {

    /**
     * Request code for LoginActivity launches; onActivityResult reloads favourites only for this
     * code and only when the result carries data.
     */
    private static final int LOGIN_REQUEST = 201;
    private static final int SUCCESS = 10;
    /**
     * Created in onCreateView from the required context; performs the database write and add
     * analytics for direct adds, and is cleared in onDestroyView.
     */
    CartService cartService;
    /**
     * Shared wait dialog, created in onCreateView only while still null; shown during removals and
     * product detail loads, and dismissed by the wish list reply handler and by the cart-item
     * listener's failure path.
     */
    AlertDialog customProgressDialog;
    /**
     * Overlay shown while favourites load; the error screens hide it, and the wish list reply
     * hides it in its finally block.
     */
    RelativeLayout view_transtarent;
    /**
     * Position passed to the last removeItem call; the removal reply uses it to tell the adapter
     * which row went away.
     */
    private int delete_item_position;
    /**
     * Footer inflated once in onCreateView; only the wish list reply touches its progress bar and
     * end text, to show the list end or a lost connection.
     */
    private View view_recyclerview_footer;
    private DotProgressBar pb_cateogries_footer_recyclerview;
    private TextView popular_products_end_TextView;
    /**
     * Helper fetched in onCreateView; loads full product details before the variant chooser opens.
     */
    private ShopHelper mainUtility;

    private WebView myAccountWebView;
    private ScrollView profile_page_scrollview;
    private ImageView error_screen_image;
    /**
     * Prefix for crash-reporter breadcrumbs and log lines from this fragment.
     */
    private String TAG = "FavPg-";
    int mPosition = -1;

    private TextView mTxtFavorite = null;
    private TextView mTxtMyAccount = null;

    private TextView error_screen_description = null;
    private Button error_screen_retry_btn_login = null;
    private RecyclerView mWishListView = null;
    private LinearLayoutManager linearLayoutManager = null;
    /**
     * Defaults to true and is replaced from the wish list reply's flag. When false, the shown
     * price variant, the direct-add variant and the hide_single_variant check skip variants that
     * track quantity and have none left.
     */
    private boolean showOutOfStockProducts = true;

    private LinearLayout myAccountNativeLinearLayout = null;

    /**
     * Rows the adapter reads on every call; starts empty in onCreateView and is replaced by the
     * app data handler's list on each load, so swapping this field and notifying the adapter
     * redraws the list.
     */
    private ArrayList<WishListItem> mWishListItems = null;

    private ProfilePageFragment.RemoveItemClickListener mRemoveItemClickListener = null;
    private ProfilePageFragment.AddToCartClickListener mAddToCartClickListener = null;
    /**
     * Created on the first load that finds items and attached to the list then; null before that.
     */
    private WishListAdapter mWishListItemAdapter = null;
    private PAEventLogger paEventLogger;
    private RelativeLayout myAccountRelativeLayout, buttonsMainRelativeLayout, emptyFavRelativeLayout;
    private DotProgressBar myAccountProgressBar;
    private TextView tab_divider;
    /**
     * Set from the account reply; true unless the server flag says false.
     */
    private boolean is_myaccount_avail = true;
    private View mBaseView = null;
    LayoutInflater mInflater = null;
    private AppDataHandler appDataHandler;

    /**
     * Static, so one list is shared by every instance; each constructor call replaces it with a
     * new empty list.
     */
    public static ArrayList<ProductModel> mProductListData;
    /**
     * Messenger that receives the responses to requests sent from this fragment
     */
    private Messenger mReceiver;
    /**
     * Page index sent with the list request; populateFavoriteData resets it to "0" before each
     * request.
     */
    private String pageNumber = "";
    /**
     * Set together with the list-end footer text when a failed wish list reply arrives while
     * online.
     */
    private boolean products_list_end = false;
    int mDefaultColor = 0;
    /**
     * Row whose add to cart is in flight, or -1. Set from the clicked button's tag, cleared for
     * products that open no chooser, and consumed by the add reply to remove that row.
     */
    private int add_to_cart_position = -1;
    /**
     * Non-cancelable dialog made in onCreateView; shown with a wait message during direct adds and
     * closed by the add and wish list reply handlers.
     */
    private ProgressDialog mProgressDialog = null;
    private boolean isAccountClicked = false;
    /**
     * Set when populateFavoriteData sends a list request and cleared when the wish list reply
     * arrives.
     */
    private boolean isSyncing = false;
    /**
     * When set, the next non-removal wish list reply clears it and clicks the add button found in
     * the activity's views.
     */
    private boolean pendingAddToCart = false;
    /**
     * When not -1, the add listener uses this row instead of the clicked one and then resets it to
     * -1.
     */
    private int pendingAddToCartPosition = -1;
    /**
     * Price, compare-at price and discount visibility flags; the adapter constructor overwrites
     * each from the matching product config "show" value when present and readable.
     */
    private boolean show_product_price = true;
    private boolean show_product_original_price = true;
    private boolean show_product_percentage = true;
    /**
     * Read in getConfig from persistent storage, default true; when false, in-stock rows hide the
     * add button.
     */
    private boolean showAddToCart;
    /**
     * Argument flag; when true, onCreateView hides the tabs and account views so only the
     * favourites list remains.
     */
    private boolean favourite = false;
    private ArrayList<WishListItem> wishListItems_direct_api = new ArrayList<>();
    /**
     * The host activity cast to DataCallback in onCreateView, so a host that does not implement it
     * makes that cast throw; notified on every add reply.
     */
    private DataCallback fragmentCommunication;
    /**
     * Optional feature id from the arguments; getConfigPage looks its config up to decide whether
     * to hide the account parts.
     */
    private String app_feature_id;

    public ProfilePageFragment() {
        mProductListData = new ArrayList<ProductModel>();
    }

    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CrashReporter.logMessage(TAG + "onCreateView");
        mProgressDialog = new ProgressDialog(getActivity());
        mProgressDialog.setCancelable(false);
        mWishListItems = new ArrayList<>();
        // Replies from the host activity arrive on this messenger and run on this thread's looper
        // in MessageHandler; it must exist before the first sendRequest below.
        mReceiver = new Messenger(new MessageHandler());


        // getArguments() must be non-null here, or this line throws before the view is built.
        mPosition = getArguments().getInt("page_position");
        mInflater = inflater;
        fragmentCommunication = (DataCallback) fragmentActivity;
        mBaseView = mInflater.inflate(R.layout.profile_page, null);
        appDataHandler = AppDataHandler.getInstance(fragmentActivity);
        paEventLogger = PAEventLogger.getInstance(fragmentActivity);

        // Reloads the list from storage whenever the wish list API broadcast arrives; onDestroy
        // unregisters it.
        LocalBroadcastManager.getInstance(fragmentActivity).registerReceiver(wishListApiResponseReceiver,
                new IntentFilter("update_on_wishlist_api_response"));

        mRemoveItemClickListener = new ProfilePageFragment.RemoveItemClickListener();
        mAddToCartClickListener = new ProfilePageFragment.AddToCartClickListener();
        profile_page_scrollview = mBaseView.findViewById(R.id.profile_page_scrollview);

        mainUtility = ShopHelper.getInstance();

        // Made only while null, so the same dialog is reused when the view is rebuilt for this
        // fragment instance.
        if (customProgressDialog == null) {
            customProgressDialog = ProductUtils.INSTANCE.createProgressDialog(fragmentActivity, getString(R.string.please_wait), getLayoutInflater());
        }
        view_transtarent = mBaseView.findViewById(R.id.product_details_transparent_view);

        mWishListView = (RecyclerView) mBaseView.findViewById(R.id.recyclelist_layout_favorite);
        mWishListView.setNestedScrollingEnabled(false);
        mWishListView.addItemDecoration(new MarginDecoration(fragmentActivity));
        linearLayoutManager = new LinearLayoutManager(getActivity());
        mWishListView.addItemDecoration(new DividerItemDecoration(requireContext(), LinearLayoutManager.VERTICAL));
        mWishListView.setLayoutManager(linearLayoutManager);
        mWishListView.setHasFixedSize(true);
        mWishListView.setAdapter(mWishListItemAdapter);


        myAccountNativeLinearLayout = (LinearLayout) mBaseView.findViewById(R.id.layout_my_account);
        myAccountRelativeLayout = (RelativeLayout) mBaseView.findViewById(R.id.profile_page_my_account_RelativeLayout);
        buttonsMainRelativeLayout = (RelativeLayout) mBaseView.findViewById(R.id.layout_buttons);
        tab_divider = (TextView) mBaseView.findViewById(R.id.txtView_divider);
        mWishListView.setVisibility(View.VISIBLE);
        emptyFavRelativeLayout = (RelativeLayout) mBaseView.findViewById(R.id.profile_page_fav_empty_RelativeLayout);

        mTxtFavorite = (TextView) mBaseView.findViewById(R.id.txtView_Favorite);
        // Saves the tab's default text colour before the selected colour is applied, so tab
        // switches can restore it.
        mDefaultColor = mTxtFavorite.getTextColors().getDefaultColor();
        mTxtFavorite.setTextColor(getResources().getColor(R.color.title_background_color));
        mTxtFavorite.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                CrashReporter.logMessage(TAG + "mTxtFavorite-setOnClickListener");
                isAccountClicked = false;
                selectFavouriteTab();

            }
        });

        error_screen_description = (TextView) mBaseView.findViewById(R.id.error_screen_description);
        error_screen_retry_btn_login = (Button) mBaseView.findViewById(R.id.error_screen_retry_btn_login);
        error_screen_image = (ImageView) mBaseView.findViewById(R.id.error_screen_purpose_image);
        mTxtMyAccount = (TextView) mBaseView.findViewById(R.id.txtView_My_Account);

        // Inflated with the list as parent but not attached to it.
        view_recyclerview_footer = inflater.inflate(R.layout.home_page_footer, mWishListView, false);

        pb_cateogries_footer_recyclerview = view_recyclerview_footer.findViewById(R.id.home_screen_collections_popular_product_progress);
        popular_products_end_TextView = view_recyclerview_footer.findViewById(R.id.home_screen_collections_popular_product_ends_textview);

        cartService = new CartService(requireContext());

        // Switches to the account tab: hides the list and the shared error panel, shows the
        // account view that app config selects, and swaps the tab colours.
        mTxtMyAccount.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                isAccountClicked = true;
                mWishListView.setVisibility(View.GONE);
                enableMyAccounts();
                emptyFavRelativeLayout.setVisibility(View.GONE);
                mTxtMyAccount.setTextColor(getResources().getColor(R.color.title_background_color));
                mTxtFavorite.setTextColor(mDefaultColor);

            }
        });
        // The web view waits for the URL in the account reply; the native menu only needs its
        // click handlers wired.
        if (AppConfig.appInfo.is_myaccount_webview()) {
            initMyAccountWebView();
        } else {
            initMyAccountScreen();

        }
        // Only a host whose simple class name is MainActivityContainer, ignoring case, gets this
        // page registered and the screen logged; any exception is reported through ErrorReportTask
        // instead of thrown.
        try {
            if (getActivity().getClass().getSimpleName().equalsIgnoreCase("MainActivityContainer")) {
                ((MainActivityContainer) getActivity()).notifyCartPageVisible(this);
                callBackResume();
            }
        } catch (Exception ex) {
            new ErrorReportTask(fragmentActivity, ex, AppConfig2.appId, AppConfig2.appSecret, this.getClass().getSimpleName()).execute();
        }
        // getConfig reads the add button flag before any adapter binds; the account request (type
        // 15) then goes out with no payload.
        getConfig();
        sendRequest(15, null);
        // favourite and app_feature_id must be read before getConfigPage and the hide block below
        // use them.
        Bundle bundle = getArguments();
        if (bundle != null) {
            app_feature_id = bundle.containsKey("app_feature_id") ? bundle.getString("app_feature_id") : null;
            if (bundle.containsKey("favourite")) {
                favourite = bundle.getBoolean("favourite");
            }
        }
        getConfigPage();
        if (favourite) {
            mTxtMyAccount.setVisibility(View.GONE);
            tab_divider.setVisibility(View.GONE);
            mTxtFavorite.setVisibility(View.GONE);
            profile_page_scrollview.setVisibility(View.GONE);
            myAccountNativeLinearLayout.setVisibility(View.GONE);
            myAccountRelativeLayout.setVisibility(View.GONE);
            buttonsMainRelativeLayout.setVisibility(View.GONE);
        }
        plobalFunctions.setScreenName(getString(R.string.tag_analytics_favorite), getActivity());

        return mBaseView;
    }

    /**
     * Public entry for the host to log this screen again; onCreateView calls it once when hosted
     * by MainActivityContainer.
     */
    public void callBackResume() {
        trackScreen();
    }

    /**
     * Sends a screen event with the favourite feature name, the screens action and a platform
     * macro; a JSON or resource failure is reported through ErrorReportTask rather than thrown.
     */
    private void trackScreen() {
        try {
            JSONObject extraObject = new JSONObject();
            String feature = getString(R.string.tag_analytics_favorite);
            extraObject.put(getString(R.string.tag_analytics_feature_name), feature);
            extraObject.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> macrosMap = new HashMap<String, Object>();
            macrosMap.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            plobalFunctions.logAnalyticsEvent(macrosMap, extraObject);
        } catch (Exception ex) {
            new ErrorReportTask(getActivity(), ex, AppConfig.appInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Only "Favorite", in any case, has an effect; other names are ignored and a null tab throws.
     */
    public void change_tab(String tab) {
        if (tab.equalsIgnoreCase("Favorite")) {
            isAccountClicked = false;
            selectFavouriteTab();
        }
    }

    /**
     * Counterpart of disableMyAccounts: web view mode toggles only the web view container, native
     * mode toggles the scroll view and the menu.
     */
    private void enableMyAccounts() {
        if (AppConfig.appInfo.is_myaccount_webview()) {
            myAccountRelativeLayout.setVisibility(View.VISIBLE);
        } else {
            profile_page_scrollview.setVisibility(View.VISIBLE);
            myAccountNativeLinearLayout.setVisibility(View.VISIBLE);
        }
    }

    private void disableMyAccounts() {
        if (AppConfig.appInfo.is_myaccount_webview()) {
            myAccountRelativeLayout.setVisibility(View.GONE);
        } else {
            myAccountNativeLinearLayout.setVisibility(View.GONE);
            profile_page_scrollview.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the list and hides the account views, then falls back to the empty message when there
     * are no rows; mWishListItems must be non-null here.
     */
    public void selectFavouriteTab() {
        mWishListView.setVisibility(View.VISIBLE);
        disableMyAccounts();
        if (mWishListItemAdapter != null) {
            mWishListItemAdapter.notifyDataSetChanged();
        }
        if (mWishListItems.size() == 0) {
            displayEmptyCartMessage();
        }
        mTxtFavorite.setTextColor(getResources().getColor(R.color.title_background_color));
        mTxtMyAccount.setTextColor(mDefaultColor);
    }

    /**
     * Enables JavaScript and appends the app's native user agent string. The progress bar is
     * hidden and the web view shown only when a page finishes, and nothing is loaded here.
     */
    private void initMyAccountWebView() {
        CrashReporter.logMessage(TAG + "initMyAccountWebView");
        myAccountProgressBar = (DotProgressBar) mBaseView.findViewById(R.id.profile_page_my_account_progressBar);
        myAccountWebView = (WebView) mBaseView.findViewById(R.id.profile_page_my_account_webview);
        myAccountWebView.getSettings().setJavaScriptEnabled(true);
        myAccountWebView.getSettings().setUserAgentString(myAccountWebView.getSettings().getUserAgentString() + " " + getString(R.string.native_useragent));
        myAccountWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView myWebView, String url) {
                myAccountProgressBar.setVisibility(View.GONE);
                myAccountWebView.setVisibility(View.VISIBLE);
            }
        });
    }

    /**
     * Wires the native menu rows; the settings row starts SettingsActivity from this fragment with
     * an intent built on the application context.
     */
    private void initMyAccountScreen() {
        ((RelativeLayout) mBaseView.findViewById(R.id.layout_my_orders)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        ((RelativeLayout) mBaseView.findViewById(R.id.layout_my_addresses)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
            }
        });
        ((RelativeLayout) mBaseView.findViewById(R.id.layout_my_settings)).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(v.getContext().getApplicationContext(), SettingsActivity.class);
                startActivity(intent);
            }
        });
    }

    /**
     * Loads favourites only when online and the list is still empty, so a page that already has
     * rows keeps them without a reload; offline it shows the retry screen. The adapter is rebound
     * in both cases.
     */
    public void onResume() {
        super.onResume();
        CrashReporter.logMessage(TAG + "onResume");

        if (checkNetworkStatus.isConnected()) {
            if (mWishListItems.size() == 0) {
                view_transtarent.setVisibility(View.VISIBLE);
                populateFavoriteData();
            }
        } else {
            view_transtarent.setVisibility(View.GONE);
            displayInternetMessage();
        }
        if (mWishListItemAdapter != null) {
            mWishListItemAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Turns the shared error panel into a no-connection screen. Its retry button re-checks the
     * network, then loads favourites for a logged-in user with a loaded customer and otherwise
     * shows the login screen. isAdded keeps resource lookups from running on a detached fragment.
     */
    void displayInternetMessage() {
        if (isAdded()) {
            mWishListView.setVisibility(View.GONE);
            view_transtarent.setVisibility(View.GONE);
            emptyFavRelativeLayout.setVisibility(View.VISIBLE);
            error_screen_description.setText(getString(R.string.internet_unavailble));
            error_screen_image.setImageDrawable(getResources().getDrawable(R.drawable.new_error_arrow));
            error_screen_retry_btn_login.setBackground(getResources().getDrawable(R.drawable.rectangle_corner_radius_blue));
            error_screen_retry_btn_login.setText(getString(R.string.tryagain));

            error_screen_retry_btn_login.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if ((checkNetworkStatus.isConnected())) {
                        if (Utility.getInstance(fragmentActivity).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                            populateFavoriteData();
                        } else {
                            displayLoginMessage();
                        }
                    } else {
                        myToast(getString(R.string.internet_unavailble));
                    }
                }
            });
        }
    }

    /**
     * Reuses the panel for an empty list. While the account tab is active the panel stays hidden
     * so it does not cover the account view; otherwise it shows the no-favourites text with the
     * button hidden.
     */
    void displayEmptyCartMessage() {
        if (isAdded()) {
            view_transtarent.setVisibility(View.GONE);
            mWishListView.setVisibility(View.GONE);
            error_screen_image.invalidate();
            error_screen_image.setImageDrawable(getResources().getDrawable(R.drawable.new_error_favorites));
            if (isAccountClicked) {
                emptyFavRelativeLayout.setVisibility(View.GONE);
            } else {
                emptyFavRelativeLayout.setVisibility(View.VISIBLE);
                error_screen_description.setText(getString(R.string.no_favorite_item_added));
                error_screen_retry_btn_login.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Login screen on the same panel; the button starts LoginActivity from the fragment with
     * LOGIN_REQUEST, so the result comes back to this fragment's onActivityResult.
     */
    void displayLoginMessage() {
        if (isAdded()) {
            view_transtarent.setVisibility(View.GONE);
            mWishListView.setVisibility(View.GONE);
            emptyFavRelativeLayout.setVisibility(View.VISIBLE);
            error_screen_retry_btn_login.invalidate();
            error_screen_description.setText(getString(R.string.login_error_message_fav_list));
            error_screen_image.setImageDrawable(getResources().getDrawable(R.drawable.new_error_favorites));
            error_screen_retry_btn_login.setText(getString(R.string.login));
            error_screen_retry_btn_login.setBackground(getResources().getDrawable(R.drawable.green_rectangle_1_border_corner_radius));
            error_screen_retry_btn_login.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    if ((checkNetworkStatus.isConnected())) {
                        Intent intent = new Intent(fragmentActivity, LoginActivity.class);
                        intent.putExtra("is_guest_login", false);
                        intent.putExtra("isFromPlaceOrder", true);
                        intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_favorite));
                        startActivityForResult(intent, LOGIN_REQUEST);
                        fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    } else {
                        myToast(getString(R.string.internet_unavailble));
                    }
                }
            });
        }
    }

    /**
     * Reloads favourites after a LOGIN_REQUEST result that carries data, whatever the result code;
     * the broadcast receiver is registered again first.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            CrashReporter.logMessage(TAG + "onActivityResult-requestCode" + requestCode);
            if (data != null) {

                if (requestCode == LOGIN_REQUEST) {
                    // refresh favorites
                    LocalBroadcastManager.getInstance(fragmentActivity).registerReceiver(wishListApiResponseReceiver,
                            new IntentFilter("update_on_wishlist_api_response"));
                    populateFavoriteData();

                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * With login required, nothing happens offline. Online it needs a logged-in user with a loaded
     * customer, shows the stored list at once, then requests page 0 from the server (type 10).
     * Without login required it shows the stored list and starts a WishListProductTask on it, and
     * no list request is sent.
     */
    void populateFavoriteData() {
        if (AppConfig.WishListConfig.loginRequired) {
            if (checkNetworkStatus.isConnected()) {
                if (Utility.getInstance(fragmentActivity).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                    mWishListItems = appDataHandler.getWishListItems();
                    if (mWishListItems != null && mWishListItems.size() > 0) {
                        if (mWishListItemAdapter == null) {
                            mWishListItemAdapter = new WishListAdapter(getActivity());
                            mWishListView.setAdapter(mWishListItemAdapter);
                        } else {
                            mWishListItemAdapter.notifyDataSetChanged();
                        }
                        mWishListView.setVisibility(View.VISIBLE);
                        emptyFavRelativeLayout.setVisibility(View.GONE);
                    } else {
                        displayEmptyCartMessage();
                    }
                    view_transtarent.setVisibility(View.GONE);
                    isSyncing = true;
                    Bundle payLoad = new Bundle();
                    payLoad.putString("TAG", getString(R.string.list));
                    pageNumber = "0";
                    // Shown again right after being hidden above, so the overlay covers the list
                    // until the type 10 reply handler hides it.
                    view_transtarent.setVisibility(View.VISIBLE);
                    payLoad.putString("pageNumber", pageNumber);
                    sendRequest(10, payLoad);
                } else {
                    displayLoginMessage();
                }
            }
        } else {
            mWishListItems = appDataHandler.getWishListItems();
            if (mWishListItems != null && mWishListItems.size() > 0) {

                new WishListProductTask(-1,  null, fragmentActivity, mWishListItems, "").load();


                if (mWishListItemAdapter == null) {
                    mWishListItemAdapter = new WishListAdapter(getActivity());
                    mWishListView.setAdapter(mWishListItemAdapter);
                } else {
                    mWishListItemAdapter.notifyDataSetChanged();
                }
                mWishListView.setVisibility(View.VISIBLE);
                emptyFavRelativeLayout.setVisibility(View.GONE);
            } else {
                displayEmptyCartMessage();
            }
            view_transtarent.setVisibility(View.GONE);
        }

    }

    /**
     * Re-reads the stored list and redraws it. The first time, it creates the adapter and shows
     * the list; later it clears the recycled views so no cached holder from the old data is
     * reused. A null or empty store gives the empty message.
     */
    private void displayList() {
        mWishListItems = appDataHandler.getWishListItems();
        if (mWishListItems != null && mWishListItems.size() > 0) {
            if (mWishListItemAdapter == null) {
                mWishListItemAdapter = new WishListAdapter(getActivity());
                mWishListView.setAdapter(mWishListItemAdapter);
                mWishListView.setVisibility(View.VISIBLE);
                emptyFavRelativeLayout.setVisibility(View.GONE);
                view_transtarent.setVisibility(View.GONE);
                mWishListView.bringToFront();
            } else {
                // Clearing the pool before notifying forces fresh holders for every row.
                mWishListView.getRecycledViewPool().clear();
                mWishListItemAdapter.notifyDataSetChanged();
            }
        } else {
            displayEmptyCartMessage();
        }
    }

    /**
     * Sends a removal (type 10) for a row, which must be a valid index into mWishListItems. With
     * login required it needs network and a logged-in user with a loaded customer, or it toasts or
     * opens LoginActivity and sends nothing. skipAnalytics turns off remove analytics; the two
     * delete flags mark a removal after an add to cart or after the confirm dialog.
     */
    private void removeItem(int position, boolean skipAnalytics, boolean deleteFromfavaddtocart, boolean deleteFromfavmessage) {
        // Stays true only when login is required and the user is offline or must log in; every
        // other case clears it.
        boolean loginRequired = true;

        if (AppConfig.WishListConfig.loginRequired) {
            if (!checkNetworkStatus.isConnected()) {
                myToast(getString(R.string.internet_unavailble));
            } else if (!Utility.getInstance(fragmentActivity).IsUserLoggedIn() || SDKUtility.getCustomer() == null) {
                Intent intent = new Intent(fragmentActivity, LoginActivity.class);
                intent.putExtra("is_guest_login", false);
                intent.putExtra("isFromPlaceOrder", true);
                intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_favorite));
                fragmentActivity.startActivityForResult(intent, LOGIN_REQUEST);
                fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

            } else {
                loginRequired = false;
            }
        } else {
            loginRequired = false;
        }

        if (!loginRequired) {
            if (checkNetworkStatus.isConnected()) {
                customProgressDialog.show();
                // Saved for the reply handler, which notifies the adapter at this position.
                delete_item_position = position;
                WishListItem item = mWishListItems.get(position);
                Bundle payLoad = new Bundle();
                payLoad.putString("TAG", getString(R.string.add));
                // Set only when true, so the key is absent from removals that follow an add to
                // cart.
                if (deleteFromfavmessage)
                    payLoad.putBoolean("delete_after_message", true);
                payLoad.putBoolean("delete_after_addtocart", deleteFromfavaddtocart);
                payLoad.putParcelable(getString(R.string.wish_list), item.getProduct());
                payLoad.putBoolean(getString(R.string.send_remove_from_cart_analytics), !skipAnalytics);
                payLoad.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_favorite));
                payLoad.putString("VARIANT", item.getVariant_id());
                sendRequest(10, payLoad);

            } else {
                myToast(getString(R.string.internet_unavailble));
            }
        }
    }

    /**
     * Handles reply type 15. On success it shows or hides the account tab according to the server
     * flag, which defaults to shown. On failure it shows the stored wish list again.
     */
    private void _handleMyAccountResponse(Message msg) {
        try {
            // isAdded guards the getString calls, which need an attached fragment.
            if (isAdded()) {
                Bundle data = msg.getData();
                if (data.getBoolean("REQUEST_STATUS")) {
                    is_myaccount_avail = data.getBoolean(getString(R.string.tag_my_account_show), true);
                    if (is_myaccount_avail) {
                        buttonsMainRelativeLayout.setVisibility(View.VISIBLE);
                        if (AppConfig.appInfo.is_myaccount_webview()) {
                            // In web view mode the reply's TAG string is the URL to load; the
                            // progress bar hides when that page finishes.
                            String url = data.getString("TAG");
                            myAccountWebView.loadUrl(url);
                        } else {
                            // Native mode keeps the menu hidden until the account tab is clicked.
                            myAccountNativeLinearLayout.setVisibility(View.GONE);
                            profile_page_scrollview.setVisibility(View.GONE);
                        }
                    } else {
                        myAccountRelativeLayout.setVisibility(View.GONE);
                        myAccountNativeLinearLayout.setVisibility(View.GONE);
                        profile_page_scrollview.setVisibility(View.GONE);
                        buttonsMainRelativeLayout.setVisibility(View.GONE);
                    }
                } else {
                    displayList();
                }
            }
        } catch (Exception ex) {
            new ErrorReportTask(fragmentActivity, ex, AppConfig2.appId, AppConfig2.appSecret, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Handles type 10 replies, both list loads and removals, told apart by a deleted key. Offline
     * it shows the connection screen. Online it closes both wait dialogs and clears isSyncing. A
     * removal toasts and updates the rows or shows the empty message; a list load may redraw and
     * then resumes a pending add. The finally block then redraws from storage, so stored data, not
     * the reply, decides the rows.
     */
    private void _handleWishListResponse(Message msg) {
        try {
            if (view_transtarent.getVisibility() == View.VISIBLE) {
                view_transtarent.setVisibility(View.GONE);
            }
            if (checkNetworkStatus.isConnected()) {
                mWishListView.setVisibility(View.VISIBLE);
                emptyFavRelativeLayout.setVisibility(View.GONE);
                if (mProgressDialog != null && mProgressDialog.isShowing()) {
                    mProgressDialog.dismiss();
                }
                if(customProgressDialog!=null && customProgressDialog.isShowing()){
                    customProgressDialog.dismiss();
                }
                isSyncing = false;
                mProgressDialog.dismiss();
                boolean delete = false;
                Bundle data = msg.getData();
                // The presence of the deleted key alone marks a removal, whatever its value.
                if (data != null && data.containsKey("deleted")) { //remove item from fav
                    String result = getResources().getString(R.string.remove_from_wishlist);
                    myToast(result);
                    delete = true;
                }
                if (isAdded() && delete) {
                    if (data.getBoolean("REQUEST_STATUS")) {
                        // A successful removal reply also refreshes the out-of-stock flag,
                        // defaulting to shown.
                        showOutOfStockProducts = data.getBoolean(getString(R.string.json_key_show_out_of_stock_products), true);
                        if (mWishListItems.size() == 0) {
                            displayEmptyCartMessage();
                        } else {
                            // The removal is announced at the position saved by removeItem, then
                            // every row is rebound because the positions after it shift.
                            mWishListItemAdapter.notifyItemRemoved(delete_item_position);
                            mWishListItemAdapter.notifyDataSetChanged();
                        }
                    } else {
                        // A failed reply ends paging: online it shows the list-end text and sets
                        // products_list_end, offline it shows the connection text.
                        pb_cateogries_footer_recyclerview.setVisibility(View.GONE);
                        popular_products_end_TextView.setVisibility(View.VISIBLE);
                        if (checkNetworkStatus.isConnected()) {
                            popular_products_end_TextView.setText(getString(R.string.product_list_end));
                            products_list_end = true;
                        } else {
                            popular_products_end_TextView.setText(getString(R.string.internet_unavailble));
                        }

                        if (mWishListItems.size() == 0) {
                            displayEmptyCartMessage();
                        }
                    }
                } else {
                    isSyncing = false;
                    if (data.getBoolean("REQUEST_STATUS")) {
                        if (data.containsKey(getString(R.string.json_key_show_out_of_stock_products))) {
                            showOutOfStockProducts = data.getBoolean(getString(R.string.json_key_show_out_of_stock_products), true);
                        }
                        // Only a non-empty products array triggers a redraw here; without the key
                        // the adapter is just rebound after clearing recycled views.
                        if (data.containsKey("products")) {

                            ArrayList<ProductModel> accountItems = data.getParcelableArrayList("products");
                            if (accountItems.size() > 0) {
                                displayList();
                            }
                        } else {
                            mWishListView.getRecycledViewPool().clear();
                            mWishListItemAdapter.notifyDataSetChanged();
                        }
                    } else {
                        pb_cateogries_footer_recyclerview.setVisibility(View.GONE);
                        popular_products_end_TextView.setVisibility(View.VISIBLE);
                        if (checkNetworkStatus.isConnected()) {
                            popular_products_end_TextView.setText(getString(R.string.product_list_end));
                            products_list_end = true;
                        } else {
                            popular_products_end_TextView.setText(getString(R.string.internet_unavailble));
                        }

                        if (mWishListItems.size() == 0) {
                            displayEmptyCartMessage();
                        }
                    }
                    // A pending add resumes only after a list load, by clicking the add button
                    // found in the activity's views; that button's tag picks the row unless
                    // pendingAddToCartPosition overrides it.
                    if (pendingAddToCart) {
                        pendingAddToCart = false;
                        // Execute add to cart...
                        Button addToCartButton = (Button) getActivity().findViewById(R.id.btn_add_to_cart);
                        addToCartButton.performClick();
                    }
                }
            } else {
                displayInternetMessage();
            }
        } catch (Exception ex) {
            new ErrorReportTask(fragmentActivity, ex, AppConfig2.appId, AppConfig2.appSecret, this.getClass().getSimpleName()).execute();
        } finally {
            displayList();
            view_transtarent.setVisibility(View.GONE);
        }
    }

    /**
     * Passes the type, payload and this fragment's reply messenger to the host, which must be a
     * BaseActivity. While detached the request is dropped without notice. The cart-item task
     * listeners call this with type 9.
     */
    public void sendRequest(int requestType, Bundle payLoad) {
        if (getActivity() != null)
            ((BaseActivity) getActivity()).sendMessage(requestType, payLoad, mReceiver);
    }

    private class RemoveItemClickListener implements View.OnClickListener {
        /**
         * Reads the row position from the tag set at bind time; a null or negative tag is ignored,
         * otherwise the user must confirm before removal.
         */
        public void onClick(View v) {
            Integer position = (Integer) v.getTag();
            CrashReporter.logMessage(TAG + "RemoveItemClickListener-onClick-position-" + position);
            if (position != null && position >= 0) {
                removeItemDialog(position);
            }
        }
    }

    /**
     * Adds the tagged favourite to the cart. It builds an option summary from the first variant
     * and decides from variant config whether the product counts as having variants. It then opens
     * the variant chooser, loading full details first if needed, or adds one unit of a single
     * variant directly to the local cart and database.
     */
    class AddToCartClickListener implements View.OnClickListener {
        private AddToCartClickListener() {
        }

        public void onClick(View v) {
            if (checkNetworkStatus.isConnected()) {
                Integer position = (Integer) v.getTag();
                add_to_cart_position = position;

                // A pending position overrides the clicked row once and is then reset to -1.
                if (pendingAddToCartPosition != -1) {
                    position = pendingAddToCartPosition;
                    add_to_cart_position = pendingAddToCartPosition;
                    pendingAddToCartPosition = -1;
                }

                if (position != null) {
                    // A position at or past the list size is ignored without feedback.
                    if (mWishListItems.size() > position) {
                        ProductModel model = mWishListItems.get(position).getProduct();
                        CrashReporter.logMessage(TAG + "AddToCartClickListener-onClick-id-" + model.getProduct_id());
                        // Builds one "\n<product option> : <variant option>" line per option of
                        // the first variant, paired by index, so the product must have at least as
                        // many options. Example: Size and Color with M and Red give "\nSize :
                        // M\nColor : Red". A summary with the default title value sends the
                        // product to the direct add.
                        String varient_title = "";
                        if (model.getVariantList() != null && model.getVariantList().size() > 0) {

                            Variant variant = model.getVariantList().get(0);
                            ArrayList<ProductOptions> productOptions = model.getOptionList();
                            ArrayList<ProductOptions> variantOptions = variant.getOptionList();
                            if (variantOptions != null && productOptions != null && variantOptions.size() > 0 && productOptions.size() > 0) {
                                for (int t = 0; t < variantOptions.size(); t++) {
                                    varient_title = varient_title + "\n" + productOptions.get(t).getName() + " : " + variantOptions.get(t).getName();
                                }
                            }
                        }

                        // Starts true; the configured display type may clear it, an unknown type
                        // keeps it, and any config error sets it back to true.
                        boolean hasVariants = true;

                        if (AppConfig.variantConfig != null) {
                            try {
                                switch (AppConfig.variantConfig.getString("variant_options_display_type")) {
                                    // Needs at least two variants kept by getInStockVariant.
                                    // Example: three variants with one in stock while out-of-stock
                                    // products are hidden leaves one, so the product is added
                                    // directly.
                                    case "hide_single_variant":           //show variants only if multiple variants are available
                                        ArrayList<Variant> listVariants = getInStockVariant(model);
                                        if (listVariants == null || listVariants.size() < 2) {
                                            hasVariants = false;
                                        }
                                        break;
                                    case "hide":        //hide variants
                                        hasVariants = false;
                                        break;
                                    // hasVariants becomes false only when every product option
                                    // name is listed. Example: list [Size] with options [Size]
                                    // keeps contains true, so it is added directly; options [Size,
                                    // Color] fail on Color, so the chooser opens. A product with
                                    // no options also keeps contains true, and an empty list
                                    // leaves hasVariants unchanged.
                                    case "hide_listed_options":
                                        if (!AppConfig.variantConfig.isNull("option_list")) {
                                            JSONArray optionList = AppConfig.variantConfig.getJSONArray("option_list");
                                            if (optionList.length() > 0) {
                                                boolean contains = true;
                                                ArrayList<ProductOptions> mainOptionList = model.getOptionList();
                                                if (mainOptionList != null && mainOptionList.size() > 0) {
                                                    for (int i = 0; i < mainOptionList.size(); i++) {
                                                        contains = false;
                                                        for (int j = 0; j < optionList.length(); j++) {
                                                            String option = optionList.getString(j);
                                                            if (option.equals(mainOptionList.get(i).getName())) {
                                                                contains = true;
                                                                break;
                                                            }
                                                        }
                                                        if (contains == false) {
                                                            break;
                                                        }
                                                    }
                                                }
                                                hasVariants = !contains;
                                            }
                                        }
                                        break;
                                    default:
                                        break;
                                }
                            } catch (Exception e) {
                                hasVariants = true;
                            }
                        }

                        // The chooser path needs a summary without the default title and
                        // hasVariants still true; everything else takes the direct one-unit add
                        // below.
                        if (!varient_title.contains(getResources().getString(R.string.default_title_value)) && hasVariants) {
                            // Out-of-stock products only get a toast.
                            if (model.isOutOfStock) {
                                myToast(getString(R.string.no_quantity));
                            } else if (!model.isAllDetailsAvailable()) {
                                customProgressDialog.show();
                                final Integer position_1 = position;
                                ConfigModel service = new ConfigModel();
                                mainUtility.loadProductDetails(fragmentActivity, model, service, getString(R.string.tag_analytics_favorite),
                                        new TaskListener() {
                                            @Override
                                            public void onTaskCompleted(Object result) {
                                                if (customProgressDialog != null || customProgressDialog.isShowing()) {
                                                    customProgressDialog.dismiss();
                                                }
                                                if (result != null) {
                                                    if (result instanceof ProductModel) {
                                                        ProductModel pm = (ProductModel) result;
                                                        pm.setIsAllDetailsAvailable(true);
                                                        pm.setIsAllDetailsAvailable(true);
                                                        if (pm.getOptionList() != null && pm.getOptionList().size() > 0) { //Prodcut has variants
                                                            VariantChooserFragment variantChooserFragment = new VariantChooserFragment();
                                                            Bundle payLoad = new Bundle();
                                                            payLoad.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStockProducts);
                                                            payLoad.putParcelable("TAG", pm);
                                                            payLoad.putString("SOURCE PAGE", getString(R.string.tag_analytics_favorite));
                                                            variantChooserFragment.setArguments(payLoad);
                                                            variantChooserFragment.show(fragmentActivity.getSupportFragmentManager(), variantChooserFragment.getTag());
                                                        }
                                                        mWishListItems.get(position_1).setProduct(model);
                                                    }
                                                }
                                            }

                                            @Override
                                            public void onTaskFailed(Object result) {
                                                if (customProgressDialog != null || customProgressDialog.isShowing()) {
                                                    customProgressDialog.dismiss();
                                                }
                                                myToast("Something went wrong");
                                            }
                                        });
                            } else {
                                model.setIsAllDetailsAvailable(true);
                            }
                            if (model != null && model.isAllDetailsAvailable()) {
                                if (mProgressDialog.isShowing()) {
                                    mProgressDialog.dismiss();
                                }
                                // Products with options open the chooser with the current
                                // out-of-stock setting and the favourite page as source; a product
                                // without options only clears add_to_cart_position and adds
                                // nothing here.
                                if (model.getOptionList() != null && model.getOptionList().size() > 0) { //Prodcut has variants
                                    VariantChooserFragment variantChooserFragment = new VariantChooserFragment();
                                    Bundle payLoad = new Bundle();
                                    payLoad.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStockProducts);
                                    payLoad.putParcelable("TAG", model);
                                    payLoad.putString("SOURCE PAGE", getString(R.string.tag_analytics_favorite));
                                    variantChooserFragment.setArguments(payLoad);
                                    variantChooserFragment.show(fragmentActivity.getSupportFragmentManager(), variantChooserFragment.getTag());
                                } else { //Single varient product
                                    add_to_cart_position = -1;
                                }
                            }
                        } else {
                            // Direct add: one unit with availability -1, sale allowed and an empty
                            // selling plan id if none is set, prepared the same way as in the
                            // cart-item task listener. The variant list must be non-empty.
                            mProgressDialog.setMessage(getResources().getString(R.string.please_wait));
                            mProgressDialog.show();
                            ShoppingCartItem cartItem = new ShoppingCartItem();
                            cartItem.setProduct(model);
                            cartItem.setQuantity(1);

                            cartItem.setAvailQuantity(-1);
                            cartItem.setAvailableForSale(true);
                            if (cartItem.getSelling_plan_id() == null) {
                                cartItem.setSelling_plan_id("");
                            }
                            cartItem.setVariantIndex(0);
                            // With out-of-stock products shown the first variant is used;
                            // otherwise the first variant accepted by getVariantToBeAdded, falling
                            // back to the first variant when none qualifies.
                            if (showOutOfStockProducts) {
                                cartItem.setVariant_id(model.getVariantList().get(0).getVariants_Id());
                            } else {
                                Variant vToAdd = getVariantToBeAdded(model);
                                if (vToAdd != null) {
                                    cartItem.setVariant_id(vToAdd.getVariants_Id());
                                } else {
                                    cartItem.setVariant_id(model.getVariantList().get(0).getVariants_Id());
                                }
                            }
                            Bundle payLoad = new Bundle();
                            payLoad.putString("TAG", getString(R.string.add));
                            payLoad.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_favorite));
                            payLoad.putParcelable(getString(R.string.cart_item), cartItem);
                            // Writes locally and calls handleAddToCartResponse directly instead of
                            // sending a type 9 request, so the reply logic runs within this click.
                            addItemToLocalCartAndDB(cartItem, payLoad);
                        }

                    }


                } else {
                    // A null position clears the in-flight row and shows the no-connection toast.
                    add_to_cart_position = -1;
                    myToast(getResources().getString(R.string.internet_unavailble));
                }
            } else {
                myToast(getString(R.string.internet_unavailble));
            }

        }
    }

    /**
     * Dispatches replies by msg.what to the handlers for types 15, 10 and 9; other types are
     * ignored.
     */
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 15:
                    _handleMyAccountResponse(msg);
                    break;
                case 10:
                    _handleWishListResponse(msg);
                    break;
                case 9:
                    handleAddToCartResponse(msg);
                    break;
            }
        }
    }

    /**
     * Unwraps the reply bundle and passes it to the bundle overload; an exception here is dropped.
     */
    private void handleAddToCartResponse(Message msg) {
        try {
            Bundle bundle = msg.getData();
            handleAddToCartResponse(bundle);
        } catch (Exception e) {

        }

    }

    /**
     * Handles an add to cart. On success it sends analytics, removes the carted row from
     * favourites (skipping remove analytics), marks the main menu's cart refresh pending and syncs
     * cart metafields. It always resets
     * add_to_cart_position, so a later reply cannot remove a row.
     */
    public void handleAddToCartResponse(Bundle bundle) {
        try {
            if (mProgressDialog != null || mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            boolean status = bundle.getBoolean("REQUEST_STATUS");
            // The host is notified on every reply, successful or not, before the tag is checked.
            fragmentCommunication.notifyDataChanged();
            // Only replies tagged with the add label are handled further; others just notify the
            // host and reset the row.
            if (bundle.containsKey("TAG") && bundle.getString("TAG").equalsIgnoreCase(getString(R.string.add))) {
                if (status) {
                    cartService.sendAnalytics((ShoppingCartItem) bundle.getParcelable(getString(R.string.cart_item)), bundle, R.string.add);
                    mWishListItemAdapter.notifyDataSetChanged();
                    if (mWishListItems.size() == 0) {
                        displayEmptyCartMessage();
                    }
                    // The carted favourite is removed with remove analytics skipped and
                    // delete_after_addtocart true in the removal payload.
                    if (add_to_cart_position != -1) {
                        removeItem(add_to_cart_position, true, true, false);
                        add_to_cart_position = -1;
                    }
                    ((BaseActivity) getActivity()).showWaitDialogAndRun();
                    updateMetafields();
                }
                // The add key carries the result text; addItemToLocalCartAndDB stores the database
                // result there, and it is toasted.
                if (bundle.containsKey(getString(R.string.add))) {
                    myToast(bundle.getString(getString(R.string.add)));
                }
                if (bundle.containsKey("REQUEST_STATUS")) {
                    boolean request_status = bundle.getBoolean("REQUEST_STATUS");
                    if (request_status == false) {
                        add_to_cart_position = -1;
                    }
                }
            }
            add_to_cart_position = -1;
        } catch (Exception ex) {
            new ErrorReportTask(fragmentActivity, ex, AppConfig2.appId, AppConfig2.appSecret, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Only with cart sync enabled: pushes the local cart to the server behind a non-cancelable
     * dialog that either callback closes.
     */
    private void updateMetafields() {
        if (AppConfig.Keys.isCartSyncEnabled) {
            ProgressDialog progressDialog = new ProgressDialog(fragmentActivity);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.show();
            CartSyncHandler.INSTANCE.pushLocalCartToServer(fragmentActivity, new TaskListener() {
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

    /**
     * Asks for confirmation; yes removes the row with analytics on and delete_after_message set,
     * cancel does nothing.
     */
    private void removeItemDialog(final int position) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());

        builder.setMessage(R.string.should_remove_item_fav)
                .setPositiveButton(getString(R.string.yes_button), new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                removeItem(position, false, false, true);
                            }
                        }
                ).setNegativeButton(getResources().getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // User cancelled the dialog
            }
        });
        // Create the AlertDialog object and show it
        androidx.appcompat.app.AlertDialog dialog = builder.create();
        dialog.show();
    }

    /**
     * The cart service is cleared with the view; onCreateView makes a new one.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (cartService != null) {
            cartService.clearService();
        }
    }

    /**
     * Unregisters the broadcast receiver before calling super; an IllegalArgumentException for a
     * receiver that is not registered is only printed.
     */
    @Override
    public void onDestroy() {
        try {
            LocalBroadcastManager.getInstance(requireActivity()).unregisterReceiver(wishListApiResponseReceiver);
        } catch (IllegalArgumentException ex) {
            ex.printStackTrace();
        }
        super.onDestroy();
    }

    /**
     * Binds favourites by reading mWishListItems on each call. The constructor copies the price,
     * compare-at price and discount flags from product config into the fragment's fields, keeping
     * the current value when a "show" key is missing or unreadable.
     */
    public class WishListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private final Context context;
        /**
         * Each adapter gets its own add listener; they share state only through the fragment's
         * fields.
         */
        private ProfilePageFragment.AddToCartClickListener addToCartListener = null;
        private ProfilePageFragment.ShareProductClickListener shareClickListener = null;

        private Picasso imageLoader;
        /**
         * Read once at construction; its image view type sizes the product image in each new
         * holder.
         */
        private ImageConfigModel imageConfigModel;

        public WishListAdapter(Context context) {
            this.context = context;
            imageLoader = ImageLoaderProvider.get(context);
            addToCartListener = new ProfilePageFragment.AddToCartClickListener();
            Logger.log(TAG, "WishListRecyclerDataAdapter created in constructor");
            shareClickListener = new ShareProductClickListener();
            if (AppConfig.appInfo.getImageConfigModel() != null) {
                this.imageConfigModel = AppConfig.appInfo.getImageConfigModel();
            }
            if (AppConfig.productConfig != null) {
                if (AppConfig.productConfig.percentageConfigJsonObject != null && !AppConfig.productConfig.percentageConfigJsonObject.isNull("show")) {
                    try {
                        show_product_percentage = AppConfig.productConfig.percentageConfigJsonObject.getBoolean("show");
                    } catch (Exception e) {
                    }
                }
                if (AppConfig.productConfig.originalPriceConfigJsonObject != null && !AppConfig.productConfig.originalPriceConfigJsonObject.isNull("show")) {
                    try {
                        show_product_original_price = AppConfig.productConfig.originalPriceConfigJsonObject.getBoolean("show");
                    } catch (Exception e) {
                    }
                }
                if (AppConfig.productConfig.priceConfigJsonObject != null && !AppConfig.productConfig.priceConfigJsonObject.isNull("show")) {
                    try {
                        show_product_price = AppConfig.productConfig.priceConfigJsonObject.getBoolean("show");
                    } catch (Exception e) {
                    }
                }
            }
        }

        @Override
        public int getItemCount() {

            // A null or empty list gives zero rows.
            if (mWishListItems != null && mWishListItems.size() > 0)
                return mWishListItems.size();

            return 0;

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RecyclerView.ViewHolder viewHolder = null;

            View view = null;
            // Only the item type arrives here, since getItemViewType returns it for every
            // position.
            switch (viewType) {
                case USER_ACTION_ITEM:
                    // -1 means no fixed size. Vertical makes the height 1.5 times the list item
                    // width, square makes it equal; example: width 101 gives (int) 151.5 = 151 for
                    // vertical.
                    int width = -1;
                    int height = width;

                    if (imageConfigModel != null) {
                        switch (imageConfigModel.getImage_view_type()) {
                            case "vertical":
                                width = (int) fragmentActivity.getResources().getDimension(R.dimen.product_listitem_width);
                                height = (int) (width * 1.5);
                                break;
                            case "square":
                                width = (int) fragmentActivity.getResources().getDimension(R.dimen.product_listitem_width);
                                height = width;
                                break;
                        }
                    }

                    final int listItemWidth = width;
                    // Inflated without a parent, so the item root's layout params from XML are not
                    // applied.
                    view = LayoutInflater.from(fragmentActivity).inflate(R.layout.wishlist_item, null);
                    final WishListItemViewHolder listItemHolder = new WishListItemViewHolder(view, listItemWidth, height);
                    viewHolder = listItemHolder;

                    break;
                case FOOTER:
                    viewHolder = new FooterViewHolder(view_recyclerview_footer);
                    break;
                default:
                    return null;
            }
            return viewHolder;
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            int itemType = holder.getItemViewType();
            switch (itemType) {
                case USER_ACTION_ITEM:
                    final WishListItemViewHolder listItemHolder = (WishListItemViewHolder) holder;
                    // Image choice: the first image of the variant matching the row's variant id,
                    // else the product image, else the first variant's image when it has exactly
                    // one. An exception in a lookup falls through to the next choice.
                    final ProductModel product = mWishListItems.get(position).getProduct();
                    boolean available_onStore = mWishListItems.get(position).isAvailable_onStore();
                    listItemHolder.removeButton.setColorFilter(getResources().getColor(R.color.img_remove_color));

                    ImageInfo imageInfo = null;
                    try {
                        if (product.getVariantList().size() > 0) {

                            List<Variant> vari = product.getVariantList();
                            for (int i = 0; i < vari.size(); i++) {
                                // Ids are compared ignoring case; there is no break, so a later
                                // match overwrites an earlier one.
                                if (mWishListItems.get(position).getVariant_id().equalsIgnoreCase(vari.get(i).getVariants_Id())) {
                                    imageInfo = vari.get(i).getImageInfoArrayList().get(0);

                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    if (imageInfo == null) {
                        imageInfo = product.getImageInfo();
                    }
                    try {
                        if (imageInfo == null) {
                            if (mWishListItems.get(position).getProduct().getVariantList().get(0).getImageInfoArrayList().size() == 1) {
                                imageInfo = mWishListItems.get(position).getProduct().getVariantList().get(0).getImageInfoArrayList().get(0);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    final ImageInfo imageInfo_final = imageInfo;
                    // The per-row progress bar is hidden up front; ProductUtils loads the image
                    // without it.
                    listItemHolder.progressBar.setVisibility(View.GONE);

                    if (imageInfo_final != null) {
                        ProductUtils.INSTANCE.loadImage(requireContext(), listItemHolder.productImage, imageInfo_final.getSrc());
                    }

                    if (!TextUtils.isEmpty(product.getTitle())) {
                        listItemHolder.productNameText.setText(Html.fromHtml(product.getTitle()));
                    } else {
                        listItemHolder.productNameText.setText("");
                    }
                    plobalFunctions.formatProductTitle(product, listItemHolder.productNameText, null, null);
                    // Prices and the add button are set only for products with variants.
                    if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                        Variant variant = null;
                        // The shown variant is the first one; with out-of-stock products hidden it
                        // is the first without a quantity check or with at least one unit, falling
                        // back to the first.
                        if (showOutOfStockProducts) {
                            variant = product.getVariantList().get(0);
                        } else {
                            try {
                                Variant variant1;
                                for (int i = 0; i < product.getVariantList().size(); i++) {
                                    variant1 = product.getVariantList().get(i);
                                    if (!variant1.isQuantityCheck() || variant1.getQuantity() >= 1) {
                                        variant = variant1;
                                        break;
                                    }
                                }
                                if (variant == null) {
                                    variant = product.getVariantList().get(0);
                                }
                            } catch (Exception e) {
                                variant = product.getVariantList().get(0);
                            }
                        }
                        final Variant variant1 = variant;
                        // getOriginal_price fills the struck-through compare-at text and getPrice
                        // the selling price.
                        float special_price = variant1.getOriginal_price();
                        float mrp = variant1.getPrice();
                        if (show_product_price) {
                            listItemHolder.discountedPriceText.setText(plobalFunctions.formatPrice(String.valueOf(mrp), "product.price"));
                        } else {
                            listItemHolder.discountedPriceText.setVisibility(View.GONE);
                        }
                        float discountPercent;

                        discountPercent = variant1.getTotal_discount();

                        // The compare-at price shows only when enabled and positive.
                        if (show_product_original_price && special_price > 0) {
                            listItemHolder.mrpText.setVisibility(View.VISIBLE);
                            listItemHolder.mrpText.setText(plobalFunctions.formatPrice(String.valueOf(special_price), "product.compare_at_price"));
                        } else {
                            listItemHolder.mrpText.setVisibility(View.GONE);
                        }
                        // A discount of zero or less hides both the compare-at price and the
                        // percent label. Example: compare-at 50, price 40 and discount 0 show only
                        // 40.
                        if (discountPercent > 0)  //show discount percentage only if its being offered
                        {
                            if (show_product_percentage) {
                                String percentString = plobalFunctions.formatPercentage(String.valueOf(discountPercent));   //Get Formated Price for Percentage
                                listItemHolder.discountPercentText.setVisibility(View.VISIBLE);
                                listItemHolder.discountPercentText.setText(String.format(getString(R.string.msg_percentage_off), percentString));
                            }
                        } else {
                            listItemHolder.mrpText.setVisibility(View.GONE);
                            listItemHolder.discountPercentText.setVisibility(View.GONE);
                        }


                        // Button states, checked in order: not on the store gives the disabled
                        // not-available label; out of stock gives the disabled out-of-stock label;
                        // add allowed gives the enabled add label; otherwise the button is hidden.
                        if (available_onStore) {
                            if (product.isOutOfStock()) {
                                listItemHolder.addToCartButton.setVisibility(View.VISIBLE);
                                listItemHolder.addToCartButton.setText(R.string.outOfStock);
                                listItemHolder.addToCartButton.setEnabled(false);
                                listItemHolder.addToCartButton.setTextColor(getResources().getColor(R.color.tab_unselection_color));
                            } else if (showAddToCart) {
                                listItemHolder.addToCartButton.setVisibility(View.VISIBLE);
                                listItemHolder.addToCartButton.setText(R.string.addToCart);
                                listItemHolder.addToCartButton.setEnabled(true);
                                listItemHolder.addToCartButton.setTextColor(getResources().getColor(R.color.border_style_text_color));
                            } else {
                                listItemHolder.addToCartButton.setVisibility(View.GONE);
                            }
                        } else {
                            listItemHolder.addToCartButton.setVisibility(View.VISIBLE);
                            listItemHolder.addToCartButton.setText(R.string.product_not_available_onstore);
                            listItemHolder.addToCartButton.setEnabled(false);
                            listItemHolder.addToCartButton.setTextColor(getResources().getColor(R.color.tab_unselection_color));
                        }

                        // The strike-through flag is OR-ed into the existing paint flags, so
                        // repeated binds keep it set once.
                        listItemHolder.mrpText.setPaintFlags(listItemHolder.mrpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

                    }
                    // The option line joins the names of the row's variant options with " / ",
                    // skipping names that contain the default title value. Example: M and Red give
                    // "M / Red".
                    String variant_id = mWishListItems.get(position).getVariant_id();
                    String variant_text = "";
                    Variant variant = null;
                    if (!TextUtils.isEmpty(variant_id)) {
                        if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                            List<Variant> variantList1 = product.getVariantList();
                            for (int i = 0; i < variantList1.size(); i++) {
                                if (!TextUtils.isEmpty(variantList1.get(i).getVariants_Id())) {
                                    if (!TextUtils.isEmpty(variant_id)) {
                                        if (variant_id.equalsIgnoreCase(variantList1.get(i).getVariants_Id())) {
                                            variant = variantList1.get(i);
                                        }
                                    }
                                }
                            }

                        }

                        if (variant != null) {
                            ArrayList<ProductOptions> productOptions = variant.getOptionList();
                            if (productOptions != null) {
                                for (int i = 0; i < productOptions.size(); i++) {
                                    String variant_item = productOptions.get(i).getName();
                                    if (!variant_item.contains(getResources().getString(R.string.default_title_value))) {
                                        variant_text = variant_text + variant_item;
                                        if (i < productOptions.size() - 1) {
                                            variant_text = variant_text + " / ";
                                        }
                                    }
                                }

                            }
                            if (!TextUtils.isEmpty(variant_text)) {
                                listItemHolder.variantOptionText.setVisibility(View.VISIBLE);
                                listItemHolder.variantOptionText.setText(Html.fromHtml(variant_text));
                            } else {
                                listItemHolder.variantOptionText.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        listItemHolder.variantOptionText.setVisibility(View.GONE);
                    }

                    //Attach listeners
                    listItemHolder.removeButton.setTag(position);
                    // The remove, add and share listeners read the bound position back from these
                    // tags; the row click captures position in its closure instead.
                    listItemHolder.removeButton.setOnClickListener(mRemoveItemClickListener);
                    listItemHolder.addToCartButton.setTag(position);
                    listItemHolder.addToCartButton.setOnClickListener(addToCartListener);
                    listItemHolder.shareIcon.setTag(position);
                    listItemHolder.shareIcon.setOnClickListener(shareClickListener);
                    listItemHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Rows whose button shows the not-available label do not open details,
                            // because the check compares the button text with that label.
                            if (!listItemHolder.addToCartButton.getText().toString().equalsIgnoreCase(getString(R.string.product_not_available_onstore))) {
                                CrashReporter.logMessage(TAG + "listItemHolder-mainRelativeLayout-onClick-id-" + product.getProduct_id());
                                Intent i = new Intent(context, ProductDetailsActivity.class);
                                // Details open with the product, the "fav" source, the row's
                                // variant id and ID 0.
                                i.putExtra("TAG", (Parcelable) product);
                                i.putExtra("SOURCE PAGE", "fav");
                                i.putExtra("selected_variant", mWishListItems.get(position).getVariant_id());
                                i.putExtra("ID", 0);
                                context.startActivity(i);
                                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        }
                    });

                    // Saved on the holder, and the holder itself is stored as the root view's tag.
                    listItemHolder.adapterPosition = position;
                    listItemHolder.rootView.setTag(listItemHolder);
                    break;
                case FOOTER:
                    //Product listing footer
                    break;

            }
        }

        private static final int USER_ACTION_ITEM = 1;
        private static final int FOOTER = 2;

        /**
         * Every position is an item, so the footer type is never returned.
         */
        @Override
        public int getItemViewType(int position) {
            return USER_ACTION_ITEM;
        }

        public class FooterViewHolder extends RecyclerView.ViewHolder {
            public FooterViewHolder(View itemView) {
                super(itemView);
            }
        }


        public class WishListItemViewHolder extends RecyclerView.ViewHolder {

            RelativeLayout itemLayout;
            DotProgressBar progressBar;
            TextView discountedPriceText;
            TextView mrpText;
            TextView discountPercentText;
            Button addToCartButton;
            TextView variantOptionText;
            ImageView productImage;
            TextView productNameText;
            ImageView removeButton;
            ImageView shareIcon;
            RelativeLayout actionLayout;
            View rootView;
            int adapterPosition;

            /**
             * Width -1 leaves the image at its layout size with a background colour; any other
             * width forces the given width and height on the image.
             */
            public WishListItemViewHolder(View view, int width, int height) {
                super(view);
                rootView = view;
                itemLayout = (RelativeLayout) view.findViewById(R.id.layout_favorite_item);
                progressBar = view.findViewById(R.id.product_grid_item_image_progressBar);
                discountedPriceText = (TextView) view.findViewById(R.id.txt_price_discounted);
                mrpText = (TextView) view.findViewById(R.id.txt_price_mrp);
                discountPercentText = (TextView) view.findViewById(R.id.txt_discount_percent);
                addToCartButton = (Button) view.findViewById(R.id.btn_add_to_cart);
                variantOptionText = (TextView) view.findViewById(R.id.shopping_cart_item_variant_option_1);
                productImage = (ImageView) view.findViewById(R.id.imgView_product_image);
                productNameText = (TextView) view.findViewById(R.id.txtView_product_name);
                removeButton = (ImageView) view.findViewById(R.id.imgView_remove_product);
                shareIcon = (ImageView) view.findViewById(R.id.imageview_share_icon);
                actionLayout = view.findViewById(R.id.actionLayout);

                if (width != -1) {
                    //Apply dynamic size to imageview
                    productImage.getLayoutParams().width = width;
                    productImage.getLayoutParams().height = height;

                } else {
                    productImage.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color));
                }
            }
        }
    }

    /**
     * Returns the first variant when out-of-stock products are shown. Otherwise it returns the
     * first variant without a quantity check or with stock left. It returns null when there are
     * no variants or none qualifies.
     */
    private Variant getVariantToBeAdded(ProductModel model) {
        CrashReporter.logMessage(TAG + "hideOutOfStockProducts");

        if (model.getVariantList() != null && model.getVariantList().size() > 0) {
            List<Variant> variantList;
            if (showOutOfStockProducts) {
                return model.getVariantList().get(0);
            } else {
                variantList = model.getVariantList();
                for (int i = 0; i < variantList.size(); i++) {
                    Variant variant1 = variantList.get(i);
                    // A variant qualifies when quantity is not tracked or at least one unit
                    // remains. Example: [tracked 0, tracked 3] returns the second; [tracked 0]
                    // returns null.
                    if (!variant1.isQuantityCheck() || variant1.getQuantity() > 0) {
                        return variant1;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns all variants when out-of-stock products are shown. Otherwise it returns only those
     * without a quantity check or with stock left. It returns null when the product has no
     * variants.
     */
    private ArrayList<Variant> getInStockVariant(ProductModel model) {
        CrashReporter.logMessage(TAG + "hideOutOfStockProducts");

        if (model.getVariantList() != null && model.getVariantList().size() > 0) {
            if (showOutOfStockProducts) {
                return model.getVariantList();
            } else {
                List<Variant> variantList = model.getVariantList();
                ArrayList<Variant> list = new ArrayList<>();
                for (int i = 0; i < variantList.size(); i++) {
                    Variant variant1 = variantList.get(i);
                    // Same test as getVariantToBeAdded; the result may be empty, which
                    // hide_single_variant treats like null.
                    if (!variant1.isQuantityCheck() || variant1.getQuantity() > 0) {
                        list.add(variant1);
                    }
                }
                return list;
            }
        }
        return null;
    }

    private class ShareProductClickListener implements View.OnClickListener {
        /**
         * Shares the tagged row's product under the profile analytics tag; a missing tag or a
         * position past the list throws inside the try and is reported.
         */
        public void onClick(View v) {
            try {
                int position = (int) v.getTag();
                ProductModel product = mWishListItems.get(position).getProduct();
                CrashReporter.logMessage(TAG + "ShareProductClickListener-onClick-id-" + product.getProduct_id());
                ProductUtils.INSTANCE.shareProduct(fragmentActivity, product, getString(R.string.tag_analytics_my_profile));

            } catch (Exception ex) {
                new ErrorReportTask(fragmentActivity, ex, AppConfig2.appId, AppConfig2.appSecret, this.getClass().getSimpleName()).execute();
            }
        }
    }

    private void getConfig() {
        // The key is "account" plus the add-to-cart action string; a missing key means the button
        // shows.
        showAddToCart = persistentStorage.getBoolean("account" + getString(R.string.product_action_addtocart), true);
    }

    private void getConfigPage() {
        try {
            // For the shop favourites feature it hides the tab row, both tabs, the divider and
            // every account view, like the favourite argument does; a missing feature id or any
            // error leaves the page unchanged.
            if (!TextUtils.isEmpty(app_feature_id)) {
                JSONObject config_page = plobalFunctions.getFeatureConfig(app_feature_id);
                if (config_page != null && config_page.has("feature_id")) {
                    String feature_id = config_page.getString("feature_id");
                    if (feature_id.equalsIgnoreCase(getString(R.string.config_shop_fav))) {
                        ((RelativeLayout) mBaseView.findViewById(R.id.layout_buttons)).setVisibility(View.GONE);
                        mTxtMyAccount.setVisibility(View.GONE);
                        tab_divider.setVisibility(View.GONE);
                        mTxtFavorite.setVisibility(View.GONE);
                        profile_page_scrollview.setVisibility(View.GONE);
                        myAccountNativeLinearLayout.setVisibility(View.GONE);
                        myAccountRelativeLayout.setVisibility(View.GONE);
                        buttonsMainRelativeLayout.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {

        }
    }


    BroadcastReceiver wishListApiResponseReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // The action matches the filter registered in onCreateView, so each broadcast redraws
            // from storage.
            if (intent.getAction().equals("update_on_wishlist_api_response")) {
                displayList();
            }

        }
    };

    /**
     * Add item to local cart and database
     */
    private void addItemToLocalCartAndDB(ShoppingCartItem item, Bundle payLoad) {
        // Adds to the in-memory local cart with the stored excluded attributes (empty when unset),
        // then writes the database row for the item's quantity.
        CartItemUtils.addToLocalCart(LocalCart.getInstance(), item, false, persistentStorage.getString("excluded_attributes", ""));
        String result = cartService.performDBOperation(item, R.string.add, item.getQuantity());
        // The database result and a true status go into the add payload, which then runs through
        // handleAddToCartResponse as a type 9 reply would.
        payLoad.putString(getString(R.string.add), result);
        payLoad.putBoolean("REQUEST_STATUS", true);
        handleAddToCartResponse(payLoad);
    }

    private void loadImage(Picasso imageLoader, ImageView imageView, DotProgressBar progressBar, ImageInfo imageInfo) {
        if (imageInfo != null) {
            int size = (int) fragmentActivity.getResources().getDimension(R.dimen.home_page_item_height);
            imageLoader.load(imageInfo.getSrc())
                    .resize(size, size)
                    .transform(new ImageResizeTransform(fragmentActivity, size, size))
                    .centerInside()
                    .into(imageView, new Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                        }

                        @Override
                        public void onError() {
                            if (isAdded()) {
                                imageLoader.load(imageInfo.getSrc())
                                        .transform(new ImageResizeTransform(fragmentActivity, size, size))
                                        .into(imageView, new Callback() {
                                            @Override
                                            public void onSuccess() {
                                                progressBar.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onError() {
                                                progressBar.setVisibility(View.GONE);
                                                imageView.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                                imageView.setImageResource(R.drawable.icon_product_no_image);
                                            }
                                        });
                            }
                        }
                    });
        } else {
            imageView.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
            imageView.setImageResource(R.drawable.icon_product_no_image);
            progressBar.setVisibility(View.GONE);
        }
    }

}
