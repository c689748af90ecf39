package ecommerce.plobalapps.shopify.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.TextUtils;

import ecommerce.plobalapps.shopify.AppResources.StringIds;
import ecommerce.plobalapps.shopify.buy3.callback.Callbacks;
import ecommerce.plobalapps.shopify.buy3.convert.ClientFactory;
import ecommerce.plobalapps.shopify.buy3.loader.PagesRequest;
import ecommerce.plobalapps.shopify.buy3.model.ShopSettings;
import ecommerce.plobalapps.shopify.network.CollectionTask;
import ecommerce.plobalapps.shopify.network.FeaturedProductsTask;
import ecommerce.plobalapps.shopify.network.PageFetcher;
import ecommerce.plobalapps.shopify.network.SmartCollectionRequest;
import ecommerce.plobalapps.shopify.network.request.PoliciesRequest;
import ecommerce.plobalapps.shopify.network.request.ShopSettingsRequest;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.api.ConnectivityHelper;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.EncryptedPrefs;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.Logger;
import privaza.android.baselib.prefs.PlobalFunctions;
import privaza.android.baselib.model.ProductModel;

/**
 * Turns incoming Messages into data requests and answers each through msg.replyTo, copying
 * msg.what or a fixed reply code into the reply. Every reply Bundle carries a REQUEST_STATUS
 * boolean; on success the payload is under "TAG". mContext is static, so it is shared by all
 * instances and must be set before any handler runs.
 */
public class RequestHandler implements Config {
    private static final String TAG;
    private static Context mContext;

    public void _handleCustomCollectionWithCategoryRequest(Message msg) {
        Logger.log(TAG, "CUSTOM_COLLECTION_REQUEST");
        CollectionTask collectionRequest = new CollectionTask(msg.what, msg.replyTo, mContext);
        collectionRequest.requestCollections();
    }

    public void _handleSmartCollectionWithCategoryRequest(Message msg) {
        Logger.log(TAG, "SMART_COLLECTION_REQUEST");
        SmartCollectionRequest collectionRequest = new SmartCollectionRequest(msg.what, msg.replyTo, mContext);
        collectionRequest.execute();
    }

