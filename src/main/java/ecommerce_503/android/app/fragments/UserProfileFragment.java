/*
 * Builds the account screen: login prompt or customer name and email, default address, latest
 * order, first wishlist item, and web-based integration panels. Data requests never go straight to
 * the network; sendRequest hands a numbered message and a Bundle to the host BaseActivity with a
 * Messenger, and the replies come back on ResponseHandler, which routes each message id to a
 * _handle method. The first load starts only after getConfig's account config arrives and calls
 * sendAPICalls, while onResume refreshes address, wishlist and, once logged in, order history. Two
 * broadcast receivers are registered in onCreateView and unregistered in onDestroy, and the many
 * view fields are shared state filled in initComponents before any handler touches them.
 */
package ecommerce_503.android.app.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.os.Parcelable;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.squareup.picasso.Picasso;
import com.google.gson.Gson;

import ecommerce.privaza.shopify.buy3.model.Customer;
import ecommerce.privaza.shopify.buy3.model.LineItem;
import ecommerce.privaza.shopify.common.GetConfigHandler;
import ecommerce.privaza.shopify.common.GetConfigHandlerNew;
import ecommerce.privaza.shopify.common.PAEventLogger;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.common.Utility;
import ecommerce.privaza.shopify.cartsync.CartSyncHandler;
import ecommerce.privaza.shopify.request2.JsonPostRequest;

import ecommerce_503.android.app.MyApplication;
import ecommerce_503.android.app.R;
import ecommerce_503.android.app.activities.BaseActivity;
import ecommerce_503.android.app.activities.LoginActivity;
import ecommerce_503.android.app.activities.LoginRegisterActivity;
import ecommerce_503.android.app.activities.MainActivityContainer;
import ecommerce_503.android.app.activities.PreviewMainActivity;
import ecommerce_503.android.app.activities.ProductDetailsActivity;
import ecommerce_503.android.app.activities.SplashActivity;
import ecommerce_503.android.app.activities.TrackOrderActivity;
import ecommerce_503.android.app.checkout.CrashReporter;
import ecommerce_503.android.app.checkout.DataCallback;
import ecommerce_503.android.app.checkout.JsBridge;
import ecommerce_503.android.app.checkout.ProductUtils;
import ecommerce_503.android.app.checkout.ShopHelper;

import io.reactivex.Observer;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Currency;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.ImageLoaderProvider;
import privaza.android.baselib.ImageResizeTransform;
import privaza.android.baselib.callback.TaskListener;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.model.WishListItem;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppConfig2;
import privaza.android.baselib.prefs.AppDataHandler;
import privaza.android.baselib.prefs.EncryptedPrefs;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.Logger;
import privaza.android.baselib.prefs.PostHogHelper;

/**
 * The fields below are shared between click listeners, network replies, broadcast receivers and Rx
 * callbacks. All of them run on the main thread except the WebView bridge methods, so view fields
 * can be touched directly from the handlers.
 */
public class UserProfileFragment extends PlobalBaseFragment {

    /**
     * Read from the fragment arguments in initComponents. When true, the empty-state shopping
     * buttons finish the host activity instead of asking it to switch to the home tab.
     */
    private boolean is_MainActivityContainer;
    private RelativeLayout relativelayout_logout;
    private boolean calledFirstTime;
    /**
     * Set from login-status and logout replies. onResume uses it to decide whether order history
     * should be requested again.
     */
    private boolean isUserLoggedIn = false;
    private RelativeLayout view_transparent;
    /**
     * Filled only by a successful customer-details reply (message 49). The edit-address click
     * reads its defaultMailingAddress, so that click relies on such a reply having arrived first.
     */
    private Customer customerModel;
    private PAEventLogger paEventLogger;
    /**
     * Raised while a logout dialog is open so that a second access-denied reply, from the address
     * request or the order request, does not open another session-expired dialog on top.
     */
    private boolean isDialogShow = false;
    private ShopHelper mainUtility;
    private RelativeLayout error_screen_view, layout_favorite_error, relative_order_error,
            layout_customer_progress_bar;
    private LinearLayout linearLayout_order_list, profile_top_integrations;
    private TextView textview_user_name, textview_user_email,
            txtView_product_name, txt_price_discounted,
            txt_price_mrp, txt_discount_percent,
            textview_address, textview_company, textview_city,
            textview_state, textview_country, textview_mobile, textview_order_item,
            textview_order_date, textview_orderId, textview_order_total,
            textview_name, textview_pincode, btn_myprofile_login, textView_fulfillmentStatus, textView_financialStatus;
    private DotProgressBar product_grid_item_image_progressBar;
    private ImageView imgView_product_image, imgView_remove_product;
    private ScrollView scroll_view;
    private RelativeLayout relative_other_details, relative_myprofile_login,
            relative_address_cell, relative_myorder_cell, relative_layout_userinfo,
            relative_order_track_order, relative_fav_view_more, empty_fav_RelativeLayout,
            relative_order_view_more, empty_myorder_RelativeLayout, relative_view_more_address,
            relative_edit_address_view, layout_address_error, layout_address_progress_bar,
            layout_order_progress_bar, layout_favorite_progress_bar, empty_address_RelativeLayout,
            layout_favorite_item;
    private Button btn_add_to_cart, btn_continue_shopping, btn_start_shopping,
            btn_add_address, error_screen_retry_btn;
    /**
     * Wraps ResponseHandler and travels with every sendRequest, so the host activity can post its
     * reply back to this fragment.
     */
    private Messenger mReceiver;
    private TextView error_screen_texTextView;
    private LayoutInflater mInflater = null;
    private LinearLayout linear_address_heading;
    /**
     * Picasso instance taken from ImageLoaderProvider in onCreateView.
     */
    private Picasso picasso;

    /**
     * The host activity cast in initComponents; used to switch tabs and to report that cart or
     * login data changed.
     */
    private DataCallback fragmentCommunication;
    private AppDataHandler appDataHandler;
    private View mBaseView = null;
    private CheckBox checkbox_notification;
    private WishListAdapter mWishListItemAdapter = null;
    private LinearLayoutManager linearLayoutManager = null;
    private RecyclerView wishListRecyclerView = null;
    private int add_to_cart_position = -1;
    /**
     * Refreshed from AppDataHandler in populateFavoriteData and passed along with each wishlist
     * list request. Only index 0 is shown on this screen, and the add-to-cart and remove actions
     * act on that entry.
     */
    private ArrayList<WishListItem> mWishListItems = null;
    private RemoveItemClickListener mRemoveItemClickListener = null;
    private int mVariantIndex = 0;
    private ProductModel mProduct = null;
    private AddToCartClickListener mAddToCartClickListener = null;
    /**
     * The most recent order, index 0 of the history set by populateOrderHistory. The track-order
     * click builds its URL from this object.
     */
    private Customer.Order orderItem = null;
    /**
     * Written by removeItem with the position it removes.
     */
    private int delete_item_position;
    /**
     * Comes from the account config key read in getConfig. When false, an in-stock favourite shows
     * no add-to-cart button.
     */
    private boolean showAddToCart;
    /**
     * Tracking settings from the my-order config. When it is null the track-order click opens the
     * order's customer URL in a custom tab. Otherwise its tracking_type picks the URL and the page
     * opens in MainActivityContainer.
     */
    private JSONObject trackingJsonObject;
    /**
     * Defaults to true and is overwritten by each successful wishlist reply. When false, variant
     * picking skips quantity-checked variants that have no stock.
     */
    private boolean showOutOfStockProducts = true;
    /**
     * Price display switches. They default to true and are changed in onCreateView only when the
     * display config has a non-null "show" value.
     */
    private boolean show_product_price = true, show_product_original_price = true;
    private boolean show_product_percentage = true;
    private ArrayList<ProductOptions> optionsArrayList;
    private String[] selected_option_list;
    private MyAddressBroadcastReceiver myBroadcastAddressReceiver;
    /**
     * Integration definitions from the account config. initTopIntegrations builds panels from
     * them, and isIntegrationUrl checks bridge URLs against them.
     */
    private ArrayList<IntegrationsModel> integrationsModelArrayList;
    private LogoutBroadcastReceiver mBroadcastReceiver;

    /**
     * Prefix for the breadcrumb messages sent to CrashReporter from this screen.
     */
    private static final String TAG = "ProPg-";

    /**
     * Inflates the layout into mBaseView before initComponents runs, because initComponents looks
     * up every view in it and also starts getConfig. getConfig's callback later calls sendAPICalls
     * and touches those views.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        CrashReporter.logMessage(TAG + "onCreateView");

        mInflater = inflater;
        mBaseView = inflater.inflate(R.layout.fragment_profile, container, false);
        picasso = ImageLoaderProvider.getImageLoader(getContext());
        initComponents();
        checkbox_notification = (CheckBox) mBaseView.findViewById(R.id.checkbox_notification);
        RelativeLayout relative_notification = (RelativeLayout) mBaseView.findViewById(R.id.relative_notification);
        TextView textview_seperator = (TextView) mBaseView.findViewById(R.id.textview_seperator);
        paEventLogger = PAEventLogger.getInstance(fragmentActivity);
        // Preview apps hide the notification toggle together with its separator line.
        if (AppConfig.shopDetails.is_preview_app()) {
            relative_notification.setVisibility(View.GONE);
            textview_seperator.setVisibility(View.GONE);
        }

        mainUtility = ShopHelper.getInstance();
        // The stored setting seeds the checkbox. The call passes false as its first argument here,
        // and the listener below passes true with the new state.
        checkbox_notification.setChecked(plobalFunctions.pushNotificationSetting(false, false));
        // The listener is attached after setChecked, so seeding the initial state does not fire it
        // and does not send an identify call.
        checkbox_notification.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                plobalFunctions.pushNotificationSetting(true, isChecked);
                setUsersNotification(isChecked);
            }
        });
        // Loads the my-order config on an io thread and delivers it on the main thread. Only
        // onNext does any work. On error trackingJsonObject stays null, so the track-order click
        // falls back to the custom-tab path.
        GetConfigHandlerNew.INSTANCE.getMyOrderConfig(fragmentActivity.getApplicationContext()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new Observer() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(Object configModel) {
                        onConfigLoaded((ConfigModel) configModel);
                    }

                    private void onConfigLoaded(ConfigModel configModel) {
                        // Only a JSONObject payload is kept. Any other type, or a null model,
                        // leaves the previous tracking settings in place.
                        if (configModel != null && configModel.object1 != null) {
                            if (configModel.object1 instanceof JSONObject)
                                trackingJsonObject = (JSONObject) configModel.object1;
                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable d) {

                    }
                });

        // Both receivers are registered on the activity here and unregistered in onDestroy. On
        // Android 13 and later the RECEIVER_NOT_EXPORTED flag limits delivery to broadcasts sent
        // from this app.
        mBroadcastReceiver = new LogoutBroadcastReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            fragmentActivity.registerReceiver(mBroadcastReceiver, new IntentFilter("logout_broadcast"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            fragmentActivity.registerReceiver(mBroadcastReceiver, new IntentFilter("logout_broadcast"));
        }
        myBroadcastAddressReceiver = new MyAddressBroadcastReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            fragmentActivity.registerReceiver(myBroadcastAddressReceiver, new IntentFilter("address_broadcast"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            fragmentActivity.registerReceiver(myBroadcastAddressReceiver, new IntentFilter("address_broadcast"));
        }
        // Each display flag is overwritten only when its config object exists and "show" is not
        // null. A getBoolean failure is swallowed and leaves the default true.
        if (AppConfig.displayConfig != null) {
            if (AppConfig.displayConfig.percentageConfigJsonObject != null
                    && !AppConfig.displayConfig.percentageConfigJsonObject.isNull("show"))
                try {
                    show_product_percentage = AppConfig.displayConfig.percentageConfigJsonObject.getBoolean("show");
                } catch (Exception e) {
                }
            if (AppConfig.displayConfig.originalPriceConfigJsonObject != null
                    && !AppConfig.displayConfig.originalPriceConfigJsonObject.isNull("show"))
                try {
                    show_product_original_price = AppConfig.displayConfig.originalPriceConfigJsonObject.getBoolean("show");
                } catch (Exception e) {
                }
            if (AppConfig.displayConfig.priceConfigJsonObject != null
                    && !AppConfig.displayConfig.priceConfigJsonObject.isNull("show"))
                try {
                    show_product_price = AppConfig.displayConfig.priceConfigJsonObject.getBoolean("show");
                } catch (Exception e) {
                }
        }
        plobalFunctions.trackScreen(getString(R.string.tag_analytics_my_profile), getActivity());
        return mBaseView;
    }

    /**
     * Identifies the current customer to the analytics helper, using the customer id both as the
     * identity and as the "Identity" property, and logs each property. Any exception, for example
     * from a missing customer, goes to ErrorReportTask instead of reaching the checkbox listener.
     */
    private void setUsersNotification(boolean isChecked) {
        try {
            // Called for its side effect before the static getCustomer call below reads the
            // customer.
            SDKUtility.getInstance(fragmentActivity);
            Customer customerModel = SDKUtility.getCustomer();
            HashMap<String, Object> userProperties = new HashMap<>();
            userProperties.put("Identity", customerModel.id);
            PostHogHelper.identify(customerModel.id, userProperties);
            Logger.log("TAG_ANALYTICS", "Analytics : PostHog");
            for (Map.Entry<String, Object> entry : userProperties.entrySet()) {
                Logger.log("TAG_ANALYTICS", entry.getKey() + " : " + entry.getValue());
            }
        } catch (Exception e) {
            ErrorReportTask getErrorTasks = new ErrorReportTask(fragmentActivity, e, AppConfig2.appId,
                    AppConfig2.appSecret, getContext().getClass().getSimpleName());
            getErrorTasks.execute();
        }
    }

