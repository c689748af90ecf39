package ecommerce_503.android.app.activities;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.TextView;
import com.shopify.buy3.Storefront;

import ecommerce.privaza.shopify.buy3.callback.Callbacks;
import ecommerce.privaza.shopify.buy3.convert.ClientFactory;
import ecommerce.privaza.shopify.buy3.loader.CollectionFetcher;
import ecommerce.privaza.shopify.buy3.loader.CollectionHandleLoader;
import ecommerce.privaza.shopify.buy3.loader.CollectionProductsLoader;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.network.ProductFilterLoader;
import ecommerce.privaza.shopify.filter.CategoryFilterPresenter;
import ecommerce.privaza.shopify.search.SearchClient;
import ecommerce.privaza.shopify.search.SearchRepository;
import ecommerce.privaza.shopify.config.query.QueryBuilder;

import ecommerce_503.android.app.R;
import ecommerce_503.android.app.checkout.ProductUtils;
import ecommerce_503.android.app.checkout.ShopHelper;
import ecommerce_503.android.app.filter.FilterExpandableFragment;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.callback.BundleCallback;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.MetaFieldModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.prefs.AppDataHandler;

/**
 * Screen that lists a category's products, with paging by cursor, sorting and filters, and
 * receives filter changes from the filter fragment.
 */
public class ProductActivity extends BaseActivity implements FilterExpandableFragment.FilterListener, BundleCallback {

    private TextView headerView1;
    TextView headerView2 = null;
    TextView countView = null;
    ProductActivity.ItemClickListener sortClickListener = null;
    AlertDialog alertDialog = null;

    private String title;
    private CategoryModel category;
    private IntegrationsModel integrations;
    private IntegrationsModel fallbackIntegration;
    private boolean isMetaFieldsEnabled;
    private ArrayList<MetaFieldModel> metaFields;
    private ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifiers;

    private AppDataHandler pageLoader;
    public ShopHelper appHelper;
    private String pageNumber = "";
    private boolean productsEnd = false;
    private String categoryId = "";
    private boolean hasPendingRequest;
    private String sortBy = "";
    private boolean showOutOfStock = true;
    private ArrayList<FilterModel> filters;
    private boolean filtersApplied = false;

    private ArrayList<Storefront.ProductFilter> productFilters = null;

