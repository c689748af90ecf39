/*
 * Runs the app's main tabbed screen: a view pager of feature pages built from FeatureConfig's
 * feature list, a sliding tab strip, and a side drawer whose entries come from a drawer
 * arrangement stored in EncryptedPrefs. onCreate picks the layout, wires the views, builds the
 * pages with loadTabs and registers local broadcast receivers for cart, payment polling,
 * notification, deferred-link, init and user updates; onDestroy unregisters them. Incoming intents
 * pass through handleFeatureIntent, handleFirebaseLink and handleDeepLinkIntent, which end in
 * handleDeepLink, openFeatureLink or openWishlist and either select a page or start
 * MainActivityContainer, ProductActivity or ProductDetailsActivity. navStack keeps a
 * most-recent-first history of page positions that onCount pushes and onBackPressed pops. Replies
 * from the bound service arrive on ServiceReplyHandler through replyMessenger and update the
 * drawer's login views.
 */
package ecommerce_503.android.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.Parcelable;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.core.view.GravityCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;

import ecommerce.privaza.shopify.common.DynamicLayoutUtility;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.common.Utility;

import ecommerce_503.android.app.activities.BaseActivity;
import ecommerce_503.android.app.activities.LoginActivity;
import ecommerce_503.android.app.activities.LoginRegisterActivity;
import ecommerce_503.android.app.activities.MainActivityContainer;
import ecommerce_503.android.app.activities.ProductActivity;
import ecommerce_503.android.app.activities.ProductDetailsActivity;
import ecommerce_503.android.app.activities.SplashActivity;
import ecommerce_503.android.app.activities.TrackOrderActivity;
import ecommerce_503.android.app.adapters.MainPagerAdapter;
import ecommerce_503.android.app.checkout.CountListener;
import ecommerce_503.android.app.checkout.DataCallback;
import ecommerce_503.android.app.checkout.ProductUtils;
import ecommerce_503.android.app.checkout.ShopHelper;
import ecommerce_503.android.app.cart.ShoppingCartPageFragment;
import ecommerce_503.android.app.fragments.CategoriesPage45Fragment;
import ecommerce_503.android.app.fragments.CategoriesPageFragment;
import ecommerce_503.android.app.fragments.CategoriesPageNewFragment;
import ecommerce_503.android.app.fragments.HomeScreen51Fragment;
import ecommerce_503.android.app.fragments.HomeScreenFragment;
import ecommerce_503.android.app.fragments.HomeScreenNewFragment;
import ecommerce_503.android.app.fragments.MorePageFragment;
import ecommerce_503.android.app.fragments.ProfilePageFragment;
import ecommerce_503.android.app.fragments.PullNotificationsFragment;
import ecommerce_503.android.app.fragments.SearchProductNewFragment;
import ecommerce_503.android.app.fragments.ShoppingCartPage42Fragment;
import ecommerce_503.android.app.fragments.TabsTopMoreFragment;
import ecommerce_503.android.app.fragments.UserProfile35Fragment;
import ecommerce_503.android.app.fragments.UserProfileFragment;
import ecommerce_503.android.app.view.CustomViewPager;
import ecommerce_503.android.app.view.SlidingTabLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.ImageLoaderProvider;
import privaza.android.baselib.callback.ActionCallback;
import privaza.android.baselib.callback.BundleCallback;
import privaza.android.baselib.callback.DismissListener;
import privaza.android.baselib.callback.TaskListener;
import privaza.android.baselib.model.CategoryConfigModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.LocalCart;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ThemeModel;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppConfig2;
import privaza.android.baselib.prefs.AppDataHandler;
import privaza.android.baselib.prefs.CartItemUtils;
import privaza.android.baselib.prefs.EncryptedPrefs;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.Logger;
import privaza.android.baselib.prefs.PlobalFunctions;
import privaza.android.baselib.prefs.PostHogHelper;
import privaza.android.baselib.prefs.PreferenceStore;

/**
 * Fragments and adapters call back into the activity through the five interfaces it implements,
 * and other screens reach it through the static instance and the activityActive and
 * navigationActive flags. Views and the pager live in instance fields, while navStack,
 * selectedFeatureId, instance and menuPositionSet are static and keep their values until the next
 * onCreate or intent replaces them.
 */
public class MainMenuTypeThree extends BaseActivity implements DataCallback, CountListener, BundleCallback, DismissListener, ActionCallback {

    /**
     * Encrypted preference store over the package name, created in onCreate; setupToolbar,
     * loadLoginView, updateLoginViews, loadLogo, handleDeepLink and every DrawerMenuAdapter read
     * drawer_arrangement, drawer_version and deep-link values from it, so it must be set before
     * any of them run.
     */
    protected EncryptedPrefs prefs;
    boolean placeholderFlag = false;
    boolean secondaryFlag = false;

    /**
     * Process-wide cart singleton whose item count, taken through CartItemUtils.getItemCount,
     * feeds both the header badge in updateCartCount and the cart tab badge in notifyDataChanged.
     */
    private final LocalCart localCart = LocalCart.getInstance();
    private RelativeLayout mainLayout;
    /**
     * Becomes true once a HomeScreenFragment is the current page; onDestroy then stores
     * next_launch under is_first_launch, so that value only changes for sessions that showed that
     * home page.
     */
    private boolean homeVisible = false;
    private String pendingSource = "";
    /**
     * Page history with the most recent position at index 0. onCreate seeds it with [0], onCount
     * moves a position to the front, handleFeatureIntent swaps the front entry for a launching
     * intent, and onBackPressed pops the front and returns to the next one. Being static, it is
     * shared by every instance until the next onCreate replaces it.
     */
    private static ArrayList<Integer> navStack;
    private CustomViewPager mainViewPager;
    private SlidingTabLayout tabLayout;
    private TextView tabDivider;
    private LinearLayout loginLayout;
    private RecyclerView drawerRecycler;
    private RelativeLayout menuDrawerLayout;
    private TextView drawerTitle;
    private RelativeLayout subDrawerLayout;
    private RelativeLayout mainDrawerLayout;
    private RecyclerView subDrawerRecycler;
    private DrawerLayout drawerLayout;
    /**
     * Drawer theme and category config delivered by setupToolbar's observer; goBackInDrawer reuses
     * both when it reopens a parent sub-drawer, so they stay null until the drawer arrangement has
     * been loaded once.
     */
    private ThemeModel menuTheme = null;
    private CategoryConfigModel categoryConfig = null;
    private TextView loginButton;
    private TextView userNameView;
    private androidx.appcompat.app.ActionBarDrawerToggle drawerToggle;
    /**
     * Set once handleFeatureIntent has moved the pager to a menu_position taken from a
     * feature_json extra; nothing in this class resets it.
     */
    public static boolean menuPositionSet;
    /**
     * app_feature_id of the page chosen last in onPageSelected; loadTabs searches for it so a
     * rebuilt tab list reopens the same feature, and loadLogo puts it in its tracking map.
     */
    public String selectedAppFeatureId = "";
    /**
     * Index found by loadTabs for selectedAppFeatureId; 0 when that id is empty or matches no
     * feature.
     */
    public int initialTabIndex = 0;
    private AppDataHandler appDataHandler;
    /**
     * Most recent instance, assigned in onCreate and handed out by getInstance to code that needs
     * to call into the live menu screen.
     */
    public static MainMenuTypeThree instance;
    /**
     * feature_id from the last feature_json intent handled by handleFeatureIntent. While it equals
     * the cart feature id, onPageSelected still logs analytics but leaves currentFragment, the
     * header and the keyboard untouched.
     */
    public static String selectedFeatureId = "";
    /**
     * One-shot flag: a drawer row click sets it, and the next loadLogo consumes it by resetting it
     * to false instead of building its tracking map.
     */
    private boolean suppressTracking;
    /**
     * Header inflated by loadLoginView for drawer_v3 in place of loginButton and userNameView;
     * setupToolbar removes it and re-adds those two views when the stored drawer version is
     * anything else.
     */
    private View drawerV3View;
    private JSONArray featuresArray;
    /**
     * Feature JSON objects backing the pager, one per page in pager order, so index i describes
     * page i. loadTabs appends to it, which is why initUpdateReceiver starts it over before
     * reloading; isValidJson searches it by feature_id.
     */
    private JSONArray menuItems;
    private MainPagerAdapter pagerAdapter;
    /**
     * Fragment on the selected page as last resolved by onPageSelected, the delayed runnable in
     * onResume or loadCurrentFragment. Header updates, the receivers and onBundleReceived all
     * dispatch on its type, and it is null until the first of these runs.
     */
    private Fragment currentFragment;
    private Fragment secondaryFragment;
    private PreferenceStore settingsStore;
    private ShopHelper shopConfig;
    /**
     * Static marker set true in onCreate and onNewIntent, and false once onBackPressed has handled
     * a press while no drawer is open.
     */
    public static boolean navigationActive;
    /**
     * True when the menu theme asks for a cart icon in the header; every updateCartCount call in
     * the class is gated on it, and updateHeader hides the search icon while it holds.
     */
    private boolean showCartOnHeader;
    /**
     * Reply address passed with every sendToService message so the bound service answers on
     * ServiceReplyHandler.
     */
    private Messenger replyMessenger;
    /**
     * Static liveness marker: true from onCreate, false in onDestroy.
     */
    public static boolean activityActive;
    /**
     * Read from the order-confirmation extra in onCreate and onNewIntent; once true it forces
     * selectedTab to 0, and it stays true for later new intents that lack the extra.
     */
    private boolean fromOrderConfirmation = false;
    private MainMenuTypeThree.UserUpdateReceiver userUpdateReceiver;
    private String appId = "";
    private String apiKey = "";
    /**
     * Number of pages; starts at 5 and is replaced by the feature count in loadTabs. selectTab
     * ignores any position not below it, e.g. with 4 features selectTab(4) does nothing.
     */
    private int tabCount = 5;
    /**
     * Blocking wait dialog that cannot be cancelled, shown when logout is confirmed and dismissed
     * in handleLoginResult when the service replies.
     */
    private ProgressDialog progressDialog = null;
    /**
     * Pager position the activity wants shown; onNewIntent and onLogoutResult re-apply it and
     * onResume resolves currentFragment from it.
     */
    public int selectedTab = 0;

