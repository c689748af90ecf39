package ecommerce.privaza.shopify.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.shopify.buy3.Storefront;

import ecommerce.privaza.shopify.AppResources.StringIds;
import ecommerce.privaza.shopify.buy3.products.ProductFetcher;
import ecommerce.privaza.shopify.data.Utils;
import ecommerce.privaza.shopify.database.ShopifyDatabaseHelper;
import ecommerce.privaza.shopify.limespot.ActivityLogLoader;
import ecommerce.privaza.shopify.limespot.CollectionProductLoader;
import ecommerce.privaza.shopify.limespot.ProductsLoader;
import ecommerce.privaza.shopify.limespot.RecommendationIdsLoader;
import ecommerce.privaza.shopify.limespot.RelatedProductsLoader;
import ecommerce.privaza.shopify.limespot.UserAuthenticator;
import ecommerce.privaza.shopify.limespot.UsersRequest;
import ecommerce.privaza.shopify.limespot.YouMayLikeRequest;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;

import org.json.JSONArray;

import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.api.ConnectivityHelper;
import privaza.android.baselib.prefs.Logger;
import privaza.android.baselib.utils.SharedPreferencesHelper;

public class RequestHandler implements Config {
    private static final String TAG;

    private static Context mContext;

    /**
     * Routes one messenger request by its request type string and, for most types, replies through
     * msg.replyTo using the same what code so the sender can match the answer. A null request type
     * makes the switch throw, and the outer catch then ends the call with no reply. Unknown types
     * also get no reply.
     */
    private void _handleLimeSpotRequest(Message msg) {
        try {
            Bundle extras = msg.getData();
            // The request type is read under a key taken from string resources, so the sender must
            // use the same resource key.
            String requestType = extras.getString(mContext.getString(StringIds.request_type_key));
            Messenger replyMessenger = msg.replyTo;
            // what and replyMessenger are captured here because the observers run later on another
            // thread and need them to address the reply.
            int what = msg.what;

            // Case labels are compared exactly, including their spelling and letter case.
            switch (requestType) {
                // The authentication, users and activity log results are subscribed to but never
                // sent back. Callers of these types get no reply message.
                case "AUTHENTICATION": {
                    new UserAuthenticator(mContext).authenticate()
                            .a(AndroidSchedulers.mainThread())
                            .b(Schedulers.c())
                            .a(new Observer<Bundle>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(Bundle bundle) {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                    break;
                }

                case "Users": {
                    new UsersRequest(mContext)
                            .getUsers()
                            .a(AndroidSchedulers.mainThread())
                            .b(Schedulers.c())
                            .a(new Observer<Bundle>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(Bundle bundle) {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                    break;
                }

                case "ACTIVTY_LOG": {
                    new ActivityLogLoader(mContext, extras).postActivityLog()
                            .a(AndroidSchedulers.mainThread())
                            .b(Schedulers.c())
                            .a(new Observer<Bundle>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(Bundle bundle) {

                                }

                                @Override
                                public void onError(Throwable e) {

                                }

                                @Override
                                public void onComplete() {
                                }
                            });
                    break;
                }

                // These four recommendation kinds share one loader, and the request type tells it
                // which kind to load.
                case "Upsell":
                case "CrossSell":
                case "BoughtTogether":
                case "Related": {
                    ProductsLoader recommendationIdsLoader = new ProductsLoader(mContext, extras, requestType);
                    recommendationIdsLoader.load()
                            .a(AndroidSchedulers.mainThread())
                            .b(Schedulers.c())
                            .a(new Observer<Bundle>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(Bundle bundle) {
                                    try {
                                        // Every reply is a fresh Message that carries the original
                                        // what value, so one callback handler can serve many
                                        // requests.
                                        Message message = Message.obtain(null, what);
                                        message.setData(bundle);
                                        replyMessenger.send(message);

                                    } catch (Exception e) {
                                    }

                                }

                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        Message message = Message.obtain(null, what);
                                        // On failure the original request extras are sent back
                                        // with REQUEST_STATUS false, so the sender still receives
                                        // its own parameters.
                                        extras.putBoolean("REQUEST_STATUS", false);
                                        message.setData(extras);
                                        replyMessenger.send(message);
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }

                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                    break;
                }

                // Recently viewed products use the related products loader with this request type,
                // and they reply the same way as the recommendation cases.
                case "RecentViews": {
                    RelatedProductsLoader relatedProductsLoader = new RelatedProductsLoader(mContext, extras, requestType);
                    relatedProductsLoader.load()
                            .a(AndroidSchedulers.mainThread())
                            .b(Schedulers.c())
                            .a(new Observer<Bundle>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(Bundle bundle) {
                                    try {
                                        Message message = Message.obtain(null, what);
                                        message.setData(bundle);
                                        replyMessenger.send(message);

                                    } catch (Exception e) {
                                    }

                                }

                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        Message message = Message.obtain(null, what);
                                        extras.putBoolean("REQUEST_STATUS", false);
                                        message.setData(extras);
                                        replyMessenger.send(message);
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }
                                }

                                @Override
                                public void onComplete() {

                                }
                            });
                    break;
                }

                case "YouMayLike": {
                    YouMayLikeRequest youMayLikeRequest = new YouMayLikeRequest(mContext, extras, requestType);

                    youMayLikeRequest.load()
                            .a(AndroidSchedulers.mainThread())
                            .b(Schedulers.c())
                            .a(new Observer<Bundle>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(Bundle bundle) {
                                    try {
                                        // The code defaults to empty so that the equals checks
                                        // below work when the key is absent.
                                        String requestCode = "";
                                        if (bundle.containsKey(mContext.getString(StringIds.request_code_key))) {
                                            requestCode = bundle.getString(mContext.getString(StringIds.request_code_key));
                                        }

                                        // Only the primary and secondary request codes lead to a
                                        // product fetch. Any other code sends the loader result
                                        // back untouched.
                                        if (requestCode.equals(mContext.getString(StringIds.primary_request_code)) || requestCode.equals(mContext.getString(StringIds.secondary_request_code))) {

                                            String customCollectionId = bundle.getString(mContext.getString(StringIds.collection_id_key));
                                            // An empty collection id skips the fetch and goes
                                            // straight to the cached or failure reply in the else
                                            // branch.
                                            if (!TextUtils.isEmpty(customCollectionId)) {
                                                SharedPreferencesHelper shopifySharedPrefs = new SharedPreferencesHelper(mContext, mContext.getPackageName());
                                                // When the preference was never written, only
                                                // default variants are shown.
                                                boolean showDefaultVariantOnly = shopifySharedPrefs.getBoolean(
                                                        "show_default_variant_only", true);
                                                ProductFetcher productFetcher = new ProductFetcher(
                                                        SDKUtility.graphClient(),
                                                        mContext, bundle.getString(mContext.getString(StringIds.request_code_key)),
                                                        showDefaultVariantOnly);

                                                ConfigModel configModel = new ConfigModel();

                                                // Metafield identifiers are built only for a
                                                // non-empty JSON array. Malformed JSON throws here,
                                                // and the surrounding catch then ends this result
                                                // without a reply.
                                                if (bundle.containsKey("metafields")) {
                                                    String metafieldsJsonString = bundle.getString("metafields");
                                                    JSONArray metafieldsJsonArray = new JSONArray(
                                                            metafieldsJsonString);

                                                    if (metafieldsJsonArray.length() > 0) {
                                                        ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifierList = new ArrayList<>();
                                                        configModel.object1 =
                                                                getMetafieldIdentifierList(metafieldIdentifierList,
                                                                        metafieldsJsonArray);
                                                    }
                                                }

                                                // The fetched list is handled on the main thread,
                                                // where the layout model and the reply bundle are
                                                // changed.
                                                productFetcher.fetchProducts(customCollectionId, configModel)
                                                        .a().b(Schedulers.b()).a(AndroidSchedulers.mainThread())
                                                        .c(new io.a.f.a_2<ArrayList<ProductModel>>() {
                                                    @Override
                                                    public void onNext(ArrayList<ProductModel> models) {
                                                        // Without a layout model the products are still
                                                        // returned but are neither cached nor limited.
                                                        if (bundle.containsKey("layout_model")) {
                                                            LayoutModel layoutModel = bundle
                                                                    .getParcelable("layout_model");
                                                            ShopifyDatabaseHelper databaseHelper = ShopifyDatabaseHelper
                                                                    .getInstance(mContext);

                                                            // The list is stored as Gson JSON, the same text the
                                                            // offline branches later pass to
                                                            // getProductsFromCache.
                                                            Gson gson = new Gson();
                                                            String id = layoutModel.getId();
                                                            // A layout without an id falls back to its extra
                                                            // details. String.valueOf turns a null value into
                                                            // the text "null", so such layouts all share one key
                                                            // per type.
                                                            if (TextUtils.isEmpty(id)) {
                                                                id = String
                                                                        .valueOf(layoutModel.getExtra_details());
                                                            }
                                                            // The cache key is the layout type followed by the
                                                            // id, for example type "grid" with id "42" gives
                                                            // "grid42". The offline branches below read with
                                                            // this same concatenation, so both sides must build
                                                            // the key the same way.
                                                            databaseHelper.saveKeyValue(
                                                                    layoutModel.getType() + id,
                                                                    gson.toJson(models));
                                                            // The visible count becomes the smaller of the
                                                            // original limit and the number of products fetched.
                                                            // With an original limit of 10 and 4 products it is
                                                            // 4. With an original limit of 3 and 4 products it
                                                            // is 3. A null or empty result gives 0.
                                                            if (models != null && models.size() != 0) {
                                                                int backToInitialLimit = models.size();
                                                                // The comparison starts from getOriginalLimit rather
                                                                // than the current limit. A limit that was lowered
                                                                // earlier by a short cached list can therefore grow
                                                                // back after a successful fetch.
                                                                if (layoutModel.getOriginalLimit() > backToInitialLimit) {
                                                                    layoutModel.setLimit(backToInitialLimit);
                                                                } else {
                                                                    layoutModel.setLimit(
                                                                            layoutModel.getOriginalLimit());
                                                                }
                                                            } else {
                                                                layoutModel.setLimit(0);
                                                            }
                                                            // The layout model is updated after the limit, but
                                                            // the bundle holds the same parcelable object, so
                                                            // the receiver sees both changes in one reply.
                                                            layoutModel.setProductModel(models);
                                                        }

                                                        Utility utility = Utility
                                                                .getInstance(mContext);
                                                        boolean show = utility.showOutOfStockProducts(
                                                                mContext.getString(StringIds.request_code_key));
                                                        bundle.putBoolean(
                                                                mContext.getResources().getString(StringIds.show_out_of_stock_key),
                                                                show);
                                                        // The whole collection is returned in one reply, so
                                                        // the receiver is told there are no more pages.
                                                        bundle.putBoolean("products_end", true);
                                                        // A null product list is still put into the bundle
                                                        // under the products key.
                                                        bundle.putParcelableArrayList(
                                                                mContext.getString(
                                                                        StringIds.products_key),
                                                                models);
                                                        try {
                                                            Message message = Message.obtain(null, what);
                                                            message.setData(bundle);
                                                            replyMessenger.send(message);

                                                        } catch (Exception e) {
                                                        }

                                                    }

                                                    @Override
                                                    public void onError(Throwable e) {
                                                        // This failure handler works on the loader result
                                                        // bundle rather than the original extras, because
                                                        // the bundle holds the collection and layout
                                                        // details.
                                                        try {
                                                            Message message = Message.obtain(null, what);
                                                            ConnectivityHelper connectivityHelper = ConnectivityHelper
                                                                    .getInstance(mContext);

                                                            if (bundle.containsKey("layout_model")) {
                                                                LayoutModel layoutModel = bundle
                                                                        .getParcelable("layout_model");
                                                                ShopifyDatabaseHelper databaseHelper = ShopifyDatabaseHelper
                                                                        .getInstance(
                                                                                mContext);
                                                                String id = layoutModel.getId();

                                                                if (TextUtils.isEmpty(id)) {
                                                                    id = String.valueOf(
                                                                            layoutModel.getExtra_details());
                                                                }

                                                                // Offline means the cache is the only source. Online
                                                                // means the fetch itself failed, so the stored list
                                                                // is discarded instead of used.
                                                                if (!connectivityHelper.isNetworkAvailable()) {

                                                                    Utils utils = new Utils(mContext);
                                                                    String json = databaseHelper.getKeyValue(
                                                                            layoutModel.getType() + id);

                                                                    // An empty value means nothing was cached, or the
                                                                    // entry was cleared after an online failure. Either
                                                                    // way the reply reports failure instead of showing
                                                                    // products.
                                                                    if (!TextUtils.isEmpty(json)) {
                                                                        ArrayList<ProductModel> models = utils
                                                                                .getProductsFromCache(json,
                                                                                        mContext.getString(
                                                                                                StringIds.primary_request_code));
                                                                        // Cached products are always decoded with the
                                                                        // primary request code, whatever code the original
                                                                        // request carried.
                                                                        layoutModel.setProductModel(models);

                                                                        if (models == null) {
                                                                            layoutModel.setLimit(0);
                                                                        } else {
                                                                            int size = models.size();
                                                                            // On the cached path the limit is only ever lowered
                                                                            // to the cached size, never raised. A limit of 10
                                                                            // with 6 cached products becomes 6, and a limit of 4
                                                                            // with 6 cached products stays 4.
                                                                            if (layoutModel.getLimit() > size) {
                                                                                layoutModel.setLimit(size);
                                                                            }
                                                                        }

                                                                        // Serving cached products while offline counts as a
                                                                        // successful request for the receiver.
                                                                        bundle.putBoolean("REQUEST_STATUS",
                                                                                        true);
                                                                    } else {
                                                                        bundle.putBoolean("REQUEST_STATUS",
                                                                                        false);
                                                                    }

                                                                } else {
                                                                    // Online but the request failed: clear the cached entry
                                                                    databaseHelper.saveKeyValue(
                                                                            layoutModel.getType() + id,
                                                                            "");
                                                                    bundle.putBoolean("REQUEST_STATUS", false);
                                                                }

                                                            } else {

                                                                // Without a layout model there is no cache key, so
                                                                // the reply carries only a message. The text tells
                                                                // the user whether the network was missing or the
                                                                // request failed.
                                                                if (connectivityHelper.isNetworkAvailable()) {
                                                                    bundle.putString(mContext.getString(StringIds.message_key),
                                                                            mContext.getString(StringIds.request_failed_message));
                                                                } else {
                                                                    bundle.putString(mContext.getString(StringIds.message_key),
                                                                            mContext.getString(
                                                                                    StringIds.no_network_message));
                                                                }

                                                                bundle.putBoolean("REQUEST_STATUS", false);
                                                            }

                                                            message.setData(bundle);
                                                            replyMessenger.send(message);
                                                        } catch (Exception exception) {
                                                            exception.printStackTrace();
                                                        }
                                                    }

                                                    @Override
                                                    public void onComplete() {
                                                    }
                                                });
                                            } else {
                                                // With no collection id to fetch, the reply follows
                                                // the same cached-or-failure rules as a failed
                                                // fetch.
                                                try {
                                                    Message message = Message.obtain(null, what);
                                                    ConnectivityHelper connectivityHelper = ConnectivityHelper
                                                            .getInstance(mContext);

                                                    if (bundle.containsKey("layout_model")) {
                                                        LayoutModel layoutModel = bundle
                                                                .getParcelable("layout_model");
                                                        ShopifyDatabaseHelper databaseHelper = ShopifyDatabaseHelper
                                                                .getInstance(mContext);
                                                        String id = layoutModel.getId();

                                                        if (TextUtils.isEmpty(id)) {
                                                            id = String.valueOf(layoutModel.getExtra_details());
                                                        }

                                                        if (!connectivityHelper.isNetworkAvailable()) {

                                                            Utils utils = new Utils(mContext);
                                                            String json = databaseHelper
                                                                    .getKeyValue(layoutModel.getType() + id);

                                                            if (!TextUtils.isEmpty(json)) {
                                                                ArrayList<ProductModel> models = utils.getProductsFromCache(
                                                                        json, mContext.getString(StringIds.primary_request_code));
                                                                layoutModel.setProductModel(models);

                                                                if (models == null) {
                                                                    layoutModel.setLimit(0);
                                                                } else {
                                                                    int size = models.size();
                                                                    if (layoutModel.getLimit() > size) {
                                                                        layoutModel.setLimit(size);
                                                                    }
                                                                }

                                                                bundle.putBoolean("REQUEST_STATUS", true);
                                                            } else {
                                                                bundle.putBoolean("REQUEST_STATUS", false);
                                                            }

                                                        } else {
                                                            // Online but the request failed: clear the cached entry
                                                            databaseHelper.saveKeyValue(layoutModel.getType() + id, "");
                                                            bundle.putBoolean("REQUEST_STATUS", false);
                                                        }

                                                    } else {

                                                        if (connectivityHelper.isNetworkAvailable()) {
                                                            bundle.putString(mContext.getString(StringIds.message_key),
                                                                    mContext.getString(StringIds.request_failed_message));
                                                        } else {
                                                            bundle.putString(mContext.getString(StringIds.message_key),
                                                                    mContext.getString(StringIds.no_network_message));
                                                        }

                                                        bundle.putBoolean("REQUEST_STATUS", false);
                                                    }

                                                    message.setData(bundle);
                                                    replyMessenger.send(message);
                                                } catch (Exception exception) {
                                                    exception.printStackTrace();
                                                }
                                            }

                                        } else {
                                            // Other request codes are passed back unchanged
                                            Message message = Message.obtain(null, what);
                                            message.setData(bundle);
                                            replyMessenger.send(message);
                                        }
                                    } catch (Exception e) {
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        String requestCode = "";
                                        // Here the request code is read from the original extras,
                                        // because a loader error produces no result bundle.
                                        if (extras.containsKey(mContext.getString(StringIds.request_code_key))) {
                                            requestCode = extras.getString(mContext.getString(StringIds.request_code_key));
                                        }

                                        // Failures of primary and secondary requests may fall back
                                        // to cached products. Other codes just report
                                        // REQUEST_STATUS false.
                                        if (requestCode.equals(mContext.getString(StringIds.primary_request_code)) || requestCode.equals(mContext.getString(StringIds.secondary_request_code))) {
                                            Message message = Message.obtain(null, what);
                                            ConnectivityHelper connectivityHelper = ConnectivityHelper
                                                    .getInstance(mContext);

                                            // The layout model comes from the original extras, so
                                            // the cache key matches the one written after a
                                            // successful fetch of the same layout.
                                            if (extras.containsKey("layout_model")) {
                                                LayoutModel layoutModel = extras
                                                        .getParcelable("layout_model");
                                                ShopifyDatabaseHelper databaseHelper = ShopifyDatabaseHelper
                                                        .getInstance(mContext);
                                                String id = layoutModel.getId();

                                                if (TextUtils.isEmpty(id)) {
                                                    id = String.valueOf(layoutModel.getExtra_details());
                                                }

                                                if (!connectivityHelper.isNetworkAvailable()) {

                                                    Utils utils = new Utils(mContext);
                                                    String json = databaseHelper
                                                            .getKeyValue(layoutModel.getType() + id);

                                                    if (!TextUtils.isEmpty(json)) {
                                                        ArrayList<ProductModel> models = utils.getProductsFromCache(
                                                                json, mContext.getString(StringIds.primary_request_code));
                                                        layoutModel.setProductModel(models);

                                                        if (models == null) {
                                                            layoutModel.setLimit(0);
                                                        } else {
                                                            int size = models.size();
                                                            if (layoutModel.getLimit() > size) {
                                                                layoutModel.setLimit(size);
                                                            }
                                                        }

                                                        extras.putBoolean("REQUEST_STATUS", true);
                                                    } else {
                                                        extras.putBoolean("REQUEST_STATUS", false);
                                                    }

                                                } else {
                                                    // Online but the request failed: clear the cached entry
                                                    databaseHelper.saveKeyValue(layoutModel.getType() + id, "");
                                                    extras.putBoolean("REQUEST_STATUS", false);
                                                }

                                            } else {

                                                if (connectivityHelper.isNetworkAvailable()) {
                                                    extras.putString(mContext.getString(StringIds.message_key),
                                                            mContext.getString(StringIds.request_failed_message));
                                                } else {
                                                    extras.putString(mContext.getString(StringIds.message_key),
                                                            mContext.getString(StringIds.no_network_message));
                                                }

                                                extras.putBoolean("REQUEST_STATUS", false);
                                            }

                                            message.setData(extras);
                                            replyMessenger.send(message);
                                        } else {
                                            Message message = Message.obtain(null, what);
                                            extras.putBoolean("REQUEST_STATUS", false);
                                            message.setData(extras);
                                            replyMessenger.send(message);
                                        }
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                    }
                                }

                                @Override
                                public void onComplete() {
                                }
                            });

                    break;
                }
                // New arrivals load a collection id first, then fetch its products and cache them
                // just like the recommendation flow above.
                case "NewArrival": {
                    CollectionProductLoader collectionLoader = new CollectionProductLoader(mContext, extras, requestType);
                    collectionLoader.fetchProducts()
                            .a(AndroidSchedulers.mainThread())
                            .b(Schedulers.c())
                            .a(new Observer<Bundle>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(Bundle bundle) {
                                    try {
                                        String customCollectionId = bundle.getString(mContext.getString(StringIds.collection_id_key));
                                        // Unlike the recommendation flow there is no request code
                                        // check, so every result with a collection id is fetched.
                                        if (!TextUtils.isEmpty(customCollectionId)) {
                                            SharedPreferencesHelper shopifySharedPrefs = new SharedPreferencesHelper(mContext, mContext.getPackageName());
                                            boolean showDefaultVariantOnly = shopifySharedPrefs.getBoolean(
                                                    "show_default_variant_only", true);
                                            ProductFetcher productFetcher = new ProductFetcher(
                                                    SDKUtility.graphClient(),
                                                    mContext, bundle.getString(mContext.getString(StringIds.request_code_key)),
                                                    showDefaultVariantOnly);

                                            ConfigModel configModel = new ConfigModel();

                                            if (bundle.containsKey("metafields")) {
                                                String metafieldsJsonString = bundle.getString("metafields");
                                                JSONArray metafieldsJsonArray = new JSONArray(
                                                        metafieldsJsonString);

                                                if (metafieldsJsonArray.length() > 0) {
                                                    ArrayList<Storefront.HasMetafieldsIdentifier> metafieldIdentifierList = new ArrayList<>();
                                                    configModel.object1 =
                                                            getMetafieldIdentifierList(metafieldIdentifierList,
                                                                    metafieldsJsonArray);
                                                    // Logs the namespace of the first identifier. The
                                                    // length check above guarantees the array has at
                                                    // least one entry.
                                                    Log.d(TAG, getMetafieldIdentifierList(
                                                            metafieldIdentifierList, metafieldsJsonArray).get(0)
                                                            .getNamespace());
                                                }
                                            }

                                            productFetcher.fetchProducts(customCollectionId, configModel)
                                                    .a().b(Schedulers.b()).a(AndroidSchedulers.mainThread())
                                                    .c(new io.a.f.a_2<ArrayList<ProductModel>>() {
                                                @Override
                                                public void onNext(ArrayList<ProductModel> models) {
                                                    if (bundle.containsKey("layout_model")) {
                                                        LayoutModel layoutModel = bundle
                                                                .getParcelable("layout_model");
                                                        ShopifyDatabaseHelper databaseHelper = ShopifyDatabaseHelper
                                                                .getInstance(mContext);

                                                        Gson gson = new Gson();
                                                        String id = layoutModel.getId();
                                                        if (TextUtils.isEmpty(id)) {
                                                            id = String
                                                                    .valueOf(layoutModel.getExtra_details());
                                                        }
                                                        databaseHelper.saveKeyValue(
                                                                layoutModel.getType() + id, gson.toJson(models));
                                                        if (models != null && models.size() != 0) {
                                                            int backToInitialLimit = models.size();
                                                            if (layoutModel.getOriginalLimit() > backToInitialLimit) {
                                                                layoutModel.setLimit(backToInitialLimit);
                                                            } else {
                                                                layoutModel.setLimit(layoutModel.getOriginalLimit());
                                                            }
                                                        } else {
                                                            layoutModel.setLimit(0);
                                                        }
                                                        layoutModel.setProductModel(models);
                                                    }

                                                    Utility utility = Utility
                                                            .getInstance(mContext);
                                                    boolean show = utility.showOutOfStockProducts(
                                                            mContext.getString(StringIds.request_code_key));
                                                    bundle.putBoolean(
                                                            mContext.getResources().getString(StringIds.show_out_of_stock_key), show);
                                                    bundle.putBoolean("products_end", true);
                                                    bundle.putParcelableArrayList(
                                                            mContext.getString(
                                                                    StringIds.products_key),
                                                            models);
                                                    try {
                                                        Message message = Message.obtain(null, what);
                                                        message.setData(bundle);
                                                        replyMessenger.send(message);

                                                    } catch (Exception e) {
                                                        // A failed send is logged here, and the cache and
                                                        // layout changes above remain in place.
                                                        Logger.log(TAG, e.getMessage());
                                                    }
                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    try {
                                                        Message message = Message.obtain(null, what);
                                                        ConnectivityHelper connectivityHelper = ConnectivityHelper
                                                                .getInstance(mContext);

                                                        if (bundle.containsKey("layout_model")) {
                                                            LayoutModel layoutModel = bundle
                                                                    .getParcelable("layout_model");
                                                            ShopifyDatabaseHelper databaseHelper = ShopifyDatabaseHelper
                                                                    .getInstance(
                                                                            mContext);
                                                            String id = layoutModel.getId();

                                                            if (TextUtils.isEmpty(id)) {
                                                                id = String.valueOf(
                                                                        layoutModel.getExtra_details());
                                                            }

                                                            if (!connectivityHelper.isNetworkAvailable()) {

                                                                Utils utils = new Utils(mContext);
                                                                String json = databaseHelper.getKeyValue(
                                                                        layoutModel.getType() + id);

                                                                if (!TextUtils.isEmpty(json)) {
                                                                    ArrayList<ProductModel> models = utils
                                                                            .getProductsFromCache(json,
                                                                                    mContext.getString(
                                                                                            StringIds.primary_request_code));
                                                                    layoutModel.setProductModel(models);

                                                                    if (models == null) {
                                                                        layoutModel.setLimit(0);
                                                                    } else {
                                                                        int size = models.size();
                                                                        if (layoutModel.getLimit() > size) {
                                                                            layoutModel.setLimit(
                                                                                    size);
                                                                        }
                                                                    }

                                                                    bundle.putBoolean(
                                                                            "REQUEST_STATUS", true);
                                                                } else {
                                                                    bundle.putBoolean(
                                                                            "REQUEST_STATUS",
                                                                            false);
                                                                }

                                                            } else {
                                                                // Online but the request failed: clear the cached entry
                                                                databaseHelper.saveKeyValue(
                                                                        layoutModel.getType() + id,
                                                                        "");
                                                                bundle.putBoolean("REQUEST_STATUS", false);
                                                            }

                                                        } else {

                                                            if (connectivityHelper.isNetworkAvailable()) {
                                                                bundle.putString(mContext.getString(StringIds.message_key),
                                                                        mContext.getString(StringIds.request_failed_message));
                                                            } else {
                                                                bundle.putString(mContext.getString(StringIds.message_key),
                                                                        mContext.getString(
                                                                                StringIds.no_network_message));
                                                            }

                                                            bundle.putBoolean("REQUEST_STATUS", false);
                                                        }

                                                        message.setData(bundle);
                                                        replyMessenger.send(message);
                                                    } catch (Exception exception) {
                                                        exception.printStackTrace();
                                                    }
                                                }

                                                @Override
                                                public void onComplete() {
                                                }
                                            });
                                        } else {
                                            // Without a collection id the reply is the cached list
                                            // when offline, or a failure status when online.
                                            try {
                                                Message message = Message.obtain(null, what);
                                                ConnectivityHelper connectivityHelper = ConnectivityHelper
                                                        .getInstance(mContext);

                                                if (bundle.containsKey("layout_model")) {
                                                    LayoutModel layoutModel = bundle
                                                            .getParcelable("layout_model");
                                                    ShopifyDatabaseHelper databaseHelper = ShopifyDatabaseHelper
                                                            .getInstance(mContext);
                                                    String id = layoutModel.getId();

                                                    if (TextUtils.isEmpty(id)) {
                                                        id = String.valueOf(layoutModel.getExtra_details());
                                                    }

                                                    if (!connectivityHelper.isNetworkAvailable()) {

                                                        Utils utils = new Utils(mContext);
                                                        String json = databaseHelper
                                                                .getKeyValue(layoutModel.getType() + id);

                                                        if (!TextUtils.isEmpty(json)) {
                                                            ArrayList<ProductModel> models = utils.getProductsFromCache(
                                                                    json, mContext.getString(StringIds.primary_request_code));
                                                            layoutModel.setProductModel(models);

                                                            if (models == null) {
                                                                layoutModel.setLimit(0);
                                                            } else {
                                                                int size = models.size();
                                                                if (layoutModel.getLimit() > size) {
                                                                    layoutModel.setLimit(size);
                                                                }
                                                            }

                                                            bundle.putBoolean("REQUEST_STATUS", true);
                                                        } else {
                                                            bundle.putBoolean("REQUEST_STATUS", false);
                                                        }

                                                    } else {
                                                        // Online but the request failed: clear the cached entry
                                                        databaseHelper.saveKeyValue(layoutModel.getType() + id, "");
                                                        bundle.putBoolean("REQUEST_STATUS", false);
                                                    }

                                                } else {

                                                    if (connectivityHelper.isNetworkAvailable()) {
                                                        bundle.putString(mContext.getString(StringIds.message_key),
                                                                mContext.getString(StringIds.request_failed_message));
                                                    } else {
                                                        bundle.putString(mContext.getString(StringIds.message_key),
                                                                mContext.getString(StringIds.no_network_message));
                                                    }

                                                    bundle.putBoolean("REQUEST_STATUS", false);
                                                }

                                                message.setData(bundle);
                                                replyMessenger.send(message);
                                            } catch (Exception exception) {
                                                exception.printStackTrace();
                                            }
                                        }
                                    } catch (Exception e) {
                                    }
                                }

                                // A loader error uses the original extras for the cache lookup and
                                // as the reply payload.
                                @Override
                                public void onError(Throwable e) {
                                    try {
                                        Message message = Message.obtain(null, what);
                                        ConnectivityHelper connectivityHelper = ConnectivityHelper
                                                .getInstance(mContext);

                                        // An offline loader error can still answer from the
                                        // products cached for this layout.
                                        if (extras.containsKey("layout_model")) {
                                            LayoutModel layoutModel = extras
                                                    .getParcelable("layout_model");
                                            ShopifyDatabaseHelper databaseHelper = ShopifyDatabaseHelper
                                                    .getInstance(mContext);
                                            String id = layoutModel.getId();

                                            if (TextUtils.isEmpty(id)) {
                                                id = String.valueOf(layoutModel.getExtra_details());
                                            }

                                            if (!connectivityHelper.isNetworkAvailable()) {

                                                Utils utils = new Utils(mContext);
                                                String json = databaseHelper
                                                        .getKeyValue(layoutModel.getType() + id);

                                                if (!TextUtils.isEmpty(json)) {

                                                    ArrayList<ProductModel> models = utils.getProductsFromCache(
                                                            json, mContext.getString(StringIds.primary_request_code));
                                                    layoutModel.setProductModel(models);

                                                    if (models == null) {
                                                        layoutModel.setLimit(0);
                                                    } else {
                                                        int size = models.size();
                                                        if (layoutModel.getLimit() > size) {
                                                            layoutModel.setLimit(size);
                                                        }
                                                    }

                                                    extras.putBoolean("REQUEST_STATUS", true);
                                                } else {
                                                    extras.putBoolean("REQUEST_STATUS", false);
                                                }

                                            } else {
                                                // Online but the request failed: clear the cached entry
                                                databaseHelper.saveKeyValue(layoutModel.getType() + id, "");
                                                extras.putBoolean("REQUEST_STATUS", false);
                                            }

                                        } else {

                                            if (connectivityHelper.isNetworkAvailable()) {
                                                extras.putString(mContext.getString(StringIds.message_key),
                                                        mContext.getString(StringIds.request_failed_message));
                                            } else {
                                                extras.putString(mContext.getString(StringIds.message_key),
                                                        mContext.getString(StringIds.no_network_message));
                                            }

                                            extras.putBoolean("REQUEST_STATUS", false);
                                        }

                                        message.setData(extras);
                                        replyMessenger.send(message);
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                    }
                                }

                                @Override
                                public void onComplete() {
                                }
                            });
                    break;
                }

                // Popular items come from recommendation ids and then follow the same fetch, cache
                // and limit rules as new arrivals.
                case "Popular": {
                    RecommendationIdsLoader recommendationIdsLoader = new RecommendationIdsLoader(mContext, extras, requestType);
                    recommendationIdsLoader.load()
                            .a(AndroidSchedulers.mainThread())
                            .b(Schedulers.c())
                            .a(new Observer<Bundle>() {
                                @Override
                                public void onSubscribe(Disposable d) {

                                }

                                @Override
                                public void onNext(Bundle bundle) {
                                    try {
                                        String customCollectionId = bundle.getString(mContext.getString(StringIds.collection_id_key));
                                        if (!TextUtils.isEmpty(customCollectionId)) {
                                            SharedPreferencesHelper shopifySharedPrefs = new SharedPreferencesHelper(mContext, mContext.getPackageName());
                                            boolean showDefaultVariantOnly = shopifySharedPrefs.getBoolean(
                                                    "show_default_variant_only", true);
                                            ProductFetcher productFetcher = new ProductFetcher(
                                                    SDKUtility.graphClient(),
                                                    mContext, bundle.getString(mContext.getString(StringIds.request_code_key)),
                                                    showDefaultVariantOnly);

                                            ConfigModel configModel = new ConfigModel();

                                            if (bundle.containsKey("metafields")) {
                                                String metafieldsJsonString = bundle.getString("metafields");
                                                JSONArray metafieldsJsonArray = new JSONArray(
                                                        metafieldsJsonString);

                                                if (metafieldsJsonArray.length() > 0) {
                                                    ArrayList<Storefront.HasMetafieldsIdentifier> metafieldsList = new ArrayList<>();

                                                    configModel.object1 = getMetafieldIdentifierList(metafieldsList,
                                                            metafieldsJsonArray);
                                                    Log.d(TAG, getMetafieldIdentifierList(metafieldsList,
                                                            metafieldsJsonArray).get(0).getNamespace());
                                                }
                                            }

                                            productFetcher.fetchProducts(customCollectionId,
                                                    configModel).a()
                                                    .b(Schedulers.b()).a(AndroidSchedulers.mainThread())
                                                    .c(new io.a.f.a_2<ArrayList<ProductModel>>() {
                                                @Override
                                                public void onNext(ArrayList<ProductModel> models) {
                                                    if (bundle.containsKey("layout_model")) {
                                                        LayoutModel layoutModel = bundle
                                                                .getParcelable("layout_model");
                                                        ShopifyDatabaseHelper databaseHelper = ShopifyDatabaseHelper
                                                                .getInstance(mContext);

                                                        Gson gson = new Gson();
                                                        String id = layoutModel.getId();
                                                        // Here extra details are used without
                                                        // String.valueOf. A null value still concatenates as
                                                        // "null", which keeps the key the same as on the
                                                        // reading side.
                                                        if (TextUtils.isEmpty(id)) {
                                                            id = layoutModel
                                                                    .getExtra_details();
                                                        }
                                                        databaseHelper.saveKeyValue(
                                                                layoutModel.getType() + id, gson.toJson(models));
                                                        // Same limit rule: the smaller of the original limit
                                                        // and the fetched size, or 0 when nothing came back.
                                                        if (models != null && models.size() != 0) {
                                                            int backToInitialLimit = models.size();
                                                            if (layoutModel.getOriginalLimit() > backToInitialLimit) {
                                                                layoutModel.setLimit(backToInitialLimit);
                                                            } else {
                                                                layoutModel.setLimit(layoutModel.getOriginalLimit());
                                                            }
                                                        } else {
                                                            layoutModel.setLimit(0);
                                                        }
                                                        layoutModel.setProductModel(models);
                                                    }

                                                    Utility utility = Utility
                                                            .getInstance(mContext);
                                                    boolean show = utility.showOutOfStockProducts(
                                                            mContext.getString(StringIds.request_code_key));
                                                    bundle.putBoolean(
                                                            mContext.getResources().getString(StringIds.show_out_of_stock_key), show);
                                                    bundle.putBoolean("products_end", true);
                                                    bundle.putParcelableArrayList(
                                                            mContext.getString(
                                                                    StringIds.products_key),
                                                            models);
                                                    try {
                                                        Message message = Message.obtain(null, what);
                                                        message.setData(bundle);
                                                        replyMessenger.send(message);

                                                    } catch (Exception e) {
                                                    }

                                                }

                                                @Override
                                                public void onError(Throwable e) {
                                                    try {
                                                        Message message = Message.obtain(null, what);
                                                        ConnectivityHelper connectivityHelper = ConnectivityHelper
                                                                .getInstance(mContext);

                                                        if (bundle.containsKey("layout_model")) {
                                                            LayoutModel layoutModel = bundle
                                                                    .getParcelable("layout_model");
                                                            ShopifyDatabaseHelper databaseHelper = ShopifyDatabaseHelper
                                                                    .getInstance(
                                                                            mContext);
                                                            String id = layoutModel.getId();

                                                            // This must build the id exactly as on the success
                                                            // path, otherwise the offline read misses the stored
                                                            // list.
                                                            if (TextUtils.isEmpty(id)) {
                                                                id = layoutModel
                                                                        .getExtra_details();
                                                            }

                                                            if (!connectivityHelper.isNetworkAvailable()) {

                                                                Utils utils = new Utils(mContext);
                                                                String json = databaseHelper.getKeyValue(
                                                                        layoutModel.getType() + id);

                                                                if (!TextUtils.isEmpty(json)) {
                                                                    ArrayList<ProductModel> models = utils
                                                                            .getProductsFromCache(json,
                                                                                    mContext.getString(
                                                                                            StringIds.primary_request_code));
                                                                    layoutModel.setProductModel(models);

                                                                    if (models == null) {
                                                                        layoutModel.setLimit(0);
                                                                    } else {
                                                                        int size = models.size();
                                                                        if (layoutModel.getLimit() > size) {
                                                                            layoutModel.setLimit(
                                                                                    size);
                                                                        }
                                                                    }

                                                                    bundle.putBoolean(
                                                                            "REQUEST_STATUS", true);
                                                                } else {
                                                                    bundle.putBoolean(
                                                                            "REQUEST_STATUS",
                                                                            false);
                                                                }

                                                            } else {
                                                                // Online but the request failed: clear the cached entry
                                                                databaseHelper.saveKeyValue(
                                                                        layoutModel.getType() + id,
                                                                        "");
                                                                bundle.putBoolean("REQUEST_STATUS", false);
                                                            }

                                                        } else {

                                                            if (connectivityHelper.isNetworkAvailable()) {
                                                                bundle.putString(mContext.getString(StringIds.message_key),
                                                                        mContext.getString(StringIds.request_failed_message));
                                                            } else {
                                                                bundle.putString(mContext.getString(StringIds.message_key),
                                                                        mContext.getString(
                                                                                StringIds.no_network_message));
                                                            }

                                                            bundle.putBoolean("REQUEST_STATUS", false);
                                                        }

                                                        message.setData(bundle);
                                                        replyMessenger.send(message);
                                                    } catch (Exception exception) {
                                                        exception.printStackTrace();
                                                    }
                                                }

                                                @Override
                                                public void onComplete() {
                                                }
                                            });
                                        } else {
                                            try {
                                                Message message = Message.obtain(null, what);
                                                ConnectivityHelper connectivityHelper = ConnectivityHelper
                                                        .getInstance(mContext);

                                                if (bundle.containsKey("layout_model")) {
                                                    LayoutModel layoutModel = bundle
                                                            .getParcelable("layout_model");
                                                    ShopifyDatabaseHelper databaseHelper = ShopifyDatabaseHelper
                                                            .getInstance(mContext);
                                                    String id = layoutModel.getId();

                                                    if (TextUtils.isEmpty(id)) {
                                                        id = layoutModel.getExtra_details();
                                                    }

                                                    if (!connectivityHelper.isNetworkAvailable()) {

                                                        Utils utils = new Utils(mContext);
                                                        String json = databaseHelper
                                                                .getKeyValue(layoutModel.getType() + id);

                                                        if (!TextUtils.isEmpty(json)) {
                                                            ArrayList<ProductModel> models = utils.getProductsFromCache(
                                                                    json, mContext.getString(StringIds.primary_request_code));
                                                            layoutModel.setProductModel(models);

                                                            if (models == null) {
                                                                layoutModel.setLimit(0);
                                                            } else {
                                                                int size = models.size();
                                                                if (layoutModel.getLimit() > size) {
                                                                    layoutModel.setLimit(size);
                                                                }
                                                            }

                                                            bundle.putBoolean("REQUEST_STATUS", true);
                                                        } else {
                                                            bundle.putBoolean("REQUEST_STATUS", false);
                                                        }

                                                    } else {
                                                        // Online but the request failed: clear the cached entry
                                                        databaseHelper.saveKeyValue(layoutModel.getType() + id, "");
                                                        bundle.putBoolean("REQUEST_STATUS", false);
                                                    }

                                                } else {

                                                    if (connectivityHelper.isNetworkAvailable()) {
                                                        bundle.putString(mContext.getString(StringIds.message_key),
                                                                mContext.getString(StringIds.request_failed_message));
                                                    } else {
                                                        bundle.putString(mContext.getString(StringIds.message_key),
                                                                mContext.getString(StringIds.no_network_message));
                                                    }

                                                    bundle.putBoolean("REQUEST_STATUS", false);
                                                }

                                                message.setData(bundle);
                                                replyMessenger.send(message);
                                            } catch (Exception exception) {
                                                exception.printStackTrace();
                                            }
                                        }
                                    } catch (Exception e) {
                                        // Failures while preparing the fetch are logged and
                                        // produce no reply to the sender.
                                        Logger.log(TAG, e.getMessage());
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {

                                    try {
                                        Message message = Message.obtain(null, what);
                                        ConnectivityHelper connectivityHelper = ConnectivityHelper
                                                .getInstance(mContext);

                                        // On a loader error the layout model is taken from the
                                        // original request extras.
                                        if (extras.containsKey("layout_model")) {
                                            LayoutModel layoutModel = extras
                                                    .getParcelable("layout_model");
                                            ShopifyDatabaseHelper databaseHelper = ShopifyDatabaseHelper
                                                    .getInstance(mContext);
                                            String id = layoutModel.getId();

                                            // The same fallback to extra details as on the success
                                            // path keeps the cache key consistent.
                                            if (TextUtils.isEmpty(id)) {
                                                id = layoutModel.getExtra_details();
                                            }

                                            if (!connectivityHelper.isNetworkAvailable()) {

                                                Utils utils = new Utils(mContext);
                                                String json = databaseHelper
                                                        .getKeyValue(layoutModel.getType() + id);

                                                if (!TextUtils.isEmpty(json)) {

                                                    ArrayList<ProductModel> models = utils.getProductsFromCache(
                                                            json, mContext.getString(StringIds.primary_request_code));
                                                    layoutModel.setProductModel(models);

                                                    if (models == null) {
                                                        layoutModel.setLimit(0);
                                                    } else {
                                                        int size = models.size();
                                                        if (layoutModel.getLimit() > size) {
                                                            layoutModel.setLimit(size);
                                                        }
                                                    }

                                                    extras.putBoolean("REQUEST_STATUS", true);
                                                } else {
                                                    extras.putBoolean("REQUEST_STATUS", false);
                                                }

                                            } else {
                                                // Online but the request failed: clear the cached entry
                                                databaseHelper.saveKeyValue(layoutModel.getType() + id, "");
                                                extras.putBoolean("REQUEST_STATUS", false);
                                            }

                                        } else {

                                            if (connectivityHelper.isNetworkAvailable()) {
                                                extras.putString(mContext.getString(StringIds.message_key),
                                                        mContext.getString(StringIds.request_failed_message));
                                            } else {
                                                extras.putString(mContext.getString(StringIds.message_key),
                                                        mContext.getString(StringIds.no_network_message));
                                            }

                                            extras.putBoolean("REQUEST_STATUS", false);
                                        }

                                        message.setData(extras);
                                        replyMessenger.send(message);
                                    } catch (Exception exception) {
                                        exception.printStackTrace();
                                    }
                                }

                                @Override
                                public void onComplete() {
                                }
                            });
                    break;
                }
            }
        } catch (Exception e) {

        }
    }

}
