package ecommerce_503.android.app.activities;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.shopify.buy3.Storefront;
import ecommerce.plobalapps.shopify.common.CartService;
import ecommerce.plobalapps.shopify.network.service.AlgoliaProductsService;

import ecommerce_503.android.app.R;
import ecommerce_503.android.app.checkout.ShopHelper;
import ecommerce_503.android.app.filter.FilterExpandableFragment;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import org.json.JSONObject;

import privaza.android.baselib.callback.BundleCallback;
import privaza.android.baselib.callback.TaskListener;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.LocalCart;
import privaza.android.baselib.model.MetaFieldModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.SortItems;
import privaza.android.baselib.prefs.AppConfig2;
import privaza.android.baselib.prefs.CartCounter.CartItemUtils;
import privaza.android.baselib.prefs.ErrorReportTask;

public class ProductActivity extends BaseActivity implements FilterExpandableFragment.FilterListener, BundleCallback {
    public static ProductActivity instance;
    public ShopHelper appHelper;
    private BottomSheetDialog bottomSheetDialog;
    private LinearLayout sortLayout = null;
    private LinearLayout filterBar = null;
    private LinearLayout bottomBarContainer;
    private LinearLayout productLayout;
    private LinearLayout bottomButtons;
    private LinearLayout topButtons;
    private RelativeLayout bottomBar;
    private ImageView filterIcon;
    private ImageView rightIcon;
    private View divider;
    private String layoutVersion = "version_1";


    TextView headerView2 = null, countView = null;
    ItemClickListener sortClickListener = null;
    private int selectedSortIndex = -1;
    private RecyclerView productList;
    private String title;
    private boolean hasHeaderItem;
    private HashMap<Integer, JSONObject> jsonByPosition;
    private DotProgressBar loadingProgress;
    private RelativeLayout emptyLayout;
    private ArrayList<ProductModel> products = null;//all products
    private ArrayList<SortItems> sortItems = null;
    private ProductAdapter productAdapter = null;
    private String pageNumber = "";
    private boolean isFetching = false;
    private boolean productsEnd = false;
    private DotProgressBar bottomProgress;
    private TextView endMessage;
    private String sortBy = "";
    private boolean filtersApplied = false;

    private String collectionHandle = "";

    private IntegrationsModel fallbackIntegration;
    private final LocalCart localCart = LocalCart.getInstance();
    private ArrayList<MetaFieldModel> metaFields;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;
    private CartService cartService3;

    private Button retryButton;

    private boolean hasPendingRequest;

