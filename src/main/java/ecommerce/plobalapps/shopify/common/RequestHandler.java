package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.shopify.buy3.Storefront;

import ecommerce.plobalapps.shopify.R;
import ecommerce.plobalapps.shopify.buy3.callback.Callbacks.QuadResponseCallback;
import ecommerce.plobalapps.shopify.buy3.callback.Callbacks.SingleCallback;
import ecommerce.plobalapps.shopify.buy3.convert.ClientFactory;
import ecommerce.plobalapps.shopify.buy3.loader.CollectionFetcher;
import ecommerce.plobalapps.shopify.buy3.loader.CollectionProductsLoader;
import ecommerce.plobalapps.shopify.buy3.products.ProductFetcher;
import ecommerce.plobalapps.shopify.data.Utils;
import ecommerce.plobalapps.shopify.database.ShopifyDatabaseHelper;
import ecommerce.plobalapps.shopify.network.CustomerFetcher;
import ecommerce.plobalapps.shopify.network.algolia.AlgoliaProductsService;

import io.a.g_2;
import java.util.ArrayList;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.callback.TaskListener;
import privaza.android.baselib.api.ConnectivityHelper;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.EncryptedPrefs;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;

/**
 * Serves product and customer requests that arrive as Messages and answers each one through the
 * Messenger in msg.replyTo. Every product reply uses what 55 and carries the layout model plus a
 * REQUEST_STATUS flag.
 */
public class RequestHandler implements Config {
    private static Context mContext;

