/*
 * Runs the app's drawer-based main screen: a left drawer lists menu features, a right drawer holds
 * a cart fragment, and a centre frame shows feature fragments. Menu taps, deep links, broadcasts
 * and fragment callbacks all end in openFeature, which builds a fragment through ShopHelper and
 * hands it to showFeatureFragment; that method pushes it onto the shared AppConfig.fragmentStack,
 * and openFeature sets currentFeatureId. setupMenu runs only from onServiceConnected, so
 * menuFeatures and menuAdapter stay null until then. Incoming URIs go through routeUri, which maps
 * path segments to product, collection, search, account or web screens, and otherwise posts the
 * path to a remote endpoint.
 */
package ecommerce_503.android.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Point;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcelable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.customview.widget.ViewDragHelper;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import ecommerce.privaza.shopify.network.JsonObjectPostCharset;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.common.Utility;

import ecommerce_503.android.app.adapters.MenuAdapter;
import ecommerce_503.android.app.activities.BaseActivity;
import ecommerce_503.android.app.activities.LoginActivity;
import ecommerce_503.android.app.activities.LoginRegisterActivity;
import ecommerce_503.android.app.activities.MainActivityContainer;
import ecommerce_503.android.app.activities.ProductActivity;
import ecommerce_503.android.app.activities.ProductDetailsActivity;
import ecommerce_503.android.app.activities.SplashActivity;
import ecommerce_503.android.app.activities.TrackOrderActivity;
import ecommerce_503.android.app.checkout.DataCallback;
import ecommerce_503.android.app.checkout.ProductUtils;
import ecommerce_503.android.app.checkout.ShopHelper;
import ecommerce_503.android.app.cart.ShoppingCartPageFragment;
import ecommerce_503.android.app.fragments.CategoriesPageFragment;
import ecommerce_503.android.app.fragments.CategoriesPageNewFragment;
import ecommerce_503.android.app.fragments.HomeScreenFragment;
import ecommerce_503.android.app.fragments.HomeScreenNewFragment;
import ecommerce_503.android.app.fragments.MorePageFragment;
import ecommerce_503.android.app.fragments.ProfilePageFragment;
import ecommerce_503.android.app.fragments.SearchProductNewFragment;
import ecommerce_503.android.app.fragments.UserProfile35Fragment;
import ecommerce_503.android.app.fragments.UserProfileFragment;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.callback.ActionCallback;
import privaza.android.baselib.callback.BundleCallback;
import privaza.android.baselib.callback.DismissListener;
import privaza.android.baselib.callback.ItemClickListener;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.LocalCart;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ThemeModel;
import privaza.android.baselib.model.UserBasicInfo;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppConfig2;
import privaza.android.baselib.prefs.AppDataHandler;
import privaza.android.baselib.prefs.CartItemUtils;
import privaza.android.baselib.prefs.EncryptedPrefs;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.LogoutAsyncTask;
import privaza.android.baselib.prefs.Logger;
import privaza.android.baselib.prefs.PlobalFunctions;

/**
 * The overridden callback methods further down are how hosted fragments reach this activity.
 * sendData and sendDataByApp_feature_id switch the shown feature. onBundleReceived forwards
 * add-to-cart results. onDismiss reacts to profile dialogs closing. requestLogout,
 * reAuthenticateSession and notifyDataChanged react to session and cart changes.
 */
public class MainMenuTypeSeven extends BaseActivity implements View.OnClickListener, DataCallback, BundleCallback, DismissListener, ActionCallback {

    /**
     * Holds both drawers: the left panel with the menu list and header, and the right panel with
     * the cart fragment. onDrawerToggled, onBackPressed and syncCart act on the panels through it.
     */
    private DrawerLayout drawerLayout;
    /**
     * Created in setupDrawerToggle during onCreate. onPostCreate syncs it and
     * onConfigurationChanged forwards to it, as ActionBarDrawerToggle expects.
     */
    private ActionBarDrawerToggle drawerToggle;
    /**
     * Assigned only inside showFeatureFragment, so it stays null until a first feature fragment
     * has been shown. onResume checks it for null; onBackPressed and onDismiss use it directly and
     * rely on their catch blocks.
     */
    protected FragmentManager fragmentManager;

    /**
     * Created in setupMenu after the first feature is opened. Every path that moves the highlight
     * checks it for null, because deep links and broadcasts can arrive before the service
     * connection builds the menu.
     */
    private MenuAdapter menuAdapter;
    /**
     * Menu entries from FeatureConfig.getMenuFeatures(). Menu index i maps to
     * menuFeatures.getJSONObject(i). When an entry is opened, "menu_position" is written into that
     * same object, so its fragment's feature_details carry the index and onBackPressed can restore
     * the highlight.
     */
    private JSONArray menuFeatures;


    /**
     * Highlight handed to MenuAdapter when it is created. It comes from "menu_position" in the
     * launching intent's feature_json, otherwise it stays 0 (the first entry, which setupMenu
     * opens by default).
     */
    private int selectedMenuPosition = 0;
    /**
     * Fragment most recently opened by openFeature or uncovered by onBackPressed. onBundleReceived
     * dispatches add-to-cart responses to it according to its class.
     */
    private Fragment currentFragment;

    /**
     * Source of the menu-refresh and page-refresh flags that onResume and the drawer-open callback
     * read and then clear.
     */
    private AppDataHandler userSession;

    /**
     * leftDrawerLayout is the menu panel and rightDrawerLayout the cart panel. Both are passed to
     * openDrawer and closeDrawer, and the right one also to the lock mode set in syncCart.
     */
    private RelativeLayout leftDrawerLayout;
    private RelativeLayout rightDrawerLayout;

    /**
     * Header label that updateUserName sets to the customer's full name or the guest title, and
     * that initViews tints with the menu theme's text colour.
     */
    private TextView userNameText;
    private RecyclerView menuRecyclerView;
    private ArrayList<View> menuViews;
    /**
     * ShopHelper singleton. It supplies appId and apiKey, builds each feature's fragment, and
     * builds the app-info JSON that every fragment receives as "app_details".
     */
    private ShopHelper appHelper;
    /**
     * Assigned in updateUserName, which initViews calls at its end. It is therefore set before the
     * header click listener, which reads it, can run.
     */
    private Utility utility;
    /**
     * Cart fragment placed in the right drawer by showCartDrawer. The drawer state listener calls
     * onFragmentVisible(true) on it when it is a ShoppingCartPageFragment.
     */
    private Fragment cartFragment;
    /**
     * Shared cart instance whose item count, from CartItemUtils, drives both updateCartBadge and
     * notifyDataChanged.
     */
    private final LocalCart localCart = LocalCart.getInstance();

