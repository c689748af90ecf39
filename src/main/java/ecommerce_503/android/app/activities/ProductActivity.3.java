package ecommerce_503.android.app.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

import com.f.b.t;
import com.shopify.buy3.Storefront;
import ecommerce.privaza.shopify.common.GetConfigHandler;
import ecommerce.privaza.shopify.common.GetConfigHandlerNew;
import ecommerce.privaza.shopify.common.ImageQueryGenerator;
import ecommerce.privaza.shopify.common.Utility;

import ecommerce_503.android.app.R;
import ecommerce_503.android.app.checkout.CrashReporter;
import ecommerce_503.android.app.checkout.ProductUtils;
import ecommerce_503.android.app.checkout.ShopHelper;
import ecommerce_503.android.app.filter.FilterExpandableFragment;

import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.ImageResizeTransform;
import privaza.android.baselib.callback.BundleCallback;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.SortItems;
import privaza.android.baselib.prefs.AppConfig2;
import privaza.android.baselib.prefs.ErrorReportTask;

public class ProductActivity extends BaseActivity implements FilterExpandableFragment.FilterListener, BundleCallback {

    private LinearLayout sortLayout = null;
    private LinearLayout filterBar = null;

    TextView headerView2 = null;
    TextView countView = null;
    private DotProgressBar loadingProgress;

    ItemClickListener sortClickListener = null;

    AlertDialog alertDialog = null;

    private int selectedSortIndex = -1;
    private ArrayList<ProductModel> products = null;
    private ArrayList<SortItems> sortItems = null;

    private ArrayList<FilterModel> filters;
    private RecyclerView productList;
    private ProductAdapter productAdapter = null;
    private String pageNumber = "";
    private String sortBy = "";
    private boolean showOutOfStock = true;

    private boolean isFetching = false;
    private boolean productsEnd = false;
    private boolean filterEnabled;
    private boolean transparentBackground = false;
    private int imageSize;
    private boolean hasLoadedProducts = false;

    private View headerView;
    private boolean hasHeaderItem;

    private int clickedPosition = -1;
    private DotProgressBar bottomProgress;
    private TextView endMessageView;
    private int customImageSize;
    private String title;

    private boolean filtersApplied = false;
    private boolean hasPendingRequest;
    public ShopHelper appHelper;
    private CategoryModel category;
    private View divider;
    private HashMap<Integer, JSONObject> jsonByPosition;

    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private JSONObject adConfig;

    private String collectionHandle = "";
    private IntegrationsModel fallbackIntegration;
    private IntegrationsModel integrations;
    private RelativeLayout bottomBar;
    private LinearLayout bottomBarContainer;
    private LinearLayout productLayout;

    private RelativeLayout emptyLayout;
    private TextView emptyTitle;
    private TextView emptyMessage;
    private Button retryButton;

    private int adInterval = -1;
    private boolean hasMoreProducts;
    Utility utility;

    /**
     * Responses are routed by msg.what: 59 is products, 12 is sort, 33 is the filter list, 34 is
     * filter status and 10 is the logout result.
     */
    private class MessageHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {

            int message = msg.what;

