/*
 * Central helper for the shop screens. It answers messages from a bound client by forwarding them,
 * running the init request, or handing them to RequestHandler. It also chooses the fragment for
 * each configured feature, turns cart, customer, currency and language state into JSON payloads,
 * and opens product, category, banner and deep-link targets. Much of its behaviour is driven by
 * JSON rules kept in encrypted preferences or in the override config, and evaluateConditions is
 * the shared rule engine behind price colors, discount labels and image stickers. Store-wide state
 * lives in the static AppConfig and AppConfig2 fields and is read on almost every call. Many
 * methods wrap their work in broad catch blocks and return defaults or partial results instead of
 * throwing.
 */
package ecommerce_503.android.app.checkout;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.os.Messenger;
import android.os.RemoteException;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.squareup.picasso.Picasso;
import com.google.gson.JsonObject;
import com.shopify.buy3.Storefront;

import ecommerce.privaza.shopify.buy3.callback.Callbacks;
import ecommerce.privaza.shopify.buy3.convert.ClientFactory;
import ecommerce.privaza.shopify.buy3.convert.EventTracker;
import ecommerce.privaza.shopify.buy3.loader.ProductFetcher;
import ecommerce.privaza.shopify.buy3.model.Customer;
import ecommerce.privaza.shopify.network.CountryLoader;
import ecommerce.privaza.shopify.network.JsonObjectPostCharset;
import ecommerce.privaza.shopify.common.DynamicLayoutUtility;
import ecommerce.privaza.shopify.common.LibConstants;
import ecommerce.privaza.shopify.common.PAEventLogger;
import ecommerce.privaza.shopify.common.RequestHandler;
import ecommerce.privaza.shopify.common.RequestHandlerNew;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.common.Utility;

