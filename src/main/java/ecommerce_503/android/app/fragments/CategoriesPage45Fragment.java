/*
 * Shows a two-pane category browser: a narrow left list of top-level categories and a wider right
 * pane with the selected category's subcategories, shown as image tiles or three-column grids. On
 * creation the fragment builds a config request for getConfig. The response either supplies the
 * category list directly, or gives a URL that getCategoryFromApi fetches, converts and may narrow
 * using the "path" argument. Both routes end in populateRecyclerViewList, which binds the left
 * list and passes the remembered or first category to subCategoryLoad. The selection fields are
 * shared by the adapters and that populate step. A local broadcast reruns the config request for
 * as long as the fragment exists.
 */
package ecommerce_503.android.app.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ecommerce.privaza.shopify.common.DynamicLayoutUtility;
import ecommerce.privaza.shopify.common.GetConfigHandler;
import ecommerce.privaza.shopify.search.ConfigLoader;

import ecommerce_503.android.app.MainMenuTypeThree;
import ecommerce_503.android.app.R;
import ecommerce_503.android.app.activities.BaseActivity;
import ecommerce_503.android.app.checkout.CrashReporter;
import ecommerce_503.android.app.checkout.DataCallback;
import ecommerce_503.android.app.checkout.ProductUtils;
import ecommerce_503.android.app.checkout.ShopHelper;
import ecommerce_503.android.app.view.RoundRectCornerImageView;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppConfig2;
import privaza.android.baselib.prefs.AppDataHandler;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.Logger;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.customView.PAGridLayoutManager;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.CategoryConfigModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.LayoutModel;

/**
 * Relies on inherited members checkNetworkStatus and buttonClick for connectivity checks and the
 * retry tap animation.
 */
