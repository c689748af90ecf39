package ecommerce_503.android.app.activities;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import ecommerce.privaza.shopify.cartsync.CartSyncHandler;
import ecommerce_503.android.app.R;
import ecommerce_503.android.app.checkout.CrashReporter;
import ecommerce_503.android.app.checkout.ShopHelper;
import ecommerce_503.android.app.filter.FilterExpandableFragment;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import org.json.JSONObject;

import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.analytics.AppKeys;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.callback.BundleCallback;
import privaza.android.baselib.callback.TaskListener;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.SortItems;

public class ProductActivity extends BaseActivity implements FilterExpandableFragment.FilterListener, BundleCallback {

    private LayoutModel layoutModel;
    private Messenger messenger2;
    public ShopHelper shopHelper;
    private String layoutVersion = "version_1";
    private IntegrationsModel integrations;
    private boolean filtersApplied = false;
    private ArrayList<FilterModel> appliedFilters = new ArrayList<>();
    private String collectionHandle = "";
    private boolean isFetching = false;
    private CategoryModel category;
    private String title;
    private RecyclerView productList;
    private ArrayList<ProductModel> products = null;
    private ArrayList<SortItems> sortItems = null;
    private RelativeLayout emptyLayout;
    private DotProgressBar loadingProgress, bottomProgress;
    private ProductAdapter productAdapter = null;
    private TextView noResultsText;
    private ArrayList<FilterModel> filters;


    private void showFilterFragment() {

        // The tag guards against stacking a second sheet when the button is tapped again while one
        // is shown.
        if (getSupportFragmentManager().findFragmentByTag("FilterBottomSheetFragment") == null){
            FilterExpandableFragment fragment = new FilterExpandableFragment();
            Bundle arguments = new Bundle();
            arguments.putParcelableArrayList(getString(R.string.list), filters);
            arguments.putParcelableArrayList("filters", appliedFilters);
            // An empty sort order is left out of the arguments rather than passed as an empty
            // string.
            if(!TextUtils.isEmpty(sortBy)) arguments.putString("sort_order", sortBy);
            if(integrations != null)arguments.putSerializable(getString(R.string.integrations),integrations);
            arguments.putParcelable(getString(R.string.categorymodel), category);
            fragment.setArguments(arguments);
            fragment.setFilterBottomSheetListener(this);
            fragment.show(getSupportFragmentManager(),"FilterBottomSheetFragment");
        }

    }

    private ImageView filterIcon;
    private ImageView rightIcon;
    TextView headerView2 = null, countView = null;

    ItemClickListener sortClickListener = null;
    AlertDialog alertDialog = null;

    private int selectedSortIndex = -1;

    private String pageNumber = "";

    private String categoryId = "";
    private String sortBy = "";

    private final static int PAGE_REQUEST = 101;
    private final static int PRODUCT_DETAIL_REQUEST = 201;
    String sourcePage = "";

    private long lastRefreshTime = 0;

    private void loadProducts() {
        try {
            if (configManager.isNetworkAvailable()) {
                CrashReporter.logMessage("PLPg-callProductList-popular_products_page_number-" + pageNumber);
                // Marks a fetch in progress so paging does not start a second request; it is
                // cleared here only when offline.
                isFetching = true;
                // The full-screen loader shows only for the first page; later pages keep the list
                // visible.
                if (products == null || products.size()<= 0) {
                    loadingProgress.setVisibility(View.VISIBLE);
                }
                loadProducts2();
            } else {
                showToast(getString(R.string.check_internet));
                isFetching = false;
                bottomProgress.setVisibility(View.GONE);
                noResultsText.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, AppKeys.appId, AppKeys.appSecret, getClass().getSimpleName()).execute();
        }
    }

    private boolean hasLoadedProducts = false;

    @Override
    public void sendToService(int what, Bundle data) {
        sendMessage(what, data, messenger2);
    }