            switch (message) {
                case 59:
                    handleProductsResponse(msg);
                    break;

                case 12:
                    handleSortResponse(msg);
                    break;

                case 33:
                    handleFilterResponse(msg);
                    break;

                case 34:
                    handleFilterStatus(msg);
                    break;

                case 10:
                    onLogoutResult(msg);
                    break;

                default:
                    super.handleMessage(msg);
                    break;

            }
        }

    }



    private void onLogoutResult(Message message) {

        try {
            Bundle data = message.getData();

            // The row is refreshed only when the request succeeded.
            if (data.getBoolean("REQUEST_STATUS")) {

                // The adapter's rows are not the same as product indexes: an optional header row
                // comes first, then an optional promo row. For example, clicking product 3 with
                // both rows present refreshes adapter row 5.
                int updatePosition = clickedPosition;

                // shift past the header row and the promo row when present
                if (hasHeaderItem) {
                    updatePosition += 1;

                }

                if (jsonByPosition != null && jsonByPosition.size() > 0){
                    updatePosition += 1;
                }

                productAdapter.notifyItemChanged(updatePosition);

            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, AppConfig2.errorReportKey, AppConfig2.errorReportSource,
                    this.getClass().getSimpleName()).execute();
        }

    }

    private void handleSortResponse(Message message) {

        try {

            Bundle data = message.getData();
            boolean result = data.getBoolean("REQUEST_STATUS");

            if (result) {
                sortItems = (ArrayList<SortItems>) data.getSerializable(getResources().getString(R.string.avail_soting_type_list));

                // The category's sort order is mapped to a sort key before it is matched against
                // the available sort items.
                sortBy=syncCart(category.getSortOrder());

                if (!TextUtils.isEmpty(sortBy)) {
                    // selectedSortIndex stays at its previous value, -1 at first, when no sort
                    // item matches sortBy.
                    for (int i = 0; i < sortItems.size(); i++) {
                        SortItems sortItem = sortItems.get(i);

                        if (!TextUtils.isEmpty(sortItem.getSort_by())) {

                            if (sortBy.equals(sortItem.getSort_by())) {
                                selectedSortIndex = i;
                                break;
                            }
                        }
                    }
                }
                // isFetching keeps a second page load from starting while one is in flight.
                // handleProductsResponse clears it.
                if (!isFetching && configManager.isNetworkAvailable()) {
                    loadProducts();
                    isFetching = true;
                } else {
                    loadingProgress.setVisibility(View.GONE);
                    showErrorState(getString(R.string.check_internet));
                }
                updateSortStyle();
            } else {
                // A failed sort request hides the sort bar, and no product load is started from
                // here.
                sortLayout.setVisibility(View.GONE);
            }

        } catch (Exception e) {
            new ErrorReportTask(this, e, AppConfig2.errorReportKey, AppConfig2.errorReportSource,
                    this.getClass().getSimpleName()).execute();
        }
    }

    private String syncCart(String sortOrder) {

        CrashReporter.log("PLPg-getSortOrder-sortOrder-" + sortOrder);

        if (!TextUtils.isEmpty(sortOrder)) {

            if (sortOrder.contains("price-desc"))
                return getString(R.string.price_desc);
            else if (sortOrder.contains("price-asc"))
                return getString(R.string.price_asc);

            else if (sortOrder.contains("alpha-desc") || sortOrder.contains("title-descending"))
                return getString(R.string.title_desc);
            else if (sortOrder.contains("alpha-asc") || sortOrder.contains("title-ascending"))
                return getString(R.string.title_asc);

            else if (sortOrder.contains("created-desc"))
                return getString(R.string.created_desc);
            else if (sortOrder.contains("created"))
                return getString(R.string.created_asc);

            else if (sortOrder.contains("manual"))
                return getString(R.string.manual_asc);

            else if (sortOrder.contains("best-selling"))
                return getString(R.string.best_selling_desc);

        }

        // An unrecognised order falls through unchanged. An empty or null order is also returned
        // as it is.
        return category.getSortOrder();
    }

    private void updateLayoutVisibility() {

        boolean hasBottom = false;
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        params.bottomMargin = 0;

        if(products != null && products.size() > 0) {

            // The sort and filter bars are kept when more pages remain, when at least 6 products
            // are loaded, or when filters are applied. A final page of 4 unfiltered products hides
            // them all.
            if (!productsEnd || (products.size() >= 6 || filtersApplied)) {

                if (sortItems.size() > 0 && configManager.isNetworkAvailable()) {
                    sortLayout.setVisibility(View.VISIBLE);
                    hasBottom = true;
                } else {
                    sortLayout.setVisibility(View.GONE);
                    hasBottom = false;
                }

                if (collectionHandle.equals("LIMESPOT") || !filterEnabled) {
                    divider.setVisibility(View.GONE);
                    filterBar.setVisibility(View.GONE);
                    productLayout.setLayoutParams(params);

                } else {
                    divider.setVisibility(View.VISIBLE);
                    filterBar.setVisibility(View.VISIBLE);
                    if (configManager.isNetworkAvailable()) {
                        hasBottom = true;
                    }
                }
            } else {
                hasBottom = false;
            }

            if (!hasBottom) {
                bottomBar.setVisibility(View.GONE);
                bottomBarContainer.setVisibility(View.GONE);
                productLayout.setLayoutParams(params);
            } else {
                bottomBar.setVisibility(View.VISIBLE);
                bottomBarContainer.setVisibility(View.VISIBLE);
                setupToolbar();
                requestLogout();
            }

        } else {
            // With no products, the bar is hidden but its container stays visible, unlike the
            // hasBottom branch above.
            bottomBar.setVisibility(View.GONE);
            bottomBarContainer.setVisibility(View.VISIBLE);
            productLayout.setLayoutParams(params);
        }

        // Applied filters always bring the bottom bar back, even if the branches above hid it or
        // the list is empty.
        if (filtersApplied) {
            bottomBar.setVisibility(View.VISIBLE);
            bottomBarContainer.setVisibility(View.VISIBLE);
            setupToolbar();
        }

    }

    private void handleFilterResponse(Message message) {

        try {

            CrashReporter.log("PLPg-_handleFilterResponse");
            Bundle data = message.getData();

            // Filter lists that arrive after filters are applied are ignored, so the current list
            // is not replaced.
            if (data.getString("TAG").equalsIgnoreCase(getString(R.string.list)) && !filtersApplied) {

                filters = data.getParcelableArrayList(getString(R.string.list));

                // Only an empty list hides the filter bar. A null list leaves it unchanged.
                if (filters != null && filters.size() == 0) {
                    filterBar.setVisibility(View.GONE);
                }

            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, AppConfig2.errorReportKey, AppConfig2.errorReportSource,
                    this.getClass().getSimpleName()).execute();
        }
    }

    private void handleFilterStatus(Message message) {
        try {
            Bundle data = message.getData();
            if (data.getBoolean("REQUEST_STATUS")) {
                // filter enabled or not
                filterEnabled = data.getBoolean(getString(R.string.filter));
                //all variant load or default
                hasPendingRequest = data.getBoolean("show_default_variant_only");
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, AppConfig2.errorReportKey, AppConfig2.errorReportSource,
                    this.getClass().getSimpleName()).execute();
        }
    }

    private void handleProductsResponse(Message message) {

        loadingProgress.setVisibility(View.GONE);

        productList.setVisibility(View.VISIBLE);

        try {

            Bundle data = message.getData();
            boolean result = data.getBoolean("REQUEST_STATUS");
            // The out-of-stock setting defaults to true when the response does not include it.
            showOutOfStock = data.getBoolean(getString(R.string.json_key_show_out_of_stock_products), true);
            // The fetch flag is cleared before any branch, so a failed response still allows the
            // next request.
            isFetching = false;
            bottomProgress.setVisibility(View.GONE);

            if (result) {

                ArrayList<ProductModel> productFetched = data.getParcelableArrayList(getResources().getString(R.string.product_list));
                productsEnd = data.getBoolean("products_end");
                //TAG is the page number
                pageNumber = data.getString("TAG");


                // The title field is assigned inside the condition and is kept only when it is
                // non-empty. It is rendered as HTML.
                if (data.containsKey(getString(R.string.title)) && !TextUtils.isEmpty(title = data.getString(getString(R.string.title)))) {
                    setHeaderText(Html.fromHtml(title));
                }

                //first product fetch or loadmore
                if (productFetched != null && productFetched.size() > 0) {
                    emptyLayout.setVisibility(View.GONE);
                    products.addAll(productFetched);
                    invalidateProductList(false);

                    if(productsEnd) {
                        endMessageView.setVisibility(View.GONE);
                    }

                }
                //nothing fetched and nothing shown yet
                else if (products == null || products.size() < 1) {
                    if(productsEnd) {
                        //if filters are applied then show no products for your filter otherwise show error
                        if(filtersApplied) {
                            String msg = getString(R.string.no_prod_for_filter);
                            showEmptyState(msg);
                        } else {
                            String msg = getString(R.string.no_prod_for_category);
                            showEmptyState(msg);
                        }
                        retryButton.setVisibility(View.GONE);
                        bottomBar.setVisibility(View.GONE);
                        bottomBarContainer.setVisibility(View.GONE);

                    } else {
                        //no products on this page, so load more
                        loadProducts();
                        bottomProgress.setVisibility(View.GONE);

                    }
                }
                //nothing fetched but products are already shown
                else {
                    if(productsEnd) {
                        endMessageView.setVisibility(View.GONE);
                    } else {
                        //more products to be fetched
                        loadProducts();
                        bottomProgress.setVisibility(View.VISIBLE);
                    }
                }

            } else {
                if(data.containsKey(getString(R.string.message))){

                    String msg = data.getString(getString(R.string.message));

                    // If a later page fails, the products already loaded stay on screen and only
                    // an end-of-list error is shown.
                    if(products != null && products.size() >= 1) {
                        bottomProgress.setVisibility(View.GONE);
                        endMessageView.setVisibility(View.VISIBLE);
                        endMessageView.setText(R.string.popular_product_end_error);
                    } else {
                        // With filters applied, a failure is shown as an empty state, which leaves
                        // the bottom bar alone. Without filters it becomes an error state, which
                        // hides the bar.
                        if (filtersApplied)
                            showEmptyState(msg);
                        else
                            showErrorState(msg);
                        retryButton.setVisibility(View.GONE);
                    }

                }
            }

            // The filter flag is read whether the request succeeded or not.
            if (data.containsKey(getString(R.string.filter))) {
                filtersApplied = data.getBoolean(getString(R.string.filter));
                updateFilterStyle();
            }

        } catch (Exception e) {
            new ErrorReportTask(this, e, AppConfig2.errorReportKey, AppConfig2.errorReportSource,
                    this.getClass().getSimpleName()).execute();
        }

        // This runs after the try block, so the layout is recomputed even when handling the
        // response threw.
        updateLayoutVisibility();

    }



    //invalidate the product list
    private void invalidateProductList(boolean refresh) {

        CrashReporter.log("PLPg-invalidateProductList");
        if (products != null && products.size() > 0) {
            // Passing true always builds a new adapter. Otherwise the existing adapter is only
            // notified.
            if (productAdapter == null || refresh) {
                productAdapter = new ProductAdapter(headerView, this);
                productList.setAdapter(productAdapter);
            } else
                productAdapter.notifyDataSetChanged();
            productList.setVisibility(View.VISIBLE);
            //show item count now
            if (hasLoadedProducts) {
                toolbar.setSubtitle(products.size() + " items");
            }
        } else {
            productList.setVisibility(View.GONE);
        }

    }


    private void showEmptyState(String message) {

        emptyLayout.setVisibility(View.VISIBLE);
        emptyTitle.setVisibility(View.GONE);
        emptyMessage.setVisibility(View.VISIBLE);

        // An empty message keeps whatever text the view already shows.
        if(!TextUtils.isEmpty(message))
            emptyMessage.setText(message);
    }

    private void showErrorState(String message) {

        emptyLayout.setVisibility(View.VISIBLE);
        emptyTitle.setVisibility(View.GONE);
        emptyMessage.setVisibility(View.VISIBLE);
        // The error state differs from showEmptyState in one way: it also hides the bottom bars.
        bottomBar.setVisibility(View.GONE);
        bottomBarContainer.setVisibility(View.GONE);

        if(!TextUtils.isEmpty(message))
            emptyMessage.setText(message);
    }


    private void loadProductImage(t imageLoader, ImageView imageView, DotProgressBar progressLoading, ImageInfo image, boolean isPopular) {

        if (image != null) {

            final int imageSize = this.imageSize;

            // GIF sources skip the imageLoader chain and go through ProductUtils. The progress
            // view is hidden at once.
            if (!TextUtils.isEmpty(image.getSrc()) && image.getSrc().contains(".gif")) {
                ProductUtils.INSTANCE.loadResizedImage(this, imageView, image.getSrc(), progressLoading  , imageSize, imageSize);
                progressLoading.setVisibility(View.GONE);
            } else {

                imageLoader
                        .a(image.getSrc())
                        .a(imageSize, imageSize)
                        .a(new ImageResizeTransform(this, imageSize, imageSize))
                        .c()
                        .a(imageView, new com.f.b.e_2() {
                            @Override
                            public void onSuccess() {
                                if (progressLoading != null)
                                    progressLoading.setVisibility(View.GONE);

                            }

                            @Override
                            public void onError() {
                                // retry without resizing
                                imageLoader.a(image.getSrc())
                                        .a(new ImageResizeTransform(ProductActivity.this, imageSize, imageSize))
                                        .a(imageView, new com.f.b.e_2() {
                                            @Override
                                            public void onSuccess() {
                                                progressLoading.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onError() {
                                                // Popular items keep their own background. Other
                                                // items get a transparent or grey background before
                                                // the placeholder image is set.
                                                if (!isPopular) {
                                                    if (transparentBackground) {
                                                        imageView.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                                                    } else {
                                                        imageView.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                                    }
                                                }
                                                if (progressLoading != null)
                                                    progressLoading.setVisibility(View.GONE);

                                                imageView.setImageResource(R.drawable.icon_product_no_image);
                                            }
                                        });
                            }
                        });

            }

        } else {

            if (!isPopular) {
                if (transparentBackground) {
                    imageView.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                } else {
                    imageView.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                }
            }

            imageView.setImageResource(R.drawable.icon_product_no_image);
            if (progressLoading != null)
                progressLoading.setVisibility(View.GONE);
        }
    }

    private void loadCustomProductImage(t imageLoader, ImageView imageView, DotProgressBar progressLoading, ImageInfo image, boolean isPopular) {

        // An image with no original source goes straight to the placeholder branch.
        if (image != null && !TextUtils.isEmpty(image.getOriginalSrc())) {

            final int imageSize = this.customImageSize;
            // This image URL is built from the original source and customImageSize, not from
            // imageSize.
            String imageSrc=ImageQueryGenerator.INSTANCE.getCustomImageURL(getApplicationContext(), image.getOriginalSrc(), imageSize);

            if (!TextUtils.isEmpty(imageSrc) && imageSrc.contains(".gif")) {
                ProductUtils.INSTANCE.loadResizedImage(this, imageView, imageSrc, progressLoading  , imageSize, imageSize);
                progressLoading.setVisibility(View.GONE);
            } else {

            imageLoader
                    .a(imageSrc)
                    .a(imageSize, imageSize)
                    .a(new ImageResizeTransform(this, imageSize, imageSize))
                    .c()
                    .a(imageView, new com.f.b.e_2() {
                        @Override
                        public void onSuccess() {

                            progressLoading.setVisibility(View.GONE);

                        }

                        @Override
                        public void onError() {

                            // fall back to the plain image source
                            imageLoader.a(image.getSrc())
                                    .a(new ImageResizeTransform(ProductActivity.this, imageSize, imageSize))
                                    .a(imageView, new com.f.b.e_2() {
                                        @Override
                                        public void onSuccess() {
                                            progressLoading.setVisibility(View.GONE);
                                        }

                                        @Override
                                        public void onError() {
                                            if (!isPopular) {
                                                if (transparentBackground) {
                                                    imageView.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                                                } else {
                                                    imageView.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                                                }
                                            }
                                            progressLoading.setVisibility(View.GONE);

                                            imageView.setImageResource(R.drawable.icon_product_no_image);
                                        }
                                    });
                        }
                    });

        } }else {

            if (!isPopular) {
                if (transparentBackground) {
                    imageView.setBackgroundColor(getResources().getColor(R.color.grid_item_background_color_transparent));
                } else {
                    imageView.setBackgroundColor(getResources().getColor(R.color.image_background_gray));
                }
            }
            imageView.setImageResource(R.drawable.icon_product_no_image);
            progressLoading.setVisibility(View.GONE);
        }
    }

    /**
     * This returns false when the stored config is missing, cannot be parsed, or has no "show"
     * key.
     */
    private boolean isSubscriptionEnabled() {

        String jsonConfig = preferences.getStringPref(getString(R.string.tag_analytics_pdp) + "subscription","");
        if(!TextUtils.isEmpty(jsonConfig)) {

            try {

                JSONObject config = new JSONObject(jsonConfig);
                if(config.has("show"))
                    return config.getBoolean("show");
            } catch (Exception e) {}
        }

        return false;
    }


    private void loadConfig(){

        // hasMoreProducts is read from the show_video preference and defaults to false.
        hasMoreProducts = preferences.getBooleanPref(getString(R.string.show_video), false);

        String jsonConfig = preferences.getStringPref(getString(R.string.tag_analytics_plp) + "settings","");
        if(!TextUtils.isEmpty(jsonConfig)) {

            try {

                JSONObject config = new JSONObject(jsonConfig);
                if(config.has("grid")) {
                    config = config.getJSONObject("grid");
                    if(config.has("after")) {
                        // adInterval stays at -1 unless the stored PLP settings contain
                        // grid.after.
                        adInterval = config.getInt("after");
                    }
                }
            } catch(Exception e) {

            }
        }

        GetConfigHandler getConfigHandler = new GetConfigHandler(getApplicationContext(), getString(R.string.product), new JSONObject());

        io.a.b.b_2 disposable = getConfigHandler
                .sendRequest()
                .a(io.a.a.b.a_2.a())
                .b(io.a.h.a_2.b())
                .c(new io.a.f.a_2<ConfigModel>() {
                    @Override
                    public void onNext(ConfigModel configModel) {
                        showOutOfStock = utility.showOutOfStockProducts(getString(R.string.show_out_of_stock_products_plp));
                        if (configModel.object1 != null) {
                            try {

                                JSONObject config = (JSONObject) configModel.object1;

                                // getBoolean throws when a key is missing. The exception is
                                // swallowed, so any field after the missing key keeps its earlier
                                // value.
                                filterEnabled = config.getBoolean("filter");
                                hasPendingRequest = config.getBoolean("show_default_variant_only");

                                if(!config.isNull("reviews"))
                                    adConfig = config.getJSONObject("reviews");

                                if(adConfig != null){
                                    ArrayList<JSONObject> intersectionModels = new ArrayList<>();
                                    intersectionModels.add(adConfig);
                                    // Identifiers from the reviews config and the promo config
                                    // share one list, so duplicates are removed after each merge.
                                    if(metafieldIdentifiers == null)
                                        metafieldIdentifiers = new ArrayList<>();
                                    metafieldIdentifiers.addAll(ProductUtils.INSTANCE.buildMetafieldIdentifiers(intersectionModels));
                                    metafieldIdentifiers = ProductUtils.INSTANCE.removeDuplicateIdentifiers(metafieldIdentifiers);
                                }

                            } catch (Exception e) { }
                        }
                    }

                    @Override
                    public void onComplete() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }
                });

        // The config subscription is tracked in compositeDisposable.
        compositeDisposable.a(disposable);

        jsonConfig = preferences.getStringPref(getString(R.string.tag_analytics_plp) + "promo","");
        if(!TextUtils.isEmpty(jsonConfig)) {

            try {

                JSONObject jsonObject = new JSONObject(jsonConfig);
                if (jsonObject.has("data")) {
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    // Only the first entry of the promo data array is used. An empty array throws
                    // and is swallowed, leaving no promo row.
                    JSONObject configAds = dataArray.getJSONObject(0);
                    if (configAds.getBoolean("show")) {
                        jsonByPosition = new HashMap<>();
                        // The promo goes in the row just after the header, or in row 0 when there
                        // is no header. onLogoutResult relies on this when it adds one extra
                        // offset for the promo.
                        jsonByPosition.put(hasHeaderItem ? 1: 0, configAds);

                        if (metafieldIdentifiers == null) {
                            metafieldIdentifiers = new ArrayList<>();
                        }

                        ArrayList<JSONObject> intersectionModels = new ArrayList<>();
                        // The promo entry must carry an "api" object. Without it, the promo row is
                        // already registered but no identifiers are added.
                        intersectionModels.add(configAds.getJSONObject("api"));
                        metafieldIdentifiers.addAll(ProductUtils.INSTANCE.buildMetafieldIdentifiers(intersectionModels));
                        metafieldIdentifiers = ProductUtils.INSTANCE.removeDuplicateIdentifiers(metafieldIdentifiers);
                    }
                }
            } catch (Exception e){

            }
        }

        GetConfigHandlerNew.INSTANCE
                .getPLPConfig(getApplicationContext())
                .a(io.a.a.b.a_2.a())
                .b(io.a.h.a_2.b())
                .a(new io.a.f.a_2<ConfigModel>() {
                    @Override
                    public void onNext(ConfigModel result) {

                        try {
                            // Each result field is kept only when it is an IntegrationsModel. Any
                            // other type leaves the current value unchanged.
                            if(result.object1 != null && result.object1 instanceof IntegrationsModel)
                                integrations = (IntegrationsModel) result.object1;
                            if(result.object2 != null && result.object2 instanceof IntegrationsModel)
                                fallbackIntegration = (IntegrationsModel) result.object2;
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });

    }
}