    /**
     * Loads the products of a layout by its id; without an id the cached products are returned.
     */
    private void _handleProductIdsRequest(final Message msg) {
        try {

            final Bundle bundle = msg.getData();
            if (bundle != null) {
                final Messenger messanger = msg.replyTo;
                final LayoutModel layoutModel = bundle.getParcelable("layout_model");

                // A null layout model throws here. The outer catch swallows it and no reply is
                // sent.
                if (!TextUtils.isEmpty(layoutModel.getId())) {
                    // The default variant is shown only when the stored preference is true or has
                    // never been set.
                    boolean showDefaultVariant = new EncryptedPrefs(
                            mContext,mContext.getPackageName()).getBoolean("show_default_variant_only",
                            true);
                    ProductFetcher productFetcher = new ProductFetcher(SDKUtility.graphClient(),
                            mContext, mContext.getString(R.string.sales_channel),
                            showDefaultVariant);
                    ConfigModel configModel = new ConfigModel();
                    // "metafields" must hold a JSON array string. Invalid JSON throws and is
                    // swallowed by the outer catch. An empty array leaves object1 unset, so no
                    // metafields are requested.
                    if(bundle.containsKey("metafields")) {
                        String aString = bundle.getString("metafields");
                        JSONArray jArray = new JSONArray(aString);
                        if(jArray.length() > 0) {
                            ArrayList<Storefront.HasMetafieldsIdentifier> identifierList = new ArrayList<>();
                            identifierList = getMetafieldIdentifierList(identifierList, jArray);
                            configModel.object1 = identifierList;
                        }
                    }
                    // The products are cached in onNext and the cache is used in onError, so one
                    // successful load is needed before an error can be answered with data.
                    productFetcher.fetchProducts(layoutModel.getId(), configModel).a().b(io.a.h.a_2.b()).a(io.a.a.b.a_2.a()).c(new io.a.f.a_2<ArrayList<ProductModel>>() {
                        @Override
                        public void onNext(ArrayList<ProductModel> productModels) {
                            try {
                                ShopifyDatabaseHelper shopifyDatabaseHelper = ShopifyDatabaseHelper.getInstance(mContext);
                                Gson gson = new Gson();
                                // The list is cached as JSON before the reply, even when it is
                                // empty. A later failure then answers from this copy.
                                shopifyDatabaseHelper.saveKeyValue(layoutModel.getId(), gson.toJson(productModels));
                                Message msgNew = Message.obtain(null, 55);
                                Bundle bundleNew = new Bundle();
                                layoutModel.setProductModel(productModels);

                                // A null or empty result gives a limit of 0. Otherwise the limit
                                // is only lowered. For example, a limit of 8 with 5 products
                                // becomes 5.
                                if (productModels != null && productModels.size() != 0) {
                                    int size = productModels.size();
                                    if (layoutModel.getLimit() > size) {
                                        layoutModel.setLimit(size);
                                    }
                                } else {
                                    layoutModel.setLimit(0);
                                }

                                bundleNew.putParcelable("layout_model", layoutModel);
                                bundleNew.putBoolean("REQUEST_STATUS", true);
                                msgNew.setData(bundleNew);
                                messanger.send(msgNew);
                            }
                            catch (Exception ex) {
                                // Failures while replying are reported, not rethrown. The
                                // requester gets no message in that case.
                                ErrorReportTask errorReportTask = new ErrorReportTask(mContext, ex, AppConfig.appDetails.getApp_id(), "", this.getClass().getSimpleName());
                                errorReportTask.execute();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                Message msgNew = Message.obtain(null, 55);

                                Bundle bundleNew = new Bundle();
                                Utils utils = new Utils(mContext);
                                String response = ShopifyDatabaseHelper.getInstance(mContext).getKeyValue(layoutModel.getId());
                                bundleNew.putParcelable("layout_model", layoutModel);
                                // An empty or missing cache entry replies with REQUEST_STATUS
                                // false. The layout model is still attached so the receiver knows
                                // which layout failed.
                                if (!TextUtils.isEmpty(response)) {
                                    ArrayList<ProductModel> productList = utils.getProductsFromCache(response, mContext.getString(R.string.sales_channel));
                                    layoutModel.setProductModel(productList);
                                    // A cached string that yields a null list sets the limit to 0
                                    // but still reports success.
                                    if (productList == null) {
                                        layoutModel.setLimit(0);
                                    } else {
                                        int size = productList.size();
                                        if (layoutModel.getLimit() > size) {
                                            layoutModel.setLimit(size);
                                        }
                                    }
                                    bundleNew.putBoolean("REQUEST_STATUS", true);
                                } else {
                                    bundleNew.putBoolean("REQUEST_STATUS", false);
                                }
                                msgNew.setData(bundleNew);
                                messanger.send(msgNew);
                            }
                            catch (Exception ex) {
                                ErrorReportTask errorReportTask = new ErrorReportTask(mContext, ex, AppConfig.appDetails.getApp_id(), "", this.getClass().getSimpleName());
                                errorReportTask.execute();
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                } else {
                    // With no layout id there is nothing to fetch, so the reply comes only from
                    // the cache stored under that empty id.
                    try {
                        Message msgNew = Message.obtain(null, 55);
                        Bundle bundleNew = new Bundle();
                        Utils utils = new Utils(mContext);
                        String response = ShopifyDatabaseHelper.getInstance(mContext).getKeyValue(layoutModel.getId());
                        bundleNew.putParcelable("layout_model", layoutModel);
                        // This path never touches the network. The result depends entirely on what
                        // was cached under this id.
                        if (TextUtils.isEmpty(response)) {
                            bundleNew.putBoolean("REQUEST_STATUS", false);
                        } else {
                            ArrayList<ProductModel> productList = utils.getProductsFromCache(response, mContext.getString(R.string.sales_channel));
                            layoutModel.setProductModel(productList);
                            if (productList == null) {
                                layoutModel.setLimit(0);
                            } else {
                                int size = productList.size();
                                if (layoutModel.getLimit() > size) {
                                    layoutModel.setLimit(size);
                                }
                            }
                            bundleNew.putBoolean("REQUEST_STATUS", true);
                        }

                        msgNew.setData(bundleNew);
                        messanger.send(msgNew);
                    }
                    catch (Exception ex) {
                        ErrorReportTask errorReportTask = new ErrorReportTask(mContext, ex, AppConfig.appDetails.getApp_id(), "", this.getClass().getSimpleName());
                        errorReportTask.execute();
                    }
                }
            }
        }
        catch (Exception ex) {

        }
    }

    /**
     * Loads the products of a category, through the first enabled integration if there is one.
     */
    private void _handleCategoryProductRequest(final Message msg) {
        try {
            Bundle bundle = null;
            final LayoutModel layoutModel ;
            bundle = msg.getData();
            if (bundle != null) {
                layoutModel = bundle.getParcelable("layout_model");
                // A layout without a category model throws here, and the outer catch drops the
                // request without a reply.
                final CategoryModel categoryModel = layoutModel.getCategoryModel();
                String categoryName = categoryModel.getCategory_id();
                final String sortOrder = categoryModel.getSortOrder();
                String channelId = mContext.getString(R.string.sales_channel);
                // The sales channel is written back into the incoming bundle under its resource
                // key.
                bundle.putString(mContext.getString(R.string.key_sales_channel), channelId);

                final Messenger messanger = msg.replyTo;

                final ConfigModel configModel = new ConfigModel();
                if(bundle.containsKey("metafields")) {
                    String aString = bundle.getString("metafields");
                    JSONArray jArray = new JSONArray(aString);
                    if(jArray.length() > 0) {
                        ArrayList<Storefront.HasMetafieldsIdentifier> identifierList = new ArrayList<>();
                        identifierList = getMetafieldIdentifierList(identifierList, jArray);
                        configModel.object1 = identifierList;
                    }
                }

                // The cache key is "global" followed by two string resources. It must match the
                // key under which the integrations JSON was saved.
                String cachedKey = "global" +mContext.getString(R.string.pref_integrations)+ mContext.getString(R.string.pref_integrations_suffix);
                String value = new EncryptedPrefs(mContext,mContext.getPackageName()).getString(cachedKey,"");
                IntegrationsModel integrationsModel = null;
                try {
                    if (!TextUtils.isEmpty(value)) {
                        JSONObject obj = new JSONObject(value);
                        Iterator<?> keys = obj.keys();

                        // The first enabled integration is used
                        while (keys.hasNext()) {
                            String key = (String) keys.next();
                            JSONObject values = obj.getJSONObject(key);

                            // getBoolean throws when a key has no "enabled" field. That ends the
                            // whole scan through the outer catch, and the integration chosen so
                            // far stays as it is, which is null if none was enabled before it.
                            if (values.getBoolean("enabled")) {
                                IntegrationsModel integrationsModel1 = new IntegrationsModel();
                                // The model is assigned before its setters run. A failure inside
                                // the setters is swallowed, and this half-filled integration is
                                // still used.
                                integrationsModel = integrationsModel1;
                                try {
                                    integrationsModel1.setType(key);
                                    String url = values.optString("url");
                                    integrationsModel1.setUrl(url);
                                    integrationsModel1.setDetailsObject(values);
                                }catch (Exception ex){

                                }
                                break;
                            }
                        }
                    }
                }   catch (Exception ex){

                }

                // This final copy lets the anonymous callbacks below capture the integration.
                final IntegrationsModel finalIntegrationsModel = integrationsModel;

                // With no enabled integration, or with no cached integrations, the products come
                // from the collection loader.
                if(integrationsModel == null) {

                    CollectionProductsLoader loader = new CollectionProductsLoader(ClientFactory.getClient(), SDKUtility.graphClient(), mContext, mContext.getString(R.string.sales_channel), true);
                    // Asks for five more products than the original limit. For example, an
                    // original limit of 10 requests 15 products, and the reply below trims the
                    // limit back to at most 10.
                    loader.loadCollectionPage(categoryName, configModel, "", sortOrder, null, layoutModel.getOriginalLimit() + 5, new QuadResponseCallback<ArrayList<ProductModel>, String, Boolean, ConfigModel>() {
                        @Override
                        public void onResponse(ArrayList<ProductModel> response, String requestTag, Boolean lazyloadable, ConfigModel configModel) {

                            try {
                                ShopifyDatabaseHelper shopifyDatabaseHelper = ShopifyDatabaseHelper.getInstance(mContext);
                                Gson gson = new Gson();
                                // The loader's result is cached as JSON before it is sent, so the
                                // offline branch of onError can reuse it.
                                shopifyDatabaseHelper.saveKeyValue(layoutModel.getId(), gson.toJson(response));
                                Message msgNew = Message.obtain(null, 55);
                                Bundle bundleNew = new Bundle();
                                layoutModel.setProductModel(response);

                                if (response == null) {
                                    layoutModel.setLimit(0);
                                } else {
                                    int size = response.size();
                                    // The limit is reset from the original limit, not from the
                                    // current one, so an earlier trim does not stick. With an
                                    // original limit of 10, 15 products give a limit of 10 and 7
                                    // products give a limit of 7.
                                    if (layoutModel.getOriginalLimit() > size) {
                                        layoutModel.setLimit(size);
                                    } else {
                                        layoutModel.setLimit(layoutModel.getOriginalLimit());
                                    }
                                }

                                bundleNew.putParcelable("layout_model", layoutModel);
                                // Unlike the layout-id path, this reply also carries the product
                                // list itself under the products key, and the tag the loader
                                // returned.
                                bundleNew.putParcelableArrayList(mContext.getResources().getString(R.string.key_products), response);
                                bundleNew.putString("TAG", requestTag);
                                bundleNew.putBoolean("REQUEST_STATUS", true);
                                msgNew.setData(bundleNew);
                                messanger.send(msgNew);
                            } catch (Exception ex) {
                                // A failure while building the reply is only printed, and the
                                // requester gets no message.
                                ex.printStackTrace();
                            }

                        }

                        @Override
                        public void onError(Throwable error) {
                            try {
                                Message msgNew = Message.obtain(null, 55);
                                Bundle bundleNew = new Bundle();
                                // Offline: answer from the cache; online: drop the stale cache
                                if (!ConnectivityHelper.getInstance(mContext).isNetworkAvailable()) {
                                    Utils utils = new Utils(mContext);
                                    String response = ShopifyDatabaseHelper.getInstance(mContext).getKeyValue(layoutModel.getId());
                                    if (!TextUtils.isEmpty(response)) {
                                        ArrayList<ProductModel> productList = utils.getProductsFromCache(response, mContext.getString(R.string.sales_channel));
                                        layoutModel.setProductModel(productList);
                                        if (productList == null) {
                                            layoutModel.setLimit(0);
                                        } else {
                                            int size = productList.size();
                                            if (layoutModel.getLimit() > size) {
                                                layoutModel.setLimit(size);
                                            }
                                        }
                                        bundleNew.putBoolean("REQUEST_STATUS", true);
                                    } else {
                                        bundleNew.putBoolean("REQUEST_STATUS", false);
                                    }
                                } else {
                                    // When the network is up, an error blanks the cached value for
                                    // this layout. A later offline read then finds an empty string
                                    // and replies with REQUEST_STATUS false instead of serving old
                                    // products.
                                    ShopifyDatabaseHelper.getInstance(mContext).saveKeyValue(layoutModel.getId(), "");
                                    bundleNew.putBoolean("REQUEST_STATUS", false);
                                }
                                bundleNew.putParcelable("layout_model", layoutModel);
                                msgNew.setData(bundleNew);
                                messanger.send(msgNew);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
                } else {
                    // The Algolia request needs the collection handle, so a category without one
                    // fetches its collection config first.
                    if(TextUtils.isEmpty(categoryModel.getHandle())){
                        // The collection handle is needed first
                        CollectionFetcher collectionFetcher = new CollectionFetcher(ClientFactory.getClient(),SDKUtility.graphClient(), mContext);
                        collectionFetcher.fetchCollectionConfig(categoryName, configModel, new SingleCallback<ConfigModel>() {
                            @Override
                            public void onResponse(ConfigModel response) {
                                try {
                                    // When object4 is null, the handle stays empty and the Algolia
                                    // call still goes ahead with it.
                                    if(response.object4 != null) {
                                        String collectionHandle = String.valueOf(response.object4);
                                        categoryModel.setHandle(collectionHandle);
                                    }
                                    // Called after the handle lookup finishes, even when no handle
                                    // was found. The version argument is always passed as an empty
                                    // string.
                                    callAlgoliaMerchandaiseProducts(messanger, categoryModel, "", sortOrder, finalIntegrationsModel,
                                            mContext.getString(R.string.sales_channel), configModel, layoutModel);
                                }
                                catch (Exception ex){

                                }
                            }

                            // This error path sends no reply, so the requester never hears back
                            // for this request.
                            @Override
                            public void onError(Throwable error) {

                            }
                        });
                    } else {
                        callAlgoliaMerchandaiseProducts(messanger, categoryModel, "", sortOrder, finalIntegrationsModel,
                                mContext.getString(R.string.sales_channel), configModel, layoutModel);
                    }
                }
            }
        } catch (Exception ex) {

        }
    }

    /**
     * Fetches merchandised products through the given integration for the category's id and
     * handle. The requested page size is the original limit plus five. It replies on messanger,
     * caches the products under the layout id, and clamps the limit to the original limit.
     */
    private void callAlgoliaMerchandaiseProducts(final Messenger messanger, final CategoryModel categoryModel, String version,
                                                 final String sortOrder, final IntegrationsModel finalIntegrationsModel, String channelId,
                                                 final ConfigModel configModel, final LayoutModel layoutModel) {
        AlgoliaProductsService.getInstance().fetchMerchandiseProducts(mContext, categoryModel.getCategory_id(),
                categoryModel.getHandle(), sortOrder, finalIntegrationsModel,
                version, channelId, layoutModel.getOriginalLimit() + 5)
                .a(io.a.a.b.a_2.a()).b(io.a.h.a_2.b()).c(new g_2<ConfigModel>() {
            @Override
            public void onSubscribe(io.a.b.b_2 d) {

            }

            @Override
            public void onNext(ConfigModel response) {
                try {
                    JSONObject extras = null;
                    if(response.object2 != null) {
                        extras = (JSONObject) response.object2;
                    }
                    // A reply is sent only when the extras hold REQUEST_STATUS true. Missing or
                    // empty extras send nothing. A missing REQUEST_STATUS key throws, and the
                    // outer catch swallows it.
                    if(extras != null && extras.length() > 0 &&
                            extras.getBoolean("REQUEST_STATUS")) {
                        ArrayList<ProductModel> response_products = null;
                        if(response.object1 != null) {
                            response_products = (ArrayList<ProductModel>) response.object1;
                        }
                        String REQUEST_TAG = "";
                        if(extras.has("TAG")) {
                            REQUEST_TAG = extras.getString("TAG");
                        }
                        final ArrayList<Storefront.HasMetafieldsIdentifier> identifierList;
                        // The metafield identifiers come from the configModel built by the caller,
                        // not from the response.
                        if(configModel.object1 != null && configModel.object1 instanceof  ArrayList) {
                            identifierList = (ArrayList<Storefront.HasMetafieldsIdentifier>) configModel.object1;
                        }
                        else {
                            identifierList = null;
                        }
                        // Requested metafields are fetched before the products are sent
                        if(identifierList != null && identifierList.size() > 0) {
                            RequestHandlerNew.INSTANCE.fetchMetafieldsForIntegrations(mContext, response_products, null, true, false, identifierList,
                                    new TaskListener() {
                                        public void onTaskStarted() {

                                        }

                                        @Override
                                        public void onTaskCompleted(Object productList) {
                                            // A null result from the metafields fetch sends no
                                            // reply.
                                            if(productList != null) {
                                                try {
                                                    ArrayList<ProductModel> list = (ArrayList<ProductModel>) productList;
                                                    ShopifyDatabaseHelper shopifyDatabaseHelper = ShopifyDatabaseHelper.getInstance(mContext);
                                                    Gson gson = new Gson();
                                                    // The enriched list is written to the cache before
                                                    // replying, so an offline fallback later serves
                                                    // products with their metafields.
                                                    shopifyDatabaseHelper.saveKeyValue(layoutModel.getId(), gson.toJson(list));
                                                    Message msgNew = Message.obtain(null, 55);
                                                    Bundle bundleNew = new Bundle();
                                                    layoutModel.setProductModel(list);

                                                    if (list == null) {
                                                        layoutModel.setLimit(0);
                                                    } else {
                                                        int size = list.size();
                                                        if (layoutModel.getOriginalLimit() > size) {
                                                            layoutModel.setLimit(size);
                                                        } else {
                                                            layoutModel.setLimit(layoutModel.getOriginalLimit());
                                                        }
                                                    }

                                                    bundleNew.putParcelable("layout_model", layoutModel);
                                                    bundleNew.putParcelableArrayList(mContext.getResources().getString(R.string.key_products), list);
                                                    bundleNew.putString("TAG", "");
                                                    bundleNew.putBoolean("REQUEST_STATUS", true);
                                                    msgNew.setData(bundleNew);
                                                    messanger.send(msgNew);
                                                } catch (Exception ex) {
                                                    ex.printStackTrace();
                                                }
                                            }
                                        }

                                        @Override
                                        public void onTaskFailed(Object message) {

                                        }
                                    });
                        } else {
                            try {
                                ShopifyDatabaseHelper shopifyDatabaseHelper = ShopifyDatabaseHelper.getInstance(mContext);
                                Gson gson = new Gson();
                                // Null products are still cached, as the JSON for null.
                                shopifyDatabaseHelper.saveKeyValue(layoutModel.getId(), gson.toJson(response_products));
                                Message msgNew = Message.obtain(null, 55);
                                Bundle bundleNew = new Bundle();
                                layoutModel.setProductModel(response_products);

                                // A null list gives a limit of 0. Otherwise the limit is clamped
                                // to the original limit, as in the collection path.
                                if (response_products == null) {
                                    layoutModel.setLimit(0);
                                } else {
                                    int size = response_products.size();
                                    if (layoutModel.getOriginalLimit() > size) {
                                        layoutModel.setLimit(size);
                                    } else {
                                        layoutModel.setLimit(layoutModel.getOriginalLimit());
                                    }
                                }

                                bundleNew.putParcelable("layout_model", layoutModel);
                                bundleNew.putParcelableArrayList(mContext.getResources().getString(R.string.key_products), response_products);
                                bundleNew.putString("TAG", REQUEST_TAG);
                                bundleNew.putBoolean("REQUEST_STATUS", true);
                                msgNew.setData(bundleNew);
                                messanger.send(msgNew);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                }
                catch (Exception ex){

                }
            }

            @Override
            public void onError(Throwable e) {

                try {
                    Message msgNew = Message.obtain(null, 55);
                    Bundle bundleNew = new Bundle();
                    // Offline: answer from the cache; online: drop the stale cache
                    if (!ConnectivityHelper.getInstance(mContext).isNetworkAvailable()) {
                        Utils utils = new Utils(mContext);
                        String productsResponse = ShopifyDatabaseHelper.getInstance(mContext).getKeyValue(layoutModel.getId());
                        if (!TextUtils.isEmpty(productsResponse)) {
                            ArrayList<ProductModel> productList = utils.getProductsFromCache(productsResponse, mContext.getString(R.string.sales_channel));
                            layoutModel.setProductModel(productList);
                            if (productList == null) {
                                layoutModel.setLimit(0);
                            } else {
                                int size = productList.size();
                                // On cache replies the limit is only lowered to the cached size
                                // and never raised. For example, a limit of 10 with 4 cached
                                // products becomes 4, and a limit of 3 stays 3.
                                if (layoutModel.getLimit() > size) {
                                    layoutModel.setLimit(size);
                                }
                            }
                            bundleNew.putBoolean("REQUEST_STATUS", true);
                        } else {
                            bundleNew.putBoolean("REQUEST_STATUS", false);
                        }
                    } else {
                        ShopifyDatabaseHelper.getInstance(mContext).saveKeyValue(layoutModel.getId(), "");
                        bundleNew.putBoolean("REQUEST_STATUS", false);
                    }
                    bundleNew.putParcelable("layout_model", layoutModel);
                    msgNew.setData(bundleNew);
                    messanger.send(msgNew);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void onComplete() {

            }
        });
    }

    /**
     * Answers a customer details request. A logged-in user is served by CustomerFetcher, and
     * anyone else gets an immediate failure reply.
     */
    private void _handleCustomerDetailsRequest(Message msg) {
        Bundle bundle = msg.getData();
        if (bundle != null) {
            // A bundle is required even though this method reads nothing from it. A null bundle
            // gets no reply.
            if (Utility.getInstance(mContext).IsUserLoggedIn()) {
                // The fetcher is given the request's what and replyTo, so it replies on its own.
                CustomerFetcher customerDetailsFetcher = new CustomerFetcher(msg.what, msg.replyTo, mContext);
                customerDetailsFetcher.start();
            } else {
                try {
                    // The logged-out reply uses what 50 with REQUEST_STATUS false and empty
                    // customer details. A failure while sending it is ignored.
                    Message msgNew = Message.obtain(null, 50);
                    Bundle bundleNew = new Bundle();
                    bundleNew.putBoolean("REQUEST_STATUS", false);
                    bundleNew.putString(mContext.getResources().getString(R.string.key_customer_details), "");
                    msgNew.setData(bundleNew);
                    msg.replyTo.send(msgNew);
                } catch (Exception ex) {

                }
            }
        }
    }
}