    /**
     * Refreshes the shop settings and caches them on SDKUtility before replying true. Offline, it
     * answers false at once and makes no request.
     */
    private void _handleShopRequest(Message msg) {
        if (ConnectivityHelper.getInstance(mContext).isNetworkAvailable()) {
            // replyTo and what are copied into finals so the observer can reach them after the
            // Message has been recycled.
            final Messenger replyTo = msg.replyTo;
            final int what = msg.what;
            final SDKUtility sdkUtility = SDKUtility.getInstance(mContext);
            final ShopSettingsRequest dataRequest = new ShopSettingsRequest(SDKUtility.graphClient());
            // The request runs on a background scheduler, and the results arrive on the main
            // thread where the reply is sent.
            dataRequest.execute().a().b(Schedulers.b()).a(AndroidSchedulers.mainThread()).a(new Observer<ShopSettings>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(ShopSettings value) {
                    // The shop is stored before the reply, so a client reacting to a true status
                    // already sees the new settings.
                    sdkUtility.setShop(value);
                    try {
                        Message message = Message.obtain(null, what);
                        Bundle mBundle = new Bundle();
                        mBundle.putBoolean("REQUEST_STATUS", true);
                        message.setData(mBundle);
                        replyTo.send(message);
                    } catch (Exception e) {

                    }
                }

                @Override
                public void onError(Throwable e) {
                    try {
                        Message message = Message.obtain(null, what);
                        Bundle mBundle = new Bundle();
                        mBundle.putBoolean("REQUEST_STATUS", false);
                        message.setData(mBundle);
                        replyTo.send(message);
                    } catch (Exception ex) {

                    }
                }

                @Override
                public void onComplete() {

                }
            });
        } else {
            try {
                Message message = Message.obtain(null, msg.what);
                Bundle mBundle = new Bundle();
                mBundle.putBoolean("REQUEST_STATUS", false);
                message.setData(mBundle);
                msg.replyTo.send(message);
            } catch (Exception e) {
                new ErrorReportTask(mContext, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName()).execute();
            }
        }
    }

    /**
     * Answers with reply code 38. When a cached POLICIES_RESPONSE exists it is sent first, then a
     * network request sends a second, filtered reply. The client must therefore accept two
     * replies, and the second one replaces the first.
     */
    private void _handlePolicyRequest(Message msg) {
        // An empty string means nothing is cached, and control goes to the network-only branch.
        String policies = new EncryptedPrefs(mContext, mContext.getPackageName()).getString2("POLICIES_RESPONSE", "");
        try {
            if(!TextUtils.isEmpty(policies)) {
                // Fails into the outer catch if the cached value is not a JSON array
                new JSONArray(policies);
                // Policies replies always use code 38, whatever msg.what was.
                Message message = Message.obtain(null, 38);
                Bundle mBundle = new Bundle();
                try {
                    mBundle.putString(mContext.getResources().getString(StringIds.response_type), "policies");
                    mBundle.putBoolean("REQUEST_STATUS", true);
                    mBundle.putString("TAG", policies);
                    message.setData(mBundle);
                    msg.replyTo.send(message);

                    // Fetched before the request starts so the observer can read it as an
                    // effectively final local.
                    PlobalFunctions plobalFunction = PlobalFunctions.getInstance(mContext);
                    final PoliciesRequest policiesRequest = new PoliciesRequest(SDKUtility.graphClient());
                    policiesRequest.execute().a().b(Schedulers.b()).a(AndroidSchedulers.mainThread()).a(new Observer<JSONArray>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(JSONArray responseArray) {
                            if (responseArray != null) {
                                try {
                                    JSONArray mResponseData = new JSONArray();
                                    // Entries whose handle names a hidden page are dropped, and
                                    // entries without a handle are kept. For example, with three
                                    // entries where one has a hidden handle, two are sent.
                                    for(int i=0; i<responseArray.length(); i++) {
                                        if(responseArray.getJSONObject(i).has("handle")) {
                                            if(!plobalFunction.isPageHidden(responseArray.getJSONObject(i).getString("handle"))) {
                                                mResponseData.put(responseArray.getJSONObject(i));
                                            }
                                        } else {
                                            mResponseData.put(responseArray.getJSONObject(i));
                                        }
                                    }
                                    Message message = Message.obtain(null, 38);
                                    Bundle mBundle = new Bundle();
                                    // A JSONArray always serializes to at least "[]", so this test
                                    // never picks the false branch. An empty result is still sent
                                    // with status true and "[]".
                                    if (!TextUtils.isEmpty(mResponseData.toString())) {
                                        mBundle.putBoolean("REQUEST_STATUS", true);
                                        mBundle.putString("TAG", mResponseData.toString());
                                    } else {
                                        mBundle.putBoolean("REQUEST_STATUS", false);
                                    }
                                    message.setData(mBundle);
                                    msg.replyTo.send(message);
                                } catch (Exception e) {

                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                Message message = Message.obtain(null, 38);
                                Bundle mBundle = new Bundle();
                                mBundle.putBoolean("REQUEST_STATUS", false);
                                message.setData(mBundle);
                                try {
                                    msg.replyTo.send(message);
                                } catch (RemoteException e1) {
                                    e1.printStackTrace();
                                    new ErrorReportTask(mContext, e1, AppConfig.appData.getApp_id(), "", getClass().getSimpleName()).execute();
                                }
                            } catch (Exception e1) {

                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });
                } catch (Exception ex) {
                    mBundle.putBoolean("REQUEST_STATUS", false);
                    new ErrorReportTask(mContext, ex, AppConfig.appData.getApp_id(), "", getClass().getSimpleName()).execute();
                    message.setData(mBundle);
                    msg.replyTo.send(message);
                }
            } else {
                final PoliciesRequest policiesRequest = new PoliciesRequest(SDKUtility.graphClient());
                // With no cache, the network result is sent unfiltered: the hidden-page check is
                // applied only in the cached branch.
                policiesRequest.execute().a().b(Schedulers.b()).a(AndroidSchedulers.mainThread()).a(new Observer<JSONArray>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(JSONArray responseArray) {
                        if (responseArray != null) {
                            try {
                                Message message = Message.obtain(null, 38);
                                Bundle mBundle = new Bundle();
                                if (!TextUtils.isEmpty(responseArray.toString())) {
                                    mBundle.putBoolean("REQUEST_STATUS", true);
                                    mBundle.putString("TAG", responseArray.toString());
                                } else {
                                    mBundle.putBoolean("REQUEST_STATUS", false);
                                }
                                message.setData(mBundle);
                                msg.replyTo.send(message);
                            } catch (Exception e) {

                            }
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        try {
                            Message message = Message.obtain(null, 38);
                            Bundle mBundle = new Bundle();
                            mBundle.putBoolean("REQUEST_STATUS", false);
                            message.setData(mBundle);
                            try {
                                msg.replyTo.send(message);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                                new ErrorReportTask(mContext, e1, AppConfig.appData.getApp_id(), "", getClass().getSimpleName()).execute();
                            }
                        } catch (Exception e1) {

                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
            }
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName()).execute();
        }

    }

    /**
     * Answers with reply code 11. A non-empty cached PAGE_RESPONSE is replied first, and then a
     * fresh fetch always follows, so up to two replies can arrive.
     */
    private void _handlePagesRequest(Message msg) {
        EncryptedPrefs encryptedPrefs = new EncryptedPrefs(mContext, mContext.getPackageName());
        String pages = encryptedPrefs.getString2("PAGE_RESPONSE", "");

        try {
            if(!TextUtils.isEmpty(pages)) {
                JSONArray pagesArray = new JSONArray(pages);
                Message message = Message.obtain(null, 11);
                PlobalFunctions.getInstance(mContext);
                Bundle mBundle = new Bundle();
                // A cached empty array produces a false reply, but the fetch below still runs.
                if(pagesArray.length() > 0) {
                    try {
                        mBundle.putString(mContext.getResources().getString(StringIds.response_type), "pages");
                        mBundle.putBoolean("REQUEST_STATUS", true);
                        mBundle.putString("TAG", pagesArray.toString());
                        message.setData(mBundle);
                        msg.replyTo.send(message);
                    } catch (Exception ex) {
                        mBundle.putBoolean("REQUEST_STATUS", false);
                        new ErrorReportTask(mContext, ex, AppConfig.appData.getApp_id(), "", getClass().getSimpleName()).execute();
                        message.setData(mBundle);
                        msg.replyTo.send(message);
                    }
                } else {
                    mBundle.putBoolean("REQUEST_STATUS", false);
                    message.setData(mBundle);
                    msg.replyTo.send(message);
                }
            }

            final Messenger replyTo = msg.replyTo;

            // Stored settings decide the fetch path. A missing or unparsable value makes the store
            // count as non-liquid.
            String settings = encryptedPrefs.getString2(mContext.getString(StringIds.prefs_prefix)+"settings", "");
            boolean isLiquid = false;
            if (!TextUtils.isEmpty(settings)) {
                try {
                    JSONObject mobileData = new JSONObject(settings);
                    if (mobileData.has("type") && mobileData.getString("type").equals("liquid-shopify")) {
                        isLiquid = true;
                    }
                } catch (Exception e) {

                }
            }

            // Liquid stores load their pages through a separate fetcher
            if (isLiquid) {
                PageFetcher pageFetcher = new PageFetcher(mContext);
                // The Bundle that PageFetcher emits is forwarded unchanged. Its status keys come
                // from PageFetcher, not from this method.
                pageFetcher.fetch().a(AndroidSchedulers.mainThread()).b(Schedulers.c()).a(new Observer<Bundle>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Bundle responseBundle) {
                        try {
                            Message message = Message.obtain(null, 11);
                            message.setData(responseBundle);
                            replyTo.send(message);
                        } catch (Exception e) {

                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        try {
                            Message message = Message.obtain(null, 11);
                            Bundle mBundle = new Bundle();
                            mBundle.putBoolean("REQUEST_STATUS", false);
                            message.setData(mBundle);
                            replyTo.send(message);
                        } catch (RemoteException e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
            } else {
                PagesRequest pagesRequest = new PagesRequest(ClientFactory.create(), mContext, SDKUtility.graphClient());
                pagesRequest.load(new Callbacks.SingleCallback<JSONArray>() {
                    @Override
                    public void onResponse(JSONArray jsonRepsonse) {
                        try {
                            Message message;
                            // The same "[]" rule applies here, so a successful response always
                            // reports true.
                            Bundle mBundle = new Bundle();
                            if (!TextUtils.isEmpty(jsonRepsonse.toString())) {
                                mBundle.putBoolean("REQUEST_STATUS", true);
                                mBundle.putString("TAG", jsonRepsonse.toString());
                            } else {
                                mBundle.putBoolean("REQUEST_STATUS", false);
                            }
                            message = Message.obtain(null, 11);
                            message.setData(mBundle);
                            replyTo.send(message);
                        } catch (RemoteException re) {
                            try {
                                Message message = Message.obtain(null, 11);
                                Bundle mBundle = new Bundle();
                                mBundle.putBoolean("REQUEST_STATUS", false);
                                message.setData(mBundle);
                                replyTo.send(message);
                            } catch (RemoteException e2) {
                                e2.printStackTrace();
                            }
                        }
                    }

                    @Override
                    public void onError(Throwable error) {
                        try {
                            Message message = Message.obtain(null, 11);
                            Bundle mBundle = new Bundle();
                            mBundle.putBoolean("REQUEST_STATUS", false);
                            message.setData(mBundle);
                            replyTo.send(message);
                        } catch (RemoteException re) {
                            re.printStackTrace();
                        }
                    }
                });
            }
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * A message with no data Bundle is ignored and gets no reply. The incoming Bundle is changed
     * in place and handed to FeaturedProductsTask, which sends the reply.
     */
    private void _handleHomeProductRequest(Message msg) {
        try {
            Bundle bundle = msg.getData();
            if(bundle!=null) {
                // The result of this read is discarded, so load_more has no effect here.
                bundle.getBoolean(mContext.getString(StringIds.load_more), true);
                EncryptedPrefs encryptedPrefs = new EncryptedPrefs(mContext, mContext.getPackageName());
                String storeId = encryptedPrefs.getString2(mContext.getString(StringIds.store_id), "");
                String searchQuery = encryptedPrefs.getString2(mContext.getString(StringIds.search_query), "");
                String product_limit = "";
                String page_count_tag = bundle.getString("TAG");
                int productLimit = 0;
                if (!TextUtils.isEmpty(page_count_tag)) {
                    // A "TAG" that is not numeric throws NumberFormatException. The catch reports
                    // it and no reply is sent.
                    productLimit = Integer.parseInt(page_count_tag);
                }
                // "TAG" holds the number of pages already loaded, so this value becomes the next
                // page number. For example, "TAG"="2" requests page 3, and a missing TAG requests
                // page 1.
                productLimit++;

                // Only pages after the first continue from a cursor. The cursor comes from the
                // last product already in the list; with no products it stays empty and the fetch
                // starts from the beginning.
                if (bundle.containsKey(mContext.getString(StringIds.product_list)) && productLimit > 1) {
                    ArrayList<ProductModel> productList = (ArrayList<ProductModel>) bundle.getSerializable(mContext.getString(StringIds.product_list));
                    if (productList != null) {
                        if (productList.size() > 0) {
                            product_limit = productList.get(productList.size() - 1).getCursor();
                        }
                    }
                }
                bundle.putString(mContext.getString(StringIds.request_from), mContext.getString(StringIds.home_products));
                FeaturedProductsTask featuredProductsTask = new FeaturedProductsTask(msg.what, msg.replyTo, mContext, storeId, product_limit, String.valueOf(productLimit), bundle, searchQuery, true);
                featuredProductsTask.execute();
            }
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Both branches send the same reply, so this request always answers false whether or not a
     * data Bundle is present.
     */
    private void _handleCategoryTopBannerRequest(Message msg) {
        Bundle oldBundle = msg.getData();
        if(oldBundle!=null) {
            try {
                Message message = Message.obtain(null, msg.what);
                Bundle mBundle = new Bundle();
                mBundle.putBoolean("REQUEST_STATUS", false);
                message.setData(mBundle);
                msg.replyTo.send(message);
            } catch (Exception e) {
                new ErrorReportTask(mContext, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName()).execute();
            }
        } else {
            try {
                Message message = Message.obtain(null, msg.what);
                Bundle mBundle = new Bundle();
                mBundle.putBoolean("REQUEST_STATUS", false);
                message.setData(mBundle);
                msg.replyTo.send(message);
            } catch (Exception e) {
                new ErrorReportTask(mContext, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName()).execute();
            }
        }
    }

    private void _handleMyAccountsRequest(Message msg) {
        try {
            Utility utility = Utility.getInstance(mContext);
            Message message;
            Bundle mBundle;
            message = Message.obtain(null, 15);
            mBundle = new Bundle();
            // Without a shop URL, the reply is false and carries no account URL.
            if (!TextUtils.isEmpty(utility.getShop_url())) {
                mBundle.putBoolean("REQUEST_STATUS", true);
                mBundle.putString("TAG", "https://".concat(utility.getShop_url()).concat("/account/"));
                EncryptedPrefs encryptedPrefs = new EncryptedPrefs(mContext, mContext.getPackageName());
                // The account flag defaults to true. A customer-account setting equal to the
                // accounts_disabled string, compared ignoring case, forces it false whatever the
                // stored value is.
                boolean account_status = encryptedPrefs.getBoolean2(mContext.getString(StringIds.account_status), true);
                String settings = Utility.getInstance(mContext).getCustomerAccountSettings();
                if (!TextUtils.isEmpty(settings)) {
                    if (settings.equalsIgnoreCase(mContext.getString(StringIds.accounts_disabled))) {
                        account_status = false;
                    }
                }
                mBundle.putBoolean(mContext.getString(StringIds.account_status), account_status);
            } else {
                mBundle.putBoolean("REQUEST_STATUS", false);
            }
            message.setData(mBundle);
            msg.replyTo.send(message);
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.appData.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

}