    /**
     * Listens for 2ndCall on the local broadcast manager and rebuilds the drawer only when the
     * count extra is exactly 2; a missing extra reads as 0 and is ignored.
     */
    BroadcastReceiver secondCallReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("2ndCall")) {
                int broadcastCount = intent.getIntExtra("count", 0);
                if (broadcastCount == 2) {
                    setupToolbar();
                }
            }
        }
    };

    /**
     * On init_update_broadcast the page list is rebuilt and the drawer reloaded, picking up a new
     * feature configuration without recreating the activity.
     */
    BroadcastReceiver initUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            // loadTabs appends every feature to menuItems, so without a fresh array the old
            // entries would stay in front and indexes would no longer match pager pages.
            menuItems = new JSONArray();
            loadTabs();
            setupToolbar();
        }
    };

    /**
     * Tears down what onCreate set up: the AppDataHandler flags, the home page's static paging
     * state so the next home page starts from its first response, and the receivers.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        appDataHandler.setActive(false);
        appDataHandler.setCached(false);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(secondCallReceiver);
        HomeScreenFragment.is_first_product_response = false;
        HomeScreenFragment.is_first_product_response_stored = false;
        HomeScreenFragment.popular_products_page_number = "";
        LocalBroadcastManager.getInstance(this).unregisterReceiver(cartUpdateReceiver);
        LocalBroadcastManager.getInstance(this).unregisterReceiver(paymentPollingReceiver2);
        AppDataHandler.isRunning = false;
        activityActive = false;
        if (homeVisible) {
            putStringPref("is_first_launch", "next_launch");
        }
        // userUpdateReceiver was registered both with the local broadcast manager and with the
        // context in onCreate, so it is removed from both; exceptions in this block are swallowed.
        try {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(cartUpdateReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(cartEmptyReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(pullNotificationsReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(deferredDeepLinkReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(initUpdateReceiver);
            LocalBroadcastManager.getInstance(this).unregisterReceiver(userUpdateReceiver);
            unregisterReceiver(userUpdateReceiver);
        } catch (Exception e) {

        }
    }

    /**
     * Handles cart_update_broadcast, but only while AppDataHandler reports a pending refresh;
     * otherwise the broadcast is ignored.
     */
    private BroadcastReceiver cartUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (appDataHandler.isRefreshPending()) {
                    if (currentFragment != null) {
                        if (currentFragment instanceof SearchProductNewFragment) {
                            notifyDataChanged();
                        }
                    }
                    if (currentFragment != null) {
                        if (currentFragment instanceof ShoppingCartPage42Fragment) {
                            // A cart page of the ShoppingCartPage42Fragment type gets its header
                            // reset, which also re-evaluates its Edit label against the new item
                            // count.
                            updateHeader(true, getString(R.string.config_shop_cart));
                        }
                        if (secondaryFragment instanceof ShoppingCartPageFragment) {
                            ((ShoppingCartPageFragment) secondaryFragment).onFragmentVisible(false);
                        }
                    }

                    Utility utility = Utility.getInstance(getApplicationContext());
                    // Cart sync state is tracked only when sync is enabled and a user is logged
                    // in. cart_sync false marks a sync as pending, true clears it, and an intent
                    // without the extra leaves the flag as it was.
                    if (AppConfig.Keys.isCartSyncEnabled && utility.IsUserLoggedIn()) {
                        Log.d("##cartSyncBroadcast..", "I m coming here1");
                        if (intent != null && intent.hasExtra("cart_sync")) {
                            Log.d("##cartSyncBroadcast..", "I m coming here2");
                            boolean isSynced = intent.getBooleanExtra("cart_sync", true);
                            if (!isSynced) {
                                AppConfig.CartSync.pending = true;
                            } else {
                                AppConfig.CartSync.pending = false;
                            }
                        }
                        // A source_screen extra while the cart page is showing re-runs
                        // onFragmentShown, which tells that page it is visible again and refreshes
                        // the header.
                        if (intent != null && intent.hasExtra("source_screen")) {
                            if (currentFragment != null) {
                                if (currentFragment instanceof ShoppingCartPageFragment) {
                                    Log.d("##alex..", "I m coming here");
                                    onFragmentShown();
                                }
                            }
                        }
                    }

                    if (showCartOnHeader) {
                        updateCartCount();
                    }
                }
            } catch (Exception e) {
            }
        }
    };

    /**
     * On cart_empty_broadcast the header badge is cleared, but only after confirming the cart
     * really holds zero items.
     */
    private BroadcastReceiver cartEmptyReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Log.d("##__test_sm", "Cart empty");
                if (CartItemUtils.getItemCount(localCart) == 0) {
                    if (showCartOnHeader) {
                        updateCartCount();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Handles payment_polling_broadcast with no refresh-pending check, unlike cartUpdateReceiver:
     * badges or tabs are refreshed for the search, new-home and cart pages, and the cart page is
     * told it is visible so it reloads.
     */
    private BroadcastReceiver paymentPollingReceiver2 = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (currentFragment != null) {
                    if (currentFragment instanceof SearchProductNewFragment) {
                        notifyDataChanged();
                    }
                }
                if (currentFragment != null) {
                    if (currentFragment instanceof ShoppingCartPage42Fragment) {
                        updateHeader(true, getString(R.string.config_shop_cart));
                    }
                }
                if (currentFragment != null) {
                    if (currentFragment instanceof HomeScreenNewFragment) {
                        notifyDataChanged();
                    }
                }
                if (currentFragment != null) {
                    if (currentFragment instanceof ShoppingCartPageFragment) {
                        notifyDataChanged();
                        ((ShoppingCartPageFragment) currentFragment).onFragmentVisible(true);
                    }
                }
                if (showCartOnHeader) {
                    updateCartCount();
                }
                // A cart page held as secondaryFragment is refreshed only when the menu theme
                // shows search on top.
                if (secondaryFragment != null) {
                    if (AppConfig.config.getMenuThemeModel() != null && AppConfig.config.getMenuThemeModel().isShow_search_on_top()) {
                        if (secondaryFragment instanceof ShoppingCartPageFragment) {
                            ((ShoppingCartPageFragment) secondaryFragment).onFragmentVisible(true);
                        }
                    }
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Refreshes the notification badges on the tabs whose feature ids are 31 and 27 and rebinds
     * the drawer rows, whose bindHolder shows the same count. onDrawerOpened sends this broadcast,
     * so opening the drawer refreshes the counts.
     */
    private BroadcastReceiver pullNotificationsReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (AppConfig.notificationsEnabled) {
                updateTabCartCount("31", null);
                updateTabCartCount("27", null);
                if (drawerRecycler != null && drawerRecycler.getAdapter() != null)
                    drawerRecycler.getAdapter().notifyDataSetChanged();
            }

        }
    };

    /**
     * Applies attribution from a deferred deep link: the data extra is read as a Map, earlier utm
     * values are cleared first so none carry over from an older link, then only the keys present
     * are copied before handleDeepLinkData routes the link.
     */
    private BroadcastReceiver deferredDeepLinkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent != null && intent.hasExtra("data")) {
                Map<String, String> map = (Map<String, String>) intent.getSerializableExtra("data");
                try {
                    clearUtmParams();
                    if (map.containsKey("utm_source")) {
                        AppConfig.utmSource = map.get("utm_source");
                    }
                    if (map.containsKey("utm_medium")) {
                        AppConfig.utmMedium = map.get("utm_medium");
                    }
                    if (map.containsKey("utm_campaign")) {
                        AppConfig.utmCampaign = map.get("utm_campaign");
                    }
                    if (map.containsKey("utm_term")) {
                        AppConfig.utmTerm = map.get("utm_term");
                    }
                    if (map.containsKey("utm_content")) {
                        AppConfig.utmContent = map.get("utm_content");
                    }
                } catch (Exception e) {

                }
                handleDeepLinkData(map);
            }
        }
    };

    /**
     * Order matters here: layout and views first, then the drawer toggle that onPostCreate syncs,
     * drawer visibility, pages, receivers and the link handlers.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The default font is read from assets once per process and kept in AppConfig for later
        // screens.
        if (AppConfig.defaultTypeface == null) {
            AppConfig.defaultTypeface = Typeface.createFromAsset(getAssets(), "default_font.ttf");
        }

        // Menu type 3 selects main_menu_type_3 and anything else activity_main; both layouts must
        // provide every id looked up below.
        if (!TextUtils.isEmpty(AppConfig.config.getMenu_type()) && AppConfig.config.getMenu_type().equalsIgnoreCase("3")) {
            setContentView(R.layout.main_menu_type_3);
        } else {
            setContentView(R.layout.activity_main);
        }

        navigationActive = true;
        mainLayout = findViewById(R.id.main_relative);
        // Seeding the history with page 0 means a back press on the first page empties it and
        // finishes the activity, while a back press after visiting page 2 (history [2, 0]) returns
        // to page 0.
        navStack = new ArrayList<>();
        navStack.add(0, 0);
        shopConfig = ShopHelper.getInstance();
        instance = this;
        activityActive = true;
        menuItems = new JSONArray();
        appDataHandler = AppDataHandler.getInstance(this);
        prefs = new EncryptedPrefs(this, getPackageName());

        appId = shopConfig.getAppId();
        apiKey = shopConfig.getApiKey();
        // The handler is created on the main thread here, so service replies run on the UI thread
        // where they change views.
        replyMessenger = new Messenger(new ServiceReplyHandler());
        tabLayout = findViewById(R.id.sliding_tabs);
        mainViewPager = findViewById(R.id.mainViewpager);
        tabDivider = findViewById(R.id.main_menu_3_divider);
        drawerLayout = findViewById(R.id.main_menu_drawer_layout);
        menuDrawerLayout = findViewById(R.id.main_menu_drawer_relativeLayout);
        mainDrawerLayout = findViewById(R.id.main_drawer_relativeLayout);
        subDrawerLayout = findViewById(R.id.sub_drawer_relativeLayout);
        loginButton = findViewById(R.id.textView_login);
        userNameView = findViewById(R.id.textView_name);
        progressDialog = new ProgressDialog(this);
        progressDialog.setCancelable(false);

        FloatingActionButton fab = findViewById(R.id.fab);
        fab.setVisibility(View.GONE);
        settingsStore = PreferenceStore.getInstance();

        LocalBroadcastManager.getInstance(this).registerReceiver(secondCallReceiver, new IntentFilter("2ndCall"));

        // Every page change resolves the new page's JSON entry, logs a screen event for it, and,
        // unless the cart feature is marked selected, points currentFragment at the new page and
        // refreshes its header.
        mainViewPager.addOnPageChangeListener(new androidx.viewpager.widget.ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                try {
                    // The menuItems index equals the pager position because loadTabs builds the
                    // adapter from this same array.
                    JSONObject menuObject = menuItems.getJSONObject(position);
                    selectedTab = position;
                    String featureId = menuObject.getString("feature_id");
                    selectedAppFeatureId = menuObject.getString("app_feature_id");
                    loadLogo(menuObject.getString("feature_name"), featureId);
                    if (!selectedFeatureId.equalsIgnoreCase(getApplicationContext().getResources().getString(R.string.config_shop_cart))) {
                        if (pagerAdapter != null) {
                            currentFragment = pagerAdapter.getFragmentAt(position);
                            onFragmentShown();
                            // Hides a soft keyboard that a text field on the previous page may
                            // have left open.
                            InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                            if (getCurrentFocus() != null) {
                                inputMethodManager.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                            }
                        }
                    }
                } catch (Exception e) {
                    // Failures, e.g. a menu entry without feature_id, are sent to ErrorReportTask
                    // instead of interrupting the page change.
                    new ErrorReportTask(MainMenuTypeThree.this, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
                }
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });


        tabLayout.setDividerColors(getResources().getColor(R.color.transparent));
        int tabBgColor = FeatureConfig.getTabBackgroundColor();
        tabLayout.setBackgroundColor(tabBgColor);
        ImageView subDrawerBackImage = findViewById(R.id.sub_drawer_back_ImageView);
        // Title above the sub-drawer list; onItemClicked and goBackInDrawer set it to the category
        // being shown.
        drawerTitle = findViewById(R.id.textView_title);
        subDrawerRecycler = findViewById(R.id.menu_layout_drawer_Sub_ListView);
        //back image click
        subDrawerBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow in the sub-drawer climbs one level up AppConfig.categoryStack.
                goBackInDrawer();
            }
        });

        tabLayout.bringToFront();
        // With the tab bar hidden, swiping is disabled too, so pages change only through code such
        // as selectTab or setCurrentItem.
        if (AppConfig.config.getMenuThemeModel() != null) {
            if (AppConfig.config.getMenuThemeModel().getHide_tabbar()) {
                tabLayout.setVisibility(View.GONE);
                tabDivider.setVisibility(View.GONE);
                mainViewPager.setPagingEnabled(false);
            }
        }
        drawerRecycler = findViewById(R.id.menu_layout_drawer_ListView);
        //login layout
        loginLayout = findViewById(R.id.layout_login);

        // Fills the drawer's login and name views before their click listeners depend on that
        // text.
        updateLoginViews();
        userNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String login_register = userNameView.getText().toString();
                // The name view doubles as a login button: its click acts only while it shows the
                // login title, that is while no user is logged in.
                if (login_register.equals(getString(R.string.title_login))) {
                    // checkOtpLogin returning false means the OTP flow did not take over, so the
                    // classic login screen opens with request code 201, handled in
                    // onActivityResult.
                    if (!MyApplication.getInstance().checkOtpLogin(MainMenuTypeThree.this)) {
                        Intent loginActivity = new Intent(MainMenuTypeThree.this, LoginActivity.class);
                        loginActivity.putExtra("isFromPlaceOrder", true);
                        loginActivity.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_value_side_panel));
                        loginActivity.putExtra("is_guest_login", false);
                        startActivityForResult(loginActivity, 201);
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                }
            }
        });
        // Visible only while logged in, see updateLoginViews; a tap asks for confirmation before
        // logging out.
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                performHaptic(view, 6);
                String message = getString(R.string.dialog_logout_message);
                showLogoutDialog(message, true);
            }
        });

        // The toggle must exist before onPostCreate and onConfigurationChanged, which call into
        // drawerToggle.
        setupDrawerToggle();
        // Without a menu theme the drawer is hidden and locked; with one, its drawer flag decides,
        // and show_cart_on_header turns on the header cart badge.
        if (AppConfig.config.getMenuThemeModel() != null) {
            try {
                setDrawerVisible(AppConfig.config.getMenuThemeModel().getDrawer());
                if (AppConfig.config.getMenuThemeModel().isShow_cart_on_header()) {
                    showCartOnHeader = true;
                }
            } catch (Exception e) {

            }
        } else {
            setDrawerVisible(false);
        }

        try {
            Intent intent = getIntent();
            if (intent != null && intent.hasExtra(getString(R.string.tag_is_from_order_confirmation))) {
                fromOrderConfirmation  = intent.getBooleanExtra(getString(R.string.tag_is_from_order_confirmation), false);
            }
            // Returning from order confirmation starts on the first page.
            if(fromOrderConfirmation){
                selectedTab = 0;
            }
            // All the registrations and handlers below share one try, so an exception from any
            // step skips the steps after it.
            loadTabs();
            LocalBroadcastManager.getInstance(this).registerReceiver(pullNotificationsReceiver, new IntentFilter("pull_notifications_update_broadcast"));
            LocalBroadcastManager.getInstance(this).registerReceiver(deferredDeepLinkReceiver, new IntentFilter("deferred_deep_link"));
            userUpdateReceiver = new MainMenuTypeThree.UserUpdateReceiver();
            // Android 13 and later require an export flag on context-registered receivers;
            // RECEIVER_NOT_EXPORTED keeps user_update_broadcast limited to this app.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                registerReceiver(userUpdateReceiver, new IntentFilter("user_update_broadcast"), RECEIVER_NOT_EXPORTED);
            } else {
                registerReceiver(userUpdateReceiver, new IntentFilter("user_update_broadcast"));
            }
            // The same receiver is also on the local broadcast manager, so both local broadcasts
            // and the context-wide sendBroadcast calls in handleLoginResult reach it.
            LocalBroadcastManager.getInstance(this).registerReceiver(userUpdateReceiver, new IntentFilter("user_update_broadcast"));
            // Firebase dynamic links resolve asynchronously, while handleDeepLinkIntent deals at
            // once with target_url, a pending link, the intent's data or the stored referrer URL.
            handleFirebaseLink(intent);
            handleDeepLinkIntent(intent);
            checkDynamicLink();

            IntentFilter cartUpdateFilter = new IntentFilter("cart_update_broadcast");
            LocalBroadcastManager.getInstance(this).registerReceiver(cartUpdateReceiver, cartUpdateFilter);

            IntentFilter cartEmptyFilter = new IntentFilter("cart_empty_broadcast");
            LocalBroadcastManager.getInstance(this).registerReceiver(cartEmptyReceiver, cartEmptyFilter);

            IntentFilter paymentPollingFilter = new IntentFilter("payment_polling_broadcast");
            LocalBroadcastManager.getInstance(this).registerReceiver(paymentPollingReceiver2, paymentPollingFilter);

            IntentFilter initUpdateFilter = new IntentFilter("init_update_broadcast");
            LocalBroadcastManager.getInstance(this).registerReceiver(initUpdateReceiver, initUpdateFilter);
        } catch (Exception e) {

        }
        PlobalFunctions.requestNotificationPermission(this, this);

        // A local EncryptedPrefs over the same package name moves legacy values into the encrypted
        // store; it is a separate instance from the field prefs.
        EncryptedPrefs prefs = new EncryptedPrefs(this, getPackageName());
        prefs.migrateLegacyPreferences();
    }

    /**
     * Brings the header badge in line with the cart whenever the screen becomes visible, e.g.
     * after items were added on a product page.
     */
    @Override
    protected void onStart() {
        super.onStart();
        if (showCartOnHeader) {
            updateCartCount();
        }
    }


    /**
     * Writes the item count into the inherited header badge, e.g. 3 items show 3; zero items or no
     * cart blank the badge text rather than showing 0.
     */
    private void updateCartCount() {
        if (localCart != null) {
            int count = CartItemUtils.getItemCount(localCart);
            if (count > 0) {
                cartCountView.setText(String.valueOf(count));
            } else {
                cartCountView.setText("");
            }
        } else {
            cartCountView.setText("");
        }
    }

    /**
     * Reacts to user_update_broadcast, from the local manager or the context, by redrawing both
     * the classic and the drawer_v3 login headers.
     */
    public class UserUpdateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            updateLoginViews();
            loadLoginView();
        }
    }

    /**
     * true refreshes the login views and opens the drawer; false closes it only when the start
     * drawer is open.
     */
    @Override
    public void onDrawerToggled(boolean openDrawer) {
        if (openDrawer) {
            updateLoginViews();
            drawerLayout.openDrawer(menuDrawerLayout);
        } else if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(menuDrawerLayout);
        } else {
            drawerLayout.isDrawerOpen(GravityCompat.END);
        }
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);
        // Syncs the hamburger indicator with the drawer's restored open or closed state.
        drawerToggle.syncState();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        drawerToggle.onConfigurationChanged(newConfig);
    }

    /**
     * Hooks the drawer to the inherited toolbar. Closing refreshes the options menu and header
     * badge, opening hides the keyboard and asks for fresh notification counts, and settling with
     * both drawers shut refreshes a search-on-top cart page once.
     */
    private void setupDrawerToggle() {
        drawerToggle = new androidx.appcompat.app.ActionBarDrawerToggle(this, drawerLayout, toolbar, R.string.drawer_open, R.string.drawer_close) {
            @Override
            public void onDrawerClosed(View drawerView) {
                invalidateOptionsMenu();
                if (showCartOnHeader) {
                    updateCartCount();
                }
            }

            @Override
            public void onDrawerStateChanged(int status) {
                if (status == DrawerLayout.STATE_SETTLING) {
                    if (!drawerLayout.isDrawerOpen(GravityCompat.END) && !drawerLayout.isDrawerOpen(GravityCompat.START)) {
                        if (AppConfig.config.getMenuThemeModel() != null) {
                            if (AppConfig.config.getMenuThemeModel().isShow_search_on_top()) {
                                if (secondaryFragment instanceof ShoppingCartPageFragment) {
                                    // searchOnTopState yes is consumed here: it is set to no
                                    // before the refresh so a later settle does not repeat it.
                                    if (AppConfig.searchOnTopState.equalsIgnoreCase("yes")) {
                                        AppConfig.searchOnTopState = "no";
                                        ((ShoppingCartPageFragment) secondaryFragment).onFragmentVisible(true);
                                    }
                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                invalidateOptionsMenu();
                InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Activity.INPUT_METHOD_SERVICE);
                if (getCurrentFocus() != null) {
                    inputMethodManager.hideSoftInputFromWindow(getWindow().getCurrentFocus().getWindowToken(), 0);
                }

                // The broadcast goes to pullNotificationsReceiver, which updates tab badges and
                // rebinds the drawer rows that were just opened.
                if (AppConfig.notificationsEnabled) {
                    Intent mIntent = new Intent("pull_notifications_update_broadcast");
                    LocalBroadcastManager.getInstance(MainMenuTypeThree.this).sendBroadcast(mIntent);
                }

            }

            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                super.onDrawerSlide(drawerView, slideOffset);
            }
        };
        drawerLayout.addDrawerListener(drawerToggle);
    }

    /**
     * Moves the pager only for positions below tabCount and records the choice in selectedTab.
     */
    private void selectTab(int position) {
        if (position < tabCount) {
            selectedTab = position;
            mainViewPager.setCurrentItem(selectedTab);
        }
    }

    /**
     * Refreshes the page that just became current: runs its visibility callback, shows or hides
     * the toolbar and sets header icons through updateHeader, then the header cart. The search and
     * ShoppingCartPageFragment checks form one chain and the remaining types a second, independent
     * chain. Failures are reported, not thrown.
     */
    private void onFragmentShown() {

        try {
            if (currentFragment != null) {
                // Search pages hide the toolbar; 32 is passed as the feature id, so updateHeader
                // takes its non-cart branch for the icons.
                if (currentFragment instanceof SearchProductNewFragment) {
                    updateHeader(false, "32");
                } else if (currentFragment instanceof ShoppingCartPageFragment) {
                    ((ShoppingCartPageFragment) currentFragment).onFragmentVisible(true);
                    updateHeader(true, getString(R.string.config_shop_cart));
                }
                if (currentFragment instanceof ShoppingCartPage42Fragment) {
                    ((ShoppingCartPage42Fragment) currentFragment).onFragmentVisisble();
                    updateHeader(true, getString(R.string.config_shop_cart));
                } else if (currentFragment instanceof UserProfileFragment) {
                    ((UserProfileFragment) currentFragment).sendAPICalls();
                    updateHeader(true, getString(R.string.config_shop_profile));
                } else if (currentFragment instanceof UserProfile35Fragment) {
                    ((UserProfile35Fragment) currentFragment).sendAPICalls();
                    updateHeader(true, getString(R.string.config_shop_profile));
                } else if (currentFragment instanceof HomeScreenNewFragment) {
                    ((HomeScreenNewFragment) currentFragment).callBackResume();
                    updateHeader(true, getString(R.string.config_shop_home));
                } else if (currentFragment instanceof HomeScreen51Fragment) {
                    updateHeader(true, getString(R.string.config_shop_home));

                } else if (currentFragment instanceof HomeScreenFragment) {
                    // The classic home page makes no header call; it only marks that home was
                    // seen, which onDestroy uses.
                    homeVisible = true;
                } else if (currentFragment instanceof PullNotificationsFragment) {
                    ((PullNotificationsFragment) currentFragment).onFragmentVisible();
                } else if (currentFragment instanceof ProfilePageFragment) {
                    ((ProfilePageFragment) currentFragment).callBackResume();
                    updateHeader(true, getString(R.string.config_shop_fav));
                } else if (currentFragment instanceof MorePageFragment) {
                    updateHeader(true, getString(R.string.config_shop_more));
                } else if (currentFragment instanceof ProfilePageFragment) {
                    updateHeader(true, getString(R.string.config_shop_profile));
                } else if (currentFragment instanceof CategoriesPage45Fragment) {
                    updateHeader(true, getString(R.string.config_shop_categories));
                } else if (currentFragment instanceof CategoriesPageFragment || currentFragment instanceof CategoriesPageNewFragment) {
                    updateHeader(true, getString(R.string.config_shop_categories));
                }
                // The header cart icon is hidden on the cart page and shown elsewhere, see
                // updateCartVisibility.
                if (showCartOnHeader) {
                    updateCartVisibility();
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(MainMenuTypeThree.this, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }
    }



    /**
     * Handles service replies with what 14, which onServiceConnected requests when no currency is
     * set; a successful reply re-applies selectedTab to the pager.
     */
    private void onLogoutResult(Message message) {

        try {
            Bundle bundle = message.getData();
            boolean requestStatus = bundle.getBoolean("REQUEST_STATUS");
            if (requestStatus) {
                mainViewPager.setCurrentItem(selectedTab);
            }
        } catch (Exception e) {
            new ErrorReportTask(MainMenuTypeThree.this, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Lets a fragment switch pages by feature name: the page whose fragment has that title and a
     * page_position argument is shown. data then selects a sub-action: change_tab_to_favourite on
     * the profile feature, change_tab_to_home when no page matched, or drawer to close the drawer.
     */
    @Override
    public void sendData(String feature_name, String data) {

        try {
            boolean tabSelected = false;

            if (pagerAdapter != null) {
                Fragment fragment = pagerAdapter.findByTitle(feature_name);
                if (fragment != null) {
                    Bundle arguments = fragment.getArguments();
                    if (arguments != null) {
                        if (arguments.containsKey("page_position")) {
                            int position = arguments.getInt("page_position");
                            mainViewPager.setCurrentItem(position);
                            tabSelected = true;
                        }
                    }

                }
                // When the account settings value is empty or equals the disabled string, a new
                // ProfilePageFragment receives change_tab; otherwise the fragment found above is
                // treated as a UserProfileFragment.
                if (feature_name.equalsIgnoreCase(getResources().getString(R.string.config_shop_profile))) {
                    if (data.equalsIgnoreCase("change_tab_to_favourite")) {
                        Utility utility = Utility.getInstance(this);
                        String oauthKey = utility.getCustomerAccountSettings();
                        if (!TextUtils.isEmpty(oauthKey)) {
                            if (oauthKey.equalsIgnoreCase(getApplicationContext().getString(R.string.disabled))) {
                                new ProfilePageFragment().change_tab("Favorite");
                            } else {
                                ((UserProfileFragment) fragment).selectFavouriteTab();
                            }
                        } else {
                            new ProfilePageFragment().change_tab("Favorite");
                        }

                    }
                }
                // Home is page 0 only as a fallback: a page found by title wins over
                // change_tab_to_home.
                if (!tabSelected) {
                    if (data.equalsIgnoreCase("change_tab_to_home")) {
                        mainViewPager.setCurrentItem(0);
                    }
                }
            }
            switch (data) {
                case "drawer": {
                    onDrawerToggled(false);
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReportTask(MainMenuTypeThree.this, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }

    }

    /**
     * Same routing as sendData but the page is looked up by app_feature_id, and a
     * HomeScreen51Fragment target also receives configModel to select its own inner tab.
     */
    @Override
    public void sendDataByApp_feature_id(String app_feature_id, String data, ConfigModel configModel) {
        try {
            boolean tabSelected = false;
            if (pagerAdapter != null) {
                Fragment fragment = pagerAdapter.getFragmentByFeatureId(app_feature_id);
                if (fragment != null) {
                    Bundle arguments = fragment.getArguments();
                    if (arguments != null) {
                        if (arguments.containsKey("page_position")) {
                            int position = arguments.getInt("page_position");
                            mainViewPager.setCurrentItem(position);
                            tabSelected = true;
                        }
                    }
                    if (fragment instanceof HomeScreen51Fragment) {
                        ((HomeScreen51Fragment) fragment).setSelectedTab(configModel);
                    }
                }
                // app_feature_id is compared with the profile feature string here, so this branch
                // runs only when a caller passes that value as the id.
                if (app_feature_id.equalsIgnoreCase(getResources().getString(R.string.config_shop_profile))) {
                    if (data.equalsIgnoreCase("change_tab_to_favourite")) {
                        Utility utility = Utility.getInstance(this);
                        String oauthKey = utility.getCustomerAccountSettings();
                        if (!TextUtils.isEmpty(oauthKey)) {
                            if (oauthKey.equalsIgnoreCase(getApplicationContext().getString(R.string.disabled))) {
                                new ProfilePageFragment().change_tab("Favorite");
                            } else {
                                ((UserProfileFragment) fragment).selectFavouriteTab();
                            }
                        } else {
                            new ProfilePageFragment().change_tab("Favorite");
                        }

                    }
                }
                if (!tabSelected) {
                    if (data.equalsIgnoreCase("change_tab_to_home")) {
                        mainViewPager.setCurrentItem(0);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReportTask(MainMenuTypeThree.this, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Closes an open start drawer first. Otherwise, unless the end drawer is open, it pops the
     * current page from navStack: with history [2, 0] it shows page 0, and with [0] the list
     * empties and the activity finishes with a fade.
     */
    @Override
    public void onBackPressed() {
        if (drawerLayout.isDrawerOpen(GravityCompat.START)) {
            drawerLayout.closeDrawer(menuDrawerLayout);
        } else if (!drawerLayout.isDrawerOpen(GravityCompat.END)) {
            if (navStack.size() > 0) {
                navStack.remove(0);
            }

            if (navStack.size() > 0) {
                mainViewPager.setCurrentItem(navStack.get(0));
            } else {
                super.onBackPressed();
                overridePendingTransition(R.anim.shopify_fade_in, R.anim.shopify_fade_out);
            }
            navigationActive = false;
        }
    }


    /**
     * Runs once the service binding is up: asks for what 14 when no currency is known, then
     * applies the launching intent's feature_json with isNewIntent false so navStack is rewritten.
     */
    @Override
    protected void onServiceConnected(ComponentName name, IBinder service) {
        Intent intent = getIntent();
        if (TextUtils.isEmpty(AppConfig.config.getCurrency())) {
            sendToService(14, null);
        }
        if (intent != null) {
            handleFeatureIntent(intent, false);
        }
    }

    /**
     * Opens the feature described by a feature_json extra. app_feature_id, feature_id, layout_id
     * and feature_name must all be present, or getString throws and the error is reported. When
     * FeatureConfig.isFeatureActive holds and feature_id is set, a container_id chosen from
     * feature_id is added and MainActivityContainer opens; otherwise menu_position selects that
     * page here and selectedFeatureId records feature_id.
     */
    private void handleFeatureIntent(Intent intent, boolean isNewIntent) {
        try {
            boolean containerOpened = false;
            if (intent.hasExtra("feature_json")) {
                Bundle extras = intent.getExtras();
                String featureJsonString = extras.getString("feature_json");
                if (!TextUtils.isEmpty(featureJsonString)) {
                    JSONObject featJson = new JSONObject(featureJsonString);
                    String appFeatureId = featJson.getString("app_feature_id");
                    String feature_id = featJson.getString("feature_id");


                    String layout_id = featJson.getString("layout_id");
                    String feature_name = featJson.getString("feature_name");

                    if (FeatureConfig.isFeatureActive(appFeatureId)) {
                        if (!TextUtils.isEmpty(feature_id)) {

                            // Feature ids map to the container ids MainActivityContainer reads; an
                            // id matching none of these is passed on without a container_id.
                            if (getString(R.string.config_shop_more).equalsIgnoreCase(feature_id)) {
                                featJson.put("container_id", "7");
                            } else if (getString(R.string.config_shop_profile).equalsIgnoreCase(feature_id)) {
                                featJson.put("container_id", "5");
                            } else if (getString(R.string.config_shop_cart).equalsIgnoreCase(feature_id)) {
                                featJson.put("container_id", "2");
                            } else if (getString(R.string.config_shop_categories).equalsIgnoreCase(feature_id)) {
                                featJson.put("isSubcategory", false);
                                featJson.put("container_id", "CONTAINER_CATEGORY");
                            } else if (getString(R.string.config_shop_home).equalsIgnoreCase(feature_id)) {
                                featJson.put("container_id", "8");
                            } else if ("31".equalsIgnoreCase(feature_id)) {
                                featJson.put("container_id", "31");
                            } else if (getString(R.string.config_shop_fav).equalsIgnoreCase(feature_id)) {
                                featJson.put("container_id", "CONTAINER_WISHLIST");
                            } else if ("32".equalsIgnoreCase(feature_id)) {
                                featJson.put("container_id", "CONTAINER_SEARCH");
                            }
                            Intent featureIntent = new Intent(getApplicationContext(), MainActivityContainer.class);
                            featureIntent.putExtra("feature_details", featJson.toString());
                            startActivity(featureIntent);
                            containerOpened = true;
                        }
                    }

                    // For the launching intent the front history entry is replaced by the new
                    // position: [0] becomes [3] for menu_position 3, so back then finishes. For a
                    // new intent the history is left alone.
                    if (!containerOpened) {
                        if (featJson.has("menu_position")) {
                            if (!isNewIntent) {
                                navStack.remove(0);
                            }
                            int menuPosition = featJson.getInt("menu_position");
                            selectTab(menuPosition);
                            if (!isNewIntent) {
                                navStack.add(0, menuPosition);
                            }
                            menuPositionSet = true;
                            Logger.log("Menu position", String.valueOf(menuPosition));
                            featJson.getString("feature_id");
                        }
                        if (featJson.has("feature_id")) {
                            selectedFeatureId = featJson.getString("feature_id");
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, appId, apiKey, "").execute();
            e.printStackTrace();
        }
    }

    /**
     * Reuses the running menu for a new launch: the order-confirmation flag, feature_json and
     * links are handled as on creation but without rebuilding pages, then the pager moves to
     * selectedTab, which those handlers may have changed.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            navigationActive = true;
            if (intent.hasExtra(getString(R.string.tag_is_from_order_confirmation))) {
                fromOrderConfirmation = intent.getBooleanExtra(getString(R.string.tag_is_from_order_confirmation), false);
            }
            if(fromOrderConfirmation){
                selectedTab = 0;
            }
            handleFeatureIntent(intent, true);
            handleFirebaseLink(intent);
            handleDeepLinkIntent(intent);
            checkDynamicLink();
        }
        mainViewPager.setCurrentItem(selectedTab);
        Logger.log("selected tab", String.valueOf(selectedTab));
    }

    /**
     * Every message carries replyMessenger so the answer comes back through ServiceReplyHandler.
     */
    @Override
    public void sendToService(int what, Bundle b) {
        sendMessage(what, b, replyMessenger);
    }


    /**
     * Dispatches service replies by what: 23, which showLogoutDialog sends, to handleLoginResult,
     * 14 to onLogoutResult and 8 to handleUserStatus; other codes go to the default handler.
     */
    private class ServiceReplyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {

                case 23:
                    handleLoginResult(msg);
                    break;

                case 14:
                    onLogoutResult(msg);
                    break;

                case 8:
                    handleUserStatus(msg);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    /**
     * A pending refresh flag is consumed once here to redraw badges or tabs. currentFragment is
     * resolved again on the main looper 200 ms later, and a screen-view event is logged for the
     * selected page's type.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (appDataHandler.isRefreshPending()) {
            appDataHandler.setRefreshPending(false);
            notifyDataChanged();
        }

        Handler handler2 = new Handler(Looper.getMainLooper());
        try {
            handler2.postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (pagerAdapter != null) {
                        currentFragment = pagerAdapter.getFragmentAt(selectedTab);
                        onFragmentShown();
                    }
                }
            }, 200);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }

        // Each branch sends the same event shape, a feature name tag plus the screens action and
        // platform macro; only the tag differs, e.g. both user profile page types report
        // my_profile while ProfilePageFragment reports favorite.
        try {
            if (pagerAdapter != null) {
                Fragment fragment = pagerAdapter.getFragmentAt(selectedTab);
                if (fragment instanceof ShoppingCartPageFragment) {
                    JSONObject firebaseJ = new JSONObject();
                    String shoppingCartTag = getString(R.string.tag_analytics_cart);
                    firebaseJ.put(getString(R.string.tag_analytics_feature_name), shoppingCartTag);
                    firebaseJ.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
                    HashMap<String, Object> macrosMap = new HashMap<>();
                    macrosMap.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
                    FeatureConfig.trackAnalytics(macrosMap, firebaseJ);

                } else if (fragment instanceof HomeScreenFragment) {
                    JSONObject firebaseJ = new JSONObject();
                    String shoppingCartTag = getString(R.string.tag_analytics_home);
                    firebaseJ.put(getString(R.string.tag_analytics_feature_name), shoppingCartTag);
                    firebaseJ.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
                    HashMap<String, Object> macrosMap = new HashMap<>();
                    macrosMap.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
                    FeatureConfig.trackAnalytics(macrosMap, firebaseJ);

                } else if (fragment instanceof HomeScreenNewFragment) {
                    JSONObject firebaseJ = new JSONObject();
                    String shoppingCartTag = getString(R.string.tag_analytics_home);
                    firebaseJ.put(getString(R.string.tag_analytics_feature_name), shoppingCartTag);
                    firebaseJ.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
                    HashMap<String, Object> macrosMap = new HashMap<>();
                    macrosMap.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
                    FeatureConfig.trackAnalytics(macrosMap, firebaseJ);

                } else if (fragment instanceof CategoriesPageFragment || fragment instanceof CategoriesPageNewFragment) {
                    JSONObject firebaseJ = new JSONObject();
                    String shoppingCartTag = getString(R.string.tag_analytics_category);
                    firebaseJ.put(getString(R.string.tag_analytics_feature_name), shoppingCartTag);
                    firebaseJ.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
                    HashMap<String, Object> macrosMap = new HashMap<>();
                    macrosMap.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
                    FeatureConfig.trackAnalytics(macrosMap, firebaseJ);

                } else if (fragment instanceof MorePageFragment) {
                    JSONObject firebaseJ = new JSONObject();
                    String shoppingCartTag = getString(R.string.tag_analytics_more);
                    firebaseJ.put(getString(R.string.tag_analytics_feature_name), shoppingCartTag);
                    firebaseJ.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
                    HashMap<String, Object> macrosMap = new HashMap<>();
                    macrosMap.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
                    FeatureConfig.trackAnalytics(macrosMap, firebaseJ);

                } else if (fragment instanceof ProfilePageFragment) {
                    JSONObject firebaseJ = new JSONObject();
                    String shoppingCartTag = getString(R.string.tag_analytics_favorite);
                    firebaseJ.put(getString(R.string.tag_analytics_feature_name), shoppingCartTag);
                    firebaseJ.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
                    HashMap<String, Object> macrosMap = new HashMap<>();
                    macrosMap.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
                    FeatureConfig.trackAnalytics(macrosMap, firebaseJ);

                } else if (fragment instanceof UserProfileFragment || fragment instanceof UserProfile35Fragment) {
                    JSONObject firebaseJ = new JSONObject();
                    String shoppingCartTag = getString(R.string.tag_analytics_my_profile);
                    firebaseJ.put(getString(R.string.tag_analytics_feature_name), shoppingCartTag);
                    firebaseJ.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
                    HashMap<String, Object> macrosMap = new HashMap<>();
                    macrosMap.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
                    FeatureConfig.trackAnalytics(macrosMap, firebaseJ);
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, appId, apiKey, "").execute();
        }
    }


    /**
     * Despite its name, returns the index of the first menu entry whose feature_id matches id
     * ignoring case, e.g. ids [home, categories, cart] searched for cart give 2. Entries without
     * feature_id are skipped; no match or a JSON error gives -1.
     */
    public int isValidJson(String id) {

        try {
            for (int j = 0; j < menuItems.length(); j++) {
                JSONObject menuObject = menuItems.getJSONObject(j);

                if (menuObject.has("feature_id")) {
                    String featureId = menuObject.getString("feature_id");
                    if (id.equalsIgnoreCase(featureId)) {
                        return j;
                    }
                }
            }

        } catch (Exception e) {
            new ErrorReportTask(MainMenuTypeThree.this, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }
        return -1;
    }

    /**
     * With a cart page present, only its tab badge and the header badge are updated; without one,
     * the whole tab strip and pager adapter are refreshed instead.
     */
    @Override
    public void notifyDataChanged() {


        try {
            int position = isValidJson(getResources().getString(R.string.config_shop_cart));
            if (position != -1) {
                // The tab strip child at the cart page's index must be a RelativeLayout holding
                // txt_cart_count; any other view throws and the error is reported.
                RelativeLayout tab = (RelativeLayout) (tabLayout.getTabStripView()).getChildAt(position);
                TextView mTitleTextView = tab.findViewById(R.id.txt_cart_count);
                if (localCart != null) {
                    int count = CartItemUtils.getItemCount(localCart);
                    // E.g. 2 items show the badge with 2; 0 items hide it.
                    if (count > 0) {
                        mTitleTextView.setVisibility(View.VISIBLE);
                        mTitleTextView.setText(String.valueOf(count));
                    } else {
                        mTitleTextView.setVisibility(View.GONE);
                    }
                } else {
                    mTitleTextView.setVisibility(View.GONE);
                }

                updateCartCount();

            } else {
                if (tabLayout != null) {
                    tabLayout.invalidate();
                }
                if (pagerAdapter != null) {
                    pagerAdapter.refresh();
                    pagerAdapter.notifyDataSetChanged();
                    pagerAdapter.refreshTabs();
                }
            }

        } catch (Exception e) {
            new ErrorReportTask(MainMenuTypeThree.this, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }

    }


    /**
     * Moves a visited page to the front of navStack, removing its earlier entry first so each page
     * appears at most once: [2, 0] with 0 becomes [0, 2].
     */
    @Override
    public void onCount(int in) {

        for (int i = 0; i < navStack.size(); i++) {
            if (in == navStack.get(i)) {
                navStack.remove(i);
                break;
            }
        }
        navStack.add(0, in);
    }

    /**
     * Rebuilds the pager from FeatureConfig's features: each is appended to menuItems, the page
     * whose app_feature_id matches selectedAppFeatureId becomes selectedTab (the last match wins),
     * the adapter and tab strip are attached, and currentFragment is resolved 300 ms later. Page 0
     * gets its resume callback called directly, since no page change happens for it; other pages
     * are reached through selectTab.
     */
    private void loadTabs() {
        try {
            featuresArray = FeatureConfig.getFeatures();
            int count = featuresArray.length();
            // tabCount follows the feature list; with zero features the loop adds nothing and
            // reading page 0 below throws, ending in the error report.
            if (count != tabCount) {
                tabCount = count;
            }
            initialTabIndex = 0;
            for (int i = 0; i < tabCount; i++) {
                JSONObject tabPair = featuresArray.getJSONObject(i);
                menuItems.put(tabPair);
                if (!selectedAppFeatureId.isEmpty()) {
                    if (tabPair.getString("app_feature_id").equalsIgnoreCase(selectedAppFeatureId)) {
                        initialTabIndex = i;
                    }
                }
            }
            selectedTab = initialTabIndex;

            // The adapter is built on menuItems itself, so page i is menu entry i.
            pagerAdapter = new MainPagerAdapter(getSupportFragmentManager(), this, menuItems);
            mainViewPager.setAdapter(pagerAdapter);
            menuItems.getJSONObject(selectedTab).getString("feature_id");


            tabLayout.setViewPager(mainViewPager);
            Fragment fragment = pagerAdapter.getFragmentAt(selectedTab);

            new Handler().postDelayed(this::loadCurrentFragment, 300);

            if (selectedTab == 0) {
                if (fragment instanceof ShoppingCartPageFragment) {
                    ((ShoppingCartPageFragment) fragment).callBackResume();
                } else if (fragment instanceof HomeScreenFragment) {
                    ((HomeScreenFragment) fragment).callBackResume();
                } else if (fragment instanceof HomeScreenNewFragment) {
                    ((HomeScreenNewFragment) fragment).callBackResume();
                } else if (fragment instanceof CategoriesPageFragment) {
                    ((CategoriesPageFragment) fragment).callBackResume();
                } else if (fragment instanceof CategoriesPageNewFragment) {
                    ((CategoriesPageNewFragment) fragment).callBackResume();
                } else if (fragment instanceof MorePageFragment) {
                    ((MorePageFragment) fragment).callBackResume();
                } else if (fragment instanceof ProfilePageFragment) {
                    ((ProfilePageFragment) fragment).callBackResume();
                } else if (fragment instanceof CategoriesPage45Fragment) {
                    ((CategoriesPage45Fragment) fragment).callBackResume();
                }

            } else {
                selectTab(selectedTab);
            }

        } catch (Exception e) {
            new ErrorReportTask(MainMenuTypeThree.this, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Runs 300 ms after loadTabs; a failure only prints the stack trace and leaves currentFragment
     * as it was.
     */
    private void loadCurrentFragment() {
        try {
            currentFragment = pagerAdapter.getFragmentAt(selectedTab);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * On a logout request, the page titled with the more feature id, which must be a
     * TabsTopMoreFragment, is told to refresh its data; a cast failure is reported.
     */
    @Override
    public void requestLogout() {
        try {
            Fragment tabsTopMoreFragment = pagerAdapter.findByTitle(getString(R.string.config_shop_more));
            if (tabsTopMoreFragment != null) {
                TabsTopMoreFragment tabs = ((TabsTopMoreFragment) tabsTopMoreFragment);
                tabs.notifyData();
            }
        } catch (Exception e) {
            new ErrorReportTask(MainMenuTypeThree.this, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Routes link data carried by the intent. A target_url extra is parsed off the UI thread and
     * opened by routeDeepLink. Then one URI is chosen: AppConfig.pendingDeepLink if set, cleared
     * once read, else the intent's data, else the stored referrer URL; it goes to handleDeepLink
     * when its host is non-null and not the excluded link domain.
     */
    private void handleDeepLinkIntent(Intent intent) {
        try {
            EncryptedPrefs prefs = new EncryptedPrefs(this, getPackageName());
            if (intent != null) {
                String deepLinkUrl = intent.hasExtra("target_url") ? intent.getStringExtra("target_url") : "";

                if (!TextUtils.isEmpty(deepLinkUrl)) {
                    Uri uri = Uri.parse(deepLinkUrl);
                    // A new single-thread executor per call does the path extraction;
                    // routeDeepLink hops back to the UI thread to start activities.
                    Executors.newSingleThreadExecutor().execute(() -> routeDeepLink(deepLinkUrl, uri));
                }

                Uri data = null;

                if (!TextUtils.isEmpty(AppConfig.pendingDeepLink)) {
                    data = Uri.parse(AppConfig.pendingDeepLink);
                    AppConfig.pendingDeepLink = "";
                } else {
                    data = intent.getData();
                }

                try {
                    // When SplashActivity.isActive and SplashActivity.setupToolbar() returns an
                    // object, that object is finished before the link opens; failures are ignored.
                    if (SplashActivity.isActive && SplashActivity.setupToolbar() != null) {
                        SplashActivity.setupToolbar().finish();
                    }
                } catch (Exception e) {

                }

                if (data == null) {
                    String deeplink_referrer_url;
                    // Falls back to the referrer URL saved in prefs; handleDeepLink clears it
                    // after opening a product or collection, so it is not replayed.
                    deeplink_referrer_url = prefs.getString2(getString(R.string.deeplink_referrer_url), "");
                    Logger.log("Deeplinking", "goToDeepLinkedScreen ->  data == null -> deeplink_referrer_url - " + deeplink_referrer_url);
                    if (!TextUtils.isEmpty(deeplink_referrer_url)) {
                        data = Uri.parse(deeplink_referrer_url);
                    }
                }

                // A URI whose host is null, e.g. one parsed from text without a scheme, is not
                // routed.
                String host = data != null ? data.getHost() : null;
                if (host != null && !host.contains("onelink.me")) {
                    handleDeepLink(data, "");
                }

            }
        } catch (Exception e) {
            new ErrorReportTask(MainMenuTypeThree.this, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Runs on the executor thread: only the products and collections segments are extracted here,
     * and openProductOrCategory runs on the UI thread because it starts activities.
     */
    private void routeDeepLink(String url, Uri uri) {
        String productId = FeatureConfig.extractPathSegment(url, "products");
        String categoryId = FeatureConfig.extractPathSegment(url, "collections");
        runOnUiThread(() -> openProductOrCategory(productId, uri, categoryId, url));
    }

    /**
     * A product segment wins over a category segment; with neither, the whole URL goes to
     * handleDeepLink with url as the fallback. FeatureConfig.isSupportedHost decides whether the
     * extracted segment is stored as a handle or as an id.
     */
    private void openProductOrCategory(String productId, Uri data, String categoryId, String url) {

        if (!TextUtils.isEmpty(productId)) {
            Intent intent = new Intent(this, ProductDetailsActivity.class);
            ProductModel productModel = new ProductModel();
            String host = data.getHost();
            boolean condition = FeatureConfig.isSupportedHost(this, host);
            if (condition) {
                productModel.setProductHandle(productId);
            } else {
                productModel.setProduct_id(productId);
            }
            intent.putExtra("TAG", (Parcelable) productModel);
            intent.putExtra("ID", 0);
            startActivity(intent);
        } else if (!TextUtils.isEmpty(categoryId)) {
            Intent intent = new Intent(this, ProductActivity.class);

            CategoryModel categoryModel = new CategoryModel();
            String host = data.getHost();
            boolean condition = FeatureConfig.isSupportedHost(this, host);
            if (condition) {
                categoryModel.setHandle(categoryId);
            } else {
                categoryModel.setCategory_id(categoryId);
            }

            intent.putExtra(getString(R.string.categorymodel), (Parcelable) categoryModel);
            // An optional title query parameter becomes the product list's title.
            String categoryTitle = FeatureConfig.getUrlQueryParam(url, "title");
            if (!TextUtils.isEmpty(categoryTitle)) {
                intent.putExtra(getString(R.string.title), categoryTitle);
            }
            intent.putExtra("ID", categoryModel.getCategory_id());
            startActivity(intent);
        } else {
            if (data != null) {
                handleDeepLink(data, url);
            }
        }
    }


    /**
     * Copies each query parameter into a JSON object as a string, e.g. ?q=shoes&page=2 gives q
     * shoes and page 2; a repeated name keeps its first value because getQueryParameter returns
     * the first.
     */
    public JSONObject queryToJson(Uri uri) {
        JSONObject json = new JSONObject();
        // Get the set of query parameters
        Set<String> queryParameterNames = uri.getQueryParameterNames();
        // Iterate over query parameters and add them to the JSON object
        for (String key : queryParameterNames) {
            String value = uri.getQueryParameter(key);
            try {
                json.put(key, value);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return json;
    }

    /**
     * Opens the feature with the given app feature id. When FeatureConfig.isFeatureActive holds
     * for it, its JSON gets a container_id from feature_id and MainActivityContainer opens with
     * tag carrying app details and the id. Otherwise, 100 ms later on the main looper, the header
     * title is set, its menu_position page selected and the drawer closed; a profile feature also
     * passes tag to a current UserProfile35Fragment through redirectTo. All errors are swallowed.
     */
    public void openFeatureLink(String appFeatureId, Bundle tag) {
        try {
            String featureArrayJson = FeatureConfig.getFeatureJson(appFeatureId);

            if (!TextUtils.isEmpty(featureArrayJson)) {
                final JSONObject tabPair = new JSONObject(featureArrayJson);
                JSONObject tabPairTemp = new JSONObject();

                String appFeatureId1 = tabPair.getString("app_feature_id");
                String feature_id = tabPair.getString("feature_id");
                String layout_id = tabPair.getString("layout_id");

                if (FeatureConfig.isFeatureActive(appFeatureId1)) {
                    tabPairTemp = FeatureConfig.findFeatureByAppId(appFeatureId1);
                    if (!TextUtils.isEmpty(appFeatureId1)) {
                        if (getString(R.string.config_shop_more).equalsIgnoreCase(feature_id)) {
                            tabPairTemp.put("container_id", "7");
                        } else if (getString(R.string.config_shop_profile).equalsIgnoreCase(feature_id)) {
                            tabPairTemp.put("container_id", "5");
                        } else if (getString(R.string.config_shop_cart).equalsIgnoreCase(feature_id)) {
                            tabPairTemp.put("container_id", "2");
                        } else if (getString(R.string.config_shop_categories).equalsIgnoreCase(feature_id)) {
                            tabPairTemp.put("isSubcategory", false);
                            tabPairTemp.put("container_id", "CONTAINER_CATEGORY");
                        } else if (getString(R.string.config_shop_home).equalsIgnoreCase(feature_id)) {
                            tabPairTemp.put("container_id", "8");
                        } else if (getString(R.string.config_shop_image_gallery).equalsIgnoreCase(feature_id)) {
                            tabPairTemp.put("container_id", "CONTAINER_IMAGES_GRID");
                        } else if ("31".equalsIgnoreCase(feature_id)) {
                            // Feature 31 whose layout_id equals
                            // layout_id_ct_notification_app_inbox gets container 0; any other
                            // layout gets 31.
                            if (layout_id.equals(getString(R.string.layout_id_ct_notification_app_inbox))) {
                                tabPairTemp.put("container_id", "0");
                            } else {
                                tabPairTemp.put("container_id", "31");
                            }
                        } else if (getString(R.string.config_shop_fav).equalsIgnoreCase(feature_id)) {
                            tabPairTemp.put("container_id", "CONTAINER_WISHLIST");
                        } else if ("32".equalsIgnoreCase(feature_id)) {
                            tabPairTemp.put("container_id", "CONTAINER_SEARCH");
                        } else if (getString(R.string.config_webview).equalsIgnoreCase(feature_id)) {
                            tabPairTemp.put("container_id", "4");
                        }

                        // Callers may pass null; a fresh bundle then carries the app details and
                        // feature id.
                        if (tag == null) {
                            tag = new Bundle();
                        }
                        tag.putString("app_details", shopConfig.buildAppInfo(getApplicationContext()).toString());
                        tag.putString("app_feature_id", appFeatureId1);

                        Intent featureIntent = new Intent(getApplicationContext(), MainActivityContainer.class);
                        featureIntent.putExtra("TAG", tag);
                        featureIntent.putExtra("feature_details", tabPairTemp.toString());

                        startActivity(featureIntent);

                    } else {
                        // An active feature with an empty app_feature_id falls back to selecting
                        // its page, as inactive features do.
                        Bundle finalTag = tag;
                        new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    int menuPosition = tabPair.getInt("menu_position");
                                    String title = tabPair.getString("feature_name");
                                    setHeaderTitle(title);
                                    selectTab(menuPosition);
                                    onDrawerToggled(false);
                                    // handleDeepLink passes REDIRECT_TO addresses in tag for
                                    // account address links, and it reaches the profile page here.
                                    if (getString(R.string.config_shop_profile).equalsIgnoreCase(feature_id)) {
                                        if (currentFragment != null && currentFragment instanceof UserProfile35Fragment) {
                                            ((UserProfile35Fragment) currentFragment).redirectTo(finalTag);
                                        }
                                    }
                                } catch (Exception e) {

                                }
                            }
                        }, 100);
                    }
                } else {
                    Bundle finalTag1 = tag;
                    new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                int menuPosition = tabPair.getInt("menu_position");
                                String title = tabPair.getString("feature_name");
                                setHeaderTitle(title);
                                selectTab(menuPosition);
                                onDrawerToggled(false);
                                if (getString(R.string.config_shop_profile).equalsIgnoreCase(feature_id)) {
                                    if (currentFragment != null && currentFragment instanceof UserProfile35Fragment) {
                                        ((UserProfile35Fragment) currentFragment).redirectTo(finalTag1);
                                    }
                                }
                            } catch (Exception e) {

                            }
                        }
                    }, 100);
                }
            }
        } catch (Exception e) {

        }
    }


    /**
     * Logs a screen-view analytics event for the selected page, picking the feature name tag from
     * feature_id: home, categories, cart, profile or, for anything else, more. Nothing here
     * touches a logo.
     */
    private void loadLogo(String featureName, String data) {
        try {

            HashMap<String, Object> macrosMap = new HashMap<>();
            macrosMap.put(getString(R.string.tag_analytics_macro_screen_name), featureName);
            getString(R.string.tag_analytics_home);

            String shoppingCartTag;
            if (data.equalsIgnoreCase(getString(R.string.config_shop_home))) {
                shoppingCartTag = getString(R.string.tag_analytics_home);
            } else if (data.equalsIgnoreCase(getString(R.string.config_shop_categories))) {
                shoppingCartTag = getString(R.string.tag_analytics_category);
            } else if (data.equalsIgnoreCase(getString(R.string.config_shop_profile))) {
                // The profile page reports my_profile only when the native profile flag is set and
                // the account settings value is present and not the disabled string; every other
                // case reports favorite.
                boolean flag = prefs.getBoolean2(getString(R.string.tag_isNativeMyProfile), false);
                if (flag) {
                    Utility utility = Utility.getInstance(this);
                    String oauthKey = utility.getCustomerAccountSettings();
                    if (!TextUtils.isEmpty(oauthKey)) {
                        if (oauthKey.equalsIgnoreCase(getApplicationContext().getString(R.string.disabled))) {
                            shoppingCartTag = getString(R.string.tag_analytics_favorite);
                        } else {
                            shoppingCartTag = getString(R.string.tag_analytics_my_profile);
                        }
                    } else {
                        shoppingCartTag = getString(R.string.tag_analytics_favorite);
                    }
                } else {
                    shoppingCartTag = getString(R.string.tag_analytics_favorite);
                }

            } else if (data.equalsIgnoreCase(getString(R.string.config_shop_cart))) {
                shoppingCartTag = getString(R.string.tag_analytics_cart);
            } else {
                shoppingCartTag = getString(R.string.tag_analytics_more);
            }
            JSONObject firebaseJ = new JSONObject();
            firebaseJ.put(getString(R.string.tag_analytics_feature_name), shoppingCartTag);
            firebaseJ.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            macrosMap.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            FeatureConfig.trackAnalytics(macrosMap, firebaseJ);
            // suppressTracking, set by a drawer click, is consumed here: the first page change
            // after that click resets it to false instead of building the feature map.
            if (!suppressTracking) {

                Map<String, String> map = new LinkedHashMap<>();
                map.put("app_feature_id", selectedAppFeatureId);
                map.put("feature_name", featureName);
            } else {
                suppressTracking = false;
            }
        } catch (Exception e) {

            new ErrorReportTask(MainMenuTypeThree.this, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }


    /**
     * Routes a dismissed dialog to the profile page by listener key: the two _35 keys open the
     * address list on UserProfile35Fragment, user_profile_page asks UserProfileFragment to send
     * its address update, and user_profile_page_update_address opens its address list. Unknown
     * keys are ignored.
     */
    @Override
    public void onDismiss(String mListener, Object data) {
        switch (mListener) {
            case "user_profile_page_update_address_35":
            case "user_profile_page_35":
                UserProfile35Fragment userProfile35 = (UserProfile35Fragment) pagerAdapter.findByTitle(getResources().getString(R.string.config_shop_profile));
                if (userProfile35 != null) {
                    userProfile35.openAddressList();
                }
                break;
            case "user_profile_page":
                UserProfileFragment userProfile1 = (UserProfileFragment) pagerAdapter.findByTitle(getResources().getString(R.string.config_shop_profile));
                if (userProfile1 != null) {
                    userProfile1.sendUpdateAddressRequest();
                }
                break;
            case "user_profile_page_update_address":
                UserProfileFragment userProfile2 = (UserProfileFragment) pagerAdapter.findByTitle(getResources().getString(R.string.config_shop_profile));
                if (userProfile2 != null) {
                    userProfile2.openAddressList();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Showing the drawer also loads its menu through setupToolbar; hiding it locks it closed so an
     * edge swipe cannot pull it out.
     */
    private void setDrawerVisible(boolean status) {
        if (status) {
            menuDrawerLayout.setVisibility(View.VISIBLE);
            setupToolbar();
        } else {
            menuDrawerLayout.setVisibility(View.GONE);
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED, menuDrawerLayout);
        }
    }

    /**
     * Despite the name, loads the drawer menu. The drawer_arrangement JSON from prefs drives it:
     * text that is not a JSON object makes the constructor throw and the catch leaves the drawer
     * as it is, an empty object hides the drawer, and otherwise the login header is prepared and
     * DynamicLayoutUtility builds the entry list off the main thread.
     */
    public void setupToolbar() {
        String drawer_arrangement = "";
        DynamicLayoutUtility dynamicLayoutUtility = DynamicLayoutUtility.getInstance();
        try {
            // Each reload starts on the main list with the sub-drawer closed.
            mainDrawerLayout.setVisibility(View.VISIBLE);
            subDrawerLayout.setVisibility(View.GONE);
            String drawer_arrangement_info = prefs.getString2("drawer_arrangement", "");
            JSONObject drawerJson = new JSONObject(drawer_arrangement_info);
            String draver_version = prefs.getString2("drawer_version", "");
            if (drawerJson.length() > 0) {
                if (drawerJson.has("layout_id")) {
                    drawer_arrangement = drawerJson.getString("layout_id");
                }
                if (drawerJson.has("show_loginview") && drawerJson.getBoolean("show_loginview")) {
                    // drawer_v3 swaps in the configurable login header; any other version keeps
                    // the classic login and name views.
                    if (!TextUtils.isEmpty(draver_version) && draver_version.equalsIgnoreCase("drawer_v3")) {
                        loadLoginView();


                    } else {
                        // loadLoginView removed every child of loginLayout when it added the v3
                        // header, so the classic views are added back only when that header
                        // exists.
                        if (drawerV3View != null) {
                            loginLayout.removeView(drawerV3View);
                            loginLayout.addView(loginButton);
                            loginLayout.addView(userNameView);
                        }
                        loginLayout.setVisibility(View.VISIBLE);
                    }
                }
                String drawerStyle = drawer_arrangement;
                // The list is built on the io scheduler and delivered on the main thread, where
                // onNext changes views.
                dynamicLayoutUtility.getDrawerArrangementList(this, drawerJson).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new io.reactivex.observers.DisposableObserver() {


                    @Override
                    public void onNext(Object config) {
                        bindDrawerConfig((ConfigModel) config);
                    }


                    // object2 carries the drawer theme, object3 the category config and object1
                    // the entries; each is applied only when present, and the top-level adapter
                    // starts at depth 0 with an empty parent and position path 0.
                    public void bindDrawerConfig(ConfigModel configModel) {
                        if (configModel.object2 != null) {
                            menuTheme = (ThemeModel) configModel.object2;
                            if (menuTheme.getBg_color() != null) {
                                menuDrawerLayout.setBackgroundColor(Color.parseColor(menuTheme.getBg_color()));
                            }
                        }
                        if (configModel.object3 != null) {
                            categoryConfig = (CategoryConfigModel) configModel.object3;
                        }
                        if (configModel.object1 != null) {
                            ArrayList<LayoutModel> layoutModelArrayList = (ArrayList<LayoutModel>) configModel.object1;
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(MainMenuTypeThree.this, LinearLayoutManager.VERTICAL, false);
                            drawerRecycler.setLayoutManager(linearLayoutManager);
                            drawerRecycler.setHasFixedSize(true);
                            DrawerMenuAdapter drawerMenuAdapter = new DrawerMenuAdapter(MainMenuTypeThree.this, layoutModelArrayList, "list", 0, menuTheme, categoryConfig, new CategoryModel(), "0", drawerStyle);
                            drawerRecycler.setAdapter(drawerMenuAdapter);
                        }

                    }

                    // On failure the menu theme's drawer flag is switched off in AppConfig, so the
                    // next onCreate hides the drawer; the drawer already on screen is not hidden
                    // here.
                    @Override
                    public void onError(Throwable e) {
                        if (AppConfig.config.getMenuThemeModel() != null) {
                            ThemeModel configuration = AppConfig.config.getMenuThemeModel();
                            configuration.setDrawer(false);
                            AppConfig.config.setMenuThemeModel(configuration);
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });



            } else {
                // An empty arrangement hides and locks the drawer.
                setDrawerVisible(false);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Recycler adapter for drawer entries, reused at every level. depth counts nesting from 0;
     * listType is list for the main list and sub-drawers and sub for rows expanded inline under a
     * parent; drawerStyle 2 opens children in a sliding sub-drawer, any other style expands them
     * in place.
     */
    class DrawerMenuAdapter extends RecyclerView.Adapter {
        private ArrayList<LayoutModel> layoutModels;
        private String listType;
        private Context context;
        private CategoryModel parentCategory;
        /**
         * Hyphen-joined positions of the clicked path, e.g. 3-1, built in onItemClicked and shared
         * by every row of this adapter.
         */
        private String positionPath = "";
        private CategoryConfigModel config;
        private ThemeModel parentTheme;
        /**
         * Nesting level; it sets the indentation and whether a row with children still shows an
         * arrow.
         */
        private int depth;
        private String drawerStyle;
        private PlobalFunctions plobalFunctions;
        private String drawerVersion;

        public DrawerMenuAdapter(Context context, ArrayList<LayoutModel> layoutModels, String listType, int depth, ThemeModel menuTheme, CategoryConfigModel config, CategoryModel parentCategory, String positionPath, String drawerStyle) {
            this.context = context;
            this.layoutModels = layoutModels;
            this.parentCategory = parentCategory;
            this.listType = listType;
            this.positionPath = positionPath;
            this.parentTheme = menuTheme;
            this.depth = depth;
            this.config = config;
            this.drawerStyle = drawerStyle;
            plobalFunctions = PlobalFunctions.getInstance(context);
            // drawer_version is read once per adapter, so a change in prefs shows only after the
            // adapter is rebuilt.
            drawerVersion = prefs.getString2("drawer_version", "");
        }

        @Override
        public int getItemViewType(int position) {

            return 0;
        }

        /**
         * A null or empty list yields no rows.
         */
        @Override
        public int getItemCount() {
            if (layoutModels != null && layoutModels.size() > 0) {
                return layoutModels.size();
            } else {
                return 0;
            }
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindHolder((DrawerMenuViewHolder) holder, position);

        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewName) {
            return inflateHolder(parent, viewName);
        }

        public class DrawerMenuViewHolder extends RecyclerView.ViewHolder {
            TextView titleView, cartCountView;
            ImageView drawerIcon, itemIcon;
            RecyclerView subMenuList;
            RelativeLayout subMenuLayout;
            View rootView, headerDivider;
            LinearLayout innerLayout;

            public DrawerMenuViewHolder(View itemView) {
                super(itemView);
                rootView = itemView;

                drawerIcon = rootView.findViewById(R.id.drawer_icon_imageview);
                itemIcon = rootView.findViewById(R.id.item_icon);
                titleView = rootView.findViewById(R.id.drawer_title_textView);
                cartCountView = rootView.findViewById(R.id.drawer_cart_count);
                subMenuList = rootView.findViewById(R.id.menu_layout_drawer_subListView);
                headerDivider = rootView.findViewById(R.id.drawer_header_divider);
                innerLayout = rootView.findViewById(R.id.drawer_inner_linear_layout);
                subMenuLayout = rootView.findViewById(R.id.layout_submenu);

            }

        }

        public DrawerMenuViewHolder inflateHolder(ViewGroup parent, int viewName) {
            View view;
            DrawerMenuViewHolder drawerMenuViewHolder = null;

            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_list_item, null);
            drawerMenuViewHolder = new DrawerMenuViewHolder(view);
            return drawerMenuViewHolder;
        }

        /**
         * Click lock for drawer style 2, held in an array so the delayed Runnable can reset it:
         * after one click, further clicks on rows of this adapter are ignored for 1500 ms.
         */
        final boolean[] clickLocked = {false};

        /**
         * Binds one row: picks a theme, sets the title, a notification badge for feature links,
         * the click handler, the submenu arrow, indentation and an optional icon. Any exception,
         * e.g. a malformed colour string, ends the bind silently with the row partly styled.
         */
        public void bindHolder(DrawerMenuViewHolder holder, int position) {
            Map<String, Object> map = new LinkedHashMap<>();

            ThemeModel defaultTheme = new ThemeModel();
            ThemeModel theme = new ThemeModel();
            try {
                LayoutModel layoutModel = layoutModels.get(position);
                CategoryModel categoryModel = layoutModel.getCategoryModel();
                // A category's own theme wins but takes submenu_levels from the parent theme,
                // changing that ThemeModel in place; without one the parent theme is used as is.
                boolean missingTheme = true;
                if (categoryModel.getThemeModel() != null) {
                    theme = categoryModel.getThemeModel();
                    theme.setSubmenu_levels(parentTheme.getSubmenu_levels());
                    missingTheme = false;
                }
                if (missingTheme) {
                    theme = parentTheme;
                }
                if (theme.getText_color() != null && !TextUtils.isEmpty(theme.getText_color())) {
                    holder.titleView.setTextColor(Color.parseColor(theme.getText_color()));
                }
                // Top-level multi_store rows that have subcategories get no title here; every
                // other row shows the category name rendered as HTML.
                if (!TextUtils.isEmpty(layoutModel.getExtra_details())) {
                    if (layoutModel.getExtra_details().equalsIgnoreCase("multi_store")) {
                        if (listType.equals("list")) {
                            if (categoryModel.getSubCategorieLayoutModels() != null && categoryModel.getSubCategorieLayoutModels().size() > 0) {

                            } else {
                                holder.titleView.setText(PlobalFunctions.fromHtml(categoryModel.getCategory_name()));
                            }
                        } else {
                            holder.titleView.setText(PlobalFunctions.fromHtml(categoryModel.getCategory_name()));
                        }

                    } else {
                        holder.titleView.setText(PlobalFunctions.fromHtml(categoryModel.getCategory_name()));
                    }
                } else {
                    holder.titleView.setText(PlobalFunctions.fromHtml(categoryModel.getCategory_name()));
                }
                // Rows expanded inline show a divider and their title at alpha 128, about half
                // opacity.
                if (listType.equals("sub")) {
                    holder.headerDivider.setVisibility(View.VISIBLE);
                    holder.titleView.setTextColor(holder.titleView.getTextColors().withAlpha(128));
                }
                // Feature-link rows point at a feature through category_id; only feature 31 gets a
                // badge, showing AppConfig.pullNotificationCount when it is at least 1, e.g. 0
                // hides it and 4 shows 4.
                if (!TextUtils.isEmpty(categoryModel.getCategoryType()) && categoryModel.getCategoryType().equalsIgnoreCase("feature_link")) {
                    String featureJson = plobalFunctions.getMenuPosition(categoryModel.getCategory_id());
                    if (!TextUtils.isEmpty(featureJson)) {
                        final JSONObject tabPair = new JSONObject(featureJson);
                        String feature_id = tabPair.getString("feature_id");
                        String layoutId = tabPair.getString("layout_id");
                        if (feature_id.equals("31")) {
                            if (AppConfig.pullNotificationCount < 1) {
                                holder.cartCountView.setVisibility(View.GONE);
                            } else {
                                holder.cartCountView.setText(String.valueOf(AppConfig.pullNotificationCount));
                                holder.cartCountView.setVisibility(View.VISIBLE);
                                int textColor = plobalFunctions.getFeatureBadgeTextColor(feature_id);
                                holder.cartCountView.setTextColor(textColor);
                                Drawable circleBadge = createCircleBadge(feature_id);
                                holder.cartCountView.setBackground(circleBadge);
                            }
                        } else {
                            holder.cartCountView.setVisibility(View.GONE);
                        }
                    } else {
                        holder.cartCountView.setVisibility(View.GONE);
                    }
                } else {
                    holder.cartCountView.setVisibility(View.GONE);
                }
                // Copied into effectively final locals so the click lambda can capture them.
                String drawerStyle = this.drawerStyle;
                ThemeModel parentTheme1 = this.parentTheme;

                ThemeModel finalTheme = theme;
                holder.itemView.setOnClickListener(view -> onItemClicked(drawerStyle, map, categoryModel, position, parentTheme1, holder, finalTheme, view));
                if (theme.getBg_color() != null && !TextUtils.isEmpty(theme.getBg_color())) {
                    holder.itemView.setBackgroundColor(Color.parseColor(theme.getBg_color()));
                }
                // sub menu arrow
                if (categoryModel.getSubCategorieLayoutModels() != null) {
                    // The arrow appears while the theme allows more levels than the current depth:
                    // with submenu_levels 2, rows at depth 0 and 1 get it and rows at depth 2 do
                    // not.
                    if (theme.getSubmenu_levels() > depth) {
                        holder.drawerIcon.setVisibility(View.VISIBLE);
                        if (theme.getIcon_color() != null && !TextUtils.isEmpty(theme.getIcon_color())) {
                            holder.drawerIcon.setColorFilter(Color.parseColor(theme.getIcon_color()));
                        }
                        if (!TextUtils.isEmpty(drawerStyle) && drawerStyle.equalsIgnoreCase("2")) {
                            holder.drawerIcon.setRotation(0);
                        }

                        int defaultMargin = getResources().getDimensionPixelSize(R.dimen.top_margin_21);
                        setImageMargins(holder.drawerIcon, defaultMargin);
                    }
                }
                // Top-level rows get a fixed start padding of top_margin_21; nested rows get
                // top_margin_35 times depth, e.g. depth 2 gets twice that dimension, and their
                // divider starts at the same offset.
                if (depth == 0) {
                    int marginStart = 0;
                    int initialMargin = getResources().getDimensionPixelSize(R.dimen.top_margin_21);
                    holder.innerLayout.setPaddingRelative(initialMargin, marginStart, marginStart, marginStart);
                }

                if (depth > 0) {
                    int marginStart = 0;
                    int incrementalMargin = getResources().getDimensionPixelSize(R.dimen.top_margin_35);

                    holder.innerLayout.setPaddingRelative(incrementalMargin * depth, marginStart, marginStart, marginStart);
                    setStartMargin(holder.headerDivider, incrementalMargin * depth);

                }

                // drawer_v3 with style 2 shows the divider on every row, indented by top_margin_21
                // times depth, which leaves depth-0 dividers flush with the start.
                if (!TextUtils.isEmpty(drawerVersion) && !TextUtils.isEmpty(drawerStyle)) {

                    if (drawerVersion.equalsIgnoreCase("drawer_v3") && drawerStyle.equalsIgnoreCase("2")) {
                        holder.headerDivider.setVisibility(View.VISIBLE);

                        int defaultMargin = getResources().getDimensionPixelSize(R.dimen.top_margin_21);
                        setStartMargin(holder.headerDivider, defaultMargin * depth);
                    }
                }


                // An icon object shows the item icon only when show is true; color tints it and
                // url loads the image into it.
                if (categoryModel.getIconJsonObject() != null) {
                    JSONObject iconJsonObject = categoryModel.getIconJsonObject();
                    if (iconJsonObject.has("show") && iconJsonObject.getBoolean("show")) {
                        holder.itemIcon.setVisibility(View.VISIBLE);
                        if (iconJsonObject.has("color")) {
                            holder.itemIcon.setColorFilter(Color.parseColor(iconJsonObject.getString("color")));
                        }
                        if (iconJsonObject.has("url")) {
                            ProductUtils.INSTANCE.loadImage(MainMenuTypeThree.this, holder.itemIcon, iconJsonObject.getString("url"));
                        }
                    }
                }


            } catch (Exception e) {

            }
        }

        /**
         * Handles a row click. Style 2 logs the click and either opens a sub-drawer for a category
         * with children, pushing it on AppConfig.categoryStack, or opens the category. Other
         * styles log the click and either expand or collapse the children inline, toggled by the
         * arrow's rotation, or open the category once the theme's submenu levels are used up.
         */
        void onItemClicked(String drawerStyle, Map<String, Object> map, CategoryModel categoryModel, int position, ThemeModel parentTheme1, DrawerMenuViewHolder holder, ThemeModel theme, View view) {
            // Marks the page change this click may cause so loadLogo skips its tracking map once.
            suppressTracking = true;
            try {
                if (!TextUtils.isEmpty(drawerStyle) && drawerStyle.equalsIgnoreCase("2")) {
                    if (clickLocked[0]) return;
                    clickLocked[0] = true;

                    Bundle tag = new Bundle();
                    map.put("ID", categoryModel.getCategory_id());
                    map.put("LinkType", categoryModel.getCategoryType());
                    map.put("Name", categoryModel.getCategory_name());
                    map.put("ID", categoryModel.getCategory_id());
                    map.put("LinkType", categoryModel.getCategoryType());
                    map.put("Name", categoryModel.getCategory_name());
                    tag.putString("item_id", categoryModel.getCategory_id());
                    tag.putString("link_type", categoryModel.getCategoryType());
                    tag.putString("item_name", categoryModel.getCategory_name());
                    // positionPath records the click path: depth 0 starts it with the category
                    // position, depth 1 appends a hyphen and the category position, depth 2
                    // appends a hyphen and the adapter position, e.g. 3, then 3-1, then 3-1-0.
                    if (depth == 0) {
                        map.put("Source", "Side Panel");
                        positionPath = "" + categoryModel.getPosition();
                        tag.putString("source", "Side Panel");
                    } else if (depth == 1) {
                        positionPath += "-" + (categoryModel.getPosition());
                    } else if (depth == 2) {
                        positionPath += "-" + (position);
                    }

                    if (categoryModel != null && !TextUtils.isEmpty(categoryModel.getCategory_name())) {
                        map.put("Source", categoryModel.getCategory_name());
                    } else {
                        map.put("Source", "Side Panel");
                    }
                    tag.putString("source", parentCategory.getCategory_name());

                    // Only a path without a hyphen parses, e.g. 3 logs position 4; 3-1 throws,
                    // prints the trace, and the event goes out without a position.
                    try {
                        int sl = Integer.parseInt(positionPath);
                        map.put("position", sl + 1);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    plobalFunctions.logFirebaseEvent("sidepanel_clicked", tag);
                    plobalFunctions.trackEvent("sidepanel_clicked", map);
                    // The category name becomes the sub-drawer title, and the pushed category lets
                    // goBackInDrawer return to this level.
                    if (categoryModel.getSubCategorieLayoutModels() != null && categoryModel.getSubCategorieLayoutModels().size() > 0) {

                        drawerTitle.setText(categoryModel.getCategory_name());
                        openSubMenu(categoryModel, parentTheme1, config, depth + 1, true, positionPath);
                        AppConfig.categoryStack.add(categoryModel);
                        if (parentTheme1.getBg_color() != null) {
                            menuDrawerLayout.setBackgroundColor(Color.parseColor(parentTheme1.getBg_color()));
                        }
                    } else {
                        openCategory(context, categoryModel, config);
                    }
                    // Releases the click lock 1500 ms later on the thread that created this
                    // handler.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            clickLocked[0] = false;
                        }
                    }, 1500);

                } else {

                    if (categoryModel != null) {
                        Bundle tag = new Bundle();

                        map.put("ID", categoryModel.getCategory_id());
                        map.put("LinkType", categoryModel.getCategoryType());
                        map.put("Name", categoryModel.getCategory_name());

                        tag.putString("item_id", categoryModel.getCategory_id());
                        tag.putString("link_type", categoryModel.getCategoryType());
                        tag.putString("item_name", categoryModel.getCategory_name());
                        // Top-level adapters are built with an empty CategoryModel, so a null
                        // parent name marks a depth-0 click logged as Side Panel; deeper clicks
                        // log the parent's name and a path such as 2-5.
                        if (parentCategory.getCategory_name() == null) {
                            map.put("Source", "Side Panel");
                            tag.putString("source", "Side Panel");
                            positionPath = "" + categoryModel.getPosition();
                        } else {
                            if (depth == 1) {
                                positionPath = parentCategory.getPosition() + "-" + (categoryModel.getPosition());
                            } else if (depth == 2) {
                                positionPath += "-" + (position);
                            }
                            map.put("Source", parentCategory.getCategory_name());
                            tag.putString("source", parentCategory.getCategory_name());
                        }

                        try {
                            int sl = Integer.parseInt(positionPath);
                            map.put("position", sl + 1);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        plobalFunctions.logFirebaseEvent("sidepanel_clicked", tag);
                        plobalFunctions.trackEvent("sidepanel_clicked", map);
                    }

                    if (categoryModel.getSubCategorieLayoutModels() != null && categoryModel.getSubCategorieLayoutModels().size() != 0) {
                        if (parentTheme1.getSubmenu_levels() > depth) {
                            // An arrow at 90 degrees means collapsed: the row turns bold in its
                            // theme colours, the arrow turns to 270 and a nested adapter at depth
                            // + 1 with listType sub fills subMenuList. Any other rotation
                            // collapses the row: arrow back to 90 and list hidden.
                            if (holder.drawerIcon.getRotation() == 90) {
                                if (theme.getBg_color() != null && !TextUtils.isEmpty(theme.getBg_color())) {
                                    holder.subMenuLayout.setBackgroundColor(Color.parseColor(theme.getBg_color()));
                                }
                                holder.titleView.setTypeface(Typeface.DEFAULT_BOLD);
                                if (theme.getText_color() != null && !TextUtils.isEmpty(theme.getText_color())) {
                                    holder.titleView.setTextColor(Color.parseColor(theme.getText_color()));
                                }
                                holder.drawerIcon.setRotation(270);
                                holder.subMenuList.setVisibility(View.VISIBLE);
                                //show subcategory
                                LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false);
                                holder.subMenuList.setLayoutManager(linearLayoutManager);
                                holder.subMenuList.setHasFixedSize(true);
                                // A new adapter is created on each expand, so the nested list
                                // starts collapsed every time it opens.
                                DrawerMenuAdapter drawerMenuAdapter = new DrawerMenuAdapter(context, categoryModel.getSubCategorieLayoutModels(), "sub", depth + 1, parentTheme1, config, categoryModel, positionPath, drawerStyle);
                                holder.subMenuList.setAdapter(drawerMenuAdapter);
                            } else {
                                holder.drawerIcon.setRotation(90);
                                holder.subMenuList.setVisibility(View.GONE);
                                if (!listType.equals("sub")) {
                                    if (categoryModel.getSubCategorieLayoutModels() == null || categoryModel.getSubCategorieLayoutModels().size() == 0) {
                                        holder.titleView.setTypeface(Typeface.DEFAULT_BOLD);

                                    }
                                } else {
                                    holder.titleView.setTypeface(Typeface.DEFAULT);
                                    holder.titleView.setTextColor(holder.titleView.getTextColors().withAlpha(128));
                                }

                            }
                        } else {
                            // Beyond the theme's submenu_levels children are not shown inline; the
                            // category itself opens.
                            openCategory(context, categoryModel, config);
                        }
                    } else {
                        openCategory(context, categoryModel, config);
                    }

                }
            } catch (Exception e) {
            }
        }

        /**
         * The value is applied as pixels unchanged; callers pass getDimensionPixelSize results.
         * Views whose params are not MarginLayoutParams are left untouched.
         */
        private void setStartMargin(View view, int marginInDp) {
            // Check if the view's LayoutParams are of type MarginLayoutParams
            if (view.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
                int marginInPx = marginInDp;
                // Set the start margin
                params.setMarginStart(marginInPx);

                // Requesting layout to apply the margin changes
                view.requestLayout();
            }
        }

        /**
         * Sets equal left and right margins with zero top and bottom, only for MarginLayoutParams.
         */
        private void setImageMargins(ImageView imageView, int margin) {
            // Check if the ImageView's layout params are MarginLayoutParams
            if (imageView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) imageView.getLayoutParams();
                int marginInPx = margin;
                // Set the margins (left, top, right, bottom) as the margin value
                params.setMargins(marginInPx, 0, marginInPx, 0);

                // Requesting layout to apply the margin changes
                imageView.requestLayout();
            }
        }

        /**
         * Opens what a drawer entry points at, closing the drawer first. A category with children
         * opens the category container with its subcategory list; otherwise the type decides:
         * category or group open the product list, product the product page, webview a Custom Tab,
         * app_feature a node inside a feature's elements_json, feature_link openFeatureLink, and
         * multi_store nothing. A null type throws inside the try and is reported.
         */
        public void openCategory(Context mContext, CategoryModel categoryModel, CategoryConfigModel config) {
            String categoryType = categoryModel.getCategoryType();
            CategoryConfigModel categoryConfigModel = config;

            onDrawerToggled(false);

            try {

                if (categoryModel.getSubCategorieLayoutModels() != null && categoryModel.getSubCategorieLayoutModels().size() > 0) {
                    JSONObject tabPairTemp = new JSONObject();

                    tabPairTemp.put("feature_name", categoryModel.getCategory_name());
                    tabPairTemp.put("isSubcategory", false);
                    tabPairTemp.put("container_id", "CONTAINER_CATEGORY");
                    Intent featureIntent = new Intent(mContext.getApplicationContext(), MainActivityContainer.class);
                    featureIntent.putExtra("feature_details", tabPairTemp.toString());

                    Bundle tag = new Bundle();
                    tag.putParcelableArrayList(mContext.getString(R.string.list), categoryModel.getSubCategorieLayoutModels());

                    // The category's own configuration JSON, if present, is merged over config;
                    // otherwise config is passed as is.
                    if (!TextUtils.isEmpty(categoryModel.getConfigurationJsonObject())) {
                        JSONObject configurationJson = new JSONObject(categoryModel.getConfigurationJsonObject());
                        CategoryConfigModel categoryConfigModel1 = DynamicLayoutUtility.getInstance().getCategoryThemeConfig(configurationJson, config);
                        tag.putParcelable(mContext.getString(R.string.config), categoryConfigModel1);
                    } else {
                        tag.putParcelable(mContext.getString(R.string.config), config);
                    }
                    featureIntent.putExtra("TAG", tag);
                    mContext.startActivity(featureIntent);


                } else {
                    if (categoryType.equalsIgnoreCase(mContext.getString(R.string.category))) {
                        Intent intent = new Intent(mContext, ProductActivity.class);
                        intent.putExtra("ID", categoryModel.getCategory_id());
                        intent.putExtra(mContext.getString(R.string.title), categoryModel.getCategory_name());
                        intent.putExtra(mContext.getString(R.string.categorymodel), (Parcelable) categoryModel);
                        mContext.startActivity(intent);

                    } else if (categoryType.equalsIgnoreCase(mContext.getString(R.string.product))) {
                        try {
                            Intent intent = new Intent(mContext, ProductDetailsActivity.class);
                            ProductModel productModel = shopConfig.categoryToProduct(categoryModel);
                            intent.putExtra("TAG", (Parcelable) productModel);
                            intent.putExtra("ID", 0);
                            mContext.startActivity(intent);

                        } catch (Exception e) {
                            new ErrorReportTask(mContext, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
                        }

                    } else if (categoryType.equalsIgnoreCase(mContext.getString(R.string.webview))) {
                        try {
                            String weblink = categoryModel.getTags();
                            if (!TextUtils.isEmpty(weblink)) {
                                PlobalFunctions plobalFunctions = PlobalFunctions.getInstance(mContext.getApplicationContext());
                                // Adds the in-app browsing parameter before the URL opens in a
                                // Custom Tab with the header colour, a title and the back-arrow
                                // close icon.
                                weblink = plobalFunctions.addBrowsingOnAppParam(weblink);
                                Uri webpage = Uri.parse(weblink);

                                androidx.browser.customtabs.CustomTabsIntent.Builder builder = new androidx.browser.customtabs.CustomTabsIntent.Builder();
                                builder.setToolbarColor(plobalFunctions.getHeaderBgColor());
                                builder.setShowTitle(true);

                                builder.setCloseButtonIcon(BitmapFactory.decodeResource(mContext.getResources(), R.drawable.back_arrow));
                                builder.addDefaultShareMenuItem();

                                androidx.browser.customtabs.CustomTabsIntent customTabsIntent = builder.build();
                                // Every adapter in this class is created with this activity as its
                                // context, so the cast holds.
                                customTabsIntent.launchUrl((Activity) mContext, webpage);
                            }
                        } catch (Exception e) {
                            new ErrorReportTask(mContext, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
                        }

                    } else if (categoryType.equalsIgnoreCase("multi_store")) {


                    } else if (categoryType.equalsIgnoreCase("group")) {
                        Intent intent = new Intent(mContext, ProductActivity.class);
                        intent.putExtra("ID", categoryModel.getCategory_id());
                        intent.putExtra(mContext.getString(R.string.title), categoryModel.getCategory_name());
                        intent.putExtra(mContext.getString(R.string.categorymodel), (Parcelable) categoryModel);
                        mContext.startActivity(intent);

                    } else if (categoryType.equalsIgnoreCase("app_feature")) {

                        PlobalFunctions plobalFunctions = PlobalFunctions.getInstance(context);
                        // category_id is a slash path: the first segment is the app feature id,
                        // and for the categories feature the rest walk down its elements_json.
                        // E.g. 12/categories/0 means feature 12, then elements_json.categories,
                        // then element 0 of that array.
                        String pathSegments[] = categoryModel.getCategory_id().split("/");

                        String featureJson = plobalFunctions.getMenuPosition(pathSegments[0]);
                        if (!TextUtils.isEmpty(featureJson)) {
                            final JSONObject tabPair = new JSONObject(featureJson);
                            DynamicLayoutUtility dynamicLayoutUtility = DynamicLayoutUtility.getInstance();
                            try {
                                JSONObject elementsJson = tabPair.getJSONObject("elements_json");
                                String featureIdStr = tabPair.getString("feature_id");
                                Object elId = elementsJson;
                                // walk the remaining path segments down the elements json
                                for (int i = 1; i < pathSegments.length; i++) {
                                    if (featureIdStr.equals(context.getString(R.string.config_shop_categories))) {
                                        // On the first step, a JSONObject under that key supplies
                                        // the starting category config.
                                        if (i == 1 && !elementsJson.isNull(pathSegments[i]) && elementsJson.get(pathSegments[i]) instanceof JSONObject) {
                                            categoryConfigModel = dynamicLayoutUtility.getCategoryThemeConfig(elementsJson.getJSONObject(pathSegments[1]), null);
                                        }

                                        // Objects are entered by key, merging each level's
                                        // configuration into the config; arrays are entered only
                                        // by an all-digit segment, and any other segment leaves
                                        // the position unchanged. A key not in the object throws,
                                        // the trace is printed and nothing opens.
                                        if (elId instanceof JSONObject) {
                                            JSONObject currentJson = (JSONObject) elId;
                                            elId = currentJson.get(pathSegments[i]);
                                            if (!currentJson.isNull("configuration")) {
                                                JSONObject configJson = currentJson.getJSONObject("configuration");
                                                categoryConfigModel = dynamicLayoutUtility.getCategoryThemeConfig(configJson, categoryConfigModel);
                                            }
                                        } else if (elId instanceof JSONArray) {
                                            JSONArray jsonArray = (JSONArray) elId;
                                            if (pathSegments[i].matches("[0-9]+")) {
                                                elId = jsonArray.get(Integer.parseInt(pathSegments[i]));
                                            }
                                        }
                                    }

                                }
                                // An object becomes one category; an array yields its first
                                // entry's category.
                                if (elId instanceof JSONObject) {
                                    categoryModel = dynamicLayoutUtility.getCategoryType(context.getApplicationContext(), 0, (JSONObject) elId, "-1");
                                } else if (elId instanceof JSONArray) {
                                    ArrayList<LayoutModel> categorieLayoutModels = dynamicLayoutUtility.getCategoryElementsList(context, (JSONArray) elId, "-1");
                                    categoryModel = categorieLayoutModels.get(0).getCategoryModel();

                                }
                                shopConfig.openCategory(context, categoryModel, categoryConfigModel, "", "", "");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    } else if (categoryType.equalsIgnoreCase("feature_link")) {
                        openFeatureLink(categoryModel.getCategory_id(), null);
                    }
                }
            } catch (Exception e) {
                new ErrorReportTask(mContext, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
            }
            ((Activity) mContext).overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

        }



    }

    /**
     * Runs a link from the drawer_v3 login header: url opens the web container 4 on linkId;
     * feature_link with login_register starts login unless the OTP flow takes it, and any other id
     * opens that feature in its container or selects its page, as openFeatureLink does. An empty
     * type or id only closes the drawer.
     */
    public void handleLinkAction(Context context, String linkType, String linkId) {
        onDrawerToggled(false);
        if (!TextUtils.isEmpty(linkType) && !TextUtils.isEmpty(linkId)) {
            try {
                if (linkType.equalsIgnoreCase("url")) {
                    JSONObject tabPairTemp = new JSONObject();
                    tabPairTemp.put("container_id", "4");
                    tabPairTemp.put("app_details", shopConfig.buildAppInfo(getApplicationContext()));
                    final JSONObject tabPair = new JSONObject();
                    tabPair.put("webview_url", linkId);
                    tabPairTemp.put("elements_json", tabPair);
                    Intent featureIntent = new Intent(getApplicationContext(), MainActivityContainer.class);
                    featureIntent.putExtra("feature_details", tabPairTemp.toString());
                    startActivity(featureIntent);
                } else if (linkType.equalsIgnoreCase("feature_link")) {
                    try {
                        if (!TextUtils.isEmpty(linkId) && linkId.equalsIgnoreCase("login_register")) {
                            if (!MyApplication.getInstance().checkOtpLogin(this)) {
                                Intent loginActivity = new Intent(this, LoginActivity.class);
                                loginActivity.putExtra("isFromPlaceOrder", true);
                                loginActivity.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_value_side_panel));
                                loginActivity.putExtra("is_guest_login", false);
                                startActivityForResult(loginActivity, 201);
                                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        } else {
                            String featureArrayJson = FeatureConfig.getFeatureJson(linkId);

                            if (!TextUtils.isEmpty(featureArrayJson)) {
                                final JSONObject tabPair = new JSONObject(featureArrayJson);

                                // Nothing happens while FeatureConfig.getFeaturesArray is empty.
                                if (FeatureConfig.getFeaturesArray().length() > 0) {
                                    JSONObject tabPairTemp = new JSONObject();
                                    String appFeatureId = tabPair.getString("app_feature_id");
                                    String feature_id = tabPair.getString("feature_id");
                                    if (FeatureConfig.isFeatureActive(appFeatureId)) {
                                        tabPairTemp = FeatureConfig.findFeatureByAppId(appFeatureId);
                                        if (!TextUtils.isEmpty(appFeatureId)) {
                                            if (getString(R.string.config_shop_more).equalsIgnoreCase(feature_id)) {
                                                tabPairTemp.put("container_id", "7");
                                            } else if (getString(R.string.config_shop_profile).equalsIgnoreCase(feature_id)) {
                                                tabPairTemp.put("container_id", "5");
                                            } else if (getString(R.string.config_shop_cart).equalsIgnoreCase(feature_id)) {
                                                tabPairTemp.put("container_id", "2");
                                            } else if (getString(R.string.config_shop_categories).equalsIgnoreCase(feature_id)) {
                                                tabPairTemp.put("container_id", "CONTAINER_CATEGORY");
                                            } else if (getString(R.string.config_shop_home).equalsIgnoreCase(feature_id)) {
                                                tabPairTemp.put("container_id", "8");
                                            } else if (getString(R.string.config_shop_image_gallery).equalsIgnoreCase(feature_id)) {
                                                tabPairTemp.put("container_id", "CONTAINER_IMAGES_GRID");
                                            }

                                            Bundle tag = new Bundle();
                                            tag.putString("app_details", shopConfig.buildAppInfo(getApplicationContext()).toString());
                                            tag.putString("feature_details", tabPairTemp.toString());
                                            tag.putString("app_feature_id", appFeatureId);

                                            Intent featureIntent = new Intent(getApplicationContext(), MainActivityContainer.class);
                                            featureIntent.putExtra("feature_details", tabPairTemp.toString());

                                            startActivity(featureIntent);
                                        } else {
                                            int menuPosition = tabPair.getInt("menu_position");
                                            String title = tabPair.getString("feature_name");
                                            setHeaderTitle(title);
                                            selectTab(menuPosition);
                                            onDrawerToggled(false);
                                        }
                                    } else {
                                        int menuPosition = tabPair.getInt("menu_position");
                                        String title = tabPair.getString("feature_name");
                                        setHeaderTitle(title);
                                        selectTab(menuPosition);
                                        onDrawerToggled(false);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

            } catch (Exception e) {
                new ErrorReportTask(context, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
            }
            ((Activity) context).overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
        }
    }



    /**
     * Builds the drawer_v3 login header from drawer_arrangement's loginview_config, using
     * after_login when a user is logged in with a customer record and before_login otherwise; each
     * side's label, weight, colours, background image and link come from that config.
     * show_loginview without loginview_config shows the classic header, and show_loginview false
     * hides it.
     */
    private void loadLoginView() {
        try {
            String drawer_arrangement_info = prefs.getString2("drawer_arrangement", "");
            JSONObject drawerJson = new JSONObject(drawer_arrangement_info);
            String draver_version = prefs.getString2("drawer_version", "");

            if (drawerJson.length() > 0) {
                if (drawerJson.has("show_loginview") && drawerJson.getBoolean("show_loginview")) {
                    if (drawerJson.has("loginview_config")) {
                        if (!TextUtils.isEmpty(draver_version) && draver_version.equalsIgnoreCase("drawer_v3")) {
                            loginLayout.setVisibility(View.VISIBLE);
                            // Removing every child also drops loginButton and userNameView;
                            // setupToolbar puts them back if the drawer version changes.
                            loginLayout.removeAllViews();

                            drawerV3View = getLayoutInflater().inflate(R.layout.drawer_v3, null);
                            LinearLayout linearLayout = drawerV3View.findViewById(R.id.layout_drawer_v3);
                            TextView textView_left_title = drawerV3View.findViewById(R.id.textView_left_title);
                            ImageView iv_left_view = drawerV3View.findViewById(R.id.iv_left_view);
                            RelativeLayout left_view = drawerV3View.findViewById(R.id.left_view);
                            TextView textView_right_title = drawerV3View.findViewById(R.id.textView_right_title);
                            ImageView iv_right_view = drawerV3View.findViewById(R.id.iv_right_view);
                            RelativeLayout right_view = drawerV3View.findViewById(R.id.right_view);

                            if (drawerV3View != null) {
                                loginLayout.addView(drawerV3View);

                            }

                            if (drawerJson.has("loginview_config")) {
                                JSONObject loginConfigObj = drawerJson.getJSONObject("loginview_config");
                                if (Utility.getInstance(getApplicationContext()).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                                    if (loginConfigObj.has("after_login")) {
                                        JSONObject afterLoginConfigObj = loginConfigObj.getJSONObject("after_login");
                                        if (afterLoginConfigObj.has("split")) {
                                            // Width 0 with a weight sizes a view by its share of
                                            // the parent LinearLayout's space, e.g. sibling
                                            // weights 2 and 1 give two thirds and one third.
                                            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                                            param.weight = afterLoginConfigObj.getInt("split");
                                            linearLayout.setLayoutParams(param);
                                        }

                                        if (afterLoginConfigObj.has("left_view")) {
                                            JSONObject leftViewConfig = afterLoginConfigObj.getJSONObject("left_view");
                                            if (leftViewConfig.has("label_html")) {
                                                if (leftViewConfig.has("label_html") && !TextUtils.isEmpty(leftViewConfig.getString("label_html"))) {
                                                    String name = getCustomerFullName();
                                                    // REPLACE_NAME is swapped for the customer's full
                                                    // name, e.g. Hi REPLACE_NAME becomes Hi A B; when
                                                    // either name part is null getCustomerFullName
                                                    // returns an empty string.
                                                    String html = leftViewConfig.getString("label_html").replace("REPLACE_NAME", name);
                                                    textView_left_title.setText(Html.fromHtml(html));
                                                    textView_left_title.setVisibility(View.VISIBLE);
                                                } else {
                                                    String name = getCustomerFullName();
                                                    textView_left_title.setText(Html.fromHtml(name));
                                                    textView_left_title.setVisibility(View.VISIBLE);
                                                }
                                            }

                                            if (leftViewConfig.has("weight")) {
                                                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                                                p.weight = leftViewConfig.getInt("weight");
                                                left_view.setLayoutParams(p);
                                            }

                                            // Clicks hand link_type and id to handleLinkAction; a
                                            // config without those keys makes the click do
                                            // nothing.
                                            left_view.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    try {
                                                        handleLinkAction(getApplicationContext(), leftViewConfig.getString("link_type"), leftViewConfig.getString("id"));
                                                    } catch (Exception e) {

                                                    }

                                                }
                                            });

                                            // Colours go through Color.parseColor, so a malformed
                                            // value throws and ends the whole header build in the
                                            // outer catch.
                                            if (leftViewConfig.has("configuration")) {
                                                JSONObject configJsonObj = leftViewConfig.getJSONObject("configuration");
                                                if (configJsonObj.has("bg_color")) {
                                                    left_view.setBackgroundColor(Color.parseColor(configJsonObj.getString("bg_color")));
                                                }
                                                if (configJsonObj.has("text_color")) {
                                                    textView_left_title.setTextColor(Color.parseColor(configJsonObj.getString("text_color")));
                                                }
                                                if (configJsonObj.has("bg_url") && !TextUtils.isEmpty(configJsonObj.getString("bg_url"))) {
                                                    ImageLoaderProvider.with(getApplicationContext()).load(configJsonObj.getString("bg_url")).into(iv_left_view, new com.squareup.picasso.Callback() {
                                                        @Override
                                                        public void onSuccess() {

                                                        }

                                                        @Override
                                                        public void onError() {

                                                        }
                                                    });
                                                }
                                            }

                                        }

                                        if (afterLoginConfigObj.has("right_view")) {
                                            JSONObject rightViewConfig = afterLoginConfigObj.getJSONObject("right_view");
                                            if (rightViewConfig.has("label_html") && !TextUtils.isEmpty(rightViewConfig.getString("label_html"))) {
                                                textView_right_title.setText(Html.fromHtml(rightViewConfig.getString("label_html")));
                                                textView_right_title.setVisibility(View.VISIBLE);
                                            }
                                            right_view.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    try {
                                                        handleLinkAction(getApplicationContext(), rightViewConfig.getString("link_type"), rightViewConfig.getString("id"));
                                                    } catch (Exception e) {

                                                    }
                                                }
                                            });
                                            if (rightViewConfig.has("weight")) {
                                                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                                                p.weight = rightViewConfig.getInt("weight");
                                                right_view.setLayoutParams(p);
                                            }
                                            // Right-view styling on the logged-in side has its own
                                            // try, so a malformed value there skips only that
                                            // styling.
                                            try {
                                                if (rightViewConfig.has("configuration")) {
                                                    JSONObject configJsonObj = rightViewConfig.getJSONObject("configuration");
                                                    if (configJsonObj.has("bg_color")) {
                                                        right_view.setBackgroundColor(Color.parseColor(configJsonObj.getString("bg_color")));
                                                    }
                                                    if (configJsonObj.has("text_color")) {
                                                        textView_right_title.setTextColor(Color.parseColor(configJsonObj.getString("text_color")));
                                                    }
                                                    if (configJsonObj.has("bg_url") && !TextUtils.isEmpty(configJsonObj.getString("bg_url"))) {
                                                        ImageLoaderProvider.with(getApplicationContext()).load(configJsonObj.getString("bg_url")).into(iv_right_view, new com.squareup.picasso.Callback() {
                                                            @Override
                                                            public void onSuccess() {

                                                            }

                                                            @Override
                                                            public void onError() {

                                                            }
                                                        });
                                                    }
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                        }
                                    }

                                } else {
                                    // Logged-out side: unlike after_login, label_html is used
                                    // verbatim with no name substitution.
                                    if (loginConfigObj.has("before_login")) {
                                        JSONObject beforeLoginConfigObj = loginConfigObj.getJSONObject("before_login");
                                        if (beforeLoginConfigObj.has("split")) {
                                            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                                            param.weight = beforeLoginConfigObj.getInt("split");
                                            linearLayout.setLayoutParams(param);
                                        }

                                        if (beforeLoginConfigObj.has("left_view")) {
                                            JSONObject leftViewConfig = beforeLoginConfigObj.getJSONObject("left_view");
                                            if (leftViewConfig.has("label_html")) {
                                                textView_left_title.setText(Html.fromHtml(leftViewConfig.getString("label_html")));
                                                textView_left_title.setVisibility(View.VISIBLE);
                                            }
                                            if (leftViewConfig.has("weight")) {
                                                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                                                p.weight = leftViewConfig.getInt("weight");
                                                left_view.setLayoutParams(p);
                                            }

                                            left_view.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    try {
                                                        handleLinkAction(getApplicationContext(), leftViewConfig.getString("link_type"), leftViewConfig.getString("id"));
                                                    } catch (Exception e) {

                                                    }
                                                }
                                            });

                                            if (leftViewConfig.has("configuration")) {
                                                JSONObject configJsonObj = leftViewConfig.getJSONObject("configuration");
                                                if (configJsonObj.has("bg_color")) {
                                                    left_view.setBackgroundColor(Color.parseColor(configJsonObj.getString("bg_color")));
                                                }
                                                if (configJsonObj.has("text_color")) {
                                                    textView_left_title.setTextColor(Color.parseColor(configJsonObj.getString("text_color")));
                                                }
                                                if (configJsonObj.has("bg_url") && !TextUtils.isEmpty(configJsonObj.getString("bg_url"))) {
                                                    ImageLoaderProvider.with(getApplicationContext()).load(configJsonObj.getString("bg_url")).into(iv_left_view, new com.squareup.picasso.Callback() {
                                                        @Override
                                                        public void onSuccess() {

                                                        }

                                                        @Override
                                                        public void onError() {

                                                        }
                                                    });
                                                }
                                            }
                                        }

                                        if (beforeLoginConfigObj.has("right_view")) {
                                            JSONObject rightViewConfig = beforeLoginConfigObj.getJSONObject("right_view");
                                            if (rightViewConfig.has("label_html")) {
                                                textView_right_title.setText(Html.fromHtml(rightViewConfig.getString("label_html")));
                                                textView_right_title.setVisibility(View.VISIBLE);
                                            }

                                            if (rightViewConfig.has("weight")) {
                                                LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT);
                                                p.weight = rightViewConfig.getInt("weight");
                                                right_view.setLayoutParams(p);
                                            }
                                            right_view.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View view) {
                                                    try {
                                                        handleLinkAction(getApplicationContext(), rightViewConfig.getString("link_type"), rightViewConfig.getString("id"));
                                                    } catch (Exception e) {

                                                    }
                                                }
                                            });

                                            if (rightViewConfig.has("configuration")) {
                                                JSONObject configJsonObj = rightViewConfig.getJSONObject("configuration");
                                                if (configJsonObj.has("bg_color")) {
                                                    right_view.setBackgroundColor(Color.parseColor(configJsonObj.getString("bg_color")));
                                                }
                                                if (configJsonObj.has("text_color")) {
                                                    textView_right_title.setTextColor(Color.parseColor(configJsonObj.getString("text_color")));
                                                }
                                                if (configJsonObj.has("bg_url") && !TextUtils.isEmpty(configJsonObj.getString("bg_url"))) {
                                                    ImageLoaderProvider.with(getApplicationContext()).load(configJsonObj.getString("bg_url")).into(iv_right_view, new com.squareup.picasso.Callback() {
                                                        @Override
                                                        public void onSuccess() {

                                                        }

                                                        @Override
                                                        public void onError() {

                                                        }
                                                    });
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    } else {
                        // With loginview_config present but a drawer version other than drawer_v3,
                        // this method leaves the header as it is.
                        loginLayout.setVisibility(View.VISIBLE);
                    }
                } else {
                    loginLayout.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Refreshes the drawer login views after login, request 201, or registration, request 202,
     * when the result carries 10 under login or register respectively.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            super.onActivityResult(requestCode, resultCode, data);
            // The phone number verification that this menu's screens start through checkOtpLogin ends as their login
            // (201) does.
            if (MyApplication.getInstance().onVerificationResult(this, requestCode, data, result -> {
                // The callback re-enters this method as a 201 result and then hands the same
                // result to every attached fragment.
                onActivityResult(201, resultCode, result);
                for (Fragment fragment : getSupportFragmentManager().getFragments())
                    fragment.onActivityResult(201, resultCode, result);
            })) return;
            if (requestCode == 201 && data != null && data.getIntExtra("login", 0) == 10) {
                updateLoginViews();
            }
            if (requestCode == 202 && data != null && data.getIntExtra("register", 0) == 10) {
                updateLoginViews();
                // Outside preview apps a fresh registration also calls getKeyValuePair with ID on
                // Utility.
                if (!AppConfig.config.is_preview_app()) {
                    Utility util = Utility.getInstance(this);
                    util.getKeyValuePair("ID");
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(getApplicationContext(), e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Confirms logout. OK shows the wait dialog and sends what 23 with the side-panel source; the
     * reply ends in handleLoginResult, which dismisses the dialog. With dynamics true the dialog
     * can be cancelled and gets a Cancel button.
     */
    private void showLogoutDialog(String str, boolean dynamics) {

        try {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setMessage(str);
            builder.setCancelable(false);
            builder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    progressDialog.setMessage(getResources().getString(R.string.please_wait));
                    progressDialog.show();
                    Bundle tag = new Bundle();
                    tag.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_value_side_panel));
                    sendToService(23, tag);
                    dialog.dismiss();
                }
            });
            if (dynamics) {
                builder.setCancelable(true);
                builder.setNegativeButton(getResources().getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
            }
            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } catch (Exception e) {

            e.getMessage();
        }
    }

    /**
     * Handles the what 23 reply. The wait dialog is dismissed whatever the status; on success the
     * badges are refreshed and the header shows either the logged-out state, broadcasting
     * logout_broadcast and user_update_broadcast, or the first name with a logout button. A reply
     * without is_user_loged_in counts as logged out.
     */
    private void handleLoginResult(Message msg) {
        try {

            Bundle b = msg.getData();
            boolean requestStatus = b.getBoolean("REQUEST_STATUS");
            progressDialog.dismiss();
            if (requestStatus) {
                notifyDataChanged();

                boolean user_status = false;
                if (b.containsKey(getString(R.string.is_user_loged_in))) {
                    user_status = b.getBoolean(getString(R.string.is_user_loged_in));
                }
                PostHogHelper.reset(this);
                if (!user_status) {
                    loginButton.setVisibility(View.GONE);
                    userNameView.setText(getString(R.string.title_login));
                    sendBroadcast(new Intent("logout_broadcast"));
                    sendBroadcast(new Intent("user_update_broadcast"));
                } else {
                    String name = "";
                    if (SDKUtility.getCustomer().firstName != null) {
                        name = SDKUtility.getCustomer().firstName;
                        userNameView.setText(name);
                    } else {
                        userNameView.setText("");
                    }
                    loginButton.setText(getString(R.string.logout));
                    loginButton.setVisibility(View.VISIBLE);
                }
            }


        } catch (Exception e) {

        }
    }

    /**
     * Handles what 8 replies tagged with is_user_loged_in: logged in sets the logout label and the
     * full name, logged out hides the logout button. Other tags are ignored.
     */
    private void handleUserStatus(Message msg) {

        try {
            Bundle b = msg.getData();
            boolean requestStatus = b.getBoolean("REQUEST_STATUS");
            if (b.containsKey("TAG") && b.getString("TAG").equalsIgnoreCase(getString(R.string.is_user_loged_in))) {
                if (b.getBoolean(getString(R.string.is_user_loged_in))) {
                    loginButton.setText(getString(R.string.logout));
                    userNameView.setVisibility(View.VISIBLE);
                    userNameView.setText(getCustomerFullName());
                } else {
                    loginButton.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Full name as first name, a space and last name, or empty unless both parts are present, e.g.
     * first A with last null gives an empty string.
     */
    private String getCustomerFullName() {
        String name = "";
        if (SDKUtility.getCustomer().firstName != null && SDKUtility.getCustomer().lastName != null) {
            name = SDKUtility.getCustomer().firstName + " " + SDKUtility.getCustomer().lastName;
        }
        return name;
    }

    /**
     * Refreshes both login headers: drawer_v3 rebuilds its view, then the classic name and logout
     * button follow the login state, showing the name and logout when logged in with a customer
     * and the login title otherwise.
     */
    public void updateLoginViews() {
        try {
            String draver_version = prefs.getString2("drawer_version", "");
            if (!TextUtils.isEmpty(draver_version) && draver_version.equalsIgnoreCase("drawer_v3")) {
                loadLoginView();
            }
            if (Utility.getInstance(getApplicationContext()).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                loginButton.setVisibility(View.VISIBLE);
                userNameView.setText(getCustomerFullName());
                loginButton.setText(PlobalFunctions.fromHtml(getString(R.string.logout)));
            } else {
                userNameView.setText(PlobalFunctions.fromHtml(getString(R.string.title_login)));
                loginButton.setVisibility(View.GONE);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Forwards a fragment's action request to the inherited handleActionRequest.
     */
    @Override
    public void onActionRequested() {
        handleActionRequest();
    }

    /**
     * Sets toolbar visibility, then the header icons for featureId: cart pages control search and
     * the Edit/Done label, other pages show search unless the cart is on the header or a new home
     * page shows search on top. An empty featureId changes only the toolbar.
     */
    public void updateHeader(boolean showToolbar, String featureId) {
        // The toolbar is the window's action bar: the bar itself is shown or hidden, as the toolbar
        // alone left its blank strip.
        if (toolbar != null) {
            if (showToolbar) {
                getSupportActionBar().show();
            } else {
                getSupportActionBar().hide();
            }
        }
        if (!TextUtils.isEmpty(featureId)) {
            if (featureId.equals(getString(R.string.config_shop_cart))) {
                Fragment fragment = currentFragment;
                if (fragment != null) {
                    if (fragment instanceof ShoppingCartPage42Fragment) {
                        ShoppingCartPage42Fragment cartFragment = (ShoppingCartPage42Fragment) fragment;
                        ImageView searchImage = findViewById(R.id.imageView_search_view);
                        TextView editTextView = findViewById(R.id.cart_edit_custom_menu_textView);
                        if (searchImage != null) {
                            searchImage.setVisibility(View.GONE);
                            // The Edit label appears only with items in the cart, and showing it
                            // also turns edit mode off so the label and the page agree.
                            if (getCartItems().size() > 0) {
                                editTextView.setText(getString(R.string.edit));
                                cartFragment.updateEditMode(false);
                                editTextView.setVisibility(View.VISIBLE);
                            } else {
                                editTextView.setVisibility(View.GONE);
                            }
                        }
                        // Tapping toggles the label and the cart page's edit mode together: Edit
                        // turns edit mode on and shows Done, Done turns it off and shows Edit.
                        editTextView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                try {
                                    if (editTextView.getText().toString().equals(getString(R.string.edit))) {
                                        cartFragment.updateEditMode(true);
                                        editTextView.setText(getString(R.string.done));
                                    } else {
                                        cartFragment.updateEditMode(false);
                                        editTextView.setText(getString(R.string.edit));
                                    }
                                } catch (Exception e) {

                                }
                            }
                        });
                    } else if (fragment instanceof ShoppingCartPageFragment) {
                        ImageView searchImage = findViewById(R.id.imageView_search_view);
                        TextView editTextView = findViewById(R.id.cart_edit_custom_menu_textView);
                        if (searchImage != null) {
                            if (!showCartOnHeader) {
                                searchImage.setVisibility(View.VISIBLE);
                            } else {
                                searchImage.setVisibility(View.GONE);
                            }
                            editTextView.setVisibility(View.GONE);
                        }
                    }
                }
            } else {
                ImageView searchImage = findViewById(R.id.imageView_search_view);
                TextView editTextView = findViewById(R.id.cart_edit_custom_menu_textView);
                if (searchImage != null) {
                    if (!showCartOnHeader) {
                        searchImage.setVisibility(View.VISIBLE);
                        // Home pages of the new and 51 types hide the header search when the theme
                        // already shows search on top.
                        if (featureId.equals(getString(R.string.config_shop_home))) {
                            Fragment fragment = currentFragment;
                            if (fragment != null && (fragment instanceof HomeScreenNewFragment || fragment instanceof HomeScreen51Fragment)
                                    && AppConfig.config.getMenuThemeModel() != null && AppConfig.config.getMenuThemeModel().isShow_search_on_top()) {
                                searchImage.setVisibility(View.GONE);
                            }
                        }
                    } else {
                        searchImage.setVisibility(View.GONE);
                    }
                    editTextView.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * Slides the sub-drawer in with the children of categoryModel, from the right going forward
     * and from the left going back; when the animation ends the main list is hidden. The new
     * adapter uses list type, an empty parent, path 0 and style 2, so clicks inside keep opening
     * deeper sub-drawers.
     */
    private void openSubMenu(CategoryModel categoryModel, ThemeModel theme, CategoryConfigModel config, int depth, boolean forward, String positionPath) {
        ArrayList<LayoutModel> subCategorieLayoutModels = categoryModel.getSubCategorieLayoutModels();
        Animation animation;
        if (forward) {
            animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shopify_right_in);
        } else {
            animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shopify_left_in);
        }
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationEnd(Animation animation) {
                mainDrawerLayout.setVisibility(View.GONE);
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationStart(Animation animation) {
            }
        });
        subDrawerLayout.startAnimation(animation);
        subDrawerLayout.setVisibility(View.VISIBLE);
        if (theme.getBg_color() != null) {
            menuDrawerLayout.setBackgroundColor(Color.parseColor(theme.getBg_color()));
        }
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        subDrawerRecycler.setLayoutManager(linearLayoutManager);
        subDrawerRecycler.setHasFixedSize(true);
        DrawerMenuAdapter drawerMenuAdapter = new DrawerMenuAdapter(this, subCategorieLayoutModels, "list", depth, theme, config, new CategoryModel(), "0", "2");
        subDrawerRecycler.setAdapter(drawerMenuAdapter);
    }

    /**
     * Steps one level up AppConfig.categoryStack. With [A, B], B is popped and A is shown again
     * with the backward animation; with [A] or an empty stack the sub-drawer slides out and the
     * main list returns.
     */
    private void goBackInDrawer() {
        try {
            if (AppConfig.categoryStack.size() > 0) {
                int lastIndex = AppConfig.categoryStack.size() - 1;
                AppConfig.categoryStack.remove(lastIndex);
                if (lastIndex > 0) {
                    List<CategoryModel> categoryStack = AppConfig.categoryStack;
                    lastIndex--;
                    CategoryModel categoryModel = categoryStack.get(lastIndex);
                    if (!TextUtils.isEmpty(categoryModel.getCategory_name())) {
                        drawerTitle.setText(categoryModel.getCategory_name());
                    }
                    // The parent reopens at depth 0 with the stored menu theme and category
                    // config.
                    openSubMenu(categoryModel, menuTheme, categoryConfig, 0, false, "0");
                } else {
                    Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shopify_right_out);
                    animation.setAnimationListener(new Animation.AnimationListener() {
                        @Override
                        public void onAnimationEnd(Animation animation) {
                            subDrawerLayout.setVisibility(View.GONE);
                        }

                        @Override
                        public void onAnimationRepeat(Animation animation) {
                        }

                        @Override
                        public void onAnimationStart(Animation animation) {
                        }
                    });
                    subDrawerLayout.startAnimation(animation);
                    mainDrawerLayout.setVisibility(View.VISIBLE);
                }
            } else {
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.shopify_right_out);
                animation.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationEnd(Animation animation) {
                        subDrawerLayout.setVisibility(View.GONE);
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationStart(Animation animation) {
                    }
                });
                subDrawerLayout.startAnimation(animation);
                mainDrawerLayout.setVisibility(View.VISIBLE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Updates notification badges only for tab feature ids 27 and 31, from
     * AppConfig.pullNotificationCount: 0 hides the badge and 5 shows 5. A feature with no tab, or
     * a tab view that is not a RelativeLayout, is skipped.
     */
    public void updateTabCartCount(String id, JSONObject data) {
        if (!TextUtils.isEmpty(id)) {
            switch (id) {
                case "27":
                case "31":

                    int position = isValidJson(id);
                    if (position != -1) {
                        View view = tabLayout.getTabStripView().getChildAt(position);
                        if (view instanceof RelativeLayout) {
                            RelativeLayout tab = (RelativeLayout) view;
                            TextView mTitleTextView = tab.findViewById(R.id.txt_cart_count);
                            if (AppConfig.pullNotificationCount == 0) {
                                mTitleTextView.setVisibility(View.GONE);
                            } else {
                                mTitleTextView.setText(String.valueOf(AppConfig.pullNotificationCount));
                                mTitleTextView.setVisibility(View.VISIBLE);
                            }
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Forwards an add-to-cart response bundle to the current page if its type handles one; other
     * pages ignore it.
     */
    @Override
    public void onBundleReceived(Bundle bundle) {

        Fragment fragment = currentFragment;
        if (fragment != null) {
            if (fragment instanceof SearchProductNewFragment) {
                ((SearchProductNewFragment) fragment).handleAddToCartResponse(bundle);
            } else if (fragment instanceof HomeScreenNewFragment) {
                ((HomeScreenNewFragment) fragment).handleAddToCartResponse(bundle);
            } else if (fragment instanceof HomeScreen51Fragment) {
                ((HomeScreen51Fragment) fragment)._handleAddToCartResponse(bundle);
            } else if (fragment instanceof ProfilePageFragment) {
                ((ProfilePageFragment) fragment).handleAddToCartResponse(bundle);
            } else if (fragment instanceof UserProfileFragment) {
                ((UserProfileFragment) fragment)._handleAddToCartResponse(bundle);
            }
        }
    }

    /**
     * The header cart icon hides on the cart page and shows elsewhere; with the cart on the header
     * its count is refreshed too.
     */
    private void updateCartVisibility() {
        if (currentFragment instanceof ShoppingCartPageFragment) {
            cartMenuLayout.setVisibility(View.GONE);
        } else {
            cartMenuLayout.setVisibility(View.VISIBLE);
        }
        if (showCartOnHeader) {
            updateCartCount();

        }
    }

    /**
     * Queries Firebase Dynamic Links for the activity's current intent; the success listener only
     * reads the link into a local, and failures are logged. Both listeners are bound to this
     * activity, so they are dropped when it stops.
     */
    private void checkDynamicLink() {

        FirebaseDynamicLinks
                .getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)

                        Uri deepLink = null;
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                        }

                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(Exception e) {
                        Log.w("TAG", "getDynamicLink:onFailure", e);
                    }
                });
    }

    /**
     * Routes a link URI to a screen. utm parameters present in the query overwrite the stored
     * ones; the path is reduced to a target screen and id, which pick a product, collection, page,
     * policy, account, wishlist, order, cart or search destination. Unmatched paths go to
     * shopConfig.handleDeepLink for a feature id, and a URI with no path opens currentDeepLink in
     * a Custom Tab when one is given. All errors are swallowed.
     */
    public void handleDeepLink(Uri uri, String currentDeepLink) {

        if (uri != null) {
            try {
                boolean proceed = true;
                // language home URLs open the home feature instead
                if (!TextUtils.isEmpty(uri.toString()) && AppConfig.MultiLanguage.enabled && AppConfig.config.getSelectedLanguage() != null
                        && !TextUtils.isEmpty(AppConfig.config.getSelectedLanguage().getCountry_code()) && AppConfig.MultiLanguage.enabled && !TextUtils.isEmpty("")) {
                    Utility utility = Utility.getInstance(this);
                    boolean isLanguageHome = false;
                    try {
                        JSONObject languagesJson = new JSONObject("");
                        if (!languagesJson.isNull("languages")) {
                            JSONArray languages = languagesJson.getJSONArray("languages");
                            if (languages.length() > 0) {
                                for (int i = 0; i < languages.length(); i++) {
                                    JSONObject language = languages.getJSONObject(i);
                                    if (language.has("value")) {
                                        // A language home URL is the shop URL plus the language
                                        // value, accepted with or without a trailing slash.
                                        String homeUrl = "https://" + utility.getShop_url() + "/" + language.getString("value") + "/";
                                        String homeUrlNoSlash = "https://" + utility.getShop_url() + "/" + language.getString("value");
                                        if (homeUrl.equals(uri.toString()) || homeUrlNoSlash.equals(uri.toString())) {
                                            isLanguageHome = true;
                                            break;
                                        }
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {

                    }
                    if (isLanguageHome) {
                        try {
                            String appFeatureId1 = FeatureConfig.findFeature(getString(R.string.config_shop_home)).getString("app_feature_id");
                            if (!TextUtils.isEmpty(appFeatureId1)) {
                                openFeatureLink(appFeatureId1, null);
                            }
                        } catch (Exception e) {

                        }
                        proceed = false;
                    }
                }

                if (proceed) {

                    Logger.log("Deeplinking", "Deeplinking url = " + uri.toString());

                    List<String> pathSegments = uri.getPathSegments();
                    String lastPathSegment = uri.getLastPathSegment();
                    String path = uri.getPath();
                    String queryData = uri.getQuery();
                    JSONObject queryDataObject = queryToJson(uri);

                    String webLinkTitle = uri.getQueryParameter("title");
                    String utmSource = "";
                    String utmMedium = "";
                    String utmCampaign = "";
                    String utmTerm = "";
                    String utmContent = "";

                    // Unlike deferredDeepLinkReceiver, earlier utm values are not cleared first;
                    // only non-empty parameters replace them.
                    utmSource = uri.getQueryParameter("utm_source");
                    if (!TextUtils.isEmpty(utmSource)) {
                        AppConfig.utmSource = utmSource;
                    }

                    utmMedium = uri.getQueryParameter("utm_medium");
                    if (!TextUtils.isEmpty(utmMedium)) {
                        AppConfig.utmMedium = utmMedium;
                    }

                    utmCampaign = uri.getQueryParameter("utm_campaign");
                    if (!TextUtils.isEmpty(utmCampaign)) {
                        AppConfig.utmCampaign = utmCampaign;
                    }

                    utmTerm = uri.getQueryParameter("utm_term");
                    if (!TextUtils.isEmpty(utmTerm)) {
                        AppConfig.utmTerm = utmTerm;
                    }

                    utmContent = uri.getQueryParameter("utm_content");
                    if (!TextUtils.isEmpty(utmContent)) {
                        AppConfig.utmContent = utmContent;
                    }

                    if (pathSegments != null && pathSegments.size() > 0) {
                        String targetScreen = "";
                        String targetId = "";
                        // a keyword segment names the target screen, any other segment is its id
                        for (int i = 0; i < pathSegments.size(); i++) {
                            // E.g. /products/blue-shirt gives screen products and id blue-shirt,
                            // while /home/cart skips home as the first segment and gives screen
                            // cart with no id. Matching uses contains, so search-results counts as
                            // the search keyword; once a screen is set, a further keyword becomes
                            // the id unless it is exactly orders.
                            if (i == 0 && pathSegments.get(i).contains("home")) {
                                continue;
                            }
                            if (pathSegments.get(i).contains("products") || pathSegments.get(i).contains("collections") || pathSegments.get(i).contains("pages") || pathSegments.get(i).contains("policies") || pathSegments.get(i).contains("account") || pathSegments.get(i).contains("cart") || pathSegments.get(i).contains("blogs") || pathSegments.get(i).contains("search") || pathSegments.get(i).contains("orders") || pathSegments.get(i).contains("wishlist")) {
                                if (!TextUtils.isEmpty(targetScreen) && !pathSegments.get(i).equals("orders")) {
                                    targetId = pathSegments.get(i);
                                } else {
                                    targetScreen = pathSegments.get(i);
                                }
                            } else {
                                targetId = pathSegments.get(i);
                            }
                        }
                        // Stays true when no branch below handles the link, which then goes to
                        // shopConfig.handleDeepLink.
                        boolean isWebview = true;
                        if (!TextUtils.isEmpty(targetScreen) && !TextUtils.isEmpty(targetId)) {

                            if (targetScreen.contains("products")) {
                                Intent intent = new Intent(this, ProductDetailsActivity.class);
                                ProductModel productModel = new ProductModel();
                                // isSupportedHost decides whether targetId is stored as a product
                                // handle or as a product id.
                                boolean condition = FeatureConfig.isSupportedHost(this, uri.getHost());
                                if (condition) {
                                    productModel.setProductHandle(targetId);
                                } else {
                                    productModel.setProduct_id(targetId);
                                }
                                intent.putExtra("TAG", (Parcelable) productModel);
                                intent.putExtra("ID", 0);
                                startActivity(intent);
                                // The stored referrer URL is cleared so handleDeepLinkIntent does
                                // not open this link again for a later intent without data.
                                prefs.putString(getString(R.string.deeplink_referrer_url), "");
                                isWebview = false;
                            } else if (targetScreen.contains("collections")) {
                                Intent intent = new Intent(this, ProductActivity.class);
                                CategoryModel categoryModel = new CategoryModel();
                                boolean condition = FeatureConfig.isSupportedHost(this, uri.getHost());
                                if (condition) {
                                    categoryModel.setHandle(targetId);
                                } else {
                                    categoryModel.setCategory_id(targetId);
                                }
                                intent.putExtra(getString(R.string.categorymodel), (Parcelable) categoryModel);
                                if (!TextUtils.isEmpty(webLinkTitle)) {
                                    intent.putExtra(getString(R.string.title), webLinkTitle);
                                }
                                intent.putExtra("ID", targetId);
                                startActivity(intent);
                                prefs.putString(getString(R.string.deeplink_referrer_url), "");
                                isWebview = false;
                            } else if (targetScreen.contains("pages") || targetScreen.contains("blogs")) {
                                //if search-results then open searchData
                                if (!TextUtils.isEmpty(path) && path.contains("search-results")) {
                                    // Search term extraction: /pages/search-results/search?q=shoes
                                    // takes shoes from q; a query without q has every q= removed
                                    // from the raw query; no query uses the last path segment.
                                    if (queryData != null) {
                                        if (!TextUtils.isEmpty(lastPathSegment) && lastPathSegment.equalsIgnoreCase("search")) {
                                            try {
                                                if (queryDataObject.has("q")) {
                                                    String searchValue = queryDataObject.getString("q");
                                                    queryData = searchValue;
                                                } else {
                                                    queryData = queryData.replaceAll("q=", "");
                                                }
                                            } catch (Exception e) {
                                                queryData = queryData.replaceAll("q=", "");
                                            }
                                        } else {
                                            queryData = queryDataObject.optString("q", queryData.replaceAll("q=", ""));
                                        }
                                    } else {
                                        queryData = lastPathSegment;
                                    }
                                    JSONObject featJson = new JSONObject();
                                    featJson.put("feature_name", getString(R.string.tag_analytics_search));
                                    featJson.put("container_id", "CONTAINER_SEARCH");
                                    featJson.put("feature_name", getString(R.string.search));
                                    featJson.put("search_key", queryData);
                                    featJson.put("is_deeplink", true);
                                    Intent featureIntent = new Intent(this, MainActivityContainer.class);
                                    featureIntent.putExtra("feature_details", featJson.toString());
                                    startActivity(featureIntent);
                                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                } else if (!TextUtils.isEmpty(path) && path.contains("orders")) {
                                    // The my-orders layout id and its fallback come from prefs, 0
                                    // when unset, and are resolved by ProductUtils; 1 opens the
                                    // orders container and anything else the order tracking
                                    // screen.
                                    String trackOrderLayoutId = prefs.getString2(getString(R.string.tag_source_screen_my_orders) + "layout_id", "0");
                                    String trackOrderFallbackLayoutId = prefs.getString2(getString(R.string.tag_source_screen_my_orders) + "fallback_layout_id", "0");

                                    String resolvedLayoutId = ProductUtils.INSTANCE.resolveLayoutId(trackOrderLayoutId, trackOrderFallbackLayoutId);
                                    if (resolvedLayoutId.equals("1")) {
                                        JSONObject featJson = new JSONObject();
                                        featJson.put("feature_name", getString(R.string.my_orders));
                                        featJson.put("container_id", "CONTAINER_MY_ORDERS");
                                        Intent intent = new Intent(this, MainActivityContainer.class);
                                        intent.putExtra("feature_details", featJson.toString());
                                        startActivity(intent);
                                    } else {
                                        Intent intent = new Intent(this, TrackOrderActivity.class);
                                        startActivity(intent);
                                    }
                                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                } else if (!TextUtils.isEmpty(path) && path.contains("wishlist")) {
                                    openWishlist();
                                } else {
                                    // Other pages and blogs open the full URI in the web container
                                    // 4, flagged as a deep link.
                                    JSONObject tabPairTemp = new JSONObject();
                                    tabPairTemp.put("feature_name", " ");
                                    tabPairTemp.put("container_id", "4");
                                    tabPairTemp.put("app_details", shopConfig.buildAppInfo(this));
                                    tabPairTemp.put("is_deeplink", true);
                                    final JSONObject tabPair = new JSONObject();
                                    tabPair.put("webview_url", uri.toString());
                                    tabPairTemp.put("elements_json", tabPair);
                                    Intent featureIntent = new Intent(this, MainActivityContainer.class);
                                    featureIntent.putExtra("feature_details", tabPairTemp.toString());
                                    startActivity(featureIntent);
                                }
                                isWebview = false;

                            } else if (targetScreen.contains("policies")) {
                                JSONObject tabPairTemp = new JSONObject();
                                tabPairTemp.put("feature_name", " ");
                                tabPairTemp.put("container_id", "4");
                                tabPairTemp.put("app_details", shopConfig.buildAppInfo(this));
                                tabPairTemp.put("is_deeplink", true);
                                final JSONObject tabPair = new JSONObject();
                                tabPair.put("webview_url", uri.toString());
                                tabPairTemp.put("elements_json", tabPair);
                                Intent featureIntent = new Intent(this, MainActivityContainer.class);
                                featureIntent.putExtra("feature_details", tabPairTemp.toString());
                                startActivity(featureIntent);
                                isWebview = false;
                            } else if (targetScreen.contains("account")) {
                                // account with login sends logged-in users to the profile feature
                                // and others to the login screen unless the OTP flow takes over;
                                // register works the same with the register screen; addresses
                                // opens the profile feature with REDIRECT_TO addresses. Any other
                                // id falls through to shopConfig.handleDeepLink.
                                if (TextUtils.isEmpty(targetId)) {

                                } else if (targetId.equalsIgnoreCase("login")) {
                                    if (Utility.getInstance(this).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                                        JSONObject tabPair = FeatureConfig.findFeature(getString(R.string.config_shop_profile));
                                        if (tabPair != null) {
                                            String appFeatureId1 = tabPair.getString("app_feature_id");
                                            if (!TextUtils.isEmpty(appFeatureId1)) {
                                                openFeatureLink(appFeatureId1, null);
                                            }
                                        }
                                    } else {
                                        if (!MyApplication.getInstance().checkOtpLogin(this)) {
                                            ProductUtils.INSTANCE.getAccountSettings(this);
                                            Intent loginIntent = new Intent(this, LoginActivity.class);
                                            loginIntent.putExtra("app_id", AppConfig2.appId);
                                            loginIntent.putExtra("api_key", AppConfig2.appSecret);
                                            loginIntent.putExtra("is_guest_login", false);
                                            startActivity(loginIntent);
                                        }
                                    }
                                    isWebview = false;
                                } else if (targetId.equalsIgnoreCase("register")) {
                                    if (Utility.getInstance(this).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                                        JSONObject tabPair = FeatureConfig.findFeature(getString(R.string.config_shop_profile));
                                        if (tabPair != null) {
                                            String appFeatureId1 = tabPair.getString("app_feature_id");
                                            if (!TextUtils.isEmpty(appFeatureId1)) {
                                                openFeatureLink(appFeatureId1, null);
                                            }
                                        }
                                    } else {
                                        Intent loginIntent = new Intent(this, LoginRegisterActivity.class);
                                        startActivity(loginIntent);
                                    }
                                    isWebview = false;
                                } else if (targetId.equalsIgnoreCase("addresses")) {
                                    JSONObject tabPair = FeatureConfig.findFeature(getString(R.string.config_shop_profile));
                                    if (tabPair != null) {
                                        String appFeatureId1 = tabPair.getString("app_feature_id");
                                        if (!TextUtils.isEmpty(appFeatureId1)) {
                                            Bundle bundle = new Bundle();
                                            bundle.putString("REDIRECT_TO", targetId);
                                            openFeatureLink(appFeatureId1, bundle);
                                        }
                                    }
                                    isWebview = false;
                                }
                            } else if (!TextUtils.isEmpty(targetScreen) && targetScreen.contains("wishlist")) {
                                openWishlist();
                                isWebview = false;
                            } else if (targetScreen.contains("orders")) {
                                String trackOrderLayoutId = prefs.getString2(getString(R.string.tag_source_screen_my_orders) + "layout_id", "0");
                                String trackOrderFallbackLayoutId = prefs.getString2(getString(R.string.tag_source_screen_my_orders) + "fallback_layout_id", "0");

                                String resolvedLayoutId = ProductUtils.INSTANCE.resolveLayoutId(trackOrderLayoutId, trackOrderFallbackLayoutId);
                                if (resolvedLayoutId.equals("1")) {
                                    JSONObject featJson = new JSONObject();
                                    featJson.put("feature_name", getString(R.string.my_orders));
                                    featJson.put("container_id", "CONTAINER_MY_ORDERS");
                                    Intent intent = new Intent(this, MainActivityContainer.class);
                                    intent.putExtra("feature_details", featJson.toString());
                                    startActivity(intent);
                                } else {
                                    Intent intent = new Intent(this, TrackOrderActivity.class);
                                    // Here the tracking screen also receives the link URL.
                                    intent.putExtra("webview_url", uri.toString());
                                    startActivity(intent);
                                }
                                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                                isWebview = false;
                            }
                        } else if (!TextUtils.isEmpty(targetScreen)) {
                            // Screen without an id: cart and account open their features, wishlist
                            // and orders work as above, and search opens the search container. An
                            // unmatched screen still goes to shopConfig.handleDeepLink.
                            if (targetScreen.contains("cart")) {
                                JSONObject tabPair = FeatureConfig.findFeature(getString(R.string.config_shop_cart));
                                if (tabPair != null) {
                                    String appFeatureId1 = tabPair.getString("app_feature_id");
                                    if (!TextUtils.isEmpty(appFeatureId1)) {
                                        openFeatureLink(appFeatureId1, null);
                                    }
                                }
                                isWebview = false;
                            } else if (targetScreen.contains("account")) {
                                JSONObject tabPair = FeatureConfig.findFeature(getString(R.string.config_shop_profile));
                                if (tabPair != null) {
                                    String appFeatureId1 = tabPair.getString("app_feature_id");
                                    if (!TextUtils.isEmpty(appFeatureId1)) {
                                        openFeatureLink(appFeatureId1, null);
                                    }
                                }
                                isWebview = false;
                            } else if (!TextUtils.isEmpty(targetScreen) && targetScreen.contains("wishlist")) {
                                openWishlist();
                                isWebview = false;
                            } else if (targetScreen.contains("orders")) {
                                String trackOrderLayoutId = prefs.getString2(getString(R.string.tag_source_screen_my_orders) + "layout_id", "0");
                                String trackOrderFallbackLayoutId = prefs.getString2(getString(R.string.tag_source_screen_my_orders) + "fallback_layout_id", "0");

                                String resolvedLayoutId = ProductUtils.INSTANCE.resolveLayoutId(trackOrderLayoutId, trackOrderFallbackLayoutId);
                                if (resolvedLayoutId.equals("1")) {
                                    JSONObject featJson = new JSONObject();
                                    featJson.put("feature_name", getString(R.string.my_orders));
                                    featJson.put("container_id", "CONTAINER_MY_ORDERS");
                                    Intent intent = new Intent(this, MainActivityContainer.class);
                                    intent.putExtra("feature_details", featJson.toString());
                                    startActivity(intent);
                                } else if (resolvedLayoutId.equals("2")) {
                                    // Layout 2 opens the orders container with layout_id 2 set in
                                    // its details.
                                    JSONObject featJson = new JSONObject();
                                    featJson.put("feature_name", getString(R.string.my_orders));
                                    featJson.put("container_id", "CONTAINER_MY_ORDERS");
                                    featJson.put("layout_id", resolvedLayoutId);
                                    Intent intent = new Intent(getApplicationContext(), MainActivityContainer.class);
                                    intent.putExtra("feature_details", featJson.toString());
                                    startActivity(intent);
                                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                } else {
                                    Intent intent = new Intent(this, TrackOrderActivity.class);
                                    startActivity(intent);
                                }
                                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                isWebview = false;
                            } else if ((!TextUtils.isEmpty(targetScreen) && targetScreen.equalsIgnoreCase("search")) || targetScreen.equalsIgnoreCase("search-results")) {
                                String searchData;
                                if (queryData != null) {
                                    if (!TextUtils.isEmpty(lastPathSegment) && lastPathSegment.equalsIgnoreCase("search")) {
                                        try {
                                            if (queryDataObject.has("q")) {
                                                String searchValue = queryDataObject.getString("q");
                                                searchData = searchValue;
                                            } else {
                                                searchData = "";
                                            }
                                        } catch (Exception e) {
                                            searchData = queryData.replaceAll("q=", "");
                                        }
                                    } else {
                                        searchData = queryDataObject.optString("q", queryData.replaceAll("q=", ""));
                                    }
                                } else {
                                    // Without a query, the last path segment is taken as the
                                    // search term.
                                    searchData = lastPathSegment;
                                    if (lastPathSegment.equalsIgnoreCase("search")) {
                                        searchData = queryData;
                                    }
                                }
                                JSONObject featJson = new JSONObject();
                                featJson.put("feature_name", getString(R.string.tag_analytics_search));
                                featJson.put("container_id", "CONTAINER_SEARCH");
                                featJson.put("feature_name", getString(R.string.search));
                                featJson.put("search_key", searchData);
                                featJson.put("is_deeplink", true);
                                Intent featureIntent = new Intent(this, MainActivityContainer.class);
                                featureIntent.putExtra("feature_details", featJson.toString());
                                startActivity(featureIntent);
                                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                isWebview = false;
                            }
                        } else if (uri.toString().contains("play.google.com/store/apps/details")) {
                            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(uri.toString())));
                            isWebview = false;
                        }

                        if (isWebview) {

                            // The helper resolves the path to an app feature id, if it finds one,
                            // and a non-null result opens that feature; failures are ignored.
                            shopConfig.handleDeepLink(this, path, queryDataObject, webLinkTitle, new TaskListener() {
                                @Override
                                public void onTaskCompleted(Object data) {
                                    if (data != null) {
                                        openFeatureLink(String.valueOf(data), null);
                                    }
                                }

                                @Override
                                public void onTaskFailed(Object data) {

                                }
                            });

                        }

                    } else if (!TextUtils.isEmpty(currentDeepLink)) {
                        // Without path segments, the caller's fallback URL, when given, opens in a
                        // Custom Tab.
                        String fallBackUrl = currentDeepLink;
                        Uri fallBackUri = Uri.parse(fallBackUrl);
                        androidx.browser.customtabs.CustomTabsIntent.Builder builder = new androidx.browser.customtabs.CustomTabsIntent.Builder();
                        builder.setToolbarColor(FeatureConfig.getToolbarColor());
                        builder.setShowTitle(true);

                        builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow));
                        builder.addDefaultShareMenuItem();

                        androidx.browser.customtabs.CustomTabsIntent customTabsIntent = builder.build();
                        customTabsIntent.launchUrl(this, fallBackUri);
                        overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Shows favourites: when FeatureConfig.isFeatureActive is false for the favourites feature and
     * a tab with its feature id exists, that tab is selected; otherwise the wishlist container 6
     * opens titled with the feature name, or label_favorite when it has none.
     */
    public void openWishlist() {
        try {
            boolean removed = false;
            String pageTitle = "";
            JSONObject tabPair = FeatureConfig.findFeature(getResources().getString(R.string.config_shop_fav));
            if (tabPair != null) {
                String appFeatureId1 = tabPair.getString("app_feature_id");
                if (tabPair.has("feature_name")) {
                    pageTitle = tabPair.getString("feature_name");
                }
                removed = (FeatureConfig.isFeatureActive(appFeatureId1));
            }

            if (TextUtils.isEmpty(pageTitle)) {
                pageTitle = getString(R.string.label_favorite);
            }

            if (!removed) {
                int position = isValidJson(getResources().getString(R.string.config_shop_fav));
                if (position != -1) {
                    selectTab(position);
                } else {
                    removed = true;
                }
            }
            if (removed) {
                JSONObject tabPairTemp = new JSONObject();
                tabPairTemp.put("feature_name", pageTitle);
                tabPairTemp.put("container_id", "6");
                tabPairTemp.put("favourite", true);
                Intent featureIntent = new Intent(this, MainActivityContainer.class);
                featureIntent.putExtra("feature_details", tabPairTemp.toString());
                startActivity(featureIntent);
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            }
        } catch (Exception e) {

        }

    }


    public static MainMenuTypeThree getInstance() {
        return instance;
    }


    /**
     * Resets all five utm values and the utm parameter map so attribution from an earlier link
     * does not mix with the next one.
     */
    private void clearUtmParams() {
        try {
            if (!TextUtils.isEmpty(AppConfig.utmSource)) {
                AppConfig.utmSource = "";
            }
            if (!TextUtils.isEmpty(AppConfig.utmMedium)) {
                AppConfig.utmMedium = "";
            }
            if (!TextUtils.isEmpty(AppConfig.utmCampaign)) {
                AppConfig.utmCampaign = "";
            }
            if (!TextUtils.isEmpty(AppConfig.utmTerm)) {
                AppConfig.utmTerm = "";
            }
            if (!TextUtils.isEmpty(AppConfig.utmContent)) {
                AppConfig.utmContent = "";
            }
            if (AppConfig.utmParams.size() > 0) {
                AppConfig.utmParams.clear();
            }
        } catch (Exception e) {

        }

    }

    /**
     * Deferred link routing by key priority: a non-empty feature_link opens that feature, else a
     * non-empty webview URL opens the web container 4, else deep_link_value goes to syncCart. An
     * empty map does nothing, and errors are swallowed.
     */
    private void handleDeepLinkData(Map<String, String> data) {
        try {
            if (data.size() > 0) {

                if (data.containsKey("feature_link") && !TextUtils.isEmpty(data.get("feature_link"))) {
                    openFeatureLink(data.get("feature_link"), null);
                } else if (data.containsKey("webview") && !TextUtils.isEmpty(data.get("webview"))) {
                    JSONObject tabPairTemp = new JSONObject();
                    tabPairTemp.put("feature_name", " ");
                    tabPairTemp.put("container_id", "4");
                    tabPairTemp.put("is_deeplink", true);
                    final JSONObject tabPair = new JSONObject();
                    tabPair.put("webview_url", data.get("webview"));
                    tabPairTemp.put("elements_json", tabPair);
                    Intent featureIntent = new Intent(this, MainActivityContainer.class);
                    featureIntent.putExtra("feature_details", tabPairTemp.toString());
                    startActivity(featureIntent);
                } else {
                    String cart = data.get("deep_link_value");
                    syncCart(cart);
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Despite the name, opens the link in deep_link_value: a products segment opens the product
     * page, else a collections segment opens the product list with an optional title, else the
     * whole string goes to handleDeepLink with itself as the fallback URL.
     */
    private void syncCart(String data) {
        if (!TextUtils.isEmpty(data)) {
            String productId = FeatureConfig.extractPathSegment(data, "products");
            if (!TextUtils.isEmpty(productId)) {
                Intent intent = new Intent(this, ProductDetailsActivity.class);
                ProductModel productModel = new ProductModel();
                boolean condition = FeatureConfig.isSupportedHost(this, data);
                if (condition) {
                    productModel.setProductHandle(productId);
                } else {
                    productModel.setProduct_id(productId);
                }
                intent.putExtra("TAG", (Parcelable) productModel);
                intent.putExtra("ID", 0);
                startActivity(intent);
                overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            } else {
                String collections = FeatureConfig.extractPathSegment(data, "collections");
                if (!TextUtils.isEmpty(collections)) {
                    Intent intent = new Intent(this, ProductActivity.class);
                    CategoryModel categoryModel = new CategoryModel();
                    boolean condition = FeatureConfig.isSupportedHost(this, data);
                    if (condition) {
                        categoryModel.setHandle(collections);
                    } else {
                        categoryModel.setCategory_id(collections);
                    }
                    intent.putExtra(getString(R.string.categorymodel), (Parcelable) categoryModel);
                    String categoryTitle = FeatureConfig.getUrlQueryParam(data, "title");
                    if (!TextUtils.isEmpty(categoryTitle)) {
                        intent.putExtra(getString(R.string.title), categoryTitle);
                    }
                    intent.putExtra("ID", categoryModel.getCategory_id());
                    startActivity(intent);
                    overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } else {
                    Uri uri = Uri.parse(data);
                    if (uri != null) {
                        handleDeepLink(uri, data);
                    }
                }
            }
        }
    }

    /**
     * Resolves a Firebase dynamic link in the intent. Non-empty utm extensions overwrite the
     * stored values. A link equal, ignoring case, to AppConfig.lastDeepLink is dropped; otherwise
     * open product detail and product list screens are finished and handleDeepLink routes the
     * link.
     */
    private void handleFirebaseLink(Intent intent) {
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(intent)
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {

                    @Override

                    public void onSuccess(PendingDynamicLinkData pendingDynamicLinkData) {
                        // Get deep link from result (may be null if no link is found)
                        Uri deepLink = null;
                        if (pendingDynamicLinkData != null) {
                            deepLink = pendingDynamicLinkData.getLink();
                            if (pendingDynamicLinkData.getExtensions() != null) {
                                if (pendingDynamicLinkData.getExtensions().size() > 0) {
                                    Bundle paramBund = pendingDynamicLinkData.getExtensions();
                                    String mUtmSource = "";
                                    String mUtmMedium = "";
                                    String mUtmCampaign = "";
                                    String mUtmContent = "";
                                    String mUtmTerm = "";
                                    mUtmSource = paramBund.getString("utm_source", "");
                                    if (!TextUtils.isEmpty(mUtmSource)) {
                                        AppConfig.utmSource = mUtmSource;
                                    }

                                    mUtmMedium = paramBund.getString("utm_medium", "");
                                    if (!TextUtils.isEmpty(mUtmMedium)) {
                                        AppConfig.utmMedium = mUtmMedium;
                                    }

                                    mUtmCampaign = paramBund.getString("utm_campaign", "");
                                    if (!TextUtils.isEmpty(mUtmCampaign)) {
                                        AppConfig.utmCampaign = mUtmCampaign;
                                    }

                                    mUtmContent = paramBund.getString("utm_content", "");
                                    if (!TextUtils.isEmpty(mUtmContent)) {
                                        AppConfig.utmContent = mUtmContent;
                                    }

                                    mUtmTerm = paramBund.getString("utm_term", "");
                                    if (!TextUtils.isEmpty(mUtmTerm)) {
                                        AppConfig.utmTerm = mUtmTerm;
                                    }
                                }
                            }

                        }

                        if (deepLink != null) {

                            //Avoid Opening 2 times same Deep Link
                            if (TextUtils.isEmpty(AppConfig.lastDeepLink)) {
                                // The first link is remembered so a repeated delivery of it is not
                                // opened twice.
                                AppConfig.lastDeepLink = deepLink.toString();
                                if (ProductDetailsActivity.isActive && ProductDetailsActivity.getInstance() != null) {
                                    ProductDetailsActivity.getInstance().finish();
                                }
                                if (ProductActivity.isForeground && ProductActivity.getInstance() != null) {
                                    ProductActivity.getInstance().finish();
                                }
                                handleDeepLink(deepLink, "");
                            } else if (!AppConfig.lastDeepLink.equalsIgnoreCase(deepLink.toString())) {
                                // Clearing the activity intent's data keeps later reads of
                                // getIntent().getData() from seeing that intent's link again.
                                MainMenuTypeThree.this.getIntent().setData(null);
                                if (ProductDetailsActivity.isActive && ProductDetailsActivity.getInstance() != null) {
                                    ProductDetailsActivity.getInstance().finish();
                                }
                                if (ProductActivity.isForeground && ProductActivity.getInstance() != null) {
                                    ProductActivity.getInstance().finish();
                                }
                                handleDeepLink(deepLink, "");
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

    /**
     * Builds the circular badge background for feature-link rows, tinted with FeatureConfig's
     * badge colour for featureId; -1 from it is treated as no colour and replaced by black.
     * SRC_ATOP keeps the circle's shape and replaces its colour.
     */
    private Drawable createCircleBadge(String featureId) {
        Drawable background = getResources().getDrawable(R.drawable.circle_background);
        int backgroundColor = FeatureConfig.getBadgeColor(featureId);
        if(backgroundColor == -1) {
            backgroundColor = Color.BLACK;
        }
        background.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(backgroundColor, BlendModeCompat.SRC_ATOP));
        return background;
    }
}
