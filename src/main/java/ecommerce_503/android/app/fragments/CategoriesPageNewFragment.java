/*
 * Shows a store's category list in a RecyclerView, first asking GetConfigHandler for the category
 * configuration and, when that configuration carries a URL, fetching the category tree through
 * ConfigLoader. onCreateView reads the fragment arguments (a preloaded list with its UI config,
 * feature id, layout id, subcategory flag and path), builds the views and calls getConfig. The
 * config result either fills the list directly or hands off to getCategoryFromApi, which may walk
 * a path of numeric indexes into the returned JSON array. Both routes end in
 * populateRecyclerViewList, which picks a linear or two-column grid layout, or in
 * showErrorIfNoCategories. A local "init_update_broadcast" re-runs getConfig; its receiver is
 * registered in onCreateView and unregistered in onDestroy.
 */
package ecommerce_503.android.app.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ecommerce.privaza.shopify.common.DynamicLayoutUtility;
import ecommerce.privaza.shopify.common.GetConfigHandler;
import ecommerce.privaza.shopify.search.ConfigLoader;

import ecommerce_503.android.app.MainMenuTypeThree;
import ecommerce_503.android.app.R;
import ecommerce_503.android.app.activities.BaseActivity;
import ecommerce_503.android.app.adapters.CategoryListAdapter2;
import ecommerce_503.android.app.checkout.CrashReporter;
import ecommerce_503.android.app.checkout.DataCallback;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.CategoryConfigModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppConfig2;
import privaza.android.baselib.prefs.AppDataHandler;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.Logger;

/**
 * Fragment whose list, UI config, layout id and getFromApi flag are shared by the view setup, the
 * retry button, the broadcast receiver and the Rx callbacks, all of which touch them on the main
 * thread.
 */
public class CategoriesPageNewFragment extends PlobalBaseFragment {

    /**
     * Reply target handed to the host activity by sendRequest; it wraps a ReceiverHandler created
     * in onCreateView.
     */
    private Messenger mReceiver;
    /**
     * Items bound to the adapter and read by position in the grid span lookup. It starts empty and
     * is replaced, not appended to, by the arguments, the config result or the API result.
     */
    private ArrayList<LayoutModel> categoryConfigurationModelArrayList;
    private RecyclerView rv_categories;

    private View view_error;
    private DotProgressBar pb_main;
    private CategoryListAdapter2 mRecyclerListAdapter = null;
    private DotProgressBar pb_footer;
    private TextView tv_error;
    private DataCallback fragmentCommunication;
    private String layout_id;
    /**
     * Passed to every adapter built here; it becomes false when the isSubcategory argument is
     * true, and nothing sets it back.
     */
    private boolean isMainCategory = true;
    private CategoryConfigModel uiConfigModel;
    private String app_feature_id;
    /**
     * Becomes true once a config result carries object4. From then on the object2 route in
     * getConfig is skipped, including on later broadcasts, and the retry button may refetch.
     */
    private boolean getFromApi;
    private boolean isSubcategory;
    /**
     * Slash-separated string whose numeric segments are read as indexes into the top-level JSON
     * array returned by getCategoryFromApi.
     */
    private String path;
    private AppDataHandler appDataHandler;
    private static final String TAG = "CtgPg-";
    private BannerModel mBanner;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        CrashReporter.logMessage(TAG + "onCreateView");

        categoryConfigurationModelArrayList = new ArrayList<>();
        // The cast requires the hosting activity to implement DataCallback; if it does not, this
        // line throws a ClassCastException before any view is built.
        fragmentCommunication = (DataCallback) fragmentActivity;
        Bundle bundle = getArguments();
        if (bundle != null) {
            // The list and the UI config are read only when the list key is present. Without it
            // the list stays empty and uiConfigModel stays null until a config result arrives.
            if (bundle.containsKey(getString(R.string.list))) {
                categoryConfigurationModelArrayList = bundle.getParcelableArrayList(getString(R.string.list));
                uiConfigModel = bundle.getParcelable(getString(R.string.config));
            }
        }

        if (bundle != null && bundle.containsKey("app_feature_id")) {
            app_feature_id = bundle.getString("app_feature_id");
        }


