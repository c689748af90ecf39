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

import privaza.android.baselib.network.fetch.CurrencyRateFetcher;
import privaza.android.baselib.prefs.AppDataHandler;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.Logger;
import privaza.android.baselib.prefs.EncryptedPrefs;
import privaza.android.baselib.prefs.PlobalFunctions;
import privaza.android.baselib.model.CurrencyModel;

public class RequestHandler implements Config{

    private static RequestHandler requestHandler;
    private static Context mContext;
    private static AppDataHandler appDataHandler;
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
                currencyRateObservable.b(Schedulers.b())
                        .a(AndroidSchedulers.mainThread())
                        .a(new Observer<Bundle>() {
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

}
