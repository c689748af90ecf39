package ecommerce_503.android.app.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Parcelable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.FacebookSdk;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import ecommerce_503.android.app.MainMenuTypeThree;
import ecommerce_503.android.app.R;
import ecommerce_503.android.app.adapters.CategoryExpandableAdapter;
import ecommerce_503.android.app.adapters.CategoryRecyclerAdapter;
import ecommerce_503.android.app.activities.BaseActivity;
import ecommerce_503.android.app.activities.MainActivityContainer;
import ecommerce_503.android.app.activities.ProductActivity;
import ecommerce_503.android.app.activities.ProductDetailsActivity;
import ecommerce_503.android.app.checkout.CrashReporter;
import ecommerce_503.android.app.checkout.ShopHelper;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

import privaza.android.baselib.ImageLoaderProvider;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppConfig2;
import privaza.android.baselib.prefs.AppDataHandler;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.Logger;

public class CategoriesPageFragment extends PlobalBaseFragment {

    private ShopHelper utility;
    private static final String TAG = "CtgPg-";


    private ArrayList<CategoryModel> mCategories;
    private BannerModel mBanner;
    private String old_category_type; //to store the old category type on category_broadcast_receiver call.

    private CategoryRecyclerAdapter mRecyclerListAdapter = null;
    private CategoryExpandableAdapter mExpandableListAdapter = null;


    private AppDataHandler appDataHandler;  // AppDataHandler instance
    private CategoryBroadcastReceiver mBroadcastReceiver; //To receive the category broadcasts
    private Messenger mReceiver; //To get the callback from request sent to the activity


    private RecyclerView rv_categories;
    private ExpandableListView ev_categories = null;

    private TextView tv_new_updates_available;
    private DotProgressBar pb_main, pb_footer;
    private View view_error;
    private TextView tv_error;

    private Gson gson;
    private boolean categoryRequestRetried; //a failed category request is sent again once

    /**
     * Click on new updates available
     */
    android.view.View.OnClickListener new_updates_available_clicked = new android.view.View.OnClickListener() {
        @Override
        public void onClick(android.view.View v) {
            CrashReporter.logMessage(TAG + "new_updates_available_clicked");
            tv_new_updates_available.setVisibility(View.INVISIBLE); //remove the banner
            appDataHandler.setNewUpdatesAvailable(false); //indicate that new updates are not available
            // An empty stored type is how checkWhatIsChanged marks that the server has no
            // categories.
            String type = getStringFromPref(getString(R.string.current_category_displayed_from), "");
            if (TextUtils.isEmpty(type)) {
                //categories list will be cleared if no categories are stored on the server side
                //clear here to display "no categories" error
                mCategories.clear();
                showErrorIfNoCategories(getString(R.string.no_category_store));
            } else {
                //display the cached response
                displayCachedResponse();

                callCategoriesAPI(); //call the api for loading
            }

            //on category update clicked
            appDataHandler.getUpdatedCategories().clear(); //clear model also


            appDataHandler.setUpdatedCategoryType(""); //clear the pending category type

        }
    };

    private ImageView iv_header;
    private View view_header;

    public CategoriesPageFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CrashReporter.logMessage(TAG + "onCreateView");
        gson = new Gson();
        utility = ShopHelper.getInstance();
        // Registered per view creation and unregistered in onDestroyView, so each view has
        // only one live receiver.
        mBroadcastReceiver = new CategoryBroadcastReceiver(); //Initialize the broadcast receiver
        //to receive the broadcast
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13 and above require an export flag; not exported keeps the broadcast
            // limited to this app.
            fragmentActivity.registerReceiver(mBroadcastReceiver, new IntentFilter("category_broadcast"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            fragmentActivity.registerReceiver(mBroadcastReceiver, new IntentFilter("category_broadcast"));
        }

        /**
         * AppDataHandler to get the already stored data from previous calls
         */
        appDataHandler = AppDataHandler.getInstance(fragmentActivity);

        mReceiver = new Messenger(new CategoryMessageHandler());

        View view = inflater.inflate(R.layout.categories_page_n_level, null);
        mCategories = new ArrayList<CategoryModel>();
        tv_new_updates_available = (TextView) view.findViewById(R.id.category_new_updates_available);
        tv_new_updates_available.setOnClickListener(new_updates_available_clicked);

        rv_categories = (RecyclerView) view.findViewById(R.id.recyclerview_itemCategories);

        ev_categories = (ExpandableListView) view.findViewById(R.id.explist_itemCategories);
        pb_main = (DotProgressBar) view.findViewById(R.id.category_progressBar);
        view_error = view.findViewById(R.id.error_CategoriesPage);
        tv_error = (TextView) view.findViewById(R.id.error_screen_description);


        //footer and header
        view_header = inflater.inflate(R.layout.categories_page_list_header, null);
        iv_header = (ImageView) view_header.findViewById(R.id.categoriesPage_header_image);

        android.view.View rl_footer = inflater.inflate(R.layout.load_more_footer, null);
        pb_footer = (DotProgressBar) rl_footer.findViewById(R.id.load_more_progressBar);
        // Header and footer are added once here, before any adapter is set.
        ev_categories.addHeaderView(view_header);
        ev_categories.addFooterView(rl_footer);

        Button btn_retry = (Button) view.findViewById(R.id.error_screen_retry_btn);
        btn_retry.setOnClickListener(new android.view.View.OnClickListener() {
            @Override
            public void onClick(android.view.View v) {
                CrashReporter.logMessage(TAG + "btn_retry_error");
                //clear the variables
                if (mCategories.size() == 0) {
                    // Shared data is cleared only when every stage finished and still gave
                    // nothing, so a retry during paging keeps what was already fetched.
                    if (AppDataHandler.categoryRequestDone && AppDataHandler.customCollectionsDone && AppDataHandler.smartCollectionsDone) {
                        appDataHandler.clearCategoryData();
                    }
                }
                callCategoriesAPI();
                v.startAnimation(buttonClick);
            }
        });

        hideTopBar();
        //!-- track screen --!
        plobalFunctions.trackScreenView(getString(R.string.tag_analytics_category), getContext());

        return view;
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        CrashReporter.logMessage(TAG + "onResume");

        Logger.log(TAG, "onResume");


        // Shows cached data first, then asks for fresh data; callCategoriesAPI skips the request
        // if one is pending or an update is waiting.
        displayCachedResponse();
        callCategoriesAPI();
        if (MainMenuTypeThree.menuPositionSet) {
            MainMenuTypeThree.menuPositionSet = false;
        }

    }

