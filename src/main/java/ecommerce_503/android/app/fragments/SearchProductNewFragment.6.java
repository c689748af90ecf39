package ecommerce_503.android.app.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.shopify.buy3.Storefront;
import ecommerce.plobalapps.shopify.common.CartService;
import ecommerce.plobalapps.shopify.common.PAEventLogger;
import ecommerce.plobalapps.shopify.request.StringLoader;
import ecommerce.plobalapps.shopify.network.search.AlgoliaProductsService;

import ecommerce_503.android.app.R;
import ecommerce_503.android.app.activities.ProductActivity;
import ecommerce_503.android.app.checkout.CrashReporter;
import ecommerce_503.android.app.checkout.DataCallback;
import ecommerce_503.android.app.checkout.ProductUtils;
import ecommerce_503.android.app.checkout.ShopHelper;
import ecommerce_503.android.app.listeners.search.NetworkChangeListener;

import io.a.g_2;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.ImageLoaderProvider;
import privaza.android.baselib.callback.TaskListener;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.FilterValueModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.LocalCart;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.prefs.CartCounter.CartItemUtils;
import privaza.android.baselib.prefs.EncryptedPrefs;
import privaza.android.baselib.prefs.Logger;

public class SearchProductNewFragment extends PlobalBaseFragment implements NetworkChangeListener, DataCallback {

    String TAG = "SrhPg-";
    protected EncryptedPrefs mainSharedPreferences;
    private ShopHelper mainUtility;

    private ProductListAdapter recyclerViewProductListAdapter;

    private IntegrationsModel integrationsModel;
    private boolean is_called_all_products = false;
    private boolean is_called_sort_products = false;
    private boolean mIsFilterResponse = false;
    private CartService cartService;
    private io.a.b.a_2 compositeDisposable;
    private ArrayList<FilterModel> filterModelsArrayList;
    private EditText searchproductedittext;
    private PAEventLogger paEventLogger;
    private boolean isMetafieldCalled, isMultilangfieldCalled;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldNameSpaceList;
    private boolean show_default_variant_only;
    public ShopHelper utility;
    private LocalCart localCart;

    public class SearchViewHolder extends RecyclerView.ViewHolder {

        public SearchViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class FooterViewHolder extends RecyclerView.ViewHolder {

        public FooterViewHolder(View itemView) {
            super(itemView);
        }

    }

    private class ResponseHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            // Message codes: 4 category request, 10 wish list, 12 sorting. Errors in category
            // handling are swallowed so the handler keeps running.
            switch (msg.what) {
                case 4:
                    try{
                        _handleCategoryRequest(msg);
                    }
                    catch (Exception e)
                    {

                    }
                    break;
                case 10:
                    _handleWishListResponse(msg);
                    break;
                case 12:
                    _handleSortingResponse(msg);
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    }

