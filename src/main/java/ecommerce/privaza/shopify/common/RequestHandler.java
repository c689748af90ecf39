package ecommerce.privaza.shopify.common;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.Html;
import android.text.TextUtils;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.database.ShopifyDatabaseHelper;

import io.reactivex.Observable;
import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;
import java.util.ArrayList;
import java.util.HashMap;

import org.apache.http.Header;
import privaza.android.baselib.api.AsyncRequestSender;
import privaza.android.baselib.api.BaseResponseHandler;
import privaza.android.baselib.network.fetch.CurrencyRateFetcher;
import privaza.android.baselib.prefs.AppDataHandler;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.Logger;
import privaza.android.baselib.prefs.EncryptedPrefs;
import privaza.android.baselib.prefs.PlobalFunctions;
import privaza.android.baselib.model.CurrencyModel;

import android.util.Log;
import com.google.gson.Gson;
import com.shopify.buy3.Storefront;
import ecommerce.privaza.shopify.AppResources.StringIds;
import ecommerce.privaza.shopify.buy3.products.ProductFetcher;
import ecommerce.privaza.shopify.data.Utils;
import ecommerce.privaza.shopify.limespot.ActivityLogLoader;
import ecommerce.privaza.shopify.limespot.CollectionProductLoader;
import ecommerce.privaza.shopify.limespot.ProductsLoader;
import ecommerce.privaza.shopify.limespot.RecommendationIdsLoader;
import ecommerce.privaza.shopify.limespot.RelatedProductsLoader;
import ecommerce.privaza.shopify.limespot.UserAuthenticator;
import ecommerce.privaza.shopify.limespot.UsersRequest;
import ecommerce.privaza.shopify.limespot.YouMayLikeRequest;
import org.json.JSONArray;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.api.ConnectivityHelper;
import privaza.android.baselib.utils.SharedPreferencesHelper;
import android.os.Parcelable;
import ecommerce.privaza.shopify.network.NonIntegrationFilterTask;
import ecommerce.privaza.shopify.network.ProductByBarcodeTask;
import ecommerce.privaza.shopify.filter.CategoryFilterPresenter;
import ecommerce.privaza.shopify.events.ActivityLogger;
import ecommerce.privaza.shopify.events.ProfileSync;
import ecommerce.privaza.shopify.search.FacetFetcher;
import ecommerce.privaza.shopify.search.SearchClient;
import ecommerce.privaza.shopify.search.SearchRepository;
import java.util.Iterator;
import org.json.JSONObject;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.FilterModel;
import privaza.android.baselib.model.IntegrationsModel;
import ecommerce.privaza.shopify.network.CustomerRegistrationTask;
import ecommerce.privaza.shopify.network.OrderHistoryTask;
import ecommerce.privaza.shopify.network.DiscountCodeTask;
import ecommerce.privaza.shopify.network.CustomerAccountTask;
import ecommerce.privaza.shopify.network.DiscountTask;
import ecommerce.privaza.shopify.network.CategoryTask;
import ecommerce.privaza.shopify.network.BannerFetcher;
import ecommerce.privaza.shopify.network.LogoutHandler;
import privaza.android.baselib.model.FormModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import ecommerce.privaza.shopify.R;
import privaza.android.baselib.prefs.PreferenceStore;
import privaza.android.baselib.model.CategoryConfigModel;
import privaza.android.baselib.model.integrations.CartLocalDeliveryModel;
import ecommerce.privaza.shopify.network.AddressLocalSaveTask;
import ecommerce.privaza.shopify.network.AddressRemoteSaveTask;
import ecommerce.privaza.shopify.network.CustomerAddressFetcher;
import privaza.android.baselib.model.AddressModel;
import ecommerce.privaza.shopify.buy3.model.Cart;
import ecommerce.privaza.shopify.buy3.model.CartLineItem;
import java.math.BigDecimal;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import privaza.android.baselib.model.OrderDetailsItemModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import ecommerce.privaza.shopify.network.WishListProductTask;
import ecommerce.privaza.shopify.wishlist.WishListService;
import ecommerce.privaza.shopify.wishlist.WishlistManager;
import java.util.Set;
import privaza.android.baselib.model.WishListItem;
import privaza.android.baselib.model.integrations.WishListOperations;
import ecommerce.privaza.shopify.database.WishListRepository;
import org.json.JSONException;
import privaza.android.baselib.prefs.CartCounter;
import privaza.android.baselib.model.LocalCart;
import android.content.Intent;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import ecommerce.privaza.shopify.network.CartManager;
import ecommerce.privaza.shopify.database.AnalyticsBundleFactory;
import java.util.HashSet;
import privaza.android.baselib.callback.TaskListener;
import ecommerce.privaza.shopify.buy3.model.Checkout;
import ecommerce.privaza.shopify.network.CustomerLoginService;
import ecommerce.privaza.shopify.network.CartCheckoutHelper;
import privaza.android.baselib.model.SortItems;
import android.content.SharedPreferences;
import java.text.SimpleDateFormat;
import java.util.Currency;
import java.util.Date;
import java.util.TimeZone;
import privaza.android.baselib.prefs.CartItemUtils;
import privaza.android.baselib.model.ImageInfo;
import ecommerce.privaza.shopify.network.SessionRenewTask;
import ecommerce.privaza.shopify.network.CustomerDeleter;
import ecommerce.privaza.shopify.network.ForgetPasswordRequest;
import ecommerce.privaza.shopify.buy3.callback.Callbacks.QuadResponseCallback;
import ecommerce.privaza.shopify.buy3.callback.Callbacks.SingleCallback;
import ecommerce.privaza.shopify.buy3.convert.ClientFactory;
import ecommerce.privaza.shopify.buy3.loader.CollectionFetcher;
import ecommerce.privaza.shopify.buy3.loader.CollectionProductsLoader;
import ecommerce.privaza.shopify.network.CustomerFetcher;
import ecommerce.privaza.shopify.network.algolia.AlgoliaProductsService;
import io.reactivex.Observer;
import ecommerce.privaza.shopify.buy3.callback.Callbacks;
import ecommerce.privaza.shopify.buy3.loader.PagesRequest;
import ecommerce.privaza.shopify.buy3.model.ShopSettings;
import ecommerce.privaza.shopify.network.CollectionTask;
import ecommerce.privaza.shopify.network.FeaturedProductsTask;
import ecommerce.privaza.shopify.network.PageFetcher;
import ecommerce.privaza.shopify.network.SmartCollectionsTask;
import ecommerce.privaza.shopify.network.request.PoliciesRequest;
import ecommerce.privaza.shopify.network.request.ShopSettingsRequest;

/**
 * Routes incoming Messages by type: activity and profile sync events, filter lists for the
 * configured search integration, and product lookup by barcode. Replies go to the sender's replyTo
 * Messenger.
 *
 * Routes Messenger requests to handlers. Each handler replies through msg.replyTo with a Bundle,
 * and most replies carry a "REQUEST_STATUS" flag. The context and data handler are static, so
 * every instance shares them.
 *
 * Answers configuration requests that arrive as Messages, keyed by the "TAG" string in the message
 * data, by sending one reply Bundle back through the sender's replyTo. The static mContext must be
 * set before any request is handled, because every branch reads resources and preferences through
 * it.
 *
 * Routes cart messages by the "TAG" string in each message's data and answers through the sender's
 * replyTo Messenger. Replies use message code 9, except the fetch-cart "no items" reply, which
 * echoes the incoming what. State is static: mContext and appDataHandler must be set before any
 * request arrives.
 *
 * Serves product and customer requests that arrive as Messages and answers each one through the
 * Messenger in msg.replyTo. Every product reply uses what 55 and carries the layout model plus a
 * REQUEST_STATUS flag.
 *
 * Turns incoming Messages into data requests and answers each through msg.replyTo, copying
 * msg.what or a fixed reply code into the reply. Every reply Bundle carries a REQUEST_STATUS
 * boolean; on success the payload is under "TAG". mContext is static, so it is shared by all
 * instances and must be set before any handler runs.
 */
public class RequestHandler implements Config{

    private static RequestHandler requestHandler;
    private static Context mContext;
    private static AppDataHandler appDataHandler;
    /**
     * Holds the tag of the last add or edit operation; only the add-to-cart and edit branches
     * write it.
     */
    public static String cartOperation = "list";
    private static HashMap<String, CompositeDisposable> compositeDisposables;
    private String tempOperation = "";
    private static ShopifyDatabaseHelper sqlDataHelper;
    private static final String TAG = "RequestHandler";

    private RequestHandler() {

    }

    /**
     * Instantiates a new Request handler.
     *
     * @param mContext the m context
     */
    public RequestHandler(Context mContext) {
        // Every construction through this public constructor replaces the shared static context,
        // data handler, database helper and disposable map. Any disposables held in the earlier
        // map are no longer reachable from here.
        this.mContext = mContext.getApplicationContext();
        appDataHandler = AppDataHandler.getInstance(this.mContext);
        compositeDisposables = new HashMap<>();
        sqlDataHelper = ShopifyDatabaseHelper.getInstance(this.mContext);
    }


    /**
     * Gets instance.
     *
     * @param context the context
     * @return the instance
     */
    public static RequestHandler getInstance(Context context) {
        // The shared fields are set up only on the first call. A context passed on later calls is
        // ignored.
        if (requestHandler == null) {
            // Only the application context is kept, so this long-lived static does not hold on to
            // an activity or service.
            mContext = context.getApplicationContext();
            requestHandler = new RequestHandler();
            appDataHandler = AppDataHandler.getInstance(mContext);
            compositeDisposables = new HashMap<>();
            sqlDataHelper = ShopifyDatabaseHelper.getInstance(mContext);
        }
        return requestHandler;
    }


    /**
     * Send request
     *
     * @param msg
     * @return boolean
     */
    public boolean sendRequest(Message msg) {
        // One prefs instance is shared by the feature checks for codes 10, 11, 18, 21 and 60.
        // Codes 4, 15 and 38 build their own.
        EncryptedPrefs sessionSecuredPref = new EncryptedPrefs(mContext, mContext.getPackageName());
        switch (msg.what) {
            case 2:
                _handleBannerDataRequest(msg);
                break;

            case 3:
            // Codes 3 and 7 are accepted and return true, but nothing is sent back to the
            // requester.
            case 7:
                break;

            case 4:
                Logger.log(TAG, "ALL_CATEGORY_REQUEST");
                EncryptedPrefs encryptedPrefs = new EncryptedPrefs(mContext, mContext.getPackageName());
                // The category feature counts as enabled unless the pref is stored as false.
                boolean categoryEnabled = encryptedPrefs.getBoolean2(mContext.getString(AppResources.StringIds.pref_category_enabled), true);

                if (categoryEnabled) {
                    _handleCategoryResponse(msg);
                } else {
                    // When the feature is off, the requester still gets a reply with the same what
                    // code and REQUEST_STATUS false, so it is not left waiting.
                    Message m1 = Message.obtain(null,
                            4);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("REQUEST_STATUS", false);
                    m1.setData(bundle);
                    try {

                        msg.replyTo.send(m1);
                    } catch (RemoteException e) {
                        // This report is built but never executed, unlike in the other
                        // disabled-feature branches.
                        ErrorReportTask reportTask = new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName());
                    }
                }
                break;

            case 8:
                _handleNativeLoginRequest(msg);
                break;

            case 9:
                _handleCartRequest(msg);
                break;

            case 10:
                // The wishlist counts as enabled unless the pref is stored as false. The same
                // default of true applies to the pages, my account, contact us and policy checks
                // below.
                boolean exListSection = sessionSecuredPref.getBoolean2(mContext.getString(AppResources.StringIds.pref_wishlist_enabled), true);
                if (exListSection) {
                    _handleWishListRequest(msg);
                } else {
                    Message m1 = Message.obtain(null, 10);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("REQUEST_STATUS", false);
                    m1.setData(bundle);
                    try {
                        msg.replyTo.send(m1);
                    } catch (RemoteException e) {
                        ErrorReportTask reportTask = new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName());
                        reportTask.execute();
                    }
                }
                break;

