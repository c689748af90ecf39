/*
 * Hosts one screen-level fragment, chosen by a container id carried in the "feature_details" JSON
 * extra, and adapts the toolbar menu, back behaviour and cart badge to that screen. onCreate
 * parses the extras into fields. Then either onStart or onServiceConnected passes the id to
 * createFragment, which maps it to a fragment (reusing currentFragment when it already has the
 * right class) and records the id in containerId. showFragment then builds the argument bundle and
 * replaces the frame. currentFragment and containerId are the shared state that
 * onPrepareOptionsMenu, onBackPressed, onResume, the two local broadcast receivers and the
 * callback methods consult to route work to the visible page, and cart icons in the menu open a
 * fresh instance of this activity with container id "2".
 */
package ecommerce_503.android.app.activities;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.IBinder;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import ecommerce_503.android.app.MainMenuTypeSeven;
import ecommerce_503.android.app.MainMenuTypeThree;
import ecommerce_503.android.app.R;
import ecommerce_503.android.app.checkout.DataCallback;
import ecommerce_503.android.app.checkout.ShopHelper;
import ecommerce_503.android.app.cart.ShoppingCartPageFragment;
import ecommerce_503.android.app.fragments.CategoriesPage45Fragment;
import ecommerce_503.android.app.fragments.CategoriesPageFragment;
import ecommerce_503.android.app.fragments.CategoriesPageNewFragment;
import ecommerce_503.android.app.fragments.CheckoutWebviewFragment;
import ecommerce_503.android.app.fragments.EditProfileInfoFragment;
import ecommerce_503.android.app.fragments.FirebasePhoneNumberLoginFragment;
import ecommerce_503.android.app.fragments.HomeScreen51Fragment;
import ecommerce_503.android.app.fragments.HomeScreenFragment;
import ecommerce_503.android.app.fragments.HomeScreenNewFragment;
import ecommerce_503.android.app.fragments.MorePageFragment;
import ecommerce_503.android.app.fragments.MoreWebViewFragment;
import ecommerce_503.android.app.fragments.MyAddressListingFragment;
import ecommerce_503.android.app.fragments.MyOrdersFragment;
import ecommerce_503.android.app.fragments.ProfilePageFragment;
import ecommerce_503.android.app.fragments.PullNotificationsFragment;
import ecommerce_503.android.app.fragments.SearchProductNewFragment;
import ecommerce_503.android.app.fragments.SettingsFragment;
import ecommerce_503.android.app.fragments.ShoppingCartPage1Fragment;
import ecommerce_503.android.app.fragments.ShoppingCartPage42Fragment;
import ecommerce_503.android.app.fragments.UserProfile35Fragment;
import ecommerce_503.android.app.fragments.UserProfileFragment;
import ecommerce_503.android.app.fragments.webview.WebView1Fragment;

import java.util.ArrayList;

import org.json.JSONObject;

import privaza.android.baselib.callback.BundleCallback;
import privaza.android.baselib.callback.DismissListener;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppConfig2;
import privaza.android.baselib.prefs.AppDataHandler;
import privaza.android.baselib.prefs.AppGlobals;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.Logger;
import privaza.android.baselib.prefs.CartItemUtils;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.CustomerImageModel;
import privaza.android.baselib.model.LocalCart;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ShoppingCartItem;