    /**
     * Requests one page of products for the category and handles it on the main thread. The
     * subscription is added to compositeDisposable so it can be disposed together with the
     * activity's other work. Errors and non-success responses are dropped without a message.
     */
    private void loadProductsForCategory(CategoryModel category, String distinctProduct) {
                AlgoliaProductsService.getInstance()
                .fetchProducts(getApplicationContext(), category.getCategory_id(), category.getHandle(),
                        sortBy, fallbackIntegration, distinctProduct,
                        getString(R.string.source_screen_search), 6)
                .a(AndroidSchedulers.mainThread())
                .b(Schedulers.b())
                .c(new Observer() {
                    @Override
                    public void onSubscribe(Disposable d) {
                        compositeDisposable.a(d);
                    }

                    @Override
                    public void onNext(Object _configModel) {
                        handleResponse((ConfigModel)_configModel);
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onComplete() {
                    }

                    public void handleResponse(ConfigModel configModel) {
                        try {
                            JSONObject json = configModel.object2 != null
                                    ? (JSONObject) configModel.object2 : null;
                            // An empty or missing status object is ignored. REQUEST_STATUS must be
                            // present, or getBoolean throws and the catch below swallows the whole
                            // response.
                            if (json != null && json.length() > 0) {
                                boolean status = json.getBoolean("REQUEST_STATUS");
                                String distinct = json.has(getString(R.string.keywords))
                                        ? json.getString(getString(R.string.keywords)) : null;
                                if (status) {
                                    if (json.has("products_end"))
                                        productsEnd = json.getBoolean("products_end");
                                    ArrayList<ProductModel> models = (configModel.object1 != null) ?
                                            (ArrayList<ProductModel>) configModel.object1 : null;
                                    // The local pageNumber holds this response's TAG. showProducts
                                    // copies it into the field so the next loadProducts call
                                    // continues from it.
                                    String pageNumber = "";
                                    if (json.has("TAG"))
                                        pageNumber = json.getString("TAG");
                                    // Metafields are fetched in the background only when
                                    // identifiers are set up. The list is redrawn when they
                                    // arrive, so products show first without them.
                                    if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0)
                                        appHelper.fetchMetafieldsForProducts(
                                                getApplicationContext(),
                                                models,
                                                compositeDisposable,
                                                hasPendingRequest,
                                                false,
                                                metafieldIdentifiers,
                                                new TaskListener() {
                                                    @Override
                                                    public void onTaskCompleted(Object result) {
                                                        if (productAdapter != null)
                                                            productAdapter.notifyDataSetChanged();
                                                    }

                                                    @Override
                                                    public void onTaskFailed(Object e) {

                                                    }
                                                });
                                    showProducts(true, title, models, productsEnd, pageNumber);
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                });
    }

    /**
     * Shows a page of results or an error. status=false means title holds the message to display
     * instead of a header. Visibility is reset first, so the spinners never stay on, even if an
     * exception is thrown later.
     */
    private void showProducts(boolean status, String title, ArrayList<ProductModel> models, boolean isProductsEnd, String tag) {
        loadingProgress.setVisibility(View.GONE);
        productList.setVisibility(View.VISIBLE);
        try {
            isFetching = false;
            bottomProgress.setVisibility(View.GONE);
            if (status) {
                //append data to existing
                this.productsEnd = isProductsEnd;
                pageNumber = tag;
                if (!TextUtils.isEmpty(title))
                    setHeaderText(Html.fromHtml(title));
                // An empty page does not mean the list is finished. While products_end is false
                // another page is requested at once, and the empty state is shown only when
                // nothing was ever loaded and the end was reached.
                if (models == null || models.size() <= 0) {
                    if (products == null || products.size() < 1) {
                        if (this.productsEnd) {
                            // The empty message depends on whether filters are active. Retry and
                            // the sort/filter bar are hidden because there is nothing to act on.
                            if (filtersApplied)
                                showEmptyState(getString(R.string.no_prod_for_filter));
                            else
                                showEmptyState(getString(R.string.no_prod_for_category));
                            retryButton.setVisibility(View.GONE);
                            bottomBar.setVisibility(View.GONE);
                            bottomBarContainer.setVisibility(View.GONE);
                        } else {//continue loading new products
                            loadProducts();
                            bottomProgress.setVisibility(View.GONE);
                        }
                    } else {
                        if (this.productsEnd)
                            endMessage.setVisibility(View.GONE);
                        else {//continue loading new products
                            loadProducts();
                            bottomProgress.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    emptyLayout.setVisibility(View.GONE);
                    // Rows are appended after the existing list. When the list was empty the whole
                    // adapter is rebuilt; otherwise the insert notice starts at startPos + 1, one
                    // past the old size. For example, with 20 products held and 10 arriving, rows
                    // 21 to 30 are announced. The +1 matches a leading row ahead of the products
                    // in the adapter.
                    int startPos = products.size();
                    products.addAll(models);
                    if (startPos == 0) {
                        invalidateProductList(false);
                    } else {
                        productAdapter.notifyItemRangeInserted(startPos + 1, (products.size() - startPos));
                    }
                    if (this.productsEnd)
                        endMessage.setVisibility(View.GONE);
                }
            } else {
                // When nothing has been loaded, a failure replaces the screen. When some products
                // are already shown, it only adds an end-of-list error under them.
                if (products == null || products.size() < 1) {
                    if (filtersApplied)
                        showEmptyState(title);
                    else
                        showErrorState(title);
                    retryButton.setVisibility(View.GONE);
                } else {
                    bottomProgress.setVisibility(View.GONE);
                    endMessage.setVisibility(View.VISIBLE);
                    endMessage.setText(R.string.popular_product_end_error);
                }
            }
            updateFilterStyle();
        } catch (Exception e) {
            new ErrorReportTask(ProductActivity.this, e,
                    AppConfig2.appId, AppConfig2.appName, ProductActivity.this.getClass().getSimpleName()).execute();
        }
        // This runs outside the try, so the layout visibility is updated even when rendering
        // failed.
        updateLayoutVisibility();
    }

    public void setupBarLayout() {
        int topMargin = (int) getResources().getDimension(R.dimen.top_margin_60);
        int strokeSize = (int) getResources().getDimension(R.dimen.top_margin_1);
        // The version_1 layout uses a shorter bar, 45 instead of 60, shows the filter and right
        // icons and sizes the divider to the bar height. topMargin is reused later as the list's
        // offset, so both stay in step.
        if (!TextUtils.isEmpty(this.layoutVersion) && this.layoutVersion.equalsIgnoreCase("version_1")) {
            topMargin = (int) getResources().getDimension(R.dimen.top_margin_45);
            filterIcon.setVisibility(View.VISIBLE);
            rightIcon.setVisibility(View.VISIBLE);
            bottomBar.setPadding(0, 0, 0, 0);
            ViewGroup.LayoutParams params = divider.getLayoutParams();
            params.width = strokeSize;
            params.height = topMargin;
            divider.setLayoutParams(params);
            ViewGroup.LayoutParams mainBarParams = bottomBar.getLayoutParams();
            mainBarParams.height = topMargin;
            ViewGroup.LayoutParams containerParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            ((RelativeLayout.LayoutParams) containerParams).height = topMargin;
            bottomBarContainer.setLayoutParams(containerParams);
            divider.setBackgroundColor(getResources().getColor(R.color.underline_grey));
            sortLayout.setBackgroundColor(getResources().getColor(R.color.white));
            filterBar.setBackgroundColor(getResources().getColor(R.color.white));

        }
        // The same "position" preference must drive setupToolbar, or the bars and buttons would
        // sit on opposite edges. Values other than top and bottom leave the layout unchanged.
        String position = preferences.getString("position", "bottom");
        switch (position) {
            case "top":
                // The bar's alignment rule is swapped rather than added, because RelativeLayout
                // would honour both parent-top and parent-bottom at once.
                RelativeLayout.LayoutParams topLayoutParams = (RelativeLayout.LayoutParams) bottomBarContainer.getLayoutParams();
                topLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                topLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                bottomBarContainer.setLayoutParams(topLayoutParams);

                // With the bar on top, the list is pushed down by the bar height and the empty
                // view is placed below the bar. In the bottom case the margin is at the bottom
                // instead, and the empty view keeps its parameters.
                ViewGroup.LayoutParams layoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ((RelativeLayout.LayoutParams) layoutParams).topMargin = topMargin;
                productLayout.setLayoutParams(layoutParams);
                RelativeLayout.LayoutParams emptyParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                emptyParams.addRule(RelativeLayout.BELOW, R.id.bottomLayout);
                emptyLayout.setLayoutParams(emptyParams);
                break;
            case "bottom":
                RelativeLayout.LayoutParams bottomLayoutParams = (RelativeLayout.LayoutParams) bottomBarContainer.getLayoutParams();
                bottomLayoutParams.removeRule(RelativeLayout.ALIGN_PARENT_TOP);
                bottomLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                bottomBarContainer.setLayoutParams(bottomLayoutParams);


                RelativeLayout.LayoutParams bottomParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                ((RelativeLayout.LayoutParams) bottomParams).bottomMargin = topMargin;
                productLayout.setLayoutParams(bottomParams);
                break;
        }
    }

    public void setupToolbar() {
        String position = preferences.getString("position", "bottom");
        switch (position) {
            case "top":
                topButtons.setVisibility(View.VISIBLE);
                bottomButtons.setVisibility(View.GONE);
                break;
            case "bottom":
                bottomButtons.setVisibility(View.VISIBLE);
                topButtons.setVisibility(View.GONE);
                break;
        }
    }


    /**
     * Existing children are removed first, so repeated calls replace the banner instead of
     * stacking copies.
     */
    private void showExpandableView(LinearLayout layout, JSONObject data) {
        layout.setVisibility(View.VISIBLE);
        layout.removeAllViews();
        layout.addView(appHelper.createBannerView(this, data, this.metaFields));
    }


    @Override
    public void onBundleReceived(Bundle bundle) {
        // Results delivered by bundle are always treated as an add. The message to show is read
        // under the key equal to the "add" string.
        handleCartResult((ShoppingCartItem) bundle.getParcelable(getString(R.string.cart_item)), R.string.add, bundle.getInt("product_position"), bundle.getString(getString(R.string.add)), false, bundle);
    }

    /**
     * Returns the static instance. It may be null or a destroyed activity if nothing sets or
     * clears it.
     */
    public static ProductActivity getInstance() {
        return instance;
    }

    public void bindProducts(ArrayList<ProductModel> product_models) {
        appHelper.fetchMetafieldsForProducts(
                getApplicationContext(),
                product_models,
                compositeDisposable,
                hasPendingRequest,
                false,
                metafieldIdentifiers,
                new TaskListener() {
                    @Override
                    public void onTaskCompleted(Object result) {
                        if (productAdapter != null)
                            productAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onTaskFailed(Object e) {

                    }
                });
    }

    /**
     * Refreshes variant prices for the given products and redraws the list when they arrive.
     * Failures are ignored and the old prices stay.
     */
    private void bindProductsWithoutReload(ArrayList<ProductModel> product_models) {
        appHelper.fetchVariantPricesForProducts(
                ProductActivity.this,
                product_models, "", compositeDisposable, true, true, new TaskListener() {
                    @Override
                    public void onTaskCompleted(Object bundle) {
                        if (productAdapter != null)
                            productAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onTaskFailed(Object o) {
                    }
                }
        );
    }

    /**
     * Same as bindProducts, except that the fifth argument is true. Every variant passes
     * hasPendingRequest by value, so changes made later do not reach a call already started.
     */
    public void bindProductsCached(ArrayList<ProductModel> product_models) {
        appHelper.fetchMetafieldsForProducts(
                getApplicationContext(),
                product_models,
                compositeDisposable,
                hasPendingRequest,
                true,
                metafieldIdentifiers,
                new TaskListener() {
                    @Override
                    public void onTaskCompleted(Object result) {
                        if (productAdapter != null)
                            productAdapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onTaskFailed(Object e) {

                    }
                });
    }


    private void handleCartResult(ShoppingCartItem cartItem, int cartOperation, int product_position, String tag, boolean onBuyNow, Bundle bundle) {
        try {
            // The adapter position of a product is shifted past a header row when one is shown, so
            // product 3 becomes row 4.
            if (hasHeaderItem)//offsetting headers from position
                product_position += 1;
            // A second shift is made only when a banner is keyed at the already shifted position.
            // Only one banner slot is checked, so banners placed earlier in the list do not move
            // the position further.
            if (this.jsonByPosition != null && this.jsonByPosition.size() > 0 && this.jsonByPosition.containsKey(product_position)) {
                product_position += 1;//offsetting banners from position
            }

            switch (cartOperation) {
                case R.string.add:
                    // For an add, only the exact "added to your bag" message counts as success.
                    // Any other text is shown to the user as the error, the local cart item is
                    // rolled back and its quantity is set to 0.
                    if (tag.equalsIgnoreCase(getString(R.string.added_to_your_bag))) {
                        cartService3.sendAnalytics(cartItem, bundle, cartOperation);
                        showToast(getString(R.string.added_to_your_bag));
                    } else {
                        showToast(tag);
                        CartItemUtils.rollbackItem(localCart, cartItem, "");
                        cartItem.setQuantity(0);
                    }
                    showWaitDialogAndRun();
                    break;
                case R.string.delete:
                    cartService3.sendAnalytics(cartItem, bundle, cartOperation);
                    showWaitDialogAndRun();
                    break;
                case R.string.tag_update:
                    // For an update the test is inverted: any text other than the "updated"
                    // message is an error, so the item is rolled back and its quantity zeroed.
                    if (!tag.equalsIgnoreCase(getString(R.string.product_update_to_cart))) {
                        showToast(tag);
                        CartItemUtils.rollbackItem(localCart, cartItem, "");
                        cartItem.setQuantity(0);
                    } else {
                        cartService3.sendAnalytics(cartItem, bundle, cartOperation);
                        showToast(getString(R.string.product_update_to_cart));
                    }
                    showWaitDialogAndRun();
                    break;
                default:
                    // Only add, delete and update results are handled. Any other operation id
                    // throws here; the catch below reports it instead of crashing, and the badge
                    // is then not refreshed.
                    throw new IllegalStateException("Unexpected value: " + this.collectionHandle);
            }
            // The adapter is refreshed unless the caller passed -1. After the offsets above, a -1
            // with a header shown becomes 0, so it still refreshes.
            if (product_position != -1)
                productAdapter.notifyDataSetChanged();
            updateCartBadge();
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReportTask(ProductActivity.this, e,
                    AppConfig2.appId, AppConfig2.appName, ProductActivity.this.getClass().getSimpleName()).execute();
        }
    }


    /**
     * Applies a cart operation to the local cart and the cart database, then handles its result.
     */

    private void performCartOperation(ShoppingCartItem cartItem, int operation, Integer product_position, boolean isBuyNow, Bundle bundle) {
        // The local cart is changed before the database. handleCartResult rolls the local copy
        // back when the database result is not a success message.
        CartItemUtils.applyItem(localCart, cartItem, isBuyNow, preferences.getString("excluded_attributes", ""));
        String result = cartService3.performDBOperation(cartItem, operation, cartItem.getQuantity());
        handleCartResult(cartItem, operation, product_position, result, isBuyNow, bundle);
    }

    private class SortListAdapter extends RecyclerView.Adapter {
        private ArrayList<String> items;

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            bindItem((ItemViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemHolder(parent, viewType);
        }

        public SortListAdapter(ArrayList<String> items) {
            this.items = items;
        }

        @Override
        public int getItemCount() {
            return this.items.size();
        }

        public ItemViewHolder createItemHolder(ViewGroup parent, int type) {
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            View mainView = inflater.inflate(R.layout.list_item_text, null);
            return new ItemViewHolder(mainView);
        }

        public void bindItem(ItemViewHolder holder, final int position) {
            holder.textView.setText(this.items.get(position));
            // Only the selected row sets its icon. Nothing hides it on other rows, so a recycled
            // holder can keep a stale tick unless the layout hides it by default.
            if (ProductActivity.this.selectedSortIndex != -1 && ProductActivity.this.selectedSortIndex == position) {
                holder.selectedIcon.setVisibility(View.VISIBLE);
                holder.selectedIcon.setColorFilter(ProductActivity.this.getResources().getColor(R.color.sort_filter_selected_text_color));
            }
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    try {
                        if (configManager.isNetworkAvailable()) {
                            String previousSelected = "";
                            // The id of the previous selection is kept so that tapping the same
                            // sort again can clear it.
                            if (selectedSortIndex != -1) {
                                previousSelected = sortItems.get(selectedSortIndex).getId().toString();
                                selectedSortIndex = position;
                            } else {
                                selectedSortIndex = position;
                            }
                            sortBy = sortItems.get(selectedSortIndex).getSort_by();
                            // The previous item's id is compared with the new item's sort_by
                            // value. The toggle back to the default order (sortBy "" and index -1)
                            // only works where those two values are equal.
                            if (!TextUtils.isEmpty(previousSelected) && previousSelected.equalsIgnoreCase(sortBy)) {
                                sortBy = "";
                                selectedSortIndex = -1;
                            }
                            //reload collection products with sortBy
                            loadingProgress.setVisibility(View.VISIBLE);
                            productList.setVisibility(View.GONE);
                            bottomProgress.setVisibility(View.GONE);
                            // The list is cleared and scrolled to the top before reloading, so the
                            // new order starts from the first page instead of being appended to
                            // the old results.
                            resetProductList();
                            if (productList != null)
                                productList.c(0);
                            loadProducts();
                            // The confirmation toast appears only when a sort stays selected.
                            // Clearing a sort reloads the list without one.
                            if (!TextUtils.isEmpty(sortBy))
                                showToast(getString(R.string.sort_select_message) + "  " + sortItems.get(selectedSortIndex).getName());
                            isValidJson(SortListAdapter.this.items.get(position).toString());
                            if (bottomSheetDialog != null && bottomSheetDialog.isShowing()) {
                                bottomSheetDialog.dismiss();
                            }
                        } else
                            showToast(getString(R.string.internet_unavailble));
                        // The sort style is refreshed even when offline, so the button keeps
                        // showing the current state.
                        updateSortStyle();
                    } catch(Exception e){
                    }
                }
            });
        }

        @Override
        public int getItemViewType(int position) {
            return 0;
        }

        public class ItemViewHolder extends RecyclerView.ViewHolder {

            ConstraintLayout mainLayout;
            TextView textView;
            ImageView selectedIcon;

            public ItemViewHolder(View itemView) {
                super(itemView);
                this.mainLayout = (ConstraintLayout) itemView.findViewById(R.id.sort_list_item_main);
                this.textView = (TextView) itemView.findViewById(R.id.txtListItem);
                this.selectedIcon = (ImageView) itemView.findViewById(R.id.imgview_selected);
            }
        }
    }
}