    // Loads the category's products through the configured search integration, Shopify filters or the Storefront API.
    private void loadProducts2(){
        // The category id is copied at the start, so callbacks compare against the id that was
        // current when the request was made.
        String tag = categoryId;
        String sort = sortBy;

        // A null sort is sent as an empty string.
        if(sort==null){
            sort="";
        }

        String cursor = pageNumber;
        CategoryModel category_ = category;
        // This is reset on every call and only the shopify_filters case refills it, so a non-empty
        // list here is what sends the request down the Shopify filter branch further below.
        productFilters = new ArrayList<Storefront.ProductFilter>();

        String filters_ = "";
        if (filtersApplied && filters != null) {
            // A null integration, instantsearchplus and searchtap all use the same filter builder
            // as algolia. Any other unrecognised type leaves the filter string empty.
            if(integrations!=null && !integrations.getType().equalsIgnoreCase("instantsearchplus") && !integrations.getType().equalsIgnoreCase("searchtap")) {
                switch (integrations.getType()) {
                    case "searchspring":
                        filters_ = SearchClient.getInstance().buildFilterQuery(filters);
                        break;
                    case "searchanise":
                        filters_ = QueryBuilder.INSTANCE.buildFilterQuery(filters);
                        break;
                    case "algolia":
                        filters_ = ProductUtils.INSTANCE.buildFilterQuery(filters);
                        break;
                    case "shopify_filters":
                        CategoryFilterPresenter presenter = new CategoryFilterPresenter();
                        productFilters = presenter.buildProductFilters(filters);
                        break;
                    case "boost_commerce":
                        filters_ = SearchRepository.getInstance().buildFilterQuery(filters);
                        break;
                    default:
                        break;
                }
            } else {
                filters_ = ProductUtils.INSTANCE.buildFilterQuery(filters);
            }
        }
        // The request route depends on the filter string. A non-empty string goes to a search
        // service. An empty string with Shopify product filters goes to the filtered collection
        // query. Everything else goes to the plain collection query.
        if (!TextUtils.isEmpty(filters_)) {
            try {
                // A null integration, algolia, instantsearchplus and searchtap skip this switch
                // and take the ProductFilterLoader branch, where the collection condition is added
                // to the query.
                if (integrations != null && !integrations.getType().equals("algolia") && !integrations.getType().equals("instantsearchplus") && !integrations.getType().equals("searchtap")) {
                    switch (integrations.getType()) {
                        case "searchspring":
                            SearchClient.getInstance().searchCategoryProducts(getApplicationContext(), integrations, category, cursor, filters_, sort, showOutOfStock, getApplicationContext().getString(R.string.source_screen_plp))
                                    .a(AndroidSchedulers.mainThread())
                                    .b(Schedulers.b()).a(new Observer<Object>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                }

                                @Override
                                public void onNext(Object value) {
                                    ConfigModel configModel = (ConfigModel) value;
                                    if (configModel.object1 != null) {
                                        try {
                                            ArrayList<ProductModel> products = (ArrayList<ProductModel>) configModel.object1;
                                            JSONObject request_params = new JSONObject();
                                            // The tag defaults to "1" unless the response
                                            // parameters supply a TAG.
                                            String tag = "1";
                                            if (configModel.object2 != null) {
                                                request_params = (JSONObject) configModel.object2;
                                                // getBoolean throws when REQUEST_STATUS is missing,
                                                // which leads to the no-products message. When the
                                                // status is false, binding and end-of-list updates
                                                // are skipped, but any returned products are still
                                                // shown.
                                                if (request_params != null && request_params.length() > 0 && request_params.getBoolean("REQUEST_STATUS")) {
                                                    // Binding by metafield identifiers takes precedence
                                                    // over the product cache. The extra binding without
                                                    // reload runs in addition whenever metafields are
                                                    // enabled.
                                                    if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                                        bindProducts(products);
                                                    } else if(themeHelper.isProductCacheEnabled()){
                                                        bindProductsCached(products);
                                                    }
                                                    if (isMetaFieldsEnabled) {
                                                        bindProductsWithoutReload(products);
                                                    }
                                                    if(request_params.has("products_end")){
                                                        productsEnd = request_params.getBoolean("products_end");
                                                    }
                                                    if(request_params.has("TAG")) {
                                                        tag = request_params.getString("TAG");
                                                    }
                                                }
                                            }
                                            // An empty or null product list shows nothing, not
                                            // even the no-products message, and the current list
                                            // stays as it is.
                                            if (products != null && products.size() > 0) {
                                                showProducts(true, "", products, productsEnd, tag);
                                            }

                                        } catch (JSONException e) {
                                            // A malformed response shows the no-products message
                                            // instead of a partial list.
                                            e.printStackTrace();
                                            try {
                                                showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                            } catch (Exception f) {
                                                f.printStackTrace();
                                            }
                                        }
                                    } else {
                                        try {
                                            showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                    } catch (Exception f) {
                                        f.printStackTrace();
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                            break;

                        case "boost_commerce":
                            SearchRepository.getInstance().searchCategoryProducts(getApplicationContext(), integrations, category, cursor, filters_, sort, showOutOfStock, getApplicationContext().getString(R.string.source_screen_plp))
                                    .a(AndroidSchedulers.mainThread())
                                    .b(Schedulers.b()).a(new Observer<Object>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    compositeDisposable.a(d);
                                }

                                @Override
                                public void onNext(Object value) {
                                    ConfigModel configModel = (ConfigModel) value;
                                    if (configModel.object1 != null) {
                                        try {
                                            ArrayList<ProductModel> products = (ArrayList<ProductModel>) configModel.object1;
                                            JSONObject request_params = new JSONObject();
                                            String tag = "1";
                                            if (configModel.object2 != null) {
                                                request_params = (JSONObject) configModel.object2;
                                                if (request_params != null && request_params.length() > 0 && request_params.getBoolean("REQUEST_STATUS")) {
                                                    // This block handles the boost_commerce response
                                                    // exactly as the searchspring one above.
                                                    if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                                        bindProducts(products);
                                                    } else if(themeHelper.isProductCacheEnabled()){
                                                        bindProductsCached(products);
                                                    }
                                                    if (isMetaFieldsEnabled) {
                                                        bindProductsWithoutReload(products);
                                                    }
                                                    if(request_params.has("products_end")){
                                                        productsEnd = request_params.getBoolean("products_end");
                                                    }
                                                    if(request_params.has("TAG")) {
                                                        tag = request_params.getString("TAG");
                                                    }
                                                }
                                            }
                                            if (products != null && products.size() > 0) {
                                                showProducts(true, "", products, productsEnd, tag);
                                            }

                                        } catch (JSONException e) {
                                            e.printStackTrace();
                                            try {
                                                showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                            } catch (Exception f) {
                                                f.printStackTrace();
                                            }
                                        }
                                    } else {
                                        try {
                                            showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                    } catch (Exception f) {
                                        f.printStackTrace();
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                            break;

                        default:
                            break;
                    }
                } else {
                    // The collection condition is appended to the query for every type in this
                    // branch except searchtap. For example, a filter string "color:red" with key
                    // "collections" and category id "123" becomes "color:red AND (collections
                    // ==123)".
                    String conditionCollectionKey = PreferenceUtils.getString(getString(R.string.filters_collection_key), "");
                    if (integrations == null) {
                        filters_ = filters_ + " AND (" + conditionCollectionKey + " ==" + category_.getCategory_id() + ")";
                    } else if (!integrations.getType().equals("searchtap")) {
                        filters_ = filters_ + " AND (" + conditionCollectionKey + " ==" + category_.getCategory_id() + ")";
                    }
                    // The app info is round-tripped through a string into a new JSONObject. A
                    // parse failure here is caught by the outer catch, which means no request is
                    // made and no message is shown.
                    String appInfo = this.appHelper.buildAppInfo(this).toString();

                    JSONObject appInfoObject = new JSONObject(appInfo);
                    new ProductFilterLoader(getApplicationContext(), appInfoObject, getString(R.string.source_screen_plp), cursor, sort, filters_, category, integrations)
                            .loadProducts()
                            .a(AndroidSchedulers.mainThread())
                            .b(Schedulers.b())
                            .a(new Observer<Bundle>() {
                                @Override
                                public void onNext(Bundle value) {
                                    try {
                                        // Here a false status shows the no-products message.
                                        // Products are bound only when metafield identifiers
                                        // exist, and the cache path is not used.
                                        if (value.getBoolean("REQUEST_STATUS")) {
                                            ArrayList<ProductModel> productList = value.getParcelableArrayList(getResources().getString(R.string.product_list));
                                            if (metafieldIdentifiers != null && metafieldIdentifiers.size() > 0) {
                                                bindProducts(productList);
                                            }
                                            // The end flag and TAG come straight from the bundle.
                                            // A missing key gives false or null.
                                            showProducts(true, "", productList, value.getBoolean("products_end"), value.getString("TAG"));
                                        } else {
                                            showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                        }
                                    } catch (Exception e) {
                                        // Any exception while the response is read is only logged,
                                        // and nothing is shown.
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onSubscribe(Disposable d) {
                                    compositeDisposable.a(d);
                                }

                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                    } catch (Exception f) {
                                        f.printStackTrace();
                                    }
                                }

                                @Override
                                public void onComplete() {
                                }
                            });
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (productFilters != null && productFilters.size() > 0) {
            // Shopify product filters are used only when the integration is shopify_filters.
            // Otherwise no request is made in this branch.
            if (integrations != null
                    && integrations.getType().equalsIgnoreCase("shopify_filters")) {
                ConfigModel model = new ConfigModel();
                // The metafield identifiers are sent with the query so that the loader can request
                // those metafields for each product.
                model.object1 = metafieldIdentifiers;
                new CollectionProductsLoader(ClientFactory.getInstance(), SDKUtility.graphClient(), getApplicationContext(), getString(R.string.source_screen_plp), hasPendingRequest)
                        .loadFilteredProducts(productFilters, tag, model, cursor, sort, category_.getTagsForCategory(), new Callbacks.QuadResponseCallback<ArrayList<ProductModel>, String, Boolean, ConfigModel>() {
                            @Override
                            public void onResponse(ArrayList<ProductModel> productModelArrayList, String responseTag, Boolean productEnd, ConfigModel configModel) {
                                try {
                                    String tag_ = "";
                                    boolean load = true;
                                    // The title is taken from the response only when it is blank
                                    // but not null. In that case it is also passed to
                                    // showProducts; otherwise an empty string is passed.
                                    if (title != null && TextUtils.isEmpty(title.trim()) && configModel.object2 != null) {
                                        title = String.valueOf(configModel.object2);
                                        tag_ = title;
                                    }

                                    if (configModel.object1 != null) {
                                        // A response whose collection id differs from the current
                                        // categoryId is dropped. This keeps a late reply for an
                                        // earlier category from being shown on this screen.
                                        if (!String.valueOf(configModel.object1).equals(categoryId)) {
                                            load = false;
                                        }
                                    }

                                    //handle
                                    if (configModel != null && configModel.object4 != null && TextUtils.isEmpty(category.getHandle())) {
                                        String category_handle = String.valueOf(configModel.object4);
                                        category.setHandle(category_handle);
                                    }

                                    //metafields
                                    if (configModel.object3 != null) {
                                        metaFields = (ArrayList<MetaFieldModel>) configModel.object3;
                                    } else {
                                        metaFields = null;
                                    }

                                    if (load) {
                                        // The loader's end flag is negated before it is passed as
                                        // the products-end argument. The same negation happens in
                                        // the other collection loaders below.
                                        showProducts(true, tag_, productModelArrayList, !productEnd, responseTag);
                                    }
                                } catch(Exception e) {
                                    try {
                                        e.printStackTrace();
                                    } catch (Exception f) {
                                        f.printStackTrace();
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                try {
                                    showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                } catch (Exception f) {
                                    f.printStackTrace();
                                }
                            }
                        });
            }
        } else {
            String name = "";
            // With no fallback integration, the name stays empty, which is never equal to algolia.
            if (fallbackIntegration != null) {
                name = fallbackIntegration.getType();
            }
            ConfigModel model = new ConfigModel();
            model.object1 = metafieldIdentifiers;
            // This covers a category known only by its handle. The category is resolved by handle,
            // unless the fallback integration is algolia.
            if (category_ != null && TextUtils.isEmpty(category_.getCategory_id()) && !TextUtils.isEmpty(category_.getHandle())) {
                // Algolia fallbacks do not load products from the Storefront query. They fetch
                // collection details first and then hand the category to loadProductsForCategory.
                if (!name.equals("algolia")) {
                    new CollectionHandleLoader(ClientFactory.getInstance(), SDKUtility.graphClient(), getApplicationContext(), getString(R.string.source_screen_plp), hasPendingRequest)
                            .loadByHandle(category_.getHandle(), model, cursor, new Callbacks.QuadResponseCallback<ArrayList<ProductModel>, String, Boolean, ConfigModel>() {
                                @Override
                                public void onResponse(ArrayList<ProductModel> productModelArrayList, String responseTag, Boolean productEnd, ConfigModel configModel) {
                                    try {
                                        boolean productsEnd = !productEnd;
                                        if (configModel.object1 != null) {
                                            // The resolved id is stored both in the field and on
                                            // the category. Later pages then have an id and take
                                            // the id-based branch.
                                            categoryId = String.valueOf(configModel.object1);
                                            category_.setCategory_id(categoryId);
                                        }

                                        //metafields
                                        if (configModel.object3 != null) {
                                            metaFields = (ArrayList<MetaFieldModel>) configModel.object3;
                                        } else {
                                            metaFields = null;
                                        }
                                        // The category title from the response is shown as the
                                        // header text. String.valueOf turns a null title into
                                        // "null".
                                        showProducts(true, String.valueOf(configModel.object2), productModelArrayList, productsEnd, responseTag);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                    } catch (Exception f) {
                                        f.printStackTrace();
                                    }
                                }
                            });
                } else if (TextUtils.isEmpty(category_.getCategory_id())) {
                    // The collection is fetched by handle to obtain its handle and metafields
                    // before loadProductsForCategory runs.
                    new CollectionFetcher(ClientFactory.getInstance(), SDKUtility.graphClient(), getApplicationContext())
                            .fetchByHandle(category_.getHandle(), model, new Callbacks.SingleCallback<ConfigModel>() {
                                @Override
                                public void onResponse(ConfigModel configModel) {
                                    try {
                                        if (configModel.object4 != null) {
                                            String category_handle = String.valueOf(configModel.object4);
                                            category_.setHandle(category_handle);
                                        }

                                        //metafields
                                        if (configModel.object3 != null) {
                                            metaFields = (ArrayList<MetaFieldModel>) configModel.object3;
                                        } else {
                                            metaFields = null;
                                        }

                                        // The products load only after the handle and metafields
                                        // from the response are stored. If the fetch fails, the
                                        // error callback does nothing and no products load.
                                        loadProductsForCategory(category_, cursor);
                                    } catch (Exception e) {

                                    }
                                }

                                @Override
                                public void onError(Throwable throwable) {

                                }
                            });
                } else {
                    loadProductsForCategory(category_, cursor);
                }
            } else {
                // This is the id path, also used for the empty-handle case. Without algolia it
                // queries the collection by the categoryId snapshot taken at the start.
                if (!name.equals("algolia")) {
                    new CollectionProductsLoader(ClientFactory.getInstance(), SDKUtility.graphClient(), getApplicationContext(), getString(R.string.source_screen_plp), hasPendingRequest)
                            .loadProducts(tag, model, cursor, sort, category_.getTagsForCategory(), new Callbacks.QuadResponseCallback<ArrayList<ProductModel>, String, Boolean, ConfigModel>() {
                                @Override
                                public void onResponse(ArrayList<ProductModel> productModelArrayList, String responseTag, Boolean productEnd, ConfigModel configModel) {
                                    try {
                                        String tag_ = "";
                                        boolean load = true;
                                        if (title != null && TextUtils.isEmpty(title.trim()) && configModel.object2 != null) {
                                            title = String.valueOf(configModel.object2);
                                            tag_ = title;
                                        }

                                        if (configModel.object1 != null) {
                                            if (!String.valueOf(configModel.object1).equals(categoryId)) {
                                                load = false;
                                            }
                                        }

                                        //handle
                                        if (configModel != null && configModel.object4 != null && TextUtils.isEmpty(category.getHandle())) {
                                            String category_handle = String.valueOf(configModel.object4);
                                            category.setHandle(category_handle);
                                        }

                                        //metafields
                                        if (configModel.object3 != null) {
                                            metaFields = (ArrayList<MetaFieldModel>) configModel.object3;
                                        } else {
                                            metaFields = null;
                                        }

                                        if (load) {
                                            showProducts(true, tag_, productModelArrayList, !productEnd, responseTag);
                                        }
                                    } catch(Exception e) {
                                        try {
                                            e.printStackTrace();
                                        } catch (Exception f) {
                                            f.printStackTrace();
                                        }
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        showProducts(false, getString(R.string.no_prod_for_category), null, false, "");
                                    } catch (Exception f) {
                                        f.printStackTrace();
                                    }
                                }
                            });
                } else if (TextUtils.isEmpty(category_.getHandle())) {
                    new CollectionFetcher(ClientFactory.getInstance(), SDKUtility.graphClient(), getApplicationContext())
                            .fetchById(tag, model, new Callbacks.SingleCallback<ConfigModel>() {
                                @Override
                                public void onResponse(ConfigModel configModel) {
                                    try {
                                        if (configModel.object4 != null) {
                                            String category_handle = String.valueOf(configModel.object4);
                                            category_.setHandle(category_handle);
                                        }

                                        //metafields
                                        if (configModel.object3 != null) {
                                            metaFields = (ArrayList<MetaFieldModel>) configModel.object3;
                                        } else {
                                            metaFields = null;
                                        }

                                        loadProductsForCategory(category_, cursor);
                                    } catch (Exception e) {

                                    }
                                }

                                @Override
                                public void onError(Throwable throwable) {

                                }
                            });
                } else {
                    // With algolia and a handle already known, no fetch is needed and the products
                    // load directly.
                    loadProductsForCategory(category_, cursor);
                }
            }
        }
    }

}
