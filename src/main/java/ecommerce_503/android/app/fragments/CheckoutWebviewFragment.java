/*
 * Runs a store checkout in a WebView and turns what the page reports into a result for the hosting
 * activity. onCreateView loads a URL from the feature_details argument or asks the host for one
 * with sendRequest action 16. Replies reach ResponseHandler, whose handler loads the page, stores
 * callback URL fragments and applies the back-press setting. The WebViewClient manages timeouts,
 * errors, redirects, links and script injection. CheckoutJsBridge, exposed to page JavaScript as
 * AndroidBridge, takes analytics events, cart edits, discount requests and order completion.
 * finishCheckout, finishWithOrderId and moveToThankYouPage end the flow, clearing the local cart
 * unless it came from buy now.
 */
package ecommerce_503.android.app.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Build;
import android.os.Parcelable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;

import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.firebase.installations.FirebaseInstallations;
import com.google.gson.Gson;
import com.shopify.buy3.Storefront;
import com.shopify.graphql.support.ID;

import ecommerce.privaza.shopify.buy3.model.BillingAddress;
import ecommerce.privaza.shopify.buy3.model.Cart;
import ecommerce.privaza.shopify.buy3.model.Checkout;
import ecommerce.privaza.shopify.buy3.model.Customer;
import ecommerce.privaza.shopify.buy3.model.Discount;
import ecommerce.privaza.shopify.buy3.model.LineItem;
import ecommerce.privaza.shopify.buy3.model.Payment;
import ecommerce.privaza.shopify.buy3.products.VariantFetcher;
import ecommerce.privaza.shopify.network.JsonObjectPost;
import ecommerce.privaza.shopify.common.GetConfigHandlerNew;
import ecommerce.privaza.shopify.common.IDutility;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.common.ShopPayUriBuilder;
import ecommerce.privaza.shopify.common.Utility;

import ecommerce_503.android.app.R;
import ecommerce_503.android.app.activities.BaseActivity;
import ecommerce_503.android.app.activities.LoginActivity;
import ecommerce_503.android.app.checkout.CrashReporter;
import ecommerce_503.android.app.checkout.JsBridge;
import ecommerce_503.android.app.checkout.KeyboardHelper;
import ecommerce_503.android.app.view.ErrorSpan;

import io.reactivex.Observer;

import java.math.BigDecimal;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.callback.TaskListener;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.GiftCard;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.LocalCart;
import privaza.android.baselib.model.ObserverModel;
import privaza.android.baselib.model.PaymentOptionsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppConfig2;
import privaza.android.baselib.prefs.CartItemUtils;
import privaza.android.baselib.prefs.EncryptedPrefs;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.Logger;

/**
 * Must be hosted by a BaseActivity, since sendRequest casts fragmentActivity to that type. Its
 * fields are read and written from lifecycle callbacks, from WebView callbacks on the UI thread
 * and from bridge methods, which the WebView calls on its own background thread.
 */
public class CheckoutWebviewFragment extends PlobalBaseFragment implements View.OnClickListener {
    Utility utility;
    /**
     * Prefix for the breadcrumbs sent to CrashReporter, so that onCreateView, setupUI, onResume
     * and the SSL and last-view events can be told apart in crash logs.
     */
    private static final String TAG = "OPayPg-";
    /**
     * Parsed feature_details argument. Besides choosing how the first page loads, it is read again
     * by the discount dialog and by onActivityResult. Both treat a present
     * elements_json.webview_url as meaning the page came from a configured URL rather than from
     * the host's get_url reply.
     */
    private JSONObject mainJsonObject;
    private WebView mainWebView;
    private DotProgressBar progressBar;
    private View rootView;
    /**
     * URL fragments that mark the final checkout page. setupUI starts it empty, so isLastView
     * answers false until the call_back reply replaces the list in _handleCheckoutResponse.
     */
    private ArrayList<String> callBacksList;
    /**
     * type comes from the TYPE argument; "3d-secure" together with an extra_details Payment makes
     * onCreateView finish at once through pollPaymentStatus. orderId starts as "" and becomes "0"
     * when the orderId argument is missing or empty; successV2 later overwrites it with the page's
     * order id.
     */
    private String type, orderId = "";
    /**
     * The payment_amount argument, 0 when it is absent, returned unchanged in finishCheckout's
     * result.
     */
    private float mTotal;
    /**
     * paymentId is filled only by pollPaymentStatus and returned as payment_id. redirectUrl and
     * mainUrl are set together when the get_url reply carries form params: the page is POSTed to
     * redirectUrl, and mainUrl keeps the checkout URL that getRedirectUrl sends the WebView back
     * to. webUrlPassParam is the query string built from checkout_url_param, and stays null when
     * no entry is enabled.
     */
    private String app_id, api_key, paymentId, redirectUrl, mainUrl, webUrlPassParam;
    /**
     * Timer state for pullPayment. Each call replaces both fields, and onDestroy removes whichever
     * runnable is held last.
     */
    private Runnable myRunnable;
    private Handler handler;
    /**
     * Reply address handed to the host activity with every request. It wraps a ResponseHandler
     * created in onCreateView, so replies are handled on the main thread's looper.
     */
    private Messenger mReceiver;
    /**
     * Back navigation is allowed by default. A config reply that sets this to false makes
     * _handleBackpress remove the toolbar's navigation icon and swallow the back key.
     */
    private boolean checkout_backpress = true;
    /**
     * Limits the on_web_page_load observers in onPageFinished to the first finished page. It is
     * cleared only inside the branch that also needs a payment model.
     */
    private boolean firstLoad = true;
    /**
     * Payment option passed in the arguments; success() may replace it with a model built from the
     * page's payment_mode. It gates the observer step in onPageFinished and is returned by
     * finishCheckout and finishWithOrderId.
     */
    private PaymentOptionsModel paymentOptionsModel;
    private boolean is_from_buy_now = false;
    /**
     * Set by handleConfig. When true, onProgressChanged may reveal the page early and
     * onPageCommitVisible shows the WebView. default_progress_visibility is the 0 to 100 progress
     * the page must exceed: with 60, a callback at 61 reveals the page and one at 60 does not.
     */
    private boolean hide_loader_on_webview = true;
    private int default_progress_visibility = 60;

    /**
     * Set by successV1 and successV2 before they finish the checkout. The 3-second delayed
     * finishCheckout queued in shouldOverrideUrlLoading checks it, so a success call from the page
     * within that delay keeps the URL-based finish from also running.
     */
    boolean isSuccessCalled = false;

    SDKUtility sdkUtility;
    /**
     * Last URL loaded by loadUrl or postUrl from the configured webview_url or the get_url reply.
     * The retry button, associateCustomer, showConnectionError and onActivityResult reload it. The
     * POST to redirectUrl does not update it.
     */
    String oldWebUrl = "";
    /**
     * Stays "N/A" until the asynchronous installation id lookup succeeds. A get_url reply handled
     * before that appends user_pseudo_id=N/A.
     */
    private String firebaseInstanceId = "N/A";

    /**
     * Holds only integrations that have at least one observer. It stays null until handleConfig
     * finds one, and onPageFinished treats null like an empty list.
     */
    private ArrayList<IntegrationsModel> integrationsModelArrayList;
    /**
     * Last guest email sent to analytics by emailUpdate. It is compared case-insensitively with
     * new values to drop repeated reports.
     */
    private String updatedEmailInCheckout = "";
    /**
     * Set by associateCustomer. Once it is true, the retry button reloads the failing URL with the
     * customer token header instead of going through associateCustomer.
     */
    private boolean isCustomerAssociated = false;
    private View errorView;

    /**
     * Builds the view, then starts several asynchronous sources that can change the page later:
     * the installation id, the checkout config observable, and up to three host requests (config,
     * get_url when needed, call_back).
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // The listener only stores the id. There is no failure listener, so on failure the "N/A"
        // default stays.
        FirebaseInstallations.getInstance().getId().addOnSuccessListener(s -> {
            firebaseInstanceId = s;
        });

        utility = Utility.getInstance(fragmentActivity);
        CrashReporter.logMessage(TAG + "onCreateView");
        trackScreen();
        rootView = inflater.inflate(R.layout.webview_1_layout, container, false);
        // Needed for onCreateOptionsMenu to be called, and that callback clears the activity's
        // menu items.
        setHasOptionsMenu(true);
        sdkUtility = SDKUtility.getInstance(fragmentActivity);
        // Created before any sendRequest call below, because every request carries it as the reply
        // target.
        mReceiver = new Messenger(new ResponseHandler());
        // Runs before the arguments are read because the loading code below uses mainWebView and
        // progressBar, which setupUI looks up.
        setupUI();

        /**
         * fetch the passed arguments to get the model and order id to show on the thank you screen
         */
        Bundle bundle = getArguments();
        // Builds webUrlPassParam from a stored JSON array of {enabled, key, value} objects. Only
        // entries with enabled true count; values are URL-encoded and keys are not. Example:
        // [{"enabled":true,"key":"a","value":"x
        // y"},{"enabled":false,"key":"b","value":"1"},{"enabled":true,"key":"c","value":"2"}]
        // gives "a=x+y&c=2". A malformed entry stops the loop but keeps what was built so far.
        try {
            //check if params needs to be appended with url
            String urlParams = persistentStorage.getString2("checkout_url_param", "");
            if (!TextUtils.isEmpty(urlParams)) {
                JSONArray urlParamsArray = new JSONArray(urlParams);
                for (int x = 0; x < urlParamsArray.length(); x++) {
                    JSONObject urlObject = urlParamsArray.getJSONObject(x);
                    if (urlObject.has("enabled") && urlObject.getBoolean("enabled")) {
                        String param = urlObject.getString("key");
                        String value = urlObject.getString("value");
                        if (TextUtils.isEmpty(webUrlPassParam))
                            webUrlPassParam = param + "=" + URLEncoder.encode(value, "utf-8");
                        else
                            webUrlPassParam += "&" + param + "=" + URLEncoder.encode(value, "utf-8");
                    }
                }
            }
        } catch (Exception e) {
        }
        /**
         * whether the call is from buy now or add to cart
         */
        if (bundle != null && bundle.containsKey(fragmentActivity.getString(R.string.tag_is_from_buy_now))) {
            // Defaults to false, meaning the checkout is for the cart. The flag later decides
            // whether the local cart is cleared on completion, which source screen guest analytics
            // report, and it travels with the get_url request and every result.
            is_from_buy_now = bundle.getBoolean(fragmentActivity.getString(R.string.tag_is_from_buy_now), false);
        }
        Logger.log("is_from_buy_now", getClass().getSimpleName() + " " + String.valueOf(is_from_buy_now));
        if (bundle != null && bundle.containsKey(fragmentActivity.getString(R.string.tag_payment_model))) {
            // A missing model is allowed. It only disables the observer step in onPageFinished and
            // leaves a null model in the results unless success() replaces it.
            paymentOptionsModel = (PaymentOptionsModel) bundle.getParcelable(fragmentActivity.getString(R.string.tag_payment_model));
            Logger.log("payment_model", "Mode " + paymentOptionsModel.getName());
        } else {
            Logger.log("payment_model", "Mode Not Received");
        }
        // Everything below shares one try. A missing arguments bundle or an unparsable
        // feature_details ends setup at that point; the exception is reported through
        // ErrorReportTask and the partly set-up view is still returned.
        try {

            // The config request goes first, and its reply may change checkout_backpress.
            Bundle bConfig = new Bundle();
            bConfig.putString("ID", fragmentActivity.getString(R.string.config));
            sendRequest(16, bConfig);

            String feature_detail = bundle.getString("feature_details");
            if (bundle.containsKey("TYPE")) {
                type = bundle.getString("TYPE");
            }
            // Read as a float, 0 when the key is absent.
            mTotal = bundle.getFloat("payment_amount", 0);
            orderId = bundle.getString("orderId");
            // The "0" placeholder keeps orderId non-empty in finishCheckout's result when no id
            // was passed.
            if (TextUtils.isEmpty(orderId))
                orderId = "0";


            // Asynchronous. The config may arrive after the page has started loading, so the
            // loader flags and observer list can change while the first page is in flight.
            getConfig();


            // There are three ways to load the first page. elements_json.webview_url with a param
            // object is POSTed, and webview_url alone is loaded with GET. Without webview_url the
            // URL is requested from the host with get_url and loaded in _handleCheckoutResponse.
            mainJsonObject = new JSONObject(feature_detail);
            if (mainJsonObject.has("elements_json")) {
                JSONObject elements_json = mainJsonObject.getJSONObject("elements_json");
                if (elements_json.has("webview_url")) {
                    String webview_url = elements_json.getString("webview_url");

                    // The configured parameters go after any existing query. For example,
                    // "checkout?x=1" with "a=1" becomes "checkout?x=1&a=1", and "checkout" becomes
                    // "checkout?a=1".
                    if (!TextUtils.isEmpty(webUrlPassParam)) {
                        if (webview_url.contains("?"))
                            webview_url += "&" + webUrlPassParam;
                        else
                            webview_url += "?" + webUrlPassParam;
                    }

                    // The param value is a JSON string whose pairs become a form body joined with
                    // & in the iterator's key order, with neither keys nor values encoded. For
                    // example, {"a":1,"b":"x"} gives "a=1&b=x".
                    if (elements_json.has(fragmentActivity.getString(R.string.param))) {
                        String params = elements_json.getString(getString(R.string.param));
                        JSONObject jObject = new JSONObject(params);
                        Iterator<?> keys = jObject.keys();
                        String data = "";
                        while (keys.hasNext()) {
                            String key = (String) keys.next();
                            Object value = jObject.get(key);
                            if (!TextUtils.isEmpty(data))
                                data += "&" + key + "=" + value;
                            else
                                data += key + "=" + value;
                        }
                        // The body is turned into bytes with EncodingUtils before posting.
                        // oldWebUrl records the target, so retries and post-login reloads come
                        // back to it with a GET.
                        mainWebView.postUrl(webview_url, EncodingUtils.getBytes(data, "BASE64"));
                        oldWebUrl = webview_url;
                    } else {
                        Utility utility = Utility.getInstance(fragmentActivity.getApplicationContext());
                        Map<String, String> extraHeaders = new HashMap<>();
                        // The customer access token header is added only when the user is logged
                        // in and the SDK customer has a non-empty token; otherwise the page loads
                        // without it.
                        if (utility.IsUserLoggedIn() && SDKUtility.getCustomer() != null && !TextUtils.isEmpty(SDKUtility.getCustomer().customerAccessToken.accessToken))
                            extraHeaders.put("X-Shopify-Customer-Access-Token", sdkUtility.getCustomer().customerAccessToken.accessToken);
                        // Both branches record oldWebUrl. The map overload is used only when the
                        // map holds the header.
                        if(extraHeaders.size() > 0) {
                            mainWebView.loadUrl(webview_url, extraHeaders);
                            oldWebUrl = webview_url;
                        } else {
                            mainWebView.loadUrl(webview_url);
                            oldWebUrl = webview_url;
                        }
                    }
                } else {
                    // Without a configured URL the host builds the checkout URL. The buy-now flag
                    // travels with the request, and the reply is handled in
                    // _handleCheckoutResponse.
                    Bundle bGetCheckoutUrl = new Bundle();
                    bGetCheckoutUrl.putString("ID", fragmentActivity.getString(R.string.get_url));
                    bGetCheckoutUrl.putBoolean(fragmentActivity.getString(R.string.tag_is_from_buy_now), is_from_buy_now);
                    sendRequest(16, bGetCheckoutUrl);
                }
            } else {
                Bundle bGetCheckoutUrl = new Bundle();
                bGetCheckoutUrl.putString("ID", fragmentActivity.getString(R.string.get_url));
                bGetCheckoutUrl.putBoolean(fragmentActivity.getString(R.string.tag_is_from_buy_now), is_from_buy_now);
                sendRequest(16, bGetCheckoutUrl);
            }


            // Sent on every path, so isLastView gets its fragments however the page was chosen.
            Bundle bGetCallBacks = new Bundle();
            bGetCallBacks.putString("ID", fragmentActivity.getString(R.string.call_back));
            sendRequest(16, bGetCallBacks);

            // For the "3d-secure" type with a Payment in extra_details, pollPaymentStatus stores
            // the payment id and finishes the activity straight away through finishCheckout.
            if (!TextUtils.isEmpty(type)) {
                if (type.equals("3d-secure")) {
                    if (bundle.containsKey("extra_details")) {
                        Payment currentPayment = bundle.getParcelable("extra_details");
                        pollPaymentStatus(currentPayment);
                        mainWebView.setVisibility(View.VISIBLE);
                        progressBar.bringToFront();
                    }
                }
            }

        } catch (Exception ex) {
            // Reported with the AppConfig2 credentials. The exception does not stop the view from
            // being returned.
            new ErrorReportTask(fragmentActivity, ex, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }
        return rootView;
    }