        if (bundle != null && bundle.containsKey("layout_id")) {
            layout_id = bundle.getString("layout_id");
        }

        if (bundle != null && bundle.containsKey("isSubcategory")) {
            isSubcategory = bundle.getBoolean("isSubcategory");
        }

        if (bundle != null && bundle.containsKey("path")) {
            path = bundle.getString("path");
        }
        // Only this flag can turn isMainCategory off, so a subcategory page always builds adapters
        // in non-main mode.
        if (isSubcategory)
            isMainCategory = false;

        appDataHandler = AppDataHandler.getInstance(fragmentActivity);
        mReceiver = new Messenger(new ReceiverHandler());
        // Inflating with a null parent means the root's layout params are not resolved against the
        // container.
        View rootView = inflater.inflate(R.layout.categories_page_34, null);
        rv_categories = rootView.findViewById(R.id.recyclerview_itemCategories);
        pb_main = (DotProgressBar) rootView.findViewById(R.id.category_progressBar);
        view_error = rootView.findViewById(R.id.error_CategoriesPage);
        tv_error = rootView.findViewById(R.id.error_screen_description);

        // Only the progress bar of this footer is kept; the code below hides it whenever the list
        // or the error screen is shown.
        View footerView = inflater.inflate(R.layout.load_more_footer, null);
        pb_footer = (DotProgressBar) footerView.findViewById(R.id.load_more_progressBar);

        Button btn_retry = (Button) rootView.findViewById(R.id.error_screen_retry_btn);

        btn_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CrashReporter.logMessage(TAG + "btn_retry_error");


                // With no items loaded, a reload of the shared data handler is asked for, but only
                // when its static loaded, ready and online flags are all true.
                if (categoryConfigurationModelArrayList.size() == 0) {
                    if (AppDataHandler.isLoaded && AppDataHandler.isReady && AppDataHandler.isOnline) {
                        appDataHandler.reload();
                    }

                }
                // A direct refetch needs an earlier config result to have set getFromApi, a
                // connection and an empty list. The arguments are read again so the payload
                // matches the one built in onCreateView, and the main progress bar shows until a
                // callback hides it.
                if (getFromApi && checkNetworkStatus.isConnected() && (categoryConfigurationModelArrayList == null || categoryConfigurationModelArrayList.size() == 0)) {
                    JSONObject data = new JSONObject();

                    try {
                        data.put("TAG", getString(R.string.category_tab));
                        Bundle args = getArguments();
                        if (args != null) {
                            app_feature_id = args.containsKey("app_feature_id") ? args.getString("app_feature_id") : null;
                            data.put("app_feature_id", app_feature_id);
                        }
                        data.put("send_list", true);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }


                    pb_main.setVisibility(View.VISIBLE);
                    getConfig(data);
                }