public class MainActivityContainer extends BaseActivity implements View.OnClickListener, DataCallback,
        BundleCallback, DismissListener {
    private String lastTitle = "";
    private String lastLayoutTitle = "";
    private String lastFeatureName = "";
    private String containerId = "";
    private boolean isFromBuyNow = false;
    /**
     * Never changed in the shown code, so each bundle built by showFragment's general branch
     * carries is_MainActivityContainer=true.
     */
    private boolean isMainContainer = true;
    private boolean isSubcategory = false;
    private Bundle tagBundle = null;
    private String appFeatureId = "";
    /**
     * Read from the "position" extra in onServiceConnected; showFragment copies it into the
     * fragment arguments only when it is above zero, so 0 means no position.
     */
    private int position = 0;
    private String layoutId = "";
    private String path = "";
    private boolean isFavourite = false;
    private boolean isDeeplink = false;
    private boolean supportChat = false;
    /**
     * Cleared by showFragment when the feature name is blank or the text "null"; a deep-linked
     * search page then receives is_title=false.
     */
    private boolean showTitle = true;
    private String searchKey = "";
    private PaymentOptionsModel paymentModel;
    private float paymentAmount;
    private String orderId;
    private boolean fromOrderConfirmation = false;
    /**
     * Process-wide cart singleton; the My Orders menu badge derives its count from it.
     */
    private final LocalCart localCart = LocalCart.getInstance();
    /**
     * Parsed once in onCreate from the feature_details extra; createFragment reads app_feature_id
     * from this field to look up a theme layout, and onStart hands it to showFragment.
     */
    private JSONObject featureDetails;
    private AppDataHandler appDataHandler;
    private String responseData;
    public String sourceScreen;
    private ShopHelper appDetailsHelper;
    /**
     * Set by showFragment after each commit; createFragment returns it unchanged when the
     * requested id maps to the class it already is, so a second showFragment call re-commits the
     * same instance instead of building a new one.
     */
    private Fragment currentFragment;
    /**
     * Assigned only in showFragment; onBackPressed looks fragments up through it by the
     * containerId tag, and if no fragment was ever shown it is still null, so that lookup throws
     * and the catch lets back proceed normally.
     */
    protected FragmentManager fm;
    ArrayList<CustomerImageModel> customerImages;

    /**
     * Reacts to the local "cart_update_broadcast" registered in onCreate; nothing happens unless
     * the data handler reports cart sync enabled, and any exception inside is swallowed.
     */
    private BroadcastReceiver cartUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (appDataHandler.isCartSyncEnabled()) {
                    // For the 42-style cart page the badge is shown only while
                    // getShippableCartItems has at least one entry; this uses the cartCountView
                    // that onPrepareOptionsMenu assigns for that page.
                    if (currentFragment != null) {
                        if (currentFragment instanceof ShoppingCartPage42Fragment) {
                            ArrayList<ShoppingCartItem> cartItems = getShippableCartItems();
                            if (cartItems.size()>0) {
                                cartCountView.setVisibility(View.VISIBLE);
                            }else{
                                cartCountView.setVisibility(View.GONE);
                            }
                        }
                    }
                    // The sync-status and refresh handling below is gated on a global flag in
                    // AppGlobals.Flags.
                    if (AppGlobals.Flags.shopifyTypes) {
                        Log.d("##cartSyncBroadcast..", "I m coming here3");

                        // A missing cart_sync extra leaves AppGlobals.Flags.cartSyncFailed as it
                        // was; false sets it and true clears it, so the flag follows the latest
                        // broadcast that carried a status, and the default of true is never used
                        // because hasExtra is checked first.
                        if (intent != null && intent.hasExtra("cart_sync")) {
                            Log.d("##cartSyncBroadcast..", "I m coming here4");
                            boolean cartStatus = intent.getBooleanExtra("cart_sync", true);

                            if (!cartStatus) {
                                AppGlobals.Flags.cartSyncFailed = true;
                            } else {
                                AppGlobals.Flags.cartSyncFailed = false;
                            }
                        }

                        // Any broadcast carrying source_screen makes a visible
                        // ShoppingCartPageFragment reload as if it had just become visible; the
                        // extra's value itself is not read.
                        if (intent != null && intent.hasExtra("source_screen")) {
                            if (currentFragment != null) {
                                if (currentFragment instanceof ShoppingCartPageFragment) {
                                    ((ShoppingCartPageFragment) currentFragment).onFragmentVisible(true);
                                }
                            }
                        }
                    }


                }
            } catch (Exception e) {
            }

        }
    };

    /**
     * Registered for "payment_polling_broadcast"; when the cart page is showing it calls
     * notifyDataChanged and then asks the page to refresh, and other pages ignore the broadcast.
     */
    private BroadcastReceiver paymentPollingReceiver3 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (currentFragment != null) {
                    if (currentFragment instanceof ShoppingCartPageFragment) {
                        notifyDataChanged();
                        ((ShoppingCartPageFragment) currentFragment).onFragmentVisible(true);
                    }
                }
            } catch (Exception e) {
            }

        }
    };

    /**
     * Reads the launch extras into fields before any fragment exists, because onStart and
     * onServiceConnected both build from them. Boolean flags keep their false defaults when their
     * extras are absent, payment_amount defaults to 0.0 and orderId to null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_container);
        Intent incomingIntent = getIntent();
        if (incomingIntent != null && incomingIntent.hasExtra(getString(R.string.tag_is_from_buy_now))) {
            isFromBuyNow = incomingIntent.getBooleanExtra(getString(R.string.tag_is_from_buy_now), false);
        }
        if (incomingIntent != null && incomingIntent.hasExtra(getString(R.string.tag_is_from_order_confirmation))) {
            fromOrderConfirmation = incomingIntent.getBooleanExtra(getString(R.string.tag_is_from_order_confirmation), false);
        }
        Logger.log("is_from_buy_now", getClass().getSimpleName() + " " + String.valueOf(isFromBuyNow));
        // paymentModel stays null without this extra and is then forwarded as a null parcelable in
        // showFragment's arguments.
        if (incomingIntent != null && incomingIntent.hasExtra(getString(R.string.tag_payment_model))) {
            paymentModel = incomingIntent.getParcelableExtra(getString(R.string.tag_payment_model));
            Logger.log("payment_model", "Mode " + paymentModel.getName());
        } else {
            Logger.log("payment_model", "Mode Not Received");
        }
        appDetailsHelper = ShopHelper.getInstance();
        paymentAmount = getIntent().getFloatExtra("payment_amount", 0.0F);
        orderId = getIntent().getStringExtra("orderId");
        // The floating button from the shared layout is always hidden on this screen.
        FloatingActionButton fab = (FloatingActionButton) findViewById(R.id.fab);
        fab.setVisibility(View.GONE);
        appDataHandler = AppDataHandler.getInstance(this);
        // The feature_details extra is required: if it is absent, not valid JSON or lacks
        // container_id, the exception jumps to the error report and the two receiver registrations
        // below are skipped, leaving containerId empty so onStart asks createFragment for an empty
        // id, which yields no fragment.
        try {
            if (incomingIntent != null) {
                String jsonString = incomingIntent.getExtras().getString("feature_details");
                featureDetails = new JSONObject(jsonString);
                containerId = featureDetails.getString("container_id");
                // Each optional key is read only if present, so a missing key keeps the field
                // default rather than throwing.
                if (featureDetails.has("favourite"))
                    isFavourite = featureDetails.getBoolean("favourite");
                if (featureDetails.has("is_deeplink"))
                    isDeeplink = featureDetails.getBoolean("is_deeplink");
                if (incomingIntent.hasExtra("support_chat"))
                    supportChat = incomingIntent.getBooleanExtra("support_chat", false);

                if (featureDetails.has("search_key"))
                    searchKey = featureDetails.getString("search_key");
                if (featureDetails.has("isSubcategory"))
                    isSubcategory = featureDetails.getBoolean("isSubcategory");
                if (featureDetails.has("path"))
                    path = featureDetails.getString("path");
                if (featureDetails.has("layout_id"))
                    layoutId = featureDetails.getString("layout_id");
                // TAG becomes the argument bundle handed to the fragment, so keys set by the
                // launcher survive into it.
                if (incomingIntent.hasExtra("TAG")) {
                    tagBundle = incomingIntent.getBundleExtra("TAG");
                }

                if (incomingIntent.hasExtra("SOURCE PAGE")) {
                    sourceScreen = incomingIntent.getStringExtra("SOURCE PAGE");
                }
                if (incomingIntent.hasExtra("response_data")) {
                    responseData = incomingIntent.getStringExtra("response_data");
                }
            }
            // Registration happens only after the extras parsed; onDestroy unregisters both
            // receivers.
            LocalBroadcastManager.getInstance(this).registerReceiver(cartUpdateReceiver,
                    new IntentFilter("cart_update_broadcast"));
            LocalBroadcastManager.getInstance(this).registerReceiver(paymentPollingReceiver3,
                    new IntentFilter("payment_polling_broadcast"));
        } catch (Exception ex) {
            new ErrorReportTask(this, ex, AppConfig2.appId, AppConfig2.appSecret, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * A launch from the splash screen hides the toolbar. The currentFragment null check keeps
     * later onStart calls from rebuilding the page, while a failed showFragment leaves it null so
     * the next onStart tries again.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (!TextUtils.isEmpty(sourceScreen) && sourceScreen.equalsIgnoreCase("Splash Screen")) {
            toolbar.setVisibility(View.GONE);
        }
        // CONTAINER_IMAGES_LIST, the web checkout ("1", whose page asks the service for its URL
        // as it is created) and the More page ("7", which asks it for the login state and its
        // config as it resumes) are not built here; onServiceConnected builds them instead, so
        // each container is shown by exactly one of the two paths.
        if (currentFragment == null && !containerId.equalsIgnoreCase("CONTAINER_IMAGES_LIST") && !containerId.equals("1") && !containerId.equals("7")) {
            showFragment(createFragment(containerId), featureDetails, tagBundle, position);
        }
    }

    /**
     * Builds the fragment's argument bundle from the fields and the JSON, commits a replace into
     * main_frame_container tagged with containerId, and records the fragment as currentFragment.
     * The parameter tagBundle shadows the field of the same name, so assignments here do not
     * change the field.
     */
    public void showFragment(Fragment fragmentBody, JSONObject feature_details, Bundle tagBundle, int position) {
        try {
            if (fragmentBody != null) {
                // Opening the web checkout sets the inherited chatWidgetHidden flag before
                // anything else.
                if (fragmentBody instanceof CheckoutWebviewFragment){
                    chatWidgetHidden = true;
                }
                // When a TAG bundle was passed, args is that same object, so every put on args
                // below also lands in tagBundle.
                Bundle args = new Bundle();
                if (tagBundle != null)
                    args = tagBundle;
                // feature_name is required: getString throws when it is missing, and the catch
                // then reports the error without committing any fragment. For example "  Offers "
                // is trimmed to "Offers" and shown as header text, while "" or the literal "null"
                // blanks the title and clears showTitle.
                String feature_name = feature_details.getString("feature_name");
                feature_name = feature_name.trim();
                if (!TextUtils.isEmpty(feature_name) && !feature_name.toString().equals("null")) {
                    setHeaderText(Html.fromHtml(feature_name));
                }else{
                    setTitle("");
                    showTitle = false;
                }
                if (isFavourite)
                    args.putBoolean("favourite", isFavourite);
                // A splash-screen launch forwards the raw response_data and marks the source page
                // in the arguments.
                if (!TextUtils.isEmpty(sourceScreen) && sourceScreen.equalsIgnoreCase("Splash Screen")) {
                    args.putString("response_data", responseData);
                    args.putString("SOURCE PAGE", "Splash Screen");
                }
                // Search pages ("CONTAINER_SEARCH" or id "4") get deep-link data; is_title is
                // written only when showTitle was cleared above, so this block must stay after the
                // title handling.
                if (containerId.equals("CONTAINER_SEARCH") || containerId.equalsIgnoreCase("4")) {
                    if (!TextUtils.isEmpty("app_feature_id"))
                        args.putString("app_feature_id", appFeatureId);
                    if (isDeeplink) {
                        args.putBoolean("is_deeplink", isDeeplink);
                        if (!TextUtils.isEmpty(searchKey))
                            args.putString("search_key", searchKey);
                        if (!showTitle) {
                            args.putBoolean("is_title", showTitle);
                        }
                    }
                }


                // The category branch is taken only when a TAG bundle exists; it adds the category
                // fields directly to that bundle and skips the app_details, feature_details and
                // payment keys that the other branch adds. layout_id is forwarded only when
                // layoutId matches category layout 3, 4 or 5.
                if (tagBundle != null && containerId.equals("CONTAINER_CATEGORY")) {
                    if (!TextUtils.isEmpty(layoutId)) {
                        if (layoutId.equalsIgnoreCase(getString(R.string.layout_id_category_3))
                                || layoutId.equalsIgnoreCase(getString(R.string.layout_id_category_4))
                                || layoutId.equalsIgnoreCase(getString(R.string.layout_id_category_5))) {
                            tagBundle.putString("layout_id", layoutId);
                        }
                    }
                    if (isSubcategory)
                        tagBundle.putBoolean("isSubcategory", isSubcategory);

                    if (!TextUtils.isEmpty(path))
                        tagBundle.putString("path", path);

                    if (!TextUtils.isEmpty("app_feature_id"))
                        tagBundle.putString("app_feature_id", appFeatureId);

                } else {
                    // Every other page, including a category page launched without a TAG bundle,
                    // receives app info, the feature JSON, payment amount, order id, the buy-now
                    // flag, the payment model and typeOfCart "secondary"; an app_feature_id in the
                    // JSON also updates the appFeatureId field.
                    args.putString("app_details", appDetailsHelper.buildAppInfo(this).toString());
                    args.putString("feature_details", feature_details.toString());

                    args.putFloat("payment_amount", paymentAmount);
                    args.putString("orderId", orderId);
                    if (feature_details.has("app_feature_id")) {
                        args.putString("app_feature_id", feature_details.getString("app_feature_id"));
                        appFeatureId = feature_details.getString("app_feature_id");
                    }
                    args.putBoolean("is_MainActivityContainer", isMainContainer);
                    args.putString("typeOfCart", "secondary");
                    args.putBoolean(getString(R.string.tag_is_from_buy_now), isFromBuyNow);
                    args.putParcelable(getString(R.string.tag_payment_model), paymentModel);
                    // tagBundle now points at args, so the shared puts below work for both
                    // branches.
                    tagBundle = args;
                }
                // Because position defaults to 0, only a positive position extra reaches the
                // fragment.
                if (position > 0) {
                    tagBundle.putInt("position", position);
                }
                // Product and variant ids are copied only when both extras are present; one alone
                // is ignored.
                if (getIntent().hasExtra("product_id") && getIntent().hasExtra("variant_id")) {
                    tagBundle.putString("product_id", getIntent().getStringExtra("product_id"));
                    tagBundle.putString("variant_id", getIntent().getStringExtra("variant_id"));
                }
                // My Orders always receives layout_id, even when it is still empty.
                if (containerId.equals("CONTAINER_MY_ORDERS")) {
                    tagBundle.putString("layout_id", layoutId);
                }

                fm = getSupportFragmentManager();
                fragmentBody.setArguments(tagBundle);
                FragmentTransaction ft = fm.beginTransaction();
                // The tag is containerId so onBackPressed can find this fragment by the same id.
                ft.replace(R.id.main_frame_container, fragmentBody, containerId);
                ft.commit();
                // commit() only schedules the transaction, so currentFragment is set before the
                // fragment is actually attached.
                currentFragment = fragmentBody;
            } else {
                Logger.log("MainMenuTypeThree", "Error in creating fragment");
            }
        } catch (Exception ex) {
            new ErrorReportTask(this, ex, AppConfig2.appId, AppConfig2.appSecret, this.getClass().getSimpleName()).execute();
        }
    }


    @Override
    public void onClick(View v) {

    }

    /**
     * Callback for child pages: the header shows layout_id, not title, and a blank or "null"
     * layout_id clears the title instead.
     */
    @Override
    public void sendData(String title, String layout_id) {
        if (!TextUtils.isEmpty(layout_id) && !layout_id.toString().equals("null")) {
            setHeaderText(Html.fromHtml(layout_id));
        } else {
            setTitle("");
        }
    }

    @Override
    public void notifyDataChanged() {
    }

    @Override
    public void sendDataByApp_feature_id(String title, String layout_id, ConfigModel feature_details) {
    }

    /**
     * Re-reads the launch extras into local featureDetails and containerId that shadow the fields,
     * so the id tested below is the raw container_id from the JSON. It also resets
     * fromOrderConfirmation from the JSON, overwriting the value taken from the intent extra in
     * onCreate, and it becomes false when the key is absent.
     */
    @Override
    protected void onServiceConnected(ComponentName name, IBinder service) {
        try {
            Intent incomingIntent = getIntent();
            if (incomingIntent != null) {
                String jsonString = incomingIntent.getExtras().getString("feature_details");
                JSONObject featureDetails = new JSONObject(jsonString);
                String containerId = featureDetails.getString("container_id");
                fromOrderConfirmation = featureDetails.optBoolean(getString(R.string.tag_is_from_order_confirmation));
                customerImages = new ArrayList<CustomerImageModel>();
                if (incomingIntent.hasExtra("TAG")) {
                    tagBundle = incomingIntent.getBundleExtra("TAG");
                }

                try {
                    if (incomingIntent.hasExtra("position")) {
                        position = incomingIntent.getIntExtra("position", 0);
                    }
                } catch (Exception e) {
                }
            }
            // This is the other half of the split made in onStart: only CONTAINER_IMAGES_LIST, the
            // web checkout and the More page are shown once the service is bound, using the
            // position and TAG bundle read just above.
            if (containerId.equalsIgnoreCase("CONTAINER_IMAGES_LIST") || containerId.equals("1") || containerId.equals("7")) {
                showFragment(createFragment(containerId), featureDetails, tagBundle, position);
            }
        } catch (Exception ex) {
            new ErrorReportTask(this, ex, AppConfig2.appId, AppConfig2.appSecret, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Maps a container id to a fragment and stores the id in the containerId field first, so the
     * menu and back handling see it even when null is returned. Ids not listed here yield null,
     * which showFragment logs instead of showing anything.
     */
    private Fragment createFragment(String container_id) {
        Logger.log("appdebug", "container_id " + container_id);
        containerId = container_id;
        String layout_id = "";
        switch (container_id) {
            // The home layout comes from the theme for app_feature_id, which is also stored in
            // appFeatureId, or from the shop-home theme when the JSON has none. A failed lookup
            // leaves layout_id empty, which falls to HomeScreenFragment. Example: a theme whose
            // layout_id equals layout_id_home_2 yields HomeScreenNewFragment.
            case "8":
                try {
                    if (featureDetails.has("app_feature_id")) {
                        appFeatureId = featureDetails.getString("app_feature_id");
                        JSONObject themeJSonObject = themeHelper.getThemeByFeatureId(appFeatureId);
                        layout_id = themeJSonObject.getString("layout_id");
                    } else {
                        JSONObject themeJSonObjectHome = themeHelper.getThemeByFeature(getString(R.string.config_shop_home));
                        layout_id = themeJSonObjectHome.getString("layout_id");
                    }
                } catch (Exception e) {

                }
                if (layout_id.equalsIgnoreCase(getString(R.string.layout_id_home_3))) {
                    return new HomeScreen51Fragment();
                } else if (layout_id.equalsIgnoreCase(getString(R.string.layout_id_home_2))) {
                    return new HomeScreenNewFragment();
                } else {
                    return new HomeScreenFragment();
                }
            // The profile fragment is built by ShopHelper from the looked-up theme; a failed
            // lookup returns null, so nothing is shown.
            case "5":
                try {
                    if (featureDetails.has("app_feature_id")) {
                        appFeatureId = featureDetails.getString("app_feature_id");
                        JSONObject themeJSonObject = themeHelper.getThemeByFeatureId(appFeatureId);
                        return appDetailsHelper.createFragmentForFeature(getApplicationContext(), themeJSonObject);
                    } else {
                        JSONObject themeJSonObject = themeHelper.getThemeByFeature(getString(R.string.config_shop_profile));
                        return appDetailsHelper.createFragmentForFeature(getApplicationContext(), themeJSonObject);
                    }
                } catch (Exception e) {
                }
                return null;
            case "7":
                return new MorePageFragment();
            // Wishlist and id "6" share the profile page and reuse one that is already current.
            case "CONTAINER_WISHLIST":
            case "6":
                if (currentFragment != null && currentFragment instanceof ProfilePageFragment) {
                    return currentFragment;
                }
                return new ProfilePageFragment();
            case "CONTAINER_CATEGORY":
                // The layout lookup mirrors the home case, with the shop-categories theme as the
                // fallback and an empty layout_id on failure.
                try {
                    if (featureDetails.has("app_feature_id")) {
                        appFeatureId = featureDetails.getString("app_feature_id");
                        JSONObject themeJSonObject = themeHelper.getThemeByFeatureId(appFeatureId);
                        layout_id = themeJSonObject.getString("layout_id");
                    } else {
                        JSONObject themeJSonObjectHome = themeHelper.getThemeByFeature(getString(R.string.config_shop_categories));
                        layout_id = themeJSonObjectHome.getString("layout_id");
                    }
                } catch (Exception e) {

                }
                // Category layout 4 and layouts 2, 3 and 5 reuse an existing fragment of the matching
                // class (as ShopHelper's tab fragments). Any other layout always gets a new
                // CategoriesPageFragment. Layout 3 is matched case-sensitively here, unlike the others.
                if (layout_id.equalsIgnoreCase(getString(R.string.layout_id_category_4))) {
                    if (currentFragment != null && currentFragment instanceof CategoriesPage45Fragment) {
                        return currentFragment;
                    }
                    return new CategoriesPage45Fragment();
                } else if (layout_id.equalsIgnoreCase(getString(R.string.layout_id_category_2))
                        || layout_id.equals(getString(R.string.layout_id_category_3))
                        || layout_id.equalsIgnoreCase(getString(R.string.layout_id_category_5))) {
                    if (currentFragment != null && currentFragment instanceof CategoriesPageNewFragment) {
                        return currentFragment;
                    }
                    return new CategoriesPageNewFragment();
                } else {
                    return new CategoriesPageFragment();
                }
            // The cart layout id is passed into ShoppingCartPageFragment's constructor; a reused
            // cart page keeps the layout it was created with, and a failed lookup passes an empty
            // id.
            case "2":
                try {
                    if (featureDetails.has("app_feature_id")) {
                        appFeatureId = featureDetails.getString("app_feature_id");
                        JSONObject themeJSonObject = themeHelper.getThemeByFeatureId(appFeatureId);
                        layout_id = themeJSonObject.getString("layout_id");
                    } else {
                        JSONObject themeJSonObjectHome = themeHelper.getThemeByFeature(getString(R.string.config_shop_cart));
                        layout_id = themeJSonObjectHome.getString("layout_id");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (currentFragment != null && currentFragment instanceof ShoppingCartPageFragment) {
                    return currentFragment;
                } else {
                    return new ShoppingCartPageFragment(layout_id);
                }
            case "CONTAINER_SETTINGS":
                return new SettingsFragment();
            case "CONTAINER_SEARCH":
                if (currentFragment != null && currentFragment instanceof SearchProductNewFragment) {
                    return currentFragment;
                } else {
                    return new SearchProductNewFragment();
                }
            case "1":
                if (currentFragment != null && currentFragment instanceof CheckoutWebviewFragment) {
                    return currentFragment;
                } else {
                    return new CheckoutWebviewFragment();
                }
            case "31":
                return new PullNotificationsFragment();
            // invalidateOptionsMenu makes the menu be prepared again now that containerId is "4",
            // so the cart action set up for that id in onPrepareOptionsMenu appears.
            case "4":
                invalidateOptionsMenu();
                if (currentFragment != null && currentFragment instanceof WebView1Fragment) {
                    return currentFragment;
                } else {
                    return new WebView1Fragment();
                }
            case "3":
                return new MoreWebViewFragment();
            case "edit_profile_info":
                return new EditProfileInfoFragment();
            case "CONTAINER_MY_ORDERS":
                if (currentFragment != null && currentFragment instanceof MyOrdersFragment) {
                    return currentFragment;
                } else
                    return new MyOrdersFragment();
            case "phone_number_verification":
                if (currentFragment != null && currentFragment instanceof FirebasePhoneNumberLoginFragment) {
                    return currentFragment;
                } else
                    return new FirebasePhoneNumberLoginFragment();
            default:
                return null;
        }
    }

    /**
     * Adjusts menu items for the current containerId each time the menu is prepared; with an empty
     * id nothing changes. It returns true in every case, so the menu is always displayed.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (!TextUtils.isEmpty(containerId)) {
            switch (containerId) {
                // On the new home layout, when the menu theme puts search at the top, the toolbar
                // search action is hidden; execution then falls through to the break shared by the
                // cases below.
                case "8":
                    if (containerId.equals("8"))
                        if (currentFragment != null && currentFragment instanceof HomeScreenNewFragment) {
                            if (AppGlobals.appSettings.getMenuThemeModel() != null && AppGlobals.appSettings.getMenuThemeModel().isShow_search_on_top()) {
                                menu.findItem(R.id.action_search).setVisible(false);
                            }
                        }
                case "CONTAINER_WISHLIST":
                case "6":
                case "CONTAINER_CATEGORY":
                case "7":
                case "5":
                    break;
                // The cart page never shows grid/list switching. For the 42-style cart, the edit
                // action's text view is stored in the inherited cartCountView field so
                // cartUpdateReceiver can later toggle it, and the action is made visible only when
                // there are shippable items.
                case "2":
                    menu.findItem(R.id.action_product_grid_list_view).setVisible(false);
                    if (currentFragment != null && currentFragment instanceof ShoppingCartPage42Fragment) {
                        menu.findItem(R.id.action_search).setVisible(false);
                        ArrayList<ShoppingCartItem> cartItems = getShippableCartItems();
                        MenuItem item = menu.findItem(R.id.action_cart_edit);
                        View view = item.getActionView();
                        cartCountView = (TextView) view.findViewById(R.id.cart_edit_custom_menu_textView);
                        cartCountView.setTextColor(themeHelper.getTextColor());
                        if (cartItems.size() > 0) {
                            cartCountView.setVisibility(View.VISIBLE);
                            item.setVisible(true);
                        }
                        /*cartCountView is reused as the edit button label*/
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    ShoppingCartPage42Fragment fragment = (ShoppingCartPage42Fragment) currentFragment;
                                    if (cartCountView.getText().toString().equals(getString(R.string.edit))) {
                                        fragment.updateEditMode(true);
                                        cartCountView.setText(getString(R.string.done));
                                    } else {
                                        fragment.updateEditMode(false);
                                        cartCountView.setText(getString(R.string.edit));
                                    }
                                } catch (Exception ex) {

                                }
                            }
                        });
                    }
                    break;
                // The cart action opens the cart through openCart; a missing item or action view
                // is only printed.
                case "4":
                    try {
                        menu.findItem(R.id.action_cart).setVisible(true);
                        menu.findItem(R.id.action_cart).getActionView().setOnClickListener(view -> {
                            openCart(view);
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case "31":
                    menu.findItem(R.id.action_search).setVisible(false);
                    break;

                // The search screen hides the toolbar and uses a local cartCountView that shadows
                // the inherited field, so this badge is not touched by cartUpdateReceiver. It
                // shows the number of shippable cart entries (3 entries show "3") and is hidden at
                // zero.
                case "CONTAINER_SEARCH":
                    toolbar.setVisibility(View.GONE);
                    menu.findItem(R.id.action_cart).setVisible(true);
                    menu.findItem(R.id.action_search).setVisible(false);
                    View view = menu.findItem(R.id.action_cart).getActionView();
                    TextView cartCountView = (TextView) view.findViewById(R.id.cart_custom_menu_textView);
                    cartCountView.setTextColor(themeHelper.getTextColor());
                    ArrayList<ShoppingCartItem> cartItems = getShippableCartItems();
                    if (cartItems.size() > 0) {
                        cartCountView.setText(String.valueOf(cartItems.size()));
                        cartCountView.setVisibility(View.VISIBLE);
                    } else {
                        cartCountView.setVisibility(View.GONE);
                    }
                    // Same navigation as openCart: a new container activity with id "2" and the
                    // current payment amount; failures are swallowed silently.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            try {
                                JSONObject cart_feature_obj = new JSONObject();
                                cart_feature_obj.put("feature_name", themeHelper.getFeatureName(getString(R.string.config_shop_cart)));
                                cart_feature_obj.put("container_id", "2");
                                Intent container_activity = new Intent(getApplicationContext(), MainActivityContainer.class);
                                container_activity.putExtra("feature_details", cart_feature_obj.toString());

                                container_activity.putExtra("payment_amount", paymentAmount);
                                startActivity(container_activity);
                            } catch (Exception ex) {

                            }
                        }
                    });
                    break;
                // Here the badge count comes from CartItemUtils.getCartQuantity over the shared
                // localCart rather than from the shippable-item list used on the search screen.
                case "CONTAINER_MY_ORDERS":
                    menu.findItem(R.id.action_search).setVisible(false);
                    try {
                        menu.findItem(R.id.action_cart).setVisible(true);
                        View cartView = menu.findItem(R.id.action_cart).getActionView();
                        TextView cartCountMenuTextView = (TextView) cartView.findViewById(R.id.cart_custom_menu_textView);
                        cartCountMenuTextView.setTextColor(themeHelper.getTextColor());
                        int cartTotalQuantity = CartItemUtils.getCartQuantity(localCart);
                        if (cartTotalQuantity > 0) {
                            cartCountMenuTextView.setText(String.valueOf(cartTotalQuantity));
                            cartCountMenuTextView.setVisibility(View.VISIBLE);
                        } else {
                            cartCountMenuTextView.setVisibility(View.GONE);
                        }
                        cartView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    JSONObject cart_feature_obj = new JSONObject();
                                    cart_feature_obj.put("feature_name", themeHelper.getFeatureName(getString(R.string.config_shop_cart)));
                                    cart_feature_obj.put("container_id", "2");
                                    Intent container_activity = new Intent(getApplicationContext(), MainActivityContainer.class);
                                    container_activity.putExtra("feature_details", cart_feature_obj.toString());

                                    container_activity.putExtra("payment_amount", paymentAmount);
                                    startActivity(container_activity);
                                } catch (Exception ex) {

                                }
                            }
                        });
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                // The images list keeps the toolbar visible while the images grid hides it; both
                // hide the cart and search actions.
                case "CONTAINER_IMAGES_LIST":
                    toolbar.setVisibility(View.VISIBLE);
                    menu.findItem(R.id.action_cart).setVisible(false);
                    menu.findItem(R.id.action_search).setVisible(false);
                    break;
                case "CONTAINER_IMAGES_GRID":
                    toolbar.setVisibility(View.GONE);
                    menu.findItem(R.id.action_cart).setVisible(false);
                    menu.findItem(R.id.action_search).setVisible(false);
                    break;
                case "edit_profile_info":
                case "phone_number_verification":
                    toolbar.setVisibility(View.VISIBLE);
                    menu.findItem(R.id.action_cart).setVisible(false);
                    menu.findItem(R.id.action_search).setVisible(false);
                    break;
            }
        }
        return true;
    }

    /**
     * Opens the cart as a fresh MainActivityContainer. The JSON carries only feature_name and
     * container_id "2", so the new instance's createFragment falls back to the shop-cart theme for
     * its layout, and payment_amount is forwarded so the cart page receives it in its arguments.
     */
    private void openCart(View view) {
        try {
            JSONObject cart_feature_obj = new JSONObject();
            cart_feature_obj.put("feature_name", themeHelper.getFeatureName(getString(R.string.config_shop_cart)));
            cart_feature_obj.put("container_id", "2");
            Intent container_activity = new Intent(getApplicationContext(), MainActivityContainer.class);
            container_activity.putExtra("feature_details", cart_feature_obj.toString());

            container_activity.putExtra("payment_amount", paymentAmount);
            startActivity(container_activity);
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Gives the visible fragment, found by its containerId tag, the first say before the default
     * back. If the lookup throws, for instance because no fragment was ever shown and fm is null,
     * the error is printed and the default back runs.
     */
    @Override
    public void onBackPressed() {
        try {
            Fragment fragment = fm.findFragmentByTag(containerId);
            if (fragment != null) {
                // A web page whose canGoBack() reports true keeps the activity open; otherwise
                // back leaves the activity.
                if (fragment instanceof WebView1Fragment) {
                    WebView1Fragment webViewFragment = (WebView1Fragment) fragment;
                    if (webViewFragment.canGoBack()) {
                        return;
                    }
                } else if (fragment instanceof CheckoutWebviewFragment) {
                    setupToolbar();
                    return;
                } else if (fragment instanceof MyOrdersFragment && fromOrderConfirmation) {
                    Intent intent = new Intent(this, MainMenuTypeThree.class);
                    if (!TextUtils.isEmpty(AppGlobals.appSettings.getMenu_type()) && AppGlobals.appSettings.getMenu_type().equals("7")) {
                        intent = new Intent(this, MainMenuTypeSeven.class);
                    }
                    startActivity(intent);
                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    finishAffinity();
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // RESULT_OK with an empty intent is returned to the caller on every ordinary back.
        Intent dataIntent = new Intent();
        setResult(RESULT_OK, dataIntent);
        super.onBackPressed();
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    /**
     * Shows the leave-page confirmation for the web checkout; yes leaves through onLeaveConfirmed
     * and no only dismisses the dialog.
     */
    private void setupToolbar() {
        new AlertDialog.Builder(this)
                .setTitle(R.string.leave_page_message_title)
                .setMessage(R.string.leave_page_message)
                .setPositiveButton(R.string.yes_button, (dialog, which) -> onLeaveConfirmed(dialog, which))
                .setNegativeButton(R.string.no_button, (dialog, which) -> dismissDialog(dialog, which))
                .show();
    }

    /**
     * Calls the superclass onBackPressed directly so this class's override, which would show the
     * dialog again for the checkout page, is skipped; the result and transition match the ordinary
     * back path.
     */
    private void onLeaveConfirmed(DialogInterface dialog, int which) {
        Intent dataIntent = new Intent();
        setResult(RESULT_OK, dataIntent);
        super.onBackPressed();
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    private static void dismissDialog(DialogInterface dialog, int which) {
        dialog.dismiss();
    }

    /**
     * Unregisters the receivers registered in onCreate before the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cartUpdateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(paymentPollingReceiver3);
        super.onDestroy();
    }

    /**
     * Only a ShoppingCartPage1Fragment reacts; any other fragment, or null, is ignored without
     * error.
     */
    public void notifyCartPageVisible(Fragment mCurrentFragment) {
        try {
            if (mCurrentFragment instanceof ShoppingCartPage1Fragment) {
                ((ShoppingCartPage1Fragment) mCurrentFragment).onFragmentVisisble();
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            }
        } catch (Exception e) {
        }
    }


    /**
     * Each return to the screen refreshes the visible page: cart pages reload and show the toolbar
     * while hiding the search icon, the two user profile pages resend their requests, and
     * ProfilePageFragment gets its resume callback. Because onStart runs first, this also fires on
     * the first resume for pages built there.
     */
    @Override
    protected void onResume() {
        super.onResume();
        try {
            if (currentFragment != null) {
                if (currentFragment instanceof ShoppingCartPageFragment) {
                    ((ShoppingCartPageFragment) currentFragment).onFragmentVisible(true);
                    updateSearchVisibility(true, getString(R.string.config_shop_cart));
                } else if (currentFragment instanceof ShoppingCartPage42Fragment) {
                    ((ShoppingCartPage42Fragment) currentFragment).onFragmentVisisble();
                    updateSearchVisibility(true, getString(R.string.config_shop_cart));
                } else if (currentFragment instanceof UserProfileFragment) {
                    UserProfileFragment fragment = (UserProfileFragment) currentFragment;
                    fragment.sendAPICalls();
                } else if (currentFragment instanceof UserProfile35Fragment) {
                    UserProfile35Fragment fragment = (UserProfile35Fragment) currentFragment;
                    fragment.sendAPICalls();
                }else if (currentFragment instanceof ProfilePageFragment){
                    ProfilePageFragment fragment = (ProfilePageFragment) currentFragment;
                    fragment.callBackResume();
                }
            }
        } catch (Exception ex) {
            new ErrorReportTask(MainActivityContainer.this, ex, AppConfig2.appId, AppConfig2.appSecret, this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Calls the inherited setupChatButton unless the launch intent carried support_chat=true.
     */
    @Override
    public void removeFloatingWidget() {
        if (!supportChat) {
            setupChatButton();
        }
    }

    /**
     * The four user-profile dismissal keys all open the address listing through requestLogout;
     * every other key does nothing.
     */
    @Override
    public void onDismiss(String from, Object obj) {
        switch (from) {
            case "user_profile_page":
            case "user_profile_page_35":
            case "user_profile_page_update_address":
            case "user_profile_page_update_address_35":
                requestLogout();
                break;
        }
    }

    /**
     * Shows MyAddressListingFragment as a dialog with source_screen "user_profile_page"; getTag()
     * is still null before show, so it is added without a tag.
     */
    public void requestLogout() {

        MyAddressListingFragment fragment = new MyAddressListingFragment();
        Bundle bundle = new Bundle();
        bundle.putString("source_screen", "user_profile_page");
        fragment.setArguments(bundle);
        fragment.show(getSupportFragmentManager(), fragment.getTag());

    }

    /**
     * visible drives the toolbar. pageTitle is compared with the cart config name and with "31" to
     * hide the search icon, any other non-empty value shows it, and an empty one leaves it
     * unchanged. Example: onResume on a cart page passes true and the cart name, so the toolbar
     * shows and the icon hides.
     */
    public void updateSearchVisibility(boolean visible, String pageTitle) {
        if (toolbar != null) {
            if (visible)
                toolbar.setVisibility(View.VISIBLE);
            else
                toolbar.setVisibility(View.GONE);
        }
        if (!TextUtils.isEmpty(pageTitle)) {
            if (pageTitle.equals(getString(R.string.config_shop_cart))) {
                ImageView imageViewSearch = (ImageView) findViewById(R.id.imageView_search_view);
                if (imageViewSearch != null) {
                    imageViewSearch.setVisibility(View.GONE);
                }
            } else if (pageTitle.equals("31")) {
                ImageView imageViewSearch = (ImageView) findViewById(R.id.imageView_search_view);
                if (imageViewSearch != null) {
                    imageViewSearch.setVisibility(View.GONE);
                }
            } else {
                ImageView imageViewSearch = (ImageView) findViewById(R.id.imageView_search_view);
                if (imageViewSearch != null) {
                    imageViewSearch.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * Routes an add-to-cart result to the visible page when it is one of the four types that
     * handle it; with no page or any other type the bundle is dropped.
     */
    @Override
    public void onBundleReceived(Bundle data_bundle) {
        if (currentFragment != null) {
            if (currentFragment instanceof SearchProductNewFragment) {
                SearchProductNewFragment fragment = (SearchProductNewFragment) currentFragment;
                fragment.handleAddToCartResponse(data_bundle);
            } else if (currentFragment instanceof HomeScreenNewFragment) {
                HomeScreenNewFragment fragment = (HomeScreenNewFragment) currentFragment;
                fragment.handleAddToCartResponse(data_bundle);
            } else if (currentFragment instanceof ProfilePageFragment) {
                ProfilePageFragment fragment = (ProfilePageFragment) currentFragment;
                fragment.handleAddToCartResponse(data_bundle);
            } else if (currentFragment instanceof UserProfileFragment) {
                UserProfileFragment fragment = (UserProfileFragment) currentFragment;
                fragment._handleAddToCartResponse(data_bundle);
            }
        }
    }
}