    public void callBackResume() {
        trackScreen();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            CrashReporter.logMessage(TAG + "onDestroy");
            if (mBroadcastReceiver != null) {
                fragmentActivity.unregisterReceiver(mBroadcastReceiver);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            if (mBroadcastReceiver != null) {
                fragmentActivity.unregisterReceiver(mBroadcastReceiver);
                mBroadcastReceiver = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Display the cached response
     */
    private void displayCachedResponse() {

        CrashReporter.logMessage(TAG + "displayCachedResponse");
        Logger.log(TAG, "displayCachedResponse()");
        //first check if categories are updated
        //if currently displayed categories and newly stored categories are different
        if (appDataHandler.isNewUpdatesAvailable()) {
            //display the new updates header
            mCategories.clear();
            mCategories.addAll(appDataHandler.getUpdatedCategories());

            tv_new_updates_available.setVisibility(View.VISIBLE);
            //based on selected categories show the list (even if its a cached response)
            old_category_type = appDataHandler.getUpdatedCategoryType();//this is new response and we need to display this once user clicks on category update
            Logger.log(TAG, "Displaying new updates available : " + old_category_type);
            populateCategories(old_category_type);

            // While the banner is up, the live and cached lists are left untouched until it is
            // tapped.
            return; //means new category response is available
        }
        tv_new_updates_available.setVisibility(View.INVISIBLE); //remove the banner
        String type = getStringFromPref(getString(R.string.current_category_displayed_from), "");

        ArrayList<CategoryModel> categoriesFromAppHandler = appDataHandler.getCategories();
        if (categoriesFromAppHandler.size() > 0) {
            mCategories.clear();
            mCategories.addAll(categoriesFromAppHandler);
            Logger.log(TAG, "Displaying available categories : " + type);
            //display the store cached categories available in the AppDataHandler
            populateCategories(type);

            if (appDataHandler.isRequestPending()) {
                if (mCategories.size() > 0) {
                    pb_footer.setVisibility(View.VISIBLE);
                }
            } else {
                pb_footer.setVisibility(View.GONE);
            }
            return; //no need to proceed further
        }

        //if no cached response looks good
        String cachedResponse = getStringFromPref("category_json", "");
        if (!TextUtils.isEmpty(cachedResponse)) {

            // A cached string of "null" or "[]" would give null or an empty list; a null result
            // would throw in addAll below.
            ArrayList<CategoryModel> categories = gson.fromJson(cachedResponse, new TypeToken<ArrayList<CategoryModel>>() {
            }.getType());

            //clear existing one
            clearCategoriesAPIVariables();
            mCategories.addAll(categories);
            //add to the AppDataHandler model also
            appDataHandler.getCategories().addAll(categories);

            Logger.log(TAG, "Displaying cached response : " + type);

            populateCategories(type);

            if (appDataHandler.isRequestPending()) {
                if (mCategories.size() > 0) {
                    pb_footer.setVisibility(View.VISIBLE);
                }
            } else {
                pb_footer.setVisibility(View.GONE);
            }
            /**
             * usually the loader would be in visible state.
             * when there is no products being shown but when
             * there is a cached response available,
             * new loader has to be shown at the bottom of the screen.
             */
        } else {
            //show empty screen
            /**
             * check if request is pending (if so show the loader, otherwise show
             * empty screeen) may not be needed
             */
            mCategories.clear();
            if (!appDataHandler.isRequestPending()) {
                // The error waits for smart collections to finish, because until then more
                // categories may still arrive.
                if (AppDataHandler.smartCollectionsDone) {
                    showErrorIfNoCategories(getString(R.string.no_category_store));
                }
            }
        }
    }

    /**
     * clear the stored category variables (category lists, page numbers)
     */
    private void clearCategoriesAPIVariables() {
        mCategories.clear();
        CrashReporter.logMessage(TAG + "clearCategoriesAPIVariables");
        AppDataHandler.categoryRequestDone = false;
        AppDataHandler.noMoreCollections = false;
        appDataHandler.getCategories().clear();
        AppDataHandler.smartPageNo = 0;
        AppDataHandler.customPageNo = 0;
        AppDataHandler.customCollectionsDone = false;
        appDataHandler.getCollections().clear();
        AppDataHandler.smartCollectionsDone = false;
        appDataHandler.getLoadedCollections().clear();
        appDataHandler.setRequestPending(false);
    }


    /**
     * send a request to the activity.
     */
    public void sendRequest(int requestId, Bundle bundle) {
        // check if the fragment is attached to the activity or not
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).sendRequest(requestId, bundle, mReceiver);
        }
    }


    /**
     * Handle the categories response
     */
    private void _handleCategoryRequest(Message message) {
        try {
            Logger.log(TAG, "_handleCategoryResponse");
            // Cleared before the isAdded check so that a detached fragment does not leave the
            // chain blocked.
            appDataHandler.setRequestPending(false);//recent request is not in pending
            if (isAdded()) {//check if the fragment is attached to an activity, if attached call for handle request which has all the UI involved calls
                Bundle bundle = message.getData();
                boolean requestSucceeded = bundle.getBoolean("REQUEST_STATUS");
                // A failed request is retried right away, once, if no categories are loaded; a
                // second failure shows the error instead of asking again.
                if (!appDataHandler.isCategoriesLoaded() && !requestSucceeded) {
                    if (!categoryRequestRetried) {
                        categoryRequestRetried = true;
                        callCategoriesAPI();
                    } else {
                        showErrorIfNoCategories(getString(R.string.no_category_store));
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(fragmentActivity, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }
    }


    /**
     * track Screen
     */
    private void trackScreen() {
        try {
            JSONObject analytics_json = new JSONObject();
            String featureName = getString(R.string.tag_analytics_category);
            analytics_json.put(getString(R.string.tag_analytics_feature_name), featureName);
            analytics_json.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> macros = new HashMap<String, Object>();
            macros.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            plobalFunctions.sendScreenAnalytics(macros, analytics_json);
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, AppConfig.appSettings.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Update banner details from server
     */
    private void _handleCategoryTopBannerRequest(Message message) {
        try {
            if (isAdded()) {
                Bundle bundle = message.getData();
                boolean requestSucceeded = bundle.getBoolean("REQUEST_STATUS");
                // check for the success of request
                if (requestSucceeded) {
                    mBanner = (BannerModel) bundle.getSerializable(getString(R.string.get_banners));
                    if (mBanner != null && mBanner.getImageInfo() != null) {
                        //show the banner view from here
                        prepareTopBanner();
                    } else {
                        hideTopBar();
                    }
                } else {
                    hideTopBar();
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(fragmentActivity, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }
    }

    /**
     * After a custom page arrives, the next step in the chain starts at once, continuing until
     * custom and then smart collections are complete.
     */
    private void _handleCustomCollectionResponce(Message message) {
        pb_footer.setVisibility(View.GONE);
        appDataHandler.setRequestPending(false);//request call to "GET a collection" is done

        Logger.log(TAG, "_handleCustomCollectionResponce");

        if (isAdded()) {
            callCategoriesAPI();
        }
    }

    private void _handleSmartCollectionResponce(Message message) {
        pb_footer.setVisibility(View.GONE);
        Logger.log(TAG, "_handleSmartCollectionResponce");

        if (isAdded()) {
            // Unlike the custom handler, the pending flag is cleared here only while the fragment
            // is attached.
            appDataHandler.setRequestPending(false);//request call to "GET a collections" is done
        }
    }

    /**
     * Populate the categories available
     */
    private void populateCategories(String category_type) {
        try {
            CrashReporter.logMessage(TAG + "populateCategories");
            Logger.log(TAG, "populateCategories " + category_type);
            //now load based on the category type
            switch (category_type) {
                case "category_smart_categories":
                    populateExpandableList();
                    break;
                case "category_mobile_categories":
                    populateRecyclerViewList();
                    break;
                case "category_custom_categories":
                    populateExpandableList();
                    break;
                case "category_main_menu":
                    populateExpandableList();
                    break;
            }
        } catch (Exception e) {
            new ErrorReportTask(fragmentActivity, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Populate categories using recycler
     */
    private void populateRecyclerViewList() {
        CrashReporter.logMessage(TAG + "populateRecyclerViewList");
        view_error.setVisibility(View.GONE); //hide error view
        pb_footer.setVisibility(View.GONE); //hide the footer view
        pb_main.setVisibility(View.GONE); //hide the progress bar view
        //let adapter handle
        if (mCategories.size() > 0) {
            rv_categories.setVisibility(View.VISIBLE);
            ev_categories.setVisibility(View.GONE);
        }
        mRecyclerListAdapter = new CategoryRecyclerAdapter(getActivity(), mCategories);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(getActivity());
        rv_categories.setLayoutManager(mLayoutManager);
        rv_categories.setItemAnimator(new DefaultItemAnimator());
        rv_categories.setAdapter(mRecyclerListAdapter);
    }

    /**
     * Populate categories using expandable list
     */
    private void populateExpandableList() {
        CrashReporter.logMessage(TAG + "populateExpandableList");
        view_error.setVisibility(View.GONE); //hide error view
        pb_footer.setVisibility(View.GONE); //hide the footer view
        pb_main.setVisibility(View.GONE); //hide the progress bar view
        if (mCategories.size() > 0) {
            ev_categories.setVisibility(View.VISIBLE);
            rv_categories.setVisibility(View.GONE);
        }
        mExpandableListAdapter = new CategoryExpandableAdapter(getActivity(), mCategories);
        ev_categories.setAdapter(mExpandableListAdapter);
        ev_categories.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int i) {
            }

            @Override
            public void onScroll(AbsListView absListView, int i, int i1, int i2) {
                onScrolled(i, i1);
            }
        });

        // Listview Group click listener (For Parent Category)
        ev_categories.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(android.widget.ExpandableListView expandableListView, android.view.View view, int i, long l) {
                try {
                    // The group index comes from the ExpandableListView group position, which
                    // matches the index in mCategories, so these clicks assume the adapter's
                    // groups follow mCategories in order.
                    final CategoryModel category = (CategoryModel) mCategories.get(i);
                    if (category == null)
                        return false;
                    CrashReporter.logMessage(TAG + "ev_categories-onGroupClick-" + category.getCategory_id());
                    if (category.getSubCategories() != null && category.getSubCategories().size() > 0) {
                        if (expandableListView.isGroupExpanded(i)) {
                            expandableListView.collapseGroup(i);
                        } else {
                            expandableListView.expandGroup(i);

                            try {
                                sendCleverTapCategoryAnalytics(category, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                        // True consumes the click, so a group with subcategories only expands or
                        // collapses without opening a page.
                        return true;
                    } else {
                        if (category.getCategoryType().equalsIgnoreCase(getString(R.string.category))) {
                            try {
                                sendCleverTapCategoryAnalytics(category, null);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // open products page
                                Intent i1 = new Intent(fragmentActivity, ProductActivity.class);
                                i1.putExtra("ID", category.getCategory_id());
                                i1.putExtra(getString(R.string.title), category.getCategory_name());
                                // Tags are cleared on the model itself before it is passed on;
                                // since the same object sits in mCategories, a webview item that
                                // reused it would lose its URL.
                                category.setTags("");
                                i1.putExtra(getString(R.string.categorymodel), (Parcelable) category);
                                fragmentActivity.startActivity(i1);
                                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                            } catch (Exception e) {
                                new ErrorReportTask(fragmentActivity, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();

                            }
                        } else if (category.getCategoryType().equalsIgnoreCase(getString(R.string.product))) {
                            try {
                                sendCleverTapCategoryAnalytics(category, null);
                                Intent intent = new Intent(fragmentActivity, ProductDetailsActivity.class);
                                intent.putExtra("TAG", (Parcelable) utility.categoryToProduct(category));
                                // An ID of 0 is sent together with the converted product in the
                                // "TAG" extra.
                                intent.putExtra("ID", 0);
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            } catch (Exception e1) {
                                new ErrorReportTask(fragmentActivity, e1, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
                            }
                        } else if (category.getCategoryType().equalsIgnoreCase(getString(R.string.webview))) {
                            try {
                                String url = category.getTags();
                                // A literal "null" string is also treated as missing.
                                if (!TextUtils.isEmpty(category.getTags()) && !category.getTags().equalsIgnoreCase("null")) {

                                    url = category.getTags();
                                    if (!TextUtils.isEmpty(url)) {
                                        //tracking
                                        trackScreen(getString(R.string.tag_analytics_webview));
                                        sendCleverTapCategoryAnalytics(category, null);

                                        Uri uri = Uri.parse(url);
                                        androidx.browser.customtabs.CustomTabsIntent.Builder builder = new androidx.browser.customtabs.CustomTabsIntent.Builder();
                                        builder.setToolbarColor(plobalFunctions.getThemeColor());
                                        builder.setShowTitle(true);
                                        builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow));
                                        builder.addDefaultShareMenuItem();
                                        androidx.browser.customtabs.CustomTabsIntent customTabsIntent = builder.build();
                                        customTabsIntent.launchUrl(getActivity(), uri);
                                        fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                    }
                                }
                            } catch (Exception e) {
                                new ErrorReportTask(getActivity(), e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
                            }
                        }
                    }
                } catch (Exception e) {

                    new ErrorReportTask(fragmentActivity, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();

                }
                return false;
            }
        });

        // Listview Child click listener (For Sub Category)
        ev_categories.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(android.widget.ExpandableListView expandableListView, android.view.View view, int i, int i1, long l) {
                try {
                    if (mCategories.get(i).getSubCategories() != null && mCategories.get(i).getSubCategories().size() > 0) {
                        final CategoryModel category = (CategoryModel) mCategories.get(i).getSubCategories().get(i1);
                        if (category == null)
                            return false;
                        CrashReporter.logMessage(TAG + "ev_categories-onChildClick-" + category.getCategory_id());
                        if (category.getCategoryType().equalsIgnoreCase(getString(R.string.category))) {
                            try {
                                sendCleverTapCategoryAnalytics(mCategories.get(i), category);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            try {
                                // open products page
                                Intent i1q = new Intent(fragmentActivity, ProductActivity.class);
                                i1q.putExtra("ID", category.getCategory_id());
                                i1q.putExtra(getString(R.string.title), category.getCategory_name());
                                category.setTags("");
                                i1q.putExtra(getString(R.string.categorymodel), (Parcelable) category);
                                fragmentActivity.startActivity(i1q);
                                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                            } catch (Exception e) {
                                new ErrorReportTask(fragmentActivity, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();

                            }
                        } else if (category.getCategoryType().equalsIgnoreCase(getString(R.string.product))) {
                            try {
                                sendCleverTapCategoryAnalytics(mCategories.get(i), category);
                                Intent intent = new Intent(fragmentActivity, ProductDetailsActivity.class);
                                intent.putExtra("TAG", (Parcelable) utility.categoryToProduct(category));
                                intent.putExtra("ID", 0);
                                startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            } catch (Exception e1) {
                                new ErrorReportTask(fragmentActivity, e1, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
                            }
                        } else if (category.getCategoryType().equalsIgnoreCase(getString(R.string.webview))) {
                            try {
                                String url_w = "";
                                url_w = category.getTags();
                                if (!TextUtils.isEmpty(category.getTags()) && !category.getTags().equalsIgnoreCase("null")) {
                                    url_w = category.getTags();
                                    if (!TextUtils.isEmpty(url_w)) {
                                        //tracking
                                        trackScreen(getString(R.string.tag_analytics_webview));
                                        sendCleverTapCategoryAnalytics(mCategories.get(i), category);
                                        Uri uri = Uri.parse(url_w);
                                        androidx.browser.customtabs.CustomTabsIntent.Builder builder = new androidx.browser.customtabs.CustomTabsIntent.Builder();
                                        builder.setToolbarColor(plobalFunctions.getThemeColor());
                                        builder.setShowTitle(true);
                                        builder.setCloseButtonIcon(BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow));
                                        builder.addDefaultShareMenuItem();
                                        androidx.browser.customtabs.CustomTabsIntent customTabsIntent = builder.build();
                                        customTabsIntent.launchUrl(getActivity(), uri);
                                        fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                    }
                                }
                            } catch (Exception e) {
                                new ErrorReportTask(getActivity(), e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
                            }
                        }

                    }
                } catch (Exception e) {
                    new ErrorReportTask(fragmentActivity, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
                }
                return false;
            }
        });
    }

    /**
     * Load more categories
     */
    private void onScrolled(int i, int i1) {
        try {
            // No paging while the banner is pending, because refreshing then would change data the
            // banner snapshot represents.
            if (appDataHandler.hasMoreCategories()) {
                if (!appDataHandler.isNewUpdatesAvailable()) {
                    if (mCategories == null) {
                        return;
                    }
                    // Loads the next page when the last visible row is within 3 of the end.
                    // Example: first visible 10 and 8 visible gives 21, so at 21 or fewer items a
                    // request is made. Header and footer rows are counted in these positions but
                    // not in mCategories.
                    if ((i + i1) + 3 >= mCategories.size() - 0) {
                        //check if any more pages are available
                        callCategoriesAPI();
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(fragmentActivity, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }
    }

    /**
     * first check for connectivity,
     * then request the categories, afterwards the custom collections
     * and then the smart collections page by page
     */
    private void callCategoriesAPI() {


        CrashReporter.logMessage(TAG + "callCategoriesAPI");

        boolean callRequest = false;
        // Captured before any request, so the full-screen loader appears only when nothing is
        // already shown, and the footer loader is used otherwise.
        int categoryListSize = mCategories.size();
        if (!appDataHandler.isRequestPending() && !appDataHandler.isNewUpdatesAvailable()) {
            if (checkNetworkStatus.isConnected()) {
                //show the main loading only when first API is called
                if (!AppDataHandler.categoryRequestDone) {

                    // Set before sending; every response handler clears it, and until then the
                    // scroll callbacks cannot start a duplicate request.
                    appDataHandler.setRequestPending(true); //pending request

                    Logger.log(TAG, "Called category request");

                    // Request ids here must match the cases in CategoryMessageHandler: 4 for
                    // categories, 39 for custom, 40 for smart collections.
                    sendRequest(4, null);

                    callRequest = true;
                } else {
                    if (!AppDataHandler.noMoreCollections) { //if more collections may be available
                        //check if any more collections are available
                        if (!appDataHandler.isCustomCollectionsComplete()) {
                            if (categoryListSize > 0) {
                                pb_footer.setVisibility(View.VISIBLE);
                            }
                            appDataHandler.setRequestPending(true); //pending request

                            Logger.log(TAG, "Called custom collection request Page no : " + (AppDataHandler.customPageNo + 1));

                            sendRequest(39, null);

                            callRequest = true;
                        } else
                            //check if any more collections are available
                            if (!appDataHandler.isSmartCollectionsComplete()) {
                                if (categoryListSize > 0) {
                                    pb_footer.setVisibility(View.VISIBLE);
                                }
                                appDataHandler.setRequestPending(true); //pending request

                                Logger.log(TAG, "Called smart collection request Page no : " + (AppDataHandler.smartPageNo + 1));

                                sendRequest(40, null);

                                callRequest = true;
                            }
                    }
                }
            } else {
                //it is called for the first time
                if (categoryListSize == 0) {
                    showErrorIfNoCategories(getString(R.string.check_internet));
                }
                myToast(getResources().getString(R.string.check_internet));
            }

            if (callRequest) {
                if (categoryListSize == 0) {
                    pb_main.setVisibility(View.VISIBLE);
                    rv_categories.setVisibility(View.INVISIBLE);
                    ev_categories.setVisibility(View.INVISIBLE);
                }
                view_error.setVisibility(View.GONE);
            }
        }
    }


    /**
     * track Screen
     */
    private void trackScreen(String featureName) {
        try {
            JSONObject analytics_json = new JSONObject();
            analytics_json.put(getString(R.string.tag_analytics_feature_name), featureName);
            analytics_json.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> macros = new HashMap<String, Object>();
            macros.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));

            plobalFunctions.sendScreenAnalytics(macros, analytics_json);
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, AppConfig.appSettings.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * send CleverTap CategoryAnalytics
     */
    private void sendCleverTapCategoryAnalytics(CategoryModel mCategory, CategoryModel mSubCategory){
        try {
            HashMap<String, Object> prodViewedAction = new HashMap<String, Object>();
            prodViewedAction.put(getString(R.string.tag_analytics_macro_category_id), mCategory.getCategory_id());
            prodViewedAction.put(getString(R.string.tag_analytics_macro_category_name), mCategory.getCategory_name());
            if (mSubCategory != null) {
                prodViewedAction.put(getString(R.string.tag_analytics_macro_sub_category_id), mSubCategory.getCategory_id());
                prodViewedAction.put(getString(R.string.tag_analytics_macro_sub_category_name), mSubCategory.getCategory_name());
            }
            JSONObject analytics_json = new JSONObject();
            String featureName = getString(R.string.tag_analytics_category);
            analytics_json.put(getString(R.string.tag_analytics_feature_name), featureName);
            if (mSubCategory != null) {
                analytics_json.put(getString(R.string.tag_analytics_action), getString(R.string.action_subcategory_click));
            } else {
                analytics_json.put(getString(R.string.tag_analytics_action), getString(R.string.action_category_click));
            }
            plobalFunctions.sendEventAnalytics(prodViewedAction, analytics_json);
            if (FacebookSdk.isInitialized()) {
                final Bundle parameters = new Bundle();
                parameters.putString("fb_content_type", getString(R.string.category)); //TYPE
                parameters.putString("fb_content_id", mCategory.getCategory_id());
                parameters.putString("Title", mCategory.getCategory_name());
                if (!TextUtils.isEmpty(mCategory.getHandle())) {
                    parameters.putString("Handle", mCategory.getHandle());
                }
                plobalFunctions.logFacebookEvent("fb_mobile_content_view", -1.0, parameters);
            }
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Local private class for message handling for this fragment.
     */
    private class CategoryMessageHandler extends Handler {
        @Override
        public void handleMessage(Message message) {
            switch (message.what) {
                case 39:
                    _handleCustomCollectionResponce(message);
                    break;
                case 40:
                    _handleSmartCollectionResponce(message);
                    break;
                case 4:
                    _handleCategoryRequest(message);
                    break;

                case 19:
                    _handleCategoryTopBannerRequest(message);
                    break;

            }
        }
    }


    /**
     * prepareTopBanner
     */
    private void prepareTopBanner() {

        ImageInfo bannerInfo = mBanner.getImageInfo();
        if (bannerInfo != null) {

            iv_header.setVisibility(View.VISIBLE);
            view_header.setVisibility(View.VISIBLE);
            iv_header.setOnClickListener(new android.view.View.OnClickListener() {
                @Override
                public void onClick(android.view.View v) {
                    try {
                        // Every branch calls methods on banner fields that may be null; such an
                        // exception is reported by the outer catch.
                        if (mBanner.getType_of_banner().equalsIgnoreCase(getString(R.string.category))) {
                            CategoryModel category = mBanner.getCategoryModel();
                            Intent i = new Intent(v.getContext(), ProductActivity.class);
                            i.putExtra("ID", mBanner.getBanner_id());
                            i.putExtra(getString(R.string.title), mBanner.getBanner_name());
                            if (category != null) {
                                i.putExtra(getString(R.string.categorymodel), (Parcelable) category);
                            }
                            startActivity(i);

                        } else if (mBanner.getType_of_banner().equalsIgnoreCase(getString(R.string.product))) {
                            try {
                                Intent intent = new Intent(fragmentActivity, ProductDetailsActivity.class);
                                intent.putExtra("TAG", (Parcelable) utility.bannerToProduct(mBanner));
                                intent.putExtra("ID", 0);
                                startActivity(intent);
                            } catch (Exception e1) {
                                new ErrorReportTask(fragmentActivity, e1, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
                            }
                        } else if (mBanner.getType_of_banner().equalsIgnoreCase(getString(R.string.webview))) {
                            try {
                                if (!TextUtils.isEmpty(mBanner.getBanner_url())) {
                                    JSONObject feature_details = new JSONObject();
                                    feature_details.put("feature_name", mBanner.getBanner_name());
                                    // The container id "4" and feature details form the contract
                                    // MainActivityContainer reads to open the webview.
                                    feature_details.put("container_id", "4");
                                    JSONObject app_details = utility.buildAppInfo(fragmentActivity);
                                    feature_details.put("app_details", app_details);

                                    JSONObject ele_json = new JSONObject();
                                    ele_json.put("webview_url", mBanner.getBanner_url());
                                    feature_details.put("elements_json", ele_json);


                                    Intent j = new Intent(fragmentActivity, MainActivityContainer.class);
                                    j.putExtra("feature_details", feature_details.toString());
                                    startActivity(j);
                                }
                            } catch (Exception e) {
                                new ErrorReportTask(getActivity(), e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
                            }
                        }
                    } catch (Exception e) {
                        new ErrorReportTask(getActivity(), e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();

                    }
                }
            });
            String url = bannerInfo.getSrc();
            ImageLoaderProvider.with(getActivity()).load(url).into(iv_header, new com.squareup.picasso.Callback() {
                @Override
                public void onSuccess() {
                    iv_header.setVisibility(View.VISIBLE);
                }

                @Override
                public void onError() {
                    //if not able to load the image
                    hideTopBar();
                }
            });
        } else {
            hideTopBar(); //banner data is not available
        }
    }

    /**
     * hide top bar
     */
    private void hideTopBar() {
        view_header.setVisibility(View.GONE);
        iv_header.setVisibility(View.GONE);
    }

    /**
     * Show error if not able to load the data from server and if no data on screen
     */
    private void showErrorIfNoCategories(String errorMsg) {
        CrashReporter.logMessage(TAG + "showErrorIfNoCategories");
        // View updates are skipped once detached, because the getString calls that build messages
        // would already need a context.
        if (isAdded()) {
            pb_footer.setVisibility(View.GONE);
            tv_error.setText(errorMsg);
            view_error.setVisibility(View.VISIBLE);
            ev_categories.setVisibility(View.GONE);
            rv_categories.setVisibility(View.GONE);
            pb_main.setVisibility(View.GONE);
        }
    }

    /**
     * Compares the freshly received categories with the JSON cached under "category_json" and with
     * the stored display type. Depending on the result it may refill mCategories, rewrite both
     * preferences, raise the new-updates banner, or return early without repopulating the list.
     * Only the four known type strings are handled; any other type falls through to
     * populateCategories, which ignores it.
     */
    private void checkWhatIsChanged(String category_type) {
        ArrayList<CategoryModel> categoriesFromModel = appDataHandler.getReceivedCategories();
        // Change detection is a plain string comparison of Gson output, so the same categories in
        // a different order, or with any field changed, count as changed.
        String categoriesJsonFromModel = gson.toJson(categoriesFromModel);
        String storedJson = getStringFromPref("category_json", "");

        // Read before any storeChangedValue call below, so this holds the previous type; the
        // broadcast receiver relies on that value afterwards.
        old_category_type = getStringFromPref(getString(R.string.current_category_displayed_from), "");
        //now load based on the category type
        switch (category_type) {
            case "category_smart_categories":
                Logger.log(TAG, "Page cPageNo : " + AppDataHandler.customPageNo);
                Logger.log(TAG, "Page sPageNo : " + AppDataHandler.smartPageNo);
                //based on the category new_type and old_type of categories changed we handle the json change
                if (checkIfCategoryTypeChanged(old_category_type, category_type)) {
                    //If there are no collections, then clear the old data.
                    if (categoriesFromModel.size() == 0) {
                        // An empty type is what the banner click handler treats as "no categories
                        // on the server", which makes it show the no-category error.
                        storeChangedValue(""); //so that old categories can be cleared
                        storeSharedPreferenceString("category_json", ""); //clear the prev stored value
                    } else {
                        storeChangedValue(category_type); //so that new categories can be loaded

                        storeSharedPreferenceString("category_json", categoriesJsonFromModel); //store the new json as old one
                    }
                    return;

                } //else both json and category new_type would be same
                else {
                    // On the first collection page the received list replaces the cached one.
                    // Later pages append to it in the branch below.
                    if (AppDataHandler.firstCollectionPage) {
                        if (TextUtils.isEmpty(storedJson)) {
                            //no json is stored
                            mCategories.clear(); //clear existing data
                            mCategories.addAll(categoriesFromModel);
                            // Without storing the type, the stored-type check would keep finding
                            // it empty and this branch would run again on every broadcast.
                            storeChangedValue(category_type); //it is important to store this value, otherwise this block will be executed every time.

                            storeSharedPreferenceString("category_json", categoriesJsonFromModel); //store the new json as old one

                        } else if (storedJson.equals(categoriesJsonFromModel)) {
                            Logger.log(TAG, "Json is same");
                            mCategories.clear(); //clear the existing model and add the new model
                            mCategories.addAll(categoriesFromModel);
                        } else {
                            Logger.log(TAG, "Json Changed");
                            //no need to clear data
                            tv_new_updates_available.setVisibility(View.VISIBLE);
                            appDataHandler.setNewUpdatesAvailable(true); //indicate new updates available

                        }
                    } else {

                        //check if any collections are available
                        if (appDataHandler.getCollections().size() == 0 && AppDataHandler.collectionsFetched) {
                            if (TextUtils.isEmpty(storedJson)) {
                                //no json is stored
                                if (categoriesFromModel.size() > 0) {
                                    mCategories.clear(); //clear existing data
                                    mCategories.addAll(categoriesFromModel);
                                    storeChangedValue(category_type); //it is important to store this value, otherwise this block will be executed every time.

                                    storeSharedPreferenceString("category_json", categoriesJsonFromModel); //store the new json as old one
                                }
                            } else if (storedJson.equals(categoriesJsonFromModel)) {
                                Logger.log(TAG, "Json is same");
                                mCategories.clear(); //clear the existing model and add the new model
                                mCategories.addAll(categoriesFromModel);
                            } else {
                                if (categoriesFromModel.size() > 0) {

                                    Logger.log(TAG, "Json Changed");
                                    //no need to clear data
                                    tv_new_updates_available.setVisibility(View.VISIBLE);
                                    appDataHandler.setNewUpdatesAvailable(true); //indicate new updates available

                                    storeChangedValue(category_type); //it is important to store this value, otherwise this block will be executed every time.
                                    storeSharedPreferenceString("category_json", categoriesJsonFromModel); //store the new json as old one
                                    return;

                                } else {

                                    Logger.log(TAG, "Json Changed");
                                    //no need to clear data
                                    tv_new_updates_available.setVisibility(View.VISIBLE);
                                    appDataHandler.setNewUpdatesAvailable(true); //indicate new updates available

                                    storeChangedValue(""); //it is important to store this value, otherwise this block will be executed every time.
                                    storeSharedPreferenceString("category_json", ""); //clear the stored json
                                }
                            }
                        } else {
                            //no need to clear data
                            mCategories.addAll(categoriesFromModel);
                        }
                    }

                    // This check is always true inside the smart-categories case. The error is
                    // shown only when paging is finished and neither this list nor the shared
                    // model holds anything.
                    if (category_type.equals("category_smart_categories"))
                        if (mCategories.size() == 0 && AppDataHandler.smartCollectionsDone) {
                            if (appDataHandler.getCategories().size() == 0) {
                                showErrorIfNoCategories(getString(R.string.no_category_store)); //if no collections are available set error message
                                return;
                            }
                        }
                }

                break;
            case "category_custom_categories":
                Logger.log(TAG, "Page cPageNo : " + AppDataHandler.customPageNo);
                Logger.log(TAG, "Page sPageNo : " + AppDataHandler.smartPageNo);
                //based on the category new_type and old_type of categories changed we handle the json change
                if (checkIfCategoryTypeChanged(old_category_type, category_type)) {
                    //If there are no collections, then clear the old data.
                    if (categoriesFromModel.size() == 0) {
                        storeChangedValue(""); //so that old categories can be cleared
                        storeSharedPreferenceString("category_json", ""); //clear the prev stored value
                    } else {
                        storeChangedValue(category_type); //so that new categories can be loaded

                        storeSharedPreferenceString("category_json", categoriesJsonFromModel); //store the new json as old one
                    }
                    return;

                } else { //else both json and category new_type would be same

                    if (AppDataHandler.firstCollectionPage) {
                        if (TextUtils.isEmpty(storedJson)) {
                            //no json is stored
                            mCategories.clear(); //clear existing data
                            mCategories.addAll(categoriesFromModel);
                            storeChangedValue(category_type); //it is important to store this value, otherwise this block will be executed every time.

                            storeSharedPreferenceString("category_json", categoriesJsonFromModel); //store the new json as old one

                        } else if (storedJson.equals(categoriesJsonFromModel)) {
                            Logger.log(TAG, "Json is same");
                            mCategories.clear(); //clear the existing model and add the new model
                            mCategories.addAll(categoriesFromModel);

                        } else {
                            Logger.log(TAG, "Json Changed");
                            tv_new_updates_available.setVisibility(View.VISIBLE);
                            appDataHandler.setNewUpdatesAvailable(true); //indicate new updates available

                        }
                    } else {
                        //check if any collections are available
                        if (appDataHandler.getCollections().size() == 0 && AppDataHandler.collectionsFetched) {
                            if (TextUtils.isEmpty(storedJson)) {
                                //no json is stored
                                if (categoriesFromModel.size() > 0) {
                                    mCategories.clear(); //clear existing data
                                    mCategories.addAll(categoriesFromModel);
                                    storeChangedValue(category_type); //it is important to store this value, otherwise this block will be executed every time.

                                    storeSharedPreferenceString("category_json", categoriesJsonFromModel); //store the new json as old one
                                }
                            } else if (storedJson.equals(categoriesJsonFromModel)) {
                                Logger.log(TAG, "Json is same");
                                mCategories.clear(); //clear the existing model and add the new model
                                mCategories.addAll(categoriesFromModel);
                            } else {
                                if (categoriesFromModel.size() > 0) {
                                    Logger.log(TAG, "Json Changed");
                                    //no need to clear data
                                    tv_new_updates_available.setVisibility(View.VISIBLE);
                                    appDataHandler.setNewUpdatesAvailable(true); //indicate new updates available

                                    storeChangedValue(category_type); //it is important to store this value, otherwise this block will be executed every time.

                                    storeSharedPreferenceString("category_json", categoriesJsonFromModel); //store the new json as old one
                                    return;
                                } else {
                                    Logger.log(TAG, "Json Changed");
                                    //no need to clear data
                                    tv_new_updates_available.setVisibility(View.VISIBLE);
                                    appDataHandler.setNewUpdatesAvailable(true); //indicate new updates available

                                    storeChangedValue(""); //it is important to store this value, otherwise this block will be executed every time.

                                    storeSharedPreferenceString("category_json", ""); //clear the stored json
                                }

                            }
                        } else {
                            //no need to clear data
                            mCategories.addAll(categoriesFromModel);
                        }
                    }

                }
                break;
            case "category_mobile_categories":
            case "category_main_menu":
                // Mobile and main-menu categories come as one response, with no paging state
                // involved.
                if (TextUtils.isEmpty(storedJson)) {
                    //no json is stored
                    if (categoriesFromModel.size() == 0) {
                        //need to call the API if categories storage is not available
                        callCategoriesAPI();
                        return;
                    }
                    mCategories.addAll(categoriesFromModel);
                    storeChangedValue(category_type); //it is important to store this value, otherwise this block will be executed every time.

                    storeSharedPreferenceString("category_json", categoriesJsonFromModel); //store the new json as old one

                } else if (storedJson.equals(categoriesJsonFromModel)) {
                    //clear the existing model and add the new model
                    //no need to call notify data set changed
                    mCategories.clear();
                    mCategories.addAll(categoriesFromModel);
                } else {
                    //if categories list is zero (means there are no categories available, on server side)
                    //as we are clearing the stored value for server (stored_json is empty)
                    //we need to clear the model as well, and remove the new category button
                    if (categoriesFromModel.size() == 0) {
                        // Reassigning category_type to the old stored type makes the
                        // populateCategories call below redraw the list in its current layout, not
                        // the new one.
                        category_type = getStringFromPref(getString(R.string.current_category_displayed_from), "");

                        //no need to clear data
                        storeChangedValue(""); //it is important to store this value, otherwise this block will be executed every time.
                        storeSharedPreferenceString("category_json", ""); //clear the stored json
                        tv_new_updates_available.setVisibility(View.VISIBLE);
                        appDataHandler.setNewUpdatesAvailable(true); //indicate new updates available
                        break;
                    }
                    storeChangedValue(category_type); //it is important to store this value, otherwise this block will be executed every time.

                    storeSharedPreferenceString("category_json", categoriesJsonFromModel); //store the new json as old one

                    //no need to clear data
                    tv_new_updates_available.setVisibility(View.VISIBLE);
                    appDataHandler.setNewUpdatesAvailable(true); //indicate new updates available

                    return;
                }
                break;
        }

        // Reached only on paths that did not return early; on those paths the banner is up, or the
        // data was already stored.
        populateCategories(category_type);
    }

    /**
     * check if the category type has changed or not
     */
    public boolean checkIfCategoryTypeChanged(String old_type, String new_type) {
        boolean changed = false;
        if (!TextUtils.isEmpty(old_type)) { //if old type is not empty
            if (!old_type.equals(new_type)) {
                changed = true;

                //if new type is smart category, the change counts only when
                //the collections list is empty and the collections were fetched
                if (new_type.equals(getString(R.string.category_smart_categories))) {
                    // A switch to smart categories counts only once collections are fetched and
                    // the collections list is empty, so a type change in the middle of paging does
                    // not show the banner.
                    if (appDataHandler.getCollections().size() != 0 || !AppDataHandler.collectionsFetched) {
                        changed = false; //no need to display new updates button

                    }
                }
            }
        }
        if (changed) {
            tv_new_updates_available.setVisibility(View.VISIBLE); //show the new updates available button
            Logger.log(TAG, "New updates availalbe");
            appDataHandler.setNewUpdatesAvailable(true); //indicate new updates available
        }
        return changed;
    }

    private void storeChangedValue(String categoryType) {
        storeSharedPreferenceString(getString(R.string.current_category_displayed_from), categoryType);
    }

    public class CategoryBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            CrashReporter.logMessage(TAG + "MyBroadcastReceiver-onReceive");
            String type = intent.getStringExtra("type");
            Logger.log(TAG, "Broadcasted " + type);
            // The broadcast's "type" extra is passed straight into a string switch; a null extra
            // would make that switch throw a NullPointerException inside onReceive, since this
            // call is not wrapped in a try block.
            checkWhatIsChanged(type);

            //while new updates are pending, keep the currently displayed
            //categories and their type in the data handler
            if (appDataHandler.isNewUpdatesAvailable()) {
                // old_category_type here holds the type that was in the preference before
                // checkWhatIsChanged stored the new one, so the snapshot keeps the type that
                // matches the list still on screen.
                appDataHandler.setUpdatedCategoryType(old_category_type);
                appDataHandler.getUpdatedCategories().clear();
                // A copy of the current list is kept, because mCategories itself is cleared and
                // refilled by displayCachedResponse.
                appDataHandler.getUpdatedCategories().addAll(mCategories);
            }
        }
    }


}