                // The click animation runs whether or not a reload or refetch was started.
                view.startAnimation(buttonClick);

            }


        });

        // The first request payload holds the category tab tag, the feature id taken from the
        // arguments, and send_list set to true. A JSONException is only printed, and the request
        // is sent with whatever keys were added.
        JSONObject data = new JSONObject();
        try {
            data.put("TAG", getString(R.string.category_tab));
            Bundle args = getArguments();
            if (args != null) {
                app_feature_id = args.containsKey("app_feature_id") ? args.getString("app_feature_id") : null;
                data.put("app_feature_id", app_feature_id);
            }
            data.put("send_list", true);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getConfig(data);
        // Registered after the first getConfig call, so each later "init_update_broadcast"
        // triggers one more config fetch for as long as the fragment lives.
        LocalBroadcastManager.getInstance(fragmentActivity).registerReceiver(mInitUpdateReceiver, new IntentFilter("init_update_broadcast"));
        plobalFunctions.logScreen(getString(R.string.tag_analytics_category), getContext());

        return rootView;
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
        // Clears a static flag on the menu activity each time this page resumes.
        if (MainMenuTypeThree.menuPositionSet) {
            MainMenuTypeThree.menuPositionSet = false;
        }
    }

    /**
     * Public hook through which other code asks for the screen-view analytics event; this fragment
     * does not call it itself.
     */
    public void callBackResume() {
        trackScreen();
    }


    /**
     * Forwards a request code and bundle to the host BaseActivity with mReceiver as the reply
     * messenger; when the fragment is detached, nothing is sent.
     */
    public void sendRequest(int what, Bundle bdl) {
        if (getActivity() != null) {
            ((BaseActivity) getActivity()).sendMessage(what, bdl, mReceiver);
        }

    }

    /**
     * Sends a screen-view event named after the category analytics tag, with the platform macro.
     * Any exception, including one from a detached getString, is reported through ErrorReportTask
     * instead of being thrown.
     */
    private void trackScreen() {
        try {
            String screen_name = getString(R.string.tag_analytics_category);
            JSONObject properties = new JSONObject();
            properties.put(getString(R.string.tag_analytics_feature_name), screen_name);
            properties.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> macros = new HashMap<>();
            macros.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            plobalFunctions.sendEvent(macros, properties);
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }

    }

    /**
     * Hides the error view and both progress bars, then builds a new adapter on each call. Layout
     * ids matching category_3 or category_4 (case-insensitive) get a linear list; otherwise the
     * theme layout type "list" gets a linear list, and anything else a two-column grid. A null or
     * empty list shows the no-categories message. The layout_id parameter shadows the field.
     */
    private void populateRecyclerViewList(boolean isMainCategory, String layout_id) {

        CrashReporter.logMessage(TAG + "populateRecyclerViewList");
        view_error.setVisibility(View.GONE);
        pb_footer.setVisibility(View.GONE);
        pb_main.setVisibility(View.GONE);

        if (categoryConfigurationModelArrayList != null && categoryConfigurationModelArrayList.size() > 0) {

            rv_categories.setVisibility(View.VISIBLE);
            if (!TextUtils.isEmpty(layout_id) && layout_id.equalsIgnoreCase(getString(R.string.layout_id_category_3))) {
                mRecyclerListAdapter = new CategoryListAdapter2(getActivity(), categoryConfigurationModelArrayList, isMainCategory, uiConfigModel, layout_id, app_feature_id);
                RecyclerView.LayoutManager layoutManager1 = new LinearLayoutManager(getActivity());
                rv_categories.setLayoutManager(layoutManager1);
                rv_categories.setItemAnimator(new DefaultItemAnimator());
                rv_categories.setAdapter(mRecyclerListAdapter);

            } else if (!TextUtils.isEmpty(layout_id) && layout_id.equalsIgnoreCase(getString(R.string.layout_id_category_4))) {
                mRecyclerListAdapter = new CategoryListAdapter2(getActivity(), categoryConfigurationModelArrayList, isMainCategory, uiConfigModel, layout_id, app_feature_id);
                RecyclerView.LayoutManager layoutManager1 = new LinearLayoutManager(getActivity());
                rv_categories.setLayoutManager(layoutManager1);
                rv_categories.setItemAnimator(new DefaultItemAnimator());
                rv_categories.setAdapter(mRecyclerListAdapter);


            } else if (uiConfigModel.getTheme_model().getLayout_type().equalsIgnoreCase("list")) {
                mRecyclerListAdapter = new CategoryListAdapter2(getActivity(), categoryConfigurationModelArrayList, isMainCategory, uiConfigModel, layout_id, app_feature_id);
                RecyclerView.LayoutManager layoutManager1 = new LinearLayoutManager(getActivity());
                rv_categories.setLayoutManager(layoutManager1);
                rv_categories.setItemAnimator(new DefaultItemAnimator());
                rv_categories.setAdapter(mRecyclerListAdapter);

            } else {
                mRecyclerListAdapter = new CategoryListAdapter2(getActivity(), categoryConfigurationModelArrayList, isMainCategory, uiConfigModel, layout_id, app_feature_id);
                // Each row has two spans. For items [banner, cat, cat, promo, cat] the lookup
                // returns 2,1,1,2,1, so the banner fills a row, two categories share the next, the
                // promo fills one, and the last category sits alone.
                GridLayoutManager gridLayoutManager = new GridLayoutManager(fragmentActivity, 2);

                try {
                    // banners and promos span the full row
                    gridLayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                        @Override
                        public int getSpanSize(int position) {
                            // The lookup reads the field, not a snapshot, so it follows whichever
                            // list the field holds when the grid lays out.
                            String type = categoryConfigurationModelArrayList.get(position).getType();
                            switch (type) {
                                case "banner":
                                case "promo":
                                    return 2;
                                default:
                                    return 1;
                            }
                        }
                    });
                } catch (Exception e) {
                    e.getMessage();
                }

                rv_categories.setLayoutManager(gridLayoutManager);
                rv_categories.setItemAnimator(new DefaultItemAnimator());
                rv_categories.setAdapter(mRecyclerListAdapter);
            }
        } else {
            showErrorIfNoCategories(getString(R.string.no_category_store));
        }

    }


    /**
     * Same event as the no-argument trackScreen, but the feature name is supplied by the caller.
     */
    private void trackScreen(final String feature_name) {
        try {
            JSONObject properties = new JSONObject();
            properties.put(getString(R.string.tag_analytics_feature_name), feature_name);
            properties.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> macros = new HashMap<>();
            macros.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            plobalFunctions.sendEvent(macros, properties);
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }

    }

    /**
     * Sends a click event. A null subCategory marks it as a category click and leaves out the
     * subcategory id and name macros; a non-null one marks it as a subcategory click. Any
     * exception, such as a null category, is reported through ErrorReportTask with the app id and
     * secret.
     */
    private void sendCleverTapCategoryAnalytics(CategoryModel category, CategoryModel subCategory) {
        try {
            HashMap<String, Object> macros = new HashMap<>();
            macros.put(getString(R.string.tag_analytics_macro_category_id), category.getCategory_id());
            macros.put(getString(R.string.tag_analytics_macro_category_name), category.getCategory_name());
            if (subCategory != null) {
                macros.put(getString(R.string.tag_analytics_macro_sub_category_id), subCategory.getCategory_id());
                macros.put(getString(R.string.tag_analytics_macro_sub_category_name), subCategory.getCategory_name());
            }

            JSONObject properties = new JSONObject();
            properties.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_category));
            if (subCategory != null) {
                properties.put(getString(R.string.tag_analytics_action), getString(R.string.action_subcategory_click));
            } else {
                properties.put(getString(R.string.tag_analytics_action), getString(R.string.action_category_click));
            }
            plobalFunctions.sendCleverTapEvent(macros, properties);
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }

    }

    /**
     * Guarded by isAdded because it is also reached from async callbacks that can arrive after the
     * fragment detaches, when its views and resources are no longer usable.
     */
    private void showErrorIfNoCategories(String msg) {
        CrashReporter.logMessage(TAG + "showErrorIfNoCategories");
        if (isAdded()) {
            pb_footer.setVisibility(View.GONE);
            tv_error.setText(msg);
            view_error.setVisibility(View.VISIBLE);
            rv_categories.setVisibility(View.GONE);
            pb_main.setVisibility(View.GONE);
        }
    }

    /**
     * Built with no Looper argument on the UI thread in onCreateView, so it runs on the main
     * thread's looper; it reads only the message code.
     */
    private class ReceiverHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            int responseCode = msg.what;
        }
    }

    /**
     * Returns true and sets needsRefresh when a non-empty previous id differs from the new one.
     * Moving to the smart-categories layout counts only when the stored category list is empty and
     * the static hasUpdates flag is set. For example, previous "grid" and new "list" gives true;
     * an empty previous id always gives false.
     */
    public boolean checkIfCategoryTypeChanged(String prev_layou_id, String new_layout_id) {

        boolean hasUpdates = false;
        if (!TextUtils.isEmpty(prev_layou_id) && !prev_layou_id.equals(new_layout_id)) {
            // categoryType was changed
            if (new_layout_id.equals(getString(R.string.category_smart_categories))) {
                // new smart categories layout
                // check if category table has data
                if (appDataHandler.getCategoryList().size() == 0 && AppDataHandler.hasUpdates) {
                    hasUpdates = true;
                }
            } else {
                // not smart categories
                hasUpdates = true;
            }
        }

        if (hasUpdates) {
            Logger.log(TAG, "New updates availalbe");
            appDataHandler.setNeedsRefresh(true);
        }

        return hasUpdates;
    }


    /**
     * Saves the layout id the page is now shown from, under the key held in the
     * current_category_displayed_from string resource.
     */
    private void storeChangedValue(String new_layout_id) {
        storeSharedPreferenceString(getString(R.string.current_category_displayed_from), new_layout_id);
    }

    /**
     * Rebuilds the payload from the field rather than the arguments, and adds app_feature_id only
     * when it is non-empty, so a blank id is left out instead of being sent.
     */
    private BroadcastReceiver mInitUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            JSONObject data = new JSONObject();

            try {
                data.put("TAG", getString(R.string.category_tab));
                data.put("send_list", true);
                if (!TextUtils.isEmpty(app_feature_id))
                    data.put("app_feature_id", app_feature_id);
            } catch (Exception e) {
                e.getMessage();
            }


            getConfig(data);
        }
    };

    /**
     * Unregistering is wrapped in try so that a failure while tearing down only prints a stack
     * trace.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        try {
            CrashReporter.logMessage(TAG + "onDestroy");
            LocalBroadcastManager.getInstance(fragmentActivity).unregisterReceiver(mInitUpdateReceiver);

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }


    /**
     * The request runs on the io scheduler and its results come back on the main thread. An error
     * shows the no-categories message if the fragment is still added, and each emitted value is
     * handled by a.
     */
    private void getConfig(JSONObject data) {
        GetConfigHandler configHandler =
                new GetConfigHandler(fragmentActivity, getString(R.string.category_tab), data);

        configHandler.sendRequest().observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new io.reactivex.observers.DisposableObserver() {
                    @Override
                    public void onComplete() {
                        // not used
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (isAdded()) {
                            showErrorIfNoCategories(getString(R.string.no_category_store));
                        }
                    }

                    @Override
                    public void onNext(Object value) {
                        a((ConfigModel) value);
                    }


                    // Top-level pages take object3 as the layout id. A non-null object4 is a
                    // JSONObject that marks getFromApi; if its "url" is set, the API fetch starts
                    // and object1 becomes the UI config. Any exception here, including a cast
                    // failure, is reported, not thrown.
                    public void a(ConfigModel value) {

                        try {
                            if (isAdded()) {
                                if (!isSubcategory) {
                                    if (value.object3 != null) {
                                        layout_id = (String) value.object3;
                                    }

                                    if (value.object4 != null) {
                                        JSONObject response = (JSONObject) value.object4;
                                        getFromApi = true;
                                        if (!response.isNull("url")) {

                                            getCategoryFromApi(response.getString("url"), layout_id);
                                            // Setting the config after the fetch starts still
                                            // works: the fetch result is posted to the main thread
                                            // and can only run after this callback returns, so
                                            // uiConfigModel is set before populateRecyclerViewList
                                            // needs it.
                                            if (value.object1 != null) {
                                                uiConfigModel = (CategoryConfigModel) value.object1;

                                            }


                                        } else {
                                            showErrorIfNoCategories(getString(R.string.no_category_store));
                                        }
                                    }
                                }

                                // Without an API URL, the config result is used directly: object2
                                // becomes the list and object1 the UI config for top-level pages,
                                // while subcategory pages keep the list from their arguments.
                                if (!getFromApi) {
                                    if (!isSubcategory) {
                                        if (value.object2 != null) {
                                            categoryConfigurationModelArrayList = (ArrayList) value.object2;

                                        }

                                        if (value.object1 != null) {
                                            uiConfigModel = (CategoryConfigModel) value.object1;

                                        }
                                    }

                                    populateRecyclerViewList(isMainCategory, layout_id);

                                }


                            }


                        } catch (Exception e) {
                            new ErrorReportTask(fragmentActivity, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
                        }


                    }
                });

    }


    /**
     * A missing connection shows the no-internet message, and an empty URL shows the no-categories
     * message. Both are guarded by isAdded, since this can run from an async callback.
     */
    private void getCategoryFromApi(String url, final String layout_id) {
        if (checkNetworkStatus.isConnected()) {
            if (!TextUtils.isEmpty(url)) {
                new ConfigLoader(fragmentActivity, url).fetchConfig()

                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                        .subscribeWith(new Observer() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onError(Throwable e) {
                                if (isAdded()) {
                                    showErrorIfNoCategories(getString(R.string.no_category_store));
                                }

                            }

                            @Override
                            public void onComplete() {
                                // not used
                            }

                            @Override
                            public void onNext(Object value) {
                                a((ConfigModel) value);
                            }


                            // object2 is taken as the JSON array of top-level sections; a null
                            // object2 or a detached fragment leaves the page unchanged.
                            public void a(ConfigModel value) {

                                if (isAdded()) {

                                    if (value.object2 != null) {
                                        JSONArray response = (JSONArray) value.object2;

                                        DynamicLayoutUtility dynamicLayoutUtility = DynamicLayoutUtility.getInstance();

                                        if (!isSubcategory) {
                                            // For path "/2/0", split gives ["", "2", "0"], and
                                            // segment "2" picks section 2. Its items replace the
                                            // list when there are any, its title goes to the host
                                            // through sendData, and the method returns, so only
                                            // the first usable numeric segment is read.
                                            if (!TextUtils.isEmpty(path)) {
                                                // get main category or sub category if path is not empty
                                                String[] nodes = path.split("/");
                                                for (int i = 1; i < nodes.length; i++) {
                                                    // start from 1 as item at 0 will be empty string
                                                    if (nodes[i].matches("[0-9]+")) {
                                                        try {
                                                            // A digit string too long for an int throws
                                                            // NumberFormatException, which the empty catch
                                                            // absorbs before the loop moves on to the next
                                                            // segment.
                                                            int index = Integer.parseInt(nodes[i]);
                                                            // An index at or past the array length ends the
                                                            // walk; the list is not replaced and no error is
                                                            // shown.
                                                            if (response != null && response.length() > 0 && index < response.length()) {
                                                                JSONArray items = response.getJSONObject(index).getJSONArray("items");
                                                                // When the chosen section has no items, the previous
                                                                // list is kept but is still repopulated with that
                                                                // section's title.
                                                                if (items.length() > 0) {
                                                                    categoryConfigurationModelArrayList = dynamicLayoutUtility.getCategoryElementsList(fragmentActivity, items, "-1");
                                                                }

                                                                fragmentCommunication.sendData("", response.getJSONObject(index).getString("title"));

                                                                // A case-insensitive match is replaced by the exact
                                                                // resource string; populateRecyclerViewList also
                                                                // compares ignoring case, so it takes the same
                                                                // branch either way.
                                                                if (!TextUtils.isEmpty(layout_id) && layout_id.equalsIgnoreCase(fragmentActivity.getString(R.string.layout_id_category_3))) {
                                                                    populateRecyclerViewList(isMainCategory, getString(R.string.layout_id_category_3));
                                                                } else {
                                                                    populateRecyclerViewList(isMainCategory, layout_id);
                                                                }
                                                                return;

                                                            } else
                                                                break;
                                                        } catch (Exception e) {
                                                        }
                                                    }


                                                }

                                            } else {
                                                // no path
                                                categoryConfigurationModelArrayList = dynamicLayoutUtility.getCategoryElementsList(fragmentActivity, response, "-1");
                                                if (!TextUtils.isEmpty(layout_id) && layout_id.equalsIgnoreCase(fragmentActivity.getString(R.string.layout_id_category_3))) {
                                                    populateRecyclerViewList(isMainCategory, getString(R.string.layout_id_category_3));
                                                } else {
                                                    populateRecyclerViewList(isMainCategory, layout_id);
                                                }
                                            }

                                        } else {
                                            // Subcategory pages ignore the path and turn the whole
                                            // array into the list.
                                            categoryConfigurationModelArrayList = dynamicLayoutUtility.getCategoryElementsList(fragmentActivity, response, "-1");

                                            if (!TextUtils.isEmpty(layout_id) && layout_id.equalsIgnoreCase(fragmentActivity.getString(R.string.layout_id_category_3))) {
                                                populateRecyclerViewList(isMainCategory, getString(R.string.layout_id_category_3));
                                            } else {
                                                populateRecyclerViewList(isMainCategory, layout_id);
                                            }
                                        }


                                    }
                                }


                            }
                        });

            } else {
                if (isAdded()) {
                    showErrorIfNoCategories(getString(R.string.no_category_store));
                }
            }

        } else {
            if (isAdded()) {
                showErrorIfNoCategories(getString(R.string.internet_unavailble));
            }
        }

    }
}