            case 11:
                boolean pagesEnabled = sessionSecuredPref.getBoolean2(mContext.getString(AppResources.StringIds.pref_pages_enabled), true);
                if (pagesEnabled) {
                    _handlePagesRequest(msg);
                } else {
                    Message m1 = Message.obtain(null, 11);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("REQUEST_STATUS", false);
                    m1.setData(bundle);
                    try {
                        msg.replyTo.send(m1);
                    } catch (RemoteException e) {
                        ErrorReportTask reportTask = new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName());
                        reportTask.execute();
                    }
                }
                break;

            case 12:
                _handleGetSortingListRequest(msg);
                break;

            case 14:
                initLibData(msg);
                break;

            case 15:
                EncryptedPrefs encryptedPrefs1 = new EncryptedPrefs(mContext, mContext.getPackageName());
                boolean myAccountEnabled = encryptedPrefs1.getBoolean2(mContext.getString(AppResources.StringIds.pref_my_account_enabled), true);
                if (myAccountEnabled) _handleMyAccountsRequest(msg);
                else {
                    Message m1 = Message.obtain(null, 15);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("REQUEST_STATUS", false);
                    m1.setData(bundle);
                    try {
                        msg.replyTo.send(m1);
                    } catch (RemoteException e) {
                        ErrorReportTask reportTask = new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName());
                        reportTask.execute();
                    }
                }
                break;

            case 16:
                _handleCheckoutRequest(msg);
                break;

            case 17:
                _handleTrackOrderRequest(msg);
                break;

            case 18:
                // Home products load only when the feature flag is on and a products domain is
                // stored. An empty domain takes the empty-reply path even if the flag is on.
                boolean showExlist = sessionSecuredPref.getBoolean2(mContext.getString(AppResources.StringIds.pref_home_products_enabled), true);
                sessionSecuredPref.getBoolean2(mContext.getString(AppResources.StringIds.pref_home_show), true);
                String domain = sessionSecuredPref.getString2(mContext.getString(AppResources.StringIds.pref_home_products_domain) , "");
                if (showExlist && !TextUtils.isEmpty(domain)) {
                    // The requester's own bundle is modified in place and passed on with the
                    // enabled flag added under the pref key.
                    Bundle bundle= msg.getData();
                    bundle.putBoolean(mContext.getString(AppResources.StringIds.pref_home_products_enabled),showExlist);
                    msg.setData(bundle);
                    _handleHomeProductRequest(msg);
                } else {
                    // nothing to load: reply with an empty product list
                    Message m1 = Message.obtain(null,
                            18);
                    Bundle bundle = new Bundle();
                    // No network call happens on this path. The reply still reports success with
                    // an empty list and products_end true, so the caller can stop paging.
                    bundle.putString(mContext.getString(AppResources.StringIds.key_api_status), "no_api_call");
                    bundle.putBoolean("REQUEST_STATUS", true);
                    bundle.putBoolean("products_end", true);
                    bundle.putParcelableArrayList(mContext.getString(AppResources.StringIds.key_home_products), new ArrayList<>());
                    m1.setData(bundle);
                    try {

                        msg.replyTo.send(m1);
                    } catch (RemoteException e) {
                        ErrorReportTask reportTask = new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName());
                    }
                }
                return false;

            case 19:
                try {
                    // Code 19 always answers REQUEST_STATUS false. Any exception while replying,
                    // including a missing replyTo, is caught here.
                    Message m1 = Message.obtain(null,
                            msg.what);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("REQUEST_STATUS", false);
                    m1.setData(bundle);
                    msg.replyTo.send(m1);
                } catch (Exception e) {
                    ErrorReportTask reportTask = new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName());
                }
                break;

            case 20:
                _handleNativeRegisterRequest(msg);
                return false;

            case 21:
                boolean contactEnableFa = sessionSecuredPref.getBoolean2(mContext.getString(AppResources.StringIds.pref_contact_us_enabled), true);
                if (contactEnableFa) handleContactUsRequest(msg);
                else {
                    Message m1 = Message.obtain(null, 21);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("REQUEST_STATUS", false);
                    m1.setData(bundle);
                    try {
                        msg.replyTo.send(m1);
                    } catch (RemoteException e) {
                        ErrorReportTask reportTask = new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName());
                        reportTask.execute();
                    }
                }
                break;

            case 22:
                _handleAddressRequest(msg);
                return false;

            case 23:
                _handleNativeLogoutRequest(msg);
                break;

            case 24:
                _handlePreviewLogoutRequest(msg);
                break;

            case 26:
                _handlePaymentOperationRequest(msg);
                break;

            case 27:
                handleOrderDetailRequest(msg);
                break;

            case 28:
                _handlePaymentSuccessRequest(msg);
                return false;

            case 29:
                _handleProductTitleRequest(msg);
                return false;

            case 31:
                _handleValidateRequest(msg);
                return false;

            case 32:
                _handleConfigShippingChargeRequest(msg);
                return false;

            case 33:
                _handleFilterRequest(msg);
                break;

            case 34:
                _handleConfigRequest(msg);
                break;

            case 35:
                handleCouponRequest(msg);
                break;

            case 37:
                _handleGuestLoginRequest(msg);
                break;

            case 38:
                EncryptedPrefs policyEncryptedPrefs = new EncryptedPrefs(mContext, mContext.getPackageName());
                boolean policyEnableStatus = policyEncryptedPrefs.getBoolean2(mContext.getString(AppResources.StringIds.pref_policy_enabled), true);
                if (policyEnableStatus) _handlePolicyRequest(msg);
                else {
                    Message m1 = Message.obtain(null, 38);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("REQUEST_STATUS", false);
                    m1.setData(bundle);
                    try {
                        msg.replyTo.send(m1);
                    } catch (RemoteException e) {
                        ErrorReportTask reportTask = new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName());
                        reportTask.execute();
                    }
                }
                break;

            case 39:
                _handleCustomCollectionWithCategoryRequest(msg);
                return false;

            case 40:
                _handleSmartCollectionWithCategoryRequest(msg);
                return false;

            case 42:
                _handleCustomerAccountRequest(msg);
                break;

            case 43:
                _handlePlaceOrderRequest(msg);
                return false;

            case 47:
                _handleCompleteCheckoutRequest(msg);
                break;

            case 48:
                _handleMyOrderRequest(msg);
                break;

            case 49:
                _handleCustomerDetailsRequest(msg);
                break;

            case 50:
                _handlePDPDescriptionRequest(msg);
                break;

            case 52:
                _handleForgetPasswordRequest(msg);
                break;

            case 53:
                _handleRenewSessionRequest(msg);
                return false;

            case 55:
                _handleCategoryProductRequest(msg);
                break;

            case 56:
                _handleProductIdsRequest(msg);
                break;

            case 57:
                _handleQRCodeRequest(msg);
                break;

            case 59:
                _handleIntegrationsRequest(msg);
                break;

            case 60:
                // Native currency is off unless the pref is stored as true. This is the opposite
                // default from the feature flags above.
                boolean useNativeCurrency = sessionSecuredPref.getBoolean2(mContext.getString(AppResources.StringIds.pref_native_currency), false);
                _handleCurrencyRequest(msg, useNativeCurrency);
                break;

            case 61:
                _handleShopRequest(msg);
                break;

            case 62:
                _handleDeleteAccountRequest(msg);
                break;

            default:
                return false;
        }
        return true;
    }

    /**
     * With useNativeCurrency the reply is sent at once on the caller's thread. Otherwise the reply
     * is sent only after the rate fetch emits or fails. Any exception thrown while setting up
     * either path is swallowed, and then no reply is sent.
     */
    private void _handleCurrencyRequest(final Message msg, boolean useNativeCurrency) {
        try {
            final Bundle bundle = msg.getData();
            // replyTo and what are copied into locals before any asynchronous work. A Message
            // handed to a Handler is recycled once handling returns, so its fields cannot be read
            // later from the callbacks.
            final Messenger replyTo = msg.replyTo;
            final int what = msg.what;
            if (useNativeCurrency) {
                Message m1 = Message.obtain(null, what);
                // The native path replies with the requester's own bundle, marked successful.
                bundle.putBoolean("REQUEST_STATUS", true);
                // The ID entry, when present, holds the CurrencyModel whose format becomes the
                // global currency format. The format is taken as HTML, reduced to trimmed plain
                // text, then passed through formatMoney before being stored in AppConfig.
                if (bundle.containsKey("ID")) {
                    CurrencyModel model = bundle.getParcelable("ID");
                    String currencyCode = Html.fromHtml(model.getCurrency_format()).toString().trim();
                    currencyCode = PlobalFunctions.getInstance(mContext).formatMoney(currencyCode);
                    AppConfig.config.setCurrency_format(currencyCode);
                }
                m1.setData(bundle);
                replyTo.send(m1);
            } else {
                // The selected currency's format is applied before the rate fetch starts. The
                // requester can then format prices even if the fetch later fails.
                if (AppConfig.config.getSelectedCurrency() != null) {
                    String currencyCode = Html.fromHtml(AppConfig.config.getSelectedCurrency().getCurrency_format()).toString().trim();
                    currencyCode = PlobalFunctions.getInstance(mContext).formatMoney(currencyCode);
                    AppConfig.config.setCurrency_format(currencyCode);
                }
                // The fetcher receives the requester's bundle. Its emitted bundle, not the
                // original, is the one sent back in onNext.
                CurrencyRateFetcher currencyRateFetcher = new CurrencyRateFetcher(mContext, bundle);
                Observable<Bundle> currencyRateObservable = currencyRateFetcher.fetch();
                // reply to the requester once the rates arrive
                currencyRateObservable.subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Observer<Bundle>() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Bundle bundle) {
                                try {
                                    Message m1 = Message.obtain(null, what);
                                    bundle.putBoolean("REQUEST_STATUS", true);
                                    if (bundle.containsKey("ID")) {
                                        CurrencyModel model = bundle.getParcelable("ID");
                                        String currencyCode = Html.fromHtml(model.getCurrency_format()).toString().trim();
                                        currencyCode = PlobalFunctions.getInstance(mContext).formatMoney(currencyCode);
                                        AppConfig.config.setCurrency_format(currencyCode);
                                    }
                                    m1.setData(bundle);
                                    replyTo.send(m1);
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                // A failed fetch is reported with a fresh bundle carrying only
                                // REQUEST_STATUS false. Any fetched or original data is not
                                // included.
                                try {
                                    Message m1 = Message.obtain(null, what);
                                    Bundle bundle = new Bundle();
                                    bundle.putBoolean("REQUEST_STATUS", false);
                                    m1.setData(bundle);
                                    replyTo.send(m1);
                                } catch (Exception ex) {

                                }
                            }

                            @Override
                            public void onComplete() {

                            }
                        });
            }

        } catch (Exception e) {

        }
    }

    /**
     * The TAG value picks the integration, compared case-sensitively. A bundle without TAG throws
     * inside the try, and no reply is sent.
     */
    private void _handleIntegrationsRequest(Message msg) {
        try {
            Bundle bundle = msg.getData();
            if (bundle != null) {
                final Messenger replyTo = msg.replyTo;
                final int what = msg.what;
                String appName = bundle.getString("TAG");
                // For the primary integration the user key is only read, and no reply is sent from
                // here.
                if (appName.equals(mContext.getString(AppResources.StringIds.integration_primary_name))) {
                    String userKey = bundle.getString(mContext.getString(AppResources.StringIds.key_integration_user));
                } else if (appName.equals("LIMESPOT")) _handleLimeSpotRequest(msg);
                else if (appName.equals("klaviyo")) _handleKlaviyoRequest(msg);

            }
        } catch (Exception e) {

        }
    }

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
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.newThread())
                            .subscribe(new Observer<Bundle>() {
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
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.newThread())
                            .subscribe(new Observer<Bundle>() {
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
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.newThread())
                            .subscribe(new Observer<Bundle>() {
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
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.newThread())
                            .subscribe(new Observer<Bundle>() {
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
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.newThread())
                            .subscribe(new Observer<Bundle>() {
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
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.newThread())
                            .subscribe(new Observer<Bundle>() {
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
                                                        .toObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                                        .subscribeWith(new io.reactivex.observers.DisposableObserver<ArrayList<ProductModel>>() {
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
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.newThread())
                            .subscribe(new Observer<Bundle>() {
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
                                                    .toObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                                    .subscribeWith(new io.reactivex.observers.DisposableObserver<ArrayList<ProductModel>>() {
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
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(Schedulers.newThread())
                            .subscribe(new Observer<Bundle>() {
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
                                                    configModel).toObservable()
                                                    .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                                                    .subscribeWith(new io.reactivex.observers.DisposableObserver<ArrayList<ProductModel>>() {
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
    // Each entry of the array maps a metafield key to its namespace.
    private ArrayList<Storefront.HasMetafieldsIdentifier> getMetafieldIdentifierList(ArrayList<Storefront.HasMetafieldsIdentifier> list, JSONArray keys) {
        try {
            for (int i = 0; i < keys.length(); i++) {
                JSONObject object = keys.getJSONObject(i);
                if (object != null){
                    Iterator<String> keyIterator = object.keys();
                    // Only the first key of each object is read. Extra keys in the same object are
                    // ignored, and an empty object makes next() throw, which ends the loop for all
                    // remaining entries.
                    String key = keyIterator.next();
                    String namespace = object.getString(key);
                    Storefront.HasMetafieldsIdentifier identifier = new Storefront.HasMetafieldsIdentifier(key).setNamespace(namespace);
                    list.add(identifier);
                }
            }
        } catch (Exception e) {
            // On any failure the identifiers added so far stay in the list and that partial list
            // is returned.
            Logger.log(TAG, e.getMessage());
        }
        // The same list passed in is returned with the new identifiers appended, so the caller's
        // list is changed in place.
        return list;
    }
    private void _handleKlaviyoRequest(final Message msg){
        try {
            Bundle bundle = msg.getData();
            String key = bundle.getString(mContext.getString(AppResources.StringIds.klaviyo_event));
            // A missing event key gives a null string, and switching on null throws
            // NullPointerException. The empty catch below swallows it, so the request is dropped
            // silently.
            switch(key){
                case "ACTIVTY_LOG":
                    Utility utility = Utility.getInstance(mContext);
                    // Without a guest setting, activity is only logged for a logged-in user.
                    // Otherwise the event is dropped with no reply.
                    if(AppConfig.Settings.allowGuestActivity||utility.IsUserLoggedIn())
                    new ActivityLogger(mContext,bundle).logActivity()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                            .subscribe(new Observer<Bundle>() {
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
                // Profile sync sends no reply of its own. Its only effect beyond syncing is the
                // activity log it may trigger in onNext.
                case "User Login":
                    new ProfileSync(mContext,bundle).syncProfile()
                            .observeOn(AndroidSchedulers.mainThread())
                            .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                            .subscribe(new Observer<Bundle>() {
                                @Override
                                public void onSubscribe(Disposable d) {}
                                @Override
                                public void onNext(Bundle bundle) {
                                    // After login, the returned activity is sent on as an activity log request.
                                    if(bundle.containsKey(mContext.getString(AppResources.StringIds.klaviyo_activity_log))){
                                        String value = bundle.getString(mContext.getString(AppResources.StringIds.klaviyo_activity_log));
                                        // The bundle is rewritten so the recursive call takes the
                                        // "ACTIVTY_LOG" branch. The value must go under the key
                                        // "ACTIVTY_LOG", because that branch reads it there.
                                        bundle.putString("TAG","klaviyo");
                                        bundle.putString(mContext.getString(AppResources.StringIds.klaviyo_event),"ACTIVTY_LOG");
                                        bundle.putString( "ACTIVTY_LOG",value);
                                        // The original message is reused as the carrier, so its
                                        // data is replaced by the sync result bundle.
                                        msg.setData(bundle);
                                        // The recursion is one level deep. The activity branch
                                        // never calls back into the login branch, and the
                                        // guest/login check still applies.
                                        _handleKlaviyoRequest(msg);
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {}
                                @Override
                                public void onComplete() {}
                            });



                    break;
            }
        }catch (Exception e){

        }
    }
    private void _handleFilterRequest(Message msg){
        try {
            Bundle bundle = msg.getData();
            Messenger messenger = msg.replyTo;
            String app_details = bundle.getString("app_details");
            final JSONObject appDetails = new JSONObject(app_details);
            // Category, query and command are all optional. A missing category becomes null and a
            // missing query becomes an empty string, and the downstream requests must accept both.
            CategoryModel categoryModel = bundle.containsKey(mContext.getString(AppResources.StringIds.category_model))?
                    bundle.getParcelable(mContext.getString(AppResources.StringIds.category_model)) : null;
            final String query = bundle.containsKey(mContext.getString(AppResources.StringIds.search_query))?
                    bundle.getString(mContext.getString(AppResources.StringIds.search_query)) : "";
            String command="";
            FilterModel filterModel=null;
            if (bundle.containsKey(mContext.getString(AppResources.StringIds.filter_command))){
                command = bundle.getString(mContext.getString(AppResources.StringIds.filter_command));
                // A filter model is only read when a non-empty command is present. An empty
                // command leaves it null.
                if (!TextUtils.isEmpty(command)){
                    filterModel = bundle.getParcelable(mContext.getString(AppResources.StringIds.filter_model));
                }
            }
            // With no integration model, the non-integration path runs with a null integration.
            // There the query is not passed on, unlike the searchanise path.
            if(bundle.containsKey(mContext.getString(AppResources.StringIds.integration_model))){
                IntegrationsModel integrationsModel = (IntegrationsModel)bundle.getSerializable(mContext.getString(AppResources.StringIds.integration_model));
                integrationFilterRequest(msg,integrationsModel,appDetails,categoryModel,command,filterModel,query);
            }else {
                nonIntegrationFilterRequest(msg,appDetails,categoryModel,command,filterModel,null);
            }
        }catch (Exception e){

        }
    }
    private void integrationFilterRequest(final Message msg, IntegrationsModel integrationsModel, final JSONObject appDetails, final CategoryModel categoryModel, String command, FilterModel filterModel, final String query) {
        try {
            final Messenger messenger = msg.replyTo;
            // Integration types other than the ones listed fall through to the non-integration
            // task with the integration passed along, the same as "algolia".
            switch (integrationsModel.getType()){
                case "algolia":
                    nonIntegrationFilterRequest(msg,appDetails,categoryModel,command,filterModel,integrationsModel);
                    break;
                case "shopify_filters":
                    shopifyFilterRequest(msg,categoryModel);
                    break;
                case "searchspring":
                    searchSpringFilterRequest(msg,categoryModel,integrationsModel);
                    break;
                case "boost_commerce":
                    boostCommerceFilterRequest(msg,categoryModel,integrationsModel);
                    break;
                case "searchanise":
                    // A missing category yields an empty handle, so filters are fetched for the
                    // query alone.
                    String handle = categoryModel!=null?categoryModel.getHandle() : "";
                    FacetFetcher fetcher = new FacetFetcher(mContext,integrationsModel,mContext.getString(AppResources.StringIds.searchanise_filter_request),"","",handle);
                    fetcher.fetchFilters(query)
                            .observeOn(AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new Observer<ArrayList<FilterModel>>() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(ArrayList<FilterModel> filterModels) {
                            try {
                                // Filter replies use what = 33 and tag filter_list on success and
                                // on failure alike. The receiver tells them apart by
                                // REQUEST_STATUS.
                                Message message = Message.obtain(null, 33);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("REQUEST_STATUS", true);
                                bundle.putString("TAG",mContext.getString(AppResources.StringIds.filter_list));
                                bundle.putParcelableArrayList(mContext.getResources().getString(AppResources.StringIds.filter_list),
                                        filterModels);
                                message.setData(bundle);
                                // Send failures are ignored. If the client's Messenger is gone, no
                                // reply arrives and nothing is logged.
                                messenger.send(message);
                            }catch (Exception e){
                                e.getMessage();
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                // The failure reply carries no list, only REQUEST_STATUS false, so
                                // the receiver must not expect the filter_list entry.
                                Message message = Message.obtain(null, 33);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("REQUEST_STATUS", false);
                                bundle.putString("TAG",mContext.getString(AppResources.StringIds.filter_list));
                                message.setData(bundle);
                                messenger.send(message);
                            }catch (Exception ex){}
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
                    break;
                default:
                    nonIntegrationFilterRequest(msg,appDetails,categoryModel,command,filterModel,integrationsModel);
                    break;
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    private void shopifyFilterRequest(Message msg,CategoryModel categoryModel){
        // The presenter gets the reply Messenger directly and sends its own reply. Nothing in this
        // class sends for this path.
        new CategoryFilterPresenter(msg.replyTo,mContext,categoryModel).loadFilters();
    }

    private void nonIntegrationFilterRequest(final Message msg , JSONObject appDetails, final CategoryModel categoryModel, String command, FilterModel filterModel, IntegrationsModel integrationsModel){
        try {
            final Messenger messenger = msg.replyTo;
            // The reply goes through the Observer below. The task also receives replyTo, so it may
            // reply to the same Messenger as well.
            new NonIntegrationFilterTask(msg.replyTo,mContext,appDetails,categoryModel,command,filterModel,integrationsModel).fetchFilters()
                    .observeOn(AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new Observer<ArrayList<FilterModel>>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(ArrayList<FilterModel> filterModels) {
                    try {
                        Message message = Message.obtain(null, 33);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("REQUEST_STATUS", true);
                        bundle.putString("TAG",mContext.getString(AppResources.StringIds.filter_list));
                        bundle.putParcelableArrayList(mContext.getResources().getString(AppResources.StringIds.filter_list),
                                filterModels);
                        message.setData(bundle);
                        messenger.send(message);
                    }catch (Exception e){
                        e.getMessage();
                    }
                }

                @Override
                public void onError(Throwable e) {
                    try {
                        Message message = Message.obtain(null, 33);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("REQUEST_STATUS", false);
                        bundle.putString("TAG",mContext.getString(AppResources.StringIds.filter_list));
                        message.setData(bundle);
                        messenger.send(message);
                    }catch (Exception ex){}
                }

                @Override
                public void onComplete() {

                }
            });

        }catch (Exception e){

        }
    }
    private void searchSpringFilterRequest(Message msg, CategoryModel categoryModel, IntegrationsModel integrationsModel) {
        try {
            final Messenger messenger = msg.replyTo;
            // The arguments "1", "", "" and true are passed as fixed values for every filter
            // request made through this path.
            SearchClient.getInstance().searchByCategory(mContext, integrationsModel, categoryModel, "1", "", "", true,
                    mContext.getString(AppResources.StringIds.filter_category_request))
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new Observer<ConfigModel>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(ConfigModel configModel) {
                    try {
                        Message message = Message.obtain(null, 33);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("REQUEST_STATUS", true);
                        bundle.putString("TAG",mContext.getString(AppResources.StringIds.filter_list));
                        bundle.putParcelableArrayList(mContext.getResources().getString(AppResources.StringIds.filter_list),
                                (ArrayList<? extends Parcelable>) configModel.object5);
                        message.setData(bundle);
                        messenger.send(message);
                    }catch (Exception e){
                        e.getMessage();
                    }
                }

                // Unlike the non-integration path, errors here send no reply, so the sender gets
                // no message when the search fails.
                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });
        }catch (Exception e){

        }

    }

    /**
     * This mirrors the searchspring request but goes through SearchRepository. It has the same
     * object5 cast and the same lack of a reply on error.
     */
    private void boostCommerceFilterRequest(Message msg, CategoryModel categoryModel, IntegrationsModel integrationsModel) {
        try {
            final Messenger messenger = msg.replyTo;
            SearchRepository.getInstance().searchByCategory(mContext, integrationsModel, categoryModel, "1", "", "", true,
                    mContext.getString(AppResources.StringIds.filter_category_request))
                .observeOn(AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribe(new Observer<ConfigModel>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(ConfigModel configModel) {
                    try {
                        Message message = Message.obtain(null, 33);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("REQUEST_STATUS", true);
                        bundle.putString("TAG",mContext.getString(AppResources.StringIds.filter_list));
                        bundle.putParcelableArrayList(mContext.getResources().getString(AppResources.StringIds.filter_list),
                                (ArrayList<? extends Parcelable>) configModel.object5);
                        message.setData(bundle);
                        messenger.send(message);
                    }catch (Exception e){
                        e.getMessage();
                    }
                }

                // No reply is sent on error, so the sender waits with no answer.
                @Override
                public void onError(Throwable e) {

                }

                @Override
                public void onComplete() {

                }
            });
        }catch (Exception e){

        }

    }

    private void _handleQRCodeRequest(Message msg) {
        try {
            Bundle bundle = msg.getData();
            if (bundle != null) {
                // The barcode is read under the search_query key, the same key used for text
                // search in filter requests.
                String barCode = bundle.getString(mContext.getString(AppResources.StringIds.search_query));
                Messenger messenger = msg.replyTo;
                // The task receives the original what code and replyTo and sends the reply itself.
                // The final true is passed unchanged on every call.
                new ProductByBarcodeTask(msg.what, msg.replyTo, mContext,
                        barCode, bundle, true).fetchProduct();
            } else {
                try{
                    // Without data, a failure reply with what = 7 and REQUEST_STATUS false is
                    // sent, with no tag.
                    Message message = Message.obtain(null, 7);
                    Bundle bundle_error = new Bundle();
                    bundle_error.putBoolean("REQUEST_STATUS", false);
                    message.setData(bundle_error);
                    msg.replyTo.send(message);
                }catch(Exception e){
                    // If even the failure reply cannot be sent, the exception is reported through
                    // ErrorReportTask instead.
                    new ErrorReportTask(mContext, e, AppConfig.appInfo.getApp_id(),
                            "", RequestHandler.this.getClass().getSimpleName()).execute();
                }
            }
        } catch (Exception e) {

        }
    }

    /**
     * Always replies with what = 50, whatever msg.what was. A custom view takes priority and skips
     * the CSS wrapping. The CSS template is applied only when no custom view was chosen.
     */
    private void _handlePDPDescriptionRequest(final Message msg) {
        // An empty setting leaves the product description unchanged in the reply.
        String descriptionParameters = new EncryptedPrefs(mContext, mContext.getPackageName()).getString2(mContext.getString(AppResources.StringIds.pdp_description_settings), "");
        try {
            Message reply = Message.obtain(null, 50);
            Bundle bundle = new Bundle();
            ProductModel model = (ProductModel) msg.getData().getParcelable("product");
            String description = model.getDescription();
            // The translated description is used only when multi-language is on, the language call
            // has been made and the translated text is non-empty.
            if (AppConfig.MultiLanguage.enabled && model.language_api_called && !TextUtils.isEmpty(model.product_selected_lang_description)) {
                description = model.product_selected_lang_description;
            }
            boolean isFinalDescription = false;
            // Starts as true. Only a failure while reading the settings sets it to false, and the
            // description is still sent in that case.
            bundle.putBoolean("REQUEST_STATUS", true);
            if (!TextUtils.isEmpty(descriptionParameters)) {
                try {
                    Utility utility = Utility.getInstance(mContext);
                    JSONObject jsonObject = new JSONObject(descriptionParameters);
                    if (jsonObject.has("view")) {
                        String view = jsonObject.getString("view");
                        // A custom product view is shown as the store's own product page
                        if (!TextUtils.isEmpty(view) && !view.equalsIgnoreCase("default")) {
                            String shop_url = utility.getShop_url();
                            // The stored shop URL is used first. The shop domain is the fallback
                            // when the URL is empty.
                            String shop_domain = TextUtils.isEmpty(shop_url) ? utility.getShopDomain() : shop_url;
                            description = "https://" + shop_domain + "/products/" + model.getProductHandle() + "?view=" + view;
                            bundle.putBoolean(mContext.getResources().getString(AppResources.StringIds.is_description_url), true);
                            isFinalDescription = true;
                        }
                    }
                    // The template is ignored unless it contains the placeholder string.
                    if (!isFinalDescription && jsonObject.has("default_css")) {
                        String css_html = jsonObject.getString("default_css");
                        if (!TextUtils.isEmpty(css_html) && css_html.contains(mContext.getString(AppResources.StringIds.description_placeholder))) {
                            // Every occurrence of the placeholder is replaced with the
                            // description.
                            description = css_html.replace(mContext.getString(AppResources.StringIds.description_placeholder), description);
                            bundle.putBoolean(mContext.getString(AppResources.StringIds.is_description_styled), true);
                        }
                    }
                } catch (Exception e) {
                    bundle.putBoolean("REQUEST_STATUS", false);
                    e.printStackTrace();
                }
            }


            bundle.putString(mContext.getResources().getString(AppResources.StringIds.description), description);
            reply.setData(bundle);
            msg.replyTo.send(reply);
        } catch (Exception e) {
            // If anything fails, such as a null product or a null replyTo, the error is reported
            // and no reply is sent.
            new ErrorReportTask(mContext, e, AppConfig.appInfo.getApp_id(),"", this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * A null bundle sends no request and no reply. A missing page number is passed on as an empty
     * string.
     */
    private void _handleMyOrderRequest(Message msg) {
        Bundle bundle = msg.getData();
        if (bundle != null) {
            String pageNumber = "";
            if (bundle.containsKey("pageNumber")) {
                pageNumber = bundle.getString("pageNumber");
            }
            new OrderHistoryTask(msg.what, msg.replyTo, mContext, pageNumber).execute();
        }
    }

    /**
     * The "TAG" value picks the branch. A null TAG throws inside the try, so the error is reported
     * and no reply goes out. An unknown TAG gets a reply with an empty bundle.
     */
    private void _handlePaymentOperationRequest(Message msg) {
        Bundle msgData = msg.getData();
        if(msgData!=null){
            String cmd  = msgData.getString("TAG");
            Message reply = Message.obtain(null, msg.what);
            try {
                Bundle bundle = new Bundle();
                if(cmd.equalsIgnoreCase(mContext.getString(AppResources.StringIds.data))){
                    ArrayList<PaymentOptionsModel> paymentOptionsModels = new ArrayList<>();
                    SDKUtility sdkUtility = SDKUtility.getInstance(mContext);
                    // When there is no checkout, the reply is still sent, but its bundle has no
                    // REQUEST_STATUS.
                    if (sdkUtility.getCheckoutNew() != null) {
                        String paymentDescription = new EncryptedPrefs(mContext, mContext.getPackageName()).getString2(mContext.getString(AppResources.StringIds.payment_options_settings), "");
                        if(!TextUtils.isEmpty(paymentDescription)){
                            JSONArray jsnArr = new JSONArray(paymentDescription);
                            // An option needs status "active" and an id other than the excluded
                            // one. The display name comes from the "Label" key, which starts with
                            // a capital letter.
                            for(int i = 0; i < jsnArr.length(); i++){
                                JSONObject jsnObj = jsnArr.getJSONObject(i);
                                String id = jsnObj.getString("id");
                                String status = jsnObj.getString("status");
                                String label = "";
                                if(jsnObj.has("android_pay_key")){
                                    label = jsnObj.getString("android_pay_key");
                                    // Options with an Android Pay key are only offered in the preview app
                                    if(!mContext.getPackageManager().getLaunchIntentForPackage(mContext.getPackageName()).getComponent().getClassName().contains("PreviewMainActivity")) {
                                        continue;
                                    }
                                }
                                if(!id.equalsIgnoreCase(mContext.getString(AppResources.StringIds.excluded_payment_id)) && status.equalsIgnoreCase("active")){
                                    PaymentOptionsModel paymentOption = new PaymentOptionsModel();
                                    paymentOption.setName(jsnObj.getString("Label"));
                                    paymentOption.setId(id);
                                    paymentOption.setLabel(label);
                                    paymentOptionsModels.add(paymentOption);
                                }
                            }

                            // This replaces the bundle created earlier, so the flags below go onto
                            // the checkout's order details.
                            bundle = sdkUtility.getOrderDetailsFromCheckOut();
                            bundle.putBoolean("REQUEST_STATUS",true);
                            bundle.putString("TAG",mContext.getString(AppResources.StringIds.data));
                            bundle.putParcelableArrayList(mContext.getString(AppResources.StringIds.data), paymentOptionsModels);
                        }else{
                            bundle.putBoolean("REQUEST_STATUS",false);
                            bundle.putString("TAG", mContext.getString(AppResources.StringIds.data));
                        }
                    }
                }
                else if(cmd.equalsIgnoreCase(mContext.getString(AppResources.StringIds.checkout_options))){
                    EncryptedPrefs encryptedPrefs = new EncryptedPrefs(mContext, mContext.getPackageName());
                    String shopResponse = encryptedPrefs.getString2("SHOP_RESPONSE", "");
                    // Needs the cached "SHOP_RESPONSE". When it is absent, the reply reports
                    // failure.
                    if(!TextUtils.isEmpty(shopResponse)){
                        try {
                            JSONObject shop = new JSONObject(shopResponse);
                            shop = shop.getJSONObject("shop");
                            // A missing or null "has_gift_cards" leaves that key out of the reply.
                            if(!shop.isNull("has_gift_cards")) {
                                boolean hasGiftCard = shop.getBoolean("has_gift_cards");
                                bundle.putBoolean(mContext.getString(AppResources.StringIds.has_gift_cards),hasGiftCard);
                            }

                            // A stored "plobal_has_discounts" value takes priority over the shop's
                            // own "has_discounts".
                            if(encryptedPrefs.contains("plobal_has_discounts") ){
                                boolean hasDiscount = encryptedPrefs.getBoolean2("plobal_has_discounts", false);
                                bundle.putBoolean(mContext.getString(AppResources.StringIds.has_discounts),hasDiscount);
                            }
                            else if(!shop.isNull("has_discounts")) {
                                boolean hasDiscount = shop.getBoolean("has_discounts");
                                bundle.putBoolean(mContext.getString(AppResources.StringIds.has_discounts),hasDiscount);
                            }
                            bundle.putBoolean("REQUEST_STATUS",true);
                        } catch (Exception e) {
                            // On a parse error the reply is still sent with its TAG, but
                            // REQUEST_STATUS is not set.
                            new ErrorReportTask(mContext, e, AppConfig.appInfo.getApp_id(),"", this.getClass().getSimpleName()).execute();
                        }
                    }else{
                        bundle.putBoolean("REQUEST_STATUS",false);
                    }
                    bundle.putString("TAG", mContext.getString(AppResources.StringIds.checkout_options));
                }
                reply.setData(bundle);
                msg.replyTo.send(reply);
            } catch (Exception e) {
                new ErrorReportTask(mContext, e, AppConfig.appInfo.getApp_id(),"", this.getClass().getSimpleName()).execute();
            }
        }
        else{
            // With no request data, a failure reply is sent under the caller's msg.what.
            try {
                Message reply = Message.obtain(null, msg.what);
                Bundle bundle = new Bundle();
                bundle.putBoolean("REQUEST_STATUS",false);
                reply.setData(bundle);
                msg.replyTo.send(reply);
            } catch (Exception e) {
                new ErrorReportTask(mContext, e, AppConfig.appInfo.getApp_id(),"", this.getClass().getSimpleName()).execute();
            }
        }
    }

    /**
     * Replies use what = 42 regardless of msg.what.
     */
    private void _handleCustomerAccountRequest(Message msg) {
        try {
            final Messenger replyTo = msg.replyTo;
            new CustomerAccountTask(msg.what, msg.replyTo, mContext).fetchCustomerAccount()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                    .subscribe(new Observer<Bundle>() {

                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Bundle bundle) {
                            try {
                                Message reply = Message.obtain(null, 42);
                                // onNext drops the result when replyTo is null. onError sends
                                // without that check.
                                if (replyTo != null) {
                                    reply.setData(bundle);
                                    replyTo.send(reply);
                                }
                            } catch (Exception ex) {

                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                Message reply = Message.obtain(null, 42);
                                Bundle bundle = new Bundle();
                                bundle.putBoolean("REQUEST_STATUS", false);
                                reply.setData(bundle);
                                replyTo.send(reply);
                            } catch (RemoteException e1) {
                                e1.printStackTrace();
                            }
                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.appInfo.getApp_id(),"", this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * A TAG that matches neither command sends no reply. A null TAG throws.
     */
    private void handleCouponRequest(Message msg) {
        Bundle bundle = msg.getData();
        if (bundle != null) {

            String cmd = bundle.getString("TAG");
            if (cmd.equalsIgnoreCase(mContext.getString(AppResources.StringIds.apply_discount))) {
                new DiscountTask(msg.what, msg.replyTo, mContext, bundle, null).applyDiscount();
            } else if (cmd.equalsIgnoreCase(mContext.getString(AppResources.StringIds.discount_code))) {
                new DiscountCodeTask(msg.what, msg.replyTo, mContext, bundle, null).start();
            }
        }
    }

    /**
     * "init" returns the guest form. An online "guest_login" keeps the guest's email and is
     * answered; offline requests get a failure reply carrying the no-internet message. A null
     * bundle gets no reply.
     */
    private void _handleGuestLoginRequest(Message msg) {
        Bundle bundle = msg.getData();
        if (bundle != null) {
            String cmd = bundle.getString("TAG");
            if (cmd.equalsIgnoreCase(mContext.getResources().getString(AppResources.StringIds.init))) {
                _handleInitGuestLoginRequest(msg);
            } else if (cmd.equalsIgnoreCase(mContext.getResources().getString(AppResources.StringIds.guest_login))) {
                if(ConnectivityHelper.getInstance(mContext).isNetworkAvailable()){
                    ArrayList<FormModel> args = (ArrayList<FormModel>) bundle.getSerializable(mContext.getResources().getString(AppResources.StringIds.data));
                    try {
                        for (FormModel field : args) {
                            if ("email".equalsIgnoreCase(field.getId())) {
                                SDKUtility.getInstance(mContext).setGuestEmail(field.getValue());
                            }
                        }
                        Message reply = Message.obtain(null, msg.what);
                        Bundle bundleR = new Bundle();
                        bundleR.putBoolean("REQUEST_STATUS", true);
                        bundleR.putString("TAG", cmd);
                        reply.setData(bundleR);
                        msg.replyTo.send(reply);
                    } catch (Exception e) {
                        new ErrorReportTask(mContext, e, AppConfig.appInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
                    }
                }
                else{
                    try {
                        Message reply = Message.obtain(null, msg.what);
                        Bundle bundleR = new Bundle();
                        bundleR.putBoolean("REQUEST_STATUS", false);
                        bundleR.putString("TAG", cmd);
                        bundleR.putString(mContext.getResources().getString(AppResources.StringIds.error_message),mContext.getResources().getString(AppResources.StringIds.no_internet_message));
                        reply.setData(bundleR);
                        msg.replyTo.send(reply);
                    } catch (Exception e) {
                        new ErrorReportTask(mContext, e, AppConfig.appInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
                    }
                }

            }
        }
    }

    /**
     * Replies with what = 37 and the guest login form string under the data key.
     */
    private void _handleInitGuestLoginRequest(Message msg) {
        try {
            Message reply = Message.obtain(null, 37);
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", true);
            bundle.putString("TAG", mContext.getString(AppResources.StringIds.init));
            bundle.putString(mContext.getString(AppResources.StringIds.data), mContext.getString(AppResources.StringIds.guest_login_form));
            reply.setData(bundle);
            msg.replyTo.send(reply);
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.appInfo.getApp_id(),"", this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * When the logout extra is absent, an empty command is passed to the logout handler.
     */
    private void _handleNativeLogoutRequest(Message msg) {
        try {
            Bundle data = msg.getData();
            String cmd = "";
            if (data != null && data.containsKey(mContext.getString(AppResources.StringIds.logout_extra))) {
                cmd = data.getString(mContext.getString(AppResources.StringIds.logout_extra),"");
            }
            new LogoutHandler(msg.what, msg.replyTo, mContext, cmd).logout();
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.appInfo.getApp_id(),"", this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * "init" returns the registration form. "register" needs a network connection. Offline
     * requests get a failure reply with the no-internet message.
     */
    private void _handleNativeRegisterRequest(Message msg) {
        Bundle bundle = msg.getData();
        if (bundle != null) {
            String cmd = bundle.getString("TAG");
            if (cmd.equalsIgnoreCase(mContext.getResources().getString(AppResources.StringIds.init))) {
                _handleInitRegisterFormRequest(msg);
            } else if (cmd.equalsIgnoreCase(mContext.getResources().getString(AppResources.StringIds.register))) {
                if(ConnectivityHelper.getInstance(mContext).isNetworkAvailable()) {
                    ArrayList<FormModel> args = (ArrayList<FormModel>) bundle.getSerializable(mContext.getResources().getString(AppResources.StringIds.data));
                    // A non-empty contact number is added to the submitted form fields as an extra
                    // "contact_number" field.
                    if (bundle.containsKey("contact_number")) {
                        String phone = bundle.getString("contact_number");
                        if (!TextUtils.isEmpty(phone)) {
                            FormModel formModel = new FormModel();
                            formModel.setId("contact_number");
                            formModel.setValue(phone);
                            args.add(formModel);
                        }
                    }
                    new CustomerRegistrationTask(msg.what, msg.replyTo, mContext, args, null).registerFromForm();
                }
                else{
                    try {
                        Message reply = Message.obtain(null, msg.what);
                        Bundle bundleR = new Bundle();
                        bundleR.putBoolean("REQUEST_STATUS", false);
                        bundleR.putString("TAG", cmd);
                        bundleR.putString(mContext.getResources().getString(AppResources.StringIds.error_message),mContext.getResources().getString(AppResources.StringIds.no_internet_message));
                        reply.setData(bundleR);
                        msg.replyTo.send(reply);
                    } catch (Exception e) {
                        new ErrorReportTask(mContext, e, AppConfig.appInfo.getApp_id(), "", this.getClass().getSimpleName()).execute();
                    }
                }
            }
        }
    }

    /**
     * Replies with what = 20. The base form comes from the bundled JSON, with its fields under
     * "form".
     */
    private void _handleInitRegisterFormRequest(Message msg) {
        try {
            Message reply = Message.obtain(null, 20);
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", true);
            bundle.putString("TAG", mContext.getString(AppResources.StringIds.init));
                JSONObject jsonObject1 = new JSONObject(mContext.getString(AppResources.StringIds.register_form_json));
            String str = new EncryptedPrefs(mContext, mContext.getPackageName()).getString2(mContext.getString(AppResources.StringIds.register_custom_fields),"");

            // Appends the configured extra fields that are marked to be shown
            if(!TextUtils.isEmpty(str)) {
                // A malformed entry stops the loop. Fields added before it stay in the form, and
                // the form is still sent.
                try {
                    JSONArray jsonArray1 = jsonObject1.getJSONArray("form");
                    JSONArray jsonArray2 = new JSONArray(str);
                    for (int i = 0; i < jsonArray2.length(); i++) {
                        JSONObject obj = jsonArray2.getJSONObject(i);
                        if (obj.getBoolean("show")) {
                            jsonArray1.put(obj);
                        }
                    }
                }
                catch(Exception ignore){}
            }
            bundle.putString(mContext.getString(AppResources.StringIds.data), jsonObject1.toString());
            reply.setData(bundle);
            msg.replyTo.send(reply);
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.appInfo.getApp_id(),"", this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Always replies with a failure status.
     */
    private void _handleCustomCollectionRequest(Message msg) {
        try {
            Message reply = Message.obtain(null, msg.what);
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", false);
            reply.setData(bundle);
            msg.replyTo.send(reply);
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, "shopify", "", this.getClass().getSimpleName());
        }
    }

    /**
     * Both banner settings default to true when they were never stored.
     */
    private void _handleBannerDataRequest(Message msg) {
        EncryptedPrefs encryptedPrefs = new EncryptedPrefs(mContext, mContext.getPackageName());
        boolean isTopBannerEnabled = encryptedPrefs
                .getBoolean2(mContext.getString(AppResources.StringIds.show_top_banner), true);
        boolean isBannerEnabled = encryptedPrefs.getBoolean2(mContext.getString(AppResources.StringIds.show_banner), true);

        // When both banners are off, the same failure bundle with SHOW = false is sent twice: once
        // under msg.what and once under what = 3.
        if (!isTopBannerEnabled && !isBannerEnabled) {

            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", false);
            bundle.putBoolean("SHOW", false);
            Message reply = Message.obtain(null, msg.what);
            reply.setData(bundle);

            Message replyHomeFragment = Message.obtain(null, 3);
            replyHomeFragment.setData(bundle);

            try {
                msg.replyTo.send(reply);
                msg.replyTo.send(replyHomeFragment);
            } catch (RemoteException e) {
                new ErrorReportTask(mContext, e, AppConfig.appInfo.getApp_id(),"", this.getClass().getSimpleName()).execute();
            }
        } else new BannerFetcher(msg.what, msg.replyTo, mContext).loadBanners();

    }

    private void _handleCartOutOfStockRequest(Message msg) {
        try {
            Bundle data = msg.getData();
            ArrayList<String> arrList = data.getStringArrayList(mContext.getString(AppResources.StringIds.data));
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.appInfo.getApp_id(),"", this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Results are replied under the caller's msg.what.
     */
    private void _handleCategoryResponse(final Message msg) {

        final int id = msg.what;
        final Messenger replyTo = msg.replyTo;
        new CategoryTask(mContext).fetchCategories().observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .subscribe(new Observer<Bundle>() {

                    @Override
                    public void onSubscribe(Disposable d) {

                    }

                    @Override
                    public void onNext(Bundle bundle) {
                        try {
                            Message reply = Message.obtain(null, id);
                            reply.setData(bundle);
                            replyTo.send(reply);
                        } catch (Exception e) {
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        // Marks the fetch as failed and empties the cached category list before
                        // replying, so the cache never holds a partial result after an error.
                        AppDataHandler.categoryFetchFailed = true;
                        appDataHandler.getCategoryList().clear();
                        appDataHandler.setCategoryLoaded(false);

                        try {
                            Message reply = Message.obtain(null, id);
                            Bundle bundle = new Bundle();
                            bundle.putBoolean("REQUEST_STATUS", false);
                            reply.setData(bundle);
                            replyTo.send(reply);
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Each branch compares the incoming TAG with a string resource and replies with that
     * resource's own config TAG plus REQUEST_STATUS true. Any exception thrown anywhere below,
     * including a null replyTo or a failed send, is caught by the outer handler and reported, so
     * the caller then gets no reply at all.
     */
    private void _handleConfigRequest(Message msg) {
        try {
            Bundle inputBundle = msg.getData();
            // A message without data or without a TAG is dropped silently and no reply is sent.
            if(inputBundle == null){
                return;
            }
            if(!inputBundle.containsKey("TAG")){
                return;
            }

            // Keys are matched with equals, so a TAG that matches no resource string falls through
            // every branch and gets no reply.
            String key = inputBundle.getString("TAG");

            // The multicurrency flag is always sent as false. Only the Stripe payment setting is
            // read from preferences.
            if (key.equals(mContext.getResources().getString(R.string.gMULTICURRENCY))) {
                Message outputMessage = Message.obtain(null, msg.what);
                Bundle outputBundle = new Bundle();
                outputBundle.putString("TAG", mContext.getString(R.string.gCONFIG));
                outputBundle.putBoolean("REQUEST_STATUS", true);
                outputBundle.putBoolean(mContext.getResources().getString(R.string.gMULTICURRENCY), false);
                PreferenceStore prefs = PreferenceStore.getInstance();
                outputBundle.putBoolean(mContext.getResources().getString(R.string.gSTRIPE), prefs.getBoolean(mContext, mContext.getPackageName(), mContext.getString(R.string.cPAYMENT_METHOD_STRIPE), false));
                outputMessage.setData(outputBundle);
                // This branch has no return, so execution goes on to the later key checks after
                // this reply is sent.
                msg.replyTo.send(outputMessage);
            }
            if (key.equals(mContext.getResources().getString(R.string.gMULTIVM))) {
                Message outputMessage = Message.obtain(null, msg.what);
                Bundle outputBundle = new Bundle();
                outputBundle.putString("TAG", mContext.getString(R.string.gCONFIG));
                outputBundle.putBoolean("REQUEST_STATUS", true);
                PreferenceStore prefs = PreferenceStore.getInstance();
                outputBundle.putBoolean(mContext.getResources().getString(R.string.gSTRIPE), prefs.getBoolean(mContext, mContext.getPackageName(), mContext.getString(R.string.cPAYMENT_METHOD_STRIPE), false));

                // When the preference was never stored, it defaults to true, so only default
                // variants are shown.
                outputBundle.putBoolean("show_default_variant_only", prefs.getBoolean(mContext, mContext.getPackageName(), "show_default_variant_only", true));
                // The listing reads its filter flag from this reply; it is the screen's configuration stored under the same key.
                String screenConfig = new EncryptedPrefs(mContext, mContext.getPackageName()).getString2(key, "");
                outputBundle.putBoolean(mContext.getString(R.string.filter), !TextUtils.isEmpty(screenConfig) && new JSONObject(screenConfig).optBoolean("filter"));
                outputMessage.setData(outputBundle);
                msg.replyTo.send(outputMessage);
                return;
            }
            if (key.equals(mContext.getResources().getString(R.string.gCATEGORY))) {
                Message outputMessage = Message.obtain(null, msg.what);
                Bundle outputBundle = new Bundle();
                // Without send_list the reply carries just the TAG and the status, with no
                // category elements or config.
                if (inputBundle.getBoolean("send_list")) {
                    PlobalFunctions shoppingCartApp = PlobalFunctions.getInstance(mContext.getApplicationContext());
                    JSONObject shoppingCartAppJson = null;
                    // The feature looked up by this fixed id is the fallback. A non-empty
                    // app_feature_id replaces it with the JSON that getMenuPosition returns for
                    // that id.
                    shoppingCartAppJson = shoppingCartApp.findFeatureById("25");
                    if (inputBundle.containsKey("app_feature_id")) {
                        String app_feature_id = inputBundle.getString("app_feature_id");
                        if (!TextUtils.isEmpty(app_feature_id)) {
                            String category_feature_json = shoppingCartApp.getMenuPosition(app_feature_id);
                            // If that JSON does not parse, the exception goes to the outer handler
                            // and no reply is sent.
                            shoppingCartAppJson = new JSONObject(category_feature_json);
                        }
                    }

                    if (shoppingCartAppJson != null) {
                        PreferenceStore prefs = PreferenceStore.getInstance();
                        // A missing or JSON-null layout_id becomes "", which never matches the
                        // comparison below.
                        String layoutId = !shoppingCartAppJson.isNull("layout_id") ? shoppingCartAppJson.getString("layout_id") : "";
                        if (layoutId.equalsIgnoreCase("34")) {
                            // For this layout the stored category_json is cleared to an empty
                            // string before the elements are built.
                            prefs.putString(mContext, mContext.getPackageName(), "category_json", "");
                        }

                        DynamicLayoutUtility dLayoutUtility = DynamicLayoutUtility.getInstance();
                        JSONArray arrangement = new JSONArray();
                        JSONObject configuration = null;

                        // If elements_json, configuration or arrangement is missing, arrangement
                        // stays an empty array. configuration stays null when it is the object
                        // that could not be read.
                        try {
                            configuration = shoppingCartAppJson.getJSONObject("elements_json").getJSONObject("configuration");
                            arrangement = configuration.getJSONArray("arrangement");
                        } catch (Exception e) {
                        }

                        // This runs even with an empty arrangement, so an element list is always
                        // put in the reply once a feature JSON was found.
                        ArrayList<LayoutModel> elementModels = dLayoutUtility.getCategoryElementsList(mContext, arrangement, "-1");
                        outputBundle.putParcelableArrayList(mContext.getString(R.string.ckCATEGORY_ELEMENTS_LIST), elementModels);

                        // configuration may be null here. The theme config is only added when a
                        // non-null model comes back.
                        CategoryConfigModel themeConfig = dLayoutUtility.getCategoryThemeConfig(configuration, null);
                        if (themeConfig != null) {
                            outputBundle.putSerializable(mContext.getString(R.string.ckCATEGORY_CONFIG), themeConfig);
                        }
                    }
                }
                outputBundle.putString("TAG", mContext.getString(R.string.gCONFIG));
                outputBundle.putBoolean("REQUEST_STATUS", true);
                outputMessage.setData(outputBundle);
                msg.replyTo.send(outputMessage);
                return;
            }
            if (key.equals(mContext.getResources().getString(R.string.more_page))) {
                Message outputMessage = Message.obtain(null, msg.what);
                Bundle outputBundle = new Bundle();
                outputBundle.putString("TAG", mContext.getString(R.string.gCONFIG));
                // The More feature's configuration names the optional rows and the section titles;
                // a flag it does not carry reads as false on the page.
                JSONObject moreJson = PlobalFunctions.getInstance(mContext.getApplicationContext())
                        .findFeatureById(mContext.getString(R.string.config_shop_more));
                JSONObject configuration = null;
                if (moreJson != null && moreJson.optJSONObject("elements_json") != null)
                    configuration = moreJson.optJSONObject("elements_json").optJSONObject("configuration");
                if (configuration != null) {
                    outputBundle.putBoolean(mContext.getString(R.string.is_contact_us), configuration.optBoolean(mContext.getString(R.string.is_contact_us)));
                    outputBundle.putBoolean(mContext.getString(R.string.is_show_your_love), configuration.optBoolean(mContext.getString(R.string.is_show_your_love)));
                    // (the stores to switch to, tag_multi_store_list, are a list and go as its JSON text)
                    int[] texts = {R.string.tag_more_title, R.string.tag_info_title, R.string.tag_show_love_title, R.string.tag_showContactUs_title, R.string.tag_more_webview_type,
                            R.string.tag_multi_store_list};
                    for (int text : texts) {
                        if (configuration.has(mContext.getString(text)))
                            outputBundle.putString(mContext.getString(text), configuration.optString(mContext.getString(text)));
                    }
                }
                // The currency and language rows follow the stored settings, as the theme configs do.
                EncryptedPrefs prefs = new EncryptedPrefs(mContext, mContext.getPackageName());
                int[] flags = {R.string.tag_multi_currency, R.string.tag_shopify_currency, R.string.tag_multi_lang};
                for (int flag : flags)
                    outputBundle.putBoolean(mContext.getString(flag), prefs.getBoolean2(mContext.getString(flag), false));
                int[] lists = {R.string.tag_multi_currency_list, R.string.tag_multi_lang_list};
                for (int list : lists)
                    outputBundle.putString(mContext.getString(list), prefs.getString2(mContext.getString(list), ""));
                outputBundle.putBoolean("REQUEST_STATUS", true);
                outputMessage.setData(outputBundle);
                msg.replyTo.send(outputMessage);
                return;
            }
            if (key.equals(mContext.getResources().getString(R.string.gTHEMECONFIGS))) {
                Message outputMessage = Message.obtain(null, msg.what);
                Bundle outputBundle = new Bundle();
                outputBundle.putString("TAG", mContext.getString(R.string.gCONFIG));
                EncryptedPrefs prefs = new EncryptedPrefs(mContext,mContext.getPackageName());

                // These flags are read from EncryptedPrefs and fall back to the defaults given
                // here when unset.
                boolean showNavigationbar = prefs.getBoolean2(mContext.getString(R.string.cSHOW_NAVIGATION_BAR), true);
                boolean showToolbar = prefs.getBoolean2(mContext.getString(R.string.cSHOW_TOOLBAR), true);
                // The toolbar and navigation bar flags are sent under the a-prefixed keys, not the
                // c-prefixed keys used for storage.
                outputBundle.putBoolean(mContext.getString(R.string.aSHOW_TOOLBAR), showToolbar);

                outputBundle.putString(mContext.getString(R.string.cBUTTON_STYLE), prefs.getString2(mContext.getString(R.string.cBUTTON_STYLE), "external"));
                boolean isLangEnabled = prefs.getBoolean2(mContext.getString(R.string.cMULTILANGUAGE), false);
                outputBundle.putBoolean(mContext.getString(R.string.cMULTILANGUAGE), isLangEnabled);
                boolean cartCaching = prefs.getBoolean2(mContext.getString(R.string.cCART_CACHE_KEY), false);
                outputBundle.putBoolean(mContext.getString(R.string.cCART_CACHE_KEY), cartCaching);
                // The languages data is only sent when multilanguage is enabled. If it was never
                // stored, an empty string is sent.
                if(isLangEnabled){
                    String str_languages_detais = prefs.getString2(mContext.getString(R.string.cLANGUAGES_DATA), "");
                    outputBundle.putString(mContext.getString(R.string.cLANGUAGES_DATA),str_languages_detais);
                }

                outputBundle.putBoolean(mContext.getString(R.string.cIS_COUNTRY_ENABLED_KEY), AppConfig.FeatureFlags.COUNTRY_SELECTOR);
                if(AppConfig.FeatureFlags.COUNTRY_SELECTOR){
                    // No country data is stored, so the languages list is never filled in
                    String countries = "";
                    // countries is always empty here, so this block never runs.
                    if (!TextUtils.isEmpty(countries)) {
                        try {
                            JSONObject countriesJson = new JSONObject(countries);
                            if (!countriesJson.isNull("languages")) {
                                JSONArray languages = countriesJson.getJSONArray("languages");
                                if (languages.length() > 0) {
                                    outputBundle.putString(mContext.getString(R.string.cCOUNTRY_LANGUAGES), languages.toString());
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }

                String navigationL1 = prefs.getString2(mContext.getString(R.string.cNAVIGATION_L1), "");
                String navigationL2 = prefs.getString2(mContext.getString(R.string.cNAVIGATION_L2), "");
                String toolbar = prefs.getString2(mContext.getString(R.string.cTOOLBAR), "");
                String navigation = prefs.getString2(mContext.getString(R.string.cNAVIGATION_BAR), "");
                // A value stored as the literal text "null", compared case-insensitively, is left
                // out of the reply. An empty string is still sent.
                if (navigationL1 != null && !navigationL1.equalsIgnoreCase("null")) {
                    outputBundle.putString(mContext.getString(R.string.cNAVIGATION_L1), navigationL1);
                }
                if (navigationL2 != null && !navigationL2.equalsIgnoreCase("null")) {
                    outputBundle.putString(mContext.getString(R.string.cNAVIGATION_L2), navigationL2);
                }
                if (toolbar != null && !toolbar.equalsIgnoreCase("null")) {
                    outputBundle.putString(mContext.getString(R.string.cTOOLBAR), toolbar);
                }
                if (navigation != null && !navigation.equalsIgnoreCase("null")) {
                    outputBundle.putString(mContext.getString(R.string.cNAVIGATION_BAR), navigation);
                }

                outputBundle.putBoolean(mContext.getString(R.string.aSHOW_NAVIGATION_BAR), showNavigationbar);

                outputBundle.putBoolean("REQUEST_STATUS", true);
                outputMessage.setData(outputBundle);
                msg.replyTo.send(outputMessage);
                return;
            }
            if (key.equals(mContext.getResources().getString(R.string.gCART_ELEMENTS))) {
                Message outputMessage = Message.obtain(null, msg.what);
                Bundle outputBundle = new Bundle();
                outputBundle.putString("TAG", mContext.getString(R.string.gCONFIG));

                // The cart feature is looked up by the id held in a string resource. When none is
                // found, the reply only carries the status and the login flag.
                JSONObject cartJson = PlobalFunctions.getInstance(mContext.getApplicationContext())
                        .findFeatureById(mContext.getString(R.string.cCART_FEATURE_ID));

                if (cartJson != null) {
                    try {
                        // A missing elements_json, integrations object or arrangement array throws
                        // into the catch below. That drops every integration, but the reply is
                        // still sent.
                        JSONObject integrataion = cartJson.getJSONObject("elements_json").getJSONObject("integrations");
                        if (integrataion.has("name")) {
                            outputBundle.putString(mContext.getResources().getString(R.string.cCART_NOTE_NAME), integrataion.getString("name"));
                        }

                        JSONArray arrangement = integrataion.getJSONArray("arrangement");

                        ArrayList<IntegrationsModel> integrationsModelArrayList = new ArrayList<>();
                        for (int i = 0; i < arrangement.length(); i++) {
                            JSONObject integrationJson = arrangement.getJSONObject(i);
                            String type = integrationJson.getString("type");
                            // Note attributes are added whatever their show flag says. Only the
                            // entries after them are filtered by show.
                            if (type.equals("note_attributes")) {
                                // Note attributes carry their own nested list of integrations
                                JSONArray noteIntegrations = integrationJson.getJSONArray("integrations");
                                for (int j = 0; j < noteIntegrations.length(); j++) {
                                    IntegrationsModel noteModel = new IntegrationsModel();
                                    JSONObject noteJson = noteIntegrations.getJSONObject(j);
                                    if (noteJson.has("required")) {
                                        noteModel.setRequired(noteJson.getBoolean("required"));
                                    }
                                    String noteType = noteJson.getString("type");
                                    noteModel.setType(noteType);
                                    // Only a local delivery note gets an id, taken from its name,
                                    // and a delivery model, and the model only when time_slot_api
                                    // has a url. Every other note type keeps just its type and its
                                    // required flag.
                                    if (noteType.equals("local_delivery")) {
                                        if (noteJson.has("time_slot_api")) {
                                            JSONObject timeSlotApi = noteJson.getJSONObject("time_slot_api");
                                            if (timeSlotApi.has("url")) {
                                                CartLocalDeliveryModel localDeliveryModel = new CartLocalDeliveryModel();
                                                localDeliveryModel.setUrl(timeSlotApi.getString("url"));
                                                noteModel.setDetailsObject(localDeliveryModel);
                                            }
                                        }
                                        noteModel.setId(noteJson.getString("name"));
                                    }
                                    integrationsModelArrayList.add(noteModel);
                                }
                                continue;
                            }
                            // show must be present on non-note entries. Without it getBoolean
                            // throws and the whole integration list is lost.
                            if (integrationJson.getBoolean("show")) {
                                IntegrationsModel integrationsModel = new IntegrationsModel();
                                if(integrationJson.has("required")){
                                    integrationsModel.setRequired(integrationJson.getBoolean("required"));
                                }
                                integrationsModel.setType(type);
                                switch (type) {
                                    case "text":
                                        // Text fields default to 3 lines when no_of_lines is
                                        // absent.
                                        int line = 3;
                                        if (integrationJson.has("no_of_lines")) {
                                            line = integrationJson.getInt("no_of_lines");
                                        }
                                        integrationsModel.setDetailsObject(line);
                                        break;
                                    case "checkbox":
                                        if (integrationJson.has("attribute_value")) {
                                            integrationsModel.setDefault_values(integrationJson.getString("attribute_value"));
                                        }
                                        if (integrationJson.has("attribute_id")) {
                                            integrationsModel.setId(integrationJson.getString("attribute_id"));
                                        }
                                        if (integrationJson.has("error_message")) {
                                            integrationsModel.setError_message(integrationJson.getString("error_message"));
                                        }
                                        break;
                                }
                                // label is required for every shown entry, whatever its type. A
                                // missing label aborts the parsing.
                                integrationsModel.setLabel(integrationJson.getString("label"));
                                integrationsModelArrayList.add(integrationsModel);
                            }
                        }
                        // Entries without a type, or with a JSON-null type, are skipped. The list
                        // is only attached when at least one entry remains.
                        if (AppConfig.RemoteFlags.LIMESPOT) {
                            if (integrataion.has("limespot")) {
                                ArrayList<IntegrationsModel> list = new ArrayList<IntegrationsModel>();
                                JSONObject integrationsJson = integrataion.getJSONObject("limespot");
                                JSONArray arrangementJson = integrationsJson.getJSONArray("arrangement");
                                for (int j = 0; j < arrangementJson.length(); j++) {
                                    JSONObject arrangementChild = arrangementJson.getJSONObject(j);
                                    if (arrangementChild.getBoolean("show") && !arrangementChild.isNull("type")) {
                                        IntegrationsModel mLimespot = new IntegrationsModel();
                                        mLimespot.setType(arrangementChild.getString("type"));
                                        mLimespot.setLabel(arrangementChild.getString("label"));
                                        list.add(mLimespot);
                                    }
                                }
                                if (list.size() > 0) {
                                    outputBundle.putSerializable(mContext.getString(R.string.aLIMESPOT_BELOW_INTEGRATION), list);
                                }
                            }
                        }
                        // The integrations key is left out of the reply entirely when the list is
                        // empty, rather than sent as an empty list.
                        if (integrationsModelArrayList.size() > 0) {
                            outputBundle.putSerializable(mContext.getString(R.string.aINTEGRATIONS), integrationsModelArrayList);
                        }
                    } catch (Exception e) {
                        e.getMessage();
                    }
                }
                outputBundle.putBoolean("REQUEST_STATUS", true);
                // App login is always reported as disabled in this reply.
                outputBundle.putBoolean(mContext.getResources().getString(R.string.cAPP_LOGIN_ENABLED), false);
                outputMessage.setData(outputBundle);
                msg.replyTo.send(outputMessage);
                return;
            }

            if (key.equals(mContext.getResources().getString(R.string.gREQUEST_SCRIPTS))) {
                Message outputMessage = Message.obtain(null, msg.what);
                Bundle outputBundle = new Bundle();
                JSONObject dataObject = new JSONObject();
                // Each script source below is parsed in its own try block, so a malformed source
                // only drops its own entries. The entries are added in this order: webviews,
                // in-page scripts, reviews, then the quantity selector.
                outputBundle.putBoolean("REQUEST_STATUS", true);

                EncryptedPrefs prefs = new EncryptedPrefs(mContext,mContext.getPackageName());
                boolean showFacebook = prefs.getBoolean2(mContext.getString(R.string.cSHOW_FACEBOOK), true);
                boolean showSocial = prefs.getBoolean2(mContext.getString(R.string.cSHOW_SOCIAL), true);
                // Note the different defaults: the GA flag defaults to true while GA-enabled
                // defaults to false.
                boolean googleAnalyics = prefs.getBoolean2(mContext.getString(R.string.cGA), true);
                boolean googleAnalyicsEnabled = prefs.getBoolean2(mContext.getString(R.string.cGA_ENABLED), false);

                dataObject.put(mContext.getString(R.string.cGA_ENABLED), googleAnalyicsEnabled);
                dataObject.put(mContext.getString(R.string.aSHOW_FACEBOOK), showFacebook);
                dataObject.put(mContext.getString(R.string.aSHOW_SOCIAL), showSocial);
                dataObject.put(mContext.getString(R.string.cGA), googleAnalyics);
                ArrayList<IntegrationsModel> list = new ArrayList<IntegrationsModel>();

                // Every script source is stored under the request-scripts string followed by a
                // suffix, such as "scripts" here.
                String scripts = prefs.getString2(mContext.getString(R.string.gREQUEST_SCRIPTS) + "scripts", "");

                if (!TextUtils.isEmpty(scripts)) {
                    try {
                        JSONObject scripts_json = new JSONObject(scripts);
                        if (!scripts_json.isNull("webviews")) {
                            JSONArray webviews = scripts_json.getJSONArray("webviews");
                            if (webviews != null && webviews.length() > 0) {
                                for (int i = 0; i < webviews.length(); i++) {
                                    JSONObject webViewJson = webviews.getJSONObject(i);
                                    if (webViewJson.getBoolean("show")) {
                                        IntegrationsModel mWebviews_below_integration = new IntegrationsModel();
                                        mWebviews_below_integration.setType("webview");
                                        mWebviews_below_integration.setValue(webViewJson.getString("link"));
                                        // Webview entries keep the position stored with them. The
                                        // other entries below are placed at below_description.
                                        mWebviews_below_integration.setPosition(webViewJson.getString("position"));
                                        list.add(mWebviews_below_integration);
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                if (AppConfig.RemoteFlags.LIMESPOT) {
                    String inPageScripts = prefs.getString2(mContext.getString(R.string.gREQUEST_SCRIPTS) + "LIMESPOT", "");
                    if (!TextUtils.isEmpty(inPageScripts)) {
                        try {
                            JSONObject inpageScriptsJSON = new JSONObject(inPageScripts);
                            if (!inpageScriptsJSON.isNull("arrangement")) {
                                JSONArray arrangementArraay = inpageScriptsJSON.getJSONArray("arrangement");
                                if (arrangementArraay != null && arrangementArraay.length() > 0) {
                                    for (int i = 0; i < arrangementArraay.length(); i++) {
                                        JSONObject arrangemetObject = arrangementArraay.getJSONObject(i);
                                        if (arrangemetObject.getBoolean("show")) {
                                            IntegrationsModel mLimespot = new IntegrationsModel();
                                            mLimespot.setPosition("below_description");
                                            mLimespot.setType(arrangemetObject.getString("type"));
                                            mLimespot.setLabel(arrangemetObject.getString("label"));
                                            list.add(mLimespot);
                                        }
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }

                String reviews = prefs.getString2(mContext.getString(R.string.gREQUEST_SCRIPTS) + "reviews", "");

                if (!TextUtils.isEmpty(reviews)) {
                    try {
                        JSONObject reviewsJson = new JSONObject(reviews);
                        // A missing or JSON-null show counts as hidden. The review type string is
                        // stored as the model's id.
                        if (!reviewsJson.isNull("show") && reviewsJson.getBoolean("show")) {
                            IntegrationsModel mReviews = new IntegrationsModel();
                            mReviews.setType("reviews");
                            String id = reviewsJson.getString("type");
                            mReviews.setId(id);

                            mReviews.setPosition("below_description");
                            list.add(mReviews);
                        }
                    } catch (Exception e) {
                    }
                }

                String quantity_selector = prefs.getString2(mContext.getString(R.string.gREQUEST_SCRIPTS) + "quantity_selector", "");

                if (!TextUtils.isEmpty(quantity_selector)) {
                    try {
                        JSONObject quantitySelectorJson = new JSONObject(quantity_selector);
                        // The quantity selector entry carries only its type, with no label or
                        // position.
                        if (quantitySelectorJson.getBoolean("show")) {
                            IntegrationsModel mReviews = new IntegrationsModel();
                            mReviews.setType("quantity_selector");
                            list.add(mReviews);
                        }
                    } catch (Exception e) {
                    }
                }

                if (list.size() > 0) {
                    outputBundle.putSerializable(mContext.getResources().getString(R.string.aINTEGRATIONS), list);
                }

                // The flags travel as a JSON string under the config key, beside the serialized
                // integration list. This reply carries no TAG.
                outputBundle.putString(mContext.getString(R.string.gCONFIG), dataObject.toString());

                outputMessage.setData(outputBundle);
                msg.replyTo.send(outputMessage);
                return;
            }

            if (key.equals(mContext.getResources().getString(R.string.gSEARCH))) {
                Message outputMessage = Message.obtain(null, msg.what);
                Bundle outputBundle = new Bundle();
                outputBundle.putString("TAG", mContext.getString(R.string.gCONFIG));

                EncryptedPrefs prefs = new EncryptedPrefs(mContext,mContext.getPackageName());

                // The search settings are stored under the integrations string followed by the
                // search string.
                String searchStore = prefs.getString2(mContext.getString(R.string.aINTEGRATIONS) + mContext.getString(R.string.gSEARCH), "");

                if (!TextUtils.isEmpty(searchStore)) {
                    try {
                        JSONObject storeJson = new JSONObject(searchStore);
                        if (storeJson.has("searchanise")) {
                            JSONObject jsonObject = storeJson.getJSONObject("searchanise");
                            // Searchanise is added only when it is enabled and has a non-null url.
                            // The url goes into the details object.
                            if (jsonObject.getBoolean("enabled") && !jsonObject.isNull("url")) {
                                IntegrationsModel integrationsModel = new IntegrationsModel();
                                integrationsModel.setType("searchanise");
                                integrationsModel.setDetailsObject(jsonObject.getString("url"));
                                outputBundle.putSerializable(mContext.getString(R.string.aINTEGRATIONS), integrationsModel);
                            }
                        }
                    } catch (Exception e) {
                    }
                }

                // An empty app_feature_id is sent when none was stored.
                outputBundle.putString("app_feature_id", prefs.getString2(mContext.getString(R.string.gSEARCH) + "app_feature_id", ""));

                outputBundle.putBoolean("REQUEST_STATUS", true);
                outputMessage.setData(outputBundle);

                msg.replyTo.send(outputMessage);
                return;
            }

            if (key.equals(mContext.getResources().getString(R.string.gLIMESPOT_SCRIPTS))) {
                Message outputMessage = Message.obtain(null, msg.what);
                Bundle outputBundle = new Bundle();
                // dataObject is never filled in, so the config value in this reply is always "{}".
                JSONObject dataObject = new JSONObject();
                outputBundle.putBoolean("REQUEST_STATUS", true);

                EncryptedPrefs prefs = new EncryptedPrefs(mContext,mContext.getPackageName());
                if (AppConfig.RemoteFlags.LIMESPOT) {
                    String limespotScripts = prefs.getString2(mContext.getString(R.string.gLIMESPOT_SCRIPTS) + "LIMESPOT", "");
                    if (!TextUtils.isEmpty(limespotScripts)) {
                        try {
                            JSONObject limespotJson = new JSONObject(limespotScripts);
                            if (!limespotJson.isNull("arrangement")) {
                                JSONArray arrangementArray = limespotJson.getJSONArray("arrangement");
                                if (arrangementArray != null && arrangementArray.length() > 0) {
                                    ArrayList<IntegrationsModel> list = new ArrayList<IntegrationsModel>();
                                    for (int i = 0; i < arrangementArray.length(); i++) {
                                        JSONObject arrangementObject = arrangementArray.getJSONObject(i);
                                        // Each shown entry needs both a type and a label. A
                                        // missing value throws and drops the whole list, though
                                        // the reply is still sent.
                                        if (arrangementObject.getBoolean("show")) {
                                            IntegrationsModel mLimespot = new IntegrationsModel();
                                            mLimespot.setType(arrangementObject.getString("type"));
                                            mLimespot.setLabel(arrangementObject.getString("label"));
                                            list.add(mLimespot);
                                        }
                                    }
                                    if (list.size() > 0) {
                                        outputBundle.putSerializable(mContext.getResources().getString(R.string.aINTEGRATIONS), list);
                                    }
                                }
                            }
                        } catch (Exception e) {
                        }
                    }
                }

                outputBundle.putString(mContext.getString(R.string.gCONFIG), dataObject.toString());
                outputMessage.setData(outputBundle);
                msg.replyTo.send(outputMessage);
                return;
            }
        } catch (Exception e) {
            // Every error ends up here, and the caller gets no reply for that request.
            new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Builds the home-screen layout models from the arrangement JSON, skipping entries whose
     * "show" flag is false and filling each model's content from banner data or the product cache
     * according to its type.
     */
    private ArrayList<LayoutModel> getArrangementList(JSONArray layoutArrangement){
        ArrayList<LayoutModel> layouts = new ArrayList<>();
        DynamicLayoutUtility dlUtility = DynamicLayoutUtility.getInstance();
        try {
            ShopifyDatabaseHelper dbHelper = ShopifyDatabaseHelper.getInstance(mContext);
            Utility utility = Utility.getInstance(mContext);
            Utils utils = new Utils(mContext);
            int addValue = 0;
            // Menu type "7" puts a search bar in slot 0, so every configured layout is shifted
            // down by one through addValue. For example, JSON index 2 becomes position 3.
            if(!TextUtils.isEmpty(AppConfig.appDetails.getMenu_type()) && AppConfig.appDetails.getMenu_type().equalsIgnoreCase("7")){
                LayoutModel searchBarModel = new LayoutModel();
                searchBarModel.setType("HOME_DUMMY_SEARCH_BAR");
                searchBarModel.setPosition(0);
                layouts.add(searchBarModel);
                addValue = 1;
            }
            for(int position = 0;position<layoutArrangement.length();++position){
                JSONObject jsonObject = layoutArrangement.getJSONObject(position);
                // a layout without a "show" flag is shown
                boolean showLayout = (jsonObject.isNull("show")) ? true : jsonObject.getBoolean("show");
                if(showLayout){
                    LayoutModel model = new LayoutModel();
                    // Positions keep the JSON index plus the offset even when a hidden layout is
                    // skipped, so position values can have gaps. For example, if index 1 is
                    // hidden, positions run 0 and 2.
                    model.setPosition(position+addValue);
                    int limit = (jsonObject.isNull("limit")) ? 0: jsonObject.getInt("limit");
                    model.setLimit(limit);
                    // The original limit is kept so the value from the JSON survives the clamping
                    // to list size further down.
                    model.setOriginalLimit(limit);
                    String type = (jsonObject.isNull("type")) ? "" : jsonObject.getString("type");
                    model.setType(type);
                    String id = (jsonObject.isNull("id")) ? "" : jsonObject.getString("id");
                    model.setId(id);
                    String layoutId = (jsonObject.isNull("layout_id")) ? "" : jsonObject.getString("layout_id");
                    model.setLayout_id(layoutId);
                    String name = (jsonObject.isNull("name")) ? "" : jsonObject.getString("name");
                    model.setName(name);
                    String url = (jsonObject.isNull("url")) ? "" : jsonObject.getString("url");
                    model.setUrl(url);
                    // A missing cache_disabled flag means caching is on.
                    boolean cache_disabled = (jsonObject.isNull("cache_disabled")) ? false : jsonObject.getBoolean("cache_disabled");
                    model.setCache_disabled(cache_disabled);
                    switch (type){
                        case "banner":{
                            model.setList(dlUtility.getBannerList(mContext, utility , utils, jsonObject));
                            if(model.getList() == null){
                                model.setLimit(0);
                            }else{
                                int size = model.getList().size();
                                if(model.getLimit() > size)
                                    model.setLimit(size);
                            }
                            if(!jsonObject.isNull("slide_time"))
                                model.setTimer(jsonObject.getString("slide_time"));
                            break;
                        }
                        case "promo":
                        case "animated_promo":{
                            model.setList(dlUtility.getBannerList(mContext, utility, utils, jsonObject));
                            if(model.getList() == null){
                                model.setLimit(0);
                            }else{
                                int size = model.getList().size();
                                if(model.getLimit() > size)
                                    model.setLimit(size);
                            }
                            break;
                        }
                        case "announcement_promo":{
                            model.setList(dlUtility.getBannerList(mContext,utility,utils,jsonObject));
                            if(model.getList() == null){
                                model.setLimit(0);
                            }else{
                                int size = model.getList().size();
                                if(model.getLimit() > size)
                                    model.setLimit(size);
                            }
                            break;
                        }
                        case "productcollection":{
                            CategoryModel categoryModel = new CategoryModel();
                            categoryModel.setCategory_id(id);
                            categoryModel.setTags("");
                            if(!jsonObject.isNull("sort_type")){
                                categoryModel.setSortOrder(jsonObject.getString("sort_type"));
                            }
                            model.setCategoryModel(categoryModel);
                            ArrayList<ProductModel> list = utils.getProductsFromCache( dbHelper.getKeyValue(id), mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.product_cache_key));
                            model.setProductModel(list);
                            if(list != null){
                                int size = list.size();
                                // Unlike the banner cases, an empty or missing cached list leaves
                                // the configured limit untouched, because the size > 0 test skips
                                // clamping. For example, limit 8 with 0 cached products stays 8,
                                // while limit 8 with 3 products becomes 3.
                                if(model.getLimit() > size && size > 0)
                                    model.setLimit(size);
                            }
                            break;
                        }
                        case "products":{
                            ArrayList<ProductModel> list = utils.getProductsFromCache( dbHelper.getKeyValue(id), mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.product_cache_key));
                            if(list != null) {
                                // The cached products are reordered to follow the id string before
                                // they are stored, so the displayed order comes from the id and
                                // not from the cache.
                                list = utility.sortProductsByIds(id, list);
                                model.setProductModel(list);

                                int size = list.size();
                                // The same clamp applies here as for collections: the limit only
                                // shrinks to a non-zero product count, and a null cache result
                                // leaves both the product list and the limit as configured.
                                if (model.getLimit() > size && size > 0)
                                    model.setLimit(size);
                            }
                            break;
                        }
                        case "limespot":{
                            if(!jsonObject.isNull("end_point"))
                                model.setExtra_details(jsonObject.getString("end_point"));
                            CategoryModel categoryModel = new CategoryModel();
                            categoryModel.setCategory_id(id);
                            categoryModel.setTags("");
                            if(!jsonObject.isNull("sort_type")){
                                categoryModel.setSortOrder(jsonObject.getString("sort_type"));
                            }
                            model.setCategoryModel(categoryModel);
                            // With no id, the endpoint becomes the id. The cache key is the type
                            // followed by this id, so entries are "limespot" plus the id or
                            // endpoint. The endpoint may itself be null if the JSON has no
                            // end_point.
                            if(TextUtils.isEmpty(id))
                                id = model.getExtra_details();
                            // When caching is disabled for this layout, no product list is set
                            // here and the limit stays at its configured value.
                            if(!cache_disabled){

                                ArrayList<ProductModel> list = utils.getProductsFromCache( dbHelper.getKeyValue(model.getType()+id), mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.product_cache_key));
                                model.setProductModel(list);
                                if(list != null){
                                    int size = list.size();
                                    if(model.getLimit() > size && size > 0)
                                        model.setLimit(size);
                                }
                            }
                            break;
                        }
                        case "staggered":{
                            ArrayList<LayoutModel> staggeredLayouts = new ArrayList<>();
                            // Unlike the other keys, "data" is read without a null check. A
                            // staggered entry without it throws, and the outer catch then drops
                            // this layout and every layout after it.
                            JSONArray array = jsonObject.getJSONArray("data");
                            for(int i=0;i<array.length();++i){
                                JSONObject object = array.getJSONObject(i);
                                LayoutModel staggeredModel = new LayoutModel();
                                // an item without its own limit keeps the last limit read
                                if(!object.isNull("limit"))
                                    limit = object.getInt("limit");
                                staggeredModel.setLimit(limit);
                                staggeredModel.setList(dlUtility.getBannerList(mContext, utility, utils, object));
                                if(staggeredModel.getList() == null){
                                    staggeredModel.setLimit(0);
                                }else{
                                    int size = staggeredModel.getList().size();
                                    if(staggeredModel.getLimit() > size)
                                        staggeredModel.setLimit(size);
                                }
                                staggeredLayouts.add(staggeredModel);
                            }
                            model.setLayoutModels(staggeredLayouts);
                            break;
                        }
                    }
                    layouts.add(model);
                }
            }
        }catch (Exception e){

        }
        return layouts;
    }

    /**
     * Sends address requests to a worker or answers them straight away, keyed by the "TAG" string
     * in the message bundle. Replies go to msg.replyTo with the same "what" code as the request.
     */
    private void _handleAddressRequest(Message msg){
        Bundle bundle = msg.getData();
        if(bundle != null){
            String tag = bundle.getString("TAG");
            String email = "";
            if(bundle.containsKey(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.key_email))){
                email = bundle.getString(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.key_email));
            }
            // When the TAG is missing, tag is null and this call throws outside any try block, so
            // that exception reaches the caller.
            if(tag.equalsIgnoreCase(mContext.getResources().getString(ecommerce.privaza.shopify.AppResources.StringIds.tag_get_address))){
                //handle the read address task
                try {
                    // Without an email the addresses are fetched; with one, a model holding only
                    // that email goes to the local save task instead.
                    if (TextUtils.isEmpty(email)) {
                        new CustomerAddressFetcher(msg.what, msg.replyTo, mContext, tag, null).fetchAddresses();
                    } else {
                        AddressModel addressModel = new AddressModel();
                        addressModel.setEmail(email);
                        new AddressLocalSaveTask(msg.what, msg.replyTo, mContext, addressModel, tag, null).start();
                    }
                }catch (Exception e){
                    new ErrorReportTask(mContext,e,AppConfig.appDetails.getApp_id(),"",this.getClass().getSimpleName()).execute();
                }
            }else if(tag.equalsIgnoreCase(mContext.getResources().getString(ecommerce.privaza.shopify.AppResources.StringIds.tag_add_address))
                    || tag.equalsIgnoreCase(mContext.getResources().getString(ecommerce.privaza.shopify.AppResources.StringIds.tag_edit_address))
                    || tag.equalsIgnoreCase(mContext.getResources().getString(ecommerce.privaza.shopify.AppResources.StringIds.tag_save_address))){
                //handle the address post and edit task
                try {
                    // Without an email, the address held by appDataHandler is sent to the remote
                    // save task. With an email, the address parcel from the request bundle goes to
                    // the local task.
                    if (TextUtils.isEmpty(email)) {
                        AddressModel address = appDataHandler.getAddress();
                        new AddressRemoteSaveTask(msg.what, msg.replyTo, mContext, address, tag, null).start();
                    } else {
                        AddressModel addressModel = bundle.getParcelable(mContext.getResources().getString(ecommerce.privaza.shopify.AppResources.StringIds.key_address_model));
                        new AddressLocalSaveTask(msg.what, msg.replyTo, mContext, addressModel, tag, null).start();
                    }
                }catch (Exception e){
                    new ErrorReportTask(mContext,e,AppConfig.appDetails.getApp_id(),"",this.getClass().getSimpleName()).execute();
                }
            }else if(tag.equalsIgnoreCase(mContext.getResources().getString(ecommerce.privaza.shopify.AppResources.StringIds.tag_config))){
                // The config reply is fixed: address entry and editing are always reported as
                // enabled.
                try {
                    Message replyMsg = Message.obtain(null, msg.what);
                    Bundle replyData = new Bundle();
                    replyData.putBoolean("REQUEST_STATUS", true);
                    replyData.putString("TAG", mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.tag_config));
                    JSONObject jsonObject = new JSONObject();
                    jsonObject.put(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.key_address_enabled), true);
                    jsonObject.put(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.key_address_editable), true);
                    replyData.putString(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.tag_config), jsonObject.toString());
                    replyMsg.setData(replyData);
                    msg.replyTo.send(replyMsg);
                }catch (Exception e){
                    new ErrorReportTask(mContext,e,AppConfig.appDetails.getApp_id(),"",this.getClass().getSimpleName()).execute();
                }
            }else if(tag.equalsIgnoreCase(mContext.getResources().getString(ecommerce.privaza.shopify.AppResources.StringIds.tag_address_list))){
                try {
                    // The address, region and option list tags each always get an empty list back
                    // with a success status.
                    Message replyMsg = Message.obtain(null, msg.what);
                    Bundle replyData = new Bundle();
                    replyData.putBoolean("REQUEST_STATUS", true);
                    replyData.putString("TAG", tag);
                    replyData.putSerializable(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.tag_address_list), new ArrayList<>());
                    replyMsg.setData(replyData);
                    msg.replyTo.send(replyMsg);
                }catch (Exception e){
                    new ErrorReportTask(mContext,e,AppConfig.appDetails.getApp_id(),"",this.getClass().getSimpleName()).execute();
                }
            }else if(tag.equalsIgnoreCase(mContext.getResources().getString(ecommerce.privaza.shopify.AppResources.StringIds.tag_region_list))){
                try {
                    Message replyMsg = Message.obtain(null, msg.what);
                    Bundle replyData = new Bundle();
                    replyData.putBoolean("REQUEST_STATUS", true);
                    replyData.putString("TAG", tag);
                    replyData.putSerializable(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.tag_region_list), new ArrayList<>());
                    replyMsg.setData(replyData);
                    msg.replyTo.send(replyMsg);
                }catch (Exception e){
                    new ErrorReportTask(mContext,e,AppConfig.appDetails.getApp_id(),"",this.getClass().getSimpleName()).execute();
                }
            }else if(tag.equalsIgnoreCase(mContext.getResources().getString(ecommerce.privaza.shopify.AppResources.StringIds.tag_option_list))){
                try {
                    Message replyMsg = Message.obtain(null, msg.what);
                    Bundle replyData = new Bundle();
                    replyData.putBoolean("REQUEST_STATUS", true);
                    replyData.putString("TAG", tag);
                    replyData.putSerializable(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.tag_option_list), new ArrayList<>());
                    replyMsg.setData(replyData);
                    msg.replyTo.send(replyMsg);
                }catch (Exception e){
                    new ErrorReportTask(mContext,e,AppConfig.appDetails.getApp_id(),"",this.getClass().getSimpleName()).execute();
                }
            }
        }else{
            //handle the error
            try {
                // A request with no bundle gets a failure status with no TAG, so the receiver can
                // only match it by the "what" code.
                Message replyMsg = Message.obtain(null, msg.what);
                Bundle replyData = new Bundle();
                replyData.putBoolean("REQUEST_STATUS", false);
                replyMsg.setData(replyData);
                msg.replyTo.send(replyMsg);
            }catch (Exception e){
                new ErrorReportTask(mContext,e,AppConfig.appDetails.getApp_id(),"",this.getClass().getSimpleName()).execute();
            }
        }
    }

    /**
     * Replies with the charge and note flags read from encrypted prefs, both true when unset. This
     * reply carries no TAG, unlike the other handlers.
     */
    private void _handleConfigShippingChargeRequest(Message msg) {
        try {
            Message replyMsg = Message.obtain(null, msg.what);
            Bundle replyData = new Bundle();
            JSONObject jsonObject = new JSONObject();
            replyData.putBoolean("REQUEST_STATUS", true);
            EncryptedPrefs encryptedPrefs = new EncryptedPrefs(mContext,mContext.getPackageName());
            // Both flags default to true, so a fresh install reports charge and note as enabled.
            boolean isChargeEnabled = encryptedPrefs.getBoolean2(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.pref_charge_enabled), true);
            boolean isNoteEnabled = encryptedPrefs.getBoolean2(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.pref_note_enabled), true);
            jsonObject.put(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.key_charge_enabled), isChargeEnabled);
            jsonObject.put(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.key_note_enabled), isNoteEnabled);

            replyData.putString(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.tag_config), jsonObject.toString());
            replyMsg.setData(replyData);
            msg.replyTo.send(replyMsg);

        }catch (Exception e){
            new ErrorReportTask(mContext,e,AppConfig.appDetails.getApp_id(),"",this.getClass().getSimpleName()).execute();
        }
    }

    private void _handlePaymentSuccessRequest(Message msg) {
        Bundle msgData = msg.getData();
        try {
            Message replyMsg = Message.obtain(null, msg.what);
            Bundle replyData = new Bundle();
            JSONObject jsonObject = new JSONObject();
            replyData.putBoolean("REQUEST_STATUS", true);
            replyData.putString("TAG", mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.tag_config));
            Utility utility = Utility.getInstance(mContext);
            // The payment due amount is only added when an SDK API key is set; otherwise the key
            // is left out of the reply.
            if (!TextUtils.isEmpty(utility.get_Sdk_api_key())) {
                String amountDue = SDKUtility.getInstance(mContext).getCheckoutNew().paymentDue;
                jsonObject.put(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.key_payment_due), amountDue);
            }
            EncryptedPrefs encryptedPrefs = new EncryptedPrefs(mContext,mContext.getPackageName());
            // A default address is reported only for a logged-in user whose stored flag is true; a
            // guest always gets false.
            if(utility.IsUserLoggedIn()){
                boolean isDefaultAddressAvailable = encryptedPrefs.getBoolean2(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.pref_default_address_available), false);
                jsonObject.put(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.key_default_address_available), isDefaultAddressAvailable);
            }else{
                jsonObject.put(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.key_default_address_available), false);
            }

            // The order number in the request picks the result kind: with it, the number is
            // returned as the text; without it, a default text and a different result value are
            // sent.
            if(msgData.containsKey(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.key_order_number))){
                String orderNumber = msgData.getString(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.key_order_number));
                jsonObject.put(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.key_text), orderNumber);
                jsonObject.put(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.key_result), mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.result_with_order));
                replyData.putString(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.tag_config), jsonObject.toString());
                replyMsg.setData(replyData);
                msg.replyTo.send(replyMsg);
            }else{
                jsonObject.put(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.key_text), mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.default_order_text));
                jsonObject.put(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.key_result), mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.result_without_order));
                replyData.putString(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.tag_config), jsonObject.toString());
                replyMsg.setData(replyData);
                msg.replyTo.send(replyMsg);
            }
        }catch (Exception e){
            new ErrorReportTask(mContext,e,AppConfig.appDetails.getApp_id(),"",this.getClass().getSimpleName()).execute();
        }
    }

    private void _handleProductTitleRequest(Message msg) {

        try {
            // The recommendation flag defaults to false, so a request without it gets the related
            // title.
            boolean isRecommendationRequired =  msg.getData().getBoolean(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.key_recommendation_required),false);
            Message replyMsg = Message.obtain(null, msg.what);
            Bundle replyData = new Bundle();
            replyData.putBoolean("REQUEST_STATUS", true);
            replyData.putString("TAG", mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.tag_config));
            JSONObject jsonObject = new JSONObject();
            EncryptedPrefs encryptedPrefs = new EncryptedPrefs(mContext,mContext.getPackageName());
            // This flag is read but does not change the reply; only the request's flag decides
            // which title is sent.
            boolean isRecommendationEnabled = encryptedPrefs.getBoolean2(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.pref_recommendation_enabled), true);
            if(isRecommendationRequired){
                //return recommendation title
                String recoTitle = encryptedPrefs.getString2(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.pref_recommendation_title),"");
                jsonObject.put(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.key_text),recoTitle);
            }else{
                String relatedTitle = encryptedPrefs.getString2(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.pref_related_title),"");
                jsonObject.put(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.key_text),relatedTitle);
            }
            replyData.putString(mContext.getString(ecommerce.privaza.shopify.AppResources.StringIds.tag_config), jsonObject.toString());
            replyMsg.setData(replyData);
            msg.replyTo.send(replyMsg);
        }catch (Exception e){
            new ErrorReportTask(mContext,e,AppConfig.appDetails.getApp_id(),"",this.getClass().getSimpleName()).execute();
        }
    }

    private void handleOrderDetailRequest(Message msgFromClient) {
        try {
            Bundle bundle = msgFromClient.getData();
            if (bundle != null) {
                EncryptedPrefs encryptedPrefs = new EncryptedPrefs(mContext, mContext.getPackageName());
                // The order-details reply always uses what code 27, while the null-bundle branch
                // echoes the request's own code.
                Message messageToClient = Message.obtain(null, 27);
                bundle.getString("TAG");
                ArrayList<ShoppingCartItem> shopping_items = appDataHandler.getCartItems();
                float originalPrice = 0;
                float subTotalAmount = 0;
                float discountAmount = 0f;
                float totalLineItem = 0;
                double totalCustomFieldCharges = 0;
                ArrayList<OrderDetailsItemModel> orderDetailModel = new ArrayList<>();
                orderDetailModel.clear();
                OrderDetailsItemModel subtotal = new OrderDetailsItemModel();
                OrderDetailsItemModel discount = new OrderDetailsItemModel();
                OrderDetailsItemModel tax = new OrderDetailsItemModel();
                subtotal.setName(mContext.getString(AppResources.StringIds.subtotal));
                discount.setName(mContext.getString(AppResources.StringIds.discount));
                tax.setName(mContext.getString(AppResources.StringIds.tax));
                discount.setIsAdd(false);
                subtotal.setIsAdd(true);
                tax.setIsAdd(true);
                if (shopping_items != null && shopping_items.size() > 0) {
                    SDKUtility SDKUtility_obj = SDKUtility.getInstance(mContext);
                    Cart cart = SDKUtility_obj.getCart();
                    // Discounts allocated per line by the remote cart are preferred. The global
                    // Cart discount is read only when there is no cart or it has no lines. In both
                    // cases, the per-item loop below still adds its own amounts on top.
                    if (cart != null && cart.lineItems.size() > 0) {
                        List<CartLineItem> lineItems = cart.lineItems;
                        for (int count = 0; count < lineItems.size(); count++) {
                            List<CartLineItem.CartDiscountAllocation> cartDiscountAllocations = lineItems.get(count).cartDiscountAllocations;
                            if (cartDiscountAllocations != null && cartDiscountAllocations.size() > 0) {
                                for (int dcount = 0; dcount < cartDiscountAllocations.size(); dcount++) {
                                    discountAmount = discountAmount + cartDiscountAllocations.get(dcount).discountedAmount.floatValue();
                                }
                            }
                        }
                    } else {
                        if (Cart.getDiscount() != null) {
                            if (Cart.getDiscount().applicable) {
                                discountAmount = Float.parseFloat(Cart.getDiscount().amount);
                            }
                        }
                    }
                    // Now get the custom fields to which values will be added to subtotal
                    Utility util = Utility.getInstance(mContext);
                    for (int i = 0; i < shopping_items.size(); i++) {
                        // A failing item is reported and skipped; the remaining items are still summed
                        try {
                            ShoppingCartItem cartItem = shopping_items.get(i);
                            ProductModel product_ref = cartItem.getProduct();
                            String v_id = cartItem.getVariant_id();
                            Variant variantModel = util.getVariantByVariantId(v_id, cartItem.getProduct().getVariantList());
                            float price_val = variantModel.getPrice();
                            if (cartItem.getSelling_plan_id() != null
                                    && !cartItem.getSelling_plan_id().isEmpty() &&
                                    !cartItem.getSubscriptionString().isEmpty()) {
                                JSONObject subscriptionObject = new JSONObject(cartItem.getSubscriptionString());
                                // A subscription line adds the gap between the variant price and
                                // the selling-plan price, times the quantity, to the discount. For
                                // example, (12 - 10) * 2 = 4. The subtotal still uses the full
                                // variant price from the next lines.
                                discountAmount = discountAmount + ((variantModel.getPrice() -  Float.parseFloat(subscriptionObject.getString("price")))* cartItem.getQuantity());
                            }

                            float linePriceTotal = price_val * cartItem.getQuantity();
                            subTotalAmount += linePriceTotal;

                            float compare_at_price = variantModel.getOriginal_price();
                            float lineOriginalTotal;
                            // Compare-at counts only when it is positive and above the selling
                            // price. Otherwise the line's original total equals its selling total.
                            if (compare_at_price > 0 && compare_at_price > price_val)
                                lineOriginalTotal = compare_at_price * cartItem.getQuantity();
                            else
                                lineOriginalTotal = price_val * cartItem.getQuantity();
                            originalPrice += lineOriginalTotal;


                            // Configured subtotal override adds extra charges based on the line's original total
                            if (AppConfig.OverrideConfig.enabled
                                    && AppConfig.OverrideConfig.overrides != null
                                    && AppConfig.OverrideConfig.overrides.has("cart.subtotal")) {
                                try {
                                    JSONObject subtotalOverrideObj = AppConfig.OverrideConfig.overrides.getJSONObject("cart.subtotal");
                                    String type = subtotalOverrideObj.isNull("type") ? "" : subtotalOverrideObj.getString("type");
                                    String format = subtotalOverrideObj.isNull("format") ? "" : subtotalOverrideObj.getString("format");
                                    String value = subtotalOverrideObj.isNull("value") ? "0" : subtotalOverrideObj.getString("value");
                                    if (!TextUtils.isEmpty(format)) {
                                        switch (type) {
                                            case "percentage":
                                                // Example: a line original total of 40 with a
                                                // "percentage" value of "5" adds 2.0. With a
                                                // "multiply" value of "0.5" it would add 20.0.
                                                totalCustomFieldCharges += (lineOriginalTotal / 100f) * (double) Float.parseFloat(value);
                                                break;
                                            case "multiply":
                                                totalCustomFieldCharges += lineOriginalTotal * (double) Float.parseFloat(value);
                                                break;
                                            // The "text" type changes no amount. An unknown type
                                            // is treated the same way.
                                            case "text":
                                                break;
                                        }
                                    }
                                } catch (Exception ignored) {
                                }
                            }


                            LinkedHashMap<String, String> custom_map = cartItem.getCustomAttributes();
                            boolean status = false;
                            if (custom_map != null) {
                                LinkedHashMap<String, String> new_map = new LinkedHashMap<String, String>();
                                String exclude_key = "";

                                // Only the single attribute whose key matches the product's
                                // exclude property, ignoring case, is dropped. The filtered copy
                                // replaces custom_map only when an exclude property is set, so the
                                // cart item's own map is never modified.
                                if (product_ref.getExcludeProperties() != null &&
                                        !TextUtils.isEmpty(cartItem.getProduct().getExcludeProperties())) {
                                    exclude_key = cartItem.getProduct().getExcludeProperties();
                                    for (Map.Entry<String, String> entry : custom_map.entrySet()) {
                                        String key = entry.getKey();
                                        String value = entry.getValue();
                                        if (!exclude_key.equalsIgnoreCase(key))
                                            new_map.put(key, value);
                                    }
                                    status = true;
                                }
                                if (status)
                                    custom_map = new_map;

                                float lineItemDiscountAmount = 0;
                                try {
                                    // Linked products accumulate across all cart items into
                                    // totalLineItem, not into the subtotal. An entry needs a
                                    // non-empty product_id and a non-null price to count. A bad
                                    // JSON entry or a non-numeric qty stops the remaining
                                    // attribute parsing for this item.
                                    if (custom_map.containsKey("pa_linked_products")) {
                                        String result = custom_map.get("pa_linked_products");
                                        JSONArray linkedProductsArray = new JSONArray(result);
                                        for (int linkCount = 0; linkCount < linkedProductsArray.length(); linkCount++) {
                                            JSONObject linkedProduct = linkedProductsArray.getJSONObject(linkCount);
                                            if (!TextUtils.isEmpty(linkedProduct.getString("product_id")) &&
                                                    !linkedProduct.isNull("price")) {
                                                String priceString = linkedProduct.getString("price");
                                                String qtyString = linkedProduct.getString("qty");
                                                if (!TextUtils.isEmpty(priceString)) {
                                                    totalLineItem += (Float.parseFloat(priceString) * Float.parseFloat(qtyString));
                                                }
                                            }
                                        }
                                    }


                                    if (custom_map.containsKey("line_item_discounted_amount")) {
                                        String discounted_price_per_unit = custom_map.get("line_item_discounted_amount");
                                        if (!TextUtils.isEmpty(discounted_price_per_unit)) {
                                            // The stored value is per unit, so it is multiplied by
                                            // the quantity. For example, "1.5" with a quantity of
                                            // 4 gives 6.
                                            lineItemDiscountAmount = Float.parseFloat(discounted_price_per_unit) * cartItem.getQuantity();

                                        }
                                    }
                                } catch (Exception ignored) {
                                }


                                // A per-unit discounted amount from the attributes takes
                                // precedence over the compare-at markdown, so the two are never
                                // added together for the same line.
                                if (lineItemDiscountAmount > 0) {
                                    discountAmount += lineItemDiscountAmount;
                                } else if (compare_at_price > 0 && compare_at_price > price_val) {
                                    // This is the compare-at markdown for the whole line. With a
                                    // compare-at of 10, a price of 8 and a quantity of 3, the
                                    // discount grows by 30 - 24 = 6.
                                    discountAmount += compare_at_price * cartItem.getQuantity() - price_val * cartItem.getQuantity();
                                } else {
                                    discountAmount += (price_val * cartItem.getQuantity() - price_val * cartItem.getQuantity());
                                }
                            } else {
                                if (compare_at_price > 0 && compare_at_price > price_val) {
                                    discountAmount += compare_at_price * cartItem.getQuantity() - price_val * cartItem.getQuantity();
                                } else {
                                    discountAmount += (price_val * cartItem.getQuantity() - price_val * cartItem.getQuantity());
                                }
                            }
                        } catch (Exception e) {
                            bundle.putBoolean("REQUEST_STATUS", false);
                            e.printStackTrace();
                            new ErrorReportTask(mContext, e, AppConfig.appDetails.getApp_id(), "",
                                    getClass().getSimpleName()).execute();
                        }
                    }

                    // The subtotal row shows the larger of the two totals, so a cart with
                    // compare-at prices shows pre-sale value and the markdown appears as a
                    // separate discount row. For example, a price of 8 with a compare-at of 10 and
                    // a quantity of 3 gives a subTotalAmount of 24 and an originalPrice of 30, so
                    // 30 is shown.
                    if (originalPrice > subTotalAmount) {
                        subtotal.setAmount(originalPrice);
                    } else {
                        subtotal.setAmount(subTotalAmount);
                    }

                    subtotal.setExtra_amount((float) totalCustomFieldCharges);
                    discount.setAmount(discountAmount);
                    orderDetailModel.add(subtotal);
                    // The linked-products row sits between subtotal and discount and is added only
                    // when its total is positive.
                    if (totalLineItem > 0) {
                        OrderDetailsItemModel customFieldModel = new OrderDetailsItemModel();
                        customFieldModel.setName(mContext.getString(AppResources.StringIds.linked_products));
                        customFieldModel.setIsAdd(true);
                        customFieldModel.setAmount(totalLineItem);
                        orderDetailModel.add(customFieldModel);
                    }

                    orderDetailModel.add(discount);

                    // Tax is read from the cached cart and shown only when positive, unless the
                    // hide-tax preference is set. An empty cart never gets a tax row.
                    if (!encryptedPrefs.getBoolean2("hide_tax_manually_on_cart", false)) {
                        float taxAmount = 0f;
                        SDKUtility sdkUtilityObj = SDKUtility.getInstance(mContext);
                        Cart checkoutModel = sdkUtilityObj.getCart();
                        if (checkoutModel != null) {
                            BigDecimal taxBd = checkoutModel.totalTaxAmount;
                            if (taxBd != null && taxBd.floatValue() > 0)
                                taxAmount = taxBd.floatValue();
                        }
                        if (taxAmount > 0) {
                            tax.setAmount(taxAmount);
                            orderDetailModel.add(tax);
                        }
                    }


                } else {
                    // An empty or missing cart list still yields zero-valued subtotal and discount
                    // rows, so the client always receives at least those two entries.
                    subtotal.setAmount(0f);
                    discount.setAmount(0f);
                    orderDetailModel.add(subtotal);
                    orderDetailModel.add(discount);
                }

                // The client bundle is reused as the reply. Any keys the client sent besides TAG,
                // the list and REQUEST_STATUS travel back unchanged.
                bundle.putParcelableArrayList(mContext.getString(R.string.list), orderDetailModel);
                bundle.putString("TAG", mContext.getString(R.string.list));
                bundle.putBoolean("REQUEST_STATUS", true);
                messageToClient.setData(bundle);
                msgFromClient.replyTo.send(messageToClient);
                return;
            } else {
                // With no request data, only a false REQUEST_STATUS is returned, with no order
                // details.
                Message messageToClient = Message.obtain(null, msgFromClient.what);
                Bundle dataBundle = new Bundle();
                dataBundle.putBoolean("REQUEST_STATUS", false);
                messageToClient.setData(dataBundle);
                msgFromClient.replyTo.send(messageToClient);
                return;
            }

        } catch (Exception e) {
            // Failures while computing or replying, including a send to a missing replyTo, send no
            // message back. They are only reported.
            try {
                new ErrorReportTask(mContext, e, AppConfig.appDetails.getApp_id(), "",
                        getClass().getSimpleName()).execute();
            } catch (Exception e1) {
                new ErrorReportTask(mContext, e1, AppConfig.appDetails.getApp_id(), "",
                        getClass().getSimpleName()).execute();
            }

        }
    }

    private void handleContactUsRequest(Message msgFromClient) {
        try {
            EncryptedPrefs encryptedPrefs = new EncryptedPrefs(mContext, mContext.getPackageName());
            String shopFromCache = encryptedPrefs.getString2("SHOP_RESPONSE", "");
            // Without a cached shop response, the whole request is handed to the shop request
            // path, which then answers the client.
            if (TextUtils.isEmpty(shopFromCache)) {
                _handleShopRequest(msgFromClient);
                return;
            }
            Message messageToClient = Message.obtain(null, msgFromClient.what);
            Bundle bundle = new Bundle();
            try {
                JSONObject json = new JSONObject(shopFromCache);
                JSONObject shopObj = json.getJSONObject("shop");
                String phone = (shopObj.isNull("phone")) ? "" : shopObj.getString("phone");
                String phone_mail = (shopObj.isNull("email")) ? "" : shopObj.getString("email");
                String customer_mail = (shopObj.isNull("customer_email")) ? "" : shopObj.getString("customer_email");

                // address1, city, zip, province, country_name
                String addressString = (shopObj.isNull("address1")) ? "" : shopObj.getString("address1");
                if (!shopObj.isNull("city"))
                    addressString += "<br>" + shopObj.getString("city");
                if (!shopObj.isNull("zip"))
                    addressString += " " + shopObj.getString("zip");
                if (!shopObj.isNull("province"))
                    addressString += "<br>" + shopObj.getString("province");
                if (!shopObj.isNull("country_name"))
                    addressString += "<br>" + shopObj.getString("country_name");

                // The result keys are localized labels from resources, and a field that is empty
                // is left out entirely. The client therefore gets only the contact entries that
                // exist.
                JSONObject contactUsJsonObj = new JSONObject();
                if (!TextUtils.isEmpty(addressString))
                    contactUsJsonObj.put(mContext.getResources().getString(AppResources.StringIds.contact_address), addressString);
                if (!TextUtils.isEmpty(phone))
                    contactUsJsonObj.put(mContext.getResources().getString(AppResources.StringIds.contact_phone), phone);
                if (!TextUtils.isEmpty(phone_mail))
                    contactUsJsonObj.put(mContext.getResources().getString(AppResources.StringIds.contact_email), phone_mail);
                if (!TextUtils.isEmpty(customer_mail))
                    contactUsJsonObj.put(mContext.getResources().getString(AppResources.StringIds.contact_customer_email), customer_mail);

                bundle.putBoolean("REQUEST_STATUS", true);
                bundle.putString("TAG", contactUsJsonObj.toString());
            } catch (Exception e) {
                bundle.putBoolean("REQUEST_STATUS", false);
                new ErrorReportTask(mContext, e, AppConfig.appDetails.getApp_id(), "",
                        getClass().getSimpleName()).execute();
            }
            messageToClient.setData(bundle);
            msgFromClient.replyTo.send(messageToClient);
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.appDetails.getApp_id(), "",
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * Dispatches one wishlist or cart request by the "TAG" string in the message bundle. Replies
     * go to msg.replyTo as what=10 messages. Any exception, including a missing replyTo or a null
     * TAG, is caught at the end and sent to ErrorReportTask, so the caller then gets no reply.
     */
    private void _handleWishListRequest(Message msg) {
        Gson gson = new Gson();
        try {
            Bundle b = msg.getData();
            if (b != null) {

                String id;
                String tag = b.getString("TAG");
                boolean isDeleteAferAddToCart = (b.containsKey("delete_after_addtocart")) ?
                        b.getBoolean("delete_after_addtocart") : false;
                if (b.containsKey("VARIANT")) {
                    id = b.getString("VARIANT");
                } else {
                    id = "";
                }
                boolean isDeleteAferMessage = (b.containsKey("delete_after_message")) ?
                        b.getBoolean("delete_after_message") : false;


                // Add-or-remove toggle: when the product and variant are already in the wishlist,
                // the item is removed rather than added. With no "VARIANT" key, id is "" and the
                // item is keyed by product only.
                if (tag.equalsIgnoreCase(mContext.getString(R.string.tag_wishlist_add))) {

                    ProductModel product = b.getParcelable(mContext.getResources().getString(R.string.key_product));
                    try {
                        // If earlier remote requests for the same product id are still running,
                        // they are cancelled before a new one starts, so a quick double tap does
                        // not leave two updates racing. Failures here are swallowed so the toggle
                        // still goes ahead.
                        if (compositeDisposables.size() > 0) {
                            Set<String> productIds = compositeDisposables.keySet();
                            for (String productId : productIds
                                    ) {
                                if (productId.equalsIgnoreCase(product.getProduct_id())) {
                                    CompositeDisposable disposableContainer = compositeDisposables.get(productId);
                                    if (disposableContainer != null && disposableContainer.size() > 0) {
                                        // stop earlier requests still running for this product
                                        disposableContainer.clear();
                                    }
                                }
                            }
                        }
                    } catch (Exception e) {

                    }


                    // A present but null or empty "VARIANT" is normalised to "", so every later
                    // lookup and URL gets a non-null id.
                    if (TextUtils.isEmpty(id)) {
                        id = "";
                    }
                    final String finalID = id;

                    CompositeDisposable temp = new CompositeDisposable();

                    AppDataHandler appDataHandler = new AppDataHandler();

                    // Returns -1 when the item is absent; any other value means it is present. The
                    // same value is echoed back as "ID" in every reply.
                    int isPresentInWishList = appDataHandler.getWishListItemId(product, finalID);
                    final ShopifyDatabaseHelper sqlDataHelper = ShopifyDatabaseHelper.getInstance(mContext);
                    // A one-element array, so the anonymous observer could write to it. In the
                    // remote path it is never set to true, so the block below runs only for the
                    // local path.
                    final boolean[] isSend = {false};
                    if (isPresentInWishList == -1) {

                        // Remote mode: the local DB and cache change only in onNext, after the
                        // server call succeeds. On error nothing changes locally and no reply is
                        // sent.
                        if (AppConfig.Features.useRemoteWishList) {
                            Observer<String> isCompleteObserver = new Observer<String>() {
                                @Override
                                public void onSubscribe(Disposable d) {
                                    try {
                                        // The subscription is stored under the product id, so the
                                        // cancel loop above can find it on the next toggle.
                                        temp.add(d);
                                        compositeDisposables.put(product.getProduct_id(), temp);
                                    } catch (Exception e) {

                                    }
                                }

                                @Override
                                public void onNext(String s) {
                                    WishListItem item = new WishListItem();
                                    item.setProduct(product);
                                    item.setVariant_id(finalID);
                                    item.setIsAvailable_onStore(true);
                                    // Stored with the real variant id. The local-only path below
                                    // adds a cache item with variant "" instead.
                                    sqlDataHelper.upsertWishListItem(product.getProduct_id(), product.getJsonObject(), item);
                                    appDataHandler.addWishListItem(item);

                                    PlobalFunctions plobalFunctions = PlobalFunctions.getInstance(mContext.getApplicationContext());
                                    Variant variant;
                                    if (!TextUtils.isEmpty(finalID)) {
                                        variant = Utility.getInstance(mContext).getVariantByVariantId(finalID, product.getVariantList());
                                    } else {
                                        // With no variant id, the first variant stands in for
                                        // analytics and price. This throws if the variant list is
                                        // empty.
                                        variant = product.getVariantList().get(0);
                                    }
                                    float price = variant.getPrice();
                                    // A price of 0 or below falls back to the original price.
                                    // Example: price 0.0 with original 19.99 formats "19.99". The
                                    // result is not used.
                                    plobalFunctions.formatDisplayPrice("" + ((price <= 0.0) ? variant.getOriginal_price() : price));
                                    String plobal_product_id = product.getProduct_id();
                                    try {
                                        sendCleverTapWishlistAddAnalytics(b, product, variant, mContext.getString(R.string.event_wishlist_add), msg);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    // The reply is sent from the observer because, in remote mode,
                                    // the shared reply block after this chain is skipped.
                                    Message msgs = Message.obtain(null, 10);
                                    Bundle resp_bundle = new Bundle();
                                    resp_bundle.putBoolean("REQUEST_STATUS", true);
                                    resp_bundle.putInt("ID", isPresentInWishList);
                                    if (b.containsKey("adapter_position")) {
                                        resp_bundle.putInt("adapter_position", b.getInt("adapter_position"));
                                    }
                                    if (b.containsKey("product_position")) {
                                        resp_bundle.putInt("product_position", b.getInt("product_position"));
                                    }
                                    boolean isOutofStockProductVisible = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(R.string.key_show_out_of_stock));
                                    resp_bundle.putBoolean(mContext.getString(R.string.key_out_of_stock_visible), isOutofStockProductVisible);
                                    msgs.setData(resp_bundle);
                                    try {
                                        msg.replyTo.send(msgs);
                                    } catch (RemoteException e) {
                                        e.printStackTrace();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    isSend[0] = false;
                                }

                                @Override
                                public void onComplete() {

                                }
                            };
                            if (AppConfig.Features.useWishlistContext) {
                                String wishlistContextURL = "https://" + Utility.getInstance(mContext).getShop_url() + "/products/" + product.getProductHandle() + "?variant=" + finalID;
                                // Both chains call observeOn and subscribeOn, then subscribe the
                                // observer. onNext therefore runs under whichever scheduler
                                // observeOn selects.
                                WishlistManager.INSTANCE.updateWishlistContext(mContext, product.getProduct_id(), finalID, wishlistContextURL, WishlistManager.wishlistId, WishListOperations.WISH_LIST_ITEM_ADD)
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribeOn(Schedulers.newThread())
                                        .subscribe(isCompleteObserver);
                            } else {
                                WishListService.INSTANCE.updateWishList(mContext, product.getProduct_id(), finalID, mContext.getString(R.string.tag_wishlist_add))
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribeOn(Schedulers.newThread())
                                        .subscribe(isCompleteObserver);
                            }
                        } else {
                            // Local-only mode writes the DB synchronously and marks it done, so
                            // the cache update and analytics below run at once.
                            sqlDataHelper.addOrUpdateWishList(product.getProduct_id(), product.getJsonObject(), finalID);
                            isSend[0] = true;
                        }


                        if (isSend[0]) {
                            WishListItem item = new WishListItem();
                            item.setProduct(product);
                            item.setVariant_id("");
                            item.setIsAvailable_onStore(true);
                            appDataHandler.addWishListItem(item);
                            PlobalFunctions plobalFunctions = PlobalFunctions.getInstance(mContext.getApplicationContext());

                            Variant variant;
                            if (!TextUtils.isEmpty(id)) {
                                variant = Utility.getInstance(mContext).getVariantByVariantId(finalID, product.getVariantList());
                            } else {
                                variant = product.getVariantList().get(0);
                            }
                            float price = variant.getPrice();
                            plobalFunctions.formatDisplayPrice("" + ((price <= 0.0) ? variant.getOriginal_price() : price));
                            String plobal_product_id = product.getProduct_id();
                            try {
                                sendCleverTapWishlistAddAnalytics(b, product, variant, mContext.getString(R.string.event_wishlist_add), msg);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    } else {
                        // A removal caused by add-to-cart ("delete_after_addtocart") only goes
                        // ahead if the stored preference allows it, which it does by default.
                        // Otherwise the item stays in the wishlist.
                        if (!isDeleteAferAddToCart) {

                            if (AppConfig.Features.useRemoteWishList) {
                                Observer<String> completeObserver = new Observer<String>() {
                                    @Override
                                    public void onSubscribe(Disposable d) {

                                    }

                                    @Override
                                    public void onNext(String s) {
                                        sqlDataHelper.removeWishListItem(product.getProduct_id(), finalID);
                                        appDataHandler.removeWishListItem(product.getProduct_id(), finalID);
                                        // Remove analytics are sent unless the caller passes false
                                        // for this key. When the key is absent, the default is
                                        // true.
                                        boolean delete_after_analytics_flag = (b.containsKey(mContext.getString(R.string.key_delete_after_analytics))) ? b.getBoolean(mContext.getString(R.string.key_delete_after_analytics)) : true;
                                        if (delete_after_analytics_flag) {
                                            Variant variant;
                                            if (!TextUtils.isEmpty(finalID)) {
                                                variant = Utility.getInstance(mContext).getVariantByVariantId(finalID, product.getVariantList());
                                            } else {
                                                variant = product.getVariantList().get(0);
                                            }

                                            sendCleverTapWishlistAddAnalytics(b, product, variant, mContext.getString(R.string.event_wishlist_remove), msg);
                                        }
                                        Message msgs = Message.obtain(null, 10);
                                        Bundle resp_bundle = new Bundle();
                                        resp_bundle.putBoolean("REQUEST_STATUS", true);
                                        resp_bundle.putInt("ID", isPresentInWishList);
                                        if (b.containsKey("adapter_position")) {
                                            resp_bundle.putInt("adapter_position", b.getInt("adapter_position"));
                                        }
                                        // Lets the caller tell a plain removal from one that asked
                                        // to be flagged as deleted.
                                        if (isDeleteAferMessage) {
                                            resp_bundle.putString("deleted", "deleted");
                                        }
                                        if (b.containsKey("product_position")) {
                                            resp_bundle.putInt("product_position", b.getInt("product_position"));
                                        }
                                        boolean isOutofStockProductVisible = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(R.string.key_show_out_of_stock));
                                        resp_bundle.putBoolean(mContext.getString(R.string.key_out_of_stock_visible), isOutofStockProductVisible);
                                        msgs.setData(resp_bundle);
                                        try {
                                            msg.replyTo.send(msgs);
                                        } catch (RemoteException e) {
                                            e.printStackTrace();
                                        }
                                    }

                                    @Override
                                    public void onError(Throwable e) {

                                    }

                                    @Override
                                    public void onComplete() {

                                    }
                                };


                                if (AppConfig.Features.useWishlistContext) {
                                    String wishlistContextURL = "https://" + Utility.getInstance(mContext).getShop_url() + "/products/" + product.getProductHandle() + "?variant=" + finalID;
                                    WishlistManager.INSTANCE.updateWishlistContext(mContext, product.getProduct_id(), finalID, wishlistContextURL, WishlistManager.wishlistId, WishListOperations.WISH_LIST_ITEM_DELETE).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).subscribe(completeObserver);
                                } else {
                                    WishListService.INSTANCE.updateWishList(mContext, product.getProduct_id(), finalID, mContext.getString(R.string.tag_wishlist_remove)).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).subscribe(completeObserver);
                                }
                            } else {
                                //delete from local data db
                                sqlDataHelper.removeWishListItem(product.getProduct_id(), finalID);
                                appDataHandler.removeWishListItem(product.getProduct_id(), finalID);
                                boolean delete_after_analytics_flag = (b.containsKey(mContext.getString(R.string.key_delete_after_analytics))) ? b.getBoolean(mContext.getString(R.string.key_delete_after_analytics)) : true;
                                if (delete_after_analytics_flag) {
                                    Variant variant;
                                    if (!TextUtils.isEmpty(finalID)) {
                                        variant = Utility.getInstance(mContext).getVariantByVariantId(finalID, product.getVariantList());
                                    } else {
                                        variant = product.getVariantList().get(0);
                                    }

                                    sendCleverTapWishlistAddAnalytics(b, product, variant, mContext.getString(R.string.event_wishlist_remove), msg);
                                }
                            }
                        } else {
                            // Read from encrypted prefs named after the package, defaulting to
                            // true. When it is false, nothing is removed, and in remote mode no
                            // reply is sent.
                            boolean canDeleteAFterAddToCart = new EncryptedPrefs(mContext, mContext.getPackageName()).getBoolean("delete_after_addtocart", true);

                            if (canDeleteAFterAddToCart) {
                                if (AppConfig.Features.useRemoteWishList) {
                                    Observer<String> completeObserver = new Observer<String>() {
                                        @Override
                                        public void onSubscribe(Disposable d) {

                                        }

                                        @Override
                                        public void onNext(String s) {
                                            sqlDataHelper.removeWishListItem(product.getProduct_id(), finalID);
                                            appDataHandler.removeWishListItem(product.getProduct_id(), finalID);
                                            boolean delete_after_analytics_flag = (b.containsKey(mContext.getString(R.string.key_delete_after_analytics))) ? b.getBoolean(mContext.getString(R.string.key_delete_after_analytics)) : true;
                                            if (delete_after_analytics_flag) {
                                                Variant variant;
                                                if (!TextUtils.isEmpty(finalID)) {
                                                    variant = Utility.getInstance(mContext).getVariantByVariantId(finalID, product.getVariantList());
                                                } else {
                                                    variant = product.getVariantList().get(0);
                                                }

                                                sendCleverTapWishlistAddAnalytics(b, product, variant, mContext.getString(R.string.event_wishlist_remove), msg);
                                            }
                                            Message msgs = Message.obtain(null, 10);
                                            Bundle resp_bundle = new Bundle();
                                            resp_bundle.putBoolean("REQUEST_STATUS", true);
                                            resp_bundle.putInt("ID", isPresentInWishList);
                                            if (b.containsKey("adapter_position")) {
                                                resp_bundle.putInt("adapter_position", b.getInt("adapter_position"));
                                            }
                                            if (isDeleteAferMessage) {
                                                resp_bundle.putString("deleted", "deleted");
                                            }
                                            if (b.containsKey("product_position")) {
                                                resp_bundle.putInt("product_position", b.getInt("product_position"));
                                            }
                                            boolean isOutofStockProductVisible = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(R.string.key_show_out_of_stock));
                                            resp_bundle.putBoolean(mContext.getString(R.string.key_out_of_stock_visible), isOutofStockProductVisible);
                                            msgs.setData(resp_bundle);
                                            try {
                                                msg.replyTo.send(msgs);
                                            } catch (RemoteException e) {
                                                e.printStackTrace();
                                            }
                                        }

                                        @Override
                                        public void onError(Throwable e) {

                                        }

                                        @Override
                                        public void onComplete() {

                                        }
                                    };


                                    if (AppConfig.Features.useWishlistContext) {
                                        String wishlistContextURL = "https://" + Utility.getInstance(mContext).getShop_url() + "/products/" + product.getProductHandle() + "?variant=" + finalID;
                                        WishlistManager.INSTANCE.updateWishlistContext(mContext, product.getProduct_id(), finalID, wishlistContextURL, WishlistManager.wishlistId, WishListOperations.WISH_LIST_ITEM_DELETE).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).subscribe(completeObserver);
                                    } else {
                                        WishListService.INSTANCE.updateWishList(mContext, product.getProduct_id(), finalID, mContext.getString(R.string.tag_wishlist_remove)).observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).subscribe(completeObserver);
                                    }
                                } else {
                                    //delete from local data db
                                    sqlDataHelper.removeWishListItem(product.getProduct_id(), finalID);
                                    appDataHandler.removeWishListItem(product.getProduct_id(), finalID);
                                    boolean delete_after_analytics_flag = (b.containsKey(mContext.getString(R.string.key_delete_after_analytics))) ? b.getBoolean(mContext.getString(R.string.key_delete_after_analytics)) : true;
                                    if (delete_after_analytics_flag) {
                                        Variant variant;
                                        if (!TextUtils.isEmpty(finalID)) {
                                            variant = Utility.getInstance(mContext).getVariantByVariantId(finalID, product.getVariantList());
                                        } else {
                                            variant = product.getVariantList().get(0);
                                        }

                                        sendCleverTapWishlistAddAnalytics(b, product, variant, mContext.getString(R.string.event_wishlist_remove), msg);
                                    }
                                }
                            }
                        }
                    }
                    // Local mode replies once here for add and remove alike. Remote mode replies
                    // from the observers instead. Unlike those replies, a RemoteException here
                    // reaches the outer catch.
                    if (!AppConfig.Features.useRemoteWishList) {
                        Message msgs = Message.obtain(null, 10);
                        Bundle resp_bundle = new Bundle();
                        resp_bundle.putBoolean("REQUEST_STATUS", true);
                        resp_bundle.putInt("ID", isPresentInWishList);
                        if (b.containsKey("adapter_position")) {
                            resp_bundle.putInt("adapter_position", b.getInt("adapter_position"));
                        }
                        if (b.containsKey("product_position")) {
                            resp_bundle.putInt("product_position", b.getInt("product_position"));
                        }
                        boolean isOutofStockProductVisible = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(R.string.key_show_out_of_stock));
                        resp_bundle.putBoolean(mContext.getString(R.string.key_out_of_stock_visible), isOutofStockProductVisible);

                        msgs.setData(resp_bundle);
                        msg.replyTo.send(msgs);
                    }

                } else if (tag.equalsIgnoreCase(mContext.getString(R.string.tag_wishlist_ignored))) {
                    //do nothing
                } else if (tag.equalsIgnoreCase(mContext.getString(R.string.tag_clear_cart))) {
                    // Clears both the persisted cart and the in-memory cache, so the two stay in
                    // step. No reply is sent.
                    ShopifyDatabaseHelper sqlDataHelper = ShopifyDatabaseHelper.getInstance(mContext);
                    sqlDataHelper.clearCart();
                    appDataHandler.clearCart();
                } else if (tag.equalsIgnoreCase(mContext.getString(R.string.tag_wishlist_list))) {
                    // Remote list: the cached local list is sent at once, if it is not empty, so
                    // the UI can show it. Then a remote fetch is started, which replies
                    // separately, so the caller may receive two messages.
                    if (AppConfig.Features.useRemoteWishList) {
                        final ShopifyDatabaseHelper sqlDataHelper = ShopifyDatabaseHelper.getInstance(mContext);

                        appDataHandler.setWishList(sqlDataHelper.getWishList());
                        ArrayList<WishListItem> localWishListItems = appDataHandler.getWishList();
                        // An empty local list sends no early reply and relies on the remote fetch
                        // to answer.
                        if (localWishListItems.size() > 0) {
                            Message msgs2 = Message.obtain(null, 10);
                            Bundle resp_bundle2 = new Bundle();
                            resp_bundle2.putBoolean("REQUEST_STATUS", true);
                            boolean isOutofStockProductVisible = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(R.string.key_show_out_of_stock));
                            resp_bundle2.putBoolean(mContext.getString(R.string.key_out_of_stock_visible), isOutofStockProductVisible);
                            resp_bundle2.putBoolean("wishlistUpdated", true);
                            resp_bundle2.putString("TAG", "list");
                            resp_bundle2.putParcelableArrayList("products", localWishListItems);
                            msgs2.setData(resp_bundle2);
                            msg.replyTo.send(msgs2);
                        }
                        _wishListProductGetRequestApi(msg.what, msg.replyTo, mContext);
                    } else {
                        final ShopifyDatabaseHelper sqlDataHelper = ShopifyDatabaseHelper.getInstance(mContext);
                        appDataHandler.setWishList(sqlDataHelper.getWishList());
                        ArrayList<WishListItem> localWishListItems = appDataHandler.getWishList();
                        // Local list: the product task loads details for the stored items and does
                        // the reply. An empty list gets an immediate status-only reply with no
                        // "products" key.
                        if (localWishListItems.size() > 0) {
                            WishListProductTask pageFetcher = new WishListProductTask(msg.what, msg.replyTo, mContext, localWishListItems, "");
                            pageFetcher.load();
                        } else {
                            boolean isOutofStockProductVisible = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(R.string.key_show_out_of_stock));
                            Message msgs2 = Message.obtain(null, 10);
                            Bundle resp_bundle2 = new Bundle();
                            resp_bundle2.putBoolean("REQUEST_STATUS", true);
                            resp_bundle2.putBoolean(mContext.getString(R.string.key_out_of_stock_visible), isOutofStockProductVisible);
                            msgs2.setData(resp_bundle2);
                            msg.replyTo.send(msgs2);
                        }
                    }
                }
            }
        } catch (Exception e) {
            ErrorReportTask errorReportTask = new ErrorReportTask(mContext, e, AppConfig.appInfo.getApp_id(), "", getClass().getSimpleName());
            errorReportTask.execute();
        }
    }

    /**
     * Prepares the library: sets config flags, loads stored wishlist and cart data,
     * applies the cached shop response and replies with a successful status.
     * @param message - the request; the reply goes to its replyTo
     */
    private void initLibData(Message message) {
        // These flags are forced on every init, whatever the stored shop settings say.
        AppConfig.config.setIs_myaccount_webview(true);
        AppConfig.config.setIs_dependant_product_options(true);

        initFromDatabase();

        try {
            // The cached shop response is applied only when non-empty. On a first run with no
            // cache, the defaults stay and success is still reported.
            String shopSettings = new EncryptedPrefs(mContext, mContext.getPackageName()).getString("SHOP_RESPONSE", "");

            if (!TextUtils.isEmpty(shopSettings)) {
                PlobalFunctions.getInstance(mContext).applyShopSettings(shopSettings);
            }
            // The reply echoes the request's what, so the client can match it to its request. Any
            // failure, including a null replyTo, is only reported and no reply is sent.
            Message msg = Message.obtain(null, message.what);
            Bundle bundle = new Bundle();
            bundle.putBoolean("REQUEST_STATUS", true);
            msg.setData(bundle);
            message.replyTo.send(msg);
        } catch (Exception e) {
            // The error is reported and the client gets no reply, so a caller waiting on
            // REQUEST_STATUS will not hear back.
            new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }



    /**
     * This method is used to initialise all the wishlist items saved in database to local memory.
     * It also loads the cart items saved in the database into the local cart.
     */
    private void initFromDatabase() {

        // Loading is asynchronous, so the wishlist may not yet be in appDataHandler when
        // initLibData sends its success reply. Errors are ignored, and on error the in-memory
        // wishlist keeps whatever it held.
        WishListRepository.getInstance().getWishListItems(mContext).observeOn(AndroidSchedulers.mainThread()).subscribe(new io.reactivex.observers.DisposableObserver<ArrayList<WishListItem>>() {
            @Override
            public void onNext(ArrayList<WishListItem> products) {
                appDataHandler.setWishListItems(products);
            }

            @Override
            public void onComplete() {

            }

            @Override
            public void onError(Throwable e) {

            }
        });

        CartService cartService = new CartService(mContext);
        cartService.fetchAllItemsFromDBToLocalCart();
    }


    /**
     * Handles the complete-checkout request.
     * When reset is requested (the default), only the stored checkout id and checkout type are cleared.
     * Otherwise the cart is cleared from the database first; if that succeeds, the local cart and
     * the stored checkout are cleared too. The reply tells whether the clearing succeeded.
     * @param message - the request; the reply goes to its replyTo
     */
    private void _handleCompleteCheckoutRequest(Message message){
        try {
            Bundle bundle = message.getData();

            if (bundle != null) {
                String tag = bundle.getString("TAG");
                // The returned instance is not used. The call only makes sure the singleton exists
                // with the application context before the checkout is cleared.
                PlobalFunctions.getInstance(mContext.getApplicationContext());

                // A bundle without "TAG" gives a null tag, and the NullPointerException here is
                // caught below and reported, so no reply is sent. A non-matching tag also sends no
                // reply.
                if (tag.equalsIgnoreCase(mContext.getString(AppResources.StringIds.complete_checkout_tag))) {

                    Bundle bb = new Bundle();
                    boolean result;
                    boolean resetData;

                    // Absent key means reset: only the stored checkout id and type are cleared,
                    // and the cart tables and local cart are left as they are.
                    if (bundle.containsKey(mContext.getString(AppResources.StringIds.reset_checkout_data))) {
                        resetData = bundle.getBoolean(mContext.getString(AppResources.StringIds.reset_checkout_data));
                    } else {
                        resetData = true;
                    }

                    //flag to indicate whether current checkout is cleared or not
                    boolean isClearCartSuccessful;

                    ShopifyDatabaseHelper dbHelper = ShopifyDatabaseHelper.getInstance(mContext);


                    //reset requested: only the stored checkout is cleared
                    if (resetData) {

                        //clears and notifies checkoutid and checkout type
                        EncryptedPrefs prefs = new EncryptedPrefs(mContext, mContext.getPackageName());
                        prefs.remove("checkout_id");
                        prefs.remove("checkout_type");
                        SDKUtility.getInstance(mContext).clearCheckOut();

                        isClearCartSuccessful = true;

                    } else {

                        // local cart and checkout are cleared only if the database was cleared
                        if (dbHelper.clearCart()) {

                            isClearCartSuccessful = true;
                            CartItemUtils.clearLocalCart(LocalCart.getInstance());
                            appDataHandler.clearCartData();

                            //clears and notifies checkoutid and checkout type
                            EncryptedPrefs prefs = new EncryptedPrefs(mContext, mContext.getPackageName());
                            prefs.remove("checkout_id");
                            prefs.remove("checkout_type");
                            SDKUtility.getInstance(mContext).clearCheckOut();

                        } else {
                            isClearCartSuccessful = false;
                        }

                    }

                    // The reply always uses what 9, whatever the request's what was, unlike
                    // initLibData, which echoes message.what.
                    Message msg = Message.obtain(null, 9);

                    result = isClearCartSuccessful;
                    bb.putBoolean("REQUEST_STATUS", result);
                    msg.setData(bb);
                    message.replyTo.send(msg);

                }
            }
        } catch (Exception e) {
            // Errors here, including a send failure, are reported only and no reply is sent.
            new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }


    /**
     * Loads the wishlist items. When there are any, they are handed to WishListProductTask,
     * which replies to the client; otherwise, or on error, a failed status is sent together
     * with the out-of-stock display setting.
     */
    private void _wishListProductGetRequestApi(final int id, final Messenger replyTo, final Context context) throws JSONException {
        Observer<ArrayList<WishListItem>> observer1 = new Observer<ArrayList<WishListItem>>() {
            @Override
            public void onSubscribe(Disposable d) {

            }

            @Override
            public void onNext(ArrayList<WishListItem> wishListItems) {
                try {
                    // Only a non-empty list starts WishListProductTask, which gets replyTo and
                    // sends the reply itself. An empty list gets an immediate failed status.
                    if (wishListItems.size() > 0) {
                        WishListProductTask wplt = new WishListProductTask(id, replyTo, context, wishListItems, "");
                        wplt.start();
                    } else {
                        boolean outOfStockProducts = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(AppResources.StringIds.out_of_stock_setting));
                        Message msg = Message.obtain(null, 10);
                        Bundle bundle = new Bundle();
                        bundle.putBoolean("REQUEST_STATUS", false);
                        bundle.putBoolean(mContext.getString(AppResources.StringIds.out_of_stock_flag), outOfStockProducts);
                        msg.setData(bundle);
                        replyTo.send(msg);

                    }
                } catch (Exception e) {
                    // Same failed reply as the empty-list branch, so the client always gets the
                    // out-of-stock flag with a false status. A send failure here is only printed,
                    // because nothing else can be done from inside onNext.
                    boolean outOfStockProducts = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(AppResources.StringIds.out_of_stock_setting));
                    Message msg = Message.obtain(null, 10);
                    Bundle bundle = new Bundle();
                    bundle.putBoolean("REQUEST_STATUS", false);
                    bundle.putBoolean(mContext.getString(AppResources.StringIds.out_of_stock_flag), outOfStockProducts);
                    msg.setData(bundle);

                    try {
                        replyTo.send(msg);
                    } catch (RemoteException e1) {
                        e1.printStackTrace();
                    }
                }

            }

            @Override
            public void onError(Throwable e) {
                // Same failed reply when the wishlist source itself reports an error, so the
                // client is answered on every path except onComplete with no onNext.
                boolean outOfStockProducts = Utility.getInstance(mContext).showOutOfStockProducts(mContext.getString(AppResources.StringIds.out_of_stock_setting));
                Message msg = Message.obtain(null, 10);
                Bundle bundle = new Bundle();
                bundle.putBoolean("REQUEST_STATUS", false);
                bundle.putBoolean(mContext.getString(AppResources.StringIds.out_of_stock_flag), outOfStockProducts);
                msg.setData(bundle);
                try {
                    replyTo.send(msg);
                } catch (RemoteException e1) {
                    e1.printStackTrace();
                }

            }

            @Override
            public void onComplete() {

            }
        };
        // Both sources feed the same observer, so the reply format does not depend on which one is
        // chosen by the flag.
        if (AppConfig.Flags.useWishlistManager){
            WishlistManager.INSTANCE.fetchWishlistItems(context)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(observer1);
        } else {
            WishListService.INSTANCE.getWishList(context)
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribeOn(Schedulers.newThread())
                    .subscribe(observer1);
        }
    }

    /**
     * Handles one cart request. A message with no data is dropped without a reply. Any exception
     * that escapes a branch, including a RemoteException from an unguarded send, is passed to
     * ErrorReportTask, and no reply is sent for it.
     */
    private void _handleCartRequest(Message msg) {
        Messenger from = msg.replyTo;
        int tag = msg.what;
        ShoppingCartItem cartitem;
        Bundle msgData;

        try {
            msgData = msg.getData();
            if (msgData == null) {
                return;
            }

            // The tag comparisons below are case-insensitive, so "TAG" must be present: a missing
            // value throws, and the whole request ends in the outer catch.
            String TAG = msgData.getString("TAG");
            // Called only to make sure the shared instance is created with the application
            // context; the return value is not used.
            PlobalFunctions.getInstance(mContext.getApplicationContext());
            Utility utility = Utility.getInstance(mContext);

            Logger.debug("TAG_handleCartRequest", TAG);

            if (TAG.equalsIgnoreCase(mContext.getString(R.string.tag_addToCart))) {


                cartOperation = mContext.getString(R.string.tag_addToCart);


                cartitem = msgData.getParcelable(mContext.getResources().getString(R.string.key_cart_item_object));
                // Picks between two paths. Script-originated adds go to the remote cart first.
                // Other adds only build the reply bundle here.
                Boolean is_from_script = msgData.getBoolean("IS_FROM_SCRIPT", false);
                // A value of -1 combined with available-for-sale set to true marks the item as not
                // limited by a known stock count.
                cartitem.setAvailQuantity(-1);
                cartitem.setAvailableForSale(true);

                // Downstream code compares and stores the selling plan id, so null is normalised
                // to the empty string before use.
                if (cartitem.getSelling_plan_id() == null) {
                    cartitem.setSelling_plan_id("");
                }

                // One reply message is shared by both the success and the failure callback. Only
                // the success path fills it with the analytics bundle, so a failure reply carries
                // no data.
                final Message messsage = Message.obtain(null, 9);

                if(is_from_script) {
                    PreferenceStore ps = PreferenceStore.getInstance();
                    String cardID = ps.getString(mContext, mContext.getPackageName(), mContext.getResources().getString(R.string.cartID), "");
                    SDKUtility fact = SDKUtility.getInstance(mContext);
                    // The remote add only runs when a cart id is saved and the SDK already holds a
                    // cart. Otherwise no reply is sent for a script add.
                    if (!cardID.isEmpty() && fact.getCart() != null) {
                        CartManager cartManager = new CartManager(mContext);
                        final ArrayList<ShoppingCartItem> cartItems = new ArrayList<ShoppingCartItem>();
                        cartItems.add(cartitem);
                        cartManager.addToCart(cartItems, new TaskListener() {

                            public void onTaskStarted() {

                            }

                            @Override
                            public void onTaskCompleted(Object o) {
                                try {
                                    // sending success message to the UI
                                    Bundle successResult = AnalyticsBundleFactory.getInstance().buildAddToCartBundle(mContext, messsage, cartitem, msgData);
                                    messsage.setData(successResult);
                                    msg.replyTo.send(messsage);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                                // On success, the order details are refreshed after the reply has
                                // been sent.
                                handleOrderDetailRequest(msg);
                            }

                            @Override
                            public void onTaskFailed(Object o) {
                                try {
                                    msg.replyTo.send(messsage);
                                } catch (RemoteException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }else{
                    // sending success message to the UI
                    Bundle successResult = AnalyticsBundleFactory.getInstance().buildAddToCartBundle(mContext, messsage, cartitem, msgData);
                    messsage.setData(successResult);
                    msg.replyTo.send(messsage);
                    return;
                }

            }
            else if (TAG.equalsIgnoreCase(mContext.getString(R.string.tag_fetch_cart_data))) {
                ShopifyDatabaseHelper dbHelper = ShopifyDatabaseHelper.getInstance(mContext);
                //getting saved cart data from database
                appDataHandler.setCartItems(dbHelper.getCartItems());
                ArrayList<ShoppingCartItem> syncCartItem = new ArrayList<>();

                ArrayList<ShoppingCartItem> list = appDataHandler.getCartItems();
                for (int i = 0; i < list.size(); i++) {
                    // Only items whose product type is null are collected for refreshing from the
                    // store. Items with any type are left out.
                    if (list.get(i).getProduct().getProduct_type() == null)
                        syncCartItem.add(list.get(i));
                }
                // An empty sync list does not fetch anything. The caller gets a fetch-cart reply
                // with REQUEST_STATUS false instead.
                if (syncCartItem.size() > 0) {

                    // a sync source other than Shopify is fetched by product ids, anything else by variant ids
                    JSONObject syncObject = null;
                    // A malformed or type-less "sync" JSON is ignored, and the request falls back
                    // to the variant-id path.
                    if (msgData.containsKey("sync")) {
                        try {
                            String sync = msgData.getString("sync");
                            JSONObject jsonObject = new JSONObject(sync);
                            String type = jsonObject.getString("type");

                            if (!type.equalsIgnoreCase("Shopify")) {
                                syncObject = jsonObject;
                            }
                        } catch (Exception ignored) {
                        }
                    }

                    if (syncObject == null) {
                        String product_json = "";
                        // A HashSet removes duplicate ids, so two lines of the same variant are
                        // fetched once. Iteration order is not kept, so the joined string has no
                        // fixed order.
                        HashSet<String> variantList = new HashSet<>();
                        for (int i = 0; i < syncCartItem.size(); i++) {
                            ProductModel productModel = syncCartItem.get(i).getProduct();
                            variantList.add(syncCartItem.get(i).getVariant_id());
                            LinkedHashMap<String, String> MapWithoutExcludeProperties = new LinkedHashMap<>();
                            boolean isExcludePropertiesAvail = false;

                            // When an exclude-properties key is set, every attribute with that key
                            // (compared case-insensitively) is removed before linked products are
                            // looked for. The item's own attributes are not changed; only a copy
                            // is filtered.
                            if (productModel.getExcludeProperties() != null && !TextUtils.isEmpty(productModel.getExcludeProperties())) {
                                String EXCLUDE_PROPERTIES_KEY = productModel.getExcludeProperties();
                                isExcludePropertiesAvail = true;
                                LinkedHashMap<String, String> LineItemProperties = syncCartItem.get(i).getCustomAttributes();
                                Iterator lineItemItr = LineItemProperties.entrySet().iterator();
                                while (lineItemItr.hasNext()) {
                                    Map.Entry lineItemElement = (Map.Entry) lineItemItr.next();
                                    String key = (String) lineItemElement.getKey();
                                    String value = (String) lineItemElement.getValue();

                                    if (!EXCLUDE_PROPERTIES_KEY.equalsIgnoreCase(key))
                                        MapWithoutExcludeProperties.put(key, value);
                                }
                            }

                            LinkedHashMap<String, String> itemCustomAttributes;
                            if (isExcludePropertiesAvail)
                                itemCustomAttributes = MapWithoutExcludeProperties;
                            else
                                itemCustomAttributes = syncCartItem.get(i).getCustomAttributes();

                            if (itemCustomAttributes != null) {
                                // "pa_linked_products" is expected to be a JSON array of objects
                                // with a "variant_id". Those variants are fetched along with the
                                // main line. A parse failure skips only this item's linked
                                // products.
                                if (itemCustomAttributes.containsKey("pa_linked_products")) {
                                    try {
                                        String pa_linked_products = itemCustomAttributes.get("pa_linked_products");
                                        JSONArray jsonArray = new JSONArray(pa_linked_products);
                                        for (int j = 0; j < jsonArray.length(); j++) {
                                            JSONObject object = jsonArray.getJSONObject(j);
                                            String variant_id = object.getString("variant_id");
                                            if (!TextUtils.isEmpty(variant_id))
                                                variantList.add(variant_id);
                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                            }
                            // Rebuilt after every item, so after the loop it holds every collected
                            // id. Example: variants 11, 12 and linked 13 give "11,12,13" in some
                            // order.
                            product_json = TextUtils.join(",", variantList);
                        }
                        new CartManager(msg.what, msg.replyTo, mContext, product_json).fetchProductsForCart();
                    } else {
                        // Each entry pairs a product_id with a variant_id. Linked products are
                        // added as their raw JSON objects when they have a non-empty product_id.
                        JSONArray array = new JSONArray();
                        for (int i = 0; i < syncCartItem.size(); i++) {

                            JSONObject object = new JSONObject();
                            object.put("product_id", syncCartItem.get(i).getProduct().getProduct_id());
                            object.put("variant_id", syncCartItem.get(i).getVariant_id());
                            array.put(object);

                            ProductModel productModel = syncCartItem.get(i).getProduct();
                            LinkedHashMap<String, String> MapWithoutExcludeProperties = new LinkedHashMap<>();
                            boolean isExcludePropertiesAvail = false;

                            if (productModel.getExcludeProperties() != null && !TextUtils.isEmpty(productModel.getExcludeProperties())) {
                                String EXCLUDE_PROPERTIES_KEY = productModel.getExcludeProperties();
                                isExcludePropertiesAvail = true;
                                LinkedHashMap<String, String> LineItemProperties = syncCartItem.get(i).getCustomAttributes();
                                Iterator lineItemItr = LineItemProperties.entrySet().iterator();
                                while (lineItemItr.hasNext()) {
                                    Map.Entry lineItemElement = (Map.Entry) lineItemItr.next();
                                    String key = (String) lineItemElement.getKey();
                                    String value = (String) lineItemElement.getValue();

                                    if (!EXCLUDE_PROPERTIES_KEY.equalsIgnoreCase(key))
                                        MapWithoutExcludeProperties.put(key, value);
                                }
                            }

                            LinkedHashMap<String, String> itemCustomAttributes;
                            if (isExcludePropertiesAvail)
                                itemCustomAttributes = MapWithoutExcludeProperties;
                            else
                                itemCustomAttributes = syncCartItem.get(i).getCustomAttributes();

                            if (itemCustomAttributes != null) {
                                if (itemCustomAttributes.containsKey("pa_linked_products")) {
                                    try {
                                        String pa_linked_proudcts = itemCustomAttributes.get("pa_linked_products");
                                        JSONArray pa_linked_proudcts_array = new JSONArray(pa_linked_proudcts);
                                        for (int j = 0; j < pa_linked_proudcts_array.length(); j++) {
                                            JSONObject obj = pa_linked_proudcts_array.getJSONObject(j);
                                            String product_id = obj.getString("product_id");
                                            if (!TextUtils.isEmpty(product_id)) {
                                                array.put(obj);
                                            }

                                        }
                                    } catch (Exception ignored) {
                                    }
                                }
                            }


                            // Built and sent inside the loop, so one fetch is issued per sync
                            // item. Each fetch carries the array accumulated so far.
                            JSONObject jsonObject = new JSONObject();
                            jsonObject.put("json_data", array);
                            CartManager cartManager = new CartManager(msg.what, msg.replyTo, mContext, syncObject, jsonObject);
                            cartManager.fetchProductsForCart();
                        }
                    }

                } else {
                    Bundle args = new Bundle();
                    Message fetchData = Message.obtain(null, msg.what);
                    args.putString("TAG", mContext.getString(R.string.tag_fetch_cart_data));
                    args.putBoolean("REQUEST_STATUS", false);
                    fetchData.setData(args);
                    try {
                        msg.replyTo.send(fetchData);

                    } catch (RemoteException e) {
                        e.printStackTrace();

                        // This report is constructed but not executed, unlike the other
                        // ErrorReportTask uses in this method.
                        new ErrorReportTask(mContext, e, AppConfig.appInfo.getApp_id(), "", getClass().getSimpleName());
                    }
                }
            } else if (TAG.equalsIgnoreCase(mContext.getString(R.string.tag_edit_cart_item))) {


                cartOperation = mContext.getString(R.string.tag_edit_cart_item);

                Bundle successResult = new Bundle();

                // Same null-to-empty normalisation of the selling plan id as the add path.
                cartitem = msgData.getParcelable(mContext.getResources().getString(R.string.key_cart_item_object));

                if (cartitem.getSelling_plan_id() == null) {
                    cartitem.setSelling_plan_id("");
                }

                ShopifyDatabaseHelper dbHelper = ShopifyDatabaseHelper.getInstance(mContext);

                boolean update_result;

                final int qty = cartitem.getQuantity();
                ProductModel productModel = cartitem.getProduct();
                // The discount allocation is read before the quantity update, so the stored line
                // is updated together with its current allocation.
                int allocationAmount = dbHelper.getDiscountAllocation(cartitem);

                // "ID" has no default check here; a missing key reads as 0.
                int id = msgData.getInt("ID");

                String err = dbHelper.updateCartQuantity(cartitem, id, cartitem.getSelling_plan_id(), allocationAmount);

                // The helper reports failure only through the DATABASE_ERROR string. Any other
                // returned string counts as success and is passed back to the caller under the
                // edit tag.
                if (err.equalsIgnoreCase(mContext.getString(R.string.DATABASE_ERROR))) {
                    // unable to update cart::
                    update_result = false;
                } else
                    update_result = true;
                // adding/updating item in local cart
                if (update_result) {
                    // Memory and analytics are only touched when the database update succeeded.
                    appDataHandler.saveCartItem(cartitem);
                    // The variant must exist in the product's variant list, or the price read
                    // below throws.
                    Variant variant = utility.getVariantByVariantId(cartitem.getVariant_id(), cartitem.getProduct().getVariantList());
                    double x = 0.0;
                    // A price of zero or less falls back to the original price. Example: price 0.0
                    // with original price 19.99 gives 19.99.
                    if (variant.getPrice() <= 0.0) {
                        x = variant.getOriginal_price();
                    } else
                        x = variant.getPrice();

                    sendCleverTapEditCartAnalytics(cartitem, qty, id);

                    if (msgData.containsKey("adapter_position"))
                        successResult.putInt("adapter_position", msgData.getInt("adapter_position"));
                    if (msgData.containsKey("product_position"))
                        successResult.putInt("product_position", msgData.getInt("product_position"));
                }

                successResult.putString("TAG", mContext.getString(R.string.tag_edit_cart_item));
                successResult.putString(mContext.getString(R.string.tag_edit_cart_item), err);


                if (msgData.containsKey("FROM"))
                    successResult.putString("FROM", msgData.getString("FROM"));

                ArrayList<ShoppingCartItem> list = new ArrayList<ShoppingCartItem>();
                list.add(cartitem);


                SDKUtility fact = SDKUtility.getInstance(mContext);

                // With a non-empty remote cart, the reply is deferred until the remote line
                // removal finishes. Only the success path sets update_cart_discount_ui. The early
                // return stops the local reply from also being sent.
                if (fact.getCart() != null && fact.getCart().lineItems.size() > 0) {

                    final boolean finalUpdate_result = update_result;
                    CartManager cartManager = new CartManager(mContext);


                    cartManager.removeCartLinesById(new TaskListener() {

                        public void onTaskStarted() {

                        }

                        @Override
                        public void onTaskCompleted(Object o) {
                            try {
                                final Message messsage = Message.obtain(null, 9);
                                // successResult is captured and mutated by the callback, so keys
                                // set before this point are part of the reply.
                                successResult.putBoolean("update_cart_discount_ui", true);
                                successResult.putBoolean("REQUEST_STATUS", finalUpdate_result);
                                // sending success message to the UI
                                messsage.setData(successResult);
                                msg.replyTo.send(messsage);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            handleOrderDetailRequest(msg);
                        }

                        @Override
                        public void onTaskFailed(Object o) {
                            try {
                                final Message messsage = Message.obtain(null, 9);
                                successResult.putBoolean("REQUEST_STATUS", finalUpdate_result);
                                messsage.setData(successResult);
                                msg.replyTo.send(messsage);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            handleOrderDetailRequest(msg);
                        }
                    });
                    return;
                }

                // sending success message to the UI
                try {
                    final Message messsage = Message.obtain(null, 9);
                    successResult.putBoolean("update_cart_discount_ui", true);
                    successResult.putBoolean("REQUEST_STATUS", update_result);
                    messsage.setData(successResult);
                    msg.replyTo.send(messsage);
                } catch (RemoteException e) {
                    e.printStackTrace();
                }
                handleOrderDetailRequest(msg);
            } else if (TAG.equalsIgnoreCase(mContext.getString(R.string.tag_addProductToCart))) {
                Bundle successResult = new Bundle();
                ArrayList<ShoppingCartItem> cartitems = new ArrayList<>();
                ArrayList<ShoppingCartItem> lineItemList = new ArrayList<>();
                // The "key_cart_item_object" resource key holds a list here, unlike the single
                // parcelable in the add and edit branches.
                cartitems = msgData.getParcelableArrayList(mContext.getResources().getString(R.string.key_cart_item_object));

                String err = "";
                boolean update_result = true;
                ShopifyDatabaseHelper dbHelper = ShopifyDatabaseHelper.getInstance(mContext);

                for (int x = 0; x < cartitems.size(); x++) {
                    ShoppingCartItem item = cartitems.get(x);
                    ProductModel productModel = item.getProduct();

                    // Quantities of 0 or 1 are both stored as 1. Only larger quantities are kept.
                    // Example: 0 gives 1, and 3 gives 3.
                    int qty = 1;

                    if (item.getQuantity() > 1) {
                        qty = item.getQuantity();
                    }
                    err = dbHelper.addCartQuantity(item, qty);

                    // A failed item (or one beyond the variant's stock) does not stop the loop, but
                    // it clears update_result for the whole batch. err holds only the last item's result.
                    if (err.equalsIgnoreCase(mContext.getString(R.string.DATABASE_ERROR)) || err.equalsIgnoreCase(mContext.getString(R.string.quantity_not_available))) {
                        // unable to add the item
                        update_result = false;
                    } else {
                        Variant variant = null;

                        // A variant is only looked up for items whose product type is null;
                        // otherwise the analytics call receives null.
                        if (productModel.getProduct_type() == null)
                            variant = utility.getVariantByVariantId(item.getVariant_id(), item.getProduct().getVariantList());

                        try {
                            // Analytics failures are reported and do not stop the item from being
                            // saved.
                            sendPostHogAddToCartAnalytics(msg,msgData,item,variant);
                        } catch (Exception ex){
                            new ErrorReportTask(mContext,ex,AppConfig.appInfo.getApp_id(),"",getClass().getSimpleName()).execute();
                        }

                        appDataHandler.saveCartItem(item);
                        lineItemList.add(item);
                    }
                }
                new CartService(mContext).fetchAllItemsFromDBToLocalCart();

                ArrayList<ShoppingCartItem> syncCartItems = new ArrayList<>();
                if (lineItemList.size() > 0) {
                    for (int i = 0; i < lineItemList.size(); i++) {
                        ShoppingCartItem cartItem = lineItemList.get(i);
                        // Only lines that do not yet have a remote line id are sent to the remote
                        // cart.
                        if (cartItem.getCartLineItemId() == null || cartItem.getCartLineItemId().isEmpty())
                            syncCartItems.add(cartItem);
                    }
                }

                SDKUtility fact = SDKUtility.getInstance(mContext);

                // When the SDK holds a non-empty cart, the callbacks also send a reply and refresh
                // the order details, in addition to the reply sent below.
                if (fact.getCart() != null && fact.getCart().lineItems.size() > 0) {

                    CartManager cartManager = new CartManager(mContext);
                    final String finalErr = err;
                    final boolean finalUpdate_result1 = update_result;
                    final ArrayList<ShoppingCartItem> finalLineItemList = lineItemList;
                    cartManager.addToCart(syncCartItems, new TaskListener() {
                        public void onTaskStarted() {

                        }

                        @Override
                        public void onTaskCompleted(Object o) {
                            try {

                                successResult.putParcelableArrayList(mContext.getResources().getString(R.string.key_cart_item_object), finalLineItemList);
                                successResult.putString("TAG", mContext.getResources().getString(R.string.tag_addProductToCart));
                                successResult.putString(mContext.getResources().getString(R.string.tag_addProductToCart), finalErr);

                                final Message messsage = Message.obtain(null, 9);
                                successResult.putBoolean("REQUEST_STATUS", finalUpdate_result1);
                                // sending success message to the UI
                                messsage.setData(successResult);
                                msg.replyTo.send(messsage);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            handleOrderDetailRequest(msg);
                        }

                        @Override
                        public void onTaskFailed(Object o) {
                            try {

                                successResult.putParcelableArrayList(mContext.getResources().getString(R.string.key_cart_item_object), finalLineItemList);
                                successResult.putString("TAG", mContext.getResources().getString(R.string.tag_addProductToCart));
                                successResult.putString(mContext.getResources().getString(R.string.tag_addProductToCart), finalErr);

                                final Message messsage = Message.obtain(null, 9);
                                successResult.putBoolean("REQUEST_STATUS", finalUpdate_result1);
                                messsage.setData(successResult);
                                msg.replyTo.send(messsage);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                            handleOrderDetailRequest(msg);
                        }
                    });

                }
                successResult.putParcelableArrayList(mContext.getResources().getString(R.string.key_cart_item_object), lineItemList);
                successResult.putString("TAG", mContext.getResources().getString(R.string.tag_addProductToCart));
                successResult.putString(mContext.getResources().getString(R.string.tag_addProductToCart), err);

                final Message messsage = Message.obtain(null, 9);
                successResult.putBoolean("REQUEST_STATUS", update_result);
                // sending success message to the UI
                messsage.setData(successResult);
                msg.replyTo.send(messsage);

            } else if (TAG.equalsIgnoreCase(mContext.getString(R.string.tag_clearCart))) {
                Bundle successResult = new Bundle();
                boolean result = true;

                ShopifyDatabaseHelper dbHelper = ShopifyDatabaseHelper.getInstance(mContext);
                successResult.putString("TAG", mContext.getResources().getString(R.string.tag_clearCart));
                // the cart is only cleared when the flag is present and false
                boolean cart_not_destroy = msgData.containsKey(mContext.getString(R.string.cart_not_destroy)) ? msgData.getBoolean(mContext.getString(R.string.cart_not_destroy)) : true;

                if (!cart_not_destroy) {
                    // In-memory and counter state are reset only after the database clear
                    // succeeds, so a failed clear leaves all three in step.
                    boolean isCartCleared = dbHelper.clearCart();
                    if (!isCartCleared) {
                        result = false;
                    } else {
                        CartItemUtils.resetCart(LocalCart.getInstance());
                        appDataHandler.clearCartItems();
                    }

                }

                Message messsage = Message.obtain(null, 9);
                successResult.putBoolean("REQUEST_STATUS", result);
                messsage.setData(successResult);
                msg.replyTo.send(messsage);

            } else if (TAG.equalsIgnoreCase(mContext.getString(R.string.tag_removeCartItem))) {


                Bundle successResult = new Bundle();

                ShoppingCartItem item = msgData.getParcelable(mContext.getResources().getString(R.string.key_cart_item_object));

                ShopifyDatabaseHelper dbHelper = ShopifyDatabaseHelper.getInstance(mContext);

                // A result of -1 from the in-memory removal means the item was not removed. The
                // database row and notifications are then skipped, and REQUEST_STATUS is false.
                int id = appDataHandler.removeCartItem(item);
                boolean update_result = true;
                final int qty = item.getQuantity();

                // The analytics code defaults to 0 when "ID" is absent.
                int code = msgData.containsKey("ID") ? msgData.getInt("ID") : 0;
                if (id == -1) {
                    //unable to update cart
                    update_result = false;
                } else {

                    Variant variant = utility.getVariantByVariantId(item.getVariant_id(), item.getProduct().getVariantList());

                    dbHelper.deleteCartItem(item);

                    String source_screen = "";
                    if (msgData.containsKey("source_screen"))
                        source_screen = msgData.getString("source_screen");

                    // An empty or main source screen is treated as the main cart screen. Only then
                    // are the adapter notification and the local broadcast sent, so other screens
                    // refresh themselves.
                    if (TextUtils.isEmpty(source_screen) || source_screen.equals(mContext.getString(R.string.main)))
                        appDataHandler.notifyCartItemRemoved(id);

                    successResult.putInt("ID", id);

                    final double x;
                    if (variant.getPrice() <= 0.0)
                        x = variant.getOriginal_price();
                    else
                        x = variant.getPrice();

                    try {
                        if (msgData.containsKey("adapter_position"))
                            successResult.putInt("adapter_position", msgData.getInt("adapter_position"));
                        if (msgData.containsKey("product_position"))
                            successResult.putInt("product_position", msgData.getInt("product_position"));

                        sendCleverTapRemoveCartAnalytics(msgData, item, qty, code);

                        if (TextUtils.isEmpty(source_screen) || source_screen.equals(mContext.getString(R.string.main))) {
                            Intent intent = new Intent("cart_update_broadcast");
                            LocalBroadcastManager.getInstance(mContext).sendBroadcast(intent);
                        }
                    } catch (Exception ex) {
                        new ErrorReportTask(mContext, ex, AppConfig.appInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                    }
                }

                final boolean finalUpdate_result = update_result;

                // Unlike the edit branch, any non-null SDK cart triggers the remote removal, even
                // an empty one. Neither callback refreshes the order details here.
                if(SDKUtility.getInstance(mContext).getCart() != null) {
                    CartManager cartManager = new CartManager(mContext);
                    cartManager.removeCartLinesById(new TaskListener() {
                        public void onTaskStarted() {

                        }

                        @Override
                        public void onTaskCompleted(Object o) {

                            try {
                                final Message messsage1 = Message.obtain(null, 9);
                                successResult.putString("TAG", mContext.getResources().getString(R.string.tag_removeCartItem));
                                successResult.putBoolean("update_cart_discount_ui", true);
                                successResult.putBoolean("REQUEST_STATUS", finalUpdate_result);
                                // sending success message to the UI
                                messsage1.setData(successResult);
                                msg.replyTo.send(messsage1);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onTaskFailed(Object o) {
                            try {
                                final Message messsage1 = Message.obtain(null, 9);
                                successResult.putString("TAG", mContext.getResources().getString(R.string.tag_removeCartItem));
                                successResult.putBoolean("REQUEST_STATUS", finalUpdate_result);
                                messsage1.setData(successResult);
                                msg.replyTo.send(messsage1);
                            } catch (RemoteException e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }else{
                    try {
                        final Message messsage1 = Message.obtain(null, 9);
                        successResult.putString("TAG", mContext.getResources().getString(R.string.tag_removeCartItem));
                        successResult.putBoolean("REQUEST_STATUS", finalUpdate_result);
                        // sending success message to the UI
                        messsage1.setData(successResult);
                        msg.replyTo.send(messsage1);
                    } catch (RemoteException e) {
                        e.printStackTrace();
                    }
                }


            }
        } catch (Exception ex) {
            new ErrorReportTask(mContext, ex, AppConfig.appInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }



	private void _handleCheckoutRequest(Message msg) {
		try {
			Message msgReply = Message.obtain(null, 16);
			Bundle data = msg.getData();

			String id = data.getString("ID");
			Bundle result = new Bundle();
			// The instant-checkout flag, when present and true, replaces the checkout-alert
			// setting. Both settings default to false when unset.
			if (id.equalsIgnoreCase(mContext.getString(R.string.is_account_opened))) {
				EncryptedPrefs prefs = new EncryptedPrefs(mContext, mContext.getPackageName());
				boolean isValid = prefs.getBoolean2(mContext.getString(R.string.should_show_checkout_alert), false);
				if (data.containsKey(mContext.getString(R.string.instant_checkout)) && data.getBoolean(mContext.getString(R.string.instant_checkout))) {
					isValid = prefs.getBoolean2(mContext.getString(R.string.is_instant_checkout_enabled), false);
				}
				result.putBoolean(mContext.getString(R.string.is_account_opened), isValid);
				result.putBoolean("REQUEST_STATUS", true);
				msgReply.setData(result);
				msg.replyTo.send(msgReply);
			} else if (id.equalsIgnoreCase(mContext.getString(R.string.checkout_url))) {
				boolean is_buy_now = false;
				if (data.containsKey(mContext.getString(R.string.instant_checkout))) {
					is_buy_now = data.getBoolean(mContext.getString(R.string.instant_checkout));
				}
				// The store's checkout URL is the synced cart's (the only checkout object kept is the
				// finished one the checkout page reports, which has no URL).
				Cart cart = SDKUtility.getInstance(mContext).getCart();
				ArrayList<ShoppingCartItem> cartItems;
				if (cart != null) {
					String webUrl = cart.checkOutUrl;

					result.putBoolean("REQUEST_STATUS", true);
					result.putString("TAG", webUrl);
				} else {

					Utility shopifyUtility = Utility.getInstance(mContext);
					final String sdkKey = shopifyUtility.get_Sdk_api_key();
					// Without a synced cart, a cart URL is built only when the SDK key is
					// empty. When a key is present, the reply reports failure, and TAG holds the
					// boolean false instead of a URL string.
					if (!TextUtils.isEmpty(sdkKey)) {
						//show error
						result.putBoolean("REQUEST_STATUS", false);
						result.putBoolean("TAG", false);
					} else {

						cartItems = new ArrayList<ShoppingCartItem>();

						// The buy-now item is read from the slot set by the validate request. If
						// that request took the cart path, the slot holds null and this list holds
						// one null entry.
						if (is_buy_now) {
							//retrieve only buy now item
							cartItems.add(appDataHandler.getBuyNowItem());
						} else {
							cartItems = appDataHandler.getShoppingCartItems();
						}


						if (cartItems != null && cartItems.size() > 0) {
							String cartProducts = "";
							// comma-separated "variantId:quantity" pairs
							for (int i = 0; i < cartItems.size(); i++) {
								ShoppingCartItem item = cartItems.get(i);
								Variant variantForVariantId = shopifyUtility.getVariantByVariantId(item.getVariant_id(), item.getProduct().getVariantList());
								cartProducts = cartProducts + variantForVariantId.getVariants_Id() + ":" + item.getQuantity();
								if (i < cartItems.size() - 1) {
									cartProducts = cartProducts + ",";
								}
							}
							String checkoutUrl = "https://" + shopifyUtility.getShop_url();
							EncryptedPrefs prefs = new EncryptedPrefs(mContext, mContext.getPackageName());
							String url2Append = prefs.getString2(mContext.getString(R.string.keyword_sync_login_end_point), "");
							if (TextUtils.isEmpty(url2Append)) {
								checkoutUrl = checkoutUrl + "/cart/" + cartProducts + "?browsingOnApp=true";
							} else {
								// A configured endpoint replaces the default "/cart/..." path. Its
								// "{cart_products}" placeholder is filled with the same pair list,
								// so the endpoint must carry that placeholder for the cart to
								// reach the URL.
								checkoutUrl = checkoutUrl + url2Append.replace("{cart_products}", cartProducts);
							}

							result.putBoolean("REQUEST_STATUS", true);
							result.putString("TAG", checkoutUrl);
						} else {
							result.putBoolean("REQUEST_STATUS", false);
							result.putBoolean("TAG", false);
						}
					}
				}


				// Every checkout_url reply carries this ID, success or failure, so the receiver
				// can match it to the request.
				result.putString("ID", mContext.getString(R.string.checkout_url));
				msgReply.setData(result);
				msg.replyTo.send(msgReply);
			} else if (id
					.equalsIgnoreCase(mContext.getString(R.string.thankyou_ids))) {
				result.putBoolean("REQUEST_STATUS", true);
				result.putString("ID", id);
				ArrayList<String> thankyouIds = new ArrayList<String>();
				thankyouIds.add("thank_you");
				result.putSerializable(id, thankyouIds);
				msgReply.setData(result);
				msg.replyTo.send(msgReply);
			} else if (id
					.equalsIgnoreCase(mContext.getString(R.string.is_any_customization_available))) {
				result.putBoolean("REQUEST_STATUS", true);
				result.putString("ID", id);
				JSONObject jsonObject = new JSONObject();
				jsonObject.put(mContext.getString(R.string.enableCartAttribute_key), true);
				result.putSerializable(id, jsonObject.toString());
				msgReply.setData(result);
				msg.replyTo.send(msgReply);
			} else {
				result.putBoolean("REQUEST_STATUS", false);
				msgReply.setData(result);
				msg.replyTo.send(msgReply);
			}
		} catch (Exception e) {
			// On any exception the failure is reported and no reply is sent. The requester gets
			// nothing back in that case.
			new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
		}
	}


	/**
	 * This builds the item list for CartCheckoutHelper, which sends the reply itself. A TAG equal
	 * to the cart-item-state value means a single buy-now item. Any other TAG clears the buy-now
	 * slot and uses the stored cart.
	 */
	private void _handleValidateRequest(final Message message) {
		try {
			Bundle data = message.getData();
			ArrayList<ShoppingCartItem> shoppingCartItems = null;
			String type = "";
			if (data.containsKey("TAG")) {
				Utility shopifyUtility = Utility.getInstance(mContext);
				type = data.getString("TAG");
				if (type.equalsIgnoreCase(mContext.getString(R.string.shopping_cart_item_state))) {
					ShoppingCartItem shoppingCartItem = data.getParcelable(mContext.getString(R.string.shopping_cart_item));
					appDataHandler.setBuyNowItem(shoppingCartItem);
					shoppingCartItems = new ArrayList<>();
					shoppingCartItems.add(shoppingCartItem);

					Variant variantForVariantId = shopifyUtility.getVariantByVariantId(shoppingCartItem.getVariant_id(), shoppingCartItem.getProduct().getVariantList());
					boolean trackAnalytics = true;
					// Analytics are sent by default. Only an explicit "is_added_to_cart" of false
					// turns them off.
					if (data.containsKey("is_added_to_cart")) {
						trackAnalytics = data.getBoolean("is_added_to_cart");
					}
					if (trackAnalytics) {
						// CleverTap Analytics
						sendCleverTapBuyNowAnalytics(data, shoppingCartItem, variantForVariantId);

						sendCheckoutInitiatedAppsflyerEvents(shoppingCartItem, variantForVariantId);
					}
				} else {
					appDataHandler.setBuyNowItem(null);
					shoppingCartItems = sqlDataHelper.getCartItems();
				}
			} else {
				shoppingCartItems = sqlDataHelper.getCartItems();
			}
			// Extra details are appended after the cart items as one more entry. A list is created
			// if the cart lookup returned null.
			if (data.containsKey("extra_details")) {
				if (shoppingCartItems == null) {
					shoppingCartItems = new ArrayList<>();
				}
				ShoppingCartItem additional_info = data.getParcelable("extra_details");
				shoppingCartItems.add(additional_info);
			}
			JSONObject syncDetails = null;
			// Only non-Shopify sync details are passed on. A missing "type", bad JSON or a Shopify
			// type all leave syncDetails null.
			if (data.containsKey("sync")) {
				try {
					String value = data.getString("sync");
					JSONObject jsonObject = new JSONObject(value);
					String type1 = jsonObject.getString("type");
					if (!type1.equalsIgnoreCase("Shopify")) {
						syncDetails = jsonObject;
					}
				} catch (Exception e) {
					// do nothing
				}
			}

			new CartCheckoutHelper(message.what, message.replyTo, mContext,
					shoppingCartItems, syncDetails, type).startCheckout();
		} catch (Exception e) {
			new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
		}
	}



	/**
	 * This keeps only items whose product type is null. It assumes the stored cart list is never
	 * null.
	 */
	public ArrayList<ShoppingCartItem> getShoppingCartData() {
		ArrayList<ShoppingCartItem> shoppingCartItems = appDataHandler.getShoppingCartItems();
		ArrayList<ShoppingCartItem> shoppingCartItemArrayList = new ArrayList<>();
		for (int i = 0; i < shoppingCartItems.size(); i++) {
			if (shoppingCartItems.get(i).getProduct().getProduct_type() == null) {
				shoppingCartItemArrayList.add(shoppingCartItems.get(i));
			}
		}
		return shoppingCartItemArrayList;
	}









	/**
	 * Only the create_order branch changes state, by clearing the cart. The guest branch reads
	 * values without using them and sends no reply.
	 */
	private void _handlePlaceOrderRequest(Message msg) {
		Bundle data = msg.getData();
		if (data != null) {
			// TAG must be present: a null type throws here, and no catch covers this method.
			String type = data.getString("TAG");
			if (type.equalsIgnoreCase(mContext.getString(R.string.checkout_guest))) {
				if (data.containsKey(mContext.getString(R.string.billing_address))) {
					if (data.containsKey(mContext.getString(R.string.placeorder_items))) {
						ArrayList<ShoppingCartItem> shoppingCartItems = (ArrayList<ShoppingCartItem>) data.getSerializable(mContext.getString(R.string.placeorder_items));
					}
					AddressModel billingAddress = data
							.getParcelable(mContext.getResources().getString(
									R.string.billing_address));
				}
			} else if (type.equalsIgnoreCase(mContext.getString(R.string.create_order))) {
				if (data.containsKey(mContext.getString(R.string.placeorder_items))) {
					ArrayList<ShoppingCartItem> shoppingCartItems = (ArrayList<ShoppingCartItem>) data.getSerializable(mContext.getString(R.string.placeorder_items));
				}

				appDataHandler.clearCart();
			} else if (type.equalsIgnoreCase(mContext.getString(R.string.webview))) {
				// The cart opens the web checkout once this request is answered.
				try {
					Message reply = Message.obtain(null, msg.what);
					Bundle reqDetails = new Bundle();
					reqDetails.putBoolean("REQUEST_STATUS", true);
					reply.setData(reqDetails);
					msg.replyTo.send(reply);
				} catch (RemoteException e1) {
					e1.printStackTrace();
				}
			} else if (type
					.equalsIgnoreCase(mContext.getString(R.string.create_order_ba))) {
				// Both branches reply with REQUEST_STATUS true, so the receiver cannot tell from
				// the reply whether an SDK key exists.
				if (!TextUtils.isEmpty(Utility.getInstance(mContext).get_Sdk_api_key())) {
					ArrayList<ShoppingCartItem> shoppingCartItems = null;
					HashMap<String, Object> orderAttributes = null;
					String checkoutId = "";
					if (data.containsKey(mContext.getString(R.string.placeorder_items))) {
						shoppingCartItems = (ArrayList<ShoppingCartItem>) data.getSerializable(mContext.getString(R.string.placeorder_items));
					}
					if (data.containsKey("order_attributes")) {
						orderAttributes = (HashMap<String, Object>) data.getSerializable("order_attributes");
					}

					if (data.containsKey(mContext.getString(R.string.checkoutId))) {
						checkoutId = data.getString(mContext.getString(R.string.checkoutId));
					}

					try {
						Message reply = Message.obtain(null, msg.what);
						Bundle reqDetails = new Bundle();
						reqDetails.putBoolean("REQUEST_STATUS", true);
						reply.setData(reqDetails);
						msg.replyTo.send(reply);
					} catch (RemoteException e1) {
						e1.printStackTrace();
					}

				} else {
					try {
						Bundle reqDetails = new Bundle();
						Message reply = Message.obtain(null, msg.what);

						reqDetails.putBoolean("REQUEST_STATUS", true);
						reply.setData(reqDetails);
						msg.replyTo.send(reply);
					} catch (Exception e) {
						new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
					}
				}
			}
		}

	}

	private void _handleTrackOrderRequest(Message msg) {
		try {
			// Reply code 17 is used for track-order replies. For the account request, the reply
			// carries the shop's "/account/" URL under the checkout_url key.
			Message msgReply = Message.obtain(null, 17);
			Bundle data = msg.getData();

			String id = data.getString("ID");
			Bundle result = new Bundle();
			if (id
					.equalsIgnoreCase(mContext.getString(R.string.is_account_opened))) {
				result.putBoolean("REQUEST_STATUS", true);
				result.putString("ID",
						mContext.getString(R.string.is_account_opened));
				// TAG holds a boolean here, while other handlers put a string under TAG.
				result.putBoolean("TAG", true);
				Utility shopifyUtility = Utility.getInstance(mContext);
				String checkoutUrl = "https://" + shopifyUtility.getShop_url()
						+ "/account/";

				result.putString(mContext.getString(R.string.checkout_url),
						checkoutUrl);

			} else {
				result.putBoolean("REQUEST_STATUS", false);
			}
			msgReply.setData(result);
			msg.replyTo.send(msgReply);
		} catch (Exception e) {
			new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
		}
	}

	private void _handleGetSortingListRequest(Message msg) {
		try {
			// Reply code 12 carries the sort list.
			Message msgReply = Message.obtain(null,
					12);
			Bundle result = new Bundle();
			result.putBoolean("REQUEST_STATUS", true);
			ArrayList<SortItems> SortByList = getSortTypes();
			result.putSerializable(mContext.getResources().getString(R.string.sort_by_list), SortByList);
			msgReply.setData(result);
			msg.replyTo.send(msgReply);

		} catch (Exception e) {
			new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
		}
	}

	/**
	 * This returns an empty list when no "sorting" JSON is stored. A parse error stops the loop,
	 * so entries read before the bad one are still returned. Each entry needs "id" and "name";
	 * "sort_type" is optional.
	 */
	private ArrayList<SortItems> getSortTypes() {
		ArrayList<SortItems> sortList = new ArrayList<>();
		EncryptedPrefs prefs = new EncryptedPrefs(mContext, mContext.getPackageName());
		String sorting_json = prefs.getString2("sorting", "");
		if (!TextUtils.isEmpty(sorting_json)) {
			try {
				JSONArray jr = new JSONArray(sorting_json);
				for (int k = 0; k < jr.length(); k++) {
					JSONObject jsonObject = jr.getJSONObject(k);
					SortItems sortItems = new SortItems();
					String id = jsonObject.getString("id");
					String name = jsonObject.getString("name");
					if (jsonObject.has("sort_type")) {
						sortItems.setSort_by(jsonObject.getString("sort_type"));
					}
					sortItems.setId(id);
					sortItems.setName(name);
					sortList.add(sortItems);
				}
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		return sortList;
	}

	/**
	 * A message with TAG answers account queries. A message without TAG is a login attempt with
	 * EMAIL and PASSWORD. Login runs only when the network is available; otherwise the reply
	 * reports failure, with the network error message under the IOException key.
	 */
	private void _handleNativeLoginRequest(Message msg) {

		try {
			Bundle data = msg.getData();

			if (data != null) {

				if (data.containsKey("TAG")) {
					String tag = data.getString("TAG");

					if (tag.equalsIgnoreCase(mContext.getResources().getString(R.string.account_exists))) {
						Utility shopifyUtility = Utility.getInstance(mContext);
						Bundle result = new Bundle();
						String widgetValue = Utility.getInstance(mContext)
								.getCustomerAccountSettings();
						// Account settings are added to the reply only when they are non-empty.
						if (!TextUtils.isEmpty(widgetValue)) {
							result.putString(mContext.getString(R.string.communication_data), widgetValue);
						}
						Message msgReply = Message
								.obtain(null, 8);

						result.putString("TAG", mContext.getResources().getString(R.string.account_exists));
						result.putBoolean("REQUEST_STATUS", true);
						// Under this key the reply gives the current login state, not whether an
						// account exists on the server.
						result.putBoolean(mContext.getString(R.string.account_exists), shopifyUtility.IsUserLoggedIn());
						msgReply.setData(result);
						msg.replyTo.send(msgReply);
					} else if (tag.equalsIgnoreCase(mContext.getResources().getString(R.string.is_any_customization_available))) {
						try {
							// The message template is filled with the app name from the config.
							String user_key_info = String.format(mContext.getString(R.string.user_key_info), AppConfig.config.getName());
							Message reply = Message.obtain(null, msg.what);
							Bundle reqDetails = new Bundle();
							reqDetails.putBoolean("REQUEST_STATUS", true);
							reqDetails.putString("TAG", mContext.getString(R.string.is_any_customization_available));
							JSONObject messages = new JSONObject();

							EncryptedPrefs prefs = new EncryptedPrefs(mContext, mContext.getPackageName());
							boolean should_show_notification = prefs.getBoolean2(mContext.getString(R.string.to_show_push_notifications), false);

							boolean to_show_account = false;
							// Accounts are offered only if the push-notification pref is true and
							// the account setting is non-empty and not equal to the "none" string.
							// Otherwise the flag stays false.
							if (should_show_notification) {
								String widgetValue = Utility.getInstance(mContext).getCustomerAccountSettings();
								if (!TextUtils.isEmpty(widgetValue) && !widgetValue.equalsIgnoreCase(mContext.getString(R.string.none))) {
									to_show_account = true;
								}
							}
							messages.put(mContext.getString(R.string.enableAccounts_key), to_show_account);
							// Guest checkout is always reported as enabled.
							messages.put(mContext.getString(R.string.checkout_guest), true);
							messages.put(mContext.getString(R.string.enableAccounts_msg_key), user_key_info);
							reqDetails.putString(mContext.getString(R.string.is_any_customization_available), messages.toString());
							reply.setData(reqDetails);
							msg.replyTo.send(reply);

						} catch (Exception e) {
							new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
						}
					}

				} else {
					// The network is checked first, so an offline attempt gets an immediate
					// failure reply instead of starting the login service.
					if (ConnectivityHelper.getInstance(mContext).isNetworkAvailable()) {
						String email = data.getString("EMAIL");
						String password = data.getString("PASSWORD");
						new CustomerLoginService(msg.what, msg.replyTo, mContext, email, password, null).start();
					} else {
						Message reply = Message.obtain(null, msg.what);
						Bundle reqDetails = new Bundle();
						reqDetails.putBoolean("REQUEST_STATUS", false);
						reqDetails.putString(mContext.getResources()
								.getString(R.string.IOException), mContext.getResources().getString(R.string.network_error_msg));
						reply.setData(reqDetails);
						msg.replyTo.send(reply);
					}
				}
			}
		} catch (Exception e) {
			new ErrorReportTask(mContext, e, AppConfig.config.getApp_id(), "", getClass().getSimpleName()).execute();
		}
	}

    /**
     * Wipes all local user state before delegating to LogoutHandler, then replies with message 24.
     * If any step throws, the error is reported and no reply is sent, so the caller must not wait
     * on it unconditionally.
     */
    private void _handlePreviewLogoutRequest(Message msg) {
        boolean isFromPreviewMain = false;
        try {
            Bundle bundle = msg.getData();
            isFromPreviewMain = bundle.getBoolean("isFromPreviewMain", false);
            Message reply = Message.obtain(null, 24);
            Bundle response = new Bundle();
            // The status is always false in this reply. Any success outcome has to come from
            // LogoutHandler, which receives the same replyTo.
            response.putBoolean("REQUEST_STATUS", false);
            SDKUtility.getInstance(mContext).clearSDK();

            appDataHandler.clearQuickReference();
            appDataHandler.clearLoginData();
            appDataHandler.clearShippingId();
            appDataHandler.clearCouponDetails();
            appDataHandler.deletePromoCode();
            appDataHandler.setLimeSpotLoginStatus(false);

            ShopifyDatabaseHelper dbHandler = ShopifyDatabaseHelper.getInstance(mContext);
            dbHandler.clearWishList();
            // The persisted cart is cleared before the in-memory LocalCart. Clearing only one of
            // them would leave the two disagreeing.
            dbHandler.clearCart();
            CartItemUtils.clearLocalCart(LocalCart.getInstance());

            dbHandler.clearKeyValues();

            // Encrypted prefs are keyed by package name, so this clears the app's own store. The
            // "caching" prefs are committed synchronously so that they are empty before logout
            // continues.
            EncryptedPrefs encryptedPrefs = new EncryptedPrefs(mContext, mContext.getPackageName());
            encryptedPrefs.clearAll();
            SharedPreferences.Editor cachingPreference = mContext.getSharedPreferences("caching", Context.MODE_PRIVATE).edit();
            cachingPreference.clear();
            cachingPreference.commit();

            LogoutHandler handler = new LogoutHandler(msg.what, msg.replyTo, mContext, "");
            handler.logout();

            reply.setData(response);
            msg.replyTo.send(reply);
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.appInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Splits products into discounted and undiscounted groups, sorts the discounted group by
     * highest discount first, then appends the undiscounted group in its original order. Every
     * product must have at least one variant here, because the first variant is read without a
     * check.
     */
    public ArrayList<ProductModel> sortOnDiscount(ArrayList<ProductModel> initial) {
        ArrayList<ProductModel> resultArray = new ArrayList<>();
        ArrayList<ProductModel> resultArray1 = new ArrayList<>();
        for (int a = 0; a < initial.size(); a++) {
            ArrayList<Variant> tempArray = initial.get(a).getVariantList();
            float originalPrice = tempArray.get(0).getOriginal_price();
            float price = tempArray.get(0).getPrice();
            // Discount is a percentage of the original price. For example, original 50 and price
            // 40 gives (50 - 40) * 100 / 50 = 20. An original price of 0 counts as no discount,
            // which avoids dividing by zero.
            float discount = originalPrice != 0 ? (originalPrice - price) * 100 / originalPrice : 0;
            if (discount > 0)
                resultArray.add(initial.get(a));
            else
                resultArray1.add(initial.get(a));
        }

        // This is a bubble sort that swaps neighbours when the left one has the smaller discount,
        // so the largest discounts rise to the front. A pair is skipped if either product has no
        // variants.
        for (int a = 1; a < resultArray.size(); a++) {
            for (int b = 0; b < resultArray.size() - 1; b++) {
                ArrayList<Variant> variant_1 = resultArray.get(b).getVariantList();
                ArrayList<Variant> variant_2 = resultArray.get(b + 1).getVariantList();
                if (variant_1 != null && variant_1.size() > 0 && variant_2 != null && variant_2.size() > 0) {
                    try {
                        float originalPrice = variant_1.get(0).getOriginal_price();
                        float price = variant_1.get(0).getPrice();
                        float discount1 = originalPrice != 0 ? (originalPrice - price) * 100 / originalPrice : 0;
                        float originalPrice2 = variant_2.get(0).getOriginal_price();
                        float price2 = variant_2.get(0).getPrice();
                        float discount2 = originalPrice2 != 0 ? (originalPrice2 - price2) * 100 / originalPrice2 : 0;
                        if (discount1 < discount2) {
                            ProductModel tmpData = resultArray.get(b);
                            resultArray.set(b, resultArray.get(b + 1));      //move item to next position
                            resultArray.set(b + 1, tmpData);
                        }
                    } catch (Exception e) {
                        new ErrorReportTask(mContext, e, AppConfig.appInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                    }
                }

            }
        }
        // join two lists
        resultArray.addAll(resultArray1);
        return resultArray;
    }


    /**
     * Sorts the given list in place by the price of each product's first variant, and also returns
     * that same list. Pairs where either product has no variants keep their relative position.
     */
    public ArrayList<ProductModel> sortOnPrice(ArrayList<ProductModel> initial, boolean isLowToHigh) {
        try {
            for (int a = 1; a < initial.size(); a++) {
                for (int b = 0; b < initial.size() - 1; b++) {
                    ArrayList<Variant> variant_1 = initial.get(b).getVariantList();
                    ArrayList<Variant> variant_2 = initial.get(b + 1).getVariantList();
                    if (variant_1 != null && variant_1.size() > 0 && variant_2 != null && variant_2.size() > 0) {
                        try {
                            if (isLowToHigh) {
                                if (variant_1.get(0).getPrice() < variant_2.get(0).getPrice()) {
                                    ProductModel tmpData = initial.get(b);
                                    initial.set(b, initial.get(b + 1));      //move item to next position
                                    initial.set(b + 1, tmpData);
                                }
                            } else if (variant_1.get(0).getPrice() > variant_2.get(0).getPrice()) {
                                ProductModel tmpData = initial.get(b);
                                initial.set(b, initial.get(b + 1));      //move item to next position
                                initial.set(b + 1, tmpData);
                            }
                        } catch (Exception e) {
                            new ErrorReportTask(mContext, e, AppConfig.appInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.appInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
        return initial;
    }

    /**
     * Sorts in place by published date, with the newest first: a pair is swapped when the left
     * date is earlier. A pair is left alone if either date is empty or fails to parse. A parse
     * failure is reported, and the pass continues.
     */
    public ArrayList<ProductModel> sortOnCreatedDate(ArrayList<ProductModel> initial) {
        for (int i = 1; i < initial.size(); i++) {
            for (int j = 0; j < initial.size() - 1; j++) {
                TimeZone tz = TimeZone.getTimeZone("UTC");
                // The pattern expects an ISO-like timestamp with a numeric zone offset. A new
                // formatter is built for each comparison, so no formatter instance is shared
                // between iterations.
                SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ssZZ");
                df.setTimeZone(tz);
                try {
                    if (!TextUtils.isEmpty(initial.get(j).getPublished_at()) && !TextUtils.isEmpty(initial.get(j + 1).getPublished_at())) {
                        Date prev = df.parse(initial.get(j).getPublished_at());
                        Date output = df.parse(initial.get(j + 1).getPublished_at());
                        if (prev.compareTo(output) < 0) {
                            ProductModel tmpData = initial.get(j);
                            initial.set(j, initial.get(j + 1));      //move item to next position
                            initial.set(j + 1, tmpData);
                        }
                    }
                } catch (Exception e) {
                    new ErrorReportTask(mContext, e, AppConfig.appInfo.getApp_id(), "", getClass().getSimpleName()).execute();
                }

            }
        }
        return initial;
    }

    /**
     * Sends buy-now events to the generic tracker, to Facebook when the guard call returns true,
     * and to Firebase. Any failure is reported and swallowed, so analytics never interrupt the
     * purchase flow.
     */
    private void sendCleverTapBuyNowAnalytics(Bundle bundle, ShoppingCartItem itemId, Variant variant) {
        try {
            String eventSource;
            PlobalFunctions plobalFunctions = PlobalFunctions.getInstance(mContext.getApplicationContext());
            ProductModel productModel = itemId.getProduct();
            HashMap<String, Object> props = new HashMap<String, Object>();
            props.put(mContext.getString(StringIds.analytics_product_id), productModel.getProduct_id());
            props.put(mContext.getString(StringIds.analytics_product_name), productModel.getTitle());
            props.put(mContext.getString(StringIds.analytics_price), String.valueOf(variant.getPrice()));
            props.put(mContext.getString(StringIds.analytics_variant_id), variant.getVariants_Id());
            props.put(mContext.getString(StringIds.analytics_variant_name), variant.getTitle());
            String url = mContext.getString(StringIds.product_url_base) + mContext.getString(StringIds.product_url_path) + productModel.getProduct_id();
            props.put(mContext.getString(StringIds.analytics_product_url), url);
            ArrayList<ImageInfo> imageInfoArrayList = variant.getImageInfoArrayList();
            String image_url = "";
            if (imageInfoArrayList != null && imageInfoArrayList.size() > 0) {
                image_url = imageInfoArrayList.get(0).getSrc();
            }
            // Falls back to the product image only when the variant has no usable first image.
            // Otherwise the image URL stays an empty string.
            if (TextUtils.isEmpty(image_url) && productModel.getImageInfo() != null && !TextUtils.isEmpty(productModel.getImageInfo().getSrc())) {
                image_url = productModel.getImageInfo().getSrc();
            }
            props.put(mContext.getString(StringIds.analytics_image_url), image_url);
            props.put(mContext.getString(StringIds.analytics_platform_key), mContext.getString(StringIds.analytics_platform_value));

            props.put(mContext.getString(StringIds.analytics_channel_key), mContext.getString(StringIds.analytics_channel_value));

            JSONObject jsonObject = new JSONObject();
            eventSource = mContext.getString(StringIds.default_event_source);
            jsonObject.put(mContext.getString(StringIds.event_source_key), eventSource);
            jsonObject.put(mContext.getString(StringIds.event_name_key), mContext.getString(StringIds.event_buy_now));

            plobalFunctions.trackAnalytics(props, jsonObject);


            boolean result = com.facebook.FacebookSdk.isInitialized();
            if (result) {
                Bundle fbParam = new Bundle();

                fbParam.putString("Variant Name", variant.getTitle());
                fbParam.putString("Variant Id", variant.getVariants_Id());
                fbParam.putString("Title", productModel.getTitle());
                fbParam.putString("fb_content_id", productModel.getProduct_id());
                plobalFunctions.logFacebookEvent("Buy Now", variant.getPrice(), fbParam);

                //For Initiate Checkout -------
                fbParam = new Bundle();
                // Initiate-checkout is logged as a single item with quantity 1, regardless of the
                // cart item's quantity.
                fbParam.putString("Quantity", String.valueOf(1));
                fbParam.putString("fb_num_items", String.valueOf(1));
                plobalFunctions.logFacebookEvent("fb_mobile_initiated_checkout", variant.getPrice(), fbParam);
            }

            //For Firebase analytics - Enhanced ecommerce
            Bundle firebaseParam = new Bundle();
            // Currency.getInstance throws on an unknown or null code. That would be caught below
            // and skip the remaining Firebase events.
            firebaseParam.putString("currency", String.valueOf(Currency.getInstance(AppConfig.appInfo.getCurrency())));
            // Value is the unit price times the cart quantity. For example, price 20.0 and
            // quantity 3 gives 60.0.
            firebaseParam.putDouble("value", (variant.getPrice() * itemId.getQuantity()));
            plobalFunctions.logFirebaseEvent("buy_now", firebaseParam);

            //Begin Checkout
            Bundle beginCheckOut = new Bundle();
            beginCheckOut.putString("no_of_products", "" + 1);
            beginCheckOut.putString("currency", String.valueOf(Currency.getInstance(AppConfig.appInfo.getCurrency())));
            beginCheckOut.putDouble("value", (variant.getPrice() * itemId.getQuantity()));
            plobalFunctions.logFirebaseEvent("begin_checkout", beginCheckOut);


        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.appInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }

    }

    /**
     * Logs add-to-cart to the tracker, Facebook, the enabled integrations and Firebase. msg may be
     * null, in which case the integrations are skipped.
     */
    public void sendPostHogAddToCartAnalytics(Message msg, Bundle bundle, ShoppingCartItem itemId, Variant variant) {
        try {
            // The "ID" extra holds the quantity already in the cart before this add. It defaults
            // to 0 when absent, so the whole quantity counts as newly added.
            int quantity = 0;
            if (bundle.containsKey("ID")) {
                quantity = bundle.getInt("ID");
            }
            PlobalFunctions plobalFunctions = PlobalFunctions.getInstance(mContext.getApplicationContext());

            ProductModel productModel = itemId.getProduct();
            HashMap<String, Object> props = new HashMap<String, Object>();
            props.put(mContext.getString(StringIds.analytics_product_id), productModel.getProduct_id());
            props.put(mContext.getString(StringIds.analytics_product_name), productModel.getTitle());
            props.put(mContext.getString(StringIds.analytics_price), String.valueOf(variant.getPrice()));
            props.put(mContext.getString(StringIds.analytics_variant_id), variant.getVariants_Id());
            props.put(mContext.getString(StringIds.analytics_variant_name), variant.getTitle());
            String url = mContext.getString(StringIds.product_url_base) + mContext.getString(StringIds.product_url_path) + productModel.getProduct_id();
            props.put(mContext.getString(StringIds.analytics_product_url), url);
            ArrayList<ImageInfo> imageInfoArrayList = variant.getImageInfoArrayList();
            String image_url = "";
            if (imageInfoArrayList != null && imageInfoArrayList.size() > 0) {
                image_url = imageInfoArrayList.get(0).getSrc();
            }
            if (TextUtils.isEmpty(image_url) && productModel.getImageInfo() != null && !TextUtils.isEmpty(productModel.getImageInfo().getSrc())) {
                image_url = productModel.getImageInfo().getSrc();
            }
            props.put(mContext.getString(StringIds.analytics_image_url), image_url);
            props.put(mContext.getString(StringIds.analytics_platform_key), mContext.getString(StringIds.analytics_platform_value));

            props.put(mContext.getString(StringIds.analytics_channel_key), mContext.getString(StringIds.analytics_channel_value));

            String eventSource;
            JSONObject jsonObject = new JSONObject();
            eventSource = mContext.getString(StringIds.default_event_source);
            // A caller-supplied event source overrides the default one.
            if (bundle.containsKey(mContext.getString(StringIds.event_source_key)))
                eventSource = bundle.getString(mContext.getString(StringIds.event_source_key));
            jsonObject.put(mContext.getString(StringIds.event_source_key), eventSource);
            jsonObject.put(mContext.getString(StringIds.event_name_key), mContext.getString(StringIds.event_add_to_cart));

            plobalFunctions.trackAnalytics(props, jsonObject);


            boolean result = com.facebook.FacebookSdk.isInitialized();
            if (result) {
                Bundle fbParam = new Bundle();

                fbParam.putString("Variant Name", variant.getTitle());
                fbParam.putString("Variant Id", variant.getVariants_Id());
                fbParam.putString("Title", productModel.getTitle());
                fbParam.putString("fb_content_id", productModel.getProduct_id());
                plobalFunctions.logFacebookEvent("fb_mobile_add_to_cart", variant.getPrice(), fbParam);
            }

            //For Limespot
            if (AppConfig.LimeSpotConfig.isEnabled) {
                Bundle bundle1 = new Bundle();
                bundle1.putString("TAG", "LIMESPOT");
                bundle1.putString(mContext.getString(StringIds.integration_request_key), "ACTIVTY_LOG");
                bundle1.putString("ID", itemId.getProduct().getProduct_id());
                bundle1.putString("ACTIVTY_LOG", "ItemAddToCart");
                if (bundle.containsKey("SOURCE"))
                    bundle1.putString("SOURCE", bundle.getString("SOURCE"));

                if (bundle.containsKey("SOURCE PAGE"))
                    bundle1.putString("SOURCE PAGE", bundle.getString("SOURCE PAGE"));


                // The message's data is replaced with the integration bundle. When both
                // integrations are enabled, the Klaviyo bundle later overwrites the LimeSpot one
                // on the same message.
                if (msg != null) {
                    msg.setData(bundle1);
                    _handleIntegrationsRequest(msg);
                }
            }

            if (AppConfig.KlaviyoConfig.isEnabled) {
                Bundle bundle1 = new Bundle();
                bundle1.putString("TAG", "klaviyo");
                bundle1.putString(mContext.getString(StringIds.integration_request_key), "ACTIVTY_LOG");
                bundle1.putParcelable("OBJECT", productModel);
                bundle1.putParcelable("EXTRA", variant);
                bundle1.putString("ACTIVTY_LOG", "Added to Cart");

                if (msg != null) {
                    msg.setData(bundle1);
                    _handleIntegrationsRequest(msg);
                }
            }

            //For Firebase analytics - Enhanced ecommerce
            Bundle firebaseParam = new Bundle();
            ArrayList<Bundle> itemBundle = new ArrayList<>();
            Bundle itemsArray = new Bundle();
            itemsArray.putString("item_id", productModel.getProduct_id());
            itemsArray.putString("item_name", productModel.getTitle());
            itemsArray.putString("item_variant", variant.getTitle());
            itemsArray.putString("item_variant", variant.getVariants_Id());

            // Only the newly added units are reported. For example, a cart quantity of 5 with a
            // previous quantity of 3 reports 2.
            itemsArray.putLong("quantity", (itemId.getQuantity() - quantity));
            itemBundle.add(itemsArray);
            firebaseParam.putParcelableArrayList("items", itemBundle);

            firebaseParam.putString("currency", String.valueOf(Currency.getInstance(AppConfig.appInfo.getCurrency())));
            // Unlike buy-now, the value here is the unit price and is not multiplied by the
            // quantity.
            firebaseParam.putDouble("value", variant.getPrice());
            plobalFunctions.logFirebaseEvent("add_to_cart", firebaseParam);

        } catch (Exception e) {
            new ErrorReportTask(mContext, e, AppConfig.appInfo.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Reports a change of quantity on one cart line to the tracking service and to Firebase. Any
     * failure is caught and sent through ErrorReportTask instead of reaching the caller.
     */
    public void sendCleverTapEditCartAnalytics(ShoppingCartItem  shoppingCartItem,int previousQuantity,int newQuantity) {
        try {
            PlobalFunctions plobalFunctions = PlobalFunctions.getInstance(mContext.getApplicationContext());
            ProductModel product = shoppingCartItem.getProduct();
            // Every field below reads from this variant, so when no variant matches the cart
            // item's id the resulting exception is caught at the end and no event at all is sent.
            Variant variant=Utility.getInstance(mContext).getVariantByVariantId(shoppingCartItem.getVariant_id(),product.getVariantList());
            HashMap<String, Object> productAnalyticsMap = new HashMap<String, Object>();
            productAnalyticsMap.put(mContext.getString(R.string.analytics_product_id), product.getProduct_id());
            productAnalyticsMap.put(mContext.getString(R.string.analytics_product_title), product.getTitle());
            productAnalyticsMap.put(mContext.getString(R.string.analytics_product_price), String.valueOf(variant.getPrice()));
            productAnalyticsMap.put(mContext.getString(R.string.analytics_variant_id), variant.getVariants_Id());
            productAnalyticsMap.put(mContext.getString(R.string.analytics_variant_title), variant.getTitle());
            productAnalyticsMap.put(mContext.getString(R.string.analytics_previous_quantity), String.valueOf(previousQuantity));
            productAnalyticsMap.put(mContext.getString(R.string.analytics_new_quantity), ""+String.valueOf(newQuantity));
            String url_key = mContext.getString(R.string.product_url_base) + mContext.getString(R.string.product_url_path) + product.getProduct_id();
            productAnalyticsMap.put(mContext.getString(R.string.analytics_product_url), url_key);
            String image_url="";
            // The first image of the chosen variant wins; the product's own image is only a
            // fallback when the variant has no images or the first one has an empty source.
            if(variant.getImageInfoArrayList()!=null && variant.getImageInfoArrayList().size()>0){
                image_url=variant.getImageInfoArrayList().get(0).getSrc();
            }
            if(TextUtils.isEmpty(image_url)) {
                if(product.getImageInfo()!=null && !TextUtils.isEmpty(product.getImageInfo().getSrc())){
                    image_url=product.getImageInfo().getSrc();
                }
            }
            productAnalyticsMap.put(mContext.getString(R.string.analytics_product_image), image_url);
            // Equal quantities fall into the else branch, so an edit that leaves the quantity
            // unchanged is still reported as an increase here and as "add_to_cart" below with a
            // quantity of 0.
            if(newQuantity < previousQuantity){
                String action=mContext.getString(R.string.action_cart_quantity_decreased);
                productAnalyticsMap.put(mContext.getString(R.string.analytics_action), mContext.getString(R.string.action_cart_quantity_decreased));
            }else{
                String action=mContext.getString(R.string.action_cart_quantity_increased);
                productAnalyticsMap.put(mContext.getString(R.string.analytics_action), mContext.getString(R.string.action_cart_quantity_increased));
            }

            productAnalyticsMap.put(mContext.getString(R.string.analytics_app_key), mContext.getString(R.string.analytics_app_value));
            productAnalyticsMap.put(mContext.getString(R.string.analytics_platform_key), mContext.getString(R.string.analytics_platform_value));
            JSONObject profile_map = new JSONObject();
            String customerId=mContext.getString(R.string.analytics_default_identity);
            profile_map.put(mContext.getString(R.string.key_identity),customerId);
            profile_map.put(mContext.getString(R.string.key_event_source), mContext.getString(R.string.event_source_cart_edit));
            plobalFunctions.trackAnalytics(productAnalyticsMap, profile_map);

            /** Firebase **/
            Bundle firebaseParam = new Bundle();
            ArrayList<Bundle> products = new ArrayList<>();
            Bundle productBundle = new Bundle();
            productBundle.putString("item_id", product.getProduct_id());
            productBundle.putString("item_name", product.getTitle());
            productBundle.putString("item_variant",  variant.getVariants_Id());
            // Firebase gets the signed difference, not the new total: going from 5 to 2 logs -3
            // under "remove_from_cart", and going from 2 to 5 logs 3 under "add_to_cart".
            productBundle.putLong("quantity", newQuantity - previousQuantity);
            products.add(productBundle);
            firebaseParam.putParcelableArrayList("items",products);
            // Currency.getInstance throws for a code that is not a valid ISO 4217 currency; that
            // exception lands in the outer catch after the tracking call has already run, so only
            // the Firebase event is lost.
            firebaseParam.putString("currency", String.valueOf(Currency.getInstance(AppConfig.appData.getCurrency())));
            // The value is the unit price of one variant, not the price times the quantity change.
            firebaseParam.putDouble("value", variant.getPrice());

            // This must use the same comparison as the action choice above, so that the analytics
            // action and the Firebase event name always agree for one edit.
            if(newQuantity < previousQuantity){
                plobalFunctions.logFirebaseEvent("remove_from_cart", firebaseParam);

            }else{
                plobalFunctions.logFirebaseEvent("add_to_cart", firebaseParam);

            }
        } catch (Exception e) {
            new ErrorReportTask(mContext, e
                    , AppConfig.appData.getApp_id()
                    , "", this.getClass().getSimpleName()).execute();
        }
    }

    public void sendCheckoutInitiatedAppsflyerEvents(ShoppingCartItem  shoppingCartItem, Variant variant) {

    }

    /**
     * Reports that one cart line was removed. The previous and new quantity parameters are not
     * used; the quantity comes from the cart item itself.
     */
    public void sendCleverTapRemoveCartAnalytics(Bundle inputDataBundle,ShoppingCartItem  shoppingCartItem,int previousQuantity,int newQuantity) {
        try {
            PlobalFunctions plobalFunctions = PlobalFunctions.getInstance(mContext.getApplicationContext());
            ProductModel product = shoppingCartItem.getProduct();
            Variant variant=Utility.getInstance(mContext).getVariantByVariantId(shoppingCartItem.getVariant_id(),product.getVariantList());
            HashMap<String, Object> productAnalyticsMap = new HashMap<String, Object>();
            productAnalyticsMap.put(mContext.getString(R.string.analytics_product_id), product.getProduct_id());
            productAnalyticsMap.put(mContext.getString(R.string.analytics_product_title), product.getTitle());
            productAnalyticsMap.put(mContext.getString(R.string.analytics_product_price), String.valueOf(variant.getPrice()));
            productAnalyticsMap.put(mContext.getString(R.string.analytics_variant_id), variant.getVariants_Id());
            productAnalyticsMap.put(mContext.getString(R.string.analytics_variant_title), variant.getTitle());
            productAnalyticsMap.put(mContext.getString(R.string.analytics_quantity), ""+shoppingCartItem.getQuantity());
            String url_key = mContext.getString(R.string.product_url_base) + mContext.getString(R.string.product_url_path) + product.getProduct_id();
            productAnalyticsMap.put(mContext.getString(R.string.analytics_product_url), url_key);
            String image_url="";
            if(variant.getImageInfoArrayList()!=null && variant.getImageInfoArrayList().size()>0){
                image_url=variant.getImageInfoArrayList().get(0).getSrc();
            }
            if(TextUtils.isEmpty(image_url)) {
                if(product.getImageInfo()!=null && !TextUtils.isEmpty(product.getImageInfo().getSrc())){
                    image_url=product.getImageInfo().getSrc();
                }
            }
            productAnalyticsMap.put(mContext.getString(R.string.analytics_product_image), image_url);
            productAnalyticsMap.put(mContext.getString(R.string.analytics_app_key), mContext.getString(R.string.analytics_app_value));
            productAnalyticsMap.put(mContext.getString(R.string.analytics_platform_key), mContext.getString(R.string.analytics_platform_value));
            JSONObject profile_map = new JSONObject();
            String customerId=mContext.getString(R.string.analytics_default_identity);
            profile_map.put(mContext.getString(R.string.key_identity),customerId);
            String action= mContext.getString(R.string.event_source_cart_remove);
            // Only the presence of the flag key matters here; its stored value is never read.
            if (inputDataBundle.containsKey(mContext.getString(R.string.key_remove_flag))) {
                action= mContext.getString(R.string.event_source_cart_remove_flagged);
            }
            profile_map.put(mContext.getString(R.string.key_event_source), action);
            plobalFunctions.trackAnalytics(productAnalyticsMap, profile_map);


            /** Firebase **/

            Bundle firebaseParam = new Bundle();
            ArrayList<Bundle> products = new ArrayList<>();
            Bundle productBundle = new Bundle();
            productBundle.putString("item_id", product.getProduct_id());
            productBundle.putString("item_name", product.getTitle());
            productBundle.putString("item_variant",  variant.getVariants_Id());
            // A removal reports the whole quantity still held by the cart item, since the line
            // leaves the cart entirely, rather than a difference as the edit path does.
            productBundle.putLong("quantity",  shoppingCartItem.getQuantity());
            products.add(productBundle);
            firebaseParam.putParcelableArrayList("items",products);
            firebaseParam.putString("currency", String.valueOf(Currency.getInstance(AppConfig.appData.getCurrency())));
            firebaseParam.putDouble("value", variant.getPrice());

            plobalFunctions.logFirebaseEvent("remove_from_cart", firebaseParam);
        } catch (Exception e) {
            new ErrorReportTask(mContext, e
                    , AppConfig.appData.getApp_id()
                    , "", this.getClass().getSimpleName()).execute();
        }
    }

    private void _wishListProductGetRequestApi(int whatArg, Messenger replyToArg, Context contextArg, String productId) {

    }

    /**
     * Reports a wishlist add or remove to tracking, Facebook, LimeSpot and Firebase, in that
     * order. The Firebase part has its own try block, so a failure there still leaves the earlier
     * events sent.
     */
    private void sendCleverTapWishlistAddAnalytics(Bundle inputDataBundle, ProductModel product, Variant variant, String action,Message message) {
        try {
            PlobalFunctions plobalFunctions = PlobalFunctions.getInstance(mContext.getApplicationContext());
            HashMap<String, Object> productAnalyticsMap = new HashMap<String, Object>();
            productAnalyticsMap.put(mContext.getString(R.string.analytics_action), action);
            productAnalyticsMap.put(mContext.getString(R.string.analytics_product_id), product.getProduct_id());
            productAnalyticsMap.put(mContext.getString(R.string.analytics_product_title), product.getTitle());
            productAnalyticsMap.put(mContext.getString(R.string.analytics_product_price), String.valueOf(variant.getPrice()));
            String url_key = mContext.getString(R.string.product_url_base) + mContext.getString(R.string.product_url_path) + product.getProduct_id();
            productAnalyticsMap.put(mContext.getString(R.string.analytics_product_url), url_key);
            String image_url="";
            if(product.getImageInfo()!=null && !TextUtils.isEmpty(product.getImageInfo().getSrc())){
                image_url=product.getImageInfo().getSrc();
            }
            productAnalyticsMap.put(mContext.getString(R.string.analytics_product_image), image_url);
            productAnalyticsMap.put(mContext.getString(R.string.analytics_app_key), mContext.getString(R.string.analytics_app_value));
            productAnalyticsMap.put(mContext.getString(R.string.analytics_platform_key), mContext.getString(R.string.analytics_platform_value));
            // Any action other than the configured add string, including null or empty, counts as
            // a removal and marks the product as not wishlisted.
            if(!TextUtils.isEmpty(action) && action.equalsIgnoreCase(mContext.getString(R.string.action_wishlist_add))){
                productAnalyticsMap.put(mContext.getString(R.string.analytics_is_wishlisted), "true");
            }else{
                productAnalyticsMap.put(mContext.getString(R.string.analytics_is_wishlisted), "false");
            }
            JSONObject profile_map = new JSONObject();
            String customerId = mContext.getString(R.string.wishlist_default_identity);
            // A caller-supplied identity replaces the default one; if the key is present with a
            // null value, null is written into the profile.
            if (inputDataBundle.containsKey(mContext.getString(R.string.key_identity))) {
                customerId = inputDataBundle.getString(mContext.getString(R.string.key_identity));
            }
            profile_map.put(mContext.getString(R.string.key_identity), customerId);
            profile_map.put(mContext.getString(R.string.key_event_source), mContext.getString(R.string.event_source_wishlist));
            plobalFunctions.trackAnalytics(productAnalyticsMap, profile_map);

            if(com.facebook.FacebookSdk.isInitialized()){
                // facebook
                Bundle eventBundle = new Bundle();
                eventBundle.putString("fb_content_id", product.getProduct_id());
                eventBundle.putString("Title", product.getTitle());
                if (!TextUtils.isEmpty(product.getProductHandle())) {
                    eventBundle.putString("Handle", product.getProductHandle());
                }
                plobalFunctions.logFacebookEvent("fb_mobile_add_to_wishlist",-1.0,eventBundle);
            }
            // Add limespot  analytics
            if(AppConfig.LimeSpot.enabled){
                Bundle eventBundle = new Bundle();
                eventBundle.putString("TAG","LIMESPOT");
                eventBundle.putString(mContext.getString(R.string.key_integration_event),"ACTIVTY_LOG");
                eventBundle.putString("ID",product.getProduct_id());
                if(!TextUtils.isEmpty(action) && action.equalsIgnoreCase(mContext.getString(R.string.action_wishlist_add))){
                    eventBundle.putString("ACTIVTY_LOG","ItemLike");
                }else{
                    eventBundle.putString("ACTIVTY_LOG","ItemUnlike");

                }
                // This replaces the whole data bundle of the incoming message, so the caller's
                // original extras are no longer on it once the integration handler receives it.
                message.setData(eventBundle);
                _handleIntegrationsRequest(message);
            }

            try {
                /** Firebase **/

                Bundle firebaseParam = new Bundle();
                ArrayList<Bundle> products = new ArrayList<>();
                Bundle productBundle = new Bundle();
                productBundle.putString("item_id", product.getProduct_id());
                productBundle.putString("item_name", product.getTitle());
                products.add(productBundle);
                firebaseParam.putParcelableArrayList("items",products);
                firebaseParam.putString("currency", String.valueOf(Currency.getInstance(AppConfig.appData.getCurrency())));
                firebaseParam.putDouble("value", variant.getPrice());
                // Unlike the check above, this line calls equalsIgnoreCase on action directly, so
                // a null action throws here; the inner catch reports it and skips only the
                // Firebase event.
                if(action.equalsIgnoreCase(mContext.getString(R.string.action_wishlist_add))){
                    firebaseParam.putString("action", action);
                    plobalFunctions.logFirebaseEvent("add_to_wishlist", firebaseParam);

                }else{
                    // Removal events are sent without the item list, keeping only currency and
                    // value.
                    firebaseParam.remove("items");
                    plobalFunctions.logFirebaseEvent("remove_from_wishlist", firebaseParam);

                }
            } catch (Exception e) {
                new ErrorReportTask(mContext, e
                        , AppConfig.appData.getApp_id()
                        , "", this.getClass().getSimpleName()).execute();
            }


        } catch (Exception e) {
            new ErrorReportTask(mContext, e
                    , AppConfig.appData.getApp_id()
                    , "", this.getClass().getSimpleName()).execute();
        }
    }

    private void _handleGetCountryList(Message message) {
        try {
            // A message with no data bundle gets a bare failure reply with no TAG, so a receiver
            // that routes on TAG cannot match it to the country request.
            if (message.getData() != null) {
                if (ConnectivityHelper.getInstance(mContext).isNetworkAvailable()) {
                    // country data is provided by the server
                } else {
                    try {
                        String TAG = mContext.getResources().getString(R.string.tag_country_list);
                        // The reply reuses the request's what code, so the receiver can match the
                        // reply to its request.
                        Message applicationRequestMsg = Message.obtain(null,message.what);
                        Bundle dataBundle = new Bundle();
                        dataBundle.putBoolean("REQUEST_STATUS", false);
                        dataBundle.putString("TAG",TAG);
                        dataBundle.putString(mContext.getResources().getString(R.string.key_message), mContext.getResources().getString(R.string.no_internet));
                        applicationRequestMsg.setData(dataBundle);
                        // Sending throws when replyTo is null; that is caught below and only
                        // reported, so the caller gets no reply.
                        message.replyTo.send(applicationRequestMsg);
                    } catch (Exception e) {
                        new ErrorReportTask(mContext, e
                                , AppConfig.appData.getApp_id()
                                , "", this.getClass().getSimpleName()).execute();
                    }
                }
            } else {
                try {
                    Message applicationRequestMsg = Message.obtain(null, message.what);
                    Bundle dataBundle = new Bundle();
                    dataBundle.putBoolean("REQUEST_STATUS", false);
                    applicationRequestMsg.setData(dataBundle);
                    message.replyTo.send(applicationRequestMsg);
                } catch (Exception e) {
                    new ErrorReportTask(mContext, e
                            , AppConfig.appData.getApp_id()
                            , "", this.getClass().getSimpleName()).execute();
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(mContext, e
                    , AppConfig.appData.getApp_id()
                    , "", this.getClass().getSimpleName()).execute();
        }
    }

    /**
     * The username may be null when the key is absent. It is passed on unchecked, and a message
     * without data fails on getString and is only reported.
     */
    private void _handleForgetPasswordRequest(Message message) {
        try {
            Bundle workingDataObj = message.getData();
            String username = workingDataObj.getString(mContext.getString(R.string.key_username));
            new ForgetPasswordRequest(message.what, message.replyTo, mContext, username).send();
        } catch (Exception e) {
            new ErrorReportTask(mContext, e
                    , AppConfig.appData.getApp_id()
                    , "", this.getClass().getSimpleName()).execute();
        }

    }


    private void _handleRenewSessionRequest(Message message) {
        // Without data, nothing is sent and the caller gets no reply at all.
        if (message.getData() != null) {
            new SessionRenewTask(message.what, message.replyTo, mContext).renewSession();
        }
    }

    private void _handleDeleteAccountRequest(Message message) {
        try {
            Bundle workingDataObj = message.getData();
            // An empty customer id is passed on when the data or the key is missing; this method
            // itself never rejects the request.
            String customer_id = "";
            if (workingDataObj != null) {
                String idKey = mContext.getString(R.string.key_customer_id);
                if (workingDataObj.containsKey(idKey)) {
                    customer_id = workingDataObj.getString(idKey, "");
                }
            }
            // This always produces the string "1", because the mode is fixed in this method.
            String delete_mode = String.valueOf(1L);
            new CustomerDeleter(message.what, message.replyTo, mContext, customer_id, delete_mode).delete();
        } catch (Exception e) {
            new ErrorReportTask(mContext, e
                    , AppConfig.appData.getApp_id()
                    , "", this.getClass().getSimpleName()).execute();
        }
    }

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
                    productFetcher.fetchProducts(layoutModel.getId(), configModel).toObservable().subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeWith(new io.reactivex.observers.DisposableObserver<ArrayList<ProductModel>>() {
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
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.io()).subscribeWith(new Observer<ConfigModel>() {
            @Override
            public void onSubscribe(io.reactivex.disposables.Disposable d) {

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

    public void _handleCustomCollectionWithCategoryRequest(Message msg) {
        Logger.log(TAG, "CUSTOM_COLLECTION_REQUEST");
        CollectionTask collectionRequest = new CollectionTask(msg.what, msg.replyTo, mContext);
        collectionRequest.requestCollections();
    }

    public void _handleSmartCollectionWithCategoryRequest(Message msg) {
        Logger.log(TAG, "SMART_COLLECTION_REQUEST");
        SmartCollectionsTask collectionRequest = new SmartCollectionsTask(msg.what, msg.replyTo, mContext);
        collectionRequest.fetchSmartCollections();
    }

    /**
     * Refreshes the shop settings, caches them on SDKUtility, then saves the shop's admin REST shop.json answer as
     * SHOP_RESPONSE ({"shop": …}), applied at once, before replying true. Offline, it answers false at once and makes
     * no request.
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
            dataRequest.execute().toObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<ShopSettings>() {
                @Override
                public void onSubscribe(Disposable d) {

                }

                @Override
                public void onNext(ShopSettings value) {
                    // The shop is stored before the reply, so a client reacting to a true status
                    // already sees the new settings.
                    sdkUtility.setShop(value);
                    Utility utility = Utility.getInstance(mContext);
                    AsyncRequestSender shopSender = new AsyncRequestSender(new BaseResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
                            new EncryptedPrefs(mContext, mContext.getPackageName()).putString("SHOP_RESPONSE", new String(response));
                            PlobalFunctions.getInstance(mContext).applyShopSettings(new String(response));
                        }

                        @Override
                        public void onFinish() {
                            try {
                                Message message = Message.obtain(null, what);
                                Bundle mBundle = new Bundle();
                                mBundle.putBoolean("REQUEST_STATUS", true);
                                message.setData(mBundle);
                                replyTo.send(message);
                            } catch (Exception e) {

                            }
                        }
                    });
                    shopSender.setBasicAuth(utility.getApp_api_key(), utility.getApp_token());
                    shopSender.get(utility.getURL(LibConstants.REQUEST_TYPE.SHOP_JSON_REQUEST));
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
                    policiesRequest.execute().toObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JSONArray>() {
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
                policiesRequest.execute().toObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer<JSONArray>() {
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
                pageFetcher.fetchPages().observeOn(AndroidSchedulers.mainThread()).subscribeOn(Schedulers.newThread()).subscribe(new Observer<Bundle>() {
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