    // Dispatches the replies of the bound service by message type.
    private class MessageHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 10:
                    handleCartResponse(msg);
                    break;
                case 12:
                    handleSortResponse(msg);
                    break;
                case 59:
                    handleLimespotResponse(msg);
                    break;
                case 33:
                    handleFilterResponse(msg);
                    break;
                case 34:
                    handleFilterStatus(msg);
                    break;
                default:
                    super.handleMessage(msg);
            }
        }
    }

    private void applyFilterResult(Intent data) {
        if (data != null) {
            // A returned sort order replaces the current one even when filters are absent; the
            // filter list is only read when its extra is present.
            if(data.hasExtra("sort_order")){ sortBy = data.getStringExtra("sort_order"); }    if(data.hasExtra(getString(R.string.list))){
                filters=data.getParcelableArrayListExtra(getString(R.string.list));
                if (filters != null && filters.size() > 0) {
                // Filters count as applied when at least one filter has a selected value; a
                // returned list with nothing selected resets the flag to false.
                filtersApplied=false; for(int i=0;i<filters.size();i++)
                {
                    if(filters.get(i).getValues_selected_count()>0)
                    { filtersApplied=true;
                        break; }
                }

                // The applied list is rebuilt from the returned filters each time, and stays empty
                // when no value is selected, so stale selections never survive a new result.
                if(appliedFilters != null && appliedFilters.size()> 0) appliedFilters.clear();
                if(appliedFilters != null && filtersApplied) appliedFilters.addAll(new ArrayList<>(filters));
            }else{filtersApplied=false;}
                // Any returned filter list, even an empty one, restarts paging from the first page
                // and refetches.
                resetProductList(); loadProducts(); bottomProgress.setVisibility(View.GONE);
                emptyLayout.setVisibility(View.GONE); noResultsText.setVisibility(View.GONE); updateFilterStyle();

            }else if(filters == null || filters.size() == 0){
                filtersApplied=false; updateFilterStyle();
            }
        }
    }
    /**
     * Highlights the sort control when a sort option is chosen: version_1 recolors text and icon,
     * version_2 bolds the text. Other layout versions are left unchanged.
     */
    private void updateSortStyle() {
        try {
            if (!TextUtils.isEmpty(layoutVersion)) {
                if (layoutVersion.equalsIgnoreCase("version_1")) {
                    if (selectedSortIndex != -1) {
                        headerView2.setTextColor(getResources().getColor(R.color.sort_filter_selected_text_color));
                        rightIcon.setColorFilter(getResources().getColor(R.color.sort_filter_selected_text_color));
                    } else {
                        headerView2.setTextColor(getResources().getColor(R.color.sort_filter_text_color));
                        rightIcon.setColorFilter(getResources().getColor(R.color.sort_filter_text_color));
                    }
                }
                if (layoutVersion.equalsIgnoreCase("version_2")) {
                    if (selectedSortIndex != -1) {
                        headerView2.setTypeface(AppConfig.typeface, Typeface.BOLD);
                    } else {
                        headerView2.setTypeface(AppConfig.typeface, Typeface.NORMAL);
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, AppKeys.appId, AppKeys.appSecret, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Same styling rule as the sort control, driven by whether any filter has a selected value.
     */
    private void updateFilterStyle() {
        try {
            if (!TextUtils.isEmpty(layoutVersion)) {
                if (layoutVersion.equalsIgnoreCase("version_1")) {
                    if (filtersApplied) {
                        countView.setTextColor(getResources().getColor(R.color.sort_filter_selected_text_color));
                        filterIcon.setColorFilter(getResources().getColor(R.color.sort_filter_selected_text_color));
                    } else {
                        countView.setTextColor(getResources().getColor(R.color.sort_filter_text_color));
                        filterIcon.setColorFilter(getResources().getColor(R.color.sort_filter_text_color));
                    }
                }
                if (layoutVersion.equalsIgnoreCase("version_2")) {
                    if (filtersApplied) {
                        countView.setTypeface(AppConfig.typeface, Typeface.BOLD);
                    } else {
                        countView.setTypeface(AppConfig.typeface, Typeface.NORMAL);
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, AppKeys.appId, AppKeys.appSecret, getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (productAdapter != null) productAdapter.notifyDataSetChanged();
        CrashReporter.logMessage("PLPg-onResume");
        if (AppConfig.Limespot.enabled)
        {
            // Starts the visit timer that onPause uses for the time-spent log.
            this.lastRefreshTime = System.currentTimeMillis();
        }

        trackScreenView();
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (AppConfig.Limespot.enabled)
        {
            long totalTime=System.currentTimeMillis()-this.lastRefreshTime;
            // The modulo wraps at a minute, so a 65-second visit yields 5 and no log is sent; only
            // the seconds part of the elapsed time past whole minutes is compared with 5.
            long elapsedTimeSeconds = (totalTime / 1000) % 60;
            if(elapsedTimeSeconds > 5){Bundle args = new Bundle();
                args.putString("TAG", "LIMESPOT");
                args.putString(getString(R.string.type), "ACTIVTY_LOG");
                args.putString("ID", categoryId);
                args.putString("CollectionTimeSpend", String.valueOf(elapsedTimeSeconds));
                if(TextUtils.isEmpty(sourcePage)) args.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                else args.putString("SOURCE PAGE", sourcePage);
                if(layoutModel!=null&&layoutModel.getType().equals("limespot")&&!TextUtils.isEmpty(layoutModel.getExtra_details())){
                    args.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                }
                args.putString("ACTIVTY_LOG", "CollectionTimeSpend");
                sendToService(59, args);}}
    }
    private void trackScreenView() {
        try {
            JSONObject dataObject = new JSONObject();
            String tag = getString(R.string.tag_analytics_productlisting);
            dataObject.put(getString(R.string.tag_analytics_feature_name), tag);
            dataObject.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));
            HashMap<String, Object> macros = new HashMap<>();
            macros.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            FeatureConfig.trackScreen(macros, dataObject);
        } catch (Exception ex) {
            new ErrorReportTask(this, ex, AppConfig.appDetails.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    private void showSortDialog() {

        List<CharSequence> sortVals = new ArrayList<>();
        for (int i = 0; i < sortItems.size(); i++) {
            sortVals.add(sortItems.get(i).getName());
        }


        final CharSequence[] cs = sortVals.toArray(new CharSequence[sortVals.size()]);
        final AlertDialog.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            builder = new AlertDialog.Builder(ProductActivity.this, android.R.style.Theme_Material_Light_Dialog_Alert);
        } else {
            builder = new AlertDialog.Builder(ProductActivity.this);
        }


        builder.setTitle(getString(R.string.sort));
        builder.setSingleChoiceItems(cs, selectedSortIndex, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int itemposition) {
                CrashReporter.logMessage("PLPg-createSortOptionDialog-setSingleChoiceItems-itemPosition-"+itemposition);
                if (configManager.isNetworkAvailable()) {
                    String old_sort = "";
                    // The previous sort id is captured before the index changes so that picking
                    // the same option again can be detected below.
                    if (selectedSortIndex != -1){
                        old_sort = sortItems.get(selectedSortIndex).getId().toString();
                        selectedSortIndex=itemposition;
                    }else{
                        selectedSortIndex = itemposition;
                    }

                    sortBy = sortItems.get(selectedSortIndex).getSort_by();
                    // Choosing the already selected option clears the sort order.
                    if (!TextUtils.isEmpty(old_sort) && old_sort.equalsIgnoreCase(sortBy) ) {
                        sortBy = "";
                        selectedSortIndex = -1;
                    }
                    loadingProgress.setVisibility(View.VISIBLE);
                    productList.setVisibility(View.GONE);
                    bottomProgress.setVisibility(View.GONE);
                    resetProductList();
                    loadProducts();
                    // After a toggle-off sortBy is empty and the index is -1, so the toast is
                    // skipped, which also avoids indexing sortItems with -1.
                    if (!TextUtils.isEmpty(sortBy)) {
                        showToast(getString(R.string.sort_select_message) + "  " + sortItems.get(selectedSortIndex).getName());
                    }
                    // Tracks the tapped label even when the tap cleared the sort order.
                    trackSortSelection(cs[itemposition].toString());
                } else {
                    showToast(getString(R.string.internet_unavailble));
                }
                // The dialog closes on every tap, including when the network is unavailable and
                // nothing changed.
                alertDialog.dismiss();
                updateSortStyle();
            }

        });
        alertDialog = builder.create();

        WindowManager.LayoutParams wmlp = alertDialog.getWindow().getAttributes();
        wmlp.windowAnimations = R.style.sortDialogAnimation;
        alertDialog.show();
    }


    /**
     * Clears the list and paging state so the next load starts from the first page; pageNumber is
     * emptied to mean no page cursor yet.
     */
    private void resetProductList() {
        try {
            if (productList != null) productList.f();
            scrollListener.reset();
            // Throws when products is null; the empty catch then skips the adapter refresh as
            // well.
            products.clear();
            pageNumber = "";
            if (productAdapter != null) productAdapter.notifyDataSetChanged();
        } catch (Exception e) {
        }

    }

    private void trackSortSelection(String sortOption) {
        try {
            JSONObject dataObject = new JSONObject();
            String tag = getString(R.string.tag_analytics_productlisting);
            dataObject.put(getString(R.string.tag_analytics_feature_name), tag);
            dataObject.put(getString(R.string.tag_analytics_action), getString(R.string.action_product_sort));
            HashMap<String, Object> macros = new HashMap<>();
            macros.put(getString(R.string.tag_analytics_macro_send_nothing), String.valueOf(1));
            macros.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            macros.put(getString(R.string.tag_analytics_macro_ecom_platform), getString(R.string.tag_analytics_macro_value_ecom_platform));
            macros.put(getString(R.string.tag_analytics_macro_sorting_option),sortOption);
            FeatureConfig.trackEvent(macros, dataObject);

        } catch (Exception ex) {
            new ErrorReportTask(this, ex, AppKeys.appId, AppKeys.appSecret, getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        CrashReporter.logMessage("PLPg-onNewIntent");
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            handleSearchIntent(intent);

        }
    }

    private void handleSearchIntent(Intent intent) {
        try {
            if (intent.hasExtra(getString(R.string.title)))
                title = intent.getStringExtra(getString(R.string.title));
            setHeaderTitle(title);
            // Replaces the list with the one carried by the search intent; a missing or empty list
            // closes the screen instead of showing nothing.
            products = (ArrayList) intent.getExtras().getParcelable(this.getResources().getString(R.string.product_list));
            if (products == null || products.size() <= 0) {
                finish();
                overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
            } else {
                invalidateProductList(false);
                if (products.size() > 0) {
                    // The item count is shown only after a load has completed once.
                    if(hasLoadedProducts) toolbar.setSubtitle(products.size()+ " items");
                    productAdapter.notifyDataSetChanged();
                    loadingProgress.setVisibility(View.GONE);
                } else {
                    loadingProgress.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, AppKeys.appId, AppKeys.appSecret, getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onBackPressed() {
        // Applied filters are cleared so they are not carried into a later visit of this screen
        // instance.
        super.onBackPressed();
        if(appliedFilters != null) appliedFilters.clear();
        overridePendingTransition(R.anim.shopify_left_in, R.anim.shopify_right_out);
    }

    /**
     * All initial requests go through the service messenger, so loading starts only once the
     * service is bound.
     */
    @Override
    protected void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        Intent intent = getIntent();
        if (Intent.ACTION_SEARCH.equals(intent.getAction())) {
            handleSearchIntent(intent);
        } else {
            categoryId = intent.getStringExtra("ID");
            if(intent.hasExtra(getString(R.string.categorymodel))) {
                category = intent.getParcelableExtra(getString(R.string.categorymodel));
                // A category with an id has its handle blanked, so the id is what identifies the
                // collection.
                if (!TextUtils.isEmpty(category.getCategory_id())) {
                    category.setHandle("");
                }
            }
            if (intent.hasExtra(getString(R.string.title)))
                title = intent.getStringExtra(getString(R.string.title));
            if (intent.hasExtra("SOURCE PAGE"))
                sourcePage = intent.getStringExtra("SOURCE PAGE");
            if (!(TextUtils.isEmpty(title)))
                setHeaderText(Html.fromHtml(title));
            else setTitle("");
            if (intent.hasExtra("TAG"))
                collectionHandle = intent.getStringExtra("TAG");
            loadingProgress.setVisibility(View.VISIBLE);
            // A LIMESPOT tag loads products for a layout model through message 59 instead of the
            // regular filter, config and sort requests.
            if (collectionHandle.equals("LIMESPOT")) {
                layoutModel = intent.getParcelableExtra("LIMESPOT");
                Bundle args2 = new Bundle();
                args2.putString("TAG", "LIMESPOT");
                // The type is sent only when the layout model carries extra details.
                if(!TextUtils.isEmpty(layoutModel.getExtra_details()))
                    args2.putString(getString(R.string.type), layoutModel.getExtra_details());
                args2.putString("ID", layoutModel.getId());
                args2.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.source_screen_plp));
                sendToService(59, args2);
            } else {Bundle args1 = new Bundle();
                args1.putString("TAG", getString(R.string.product));
                sendToService(34, args1);
                loadConfig();
                sendToService(12, new Bundle());}
            // Logs the collection view when the feature is on; onPause sends the matching
            // time-spent log.
            if (AppConfig.Limespot.enabled)
            {
                Bundle argsNew = new Bundle();
                argsNew.putString("TAG", "LIMESPOT");
                argsNew.putString(getString(R.string.type), "ACTIVTY_LOG");
                argsNew.putString("ID", categoryId);
                if(TextUtils.isEmpty(sourcePage)) argsNew.putString("SOURCE PAGE", getString(R.string.tag_analytics_category));
                else argsNew.putString("SOURCE PAGE", sourcePage);
                if(layoutModel!=null&&layoutModel.getType().equals("limespot")&&!TextUtils.isEmpty(layoutModel.getExtra_details())){
                    argsNew.putString("SOURCE", String.valueOf(layoutModel.getExtra_details()));
                }
                argsNew.putString("ACTIVTY_LOG", "CollectionView");
                sendToService(59, argsNew);}
        }
        FeatureConfig.trackPage(getString(R.string.tag_analytics_plp),this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        CrashReporter.logMessage("PLPg-onActivityResult-requestCode-"+requestCode);
        if (requestCode == PAGE_REQUEST) {
            applyFilterResult(data);
        }
        // Returning from a product page asks the service for the cart again (message 10) so the
        // list reflects cart changes made there.
        if (requestCode == PRODUCT_DETAIL_REQUEST) {
            Bundle args2 = new Bundle();
            args2.putString("TAG", getString(R.string.list));
            args2.putString(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_productlisting));
            sendToService(10, args2);
        }
    }

    private void syncCart() {
        if (AppConfig.SyncSettings.enabled) {
            ProgressDialog progressDialog = new ProgressDialog(this);
            // The dialog cannot be cancelled, so it stays until the sync reports success or
            // failure.
            progressDialog.setCancelable(false);
            progressDialog.setMessage(getApplicationContext().getString(R.string.please_wait));
            progressDialog.show();
            CartSyncHandler.INSTANCE.syncCart(this, new TaskListener() {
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



    int delayMillis = 300;
   /**
    * A broadcast reloads the configuration and then applies it.
    */
   BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            loadConfig();
            refreshConfig();
        }
    };

}
