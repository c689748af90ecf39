package ecommerce_503.android.app.fragments;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.common.SDKUtility;
import ecommerce.plobalapps.shopify.common.Utility;
import ecommerce.plobalapps.shopify.integrations.algolia.AlgoliaProductsService;
import ecommerce.plobalapps.shopify.integrations.graphql.GraphProductSearch;
import ecommerce.plobalapps.shopify.search2.SearchLoader;
import ecommerce.plobalapps.shopify.integrations.liquid.LiquidSearchLoader;
import ecommerce.plobalapps.shopify.search.ProductSearchLoader;
import ecommerce.plobalapps.shopify.search.SearchClient;
import ecommerce.plobalapps.shopify.search.SearchFetcher;
import ecommerce.plobalapps.shopify.search.SearchRepository;
import ecommerce.plobalapps.shopify.search.SearchSuggestionLoader;

import ecommerce_503.android.app.R;
import ecommerce_503.android.app.checkout.DataCallback;
import ecommerce_503.android.app.listeners.search.NetworkChangeListener;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.prefs.Logger;

public class SearchProductNewFragment extends PlobalBaseFragment implements NetworkChangeListener, DataCallback {

    private CompositeDisposable compositeDisposable;
    private ArrayList<FilterModel> filterModelsArrayList;
    private IntegrationsModel integrationsModel;
    private boolean internationalization;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldNameSpaceList;
    private DotProgressBar pb_main;
    private RecyclerView rv_search_listView_keyword;
    private EditText searchproductedittext;
    private boolean show_default_variant_only;
    private TextView tv_search_top_title_keyword;
    /**
     * The GraphQL path overwrites this from settings before every search; the integration paths
     * use the current value.
     */
    private boolean showOutOfStockProducts = true;
    String TAG = "SrhPg-";
    /**
     * Only reset here, after a GraphQL search fails.
     */
    private boolean is_called_sort_products = false;
    /**
     * Empty for a first-page search, otherwise the paging cursor sent with the next request.
     */
    private String searchPageId = "";

    //Search Api
    private AlgoliaProductsService algoliaSearchProduct = null;
    /**
     * Set on first use of the matching integration from its shared instance, and null until then.
     */
    private SearchClient searchSpringIntegrationHandler = null;
    private SearchRepository boostCommerceIntegrationHandler = null;

    private String sortOrder = "";
    /**
     * When false, the boost_commerce and searchspring searches clear filterModelsArrayList before
     * building their query.
     */
    private boolean is_filter_applied = false;
    private String search_type = "";

    public class SearchViewHolder extends RecyclerView.ViewHolder {
        public SearchViewHolder(View itemView) {
            super(itemView);
        }
    }

    public class ItemViewHolder extends RecyclerView.ViewHolder {
        public ItemViewHolder(View itemView) {
            super(itemView);

        }

    }

    /**
     * Routes messages by their what code: 4 for category requests, whose exceptions are swallowed,
     * 10 for wishlist and 12 for sorting. Any other code goes to the default Handler.
     */
    private class ResponseHandler extends Handler {
        @Override
        public void handleMessage(Message mesg) {
            switch (mesg.what) {
                case 4:
                    try {
                        _handleCategoryRequest(mesg);
                    } catch (Exception ex) {
                    }
                    break;
                case 10:
                    _handleWishListResponse(mesg);
                    break;
                case 12:
                    _handleSortingResponse(mesg);
                    break;
                default:
                    super.handleMessage(mesg);
            }

        }
    }