    // Broadcast Receiver for refreshing user name
    private BroadcastReceiver userUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            updateUserName();
        }
    };

    // Broadcast Receiver for cart updates
    private BroadcastReceiver cartUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            updateCartBadge();
        }
    };

    /**
     * Redraws the menu list on "pull_notifications_update_broadcast", but only while
     * AppConfig.isPullNotificationEnabled is set and the adapter exists. Broadcasts that arrive
     * before setupMenu therefore change nothing.
     */
    private BroadcastReceiver notificationsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            if(AppConfig.isPullNotificationEnabled) {
                if (menuAdapter != null)
                    menuAdapter.notifyDataSetChanged();
            }
        }
    };


    /**
     * Static handle set near the end of onCreate's try block and returned by openSearch. If setup
     * throws before that line, it keeps whatever value it had before.
     */
    public static MainMenuTypeSeven instance;
    /**
     * True from a successful onCreate until onDestroy, so other classes can check statically
     * whether this screen is alive.
     */
    public static boolean isActive = false;

    /**
     * app_feature_id of the feature last opened. It is empty until the first openFeature. Every
     * menu, deep-link and callback path compares against it, so asking for the feature already
     * shown only closes the drawer instead of stacking it again.
     */
    private String currentFeatureId = "";
    private int[] location = new int[2];
    /**
     * appId and apiKey are read from ShopHelper in onCreate and passed to most ErrorReportTask
     * calls. Reports raised before they are read, or after a failed onCreate, carry the empty
     * initial values.
     */
    private String appId = "";
    private String apiKey = "";
    private int lastMenuPosition = 0;
    /**
     * Set to true when the menu position came from an incoming intent's feature_json. Set to false
     * when the user or the header picks a menu entry. The drawer-open callback copies it into a
     * local.
     */
    private boolean menuPositionChanged = false;

    /**
     * Encrypted preferences opened in onCreate. The header reads the native-profile flag from it,
     * and fetchDeepLinkData stores referral data in it.
     */
    EncryptedPrefs prefs;

    @Override
    public void onCreate(android.os.Bundle savedInstanceState) {
        // The superclass runs first, so BaseActivity's setup (for example the toolbar that
        // setupDrawerToggle attaches to) is in place before this layout is inflated.
        super.onCreate(savedInstanceState);
        // Apply top_bottom animation when activity opens
        overridePendingTransition(R.anim.top_bottom_in, R.anim.top_bottom_out);
        setContentView(R.layout.main_menu_type_7);
        // All setup that depends on ShopHelper and the views runs inside one try. If any step
        // throws, the remaining steps are skipped and the error is reported. That includes
        // receiver registration and setting instance and isActive.
        try {
            appHelper = ShopHelper.getInstance();
            prefs = new EncryptedPrefs(MainMenuTypeSeven.this, this.getPackageName());
            appId = appHelper.getAppId();
            apiKey = appHelper.getApiKey();
            userSession = AppDataHandler.getInstance(this);
            // initViews must come before setupDrawerToggle, because the toggle is built on the
            // drawerLayout that initViews looks up.
            initViews();
            setupDrawerToggle();
            
            // Register broadcast receiver for refreshing user name
            LocalBroadcastManager.getInstance(this).registerReceiver(
                userUpdateReceiver, new IntentFilter("user_update_broadcast"));
            
            // Register broadcast receiver for cart updates
            LocalBroadcastManager.getInstance(this).registerReceiver(
                cartUpdateReceiver, new IntentFilter("cart_update_broadcast"));

            // Pull-notification updates only redraw the menu list, so per-entry indicators in
            // MenuAdapter can refresh.
            LocalBroadcastManager.getInstance(this).registerReceiver(
                    notificationsReceiver, new IntentFilter("pull_notifications_update_broadcast"));


    // deepLinkReceiver is a field declared near the end of the class. Instance field initializers
    // run when the activity object is constructed, before onCreate, so it is already non-null
    // here.
    LocalBroadcastManager.getInstance(this).registerReceiver(
        deepLinkReceiver, new IntentFilter("deferred_deep_link"));

            instance = this;
            isActive = true;
        } catch (Exception e) {
            new ErrorReportTask(this, e, appId, apiKey, "").execute();
            e.printStackTrace();
        }
        // Runs outside the try, so the notification permission request and the legacy preference
        // migration are attempted even when setup failed.
        PlobalFunctions.requestNotificationPermission(this, this);
        new EncryptedPrefs(MainMenuTypeSeven.this, this.getPackageName()).migrateLegacyPreferences();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            if (intent.hasExtra("feature_json")) {
                try {
                    String jsonStr = intent.getExtras().getString("feature_json");
                    JSONObject featureJson = new JSONObject(jsonStr);
                    // The highlight moves only when the requested feature differs from the one
                    // shown. openFeature still runs in either case; showFeatureFragment removes
                    // the previous copy with the same app_feature_id before adding the new one.
                    if (!currentFeatureId.equals(featureJson.getString("app_feature_id"))) {
                        if (menuAdapter != null && featureJson.has("menu_position")) {
                            selectedMenuPosition = featureJson.getInt("menu_position");
                            menuPositionChanged = true;
                            menuAdapter.setSelectedPosition(selectedMenuPosition);
                        }
                    }
                    openFeature(featureJson);
                } catch (Exception e) {
                    
                }
            }

            try{
                final Intent finalIntent = intent;
                // handleIntent and the dynamic-link lookup run 100 ms later on the main looper,
                // after onNewIntent has returned, rather than inline with the feature_json
                // handling above.
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    public void run() {
                        handleIntent(finalIntent);
                        handleFirebaseDynamicLink(finalIntent);
                    }
                },100);
            }catch (Exception e){
                new ErrorReportTask(MainMenuTypeSeven.this, e, appId, apiKey, "").execute();
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        try {
            if(userSession.isMenuRefreshRequired() || userSession.isPageRefreshRequired()) {
                if (userSession.isMenuRefreshRequired()) {
                    // Refresh menu items
                    if (menuAdapter != null)
                        menuAdapter.notifyDataSetChanged();
                    userSession.setMenuRefreshRequired(false);
                }
                userSession.setPageRefreshRequired(false);
                Fragment fragment;
                // For each menu entry, looks up the fragment tagged with its app_feature_id (the
                // tag showFeatureFragment adds it under) and calls callBackResume on the seven
                // known fragment classes. Entries never opened return null and are skipped, as are
                // fragments of other classes.
                if (!TextUtils.isEmpty(currentFeatureId) && fragmentManager != null) {
                    try {
                        JSONArray jsonArray = menuFeatures;
                        if (jsonArray != null && jsonArray.length() > 0) {
                            JSONObject jsonObject;
                            for (int i = 0; i < menuFeatures.length(); i++) {
                                jsonObject = jsonArray.getJSONObject(i);
                                fragment = fragmentManager.findFragmentByTag(jsonObject.getString("app_feature_id"));
                                if (fragment != null) {
                                    if (fragment instanceof ShoppingCartPageFragment) {
                                        ShoppingCartPageFragment shoppingCartPageFragment = (ShoppingCartPageFragment) fragment;
                                        shoppingCartPageFragment.callBackResume();
                                    } else if (fragment instanceof HomeScreenFragment) {
                                        HomeScreenFragment homeScreenFragment = (HomeScreenFragment) fragment;
                                        homeScreenFragment.callBackResume();
                                    } else if (fragment instanceof HomeScreenNewFragment) {
                                        HomeScreenNewFragment homeScreenNewFragment = (HomeScreenNewFragment) fragment;
                                        homeScreenNewFragment.callBackResume();
                                    } else if (fragment instanceof CategoriesPageFragment) {
                                        CategoriesPageFragment categoriesPageFragment = (CategoriesPageFragment) fragment;
                                        categoriesPageFragment.callBackResume();
                                    } else if (fragment instanceof CategoriesPageNewFragment) {
                                        CategoriesPageNewFragment categoriesPageNewFragment = (CategoriesPageNewFragment) fragment;
                                        categoriesPageNewFragment.callBackResume();
                                    } else if (fragment instanceof MorePageFragment) {
                                        MorePageFragment morePageFragment = (MorePageFragment) fragment;
                                        morePageFragment.callBackResume();
                                    } else if (fragment instanceof ProfilePageFragment) {
                                        ProfilePageFragment profilePageFragment = (ProfilePageFragment) fragment;
                                        profilePageFragment.callBackResume();
                                    }
                                }
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Refreshes the badge every time the activity becomes visible, for example after returning
        // from a product screen that changed the cart.
        updateCartBadge();
    }

    /**
     * Writes the CartItemUtils count into cartCountView, or clears its text when the count is zero
     * or less. Unlike notifyDataChanged it never changes the view's visibility. Example: 3 items
     * show "3", 0 items show an empty badge.
     */
    private void updateCartBadge() {
        if (localCart != null) {
            int cartItemCount = CartItemUtils.getItemCount(localCart);
            if (cartItemCount > 0) {
                cartCountView.setText(String.valueOf(cartItemCount));
            } else {
                cartCountView.setText("");
            }
        } else {
            cartCountView.setText("");
        }
    }

    private void initViews() {
        // Looks up the drawer views and styles them from the menu theme. It wires the header tap
        // to the profile feature, hides the floating button, fills in the user name, and widens
        // the left drawer's drag edge.
        drawerLayout = findViewById(R.id.main_menu_7_drawer_layout);
        leftDrawerLayout 	= findViewById(R.id.main_menu_7_drawer_relativeLayout);
        rightDrawerLayout	= findViewById(R.id.main_menu_7_drawer_right_relativeLayout);

        menuRecyclerView = findViewById(R.id.menu_layout_7_ListView);
        menuRecyclerView.setLayoutManager(new LinearLayoutManager(this));
        menuViews = new ArrayList<>();
        RelativeLayout drawerHeader =  findViewById(R.id.drawer_7_header_title_LinearLayout);
        userNameText =  findViewById(R.id.drawer_7_header_title_textView);
        // Only the right (cart) drawer gets its width from FeatureConfig; the left panel keeps the
        // width from the layout.
        rightDrawerLayout.getLayoutParams().width = FeatureConfig.getDrawerWidth();

        // Menu theme colours are optional. An unparsable colour makes Color.parseColor throw
        // IllegalArgumentException, which the empty catch swallows; the theme steps after the
        // failing one are then not applied.
        if(AppConfig.shopConfig.getMenuThemeModel() != null) {
            try {
                ThemeModel model = AppConfig.shopConfig.getMenuThemeModel();
                if(!TextUtils.isEmpty(model.getBg_color())) {
                    leftDrawerLayout.setBackgroundColor(Color.parseColor(model.getBg_color()));
                }

                if(!TextUtils.isEmpty(model.getText_color())) {
                    // text_color tints the header group icon, at image alpha 128 of 255 (about
                    // half), the divider, at alpha 0.3, and the user name text.
                    int accentColor = Color.parseColor(model.getText_color());
                    ImageView groupImage = findViewById(R.id.drawer_7_header_group_imageView);
                    View dividerImage = findViewById(R.id.drawer_7_header_divider);
                    dividerImage.setBackgroundColor(accentColor);
                    dividerImage.setAlpha((float) 0.3f);
                    groupImage.setColorFilter(accentColor);
                    groupImage.setImageAlpha(128);
                    userNameText.setTextColor(accentColor);
                }
            } catch (Exception e) {

            }
        }

        // A header tap opens the profile menu entry. The exception is when the native-profile
        // preference is on, customer account settings are present and not "disabled", and no user
        // is logged in; the login screen then opens instead, unless checkOtpLogin handles it. If
        // the profile entry is already shown, the drawer just closes.
        drawerHeader.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes whichever drawer is open before choosing what to open.
                onDrawerToggled(false);
                boolean isNativeProfile = prefs.getBoolean2(MainMenuTypeSeven.this.getString(R.string.tag_isNativeMyProfile), false);
                if (isNativeProfile) {
                    String customerAccountSettings = utility.getCustomerAccountSettings();
                    // An empty or "disabled" customer account setting (compared ignoring case)
                    // overrides the native flag, and the plain menu lookup in the else branch is
                    // used.
                    if (TextUtils.isEmpty(customerAccountSettings) || customerAccountSettings.equalsIgnoreCase(getString(R.string.disabled))) {
                        isNativeProfile = false;
                    }
                }

                String featureId = "";
                if (isNativeProfile) {
                    if (utility.IsUserLoggedIn()) {
                        featureId = "";
                        try {
                            if (menuFeatures != null && menuFeatures.length() > 0) {
                                JSONObject jsonObject;
                                for (int i = 0; i < menuFeatures.length(); i++) {
                                    jsonObject = menuFeatures.getJSONObject(i);


                                    // Scans the menu in order and stops at the first entry whose
                                    // feature_id is the profile id. If no entry matches, nothing
                                    // opens and the drawer stays closed.
                                    featureId = jsonObject.getString("feature_id");
                                    if (featureId.equals(getString(R.string.config_shop_profile))) {
                                        if (!currentFeatureId.equals(jsonObject.getString("app_feature_id"))) {

                                            if (menuAdapter != null) {
                                                menuAdapter.setSelectedPosition(i);
                                            }
                                            // False marks this as a user-picked entry rather than
                                            // one requested through an intent.
                                            menuPositionChanged = false;
                                            if (menuFeatures != null && menuFeatures.length() > i) {
                                                // The index is stored inside the menu entry itself,
                                                // so the fragment's feature_details carry it and
                                                // onBackPressed can restore the highlight.
                                                jsonObject.put("menu_position", i);
                                                openFeature(jsonObject);
                                            }
                                        } else {
                                            onDrawerToggled(false);
                                        }
                                        break;
                                    }
                                }
                            }
                        } catch (Exception e) {

                        }
                    } else {
                        if (!MyApplication.getInstance().checkOtpLogin(MainMenuTypeSeven.this)) {
                            Intent intent = new Intent(MainMenuTypeSeven.this, LoginActivity.class);
                            intent.putExtra("is_guest_login", false);
                            intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_more));
                            // Request code 201 is the one onActivityResult treats as a login
                            // result; a returned login=10 refreshes the header name.
                            startActivityForResult(intent, 201);
                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                    }
                } else {

                    // Without the native-profile flag, the header always opens the profile menu
                    // entry, whether or not a user is logged in.
                    try {
                        if (menuFeatures != null && menuFeatures.length() > 0) {
                            JSONObject jsonObject;
                            for (int i = 0; i < menuFeatures.length(); i++) {
                                jsonObject = menuFeatures.getJSONObject(i);

                                featureId = jsonObject.getString("feature_id");
                                if (featureId.equals(getString(R.string.config_shop_profile))) {
                                    if (!currentFeatureId.equals(jsonObject.getString("app_feature_id"))) {

                                        if (menuAdapter != null) {
                                            menuAdapter.setSelectedPosition(i);
                                        }

                                        menuPositionChanged = false;
                                        if (menuFeatures != null && menuFeatures.length() > i) {
                                            jsonObject.put("menu_position", i);
                                            openFeature(jsonObject);
                                        }
                                    } else {
                                        onDrawerToggled(false);
                                    }
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
        });

        // The floating action button from the layout is always hidden on this screen.
        FloatingActionButton fab = (FloatingActionButton)findViewById(R.id.fab);
        fab.setVisibility(View.GONE);
        // Update user name after initializing views
        updateUserName();

        // Widen the edge area from which the left drawer can be dragged open
        try {
            // Reads DrawerLayout's private mLeftDragger and that helper's private mEdgeSize by
            // reflection. If either field name is absent in the library version in use,
            // getDeclaredField throws NoSuchFieldException, the error is reported, and the default
            // edge stays.
            Field  mDragger = drawerLayout.getClass().getDeclaredField("mLeftDragger");
            mDragger.setAccessible(true);
            ViewDragHelper draggerObj = (ViewDragHelper) mDragger.get(drawerLayout);

            Field mEdgeSize = draggerObj.getClass().getDeclaredField("mEdgeSize");
            mEdgeSize.setAccessible(true);
            int edge = mEdgeSize.getInt(draggerObj);

            Point displaySize = new Point();
            getWindowManager().getDefaultDisplay().getSize(displaySize);
            // Multiplies the drag edge by four. Example: a 20 px default edge becomes an 80 px
            // band from which the menu can be swiped open.
            mEdgeSize.setInt(draggerObj, edge * 4);
        } catch (Exception e) {
            new ErrorReportTask(this, e, appId, apiKey, "").execute();
        }
    }

    /**
     * Builds the cart feature's fragment and adds it to the right drawer container, tagged with
     * the config_shop_cart string. Nothing is added when no cart feature is configured. The
     * fragment is not pushed onto AppConfig.fragmentStack, so back navigation never pops it.
     */
    private void showCartDrawer() {
        JSONObject cartFeatureJson = FeatureConfig.getFeatureById(getString(R.string.config_shop_cart));
        if (cartFeatureJson != null) {
            cartFragment = (Fragment) appHelper.createFragmentForFeature(this, cartFeatureJson);

            Bundle bundle = new Bundle();
            bundle.putString("app_details", appHelper.buildAppInfo(this).toString());
            bundle.putString("feature_details", cartFeatureJson.toString());
            bundle.putInt("page_position", 0);
            // "drawer" here, versus the "primary" that showFeatureFragment sets, is how the cart
            // fragment's arguments distinguish the drawer copy from a cart opened as the main
            // screen.
            bundle.putString("typeOfCart", "drawer");
            cartFragment.setArguments(bundle);
            FragmentTransaction fragmentTransaction = getSupportFragmentManager().beginTransaction();

            fragmentTransaction.add(R.id.main_menu_7_right_frame_container, cartFragment, getString(R.string.config_shop_cart));
            fragmentTransaction.commit();
        }

    }

    /**
     * Called from onServiceConnected. Loads the menu entries and opens the initial feature: the
     * launching intent's feature_json if present, otherwise entry 0. It then builds the adapter
     * with that highlight, attaches it, and adds the cart drawer.
     */
    private void setupMenu() {
        try {
            menuFeatures = FeatureConfig.getMenuFeatures();
            JSONObject jsonObject = null;
            Intent intent = getIntent();

            if (intent != null) {
                if (intent.hasExtra("feature_json")) {
                    String jsonStr = intent.getExtras().getString("feature_json");
                    if (!TextUtils.isEmpty(jsonStr)) {
                        jsonObject = new JSONObject(jsonStr);
                        if (jsonObject.has("menu_position")) {
                            selectedMenuPosition = jsonObject.getInt("menu_position");
                            menuPositionChanged = true;
                        }
                    }
                }
                // The launching intent is routed for target URLs, deep links and dynamic links 100
                // ms later, after this method has built the menu and adapter those paths use.
                final Intent finalIntent = intent;
                new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                    public void run() {
                        handleIntent(finalIntent);
                        handleFirebaseDynamicLink(getIntent());
                    }
                },100);
            }

            // Without feature_json the first menu entry opens. An empty menu makes
            // getJSONObject(0) throw, so setup stops in the catch before any adapter or cart
            // drawer exists.
            if (jsonObject == null) {
                jsonObject = menuFeatures.getJSONObject(0);
                jsonObject.put("menu_position", 0);
            }
            // Runs before menuAdapter is created, so the highlight reaches the adapter only
            // through selectedMenuPosition passed to its constructor.
            openFeature(jsonObject);

            menuAdapter = new MenuAdapter(this, menuFeatures, FeatureConfig.getThemeColor(), selectedMenuPosition, new ItemClickListener() {
                @Override
                public void onClicked(View v, int position) {
                    // Negative positions are ignored. The login entry (feature_id config_login)
                    // never opens as a fragment and shows the login or logout prompt instead.
                    // Tapping the entry already shown only closes the drawer.
                    if (position >= 0) {
                        try {
                            JSONObject featureJson = menuFeatures.getJSONObject(position);

                            String featureId = featureJson.getString("feature_id");
                            if (!featureId.equals(getResources().getString(R.string.config_login))) {
                                if (!currentFeatureId.equals(featureJson.getString("app_feature_id"))) {

                                    if (menuAdapter != null)
                                        menuAdapter.setSelectedPosition(position);
                                    menuPositionChanged = false;
                                    if (menuFeatures != null && menuFeatures.length() > position) {
                                        featureJson.put("menu_position", position);
                                        openFeature(featureJson);
                                    }
                                } else {
                                    onDrawerToggled(false);
                                }
                            } else {
                                showLoginOrLogoutDialog();
                            }

                        } catch (Exception e) {
                            new ErrorReportTask(MainMenuTypeSeven.this, e, appId, apiKey, "").execute();
                        }
                    }
                }
            });
            menuRecyclerView.setAdapter(menuAdapter);
            menuViews.clear();
            // The cart drawer is added only after the menu setup has succeeded; an exception above
            // skips it.
            showCartDrawer();
        } catch (Exception e) {
            new ErrorReportTask(this, e, appId, apiKey, "").execute();
        }
    }

    /**
     * Attaches the hamburger toggle on the toolbar to drawerLayout and overrides its callbacks to
     * add menu refresh, keyboard hiding and cart-visibility signalling on top of the default
     * drawer icon behaviour.
     */
    private void setupDrawerToggle() {
        drawerToggle = new ActionBarDrawerToggle(this, drawerLayout,
                toolbar, R.string.drawer_open,  R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                invalidateOptionsMenu(); //creates call to onPrepareOptionsMenu()
            }

            /**
             * Called when a drawer has settled in a completely open state.
             */
            @Override
            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu(); //creates call to onPrepareOptionsMenu()

                // Only the left (menu) drawer applies a pending menu refresh; opening the cart
                // drawer leaves the flag set for next time.
                if(drawerLayout.isDrawerOpen(Gravity.START))
                {
                    if(userSession.isMenuRefreshRequired())
                    {
                        userSession.setMenuRefreshRequired(false);
                        if (menuAdapter != null)
                            menuAdapter.notifyDataSetChanged();
                    }

                }
                boolean shouldOpenProductDetails = menuPositionChanged;

                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);

                // Hides the soft keyboard when a drawer opens. The focus check avoids asking for a
                // window token when no view has focus.
                if(getCurrentFocus()!=null){
                    imm.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                }
            }

            /**
             * Called when a drawer is sliding (peeking is a slide in a closed state!)
             */
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }

            @Override
            public void onDrawerStateChanged(int s){
                // When a drawer starts settling while neither drawer counts as fully open, as
                // happens when one animates open, the drawer cart fragment is told it is visible
                // so it can refresh.
                if (s == DrawerLayout.STATE_SETTLING) {
                    if (!drawerLayout.isDrawerOpen(Gravity.END) &&
                            !drawerLayout.isDrawerOpen(Gravity.START)) {
                        if(cartFragment instanceof ShoppingCartPageFragment){
                            ShoppingCartPageFragment shoppingCartPageFragment = (ShoppingCartPageFragment) cartFragment;
                            shoppingCartPageFragment.onFragmentVisible(true);
                        }
                    }
                }
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
    }

    @Override
    public void onClick(View v) {
    }

    /**
     * Shows a feature fragment in the main container and keeps the fragment stack in order
     */
    public void showFeatureFragment(Fragment fragment, JSONObject featureJson) {
        try {
            if (fragment != null) {
                String featureId = featureJson.getString("feature_id");
                String featureName = featureJson.getString("feature_name");
                String appFeatureId = featureJson.getString("app_feature_id");
                FeatureConfig.setCurrentFeatureName(featureName);
                // Every feature fragment receives the app info, its own feature JSON, its
                // app_feature_id and page_position 0. Only the cart feature also gets typeOfCart
                // "primary".
                Bundle bundle = new Bundle();
                bundle.putString("app_details", appHelper.buildAppInfo(this).toString());
                bundle.putString("feature_details", featureJson.toString());
                bundle.putString("app_feature_id", appFeatureId);
                bundle.putInt("page_position", 0);
                if (featureId.equals(getString(R.string.config_shop_cart))) {
                    bundle.putString("typeOfCart", "primary");
                }
                fragmentManager = getSupportFragmentManager();
                fragment.setArguments(bundle);
                FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                // Before the new fragment is added, the stacked instance with the same
                // app_feature_id is removed from both the container and the stack, so a feature
                // reopened from the menu moves to the top instead of appearing twice.
                if (AppConfig.fragmentStack.size() > 0) {
                    for (int i = 0; i < AppConfig.fragmentStack.size(); i++) {
                        String featureDetails = AppConfig.fragmentStack.get(i).getArguments().getString("feature_details");
                        if (appFeatureId.equalsIgnoreCase(new JSONObject(featureDetails).getString("app_feature_id"))) {
                            fragmentTransaction.remove(AppConfig.fragmentStack.get(i));
                            AppConfig.fragmentStack.remove(i);
                        }
                    }
                    // The previous top is paused and hidden rather than removed, so onBackPressed
                    // can show it again with its views and state intact.
                    if (!AppConfig.fragmentStack.isEmpty()) {
                        AppConfig.fragmentStack.lastElement().onPause();
                        fragmentTransaction.hide(AppConfig.fragmentStack.lastElement());
                    }
                }
                // Tagged with app_feature_id, the tag onResume and onDismiss use to find feature
                // fragments.
                fragmentTransaction.add(R.id.main_menu_7_frame_container, fragment, appFeatureId);
                AppConfig.fragmentStack.push(fragment);
                fragmentTransaction.commit();
                setHeaderTitle(featureJson.getString("feature_name"));
                // Opening the cart as the main screen locks the cart drawer. Any other feature
                // unlocks it.
                syncCart(featureId);
                onDrawerToggled(false);
            } else {
                Logger.log("MainActivity", "Error in creating fragment");
            }
        } catch (Exception e) {
            Logger.log("", e.getLocalizedMessage());
            new ErrorReportTask(this, e, appId, apiKey, "").execute();
        }
    }

    /**
     * Called when a drawer is being opened or closed
     * @param isOpened This value should be true if drawer is going to open else false
     */
    @Override
    public void onDrawerToggled(boolean isOpened) {
        // True opens the menu drawer. False closes whichever drawer is open, checking the left one
        // first, and does nothing when both are closed.
        if(isOpened)
            drawerLayout.openDrawer(leftDrawerLayout);
        else {
            if(drawerLayout.isDrawerOpen(Gravity.START)){
                drawerLayout.closeDrawer(leftDrawerLayout);
            } else if(drawerLayout.isDrawerOpen(Gravity.END)){
                drawerLayout.closeDrawer(rightDrawerLayout);
            }
            
        }
    }

    /**
     * Syncs the toggle with the toggle state of drawer
     */
    @Override
    protected void onPostCreate(android.os.Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Sync the toggle state after onRestoreInstanceState has occurred.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(android.content.res.Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // ActionBarDrawerToggle needs configuration changes forwarded so it can update itself.
        drawerToggle.onConfigurationChanged(newConfig);
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open drawer. With an empty stack or a single fragment, the default
        // back behaviour runs. With more fragments, the top one is removed and the one below is
        // shown, and the highlight, currentFeatureId, header title and cart drawer lock follow it.
        if (drawerLayout.isDrawerOpen(Gravity.LEFT))
            onDrawerToggled(false);
        else if (drawerLayout.isDrawerOpen(Gravity.END))
            onDrawerToggled(false);
        else if (AppConfig.fragmentStack.size() < 1) {
            super.onBackPressed();
        } else {
            // One stacked fragment left: back leaves this screen through the default behaviour
            // instead of emptying the main frame.
            if(AppConfig.fragmentStack.size() == 1) {
                try {
                    Fragment tempFragment = AppConfig.fragmentStack.get(AppConfig.fragmentStack.size() - 1);
                    Bundle args = tempFragment.getArguments();
                    String featureJson = args.getString("feature_details");
                    JSONObject json = new JSONObject(featureJson);
                    String featureId = json.getString("feature_id");

                    super.onBackPressed();
                }catch (Exception e){
                    new ErrorReportTask(this, e, appId, apiKey, "").execute();
                }

            } else {
                try {
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    // onPause and onResume are called by hand because hide and show alone do not
                    // move fragments through those lifecycle callbacks. Example: with stack [Home,
                    // Cart], Cart is paused and removed, then Home is resumed and shown.
                    AppConfig.fragmentStack.lastElement().onPause();
                    fragmentTransaction.remove(AppConfig.fragmentStack.pop());

                    AppConfig.fragmentStack.lastElement().onResume();
                    fragmentTransaction.show(AppConfig.fragmentStack.lastElement());

                    fragmentTransaction.commit();
                    Fragment tempFragment = AppConfig.fragmentStack.get(AppConfig.fragmentStack.size() - 1);
                    currentFragment = tempFragment;
                    Bundle args = tempFragment.getArguments();
                    JSONObject json = new JSONObject(args.getString("feature_details"));
                    String featureId = json.getString("feature_id");
                    String featureName = json.getString("feature_name");
                    // Re-evaluates the cart drawer lock for the uncovered feature. Example:
                    // leaving the cart for Home unlocks the right drawer again.
                    syncCart(featureId);
                    // Only entries opened through a menu path carry menu_position. Other fragments
                    // leave the current highlight unchanged.
                    if(json.has("menu_position") && menuAdapter != null) {
                        menuAdapter.setSelectedPosition(json.getInt("menu_position"));
                    }
                    currentFeatureId = json.getString("app_feature_id");
                    setHeaderTitle(featureName);
                } catch (Exception e){
                    new ErrorReportTask(this, e, appId, apiKey, "").execute();
                }
            }
        }
    }

    @Override
    protected void onSaveInstanceState(android.os.Bundle outState) {
        super.onSaveInstanceState(outState);

        // Removes the saved fragment entry under this key from the outgoing bundle, so it is not
        // there when the activity is recreated.
        outState.remove("android:support:fragments");
    }

    /**
     * Loads a feature
     *
     * @param featureJson
     */
    public void openFeature(JSONObject featureJson) {
        try {
            String containerId = featureJson.getString("feature_id");
            // currentFeatureId is updated before the fragment is built, so it changes even when
            // createFragmentForFeature returns null and no fragment is shown.
            currentFeatureId = featureJson.getString("app_feature_id");
            currentFragment = (Fragment) appHelper.createFragmentForFeature(this, featureJson);
            if (currentFragment != null) {
                showFeatureFragment(currentFragment, featureJson);
            }
        } catch (Exception e) {
            new ErrorReportTask(MainMenuTypeSeven.this, e, appId, apiKey, "").execute();
        }
    }

    @Override
    public void requestLogout() {
        // Called after logout. It redraws the menu list and closes any open drawer; a failure
        // while closing is reported.
        updateUserName2();
        
        try{
            drawerLayout.closeDrawers();
        }catch (Exception e){
            e.printStackTrace();
            new ErrorReportTask(MainMenuTypeSeven.this, e, appId, apiKey, "").execute();
            
        }
    }

    /**
     * Only redraws the menu list when the adapter exists; the header name is left as it is.
     */
    private void updateUserName2() {
        if (menuAdapter != null){
            menuAdapter.notifyDataSetChanged();
            
        }
    }

    /**
     * @see android.app.Activity#onDestroy()
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The fragments on the shared AppConfig.fragmentStack belong to this activity, so the
        // stack is emptied when the activity is destroyed.
        AppConfig.fragmentStack.clear();
        isActive = false;
        
        // Unregister broadcast receivers
        LocalBroadcastManager.getInstance(this).unregisterReceiver(userUpdateReceiver);
        // All four receivers registered in onCreate are removed. LocalBroadcastManager ignores a
        // receiver that was never registered, so this also holds when onCreate stopped early.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cartUpdateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(notificationsReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(deepLinkReceiver);
    }

    /**
     * Shows the logout dialog for a logged-in user, otherwise opens the login screen.
     */
    private void showLoginOrLogoutDialog() {

        try {

            // A user counts as logged in here only when both the UserBasicInfo user name and user
            // id are non-empty. Otherwise the login screen opens, unless checkOtpLogin handles it.
            if (TextUtils.isEmpty(UserBasicInfo.getFbUserName()) || TextUtils.isEmpty(UserBasicInfo.getPlobalUserId())) {
                if (!MyApplication.getInstance().checkOtpLogin(this)) {
                    Intent intent = new Intent(MainMenuTypeSeven.this, LoginActivity.class);
                    intent.putExtra("app_id", AppConfig2.appId);
                    intent.putExtra("api_key", AppConfig2.appSecret);
                    startActivity(intent);
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(MainMenuTypeSeven.this);
                builder.setMessage("Do you want to Logout?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The logout task gets the application context, so it is not tied to this
                        // dialog.
                        new LogoutAsyncTask(getApplicationContext(), AppConfig2.appId, AppConfig2.appSecret).execute();
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReportTask(this, e, appId, apiKey, "").execute();
        }
    }

    /**
     * For sending data of a feature to another feature
     * @param featureId
     * @param swipeDirection
     */
    @Override
    public void sendData(String featureId, String swipeDirection) {
        try {
            // Opens the menu entry whose feature_id equals the argument and records its
            // menu_position. The feature must be known to FeatureConfig and appear in the menu;
            // otherwise nothing opens. The first matching entry wins.
            if (!TextUtils.isEmpty(featureId)) {
                JSONObject configJson = FeatureConfig.getFeatureById(featureId);
                if (configJson != null) {
                    if (menuFeatures != null && menuFeatures.length() > 0) {
                        JSONObject jsonObject;
                        for (int i = 0; i < menuFeatures.length(); i++) {
                            jsonObject = menuFeatures.getJSONObject(i);
                            String feature_id = jsonObject.getString("feature_id");
                            if (featureId.equals(feature_id)) {
                                if (!currentFeatureId.equals(jsonObject.getString("app_feature_id"))) {
                                    if(menuAdapter != null)
                                        menuAdapter.setSelectedPosition(i);
                                    if (menuFeatures != null && menuFeatures.length() > i) {
                                        jsonObject.put("menu_position", i);
                                        openFeature(jsonObject);
                                    }
                                } else {
                                    onDrawerToggled(false);
                                }

                                break;
                            }
                        }
                    }
                }
            }
            // A swipeDirection of "drawer" also closes the drawer. A null swipeDirection makes the
            // string switch throw NullPointerException, which the empty catch swallows after any
            // feature switch has already happened.
            switch (swipeDirection) {
                case "drawer":
                    onDrawerToggled(false);
            }

        } catch (Exception e) {}
    }

    @Override
    public void sendDataByApp_feature_id(String app_feature_id, String swipeDirection, ConfigModel featureConfig) {
        try {
            if (!TextUtils.isEmpty(app_feature_id)) {
                JSONObject configJson = FeatureConfig.getFeatureByAppFeatureId(app_feature_id);
                if (configJson != null) {
                    if (menuFeatures != null && menuFeatures.length() > 0) {
                        JSONObject jsonObject;
                        for (int i = 0; i < menuFeatures.length(); i++) {
                            jsonObject = menuFeatures.getJSONObject(i);
                            String feature_id = jsonObject.getString("app_feature_id");
                            if (app_feature_id.equals(feature_id)) {
                                if (!currentFeatureId.equals(jsonObject.getString("app_feature_id"))) {
                                    if(menuAdapter != null)
                                        menuAdapter.setSelectedPosition(i);
                                    if (menuFeatures != null && menuFeatures.length() > i) {
                                        jsonObject.put("menu_position", i);
                                        openFeature(jsonObject);
                                    }
                                } else {
                                    onDrawerToggled(false);
                                }

                                break;
                            }
                        }
                    }
                }
            }
            switch (swipeDirection) {
                case "drawer":
                    onDrawerToggled(false);
            }

        } catch (Exception e) {}
    }

    /**
     * For updating the cart item count
     */
    @Override
    public void notifyDataChanged() {
        try {
            if (localCart != null) {
                int cartItemCount = CartItemUtils.getItemCount(localCart);
                if (cartItemCount > 0) {
                    cartCountView.setVisibility(View.VISIBLE);
                    cartCountView.setText(String.valueOf(cartItemCount));
                } else {
                    cartCountView.setVisibility(View.GONE);
                }
            } else {
                cartCountView.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Called when a service is connected
     * @param componentName
     * @param iBinder
     */
    @Override
    protected void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        // The menu is built only once the service connection exists, which is why so many paths
        // above check menuFeatures and menuAdapter for null.
        setupMenu();

        // sendToService(14, null) is sent only when the shop configuration has no currency yet.
        if (TextUtils.isEmpty(AppConfig.shopConfig.getCurrency())) {
            sendToService(14, null);
        }
    }

    /**
     * Routing order: a target_url extra is handled first. A product or collection id in it opens
     * that screen and returns; any other target_url goes through routeUri, and the method then
     * continues with a pending deep link, the intent's data URI, or a saved referrer URL, in that
     * order.
     */
    private void handleIntent(Intent intent) {

        try {
            EncryptedPrefs encryptedPrefs = new EncryptedPrefs(this, getPackageName());
            if (intent != null) {
                Uri data = null;
                String targetUrl = "";
                if (intent.hasExtra("target_url")) {
                    targetUrl = intent.getStringExtra("target_url");
                }
                if (!TextUtils.isEmpty(targetUrl)) {
                    Uri targetUri = Uri.parse(targetUrl);
                    String productId = FeatureConfig.extractPathId(targetUrl, "products");
                    if (!TextUtils.isEmpty(productId)) {
                        Intent productIntent = new Intent(this, ProductDetailsActivity.class);
                        ProductModel productModel = new ProductModel();
                        // On the shop's own domain the id from the path is stored as a product
                        // handle; on any other host it is stored as a product id.
                        if (FeatureConfig.isShopDomain(this, targetUri.getHost())) {
                            productModel.setProductHandle(productId);
                        } else {
                            productModel.setProduct_id(productId);
                        }
                        productIntent.putExtra("TAG", (Parcelable) productModel);
                        productIntent.putExtra("ID", 0);
                        startActivity(productIntent);
                        return;
                    }
                    String collectionId = FeatureConfig.extractPathId(targetUrl, "collections");
                    if (!TextUtils.isEmpty(collectionId)) {
                        Intent collectionIntent = new Intent(this, ProductActivity.class);
                        CategoryModel categoryModel = new CategoryModel();
                        if (FeatureConfig.isShopDomain(this, targetUri.getHost())) {
                            categoryModel.setHandle(collectionId);
                        } else {
                            categoryModel.setCategory_id(collectionId);
                        }
                        collectionIntent.putExtra(getString(R.string.categorymodel), (Parcelable) categoryModel);
                        String title = FeatureConfig.extractQueryParameter(targetUrl, "title");
                        if (!TextUtils.isEmpty(title)) {
                            collectionIntent.putExtra(getString(R.string.title), title);
                        }
                        // "ID" gets the category id, which is empty when the collection was given
                        // by handle.
                        collectionIntent.putExtra("ID", categoryModel.getCategory_id());
                        startActivity(collectionIntent);
                        return;
                    }
                    if (targetUri != null) {
                        routeUri(targetUri, targetUrl);
                    }
                }

                // pendingDeepLinkUrl is cleared as it is read, so a deferred link is routed only
                // once and takes precedence over the intent's own data.
                if (!TextUtils.isEmpty(AppConfig.pendingDeepLinkUrl)) {
                    data = Uri.parse(AppConfig.pendingDeepLinkUrl);
                    AppConfig.pendingDeepLinkUrl = "";
                } else {
                    data = intent.getData();
                }
                // While the splash screen is active, the activity returned by
                // SplashActivity.setupToolbar() is finished; any failure here is ignored.
                try {
                    if (SplashActivity.isActive && SplashActivity.setupToolbar() != null)
                        SplashActivity.setupToolbar().finish();
                } catch (Exception ex) {
                }
                if (data == null) {
                    // With no URI at all, the referrer URL saved under deeplink_referrer_url is
                    // routed. routeUri clears that preference once it opens a product or
                    // collection.
                    String referrerUrl = encryptedPrefs.getString2(getString(R.string.deeplink_referrer_url), "");
                    Logger.log("Deeplinking", "goToDeepLinkedScreen ->  data == null -> deeplink_referrer_url - " + referrerUrl);
                    if (!TextUtils.isEmpty(referrerUrl)) {
                        data = Uri.parse(referrerUrl);
                    }
                }

                // routeUri does nothing when data is still null.
                routeUri(data, "");
            }
        } catch (Exception ex) {
            new ErrorReportTask(this, ex, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Copies each query parameter into a JSON object as a string. For a repeated name,
     * getQueryParameter returns the first value, so "a=1&a=2" gives {"a":"1"}. Opaque URIs such as
     * "mailto:" make getQueryParameterNames throw UnsupportedOperationException.
     */
    public JSONObject uriQueryToJson(Uri link) {
        JSONObject queryJson = new JSONObject();
        Set<String> params = link.getQueryParameterNames();
        Iterator<String> iterator = params.iterator();
        String param;
        String value;
        while (iterator.hasNext()) {
            param = iterator.next();
            value = link.getQueryParameter(param);
            try {
                queryJson.put(param, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }

        }
        return queryJson;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The phone number verification that this menu's screens start through checkOtpLogin ends as their login (201)
        // does.
        if (MyApplication.getInstance().onVerificationResult(this, requestCode, data, result -> {
            // The replayed result reaches this method again with 201, so the login branch below
            // refreshes the name, and each attached fragment gets the same call.
            onActivityResult(201, resultCode, result);
            for (Fragment fragment : getSupportFragmentManager().getFragments())
                fragment.onActivityResult(201, resultCode, result);
        })) return;
        // A registration result (request 202 with register=10) refreshes the header name. Because
        // 202 is not 201, the result is also passed to the superclass below.
        if (requestCode == 202 && data != null && data.getIntExtra("register", 0) == 10) {
            // User registered successfully, refresh user name
            updateUserName();
            
            String userId = "";
            if (!AppConfig.shopConfig.is_preview_app()) {
                userId = Utility.getInstance(this).getKeyValuePair("ID");
            }
        }
        // Login results (201) stay here and refresh the name when login=10. Every other request
        // code goes to the superclass.
        if (requestCode != 201) {
            super.onActivityResult(requestCode, resultCode, data);
        } else {
            if (data != null && data.getIntExtra("login", 0) == 10) {
                // User logged in successfully, refresh user name
                updateUserName();
            }
        }
    }

    /**
     * Updates the user name in drawer header
     */
    private void updateUserName() {
        // Shows the full name only when the user is logged in and a customer object is cached.
        // Otherwise it shows the guest title. Example: firstName "A" and lastName "B" produce "A
        // B".
        utility = Utility.getInstance(this);
        if(utility.IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
            userNameText.setText(SDKUtility.getCustomer().firstName + " " + SDKUtility.getCustomer().lastName);
        } else {
            userNameText.setText(getString(R.string.guest_title));
        }
    }

    private void syncCart(String containerId) {
        // While the cart is the main screen, the cart menu button is hidden and the right drawer
        // is locked closed. Any other screen shows the button and unlocks the drawer.
        if(containerId.equals(getString(R.string.config_shop_cart))) {
            cartMenuLayout.setVisibility(View.GONE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, rightDrawerLayout);
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED, rightDrawerLayout);
            cartMenuLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Opens the favourites feature. A menu entry not marked as its own screen opens in the main
     * frame like a menu tap. A feature marked as a screen, or one not in the menu at all, starts
     * MainActivityContainer with favourite=true and container_id "6".
     */
    public void setupToolbar() {
        try {
            JSONObject favFeatureJson = FeatureConfig.getFeatureById(getString(R.string.config_shop_fav));
            boolean is_screen_present = false;
            String app_feature_id = "";
            String featureName = "";
            if (favFeatureJson != null) {
                app_feature_id = favFeatureJson.getString("app_feature_id");
                if (favFeatureJson.has("feature_name")) {
                    featureName = favFeatureJson.getString("feature_name");
                }
                is_screen_present = FeatureConfig.isScreenPresent(app_feature_id);
            }

            // Falls back to the label_favorite string when the feature has no name or no
            // favourites feature is configured.
            if (TextUtils.isEmpty(featureName)) {
                featureName = getString(R.string.label_favorite);
            }

            if (!is_screen_present) {
                // isValidJson returns the favourites feature's menu index, or -1 when it is not in
                // the menu; -1 switches to the separate-screen path.
                if (isValidJson(getResources().getString(R.string.config_shop_fav)) != -1) {
                    if (!TextUtils.isEmpty(app_feature_id) && favFeatureJson != null) {
                        JSONArray jsonArray = menuFeatures;
                        if (jsonArray != null && jsonArray.length() > 0) {
                            for (int i = 0; i < menuFeatures.length(); i++) {
                                JSONObject jsonObject = menuFeatures.getJSONObject(i);

                                if (app_feature_id.equals(jsonObject.getString("app_feature_id"))) {
                                    if (!currentFeatureId.equals(jsonObject.getString("app_feature_id"))) {
                                        if (menuAdapter != null)
                                            menuAdapter.setSelectedPosition(i);
                                        currentFeatureId = app_feature_id;
                                        if (menuFeatures != null && menuFeatures.length() > i) {
                                            jsonObject.put("menu_position", i);
                                            openFeature(jsonObject);
                                        }
                                    } else {
                                        onDrawerToggled(false);
                                    }
                                    break;
                                }
                            }
                        }
                    }
                } else {
                    is_screen_present = true;
                }
            }

            if (is_screen_present) {
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("feature_name", featureName);
                jsonObject.put("container_id", "6");
                jsonObject.put("favourite", true);
                Intent favIntent = new Intent(this, MainActivityContainer.class);
                favIntent.putExtra("feature_details", jsonObject.toString());
                startActivity(favIntent);
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Returns the index of the first menu entry whose feature_id equals the argument, ignoring
     * case, or -1 when none matches or on error, which is reported. It reads FeatureConfig
     * directly, so it works before setupMenu has filled menuFeatures.
     */
    public int isValidJson(String featureId) {

        try {
            JSONArray jsonArray = FeatureConfig.getMenuFeatures();
            for (int i = 0; i < jsonArray.length(); i++) {
                JSONObject obj = jsonArray.getJSONObject(i);
                if (obj.has("feature_id") && featureId.equalsIgnoreCase(obj.getString("feature_id"))) {
                    return i;
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }
        return -1;
    }

    /**
     * Returns the static instance, which is null until an onCreate has reached the end of its try
     * block.
     */
    public static MainMenuTypeSeven openSearch() {
        return instance;
    }

    /**
     * Asks Firebase Dynamic Links for a link carried by the intent. AppConfig.lastDynamicLink
     * remembers the last routed link: the first link is always routed, later ones only when they
     * differ ignoring case, so a link delivered twice is routed once. Lookup failures are ignored.
     */
    private void handleFirebaseDynamicLink(Intent  intent){
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(intent)
                .addOnSuccessListener(this,
                        new OnSuccessListener<PendingDynamicLinkData>() {
                            @Override
                            public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                                Uri deepLink = null;
                                if (pendingDynamicLinkData != null) {
                                    deepLink = pendingDynamicLinkData.getLink();
                                }
                                if (deepLink != null) {
                                    // First dynamic link: an open product list is closed before
                                    // the link is routed.
                                    if(TextUtils.isEmpty(AppConfig.lastDynamicLink)){
                                        AppConfig.lastDynamicLink = deepLink.toString();

                                        // Close an open product list screen
                                        if (ProductActivity.isForeground) {
                                            if(ProductActivity.getInstance() != null) {
                                                ProductActivity.getInstance().finish();
                                            }
                                        }
                                        routeUri(deepLink, "");
                                    }else if(!AppConfig.lastDynamicLink.equalsIgnoreCase(deepLink.toString())){
                                        if (ProductActivity.isForeground) {
                                            if(ProductActivity.getInstance() != null) {
                                                ProductActivity.getInstance().finish();
                                            }
                                        }if (ProductDetailsActivity.isActive) {
                                            if(ProductDetailsActivity.getInstance() != null) {
                                                ProductDetailsActivity.getInstance().finish();
                                            }
                                        }
                                        routeUri(deepLink, "");

                                    }

                                }

                            }
                        })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {

                    }
                });
    }

    private void routeUri(Uri data, String dataString) {
        boolean isValidDomain = true;
        try {
            if (data != null) {
                // A store language root URL opens the profile screen
                if (!TextUtils.isEmpty(data.toString()) && AppConfig.FeatureFlags.isMultiLanguageEnabled && AppConfig.shopConfig.getSelectedLanguage() != null && !TextUtils.isEmpty(AppConfig.shopConfig.getSelectedLanguage().getCountry_code()) && AppConfig.FeatureFlags.isMultiLanguageEnabled && !TextUtils.isEmpty("")) {
                    Utility utility = Utility.getInstance(this);
                    try {
                        JSONObject json = new JSONObject("");
                        if (!json.isNull("languages")) {
                            JSONArray jArray = json.getJSONArray("languages");
                            if (jArray.length() > 0) {
                                for (int i = 0; i < jArray.length(); i++) {
                                    JSONObject object = jArray.getJSONObject(i);
                                    if (object.has("value")) {
                                        String activeShopUrl = "https://" + utility.getShop_url() + "/" + object.getString("value") + "/";
                                        String activeShopUrl2 = "https://" + utility.getShop_url() + "/" + object.getString("value");
                                        if (activeShopUrl.equals(data.toString()) || activeShopUrl2.equals(data.toString())) {
                                            isValidDomain = false;
                                            String accountFeatureId = "";
                                            JSONObject profileFeatureJson = FeatureConfig.getFeatureById(getString(R.string.config_shop_profile));
                                            accountFeatureId = profileFeatureJson.getString("app_feature_id");
                                            if (!TextUtils.isEmpty(accountFeatureId) && object != null) {
                                                JSONArray jsonArray = menuFeatures;
                                                if (jsonArray != null && jsonArray.length() > 0) {
                                                    JSONObject jsonObject;
                                                    for (int j = 0; j < menuFeatures.length(); j++) {
                                                        jsonObject = menuFeatures.getJSONObject(j);
                                                        if (accountFeatureId.equals(jsonObject.getString("app_feature_id"))) {
                                                            if (!currentFeatureId.equals(jsonObject.getString("app_feature_id"))) {
                                                                if (menuAdapter != null)
                                                                    menuAdapter.setSelectedPosition(j);
                                                                currentFeatureId = accountFeatureId;
                                                                if (menuFeatures != null && menuFeatures.length() > j) {
                                                                    jsonObject.put("menu_position", j);
                                                                    openFeature(jsonObject);
                                                                }
                                                            } else {
                                                                onDrawerToggled(false);
                                                            }
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                            break;
                                        }
                                    }
                                }

                            }
                        }
                    } catch (Exception e) {
                    }
                }
            }
            // Path routing: segments are sorted into a section name (config) and an id, and config
            // then picks the screen. Valid links with no path segments open dataString in a Custom
            // Tab; links whose segments contain no recognised section go to the remote endpoint.
            if(data != null && isValidDomain) {
                EncryptedPrefs prefs = new EncryptedPrefs(MainMenuTypeSeven.this, this.getPackageName());
                Logger.log("Deeplinking", "Deeplinking url = " + data.toString());
                List<String> pathSegmentList = data.getPathSegments();
                String lastSegment = data.getLastPathSegment();
                String path = data.getPath();
                String query = data.getQuery();
                JSONObject queryJson = uriQueryToJson(data);
                String title = data.getQueryParameter("title");
                if (pathSegmentList != null) {
                    if (pathSegmentList != null && pathSegmentList.size() > 0) {

                        String config = "";
                        String id = "";

                        // Known section names go to config, everything else is taken as the id
                        for (int i = 0; i < pathSegmentList.size(); i++) {
                            // A leading segment containing "home" is skipped. Sections match by
                            // substring, and for several matches the last one wins. Example:
                            // /products/blue-shirt gives config "products" and id "blue-shirt";
                            // /collections/sale/products/x gives config "products" and id "x".
                            if (i == 0 && pathSegmentList.get(i).contains("home")) {
                                continue;
                            } else if (pathSegmentList.get(i).contains("products") || pathSegmentList.get(i).contains("collections") || pathSegmentList.get(i).contains("pages")
                                    || pathSegmentList.get(i).contains("policies") || pathSegmentList.get(i).contains("account") || pathSegmentList.get(i).contains("cart")
                                    || pathSegmentList.get(i).contains("blogs") || pathSegmentList.get(i).contains("search") || pathSegmentList.get(i).contains("live")
                                    || pathSegmentList.get(i).contains("orders") || pathSegmentList.get(i).contains("wishlist")) {
                                config = pathSegmentList.get(i);
                            } else {
                                id = pathSegmentList.get(i);
                            }
                        }

                        // Both a section and an id are present. Sections with no branch below,
                        // such as "live", open nothing.
                        if (!TextUtils.isEmpty(config) && !TextUtils.isEmpty(id)) {
                            if (config.contains("products")) {
                                Intent intent = new Intent(MainMenuTypeSeven.this, ProductDetailsActivity.class);
                                ProductModel model = new ProductModel();
                                if (FeatureConfig.isShopDomain(this, data.getHost())) {
                                    model.setProductHandle(id);
                                } else {
                                    model.setProduct_id(id);
                                }
                                intent.putExtra("TAG", (Parcelable) model);
                                intent.putExtra("ID", 0);
                                startActivity(intent);
                                // Clears the stored referrer so handleIntent does not route it
                                // again on a later intent.
                                prefs.putString(getString(R.string.deeplink_referrer_url), "");
                            } else if (config.contains("collections")) {
                                Intent productIntent = new Intent(MainMenuTypeSeven.this, ProductActivity.class);
                                CategoryModel categoryModel = new CategoryModel();
                                if (FeatureConfig.isShopDomain(this, data.getHost())) {
                                    categoryModel.setHandle(id);
                                } else {
                                    categoryModel.setCategory_id(id);
                                }
                                productIntent.putExtra(getString(R.string.categorymodel), (Parcelable) categoryModel);
                                if (!TextUtils.isEmpty(title)) {
                                    productIntent.putExtra(getString(R.string.title), title);
                                }
                                productIntent.putExtra("ID", id);
                                startActivity(productIntent);
                                prefs.putString(getString(R.string.deeplink_referrer_url), "");
                            } else if (config.contains("pages") || config.contains("blogs")) {
                                // Under pages or blogs, the full path decides the target: search
                                // results, orders, wishlist, an external page, or an in-app web
                                // page.
                                if (!TextUtils.isEmpty(path) && path.contains("search-results")) {

                                    String searchKey = lastSegment;
                                    if (query != null) {
                                        // replaceAll strips every "q=" in the raw query. Example:
                                        // "q=shoes" gives "shoes", while "q=a&page=2" gives
                                        // "a&page=2".
                                        searchKey = query.replaceAll("q=", "");
                                    }
                                    JSONObject json = new JSONObject();
                                    json.put("feature_name", getString(R.string.tag_analytics_search));
                                    json.put("container_id", "CONTAINER_SEARCH");
                                    json.put("feature_name", getString(R.string.search));
                                    json.put("search_key", searchKey);
                                    json.put("is_deeplink", true);
                                    Intent intent = new Intent(MainMenuTypeSeven.this, MainActivityContainer.class);
                                    intent.putExtra("feature_details", json.toString());
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                } else if (!TextUtils.isEmpty(path) && path.contains("orders")) {
                                    // Logged-in customers go straight to order tracking. Others
                                    // get account settings fetched and the login screen, unless
                                    // checkOtpLogin handles it.
                                    if (Utility.getInstance(MainMenuTypeSeven.this).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                                        Intent intent = new Intent(MainMenuTypeSeven.this, TrackOrderActivity.class);
                                        startActivity(intent);
                                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                    } else {
                                        if (!MyApplication.getInstance().checkOtpLogin(MainMenuTypeSeven.this)) {
                                            ProductUtils.INSTANCE.getAccountSettings(MainMenuTypeSeven.this);

                                            Intent intent = new Intent(MainMenuTypeSeven.this, LoginActivity.class);
                                            intent.putExtra("app_id", AppConfig2.appId);
                                            intent.putExtra("api_key", AppConfig2.appSecret);
                                            intent.putExtra("is_guest_login", false);
                                            startActivity(intent);
                                        }
                                    }
                                } else if (!TextUtils.isEmpty(path) && path.contains("wishlist")) {
                                    setupToolbar();
                                } else if (!FeatureConfig.isShopDomain(this, data.getHost())) {
                                    openInChrome(MainMenuTypeSeven.this, data.toString());
                                } else {
                                    JSONObject json = new JSONObject();
                                    json.put("feature_name", " ");
                                    json.put("container_id", "4");
                                    json.put("app_details", appHelper.buildAppInfo(MainMenuTypeSeven.this));
                                    json.put("is_deeplink", true);
                                    JSONObject elementJson = new JSONObject();
                                    String webUrl = data.toString();


                                    elementJson.put("webview_url", webUrl);

                                    json.put("elements_json", elementJson);
                                    Intent intent = new Intent(MainMenuTypeSeven.this, MainActivityContainer.class);
                                    intent.putExtra("feature_details", json.toString());
                                    startActivity(intent);
                                }
                            } else if (config.contains("policies") && !FeatureConfig.isShopDomain(this, data.getHost())) {
                                openInChrome(MainMenuTypeSeven.this, data.toString());
                            } else if (config.contains("policies")) {
                                JSONObject json = new JSONObject();
                                json.put("feature_name", " ");
                                json.put("container_id", "4");
                                json.put("app_details", appHelper.buildAppInfo(MainMenuTypeSeven.this));
                                json.put("is_deeplink", true);
                                JSONObject elementJson = new JSONObject();
                                String webUrl = data.toString();

                                elementJson.put("webview_url", webUrl);

                                json.put("elements_json", elementJson);
                                Intent intent = new Intent(MainMenuTypeSeven.this, MainActivityContainer.class);
                                intent.putExtra("feature_details", json.toString());
                                startActivity(intent);
                            } else if (config.contains("account")) {
                                // account/login and account/register open the profile menu entry
                                // for a logged-in customer. Logged out, login opens LoginActivity
                                // (unless checkOtpLogin handles it) and register opens
                                // LoginRegisterActivity. Other account ids open nothing.
                                if (!TextUtils.isEmpty(id)) {
                                    if (id.equalsIgnoreCase("login")) {
                                        if (Utility.getInstance(MainMenuTypeSeven.this).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                                            String accountFeatureId = "";
                                            JSONObject profileFeatureJson = FeatureConfig.getFeatureById(getString(R.string.config_shop_profile));
                                            accountFeatureId = profileFeatureJson.getString("app_feature_id");
                                            if (!TextUtils.isEmpty(accountFeatureId) && queryJson != null) {
                                                JSONArray jsonArray = menuFeatures;
                                                if (jsonArray != null && jsonArray.length() > 0) {
                                                    JSONObject jsonObject;
                                                    for (int i = 0; i < menuFeatures.length(); i++) {
                                                        jsonObject = menuFeatures.getJSONObject(i);
                                                        if (accountFeatureId.equals(jsonObject.getString("app_feature_id"))) {
                                                            if (!currentFeatureId.equals(jsonObject.getString("app_feature_id"))) {
                                                                if (menuAdapter != null)
                                                                    menuAdapter.setSelectedPosition(i);
                                                                currentFeatureId = accountFeatureId;
                                                                if (menuFeatures != null && menuFeatures.length() > i) {
                                                                    jsonObject.put("menu_position", i);
                                                                    openFeature(jsonObject);
                                                                }
                                                            } else {
                                                                onDrawerToggled(false);
                                                            }
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        } else {


                                            if (!MyApplication.getInstance().checkOtpLogin(MainMenuTypeSeven.this)) {
                                                Intent intent = new Intent(MainMenuTypeSeven.this, LoginActivity.class);
                                                intent.putExtra("app_id", AppConfig2.appId);
                                                intent.putExtra("api_key", AppConfig2.appSecret);
                                                intent.putExtra("is_guest_login", false);
                                                startActivity(intent);
                                            }
                                        }
                                    } else if (id.equalsIgnoreCase("register")) {
                                        if (Utility.getInstance(MainMenuTypeSeven.this).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                                            String accountFeatureId = "";
                                            JSONObject profileFeatureJson = FeatureConfig.getFeatureById(getString(R.string.config_shop_profile));
                                            accountFeatureId = profileFeatureJson.getString("app_feature_id");
                                            if (!TextUtils.isEmpty(accountFeatureId) && queryJson != null) {
                                                JSONArray jsonArray = menuFeatures;
                                                if (jsonArray != null && jsonArray.length() > 0) {
                                                    JSONObject jsonObject;
                                                    for (int i = 0; i < menuFeatures.length(); i++) {
                                                        jsonObject = menuFeatures.getJSONObject(i);
                                                        if (accountFeatureId.equals(jsonObject.getString("app_feature_id"))) {
                                                            if (!currentFeatureId.equals(jsonObject.getString("app_feature_id"))) {
                                                                if (menuAdapter != null)
                                                                    menuAdapter.setSelectedPosition(i);
                                                                currentFeatureId = accountFeatureId;
                                                                if (menuFeatures != null && menuFeatures.length() > i) {
                                                                    jsonObject.put("menu_position", i);
                                                                    openFeature(jsonObject);
                                                                }
                                                            } else {
                                                                onDrawerToggled(false);
                                                            }
                                                            break;
                                                        }
                                                    }
                                                }
                                            }
                                        } else {
                                            Intent intent = new Intent(MainMenuTypeSeven.this, LoginRegisterActivity.class);
                                            startActivity(intent);
                                        }
                                    }

                                }
                            } else if (!TextUtils.isEmpty(config) && config.contains("wishlist")) {
                                setupToolbar();
                            }
                        } else if (!TextUtils.isEmpty(config)) {
                            if (!TextUtils.isEmpty(config) && config.contains("wishlist")) {
                                setupToolbar();
                            } else if (config.contains("cart")) {
                                String accountFeatureId = "";
                                JSONObject profileFeatureJson = FeatureConfig.getFeatureById(getString(R.string.config_shop_cart));
                                accountFeatureId = profileFeatureJson.getString("app_feature_id");
                                if (!TextUtils.isEmpty(accountFeatureId) && queryJson != null) {
                                    JSONArray jsonArray = menuFeatures;
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        JSONObject jsonObject;
                                        for (int i = 0; i < menuFeatures.length(); i++) {
                                            jsonObject = menuFeatures.getJSONObject(i);
                                            if (accountFeatureId.equals(jsonObject.getString("app_feature_id"))) {
                                                if (!currentFeatureId.equals(jsonObject.getString("app_feature_id"))) {
                                                    if (menuAdapter != null)
                                                        menuAdapter.setSelectedPosition(i);
                                                    currentFeatureId = accountFeatureId;
                                                    if (menuFeatures != null && menuFeatures.length() > i) {
                                                        jsonObject.put("menu_position", i);
                                                        openFeature(jsonObject);
                                                    }
                                                } else {
                                                    onDrawerToggled(false);
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                            } else if (config.contains("account")) {
                                String accountFeatureId = "";
                                JSONObject profileFeatureJson = FeatureConfig.getFeatureById(getString(R.string.config_shop_profile));
                                accountFeatureId = profileFeatureJson.getString("app_feature_id");
                                if (!TextUtils.isEmpty(accountFeatureId) && queryJson != null) {
                                    JSONArray jsonArray = menuFeatures;
                                    if (jsonArray != null && jsonArray.length() > 0) {
                                        JSONObject jsonObject;
                                        for (int i = 0; i < menuFeatures.length(); i++) {
                                            jsonObject = menuFeatures.getJSONObject(i);
                                            if (accountFeatureId.equals(jsonObject.getString("app_feature_id"))) {
                                                if (!currentFeatureId.equals(jsonObject.getString("app_feature_id"))) {
                                                    if (menuAdapter != null)
                                                        menuAdapter.setSelectedPosition(i);
                                                    currentFeatureId = accountFeatureId;
                                                    if (menuFeatures != null && menuFeatures.length() > i) {
                                                        jsonObject.put("menu_position", i);
                                                        openFeature(jsonObject);
                                                    }
                                                } else {
                                                    onDrawerToggled(false);
                                                }
                                                break;
                                            }
                                        }
                                    }
                                }
                            } else if ((!TextUtils.isEmpty(config) && config.equalsIgnoreCase("search")) ||
                                    (config.equalsIgnoreCase("search-results"))) {
                                String searchKey = query;

                                if (query != null) {
                                    searchKey = data.getQueryParameter("q") != null ? data.getQueryParameter("q") : query.replaceAll("q=", "");
                                } else if (!lastSegment.equalsIgnoreCase("search")) {
                                    searchKey = lastSegment;
                                }
                                JSONObject json = new JSONObject();
                                json.put("feature_name", getString(R.string.tag_analytics_search));
                                json.put("container_id", "CONTAINER_SEARCH");
                                json.put("feature_name", getString(R.string.search));
                                json.put("search_key", searchKey);
                                json.put("is_deeplink", true);
                                Intent intent = new Intent(MainMenuTypeSeven.this, MainActivityContainer.class);
                                intent.putExtra("feature_details", json.toString());
                                startActivity(intent);
                                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        } else {
                            // No recognised section (for example a campaign path like /summer):
                            // the path, query and title go to the remote endpoint, which decides
                            // the target.
                            fetchDeepLinkData(path, queryJson, title);
                        }
                    } else {
                        // A link with no path segments opens dataString in a Custom Tab coloured
                        // with the theme colour and fitted with a back-arrow close icon.
                        // handleIntent passes an empty dataString for data URIs, so those open
                        // nothing here.
                        if (!TextUtils.isEmpty(dataString)) {
                            Uri uri_dataString = Uri.parse(dataString);
                            CustomTabsIntent.Builder builder;
                            CustomTabsIntent customTabsIntent;
                            builder = new CustomTabsIntent.Builder();

                            builder.setToolbarColor(FeatureConfig.getThemeColor());
                            builder.setShowTitle(true);
                            Bitmap backArrow = BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow);
                            builder.setCloseButtonIcon(backArrow);
                            builder.addDefaultShareMenuItem();
                            customTabsIntent = builder.build();
                            customTabsIntent.launchUrl(MainMenuTypeSeven.this, uri_dataString);
                            overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                    }
                }
            }

        } catch (Exception e) {

        }
    }

    @Override
    public void onBundleReceived(Bundle bundle) {
        if (currentFragment != null) {
            if (currentFragment instanceof SearchProductNewFragment) {
                ((SearchProductNewFragment) currentFragment).handleAddToCartResponse(bundle);
            } else if(currentFragment instanceof HomeScreenNewFragment) {
                ((HomeScreenNewFragment) currentFragment).handleAddToCartResponse(bundle);
            } else if(currentFragment instanceof ProfilePageFragment) {
                ((ProfilePageFragment) currentFragment).handleAddToCartResponse(bundle);
            } else if(currentFragment instanceof UserProfileFragment) {
                ((UserProfileFragment) currentFragment)._handleAddToCartResponse(bundle);
            }
        }

    }

    @Override
    public void onDismiss(String tag, Object data) {
        try {
            int actionId = -1;
            switch (tag) {
                case "user_profile_page_update_address_35":
                    actionId = 2;
                    break;
                case "user_profile_page_35":
                    actionId = 1;
                    break;
                case "user_profile_page":
                    actionId = 0;
                    break;
                case "user_profile_page_update_address":
                    actionId = 3;
                    break;
                default:
                    actionId = -1;
            }

            switch (actionId) {

                case 0:
                    JSONObject profileFeatureJson = FeatureConfig.getFeatureById(getResources().getString(R.string.config_shop_profile));
                    if (profileFeatureJson != null) {
                        String app_feature_id = profileFeatureJson.getString("app_feature_id");
                        UserProfileFragment userProfileFragment = (UserProfileFragment) fragmentManager.findFragmentByTag(app_feature_id);
                        if (userProfileFragment != null) {
                            userProfileFragment.sendUpdateAddressRequest();
                        }
                    }
                    break;
                // Both "user_profile_page_35" tags open the address list on UserProfile35Fragment.
                // If the tagged fragment has another class, the cast throws ClassCastException and
                // the catch ignores it.
                case 1:
                case 2:
                    profileFeatureJson = FeatureConfig.getFeatureById(getResources().getString(R.string.config_shop_profile));
                    if (profileFeatureJson != null) {
                        String app_feature_id = profileFeatureJson.getString("app_feature_id");
                        UserProfile35Fragment userProfileFragment = (UserProfile35Fragment) fragmentManager.findFragmentByTag(app_feature_id);
                        if (userProfileFragment != null) {
                            userProfileFragment.openAddressList();
                        }
                    }
                    break;
                case 3:
                    profileFeatureJson = FeatureConfig.getFeatureById(getResources().getString(R.string.config_shop_profile));
                    if (profileFeatureJson != null) {
                        String app_feature_id = profileFeatureJson.getString("app_feature_id");
                        UserProfileFragment userProfileFragment = (UserProfileFragment) fragmentManager.findFragmentByTag(app_feature_id);
                        if (userProfileFragment != null) {
                            userProfileFragment.openAddressList();
                        }
                    }
                    break;
            }
        } catch (Exception e) {

        }

    }

    @Override
    public void reAuthenticateSession() {
        // Delegates to reAuthenticate, leaving the session renewal itself to that method.
        reAuthenticate();
    }

    /**
     * Posts the path and its query JSON to the store's deep-link script endpoint for this shop
     * domain, adding customer JSON when a customer is logged in. The request runs on a new thread
     * and the response is handled on the main thread. Errors and completion are ignored.
     */
    private void fetchDeepLinkData(String eventName, JSONObject queryObject, String halfUrl) {
        try {
            JSONObject payloadObj = new JSONObject();
            if (Utility.getInstance(this).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                payloadObj.put("data", ShopHelper.getInstance().buildCustomerJson(getApplicationContext(), (AddressModel) null));
            }
            payloadObj.put("path", eventName);
            payloadObj.put("query", queryObject);
            String deepLinkRequest = "https://scripts.vendor.example/Scripts/deeplink?store=" + AppConfig.shopConfig.getMyshopify_domain();
            new JsonObjectPostCharset(getApplicationContext(), payloadObj, deepLinkRequest).postJson()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(new Observer<JSONObject>() {


                        @Override
                        public void onError(Throwable e) {

                        }

                        @Override
                        public void onComplete() {

                        }

                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(JSONObject jsonObject) {
                            handleDeepLinkResponse(jsonObject);

                        }

                        // A response's link_type picks the screen and its id is passed along. A
                        // "data" array is saved as referral_data with a referral_time in seconds,
                        // so later code can judge how old the referral is.
                        private void handleDeepLinkResponse(JSONObject jsonObject) {
                            if (jsonObject != null) {
                                try {
                                    String linkType = "";
                                    String id = "";
                                    if (jsonObject.has("link_type")) {
                                        linkType = jsonObject.getString("link_type");
                                    }
                                    if (jsonObject.has("id")) {
                                        id = jsonObject.getString("id");
                                    }
                                    if (jsonObject.has("data")) {
                                        JSONArray jsonArray = jsonObject.getJSONArray("data");

                                        prefs.putString("referral_data", jsonArray.toString());
                                        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                                        // Millisecond time divided by 1000 gives whole seconds.
                                        // Example: 5,000 ms becomes 5.
                                        long timeInMillis = cal.getTimeInMillis() / 1000L;
                                        prefs.putLong("referral_time", timeInMillis);
                                    }
                                    if (!TextUtils.isEmpty(linkType)) {

                                        openDeepLinkTarget(getApplicationContext(), linkType, id, halfUrl);
                                    }
                                } catch (Exception e) {

                                }
                            }
                        }
                    });
        } catch (Exception e) {
            
            e.printStackTrace();

        }
    }

    /**
     * Opens the target named by a response type: webview (in-app container with id as the URL),
     * external_webview (openInChrome), feature_link (feature by app_feature_id, without moving the
     * menu highlight), login (request 201), register (request 202), and products or collections
     * (id always set as an id, never as a handle).
     */
    private void openDeepLinkTarget(Context mContext, String type, String id, String title) {
        if (!TextUtils.isEmpty(type)) {
            if (type.equalsIgnoreCase(getString(R.string.webview))) {
                try {
                    JSONObject featureJson = new JSONObject();
                    try {
                        featureJson.put("feature_name", "");
                        featureJson.put("container_id", "4");
                        featureJson.put("app_details", appHelper.buildAppInfo(MainMenuTypeSeven.this));
                        JSONObject elementJson = new JSONObject();

                        // For the webview type, id carries the page URL rather than an identifier.
                        elementJson.put("webview_url", id);
                        featureJson.put("elements_json", elementJson);
                        Intent intent = new Intent(MainMenuTypeSeven.this, MainActivityContainer.class);

                        intent.putExtra("feature_details", featureJson.toString());
                        startActivity(intent);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    new ErrorReportTask(getApplicationContext(), e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();

                }
            }

            if (type.equalsIgnoreCase(getString(R.string.external_webview))) {
                try {
                    if (!TextUtils.isEmpty(id)) {
                        openInChrome(mContext, id);
                    }
                } catch (Exception e) {
                    new ErrorReportTask(getApplicationContext(), e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();

                }
            } else if (type.equalsIgnoreCase("feature_link")) {
                JSONObject featureJson = FeatureConfig.getFeatureByAppFeatureId(id);
                if (featureJson != null) {
                    openFeature(featureJson);
                }
            } else if (type.equalsIgnoreCase("login")) {
                if (!MyApplication.getInstance().checkOtpLogin(this)) {
                    Intent intent = new Intent(this, LoginActivity.class);
                    intent.putExtra("is_guest_login", false);
                    intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_more));
                    startActivityForResult(intent, 201);
                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                }
            } else if (type.equalsIgnoreCase("register")) {
                Intent intent = new Intent(getApplicationContext(), LoginRegisterActivity.class);
                startActivityForResult(intent, 202);
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            } else if (type.equalsIgnoreCase("products")) {
                Intent intent = new Intent(MainMenuTypeSeven.this, ProductDetailsActivity.class);
                ProductModel productModel = new ProductModel();
                productModel.setProduct_id(id);
                intent.putExtra("TAG", (Parcelable) productModel);
                intent.putExtra("ID", 0);
                startActivity(intent);
            } else if (type.equalsIgnoreCase("collections")) {
                Intent productIntent = new Intent(MainMenuTypeSeven.this, ProductActivity.class);
                CategoryModel categoryModel = new CategoryModel();
                categoryModel.setCategory_id(id);
                productIntent.putExtra(getString(R.string.categorymodel), (Parcelable) categoryModel);


                if (!TextUtils.isEmpty(title)) {
                    productIntent.putExtra(getString(R.string.title), title);
                }
                productIntent.putExtra("ID", id);
                startActivity(productIntent);
            }
            ((Activity) mContext).overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
        }
    }

    /**
     * Receives "deferred_deep_link" broadcasts whose "data" extra is a serializable String map and
     * hands the map to handleNotificationData.
     */
    private BroadcastReceiver deepLinkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(android.content.Context context, Intent intent) {
            if (intent != null && intent.hasExtra("data")) {


                Map<String, String> data = null;
               data = (Map<String, String>) intent.getSerializableExtra("data");
                handleNotificationData(data);
            }
        }
    };

    /**
     * Picks one action by key priority: feature_link opens a menu entry by app_feature_id,
     * otherwise a non-empty webview URL opens the in-app web container, otherwise deep_link_value
     * goes to openDeepLink. A present but empty feature_link does nothing and does not fall
     * through to the other keys.
     */
    private void handleNotificationData(Map<String, String> data) {
        try {

            String featureLink = "";
            String deepLinkValue = "";
            if (null != data) {
                if (data.size() > 0) {
                    if (data.containsKey("feature_link")) {
                        featureLink = data.get("feature_link");
                        if (!TextUtils.isEmpty(featureLink)) {
                            JSONObject jsonObject;
                            JSONArray jsonArray = menuFeatures;
                            if (jsonArray != null && jsonArray.length() > 0) {

                                for (int i = 0; i < menuFeatures.length(); i++) {
                                    jsonObject = menuFeatures.getJSONObject(i);
                                    if (featureLink.equals(jsonObject.getString("app_feature_id"))) {
                                        if (!currentFeatureId.equals(jsonObject.getString("app_feature_id"))) {

                                            if (menuAdapter != null)
                                                menuAdapter.setSelectedPosition(i);
                                            // currentFeatureId is set before openFeature, which
                                            // sets it again to the same value.
                                            currentFeatureId = featureLink;
                                            if (menuFeatures != null && menuFeatures.length() > i) {
                                                jsonObject.put("menu_position", i);
                                                openFeature(jsonObject);
                                            }
                                        } else {
                                            onDrawerToggled(false);
                                        }

                                        break;
                                    }
                                }
                            }
                        }
                    } else if (data.containsKey("webview") && !TextUtils.isEmpty(data.get("webview"))) {
                        JSONObject featureJson = new JSONObject();
                        featureJson.put("feature_name", " ");
                        featureJson.put("container_id", "4");
                        featureJson.put("is_deeplink", true);
                        JSONObject elementsJson = new JSONObject();

                        elementsJson.put("webview_url", data.get("webview"));
                        featureJson.put("elements_json", elementsJson);
                        Intent intent = new Intent(this, MainActivityContainer.class);
                        intent.putExtra("feature_details", featureJson.toString());
                        startActivity(intent);
                    } else {
                        deepLinkValue = data.get("deep_link_value");
                        openDeepLink(deepLinkValue);
                    }
                }
            }
        } catch (Exception e) {
            
        }
    }

    /**
     * Like the target_url branch of handleIntent, but the choice between handle and id depends on
     * whether the string contains the deep_link_shop_domain string, not on the host. A value with
     * no product or collection id goes to routeUri along with the raw string, so a path-less link
     * opens in a Custom Tab.
     */
    private void openDeepLink(String deepLinkValue) {
        try {
            if (!TextUtils.isEmpty(deepLinkValue)) {

                String productId = FeatureConfig.extractPathId(deepLinkValue, "products");
                if (!TextUtils.isEmpty(productId)) {
                    Intent intent = new Intent(MainMenuTypeSeven.this, ProductDetailsActivity.class);
                    ProductModel model = new ProductModel();
                    if (deepLinkValue.contains(getString(R.string.deep_link_shop_domain))) {
                        model.setProductHandle(productId);
                    } else {
                        model.setProduct_id(productId);
                    }
                    intent.putExtra("TAG", (Parcelable) model);
                    intent.putExtra("ID", 0);
                    startActivity(intent);
                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    return;
                }
                String collectionsId = FeatureConfig.extractPathId(deepLinkValue, "collections");
                if (!TextUtils.isEmpty(collectionsId)) {
                    Intent productIntent = new Intent(MainMenuTypeSeven.this, ProductActivity.class);
                    CategoryModel categoryModel = new CategoryModel();
                    if (deepLinkValue.contains(getString(R.string.deep_link_shop_domain))) {
                        categoryModel.setHandle(collectionsId);
                    } else {
                        categoryModel.setCategory_id(collectionsId);
                    }
                    productIntent.putExtra(getString(R.string.categorymodel), (Parcelable) categoryModel);
                    String title = FeatureConfig.extractQueryParameter(deepLinkValue, "title");
                    if (!TextUtils.isEmpty(title)) {
                        productIntent.putExtra(getString(R.string.title), title);
                    }
                    // "ID" gets the category id, which stays empty when the collection was given
                    // by handle.
                    productIntent.putExtra("ID", categoryModel.getCategory_id());
                    startActivity(productIntent);
                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    return;
                } else {
                    Uri uri = Uri.parse(deepLinkValue);
                    if (uri != null) {
                        routeUri(uri, deepLinkValue);
                    }
                }

            }
        } catch (Exception e) {

        }
    }
}