    /**
     * Rebuilds the integration panel container from scratch: it clears all children, then adds one
     * WebView panel for each "webview" integration whose position is "above_favorites". Every call
     * posts a new request for each panel. It runs after config, customer details, logout and
     * result 301. An exception anywhere aborts the rest of the loop quietly.
     */
    public void initTopIntegrations() {
        profile_top_integrations.removeAllViews();
        try {
            for (int i = 0; i < integrationsModelArrayList.size(); i++) {
                View inflate;

                final IntegrationsModel model = integrationsModelArrayList.get(i);
                switch (model.getType()) {
                    case "webview":
                        inflate = mInflater.inflate(R.layout.webview_integrations, null);
                        final DotProgressBar progressBar = inflate.findViewById(R.id.webview_1_progressBar);

                        // Top padding of 20 pixels is set on the shared container whenever at
                        // least one webview integration is built.
                        profile_top_integrations.setPadding(0, 20, 0, 0);

                        final WebView webView = (WebView) inflate.findViewById(R.id.webview_1_webview);
                        // A plain WebViewClient keeps link navigation inside this WebView instead
                        // of handing it to an outside browser.
                        webView.setWebViewClient(new WebViewClient());
                        webView.getSettings().setJavaScriptEnabled(true);

                        // The page's JavaScript can call the WebViewBridge methods through the
                        // global name AndroidBridge.
                        webView.addJavascriptInterface(new WebViewBridge(getContext()), "AndroidBridge");

                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                            // Third-party cookies are allowed only where the API exists, Lollipop
                            // and later.
                            CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                        }
                        webView.getSettings().setDomStorageEnabled(true);

                        ShopHelper mainUtility = ShopHelper.getInstance();

                        // The POST body is {"json_data": {customer fields…, "shop": domain,
                        // "integration": label, "info": id, "get_customer_details": 1}}.
                        // buildCustomerJson supplies the customer fields.
                        JSONObject jsonObject = new JSONObject();
                        JSONObject jsonObject1 = mainUtility.buildCustomerJson(fragmentActivity, null);
                        jsonObject1.put("shop", AppConfig.shopDetails.getMyshopify_domain());
                        jsonObject1.put("integration", model.getLabel());
                        jsonObject1.put("info", model.getId());
                        jsonObject1.put("get_customer_details", 1);
                        jsonObject.put("json_data", jsonObject1);
                        // The second JSONObject is passed as the request's header map and carries
                        // a Version-No value.
                        JSONObject jsonObject2 = new JSONObject();
                        try {
                            jsonObject2.put("Version-No", String.valueOf(34L));
                        } catch (Exception e) {
                        }
                        // The request runs on a new thread and the observer runs on the main
                        // thread, so the WebView and progress bar can be updated in the callbacks.
                        new JsonPostRequest(model.getValue(), jsonObject, jsonObject2).execute().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                                .subscribe(new io.reactivex.observers.DisposableObserver() {
                                    @Override
                                    public void onComplete() {

                                    }

                                    @Override
                                    public void onNext(Object html) {
                                        onHtmlLoaded((String) html);
                                    }

                                    public void onHtmlLoaded(String html) {
                                        // The HTML is loaded with the integration URL as its base,
                                        // so relative links and scripts resolve against that host.
                                        // An empty body leaves the progress bar visible and the
                                        // WebView as it was.
                                        if (!TextUtils.isEmpty(html)) {
                                            progressBar.setVisibility(View.GONE);
                                            webView.setVisibility(View.VISIBLE);
                                            webView.loadDataWithBaseURL(model.getValue(), html, "text/html; charset=UTF-8", null, null);
                                        }
                                    }

                                    // A failed request hides both the spinner and the WebView,
                                    // leaving only an empty panel in the container.
                                    @Override
                                    public void onError(Throwable e) {
                                        progressBar.setVisibility(View.GONE);
                                        webView.setVisibility(View.GONE);
                                    }
                                });
                        break;
                    default:
                        inflate = null;
                        break;
                }
                // Unsupported integration types produce a null view and are skipped. The model is
                // stored as the view's tag.
                if (inflate != null) {
                    inflate.setTag(model);
                    // Only "above_favorites" is placed. Any other position value drops the built
                    // panel, although its request has already been sent.
                    switch (model.getPosition()) {
                        case "above_favorites":
                            profile_top_integrations.addView(inflate);
                            break;
                    }
                }
            }
        } catch (Exception e) {
            e.getMessage();
        }
    }

    /**
     * Binds every view field and click listener, creates the Messenger and wishlist helpers, and
     * finally calls getConfig. It must run after mBaseView is inflated and before any reply
     * handler runs.
     */
    private void initComponents() {
        CrashReporter.logMessage(TAG + "initComponents");
        Bundle intent = getArguments();
        if (intent != null && intent.containsKey("is_MainActivityContainer"))
            is_MainActivityContainer = intent.getBoolean("is_MainActivityContainer", false);

        // The host activity has to implement DataCallback. Otherwise this cast throws while the
        // view is being created.
        fragmentCommunication = (DataCallback) fragmentActivity;
        // The Handler inside is created on the main thread here, so every reply from the host is
        // handled on the main thread.
        mReceiver = new Messenger(new ResponseHandler());
        appDataHandler = AppDataHandler.getInstance(fragmentActivity);
        mRemoveItemClickListener = new RemoveItemClickListener();
        mWishListItemAdapter = new WishListAdapter(getActivity());
        linearLayoutManager = new LinearLayoutManager(getActivity());

        view_transparent = (RelativeLayout) mBaseView.findViewById(R.id.product_details_transparent_view);
        error_screen_view = (RelativeLayout) mBaseView.findViewById(R.id.error_screen_view);
        scroll_view = (ScrollView) mBaseView.findViewById(R.id.scroll_view);
        error_screen_texTextView = (TextView) mBaseView.findViewById(R.id.error_screen_description);
        error_screen_retry_btn = (Button) mBaseView.findViewById(R.id.error_screen_retry_btn);
        // Retry simply reruns sendAPICalls, which checks connectivity again and either reloads the
        // data or keeps the error screen.
        error_screen_retry_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashReporter.logMessage(TAG + "error_screen_retry_btn-setOnClickListener");
                sendAPICalls();
                v.startAnimation(buttonClick);
            }
        });

        relative_layout_userinfo = (RelativeLayout) mBaseView.findViewById(R.id.relative_layout_userinfo);
        layout_customer_progress_bar = (RelativeLayout) mBaseView.findViewById(R.id.layout_customer_progress_bar);
        textview_user_name = (TextView) mBaseView.findViewById(R.id.textview_user_name);
        textview_user_email = (TextView) mBaseView.findViewById(R.id.textview_user_email);
        relative_myprofile_login = (RelativeLayout) mBaseView.findViewById(R.id.relative_myprofile_login);
        btn_myprofile_login = (TextView) mBaseView.findViewById(R.id.btn_myprofile_login);
        btn_myprofile_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashReporter.logMessage(TAG + "btn_myprofile_login-setOnClickListener");
                // LoginActivity is opened only when checkOtpLogin returns false. Request code 201
                // is handled in onActivityResult, which reloads the screen after a successful
                // login.
                if (!MyApplication.getInstance().checkOtpLogin(requireActivity())) {
                    Intent intent = new Intent(fragmentActivity, LoginActivity.class);
                    intent.putExtra("isFromPlaceOrder", true);
                    intent.putExtra(fragmentActivity.getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_my_profile));
                    intent.putExtra("is_guest_login", false);
                    startActivityForResult(intent, 201);
                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                }
            }
        });

        layout_favorite_item = (RelativeLayout) mBaseView.findViewById(R.id.layout_favorite_item);
        empty_fav_RelativeLayout = (RelativeLayout) mBaseView.findViewById(R.id.empty_fav_RelativeLayout);
        btn_continue_shopping = (Button) mBaseView.findViewById(R.id.btn_continue_shopping);
        product_grid_item_image_progressBar = (DotProgressBar) mBaseView.findViewById(R.id.product_grid_item_image_progressBar);
        txtView_product_name = (TextView) mBaseView.findViewById(R.id.txtView_product_name);
        txt_price_discounted = (TextView) mBaseView.findViewById(R.id.txt_price_discounted);
        txt_price_mrp = (TextView) mBaseView.findViewById(R.id.txt_price_mrp);
        txt_discount_percent = (TextView) mBaseView.findViewById(R.id.txt_discount_percent);
        relative_fav_view_more = (RelativeLayout) mBaseView.findViewById(R.id.relative_fav_view_more);
        imgView_product_image = (ImageView) mBaseView.findViewById(R.id.imgView_product_image);
        imgView_remove_product = (ImageView) mBaseView.findViewById(R.id.imgView_remove_product);
        imgView_remove_product.setColorFilter(getResources().getColor(R.color.img_remove_color));
        btn_add_to_cart = (Button) mBaseView.findViewById(R.id.btn_add_to_cart);
        btn_add_to_cart.setOnClickListener(mAddToCartClickListener);
        layout_order_progress_bar = (RelativeLayout) mBaseView.findViewById(R.id.layout_order_progress_bar);
        layout_favorite_progress_bar = (RelativeLayout) mBaseView.findViewById(R.id.layout_favorite_progress_bar);
        layout_favorite_error = (RelativeLayout) mBaseView.findViewById(R.id.layout_favorite_error);
        // Inside MainActivityContainer there is no tab bar to switch, so the button closes the
        // container. Otherwise the host is asked to move to the home tab.
        btn_continue_shopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    CrashReporter.logMessage(TAG + "btn_continue_shopping-setOnClickListener");
                    if (!is_MainActivityContainer)
                        fragmentCommunication.sendData(fragmentActivity.getString(R.string.config_shop_home), "change_tab_to_home");
                    else {
                        fragmentActivity.finish();
                    }
                } catch (Exception e) {
                    ErrorReportTask getErrorTasks = new ErrorReportTask(fragmentActivity, e, AppConfig2.appId,
                            AppConfig2.appSecret, getContext().getClass().getSimpleName());
                    getErrorTasks.execute();
                }
            }
        });
        // Opens the full favourites list in a MainActivityContainer (container_id "6" with
        // favourite true). It then tells the host to change tabs and sends the view-more
        // analytics. A JSON or intent failure goes to ErrorReportTask.
        relative_fav_view_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    CrashReporter.logMessage(TAG + "relative_fav_view_more-setOnClickListener");
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put("feature_name", fragmentActivity.getString(R.string.label_favorite));
                    jsonObject.put("container_id", "6");
                    jsonObject.put("favourite", true);
                    Intent intent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                    intent.putExtra("feature_details", jsonObject.toString());
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    fragmentCommunication.sendData(getResources().getString(R.string.config_shop_profile), "change_tab_to_favourite");
                    sendViewMoreAnalytics(fragmentActivity.getString(R.string.tag_source_screen_favorites));
                } catch (Exception e) {
                    ErrorReportTask getErrorTasks = new ErrorReportTask(fragmentActivity, e, AppConfig2.appId,
                            AppConfig2.appSecret, getContext().getClass().getSimpleName());
                    getErrorTasks.execute();
                }
            }
        });

        relative_other_details = (RelativeLayout) mBaseView.findViewById(R.id.relative_other_details);
        relative_order_error = (RelativeLayout) mBaseView.findViewById(R.id.relative_order_error);
        textview_orderId = (TextView) mBaseView.findViewById(R.id.textview_orderId);
        textview_order_date = (TextView) mBaseView.findViewById(R.id.textview_order_date);
        textview_order_item = (TextView) mBaseView.findViewById(R.id.textview_order_item);
        textview_order_total = (TextView) mBaseView.findViewById(R.id.textview_order_total);
        textView_financialStatus = (TextView) mBaseView.findViewById(R.id.textView_financialStatus);
        textView_fulfillmentStatus = (TextView) mBaseView.findViewById(R.id.textView_fulfillmentStatus);

        linearLayout_order_list = (LinearLayout) mBaseView.findViewById(R.id.linearLayout_order_list);
        relative_order_track_order = (RelativeLayout) mBaseView.findViewById(R.id.relative_order_track_order);
        relative_order_view_more = (RelativeLayout) mBaseView.findViewById(R.id.relative_order_view_more);
        relative_myorder_cell = (RelativeLayout) mBaseView.findViewById(R.id.relative_myorder_cell);
        empty_myorder_RelativeLayout = (RelativeLayout) mBaseView.findViewById(R.id.empty_myorder_RelativeLayout);
        btn_start_shopping = (Button) mBaseView.findViewById(R.id.btn_start_shopping);
        profile_top_integrations = (LinearLayout) mBaseView.findViewById(R.id.profile_top_integrations);
        btn_start_shopping.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    CrashReporter.logMessage(TAG + "btn_start_shopping-setOnClickListener");
                    if (!is_MainActivityContainer)
                        fragmentCommunication.sendData(fragmentActivity.getString(R.string.config_shop_home), "change_tab_to_home");
                    else {
                        fragmentActivity.finish();
                    }
                } catch (Exception e) {
                    ErrorReportTask getErrorTasks = new ErrorReportTask(fragmentActivity, e, AppConfig2.appId,
                            AppConfig2.appSecret, getContext().getClass().getSimpleName());
                    getErrorTasks.execute();
                }
            }
        });
        // Resolves the tracking URL for the latest order. With no tracking config it opens the
        // order's customer URL in a custom tab and sends track-order analytics. With a config it
        // always opens MainActivityContainer (container_id "4") and returns early, so those
        // analytics are not sent on that path.
        relative_order_track_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashReporter.logMessage(TAG + "relative_order_track_order-setOnClickListener");
                String url = orderItem.customerUrl;
                if (trackingJsonObject != null) {
                    try {
                        String tracking_type = trackingJsonObject.getString("tracking_type");
                        JSONObject jsonObject = new JSONObject();
                        JSONObject json_elements = new JSONObject();
                        // An unknown tracking_type keeps the default customer URL and still takes
                        // the container path.
                        switch (tracking_type) {
                            case "statusUrl":
                                url = orderItem.orderStatusUrl;
                                break;
                            case "customerUrl":
                                break;//default url is set
                            case "customUrl":
                                if (!trackingJsonObject.isNull("script")) {
                                    JSONObject custom_json = trackingJsonObject.getJSONObject("script");
                                    if (!custom_json.isNull("url")) {
                                        url = custom_json.getString("url");
                                        if (url.contains("REPLACE_STATUS_URL")) {
                                            url = url.replace("REPLACE_STATUS_URL", orderItem.orderStatusUrl);
                                        }
                                        if (url.contains("REPLACE_ORDER_ID")) {
                                            url = url.replace("REPLACE_ORDER_ID", String.valueOf(orderItem.id));
                                        }
                                        if (url.contains("REPLACE_CUSTOMER_URL")) {
                                            url = url.replace("REPLACE_CUSTOMER_URL", orderItem.customerUrl);
                                        }
                                        // The optional request_method goes into the elements JSON
                                        // next to webview_url, for the container to use when it
                                        // loads the page.
                                        if (custom_json.has("request_method")) {
                                            json_elements.put("request_method", custom_json.getString("request_method"));
                                        }
                                    }
                                }
                                break;
                        }
                        try {
                            jsonObject.put("feature_name", orderItem.name);
                            jsonObject.put("container_id", "4");
                            json_elements.put("webview_url", url);
                            jsonObject.put("elements_json", json_elements);
                            Intent intent = new Intent(fragmentActivity, MainActivityContainer.class);
                            intent.putExtra("feature_details", jsonObject.toString());
                            startActivity(intent);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } catch (Exception e) {

                    }
                    return;
                }
                // The custom tab uses the app's toolbar colour, shows the page title, has a
                // back-arrow close icon and a share menu item.
                Uri isSSO_url = Uri.parse(url);
                androidx.browser.customtabs.CustomTabsIntent.Builder builder2 = new androidx.browser.customtabs.CustomTabsIntent.Builder();
                builder2.setToolbarColor(plobalFunctions.getToolbarColor());
                builder2.setShowTitle(true);
                builder2.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow));
                builder2.addDefaultShareMenuItem();
                builder2.build().launchUrl(getActivity(), isSSO_url);
                fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                sendTrackOrderAnalytics(orderItem);
            }
        });
        // Opens the full order list in TrackOrderActivity and records a view-more event for the
        // orders section.
        relative_order_view_more.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashReporter.logMessage("ProPg-relative_order_view_more-setOnClickListener");
                Intent intent = new Intent(getActivity(), TrackOrderActivity.class);
                startActivity(intent);
                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                sendViewMoreAnalytics(fragmentActivity.getString(R.string.tag_source_screen_orders));
            }
        });

        layout_address_progress_bar = (RelativeLayout) mBaseView.findViewById(R.id.layout_address_progress_bar);
        relative_address_cell = (RelativeLayout) mBaseView.findViewById(R.id.relative_address_cell);
        textview_name = (TextView) mBaseView.findViewById(R.id.textview_name);
        textview_address = (TextView) mBaseView.findViewById(R.id.textview_address);
        textview_company = (TextView) mBaseView.findViewById(R.id.textview_company);
        textview_city = (TextView) mBaseView.findViewById(R.id.textview_city);
        textview_pincode = (TextView) mBaseView.findViewById(R.id.textview_pincode);
        textview_state = (TextView) mBaseView.findViewById(R.id.textview_state);
        textview_country = (TextView) mBaseView.findViewById(R.id.textview_country);
        textview_mobile = (TextView) mBaseView.findViewById(R.id.textview_mobile);

        linear_address_heading = (LinearLayout) mBaseView.findViewById(R.id.linear_address_heading);
        relative_view_more_address = (RelativeLayout) mBaseView.findViewById(R.id.relative_view_more_address);
        relative_edit_address_view = (RelativeLayout) mBaseView.findViewById(R.id.relative_edit_address_view);
        layout_address_error = (RelativeLayout) mBaseView.findViewById(R.id.layout_address_error);
        empty_address_RelativeLayout = (RelativeLayout) mBaseView.findViewById(R.id.empty_address_RelativeLayout);
        btn_add_address = (Button) mBaseView.findViewById(R.id.btn_add_address);
        // Opens AddAddressFragment in add mode. The saved result reaches this screen through the
        // address broadcast or the next onResume refresh.
        btn_add_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashReporter.logMessage("ProPg-btn_add_address-setOnClickListener");
                Bundle args = new Bundle();
                AddAddressFragment addAddressFragment = new AddAddressFragment();
                args.putString("source_screen", "user_profile_page");
                args.putString("TAG", getString(R.string.add));
                addAddressFragment.setArguments(args);
                addAddressFragment.show(fragmentActivity.getSupportFragmentManager(), addAddressFragment.getTag());
            }
        });
        // Edit mode passes the default address as a Parcelable. When the customer has no default
        // address, the click does nothing.
        relative_edit_address_view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashReporter.logMessage("ProPg-relative_edit_address_view-setOnClickListener");
                if (customerModel.defaultMailingAddress != null) {
                    AddAddressFragment addAddressFragment = new AddAddressFragment();
                    Bundle args = new Bundle();
                    args.putString("source_screen", "user_profile_page");
                    args.putString("TAG", getString(R.string.edit));
                    args.putParcelable(getString(R.string.address_model), customerModel.defaultMailingAddress);
                    addAddressFragment.setArguments(args);
                    addAddressFragment.show(fragmentActivity.getSupportFragmentManager(), addAddressFragment.getTag());
                }

            }
        });

        relative_view_more_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashReporter.logMessage("ProPg-relative_view_more_address-setOnClickListener");
                openAddressList();
            }
        });


        // Asks for confirmation in a cancelable dialog before logging out.
        relativelayout_logout = (RelativeLayout) mBaseView.findViewById(R.id.relativelayout_logout);
        relativelayout_logout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashReporter.logMessage("ProPg-relativelayout_logout-setOnClickListener");
                logout(getString(R.string.dialog_logout_message), true);
            }
        });
        // Starts the account config request. Its success callback calls sendAPICalls, so the first
        // login-status and wishlist requests wait for the config.
        getConfig();
    }

    /**
     * Shows the saved-address list as a dialog fragment, tagged with this screen as its source.
     */
    public void openAddressList() {
        MyAddressListingFragment addAddressFragment = new MyAddressListingFragment();
        Bundle args = new Bundle();
        args.putString("source_screen", "user_profile_page");
        addAddressFragment.setArguments(args);
        addAddressFragment.show(fragmentActivity.getSupportFragmentManager(), addAddressFragment.getTag());
    }

    /**
     * Reports a view-more tap to two sinks: trackEvent gets the feature/action JSON plus the
     * source-screen property, and logEvent gets a "view_more" event with the same source. Failures
     * are reported, not thrown.
     */
    private void sendViewMoreAnalytics(String screenName) {
        try {
            JSONObject jsonObjectReq = new JSONObject();
            jsonObjectReq.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_my_profile));
            jsonObjectReq.put(getString(R.string.tag_analytics_action), getString(R.string.action_view_more));
            HashMap<String, Object> properties = new HashMap<>();
            properties.put(getString(R.string.tag_analytics_macro_source_screen), screenName);
            plobalFunctions.trackEvent(properties, jsonObjectReq);

            Bundle bundle2 = new Bundle();
            bundle2.putString("source", screenName);
            plobalFunctions.logEvent("view_more", bundle2);
        } catch (Exception e) {
            ErrorReportTask getErrorTasks = new ErrorReportTask(fragmentActivity, e, AppConfig2.appId,
                    AppConfig2.appSecret, getClass().getSimpleName());
            getErrorTasks.execute();
        }
    }

    /**
     * Sends the track-order event with order name, price and source screen, then the "track_order"
     * event with currency. Currency.getInstance throws for an unknown currency code; that
     * exception is caught here and reported after the first event has already gone out.
     */
    private void sendTrackOrderAnalytics(Customer.Order orderItem) {
        try {

            JSONObject jsonObjectReq = new JSONObject();
            jsonObjectReq.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_my_profile));
            jsonObjectReq.put(getString(R.string.tag_analytics_action), getString(R.string.action_track_order));
            HashMap<String, Object> properties = new HashMap<>();
            properties.put(getString(R.string.tag_analytics_macro_order_id), String.valueOf(orderItem.name));
            properties.put(getString(R.string.tag_analytics_macro_cart_amount), String.valueOf(orderItem.price));
            properties.put(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_my_profile));
            plobalFunctions.trackEvent(properties, jsonObjectReq);

            Bundle bundle2 = new Bundle();
            bundle2.putString("order_id", String.valueOf(orderItem.name));
            bundle2.putString("source", getString(R.string.tag_source_screen_my_profile));
            bundle2.putString("value", String.valueOf(orderItem.price));
            bundle2.putString("currency", String.valueOf(Currency.getInstance(AppConfig.shopDetails.getCurrency())));
            plobalFunctions.logEvent("track_order", bundle2);
        } catch (Exception e) {
            ErrorReportTask getErrorTasks = new ErrorReportTask(fragmentActivity, e, AppConfig2.appId,
                    AppConfig2.appSecret, getClass().getSimpleName());
            getErrorTasks.execute();
        }
    }

    /**
     * Handles three request codes. 201 comes back from login and 202 from registration; both
     * reload the screen when their extra equals 10. 301 comes back from an in-app integration
     * container and only rebuilds the integration panels.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {

        try {
            CrashReporter.logMessage(TAG + "onActivityResult-requestCode-" + requestCode);
            switch (requestCode) {
                case 201:
                    // A login activity closed without a result intent changes nothing.
                    if (intent == null) return;
                    int result = intent.getIntExtra("login", 0);
                    if (result == 10) {
                        relative_myprofile_login.setVisibility(View.GONE);
                        sendAPICalls();
                    }
                    // The edit-profile step runs only when the login screen reported a
                    // phone-number login and the customer still has no name on file. It then opens
                    // the edit-profile container so a name can be entered.
                    if (!intent.hasExtra("phone_number")) return;
                    if (intent.getBooleanExtra("phone_number", false)) {
                        try {
                            if (!ProductUtils.INSTANCE.hasCustomerName(fragmentActivity)) {
                                JSONObject featureJson = new JSONObject();
                                featureJson.put("feature_name", getString(R.string.edit_profile));
                                featureJson.put("container_id", "edit_profile_info");
                                Intent edit_profile_intent = new Intent(fragmentActivity, MainActivityContainer.class);
                                edit_profile_intent.putExtra("feature_details", featureJson.toString());
                                startActivity(edit_profile_intent);
                                fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        } catch (Exception e) {
                        }
                    }
                    break;
                case 202:
                    if (intent != null) {
                        int registerResult = intent.getIntExtra("register", 0);
                        if (registerResult == 10) {
                            relative_myprofile_login.setVisibility(View.GONE);
                            sendAPICalls();
                        }
                    }
                    break;
                case 301:
                    initTopIntegrations();
                    break;

            }
        } catch (Exception e) {
            ErrorReportTask getErrorTasks = new ErrorReportTask(fragmentActivity, e, AppConfig2.appId,
                    AppConfig2.appSecret, getClass().getSimpleName());
            getErrorTasks.execute();
        }
    }

    /**
     * Preview-app logout: on OK it clears the encrypted preferences, sends message 24 and then
     * message 23 with the source screen, and restarts at PreviewMainActivity. ResponseHandler has
     * no case for 24. The dialog can be dismissed only when isCancelable is true.
     */
    private void previewLogout(String message, boolean isCancelable) {
        isDialogShow = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(fragmentActivity);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                new EncryptedPrefs(fragmentActivity, fragmentActivity.getPackageName()).clear2();
                isDialogShow = false;
                sendRequest(24, null);
                Bundle bundle = new Bundle();
                bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_value_my_profile));
                sendRequest(23, bundle);
                Intent intent = new Intent(fragmentActivity, PreviewMainActivity.class);
                fragmentActivity.finish();
                fragmentActivity.startActivity(intent);
                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                dialog.dismiss();
            }
        });
        if (isCancelable) {
            builder.setCancelable(true);
            builder.setNegativeButton(getResources().getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    isDialogShow = false;
                    dialog.dismiss();
                }
            });
        }
        AlertDialog alert = builder.create();
        alert.show();
    }


    /**
     * Shows the logout dialog; the same dialog is used for session expiry with isCancelable false.
     * On OK it sends message 23, whose reply resets the screen in _handleLogoutOperation. When the
     * app's first feature is the login screen and this is not a preview app, it also restarts from
     * SplashActivity.
     */
    private void logout(String message, boolean isCancelable) {
        isDialogShow = true;
        AlertDialog.Builder builder = new AlertDialog.Builder(fragmentActivity);
        builder.setMessage(message);
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                // The dialog can outlive the fragment. Returning here avoids getString and
                // activity calls on a detached fragment.
                if (!isAdded()) {
                    return;
                }
                isDialogShow = false;
                CrashReporter.logMessage("ProPg-logout-setOnClickListener");
                Bundle bundle = new Bundle();
                bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_value_my_profile));
                sendRequest(23, bundle);
                dialog.dismiss();
                // The size check keeps get(0) from throwing when the feature list is empty.
                if (AppConfig.featureList.size() > 0 && AppConfig.featureList.get(0).getId().equals("loginscreen") && !AppConfig.shopDetails.is_preview_app()) {
                    fragmentActivity.finish();
                    Intent intent = new Intent(fragmentActivity, SplashActivity.class);
                    startActivity(intent);
                }
            }
        });

        if (isCancelable) {
            builder.setCancelable(true);
            builder.setNegativeButton(getResources().getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    isDialogShow = false;
                    dialog.dismiss();
                }
            });
        }
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Reply to message 23. It broadcasts user_update_broadcast before reading the status, so
     * listeners hear about it even when the logout failed. On success a missing login flag counts
     * as logged out; in that case the login prompt comes back, orders and details are cleared, and
     * the integration panels are rebuilt.
     */
    private void _handleLogoutOperation(Message message) {
        try {
            Intent logout_user_intent = new Intent("user_update_broadcast");
            fragmentActivity.sendBroadcast(logout_user_intent);
            Bundle bundle = message.getData();
            boolean status = bundle.getBoolean("REQUEST_STATUS");
            layout_customer_progress_bar.setVisibility(View.GONE);
            if (status) {
                boolean loginStatus = false;
                fragmentCommunication.notifyDataChanged();
                if (bundle.containsKey(getString(R.string.is_user_loged_in))) {
                    loginStatus = bundle.getBoolean(getString(R.string.is_user_loged_in));
                    isUserLoggedIn = loginStatus;
                }
                if (!loginStatus) {
                    isUserLoggedIn = false;
                    relative_myprofile_login.setVisibility(View.VISIBLE);
                    linearLayout_order_list.removeAllViews();
                    relative_other_details.setVisibility(View.GONE);
                    relative_layout_userinfo.setVisibility(View.GONE);
                    initTopIntegrations();
                } else
                    relative_myprofile_login.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            if (isAdded()) {
                ErrorReportTask getErrorTasks = new ErrorReportTask(fragmentActivity, e, AppConfig2.appId,
                        AppConfig2.appSecret, getClass().getSimpleName());
                getErrorTasks.execute();
            }
        }
    }


    /**
     * Full reload: with a network it shows progress for customer and address, then sends message 8
     * (login status) and message 10 (wishlist list), and rebuilds the integration panels if any
     * are configured. Without a network the whole scroll view is replaced by the error screen and
     * no requests go out.
     */
    public void sendAPICalls() {
        if (checkNetworkStatus.isConnected()) {
            scroll_view.setVisibility(View.VISIBLE);
            error_screen_view.setVisibility(View.GONE);
            Bundle bIsUserlogged = new Bundle();
            layout_customer_progress_bar.setVisibility(View.VISIBLE);
            relative_myorder_cell.setVisibility(View.GONE);
            relative_address_cell.setVisibility(View.GONE);
            layout_address_progress_bar.setVisibility(View.VISIBLE);
            empty_address_RelativeLayout.setVisibility(View.GONE);
            bIsUserlogged.putString("TAG", getString(R.string.is_user_loged_in));
            sendRequest(8, bIsUserlogged);

            Bundle bundle_wishlist = new Bundle();
            layout_favorite_progress_bar.setVisibility(View.VISIBLE);
            layout_favorite_item.setVisibility(View.GONE);
            empty_fav_RelativeLayout.setVisibility(View.GONE);
            empty_address_RelativeLayout.setVisibility(View.GONE);
            bundle_wishlist.putString("TAG", getString(R.string.list));
            // On the first call mWishListItems may still be null. populateFavoriteData fills it
            // from AppDataHandler when the reply arrives.
            bundle_wishlist.putParcelableArrayList(getString(R.string.wish_list), mWishListItems);
            sendRequest(10, bundle_wishlist);


            if (integrationsModelArrayList != null && integrationsModelArrayList.size() > 0) {
                try {

                    profile_top_integrations.setVisibility(View.VISIBLE);
                    initTopIntegrations();
                } catch (Exception e) {
                    e.getMessage();
                }
            } else {
                profile_top_integrations.setVisibility(View.GONE);
            }
        } else {
            scroll_view.setVisibility(View.GONE);
            error_screen_view.setVisibility(View.VISIBLE);
            error_screen_texTextView.setText(getString(R.string.internet_unavailble));
        }
    }

    /**
     * Runs after onCreateView, so the views exist. Address and wishlist are refreshed on every
     * resume. Orders are fetched here only once a login reply has set isUserLoggedIn; on the first
     * resume they come from _handleLoginResponse instead.
     */
    @Override
    public void onResume() {
        CrashReporter.logMessage(TAG + "onResume");
        sendUpdateAddressRequest();
        if (isUserLoggedIn) {
            callOrderHistory();
        }
        super.onResume();
    }


    /**
     * Sends message 49 (customer details, which carry the address) and message 10 (wishlist list).
     * Each section's empty and error states are hidden and its progress bar shown until its reply
     * lands.
     */
    public void sendUpdateAddressRequest() {
        CrashReporter.logMessage(TAG + "sendUpdateAddressRequest");
        Bundle bundle_userAddress = new Bundle();
        layout_address_error.setVisibility(View.GONE);
        layout_address_progress_bar.setVisibility(View.VISIBLE);
        relative_address_cell.setVisibility(View.GONE);
        empty_address_RelativeLayout.setVisibility(View.GONE);
        bundle_userAddress.putString("TAG", getString(R.string.customer_details));
        sendRequest(49, bundle_userAddress);

        Bundle bundle_wishlist = new Bundle();
        layout_favorite_progress_bar.setVisibility(View.VISIBLE);
        layout_favorite_item.setVisibility(View.GONE);
        empty_fav_RelativeLayout.setVisibility(View.GONE);
        empty_address_RelativeLayout.setVisibility(View.GONE);
        bundle_wishlist.putString("TAG", getString(R.string.list));
        bundle_wishlist.putParcelableArrayList(getString(R.string.wish_list), mWishListItems);
        sendRequest(10, bundle_wishlist);
    }


    /**
     * Reply to message 49. The address spinner is hidden before the isAdded check. On success it
     * parses the customer JSON with Gson and fills name, email and address. On failure an
     * access-denied message triggers the session-expired logout; any other non-empty message shows
     * the address error; an empty message leaves the section blank.
     */
    private void _handleCustomerDetailsResponse(Message msg) {
        layout_address_progress_bar.setVisibility(View.GONE);
        Bundle bundle = msg.getData();
        boolean status = bundle.getBoolean("REQUEST_STATUS");
        if (!isAdded()) {
            return;
        }
        if (status) {
            if (bundle.containsKey("TAG")) {
                relative_layout_userinfo.setVisibility(View.VISIBLE);
                Gson gson = new Gson();
                String customerResponse = bundle.getString(getString(R.string.customer_details));
                if (customerResponse != null) {
                    layout_customer_progress_bar.setVisibility(View.GONE);
                    customerModel = gson.fromJson(customerResponse, Customer.class);
                    // Name rules: first "Ana" and last "Ruiz" give "Ana Ruiz", only last gives
                    // "Ruiz", only first gives "Ana". When both are empty the previous text stays.
                    if (!TextUtils.isEmpty(customerModel.firstName)) {
                        textview_user_name.setText(customerModel.firstName);
                    }
                    if (!TextUtils.isEmpty(customerModel.lastName)) {
                        if (!TextUtils.isEmpty(customerModel.firstName)) {
                            textview_user_name.setText(customerModel.firstName + " " + customerModel.lastName);
                        } else {
                            textview_user_name.setText(customerModel.lastName);
                        }
                    }
                    if (!TextUtils.isEmpty(customerModel.email)) {
                        String email = customerModel.email;
                        if (email.contains(AppConfig.shopDetails.getMyshopify_domain())) {
                            email = email.replace(AppConfig.shopDetails.getMyshopify_domain(), "");
                            email = email.replace("@", "");
                        }
                        textview_user_email.setText(email);
                    } else {
                        textview_user_email.setVisibility(View.GONE);
                    }
                    // With no default address the empty-address prompt with its add button is
                    // shown.
                    if (customerModel.defaultMailingAddress != null) {
                        linear_address_heading.setVisibility(View.VISIBLE);
                        populateMyAddressData(customerModel.defaultMailingAddress);
                    } else {
                        layout_address_error.setVisibility(View.GONE);
                        relative_address_cell.setVisibility(View.GONE);
                        empty_address_RelativeLayout.setVisibility(View.VISIBLE);
                    }
                    // Integration panels are rebuilt so their request carries the freshly loaded
                    // customer fields.
                    initTopIntegrations();
                }
            }

        } else {
            String errMsg = bundle.getString(getString(R.string.message));
            layout_address_error.setVisibility(View.GONE);
            if (!TextUtils.isEmpty(errMsg)) {
                if (errMsg.equalsIgnoreCase(getString(R.string.tag_access_denied))) {
                    if (!isDialogShow)
                        logout(getString(R.string.session_expire), false);
                } else {
                    showFavErrorView(getString(R.string.address));
                }
            }
        }
    }

    /**
     * Reply to message 48. On success it shows the serialized order list when present. On failure
     * access-denied leads to the session-expired logout, while any other message, including an
     * empty one, shows the order error view with a retry button.
     */
    private void _handleMyOrderResponse(Message msg) {
        try {
            layout_order_progress_bar.setVisibility(View.GONE);
            Bundle bundle = msg.getData();
            boolean status = bundle.getBoolean("REQUEST_STATUS");
            if (!isAdded()) {
                return;
            }
            if (status) {
                if (bundle.containsKey("TAG")) {
                    ArrayList<Customer.Order> orderArrayList = (ArrayList<Customer.Order>) bundle.getSerializable(getResources().getString(R.string.order_history));
                    if (orderArrayList != null)
                        populateOrderHistory(orderArrayList);
                }

            } else {
                String errMsg = bundle.getString(getString(R.string.message));
                if (!TextUtils.isEmpty(errMsg)) {
                    if (errMsg.equalsIgnoreCase(getString(R.string.tag_access_denied))) {
                        if (!isDialogShow)
                            logout(getString(R.string.session_expire), false);
                    } else {
                        showFavErrorView(getString(R.string.order_details));
                    }
                } else {
                    showFavErrorView(getString(R.string.order_details));
                }
            }
        } catch (Exception e) {
            if (isAdded()) {
                ErrorReportTask getErrorTasks = new ErrorReportTask(getActivity(), e, AppConfig2.appId,
                        AppConfig2.appSecret, getClass().getSimpleName());
                getErrorTasks.execute();
            }
        }
    }

    /**
     * Shows only the first order in the list: header, date, total, payment and fulfilment status,
     * and one inflated row for each line item. An empty list shows the empty-orders prompt. Any
     * exception, such as a null processedAt date, is reported and can leave the section half
     * filled.
     */
    private void populateOrderHistory(ArrayList<Customer.Order> orderArrayList) {
        try {
            Customer.Order orderItem;
            if (orderArrayList.size() > 0) {
                relative_myorder_cell.setVisibility(View.VISIBLE);
                empty_myorder_RelativeLayout.setVisibility(View.GONE);

                orderItem = orderArrayList.get(0);
                this.orderItem = orderItem;
                // The header uses the order's name, formatted into the order-number string, and is
                // set only when orderNumber is positive.
                if (orderItem.orderNumber > 0) {
                    textview_orderId.setText(String.format(getString(R.string.myorders_tab_order_no), orderItem.name));
                }
                Date d = orderItem.processedAt;

                // Two-digit day, full month name, four-digit year, in the device's default locale.
                String dateFormat = "dd-MMMM-yyyy";
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
                String date = simpleDateFormat.format(d);
                textview_order_date.setText(getString(R.string.ordered_on) + " " + date);

                List<LineItem> lineItems = orderItem.lineItems;
                linearLayout_order_list.removeAllViews();
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                // BigDecimal.compareTo ignores scale, so 0 and 0.00 both count as zero and leave
                // the total text unchanged.
                if (orderItem.price.compareTo(new BigDecimal(0.0)) != 0) {
                    textview_order_total.setText(getString(R.string.order_total) + " " + plobalFunctions.formatCurrency(String.valueOf(orderItem.price)));
                }
                if (plobalFunctions.isFinancialStatusVisible()) {
                    textView_financialStatus.setVisibility(View.VISIBLE);
                    if (orderItem.getFinancialStatus() != null) {
                        // The status is lower-cased, passed through formatStatus and wrapped in
                        // bold black HTML. Any underscores left afterwards become spaces.
                        String text = getString(R.string.payment_status) + " : <font color='#000000'><strong> " + plobalFunctions.formatStatus(orderItem.getFinancialStatus().toLowerCase()) + "</strong></font>";
                        text = text.replaceAll("_", " ");
                        textView_financialStatus.setText(Html.fromHtml(text));
                    }
                }
                if (plobalFunctions.isFulfillmentStatusVisible()) {
                    textView_fulfillmentStatus.setVisibility(View.VISIBLE);
                    if (orderItem.getFulfillmentStatus() != null) {
                        String text = getString(R.string.fulfillment_status) + " : <font color='#000000'><strong> " + plobalFunctions.formatStatus(orderItem.getFulfillmentStatus().toLowerCase()) + "</strong></font>";
                        text = text.replaceAll("_", " ");
                        textView_fulfillmentStatus.setText(Html.fromHtml(text));
                    }
                }
                // With no line items the list stays empty after removeAllViews above, and the item
                // count text is not updated.
                if (lineItems == null || lineItems.size() == 0) {
                } else {
                    for (int i = 0; i < lineItems.size(); i++) {
                        textview_order_item.setText(getString(R.string.item) + " " + lineItems.size());

                        View view = inflater.inflate(R.layout.order_item, null);

                        ImageView imageView_product = (ImageView) view.findViewById(R.id.imageView_product);
                        TextView textview_product_name = (TextView) view.findViewById(R.id.textview_product_name);
                        TextView textview_product_variant = (TextView) view.findViewById(R.id.textview_product_variant);
                        TextView textview_quantity = (TextView) view.findViewById(R.id.textview_quantity);
                        TextView textView_product_price = (TextView) view.findViewById(R.id.textView_product_price);
                        View view_order_item = view.findViewById(R.id.view_order_item);

                        textview_product_name.setText(lineItems.get(i).title);
                        if (!TextUtils.isEmpty(lineItems.get(i).variantTitle)) {
                            textview_product_variant.setVisibility(View.VISIBLE);
                            textview_product_variant.setText(lineItems.get(i).variantTitle);
                        } else {
                            textview_product_variant.setVisibility(View.GONE);
                        }
                        textview_quantity.setText(String.format(getString(R.string.msg_quantity), String.valueOf(lineItems.get(i).quantity)));
                        if (lineItems.get(i).price.compareTo(new BigDecimal(0.0)) != 0) {
                            textView_product_price.setText(plobalFunctions.formatCurrency(String.valueOf(lineItems.get(i).price)));
                        }
                        // Every row except the last shows its divider. With three items, rows 0
                        // and 1 get one and row 2 does not.
                        if (i != lineItems.size() - 1) {
                            view_order_item.setVisibility(View.VISIBLE);
                        }
                        linearLayout_order_list.addView(view);
                    }

                }
            } else {
                empty_myorder_RelativeLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            ErrorReportTask getErrorTasks = new ErrorReportTask(fragmentActivity, e, AppConfig2.appId,
                    AppConfig2.appSecret, getClass().getSimpleName());
            getErrorTasks.execute();
        }
    }

    /**
     * Reply to message 8. It broadcasts user_update_broadcast, then acts only when the reply's TAG
     * matches the login-status tag. Logged in: it fills name and email from the customer JSON
     * cached in shared preferences, then requests order history (48) and customer details (49).
     * Logged out: it shows the login prompt and hides the account sections.
     */
    private void _handleLoginResponse(Message msg) {
        try {
            Bundle bundle = msg.getData();
            bundle.getBoolean("REQUEST_STATUS");
            Intent logout_user_intent = new Intent("user_update_broadcast");
            fragmentActivity.sendBroadcast(logout_user_intent);
            if (bundle.containsKey("TAG")) {
                if (bundle.getString("TAG").equalsIgnoreCase(getString(R.string.is_user_loged_in))) {
                    isUserLoggedIn = bundle.getBoolean(getString(R.string.is_user_loged_in));
                    if (isUserLoggedIn) {
                        layout_customer_progress_bar.setVisibility(View.GONE);
                        relative_myprofile_login.setVisibility(View.GONE);
                        relative_other_details.setVisibility(View.VISIBLE);
                        Utility.getInstance(getContext());
                        Gson gson = new Gson();
                        // The cached copy lets name and email appear before message 49 returns the
                        // fresh customer record. An empty cache skips straight to the requests.
                        String customerResponse = getActivity().getSharedPreferences("user_new_basic_details", Context.MODE_PRIVATE).getString("CUSTOMERNEWOBJECT", "");
                        if (!TextUtils.isEmpty(customerResponse)) {

                            Customer customer = gson.fromJson(customerResponse, Customer.class);
                            if (!TextUtils.isEmpty(customer.firstName)) {
                                textview_user_name.setText(customer.firstName);
                            }
                            if (!TextUtils.isEmpty(customer.lastName)) {
                                if (!TextUtils.isEmpty(customer.firstName)) {
                                    textview_user_name.setText(customer.firstName + " " + customer.lastName);
                                } else {
                                    textview_user_name.setText(customer.lastName);
                                }
                            }
                            if (!TextUtils.isEmpty(customer.email)) {
                                String email = customer.email;
                                if (email.contains(AppConfig.shopDetails.getMyshopify_domain())) {
                                    email = email.replace(AppConfig.shopDetails.getMyshopify_domain(), "");
                                    email = email.replace("@", "");
                                }
                                textview_user_email.setText(email);
                            } else {
                                textview_user_email.setVisibility(View.GONE);
                            }
                        }

                        callOrderHistory();
                        Bundle bundle_userAddress = new Bundle();
                        bundle_userAddress.putString("TAG", getString(R.string.customer_details));
                        empty_address_RelativeLayout.setVisibility(View.GONE);
                        sendRequest(49, bundle_userAddress);

                    } else {
                        layout_customer_progress_bar.setVisibility(View.GONE);
                        relative_myprofile_login.setVisibility(View.VISIBLE);
                        relative_other_details.setVisibility(View.GONE);
                        relative_layout_userinfo.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            // Order history is still requested after an exception here, so the orders section does
            // not stay on its spinner.
            callOrderHistory();
            ErrorReportTask getErrorTasks = new ErrorReportTask(fragmentActivity, e, AppConfig2.appId,
                    AppConfig2.appSecret, getClass().getSimpleName());
            getErrorTasks.execute();
        }
    }

    /**
     * Fills the address card and hides each line whose field is empty. Name follows the same
     * first/last rules as the profile name. Address2 is appended after a comma. The pincode
     * follows the city with a space, so "Springfield" and "12345" give "Springfield 12345", but
     * only when the city is present.
     */
    private void populateMyAddressData(AddressModel addressModel) {
        relative_address_cell.setVisibility(View.VISIBLE);
        layout_address_error.setVisibility(View.GONE);
        if (!TextUtils.isEmpty(addressModel.getFirst_name())) {
            textview_name.setText(addressModel.getFirst_name());
        }
        if (!TextUtils.isEmpty(addressModel.getLast_name())) {
            if (!TextUtils.isEmpty(addressModel.getFirst_name())) {
                textview_name.setText(addressModel.getFirst_name() + " " + addressModel.getLast_name());
            } else {
                textview_name.setText(addressModel.getLast_name());
            }
        }
        if (TextUtils.isEmpty(addressModel.getFirst_name()) && TextUtils.isEmpty(addressModel.getLast_name())) {
            textview_name.setVisibility(View.GONE);
        } else textview_name.setVisibility(View.VISIBLE);

        if (!TextUtils.isEmpty(addressModel.getAddress1())) {
            String address = addressModel.getAddress1();
            textview_address.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(addressModel.getAddress2())) {
                address = address + ", " + addressModel.getAddress2();
            }
            textview_address.setText(address);
        } else {
            textview_address.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(addressModel.getCity())) {
            textview_city.setVisibility(View.VISIBLE);
            textview_city.setText(addressModel.getCity());
            if (!TextUtils.isEmpty(addressModel.getPincode()))
                textview_city.setText(addressModel.getCity() + " " + addressModel.getPincode());

        } else {
            textview_city.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(addressModel.getCompany())) {
            textview_company.setVisibility(View.VISIBLE);
            textview_company.setText(addressModel.getCompany());
        } else {
            textview_company.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(addressModel.getState())) {
            textview_state.setVisibility(View.VISIBLE);
            textview_state.setText(addressModel.getState());
        } else {
            textview_state.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(addressModel.getCountry())) {
            textview_country.setVisibility(View.VISIBLE);
            textview_country.setText(addressModel.getCountry());
        } else {
            textview_country.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(addressModel.getMobile())) {
            textview_mobile.setVisibility(View.VISIBLE);
            textview_mobile.setText(getString(R.string.mobile_collon) + "  " + addressModel.getMobile());
        } else {
            textview_mobile.setVisibility(View.GONE);
        }
    }

    /**
     * Reply to message 9. It unpacks the Bundle and hands it to the public overload, reporting any
     * exception.
     */
    private void _handleAddToCartResponse(Message msg) {
        try {
            Bundle bundle = msg.getData();
            _handleAddToCartResponse(bundle);
        } catch (Exception e) {
            ErrorReportTask getErrorTasks = new ErrorReportTask(fragmentActivity, e, AppConfig2.appId,
                    AppConfig2.appSecret, getClass().getSimpleName());
            getErrorTasks.execute();
        }
    }

    /**
     * On success with TAG add, the favourite at index 0 is removed without a toast or remove
     * analytics. Then the host's wait dialog runs and the cart is pushed to the server when sync
     * is on. A message under the add key is shown as a toast. The favourite card is redrawn
     * whether or not the add succeeded.
     */
    public void _handleAddToCartResponse(Bundle bundle) {
        try {
            fragmentCommunication.notifyDataChanged();
            boolean status = bundle.getBoolean("REQUEST_STATUS");
            if (status) {
                if (bundle.getString("TAG").equalsIgnoreCase(getString(R.string.add))) {
                    removeItem(0, true, true);//here we remove item from wishlist
                }
                ((BaseActivity) getActivity()).showWaitDialogAndRun();
                updateMetafields();
            }
            if (bundle.containsKey(getString(R.string.add))) {
                myToast(bundle.getString(getString(R.string.add)));
            }
            populateFavoriteData();
        } catch (Exception e) {
            ErrorReportTask getErrorTasks = new ErrorReportTask(fragmentActivity, e, AppConfig2.appId,
                    AppConfig2.appSecret, getClass().getSimpleName());
            getErrorTasks.execute();
        }
    }

    /**
     * Does nothing unless cart sync is enabled. Otherwise a non-cancelable progress dialog blocks
     * the screen until the push finishes or fails.
     */
    private void updateMetafields() {
        if (AppConfig.Keys.isCartSyncEnabled) {
            ProgressDialog progressDialog = new ProgressDialog(fragmentActivity);
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getString(R.string.please_wait));
            progressDialog.show();
            CartSyncHandler.INSTANCE.pushLocalCartToServer(fragmentActivity, new TaskListener() {
                @Override
                public void onTaskCompleted(Object data) {
                    progressDialog.dismiss();
                }

                @Override
                public void onTaskFailed(Object data) {
                    progressDialog.dismiss();
                }
            });
        }
    }


    /**
     * Hides the wishlist recycler view.
     */
    private void displayEmptyCartMessage() {
        wishListRecyclerView.setVisibility(View.GONE);
    }

    /**
     * Reply to message 10, used both for list refreshes and for removals sent by removeItem. On
     * success the show-out-of-stock flag is refreshed, default true, before the card is redrawn.
     * On failure the favourites error view is shown.
     */
    private void _handleWishListResponse(Message msg) {
        try {
            Bundle bundle = msg.getData();
            if (!isAdded()) {
                return;
            }
            boolean status = bundle.getBoolean("REQUEST_STATUS");
            if (status) {
                showOutOfStockProducts = bundle.getBoolean(getString(R.string.json_key_show_out_of_stock_products), true);
                populateFavoriteData();
            } else {
                showFavErrorView(getString(R.string.favorite));
            }
        } catch (Exception e) {
            ErrorReportTask getErrorTasks = new ErrorReportTask(fragmentActivity, e, AppConfig2.appId,
                    AppConfig2.appSecret, getClass().getSimpleName());
            getErrorTasks.execute();
        }
    }


    /**
     * Shows the error view for one section, chosen by its label: favourites, order details or
     * address. Each branch inflates a fresh error layout with a retry icon and appends it to that
     * section's error container. Retry resends that section's request when online, or shows a
     * no-internet toast.
     */
    private void showFavErrorView(String screen) {
        CrashReporter.logMessage(TAG + "showFavErrorView");
        if (screen.equalsIgnoreCase(getString(R.string.favorite))) {
            layout_favorite_error.setVisibility(View.VISIBLE);
            empty_fav_RelativeLayout.setVisibility(View.GONE);
            layout_favorite_progress_bar.setVisibility(View.GONE);
            LayoutInflater inflater = (LayoutInflater) fragmentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View inflate_view = inflater.inflate(R.layout.error_screen_myprofile, null);
            ImageView retry_imageview = (ImageView) inflate_view.findViewById(R.id.retry_imageview);
            retry_imageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkNetworkStatus.isConnected()) {
                        Bundle bundle = new Bundle();
                        layout_favorite_error.setVisibility(View.GONE);
                        layout_favorite_progress_bar.setVisibility(View.VISIBLE);
                        bundle.putString("TAG", getString(R.string.list));
                        bundle.putParcelableArrayList(getString(R.string.wish_list), mWishListItems);
                        sendRequest(10, bundle);
                    } else {
                        myToast(getString(R.string.internet_unavailble));
                    }
                }
            });
            layout_favorite_error.addView(inflate_view);
        }
        if (screen.equalsIgnoreCase(getString(R.string.order_details))) {
            relative_order_error.setVisibility(View.VISIBLE);
            empty_myorder_RelativeLayout.setVisibility(View.GONE);
            relative_myorder_cell.setVisibility(View.GONE);
            layout_order_progress_bar.setVisibility(View.GONE);
            LayoutInflater inflater = (LayoutInflater) fragmentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View inflate_view = inflater.inflate(R.layout.error_screen_myprofile, null);
            ImageView retry_imageview = (ImageView) inflate_view.findViewById(R.id.retry_imageview);
            retry_imageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkNetworkStatus.isConnected()) {
                        callOrderHistory();
                    } else {
                        myToast(getString(R.string.internet_unavailble));
                    }
                }
            });
            relative_order_error.addView(inflate_view);
        }
        if (screen.equalsIgnoreCase(getString(R.string.address))) {
            layout_address_error.setVisibility(View.VISIBLE);
            layout_address_progress_bar.setVisibility(View.GONE);
            relative_address_cell.setVisibility(View.GONE);
            empty_address_RelativeLayout.setVisibility(View.GONE);
            LayoutInflater inflater = (LayoutInflater) fragmentActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View inflate_view = inflater.inflate(R.layout.error_screen_myprofile, null);
            ImageView retry_imageview = (ImageView) inflate_view.findViewById(R.id.retry_imageview);
            retry_imageview.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (checkNetworkStatus.isConnected()) {
                        Bundle args = new Bundle();
                        empty_address_RelativeLayout.setVisibility(View.GONE);
                        layout_address_error.setVisibility(View.GONE);
                        layout_address_progress_bar.setVisibility(View.VISIBLE);
                        relative_address_cell.setVisibility(View.GONE);
                        Bundle bundle_userAddress = new Bundle();
                        bundle_userAddress.putString("TAG", getString(R.string.customer_details));
                        sendRequest(49, bundle_userAddress);
                    } else {
                        myToast(getString(R.string.internet_unavailble));
                    }
                }
            });
            layout_address_error.addView(inflate_view);
        }
    }

    /**
     * Sends message 48. It hides any previous order error and the order card, and shows the order
     * spinner until _handleMyOrderResponse runs.
     */
    private void callOrderHistory() {
        relative_order_error.setVisibility(View.GONE);
        Bundle bundle_order = new Bundle();
        layout_order_progress_bar.setVisibility(View.VISIBLE);
        relative_myorder_cell.setVisibility(View.GONE);
        bundle_order.putString("TAG", getString(R.string.order_list));
        sendRequest(48, bundle_order);
    }

    /**
     * Redraws the single favourite card from the first stored wishlist item: image, title, prices,
     * discount, add-to-cart state and click handlers. An empty or missing wishlist shows the
     * empty-favourites prompt instead.
     */
    private void populateFavoriteData() {
        mWishListItems = appDataHandler.getWishList();
        layout_favorite_progress_bar.setVisibility(View.GONE);
        layout_favorite_item.setVisibility(View.GONE);
        if (mWishListItems != null && mWishListItems.size() > 0) {
            layout_favorite_item.setVisibility(View.VISIBLE);
            layout_favorite_error.setVisibility(View.GONE);
            empty_fav_RelativeLayout.setVisibility(View.GONE);
            ProductModel product = mWishListItems.get(0).getProduct();
            boolean isProductAvailable_onStore = mWishListItems.get(0).isAvailable_onStore();
            if (product.getImageInfoList() != null && product.getImageInfoList().size() > 0) {
                ImageInfo imageInfo = product.getImageInfoList().get(0);
                if (imageInfo != null) {
                    String url = imageInfo.getSrc();
                    if (!TextUtils.isEmpty(url)) {

                        // Image size defaults to the favourite dimensions. "square" uses the
                        // list-item width for both sides. "vertical" uses height = width × 1.5, so
                        // a width of 200 gives 300. Any other type keeps the defaults on a white
                        // background.
                        int width = (int) getResources().getDimension(R.dimen.fav_item_width);
                        int height = (int) getResources().getDimension(R.dimen.product_listitem_height);
                        if (AppConfig.shopDetails.getImageConfigModel() != null) {
                            ImageConfigModel imageConfigModel = AppConfig.shopDetails.getImageConfigModel();
                            if (imageConfigModel != null) {
                                switch (imageConfigModel.getImage_view_type()) {
                                    case "square":
                                        width = (int) fragmentActivity.getResources().getDimension(R.dimen.product_listitem_width);
                                        height = width;
                                        break;
                                    case "vertical":
                                        width = (int) fragmentActivity.getResources().getDimension(R.dimen.product_listitem_width);
                                        height = (int) (width * 1.5);
                                        break;
                                    default:
                                        imgView_product_image.setBackgroundColor(Color.WHITE);
                                        break;
                                }
                                imgView_product_image.getLayoutParams().width = width;
                                imgView_product_image.getLayoutParams().height = height;
                            } else {
                                imgView_product_image.setBackgroundColor(Color.WHITE);
                            }
                        }
                        ProductUtils.INSTANCE.loadImage(requireContext(), imgView_product_image, url);
                        product_grid_item_image_progressBar.setVisibility(View.GONE);
                    } else {
                        product_grid_item_image_progressBar.setVisibility(View.GONE);
                        imgView_product_image.setImageResource(R.drawable.icon_product_no_image);
                    }
                } else {
                    product_grid_item_image_progressBar.setVisibility(View.GONE);
                    imgView_product_image.setImageResource(R.drawable.icon_product_no_image);
                }
            } else {

                product_grid_item_image_progressBar.setVisibility(View.GONE);
                imgView_product_image.setImageResource(R.drawable.icon_product_no_image);
            }
            if (!TextUtils.isEmpty(product.getTitle())) {

                txtView_product_name.setText(Html.fromHtml(product.getTitle()));
            } else txtView_product_name.setText("");

            plobalFunctions.applyProductStyle(product, txtView_product_name, null, null);
            if (product.getVariantList() != null && product.getVariantList().size() > 0) {
                // With out-of-stock products hidden, the first variant that is not
                // quantity-checked or has at least one unit is shown. For example, [checked, 0
                // left] and [checked, 3 left] gives index 1. If none qualifies, index 0 stays.
                int variantIndex = 0;
                try {
                    if (!showOutOfStockProducts) {
                        for (int index = 0; index < product.getVariantList().size(); index++) {
                            Variant variant = product.getVariantList().get(index);
                            if (variant.isQuantityCheck() && variant.getQuantity() < 1) {
                            } else {
                                variantIndex = index;
                                break;
                            }
                        }
                    }
                } catch (Exception e) {
                }
                Variant defaultVarient = product.getVariantList().get(variantIndex);
                float mrp = defaultVarient.getOriginal_price();
                float sale_price = defaultVarient.getPrice();
                if (show_product_price)
                    txt_price_discounted.setText(plobalFunctions.formatPrice(String.valueOf(sale_price), "product.price"));
                else
                    txt_price_discounted.setVisibility(View.GONE);

                float orig_percentage = defaultVarient.getTotal_discount();
                // The compare-at price shows only when allowed and above zero. A zero discount
                // hides it again just below.
                if (show_product_original_price && mrp > 0) {
                    txt_price_mrp.setVisibility(View.VISIBLE);
                    txt_price_mrp.setText(plobalFunctions.formatPrice(String.valueOf(mrp), "product.compare_at_price"));
                } else
                    txt_price_mrp.setVisibility(View.GONE);
                if (orig_percentage > 0) {
                    if (show_product_percentage) {
                        String text = plobalFunctions.formatPercentage(String.valueOf(orig_percentage));
                        txt_discount_percent.setVisibility(View.VISIBLE);
                        txt_discount_percent.setText(String.format(getString(R.string.msg_percentage_off), text));
                    }
                } else {
                    txt_price_mrp.setVisibility(View.GONE);
                    txt_discount_percent.setVisibility(View.GONE);
                }
                // Button states: not sold on this store gives a disabled "not available" label;
                // out of stock gives a disabled out-of-stock label; otherwise the account config
                // decides between an enabled add-to-cart button and no button.
                if (isProductAvailable_onStore) {
                    if (product.isOutOfStock()) {
                        //outOfStock
                        btn_add_to_cart.setVisibility(View.VISIBLE);
                        btn_add_to_cart.setText(R.string.outOfStock);
                        btn_add_to_cart.setEnabled(false);
                        btn_add_to_cart.setTextColor(getResources().getColor(R.color.tab_unselection_color));

                    } else if (showAddToCart) {
                        btn_add_to_cart.setVisibility(View.VISIBLE);
                        btn_add_to_cart.setText(R.string.addToCart);
                        btn_add_to_cart.setEnabled(true);
                        btn_add_to_cart.setTextColor(getResources().getColor(R.color.border_style_text_color));
                    } else {
                        btn_add_to_cart.setVisibility(View.GONE);
                    }
                } else {
                    btn_add_to_cart.setVisibility(View.VISIBLE);
                    btn_add_to_cart.setText(R.string.product_not_available_onstore);
                    btn_add_to_cart.setEnabled(false);
                    btn_add_to_cart.setTextColor(getResources().getColor(R.color.tab_unselection_color));
                }
                // Strike-through is added to whatever compare-at text is shown.
                txt_price_mrp.setPaintFlags(txt_price_mrp.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            imgView_remove_product.setOnClickListener(mRemoveItemClickListener);
            // A new add-to-cart listener is created on each redraw and replaces the button's
            // previous one.
            mAddToCartClickListener = new AddToCartClickListener();
            btn_add_to_cart.setOnClickListener(mAddToCartClickListener);
            layout_favorite_item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The button label doubles as state: while it reads "not available on store",
                    // tapping the card does not open product details.
                    if (!btn_add_to_cart.getText().toString().equalsIgnoreCase(getString(R.string.product_not_available_onstore))) {
                        CrashReporter.logMessage(TAG + "layout_favorite_item-setOnClickListener-id-" + product.getProduct_id());
                        Intent intent = new Intent(getContext(), ProductDetailsActivity.class);
                        intent.putExtra("TAG", (Parcelable) product);
                        intent.putExtra("ID", 0);
                        getContext().startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                }
            });
        } else {
            empty_fav_RelativeLayout.setVisibility(View.VISIBLE);
        }

    }

    public void selectFavouriteTab() {

    }


    /**
     * Adds the first favourite to the cart directly or through a variant chooser. The config and
     * the product's options decide which path is taken. Without a network it only shows a toast.
     */
    class AddToCartClickListener implements View.OnClickListener {
        final UserProfileFragment fragment = UserProfileFragment.this;

        @Override
        public void onClick(View v) {
            if (checkNetworkStatus.isConnected()) {
                ProductModel productModel = mWishListItems.get(0).getProduct();
                String optionViewType = "";
                if (productModel.getVariantList() != null && productModel.getVariantList().size() > 0) {
                    Variant mainVariant = productModel.getVariantList().get(0);
                    ArrayList<ProductOptions> productOptionArrayList = productModel.getOptionList();
                    ArrayList<ProductOptions> selected_options_list = mainVariant.getOptionList();
                    if (selected_options_list != null && productOptionArrayList != null && selected_options_list.size() > 0 && productOptionArrayList.size() > 0) {

                        // Builds a text such as "\nSize : M\nColor : Red" by pairing the product's
                        // option names with the first variant's option values by index. The loop
                        // runs over the variant's list, so the product's option list must be at
                        // least that long.
                        for (int l = 0; l < selected_options_list.size(); l++) {
                            optionViewType = optionViewType + "\n" + productOptionArrayList.get(l).getName() + " : " +
                                    selected_options_list.get(l).getName();
                        }
                    }
                }
                // Chooser decision: no display config or an unknown type gives true; "hide" gives
                // false; "hide_single_variant" gives true only with two or more variants from
                // getInStockVariant; "hide_listed_options" is described below. Any JSON error
                // falls back to true.
                boolean gotoVariantChooser = true;
                if (AppConfig.variantDisplayConfig != null) {
                    try {
                        switch (AppConfig.variantDisplayConfig.getString("variant_options_display_type")) {
                            case "hide":
                                gotoVariantChooser = false;
                                break;
                            case "hide_single_variant":
                                ArrayList<Variant> list = getInStockVariant(productModel);
                                if (list != null && list.size() >= 2)
                                    gotoVariantChooser = true;
                                else
                                    gotoVariantChooser = false;
                                break;
                            case "hide_listed_options":
                                gotoVariantChooser = true;
                                if (!AppConfig.variantDisplayConfig.isNull("option_list")) {
                                    JSONArray array = AppConfig.variantDisplayConfig.getJSONArray("option_list");
                                    if (array.length() > 0) {
                                        ArrayList<ProductOptions> productOptionArrayList = productModel.getOptionList();
                                        // the chooser is only needed when some option is not in the hidden list
                                        gotoVariantChooser = false;
                                        if (productOptionArrayList != null && productOptionArrayList.size() > 0) {
                                            for (int i = 0; i < productOptionArrayList.size(); i++) {
                                                boolean match = false;
                                                for (int j = 0; j < array.length(); j++) {
                                                    if (array.getString(j).equals(productOptionArrayList.get(i).getName())) {
                                                        match = true;
                                                        break;
                                                    }
                                                }
                                                if (!match) {
                                                    gotoVariantChooser = true;
                                                    break;
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                            default:
                                gotoVariantChooser = true;
                                break;
                        }
                    } catch (Exception e) {
                        gotoVariantChooser = true;
                    }
                }
                // Goes straight to the cart when the option text contains the default title value
                // or when the chooser is off. The item has quantity 1 and uses the first variant,
                // or the first in-stock variant when out-of-stock products are hidden.
                if (optionViewType.contains(getResources().getString(R.string.default_title_value)) || !gotoVariantChooser) {
                    ShoppingCartItem shoppingCartItem = new ShoppingCartItem();
                    shoppingCartItem.setProduct(productModel);
                    shoppingCartItem.setQuantity(1);
                    shoppingCartItem.setAvailableForSale(true);
                    shoppingCartItem.setVariantIndex(0);
                    if (showOutOfStockProducts)
                        shoppingCartItem.setVariant_id(productModel.getVariantList().get(0).getVariants_Id());
                    else {
                        Variant variantTobeAdd = getVariantToBeAdded(productModel);
                        if (variantTobeAdd != null)
                            shoppingCartItem.setVariant_id(variantTobeAdd.getVariants_Id());
                        else
                            shoppingCartItem.setVariant_id(productModel.getVariantList().get(0).getVariants_Id());
                    }
                    Bundle bundle = new Bundle();
                    bundle.putString("TAG", getString(R.string.add));
                    bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_my_profile));
                    bundle.putParcelable(getString(R.string.cart_item), shoppingCartItem);
                    // Message 9 comes back to _handleAddToCartResponse, which removes the item
                    // from favourites on success.
                    sendRequest(9, bundle);

                } else {
                    // Out-of-stock products only show a toast. A product without full details is
                    // loaded asynchronously, and the loaded copy replaces the wishlist entry
                    // before the chooser opens from the callback.
                    if (productModel.isOutOfStock) {
                        myToast(getString(R.string.no_quantity));
                    } else if (!productModel.isAllDetailsAvailable()) {
                        ConfigModel configModel = new ConfigModel();
                        mainUtility.loadProductDetails(fragmentActivity, productModel, configModel, getString(R.string.tag_analytics_my_profile), new TaskListener() {
                            @Override
                            public void onTaskCompleted(Object data) {
                                if (data != null && data instanceof ProductModel) {
                                    ProductModel productModel1 = (ProductModel) data;
                                    productModel1.setIsAllDetailsAvailable(true);
                                    mWishListItems.get(0).setProduct(productModel1);
                                    if (productModel1.getOptionList() != null && productModel1.getOptionList().size() > 0) {
                                        if (productModel1.getOptionList() != null && productModel1.getOptionList().size() > 0) {
                                            VariantChooserFragment addToCartFragment = new VariantChooserFragment();
                                            Bundle bundle = new Bundle();
                                            bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStockProducts);
                                            bundle.putParcelable("TAG", productModel1);
                                            bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_my_profile));
                                            addToCartFragment.setArguments(bundle);
                                            addToCartFragment.show(fragmentActivity.getSupportFragmentManager(), addToCartFragment.getTag());
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onTaskFailed(Object data) {

                            }
                        });
                    } else {
                        productModel.setIsAllDetailsAvailable(true);
                    }
                    // When the product already reports full details, the chooser opens right away,
                    // but only if the product has options.
                    if (productModel != null && productModel.isAllDetailsAvailable()) {
                        if (productModel.getOptionList() != null && productModel.getOptionList().size() > 0) {
                            VariantChooserFragment addToCartFragment = new VariantChooserFragment();
                            Bundle bundle = new Bundle();
                            bundle.putBoolean(getString(R.string.json_key_show_out_of_stock_products), showOutOfStockProducts);
                            bundle.putParcelable("TAG", productModel);
                            addToCartFragment.setArguments(bundle);
                            bundle.putString("SOURCE PAGE", getString(R.string.tag_analytics_my_profile));
                            addToCartFragment.show(fragmentActivity.getSupportFragmentManager(), addToCartFragment.getTag());
                        }
                    }
                }
            } else
                myToast(getResources().getString(R.string.internet_unavailble));
        }
    }

    /**
     * Adapter over mWishListItems that binds the same price, stock and click rules as the single
     * favourite card. getItemViewType returns the position, so no row view is reused for a
     * different position.
     */
    public class WishListAdapter extends RecyclerView.Adapter {
        private final Context context;
        private Picasso imageLoader;
        private AddToCartClickListener addToCartListener = null;
        private WishListItemClickListener productClickListener = null;

        public WishListAdapter(Context context) {
            this.context = context;
            imageLoader = ImageLoaderProvider.getImageLoader(context);
            addToCartListener = new AddToCartClickListener();
        }

        @Override
        public WishListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemView(parent, viewType);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItemView((WishListViewHolder) holder, position);
        }

        public WishListViewHolder createItemView(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(fragmentActivity).inflate(R.layout.wishlist_item, null);
            WishListViewHolder viewHolder = new WishListViewHolder(view);
            return viewHolder;
        }

        /**
         * Fills one row from mWishListItems at the given position. The remove and add-to-cart
         * buttons carry that position as their tag, and the holder is stored as the row view's
         * tag.
         */
        public void bindItemView(final WishListViewHolder holder, int position) {
            final ProductModel productModel = mWishListItems.get(position).getProduct();
            boolean isProductAvailable_onStore = mWishListItems.get(position).isAvailable_onStore();

            holder.removeIcon.setColorFilter(getResources().getColor(R.color.img_remove_color));
            ProductUtils.INSTANCE.loadImage(context, imgView_product_image, productModel.getImageInfo().getSrc());
            if (!TextUtils.isEmpty(productModel.getTitle())) {
                holder.titleText.setText(Html.fromHtml(productModel.getTitle()));
            } else holder.titleText.setText("");
            if (productModel.getVariantList() != null && productModel.getVariantList().size() > 0) {
                Variant defaultVarient = productModel.getVariantList().get(0);
                float mrp = defaultVarient.getOriginal_price();
                float sale_price = defaultVarient.getPrice();
                holder.priceText.setText(plobalFunctions.formatPrice(String.valueOf(sale_price), "product.price"));

                float orig_percentage = defaultVarient.getTotal_discount();
                if (mrp > 0) {
                    holder.mrpText.setVisibility(View.VISIBLE);
                    holder.mrpText.setText(plobalFunctions.formatPrice(String.valueOf(mrp), "product.compare_at_price"));
                } else
                    holder.mrpText.setVisibility(View.GONE);
                if (orig_percentage > 0) {
                    String text = plobalFunctions.formatPercentage(String.valueOf(orig_percentage));
                    holder.discountText.setVisibility(View.VISIBLE);
                    holder.discountText.setText(String.format(getString(R.string.msg_percentage_off), text));
                } else {
                    holder.mrpText.setVisibility(View.GONE);
                    holder.discountText.setVisibility(View.GONE);
                }
                if (isProductAvailable_onStore) {
                    if (productModel.isOutOfStock()) {
                        holder.addToCartButton.setText(R.string.outOfStock);
                        holder.addToCartButton.setEnabled(false);
                        holder.addToCartButton.setTextColor(getResources().getColor(R.color.tab_unselection_color));
                    } else {
                        holder.addToCartButton.setText(R.string.addToCart);
                        holder.addToCartButton.setEnabled(true);
                        holder.addToCartButton.setTextColor(getResources().getColor(R.color.border_style_text_color));
                    }
                } else {
                    holder.addToCartButton.setText(R.string.product_not_available_onstore);
                    holder.addToCartButton.setEnabled(false);
                    holder.addToCartButton.setTextColor(getResources().getColor(R.color.tab_unselection_color));
                }
                holder.mrpText.setPaintFlags(holder.mrpText.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);
            }
            // The remove listener here is the fragment's shared one, which always asks about index
            // 0.
            holder.removeIcon.setTag(position);
            holder.removeIcon.setOnClickListener(mRemoveItemClickListener);
            holder.addToCartButton.setTag(position);
            holder.addToCartButton.setVisibility(View.VISIBLE);
            holder.actionLayout.setVisibility(View.GONE);
            holder.addToCartButton.setOnClickListener(addToCartListener);
            holder.itemLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (!holder.addToCartButton.getText().toString().equalsIgnoreCase(getString(R.string.product_not_available_onstore))) {
                        Intent intent = new Intent(context, ProductDetailsActivity.class);
                        intent.putExtra("TAG", (Parcelable) productModel);
                        intent.putExtra("ID", 0);
                        context.startActivity(intent);
                        getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                }
            });
            holder.position = position;
            holder.itemView.setTag(holder);
        }

        @Override
        public int getItemViewType(int position) {
            return position;
        }

        /**
         * Zero for a null or empty list, so the adapter is safe to bind before any wishlist reply
         * arrives.
         */
        @Override
        public int getItemCount() {
            if (mWishListItems != null && mWishListItems.size() > 0) {
                return mWishListItems.size();
            }
            return 0;
        }


        /**
         * Caches each row's views. The constructor starts the image progress indicator through
         * ProductUtils.
         */
        public class WishListViewHolder extends RecyclerView.ViewHolder {
            DotProgressBar progressBar;
            TextView titleText, priceText, mrpText, discountText;
            ImageView productImage;
            ImageView removeIcon, shareIcon;
            Button addToCartButton;
            RelativeLayout actionLayout, itemLayout;
            int position;
            View itemView;

            public WishListViewHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;
                progressBar = (DotProgressBar) itemView.findViewById(R.id.product_grid_item_image_progressBar);
                priceText = (TextView) itemView.findViewById(R.id.txt_price_discounted);
                mrpText = (TextView) itemView.findViewById(R.id.txt_price_mrp);
                discountText = (TextView) itemView.findViewById(R.id.txt_discount_percent);
                addToCartButton = (Button) itemView.findViewById(R.id.btn_add_to_cart);
                productImage = (ImageView) itemView.findViewById(R.id.imgView_product_image);
                titleText = (TextView) itemView.findViewById(R.id.txtView_product_name);
                removeIcon = (ImageView) itemView.findViewById(R.id.imgView_remove_product);
                shareIcon = (ImageView) itemView.findViewById(R.id.imageview_share_icon);
                actionLayout = (RelativeLayout) itemView.findViewById(R.id.actionLayout);
                ProductUtils.INSTANCE.showProgressBar(context, productImage, progressBar);
            }
        }
    }

    /**
     * Shares the product whose position is stored in the clicked view's tag. A missing or
     * non-Integer tag throws and is reported.
     */
    private class WishListItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            try {
                int position = (Integer) view.getTag();
                ProductModel productModel = mWishListItems.get(position).getProduct();
                ProductUtils.INSTANCE.shareProduct(fragmentActivity, productModel, getString(R.string.tag_analytics_my_profile));
            } catch (Exception e) {
                ErrorReportTask getErrorTasks = new ErrorReportTask(fragmentActivity, e, AppConfig2.appId,
                        AppConfig2.appSecret, getClass().getSimpleName());
                getErrorTasks.execute();
            }
        }
    }

    /**
     * Always asks about index 0, the single favourite shown on the card.
     */
    private class RemoveItemClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            removeItemDialog(0);
        }
    }

    /**
     * Removes the item only after the user confirms. Cancel just closes the dialog.
     */
    private void removeItemDialog(final int position) {
        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(getActivity());
        builder.setMessage(R.string.should_remove_item_fav)
                .setPositiveButton(getString(R.string.yes_button), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        removeItem(position, false, false);
                    }
                }).setNegativeButton(getResources().getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        androidx.appcompat.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Removal goes out as message 10 with TAG add and the product under the wishlist key; its
     * reply redraws the card. The flags tell the host whether to send remove analytics (only for
     * manual removals) and whether this removal follows an add to cart. A toast is shown only for
     * manual removals.
     */
    private void removeItem(int position, boolean isFromAddToCart, boolean deleteAfterAddToCart) {
        delete_item_position = position;
        WishListItem wishListItem = mWishListItems.get(position);
        Bundle bundle = new Bundle();
        bundle.putString("TAG", getString(R.string.add));
        bundle.putBoolean("delete_after_addtocart", deleteAfterAddToCart);
        bundle.putParcelable(getString(R.string.wish_list), wishListItem.getProduct());
        bundle.putBoolean(getString(R.string.send_remove_from_cart_analytics), !isFromAddToCart);
        bundle.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_my_profile));
        sendRequest(10, bundle);
        if (!isFromAddToCart)
            myToast(getResources().getString(R.string.remove_from_wishlist));
    }

    /**
     * Does nothing once the fragment is detached. The host activity must be a BaseActivity, which
     * forwards the message and posts the reply to mReceiver.
     */
    public void sendRequest(int msgId, Bundle bundle) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).sendMessage(msgId, bundle, mReceiver);
        }
    }


    /**
     * Loads a square image sized to the home-item height with centerInside. On failure, if still
     * attached, it retries without resize or centerInside. A second failure, or a null image info,
     * shows the no-image placeholder.
     */
    private void loadImage(final Picasso imageLoader, final ImageView imageView, final DotProgressBar progressBar, final ImageInfo imageInfo) {
        if (imageInfo != null) {
            final int imageSize = (int) fragmentActivity.getResources().getDimension(R.dimen.home_page_item_height);
            imageLoader.load(imageInfo.getSrc()).resize(imageSize, imageSize).
                    transform(new ImageResizeTransform(fragmentActivity, imageSize, imageSize)).centerInside().into(imageView, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    progressBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {
                    if (isAdded()) {
                        imageLoader.load(imageInfo.getSrc()).transform(new ImageResizeTransform(fragmentActivity, imageSize, imageSize)).
                                into(imageView, new com.squareup.picasso.Callback() {

                                    @Override
                                    public void onSuccess() {
                                        progressBar.setVisibility(View.GONE);
                                    }

                                    @Override
                                    public void onError() {
                                        progressBar.setVisibility(View.GONE);
                                        imageView.setImageResource(R.drawable.icon_product_no_image);
                                    }
                                });
                    }
                }
            });
        } else {
            imageView.setImageResource(R.drawable.icon_product_no_image);
            progressBar.setVisibility(View.GONE);
        }
    }


    /**
     * Routes each reply by its message id: 8 login status, 48 orders, 23 logout, 10 wishlist, 9
     * add to cart, 49 customer details. Any other id, such as 24, is ignored.
     */
    private class ResponseHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 8:
                    _handleLoginResponse(msg);
                    break;
                case 48:
                    _handleMyOrderResponse(msg);
                    break;
                case 23:
                    _handleLogoutOperation(msg);
                    break;
                case 10:
                    _handleWishListResponse(msg);
                    break;
                case 9:
                    _handleAddToCartResponse(msg);
                    break;
                case 49:
                    _handleCustomerDetailsResponse(msg);
                    break;
            }
        }
    }


    /**
     * Shows integration HTML returned through the bridge in a title-less, cancelable dialog that
     * reuses the panel layout. The WebView in it has the same AndroidBridge interface.
     */
    private void openDialog(String htmlData) {
        Dialog dialog = new Dialog(fragmentActivity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.webview_integrations);
        dialog.setCancelable(true);
        WebView webView = (WebView) dialog.findViewById(R.id.webview_1_webview);
        DotProgressBar progressBar = dialog.findViewById(R.id.webview_1_progressBar);
        progressBar.setVisibility(View.GONE);
        webView.setVisibility(View.VISIBLE);
        webView.setWebViewClient(new WebViewClient());
        webView.loadData(htmlData, "text/html; charset=UTF-8", null);
        webView.getSettings().setJavaScriptEnabled(true);

        webView.addJavascriptInterface(new WebViewBridge(fragmentActivity), "AndroidBridge");
        dialog.show();
    }

    /**
     * JavaScript interface for integration pages. WebView calls its annotated methods on a
     * background thread, not the main thread.
     */
    public class WebViewBridge extends JsBridge {
        private Context context;

        public WebViewBridge(Context context) {
            super(context);
            this.context = context;
        }

        @JavascriptInterface

        public void openURLNew(String linkModel) {
            JSONObject jsonObject;
            try {
                jsonObject = new JSONObject(linkModel);
                String type = jsonObject.has("type") ? jsonObject.getString("type") : "";
                if (type.equals("in_app")) {
                    ShopHelper mainUtility = new ShopHelper();
                    JSONObject feature_object = new JSONObject();
                    // getString throws when "title" is missing. The outer catch then logs it and
                    // nothing opens.
                    String feature_name = jsonObject.getString("title");
                    if (!TextUtils.isEmpty(feature_name)) {
                        feature_object.put("feature_name", feature_name);
                    } else {
                        feature_object.put("feature_name", "");
                    }
                    feature_object.put("container_id", "4");
                    feature_object.put("app_details", mainUtility.buildAppInfo(fragmentActivity));
                    JSONObject jsonObject1 = mainUtility.buildCustomerJson(fragmentActivity, null);
                    Iterator<String> iterator = jsonObject1.keys();
                    while (iterator.hasNext()) {
                        try {
                            String name = iterator.next();
                            // Customer fields are copied into the page's own JSON and overwrite
                            // any keys with the same names.
                            jsonObject.put(name, jsonObject1.get(name));
                        } catch (Exception e) {

                        }
                    }
                    feature_object.put("elements_json", jsonObject);

                    Intent in = new Intent(fragmentActivity, MainActivityContainer.class);
                    in.putExtra("feature_details", feature_object.toString());
                    startActivityForResult(in, 301);
                } else {
                    try {
                        String urlValue = jsonObject.getString("url");
                        if (!isIntegrationUrl(urlValue)) {
                            return;
                        }
                        ShopHelper mainUtility = ShopHelper.getInstance();
                        JSONObject jsonObject1 = mainUtility.buildCustomerJson(fragmentActivity, null);
                        Iterator<String> iterator = jsonObject1.keys();
                        while (iterator.hasNext()) {
                            try {
                                String name = iterator.next();
                                jsonObject.put(name, jsonObject1.get(name));
                            } catch (Exception e) {

                            }
                        }
                        JSONObject jsonObject2 = new JSONObject();
                        try {
                            jsonObject2.put("Version-No", String.valueOf(34L));
                        } catch (Exception e) {
                        }
                        new JsonPostRequest(urlValue, jsonObject, jsonObject2).execute().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                                .subscribe(new io.reactivex.observers.DisposableObserver() {
                                    @Override
                                    public void onComplete() {

                                    }

                                    @Override
                                    public void onNext(Object html) {
                                        onHtmlLoaded((String) html);
                                    }

                                    public void onHtmlLoaded(String html) {
                                        if (!TextUtils.isEmpty(html)) {
                                            openDialog(html);
                                        }
                                    }

                                    // A failed request hides the whole integration container, not
                                    // only the dialog.
                                    @Override
                                    public void onError(Throwable e) {
                                        profile_top_integrations.setVisibility(View.GONE);
                                    }
                                });
                    } catch (Exception e) {

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @JavascriptInterface
        public void redirectTo(String data) {
            try {
                JSONObject jsonObject = new JSONObject(data);
                String app_feature_id = "";
                if (jsonObject.has("app_feature_id"))
                    app_feature_id = jsonObject.getString("app_feature_id");
                switch (app_feature_id) {
                    case "loginscreen":
                        if (!MyApplication.getInstance().checkOtpLogin(requireActivity())) {
                            Intent intent = new Intent(fragmentActivity, LoginActivity.class);
                            intent.putExtra("is_guest_login", false);
                            intent.putExtra("isFromPlaceOrder", true);
                            intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_my_profile));
                            startActivityForResult(intent, 201);
                            fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                        break;
                    case "registerscreen":
                        Intent intent = new Intent(fragmentActivity, LoginRegisterActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivityForResult(intent, 202);
                        fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        break;

                }
            } catch (Exception e) {

            }
        }

        @Override
        @JavascriptInterface
        public void shareData(String data) {
            try {
                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                sendIntent.putExtra(Intent.EXTRA_TEXT, data);
                startActivity(Intent.createChooser(sendIntent, "Sharing via " + (getString(R.string.app_name))));
            } catch (Exception e) {

            }
        }

    }

    private boolean isIntegrationUrl(String url) {
        if (integrationsModelArrayList == null || TextUtils.isEmpty(url)) return false;
        Uri target = Uri.parse(url);
        String host = target.getHost();
        if (host == null) return false;
        for (IntegrationsModel model : integrationsModelArrayList) {
            if (model == null || TextUtils.isEmpty(model.getValue())) continue;
            Uri base = Uri.parse(model.getValue());
            if (host.equalsIgnoreCase(base.getHost()) && TextUtils.equals(target.getScheme(), base.getScheme())) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns null when there are no variants, or when every variant is quantity-checked with no
     * stock left and out-of-stock products are hidden.
     */
    private Variant getVariantToBeAdded(ProductModel productModel) {
        CrashReporter.logMessage(TAG + "hideOutOfStockProducts");
        if (productModel.getVariantList() != null && productModel.getVariantList().size() > 0) {
            if (showOutOfStockProducts)
                return productModel.getVariantList().get(0);
            else {
                ArrayList<Variant> variantArrayList = productModel.getVariantList();
                for (int i = 0; i < variantArrayList.size(); i++) {
                    Variant variant = variantArrayList.get(i);
                    // Returns the first qualifying variant in list order.
                    if (!variant.isQuantityCheck() || variant.getQuantity() > 0) {
                        return variant;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Returns all variants when out-of-stock products are shown. Otherwise it returns only
     * variants without a quantity check or with stock left, possibly an empty list. It returns
     * null when there are no variants.
     */
    private ArrayList<Variant> getInStockVariant(ProductModel productModel) {
        CrashReporter.logMessage(TAG + "hideOutOfStockProducts");
        if (productModel.getVariantList() != null && productModel.getVariantList().size() > 0) {
            if (!showOutOfStockProducts) {
                ArrayList<Variant> variantArrayList = productModel.getVariantList();
                ArrayList<Variant> listedVariants = new ArrayList<>();
                for (int i = 0; i < variantArrayList.size(); i++) {
                    Variant variant = variantArrayList.get(i);
                    // For example, [unchecked], [checked, 0 left] and [checked, 2 left] gives a
                    // list with the first and third variants.
                    if (!variant.isQuantityCheck() || variant.getQuantity() > 0) {
                        listedVariants.add(variant);
                    }
                }
                return listedVariants;
            } else
                return productModel.getVariantList();
        }
        return null;
    }

    /**
     * Receives "address_broadcast" and shows the first address stored in AppDataHandler, or the
     * empty-address prompt when none is stored. It does not read customerModel.
     */
    public class MyAddressBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            List<AddressModel> addressModel = AppDataHandler.getInstance(fragmentActivity).getAddresses();
            if (addressModel.size() > 0) {
                linear_address_heading.setVisibility(View.VISIBLE);
                relative_address_cell.setVisibility(View.VISIBLE);
                empty_address_RelativeLayout.setVisibility(View.GONE);
                populateMyAddressData(addressModel.get(0));
            } else {
                layout_address_error.setVisibility(View.GONE);
                relative_address_cell.setVisibility(View.GONE);
                empty_address_RelativeLayout.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Unregisters the two receivers registered in onCreateView, so the activity stops delivering
     * broadcasts to this destroyed fragment.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (myBroadcastAddressReceiver != null)
            getActivity().unregisterReceiver(myBroadcastAddressReceiver);
        if (mBroadcastReceiver != null)
            getActivity().unregisterReceiver(mBroadcastReceiver);
    }

    /**
     * Requests the "account" config with an empty JSON body. object2 supplies the add-to-cart
     * switch and object1 the integration list. Then sendAPICalls starts the first full load. On
     * error nothing happens here, and the screen waits for onResume or the retry button.
     */
    private void getConfig() {

        JSONObject json_data = new JSONObject();
        GetConfigHandler getConfigHandler = new GetConfigHandler(fragmentActivity.getApplicationContext(), "account", json_data);
        getConfigHandler.sendRequest().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new io.reactivex.observers.DisposableObserver() {
                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onNext(Object configModel) {
                        onConfigLoaded((ConfigModel) configModel);
                    }

                    private void onConfigLoaded(ConfigModel configModel) {
                        try {
                            // The reply may arrive after the fragment has gone, and getString and
                            // the view updates need it attached.
                            if (isAdded()) {
                                if (configModel.object2 != null) {
                                    JSONObject accountJsonObject = (JSONObject) configModel.object2;
                                    if (!accountJsonObject.isNull(getString(R.string.product_action_addtocart))) {
                                        showAddToCart = accountJsonObject.getBoolean(getString(R.string.product_action_addtocart));
                                    }
                                }
                                if (configModel.object1 != null) {
                                    integrationsModelArrayList = (ArrayList<IntegrationsModel>) configModel.object1;
                                }
                                sendAPICalls();
                            }

                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });
    }

    /**
     * Receives "logout_broadcast" and switches the layout to the logged-out state. isUserLoggedIn
     * is left as it is, so the next onResume still follows its current value.
     */
    public class LogoutBroadcastReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            relative_myprofile_login.setVisibility(View.VISIBLE);
            linearLayout_order_list.removeAllViews();
            relative_other_details.setVisibility(View.GONE);
            relative_layout_userinfo.setVisibility(View.GONE);
        }
    }
}