    /**
     * Starts one search page for the text in the search field. An empty searchPageId means a first
     * page; a non-empty one is the cursor for the next page, and several branches only refresh
     * keyword and category sections when it is empty.
     */
    private void _getProductSearchRequest() {
        String keyword = searchproductedittext.getText().toString();
        String cursor = searchPageId;

        if (integrationsModel != null) {
            switch (integrationsModel.getType()) {
                case "shopify_liquid":
                    LiquidSearchLoader liquidLoader = new LiquidSearchLoader(fragmentActivity, integrationsModel, keyword, cursor, TAG, showOutOfStockProducts);
                    // Unlike the other branches, this observer has no onSubscribe, so the
                    // subscription is not added to compositeDisposable and is not disposed with
                    // it.
                    liquidLoader.fetchProducts().a(AndroidSchedulers.mainThread()).b(Schedulers.b())
                            .c(new io.a.f.a_2<ConfigModel>() {
                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        JSONObject product_exception = new JSONObject();
                                        product_exception.put(getString(R.string.keywords), keyword);
                                        product_exception.put(getString(R.string.status), "no_api_call");
                                        __handleSearchFailed(product_exception);
                                    } catch (Exception ignored) {
                                    }
                                }

                                @Override
                                public void onNext(ConfigModel tConfigModel) {
                                    handleResponse(tConfigModel);
                                }

                                @Override
                                public void onComplete() {
                                }

                                public void handleResponse(ConfigModel configModel) {
                                    try {
                                        // Metafields are fetched only when identifiers are
                                        // configured and the response has a product list. The cast
                                        // assumes that object1 is an ArrayList.
                                        if (metafieldNameSpaceList != null && metafieldNameSpaceList.size() > 0 && configModel.object1 != null) {
                                            ArrayList products = (ArrayList) configModel.object1;
                                            fetchMetafieldsForIntegrations(products);
                                        }
                                        handleSearchResponse(configModel);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                    break;
                case "instantsearchplus":
                    // Applies only when the integration carries a details object. It is parsed as
                    // JSON from its string form, and any parse or key error is swallowed by the
                    // outer catch, so no search runs and no failure is reported.
                    if (integrationsModel.getDetailsObject() != null){
                        try {
                            Object o = integrationsModel.getDetailsObject();
                            String s=String.valueOf(o);
                            JSONObject jsonObject = new JSONObject(s);
                            // With the integration enabled, each enabled section below starts its
                            // own request. If it is disabled or the enabled key is missing, a
                            // single product search runs against the integration URL instead.
                            if (jsonObject.has("enabled") && jsonObject.getBoolean("enabled")) {
                                if (jsonObject.has("showing_sections")) {
                                    JSONArray jsonArray = jsonObject.getJSONArray("showing_sections");
                                    // Declared outside the loop so that a "categories" section can
                                    // set it before a later "products" section reads it. The order
                                    // of sections in the array therefore matters: categories
                                    // listed after products have no effect.
                                    boolean is_suggestion_product = false;
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        if (jsonArray.getJSONObject(i).getBoolean("enabled")) {
                                            String type = jsonArray.getJSONObject(i).getString("type");
                                            String _url = jsonArray.getJSONObject(i).getString("url");
                                            switch (type) {
                                                case "keywords":
                                                    // Keyword suggestions are loaded only for the first
                                                    // page, never while paging.
                                                    if (TextUtils.isEmpty(searchPageId)) {
                                                        SearchSuggestionLoader instantLoader = new SearchSuggestionLoader(fragmentActivity, _url, keyword, searchPageId, showOutOfStockProducts);
                                                        instantLoader.fetchSuggestions().a(AndroidSchedulers.mainThread()).b(Schedulers.b())
                                                                .c(new Observer<ConfigModel>() {
                                                                    @Override
                                                                    public void onError(Throwable e) {
                                                                        try {
                                                                            // jsonArray holds at least the section being
                                                                            // processed, so this condition is false here and
                                                                            // suggestion failures are not reported.
                                                                            if (jsonArray.length() == 0) {
                                                                                JSONObject product_exception = new JSONObject();
                                                                                product_exception.put(getString(R.string.keywords), keyword);
                                                                                product_exception.put(getString(R.string.status), "no_api_call");
                                                                                __handleSearchFailed(product_exception);
                                                                            }
                                                                        } catch (Exception ignored) {
                                                                        }
                                                                    }

                                                                    @Override
                                                                    public void onSubscribe(Disposable d) {
                                                                        compositeDisposable.a(d);
                                                                    }

                                                                    @Override
                                                                    public void onNext(ConfigModel tConfigModel) {
                                                                        handleResponse(tConfigModel);
                                                                    }

                                                                    @Override
                                                                    public void onComplete() {

                                                                    }

                                                                    public void handleResponse(ConfigModel configModel) {
                                                                        try {
                                                                            // When object4 is null there are no keyword
                                                                            // suggestions, so the keyword block is hidden
                                                                            // together with the progress bar.
                                                                            if (configModel.object4 != null) {
                                                                                handleKeywordSearchResponse(configModel, integrationsModel.getType());
                                                                            } else {
                                                                                pb_main.setVisibility(View.GONE);
                                                                                tv_search_top_title_keyword.setVisibility(View.GONE);
                                                                                rv_search_listView_keyword.setVisibility(View.GONE);
                                                                            }
                                                                        } catch (Exception e) {
                                                                            pb_main.setVisibility(View.GONE);
                                                                        }

                                                                    }
                                                                });
                                                    }
                                                    break;
                                                case "categories":
                                                    if (TextUtils.isEmpty(searchPageId)) {
                                                        is_suggestion_product = true;
                                                    }
                                                    break;
                                                case "products":
                                                    // The "products" section runs regardless of the
                                                    // cursor, so it also serves paging.
                                                    // is_suggestion_product only reflects a "categories"
                                                    // section seen earlier in the loop.
                                                    ProductSearchLoader productSearchLoader = new ProductSearchLoader(fragmentActivity, _url, keyword, searchPageId, showOutOfStockProducts, is_suggestion_product);
                                                    productSearchLoader.fetchProducts().a(AndroidSchedulers.mainThread()).b(Schedulers.b())
                                                            .c(new Observer<ConfigModel>() {
                                                                @Override
                                                                public void onError(Throwable e) {
                                                                    try {
                                                                        JSONObject product_exception = new JSONObject();
                                                                        product_exception.put(getString(R.string.keywords), keyword);
                                                                        product_exception.put(getString(R.string.status), "no_api_call");
                                                                        __handleSearchFailed(product_exception);
                                                                    } catch (Exception ignored) {
                                                                    }
                                                                }

                                                                @Override
                                                                public void onSubscribe(Disposable d) {
                                                                    compositeDisposable.a(d);
                                                                }

                                                                @Override
                                                                public void onNext(ConfigModel tConfigModel) {

                                                                    handleResponse(tConfigModel);
                                                                }

                                                                @Override
                                                                public void onComplete() {

                                                                }

                                                                public void handleResponse(ConfigModel configModel) {
                                                                    try {
                                                                        if (metafieldNameSpaceList != null && metafieldNameSpaceList.size() > 0 && configModel.object1 != null) {
                                                                            ArrayList products = (ArrayList) configModel.object1;
                                                                            fetchMetafieldsForIntegrations(products);
                                                                        }
                                                                        // Unlike the metafield step above, the multi and
                                                                        // currency steps do not check object1 for null or
                                                                        // for its size.
                                                                        if (plobalFunctions.isMultiEnabled()) {
                                                                            ArrayList products = (ArrayList) configModel.object1;
                                                                            fetchMultiForIntegrations(products);
                                                                        }
                                                                        if (internationalization) {
                                                                            ArrayList products = (ArrayList) configModel.object1;
                                                                            fetchMultiCurrencyIntegration(products);
                                                                        }
                                                                        handleSearchResponse(configModel);
                                                                        // Uses the cursor captured when the request started,
                                                                        // not the current searchPageId. Category results are
                                                                        // only refreshed for the first page.
                                                                        if (TextUtils.isEmpty(cursor)) {
                                                                            handleCategorySearchResponse(configModel);
                                                                        }
                                                                    } catch (Exception e) {
                                                                        e.printStackTrace();
                                                                    }
                                                                }
                                                            });
                                                    break;
                                            }
                                        }
                                    }
                                }
                            } else {
                                // Fallback path with no suggestions, categories, metafields or
                                // extra enrichment, only the plain product list.
                                ProductSearchLoader productSearchLoader = new ProductSearchLoader(fragmentActivity, integrationsModel.getUrl(), keyword, searchPageId, showOutOfStockProducts, false);
                                productSearchLoader.fetchProducts().a(AndroidSchedulers.mainThread()).b(Schedulers.b())
                                        .c(new Observer<ConfigModel>() {
                                            @Override
                                            public void onError(Throwable e) {
                                                try {
                                                    JSONObject product_exception = new JSONObject();
                                                    product_exception.put(getString(R.string.keywords), keyword);
                                                    product_exception.put(getString(R.string.status), "no_api_call");
                                                    __handleSearchFailed(product_exception);
                                                } catch (Exception ignored) {
                                                }
                                            }

                                            @Override
                                            public void onSubscribe(Disposable d) {
                                                compositeDisposable.a(d);
                                            }

                                            @Override
                                            public void onNext(ConfigModel tConfigModel) {
                                                handleResponse(tConfigModel);
                                            }

                                            @Override
                                            public void onComplete() {
                                            }

                                            public void handleResponse(ConfigModel configModel) {
                                                try {
                                                    handleSearchResponse(configModel);
                                                } catch (Exception e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        });
                            }
                        } catch (Exception ignored) {
                        }
                    }
                    break;
                case "algolia":
                    // Filters are built before the request, so the currently applied filters go
                    // into every algolia page, including later cursor pages.
                    String algoliaFilters = getAlgoliaFilters();
                    algoliaSearchProduct = AlgoliaProductsService.getInstance();
                    algoliaSearchProduct.searchProducts(fragmentActivity, keyword, integrationsModel, cursor, getString(R.string.source_screen_search), algoliaFilters).a(AndroidSchedulers.mainThread()).b(Schedulers.b()).c(new Observer<ConfigModel>() {
                        @Override
                        public void onError(Throwable e) {
                            try {
                                JSONObject product_exception = new JSONObject();
                                product_exception.put(getString(R.string.keywords), keyword);
                                product_exception.put(getString(R.string.status), "no_api_call");
                                __handleSearchFailed(product_exception);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }

                        @Override
                        public void onSubscribe(Disposable d) {
                            compositeDisposable.a(d);
                        }

                        @Override
                        public void onNext(ConfigModel tConfigModel) {
                            handleResponse(tConfigModel);
                        }

                        @Override
                        public void onComplete() {
                        }

                        public void handleResponse(ConfigModel configModel) {
                            try {
                                if (metafieldNameSpaceList != null && metafieldNameSpaceList.size() > 0 && configModel.object1 != null) {
                                    ArrayList products = (ArrayList) configModel.object1;
                                    fetchMetafieldsForIntegrations(products);
                                }
                                handleSearchResponse(configModel);
                                // Category results are only refreshed for the first page, so
                                // paging does not overwrite them.
                                if (TextUtils.isEmpty(cursor)) {
                                    handleCategorySearchResponse(configModel);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                    break;
                case "searchanise":
                    // sortOrder is passed only to this integration; the other integrations ignore
                    // it.
                    SearchFetcher searchFetcher = new SearchFetcher(fragmentActivity, integrationsModel, keyword, cursor, sortOrder, getString(R.string.source_screen_search));
                    searchFetcher.fetchConfig("").a(AndroidSchedulers.mainThread()).b(Schedulers.b())
                            .c(new Observer<ConfigModel>() {
                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        JSONObject product_exception = new JSONObject();
                                        product_exception.put(getString(R.string.keywords), keyword);
                                        product_exception.put(getString(R.string.status), "no_api_call");
                                        __handleSearchFailed(product_exception);
                                    } catch (Exception ignored) {
                                    }
                                }

                                @Override
                                public void onSubscribe(Disposable d) {
                                    compositeDisposable.a(d);
                                }

                                @Override
                                public void onNext(ConfigModel tConfigModel) {
                                    handleResponse(tConfigModel);
                                }

                                @Override
                                public void onComplete() {

                                }

                                public void handleResponse(ConfigModel configModel) {
                                    try {
                                        if (metafieldNameSpaceList != null && metafieldNameSpaceList.size() > 0 && configModel.object1 != null) {
                                            ArrayList products = (ArrayList) configModel.object1;
                                            fetchMetafieldsForIntegrations(products);
                                        }
                                        if (plobalFunctions.isMultiEnabled()) {
                                            ArrayList products = (ArrayList) configModel.object1;
                                            fetchMultiForIntegrations(products);
                                        }
                                        if (internationalization) {
                                            ArrayList products = (ArrayList) configModel.object1;
                                            fetchMultiCurrencyIntegration(products);
                                        }
                                        handleSearchResponse(configModel);
                                        // Keyword and category sections are refreshed only for the
                                        // first page. They are updated after the product list, so
                                        // a failure in them cannot stop the products from showing,
                                        // since those are handled first within the same try.
                                        if (TextUtils.isEmpty(cursor)) {
                                            handleKeywordSearchResponse(configModel, integrationsModel.getType());
                                        }
                                        if (TextUtils.isEmpty(cursor)) {
                                            handleCategorySearchResponse(configModel);
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }
                            });
                    break;
                case "klevu":
                    SearchLoader klevuLoader = new SearchLoader(fragmentActivity, integrationsModel, keyword, cursor, getString(R.string.source_screen_search));
                    klevuLoader.fetchConfig().a(AndroidSchedulers.mainThread()).b(Schedulers.b())
                            .c(new Observer<ConfigModel>() {

                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        JSONObject product_exception = new JSONObject();
                                        product_exception.put(getString(R.string.keywords), keyword);
                                        product_exception.put(getString(R.string.status), "no_api_call");
                                        __handleSearchFailed(product_exception);
                                    } catch (Exception ignored) {
                                    }
                                }

                                @Override
                                public void onSubscribe(Disposable d) {
                                    compositeDisposable.a(d);
                                }

                                @Override
                                public void onNext(ConfigModel tConfigModel) {
                                    handleResponse(tConfigModel);
                                }

                                @Override
                                public void onComplete() {
                                }

                                public void handleResponse(ConfigModel configModel) {
                                    try {
                                        if (metafieldNameSpaceList != null && metafieldNameSpaceList.size() > 0 && configModel.object1 != null) {
                                            ArrayList products = (ArrayList) configModel.object1;
                                            fetchMetafieldsForIntegrations(products);
                                        }
                                        if (plobalFunctions.isMultiEnabled()) {
                                            ArrayList products = (ArrayList) configModel.object1;
                                            fetchMultiForIntegrations(products);
                                        }
                                        if (internationalization) {
                                            ArrayList products = (ArrayList) configModel.object1;
                                            fetchMultiCurrencyIntegration(products);
                                        }
                                        handleSearchResponse(configModel);
                                        if (TextUtils.isEmpty(cursor)) {
                                            handleKeywordSearchResponse(configModel, integrationsModel.getType());
                                        }
                                        if (TextUtils.isEmpty(cursor)) {
                                            handleCategorySearchResponse(configModel);
                                        }
                                    } catch (Exception e) {
                                        try {
                                            JSONObject product_exception = new JSONObject();
                                            product_exception.put(getString(R.string.keywords), keyword);
                                            product_exception.put(getString(R.string.status), "no_api_call");
                                            __handleSearchFailed(product_exception);
                                        } catch (Exception ignored) {
                                        }
                                    }
                                }
                            });
                    break;
                case "boost_commerce":
                    boostCommerceIntegrationHandler = SearchRepository.getInstance();
                    // Clearing when no filter is applied makes sure that filters left over from an
                    // earlier search do not leak into this query. The list is cleared in place, so
                    // anything else holding it also sees it empty.
                    if (!is_filter_applied) {
                        if (filterModelsArrayList != null) {
                            filterModelsArrayList.clear();
                        }
                    }
                    // A null list is passed through unchanged when no filters were ever set.
                    String filterQuery = boostCommerceIntegrationHandler.buildFilterQuery(filterModelsArrayList);
                    boostCommerceIntegrationHandler.searchProducts(getContext(), integrationsModel, keyword,
                            searchPageId, filterQuery, showOutOfStockProducts, getString(R.string.source_screen_search)
                    ).a(AndroidSchedulers.mainThread()).b(Schedulers.b()).c(new Observer<ConfigModel>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            compositeDisposable.a(d);
                        }

                        // Failures are not reported in this branch, so the progress state is left
                        // as it was when a request fails.
                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(ConfigModel configModel) {
                            handleResponse(configModel);
                        }

                        @Override
                        public void onComplete() {

                        }

                        // Not wrapped in try/catch as in the other branches, so an exception here
                        // propagates into the Rx callback.
                        public void handleResponse(ConfigModel configModel) {
                            Logger.log("BoostCommerce", configModel + "...");
                            if (metafieldNameSpaceList != null && metafieldNameSpaceList.size() > 0 && configModel.object1 != null) {
                                ArrayList products = (ArrayList) configModel.object1;
                                fetchMetafieldsForIntegrations(products);
                            }
                            if (plobalFunctions.isMultiEnabled()) {
                                ArrayList products = (ArrayList) configModel.object1;
                                fetchMultiForIntegrations(products);
                            }
                            if (internationalization) {
                                ArrayList products = (ArrayList) configModel.object1;
                                fetchMultiCurrencyIntegration(products);
                            }
                            handleSearchResponse(configModel);
                        }
                    });
                    break;
                case "searchspring":
                    searchSpringIntegrationHandler = SearchClient.getInstance();
                    // Same filter reset as for boost_commerce: without it, stale filters from a
                    // previous search would be applied.
                    if (!is_filter_applied) {
                        if (filterModelsArrayList != null) {
                            filterModelsArrayList.clear();
                        }
                    }
                    String _filterQuery = searchSpringIntegrationHandler.buildFilterQuery(filterModelsArrayList);
                    // Paging here uses the captured cursor, whereas boost_commerce reads
                    // searchPageId directly. The two hold the same value at call time.
                    searchSpringIntegrationHandler.searchByKeyword(getContext(), integrationsModel, keyword,
                            cursor, _filterQuery, showOutOfStockProducts, getString(R.string.source_screen_search)
                    ).a(AndroidSchedulers.mainThread()).b(Schedulers.b()).c(new Observer<ConfigModel>() {
                        @Override
                        public void onSubscribe(Disposable d) {
                            compositeDisposable.a(d);
                        }

                        // As with boost_commerce, errors are ignored and no failure is reported.
                        @Override
                        public void onError(Throwable e) {
                        }

                        @Override
                        public void onNext(ConfigModel tConfigModel) {
                            handleResponse(tConfigModel);
                        }

                        @Override
                        public void onComplete() {

                        }

                        public void handleResponse(ConfigModel configModel) {
                            Logger.log("SearchSpring", configModel + "...");
                            if (metafieldNameSpaceList != null && metafieldNameSpaceList.size() > 0 && configModel.object1 != null) {
                                ArrayList products = (ArrayList) configModel.object1;
                                fetchMetafieldsForIntegrations(products);
                            }
                            if (plobalFunctions.isMultiEnabled()) {
                                ArrayList products = (ArrayList) configModel.object1;
                                fetchMultiForIntegrations(products);
                            }
                            if (internationalization) {
                                ArrayList products = (ArrayList) configModel.object1;
                                fetchMultiCurrencyIntegration(products);
                            }
                            handleSearchResponse(configModel);
                        }
                    });
                    break;
            }
        } else {
            // This call has no effect because its result is discarded; the sort order is not used
            // in this branch.
            TextUtils.isEmpty(sortOrder);
            search_type = "shopify";
            ConfigModel searchconf = new ConfigModel();
            // The metafield identifiers are passed in through object1 so that the search can
            // request them together with the products.
            searchconf.object1 = metafieldNameSpaceList;
            GraphProductSearch searchLoader = new GraphProductSearch(SDKUtility.graphClient(), fragmentActivity.getApplicationContext(), show_default_variant_only);
            // Re-read here on every call, so the GraphQL query always follows the current setting
            // rather than the field's default of true.
            showOutOfStockProducts = Utility.getInstance(requireActivity()).showOutOfStockProducts(requireActivity().getString(R.string.show_out_of_stock_products_search));
            String query = keyword;
            // With out-of-stock products hidden, the filter is appended to the raw keyword. For
            // example "shirt" becomes "shirt AND available_for_sale:true".
            if (!showOutOfStockProducts) {
                query = query + " AND available_for_sale:true";
            }
            // Kept as a separate final copy because the anonymous observer below can only capture
            // effectively final locals, and query is reassigned above.
            String searchQuery = query;
            searchLoader.searchProducts(searchQuery, searchconf, cursor).toObservable().b(Schedulers.b()).a(AndroidSchedulers.mainThread()).c(new io.a.f.a_2<ConfigModel>() {
                @Override
                public void onError(Throwable e) {
                    try {
                        JSONObject product_exception = new JSONObject();
                        // The failure report carries the full query, including any availability
                        // filter, not just the typed keyword.
                        product_exception.put(getString(R.string.keywords), searchQuery);
                        product_exception.put(getString(R.string.status), "no_api_call");
                        __handleSearchFailed(product_exception);
                        // Clears the sort flag so that a later sort request is not treated as
                        // still pending after a failed search.
                        is_called_sort_products = false;
                    } catch (Exception ignored) {
                    }
                }

                @Override
                public void onNext(ConfigModel sr) {
                    handleResponse(sr);
                }

                @Override
                public void onComplete() {

                }

                // Turns the GraphQL result into the shape handleSearchResponse expects. object2
                // arrives as the last-page flag and object3 as a tag string; both are moved into a
                // JSON status object, and object3 and object4 are cleared.
                public void handleResponse(ConfigModel sr) {
                    try {
                        JSONObject product_exception = new JSONObject();
                        String tag = (String) sr.object3;
                        // Unboxed in the if below, so a null flag throws and is caught, and the
                        // response is then dropped.
                        Boolean isLastPage = (Boolean) sr.object2;
                        product_exception.put(getString(R.string.keywords), searchQuery);
                        // products_end is written as the inverse of the flag: when object2 is
                        // false, products_end is true. Check the meaning of object2 in
                        // GraphProductSearch before changing this.
                        if (!isLastPage) {
                            product_exception.put("products_end", true);
                        } else {
                            product_exception.put("products_end", false);
                        }
                        product_exception.put("TAG", tag);
                        product_exception.put("REQUEST_STATUS", true);
                        sr.object2 = product_exception;
                        sr.object3 = null;
                        sr.object4 = null;
                        handleSearchResponse(sr);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }
}