    /**
     * Subscribes on the io scheduler and delivers on the main thread. Only onNext acts; errors are
     * ignored. In that case hide_loader_on_webview and default_progress_visibility keep their
     * defaults of true and 60, and no observers are registered.
     */
    private void getConfig() {
        GetConfigHandlerNew.INSTANCE.getCheckoutConfig(fragmentActivity.getApplicationContext())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribeWith(new Observer() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                    }

                    @Override
                    public void onNext(Object o) {
                        // Each emission is cast to ConfigModel before handling.
                        handleConfig((ConfigModel) o);
                    }

                    @Override
                    public void onError(Throwable throwable) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    /**
     * Reads two parts of the checkout config. object1 is a list of integrations, of which only
     * those with observers are kept for checkAppliedObserver. object2 is a JSON object with
     * hide_loader_on_webview and estimated_progress. A null config or null parts change nothing.
     */
    private void handleConfig(ConfigModel config) {
        if (config != null) {
            if (config.object1 != null) {
                ArrayList<IntegrationsModel> integrationsModels = (ArrayList<IntegrationsModel>) config.object1;
                for (int x = 0; x < integrationsModels.size(); x++) {
                    IntegrationsModel integrationsModel = integrationsModels.get(x);
                    ArrayList<ObserverModel> observerModels = integrationsModel.getObserverModelArrayList();
                    if (observerModels != null && observerModels.size() > 0) {
                        // Created lazily, so the list stays null when no integration has
                        // observers.
                        if (integrationsModelArrayList == null) {
                            integrationsModelArrayList = new ArrayList<>();
                        }
                        integrationsModelArrayList.add(integrationsModel);
                    }
                }
            }
            if (config.object2 != null) {
                // An object2 of any other type is ignored. The keys are read in order inside one
                // try, so a non-boolean hide_loader_on_webview also skips estimated_progress.
                if (config.object2 instanceof JSONObject) {
                    try {
                        JSONObject config_json = (JSONObject) config.object2;
                        if (config_json.has("hide_loader_on_webview"))
                            hide_loader_on_webview = config_json.getBoolean("hide_loader_on_webview");
                        if (config_json.has("estimated_progress"))
                            default_progress_visibility = config_json.getInt("estimated_progress");
                    } catch (Exception e) {
                    }
                }
            }
        }
    }

    /**
     * Sends one screen event for the web checkout, with the feature name and action in the JSON
     * body and the platform macro in the parameter map.
     */
    private void trackScreen() {
        try {
            JSONObject jsonObject = new JSONObject();
            String screen_name = fragmentActivity.getString(R.string.tag_analytics_webview_checkout);
            jsonObject.put(fragmentActivity.getString(R.string.tag_analytics_feature_name), screen_name);
            jsonObject.put(fragmentActivity.getString(R.string.tag_analytics_action), fragmentActivity.getString(R.string.tag_analytics_screens));
            HashMap<String, Object> firstParams_timeline = new HashMap<>();
            firstParams_timeline.put(fragmentActivity.getString(R.string.tag_analytics_macro_platform), fragmentActivity.getString(R.string.tag_analytics_macro_value_platform));
            plobalFunctions.sendScreenEvent(firstParams_timeline, jsonObject);
        } catch (Exception e) {
            // This report uses the app id from AppConfig.config and an empty secret, unlike the
            // other reports in this class.
            new ErrorReportTask(fragmentActivity, e, AppConfig.config.getApp_id(), "", fragmentActivity.getClass().getSimpleName()).execute();
        }
    }

    /**
     * Re-applies the back-press setting on every resume. This also re-requests focus for the view
     * whose key listener swallows the back key.
     */
    @Override
    public void onResume() {
        super.onResume();
        _handleBackpress();
        CrashReporter.logMessage(TAG + "onResume");
    }

    /**
     * send message to the Handler to handle the requests
     * 16 for checkout
     */
    public void sendRequest(int action, Bundle input) {
        // When the fragment has no activity the request is dropped. Replies come back to mReceiver
        // with the same action as msg.what: 16 for checkout, 23 for logout.
        if (fragmentActivity != null)
            ((BaseActivity) fragmentActivity).sendMessage(action, input, mReceiver);
    }


    /**
     * handles logout
     */
    private void _handleLogoutOperation(Message msg) {
        // Reached for the reply to the logout bridge call (action 23). It announces the user
        // change with a user_update_broadcast intent, then calls disassociateCustomer.
        Intent intent = new Intent("user_update_broadcast");
        fragmentActivity.sendBroadcast(intent);
        disassociateCustomer();
    }

    /**
     * handles the responses of the checkout requests
     */
    private void _handleCheckoutResponse(Message msg) {
        // Replies after the fragment is detached are ignored, as are failed requests with
        // REQUEST_STATUS false. The ID is compared case-insensitively with the get_url, call_back
        // and config resource strings; any other ID falls through.
        try {
            if (isAdded()) {
                Bundle inputArgs = msg.getData();
                boolean request_status = inputArgs.getBoolean("REQUEST_STATUS");
                if (request_status) {
                    String request_id = inputArgs.getString("ID");
                    if (request_id.equalsIgnoreCase(fragmentActivity.getString(R.string.get_url))) {
                        SDKUtility sdkUtility = SDKUtility.getInstance(fragmentActivity);
                        Utility utility = Utility.getInstance(fragmentActivity);
                        // TAG carries the checkout URL. For the shop_pay payment option it is
                        // replaced by a URL that ShopPayUriBuilder builds from the current
                        // checkout, the SDK API key and the local discount.
                        String checkoutUrl = inputArgs.getString("TAG");
                        if (paymentOptionsModel != null && paymentOptionsModel.getId().equals("shop_pay")) {
                            checkoutUrl = ShopPayUriBuilder.buildShopPayURI(sdkUtility.getCheckoutNew(), utility.get_Sdk_api_key(), sdkUtility.getLocalDiscount()).toString();
                        }
                        if (!TextUtils.isEmpty(webUrlPassParam)) {
                            if (checkoutUrl.contains("?"))
                                checkoutUrl += "&" + webUrlPassParam;
                            else
                                checkoutUrl += "?" + webUrlPassParam;
                        }
                        // user_pseudo_id is appended on every get_url load, after the configured
                        // parameters and without encoding. For example, "checkout" with "a=1" and
                        // id "N/A" becomes "checkout?a=1&user_pseudo_id=N/A".
                        checkoutUrl += (checkoutUrl.contains("?") ? "&" : "?") + "user_pseudo_id" + "=" + firebaseInstanceId;
                        // When the reply also carries params, the form body is built as in
                        // onCreateView and POSTed to the reply's URL extra. mainUrl keeps the
                        // checkout URL so that getRedirectUrl can return to it. oldWebUrl is not
                        // updated in this branch.
                        if (inputArgs.containsKey(getString(R.string.param))) {
                            String params = inputArgs.getString(fragmentActivity.getString(R.string.param));
                            JSONObject jObject = new JSONObject(params);
                            Iterator<?> keys = jObject.keys();
                            String data = "";
                            while (keys.hasNext()) {
                                String key = (String) keys.next();
                                Object value = jObject.get(key);
                                if (!TextUtils.isEmpty(data))
                                    data += "&" + key + "=" + value;
                                else
                                    data += key + "=" + value;
                            }
                            redirectUrl = inputArgs.getString("URL");
                            mainUrl = checkoutUrl;
                            mainWebView.postUrl(redirectUrl, EncodingUtils.getBytes(data, "BASE64"));
                        } else {
                            Utility utility1 = Utility.getInstance(fragmentActivity.getApplicationContext());
                            utility1.getCustomerAccountSettings();
                            Map<String, String> extraHeaders = new HashMap<>();
                            if (utility1.IsUserLoggedIn() && SDKUtility.getCustomer() != null && !TextUtils.isEmpty(SDKUtility.getCustomer().customerAccessToken.accessToken))
                                extraHeaders.put("X-Shopify-Customer-Access-Token", sdkUtility.getCustomer().customerAccessToken.accessToken);
                            if(extraHeaders.size() > 0) {
                                mainWebView.loadUrl(checkoutUrl, extraHeaders);
                                oldWebUrl = checkoutUrl;
                            } else {
                                mainWebView.loadUrl(checkoutUrl);
                                oldWebUrl = checkoutUrl;
                            }
                        }
                    } else if (request_id.equalsIgnoreCase(fragmentActivity.getString(R.string.call_back))) {
                        // Replaces the empty starting list with the host's callback fragments.
                        callBacksList = (ArrayList<String>) inputArgs.getSerializable(request_id);
                    } else if (request_id.equalsIgnoreCase(fragmentActivity.getString(R.string.config))) {
                        // The config reply is a JSON string. Only checkout_backpress is used, and
                        // it is applied at once rather than waiting for the next onResume.
                        String data = (String) inputArgs.getSerializable(request_id);
                        JSONObject config = new JSONObject(data);
                        if (config.has("checkout_backpress")) {
                            checkout_backpress = config.getBoolean("checkout_backpress");
                            _handleBackpress();
                        }
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(fragmentActivity, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Acts only when checkout_backpress is false. It removes the toolbar's navigation icon,
     * focuses the fragment's view and installs a key listener there; nothing in this class
     * restores the icon or removes the listener. A missing toolbar or view raises an exception,
     * which is reported.
     */
    private void _handleBackpress() {
        try {
            boolean hide_back_button = checkout_backpress == false;
            if (hide_back_button) {
                Toolbar toolbar = fragmentActivity.findViewById(R.id.toolbar);
                toolbar.setNavigationIcon(null);
                getView().setFocusableInTouchMode(true);
                getView().requestFocus();
                getView().setOnKeyListener(new View.OnKeyListener() {
                    @Override
                    public boolean onKey(View v, int keyCode, KeyEvent event) {
                        // Returns true only for the back key's down event, marking it handled.
                        // Other keys and the up event pass on.
                        return event.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK;
                    }
                });
            }
        } catch (Exception e) {
            new ErrorReportTask(fragmentActivity, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
    }

    /**
     * clears the menu items
     */
    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        // Clears whatever the activity put in the menu, so the checkout screen shows no option
        // items.
        menu.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }


    /**
     * Set by onActivityResult after a login when a checkout already exists. While it is true,
     * onPageCommitVisible leaves the loader visible and the WebView hidden. Nothing in this class
     * clears it again.
     */
    boolean isURLLoadedAfterLogin = false;


    /**
     * initialize UI and Javascript bridge for web app in android
     */
    private void setupUI() {
        CrashReporter.logMessage(TAG + "setupUI");
        // Empty until the call_back reply arrives, so isLastView can run from the first
        // navigation.
        callBacksList = new ArrayList<>();
        mainWebView = (WebView) rootView.findViewById(R.id.webview_1_webview);
        progressBar = (DotProgressBar) rootView.findViewById(R.id.webview_1_progressBar);
        errorView = rootView.findViewById(R.id.error_view);

        // JavaScript and DOM storage serve the checkout page as well as the injected script and
        // the bridge calls.
        WebSettings webSettings = mainWebView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setSupportZoom(false);
        webSettings.setDomStorageEnabled(true);
        // Removes all cookies and flushes the store, so the checkout starts without cookies from
        // earlier web sessions.
        if (TextUtils.isEmpty(type) || !type.equals("3d-secure")) {
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
        }
        // Registered before any URL is loaded, because an added interface becomes visible to page
        // JavaScript on the next page load.
        mainWebView.addJavascriptInterface(new CheckoutJsBridge(fragmentActivity), "AndroidBridge");
        mainWebView.getSettings().setCacheMode(WebSettings.LOAD_DEFAULT);
        mainWebView.getSettings().setBuiltInZoomControls(false);
        mainWebView.getSettings().setDisplayZoomControls(true);
        // Appends the native_useragent resource to the WebView's default user agent, separated by
        // a space.
        mainWebView.getSettings().setUserAgentString(mainWebView.getSettings().getUserAgentString() + " " + fragmentActivity.getString(R.string.native_useragent));
        // The client tracks the URL of the navigation in progress and a loading flag. A 20-second
        // timer on the main looper shows the timeout error unless the flag is cleared or an error
        // callback cancels the timer first.
        mainWebView.setWebViewClient(new WebViewClient() {
            String currentUrl = "";
            private boolean loading = true;
            // 20000 ms, that is 20 seconds per navigation.
            private final int timeoutMillis = 20000;
            private Handler timeoutHandler = new Handler(Looper.getMainLooper());

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                Log.d("webview", "onPageStarted");
                currentUrl = url;
                loading = true;
                // Cancels any timer from an earlier navigation so that only the newest one can
                // fire, and hides the error view left from an earlier failure.
                timeoutHandler.removeCallbacksAndMessages(null);
                errorView.setVisibility(View.GONE);
                // Checks the flag when it fires, so a page that committed within 20 seconds shows
                // no error even though success never cancels the timer.
                Runnable timeout = new Runnable() {
                    @Override
                    public void run() {
                        Log.d("webview", "timeout error executed with timeouterror::" + loading);
                        if (loading) {
                            progressBar.setVisibility(View.GONE);
                            showWebViewErrorDialog(fragmentActivity.getString(R.string.time_out_error), currentUrl);
                        }
                    }
                };
                timeoutHandler.postDelayed(timeout, timeoutMillis);
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                super.onLoadResource(view, url);
                if (url.equals(currentUrl))
                    Log.d("webview", "onLoadResource::" + url);
            }

            @Override
            public void onFormResubmission(WebView view, Message dontResend, Message resend) {
                super.onFormResubmission(view, dontResend, resend);
            }

            @Override
            public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
                return super.shouldInterceptRequest(view, request);
            }


            // Uses the String overload. It returns false, letting the WebView load the URL itself,
            // except for mailto: links, which return true. It may also start extra loads (the
            // pay-page locale and account redirects) and schedule the completion check.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {

                // A detached fragment cannot start activities or read resources, so navigation is
                // left entirely to the WebView.
                if (!isAdded())
                    return false;

                // When the pay feature flag is on and the selected language has a country code,
                // the text locale=en in the URL is replaced with local= plus that code, and the
                // result is loaded.
                if (!TextUtils.isEmpty(url) && url.contains("shop.app/pay") && AppConfig.FeatureFlags.shopPayEnabled) {
                    if (AppConfig.config.getSelectedLanguage() != null && !TextUtils.isEmpty(AppConfig.config.getSelectedLanguage().getCountry_code())) {
                        url = url.replace("locale=en", "local=" + AppConfig.config.getSelectedLanguage().getCountry_code());
                        if (!TextUtils.isEmpty(url))
                            mainWebView.loadUrl(url);
                    }
                }
                // Account page URLs of the shop are sent back to mainUrl. Any other URL gets an
                // empty answer and loads nothing extra.
                String newUrl = getRedirectUrl(url);
                if (!TextUtils.isEmpty(newUrl)) {
                    mainWebView.loadUrl(newUrl);
                }
                // When tracking is enabled, a URL containing a callback fragment counts as the
                // final page. After 3000 ms finishCheckout runs with that URL, unless a success
                // bridge call has set isSuccessCalled in the meantime. This check comes before the
                // tel: and mailto: branches.
                if (isLastView(url) && plobalFunctions.isTrackingEnabled()) {
                    CrashReporter.logMessage(TAG + "shouldOverrideUrlLoading-isLastView-true");
                    final String finalUrl = url;
                    final Handler handler = new Handler();
                    // The Handler is created on the UI thread where this callback runs, so
                    // finishCheckout runs there too.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            if (!isSuccessCalled)
                                finishCheckout(finalUrl);
                        }
                    }, 3000);
                } else if (url.startsWith("tel:")) {
                    // Opens the dialer with the number and plays the slide transition.
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
                    startActivity(intent);
                    fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } else if (url.startsWith("mailto:")) {
                    // Hands the mail link to an app that can view it. Returning true keeps the
                    // WebView from trying to load it.
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(url));
                    startActivity(intent);
                    fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    return true;
                }
                // Reached for every other URL, including final pages and tel: links.
                return false;
            }

            // With a network, marks the load done and reveals the page. On the first finished page
            // with a payment model and observers, revealing is left to the observer script's
            // callback. Without a network the WebView is hidden, so the error view is what
            // remains.
            @Override
            public void onPageFinished(WebView view, String url) {
                if (checkNetworkStatus.isNetworkAvailable()) {
                    loading = false;
                    /**
                     * load extra info onto webview
                     */
                    if (paymentOptionsModel != null && firstLoad) {
                        // firstLoad is cleared before the observers run, so a failing script is
                        // not retried on later pages. Any exception still reveals the page.
                        try {
                            firstLoad = false;
                            if (integrationsModelArrayList != null && integrationsModelArrayList.size() > 0) {
                                // No task listener is passed; the evaluateJavascript callback
                                // inside checkAppliedObserver hides the loader.
                                checkAppliedObserver("on_web_page_load", null);
                            } else {
                                progressBar.setVisibility(View.GONE);
                                mainWebView.setVisibility(View.VISIBLE);
                            }
                        } catch (Exception e) {
                            progressBar.setVisibility(View.GONE);
                            mainWebView.setVisibility(View.VISIBLE);
                        }
                    } else {
                        progressBar.setVisibility(View.GONE);
                        mainWebView.setVisibility(View.VISIBLE);
                    }

                } else {
                    mainWebView.setVisibility(View.GONE);
                }
            }

            // Called when the new page's content is first drawn, usually before onPageFinished.
            // Clearing loading here keeps the timeout from firing for pages that are visible but
            // still loading resources.
            @Override
            public void onPageCommitVisible(WebView view, String url) {
                super.onPageCommitVisible(view, url);
                loading = false;
                // Builds a javascript: URL that appends a script tag to the head. The tag's src is
                // the value stored under the analytics checkout tag plus "checkout_injected_js".
                String injectedJSurl = "javascript:(function() {" +
                        "var parent = document.getElementsByTagName('head').item(0);" +
                        "var script = document.createElement('script');" +
                        "script.type = 'text/javascript';" +
                        "script.src = '" + persistentStorage.getString2(fragmentActivity.getString(R.string.tag_analytics_checkout) + "checkout_injected_js", "") + "';" +
                        "parent.appendChild(script)" +
                        "})()";
                /**
                 * inject the configured checkout script after 500ms, except on Shop Pay pages
                 */
                if (!url.contains("shop.app/pay")) {
                    // Posted on the UI thread and run through the view the callback received, so
                    // one script tag is added per committed page.
                    mainWebView.postDelayed(() -> loadScript(view, injectedJSurl), 500);
                }

                // Skipped after a login that found a checkout, so the loader stays visible in that
                // state.
                if (!isURLLoadedAfterLogin)
                    progressBar.setVisibility(View.GONE);
                // Showing the WebView here also depends on the network and on the
                // hide_loader_on_webview config.
                if (checkNetworkStatus.isNetworkAvailable() && hide_loader_on_webview) {
                    if (!isURLLoadedAfterLogin) {
                        mainWebView.setVisibility(View.VISIBLE);
                    }
                }
            }

            // Loading a javascript: URL runs the code inside the current page instead of
            // navigating away.
            private static void loadScript(WebView view, String url) {
                view.loadUrl(url);
            }

            // Legacy overload. On API 23 and later, the newer overload's super call forwards
            // main-frame errors here, so the version check lets each error reach handleError only
            // once.
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (Build.VERSION.SDK_INT <= android.os.Build.VERSION_CODES.LOLLIPOP_MR1) {
                    Log.d("webview ErrorCode", "onReceivedError <M");
                    handleError(errorCode);
                }
            }

            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                Log.d("webview ErrorCode", "onReceivedError>=M");
                // Every failed request, including sub-resources, goes to handleError, which
                // cancels the page timer.
                handleError(error.getErrorCode());
                super.onReceivedError(view, request, error);
            }

            @TargetApi(Build.VERSION_CODES.LOLLIPOP)
            @Override
            public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
                super.onReceivedHttpError(view, request, errorResponse);
                Log.d("ErrorCode", errorResponse.getStatusCode() + "," + request.getUrl()+","+errorResponse.getReasonPhrase());
                if (handler != null)
                    timeoutHandler.removeCallbacksAndMessages(null);
                // Only a failure of the main URL shows the base_url_failure error. HTTP errors for
                // images or scripts are only logged.
                if (request.getUrl().toString().equals(currentUrl))
                    showWebViewErrorDialog(fragmentActivity.getString(R.string.base_url_failure), currentUrl);
            }

            // Never proceeds past an SSL error: the dialog offers only the back_to_safety button,
            // which cancels the request and finishes the activity. If the fragment is not added,
            // or building the dialog throws, the handler is left untouched.
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler,
                                           SslError error) {
                try {
                    if (isAdded()) {
                        CrashReporter.logMessage(TAG + "onReceivedSslError");
                        AlertDialog.Builder builder = new AlertDialog.Builder(fragmentActivity);
                        builder.setMessage(fragmentActivity.getString(R.string.ssl_error)).setNegativeButton(fragmentActivity.getString(R.string.back_to_safety), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                handler.cancel();
                                fragmentActivity.finish();
                            }
                        }).setOnKeyListener(new DialogInterface.OnKeyListener() {
                            @Override
                            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                                boolean handledKeyEvent = false;
                                // Releasing the back key on the dialog has the same effect as the
                                // button: cancel, dismiss and finish. Other keys are not handled.
                                if (event.getAction() == KeyEvent.ACTION_UP) {
                                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                                        handler.cancel();
                                        dialog.dismiss();
                                        fragmentActivity.finish();
                                        handledKeyEvent = true;
                                    }
                                }
                                return handledKeyEvent;
                            }
                        });
                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                } catch (Exception e) {

                }

            }

            // Cancels the page timer for any error. The check_internet error is shown only for
            // host-lookup or connect errors while the device is offline; other errors leave the
            // page as the WebView renders it.
            private void handleError(int errorCode) {
                if (timeoutHandler != null)
                    timeoutHandler.removeCallbacksAndMessages(null);
                boolean isConnectionProblem = errorCode == android.webkit.WebViewClient.ERROR_HOST_LOOKUP || errorCode == android.webkit.WebViewClient.ERROR_CONNECT;
                if (isConnectionProblem && !checkNetworkStatus.isNetworkAvailable()) {
                    showWebViewErrorDialog(fragmentActivity.getString(R.string.check_internet), currentUrl);
                }
            }

        });
        // Once progress passes default_progress_visibility, reveals the page before it finishes,
        // provided the device is online and the config allows it.
        mainWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                if (checkNetworkStatus.isNetworkAvailable() && hide_loader_on_webview) {
                    if (newProgress > default_progress_visibility) {
                        Log.d("webview", "onProgressChanged#" + newProgress);
                        progressBar.setVisibility(View.GONE);
                        mainWebView.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }


    /**
     * shows the error view with a retry action that reloads the given url
     */
    private void showWebViewErrorDialog(String message, String urlToBeLoaded) {
        // Shows the error view with the message. The retry listener is replaced on every call, so
        // it captures the latest urlToBeLoaded. Retry does nothing while offline. Online, it stops
        // loading, reloads, shows the loader and hides the error group; the error view itself is
        // hidden again by the next onPageStarted.
        errorView.setVisibility(View.VISIBLE);
        ((TextView) errorView.findViewById(R.id.tv_error_description)).setText(message);
        errorView.findViewById(R.id.group_error_view).setVisibility(View.VISIBLE);
        ((TextView) errorView.findViewById(R.id.tv_try_again)).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mainWebView.stopLoading();
                        Map<String, String> extraHeaders = new HashMap<>();
                        if (checkNetworkStatus.isNetworkAvailable()) {
                            // With a signed-in customer, the first retry goes through
                            // associateCustomer, which loads oldWebUrl rather than urlToBeLoaded.
                            // Later retries load urlToBeLoaded with the token header. Without a
                            // customer the retry is a plain load.
                            if (sdkUtility.getCustomer() != null) {
                                if (!isCustomerAssociated)
                                    associateCustomer();
                                else {
                                    extraHeaders.put("X-Shopify-Customer-Access-Token", sdkUtility.getCustomer().customerAccessToken.accessToken);
                                    mainWebView.loadUrl(urlToBeLoaded, extraHeaders);
                                }
                            } else
                                mainWebView.loadUrl(urlToBeLoaded);
                            progressBar.bringToFront();
                            progressBar.setVisibility(View.VISIBLE);
                            errorView.findViewById(R.id.group_error_view).setVisibility(View.GONE);
                        }

                    }
                });
    }

    /**
     * loads the page with the customer access token header
     */
    private void associateCustomer() {
        // Loads oldWebUrl, not the current page, and marks the customer associated. With no
        // customer it only reloads the current page. A customer without a token object sends the
        // header with an empty value.
        progressBar.setVisibility(View.VISIBLE);
        mainWebView.setVisibility(View.GONE);
        if (sdkUtility.getCustomer() == null) {
            progressBar.setVisibility(View.GONE);
            mainWebView.setVisibility(View.VISIBLE);
            mainWebView.reload();
            return;
        }
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("X-Shopify-Customer-Access-Token", sdkUtility.getCustomer().customerAccessToken != null ? sdkUtility.getCustomer().customerAccessToken.accessToken : "");
        mainWebView.loadUrl(oldWebUrl, extraHeaders);
        isCustomerAssociated = true;
        progressBar.setVisibility(View.GONE);
        mainWebView.setVisibility(View.VISIBLE);
    }


    /**
     * Looks through every stored observer whose on value equals setIn. Only actions containing the
     * placeholder payment_option_details run: the placeholder becomes {"payment_mode":<name>}, any
     * javascript: prefix is dropped, and the result is evaluated. Example:
     * "javascript:track(payment_option_details)" with the name "COD" runs
     * track({"payment_mode":"COD"}).
     */
    private void checkAppliedObserver(String setIn, TaskListener taskListener) {
        boolean isObserverApplied = false;
        /**
         * get available models corresponding to the current page
         */
        if (integrationsModelArrayList != null && integrationsModelArrayList.size() > 0) {
            for (int x = 0; x < integrationsModelArrayList.size(); x++) {
                IntegrationsModel integrationsModel = integrationsModelArrayList.get(x);
                ArrayList<ObserverModel> observerModels = integrationsModel.getObserverModelArrayList();
                for (int j = 0; j < observerModels.size(); j++) {
                    ObserverModel observerModel = observerModels.get(j);
                    if (setIn.equals(observerModel.on)) {
                        String action = observerModel.action;
                        /**
                         * js logic executer - applying the payment option details to the action
                         */
                        if (action.contains("payment_option_details")) {
                            try {
                                JSONObject jsonObject = new JSONObject();
                                jsonObject.put("payment_mode", paymentOptionsModel.getName());
                                String actionValue = action.replace("payment_option_details", String.valueOf(jsonObject));
                                actionValue = actionValue.replace("javascript:", "");
                                mainWebView.evaluateJavascript(actionValue, new ValueCallback() {
                                    @Override
                                    public void onReceiveValue(Object o) {
                                        handleJsResult((String) o);
                                    }

                                    public void handleJsResult(String result) {
                                        progressBar.setVisibility(View.GONE);
                                        mainWebView.setVisibility(View.VISIBLE);
                                    }
                                });
                            } catch (Exception e) {
                            }
                        }
                        // A matching observer counts as applied even when its action has no
                        // placeholder and nothing is evaluated.
                        isObserverApplied = true;
                    }
                }
            }
        }
        // The listener is told only when no observer matched, with null as its result.
        if (!isObserverApplied && taskListener != null)
            taskListener.onTaskCompleted(null);
    }


    /**
     * Compares the URL exactly with the https account URL of the shop URL and of the shop domain,
     * each with and without a trailing slash, and returns mainUrl on a match. A query string or
     * any other path gives "". A match before mainUrl is set returns null, which the caller also
     * skips.
     */
    private String getRedirectUrl(String url) {
        Utility utility = Utility.getInstance(fragmentActivity);
        String orderStatusUrl = "https://" + utility.getShop_url() + "/" + "account/".trim();
        String orderStatusUrl2 = "https://" + utility.getShop_url() + "/" + "account".trim();

        String orderStatusUrl3 = "https://" + utility.getShopDomain() + "/" + "account/".trim();
        String orderStatusUrl4 = "https://" + utility.getShopDomain() + "/" + "account".trim();

        if (url.equals(orderStatusUrl) || url.equals(orderStatusUrl2)) {
            return mainUrl;
        } else if (url.equals(orderStatusUrl3) || url.equals(orderStatusUrl4)) {
            return mainUrl;
        } else {
            return "";
        }
    }

    /**
     * check for callbacks
     */
    private boolean isLastView(String url) {
        // Substring match against each callback fragment, stopping at the first hit. For example,
        // a fragment "/done" matches any URL containing it.
        boolean isFound = false;

        for (int x = 0; x < callBacksList.size(); x++) {
            if (url.contains(callBacksList.get(x))) {
                isFound = true;
                break;
            }
        }

        return isFound;
    }

    /**
     * Turns the snake_case line items from successV1 into LineItem objects. Missing ids become
     * "0", missing texts "", a missing price "0" and a missing quantity 1; the image URL goes in
     * the second ImageInfo slot. A price that is not a number throws NumberFormatException to the
     * caller. Null input gives an empty list.
     */
    private List<LineItem> parseLineItems(JSONArray lineItemsArray) {
        List<LineItem> lineItems = new ArrayList<>();
        if (lineItemsArray != null) {
            for (int i = 0; i < lineItemsArray.length(); i++) {
                JSONObject lineItemObj = lineItemsArray.optJSONObject(i);
                if (lineItemObj != null) {
                    long productId = lineItemObj.optLong("product_id", 0);
                    long variantId = lineItemObj.optLong("variant_id", 0);
                    String title = lineItemObj.optString("title", "");
                    String variantTitle = lineItemObj.optString("variant_title", "");
                    String imageUrl = lineItemObj.optString("image_url", "");
                    BigDecimal price = new BigDecimal(lineItemObj.optString("price", "0"));
                    BigDecimal linePrice = new BigDecimal(lineItemObj.optString("line_price", "0"));
                    int quantity = lineItemObj.optInt("quantity", 1);
                    String fulfillmentService = lineItemObj.optString("fulfillment_service", "");
                    List<Checkout.DiscountAllocations> discountAllocations = parseDiscountAllocations(lineItemObj.optJSONArray("applied_discounts"));

                    LineItem lineItem = new LineItem(
                            String.valueOf(variantId),
                            String.valueOf(productId),
                            title,
                            variantTitle,
                            quantity,
                            discountAllocations,
                            price,
                            new ImageInfo("", imageUrl, ""),
                            new HashMap<>()
                    );
                    lineItems.add(lineItem);
                }
            }
        }
        return lineItems;
    }

    /**
     * Builds allocations from applied_discounts entries. The amount passes through BigDecimal and
     * back to text, so "5.00" stays "5.00". discount_application_id fills the second argument, and
     * the application list is null.
     */
    private List<Checkout.DiscountAllocations> parseDiscountAllocations(JSONArray allocationsArray) {
        List<Checkout.DiscountAllocations> allocations = new ArrayList<>();
        if (allocationsArray != null) {
            for (int i = 0; i < allocationsArray.length(); i++) {
                JSONObject allocationObj = allocationsArray.optJSONObject(i);
                if (allocationObj != null) {
                    BigDecimal amount = new BigDecimal(allocationObj.optString("amount", "0"));
                    String discountApplicationId = allocationObj.optString("discount_application_id", "");
                    allocations.add(new Checkout.DiscountAllocations(
                            String.valueOf(amount),
                            discountApplicationId,
                            null,
                            ""
                    ));
                }
            }
        }
        return allocations;
    }

    /**
     * Uses handle as the rate id and parses the price text as a BigDecimal. Null input gives null.
     */
    private Checkout.ShippingRate parseShippingRate(JSONObject shippingRateObj) {
        if (shippingRateObj != null) {
            String id = shippingRateObj.optString("handle", "");
            BigDecimal price = new BigDecimal(shippingRateObj.optString("price", "0"));
            String title = shippingRateObj.optString("title", "");
            return new Checkout.ShippingRate(id, price, title);
        }
        return null;
    }

    /**
     * Reads only the first selected delivery option. A positive cost is stored in SDKUtility as
     * shipping rate and method and returned as a ShippingRate. A zero or negative cost clears both
     * and returns null. A missing delivery object or option returns null without touching them.
     * Example: cost.amount "4.99" with title "Standard" stores "4.99" and "Standard".
     */
    private Checkout.ShippingRate parseShippingRateV2(JSONObject deliveryObj) {
        if (deliveryObj != null) {
            JSONArray deliveryOptions = deliveryObj.optJSONArray("selectedDeliveryOptions");
            if (deliveryOptions != null && deliveryOptions.length() > 0) {
                JSONObject selectedOption = deliveryOptions.optJSONObject(0);
                if (selectedOption != null) {
                    JSONObject cost = selectedOption.optJSONObject("cost");
                    String priceStr = cost.optString("amount", "0");
                    BigDecimal price = new BigDecimal(priceStr);
                    if (price.compareTo(BigDecimal.ZERO) > 0) {
                        String handle = selectedOption.optString("handle", "");
                        String title = selectedOption.optString("title", "");
                        sdkUtility.setShippingRate("" + price);
                        sdkUtility.setShippingMethod(title);
                        return new Checkout.ShippingRate(handle, price, title);
                    } else {
                        sdkUtility.setShippingRate(null);
                        sdkUtility.setShippingMethod(null);
                    }
                }
            }
        }
        return null;
    }

    /**
     * Turns the camelCase line items from successV2 into LineItem objects. Ids come from
     * variant.id and variant.product.id, the price from variant.price.amount (0 when absent), and
     * the image from variant.image.src (null when missing or empty). Each discount allocation
     * keeps its amount and currency code; a non-empty discountApplication title becomes both its
     * code and a single DiscountApplications entry.
     */
    public List<LineItem> parseLineItemV2(JSONArray lineItemsArray) {
        List<LineItem> normalizedLineItems = new ArrayList<>();

        if (lineItemsArray == null || lineItemsArray.length() == 0) {
            return normalizedLineItems;
        }

        for (int i = 0; i < lineItemsArray.length(); i++) {
            JSONObject item = lineItemsArray.optJSONObject(i);
            if (item == null) continue;

            // variant and product
            String variantId = getJsonString(item.optJSONObject("variant"), "id");
            // Empty when either the variant or its product object is missing.
            String productId = (item.optJSONObject("variant") != null &&
                    item.optJSONObject("variant").optJSONObject("product") != null)
                    ? getJsonString(item.optJSONObject("variant").optJSONObject("product"), "id")
                    : "";

            String title = item.optString("title", "");
            String variantTitle = getJsonString(item.optJSONObject("variant"), "title");
            int quantity = item.optInt("quantity", 1);

            // price
            BigDecimal price = BigDecimal.ZERO;
            if (item.optJSONObject("variant") != null &&
                    item.optJSONObject("variant").optJSONObject("price") != null) {
                String priceAmount = item.optJSONObject("variant").optJSONObject("price").optString("amount", "0");
                price = new BigDecimal(priceAmount);
            }

            // image
            ImageInfo imageInfo = null;
            if (item.optJSONObject("variant") != null &&
                    item.optJSONObject("variant").optJSONObject("image") != null) {
                String imageUrl = getJsonString(item.optJSONObject("variant").optJSONObject("image"), "src");
                if (!imageUrl.isEmpty()) {
                    imageInfo = new ImageInfo("", imageUrl, imageUrl);
                }
            }

            // discounts
            JSONArray discountAllocationsJson = item.optJSONArray("discountAllocations");
            List<Checkout.DiscountAllocations> discountAllocations = new ArrayList<>();

            if (discountAllocationsJson != null) {
                for (int j = 0; j < discountAllocationsJson.length(); j++) {
                    JSONObject discountObj = discountAllocationsJson.optJSONObject(j);
                    if (discountObj != null) {
                        JSONObject amountObj = discountObj.optJSONObject("amount");

                        String discountAmount = "0";
                        String currencyCode = "";
                        if (amountObj != null) {
                            discountAmount = amountObj.optString("amount", "0");
                            currencyCode = amountObj.optString("currencyCode", "");
                        }

                        JSONObject discountApplication = discountObj.optJSONObject("discountApplication");
                        String code = (discountApplication != null)
                                ? getJsonString(discountApplication, "title")
                                : "";

                        List<Checkout.DiscountApplications> discountApplications = new ArrayList<>();
                        if (!code.isEmpty()) {
                            discountApplications.add(new Checkout.DiscountApplications(code));
                        }

                        discountAllocations.add(new Checkout.DiscountAllocations(discountAmount, currencyCode, discountApplications, code));
                    }
                }
            }

            LineItem lineItem = new LineItem(
                    variantId,
                    productId,
                    title,
                    variantTitle,
                    quantity,
                    discountAllocations,
                    price,
                    imageInfo,
                    new HashMap<>()
            );
            normalizedLineItems.add(lineItem);
        }

        return normalizedLineItems;
    }

    // Utility: safely get string from JSONObject
    private String getJsonString(JSONObject obj, String key) {
        return obj != null ? obj.optString(key, "") : "";
    }


    /**
     * Saves the payment option's name and id as JSON under checkout_payment_model, then waits 1000
     * ms on a Handler of the calling thread before building the result. With an empty orderId
     * nothing further happens and the activity stays open.
     */
    private void moveToThankYouPage(PaymentOptionsModel paymentOptionsModel, String orderId) {
        try {
            JSONObject mJSONObject = new JSONObject();
            mJSONObject.put("name", paymentOptionsModel.getName());
            mJSONObject.put("id", paymentOptionsModel.getId());
            persistentStorage.putString("checkout_payment_model", mJSONObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                try {
                    if (!TextUtils.isEmpty(orderId)) {
                        // the order is placed: its cart is gone from the store, so the cart screen neither shows nor pushes it
                        if (!is_from_buy_now) CartItemUtils.clearLocalCart(LocalCart.getInstance());
                        // The result carries the payment model, orderId and the buy-now flag; -1
                        // is Activity.RESULT_OK.
                        Intent checkOutIntent = new Intent();
                        checkOutIntent.putExtra(fragmentActivity.getString(R.string.tag_payment_model), (Parcelable) paymentOptionsModel);
                        checkOutIntent.putExtra("orderId", orderId);
                        checkOutIntent.putExtra(fragmentActivity.getString(R.string.tag_is_from_buy_now), is_from_buy_now);
                        fragmentActivity.setResult(-1, checkOutIntent);
                        fragmentActivity.finish();
                        fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 1000);

    }

    /**
     * Maps the event names sent by the page (the ct_ resources) to the Firebase event names logged
     * in their place. The choose-shipping-rate event maps to the literal add_shipping_info. The
     * map is built anew on each call.
     */
    private HashMap<String, String> getCtFirebaseEventHashMap() {
        HashMap<String, String> firebaseEvents = new HashMap<>();
        firebaseEvents.put(fragmentActivity.getString(R.string.ct_select_address), fragmentActivity.getString(R.string.action_select_address));
        firebaseEvents.put(fragmentActivity.getString(R.string.ct_choose_shipping_rate), "add_shipping_info");
        firebaseEvents.put(fragmentActivity.getString(R.string.ct_choose_payment_mode), fragmentActivity.getString(R.string.action_choose_payment_mode));
        firebaseEvents.put(fragmentActivity.getString(R.string.ct_address_add), fragmentActivity.getString(R.string.action_address_add));
        firebaseEvents.put(fragmentActivity.getString(R.string.ct_discount_coupon), fragmentActivity.getString(R.string.action_discount_firebase));
        return firebaseEvents;
    }

    private void disassociateCustomer() {
        if (sdkUtility.getCheckoutNew() != null && sdkUtility.getCheckoutNew().id.isEmpty()) {
        }
    }

    /**
     * Opens login for a registered account. Request code 100 brings the result to
     * onActivityResult, which reloads the page or finishes the activity.
     */
    private void goToLogin() {
        Intent intent = new Intent(getActivity(), LoginActivity.class);
        intent.putExtra("app_id", AppConfig2.appId);
        intent.putExtra("api_key", AppConfig2.appSecret);
        intent.putExtra(fragmentActivity.getString(R.string.tag_analytics_macro_source_screen), fragmentActivity.getString(R.string.tag_source_screen_web_checkout));
        intent.putExtra("isFromCheckout", true);
        intent.putExtra("is_guest_login", false);
        startActivityForResult(intent, 100);
    }

    /**
     * Reports a guest email entered on the page. The analytics event carries the raw email and a
     * source screen chosen in order: web checkout when the isWebCheckout preference is set, else
     * buy now, else place order. The Firebase login event carries the email only after
     * utility.getSHA256_Base64, with the web checkout source and the guest method.
     */
    private void sendGuestLoginAnalytics(String email) {
        try {
            Logger.log(TAG, "sendGuestLoginAnalytics: " + email);
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(fragmentActivity.getString(R.string.tag_analytics_feature_name), fragmentActivity.getString(R.string.tag_analytics_guest_login));
            jsonObject.put(fragmentActivity.getString(R.string.tag_analytics_action), fragmentActivity.getString(R.string.action_guest_login));
            HashMap<String, Object> params = new HashMap<>();
            params.put(fragmentActivity.getString(R.string.tag_analytics_macro_cust_email), email);
            if (new EncryptedPrefs(fragmentActivity, fragmentActivity.getPackageName()).getBoolean(fragmentActivity.getString(R.string.tag_isWebCheckout), false)) {
                params.put(fragmentActivity.getString(R.string.tag_analytics_macro_source_screen), fragmentActivity.getString(R.string.tag_source_screen_web_checkout));
            } else if (is_from_buy_now) {
                params.put(fragmentActivity.getString(R.string.tag_analytics_macro_source_screen), fragmentActivity.getString(R.string.tag_source_screen_buy_now));
            } else {
                params.put(fragmentActivity.getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_place_order));
            }
            plobalFunctions.sendAnalyticsEvent(params, jsonObject);
            Bundle bundle = new Bundle();
            bundle.putString("email", utility.getSHA256_Base64(email));
            bundle.putString("source", getString(R.string.tag_source_screen_web_checkout));
            bundle.putString("method", fragmentActivity.getString(R.string.guest_title));
            plobalFunctions.logEvent("login", bundle);
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Stores the payment id for the result and finishes at once through finishCheckout("Success").
     */
    private void pollPaymentStatus(Payment payment) {
        paymentId = payment.id;
        finishCheckout("Success");
    }

    /**
     * The result carries the buy-now flag, the final URL or "Success", the payment model, the
     * amount, orderId ("0" when none was passed) and payment_id (null unless pollPaymentStatus
     * ran). The slide transition runs after finish.
     */
    private void finishCheckout(String url) {
        // the order is placed: its cart is gone from the store, so the cart screen neither shows nor pushes it
        if (!is_from_buy_now) CartItemUtils.clearLocalCart(LocalCart.getInstance());
        Intent intent = new Intent();
        intent.putExtra(fragmentActivity.getString(R.string.tag_is_from_buy_now), is_from_buy_now);
        intent.putExtra("url", url);
        intent.putExtra(fragmentActivity.getString(R.string.tag_payment_model), (Parcelable) paymentOptionsModel);
        intent.putExtra("payment_amount", mTotal);
        intent.putExtra("orderId", orderId);
        intent.putExtra("payment_id", paymentId);
        fragmentActivity.setResult(-1, intent);
        fragmentActivity.finish();
        fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
    }

    /**
     * broadcasts a payment polling request after three minutes, retrying while offline
     */
    public void pullPayment() {
        // Each call makes a new Handler on the calling thread and replaces myRunnable, so
        // onDestroy can cancel only the latest one. If the device is online when it fires, the
        // payment_polling_broadcast_webview intent is sent once.
        try {
            handler = new Handler();
            myRunnable = new Runnable() {
                @Override
                public void run() {
                    if (!checkNetworkStatus.isNetworkAvailable()) {
                        myToast(fragmentActivity.getString(R.string.check_internet));
                        handler.postDelayed(myRunnable, 180000);
                    } else {
                        Intent intent = new Intent("payment_polling_broadcast_webview");
                        fragmentActivity.sendBroadcast(intent);
                        handler.removeCallbacks(myRunnable);
                    }
                }
            };
            handler.postDelayed(myRunnable, 180000);
        } catch (Exception e) {
        }
    }

    public class CheckoutJsBridge extends JsBridge {
        private Context context3;

        public CheckoutJsBridge(Context ctx) {
            super(ctx);
            // Kept for the resource lookups in successV2 and its analytics.
            context3 = ctx;
        }

        /**
         * Ignored while an SDK customer is set. Otherwise the first email, and each later one that
         * differs case-insensitively, is reported. For example, "X@Y" then "x@y" sends one event,
         * and a following "z@y" sends a second.
         */
        @JavascriptInterface //must add this to every method
        public void emailUpdate(String email) {
            if (SDKUtility.getCustomer() != null) {
                //if user is logged in, then do not send guest email login analytics and return from here
                return;
            }
            /**
             * when the user enter email update in checkout page then send email to analytics
             * every time the email is entered it is validated hence we need to fire email only when there is a change
             * hence check if there is a updatedEmailInCheckout variable
             */
            if (updatedEmailInCheckout.isEmpty()) {
                updatedEmailInCheckout = email;
                sendGuestLoginAnalytics(updatedEmailInCheckout);
            } else if (!updatedEmailInCheckout.equalsIgnoreCase(email)) {
                updatedEmailInCheckout = email;
                sendGuestLoginAnalytics(updatedEmailInCheckout);
            }
        }

        /**
         * Expects {"event_name": ..., "event_body": {...}}. Each body value is copied as a string
         * into an ordered map under its original key, and into a Bundle under a lowercased key
         * with spaces as underscores, so "Payment Mode" becomes "payment_mode". Gift card and
         * discount events go to updateCheckoutObject and return; other events are logged under
         * their mapped Firebase name when one exists.
         */
        @JavascriptInterface //must add this to every method
        public void pushEvent(final String pushEvent) {
            try {
                Logger.debug("##pushEvent", pushEvent);
                final JSONObject mainObject = new JSONObject(pushEvent);
                String eventName = mainObject.getString("event_name");
                JSONObject object = mainObject.getJSONObject("event_body");
                LinkedHashMap<String, Object> mHashMap = new LinkedHashMap<>();
                Iterator<String> iterator = object.keys();
                Bundle bundle = new Bundle();
                while (iterator.hasNext()) {
                    try {
                        String key = iterator.next();
                        mHashMap.put(key, object.getString(key));
                        // A value that cannot be read as a string skips only that key.
                        bundle.putString(key.toLowerCase().replace(" ", "_"), object.getString(key));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                /**
                 * remove currency and value from the payment mode event
                 */
                if (eventName.equalsIgnoreCase(fragmentActivity.getString(R.string.ct_choose_payment_mode))) {
                    mHashMap.remove("Currency");
                    mHashMap.remove("Value");
                }
                if (eventName.equalsIgnoreCase(fragmentActivity.getString(R.string.ct_gift_card)) ||
                        eventName.equalsIgnoreCase(fragmentActivity.getString(R.string.ct_discount_coupon))) {
                    /**
                     * remove source from discount and gift card as we do not use it in our analytics
                     */
                    mHashMap.remove("Source");
                    /**
                     * gift card and discount events are handled by updateCheckoutObject
                     */

                    if (eventName.equalsIgnoreCase(fragmentActivity.getString(R.string.ct_gift_card))) {
                        updateCheckoutObject(eventName, bundle, mHashMap);
                        return;
                    } else if (eventName.equalsIgnoreCase(fragmentActivity.getString(R.string.ct_discount_coupon))) {
                        // An empty price becomes "0.0". The code and price form the Cart discount
                        // before updateCheckoutObject recomputes the amount from the checkout.
                        String price = bundle.getString("price").isEmpty() ? "0.0" : bundle.getString("price");
                        String discountCode = bundle.getString("discount_code");
                        Discount discount = new Discount(price, true, discountCode);
                        Cart.setDiscount(discount);
                        updateCheckoutObject(eventName, bundle, mHashMap);
                        return;
                    }
                }
                // Events whose body produced no keys are not logged.
                if (bundle.size() > 0) {
                    Log.d("firebase_ddd_event", eventName + ":" + bundle.size() + " " + bundleToString(bundle));

                    HashMap<String, String> firebaseEvents = getCtFirebaseEventHashMap();
                    // Mapped events get a fresh bundle. add_shipping_info keeps currency, price as
                    // shipping and title as shipping_tier. The payment mode event keeps
                    // payment_mode as payment_type, plus currency and value. Any other mapped
                    // event is logged with an empty bundle.
                    if (firebaseEvents.containsKey(eventName)) {
                        eventName = firebaseEvents.get(eventName);
                        Bundle firebaseBundle = new Bundle();
                        if (eventName.equals("add_shipping_info")) {
                            firebaseBundle.putString("currency", bundle.getString("currency"));
                            firebaseBundle.putString("shipping", bundle.getString("price"));
                            firebaseBundle.putString("shipping_tier", bundle.getString("title"));
                        }
                        if (eventName.equals(fragmentActivity.getString(R.string.action_choose_payment_mode))) {
                            firebaseBundle.putString("payment_type", bundle.getString("payment_mode"));
                            firebaseBundle.putString("currency", bundle.getString("currency"));
                            firebaseBundle.putString("value", bundle.getString("value"));
                        }
                        bundle = firebaseBundle;
                    }
                    // The final name is lowercased with spaces as underscores, so an unmapped
                    // "Checkout Started" is logged as checkout_started.
                    plobalFunctions.logEvent(eventName.toLowerCase().replace(" ", "_"), bundle);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        /**
         * Debug text only: "key:value, " per entry, ending with the separator.
         */
        private String bundleToString(Bundle bundle) {
            String string = "";
            for (String key : bundle.keySet()) {
                string += (key + ":" + bundle.get(key) + ", ");
            }
            return string;
        }

        /**
         * Asks the host to log out with action 23; the reply reaches _handleLogoutOperation. When
         * the customer account setting equals the required resource string, login opens right
         * away.
         */
        @JavascriptInterface //must add this to every method
        public void logout() {
            Bundle bundle = new Bundle();
            bundle.putString(fragmentActivity.getString(R.string.tag_analytics_macro_source_screen), fragmentActivity.getString(R.string.tag_source_screen_web_checkout));
            sendRequest(23, bundle);
            if (utility.getCustomerAccountSettings() != null &&
                    utility.getCustomerAccountSettings().equalsIgnoreCase(fragmentActivity.getString(R.string.required))) {
                goToLogin();
            }
        }

        /**
         * Reads app_feature_id; missing or unknown ids do nothing. previousmenu returns the
         * activity's own intent, with isFromPreviousMenu, as RESULT_OK. paymentCompleted finishes
         * as on a final page. loginscreen opens login when online, and otherwise shows the
         * connection error 200 ms later on the UI thread.
         */
        @JavascriptInterface //must add this to every method
        public void redirectTo(String params) {
            try {
                String screenName = "";
                JSONObject jsonObject = new JSONObject(params);
                if (jsonObject.has("app_feature_id"))
                    screenName = jsonObject.getString("app_feature_id");
                switch (screenName) {
                    case "previousmenu":
                        Intent checkOut = fragmentActivity.getIntent();
                        checkOut.putExtra("isFromPreviousMenu", true);
                        fragmentActivity.setResult(-1, checkOut);
                        fragmentActivity.finish();
                        break;
                    case "paymentCompleted":
                        /**
                         * Closing Native Screen
                         */
                        finishCheckout("Success");
                        break;
                    case "loginscreen":
                        if (checkNetworkStatus.isNetworkAvailable())
                            goToLogin();
                        else
                            mainWebView.postDelayed(() -> showConnectionError(), 200);
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Hides the WebView and shows check_internet. Its retry reloads oldWebUrl, and the WebView
         * becomes visible again only through the page callbacks.
         */
        private void showConnectionError() {
            mainWebView.setVisibility(View.GONE);
            showWebViewErrorDialog(fragmentActivity.getString(R.string.check_internet), oldWebUrl);
        }

        /**
         * Handles the snake_case order payload. When order_id or order_name is present, it copies
         * checkout_data into SDKUtility: card type, addresses, prices, tax, email, shipping,
         * discount and gift cards. It then builds a Checkout stored as both new and old, sets
         * isSuccessCalled and passes the original string to success.
         */
        @JavascriptInterface
        public void successV1(String orderIdJson) {
            try {
                JSONObject json = new JSONObject(orderIdJson);
                if (!json.isNull("order_id") || !json.isNull("order_name")) {
                    String order_id, currency = "", payment_due = "", created_at = "", total_price = "";
                    int intOrderId = 0;
                    boolean requires_shipping = false;
                    JSONArray line_items = null;
                    JSONObject shipping_rate_object = null;
                    JSONObject checkout_data = json.optJSONObject("checkout_data");
                    if (checkout_data != null) {
                        JSONArray transactionsArray = checkout_data.optJSONArray("transactions");
                        // Only the first transaction's paymentMethod.type becomes the card type.
                        if (transactionsArray != null && transactionsArray.length() > 0) {
                            JSONObject transactionObject = transactionsArray.optJSONObject(0);
                            if (transactionObject != null) {
                                JSONObject paymentMethod = transactionObject.optJSONObject("paymentMethod");
                                if (paymentMethod != null) {
                                    String paymentMethodType = paymentMethod.optString("type", "");
                                    sdkUtility.setCardType(paymentMethodType);
                                }
                            }
                        }
                        // optString gives "" and optBoolean false for missing keys; these values
                        // feed the Checkout built below.
                        currency = checkout_data.optString("currency");
                        requires_shipping = checkout_data.optBoolean("requires_shipping");
                        line_items = checkout_data.optJSONArray("line_items"); //parse json array of line items
                        shipping_rate_object = checkout_data.optJSONObject("shipping_rate"); //parse shipping_rate object
                        payment_due = checkout_data.optString("payment_due");
                        created_at = checkout_data.optString("created_at");
                        //parse order id as number
                        intOrderId = checkout_data.optInt("order_id");

                        // Parse gift_cards
                        JSONArray giftCardsArray = checkout_data.optJSONArray("gift_cards");
                        // The confirmation screen's list is replaced only when the payload has
                        // gift cards.
                        if (giftCardsArray != null && giftCardsArray.length() > 0) {
                            List<GiftCard> giftCards = new ArrayList<>();
                            for (int i = 0; i < giftCardsArray.length(); i++) {
                                JSONObject giftCardObj = giftCardsArray.optJSONObject(i);
                                if (giftCardObj != null) {
                                    String id = giftCardObj.optString("id", "");
                                    String amountUsed = giftCardObj.optString("amount_used", "");
                                    giftCards.add(new GiftCard(amountUsed, id));
                                }
                            }
                            OrderConfirmationFragment.Companion.setListGiftCard((ArrayList<GiftCard>) giftCards);
                        }

                        // Parse billing address
                        JSONObject billingAddress = checkout_data.optJSONObject("billing_address");
                        // An absent address clears the stored value instead of keeping one from an
                        // earlier checkout.
                        if (billingAddress != null) {
                            BillingAddress newBillingAddress = new BillingAddress(
                                    billingAddress.optString("id", ""),
                                    billingAddress.optString("address1", ""),
                                    billingAddress.optString("address2", ""),
                                    billingAddress.optString("phone", ""),
                                    billingAddress.optString("company", ""),
                                    billingAddress.optString("first_name", ""),
                                    billingAddress.optString("last_name", ""),
                                    billingAddress.optString("zip", ""),
                                    billingAddress.optString("country", ""),
                                    billingAddress.optString("city", ""),
                                    billingAddress.optString("province", ""));
                            sdkUtility.setBillingAddress(newBillingAddress);
                        } else
                            sdkUtility.setBillingAddress(null);

                        // Parse shipping address
                        JSONObject shippingAddress = checkout_data.optJSONObject("shipping_address");
                        if (shippingAddress != null) {

                            Checkout.ShippingAddress shippingAddress1 = new Checkout.ShippingAddress(
                                    shippingAddress.optString("id", ""),
                                    shippingAddress.optString("address1", ""),
                                    shippingAddress.optString("address2", ""),
                                    shippingAddress.optString("phone", ""),
                                    shippingAddress.optString("company", ""),
                                    shippingAddress.optString("first_name", ""),
                                    shippingAddress.optString("last_name", ""),
                                    shippingAddress.optString("zip", ""),
                                    shippingAddress.optString("country", ""),
                                    shippingAddress.optString("city", ""),
                                    shippingAddress.optString("province", ""));
                            sdkUtility.setShippingAddress(shippingAddress1);
                        } else
                            sdkUtility.setShippingAddress(null);

                        // Parse subtotal_price
                        if (!(checkout_data.isNull("subtotal_price"))) {
                            sdkUtility.setSubtotalprice(checkout_data.optString("subtotal_price", ""));
                        }

                        // Parse total_price
                        if (!(checkout_data.isNull("total_price"))) {
                            total_price = checkout_data.optString("total_price");
                        }

                        // Parse taxes_included
                        if (!(checkout_data.isNull("taxes_included"))) {
                            sdkUtility.setTaxIncluded(checkout_data.optBoolean("taxes_included", false));
                        }

                        // Parse total_tax
                        if (!(checkout_data.isNull("total_tax"))) {
                            sdkUtility.setTotalTax(checkout_data.optString("total_tax", ""));
                        }

                        // Parse email
                        if (!(checkout_data.isNull("email"))) {
                            String email = checkout_data.optString("email", "");
                            sdkUtility.setGuestEmail(email);
                        }

                        // Parse shipping_rate
                        JSONObject shippingRateObj = checkout_data.optJSONObject("shipping_rate");
                        // Shipping rate and method are set from price and title here. The same
                        // object is also parsed into a ShippingRate for the Checkout below.
                        if (shippingRateObj != null) {
                            sdkUtility.setShippingRate(shippingRateObj.optString("price", ""));
                            sdkUtility.setShippingMethod(shippingRateObj.optString("title", ""));
                        } else {
                            sdkUtility.setShippingRate(null);
                            sdkUtility.setShippingMethod(null);
                        }


                        JSONObject discountObj = checkout_data.optJSONObject("discount");
                        // Only an applicable discount is stored, as both the web and the local
                        // discount; otherwise earlier discount values stay.
                        if (discountObj != null) {
                            boolean discountApplicable = discountObj.optBoolean("applicable", false);
                            if (discountApplicable) {
                                Discount discount1 = new Discount(
                                        discountObj.optString("amount", ""),
                                        discountApplicable,
                                        discountObj.optString("code", "")
                                );
                                sdkUtility.setDiscounfFromWeb(discount1);
                                sdkUtility.setLocalDiscount(discount1);
                            }
                        }
                    }

                    // Becomes the Checkout id and, wrapped in an ID, the order id. intOrderId is
                    // the numeric order_id from checkout_data, 0 when it is missing.
                    order_id = json.optString("order_id");
                    Checkout checkout = null;
                    try {
                        // The tax, subtotal and total texts go through BigDecimal and created_at
                        // through DateTime.parse. Any failure, such as an empty total_price, skips
                        // storing the Checkout, but success is still called.
                        checkout = new Checkout(order_id, true, "", currency, requires_shipping, parseLineItems(line_items),
                                new Checkout.ShippingRates(true, new ArrayList<>()),
                                parseShippingRate(shipping_rate_object), new BigDecimal(sdkUtility.getTotalTax())
                                , new BigDecimal(sdkUtility.getSubtotalprice()), new BigDecimal(total_price), sdkUtility.getTaxIncluded(), payment_due,
                                new Checkout.Order(new ID(order_id), intOrderId, DateTime.parse(created_at), "", null, null), sdkUtility.getShippingAddress(), new ArrayList<>(),
                                new ArrayList<>(), new HashMap<>(), "");
                        sdkUtility.setCheckoutNew(checkout);
                        sdkUtility.setCheckoutOld(checkout);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Set before success, so the delayed final-page check in
                    // shouldOverrideUrlLoading does not finish a second time.
                    isSuccessCalled = true;
                    success(orderIdJson);

                }
            } catch (JSONException e) {
                Log.e("JSON Parsing Error", e.getMessage());
                e.printStackTrace();
                // The unparsable string is still handed to success. success then cannot read an
                // order id from it, so the activity stays open.
                success(orderIdJson);
            }
        }


        /**
         * Handles the camelCase payload.data.checkout shape. It sums transactions, joins their
         * gateways, collects gift cards, and copies addresses, prices, tax, email and discount
         * into SDKUtility. It then sends checkout_completed and payment success analytics, builds
         * a Checkout stored as new and old, and moves to the thank-you result. If the full
         * checkout_completed event was not sent, finally sends a minimal one.
         */
        @JavascriptInterface
        public void successV2(String orderIdJson) {
            boolean onBacksuccesss = false;
            try {
                JSONObject json = new JSONObject(orderIdJson);
                StringBuilder mTransactionGateway = new StringBuilder();
                int orderConfirmationNumber = 0;
                // A local model that shadows the field; it is what moveToThankYouPage returns and
                // what the payment success analytics receive.
                PaymentOptionsModel paymentOptionsModel = new PaymentOptionsModel();
                if (json.has("payload")) {
                    JSONObject payload = json.optJSONObject("payload");
                    if (payload != null && payload.has("data")) {
                        JSONObject data = payload.optJSONObject("data");
                        if (data != null) {
                            JSONObject checkoutCompleteFree = data.optJSONObject("checkout");
                            String currencyCode = "";
                            String totalPrice = "";
                            String transactionTotal = "";
                            String lastUpdated = "";
                            boolean isStandardDelivery = false;
                            JSONObject deliveryDetail = new JSONObject();

                            if (checkoutCompleteFree != null) {


                                // Parse transactions for gift cards
                                JSONArray transactions = checkoutCompleteFree.optJSONArray("transactions");
                                if (transactions != null && transactions.length() > 0) {
                                    List<GiftCard> giftCards = new ArrayList<>();
                                    double totalAmount = 0.0;
                                    String currencyCode1 = "";
                                    // The model's id and name end up from the last transaction.
                                    // With gift_card 10.0 then manual 15.5, the total is "25.5",
                                    // the gateways are "gift_card + manual", and the id and name
                                    // are both "manual". A gift_card gateway sets the name "Gift
                                    // Card". Transactions without an amount object still set the
                                    // id but add nothing to the total or the gateway list.
                                    for (int i = 0; i < transactions.length(); i++) {
                                        JSONObject transaction = transactions.optJSONObject(i);
                                        if (transaction != null) {
                                            String gateway = transaction.optString("gateway", "");
                                            JSONObject amountMoney = transaction.optJSONObject("amount");
                                            paymentOptionsModel.setId(gateway);

                                            if (amountMoney != null) {
                                                double amount = amountMoney.optDouble("amount", 0.00);
                                                totalAmount += amount;
                                                currencyCode1 = amountMoney.optString("currencyCode", "");
                                                addTransactionGateways(mTransactionGateway, gateway);
                                                if (gateway.contains("gift_card")) {

                                                    giftCards.add(new GiftCard(String.valueOf(amount), ""));
                                                    paymentOptionsModel.setName("Gift Card");
                                                } else {

                                                    paymentOptionsModel.setName(gateway);

                                                }
                                            }
                                        }
                                    }
                                    transactionTotal = String.valueOf(totalAmount);
                                    // Stored as the SDK transaction, and the joined gateways also
                                    // become the card type. The currency comes from the last
                                    // transaction that has an amount.
                                    sdkUtility.setTransaction(new SDKUtility.Transaction(transactionTotal, mTransactionGateway.toString(), currencyCode1));
                                    sdkUtility.setCardType(mTransactionGateway.toString());

                                    if (!giftCards.isEmpty()) {
                                        OrderConfirmationFragment.Companion.setListGiftCard((ArrayList<GiftCard>) giftCards);
                                    }
                                }
                                // Parse currencyCode
                                if (checkoutCompleteFree.has("shippingLine"))
                                    isStandardDelivery = true;
                                if (!checkoutCompleteFree.optString("currencyCode", "").isEmpty()) {
                                    currencyCode = checkoutCompleteFree.optString("currencyCode", "");
                                }

                                // The payload timestamp is parsed later as the order date. An
                                // empty or invalid timestamp throws after checkout_completed has
                                // been sent, so neither the finally fallback nor the thank-you
                                // page follows.
                                lastUpdated = payload.optString("timestamp", "");

                                deliveryDetail = checkoutCompleteFree.optJSONObject("delivery");

                                // Parse order id
                                if (checkoutCompleteFree.has("order")) {
                                    JSONObject orderObject = checkoutCompleteFree.optJSONObject("order");
                                    // Overwrites the fragment's orderId field, which the analytics
                                    // and moveToThankYouPage use. An order key holding a null
                                    // object sets it to "".
                                    orderId = orderObject != null ? orderObject.optString("id", "") : "";
                                }

                                // Parse billing address
                                JSONObject billingAddress = checkoutCompleteFree.optJSONObject("billingAddress");
                                if (billingAddress != null) {
                                    BillingAddress newBillingAddress = new BillingAddress(
                                            billingAddress.optString("id", ""),
                                            billingAddress.optString("address1", ""),
                                            billingAddress.optString("address2", ""),
                                            billingAddress.optString("phone", ""),
                                            billingAddress.optString("company", ""),
                                            billingAddress.optString("firstName", ""),
                                            billingAddress.optString("lastName", ""),
                                            billingAddress.optString("zip", ""),
                                            billingAddress.optString("country", ""),
                                            billingAddress.optString("city", ""),
                                            billingAddress.optString("province", ""));
                                    sdkUtility.setBillingAddress(newBillingAddress);
                                } else {
                                    sdkUtility.setBillingAddress(null);

                                }

                                // Parse shipping address
                                JSONObject shippingAddress = checkoutCompleteFree.optJSONObject("shippingAddress");
                                if (shippingAddress != null) {

                                    Checkout.ShippingAddress shippingAddress1 = new Checkout.ShippingAddress(
                                            shippingAddress.optString("id", ""),
                                            shippingAddress.optString("address1", ""),
                                            shippingAddress.optString("address2", ""),
                                            shippingAddress.optString("phone", ""),
                                            shippingAddress.optString("company", ""),
                                            shippingAddress.optString("firstName", ""),
                                            shippingAddress.optString("lastName", ""),
                                            shippingAddress.optString("zip", ""),
                                            shippingAddress.optString("country", ""),
                                            shippingAddress.optString("city", ""),
                                            shippingAddress.optString("province", ""));
                                    sdkUtility.setShippingAddress(shippingAddress1);
                                } else {
                                    sdkUtility.setShippingAddress(null);

                                }


                                // Parse subtotalPrice
                                if (!(checkoutCompleteFree.isNull("subtotalPrice"))) {
                                    // The subtotal is the amount inside the subtotalPrice money
                                    // object.
                                    sdkUtility.setSubtotalprice(getJsonString(checkoutCompleteFree.optJSONObject("subtotalPrice"), "amount"));
                                }

                                // Parse totalPrice
                                if (!(checkoutCompleteFree.isNull("totalPrice"))) {

                                    JSONObject totalPriceObject = checkoutCompleteFree.optJSONObject("totalPrice");
                                    totalPrice = getJsonString(totalPriceObject, "amount");

                                }

                                // Parse totalTax
                                if (!(checkoutCompleteFree.isNull("totalTax"))) {

                                    JSONObject totalTaxObject = checkoutCompleteFree.optJSONObject("totalTax");
                                    String totalTaxMoney = getJsonString(totalTaxObject, "amount");
                                    // taxIncluded is set true when the total tax amount text is
                                    // anything but "0"; it is not set false here.
                                    if (!totalTaxMoney.equals("0")) {
                                        sdkUtility.setTaxIncluded(true);
                                    }
                                    sdkUtility.setTotalTax(totalTaxMoney);
                                }

                                // Parse email
                                if (!(checkoutCompleteFree.isNull("email"))) {
                                    String email = checkoutCompleteFree.optString("email", "");
                                    sdkUtility.setGuestEmail(email);
                                }

                                JSONObject newDiscob = checkoutCompleteFree.optJSONObject("discountsAmount");
                                if (newDiscob != null) {
                                    // Stored even when the amount is "0", with applicable false.
                                    // The title comes from the first discount application.
                                    boolean discountApplicable = !newDiscob.optString("amount", "").equals("0");
                                    String discountTitle = "";
                                    JSONArray discountApplications = checkoutCompleteFree.optJSONArray("discountApplications");
                                    if (discountApplications != null && discountApplications.length() > 0) {
                                        JSONObject firstDiscount = discountApplications.optJSONObject(0);
                                        if (firstDiscount != null) {
                                            discountTitle = firstDiscount.optString("title", "");
                                        }
                                    }
                                    Discount discount1 = new Discount(
                                            newDiscob.optString("amount", ""),
                                            discountApplicable,
                                            discountTitle
                                    );
                                    sdkUtility.setDiscounfFromWeb(discount1);
                                    sdkUtility.setLocalDiscount(discount1);
                                }
                            }

                            // A missing checkout object gives an empty list, so the analytics
                            // below still run, with empty values.
                            List<LineItem> standardLineItems = parseLineItemV2(
                                    checkoutCompleteFree != null ? checkoutCompleteFree.optJSONArray("lineItems") : null
                            );
                            // Analytics keys in insertion order: order id, cart amount
                            // (totalPrice), payment modes, Currency and items. items is null for
                            // an empty list.
                            LinkedHashMap<String, Object> mLineObject = new LinkedHashMap<>();
                            mLineObject.put(context3.getString(R.string.order_id), orderId);
                            mLineObject.put(context3.getString(R.string.tag_analytics_macro_cart_amount), totalPrice);
                            mLineObject.put(context3.getString(R.string.tag_analytics_macro_payment_mode), mTransactionGateway.toString());
                            mLineObject.put("Currency", currencyCode);
                            mLineObject.put("items", buildProductBundles(standardLineItems));

                            // onBacksuccesss is set right after this, so the finally fallback is
                            // skipped from here on, even if building the Checkout fails.
                            plobalFunctions.logEventMap("checkout_completed", mLineObject);
                            onBacksuccesss = true;

                            // Create Checkout object
                            String orderId1 = orderId;
                            // An empty total tax becomes zero, but an empty subtotal or total
                            // price throws to the catch below after the analytics have been sent.
                            Checkout.ShippingRates shippingRates = new Checkout.ShippingRates(true, new ArrayList<>());
                            Checkout.ShippingRate shippingRate = parseShippingRateV2(deliveryDetail);
                            BigDecimal totalTax2 = sdkUtility.getTotalTax().isEmpty()
                                    ? BigDecimal.ZERO
                                    : new BigDecimal(sdkUtility.getTotalTax());
                            BigDecimal subtotalPrice2 = new BigDecimal(sdkUtility.getSubtotalprice());
                            BigDecimal totalPrice2 = new BigDecimal(totalPrice);
                            boolean taxesIncluded = sdkUtility.getTaxIncluded();
                            String paymentDue = transactionTotal;
                            DateTime timeStamp = DateTime.parse(lastUpdated);

                            Checkout.Order orderRestInformation = new Checkout.Order(
                                    new ID(orderId),
                                    orderConfirmationNumber,
                                    timeStamp,
                                    "",
                                    null,
                                    null
                            );

                            Checkout.ShippingAddress shippingAddress = sdkUtility.getShippingAddress();
                            ArrayList<Checkout.GiftCard> giftCards = new ArrayList<>();
                            ArrayList<Checkout.DiscountAllocations> discountAllocations = new ArrayList<>();
                            HashMap<String, String> paymentMethod = new HashMap<>();

                            // isStandardDelivery, true when the checkout has a shippingLine key,
                            // fills the requires-shipping slot. Gift cards, discount allocations
                            // and the payment method map are left empty.
                            Checkout checkout = new Checkout(orderId1, true, "",
                                    currencyCode,
                                    isStandardDelivery,
                                    standardLineItems,
                                    shippingRates,
                                    shippingRate,
                                    totalTax2,
                                    subtotalPrice2,
                                    totalPrice2,
                                    taxesIncluded,
                                    paymentDue, orderRestInformation, shippingAddress, giftCards,
                                    discountAllocations, paymentMethod, "");


                            sdkUtility.setCheckoutNew(checkout);
                            sdkUtility.setCheckoutOld(checkout);
                            JSONObject orderData = new JSONObject(mLineObject);
                            // Sent twice with different action names but the same order data and
                            // item bundles.
                            paEventLogger.sendPaymentSuccessAnalytics(context3, orderData, paymentOptionsModel, context3.getString(R.string.action_payment_success), buildProductBundles(standardLineItems));
                            paEventLogger.sendPaymentSuccessAnalytics(context3, orderData, paymentOptionsModel, context3.getString(R.string.payment_success_order_id), buildProductBundles(standardLineItems));

                            // The thank-you result follows only when SDKUtility returns both
                            // checkouts just stored.
                            if (sdkUtility.getCheckoutNew() != null && sdkUtility.getCheckoutOld() != null) {
                                isSuccessCalled = true;
                                moveToThankYouPage(paymentOptionsModel, orderId);
                            } else {
                                Log.e("CheckoutError", "Checkout data is incomplete. Skipping thank-you page.");
                            }
                        }
                    }
                }


            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                // Covers any exception before the full event, as well as payloads without
                // payload.data. In those cases checkout_completed is still logged, with only the
                // order id.
                if (!onBacksuccesss) {
                    LinkedHashMap<String, Object> mHashMapFree = new LinkedHashMap<>();
                    mHashMapFree.put(context3.getString(R.string.order_id), orderId);
                    plobalFunctions.logEventMap("checkout_completed", mHashMapFree);
                }
            }

        }

        private LinkedHashMap<Integer, Bundle> buildProductBundles(List<LineItem> standardLineItems) {
            try {
                LinkedHashMap<Integer, Bundle> itemsMap = new LinkedHashMap<>();

                if (standardLineItems.size() > 0) {
                    for (int k = 0; k < standardLineItems.size(); k++) {
                        LineItem lineItem = standardLineItems.get(k);
                        Bundle itemsBundle = new Bundle();

                        String productIdStr = lineItem.productId;
                        if (productIdStr.contains("gid://shopify/Product/")) {
                            productIdStr = productIdStr.replace("gid://shopify/Product/", "");
                        }
                        itemsBundle.putString(getString(R.string.tag_analytics_macro_product_id),
                                productIdStr);
                        itemsBundle.putString(getString(R.string.tag_analytics_macro_product_title), lineItem.title);
                        itemsBundle.putFloat(getString(R.string.tag_analytics_macro_product_price), Float.parseFloat(String.valueOf(lineItem.price)));

                        String variationIdStr = lineItem.variantId;
                        if (variationIdStr.contains("gid://shopify/ProductVariant/")) {
                            variationIdStr = variationIdStr.replace("gid://shopify/ProductVariant/", "");
                        }
                        itemsBundle.putString(getString(R.string.tag_analytics_macro_variant_id), variationIdStr);
                        itemsBundle.putString(getString(R.string.tag_analytics_macro_variant_name), lineItem.variantTitle);
                        itemsBundle.putString(getString(R.string.tag_analytics_macro_quantity), lineItem.quantity + ".0");
                        itemsMap.put(k, itemsBundle);
                    }
                    return itemsMap;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        /**
         * Appends a gateway to the " + "-joined list unless it is already present. Adding manual,
         * gift_card, manual gives "manual + gift_card".
         */
        private void addTransactionGateways(StringBuilder mBuilder, String gateway) {
            final String separator = " + ";
            boolean shouldAdd = true;
            String[] items = mBuilder.toString().split(" \\+ ");
            for (String s : items) {
                if (s.equals(gateway)) {
                    shouldAdd = false;
                    break;
                }
            }
            if (shouldAdd) {
                if (mBuilder.length() > 0)
                    mBuilder.append(separator);
                mBuilder.append(gateway);
            }
        }

        /**
         * When the JSON has payment_mode, replaces the field model with one whose id and name are
         * that mode and whose label is empty, and saves its name and id under
         * checkout_payment_model. After 1000 ms on a Handler of the calling thread,
         * finishWithOrderId builds the result.
         */
        @JavascriptInterface
        public void success(String orderIdJson) {
            try {
                JSONObject json = new JSONObject(orderIdJson);
                if (!json.isNull("payment_mode")) {
                    String paymentMode = json.getString("payment_mode");
                    paymentOptionsModel = new PaymentOptionsModel();
                    paymentOptionsModel.setId(paymentMode);
                    paymentOptionsModel.setLabel("");
                    paymentOptionsModel.setName(paymentMode);
                    JSONObject mJSONObject = new JSONObject();
                    mJSONObject.put("name", paymentOptionsModel.getName());
                    mJSONObject.put("id", paymentOptionsModel.getId());
                    persistentStorage.putString("checkout_payment_model", mJSONObject.toString());
                }

            } catch (JSONException e) {
                e.printStackTrace();
            }
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    finishWithOrderId(orderIdJson);
                }
            }, 1000);
        }

        /**
         * Prefers order_id and falls back to order_name; with neither, nothing happens and the
         * activity stays open. The result carries the field payment model, the id and the buy-now
         * flag; -1 is RESULT_OK.
         */
        private void finishWithOrderId(String orderIdJson) {
            try {
                JSONObject json = new JSONObject(orderIdJson);
                String orderId = "";
                if (!json.isNull("order_id"))
                    orderId = json.getString("order_id");
                else if (!json.isNull("order_name"))
                    orderId = json.getString("order_name");
                if (!TextUtils.isEmpty(orderId)) {
                    // the order is placed: its cart is gone from the store, so the cart screen neither shows nor pushes it
                    if (!is_from_buy_now) CartItemUtils.clearLocalCart(LocalCart.getInstance());
                    Intent intent = new Intent();
                    intent.putExtra(fragmentActivity.getString(R.string.tag_payment_model), (Parcelable) paymentOptionsModel);
                    intent.putExtra("orderId", orderId);
                    intent.putExtra(fragmentActivity.getString(R.string.tag_is_from_buy_now), is_from_buy_now);
                    fragmentActivity.setResult(-1, intent);
                    fragmentActivity.finish();
                    fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Needs variant_id; quantity defaults to 1. On the UI thread it shows the loader and
         * fetches the variant through the SDK graph client. With a current SDK checkout, a line
         * with the same numeric variant id gets its quantity raised; otherwise a line built from
         * the first product's first variant is appended, and the page reloads. Without a checkout,
         * with no products, or on error, the loader is hidden.
         */
        @JavascriptInterface
        public void addToCart(final String productJson) {
            try {
                final JSONObject root = new JSONObject(productJson);
                if (!root.isNull("variant_id")) {
                    final String variant_id = root.getString("variant_id");
                    Runnable r = new Runnable() {
                        @Override
                        public void run() {
                            progressBar.bringToFront();
                            progressBar.setVisibility(View.VISIBLE);
                            VariantFetcher variantFetcher = new VariantFetcher(SDKUtility.graphClient(), fragmentActivity.getApplicationContext());
                            variantFetcher.fetchVariants(variant_id)
                                    .toObservable()
                                    .subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                    .subscribeWith(new io.reactivex.observers.DisposableObserver() {
                                        @Override
                                        public void onError(Throwable throwable) {
                                            try {
                                                progressBar.setVisibility(View.GONE);
                                            } catch (Exception e) {
                                            }
                                        }

                                        @Override
                                        public void onNext(Object o) {
                                            handleVariants((ArrayList<ProductModel>) o);
                                        }

                                        @Override
                                        public void onComplete() {
                                        }

                                        public void handleVariants(ArrayList<ProductModel> productModels) {
                                            try {
                                                if (productModels != null && productModels.size() > 0) {
                                                    int quantity = 1;
                                                    if (!root.isNull("quantity"))
                                                        quantity = root.getInt("quantity");
                                                    boolean keepQuantity = true;
                                                    SDKUtility sdkUtility = SDKUtility.getInstance(fragmentActivity);
                                                    if (sdkUtility.getCheckoutNew() != null) {
                                                        List<LineItem> lineItems = sdkUtility.getCheckoutNew().lineItems;
                                                        for (int y = 0; y < lineItems.size(); y++) {
                                                            LineItem lineItem = lineItems.get(y);
                                                            String variant_id_1 = lineItem.variantId;
                                                            if (variant_id_1.contains("gid://shopify/ProductVariant/"))
                                                                variant_id_1 = variant_id_1.replace("gid://shopify/ProductVariant/", "");
                                                            if (variant_id.equals(variant_id_1)) {
                                                                lineItem.quantity += quantity;
                                                                keepQuantity = false;
                                                                break;
                                                            }
                                                        }
                                                        if (keepQuantity) {
                                                            ProductModel productModel = productModels.get(0);
                                                            Variant variant = (Variant) productModel.getVariantList().get(0);
                                                            // The new line's id is rebuilt in gid form, and the
                                                            // price is parsed from the variant's price text.
                                                            // Discounts, image and attribute map are null.
                                                            String id_1 = IDutility.getEndPointwithID("gid://shopify/ProductVariant/", variant_id).trim();
                                                            LineItem lineItem = new LineItem(id_1, productModel.getProduct_id(), productModel.getTitle(), variant.getTitle(), quantity, null, new BigDecimal(variant.getPrice()), null, null);
                                                            lineItems.add(lineItem);
                                                        }
                                                        // The page callbacks of this reload hide the loader
                                                        // again.
                                                        mainWebView.reload();
                                                    } else
                                                        progressBar.setVisibility(View.GONE);
                                                } else {
                                                    progressBar.setVisibility(View.GONE);
                                                }
                                            } catch (Exception e) {
                                                progressBar.setVisibility(View.GONE);
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                        }
                    };
                    fragmentActivity.runOnUiThread(r);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Removes the first line whose numeric variant id matches, using the same gid stripping as
         * addToCart, then shows the loader on the UI thread. With no checkout or no match, nothing
         * changes.
         */
        @JavascriptInterface
        public void removeFromCart(String productJson) {
            try {
                JSONObject root = new JSONObject(productJson);
                if (!root.isNull("variant_id")) {
                    String variant_id = root.getString("variant_id");
                    SDKUtility sdkUtility = SDKUtility.getInstance(fragmentActivity);
                    if (sdkUtility.getCheckoutNew() != null) {
                        List<LineItem> lineItems = sdkUtility.getCheckoutNew().lineItems;
                        int index = -1;
                        for (int y = 0; y < lineItems.size(); y++) {
                            LineItem lineItem = lineItems.get(y);
                            String variant_id_1 = lineItem.variantId;
                            if (variant_id_1.contains("gid://shopify/ProductVariant/"))
                                variant_id_1 = variant_id_1.replace("gid://shopify/ProductVariant/", "");
                            if (variant_id.equals(variant_id_1)) {
                                index = y;
                                break;
                            }
                        }
                        if (index != -1) {
                            lineItems.remove(index);
                            Runnable r = new Runnable() {
                                @Override
                                public void run() {
                                    progressBar.bringToFront();
                                    progressBar.setVisibility(View.VISIBLE);
                                }
                            };
                            fragmentActivity.runOnUiThread(r);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        /**
         * Hides the keyboard and opens the gift card and discount sheet on the UI thread, unless
         * the previous sheet is still showing while the fragment is added. The argument is not
         * read.
         */
        @JavascriptInterface
        public void openDialogueGiftDiscount(final String orderIdJson) {
            Runnable r = new Runnable() {
                @Override
                public void run() {
                    KeyboardHelper.hideKeyboard(getActivity(), rootView);
                    /** Checking if Dialog is Already Shown **/
                    if (dialog == null || !isAdded() || !dialog.isShowing())
                        showApplyGiftAndDiscountDialog();
                }
            };
            fragmentActivity.runOnUiThread(r);
        }
    }

    /**
     * The last sheet created by showApplyGiftAndDiscountDialog, kept so that a second request does
     * not stack another sheet on a visible one.
     */
    BottomSheetDialog dialog;

    /**
     * Creates a new bottom sheet on each call. Apply shows an inline error for an empty code or
     * when offline. Otherwise it locks the input, adds the mobile discount suffix when needed, and
     * applies the code through the page's applyDiscount function, either directly or after
     * readDiscount checks it.
     */
    private void showApplyGiftAndDiscountDialog() {
        dialog = new BottomSheetDialog(fragmentActivity);
        dialog.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
        dialog.setContentView(R.layout.dialog_offers_new);

        final RelativeLayout mProgressBarWrapper = (RelativeLayout) dialog.findViewById(R.id.dialog_progressbar_view);
        final DotProgressBar mProgressBar = (DotProgressBar) dialog.findViewById(R.id.progressbar);

        ((TextView) dialog.findViewById(R.id.offers_new_title_textView)).setText(getString(R.string.gift_and_discount_title));

        final EditText offerInput = (EditText) dialog.findViewById(R.id.editTxt_offer);
        final TextInputLayout offerInputLayout = (TextInputLayout) dialog.findViewById(R.id.offer_TextInputLayout);
        offerInputLayout.setHint(getString(R.string.discount_hint_coupon));
        final TextView applyOfferBtn = (TextView) dialog.findViewById(R.id.btn_offer);
        applyOfferBtn.setText(getString(R.string.shopping_cart_discount_code_apply));
        applyOfferBtn.setAllCaps(true);
        applyOfferBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    // "  SAVE10 " becomes "save10". The lowercased code is what both the page and
                    // readDiscount receive.
                    String coupon = offerInput.getText().toString().trim().toLowerCase();
                    if (coupon.isEmpty()) {
                        offerInputLayout.setErrorEnabled(true);
                        SpannableString spannableString = new SpannableString(getString(R.string.discount_empty_coupon));
                        spannableString.setSpan(new ErrorSpan(AppConfig.errorColor), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        offerInputLayout.setError(spannableString);

                    } else if (!checkNetworkStatus.isNetworkAvailable()) {
                        offerInputLayout.setErrorEnabled(true);
                        SpannableString spannableString = new SpannableString(getString(R.string.internet_unavailble));
                        spannableString.setSpan(new ErrorSpan(AppConfig.errorColor), 0, spannableString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        offerInputLayout.setError(spannableString);

                    } else {
                        offerInputLayout.setError("");
                        offerInputLayout.setErrorEnabled(false);
                        // These controls are not restored here; the later paths dismiss the sheet
                        // instead.
                        mProgressBar.setVisibility(View.VISIBLE);
                        applyOfferBtn.setVisibility(View.INVISIBLE);
                        offerInput.setEnabled(false);

                        /** Check if Mobile Discount Exists **/
                        EncryptedPrefs encryptedPrefs = new EncryptedPrefs(fragmentActivity, fragmentActivity.getPackageName());
                        String mobileDiscount = encryptedPrefs.getString2(fragmentActivity.getString(R.string.tag_mobile_discount), "");
                        /** webcomposer check **/
                        boolean isWebCompose = false;

                        // A page loaded from a configured webview_url is treated as web compose,
                        // and its codes get no suffix.
                        if (mainJsonObject.has("elements_json") && mainJsonObject.getJSONObject("elements_json").has("webview_url")) {
                            isWebCompose = true;
                        }
                        // Example: a stored mobile discount "mob" and the code "save10" give
                        // "save10mob", unless the code already contains "mob" or the page is web
                        // compose.
                        if (!coupon.contains(mobileDiscount) && !isWebCompose) {
                            coupon = coupon + mobileDiscount;
                        }

                        // With no stored mobile discount, the code goes to the page unchecked.
                        if (mobileDiscount.isEmpty()) {
                            /** Send Coupon Without Checking if its Existing or Not **/

                            dialog.dismiss();
                            mainWebView.loadUrl("javascript:applyDiscount('" + coupon + "')");
                        } else {
                            /** Check if it's Valid Mobile Discount **/
                            String formattedCoupon = coupon.replace(mobileDiscount, "");
                            // The code without the suffix, used only if readDiscount fails.
                            String finalCoupon = formattedCoupon;
                            readDiscount(coupon, dialog, new ErrorCallback() {
                                @Override
                                public void onError() {
                                    applyDiscount(finalCoupon);
                                }

                                private void applyDiscount(String finalCoupon) {
                                    dialog.dismiss();
                                    mainWebView.loadUrl("javascript:applyDiscount('" + finalCoupon + "')");

                                }
                            });

                        }
                    }
                } catch (Exception e) {
                    Log.e("Error", e.getMessage());
                }
            }

        });


        dialog.show();

    }


    /**
     * POSTs {"json_data":{"discount_data":coupon}} for the store's myshopify domain, subscribing
     * on a new thread and handling the reply on the main thread. The reply's
     * priceRules.edges[].node.discountCodes.edges[].node.code values are compared with coupon. A
     * match applies coupon as sent; no match applies it with the mobile suffix removed; a request
     * failure calls errorCallback.
     */
    private void readDiscount(String coupon, BottomSheetDialog dialog, ErrorCallback errorCallback) {
        JSONObject jsonData = new JSONObject();
        JSONObject jsonDataObj = new JSONObject();
        try {
            jsonDataObj.put("discount_data", coupon);
            jsonData.put("json_data", jsonDataObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = "https://scripts.example/scripts/read-discount?store=" + AppConfig.config.getMyshopify_domain();


        new JsonObjectPost(requireActivity(), jsonData, url)
                .postJson()
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                .subscribe(new Observer() {
                    @Override
                    public void onSubscribe(io.reactivex.disposables.Disposable disposable) {

                    }

                    @Override
                    public void onNext(Object o) {
                        handleDiscountResponse((JSONObject) o);
                    }

                    private void handleDiscountResponse(JSONObject jsonObject) {
                        Log.v("READ_DISCOUNT", "Response -> " + jsonObject);
                        boolean apply = false;
                        try {
                            JSONObject data = jsonObject.getJSONObject("data");
                            if (data.has("shop")) {
                                JSONObject shop = data.getJSONObject("shop");
                                if (shop.has("priceRules")) {
                                    JSONObject priceRules = shop.getJSONObject("priceRules");
                                    if (priceRules.has("edges")) {
                                        JSONArray edges = priceRules.getJSONArray("edges");
                                        for (int i = 0; i < edges.length(); i++) {
                                            JSONObject object = edges.getJSONObject(i);
                                            if (object.has("node")) {
                                                JSONObject node = object.getJSONObject("node");
                                                if (node.has("target")) {
                                                    node.getString("target");

                                                }
                                                if (node.has("discountCodes")) {
                                                    JSONObject discountCodes = node.getJSONObject("discountCodes");
                                                    if (discountCodes.has("edges")) {
                                                        JSONArray discountCodesEdges = discountCodes.getJSONArray("edges");
                                                        for (int k = 0; k < discountCodesEdges.length(); k++) {
                                                            JSONObject discountCodesObject = discountCodesEdges.getJSONObject(k);
                                                            if (discountCodesObject.has("node")) {
                                                                JSONObject nodeInner = discountCodesObject.getJSONObject("node");
                                                                if (nodeInner.has("code")) {
                                                                    String discountCode = nodeInner.getString("code");
                                                                    // The comparison ignores case, so "SAVE10MOB" in the
                                                                    // reply matches "save10mob".
                                                                    if (discountCode.equalsIgnoreCase(coupon)) {
                                                                        apply = true;
                                                                    }
                                                                }
                                                            }

                                                            if (apply) {
                                                                dialog.dismiss();
                                                                mainWebView.loadUrl("javascript:applyDiscount('" + coupon + "')");
                                                                break;
                                                            }
                                                        }
                                                    }
                                                }
                                            }
                                            if (apply) {
                                                dialog.dismiss();
                                                mainWebView.loadUrl("javascript:applyDiscount('" + coupon + "')");
                                                break;
                                            }
                                        }
                                        // With the suffix "mob", "save10mob" is applied as
                                        // "save10".
                                        if (!apply) {
                                            dialog.dismiss();

                                            EncryptedPrefs encryptedPrefs = new EncryptedPrefs(fragmentActivity, fragmentActivity.getPackageName());
                                            String mobileDiscount = encryptedPrefs.getString2(fragmentActivity.getString(R.string.tag_mobile_discount), "");
                                            String finalCoupon = coupon;
                                            if (!TextUtils.isEmpty(finalCoupon))
                                                if (finalCoupon.contains(mobileDiscount)) {
                                                    finalCoupon = finalCoupon.replace(mobileDiscount, "");
                                                }
                                            mainWebView.loadUrl("javascript:applyDiscount('" + finalCoupon + "')");
                                        }
                                    }
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onError(Throwable throwable) {
                        // Network and parsing failures of the request land here, and the caller
                        // then applies the code without the suffix.
                        errorCallback.onError();
                    }

                    @Override
                    public void onComplete() {

                    }
                });
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Failure hook for readDiscount.
     */
    interface ErrorCallback {
        void onError();
    }

    /**
     * Removes a pending pullPayment runnable so that it does not run after the fragment is gone.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        try {
            if (handler != null && myRunnable != null) {
                handler.removeCallbacks(myRunnable);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Handles the login opened with request code 100. On success, the host is asked for a cart
     * sync; if cart_sync is false, a cart flow finishes the activity instead. The page is then
     * reloaded with the stored customer token: directly for a configured webview_url, and
     * otherwise after clearing cookies. A missing checkout id reloads with the token, and an
     * existing one marks isURLLoadedAfterLogin. A cancelled login finishes the activity when an
     * account is required.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        /**
         * result of the login screen opened from this page
         */
        if (requestCode == 100 && resultCode == Activity.RESULT_OK) {
            // cart_sync defaults to true, including when the result has no data.
            boolean isCartSync = true;
            if (data != null && data.hasExtra("cart_sync"))
                isCartSync = data.getBooleanExtra("cart_sync", true);
            if (isCartSync) {
                /**
                 * post login sync cart
                 */
                Bundle bundle = new Bundle();
                bundle.putString("ID", getString(R.string.get_view_type));
                /**
                 * sync cart to shopify
                 */
                sendRequest(16, bundle);
            } else if (!is_from_buy_now) {
                getActivity().finish();
            }

            // load the url from the old session to let the page load for the logged in user here
            EncryptedPrefs encryptedPrefs2 = new EncryptedPrefs(fragmentActivity, fragmentActivity.getPackageName());
            // The token saved under CUSTOMERNEWTOKEN is JSON for Customer.CustomerAccessToken,
            // read back with Gson.
            String oldToken = encryptedPrefs2.getString2("CUSTOMERNEWTOKEN", "");
            Customer.CustomerAccessToken customerAccessToken = new Gson().fromJson(oldToken, Customer.CustomerAccessToken.class);
            if (mainJsonObject.has("elements_json"))
                try {
                    if (mainJsonObject.getJSONObject("elements_json").has("webview_url")) {
                        Map<String, String> extraHeaders = new HashMap<>();
                        extraHeaders.put("X-Shopify-Customer-Access-Token", customerAccessToken.accessToken);
                        mainWebView.loadUrl(oldWebUrl, extraHeaders);
                        return;
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }


            /**
             * clear cookies
             */
            CookieManager.getInstance().removeAllCookies(null);
            CookieManager.getInstance().flush();
            // The checkout id decides between reloading oldWebUrl with the token and showing the
            // loader with the WebView hidden.
            String checkoutID = sdkUtility.getCheckoutNew() != null ? SDKUtility.getInstance(fragmentActivity).getCheckoutNew().id : "";
            if (checkoutID.isEmpty()) {
                Map<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("X-Shopify-Customer-Access-Token", customerAccessToken.accessToken);
                mainWebView.loadUrl(oldWebUrl, extraHeaders);
                return;
            }

            progressBar.setVisibility(View.VISIBLE);
            mainWebView.setVisibility(View.GONE);
            // Keeps onPageCommitVisible from revealing the WebView or hiding the loader.
            isURLLoadedAfterLogin = true;
            if (checkNetworkStatus.isNetworkAvailable()) {
                errorView.setVisibility(View.GONE);
            }

        } else if (requestCode == 100 && resultCode == Activity.RESULT_CANCELED) {
            if (utility.getCustomerAccountSettings() != null && utility.getCustomerAccountSettings().equalsIgnoreCase(fragmentActivity.getString(R.string.required)))
                fragmentActivity.finish();
        }
    }

    /**
     * Converts an AddressModel into a Storefront mailing address input: mobile becomes phone,
     * state becomes province, and the pincode is formatted by plobalFunctions.formatZip.
     */
    private Storefront.MailingAddressInput getMailingAddress(AddressModel addressModel) {
        Storefront.MailingAddressInput address = new Storefront.MailingAddressInput()
                .setAddress1(addressModel.getAddress1())
                .setAddress2(addressModel.getAddress2())
                .setCity(addressModel.getCity())
                .setCompany(addressModel.getCompany())
                .setCountry(addressModel.getCountry())
                .setFirstName(addressModel.getFirst_name())
                .setLastName(addressModel.getLast_name())
                .setPhone(addressModel.getMobile())
                .setProvince(addressModel.getState())
                .setZip(plobalFunctions.formatZip(addressModel.getPincode()));
        return address;
    }

    /**
     * Works on the new checkout, or on the old one when there is no new one. For discount events
     * it sums the checkout's shipping discount allocations into the Cart discount amount, logs the
     * discount to Firebase, and removes the cart code on a Removed action. For gift card events it
     * finds the balance of the applied card whose last four characters match the code and logs the
     * event with that balance.
     */
    private void updateCheckoutObject(String eventName, Bundle bundle, LinkedHashMap<String, Object> mHashMap) {
        Checkout checkout = sdkUtility.getCheckoutNew() != null ? sdkUtility.getCheckoutNew() : sdkUtility.getCheckoutOld();
        if (eventName.equals(fragmentActivity.getString(R.string.ct_discount_coupon))) {
            List<Checkout.DiscountAllocations> discountAllocationShipping = checkout.discountAllocationShipping;

            double totalDiscount = 0;
            // Amounts 2.5 and 1.5 give 4.0, stored as "4.0". A zero sum leaves the amount set in
            // pushEvent in place.
            for (int discountIndex = 0; discountIndex < discountAllocationShipping.size(); discountIndex++) {
                totalDiscount = totalDiscount + Double.parseDouble(discountAllocationShipping.get(discountIndex).amount);
                Logger.debug("##cross_check_discount", discountAllocationShipping.get(discountIndex).discountType + ", discount:"+ discountAllocationShipping.get(discountIndex).amount);
            }
            if (totalDiscount != 0) {
                Cart.getDiscount().amount = String.valueOf(totalDiscount);
            }
            // Price is added only to a non-empty map, taken from the Cart discount or "0".
            if (mHashMap.size() > 0) {
                mHashMap.put("Price", Cart.getDiscount() == null ? "0" : Cart.getDiscount().amount);
            }
            //send firebase analytics
            sendDiscountFirebaseAnalytics(eventName, bundle);
            /**
             * removed cart discount code as soon as the the user clicks remove discount on the web page
             */
            if (bundle.get("action").equals("Removed"))
                Cart.RemoveCartDiscountCode();

        }

        /**
         *  Gift Card Balance
         *  Matching Last Four Digit in AppliedGiftCards and Gift Card Code
         */
        if (eventName.equals(fragmentActivity.getString(R.string.ct_gift_card))) {
            String coupon_code = bundle.getString("gift_card_code");
            BigDecimal balance = BigDecimal.ZERO;
            /** Matching 4 Digit Balance **/
            if (checkout.appliedGiftCards != null && checkout.appliedGiftCards.size() > 0) {
                List<Checkout.GiftCard> appliedGiftCards = checkout.appliedGiftCards;
                for (int i = 0; i < checkout.appliedGiftCards.size(); i++) {
                    int amountChar = coupon_code.length();
                    // Takes the last four characters of the entered code, so "ABCD1234" gives
                    // "1234". A later matching card overrides an earlier one, and no match leaves
                    // the balance at 0.
                    String appGiftCardCharCode = coupon_code.substring(amountChar - 4);
                    Logger.debug("##_coupon_4char_code_", appGiftCardCharCode);

                    if (appGiftCardCharCode.equals(checkout.appliedGiftCards.get(i).lastCharacters)) {
                        balance = checkout.appliedGiftCards.get(i).balance;
                        Logger.debug("##_balance_" + coupon_code, balance.toString());
                    }

                    Logger.debug("##cross_check_gift_card", appliedGiftCards.get(i).lastCharacters + ", Amt Used:"+ appliedGiftCards.get(i).amountUsed + ", Balance:"+appliedGiftCards.get(i).balance);

                }
            }
            bundle.putString("balance", balance.toString());
            plobalFunctions.logEvent(eventName.toLowerCase().replace(" ","_"), bundle);
        }
    }

    /**
     * Logs the discount under its mapped Firebase name, or under the page's name when unmapped.
     * coupon, action and currency come from the page, and value comes from the Cart discount
     * amount ("0" when there is none).
     */
    private void sendDiscountFirebaseAnalytics(String eventName, Bundle bundle) {
        String price = Cart.getDiscount() == null ? "0" : Cart.getDiscount().amount;
        HashMap<String, String> firebaseEvents = getCtFirebaseEventHashMap();
        String fbEvent = firebaseEvents.containsKey(eventName) ? firebaseEvents.get(eventName) : eventName;
        Bundle firebaseBundle = new Bundle();

        firebaseBundle.putString("coupon", bundle.getString("discount_code"));
        firebaseBundle.putString("value", price);
        firebaseBundle.putString("action", bundle.getString("action"));
        firebaseBundle.putString("currency", bundle.getString("currency"));

        plobalFunctions.logEvent(fbEvent, firebaseBundle);
    }

    /**
     * dispatches the responses of the requests sent through sendRequest
     */
    private class ResponseHandler extends Handler {
        /**
         * Created in onCreateView on the main thread, so host replies are dispatched there. what
         * 16 goes to _handleCheckoutResponse, 23 goes to _handleLogoutOperation, and anything else
         * is dropped.
         */
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 16:
                    _handleCheckoutResponse(msg);
                    break;
                case 23:
                    _handleLogoutOperation(msg);
                    break;
                default:
                    break;
            }
        }
    }
}