    public void show_option(final LinearLayout llTagLay, ImageView ivTag, TextView textView, Variant result, ProductModel productModelResult, ImageView product_image, DotProgressBar progressBar) {
        try {
            String getProduct_image_sticker = mainSharedPreferences.getString2("product_image_sticker", "");
            if (!TextUtils.isEmpty(getProduct_image_sticker)) {
                JSONArray stickerArray = new JSONArray(getProduct_image_sticker);
                for (int i = 0; i < stickerArray.length(); i++) {
                    JSONObject stickerObject = stickerArray.getJSONObject(i);
                    // Stickers are checked in array order and the first whose conditions hold
                    // wins; the break below stops the loop, so later matches never overwrite it. A
                    // sticker whose conditions fail hides the tag layout, so if none match it ends
                    // hidden.
                    if (stickerObject.has("show") && stickerObject.getBoolean("show")) {
                        if (!stickerObject.isNull("conditions")) {
                            JSONArray conditionsArray = stickerObject.getJSONArray("conditions");
                            if (conditionsArray.length() > 0) {
                                // With no variant the conditions are not evaluated and the tag
                                // layout is left in whatever state the recycled view had.
                                if (result != null) {
                                    ConfigModel model = new ConfigModel();
                                    model.object1 = result;
                                    model.object2 = productModelResult;
                                    boolean isTrue = mainUtility.evaluateConditions(conditionsArray, model);
                                    if (isTrue) {
                                        llTagLay.setVisibility(View.VISIBLE);
                                        // The sticker replaces the text badge while shown.
                                        textView.setVisibility(View.GONE);
                                        llTagLay.bringToFront();
                                        if (stickerObject.has("type")) {
                                            String type = stickerObject.getString("type");
                                            if (!TextUtils.isEmpty(type) && type.equalsIgnoreCase("image")) {
                                                String imgUrl = stickerObject.getString("url");
                                                if (!TextUtils.isEmpty(imgUrl)) {
                                                    // The progress bar is hidden on both success and
                                                    // error; the tag image only becomes visible once
                                                    // loading succeeds.
                                                    progressBar.setVisibility(View.VISIBLE);
                                                    ImageLoaderProvider.with(fragmentActivity).a(imgUrl).a(ivTag, new com.f.b.e_2() {
                                                        @Override
                                                        public void onSuccess() {
                                                            ivTag.setVisibility(View.VISIBLE);
                                                            progressBar.setVisibility(View.GONE);
                                                        }

                                                        @Override
                                                        public void onError() {
                                                            progressBar.setVisibility(View.GONE);
                                                        }
                                                    });
                                                }
                                            }
                                        }
                                        if (stickerObject.has("position")) {
                                            try {
                                                String position = stickerObject.getString("position");
                                                ProductUtils.INSTANCE.positionSticker(llTagLay, position, product_image, "");
                                            } catch (Exception e) {

                                            }
                                        }

                                        try {
                                            if (stickerObject.has("image_layout")) {
                                                try {
                                                    JSONObject json = stickerObject.getJSONObject("image_layout");
                                                    // Both sticker dimensions are scaled from the
                                                    // product image's layout width, so height_multiplier
                                                    // is relative to width too, e.g. 0.25 on a 400px
                                                    // image gives a 100px sticker. A MATCH_PARENT or
                                                    // WRAP_CONTENT width is a negative constant and
                                                    // yields a negative size.
                                                    int product_view_width = product_image.getLayoutParams().width;
                                                    if (json.has("width_multiplier")) {
                                                        int sticker_width = (int) (json.getDouble("width_multiplier") * product_view_width);
                                                        ivTag.getLayoutParams().width = sticker_width;
                                                    }
                                                    if (json.has("height_multiplier")) {
                                                        int sticker_height = (int) (json.getDouble("height_multiplier") * product_view_width);
                                                        ivTag.getLayoutParams().height = sticker_height;
                                                    }
                                                } catch (Exception e) {
                                                    Logger.logError("error", e.getMessage());
                                                }
                                            }
                                        } catch (Exception e) {

                                        }
                                        break;
                                    } else {
                                        llTagLay.setVisibility(View.GONE);
                                    }

                                }
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * isMetafieldCalled stays true until the fetch completes; a failure leaves it and
     * is_called_all_products unchanged.
     */
    public void fetchMetafieldsForIntegrations(ArrayList<ProductModel> productModels) {
        isMetafieldCalled = true;
        mainUtility.fetchMetafieldsForProducts(fragmentActivity.getApplicationContext(),
                productModels, compositeDisposable, show_default_variant_only,
                false, metafieldNameSpaceList, new TaskListener() {
                    @Override
                    public void onTaskCompleted(Object response) {
                        if (recyclerViewProductListAdapter != null) {
                            recyclerViewProductListAdapter.notifyDataSetChanged();
                        }
                        isMetafieldCalled = false;
                        // Clearing is_called_all_products here lets a further product list load
                        // start only after the metafields for the current page are in.
                        is_called_all_products = false;
                    }

                    @Override
                    public void onTaskFailed(Object response) {
                    }
                });
    }

    /**
     * Same fetch as fetchMetafieldsForIntegrations but with the multi-language flag set; only
     * isMultilangfieldCalled is reset on completion.
     */
    public void fetchMultiForIntegrations(ArrayList<ProductModel> productModels) {
        isMultilangfieldCalled = true;
        mainUtility.fetchMetafieldsForProducts(fragmentActivity.getApplicationContext(), productModels, compositeDisposable,
                show_default_variant_only, true, metafieldNameSpaceList, new TaskListener() {
                    @Override
                    public void onTaskCompleted(Object response) {
                        if (recyclerViewProductListAdapter != null) {
                            recyclerViewProductListAdapter.notifyDataSetChanged();
                        }
                        isMultilangfieldCalled = false;
                        isMultilangfieldCalled = false;
                    }

                    @Override
                    public void onTaskFailed(Object response) {
                    }
                });
    }

    /**
     * Refreshes the whole list once variant prices arrive; a failure leaves the prices already
     * shown.
     */
    private void fetchMultiCurrencyIntegration(ArrayList<ProductModel> productModels) {
        utility.fetchVariantPricesForProducts(fragmentActivity.getApplicationContext(),
                productModels, "", null, true, true, new TaskListener() {
                    @Override
                    public void onTaskCompleted(Object response) {
                        if (recyclerViewProductListAdapter != null) {
                            recyclerViewProductListAdapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void onTaskFailed(Object response) {

                    }
                });
    }

    private String getAlgoliaFilters() {
        StringBuilder stringBuilder = new StringBuilder();
        if (filterModelsArrayList != null && filterModelsArrayList.size() > 0) {
            for (FilterModel filterModel : filterModelsArrayList) {
                if (filterModel.getSelectedValues().size() > 0) {
                    String value = "";
                    for (FilterValueModel filterValueModel : filterModel.getSelectedValues()) {
                        String string = "";
                        // The price facet is matched by name case-insensitively and written as a
                        // numeric range; every other facet becomes a quoted "name":"value"
                        // equality.
                        if ("price".equalsIgnoreCase(filterModel.getName())) {
                            String value2 = filterValueModel.getValue();
                            // The price value is taken as "low,high" split at the last comma, so
                            // "10,50" becomes "price:10 TO 50". A value with no comma gives -1 and
                            // substring throws here.
                            int commaPos = value2.lastIndexOf(",");
                            string = filterModel.getName()
                                    + ":"
                                    + value2.substring(0, commaPos)
                                    + " TO "
                                    + value2.substring(commaPos + 1,
                                    value2.length());
                        } else {
                            string = "\"" + filterModel.getName() + "\":\""
                                    + filterValueModel.getValue() + "\"";
                        }
                        if (TextUtils.isEmpty(value)) {
                            value = string;
                        } else {
                            value = value + " OR " + string;
                        }
                    }
                    // Several selected values of one facet are ORed and wrapped in parentheses so
                    // the AND that joins facets binds around the whole group, e.g. ("color":"red"
                    // OR "color":"blue") AND price:10 TO 50. The check is a plain substring test,
                    // so a single value that itself contains "OR" is also wrapped, which leaves
                    // the expression unchanged.
                    if (value.contains("OR")) {
                        value = "(" + value + ")";
                    }
                    // Facets with no selected values add nothing, so AND only appears between
                    // facets that contributed a term.
                    if (TextUtils.isEmpty(stringBuilder)) {
                        stringBuilder.append(value);
                    } else {
                        stringBuilder.append(" AND ");
                        stringBuilder.append(value);
                    }
                }
            }
        }
        Logger.logDebug(TAG, "getAlgoliaFilters string >>> " + stringBuilder.toString());
        return stringBuilder.toString();
    }

    private String getSearchSpringFilters() {
        StringBuilder strBuild = new StringBuilder();

        if (filterModelsArrayList != null && filterModelsArrayList.size() > 0) {
            for (FilterModel filterModel : filterModelsArrayList) {
                if (filterModel.getSelectedValues().size() > 0) {
                    for (FilterValueModel filterValueModel : filterModel.getSelectedValues()) {
                        // Every facet except ss_price sends one URL-encoded filter.<id>=<value>
                        // pair per selected value; repeated keys for the same id carry multiple
                        // selections.
                        if (!filterModel.getId().equalsIgnoreCase("ss_price")) {
                            try {
                                strBuild.append("filter." + filterModel.getId() + "="
                                        + URLEncoder.encode(filterValueModel.getValue(), "utf-8"));
                                // Each pair ends with "&", so a non-empty result always has a
                                // trailing ampersand; callers append it as a prefix fragment.
                                strBuild.append("&");
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                        } else {
                            if (filterValueModel.getRange_low() != null) {
                                strBuild.append("filter." + filterModel.getId() + ".low="
                                        + filterValueModel.getRange_low());
                                strBuild.append("&");
                            }
                            if (filterValueModel.getRange_high() != null) {
                                strBuild.append("filter." + filterModel.getId() + ".high="
                                        + filterValueModel.getRange_high());
                                strBuild.append("&");
                            }
                        }
                    }
                }
            }
        }
        Logger.logDebug(TAG, "getAlgoliaFilters string >>> " + strBuild.toString());
        return strBuild.toString();
    }

    /**
     * Custom filters are only requested when the integration details hold a "filters" object;
     * "enabled" defaults to true when absent, and a missing URL makes getCustomFilters do nothing.
     */
    private void checkCustomFilter() {
        try {
            if (integrationsModel != null && integrationsModel.getDetailsObject() instanceof JSONObject) {
                JSONObject details = (JSONObject) integrationsModel.getDetailsObject();
                if (details != null) {
                    JSONObject filtersObject = details.optJSONObject("filters");
                    if (filtersObject != null) {
                        boolean isEnabled = filtersObject.optBoolean("enabled", true);
                        if (isEnabled) {
                            String filtersUrl = filtersObject.optString("filtered_facets_url", "");
                            getCustomFilters(filtersUrl);
                        } else {
                            Logger.logDebug(TAG, "checkCustomFilter: is disabled");
                        }
                    }
                }
            }
        } catch (Exception ignored) {
        }
    }

    private void getCustomFilters(String filtersUrl) {
        if (!TextUtils.isEmpty(filtersUrl)) {
            String url = filtersUrl;
            StringLoader stringLoader = new StringLoader(url, getActivity());
            stringLoader.fetch()
                    .a(io.a.a.b.a_2.a())
                    .b(io.a.h.a_2.c())
                    .a(new g_2() {

                        @Override
                        public void onSubscribe(io.a.b.b_2 d) {
                        }

                        @Override
                        public void onNext(Object o) {
                            handleResponse((String) o);
                        }

                        public void handleResponse(String response) {
                            Logger.logDebug(TAG, "onNext: response >> " + response);
                            if (!TextUtils.isEmpty(response)) {
                                try {
                                    // The flag is set as soon as a non-empty body arrives, even if
                                    // parsing then fails, so a malformed response is not refetched
                                    // on reconnect.
                                    mIsFilterResponse = true;
                                    JSONObject jsonObject = new JSONObject(response);
                                    AlgoliaProductsService.getInstance().setFilterResponse(jsonObject);
                                } catch (Exception ignored) {
                                    ignored.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            e.printStackTrace();
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
        }
    }

    @Override
    public void onNetworkEventChange(boolean isInternetOn) {
        if (isInternetOn) {
            // Filters are fetched at most once successfully; each regained connection retries
            // until a response has been received.
            if (!mIsFilterResponse) {
                checkCustomFilter();
            }
        }
    }

    /**
     * The in-memory cart is updated before the database write and the response handling, so the
     * handler sees the new item.
     */
    final void addItemToLocalCartAndDB(ShoppingCartItem shoppingCartItem, int operationType, Integer position,
                                       boolean isUpdate, Bundle bundle, int quantity) {
        CartItemUtils.addItemToLocalCart(localCart, shoppingCartItem, isUpdate,
                mainSharedPreferences.getString2("excluded_attributes", null));
        cartService.performDBOperation(shoppingCartItem, operationType, quantity);
        handleAddToCartResponse(bundle);
    }

    public void backPressed() {

    }

    public void invalidateTabBar(String tabName, JSONObject tabData) {

    }

    @Override
    public void notifyDataChanged() {

    }

    @Override
    public void sendData(String key, String value) {

    }

    @Override
    public void sendDataByApp_feature_id(String appFeatureId, String data, ConfigModel model) {

    }

    public void startFragment(String fragmentName, Bundle bundle) {

    }

    public class KeywordCategoryAdapter extends RecyclerView.Adapter<KeywordCategoryAdapter.KeywordCategoryViewHolder> {
        private List<String> keywords;
        private List<CategoryModel> categories;
        private LayoutInflater inflater;
        private String type = "";

        KeywordCategoryAdapter(Context context, List<String> list,
                               String type, List<CategoryModel> categories) {
            this.inflater = LayoutInflater.from(context);
            this.keywords = list;
            this.type = type;
            this.categories = categories;
        }

        @Override
        public KeywordCategoryViewHolder onCreateViewHolder(ViewGroup parent,
                                                            int viewType) {
            View view = null;
            // Any type other than "keywords" is treated as a category list, both here and in
            // binding and counting.
            if (type.equals("keywords")) {
                view = inflater.inflate(R.layout.list_item_keyword, parent, false);
                return new KeywordCategoryViewHolder(view);
            } else {
                view = inflater.inflate(R.layout.list_item_category, parent, false);
                return new KeywordCategoryViewHolder(view);
            }
        }

        @Override
        public void onBindViewHolder(KeywordCategoryViewHolder holder, int position) {
            if (type.equals("keywords")) {
                final String keyword = keywords.get(position);
                holder.title.setText(Html.fromHtml(keyword));
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        try {
                            // Tapping the keyword already in the search box does nothing, which
                            // avoids reloading an identical result list.
                            if (!searchproductedittext.getText().toString().equalsIgnoreCase(keyword)) {
                                searchproductedittext.setText(keyword);
                                CrashReporter.logMessage(TAG + "Keyword-setOnClickListener" + keyword);
                                if (checkNetworkStatus.isConnected()) {
                                    // The cursor is moved to the end of the new text, the pending
                                    // request is cleared, and the sort flag is set before loading
                                    // so the list starts fresh for the keyword.
                                    searchproductedittext.setSelection(searchproductedittext.getText().length());
                                    clearAPICall();
                                    is_called_sort_products = true;
                                    callProductList();
                                } else {
                                    myToast(getString(R.string.check_internet));
                                }
                            }
                        } catch (Exception e) {
                            // Any failure while starting the search resets the sort flag so a
                            // later tap can load again.
                            is_called_sort_products = false;
                        }
                    }
                });
            } else {
                final CategoryModel category = categories.get(position);
                holder.title.setText(category.getCategory_name());
                holder.arrow.setVisibility(View.VISIBLE);
                // A divider is shown under every category but the last. It is never set back to
                // hidden, so a recycled view reused for the last row keeps its divider.
                if (categories.size() - 1 > position) {
                    holder.divider.setVisibility(View.VISIBLE);
                }

                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (checkNetworkStatus.isConnected()) {
                            CrashReporter.logMessage(TAG + "Category-setOnClickListener" + category.getCategory_name());
                            paEventLogger.sendCategoryAnalytics(fragmentActivity.getApplicationContext(), category, null);
                            Intent nextScreen = new Intent(fragmentActivity.getApplicationContext(),
                                    ProductActivity.class);
                            nextScreen.putExtra("ID", category.getCategory_id());
                            nextScreen.putExtra(getString(R.string.title), category.getCategory_name());
                            nextScreen.putExtra(getString(R.string.categorymodel), category);
                            startActivity(nextScreen);
                        } else {
                            myToast(getString(R.string.check_internet));
                        }
                    }
                });
            }
        }

        @Override
        public int getItemCount() {
            if (type.equals("keywords")) {
                return keywords.size();
            }
            return categories.size();

        }

        public class KeywordCategoryViewHolder extends RecyclerView.ViewHolder {
            TextView title;
            ImageView arrow;
            View divider;

            KeywordCategoryViewHolder(View itemView) {
                super(itemView);
                title = itemView.findViewById(R.id.txtListItem);
                arrow = itemView.findViewById(R.id.ic_arrow);
                divider = itemView.findViewById(R.id.list_divder);
            }
        }
    }
}