public class CategoriesPage45Fragment extends PlobalBaseFragment {
    private RecyclerView rv_categories, recyclerview_itemSubCategories;
    private CategoryListAdapter categoryListAdapter;
    private SubCategoryAdapter subCategoryListAdapter;
    private FragmentActivity fragmentActivity;
    private DotProgressBar pb_main, pb_footer;
    private PAGridLayoutManager grid_layout_manager;
    private LinearLayout layout_right;
    private View view_error;
    private TextView tv_error, textView_CategoryName;
    /**
     * getFromApi turns true once a config response carries a JSON object, even one without a
     * "url"; after that handleConfig stops populating from the config's own list, and only then
     * does the retry button refetch. isSubcategory comes from the arguments and switches off both
     * config-reading branches.
     */
    private boolean getFromApi, isSubcategory;
    private String app_feature_id,layout_id,path;
    private AppDataHandler appDataHandler;
    private DataCallback fragmentCommunication;
    private static final String TAG = "CtgPg-";
    private Messenger mReceiver;
    /**
     * Index of the highlighted row in the left list. It starts at 0, which matches
     * populateRecyclerViewList falling back to the first category when nothing has been chosen
     * yet.
     */
    private int selectedPosition = 0;
    private ArrayList<LayoutModel> categoryConfigurationModelArrayList;
    /**
     * Kept so that repopulating, for example after a broadcast-triggered reload, shows the same
     * category in the right pane instead of resetting to the first one.
     */
    private CategoryModel selectedPosition_categoryModel;
    private CategoryConfigModel uiConfigModel;
    private boolean isMainCategory = true;
    private BannerModel mBanner;
    /**
     * Registered in onCreateView for "init_update_broadcast" and unregistered in onDestroy. Each
     * broadcast rebuilds a list request with the tab tag and send_list, then reruns getConfig, so
     * the lists can refresh while the fragment is alive.
     */
    private BroadcastReceiver mInitUpdateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            JSONObject request = new JSONObject();
            try {
                request.put("TAG", getString(R.string.category_tab));
                request.put("send_list", true);
                // The feature id is added only when it is non-empty, so in that case the key is
                // simply absent from the request.
                if (!TextUtils.isEmpty(app_feature_id))
                    request.put("app_feature_id", app_feature_id);
            } catch (Exception e) {
                e.getMessage();
            }
            getConfig(request);
        }
    };
    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        CrashReporter.logMessage(TAG+"onCreateView");
        // Starts as an empty list so the size checks in the retry handler have a list to test when
        // the arguments carry none.
        categoryConfigurationModelArrayList = new ArrayList<>();
        final Bundle arguments = getArguments();
        fragmentActivity = getActivity();
        // The host activity must implement DataCallback, or this cast throws ClassCastException;
        // getCategoryFromApi later sends the chosen category title through it.
        fragmentCommunication = (DataCallback) fragmentActivity;
        // A list passed in the arguments, with its UI config, lets the fragment show categories
        // without a fetch; handleConfig may overwrite both later.
        if (arguments != null
                && arguments.containsKey(getString(R.string.list))) {
            categoryConfigurationModelArrayList = arguments
                    .getParcelableArrayList(getString(R.string.list));
            uiConfigModel = arguments.getParcelable(getString(R.string.config));
        }
        if (arguments != null && arguments.containsKey("app_feature_id"))
            app_feature_id = arguments.getString("app_feature_id");
        if (arguments != null && arguments.containsKey(getString(R.string.layout_id_category_3)))
            layout_id = arguments.getString(getString(R.string.layout_id_category_3));
        if (arguments != null && arguments.containsKey("isSubcategory"))
            isSubcategory = arguments.getBoolean("isSubcategory");

        if (arguments != null && arguments.containsKey("path"))
            path= arguments.getString("path");

        if (isSubcategory)
            isMainCategory = false;

        appDataHandler = AppDataHandler.getInstance(fragmentActivity);
        // Wraps MessengerHandler so that replies to requests sent through sendRequest are
        // delivered back to this fragment.
        mReceiver = new Messenger(new MessengerHandler());
        View rootView = inflater.inflate(R.layout.categories_page_45, null);
        rv_categories =  rootView.findViewById(R.id.recyclerview_itemCategories);
        // The left list takes a third of the display width and the right pane two thirds; on a
        // 1080 px wide screen that gives 360 and 720. The adapters read the right pane's width
        // again to size tiles and images.
        rv_categories.getLayoutParams().width = calculateHalfScreenSize();
        recyclerview_itemSubCategories =   rootView.findViewById(R.id.recyclerview_itemSubCategories);
        recyclerview_itemSubCategories.getLayoutParams().width = calculateThreeScreenSize();

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                LinearLayoutManager.VERTICAL, false);
        recyclerview_itemSubCategories.setLayoutManager(layoutManager);
        recyclerview_itemSubCategories.setHasFixedSize(false);

        pb_main = rootView.findViewById(R.id.category_progressBar);
        layout_right = rootView.findViewById(R.id.layout_right);
        view_error = rootView.findViewById(R.id.error_CategoriesPage);
        textView_CategoryName =   rootView.findViewById(R.id.textView_CategoryName);
        tv_error = rootView.findViewById(R.id.error_screen_description);
        // Inflated from its own layout rather than found in rootView; this fragment only changes
        // its visibility.
        pb_footer = (DotProgressBar) inflater.inflate(
                R.layout.load_more_footer, null).findViewById(
                R.id.load_more_progressBar);

        Button btn_retry = rootView.findViewById(R.id.error_screen_retry_btn);
        btn_retry.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                CrashReporter.logMessage(TAG+"btn_retry_error");
                // When nothing is listed but AppDataHandler's static flags all report loaded,
                // ready and set up, the shared data is reloaded before any config refetch.
                if (categoryConfigurationModelArrayList
                        .size() == 0
                        && AppDataHandler.isLoaded == true
                        && AppDataHandler.isReady == true
                        && AppDataHandler.isSetup == true) {
                    appDataHandler.reload();
                }


                // A refetch happens only on the API route, with a connection and an empty or null
                // list. The main progress bar stays visible until populateRecyclerViewList or
                // showErrorIfNoCategories hides it.
                if (getFromApi) {
                    if (checkNetworkStatus.isConnected()
                            && (categoryConfigurationModelArrayList == null || categoryConfigurationModelArrayList
                            .size() == 0)) {
                        JSONObject request = new JSONObject();
                        try {
                            request.put("TAG",
                                    getString(R.string.category_tab));
                            Bundle arguments = getArguments();
                            if (arguments != null) {
                                // The feature id is re-read from the arguments on every tap. A
                                // missing key resets it to null, and org.json's put with a null
                                // value removes the key instead of storing null.
                                if (arguments.containsKey("app_feature_id"))
                                    app_feature_id = arguments
                                            .getString("app_feature_id");
                                else
                                    app_feature_id = null;
                                request.put("app_feature_id", app_feature_id);
                            }
                            request.put("send_list", true);

                        } catch (JSONException e) {

                            e.printStackTrace();
                        }
                        pb_main.setVisibility(View.VISIBLE);
                        getConfig(request);
                    }
                }
                // The tap animation plays on every click, whether or not a request was sent.
                view.startAnimation(buttonClick);
            }
        });

        // The first config request is built the same way as the retry one, and it sets the
        // app_feature_id field as a side effect.
        JSONObject request = new JSONObject();
        try {
            request.put("TAG", getString(R.string.category_tab));
            if (arguments != null) {
                if (arguments.containsKey("app_feature_id"))
                    app_feature_id = arguments.getString("app_feature_id");
                else
                    app_feature_id = null;
                request.put("app_feature_id", app_feature_id);
            }
            request.put("send_list", true);

        } catch (JSONException e) {

            e.printStackTrace();
        }
        // getConfig is asynchronous, so the view returned below is shown first and the category
        // lists fill in when the response arrives.
        getConfig(request);
        // Paired with the unregister call in onDestroy, not onDestroyView, so the receiver
        // outlives a destroyed view while the fragment itself is kept.
        LocalBroadcastManager.getInstance(fragmentActivity).registerReceiver(mInitUpdateReceiver,
                new IntentFilter("init_update_broadcast"));
        plobalFunctions.trackFeature(getString(R.string.tag_analytics_category), getContext());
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
        // Only clears the static flag in MainMenuTypeThree; nothing else here depends on it.
        if (MainMenuTypeThree.menuPositionSet) {
            MainMenuTypeThree.menuPositionSet = false;

        }
    }

    /**
     * The screen analytics event is not sent from onResume; it is sent only when this method is
     * invoked.
     */
    public void callBackResume(){
        trackScreen();
    }
    /**
     * Forwards the request to the hosting activity, with this fragment's
     * messenger as the reply target.
     */
    public void sendRequest(int messageKey, Bundle bundle) {
        // Does nothing once the fragment is detached and getActivity returns null. The host must
        // be a BaseActivity, and it receives mReceiver as the reply target.
        if (getActivity() != null)
            ((BaseActivity) getActivity()).sendMessage(
                    messageKey, bundle, mReceiver);

    }

    /*
     * handles receiver callbacks
     */
    private class MessengerHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            }
        }
    }

    /*
     * Send Category tab screen info
     */
    private void trackScreen(){
        // Sends a screen event: the JSON holds the feature name and screen action, and the macro
        // map holds the platform value. Any failure is reported through ErrorReportTask instead of
        // being thrown.
        try {
            JSONObject json = new JSONObject();
            final String screen_id = getString(R.string.tag_analytics_category);
            json.put(getString(R.string.tag_analytics_feature_name), screen_id);
            json.put(getString(R.string.tag_analytics_action),
                    getString(R.string.tag_analytics_screens));

            HashMap<String, Object> vMacros = new HashMap<String, Object>();
            vMacros.put(getString(R.string.tag_analytics_macro_platform),
                    getString(R.string.tag_analytics_macro_value_platform));

            plobalFunctions.trackEvent(vMacros, json);
        } catch (Exception e) {
            ErrorReportTask errorReportTask = new ErrorReportTask(getActivity(), e, AppConfig.instance.getApp_id(), "", getClass().getSimpleName());
            errorReportTask.execute();
        }
    }


    /**
     * populates the category list and loads the selected category's subcategories
     **/
    private void populateRecyclerViewList() {
        // Clears the error panel and both spinners and shows the right pane before deciding
        // between the list and the empty-state error.
        CrashReporter.logMessage(TAG + "populateRecyclerViewList");
        view_error.setVisibility(View.GONE);
        pb_footer.setVisibility(View.GONE);
        pb_main.setVisibility(View.GONE);
        layout_right.setVisibility(View.VISIBLE);


            if (categoryConfigurationModelArrayList != null
                    && categoryConfigurationModelArrayList.size() > 0) {
                rv_categories.setVisibility(View.VISIBLE);
                LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(),
                        LinearLayoutManager.VERTICAL, false);
                rv_categories.setLayoutManager(layoutManager);
                // A fixed size is safe here because the adapter is replaced rather than changed in
                // place.
                rv_categories.setHasFixedSize(true);
                categoryListAdapter = new CategoryListAdapter(categoryConfigurationModelArrayList);
                rv_categories.setAdapter(categoryListAdapter);
                if (rv_categories != null && categoryListAdapter != null) {
                    // Restores the highlighted row's position when the list is rebuilt.
                    rv_categories.scrollToPosition(selectedPosition);
                }

                // A previously chosen category is reloaded as it is; otherwise the first entry is
                // used, which the size check above guarantees exists.
                if (selectedPosition_categoryModel != null) {
                    subCategoryLoad(selectedPosition_categoryModel);
                } else {
                    selectedPosition_categoryModel = categoryConfigurationModelArrayList.get(0).getCategoryModel();
                    subCategoryLoad(selectedPosition_categoryModel);
                }

            } else {
                // A null or empty list ends here with the "no category" message instead of an
                // empty screen.
                showErrorIfNoCategories(getString(R.string.no_category_store));
            }


    }

    /**
     * Touches views only while the fragment is attached. It hides the left list and spinners and
     * shows the error panel with the given text, but leaves layout_right as it is.
     */
    private void showErrorIfNoCategories(String errorString) {
        CrashReporter.logMessage(TAG + "showErrorIfNoCategories");
        if (isAdded()) {
            pb_footer.setVisibility(View.GONE);
            tv_error.setText(errorString);
            view_error.setVisibility(View.VISIBLE);
            rv_categories.setVisibility(View.GONE);
            pb_main.setVisibility(View.GONE);
        }
    }
    /**
     * Get Category config using request json
     *
     * @param request json
     */
    private void getConfig(JSONObject request) {
        // The handler is built with the same tab tag as the request. Its work runs on the io
        // scheduler and results are delivered on the main thread, so the views can be updated
        // directly in onNext.
        GetConfigHandler getConfigHandler = new GetConfigHandler(fragmentActivity, getString(R.string.category_tab), request);
        getConfigHandler.sendRequest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new io.reactivex.observers.DisposableObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleConfig((ConfigModel) o);
                    }

                    public void handleConfig(ConfigModel configModel) {
                        try {
                            if (isAdded()) {
                                // Outside subcategory mode, object3 supplies the layout id used
                                // when opening categories, and object4 (a JSON object) selects the
                                // API route through its "url" field.
                                if (!isSubcategory) {

                                    if (configModel.object3 != null) {
                                        layout_id = (String) configModel.object3;
                                    }

                                    if (configModel.object4 != null) {
                                        JSONObject json = (JSONObject) configModel.object4;
                                        // The flag is set before the URL is checked, so a response
                                        // with a null "url" shows the error and also skips the
                                        // local-list branch below.
                                        getFromApi = true;
                                        if (!json.isNull("url")) {
                                            getCategoryFromApi(json.getString("url"), layout_id);
                                            if (configModel.object1 != null) {
                                                uiConfigModel = (CategoryConfigModel) configModel.object1;
                                            }

                                        } else
                                            showErrorIfNoCategories(getString(R.string.no_category_store));
                                    }
                                }
                                // Local route: object2 becomes the category list and object1 the
                                // UI config. In subcategory mode both are skipped and the list
                                // passed in the arguments is shown.
                                if (!getFromApi) {
                                    if (!isSubcategory) {
                                        if (configModel.object2 != null)
                                            categoryConfigurationModelArrayList = (ArrayList<LayoutModel>) configModel.object2;
                                        if (configModel.object1 != null)
                                            uiConfigModel = (CategoryConfigModel) configModel.object1;
                                    }

                                    populateRecyclerViewList();
                                }
                            }
                        } catch (Exception e) {
                            // Any exception here, such as a failed cast on the config objects, is
                            // reported through ErrorReportTask and never reaches onError.
                            ErrorReportTask errorReportTask = new ErrorReportTask(fragmentActivity, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName());
                            errorReportTask.execute();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed config request shows the same "no category" message as an empty
                        // list, as long as the fragment is still attached.
                        if (isAdded())
                            showErrorIfNoCategories(getString(R.string.no_category_store));
                    }

                });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Exceptions from unregistering are printed and swallowed so that onDestroy always
        // completes.
        try {
            CrashReporter.logMessage(TAG+"onDestroy");
            LocalBroadcastManager.getInstance(fragmentActivity).unregisterReceiver(
                    mInitUpdateReceiver);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    @Override
    public void onDestroyView() {
        super.onDestroyView();

    }


    /**
     * Binds one text row per top-level LayoutModel. Highlighting depends on the outer
     * selectedPosition field, so a full rebind is what moves the highlight.
     */
    class CategoryListAdapter extends RecyclerView.Adapter {
        private ArrayList<LayoutModel> items;

        public CategoryListAdapter(ArrayList<LayoutModel> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindViewHolder((CategoryViewHolder) viewHolder,i);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createItemViewHolder(viewGroup,i);
        }

        public CategoryViewHolder createItemViewHolder(ViewGroup viewGroup, int i) {
            View rootView = LayoutInflater.from(
                    viewGroup.getContext()).inflate(R.layout.list_item_txt, null);
            return new CategoryViewHolder(rootView);
        }

        public void bindViewHolder(CategoryViewHolder viewHolder, final int position) {
            final LayoutModel layoutModel = items
                    .get(position);
            // If a row throws while binding, for example because it has no CategoryModel, the
            // error is printed and the row is left without text or a click handler.
            try {
                final CategoryModel category = layoutModel
                        .getCategoryModel();
                viewHolder.title.setText(category.getCategory_name());

                // The selected row gets a visible border marker, bold text and a gray background.
                // Every other row has each of these reset, because recycled holders keep their
                // earlier state.
                if (selectedPosition == position) {
                    viewHolder.borderText.setVisibility(View.VISIBLE);
                    viewHolder.title.setTypeface(Typeface.DEFAULT_BOLD);
                    viewHolder.itemView.setBackgroundColor(getResources().getColor(R.color.background_gray_color));
                } else {
                    viewHolder.borderText.setVisibility(View.INVISIBLE);
                    viewHolder.itemView.setBackgroundColor(Color.WHITE);
                    viewHolder.title.setTypeface(Typeface.DEFAULT);
                }



                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // A category with at least one subcategory becomes the selection, and the
                        // whole list is rebound to move the highlight before the right pane
                        // reloads. A category without subcategories opens directly through
                        // ShopHelper instead.
                        if (category.getSubCategorieLayoutModels() != null && category.getSubCategorieLayoutModels().size() > 0) {
                            selectedPosition = position;
                            selectedPosition_categoryModel = category;
                            categoryListAdapter.notifyDataSetChanged();
                            subCategoryLoad(category);
                        } else {
                            ShopHelper shophelper = ShopHelper.getInstance();
                            CrashReporter.logMessage(TAG+"setClickListener"+"-name-"+category.getCategory_name());
                            shophelper.openCategory(fragmentActivity,category, uiConfigModel, layout_id,"",app_feature_id);
                        }
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        public class CategoryViewHolder extends RecyclerView.ViewHolder {
            TextView title,borderText;

            public CategoryViewHolder(View itemLayoutView) {
                super(itemLayoutView);
                title = itemLayoutView.findViewById(R.id.txtListItem);
                borderText = itemLayoutView.findViewById(R.id.textView_border);
            }
        }

    }

    /**
     * Always reports exactly one row, and that single row holds the whole right pane:
     * bindViewHolder adds one child view per subcategory into its subCategoryLayout.
     */
    class SubCategoryAdapter extends RecyclerView.Adapter {
        private CategoryModel category;

        public SubCategoryAdapter(CategoryModel category) {
            this.category = category;
        }

        @Override
        public int getItemCount() {
            return 1;
        }
        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindViewHolder((SubCategoryViewHolder) viewHolder, i);

        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createItemViewHolder( viewGroup, i);
        }

        public SubCategoryViewHolder createItemViewHolder(ViewGroup viewGroup, int i) {
            View rootView = LayoutInflater.from(
                    viewGroup.getContext()).inflate(R.layout.list_item_txt_image, null);
            return new SubCategoryViewHolder(rootView);
        }
        public void bindViewHolder(SubCategoryViewHolder viewHolder, int position) {
            try {
                // When the category has subcategories, each becomes a child view and the holder's
                // own image is hidden. When it has none, the holder's image shows the category
                // itself.
                if (category.getSubCategorieLayoutModels() != null && category.getSubCategorieLayoutModels().size() > 0) {
                    viewHolder.image.setVisibility(View.GONE);
                    ArrayList<LayoutModel> subCategories = category.getSubCategorieLayoutModels();
                    for (int i = 0; i < subCategories.size(); i++) {
                        ArrayList<LayoutModel> subCategory2 = new ArrayList<>();
                        final CategoryModel subCategory = subCategories.get(i).getCategoryModel();
                        // More than one grandchild gives a titled three-column grid of the
                        // grandchildren. Zero or one gives a single image tile that opens the
                        // subcategory itself; for example, 2 grandchildren produce a grid and 1
                        // produces a tile.
                        if (subCategory.getSubCategorieLayoutModels() != null && subCategory.getSubCategorieLayoutModels().size() > 1) {
                            subCategory2 = subCategory.getSubCategorieLayoutModels();

                            View layout = getLayoutInflater().inflate(R.layout.item_recyclerview,null);
                            TextView title = layout.findViewById(R.id.txtListItem);
                            title.setText(subCategory.getCategory_name());
                            RecyclerView productRecycler = layout.findViewById(R.id.product_recyclerview);
                            grid_layout_manager = new PAGridLayoutManager(
                                    fragmentActivity, 3);
                            productRecycler
                                    .setLayoutManager(grid_layout_manager);
                            productRecycler.setHasFixedSize(true);
                            // The container is made as wide as the right pane minus the
                            // top_margin_10 dimension; with a 720 px pane and a 10 px dimension
                            // that is 710.
                            viewHolder.subCategoryLayout.getLayoutParams().width = (int) (recyclerview_itemSubCategories.getLayoutParams().width - getResources().getDimension(R.dimen.top_margin_10));
                            ImageItemAdapter productAdapter = new ImageItemAdapter(
                                    subCategory2);
                            productRecycler.setAdapter(productAdapter);
                            // Each child view fills the width, wraps its height and is spaced from
                            // the one above by the top_margin_6 dimension.
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.topMargin = (int) getResources().getDimension(R.dimen.top_margin_6);
                            layout.setLayoutParams(params);
                            viewHolder.subCategoryLayout.addView(layout);

                        }else {
                            View layout = getLayoutInflater().inflate(R.layout.list_item_txt_image,null);
                            RoundRectCornerImageView image = layout.findViewById(R.id.imgView_selected_category);
                            DotProgressBar progressBar = layout.findViewById(R.id.category_progressBar);
                            TextView name = layout.findViewById(R.id.txtListItem);
                            name.setText(subCategory.getCategory_name());
                            name.setVisibility(View.VISIBLE);
                            // The tile image is half the right pane's width tall; a 720 px pane
                            // gives 360. The margin-reduced width and this height are passed to
                            // loadRoundImage as the target size.
                            final int width = recyclerview_itemSubCategories.getLayoutParams().width / 2;
                            int widthWithoutMargin = (int) (recyclerview_itemSubCategories.getLayoutParams().width - getResources().getDimension(R.dimen.top_margin_10));
                            viewHolder.subCategoryLayout.getLayoutParams().width = widthWithoutMargin;
                            image.getLayoutParams().height = width;
                            // A subcategory without image info still gets a tile with its name and
                            // click handler, but no image is loaded.
                            if (subCategory.getImageInfo() != null)
                                ProductUtils
                                        .INSTANCE.loadRoundImage(getContext(),
                                        image,
                                        subCategory.getImageInfo().getSrc(),widthWithoutMargin,width);

                            ShopHelper shophelper = ShopHelper.getInstance();
                            layout.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    CrashReporter.logMessage(TAG+"setClickListener"+"-name-"+subCategory.getCategory_name());
                                    shophelper.openCategory(fragmentActivity,
                                            subCategory, uiConfigModel, layout_id,
                                            "", app_feature_id);
                                }
                            });
                            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            params.topMargin = (int) getResources().getDimension(R.dimen.top_margin_6);
                            layout.setLayoutParams(params);
                            viewHolder.subCategoryLayout.addView(layout);
                        }
                    }

                } else {
                    // A category with no subcategories shows its own image, half the pane width
                    // tall and the pane width minus top_margin_10 wide. Null image info throws at
                    // getSrc and lands in the catch below, so no click handler is set.
                    final int width = recyclerview_itemSubCategories.getLayoutParams().width / 2;
                    int widthWithoutMargin = recyclerview_itemSubCategories.getLayoutParams().width;
                    getResources().getDimension(R.dimen.top_margin_10);
                    viewHolder.image.getLayoutParams().height = width;
                    viewHolder.image.getLayoutParams().width = (int) (recyclerview_itemSubCategories.getLayoutParams().width - getResources().getDimension(R.dimen.top_margin_10));
                    ProductUtils
                            .INSTANCE.loadImage(getContext(),
                                    viewHolder.image,
                                    category.getImageInfo().getSrc());

                    ShopHelper shophelper = ShopHelper.getInstance();
                    viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            CrashReporter.logMessage(TAG+"setClickListener"+"-name-"+category.getCategory_name());
                            shophelper.openCategory(fragmentActivity,
                                    category, uiConfigModel, layout_id,
                                    "", app_feature_id);
                        }
                    });

                }

            } catch (Exception e) {
                // Binding errors are logged, and the pane keeps whatever child views were already
                // added.
                e.printStackTrace();
                Logger.logError("error", e.getMessage());
            }
        }

        public class SubCategoryViewHolder extends RecyclerView.ViewHolder {
            ImageView image;
            LinearLayout subCategoryLayout;
            DotProgressBar progressBar;
            RecyclerView productRecycler;

            public SubCategoryViewHolder(View view) {
                super(view);
                image = view.findViewById(R.id.imgView_selected_category);
                progressBar = view.findViewById(R.id.category_progressBar);
                productRecycler = view.findViewById(R.id.product_recyclerview);
                subCategoryLayout =  view.findViewById(R.id.layoutSubCategory);
            }
        }

    }

    /**
     * Fills one subcategory's three-column grid with a cell per grandchild category; each cell
     * shows a name and image and opens that category when tapped.
     */
    class ImageItemAdapter extends RecyclerView.Adapter {
        private ArrayList<LayoutModel> items;

        public ImageItemAdapter(ArrayList<LayoutModel> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
            bindViewHolder((ImageItemViewHolder) viewHolder, i);

        }
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            return createItemViewHolder( viewGroup, i);
        }

        public ImageItemViewHolder createItemViewHolder(ViewGroup viewGroup, int i) {
            View rootView = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.list_item_image, null);
            return new ImageItemViewHolder(rootView);
        }

        /**
         * Binds a category's name and image
         **/
        public void bindViewHolder(ImageItemViewHolder viewHolder,
                                   int position) {
            try {
                final CategoryModel category = items.get(position)
                        .getCategoryModel();
                ShopHelper shophelper = ShopHelper.getInstance();

                viewHolder.title.setText(category.getCategory_name());
                // The cell height is derived from the right pane width: the integer division runs
                // first, then the result is scaled, so 720 / 3 = 240 and 240 * 1.25 = 300 px.
                int height = (int) (recyclerview_itemSubCategories.getLayoutParams().width / 3 * 1.25);
                viewHolder.image.getLayoutParams().height = height;

                // A grandchild with null image info throws here. The catch below prints the error,
                // and the cell keeps its name but has no click handler.
                ProductUtils
                        .INSTANCE.loadImage(getContext(),
                        viewHolder.image,
                        category.getImageInfo().getSrc());
                viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        CrashReporter.logMessage(TAG+"setClickListener"+"-name-"+category.getCategory_name());
                        shophelper.openCategory(fragmentActivity,
                                category, uiConfigModel, layout_id,"",app_feature_id);
                    }
                });

            } catch (Exception e) {
                e.printStackTrace();
            }

        }

        public class ImageItemViewHolder extends RecyclerView.ViewHolder {
            TextView title;
            ImageView image;
            DotProgressBar progressBar;

            public ImageItemViewHolder(View view) {
                super(view);
                title = view.findViewById(R.id.txtListItem);
                image = view.findViewById(R.id.imgView_selected_category);
                progressBar = view.findViewById(R.id.products_progressbar);
            }
        }

    }

    private void getCategoryFromApi(String url, String layout_id) {
        // There are two separate failures: no connection shows the internet message, and an empty
        // URL shows the "no category" message.
        if (checkNetworkStatus.isConnected()) {
            if (!TextUtils.isEmpty(url)) {
                // The URL's content is loaded on the io scheduler and handled on the main thread,
                // so handleCategories can change views directly.
                ConfigLoader configloader = new ConfigLoader(fragmentActivity, url);
                configloader.fetchConfig()
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribeOn(Schedulers.io())
                        .subscribeWith(new Observer() {

                            @Override
                            public void onNext( Object object) {
                                ConfigModel  configModel = (ConfigModel ) object;
                                handleCategories(configModel);
                            }

                            public void handleCategories(ConfigModel config) {
                                // A response that arrives after the fragment is detached is
                                // ignored.
                                if (!isAdded())
                                    return;

                                if (!isSubcategory) {

                                    if (config.object2 != null) {
                                        // object2 is taken as a JSONArray of top-level categories,
                                        // each with a "title" and an "items" array.
                                        JSONArray categoryArray = (JSONArray) config.object2;

                                        DynamicLayoutUtility layoutUtility = DynamicLayoutUtility.getInstance();

                                        // The "path" argument is split on "/" and its first
                                        // segment is skipped. The first numeric segment is used as
                                        // an index into the top-level array. For "x/2" with five
                                        // entries, entry 2's items are shown and its title is sent
                                        // to the host. Non-numeric segments are passed over, and
                                        // an out-of-range index returns without populating.
                                        if (!TextUtils.isEmpty(path)) {
                                            String[] subCategoyList = path.split("/");
                                            for (int i = 1; i < subCategoyList.length; i++) {
                                                String subCategoryId = subCategoyList[i];
                                                boolean isNumber = subCategoryId.matches("[0-9]+");
                                                if (isNumber &&
                                                        categoryArray != null && categoryArray.length() > 0) {
                                                    try {
                                                        int index = Integer.parseInt(subCategoryId);
                                                        if (index < categoryArray.length()) {
                                                            JSONArray subCatArray = categoryArray.getJSONObject(index).getJSONArray("items");
                                                            // If the chosen entry has no items, the previous
                                                            // list stays in place and is still repopulated under
                                                            // the new title.
                                                            if (subCatArray.length() > 0)
                                                                categoryConfigurationModelArrayList = layoutUtility.getCategoryElementsList(fragmentActivity, subCatArray, "-1");


                                                            // The title goes to the host activity through
                                                            // DataCallback with an empty first argument.
                                                            fragmentCommunication.sendData("", categoryArray.getJSONObject(index).getString("title"));
                                                            populateRecyclerViewList();
                                                        }
                                                        // The first numeric segment ends the loop whether or
                                                        // not its index was in range. Only an exception
                                                        // thrown while reading the entry lets the loop move
                                                        // on to later segments.
                                                        return;
                                                    } catch (Exception e) {

                                                    }
                                                }
                                            }
                                        } else {
                                            // With no path, the whole top-level array is converted
                                            // into the left list.
                                            categoryConfigurationModelArrayList = layoutUtility.getCategoryElementsList(fragmentActivity, categoryArray, "-1");
                                            populateRecyclerViewList();
                                        }
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A failed fetch shows the "no category" message, as long as the
                                // fragment is still attached.
                                if (isAdded())
                                    showErrorIfNoCategories(getString(R.string.no_category_store));
                            }

                            @Override
                            public void onComplete() {

                            }

                            @Override
                            public void onSubscribe(Disposable d) {

                            }
                        });


            } else {
                showErrorIfNoCategories(getString(R.string.no_category_store));
            }

        } else {
            showErrorIfNoCategories(getString(R.string.internet_unavailble));
        }

    }

    /**
     * Returns one third of the full display width, for example 1080 px gives 360; this is the left
     * list's width.
     */
    private int calculateHalfScreenSize() {
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        return screenWidth / 3;
    }

    /**
     * Dividing before multiplying keeps the two panes within the screen: 1081 px gives 360 for the
     * left pane and 720 for the right.
     */
    private int calculateThreeScreenSize() {
        int screenWidth = Resources.getSystem().getDisplayMetrics().widthPixels;
        return (screenWidth / 3) *2;
    }

    /**
     * Sets the header to the category name and installs a new SubCategoryAdapter each time, so the
     * right pane is built again from scratch for the chosen category.
     */
    public void subCategoryLoad(CategoryModel categoryModel) {
        textView_CategoryName.setText(categoryModel.getCategory_name());
        recyclerview_itemSubCategories.setVisibility(View.VISIBLE);
            subCategoryListAdapter = new SubCategoryAdapter(categoryModel);
            recyclerview_itemSubCategories.setAdapter(subCategoryListAdapter);
    }
}