import ecommerce_503.android.app.MyApplication;
import ecommerce_503.android.app.R;
import ecommerce_503.android.app.activities.LoginActivity;
import ecommerce_503.android.app.activities.LoginRegisterActivity;
import ecommerce_503.android.app.activities.MainActivityContainer;
import ecommerce_503.android.app.activities.ProductActivity;
import ecommerce_503.android.app.activities.ProductDetailsActivity;
import ecommerce_503.android.app.cart.ShoppingCartPageFragment;
import ecommerce_503.android.app.listeners.search.RetrofitFactory;
import ecommerce_503.android.app.listeners.search.ShopApi;
import ecommerce_503.android.app.fragments.CategoriesPage45Fragment;
import ecommerce_503.android.app.fragments.CategoriesPageFragment;
import ecommerce_503.android.app.fragments.CategoriesPageNewFragment;
import ecommerce_503.android.app.fragments.HomeScreen51Fragment;
import ecommerce_503.android.app.fragments.HomeScreenFragment;
import ecommerce_503.android.app.fragments.HomeScreenNewFragment;
import ecommerce_503.android.app.fragments.MorePageFragment;
import ecommerce_503.android.app.fragments.ProfilePageFragment;
import ecommerce_503.android.app.fragments.PullNotificationsFragment;
import ecommerce_503.android.app.fragments.SearchProductNewFragment;
import ecommerce_503.android.app.fragments.UserProfile35Fragment;
import ecommerce_503.android.app.fragments.UserProfileFragment;
import ecommerce_503.android.app.fragments.webview.WebViewMainFragment;
import ecommerce_503.android.app.services.ConfigFetchTask;
import ecommerce_503.android.app.services.MessageDispatchTask;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import javax.crypto.Cipher;
import javax.crypto.Mac;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.ImageLoaderProvider;
import privaza.android.baselib.ImageResizeTransform;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppConfig2;
import privaza.android.baselib.analytics.CommonFunctions;
import privaza.android.baselib.prefs.ConfigStore;
import privaza.android.baselib.prefs.EncryptedPrefs;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.callback.ItemClickListener;
import privaza.android.baselib.callback.TaskListener;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.CategoryConfigModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.CountryModel;
import privaza.android.baselib.model.CurrencyModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.MetaFieldModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.StoreModel;
import privaza.android.baselib.model.Variant;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ShopHelper {
    /**
     * Process-wide key/value cache. getPromoConfig and getShopTheLookConfig copy their preference
     * strings into it on first use and read only the cached copy afterwards, so a preference
     * written later is not seen while the key stays in the store.
     */
    private final ConfigStore settingsStore = ConfigStore.getInstance();
    /**
     * Shared instance created lazily by getInstance. openCategory, createBannerView and
     * addProductStickers call through this field directly, so it must already be set when they
     * run.
     */
    private static ShopHelper instance;
    /**
     * Returns the shared instance, creating it on the first call. ShopHelper holds no per-instance
     * state besides the settingsStore reference, which itself comes from
     * ConfigStore.getInstance().
     */
    public static ShopHelper getInstance(){
        if(instance==null) instance=new ShopHelper();
        return instance;
    }
    /**
     * Reports whether ecommerce data is ready. The answer is false until a platform name has been
     * stored in AppConfig.storeDetails (see fetchClientDetails); after that, Utility's own check
     * decides. Any exception is sent to ErrorReportTask and the answer stays false.
     */
    public boolean isEcomDataAvailable(Context context){
        boolean res =false;
        try {
            if(!TextUtils.isEmpty(AppConfig.storeDetails.getPlatform())) {
                Utility utility = Utility.getInstance(context);
                res = utility.isEcomDataAvial();
            }
        }catch (Exception e){
            new ErrorReportTask(context,e,getAppId(),getApiKey(),"").execute();
        }
        return res;
    }
    /**
     * Restores the ecommerce platform from client details saved earlier in encrypted preferences
     * under the review_client_details key. Nothing happens when that string is empty or when the
     * app object has no dependency_json. A dependency_json without an ecomm object or a platform
     * string throws, and the error is reported.
     */
    public void fetchClientDetails(Context context) {
        EncryptedPrefs getSharedPreference = new EncryptedPrefs(context,context.getPackageName());
        String clientDetails = getSharedPreference
                .getString2(context.getResources()
                        .getString(R.string.review_client_details), "");
        try {
            if (!TextUtils.isEmpty(clientDetails)) {
                JSONObject jsonObj = new JSONObject(clientDetails);
                // getJSONObject throws when the app key is missing, so such details are reported
                // as an error rather than skipped quietly.
                JSONObject app_details = jsonObj.getJSONObject("app");
                String platform="";
                if(app_details.has("dependency_json")){
                    JSONObject dependJson = app_details.getJSONObject("dependency_json");
                    JSONObject eComJson = dependJson.getJSONObject("ecomm");
                    platform = eComJson.getString("platform");
                    // The platform is stored before the ecomm block is handed on, because
                    // isEcomDataAvailable and the fallback branch of handleMessage both do nothing
                    // while it is empty.
                    AppConfig.storeDetails.setPlatform(platform);
                    storeEcommDetails(context,eComJson,false);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReportTask(context,e,getAppId(),getApiKey(),"").execute();
        }
    }

    /**
     * Hands the raw ecomm JSON to Utility.storeEcomm and passes isInit through unchanged. Failures
     * are reported rather than thrown, so callers cannot tell whether the data was stored.
     */
    public void storeEcommDetails( Context context, JSONObject ecomJson,boolean isInit){
        try{
            Utility utility = Utility.getInstance(context);
            utility.storeEcomm(ecomJson,isInit);
        }catch (Exception e){
            new ErrorReportTask(context,e,getAppId(),getApiKey(),"").execute();
        }
    }

    /**
     * Dispatches an incoming Message by its what code. Code 54 is forwarded to MessageDispatchTask
     * and returns false. Code 1 starts the asynchronous init request and returns true at once; the
     * real answer arrives later on msg.replyTo. Every other code goes to RequestHandler only once
     * a platform is known, and returns false before that. Exceptions are reported and also give
     * false.
     */
    public boolean handleMessage(Context context,Message msg){
        boolean res = false;
        try {
            if(msg.what == 54){
                forwardToService(context, msg);
            }else if(msg.what == 1){
                fetchInitData(context, msg);
                return true;
            }else if(!TextUtils.isEmpty(AppConfig.storeDetails.getPlatform()))
                return RequestHandler.getInstance(context).sendRequest(msg);
        }catch (Exception e){
            new ErrorReportTask(context,e,getAppId(),getApiKey(),"").execute();
            e.printStackTrace();
        }
        return res;
    }

    /**
     * Maps a feature's feature_id and layout_id to the Fragment that renders it. Most ids are
     * compared with string resources; two are literal ids. An unknown id gives null. A feature
     * JSON without feature_id or layout_id also gives null, after an error report. Home and
     * category features pick a fragment by layout id and fall back to a default fragment for any
     * other layout.
     */
    public Fragment createFragmentForFeature(Context context, JSONObject currentFeature){
        try {
            String feature_id = "";
            EncryptedPrefs sharedPreferences=new EncryptedPrefs(context,context.getPackageName());
            feature_id = currentFeature.getString("feature_id");
            String layoutId = currentFeature.getString("layout_id");
            // The favourites feature id maps to ProfilePageFragment, the same class the profile
            // branch below uses as its fallback.
            if(feature_id.equals(context.getString(R.string.config_shop_fav))){
                Fragment fragment = new ProfilePageFragment();
                return fragment;
            }else if (feature_id.equals("32")) {
                Fragment fragment=null;
                fragment = new SearchProductNewFragment();
                return fragment;
            }else if(feature_id.equals(context.getResources().getString(R.string.config_webview))){
                // Web view features leave the choice of fragment to
                // WebViewMainFragment.getFragment, keyed by the layout id.
                WebViewMainFragment mWebViewMainFragment = new WebViewMainFragment();
                Fragment myFragmentWebView = mWebViewMainFragment.getFragment(layoutId);
                return myFragmentWebView;
            }
            else if (feature_id.equals(context.getResources().getString(R.string.config_shop_home))) {
                Fragment fragment=null;
                // Home layouts are compared ignoring case. Layouts 3 and 2 have their own
                // fragments, and every other value, including an empty one, uses
                // HomeScreenFragment.
                if(layoutId.equalsIgnoreCase(context.getString(R.string.layout_id_home_3))){
                    fragment = new HomeScreen51Fragment();
                    return fragment;
                }else if (layoutId.equalsIgnoreCase(context.getString(R.string.layout_id_home_2))) {
                    fragment = new HomeScreenNewFragment();
                    return fragment;
                } else {
                    fragment = new HomeScreenFragment();
                    return fragment;
                }

            } else if (feature_id.equals(context.getResources().getString(R.string.config_shop_cart))) {
                // The cart fragment receives the layout id through its constructor instead of
                // having a class chosen for it here.
                ShoppingCartPageFragment shoppingCartPageFragment = new ShoppingCartPageFragment(layoutId);
                return shoppingCartPageFragment;

            } else if (feature_id.equals(context.getResources().getString(R.string.config_shop_categories))) {
                Fragment fragment=null;
                // Layout 4 has its own fragment, layouts 2, 3 and 5 share
                // CategoriesPageNewFragment, and any other layout id, including an empty one, gets
                // CategoriesPageFragment.
                if(layoutId.equalsIgnoreCase(context.getString(R.string.layout_id_category_4))){
                    fragment = new CategoriesPage45Fragment();
                    return fragment;
                }else if (layoutId.equalsIgnoreCase(context.getString(R.string.layout_id_category_2))||
                        layoutId.equalsIgnoreCase(context.getString(R.string.layout_id_category_3)) ||
                        layoutId.equalsIgnoreCase(context.getString(R.string.layout_id_category_5))) {
                    fragment = new CategoriesPageNewFragment();
                    return fragment;
                } else {
                    fragment = new CategoriesPageFragment();
                    return fragment;
                }
            } else if (feature_id.equals(context.getResources().getString(R.string.config_shop_profile))||
                    feature_id.equals(context.getResources().getString(R.string.layout_id_profile_2))) {
                // This branch is also entered when feature_id equals the layout_id_profile_2
                // string, so that value acts as a feature id here as well as a layout id in the
                // check further down.
                Fragment fragment=null;
                // The native profile screen is used only when all of these hold: the
                // isNativeMyProfile flag is set, the customer-account setting is non-empty and not
                // the disabled string, and the my-account flag (default true) is on. Each failed
                // check falls back to ProfilePageFragment. For example, with the flag on, any
                // other non-empty status and the my-account flag on, layout_id_profile_2 gives
                // UserProfile35Fragment and any other layout gives UserProfileFragment.
                boolean isNativeMyProfile = sharedPreferences.getBoolean2(context.getString(R.string.tag_isNativeMyProfile), false);
                if(isNativeMyProfile){
                    Utility utility = Utility.getInstance(context);
                    String status = utility.getCustomerAccountSettings();
                    if(!TextUtils.isEmpty(status)){
                        if (status.equalsIgnoreCase(context.getString(R.string.disabled))) {
                            fragment = new ProfilePageFragment();
                            return fragment;
                        }
                        boolean isShown=sharedPreferences.getBoolean2(context.getString(R.string.tag_my_account_show), true);
                        if(!isShown){
                            fragment = new ProfilePageFragment();
                            return fragment;
                        }
                        if(layoutId.equalsIgnoreCase(context.getString(R.string.layout_id_profile_2))) {
                            fragment = new UserProfile35Fragment();
                            return fragment;
                        }else {
                            fragment = new UserProfileFragment();
                            return fragment;
                        }
                    }else{
                        fragment = new ProfilePageFragment();
                        return fragment;
                    }
                }else{
                    fragment = new ProfilePageFragment();
                    return fragment;
                }

            } else if (feature_id.equals(context.getResources().getString(R.string.config_shop_more))) {
                MorePageFragment fragment = new MorePageFragment();
                return fragment;
            }
            else if (feature_id.equals("31")) {
                PullNotificationsFragment notification_fragment = new PullNotificationsFragment();
                return notification_fragment;
            }
        }catch (Exception e){
            new ErrorReportTask(context,e,getAppId(),getApiKey(),"").execute();
        }
        // Reached for unmatched ids and after any exception, so callers must handle a null
        // fragment.
        return null;
    }

    /**
     * Hands the message code, its reply messenger and its data bundle to a new MessageDispatchTask
     * and starts it. No reply is sent from this method.
     */
    private void forwardToService(Context context,Message msg){
        Bundle dataBundle = msg.getData();
        if(dataBundle!=null){
            MessageDispatchTask messageDispatchTask = new MessageDispatchTask(msg.what, msg.replyTo,context,dataBundle);
            messageDispatchTask.dispatch();
        }
    }

    /**
     * Runs the init API call for a client message and answers on message.replyTo with a Message of
     * code 1. Its bundle holds REQUEST_STATUS and, on success, a RESPONSE JSON string. The
     * app_details string is parsed only to check it; when it is missing or not valid JSON, the
     * error is reported and no reply is sent. The later failure paths, including exceptions while
     * building the request, try to reply with REQUEST_STATUS false.
     */
    private void fetchInitData(Context context, Message message){
        Bundle dataBundle = message.getData();
        if(dataBundle!=null){
            // getString returns null when the key is absent, and the JSON parse below turns that
            // null into an exception.
            String app_details = dataBundle.getString("app_details");
            final Messenger repMessenger;
            try{
                repMessenger = message.replyTo;
                JSONObject initDetails = new JSONObject(app_details);
            }catch(Exception e){
                new ErrorReportTask(context,e,getAppId(),getApiKey(),"").execute();
                return;
            }
            try {
                CommonFunctions functionsObj = CommonFunctions.getInstance(context.getApplicationContext());
                String system_provided_id = functionsObj.getRegistrationId();
                String mac_id = functionsObj.getMacId();
                // Headers sent with the init call: app credentials from AppConfig2, fixed platform
                // and version markers, the API version from LibConstants, and an App-Language code
                // when multi-language is on and a language is selected. A Source value is added
                // below, chosen from how the app was installed.
                Map<String,String> headerMap=new HashMap<>();

                headerMap.put("Api-Key", AppConfig2.appSecret);
                headerMap.put("App-Id", AppConfig2.appId);
                headerMap.put("Platform", "ANDROID");
                headerMap.put("sdk", "true");
                headerMap.put("Code-Version", String.valueOf(136));
                headerMap.put("Shopify-SDK-Version", LibConstants.URL.getApiVersion());
                headerMap.put("PNS-Type", "FCM");
                headerMap.put("Version-No", String.valueOf(34L));
                if(AppConfig.FeatureFlags.multiLanguageEnabled){
                    if(AppConfig.storeDetails.getSelectedLanguage()!=null){
                        headerMap.put("App-Language", AppConfig.storeDetails.getSelectedLanguage().getCountry_code());
                    }
                }
                // getInstallerPackageName may return null, and null is treated as the testing
                // source. Only an installer equal to the store-installer string resource is
                // reported as the store source.
                String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
                if(installer != null && installer.equals(context.getResources().getString(R.string.installed_from_google))){
                    headerMap.put("Source", context.getResources().getString(R.string.source_store));
                }else{
                    headerMap.put("Source", context.getResources().getString(R.string.source_testing));
                }

                Call<JsonObject> call;
                // RetrofitFactory builds the service with this header map, so every header above
                // is attached to the init request.
                ShopApi shopApi = RetrofitFactory.INSTANCE.createService(headerMap);
                // An ID in the data bundle selects the getInit overload that takes it as the first
                // argument. Without it, only the registration id and MAC id are sent.
                if(dataBundle.containsKey("ID")){
                    call=shopApi.getInit(dataBundle.getString("ID"),system_provided_id,mac_id);
                }else {
                    call=shopApi.getInit(system_provided_id,mac_id);
                }

                // enqueue runs the request in the background and delivers onResponse or onFailure
                // on Retrofit's callback executor, which is the main thread on Android by default.
                // Each path below tries to send one reply to the captured repMessenger.
                call.enqueue(new Callback<JsonObject>() {
                    @Override
                    public void onResponse(Call<JsonObject> call, Response<JsonObject> response) {
                        try{
                            // A 2xx HTTP response can still carry an application-level error. The
                            // body's own status and error fields decide whether a force-update or
                            // maintenance broadcast is sent, and the reply below still carries
                            // REQUEST_STATUS true. A body missing error, status or message throws
                            // and ends in the failure reply of the outer catch.
                            if(response.isSuccessful()){
                                JsonObject responseJson = response.body();
                                int error_status = responseJson.get("error").getAsInt();
                                int status = responseJson.get("status").getAsInt();
                                String message = responseJson.get("message").getAsString();
                                // 426 asks for a forced update, 404 or 200 with the error flag for maintenance
                                if(status == 426 && error_status == 1){
                                    // The broadcasts go through LocalBroadcastManager, so only
                                    // receivers registered in this process see them. The server
                                    // message travels in extra_details.
                                    Intent intent = new Intent("force_update_broadcast");
                                    intent.putExtra("extra_details", message);
                                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                }else if( (status == 404 || status == 200) && error_status == 1){
                                    Intent intent = new Intent("force_maintenance_broadcast");
                                    intent.putExtra("extra_details", message);
                                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                }
                                // The reply Message is created here and filled in only after the
                                // response JSON has been rebuilt below.
                                Message responseMsg = Message.obtain(null, 1);
                                Bundle bundleData = new Bundle();
                                bundleData.putBoolean("REQUEST_STATUS", true);
                                Bundle dataBundle = new Bundle();
                                dataBundle.putString(context.getResources().getString(R.string.tag_all_countries_api), context.getResources().getString(R.string.tag_all_countries_api));
                                CountryLoader countryLoader = new CountryLoader(context,dataBundle);
                                // A country list fetch is started on the io scheduler and observed
                                // on the main thread. It runs independently of the reply, which
                                // does not wait for it.
                                countryLoader.fetchCountries().subscribeOn(io.reactivex.schedulers.Schedulers.io())
                                        .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                                        .subscribeWith(new io.reactivex.observers.DisposableObserver<ArrayList<CountryModel>>() {
                                            @Override
                                            public void onComplete() {

                                            }
                                            @Override
                                            public void onError(Throwable e) {

                                            }

                                            @Override
                                            public void onNext(ArrayList<CountryModel> countryModels) {
                                                handleCountries(countryModels);

                                            }
                                            public void handleCountries(ArrayList<CountryModel> countryModels){
                                            }
                                        });
                                // The Gson body is copied into an org.json object holding error,
                                // status, message, the optional app block, error_msg and mac_id. A
                                // missing app block is only printed. A missing mac_id throws, and
                                // that exception, like the wrapped RemoteException or
                                // JSONException, reaches the outer catch, which replies with
                                // REQUEST_STATUS false.
                                try{
                                    JSONObject apiResponse = new JSONObject();
                                    apiResponse.put("error", error_status);
                                    apiResponse.put("status", status);
                                    apiResponse.put("message", message);
                                    try{
                                        JsonObject app_details = responseJson.get("app").getAsJsonObject();
                                        apiResponse.put("app",new JSONObject(app_details.toString()));
                                    }catch (Exception e){
                                        e.printStackTrace();
                                    }
                                    if(responseJson.has("error_msg")) {
                                        apiResponse.put("error_msg", responseJson.get("error_msg").getAsString());
                                    }
                                    apiResponse.put("mac_id",responseJson.get("mac_id").getAsString());
                                    // RESPONSE carries the rebuilt JSON as a string, because a
                                    // Bundle cannot hold a JSONObject directly.
                                    bundleData.putString("RESPONSE", apiResponse.toString());
                                    responseMsg.setData(bundleData);
                                    repMessenger.send(responseMsg);
                                } catch (RemoteException e) {
                                    throw new RuntimeException(e);
                                } catch (JSONException e) {
                                    throw new RuntimeException(e);
                                }
                            }else{
                                // A non-2xx response always gets a reply with REQUEST_STATUS
                                // false. When a body is available it is still inspected so a
                                // force-update or maintenance broadcast can be raised, and
                                // RESPONSE is set to the HTTP reason phrase.
                                Message responseMsg = Message.obtain(null, 1);
                                Bundle bundleData = new Bundle();
                                if(!response.isSuccessful()) {
                                    if(response.body() != null && !TextUtils.isEmpty(response.body().toString()))
                                        try {
                                            int statusCode = response.code();
                                            bundleData.putString("RESPONSE",response.message());
                                            JsonObject responseJson = response.body();
                                            int error_status = responseJson.get("error").getAsInt();
                                            int status = responseJson.get("status").getAsInt();
                                            String message = "";
                                            // Here the force-update test needs both the HTTP code
                                            // 426 and a body status of 426 with error 1, while the
                                            // maintenance test looks only at the body. Any parse
                                            // error in this block is ignored, and the failure
                                            // reply is still sent.
                                            if(statusCode == 426){
                                                if(status == 426 && error_status == 1){
                                                    message=responseJson.get("message").getAsString();
                                                    Intent intent = new Intent("force_update_broadcast");
                                                    intent.putExtra("extra_details", message);
                                                    androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                                }
                                            }else if( (status == 404 || status == 200) && error_status == 1){
                                                message=responseJson.get("message").getAsString();
                                                Intent intent = new Intent("force_maintenance_broadcast");
                                                intent.putExtra("extra_details", message);
                                                androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
                                            }
                                        }catch (Exception e){

                                        }

                                }
                                bundleData.putBoolean("REQUEST_STATUS", false);
                                responseMsg.setData(bundleData);
                                repMessenger.send(responseMsg);
                            }
                        }catch (Exception e){
                            // Any exception from the success or error handling above ends here and
                            // becomes a failure reply. An error while sending that reply is
                            // ignored.
                            try {
                                Message responseMsg = Message.obtain(null, 1);
                                Bundle bundleData = new Bundle();
                                bundleData.putBoolean("REQUEST_STATUS", false);
                                responseMsg.setData(bundleData);
                                repMessenger.send(responseMsg);
                            }catch (Exception e1){

                            }
                        }
                    }

                    @Override
                    public void onFailure(Call<JsonObject> call, Throwable t) {
                        // Network or conversion failures reply with REQUEST_STATUS false. If
                        // building or sending that reply throws, the exception is swallowed and no
                        // reply reaches the client.
                        try{
                            Map<String, Object> errorMap = new LinkedHashMap<>();
                            errorMap.put("API Call", "Init api Response");
                            errorMap.put("message", t.getMessage());
                            Utility utility = Utility.getInstance(context);
                            if (utility.IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                                errorMap.put("User email", SDKUtility.getCustomer().email);
                            }
                            Message responseMsg = Message.obtain(null, 1);
                            Bundle bundleData = new Bundle();
                            bundleData.putBoolean("REQUEST_STATUS", false);
                            responseMsg.setData(bundleData);
                            repMessenger.send(responseMsg);
                            t.printStackTrace();
                        }catch (Exception e){

                        }
                    }
                });
            }catch (Exception e){
                // Failures while reading ids, building headers or creating the call, all before
                // enqueue, also produce a failure reply.
                try {
                    Message responseMsg = Message.obtain(null, 1);
                    Bundle bundleData = new Bundle();
                    bundleData.putBoolean("REQUEST_STATUS", false);
                    responseMsg.setData(bundleData);
                    repMessenger.send(responseMsg);
                }catch (Exception e1){

                }
            }
        }
    }

    /**
     * Builds a minimal ProductModel whose product id is the banner id and whose title is the
     * banner name. Nothing else is filled in.
     */
    public ProductModel bannerToProduct(BannerModel bannerModel){
        ProductModel product  = new ProductModel();
        product.setProduct_id(bannerModel.getBanner_id());
        product.setTitle(bannerModel.getBanner_name());
        return product;
    }

    /**
     * Like bannerToProduct, but for a category whose type is product: the category id becomes the
     * product id, and the model is also flagged as not holding all details.
     */
    public ProductModel categoryToProduct(CategoryModel category){
        ProductModel product = new ProductModel();
        product.setProduct_id(category.getCategory_id());
        product.setIsAllDetailsAvailable(false);
        product.setTitle(category.getCategory_name());
        return product;
    }

    /**
     * Puts app_id, api_key and app_name into the JSON object that handleBannerClick and
     * routeDeepLink send as app_details when opening a web view feature. A failure is reported and
     * the partial object is returned.
     */
    public JSONObject buildAppInfo(Context context){
        JSONObject appInfo = new JSONObject();
        try {
            appInfo.put("app_id", this.getAppId());
            appInfo.put("api_key", this.getApiKey());
            appInfo.put("app_name", context.getResources().getString(R.string.app_name));
        }catch (Exception e){
            new ErrorReportTask(context,e,this.getAppId(),this.getApiKey(),"").execute();
        }
        return appInfo;
    }

    /**
     * Both getters read the static AppConfig2 fields at call time. A store switch in
     * showStoreChooser rewrites AppConfig2.appId, so the next call sees the new store.
     */
    public String getApiKey(){
        return AppConfig2.appSecret;
    }
    public String getAppId(){
        return AppConfig2.appId;
    }
    /**
     * Opens the screen for a tapped category. A category with sub-category layouts opens
     * MainActivityContainer with a CONTAINER_CATEGORY feature JSON and the sub-list in a bundle.
     * Otherwise the category type decides: category opens ProductActivity, product opens
     * ProductDetailsActivity, webview opens the URL held in tags, and sub_category builds a
     * container intent. context must be an Activity, because the slide transition is applied by
     * casting it after the try block.
     */
    public void openCategory(Context context,CategoryModel model, CategoryConfigModel config, String layout_id, String categoryLevel, String app_feature_id,ArrayList<CategoryModel> parentList){
        PAEventLogger eventLogger = PAEventLogger.getInstance(context);
        String category_type = model.getCategoryType();
        try {
            if(model.getSubCategorieLayoutModels()!=null && model.getSubCategorieLayoutModels().size() > 0) {
                JSONObject currentFeature = new JSONObject();
                currentFeature.put("feature_name", model.getCategory_name());
                currentFeature.put("container_id", "CONTAINER_CATEGORY");
                if(!TextUtils.isEmpty(layout_id)){
                    currentFeature.put("layout_id", layout_id);
                }
                // In this branch isSubcategory is true whether or not a path is given. The
                // sub_category branch below differs and sets it to false when a path is present.
                if(!TextUtils.isEmpty(categoryLevel)){
                    currentFeature.put("isSubcategory", true);
                    currentFeature.put("path", categoryLevel);
                }else{
                    currentFeature.put("isSubcategory", true);
                }
                if(!TextUtils.isEmpty(app_feature_id)){
                    currentFeature.put("app_feature_id",app_feature_id);
                }
                Intent intent = new Intent(context.getApplicationContext(), MainActivityContainer.class);
                intent.putExtra("feature_details", currentFeature.toString());
                Bundle bundle = new Bundle();
                bundle.putParcelableArrayList(context.getString(R.string.list), model.getSubCategorieLayoutModels());
                // A per-category configuration JSON, when present, is merged with the caller's
                // config by DynamicLayoutUtility.getCategoryThemeConfig. Otherwise the caller's
                // config is passed unchanged under the same key.
                if(!TextUtils.isEmpty(model.getConfigurationJsonObject())){
                    JSONObject jsonObject = new JSONObject(model.getConfigurationJsonObject());
                    CategoryConfigModel configModel =
                            DynamicLayoutUtility.getInstance().getCategoryThemeConfig(
                                    jsonObject,config
                            );
                    bundle.putParcelable(context.getString(R.string.config), configModel);
                }else {
                    bundle.putParcelable(context.getString(R.string.config), config);
                }
                intent.putExtra("TAG", bundle);
                context.startActivity(intent);
                eventLogger.sendCategoryAnalytics(context, model, null);
            }else {
                // category_type must be non-null here, since equalsIgnoreCase is called on it. A
                // null type throws inside the try and is reported, and the transition after the
                // try is still applied.
                if (category_type.equalsIgnoreCase(context.getString(R.string.category))) {
                    Intent intent = new Intent(context, ProductActivity.class);
                    intent.putExtra("ID", model.getCategory_id());
                    intent.putExtra(context.getString(R.string.title), model.getCategory_name());
                    intent.putExtra(context.getString(R.string.categorymodel), (Parcelable) model);
                    // The sibling list is attached only when non-empty. The six-argument overload
                    // passes null, so ProductActivity then gets no horizontal list extra.
                    if (parentList!=null && parentList.size()>0){
                        intent.putExtra(context.getString(R.string.horizontal_category_list),parentList);
                    }
                    context.startActivity(intent);
                    eventLogger.sendCategoryAnalytics(context, model, null);
                } else if (category_type.equalsIgnoreCase(context.getString(R.string.product))) {
                    try {
                        Intent intent = new Intent(context, ProductDetailsActivity.class);
                        // Calls through the static instance rather than this; both are the same
                        // object whenever getInstance created the helper.
                        ProductModel product = instance.categoryToProduct(model);
                        intent.putExtra("TAG", (Parcelable) product);
                        intent.putExtra("ID", 0);
                        context.startActivity(intent);
                        eventLogger.sendCategoryAnalytics(context, model, null);
                    } catch (Exception e) {
                        new ErrorReportTask(context, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
                    }
                } else if (category_type.equalsIgnoreCase(context.getString(R.string.webview))) {
                    try {
                        // For webview categories the URL is stored in the tags field. Analytics
                        // are sent even when that URL is empty and nothing opens.
                        String weburl = model.getTags();
                        eventLogger.trackScreen(context, context.getString(R.string.tag_analytics_webview));
                        eventLogger.sendCategoryAnalytics(context, model, null);
                        if (!TextUtils.isEmpty(weburl)) {
                            CommonFunctions.getInstance(context).openInChrome(weburl);
                        }
                    } catch (Exception e) {
                        new ErrorReportTask(context, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
                    }
                } else if (category_type.equalsIgnoreCase("sub_category")) {
                    // Reached for a sub_category type whose sub-layout list is empty or null; that
                    // list is still put into the bundle as it is. The feature JSON matches the
                    // first branch except that isSubcategory is false when a path is given.
                    JSONObject currentFeature = new JSONObject();
                    currentFeature.put("feature_name", model.getCategory_name());
                    currentFeature.put("container_id", "CONTAINER_CATEGORY");
                    if (!TextUtils.isEmpty(layout_id)) {
                        currentFeature.put("layout_id", layout_id);
                    }
                    if (!TextUtils.isEmpty(categoryLevel)) {
                        currentFeature.put("isSubcategory", false);
                        currentFeature.put("path", categoryLevel);
                    } else {
                        currentFeature.put("isSubcategory", true);
                    }
                    if (!TextUtils.isEmpty(app_feature_id)) {
                        currentFeature.put("app_feature_id", app_feature_id);
                    }
                    Intent intent = new Intent(context.getApplicationContext(), MainActivityContainer.class);
                    intent.putExtra("feature_details", currentFeature.toString());
                    Bundle bundle = new Bundle();
                    bundle.putParcelableArrayList(context.getString(R.string.list), model.getSubCategorieLayoutModels());
                    if (!TextUtils.isEmpty(model.getConfigurationJsonObject())) {
                        JSONObject jsonObject = new JSONObject(model.getConfigurationJsonObject());
                        CategoryConfigModel configModel =
                                DynamicLayoutUtility.getInstance().getCategoryThemeConfig(
                                        jsonObject, config
                                );
                        bundle.putParcelable(context.getString(R.string.config), configModel);
                    } else {
                        bundle.putParcelable(context.getString(R.string.config), config);
                    }
                    intent.putExtra("TAG", bundle);
                    context.startActivity(intent);
                    eventLogger.sendCategoryAnalytics(context, model, null);
                }
            }
        }catch (Exception e){
            // Errors in any branch are reported with the class name as context, and no fallback
            // screen is opened.
            new ErrorReportTask(context,e,AppConfig2.appId,AppConfig2.appSecret,getClass().getSimpleName()).execute();
        }
        ((Activity) context).overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
    }

    /**
     * Overload without a parent list, so no horizontal category list is attached.
     */
    public void openCategory(Context context,CategoryModel model, CategoryConfigModel config, String layout_id, String categoryLevel, String app_feature_id){
        this.openCategory(context,model,config,layout_id,categoryLevel,app_feature_id,null);
    }

    /**
     * Describes the currency in which prices are shown. With a selected currency, it holds that
     * currency's code, format, rate and decimal count. With none selected, it holds only the store
     * currency code and its original format. An exception leaves the object as far as it was
     * filled.
     */
    public JSONObject buildCurrencyJson(){
        JSONObject currencyJson=new JSONObject();
        try{
            if(AppConfig.storeDetails.getSelectedCurrency()!=null){
                currencyJson.put("code",AppConfig.storeDetails.getSelectedCurrency().getCurrency_code());
                currencyJson.put("format",AppConfig.storeDetails.getSelectedCurrency().getCurrency_format());
                currencyJson.put("rate",AppConfig.storeDetails.getSelectedCurrency().getRate());
                currencyJson.put("decimal",AppConfig.storeDetails.getSelectedCurrency().getDecimal());
            }else {
                currencyJson.put("code", AppConfig.storeDetails.getCurrency());
                currencyJson.put("format", AppConfig.storeDetails.getStore_currency_original_format());
            }
        }catch (Exception e){}
        return currencyJson;
    }
    /**
     * Returns null rather than an empty object when no language is selected or building fails,
     * which lets buildCustomerJson leave out the languages key.
     */
    public JSONObject buildLanguageJson(){
        JSONObject languageJSON=null;
        try{
            if(AppConfig.storeDetails.getSelectedLanguage()!=null){
                languageJSON=new JSONObject();
                languageJSON.put("code",AppConfig.storeDetails.getSelectedLanguage().getCountry_code());
                languageJSON.put("name",AppConfig.storeDetails.getSelectedLanguage().getName());
            }
        }catch (Exception ignored){
            languageJSON=null;
        }
        return languageJSON;
    }
    public JSONObject buildCustomerJson(Context context, AddressModel address){
        return buildCustomerJson(context,address,null);
    }

    /**
     * Builds the customer payload. It holds the shop domain and version markers at the top level,
     * and customer_details with either the logged-in customer's id, names, email and tags or just
     * the guest email, plus an optional shipping_address. The currency block, the stored shop
     * details and the selected language follow. Any exception stops the filling, and the object
     * built so far is returned.
     */
    public JSONObject buildCustomerJson(Context context, AddressModel address,String guestEmail){
        EncryptedPrefs preferences=new EncryptedPrefs(context,context.getPackageName());
        JSONObject jsonRequest = new JSONObject();
        try {
            // The Code-Version, Platform and Version-No values match the headers of the init
            // request in fetchInitData and sit next to the shop domain.
            jsonRequest.put("x-plobal-shop-url",AppConfig.storeDetails.getMyshopify_domain());
            jsonRequest.put("Code-Version", String.valueOf(136));
            jsonRequest.put("Platform", "ANDROID");
            jsonRequest.put("Version-No", String.valueOf(34L));
            Utility utility = Utility.getInstance(context);

            JSONObject cus_details = new JSONObject();
            // A logged-in customer takes precedence; guestEmail is used only when there is no
            // customer session. The customer's tags list must be non-null, otherwise the outer
            // catch ends the build at this point.
            if(utility.IsUserLoggedIn() && SDKUtility.getCustomer()!=null){
                cus_details.put("id", SDKUtility.getCustomer().id);
                cus_details.put("first_name", SDKUtility.getCustomer().firstName);
                cus_details.put("last_name", SDKUtility.getCustomer().lastName);
                cus_details.put("email", SDKUtility.getCustomer().email);

                List<String> cusTagList = SDKUtility.getCustomer().tags;
                JSONArray jsonArray = new JSONArray();
                for(int i = 0; i < cusTagList.size(); i++) {
                    jsonArray.put(cusTagList.get(i));
                }
                cus_details.put("tags", jsonArray);
            }else if(!TextUtils.isEmpty(guestEmail)){
                cus_details.put("email", guestEmail);
            }
            // Address fields are renamed to the shipping object's keys: getMobile becomes phone,
            // getState becomes province and getPincode becomes zip.
            if(address!=null){
                JSONObject shippingObject=new JSONObject();
                shippingObject.put("first_name",address.getFirst_name());
                shippingObject.put("last_name",address.getLast_name());
                shippingObject.put("email",address.getEmail());
                shippingObject.put("company",address.getCompany());
                shippingObject.put("phone",address.getMobile());
                shippingObject.put("address1",address.getAddress1());
                shippingObject.put("address2",address.getAddress2());
                shippingObject.put("province",address.getState());
                shippingObject.put("city",address.getCity());
                shippingObject.put("zip",address.getPincode());
                shippingObject.put("country",address.getCountry());
                cus_details.put("shipping_address", shippingObject);
            }
            jsonRequest.put("customer_details", cus_details);
            jsonRequest.put("currency", buildCurrencyJson());
            // SHOP_RESPONSE is a stored shop JSON string, and only its shop object is sent as
            // additional_details. A malformed string is reported without stopping the rest of the
            // payload.
            String shop_resp = preferences.getString2("SHOP_RESPONSE", "");
            if(!TextUtils.isEmpty(shop_resp)){
                try {
                    JSONObject jsonObject = new JSONObject(shop_resp);
                    jsonRequest.put("additional_details", jsonObject.getJSONObject("shop"));
                }catch (Exception e){
                    new ErrorReportTask(context,e,AppConfig.storeDetails.getApp_id(),"",getClass().getSimpleName()).execute();
                }
            }
            JSONObject languageJSON=buildLanguageJson();
            if(languageJSON!=null){
                jsonRequest.put("languages",languageJSON);
            }
        } catch (Exception e) {}
        return jsonRequest;
    }

    /**
     * Overload without note attributes.
     */
    public JSONObject buildCartJson(Context context,ArrayList<ShoppingCartItem> cartItems, ArrayList<IntegrationsModel> integrations) {
        return  buildCartJson(context,cartItems,integrations,null);
    }

    /**
     * Builds the cart JSON. Each cart line becomes one item, starting from EventTracker's product
     * JSON and overlaid with the line's variant, ids, quantity, tags, subscription and
     * availability data and its custom properties. discount_code, item_count, an optional order
     * note and note_attributes follow. A null cartItems list ends the build at once and returns an
     * empty object.
     */
    public JSONObject buildCartJson(Context context,ArrayList<ShoppingCartItem> cartItems, ArrayList<IntegrationsModel> integrations, HashMap<String,String> customAttributeMap) {
        JSONObject jsonRequest = new JSONObject();
        JSONArray items = new JSONArray();
        try {
            EventTracker eventTracker = EventTracker.getInstance(context.getApplicationContext());
            int count = cartItems.size();
            for (int i = 0; i < count; i++) {
                JSONObject cart_item = new JSONObject();
                ShoppingCartItem cartItem = cartItems.get(i);

                // This method is for adding cart and product details in cart_json.
                cart_item = eventTracker.buildProductJson(cartItem.getProduct());

                // The product JSON from EventTracker is reused as the item object, so the keys put
                // below overwrite any key of the same name.
                cart_item.put("selected_variant_id", cartItem.getVariant_id());
                cart_item.put("line_item_id", cartItem.getLine_item_unique_id());
                cart_item.put("cart_line_item_id", cartItem.getCartLineItemId());
                cart_item.put("quantity", cartItem.getQuantity());
                cart_item.put("has_discount_allocation", cartItem.getHas_discount_allocation());
                // Line details are sent as the list's toString text, not as a JSON array.
                if(cartItem.getCartLineDetailsModel() != null && cartItem.getCartLineDetailsModel() .size()> 0) {
                    cart_item.put("cart_line_detail_model", cartItem.getCartLineDetailsModel() .toString());
                }
                // Tag cleanup example: '[summer, sale]' becomes '[summer,sale]' after the first
                // replace, then 'summer,sale' once every bracket, parenthesis and brace is
                // removed. Only a comma followed by exactly one space is tightened.
                String cartTags = cartItem.getProduct().getTags();
                if(!TextUtils.isEmpty(cartTags)){
                    cartTags = cartTags.replaceAll(", ", ",");
                    cartTags = cartTags.replaceAll("[\\[\\](){}]","");
                    cart_item.put("tags", cartTags);
                }
                cart_item.put("available_quantity", cartItem.getAvailQuantity());
                cart_item.put("selling_plan_id", cartItem.getSelling_plan_id());
                cart_item.put("selling_plan_name", cartItem.getSelling_plan_name());
                cart_item.put("is_available_for_sale", cartItem.isAvailableForSale());
                cart_item.put("subscription_string", cartItem.getSubscriptionString());
                cart_item.put("subscription_only", cartItem.getSubscriptionOnly());
                if (cartItem.getCustomAttributes() != null && cartItem.getCustomAttributes().size() > 0) {
                    JSONObject properties = new JSONObject();
                    for (Map.Entry<String, String> entry : cartItem.getCustomAttributes().entrySet()) {
                        properties.put(entry.getKey(), entry.getValue());
                    }
                    cart_item.put("properties", properties);
                }
                items.put(cart_item);
            }

            jsonRequest.put("items", items);
            // The discount code comes from the static AppConfig.discountCode, not from the cart
            // lines, and is left out when empty.
            if (!TextUtils.isEmpty(AppConfig.discountCode)) {
                jsonRequest.put("discount_code", AppConfig.discountCode);
            }
            // item_count is the number of lines, not the sum of quantities: two lines with
            // quantities 3 and 1 give 2.
            jsonRequest.put("item_count", cartItems.size());

            // Setting order notes to cart json
            JSONArray jsonArray = new JSONArray();
            // Only integrations of type note are used, and each one overwrites note, so the last
            // note in the list wins. A null type makes the switch throw and ends the build.
            if (integrations != null && integrations.size() > 0) {
                for (int j = 0; j < integrations.size(); j++) {
                    IntegrationsModel integrationsModel = integrations.get(j);
                    String key = integrationsModel.getType();
                    switch (key) {
                        case "note":
                            jsonRequest.put("note", integrationsModel.getValue());
                            break;
                    }
                }
            }
            // All custom attributes go into one properties object, stored as the single element of
            // note_attributes. The array is left out when there are none.
            if (customAttributeMap != null && customAttributeMap.size() > 0) {
                JSONObject properties = new JSONObject();
                for (Map.Entry<String, String> entry : customAttributeMap.entrySet()) {
                    properties.put(entry.getKey(), entry.getValue());
                }
                jsonArray.put(properties);
            }
            if (jsonArray.length() > 0) {
                jsonRequest.put("note_attributes", jsonArray);
            }
        } catch (Exception e) {
            e.getMessage();
        }
        return jsonRequest;
    }
    /**
     * Builds a one-line cart JSON for a single variant. item_count is always 1 and quantity
     * carries the amount. Unlike buildCartJson, it adds no discount code, notes, line ids or tags.
     */
    public JSONObject buildVariantCartJson(Context context,ProductModel productModel, Variant variant, int quantity,LinkedHashMap<String, String> customAttributeMap) {
        JSONObject jsonRequest = new JSONObject();
        JSONArray items = new JSONArray();
        try {
            EventTracker eventTracker = EventTracker.getInstance(context.getApplicationContext());
            JSONObject cart_item = new JSONObject();
            cart_item=eventTracker.buildProductJson(productModel);
            cart_item.put("selected_variant_id", variant.getVariants_Id());
            cart_item.put("quantity", quantity);

            if (customAttributeMap != null && customAttributeMap.size() > 0) {
                JSONObject properties = new JSONObject();
                for (Map.Entry<String, String> entry : customAttributeMap.entrySet()) {
                    properties.put(entry.getKey(), entry.getValue());
                }
                cart_item.put("properties", properties);
            }
            items.put(cart_item);
            jsonRequest.put("items", items);
            jsonRequest.put("item_count", 1);
        } catch (Exception e) {
            e.getMessage();
        }
        return jsonRequest;
    }
    /**
     * Evaluates rule conditions against ConfigModel data. object1 must hold the Variant for price
     * checks, object2 the ProductModel for product type and tag checks, and object3 a
     * Customer.Order for order checks. Within one condition, a match on customer, product or order
     * is enough; across the array, every condition must match. An empty array returns true. Any
     * exception, such as a missing object or a non-numeric price value, returns false.
     */
    public boolean evaluateConditions(JSONArray conditions,ConfigModel configModel){
        try {
            // One flag per condition, all starting false, so a condition that matches nothing
            // keeps the overall result false.
            ArrayList<Boolean> resultsList = new ArrayList<Boolean>(Arrays.asList(new Boolean[conditions.length()]));
            Collections.fill(resultsList, false);
            for (int i = 0; i < conditions.length(); i++) {
                JSONObject jsonObject = (JSONObject) conditions.getJSONObject(i);
                boolean isCustomerAssigned = false;
                // First we check the customer tags
                if(!jsonObject.isNull("customer") && SDKUtility.getCustomer() != null) {
                    // Customer tags are compared case-sensitively after the configured list is
                    // split on commas with surrounding spaces. Example: the config 'vip , gold'
                    // gives [vip, gold], and a customer tagged [gold] matches. Without a logged-in
                    // customer this part stays false.
                    JSONObject customerObject = jsonObject.getJSONObject("customer");
                    if(!customerObject.isNull("tags")) {
                        String config_tags = customerObject.getString("tags");
                            List<String> customer_config_tags = Arrays.asList(config_tags.split("\\s*,\\s*"));
                            Customer customer = SDKUtility.getCustomer();
                        List<String> customerTags = customer.tags;
                            if (customerTags != null && customerTags.size()>0) {
                                for (int k = 0; k < customer_config_tags.size(); k++) {
                                    if (customerTags.contains(customer_config_tags.get(k))) {
                                        isCustomerAssigned = true;
                                        break;
                                    }
                                }
                            }
                    }

                }
                boolean isProductAssigned = false;
                /* Then we check the product price, product_type and product tags,
                 * a later check overrides the result of an earlier one
                 */
                if(!jsonObject.isNull("product")){
                    JSONObject productObject = jsonObject.getJSONObject("product");
                    JSONObject productObjectPrice;
                    //checking product price
                    if(!productObject.isNull("price")) {
                        productObjectPrice = productObject.getJSONObject("price");
                        if (!productObjectPrice.isNull("condition") && !productObjectPrice.isNull("value")) {
                            // The threshold may be stored as a JSON integer or a string. A string
                            // such as '50' is parsed, while '49.5' throws and makes the whole
                            // evaluation false. Any other type leaves the threshold at 0.
                            Object value = productObjectPrice.get("value");
                            int valueToCheck = 0;
                            if (value instanceof Integer) {
                                valueToCheck = (int) value;
                            } else if (value instanceof String) {
                                valueToCheck = Integer.parseInt((String) value);
                            }
                            String positionOfProduct = productObjectPrice.getString("condition");
                            Variant variant = (Variant) configModel.object1;
                            // Example for gt with a threshold of 50: a variant priced 60 matches
                            // and one priced 50 does not, while gte accepts both. An unknown
                            // condition name matches nothing.
                            switch (positionOfProduct) {
                                // If Condition Eq
                                case "eq":
                                    if (valueToCheck == variant.getPrice()) {
                                        isProductAssigned = true;
                                    }
                                    break;
                                // If Condition Gt
                                case "gt":
                                    if (variant.getPrice() > valueToCheck) {
                                        isProductAssigned = true;
                                    }
                                    break;
                                // If Condition LT
                                case "lt":
                                    if (variant.getPrice() < valueToCheck) {
                                        isProductAssigned = true;
                                    }
                                    break;
                                // If Condition GTE
                                case "gte":
                                    if (variant.getPrice() >= valueToCheck) {
                                        isProductAssigned = true;
                                    }
                                    break;
                                // If Condition LTE
                                case "lte":
                                    if (variant.getPrice() <= valueToCheck) {
                                        isProductAssigned = true;
                                    }
                                    break;
                            }
                        }
                    }
                    //checking product product_type
                    if(!productObject.isNull("product_type")) {
                        JSONObject product_type_object = productObject.getJSONObject("product_type");
                        if(!product_type_object.isNull("value")){
                            String tags=product_type_object.getString("value");
                            if(!TextUtils.isEmpty(tags)){
                                List<String> product_type_tag_list = Arrays.asList(tags.split("\\s*,\\s*"));
                                ProductModel product = (ProductModel)configModel.object2;
                                // The product type is treated as a comma-separated list by
                                // containsAnyTag. A null type counts as empty, which sets the
                                // product result to false.
                                isProductAssigned=containsAnyTag(product_type_tag_list,
                                        product.getProduct_type_new()!=null?product.getProduct_type_new():"");
                            }
                        }
                    }
                    //checking product tag
                    if(!productObject.isNull("tags")) {
                        JSONObject product_tags_object = productObject.getJSONObject("tags");
                        if(!product_tags_object.isNull("value")){
                            String tags=product_tags_object.getString("value");
                            if(!TextUtils.isEmpty(tags)){
                                List<String> product_tag_list = Arrays.asList(tags.split("\\s*,\\s*"));
                                ProductModel product = (ProductModel)configModel.object2;
                                if(product.getTags()!=null) {
                                    // Square brackets are stripped from the product's tag string
                                    // before matching, so '[a, b]' is matched as 'a, b'. When the
                                    // product has no tags, the earlier product result is kept.
                                    isProductAssigned = containsAnyTag(product_tag_list, product.getTags().replaceAll("\\[", "").replaceAll("\\]", ""));
                                }
                            }
                        }
                    }
                }
                boolean isOrderAssigned = false;
                // Order conditions read financialStatus and fulfillmentStatus from object3. Each
                // configured list is compared case-insensitively with the status, and a match on
                // either sets the order flag. A later non-match does not clear it.
                if(!jsonObject.isNull("order")) {
                    JSONObject orderObject = jsonObject.getJSONObject("order");
                    if(!orderObject.isNull("financial_status")) {
                        JSONObject orderFinancialStatus = orderObject.getJSONObject("financial_status");
                        if(!orderFinancialStatus.isNull("value")){
                            String tags=orderFinancialStatus.getString("value");
                            if(!TextUtils.isEmpty(tags)){
                                List<String> product_tag_list = Arrays.asList(tags.split("\\s*,\\s*"));
                                // Per-value flags are collected first and scanned afterwards. The
                                // result is the same as stopping at the first value equal to the
                                // status.
                                ArrayList<Boolean> orderAssignedResultsList = new ArrayList<Boolean>(Arrays.asList(new Boolean[product_tag_list.size()]));
                                Collections.fill(orderAssignedResultsList, false);
                                String financialStatus=((Customer.Order)configModel.object3).financialStatus;
                                if(financialStatus!=null) {
                                    for (int j = 0; j < product_tag_list.size(); j++) {
                                        if(!TextUtils.isEmpty(financialStatus)) {
                                            if (product_tag_list.get(j).equalsIgnoreCase(financialStatus)) {
                                                orderAssignedResultsList.set(j, true);
                                            }
                                        }
                                    }
                                }
                                // Here we are checking orderAssignedResultsList is true or false
                                for (int j = 0; j < orderAssignedResultsList.size(); j++) {
                                    if (orderAssignedResultsList.get(j)) {
                                        isOrderAssigned = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                    if(!orderObject.isNull("fulfillment_status")) {
                        JSONObject orderFulFillmentStatus = orderObject.getJSONObject("fulfillment_status");
                        if(!orderFulFillmentStatus.isNull("value")){
                            String tags=orderFulFillmentStatus.getString("value");
                            if(!TextUtils.isEmpty(tags)){
                                List<String> product_tag_list = Arrays.asList(tags.split("\\s*,\\s*"));
                                ArrayList<Boolean> orderAssignedResultsList = new ArrayList<Boolean>(Arrays.asList(new Boolean[product_tag_list.size()]));
                                Collections.fill(orderAssignedResultsList, false);
                                // financialStatus here holds the order's fulfillmentStatus value.
                                String financialStatus=((Customer.Order)configModel.object3).fulfillmentStatus;
                                if(financialStatus!=null) {
                                    for (int j = 0; j < product_tag_list.size(); j++) {
                                        if(!TextUtils.isEmpty(financialStatus)) {
                                            if (product_tag_list.get(j).equalsIgnoreCase(financialStatus)) {
                                                orderAssignedResultsList.set(j, true);
                                            }
                                        }
                                    }
                                }
                                // Here we are checking orderAssignedResultsList is true or false
                                for (int j = 0; j < orderAssignedResultsList.size(); j++) {
                                    if (orderAssignedResultsList.get(j)) {
                                        isOrderAssigned = true;
                                        break;
                                    }
                                }
                            }
                        }
                    }
                }
                // A condition counts as met when any of its three parts matched, even if another
                // part it lists did not.
                if (isCustomerAssigned||isProductAssigned||isOrderAssigned) {
                    resultsList.set(i,true);
                }
            }
            // Every condition has to match
            for (int i = 0; i < resultsList.size(); i++) {
                if(!resultsList.get(i)){
                    return false;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
            return false;
        }
        return true;
    }

    /**
     * Returns true when any configured tag appears, exactly and case-sensitively, in productTags
     * split on commas with surrounding whitespace. Example: the config [sale, new] with 'Summer ,
     * sale' matches on sale, but 'Sale' would not. An empty productTags string always gives false.
     */
    private boolean containsAnyTag(List<String> configProductTagsList,String productTags){
        if(!TextUtils.isEmpty(productTags)) {
            List<String> product_tag_list = Arrays.asList(productTags.split("\\s*,\\s*"));
            for (int j = 0; j < configProductTagsList.size(); j++) {
                if (product_tag_list.contains(configProductTagsList.get(j))) {
                    return true;
                }
            }
        }
        return false;
    }
    /**
     * Rebuilds the option lists after the first option value has been chosen. Variants are
     * filtered once by the first selected value. For each later option position j, the offered
     * values come from filtered variants whose option j-1 equals the selection at j-1 (any value
     * for j=1). Variants that track quantity and have none left are skipped unless outOfStock is
     * true. Empty selections are filled with the first offered value, so ar_selectedOptions is
     * updated in place. Without a first selection, or on any exception, the input list is
     * returned.
     */
    public ArrayList<ProductOptions> getAvailableOptions(ProductModel productModel, ArrayList<ProductOptions> optionsModels, String[] ar_selectedOptions, boolean outOfStock) {
        try {
            ArrayList<ProductOptions> updatedOptionModels = new ArrayList<>();
            // Example: options Color, Size and Material with selections [Red, '', '']; variants
            // Red/S/Cotton, Red/M/Wool and Blue/S/Cotton. Filtering keeps the two Red variants.
            // Position 1 offers [S, M] and fills in S. Position 2 keeps only variants whose Size
            // is S, offers [Cotton] and fills it in.
            if (ar_selectedOptions != null && ar_selectedOptions.length > 0 && !TextUtils.isEmpty(ar_selectedOptions[0])) {
                // When the product has no variants, the returned list is empty rather than the
                // original options.
                if (productModel.getVariantList() != null && productModel.getVariantList().size() > 0) {
                    String temp = ar_selectedOptions[0];
                    // The first option model is passed through untouched, so its full value list
                    // stays selectable.
                    updatedOptionModels.add(optionsModels.get(0));
                    ArrayList<Variant> dupList = productModel.getVariantList();
                    ArrayList<Variant> filteredVariants = new ArrayList<>();
                    for (int j = 0; j < dupList.size(); j++) {
                        Variant variantObj = dupList.get(j);
                        ArrayList<ProductOptions> optionsList = variantObj.getOptionList();
                        if (optionsList.size() > 0) {
                            String opt_name = optionsList.get(0).getName();
                            // With multi-language on, a selected language namespace and a
                            // non-empty translated name, the translated name is compared instead
                            // of the original.
                            if (AppConfig.FeatureFlags.multiLanguageEnabled) {
                                if (AppConfig.storeDetails.getSelectedLanguage() != null) {
                                    if (!TextUtils.isEmpty(AppConfig.storeDetails.getSelectedLanguage().getLanguage_namespace())) {
                                        if (!TextUtils.isEmpty(optionsList.get(0).getTranslated_name())) {
                                            opt_name = optionsList.get(0).getTranslated_name();
                                        }
                                    }
                                }
                            }
                            if (temp.equalsIgnoreCase(opt_name)) {
                                filteredVariants.add(dupList.get(j));
                            }
                        }
                    }
                    String prevTemp = "";
                    // optionsModels must have at least as many entries as ar_selectedOptions.
                    // Otherwise get(j) throws and the original list is returned.
                    for (int j = 1; j < ar_selectedOptions.length; j++) {
                        ArrayList<String> tempList = new ArrayList<>();
                        ArrayList<String> translated_tempList = new ArrayList<>();
                        // A fresh ProductOptions copies the identifying fields of the original and
                        // receives only the values still reachable.
                        ProductOptions tempModel = new ProductOptions();
                        ProductOptions productModel_options = optionsModels.get(j);
                        tempModel.setName(productModel_options.getName());
                        tempModel.setProduct_id(productModel_options.getProduct_id());
                        tempModel.setPosition(productModel_options.getPosition());
                        tempModel.setOptions_id(productModel_options.getOptions_id());
                        tempModel.setVariant_id(productModel_options.getVariant_id());
                        tempModel.setTranslated_name(productModel_options.getTranslated_name());
                        for (int k = 0; k < filteredVariants.size(); k++) {
                            Variant variant = filteredVariants.get(k);
                            ArrayList<ProductOptions> tempOptionsModels = variant.getOptionList();
                            // Variants with fewer than j+1 options are skipped for this position.
                            if (tempOptionsModels.size() > j) {
                                String current = tempOptionsModels.get(j).getName();
                                // previous is the variant's value at the option before j. With
                                // translations on, both current and previous switch to translated
                                // names, while duplicates are still checked by the original name.
                                String previous = tempOptionsModels.get(j - 1).getName();
                                if (AppConfig.FeatureFlags.multiLanguageEnabled) {
                                    if (AppConfig.storeDetails.getSelectedLanguage() != null) {
                                        if (!TextUtils.isEmpty(AppConfig.storeDetails.getSelectedLanguage().getLanguage_namespace())) {
                                            if (!TextUtils.isEmpty(tempOptionsModels.get(j).getTranslated_name())) {
                                                current = tempOptionsModels.get(j).getTranslated_name();
                                                previous = tempOptionsModels.get(j - 1).getTranslated_name();
                                            }
                                        }
                                    }
                                }
                                // prevTemp is empty only for j=1, so the first dependent option is
                                // not narrowed by an earlier dependent choice.
                                if (TextUtils.isEmpty(prevTemp) || prevTemp.equalsIgnoreCase(previous)) {
                                    if (!tempList.contains(tempOptionsModels.get(j).getName())) {
                                        boolean check_qty=true;
                                        // Stock is checked only for variants with quantity
                                        // tracking. When outOfStock is true, sold-out values stay
                                        // listed.
                                        if(variant.isQuantityCheck()){
                                            if(!outOfStock){
                                                if (variant.getQuantity() >= 1) {
                                                    check_qty = true;
                                                }else {
                                                    check_qty = false;
                                                }
                                            }
                                        }
                                        if(check_qty) {
                                            tempList.add(tempOptionsModels.get(j).getName());
                                            if (AppConfig.FeatureFlags.multiLanguageEnabled) {
                                                if (AppConfig.storeDetails.getSelectedLanguage() != null) {
                                                    if (!TextUtils.isEmpty(AppConfig.storeDetails.getSelectedLanguage().getLanguage_namespace())) {
                                                        if (!TextUtils.isEmpty(tempOptionsModels.get(j).getTranslated_name())) {
                                                            translated_tempList.add(tempOptionsModels.get(j).getTranslated_name());
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                        // Translated values are set only when at least one was found; otherwise
                        // the model keeps no translated list.
                        tempModel.setValues(tempList);
                        if (AppConfig.FeatureFlags.multiLanguageEnabled) {
                            if (AppConfig.storeDetails.getSelectedLanguage() != null) {
                                if (!TextUtils.isEmpty(AppConfig.storeDetails.getSelectedLanguage().getLanguage_namespace())) {
                                    if(translated_tempList.size()>0){
                                        tempModel.setTranslated_values(translated_tempList);
                                    }
                                }
                            }
                        }
                        // An empty selection at j is set to the first offered value, and that
                        // value becomes prevTemp for position j+1.
                        if(TextUtils.isEmpty(ar_selectedOptions[j]) && tempList.size() > 0){
                            ar_selectedOptions[j] = tempList.get(0);
                        }
                        updatedOptionModels.add(tempModel);
                        prevTemp = ar_selectedOptions[j];
                    }
                }

                return updatedOptionModels;
            } else {
                return optionsModels;
            }
        } catch (Exception e) {
            return optionsModels;
        }
    }

    /**
     * Loads a full product through ProductFetcher by its product id and reports the outcome to
     * taskListener. Success calls onTaskCompleted with the loaded ProductModel; failure calls
     * onTaskFailed with the error message or an empty string. A null product or an empty id fails
     * at once without a request. taskListener must not be null, because those immediate failure
     * paths call it directly.
     */
    public void loadProductDetails(Context context,ProductModel productModel,ConfigModel configModel, String myshopifyDomain,TaskListener taskListener){
        if(productModel!=null){
            if(!TextUtils.isEmpty(productModel.getProduct_id())) {
                ProductFetcher loader = new ProductFetcher(ClientFactory.create(),
                        SDKUtility.graphClient(), context,myshopifyDomain);
                loader.fetchProduct(productModel.getProduct_id(),configModel,-1, new Callbacks.SingleCallback<ProductModel>() {
                    @Override
                    public void onResponse(ProductModel result) {
                        handleProduct(result);
                    }
                    @Override
                    public void onError(Throwable t) {
                        if(taskListener!=null && t!=null && !TextUtils.isEmpty(t.getMessage()))
                            taskListener.onTaskFailed(t.getMessage());
                        else
                            taskListener.onTaskFailed("");
                    }
                    public void handleProduct(ProductModel product){
                        if(taskListener!=null && product !=null){
                            taskListener.onTaskCompleted(product);
                        }else{
                            taskListener.onTaskFailed("");
                        }
                    }
                });
            }else {
                taskListener.onTaskFailed("");
            }
        }else {
            taskListener.onTaskFailed("");
        }
    }

    /**
     * Colors a price TextView according to the product.price override rule. When its conditions
     * hold for the variant (the first variant when none is given), the rule's selected_color is
     * used, or the product_discounted_price_color resource if the rule has none. When they fail,
     * that resource color is used as well. Without an enabled override, a product.price entry or a
     * non-empty conditions array, the view keeps its current color.
     */
    public void applyConditionalPriceColor(Context context,TextView view,Variant variant,ProductModel productModel){

        if(AppConfig.OverrideConfig.enabled && AppConfig.OverrideConfig.config != null
                && AppConfig.OverrideConfig.config.has("product.price")) {
            try {
                JSONObject idpPrice = AppConfig.OverrideConfig.config.getJSONObject("product.price");
                if(idpPrice!=null){
                    if(idpPrice.has("conditions")){
                        JSONArray conditions = idpPrice.getJSONArray("conditions");
                        if(conditions!=null && conditions.length()>0){
                            if(variant==null){
                                variant = productModel.getVariantList().get(0);
                            }
                            ConfigModel configModel = new ConfigModel();
                            configModel.object1= (Object)variant;
                            configModel.object2 = (Object)productModel;
                            boolean isEval = evaluateConditions(conditions,configModel);
                            if(isEval){
                                if(!idpPrice.isNull("selected_color")){
                                    String color = idpPrice.getString("selected_color");
                                    // An empty selected_color leaves the color unchanged. An
                                    // invalid color string throws and is only printed.
                                    if(!TextUtils.isEmpty(color))
                                        view.setTextColor(Color.parseColor(color));
                                }else{
                                    view.setTextColor(context.getResources().getColor(R.color.product_discounted_price_color));
                                }
                            }else{
                                view.setTextColor(context.getResources().getColor(R.color.product_discounted_price_color));
                            }
                        }
                    }
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    /**
     * Fills layout with the extra price labels from the product.additional.label override array. A
     * label is skipped on screens listed in its exclude_screens and shown only when its conditions
     * hold. Its text comes from format, or from format_v2 when present, with price tags filled by
     * CommonFunctions.replacePriceTags using the variant price converted to the selected currency.
     * The layout is cleared only when that array exists, so without the rule old labels remain.
     */
    public void addPriceDiscountLabels(Context context, String action, LinearLayout layout, Variant variant, ProductModel productModel,String feature_name,String gravity) {


        if (AppConfig.OverrideConfig.enabled && AppConfig.OverrideConfig.config != null
                && AppConfig.OverrideConfig.config.has("product.additional.label")) {
            try {
                JSONArray labels = AppConfig.OverrideConfig.config.getJSONArray("product.additional.label");
                if(labels!=null){
                    layout.removeAllViews();
                    LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    boolean isEvaluated = false;
                    for(int i=0;i<labels.length();i++){
                        JSONObject labelConfig=labels.getJSONObject(i);
                        boolean labelShouldShow=true;
                        if(labelConfig.has("exclude_screens")){
                            String screens=labelConfig.getString("exclude_screens");
                            // exclude_screens is matched by substring, so an action 'list' is
                            // excluded by 'list,cart' and also by 'checklist'.
                            if(!TextUtils.isEmpty(screens) && screens.contains(action)){
                                labelShouldShow=false;
                            }
                        }
                        // A container is inflated for every label, shown or not, so an empty
                        // placeholder can be added below while no label has been shown yet.
                        View discountMessageContainer = inflater.inflate(R.layout.item_addtional_price_discount, null);
                        if(labelShouldShow){
                            CommonFunctions functionsObj = CommonFunctions.getInstance(context);

                            if(labelConfig.has("conditions")){
                                JSONArray conditions = labelConfig.getJSONArray("conditions");
                                if(conditions!=null && conditions.length()>0){
                                    // A null variant is replaced by the product's first variant.
                                    // This reassigns the parameter, so later labels in the loop
                                    // use the same variant.
                                    if(variant==null){
                                        variant = productModel.getVariantList().get(0);
                                    }
                                    ConfigModel configModel = new ConfigModel();
                                    configModel.object1= (Object)variant;
                                    configModel.object2 = (Object)productModel;
                                    boolean isEval = evaluateConditions(conditions,configModel);
                                    if(isEval){
                                        String priceFormat = AppConfig.storeDetails.getCurrency_format();
                                        String type="";
                                        String format="";
                                        String value="0";
                                        if(!labelConfig.isNull("type"))
                                            type = labelConfig.getString("type");
                                        if(!labelConfig.isNull("format"))
                                            format = labelConfig.getString("format");
                                        if(!labelConfig.isNull("format_v2"))
                                            format = labelConfig.getString("format_v2");
                                        if(!labelConfig.isNull("value"))
                                            value = labelConfig.getString("value");
                                        // The price is converted only when the selected currency
                                        // has a non-zero rate, and the decimal count then comes
                                        // from that currency. Without a selected currency, 2
                                        // decimals are used. A non-numeric decimal string throws
                                        // and stops all remaining labels.
                                        Double mainPrice = Double.parseDouble(String.valueOf(variant.getPrice()));
                                        int decimal=2;
                                        if(AppConfig.storeDetails.getSelectedCurrency() != null){
                                            CurrencyModel currencyModel =AppConfig.storeDetails.getSelectedCurrency();
                                            if(currencyModel.getRate() != 0.0) {
                                                double convertedPrice = functionsObj.convertPrice(mainPrice,currencyModel);
                                                mainPrice = convertedPrice;
                                            }
                                            decimal =Integer.parseInt(currencyModel.getDecimal());

                                        }
                                        if(!TextUtils.isEmpty(format)){

                                            // Worked examples with a price of 80: percentage with
                                            // value 25 passes 20 as the second amount, multiply
                                            // with value 0.9 passes 72, and text passes the value
                                            // itself, or 0 when it is empty. When the store format
                                            // contains the integer-format token, 0 decimals are
                                            // used, and text then always passes 0.
                                            switch (type){
                                                case "percentage":
                                                    double percValue = Float.parseFloat(value);
                                                    double discountAmount = (mainPrice * percValue)/100;
                                                    if(priceFormat.contains(context.getString(R.string.plobal_currency_format_integer))){
                                                        format = functionsObj.replacePriceTags(priceFormat, format,
                                                                context.getString(R.string.plobal_currency_format_integer), 0, mainPrice, discountAmount);
                                                    }else {
                                                        format = functionsObj.replacePriceTags(priceFormat, format,
                                                                context.getString(R.string.plobal_currency_format), decimal, mainPrice, discountAmount);
                                                    }
                                                    break;
                                                case "multiply":
                                                    double multiplyFactor = Double.parseDouble(value);
                                                    double discountValue = (mainPrice * multiplyFactor);
                                                    if(priceFormat.contains(context.getString(R.string.plobal_currency_format_integer))){
                                                        format = functionsObj.replacePriceTags(priceFormat, format,
                                                                context.getString(R.string.plobal_currency_format_integer), 0, mainPrice, discountValue);
                                                    }else {
                                                        if(AppConfig.storeDetails.getSelectedCurrency() != null) {
                                                            format = functionsObj.replacePriceTags(priceFormat, format,
                                                                    context.getString(R.string.plobal_currency_format), decimal, mainPrice, discountValue);
                                                        }
                                                    }
                                                    break;
                                                case "text":
                                                    if(priceFormat.contains(context.getString(R.string.plobal_currency_format_integer))){
                                                        format = functionsObj.replacePriceTags(priceFormat, format,
                                                                context.getString(R.string.plobal_currency_format_integer), 0, mainPrice, 0);
                                                    } else if(!TextUtils.isEmpty(value)) {
                                                        format = functionsObj.replacePriceTags(priceFormat, format,
                                                                context.getString(R.string.plobal_currency_format), decimal, mainPrice, Double.parseDouble(value));
                                                    }else{
                                                        format = functionsObj.replacePriceTags(priceFormat, format,
                                                                context.getString(R.string.plobal_currency_format), decimal, mainPrice, 0);
                                                    }
                                                    break;
                                            }
                                        }
                                        if(!TextUtils.isEmpty(format)){
                                            TextView message = (TextView) discountMessageContainer.findViewById(R.id.txt_discount_message);
                                            RelativeLayout msg_container = (RelativeLayout) discountMessageContainer.findViewById(R.id.layout_discount_message);

                                            // center centers the whole message container; any
                                            // other gravity left-aligns the text itself.
                                            if(gravity!=null && gravity.equals("center")){
                                                msg_container.setGravity(Gravity.CENTER);
                                            }else{
                                                message.setGravity(Gravity.START);
                                            }
                                            message.setMinLines(1);
                                            message.setText(format.trim());

                                            if(!labelConfig.isNull("selected_color")){
                                                message.setTextColor(Color.parseColor(labelConfig.getString("selected_color")));
                                            }
                                            if(discountMessageContainer != null) {
                                                layout.addView(discountMessageContainer);
                                            }
                                            isEvaluated=true;

                                        }
                                    }
                                }
                            }
                        }
                        // Once a label was shown, the empty placeholders are no longer added
                        if(!isEvaluated){
                            if(discountMessageContainer != null) {
                                layout.addView(discountMessageContainer);
                            }
                        }
                    }

                }

            }catch (Exception e){

            }
        }

    }
    /**
     * Reads the promo-products rule and, when link_source is tag, looks for a product tag
     * containing one of its configured tags. The matching tag is split on colons into object1,
     * object2 and object3; for example, 'promo:Collection:123' gives promo, Collection and 123.
     * bindProductImage later treats object2 as the link kind and object3 as its target.
     * image_index from the rule goes to object5 whatever the tag result.
     */
    public ConfigModel getPromoConfig(Context context, ProductModel productModel){
        ConfigModel configModel = new ConfigModel();
        try {
            String promoProducts;
            // The preference is read once per process, and the cached string is used after that,
            // including an empty string when the preference was empty.
            if (!settingsStore.contains("promo_products")) {
                EncryptedPrefs sharedPreferences = new EncryptedPrefs(context,context.getPackageName());
                promoProducts = sharedPreferences.getString2("promo_products", "");
                settingsStore.put("promo_products", promoProducts);
            } else {
                promoProducts = (String) settingsStore.get("promo_products");
            }
            if (!TextUtils.isEmpty(promoProducts)) {
                JSONObject jsonObject = new JSONObject(promoProducts);
                if (jsonObject.has("link_source") && jsonObject.getString("link_source").equalsIgnoreCase("tag")) {
                    JSONArray tagsArray = jsonObject.getJSONArray("tags");
                    for (int i = 0; i < tagsArray.length(); i++) {
                        if (productModel.getTags() != null) {
                            String productTags = productModel.getTags();
                            // The whole tag string is tested by substring first, then each
                            // comma-separated tag is tested the same way, so a configured 'promo'
                            // also matches a tag starting with 'promotion'.
                            if (productTags.contains(tagsArray.getString(i)) && !TextUtils.isEmpty(productTags)) {
                                List<String> product_tag_list = Arrays.asList(productTags.split("\\s*,\\s*"));
                                for (int j = 0; j < product_tag_list.size(); j++) {
                                    if (product_tag_list.get(j).contains(tagsArray.getString(i))) {
                                        String category_tag_value = product_tag_list.get(j);
                                        String[] splittedProductTag = category_tag_value.split(":");
                                        if (splittedProductTag.length > 0) {
                                            configModel.object1 = splittedProductTag[0];
                                        }
                                        if (splittedProductTag.length > 1) {
                                            configModel.object2 = splittedProductTag[1];
                                        }
                                        if (splittedProductTag.length > 2) {
                                            if(splittedProductTag[1].equalsIgnoreCase("URL") && splittedProductTag.length > 3){
                                                String webUrl = splittedProductTag[3];
                                                webUrl = webUrl.replaceAll("//","https://");
                                                configModel.object3 = webUrl;
                                                break;
                                            }
                                            configModel.object3 = splittedProductTag[2];
                                        }
                                        // Both breaks leave only the loop over product tags. The
                                        // loop over configured tags continues, so a later
                                        // configured tag that also matches overwrites object1 to
                                        // object3.
                                        break;
                                    }
                                }
                            }
                        }
                    }

                }
                if(jsonObject.has("image_index")){
                    configModel.object5=jsonObject.getInt("image_index");
                }
            }
        }catch (Exception e){

        }
        return configModel;
    }
    /**
     * Loads the product image into imageView and wires a click on layout that follows the promo or
     * shop-the-look link in idpConfig. The image at index object5 is used when that index lies
     * within the product's image list; otherwise the main image is used. A missing source shows
     * the no-image drawable.
     */
    public void bindProductImage(Context context, final ConfigModel idpConfig, final ProductModel productModel, RelativeLayout layout, final ImageView imageView, final DotProgressBar progressBar, int position,Picasso imageLoader){
        ImageInfo info=null;
        if(idpConfig.object5!=null && productModel.getImageInfoList()!=null
                && productModel.getImageInfoList().size()>(int)idpConfig.object5){
             info =productModel.getImageInfoList().get((int)idpConfig.object5);
        }
        if(info==null)
            info=productModel.getImageInfo();
        // The progress bar is hidden when loading finishes either way, and on error the
        // placeholder drawable replaces the image.
        if(info!=null && !TextUtils.isEmpty(info.getOriginalSrc())){
            imageLoader
                    .load(info.getOriginalSrc())
                    .into(imageView, new com.squareup.picasso.Callback() {
                        @Override
                        public void onSuccess() {
                            progressBar.setVisibility(View.GONE);
                            imageView.setVisibility(View.VISIBLE);
                        }

                        @Override
                        public void onError() {
                            progressBar.setVisibility(View.GONE);
                            imageView.setImageResource(R.drawable.icon_product_no_image);
                        }
                    });
        }
        else{
            imageView.setImageResource(R.drawable.icon_product_no_image);
            progressBar.setVisibility(View.GONE);
        }
        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 try{
                     // Clicks do nothing unless both a link kind (object2) and a target (object3)
                     // are set. The kind is matched by substring: a kind containing Collection
                     // opens ProductActivity, URL opens a web view container, and Product opens
                     // product details. Only the exact kinds CollectionHandle and ProductHandle
                     // treat the target as a handle instead of an id.
                     if(idpConfig.object2!=null && idpConfig.object3!=null){
                         if(idpConfig.object2.toString().contains("Collection")){
                             CategoryModel category = new CategoryModel();
                             category.setCategory_name(productModel.getTitle());
                             // equals compares object2 with a String, which matches because
                             // getPromoConfig stores the split tag parts as Strings.
                             if(!idpConfig.object2.equals("CollectionHandle")){
                                 category.setCategory_id(idpConfig.object3.toString());
                             }else{
                                 category.setHandle(idpConfig.object3.toString());
                             }
                             Intent intent=new Intent(context,ProductActivity.class);
                             intent.putExtra("ID", category.getCategory_id());
                             intent.putExtra(context.getString(R.string.title), "");
                             intent.putExtra(context.getString(R.string.categorymodel), (Parcelable) category);
                             context.startActivity(intent);
                         }else if(idpConfig.object2.toString().contains("URL")) {
                             JSONObject currentFeature = new JSONObject();
                             try {
                                 currentFeature.put("feature_name", "");
                                 currentFeature.put("container_id", "4");
                                 JSONObject extraDetails = new JSONObject();
                                 extraDetails.put("webview_url", idpConfig.object3);
                                 currentFeature.put("elements_json", extraDetails);
                                 Intent intent = new Intent(context, MainActivityContainer.class);
                                 intent.putExtra("feature_details", currentFeature.toString());
                                 context.startActivity(intent);
                             } catch (JSONException e) {
                                 e.printStackTrace();
                             }
                         }else if(idpConfig.object2.toString().contains("Product")){
                             Intent intent = new Intent(context, ProductDetailsActivity.class);
                             ProductModel product = new ProductModel();
                             if(!idpConfig.object2.equals("ProductHandle")){
                                 product.setProduct_id(idpConfig.object3.toString());
                             }else{
                                 product.setProductHandle(idpConfig.object3.toString());
                             }
                             intent.putExtra("TAG", (Parcelable) product);
                             intent.putExtra("SOURCE PAGE", context.getString(R.string.tag_analytics_productlisting));
                             // ID carries the first variant id of the product bound to this view,
                             // or '0' when it has none.
                             intent.putExtra("ID", getFirstVariantId(productModel));
                             context.startActivity(intent);
                         }
                     }
                 }catch (Exception e){

                 }
            }
        });
    }
    /**
     * Returns the string '0' when the product has no variants, keeping the ID extra a String in
     * both cases.
     */
    private String getFirstVariantId(ProductModel productModel){
        if(productModel.getVariantList() != null && productModel.getVariantList().size() > 0){
            return productModel.getVariantList().get(0).getVariants_Id();
        }
        return "0";
    }
    /**
     * Like bindProductImage, but ignores the promo index and link. A .gif source is loaded through
     * ProductUtils and other images through Picasso, and a click always opens details for the
     * bound product itself.
     */
    public void bindProductImageWithGif(Context context, final ConfigModel idpConfig, final ProductModel productModel, RelativeLayout layout, final ImageView imageView, final DotProgressBar progressBar, int position,Picasso imageLoader){
        ImageInfo info=productModel.getImageInfo();
        if(info!=null && !TextUtils.isEmpty(info.getOriginalSrc())){
            // The gif test looks at src while the loaded address is originalSrc. The progress bar
            // is hidden right away, without waiting for the load.
            if(!TextUtils.isEmpty(info.getSrc())&& info.getSrc().contains(".gif")){
                ProductUtils.INSTANCE.loadImage(context, imageView, info.getOriginalSrc());
                progressBar.setVisibility(View.GONE);
                imageView.setVisibility(View.VISIBLE);
            }else{
                imageLoader
                        .load(info.getOriginalSrc())
                        .into(imageView, new com.squareup.picasso.Callback() {
                            @Override
                            public void onSuccess() {
                                progressBar.setVisibility(View.GONE);
                                imageView.setVisibility(View.VISIBLE);
                            }

                            @Override
                            public void onError() {
                                progressBar.setVisibility(View.GONE);
                                imageView.setImageResource(R.drawable.icon_product_no_image);
                            }
                        });

            }

        }else {
            imageView.setImageResource(R.drawable.icon_product_no_image);
            progressBar.setVisibility(View.GONE);
        }

        layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {

                        Intent intent = new Intent(context, ProductDetailsActivity.class);
                        intent.putExtra("TAG", (Parcelable) productModel);
                        intent.putExtra("SOURCE PAGE", context.getString(R.string.tag_analytics_productlisting));
                        context.startActivity(intent);


                } catch (Exception e) {

                }
            }
        });
    }

    /**
     * Reads the shop-the-look rule and marks a product that carries one of its tags. The first
     * configured tag found in a product tag goes to object1, with object4 set to 'shop_the_look'.
     * Tags containing linked_products_tags_starts_with are parsed into a map in object2. If the
     * product also carries one of the regular view-type tags, object4 becomes
     * 'shop_the_look_regular_product'.
     */
    public ConfigModel getShopTheLookConfig(Context context, ProductModel productModel){
        ConfigModel idpConfig=new ConfigModel();
        try {
            String shop_the_look;
            // Same one-time caching as in getPromoConfig: after the first read, changes to the
            // shop_the_look preference are not seen.
            if (!settingsStore.contains("shop_the_look")) {
                EncryptedPrefs sharedPreferences = new EncryptedPrefs(context,context.getPackageName());

                shop_the_look = sharedPreferences.getString2("shop_the_look", "");
                settingsStore.put("shop_the_look", shop_the_look);
            } else {
                shop_the_look = (String) settingsStore.get("shop_the_look");
            }
            if (!TextUtils.isEmpty(shop_the_look)) {
                JSONObject jsonObjectShopTheLook = new JSONObject(shop_the_look);
                if (jsonObjectShopTheLook.has("tags")) {
                    JSONArray shopTheLookTags = jsonObjectShopTheLook.getJSONArray("tags");
                    boolean isTagMatched=false;
                    for (int i = 0; i < shopTheLookTags.length(); i++) {
                        if (productModel.getTags() != null && !TextUtils.isEmpty(productModel.getTags())) {
                            String productTags = productModel.getTags();
                            // Product tags are split on commas without trimming, and each is
                            // tested with contains, so spacing does not matter but partial words
                            // also match.
                            String[] tempTags=productTags.split(",");
                            for(int m=0;m<tempTags.length;m++) {
                                if (tempTags[m].contains(shopTheLookTags.getString(i))) {

                                    idpConfig.object1 = (Object) shopTheLookTags.getString(i);
                                    idpConfig.object4="shop_the_look";
                                    if (tempTags.length > 0) {
                                        String linkedProducts_tag = jsonObjectShopTheLook.getString("linked_products_tags_starts_with");
                                        if (!TextUtils.isEmpty(linkedProducts_tag)) {
                                            List<String> product_tag_list = Arrays.asList(productModel.getTags().split("\\s*,\\s*"));
                                            Map<Integer, String> linked_products =new HashMap<>();
                                            for (int j = 0; j < product_tag_list.size(); j++) {
                                                if (product_tag_list.get(j).contains(linkedProducts_tag)) {
                                                    // Linked tags are split on underscores, so 'p_2_abc'
                                                    // puts 2 -> abc into the map, and a repeated number
                                                    // keeps the last value. A middle part that is not a
                                                    // number throws, which abandons the rest of this
                                                    // method but keeps object1 and object4.
                                                    String[] split_tags = product_tag_list.get(j).split("_");
                                                    if (split_tags.length > 2) {
                                                        linked_products.put(Integer.parseInt(split_tags[1]), split_tags[2]);
                                                    }

                                                }
                                            }
                                            // object2 is set only when at least one linked tag was
                                            // parsed, so an empty map is never stored.
                                            if(linked_products.size()>0){
                                                idpConfig.object2 = (Object) linked_products;
                                            }
                                        }
                                    }
                                    isTagMatched=true;
                                    break;
                                }
                            }
                        }
                        if(isTagMatched){
                            //one tag is enough
                            break;
                        }
                    }
                    // The regular view-type test runs only after a shop-the-look tag matched.
                    if(idpConfig.object1!=null && jsonObjectShopTheLook.has("product_listing_view_type")){
                        JSONObject view_Type=jsonObjectShopTheLook.getJSONObject("product_listing_view_type");
                        if(view_Type.has("regular") && view_Type.getJSONObject("regular").has("tags")){
                            JSONArray regularTags=view_Type.getJSONObject("regular").getJSONArray("tags");
                            isTagMatched=false;
                            for (int i = 0; i < regularTags.length(); i++) {
                                String productTags = productModel.getTags();
                                String[] tempTags=productTags.split(",");
                                for(int m=0;m<tempTags.length;m++){
                                    if (tempTags[m].contains(regularTags.getString(i))) {
                                        idpConfig.object4="shop_the_look_regular_product";
                                        isTagMatched=true;
                                        break;
                                    }
                                }
                                if(isTagMatched){
                                    break;
                                }
                            }
                        }
                    }
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        return  idpConfig;
    }

    /**
     * Promo rules take precedence. The shop-the-look rule is consulted only when no promo tag
     * matched, and its result then replaces the promo result entirely, including any image_index
     * in object5.
     */
    public ConfigModel getProductConfig(Context context, ProductModel productModel){
        ConfigModel configModel=new ConfigModel();
        configModel=getPromoConfig(context,productModel);
        if(configModel.object1==null){
            configModel=getShopTheLookConfig(context,productModel);
        }
        return configModel;
    }



    /**
     * Encrypts the payload's JSON text with AES in CBC mode with PKCS7 padding, using the byte
     * table as the IV. secretBytes must be a valid AES key length of 16, 24 or 32 bytes. Any
     * failure is printed and an empty array is returned.
     */
    public byte[] encryptAes(JSONObject payload,byte[] secretBytes){
        try {
            byte[] iv = new byte[]{(byte) 0x77, (byte) 0x66, (byte) 0x55, (byte) 0x44, (byte) 0x33, (byte) 0x22, (byte) 0x11, (byte) 0x00, (byte) 0x00, (byte) 0x11, (byte) 0x22, (byte) 0x33, (byte) 0x44, (byte) 0x55, (byte) 0x66, (byte) 0x77};
            SecretKeySpec keySpec = new SecretKeySpec(secretBytes, "AES");

            IvParameterSpec ivSpec = new IvParameterSpec(iv);
            Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");

            cipher.init(Cipher.ENCRYPT_MODE, keySpec, ivSpec);

            // The JSON text is encoded with the platform default charset, which is UTF-8 on
            // Android.
            byte[] json_payload = payload.toString().getBytes();
            byte[] encrypted_payload_bytes = cipher.doFinal(json_payload);
            // The result is the 16 IV bytes followed by the ciphertext. Example: a 20-byte JSON
            // text pads to 32 bytes, giving 16 + 32 = 48 bytes.
            byte[] payload_bytes = new byte[iv.length + encrypted_payload_bytes.length];
            System.arraycopy(iv, 0, payload_bytes, 0, iv.length);
            System.arraycopy(encrypted_payload_bytes,
                    0,
                    payload_bytes,
                    iv.length,
                    encrypted_payload_bytes.length);
            return payload_bytes;

        }catch (Exception ex){
            ex.printStackTrace();
        }
        return "".getBytes();
    }
    /**
     * Returns the 32-byte HMAC-SHA256 of payload_bytes under secretBytes. Unlike encryptAes, it
     * lets key and algorithm errors reach the caller.
     */
    public byte[] hmacSha256(byte[] secretBytes,byte[] payload_bytes) throws InvalidKeyException, NoSuchAlgorithmException {
        Mac sha256_HMAC = Mac.getInstance("HmacSHA256");
        SecretKeySpec secret_key = new SecretKeySpec(secretBytes, "HmacSHA256");
        sha256_HMAC.init(secret_key);

        byte[] hmac_digest_bytes = sha256_HMAC.doFinal(payload_bytes);
        return hmac_digest_bytes;
    }

    /**
     * Shows rating text and stars for a product from its metafields. configModel.object3 must be
     * the description TextView and object4 the RatingBar. Both are hidden first, and
     * rating_api_called is set before any parsing, so it is true even if the rest fails. For each
     * configured key, matching metafields in the configured namespace either add to the
     * description (html type, with an optional format) or set the star value (star-rating type).
     */
    public void applyRatingMetafields(Context context, ProductModel productModel, JSONObject ratingKeys,ConfigModel configModel){
        try {
            TextView ratingDescription= (TextView) configModel.object3;
            RatingBar ratingBar= (RatingBar) configModel.object4;
            ratingDescription.setVisibility(View.INVISIBLE);
            ratingBar.setVisibility(View.INVISIBLE);
            productModel.rating_api_called=true;
            String namespace = ratingKeys.getString("namespace");
            try {
                ArrayList<MetaFieldModel> metaFieldModels = productModel.getMetaFieldModelArrayList();
                if (metaFieldModels != null && metaFieldModels.size() > 0) {
                    JSONArray keys = ratingKeys.getJSONArray("keys");
                    String description="";
                    String rating="";
                    for (int i = 0; i < keys.length(); i++) {
                        JSONObject key_details = keys.getJSONObject(i);
                        String key = key_details.getString("key");
                        for (int j = 0; j < metaFieldModels.size(); j++) {
                            MetaFieldModel metaFieldModel = metaFieldModels.get(j);
                            if (metaFieldModel.namespace.equalsIgnoreCase(namespace) && key.equalsIgnoreCase(metaFieldModel.key)) {
                                String type=key_details.getString("type");
                                String value = metaFieldModel.value;
                                // A reviews_count of 0 clears whatever text and rating were
                                // collected so far, but keys processed after it can still add
                                // text. A non-numeric count throws and leaves both views hidden.
                                if (metaFieldModel.key.equalsIgnoreCase("reviews_count") && Integer.parseInt(value) == 0) {
                                    description="";
                                    rating="";
                                } else {
                                    switch (type){
                                        case "html":
                                            String convertedValue = Html.fromHtml(value).toString().trim();
                                            if (key_details.has("format")) {
                                                String format = key_details.getString("format");
                                                // Every occurrence of the word value in the format
                                                // is replaced, so '(value reviews)' with text '12'
                                                // gives '(12 reviews)'. Texts from several html keys
                                                // are joined without a separator.
                                                String formattedValue = format.replaceAll("value", convertedValue);
                                                description = description + formattedValue;
                                            }else{
                                                description=description+convertedValue;
                                            }
                                            break;
                                        case "star-rating":
                                            rating = value;
                                            break;
                                    }
                                }
                            }
                        }
                    }
                    // The views are updated only if the description view's tag still equals this
                    // product's id, so a view since bound to another product keeps that product's
                    // rating.
                    if(String.valueOf(ratingDescription.getTag()).equals(String.valueOf(productModel.getProduct_id()))){

                        if(!TextUtils.isEmpty(description)){
                            ratingDescription.setText(description);
                            ratingDescription.setVisibility(View.VISIBLE);
                        }else{
                            ratingDescription.setVisibility(View.INVISIBLE);
                        }
                        if(!TextUtils.isEmpty(rating)){
                            ratingBar.setRating(Float.parseFloat(rating));
                            ratingBar.setVisibility(View.VISIBLE);
                        }else{
                            ratingBar.setVisibility(View.INVISIBLE);
                        }
                    }

                    if(!TextUtils.isEmpty(description) || !TextUtils.isEmpty(rating)) {
                        // The parsed result is kept on the model as rating, then 'PAM', then
                        // description, for example '4.5PAM(12 reviews)', and only when at least
                        // one part is non-empty.
                        productModel.setRatins(rating + "PAM" + description);
                    }

                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }catch (Exception ignored){

        }
    }

    /**
     * Delegates to RequestHandlerNew.fetchMetafieldsForIntegrations with every argument passed
     * through unchanged.
     */
    public void fetchMetafieldsForProducts(Context context,ArrayList<ProductModel> products, io.reactivex.disposables.CompositeDisposable compositeDisposable, boolean prefChange, boolean metafieldChange,ArrayList<Storefront.HasMetafieldsIdentifier> feedItems,TaskListener taskListener){
        RequestHandlerNew.INSTANCE.fetchMetafieldsForIntegrations(context,products,compositeDisposable,prefChange,metafieldChange,feedItems,taskListener);
    }

    /**
     * Delegates to RequestHandlerNew.fetchProductVariantPriceForIntegrations with every argument
     * passed through unchanged.
     */
    public void fetchVariantPricesForProducts(Context context, ArrayList<ProductModel> productModels, String preferredCurrencyCode, io.reactivex.disposables.CompositeDisposable compositeDisposable, boolean prefChange, boolean metafieldChange, TaskListener taskListener){
        RequestHandlerNew.INSTANCE.fetchProductVariantPriceForIntegrations(context,productModels,preferredCurrencyCode,compositeDisposable,prefChange,metafieldChange,taskListener);
    }
    /**
     * Configures a banner ImageView from metafields. thumbnailObject.api names the namespace and
     * keys, configModel.object2 holds the MetaFieldModel list, and object3 holds the ImageView. A
     * link-type value becomes a BannerModel in object4, a ratio value sets the view height, and an
     * image-url value loads the image and makes the view visible. When no image-url key is found,
     * the view is hidden.
     */
    public void bindBannerImage(Context context,JSONObject thumbnailObject,ConfigModel configModel){
        boolean isImageBindProcessProcessFailed=false;
        try{
            // getJSONObject throws when api is missing. The outer catch swallows that before the
            // hide step, so such a banner keeps its current visibility.
            JSONObject imageBlockPhoneKeys=thumbnailObject.getJSONObject("api");
            ImageView imageView= (ImageView) configModel.object3;
            try {
                if (configModel.object2 != null) {
                    ArrayList<MetaFieldModel> keys = (ArrayList<MetaFieldModel>) configModel.object2;
                    if(keys.size()>0){
                        JSONArray imageBlockKeys = imageBlockPhoneKeys.getJSONArray("keys");
                        String name =imageBlockPhoneKeys.getString("namespace");
                        for(int i=0;i<imageBlockKeys.length();i++){
                            JSONObject imagePhoneKey = imageBlockKeys.getJSONObject(i);
                            String actual_key = imagePhoneKey.getString("key");
                            for(int j=0;j<keys.size();j++){
                                MetaFieldModel metaFieldModel = keys.get(j);
                                String namespace = metaFieldModel.namespace;
                                String key = metaFieldModel.key;
                                // Here the namespace must match exactly, while the key is compared
                                // ignoring case.
                                if(namespace.equals(name) &&actual_key.equalsIgnoreCase(key)){
                                    String type_of_key = imagePhoneKey.getString("type");
                                    String value =metaFieldModel.value;
                                    switch (type_of_key){
                                        case "link-type":
                                            if(!TextUtils.isEmpty(value)) {
                                                try {
                                                    // A link value has the form type::target; for
                                                    // example, 'product::123' gives a product banner
                                                    // with id 123. Web view, external web view and
                                                    // browser types store the target as both URL and id,
                                                    // and a category type also gets a CategoryModel with
                                                    // that id. A known type without a target throws on
                                                    // value_parts[1] and leaves object4 unchanged.
                                                    String value_parts[] =value.split("::");
                                                    BannerModel bannerModel =new BannerModel();
                                                    bannerModel.setType_of_banner(value_parts[0]);
                                                    bannerModel.setBanner_name(" ");
                                                    if(bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.webview))){
                                                        String url=value_parts[1];
                                                        bannerModel.setWeb_url(url);
                                                        bannerModel.setBanner_id(url);
                                                    }else if(bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.external_webview))){
                                                        String url=value_parts[1];
                                                        bannerModel.setWeb_url(url);
                                                        bannerModel.setBanner_id(url);
                                                    }
                                                    else if(bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.browser))){
                                                        String url=value_parts[1];
                                                        bannerModel.setWeb_url(url);
                                                        bannerModel.setBanner_id(url);
                                                    }else if(bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.product))){
                                                        String url=value_parts[1];
                                                        bannerModel.setBanner_id(url);
                                                    }else if(bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.category))){
                                                        String url=value_parts[1];
                                                        CategoryModel category = new CategoryModel();
                                                        category.setCategory_id(url);
                                                        category.setCategory_name("");
                                                        category.setIsAvailable(true);
                                                        bannerModel.setBanner_id(url);
                                                        bannerModel.setCategoryModel(category);
                                                    }
                                                    configModel.object4 = bannerModel;
                                                }catch (Exception e){
                                                }
                                            }
                                            break;
                                        case "ratio":
                                            // scaleByRatio turns the ratio string into a pixel
                                            // height, and only the height is changed.
                                            int height = CommonFunctions.getInstance(context).scaleByRatio(value);
                                            imageView.getLayoutParams().height = height;
                                            break;
                                        case "image-url":
                                            isImageBindProcessProcessFailed=true;
                                            imageView.setVisibility(View.VISIBLE);
                                            // The requested size is the side of a square whose
                                            // area equals the screen width times the pdp image
                                            // height: for 1080 and 600 px that is
                                            // ceil(sqrt(648000)) = 805. ImageResizeTransform then
                                            // receives the real width and height.
                                            int width = context.getResources().getDisplayMetrics().widthPixels;
                                            int heightre = (int) context.getResources().getDimension(R.dimen.pdp_img_height);
                                            int size=(int) Math.ceil(Math.sqrt(width *heightre));
                                            ImageLoaderProvider.getInstance(context)
                                                    .load(value)
                                                    .resize(size,size)
                                                    .transform(new ImageResizeTransform(context, width,heightre))
                                                    .centerInside()
                                                    .into(imageView, new com.squareup.picasso.Callback() {
                                                        @Override
                                                        public void onSuccess() {

                                                        }

                                                        @Override
                                                        public void onError() {

                                                        }
                                                    });
                                            break;
                                    }

                                }
                            }
                        }

                    }
                }
            }catch (Exception e){

            }
            // The flag records that an image-url key was found. Without one the banner is hidden,
            // even if a link or ratio was applied.
            if(!isImageBindProcessProcessFailed){
                try{
                    imageView.setVisibility(View.GONE);
                }catch (Exception exo){

                }
            }
        }catch (Exception e){

        }

    }

    /**
     * Opens a banner's target by type. webview opens a web view feature in MainActivityContainer
     * with app_details, external webview goes to openChromeUrl, product opens details with a
     * product built from the banner, category opens ProductActivity with the banner's
     * CategoryModel, and browser goes to BrowserHelper. Web URLs that are empty or the text 'null'
     * are skipped. Analytics are sent unless action is 'no_event', and every exception, including
     * one from a null banner type, is swallowed.
     */
    public void handleBannerClick(Context context,String action,BannerModel bannerModel,int position){
        try{
            if(bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.webview))){
                if(!TextUtils.isEmpty(bannerModel.getWeb_url()) && !bannerModel.getWeb_url().equalsIgnoreCase("null")){

                    JSONObject currentFeature = new JSONObject();
                    if(!TextUtils.isEmpty(bannerModel.getBanner_name())){
                        // An empty banner name becomes a single space as feature_name.
                        currentFeature.put("feature_name", bannerModel.getBanner_name());
                    }else {
                        currentFeature.put("feature_name", " ");
                    }
                    currentFeature.put("container_id", "4");
                    currentFeature.put("app_details", buildAppInfo(context));

                    JSONObject extraDetails = new JSONObject();
                    extraDetails.put("webview_url", bannerModel.getWeb_url());
                    currentFeature.put("elements_json", extraDetails);
                    Intent intent=new Intent(context,MainActivityContainer.class);
                    intent.putExtra("feature_details",currentFeature.toString());
                    context.startActivity(intent);
                }
            }else if (bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.external_webview))) {
                if(!TextUtils.isEmpty(bannerModel.getWeb_url()) && !bannerModel.getWeb_url().equalsIgnoreCase("null")){
                    openChromeUrl(bannerModel.getWeb_url(),context);
                }
            }
            else if(bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.product))){
                Intent intent=new Intent(context,ProductDetailsActivity.class);
                ProductModel product = ShopHelper.getInstance().bannerToProduct(bannerModel);
                intent.putExtra("TAG", (Parcelable) product);
                intent.putExtra("ID", 0);
                context.startActivity(intent);
            }else if(bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.category))){
                Intent intent=new Intent(context,ProductActivity.class);
                intent.putExtra("ID", bannerModel.getBanner_id());
                intent.putExtra(context.getString(R.string.title), bannerModel.getBanner_name());
                intent.putExtra(context.getString(R.string.categorymodel), (Parcelable) bannerModel.getCategoryModel());
                context.startActivity(intent);
            }else if(bannerModel.getType_of_banner().equalsIgnoreCase(context.getString(R.string.browser))){
                BrowserHelper.INSTANCE.openUrl(context,bannerModel.getWeb_url());
            }
            if(!action.equals("no_event")) {
                PAEventLogger eventLogger = PAEventLogger.getInstance(context);
                eventLogger.sendBannerPromoAnalytics(context, action, bannerModel, position);
            }
        }catch (Exception e){

        }
    }

    /**
     * Builds a standalone banner view for a metafield-driven image block. The image starts hidden,
     * bindBannerImage decides its visibility, size and link, and a click follows the BannerModel
     * that binding put in object4. The click reads object4 at click time, so a banner without a
     * link-type value ignores clicks.
     */
    public View createBannerView(Context context, JSONObject thumb, ArrayList<MetaFieldModel> metaFieldModelArrayList){
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View mMasterView = inflater.inflate(
                R.layout.shelf_image_layout,
                null);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        param.weight = 0;
        mMasterView.setLayoutParams(param);
        ConfigModel config=new ConfigModel();
        ImageView imageBlock = (ImageView) mMasterView.findViewById(R.id.popular_offer_1);
        config.object2 = metaFieldModelArrayList;
        config.object3 = imageBlock;
        imageBlock.setVisibility(View.GONE);
        instance.bindBannerImage(context,thumb,config);
        mMasterView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (config.object4 != null) {
                    BannerModel bannerModel = (BannerModel) config.object4;
                    // An empty action string is not 'no_event', so banner analytics are sent for
                    // these clicks.
                    instance.handleBannerClick(context, "", bannerModel,0);
                }
            }
        });
        return mMasterView;

    }
    /**
     * Opens linkValue with the browser package pinned by setPackage. NEW_TASK lets this work from
     * a non-Activity context. If that package is missing, the restriction is removed so any app
     * that handles the URL can open it; if no such app exists, the error is only printed.
     */
    public void openChromeUrl(String linkValue,Context context){

        Uri uri = Uri.parse(linkValue);

        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setPackage("com.android.chrome");
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // Chrome browser presumably not installed so allow user to choose instead
            intent.setPackage(null);
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }

    }
    /**
     * Resolves a deep link through a remote endpoint for the current store. The request body holds
     * the path, the query JSON and, for a logged-in customer, the buildCustomerJson payload under
     * data. The response's link_type and id are passed to routeDeepLink. A data array in the
     * response is stored as referral_data, with referral_time in seconds. Request errors are
     * ignored.
     */
    public void handleDeepLink(final Context context, String uri, JSONObject jsonQuery, String titleName, TaskListener taskListener){
        try {
            JSONObject jsonObject = new JSONObject();
            Utility utility = Utility.getInstance(context);
            if (utility.IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                // No address is passed, so this payload carries no shipping_address.
                JSONObject customerObject = getInstance().buildCustomerJson(context.getApplicationContext(), (AddressModel) null);
                jsonObject.put("data", customerObject);
            }
            jsonObject.put("path", uri);
            jsonObject.put("query", jsonQuery);
            final String url = "https://links.example/deeplink?store=" + AppConfig.storeDetails.getMyshopify_domain();

            JsonObjectPostCharset json_request = new JsonObjectPostCharset(context.getApplicationContext(),jsonObject,url);
            // postJson runs on a new thread, and the observer runs on the main thread, where
            // routeDeepLink starts activities and sets transitions.
            json_request.postJson()
                    .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                    .subscribeOn(io.reactivex.schedulers.Schedulers.newThread())
                    .subscribe(new io.reactivex.Observer<JSONObject>() {
                        @Override
                        public void onSubscribe(io.reactivex.disposables.Disposable d) {

                        }

                        @Override
                        public void onNext(JSONObject response) {
                            handleResponse(response);
                        }

                        public void handleResponse(JSONObject response){
                            if(response!=null){
                                try {
                                    String linkType="";
                                    String linkValue="";
                                    if(response.has("link_type")){
                                        linkType=response.getString("link_type");
                                    }
                                    if(response.has("id")){
                                        linkValue=response.getString("id");
                                    }
                                    if(response.has("data")){
                                        EncryptedPrefs sharedPreferences=new EncryptedPrefs(context,context.getPackageName());
                                        sharedPreferences.putString("referral_data",
                                                response.getJSONArray("data").toString());
                                        // Calendar's millisecond value counts from the epoch
                                        // whatever the time zone, so GMT does not change it.
                                        // Dividing by 1000 stores whole seconds; for example,
                                        // 1234567 ms becomes 1234.
                                        sharedPreferences.putLong("referral_time",
                                                Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis()/1000);
                                    }
                                    if(!TextUtils.isEmpty(linkType)) {
                                        routeDeepLink(context, linkType, linkValue, titleName,taskListener);
                                    }
                                } catch (Exception e) {

                                }
                            }
                        }
                        @Override
                        public void onError(Throwable t) {

                        }

                        @Override
                        public void onComplete() {

                        }
                    });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Routes a resolved deep link. Both link type and value must be non-empty, and context must be
     * an Activity because it is cast before any branch. A webview link whose host equals the store
     * domain returns the home feature id through taskListener instead of opening a web view. Other
     * webview links open a web view container, and external webview opens the browser.
     * feature_link hands the value to taskListener, login and register start their activities for
     * a result, and products and collections open their screens by id.
     */
    private void routeDeepLink(Context context,String linkType,String linkValue,String titleName,TaskListener taskListener){
        if(!TextUtils.isEmpty(linkType) && !TextUtils.isEmpty(linkValue)){
            Activity activity=(Activity)context;
            Uri uri=Uri.parse(linkValue);
            // Uri.getHost takes only the host of linkValue, which is compared with the store
            // domain ignoring case.
            if(linkType.equalsIgnoreCase(context.getString(R.string.webview)) && !TextUtils.isEmpty(AppConfig.storeDetails.getMyshopify_domain())
                    && AppConfig.storeDetails.getMyshopify_domain().equalsIgnoreCase(uri.getHost())){
                try {
                    CommonFunctions functionsObj = CommonFunctions.getInstance(context.getApplicationContext());
                    JSONObject currentFeature = functionsObj.findFeatureById(context.getString(R.string.config_shop_home));
                    String home_feature_id=currentFeature.getString("app_feature_id");
                    if(taskListener!=null)
                        taskListener.onTaskCompleted(home_feature_id);
                }catch (Exception e){

                }
            }else if(linkType.equalsIgnoreCase(context.getString(R.string.webview))){
                try{
                    JSONObject currentFeature = new JSONObject();
                    currentFeature.put("feature_name", "");
                    currentFeature.put("container_id", "4");
                    currentFeature.put("app_details", buildAppInfo(context));
                    JSONObject extraDetails = new JSONObject();
                    extraDetails.put("webview_url", linkValue);
                    currentFeature.put("elements_json", extraDetails);
                    Intent intent=new Intent(context,MainActivityContainer.class);
                    intent.putExtra("feature_details",currentFeature.toString());
                    context.startActivity(intent);
                }catch (JSONException e){
                    e.printStackTrace();
                }catch (Exception e){

                }

            }if(linkType.equalsIgnoreCase(context.getString(R.string.external_webview))){
                try{
                    if (!TextUtils.isEmpty(linkValue)) {
                        openChromeUrl(linkValue,context);
                    }
                }catch (Exception e){

                }
            }else if(linkType.equalsIgnoreCase("feature_link")){
                if(taskListener!=null)
                    taskListener.onTaskCompleted(linkValue);
            }else if(linkType.equalsIgnoreCase("login")){
                // The login screen is started only when checkOtpLogin returns false.
                if (!MyApplication.getInstance().checkOtpLogin(activity)) {
                    Intent intent = new Intent(context, LoginActivity.class);
                    intent.putExtra("isFromPlaceOrder", true);
                    intent.putExtra(context.getString(R.string.tag_analytics_macro_source_screen), context.getString(R.string.tag_analytics_value_side_panel));
                    intent.putExtra("is_guest_login", false);
                    activity.startActivityForResult(intent, 201);
                }
            }
            else if(linkType.equalsIgnoreCase("register")) {
                Intent intent = new Intent(context.getApplicationContext(), LoginRegisterActivity.class);
                activity.startActivityForResult(intent, 202);
            }else if(linkType.equalsIgnoreCase("products")){
                Intent intent=new Intent(context,ProductDetailsActivity.class);
                ProductModel product=new ProductModel();
                product.setProduct_id(linkValue);
                intent.putExtra("TAG", (Parcelable) product);
                intent.putExtra("ID", 0);
                context.startActivity(intent);
            }else if(linkType.equalsIgnoreCase("collections")){
                Intent intent=new Intent(context,ProductActivity.class);
                CategoryModel category=new CategoryModel();
                category.setCategory_id(linkValue);
                intent.putExtra(context.getString(R.string.categorymodel), (Parcelable) category);
                if(!TextUtils.isEmpty(titleName))
                    intent.putExtra(context.getString(R.string.title),titleName);
                intent.putExtra("ID", linkValue);
                context.startActivity(intent);
            }
            // The slide transition is applied for every non-empty link, including types that
            // matched no branch.
            activity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
        }
    }


    /**
     * Styles a product option button from a style JSON. Colors are hex strings without '#', so
     * 'FF0000' becomes '#FF0000'. Action 'select' uses the _selected colors; any other action uses
     * the _unselected ones. A radius of 'rounded' uses the top_margin_2 dimension as corner
     * radius, border single, double or none decides which drawables get the colors, text applies a
     * case rule, and size maps xs to lg onto dimensions. A missing required key throws and leaves
     * the rest unstyled.
     */
    public void styleOptionButton(JSONObject style, String action, View view, String title, Context context, CommonFunctions functionsObj){

        int radiusXS=context.getResources().getDimensionPixelSize(R.dimen.top_margin_2);
        int strokeWidth=context.getResources().getDimensionPixelSize(R.dimen.top_margin_1);
        TextView textView=(TextView)view.findViewById(R.id.product_options_textView);
        RelativeLayout borderLayout = (RelativeLayout) view.findViewById(R.id.layout_border);
        GradientDrawable shape = new GradientDrawable();
        GradientDrawable doubleBorder = new GradientDrawable();
        GradientDrawable doubleFillColor = new GradientDrawable();
        try {
            String fontColor,backgroundColor,borderColor,fontSize;
            if(action.equals("select")){
                fontColor=style.getString("font_color_selected");
                backgroundColor=style.getString("background_color_selected");
                borderColor=style.getString("border_color_selected");
                fontSize=style.getString("size");
                // The text view first gets a plain background color; in double and none border
                // modes a drawable replaces it below.
                textView.setBackgroundColor(Color.parseColor("#"+backgroundColor));
            }else{
                fontColor=style.getString("font_color_unselected");
                backgroundColor=style.getString("background_color_unselected");
                borderColor=style.getString("border_color_unselected");
                fontSize=style.getString("size");
                textView.setBackgroundColor(Color.parseColor("#"+backgroundColor));
            }
            textView.setTextColor(Color.parseColor("#"+fontColor));
            String radius=style.getString("radius");

            if(radius.equalsIgnoreCase("rounded")){
                shape.setCornerRadius(radiusXS);
            }
            shape.setShape(GradientDrawable.RECTANGLE);
            if(style.has("border")) {
                String border = style.getString("border");
                // single draws the stroke and fill on the shape that becomes the view's own
                // background at the end.
                if (border.equals("single")) {
                    shape.setStroke(strokeWidth, Color.parseColor("#" + borderColor));
                    shape.setColor(Color.parseColor("#" + backgroundColor));
                } else if (border.equals("double")) {
                    // double paints the outer layout in the border color and pads it by one stroke
                    // on the left and top and two on the right and bottom, so the border looks
                    // thicker on those sides. The text gets its own filled background.
                    borderLayout.setBackgroundColor(Color.parseColor("#" + borderColor));
                    borderLayout.setPadding(strokeWidth, strokeWidth, strokeWidth * 2, strokeWidth * 2);
                    doubleBorder.setColor(Color.parseColor("#" + borderColor));

                    if(radius.equalsIgnoreCase("rounded")){
                        doubleBorder.setCornerRadius(radiusXS);
                        doubleFillColor.setCornerRadius(radiusXS);
                    }
                    doubleFillColor.setColor(Color.parseColor("#" + backgroundColor));
                    textView.setBackground(doubleFillColor);
                    borderLayout.setBackground(doubleBorder);
                } else if (border.equals("none")) {

                    // none gives both layers the background color, so no border is visible.
                    if(radius.equalsIgnoreCase("rounded")){
                        doubleBorder.setCornerRadius(radiusXS);
                        doubleFillColor.setCornerRadius(radiusXS);
                    }
                    doubleBorder.setColor(Color.parseColor("#" + backgroundColor));
                    doubleFillColor.setColor(Color.parseColor("#" + backgroundColor));
                    textView.setBackground(doubleFillColor);
                    borderLayout.setBackground(doubleBorder);
                }

            }
            if(!TextUtils.isEmpty(title)) {
                textView.setText(Html.fromHtml(title));
            }else{
                textView.setText(" ");
            }
            if(style.has("text")){
                String text=style.getString("text");
                switch (text){
                    case "lowercase":
                        textView.setAllCaps(false);
                        break;
                    case "uppercase":
                        textView.setAllCaps(true);
                        break;
                    // capitalize rewrites the text already set from title, so it has to run after
                    // the setText above.
                    case "capitalize":
                        textView.setText(functionsObj.capitalizeWords(textView.getText().toString()));
                        break;
                }
            }
            if(!TextUtils.isEmpty(fontSize)){
                int fontSizeValue=0;
                switch (fontSize){
                    case "xs":
                        fontSizeValue=context.getResources().getDimensionPixelSize(R.dimen.top_margin_5);
                        break;
                    case "sm":
                        fontSizeValue=context.getResources().getDimensionPixelSize(R.dimen.top_margin_6);
                        break;
                    case "md":
                        fontSizeValue=context.getResources().getDimensionPixelSize(R.dimen.top_margin_7);
                        break;
                    case "lg":
                        fontSizeValue=context.getResources().getDimensionPixelSize(R.dimen.top_margin_8);
                        break;
                }
                textView.setTextSize(fontSizeValue);
            }
            // The view background is replaced by shape in every border mode. In double and none
            // modes that shape carries only the corner radius.
            view.setBackground(shape);
        }catch (Exception e){

        }
    }
    /**
     * Crops a bitmap to a circle whose diameter is its shorter side. The output is a transparent
     * square of that size. A filled circle is drawn, then SRC_IN keeps source pixels only inside
     * the circle. The source is drawn unscaled from its top-left corner, so a 300x200 bitmap gives
     * a 200x200 result with radius 100 that shows the left 200 columns.
     */
    public Bitmap toCircleBitmap(Bitmap bitmap) {

        Bitmap output;
        if (bitmap.getWidth() > bitmap.getHeight()) {
            output = Bitmap.createBitmap(bitmap.getHeight(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        }
        else {
            output = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getWidth(), Bitmap.Config.ARGB_8888);
        }
        Canvas canvas = new Canvas(output);
        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect rect = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        float roundPx;
        if (bitmap.getWidth() > bitmap.getHeight()) {
            // Integer division: an odd side such as 201 gives a radius of 100.
            roundPx = bitmap.getHeight()/2;
        }
        else {
            roundPx = bitmap.getWidth()/2;
        }
        paint.setAntiAlias(true);
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawCircle(roundPx,roundPx,roundPx,paint);
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, rect, rect, paint);
        return output;
    }

    /**
     * Finds the image of the variant matching the selected options. The variant list is narrowed
     * option by option, and a step that would leave no variant is skipped, keeping the previous
     * set. The first remaining variant's first image is returned, with originalSrc preferred over
     * src. The result is null when there is no selection, no variant or no image, or on any
     * exception.
     */
    public String getVariantImageUrl(ProductModel productModel, String[] ar_selectedOptions) {
        String url = null;
        try {
            if (ar_selectedOptions != null && ar_selectedOptions.length > 0 && !TextUtils.isEmpty(ar_selectedOptions[0])) {
                if (productModel.getVariantList() != null && productModel.getVariantList().size() > 0) {

                    String temp = ar_selectedOptions[0];
                    ArrayList<Variant> dupList = productModel.getVariantList();
                    ArrayList<Variant> filteredList = new ArrayList<>();
                    for (int i = 0; i < ar_selectedOptions.length; i++) {
                        temp = ar_selectedOptions[i];
                        ArrayList<Variant> filteredVariants = new ArrayList<>();
                        for (int j = 0; j < dupList.size(); j++) {
                            ArrayList<ProductOptions> optionsList = dupList.get(j).getOptionList();
                            if (optionsList.size() > 0) {
                                // optionsList.get(i) needs every variant to have at least as many
                                // options as there are selections. A shorter variant throws, and
                                // the method returns null.
                                String opt_name = optionsList.get(i).getName();
                                if (AppConfig.FeatureFlags.multiLanguageEnabled) {
                                    if (AppConfig.storeDetails.getSelectedLanguage() != null) {
                                        if (!TextUtils.isEmpty(AppConfig.storeDetails.getSelectedLanguage().getLanguage_namespace())) {
                                            if (!TextUtils.isEmpty(optionsList.get(i).getTranslated_name())) {
                                                opt_name = optionsList.get(i).getTranslated_name();
                                            }
                                        }
                                    }
                                }
                                if (temp.equalsIgnoreCase(opt_name)) {
                                    filteredVariants.add(dupList.get(j));
                                }
                            }
                        }
                        // Example: selections [Red, XL] with variants Red/S and Blue/M. Red
                        // narrows the list to Red/S, XL matches nothing and is skipped, so the
                        // image of Red/S is returned.
                        if (filteredVariants.size() > 0) {
                            dupList = filteredVariants;
                        }

                    }
                    if (dupList.size() > 0) {
                        ArrayList<ImageInfo> ImageInfoArrayList = dupList.get(0).getImageInfoArrayList();
                        if (ImageInfoArrayList != null && ImageInfoArrayList.size() > 0) {
                            return ImageInfoArrayList.get(0).getOriginalSrc()!=null?ImageInfoArrayList.get(0).getOriginalSrc():ImageInfoArrayList.get(0).getSrc();
                        }
                    }
                }
            }

        } catch (Exception e) {
        }
        return url;
    }


    /**
     * Shows a single-choice dialog listing the stores by name. Outside the splash flow, the
     * current store is preselected and the dialog can be cancelled; from the splash, nothing is
     * preselected and it cannot be cancelled. Choosing a store rewrites AppConfig2.appId, starts
     * ConfigFetchTask when a registration id is known, and reports the index to
     * storeSelectedListener before the dialog is dismissed.
     */
    public void showStoreChooser(final Context mContext,boolean isFromSplash,ArrayList<StoreModel> storeModelArrayList, ItemClickListener storeSelectedListener) {
        ArrayList<CharSequence> cS = new ArrayList<>();
        int selectedIndex=-1;
        int selectedSelector=-1;
        for (int i = 0; i < storeModelArrayList.size(); i++) {
            // The current store is found by comparing each app id with AppConfig2.appId, and if
            // several stores share it, the last one is preselected.
            if(storeModelArrayList.get(i).getApp_id().equals(AppConfig2.appId)){
                selectedSelector=i;
            }
            cS.add(storeModelArrayList.get(i).getName());
        }
        final CharSequence[] cs = cS.toArray(new CharSequence[cS.size()]);
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(mContext, android.R.style.Theme_Material_Light_Dialog_Alert);
        alertDialog.setTitle(mContext.getString(R.string.change_store));
        if (isFromSplash) {
            alertDialog.setCancelable(false);

        } else {
            selectedIndex = selectedSelector;
        }
        // The index passed to onClick is the list position, which matches storeModelArrayList
        // because the names were added in the same order.
        alertDialog.setSingleChoiceItems(cs, selectedIndex, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int item) {
                CommonFunctions functionsObj = CommonFunctions.getInstance(mContext.getApplicationContext());
                String system_provided_id=functionsObj.getRegistrationId();
                if (item >= 0 && item < storeModelArrayList.size()) {
                    StoreModel store = (StoreModel) storeModelArrayList.get(item);
                    AppConfig2.appId = store.getApp_id();
                }
                // Config is fetched again only when a registration id exists, while the listener
                // is called in either case.
                if(!TextUtils.isEmpty(system_provided_id)){
                    new ConfigFetchTask(mContext,system_provided_id,
                            functionsObj.getMacId()).execute();
                }
                storeSelectedListener.onClicked(null, item);
                dialog.dismiss();
            }
        });

        AlertDialog alert = alertDialog.create();
        alert.show();


    }


    /**
     * Overlays condition-based stickers on a product image. The product_image_sticker preference
     * holds a JSON array. Each entry with show true and a non-empty conditions array is evaluated
     * like the price rules. A passing entry inflates a sticker view, loads its image when type is
     * image, adds it to the corner named by position and sizes it from the product image width.
     * All four corner layouts are cleared first, so repeated calls do not stack stickers.
     */
    public void addProductStickers(Context context, LinearLayout layout_top_right, Variant variant, ProductModel productModel, ImageView imageView,LinearLayout layout_bottom_right,LinearLayout layout_bottom_left,LinearLayout layout_top_left,String imageUrl) {

        try {
            EncryptedPrefs sharedPreferences=new EncryptedPrefs(context,context.getPackageName());
            String product_sticker = sharedPreferences.getString2("product_image_sticker", "");
            if(!TextUtils.isEmpty(product_sticker)) {
                JSONArray jsonArray = new JSONArray(product_sticker);

                try {
                    layout_top_right.removeAllViews();
                    layout_bottom_right.removeAllViews();
                    layout_bottom_left.removeAllViews();
                    layout_top_left.removeAllViews();
                }catch (Exception e){

                }
                for (int n = 0; n < jsonArray.length(); n++) {
                    JSONObject object = jsonArray.getJSONObject(n);
                    if(object.has("show") && object.getBoolean("show")){
                        if(object.isNull("conditions")){
                            continue;
                        }
                        JSONArray conditions_array=object.getJSONArray("conditions");
                        // An empty conditions array shows nothing, so no sticker is ever shown
                        // without a condition.
                        if(conditions_array.length() > 0){

                            if(variant==null){
                                // A null variant is replaced by the first variant, which needs the
                                // product to have at least one. Otherwise the exception ends the
                                // whole loop and is only logged.
                                variant = productModel.getVariantList().get(0);
                            }
                            ConfigModel configModel = new ConfigModel();
                            configModel.object1= variant;
                            configModel.object2 = productModel;
                            boolean isEval = instance.evaluateConditions(conditions_array,configModel);
                            if(isEval) {
                                View mLayout = LayoutInflater.from(context).inflate(R.layout.product_item_sticker, null);
                                LinearLayout layout = mLayout.findViewById(R.id.layout_sticker_image);
                                final ImageView image = mLayout.findViewById(R.id.pdp_image_sticker);
                                final DotProgressBar progressBar = mLayout.findViewById(R.id.progressbar_pdp_image_sticker);
                                // The top-right layout is made visible for every passing sticker,
                                // whatever its position.
                                layout_top_right.setVisibility(View.VISIBLE);
                                if(object.has("type")){
                                    String type = object.getString("type");
                                    if(!TextUtils.isEmpty(type) && type.equalsIgnoreCase("image")){
                                        String value = object.getString("url");
                                        if(!TextUtils.isEmpty(value)){
                                            // The progress bar shows while the sticker image loads
                                            // and is hidden on both success and error. The image
                                            // is made visible only on success.
                                            progressBar.setVisibility(View.VISIBLE);
                                            ImageLoaderProvider.getInstance(context)
                                                    .load(value)
                                                    .into(image, new com.squareup.picasso.Callback() {
                                                        @Override
                                                        public void onSuccess() {
                                                            image.setVisibility(View.VISIBLE);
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


                                if(object.has("position")){
                                    String position=object.getString("position");
                                    switch (position){
                                        case  "top-right":
                                            if(layout_top_right!=null) {
                                                layout_top_right.addView(mLayout);
                                                layout_top_right.bringToFront();
                                                // Only top-right stickers are brought to the front
                                                // and repositioned through ProductUtils.
                                                ProductUtils.INSTANCE.positionSticker(layout,position,imageView,imageUrl);
                                            }
                                            break;
                                        case "bottom-left":
                                            if(layout_bottom_left!=null){
                                                layout_bottom_left.addView(mLayout);
                                            }
                                            break;
                                        case "top-left":
                                            if(layout_top_left!=null){
                                                layout_top_left.addView(mLayout);
                                            }
                                            break;
                                        case "bottom-right":
                                            if(layout_bottom_right!=null){
                                                layout_bottom_right.addView(mLayout);
                                            }
                                            break;
                                    }

                                }
                                try {

                                    if(object.has("image_layout")){
                                        JSONObject image_layout=object.getJSONObject("image_layout");
                                        // Both multipliers scale the product image's layout width.
                                        // With a width of 300 px, a width_multiplier of 0.25 gives
                                        // 75 px wide and a height_multiplier of 0.2 gives 60 px
                                        // high. Errors here are ignored, and the sticker keeps its
                                        // inflated size.
                                        double productImageWidth = imageView.getLayoutParams().width;
                                        if(image_layout.has("width_multiplier")){
                                            int widthValue=(int)(productImageWidth*image_layout.getDouble("width_multiplier"));
                                            image.getLayoutParams().width=widthValue;
                                        }
                                        if(image_layout.has("height_multiplier")){
                                            int widthValue=(int)(productImageWidth*image_layout.getDouble("height_multiplier"));
                                            image.getLayoutParams().height=widthValue;
                                        }
                                    }
                                }catch (Exception e){

                                }

                            }
                        }
                    }

                }
            }
        }catch (Exception e){
            // Errors such as an invalid sticker JSON are logged, and any stickers added before the
            // error stay in place.
            Log.e("error",e.toString());
        }

    }




}
