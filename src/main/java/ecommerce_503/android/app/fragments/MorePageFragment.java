/*
 * Drives the app's "more" screen: info and policy page lists, rows built from a fetched layout
 * config, currency, language and store pickers, login or logout, rate and share. sendRequest hands
 * an action code and a Bundle to the hosting BaseActivity with mReceiver as the reply target, and
 * ResponseHandler routes replies by code to the _handle methods. Page lists are cached as JSON
 * strings. When a fresh list differs from the cache, the older copy is parked in AppDataHandler's
 * static pending fields and the "new updates" label waits for a tap. Language and store changes
 * wipe cached data and relaunch the app.
 */
package ecommerce_503.android.app.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.text.Html;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IntRange;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.browser.customtabs.CustomTabsIntent;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.facebook.FacebookSdk;

import ecommerce.privaza.shopify.common.GetConfigHandler;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.common.Utility;
import ecommerce.privaza.shopify.network.request.PoliciesRequest;

import ecommerce_503.android.app.MainMenuTypeThree;
import ecommerce_503.android.app.MyApplication;
import ecommerce_503.android.app.R;
import ecommerce_503.android.app.activities.BaseActivity;
import ecommerce_503.android.app.activities.ContactUsActivity;
import ecommerce_503.android.app.activities.LoginActivity;
import ecommerce_503.android.app.activities.MainActivityContainer;
import ecommerce_503.android.app.activities.PreviewMainActivity;
import ecommerce_503.android.app.activities.SplashActivity;
import ecommerce_503.android.app.checkout.CrashReporter;
import ecommerce_503.android.app.checkout.DataCallback;
import ecommerce_503.android.app.checkout.ProductUtils;
import ecommerce_503.android.app.checkout.ShopHelper;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Currency;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.callback.ItemClickListener;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.CurrencyModel;
import privaza.android.baselib.model.LanguageModel;
import privaza.android.baselib.model.StoreModel;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppConfig2;
import privaza.android.baselib.prefs.AppDataHandler;
import privaza.android.baselib.prefs.EncryptedPrefs;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.PreferenceStore;

/**
 * Uses fragmentActivity, persistentStorage, plobalFunctions, checkNetworkStatus, paEventLogger,
 * the pref helpers getStringFromPref, storeSharedPreferenceString and getBooleanFromPref, myToast
 * and openExternalBrowser. None of these is declared in this class, so they come from
 * PlobalBaseFragment. Most handlers here catch every exception and either report it through
 * ErrorReportTask or drop it. A failure partway through a method therefore leaves the views in
 * whatever state the earlier steps set.
 */
public class MorePageFragment extends PlobalBaseFragment {
    private static final String TAG = "MorPg-";
    /**
     * Set to true in onCreateView when the app's launcher activity is PreviewMainActivity. It
     * sends the login row to previewLogout and keeps _handleLoginOperation from relabelling or
     * hiding that row. It also makes logout and setLocale relaunch PreviewMainActivity instead of
     * SplashActivity.
     */
    private boolean isPreviewActivity = false;
    /**
     * Kept from onCreateView because rows are inflated later, when async replies reach
     * initInfoPages and top_integrations. Both inflate with a null parent and attach each row
     * themselves.
     */
    private LayoutInflater inflater;
    /**
     * The host activity cast to DataCallback. If the host does not implement it, the cast throws
     * inside onCreateView's try, and everything after that line in the try is skipped and
     * reported. It is used for notifyDataChanged after a logout reply and for
     * sendDataByApp_feature_id in redirectFeature.
     */
    private DataCallback fragmentCommunication;
    /**
     * Progress bars for the info and more sections. Every path that finishes drawing a section, or
     * fails to load it, hides its bar, and the code here only ever hides them.
     */
    private DotProgressBar infoProgressBar;
    private DotProgressBar moreProgressBar;
    private TextView infoTextView, moreTextView;
    private LinearLayout infoLinearLayout;
    /**
     * Containers for the config-driven rows built by top_integrations. Entries whose "position" is
     * "above_login" go to above_login_integrations and all others go to layout_top_integrations.
     * mPullNotificationsUpdate scans only the latter.
     */
    private LinearLayout layoutShowYorLove, layout_top_integrations, above_login_integrations;
    private ImageView imageView_loginarrow;

    private RelativeLayout layout_contact_us;
    private RelativeLayout multiStoreRelativeLayout;
    private TextView multiStoreTextView, multiStoreNameTextView;
    private RelativeLayout currencyLinearLayout;
    private TextView currencyTextView, currencyNameTextView;
    private RelativeLayout multiLangRelativeLayout;
    private TextView multiLangTextView, multiLangNameTextView;

    private LinearLayout moreLinearLayout;
    private TextView txtShowLove, loginTextView;
    /**
     * Read from the "page_position" argument; it stays -1 until onCreateView runs.
     */
    int mPosition = -1;
    private View baseView;
    private boolean is_MainActivityContainer;
    private PreferenceStore sharedPreferenceUtility;
    private ShopHelper utility;
    /**
     * Login state shown by the login row. It starts false and is changed only by replies 8 and 23
     * and by LogoutBroadcastReceiver. The row's click handler reads it to choose between the
     * logout dialog and the login screen.
     */
    private boolean is_user_loged_in = false;
    private String title = "";
    private boolean isGuestLoginReq = true;
    /**
     * Rebuilt from each config reply (action 34). While it is null or empty, a tap on the currency
     * row does nothing.
     */
    private ArrayList<CurrencyModel> mCurrencyModels;
    /**
     * Rebuilt from each config reply that has multi-language on. While it is null or empty, a tap
     * on the language row does nothing.
     */
    private ArrayList<LanguageModel> mMultiLangModels;
    /**
     * Indexes into mCurrencyModels and mMultiLangModels, used as the pre-checked item of the
     * picker dialogs. Each is 0 until an entry matches the current selection, and it keeps its
     * last value when a rebuilt list has no match.
     */
    private int selectedCurrency = 0;
    private int selectedLanguage = 0;
    /**
     * Reply target passed with every sendRequest. It wraps the ResponseHandler created in
     * onCreateView, so replies are handled on the thread that created that handler.
     */
    private Messenger mReceiver;
    private LogoutBroadcastReceiver mBroadcastReceiver;
    /**
     * Share text set from the config reply handled in _handleLoginOperation, the one whose TAG is
     * the config string. The share row reads it.
     */
    private String share_app_msg;
    private StoreModel storeModel;
    /**
     * Stores the user can switch to, taken from the config reply. A tap on the store row does
     * nothing while this is null or empty.
     */
    private ArrayList<StoreModel> storeModelArrayList;
    private TextView txtview_profile;
    /**
     * Defaults to "external", and a config reply may replace it. initInfoPages reads it while
     * building rows, so rows drawn before a change keep the old click path until they are redrawn.
     */
    private String webview_type = "external";
    /**
     * Label shown while a parked page list exists in AppDataHandler.pendingInfoPages or
     * pendingPolicyPages. Tapping it runs new_updates_available_click.
     */
    private TextView tv_new_updates_available;

    /**
     * Inflates more_page, binds views and click handlers, then starts three loads: info pages
     * (action 11), policy pages through fetch_more_policies_pages, and the page config (action
     * 34). Receiver registration and argument reading sit after the try. They therefore run even
     * when setup throws and is reported.
     */
    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        try {
            CrashReporter.logMessage("MorPg-onCreateView");
            // Requires arguments. With a null Bundle this line throws, the catch reports it, and
            // all view binding and click setup below is skipped, while the code after the try
            // still runs.
            mPosition = getArguments().getInt("page_position");
            this.inflater = inflater;
            baseView = inflater.inflate(R.layout.more_page, container, false);

            sharedPreferenceUtility = PreferenceStore.getInstance();

            // Bound early because fetch_more_policies_pages and the reply handlers may change this
            // label's visibility as soon as cached data is drawn.
            tv_new_updates_available = baseView.findViewById(R.id.home_new_updates_available);
            tv_new_updates_available.setOnClickListener(new_updates_available_click);

            utility = ShopHelper.getInstance();

            fragmentCommunication = (DataCallback) fragmentActivity;
            // Create the Handler object (on the main thread by default)
            ResponseHandler mHandler = new ResponseHandler();
            // Create a Messenger based on the handler
            mReceiver = new Messenger(mHandler);

            // get the layout references
            infoProgressBar = (DotProgressBar) baseView.findViewById(R.id.more_info_progressBar);

            infoTextView = (TextView) baseView.findViewById(R.id.txtview_info);

            moreLinearLayout = (LinearLayout) baseView.findViewById(R.id.more_LinearLayout);
            moreProgressBar = (DotProgressBar) baseView.findViewById(R.id.more_progressBar);
            moreTextView = (TextView) baseView.findViewById(R.id.txtview_more);
            layoutShowYorLove = (LinearLayout) baseView.findViewById(R.id.layout_show_yor_love);
            multiStoreRelativeLayout = (RelativeLayout) baseView.findViewById(R.id.layout_store);
            multiStoreTextView = (TextView) baseView.findViewById(R.id.txtview_store_selected_name);
            multiStoreNameTextView = (TextView) baseView.findViewById(R.id.txtview_store_label);
            currencyLinearLayout = (RelativeLayout) baseView.findViewById(R.id.layout_currency);
            currencyTextView = (TextView) baseView.findViewById(R.id.txtview_currency);
            currencyNameTextView = (TextView) baseView.findViewById(R.id.txtview_currency_name);
            multiLangRelativeLayout = (RelativeLayout) baseView.findViewById(R.id.layout_multi_lang);
            multiLangTextView = (TextView) baseView.findViewById(R.id.txtview_multi_lang);
            multiLangNameTextView = (TextView) baseView.findViewById(R.id.txtview_multi_lang_name);
            txtShowLove = (TextView) baseView.findViewById(R.id.txtview_show_love);
            loginTextView = (TextView) baseView.findViewById(R.id.txtview_logout);
            // Assigns the base class's persistentStorage. fetch_more_policies_pages and the
            // currency, store and language handlers read or write through it, so it must be set
            // before any of them run.
            persistentStorage = new EncryptedPrefs(fragmentActivity, fragmentActivity.getPackageName());
            infoLinearLayout = (LinearLayout) baseView.findViewById(R.id.more_info_LinearLayout);
            imageView_loginarrow = baseView.findViewById(R.id.imageView_loginarrow);
            // On a fresh fragment is_user_loged_in is still false here, so the arrow shows. It is
            // true only when the view is rebuilt after a reply has already marked the user as
            // logged in.
            if (is_user_loged_in) {
                imageView_loginarrow.setVisibility(View.GONE);
            } else {
                imageView_loginarrow.setVisibility(View.VISIBLE);
            }
            layout_top_integrations = (LinearLayout) baseView.findViewById(R.id.layout_top_integrations);
            above_login_integrations = (LinearLayout) baseView.findViewById(R.id.above_login_integrations);
            layout_contact_us = (RelativeLayout) baseView.findViewById(R.id.layout_contact_us);
            txtview_profile = baseView.findViewById(R.id.txtview_profile);
            // Logs the tap under the contact-us title, then opens ContactUsActivity with the slide
            // animation pair used across this screen.
            layout_contact_us.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    sendCleverTapMorePageClickAnalytics(getString(R.string.contact_us));
                    Intent intent;
                    intent = new Intent(view.getContext().getApplicationContext(), ContactUsActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                }
            });
            RelativeLayout manage_orders = baseView.findViewById(R.id.layout_manage_orders);
            manage_orders.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                }
            });

            RelativeLayout logoutLayout = baseView.findViewById(R.id.layout_logout);

            // Looks up the app's launcher activity through the package manager. If its class name
            // contains "PreviewMainActivity", the screen is in preview mode and the login row is
            // relabelled as a preview logout.
            Activity activity = getActivity();
            Intent activityIntent = activity.getPackageManager().getLaunchIntentForPackage(activity.getPackageName());
            String activityName = activityIntent.getComponent().getClassName();
            if (activityName.contains("PreviewMainActivity")) {

                isPreviewActivity = true;
                loginTextView.setText(getString(R.string.preview_logout));
            }
            // Three-way choice, checked in order: preview mode runs previewLogout, a logged-in
            // user gets the logout confirmation, and anyone else is sent to login.
            logoutLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CrashReporter.logMessage("MorPg-layout_logout-setOnClickListener");
                    if (isPreviewActivity) {
                        previewLogout();
                    } else if (is_user_loged_in) {
                        logout();
                    } else {
                        // The login screen starts only when checkOtpLogin returns false. It gets
                        // is_guest_login set to false and the more page as its analytics source
                        // screen.
                        if (!MyApplication.getInstance().checkOtpLogin(requireActivity())) {
                            Intent intent = new Intent(fragmentActivity, LoginActivity.class);
                            intent.putExtra("is_guest_login", false);
                            intent.putExtra(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_more));
                            fragmentActivity.startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                        }
                    }
                }
            });

            RelativeLayout rate_us = baseView.findViewById(R.id.layout_rate_us);
            rate_us.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CrashReporter.logMessage("MorPg-layout_rate_us-setOnClickListener");
                    // The URL is the store base URL string resource followed by this app's package
                    // name. The rate event is logged after the view intent has been started.
                    final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(getString(R.string.play_store_base_url) + getActivity().getPackageName()));
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    sendCleverTapAppRateAnalytics();
                }
            });

            RelativeLayout share_app = baseView.findViewById(R.id.layout_share_app);
            share_app.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    CrashReporter.logMessage("MorPg-layout_share_app-setOnClickListener");
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    // With deep linking enabled in app settings, the share text is the config
                    // message, a blank line and the deep-link host. Otherwise, including when
                    // appSettings is null, it ends with the store URL built as in the rate row.
                    if (AppConfig.appSettings != null && AppConfig.appSettings.is_deep_linking_enable()) {
                        sendIntent.putExtra(Intent.EXTRA_TEXT, share_app_msg + "\n\n" + getString(R.string.deep_link_host));
                    } else {
                        sendIntent.putExtra(Intent.EXTRA_TEXT, share_app_msg + "\n\n" + getString(R.string.play_store_base_url) + getActivity().getPackageName());
                    }
                    startActivity(Intent.createChooser(sendIntent, "Share with"));
                    sendCleverTapShareAnalytics();
                }
            });

            currencyLinearLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // Opens the picker with the last matched index pre-checked. Nothing happens
                    // until a config reply has filled the list.
                    if (mCurrencyModels != null && mCurrencyModels.size() > 0)
                        createCurrencyOptionDialog(selectedCurrency);

                }
            });
            multiLangRelativeLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (mMultiLangModels != null && mMultiLangModels.size() > 0)
                        createLanguageOptionDialog(selectedLanguage);
                }
            });
            multiStoreRelativeLayout.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (storeModelArrayList != null && storeModelArrayList.size() > 0) {
                        // Shows the store chooser. Its callback switches the whole app to the
                        // chosen store and relaunches from SplashActivity.
                        ShopHelper.getInstance().showStoreChooser(fragmentActivity, false, storeModelArrayList, new ItemClickListener() {
                            @Override
                            public void onClicked(View view, int position) {

                                // The choice is saved as the model's string form under
                                // "MULTI_STORE_DB"/"MULTI_STORE_LIST_SELECTED", and
                                // AppConfig2.appId is switched at once to the chosen store's app
                                // id.
                                StoreModel modelSelected = storeModelArrayList.get(position);
                                sharedPreferenceUtility.putString(fragmentActivity, "MULTI_STORE_DB", "MULTI_STORE_LIST_SELECTED", modelSelected.toString());
                                LinkedHashMap<String, Object> properties = new LinkedHashMap<>();
                                properties.put("App Id", modelSelected.getApp_id());
                                properties.put("App Name", modelSelected.getName());
                                AppConfig2.appId = modelSelected.getApp_id();
                                // A logged-in user is logged out first with action 23, the same
                                // request logout() sends, tagged with the more page as source
                                // screen.
                                if (is_user_loged_in) {
                                    Bundle bundle = new Bundle();
                                    bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_value_more_pages));
                                    sendRequest(23, bundle);
                                }
                                // Teardown runs in this order: cached data, launch screens, the
                                // encrypted prefs store, checkout, then the config refresh flag
                                // and the two checkout keys.
                                plobalFunctions.clearCachedData();
                                if (AppConfig.launchScreens.size() > 0)
                                    AppConfig.launchScreens.clear();

                                // clear2 runs on a store built with the same context and package
                                // name as persistentStorage. It comes before the config refresh
                                // flag is set and before the checkout keys are removed below.
                                EncryptedPrefs sp = new EncryptedPrefs(fragmentActivity, fragmentActivity.getPackageName());
                                sp.clear2();

                                SDKUtility.getInstance(fragmentActivity).clearCheckOut();
                                persistentStorage.putBoolean(AppConfig.FeatureFlags.configRefreshKey, true);

                                persistentStorage.remove2("checkout_id");
                                persistentStorage.remove2("checkout_type");
                                // Action 24 is answered by _handlePreviewLogoutOperation, which
                                // empties the home screen's static product and banner lists.
                                sendRequest(24, null);

                                Intent intent;
                                intent = new Intent(fragmentActivity, SplashActivity.class);

                                // finishAffinity closes this task's activities first.
                                // SplashActivity is then started from the finishing activity with
                                // the slide animation, so the app comes back up on the new store.
                                fragmentActivity.finishAffinity();
                                try {
                                    // A failure while clearing the feature cache is only printed,
                                    // so the relaunch below still happens.
                                    AppConfig.featureCache.clear();
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                fragmentActivity.startActivity(intent);
                                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        });
                    }
                }
            });
            // Pending lists live in static AppDataHandler fields and outlive this fragment. When
            // one is parked, the label is shown and that parked list is drawn right away, before
            // any request answers.
            if(AppDataHandler.pendingInfoPages != null){
                tv_new_updates_available.setVisibility(View.VISIBLE);
                initInfoPages(AppDataHandler.pendingInfoPages, getResources().getString(R.string.caller_info));
            }
            // Action 11 asks for the info pages; the reply goes to _handleInfoPageInfoSection.
            sendRequest(11, null);

            // Same for parked policy pages. fetch_more_policies_pages, called right after, redraws
            // the section from the cache when a cached list exists, because initInfoPages clears
            // the container first.
            if(AppDataHandler.pendingPolicyPages != null){
                tv_new_updates_available.setVisibility(View.VISIBLE);
                initInfoPages(AppDataHandler.pendingPolicyPages, getResources().getString(R.string.caller_more));
            }
            fetch_more_policies_pages();

            Bundle bundle = new Bundle();

            bundle.putString("TAG", getString(R.string.more_page));

            // Action 34, with TAG set to the more-page name. _handleConfigResponse applies the
            // reply to the currency, language, store, contact-us and section-title rows.
            sendRequest(34, bundle);

        } catch (Exception e) {
            // A setup exception is reported with the app id from app settings; the returned view
            // may then be only partly wired.
            new ErrorReportTask(getActivity(), e, AppConfig.appSettings.getApp_id(), "", getClass().getSimpleName()).execute();
        }
        // The receiver is registered on the activity, not on the local broadcast manager, so
        // "logout_broadcast" must arrive through Context.sendBroadcast. On TIRAMISU and later it
        // is registered with RECEIVER_NOT_EXPORTED, so only this app's own broadcasts reach it.
        // onDestroyView unregisters it.
        mBroadcastReceiver = new LogoutBroadcastReceiver();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(mBroadcastReceiver, new IntentFilter("logout_broadcast"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(mBroadcastReceiver, new IntentFilter("logout_broadcast"));
        }

        // is_MainActivityContainer decides, in redirectFeature, whether a feature opens a new
        // MainActivityContainer or is handed to the host through DataCallback. It stays false when
        // the argument is absent.
        Bundle arguments = getArguments();
        if (arguments != null && arguments.containsKey("is_MainActivityContainer")) {
            is_MainActivityContainer = arguments.getBoolean("is_MainActivityContainer", false);
        }
        // Local receivers: the first refreshes the notification badge and the second refetches the
        // page config. Both are unregistered in onDestroy.
        LocalBroadcastManager.getInstance(fragmentActivity).registerReceiver(mPullNotificationsUpdate, new IntentFilter("pull_notifications_update_broadcast"));
        LocalBroadcastManager.getInstance(fragmentActivity).registerReceiver(moreBroadcast, new IntentFilter("more_page_content_update_broadcast"));
        // Logs a screen view each time the view is created.
        plobalFunctions.logScreenView(getString(R.string.tag_analytics_more), getActivity());
        return baseView;
    }

    /**
     * Loads policy pages. The cached "POLICIES_RESPONSE" list is drawn first, filtered by
     * isPageHidden. When online, a fresh copy is then fetched. An empty cached array is drawn and
     * refreshed only when online; offline the section is simply hidden. All failures are swallowed.
     */
    private void fetch_more_policies_pages() {
        // Any exception, including a cached string that is not valid JSON, ends the method without
        // drawing. The more section then keeps whatever it showed before.
        try{
            // The empty default means nothing has been cached yet. That case skips drawing and
            // goes straight to the network request in the else branch.
            String strPolicies = persistentStorage.getString2("POLICIES_RESPONSE","");
            if (!TextUtils.isEmpty(strPolicies)) {
                JSONArray jArr_policies = new JSONArray(strPolicies);

                if (jArr_policies.length() > 0 || checkNetworkStatus.isConnected()) {
                    JSONArray jsonArray_policies = new JSONArray();

                    // An entry is kept when it has no "handle" or when isPageHidden reports its
                    // handle as not hidden. For a cache of [{handle: a}, {title: b}] with a
                    // hidden, only {title: b} is drawn.
                    for (int i = 0; i < jArr_policies.length(); i++) {
                        if (jArr_policies.getJSONObject(i).has("handle")) {
                            if (!plobalFunctions.isPageHidden(jArr_policies.getJSONObject(i).getString("handle"))) {
                                jsonArray_policies.put(jArr_policies.getJSONObject(i));
                            }
                        } else {
                            jsonArray_policies.put(jArr_policies.getJSONObject(i));
                        }
                    }

                    // The filtered cached list is drawn first, so the section fills without
                    // waiting for the network.
                    initInfoPages(jsonArray_policies, getResources().getString(R.string.caller_more));

                    if (checkNetworkStatus.isConnected()) {
                        // The shop policies are fetched on the io scheduler and delivered on the
                        // main thread, because processPolicies touches views.
                        PoliciesRequest policiesRequest = new PoliciesRequest(SDKUtility.graphClient());
                        policiesRequest.getShopPolicies().toObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
                            @Override
                            public void onSubscribe(Disposable d) {

                            }

                            @Override
                            public void onNext(Object response) {
                                processPolicies((JSONArray) response);
                            }

                            // Filters the fresh list like the cached one, then compares its string
                            // with the stored "POLICIES_RESPONSE". With an empty cache the fresh
                            // list is drawn. When the two differ, the old cached list is parked as
                            // pending and the label shown, and the screen is left unchanged. When
                            // they are equal, the parked list is drawn if one exists, otherwise
                            // the fresh one. The filtered fresh list is then stored in every case,
                            // and the label's tap handler reads that copy.
                            public void processPolicies(JSONArray response) {
                                if (response != null) {
                                    try {
                                        JSONArray jsonArray_policies = new JSONArray();
                                        for (int i = 0; i < response.length(); i++) {
                                            if (response.getJSONObject(i).has("handle")) {
                                                if (!plobalFunctions.isPageHidden(response.getJSONObject(i).getString("handle"))) {
                                                    jsonArray_policies.put(response.getJSONObject(i));
                                                }
                                            } else {
                                                jsonArray_policies.put(response.getJSONObject(i));
                                            }
                                        }
                                        String strPolicies = getStringFromPref("POLICIES_RESPONSE", "");

                                        if (TextUtils.isEmpty(strPolicies)) {
                                            initInfoPages(jsonArray_policies, getResources().getString(R.string.caller_more));
                                        }
                                        else if (!strPolicies.equals(jsonArray_policies.toString())) {
                                            // Only the first difference parks a copy; later
                                            // differences leave an existing parked list in place.
                                            if(AppDataHandler.pendingPolicyPages == null)
                                                AppDataHandler.pendingPolicyPages = new JSONArray(strPolicies);
                                            tv_new_updates_available.setVisibility(View.VISIBLE);
                                        } else {
                                            if(AppDataHandler.pendingPolicyPages != null)
                                                initInfoPages(AppDataHandler.pendingPolicyPages, getResources().getString(R.string.caller_more));
                                            else
                                                initInfoPages(jsonArray_policies, getResources().getString(R.string.caller_more));
                                        }

                                        storeSharedPreferenceString("POLICIES_RESPONSE", jsonArray_policies.toString());
                                    } catch (Exception e) {
                                    }
                                }
                            }

                            @Override
                            public void onError(Throwable e) {
                                try {
                                    if (moreLinearLayout != null && moreLinearLayout.getChildCount() > 0) {
                                        moreLinearLayout.setVisibility(View.VISIBLE);
                                        moreTextView.setVisibility(View.VISIBLE);
                                        moreProgressBar.setVisibility(View.GONE);
                                    } else {
                                        moreTextView.setVisibility(View.GONE);
                                        moreLinearLayout.setVisibility(View.GONE);
                                        moreProgressBar.setVisibility(View.GONE);
                                    }
                                } catch (Exception ex) {
                                }
                            }

                            @Override
                            public void onComplete() {
                            }
                        });
                    }
                } else {
                    if (moreLinearLayout != null && moreLinearLayout.getChildCount() > 0) {
                        moreLinearLayout.setVisibility(View.VISIBLE);
                        moreTextView.setVisibility(View.VISIBLE);
                        moreProgressBar.setVisibility(View.GONE);
                    } else {
                        moreTextView.setVisibility(View.GONE);
                        moreLinearLayout.setVisibility(View.GONE);
                        moreProgressBar.setVisibility(View.GONE);
                    }
                }
            }else{
                //make request to Shopify
                if (checkNetworkStatus.isConnected()) {
                    PoliciesRequest policiesRequest = new PoliciesRequest(SDKUtility.graphClient());
                    policiesRequest.getShopPolicies().toObservable().subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Observer() {
                        @Override
                        public void onSubscribe(Disposable d) {

                        }

                        @Override
                        public void onNext(Object response) {
                            processPolicies((JSONArray) response);
                        }

                        // Same processing as in the cached branch. Nothing was cached when this
                        // request started, so unless a stored list has appeared in the meantime,
                        // the empty-cache case draws the fresh list directly.
                        public void processPolicies(JSONArray response) {
                            if (response != null) {
                                try {
                                    JSONArray jsonArray_policies = new JSONArray();
                                    for (int i = 0; i < response.length(); i++) {
                                        if (response.getJSONObject(i).has("handle")) {
                                            if (!plobalFunctions.isPageHidden(response.getJSONObject(i).getString("handle"))) {
                                                jsonArray_policies.put(response.getJSONObject(i));
                                            }
                                        } else {
                                            jsonArray_policies.put(response.getJSONObject(i));
                                        }
                                    }

                                    String strPolicies = getStringFromPref("POLICIES_RESPONSE", "");

                                    if (TextUtils.isEmpty(strPolicies)) {
                                        initInfoPages(jsonArray_policies, getResources().getString(R.string.caller_more));
                                    }
                                    else if (!strPolicies.equals(jsonArray_policies.toString())) {
                                        if(AppDataHandler.pendingPolicyPages == null)
                                            AppDataHandler.pendingPolicyPages = new JSONArray(strPolicies);
                                        tv_new_updates_available.setVisibility(View.VISIBLE);
                                    } else {
                                        if(AppDataHandler.pendingPolicyPages != null)
                                            initInfoPages(AppDataHandler.pendingPolicyPages, getResources().getString(R.string.caller_more));
                                        else
                                            initInfoPages(jsonArray_policies, getResources().getString(R.string.caller_more));
                                    }

                                    storeSharedPreferenceString("POLICIES_RESPONSE", jsonArray_policies.toString());
                                } catch (Exception e) {
                                }
                            }
                        }

                        @Override
                        public void onError(Throwable e) {
                            try {
                                if (moreLinearLayout != null && moreLinearLayout.getChildCount() > 0) {
                                    moreLinearLayout.setVisibility(View.VISIBLE);
                                    moreTextView.setVisibility(View.VISIBLE);
                                    moreProgressBar.setVisibility(View.GONE);
                                } else {
                                    moreTextView.setVisibility(View.GONE);
                                    moreLinearLayout.setVisibility(View.GONE);
                                    moreProgressBar.setVisibility(View.GONE);
                                }
                            } catch (Exception ex) {
                            }
                        }

                        @Override
                        public void onComplete() {
                        }
                    });
                }
            }
        }catch (Exception e){
            //ignore
        }

    }

    /**
     * Logs a screen event for the more page through trackScreen.
     */
    public void callBackResume() {
        trackScreen(getString(R.string.tag_analytics_more));
    }

    /**
     * Sends one screen event through logCleverTapScreen. Its JSON names the given feature with the
     * screens action, and a platform property goes with it. Any failure is reported, not thrown.
     */
    private void trackScreen(String more) {

        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put(getString(R.string.tag_analytics_feature_name), more);
            jsonObject.put(getString(R.string.tag_analytics_action), getString(R.string.tag_analytics_screens));

            HashMap<String, Object> properties = new HashMap<>();
            properties.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            plobalFunctions.logCleverTapScreen(properties, jsonObject);
        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, AppConfig.appSettings.getApp_id(), "", getClass().getSimpleName()).execute();
        }
    }

    /**
     * Logs an app-shared event three ways. logCleverTapEvent gets the send-nothing, platform and
     * ecommerce platform properties. logFirebaseEvent gets "share" with an empty bundle, and
     * logAppsFlyerEvent gets "share" with the shared action as af_content_type.
     */
    private void sendCleverTapShareAnalytics() {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_more));
            jsonObject.put(getString(R.string.tag_analytics_action), getString(R.string.action_app_shared));

            HashMap<String, Object> properties = new HashMap<>();
            properties.put(getString(R.string.tag_analytics_macro_send_nothing), String.valueOf(1));
            properties.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            properties.put(getString(R.string.tag_analytics_macro_ecom_platform), getString(R.string.tag_analytics_macro_value_ecom_platform));

            plobalFunctions.logCleverTapEvent(properties, jsonObject);

            Bundle firebaseBundle = new Bundle();
            plobalFunctions.logFirebaseEvent("share", firebaseBundle);//SHARE

            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("af_content_type", getString(R.string.action_app_shared));
            plobalFunctions.logAppsFlyerEvent("share", eventValue);

        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Logs a tap on a more-page row under its title through the same three event calls. An empty
     * title returns before any event is sent.
     */
    private void sendCleverTapMorePageClickAnalytics(String title) {

        try {
            if (TextUtils.isEmpty(title)) {
                return;
            }

            HashMap<String, Object> properties = new HashMap<>();
            properties.put(getString(R.string.tag_analytics_macro_page_name), title);

            //Clever Tap
            JSONObject jsonObject = new JSONObject();
            jsonObject.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_more));
            jsonObject.put(getString(R.string.tag_analytics_action), getString(R.string.action_more_page_click));

            plobalFunctions.logCleverTapEvent(properties, jsonObject);

            //Firebase
            Bundle firebaseBundle = new Bundle();
            firebaseBundle.putString(getString(R.string.tag_analytics_macro_page_name), title);
            plobalFunctions.logFirebaseEvent("more_pages", firebaseBundle);

            //AppsFlyer
            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("name", title);
            plobalFunctions.logAppsFlyerEvent("more_pages", eventValue);

        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }


    }

    /**
     * Logs the rate tap four ways: logCleverTapEvent, logFacebookEvent as "fb_mobile_rate" with
     * the value -1.0, logFirebaseEvent as "app_rated", and logAppsFlyerEvent as "af_rate" with
     * null values. The logFacebookEvent call runs only when the Facebook SDK is initialized.
     */
    private void sendCleverTapAppRateAnalytics() {
        try {

            JSONObject jsonObject = new JSONObject();
            jsonObject.put(getString(R.string.tag_analytics_feature_name), getString(R.string.tag_analytics_more));
            jsonObject.put(getString(R.string.tag_analytics_action), getString(R.string.action_app_rate));

            HashMap<String, Object> properties = new HashMap<>();
            properties.put(getString(R.string.tag_analytics_macro_send_nothing), String.valueOf(1));
            properties.put(getString(R.string.tag_analytics_macro_platform), getString(R.string.tag_analytics_macro_value_platform));
            properties.put(getString(R.string.tag_analytics_macro_ecom_platform), getString(R.string.tag_analytics_macro_value_ecom_platform));
            //sending it to CleverTap
            plobalFunctions.logCleverTapEvent(properties, jsonObject);

            //sending to Facebook
            if (FacebookSdk.isInitialized()) {
                Bundle bundle = new Bundle();
                plobalFunctions.logFacebookEvent("fb_mobile_rate", -1.0, bundle);
            }

            //sending it to firebase
            Bundle firebaseBundle = new Bundle();
            plobalFunctions.logFirebaseEvent("app_rated", firebaseBundle);

            //send app rate event to AppFlyer
            plobalFunctions.logAppsFlyerEvent("af_rate", null);

        } catch (Exception e) {
            new ErrorReportTask(getActivity(), e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }
    }

    /**
     * When MainMenuTypeThree reports that the menu was positioned on the more feature, the info
     * and policy pages reload. The info and more reply handlers reset menuPositionSet, so this
     * reload happens once per such selection.
     */
    public void onResume() {
        super.onResume();
        if (MainMenuTypeThree.menuPositionSet && MainMenuTypeThree.selectedFeatureId.equalsIgnoreCase(getActivity().getResources().getString(R.string.config_shop_more))) {
            sendRequest(11, null);
            fetch_more_policies_pages();
        }

        // Two action-8 requests follow, one tagged with the logged-in key and one with the config
        // key. Both replies go to _handleLoginOperation, which applies the config part only when a
        // reply's TAG is the config key.
        Bundle bundle_startsess = new Bundle();
        bundle_startsess.putString("TAG", getResources().getString(R.string.is_user_loged_in));
        sendRequest(8, bundle_startsess);
        CrashReporter.logMessage("MorPg-onResume");
        Bundle bundle_config = new Bundle();
        bundle_config.putString("TAG", getResources().getString(R.string.config));
        sendRequest(8, bundle_config);
    }

    // logout
    private void logout() {
        // Confirms first, then sends action 23 and dismisses the dialog. Only when the first
        // launch screen has the id "loginscreen" does it also relaunch: into PreviewMainActivity
        // in preview mode, or SplashActivity otherwise. In all other cases the login row is
        // updated by the reply in _handleLogoutOperation.
        final Builder alertDialog = new Builder(fragmentActivity);
        alertDialog.setMessage(getString(R.string.dialog_logout_message));
        alertDialog.setPositiveButton(getString(R.string.Ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Bundle bundle = new Bundle();
                        bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_value_more_pages));
                        sendRequest(23, bundle);

                        dialog.dismiss();
                        // An empty launchScreens list skips the relaunch, so get(0) below is
                        // reached only on a non-empty list.
                        if (AppConfig.launchScreens.size() > 0) {
                            if (AppConfig.launchScreens.get(0).getId().equals("loginscreen")) {
                                if (isPreviewActivity) {
                                    final Intent intent = new Intent(fragmentActivity,
                                            PreviewMainActivity.class);
                                    startActivity(intent);
                                    fragmentActivity.finish();

                                } else {
                                    fragmentActivity.finish();
                                    final Intent intent = new Intent(fragmentActivity,
                                            SplashActivity.class);
                                    startActivity(intent);
                                }
                            }
                        }
                    }
                });
        alertDialog.setNegativeButton(getResources().getString(R.string.cancel_btn),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alert = alertDialog.create();
        alert.show();

    }

    /**
     * Does nothing while the fragment is detached (getActivity() is null). The host must be a
     * BaseActivity, or the cast throws to the caller.
     */
    public void sendRequest(int action, Bundle data) {
        if (getActivity() != null)
            ((BaseActivity) getActivity()).sendMessage(action, data, mReceiver);
    }

    /**
     * Applies a currency change sent as action 60 by createCurrencyOptionDialog, reading the
     * position and the model from the same keys that method put. The previous currency is read
     * from app settings for analytics and saved under tag_earlier_selected_currency before
     * setSelectedCurrency replaces it, so this order must be kept. On failure, a toast appears
     * only when offline.
     */
    private void _handleCurrencyRequest(Message msg) {
        try {
            if (isAdded()) {
                Bundle bundle = msg.getData();
                if (bundle.getBoolean("REQUEST_STATUS")) {
                    int index = bundle.getInt(getString(R.string.tag_position));
                    CurrencyModel cM = bundle.getParcelable("ID");
                    currencyNameTextView.setText(cM.getName());
                    selectedCurrency = index;
                    // Persists the chosen currency's string form under tag_selected_currency
                    // before the analytics block runs.
                    persistentStorage.putString(getString(R.string.tag_selected_currency), cM.toString());
                    if (AppConfig.appSettings.getSelectedCurrency() != null) {
                        LinkedHashMap<String, Object> properties = new LinkedHashMap<>();
                        properties.put("Name", cM.getName());
                        properties.put("Code", cM.getCurrency_code());
                        properties.put("Previous Code", AppConfig.appSettings.getSelectedCurrency().getCurrency_code());
                        properties.put("Previous Name", AppConfig.appSettings.getSelectedCurrency().getName());
                        //send request to firebase
                        Bundle bundle1 = new Bundle();
                        bundle1.putString("currency_name", cM.getName());
                        bundle1.putString("currency_code", cM.getCurrency_code());
                        bundle1.putString("previous_currency_code", AppConfig.appSettings.getSelectedCurrency().getCurrency_code());
                        bundle1.putString("previous_currency_name", AppConfig.appSettings.getSelectedCurrency().getName());
                        plobalFunctions.logFirebaseEvent("currency_changed", bundle1);
                        //send request to appsflyer
                        Map<String, Object> eventValue1 = new HashMap<>();
                        eventValue1.put("currency_name", cM.getName());
                        eventValue1.put("currency_code", cM.getCurrency_code());
                        eventValue1.put("previous_currency_code", AppConfig.appSettings.getSelectedCurrency().getCurrency_code());
                        eventValue1.put("previous_currency_name", AppConfig.appSettings.getSelectedCurrency().getName());
                        plobalFunctions.logAppsFlyerEvent("currency_changed", eventValue1);
                        persistentStorage.putString(getActivity().getString(R.string.tag_earlier_selected_currency), AppConfig.appSettings.getSelectedCurrency().getCurrency_code());
                    }
                    AppConfig.appSettings.setSelectedCurrency(cM);
                } else {
                    if (!checkNetworkStatus.isConnected())
                        myToast(getString(R.string.check_internet));
                }
            }
        } catch (Exception e) {
        }

    }

    /**
     * Applies the page config (action 34): visibility of the show-love, currency, language, store
     * and contact-us rows, optional section titles, and the webview type. Flags missing from the
     * bundle read as false, which hides their rows. An exception is reported, and rows set before
     * it keep their new state.
     */
    private void _handleConfigResponse(Message msg) {
        try {
            if (isAdded()) {
                Bundle bundle = msg.getData();
                if (bundle.getBoolean("REQUEST_STATUS")) {
                    boolean is_contact_us = bundle.getBoolean(getString(R.string.is_contact_us));
                    boolean is_show_your_love = bundle.getBoolean(getString(R.string.is_show_your_love));
                    if (is_show_your_love) {
                        layoutShowYorLove.setVisibility(View.VISIBLE);
                        txtShowLove.setVisibility(View.VISIBLE);
                    } else {
                        layoutShowYorLove.setVisibility(View.GONE);
                        txtShowLove.setVisibility(View.GONE);
                    }

                    boolean is_multi_currency = bundle.getBoolean(getString(R.string.tag_multi_currency));
                    boolean is_shopify_currency = bundle.getBoolean(getString(R.string.tag_shopify_currency));

                    // Multi-currency draws from the shop currency list cached in prefs when
                    // is_shopify_currency is set, otherwise from the list in the reply. In both
                    // cases the current app-settings currency marks the selected entry.
                    if (is_multi_currency) {
                        if (is_shopify_currency) {
                            initShopifyCurrencyList(getStringFromPref(getString(R.string.tag_shopify_currency_list), ""), AppConfig.appSettings.getSelectedCurrency());
                        } else {
                            initCurrencyList(bundle.getString(getString(R.string.tag_multi_currency_list)), AppConfig.appSettings.getSelectedCurrency());
                        }
                        currencyLinearLayout.setVisibility(View.VISIBLE);
                        currencyTextView.setVisibility(View.VISIBLE);
                    } else {
                        currencyLinearLayout.setVisibility(View.GONE);
                        currencyTextView.setVisibility(View.GONE);
                    }

                    boolean is_multi_lang = bundle.getBoolean(getString(R.string.tag_multi_lang));
                    if (is_multi_lang) {
                        initLangList(bundle.getString(getString(R.string.tag_multi_lang_list)), AppConfig.appSettings.getSelectedLanguage());
                        multiLangRelativeLayout.setVisibility(View.VISIBLE);
                        multiLangTextView.setVisibility(View.VISIBLE);
                    } else {
                        multiLangRelativeLayout.setVisibility(View.GONE);
                        multiLangTextView.setVisibility(View.GONE);
                    }
                    // The stores the app can switch to (their JSON list); the row shows only with one to choose.
                    storeModelArrayList = getMultiAppsStoreList(bundle.getString(getString(R.string.tag_multi_store_list)));
                    multiStoreRelativeLayout.setVisibility(storeModelArrayList.size() > 0 ? View.VISIBLE : View.GONE);
                    //more and info title change from web
                    if(bundle.containsKey(getString(R.string.tag_more_title)))
                        moreTextView.setText(bundle.getString(getString(R.string.tag_more_title)));
                    if(bundle.containsKey(getString(R.string.tag_info_title)))
                        infoTextView.setText(bundle.getString(getString(R.string.tag_info_title)));
                    if(bundle.containsKey(getString(R.string.tag_show_love_title)))
                        txtShowLove.setText(bundle.getString(getString(R.string.tag_show_love_title)));
                    if(bundle.containsKey(getString(R.string.tag_showContactUs_title)))
                        txtview_profile.setText(bundle.getString(getString(R.string.tag_showContactUs_title)));
                    //set webview type
                    if(bundle.containsKey(getString(R.string.tag_more_webview_type)))
                        webview_type = bundle.getString(getString(R.string.tag_more_webview_type));

                    if (is_contact_us) {
                        layout_contact_us.setVisibility(View.VISIBLE);
                        txtview_profile.setVisibility(View.VISIBLE);
                    } else {
                        layout_contact_us.setVisibility(View.GONE);
                        txtview_profile.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(fragmentActivity, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }

    }

    /**
     * Rebuilds mCurrencyModels from entries with "value", "format", "decimal" and "label". The
     * match key is the selected currency's code, or the app's base currency when none is selected.
     * A JSON error stops the loop and keeps the entries read so far.
     */
    private void initCurrencyList(String json, CurrencyModel selectedCurrency) {
        mCurrencyModels = new ArrayList<>();
        String applyCurrencyCode = selectedCurrency != null ? selectedCurrency.getCurrency_code() : AppConfig.appSettings.getCurrency();
        try {
            JSONArray jsonArray_currency = new JSONArray(json);
            for (int i = 0; i < jsonArray_currency.length(); i++) {
                CurrencyModel currencyModel = new CurrencyModel();
                JSONObject jObj = jsonArray_currency.getJSONObject(i);
                String value = jObj.getString("value");

                String format = jObj.getString("format");
                currencyModel.setDecimal(jObj.getString("decimal"));
                currencyModel.setCurrency_code(value);
                currencyModel.setCurrency_format(format);
                // The label is the fallback. java.util.Currency gives the locale's display name
                // for a valid ISO 4217 code, so "USD" becomes "US Dollar" in an English locale. It
                // throws for unknown codes, and the label is then kept.
                String displayName = jObj.getString("label");
                try {
                    displayName = Currency.getInstance(value).getDisplayName();
                } catch (Exception ex) {

                }
                currencyModel.setName(displayName);
                // A matching code sets selectedCurrency to this index and shows the name. With
                // several matches the last one wins.
                if (applyCurrencyCode.equals(value)) {
                    this.selectedCurrency = i;
                    currencyNameTextView.setText(displayName);
                }
                mCurrencyModels.add(currencyModel);
            }

        } catch (Exception e) {
            e.getLocalizedMessage();
        }

    }

    /**
     * Shopify variant. Entries match the selection by name, ignoring case. A null selection marks
     * no entry.
     */
    private void initShopifyCurrencyList(String json, CurrencyModel selectedCurrency) {
        // Each entry needs currency_code, currency_format, decimal, name, country_code and an int
        // position. A missing or mistyped key stops the loop with the list filled so far.
        mCurrencyModels = new ArrayList<>();
        try {
            JSONArray jsonArray_currency = new JSONArray(json);
            for (int i = 0; i < jsonArray_currency.length(); i++) {
                CurrencyModel currencyModel = new CurrencyModel();
                JSONObject jObj = jsonArray_currency.getJSONObject(i);
                currencyModel.setCurrency_code(jObj.getString("currency_code"));
                currencyModel.setCurrency_format(jObj.getString("currency_format"));
                currencyModel.setDecimal(jObj.getString("decimal"));
                currencyModel.setName(jObj.getString("name"));
                currencyModel.setCountryCode(jObj.getString("country_code"));
                currencyModel.setPosition(jObj.getInt("position"));
                // With several entries of the same name, the last one is marked.
                if (selectedCurrency != null && currencyModel.getName().equalsIgnoreCase(selectedCurrency.getName())) {
                    this.selectedCurrency = i;
                    currencyNameTextView.setText(currencyModel.getName());
                }
                mCurrencyModels.add(currencyModel);
            }

        } catch (Exception e) {
            e.getLocalizedMessage();
        }

    }

    /**
     * Rebuilds mMultiLangModels. The entry whose "value" equals the selected language's country
     * code becomes selectedLanguage. With no selection, the first entry (the config's default) is
     * the one marked.
     */
    private void initLangList(String json, LanguageModel selectedLang) {
        // Each entry needs "value", stored as the country code, and "label", stored as the name;
        // "language_namespace" and "source_type" are optional. A malformed entry stops the loop.
        mMultiLangModels = new ArrayList<>();
        try {
            String applyCountryCode = "";
            if (selectedLang != null)
                applyCountryCode = selectedLang.getCountry_code();
            if (TextUtils.isEmpty(applyCountryCode) && selectedLang != null)
                applyCountryCode = selectedLang.getCountry_code();
            JSONArray jsonArray_lang = new JSONArray(json);
            for (int i = 0; i < jsonArray_lang.length(); i++) {
                LanguageModel languageModel = new LanguageModel();
                JSONObject jObj = jsonArray_lang.getJSONObject(i);
                String value = jObj.getString("value");
                if (jObj.has("language_namespace"))
                    languageModel.setLanguage_namespace(jObj.getString("language_namespace"));
                if (jObj.has("source_type"))
                    languageModel.setSource_type(jObj.getString("source_type"));
                languageModel.setCountry_code(value);
                String label = jObj.getString("label");
                languageModel.setName(label);


                // With selected code "fr" and entries [{value: en}, {value: fr}], selectedLanguage
                // becomes 1 and the label shows the second entry's label.
                if (applyCountryCode.equals(value)) {
                    selectedLanguage = i;
                    multiLangNameTextView.setText(label);
                }
                // With no language chosen yet, the list's first one (the config's default) is the current one.
                if (TextUtils.isEmpty(applyCountryCode) && i == 0) {
                    selectedLanguage = i;
                    multiLangNameTextView.setText(label);
                }
                mMultiLangModels.add(languageModel);
            }

        } catch (Exception e) {
            e.getLocalizedMessage();
        }

    }

    /**
     * Reply to action 11. It first clears menuPositionSet, whatever the reply holds. Then, while
     * the fragment is added, it compares the info-page JSON in TAG with "PAGE_RESPONSE" the same
     * way the policy path does, but on the raw string with no hidden-page filter. On failure, rows
     * already present stay visible; otherwise the info section is hidden.
     */
    private void _handleInfoPageInfoSection(Message msg) {
        try {
            if (MainMenuTypeThree.menuPositionSet)
                MainMenuTypeThree.menuPositionSet = false;
            if (isAdded()) {
                Bundle bundle = msg.getData();
                if (bundle.getBoolean("REQUEST_STATUS")) {
                    String errorTODto = bundle.getString("TAG");
                    String strPolicies = getStringFromPref("PAGE_RESPONSE", "");

                    if (TextUtils.isEmpty(strPolicies)) {
                        // A TAG string that is not a JSON array throws here and is reported, and
                        // the cache is then not updated.
                        initInfoPages(new JSONArray(errorTODto), getResources().getString(R.string.caller_info));
                    } else if (!strPolicies.equals(errorTODto)) {
                        if(AppDataHandler.pendingInfoPages == null)
                            AppDataHandler.pendingInfoPages = new JSONArray(strPolicies);
                        tv_new_updates_available.setVisibility(View.VISIBLE);
                    } else {
                        if(AppDataHandler.pendingInfoPages != null)
                            initInfoPages(AppDataHandler.pendingInfoPages, getResources().getString(R.string.caller_info));
                        else
                            initInfoPages(new JSONArray(errorTODto), getResources().getString(R.string.caller_info));
                    }

                    // The fresh string is stored after every successful reply, and the tap on the
                    // updates label draws that copy.
                    storeSharedPreferenceString("PAGE_RESPONSE", errorTODto);
                } else {
                    if (infoLinearLayout != null && infoLinearLayout.getChildCount() > 0) {
                        infoLinearLayout.setVisibility(View.VISIBLE);
                        infoTextView.setVisibility(View.VISIBLE);
                    } else {
                        infoTextView.setVisibility(View.GONE);
                        infoLinearLayout.setVisibility(View.GONE);
                        infoProgressBar.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(fragmentActivity, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }

    }

    /**
     * Reply to action 38: the same logic for policy pages, compared against "POLICIES_RESPONSE" on
     * the unfiltered string.
     */
    private void _handleMorePageInfoSection(Message msg) {
        try {
            if (MainMenuTypeThree.menuPositionSet)
                MainMenuTypeThree.menuPositionSet = false;

            if (isAdded()) {
                Bundle bundle = msg.getData();
                if (bundle.getBoolean("REQUEST_STATUS")) {
                    String errorTODto = bundle.getString("TAG");
                    String strPolicies = getStringFromPref("POLICIES_RESPONSE", "");

                    if (TextUtils.isEmpty(strPolicies)) {
                        initInfoPages(new JSONArray(errorTODto), getResources().getString(R.string.caller_more));
                    } else if (!strPolicies.equals(errorTODto)) {
                        if(AppDataHandler.pendingPolicyPages == null)
                            AppDataHandler.pendingPolicyPages = new JSONArray(strPolicies);
                        tv_new_updates_available.setVisibility(View.VISIBLE);
                    } else {
                        if(AppDataHandler.pendingPolicyPages != null)
                            initInfoPages(AppDataHandler.pendingPolicyPages, getResources().getString(R.string.caller_more));
                        else
                            initInfoPages(new JSONArray(errorTODto), getResources().getString(R.string.caller_more));
                    }
                    storeSharedPreferenceString("POLICIES_RESPONSE", errorTODto);
                } else {
                    if (moreLinearLayout != null && moreLinearLayout.getChildCount() > 0) {
                        moreLinearLayout.setVisibility(View.VISIBLE);
                        moreTextView.setVisibility(View.VISIBLE);
                        moreProgressBar.setVisibility(View.GONE);
                    } else {
                        moreTextView.setVisibility(View.GONE);
                        moreLinearLayout.setVisibility(View.GONE);
                        moreProgressBar.setVisibility(View.GONE);
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(fragmentActivity, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Reply to action 8. While the fragment is added, it first broadcasts "user_update_broadcast"
     * for every reply, successful or not. Outside preview mode it updates the login row from the
     * logged-in flag when present. If TAG is the config key, it reads the share message, then,
     * outside preview mode, the login-button and guest-login flags, and shows or hides the login
     * row.
     */
    private void _handleLoginOperation(Message msg) {
        try {
            if (isAdded()) {
                Intent intent = new Intent("user_update_broadcast");
                fragmentActivity.sendBroadcast(intent);
                Bundle bundle = msg.getData();
                if (bundle.getBoolean("REQUEST_STATUS")) {
                    if (!isPreviewActivity) {
                        if (bundle.containsKey(getString(R.string.is_user_loged_in))) {
                            is_user_loged_in = bundle.getBoolean(getString(R.string.is_user_loged_in));
                        }

                        if (is_user_loged_in) {
                            loginTextView.setText(getString(R.string.logout));
                        } else {
                            loginTextView.setText(getString(R.string.title_login));
                            imageView_loginarrow.setVisibility(View.VISIBLE);
                        }
                    }

                    // A config reply is recognised by a TAG equal to the config string, ignoring
                    // case.
                    if (bundle.containsKey("TAG") && bundle.getString("TAG").equalsIgnoreCase(getResources().getString(R.string.config))) {
                        String configTODto = bundle.getString(getString(R.string.config));
                        // getString and getBoolean throw when a key is missing. The exception is
                        // reported and the later flags are not applied.
                        JSONObject jsonObject = new JSONObject(configTODto);
                        share_app_msg = jsonObject.getString(getString(R.string.share_app));
                        if (!isPreviewActivity) {
                            boolean is_login_btn_req = jsonObject.getBoolean(getString(R.string.is_login_btn_req));
                            isGuestLoginReq = jsonObject.getBoolean(getString(R.string.guest_login));
                            RelativeLayout logoutLayout = baseView.findViewById(R.id.layout_logout);
                            if (is_login_btn_req) {
                                logoutLayout.setVisibility(View.VISIBLE);
                            } else {
                                logoutLayout.setVisibility(View.GONE);
                            }
                        }
                    }

                }
            }
        } catch (Exception e) {
            new ErrorReportTask(fragmentActivity, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Reply to action 24. It empties the home screen's static product and banner lists without
     * checking the reply status or whether this fragment is added.
     */
    private void _handlePreviewLogoutOperation(Message msg) {
        try {
            Bundle bundle = msg.getData();
            HomeScreenFragment.mProductListData.clear();
            HomeScreenFragment.mBanners.clear();
            HomeScreenFragment.mPageBanners.clear();
            HomeScreenFragment.mProductListData.clear();

        } catch (Exception e) {
            if (isAdded()) {
                new ErrorReportTask(fragmentActivity, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
            }
        }
    }

    /**
     * Reply to action 23. On success it tells the host through notifyDataChanged, then sets the
     * login row from the reply's logged-in flag. When logged out it also broadcasts
     * "user_update_broadcast". Errors are reported only while the fragment is added.
     */
    private void _handleLogoutOperation(Message msg) {
        try {
            Bundle bundle = msg.getData();
            if (bundle.getBoolean("REQUEST_STATUS")) {
                fragmentCommunication.notifyDataChanged();

                if (bundle.containsKey(getString(R.string.is_user_loged_in))) {
                    is_user_loged_in = bundle.getBoolean(getString(R.string.is_user_loged_in));
                }

                if (is_user_loged_in) {
                    loginTextView.setText(getString(R.string.logout));
                    imageView_loginarrow.setVisibility(View.GONE);
                } else {
                    Intent intent = new Intent("user_update_broadcast");
                    fragmentActivity.sendBroadcast(intent);
                    loginTextView.setText(getString(R.string.title_login));
                    imageView_loginarrow.setVisibility(View.VISIBLE);
                }
            }
        } catch (Exception e) {
            if (isAdded()) {
                new ErrorReportTask(fragmentActivity, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
            }
        }
    }

    /**
     * Replaces the rows of one section, picked by comparing caller with the info or more caller
     * strings. An item becomes a row when it has a non-empty "url", else "body_html", else "body".
     * URL rows are tagged customtabview only while webview_type is "external", and that tag picks
     * the click path. Per-item errors are reported and the loop continues; the section's
     * visibility is set at the end.
     */
    private void initInfoPages(final JSONArray jsonArray, String caller) {
        CrashReporter.logMessage("MorPg-initInfoPages");
        if (caller.equalsIgnoreCase(getResources().getString(R.string.caller_info)))
            infoLinearLayout.removeAllViews();
        if (caller.equalsIgnoreCase(getResources().getString(R.string.caller_more)))
            moreLinearLayout.removeAllViews();
        for (int i = 0; i < jsonArray.length(); i++) {
            try {
                String tagForItem = ""; // EMPTY or customtabview
                boolean isEnabled = false;
                final JSONObject item = jsonArray.getJSONObject(i);
                if (item.has("url") && !TextUtils.isEmpty(item.getString("url"))) {
                    String url = item.getString("url");
                    isEnabled = true;
                    if(webview_type.equals("external"))
                        tagForItem = getString(R.string.customtabview);
                } else if (item.has("body_html") && !TextUtils.isEmpty(item.getString("body_html"))) {
                    String body_html = item.getString("body_html");
                    isEnabled = true;
                } else if (item.has("body") && !TextUtils.isEmpty(item.getString("body"))) {
                    String body = item.getString("body");
                    isEnabled = true;
                }

                if (isEnabled) {
                    View view;
                    view = inflater.inflate(R.layout.more_list_item, null);
                    final TextView textView = (TextView) view
                            .findViewById(R.id.more_list_item_TextView);

                    if (jsonArray != null && i == jsonArray.length() - 1) {
                        TextView divider = (TextView) view
                                .findViewById(R.id.more_list_item_divider_TextView);
                        divider.setVisibility(View.GONE);
                    }

                    // title is the class field, reset for each row. The click handler uses the
                    // row's TextView text instead, so later rows overwriting this field do not
                    // change earlier rows. The string "null" counts as no title.
                    title = "";
                    if (item.has("title")) {
                        title = item.getString("title");
                        if (!(TextUtils.isEmpty(title) || title.toString().equals("null"))) {
                            textView.setText(Html.fromHtml(title));
                        } else {
                            title = "";
                            textView.setText("");
                        }
                    }
                    // The tag carries the click path chosen above into the listener.
                    view.setTag(tagForItem);

                    view.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View infoView) {
                            try {
                                CrashReporter.logMessage("MorPg-infoView-setOnClickListener");
                                String tag = (String) infoView.getTag();
                                // Every tap first logs a webview screen event.
                                trackScreen(getString(R.string.tag_analytics_webview));
                                // Info items with a body have no "url" and often no "handle".
                                String url = item.optString("url");
                                String linkType = item.optString("handle");
                                if(AppConfig.FeatureFlags.languageInUrl) {
                                    String languageCode = "";
                                    if (!TextUtils.isEmpty(languageCode) && AppConfig.appSettings.getSelectedLanguage() != null && !TextUtils.isEmpty(plobalFunctions.getStoreLanguageCode()) && !plobalFunctions.getStoreLanguageCode().equalsIgnoreCase(AppConfig.appSettings.getSelectedLanguage().getCountry_code()) && item.has("url")) {
                                        if (!url.contains("/" + AppConfig.appSettings.getSelectedLanguage().getCountry_code() + "/")) {
                                            String opt = Uri.parse(url).getHost();
                                            url = url.replace(opt, opt + "/");
                                            item.remove("url");
                                            item.put("url", url);
                                        }

                                    }
                                }
                                // Tagged rows open the URL. It opens in-app when it resolves to
                                // this app, carries browsingOnApp=true, or has a native-app-link
                                // handle; otherwise it opens in a custom tab.
                                if (!TextUtils.isEmpty(tag) && tag.equalsIgnoreCase(getString(R.string.customtabview))) {

                                    sendCleverTapMorePageClickAnalytics(textView.getText().toString());

                                    boolean openInAppFlag = false;
                                    if (url.contains("browsingOnApp")) {
                                        openInAppFlag = url.contains("browsingOnApp=true") ? true : false;
                                    }

                                    // URL variables are replaced before both the resolver check
                                    // and the launch, so both see the same final URL.
                                    final String replaceVariant = plobalFunctions.replaceUrlVariables(url);
                                    boolean openInNativeAppLinks = plobalFunctions.isNativeAppLink(linkType);
                                    if (isToOpenURLInApp(replaceVariant) || openInAppFlag || openInNativeAppLinks) {
                                        // Container 4 gets the item's title, the app details, and
                                        // the URL under elements_json.webview_url. is_deeplink is
                                        // false only for native app links.
                                        JSONObject feature_object = new JSONObject();
                                        feature_object.put("feature_name", item.optString("title", ""));
                                        feature_object.put("container_id", "4");
                                        feature_object.put("app_details", utility.buildAppInfo(getActivity()));
                                        if (openInNativeAppLinks) {
                                            feature_object.put("is_deeplink", false);
                                        } else {
                                            feature_object.put("is_deeplink", true);
                                        }
                                        JSONObject jsonObject_web = new JSONObject();
                                        jsonObject_web.put("webview_url", replaceVariant);
                                        feature_object.put("elements_json", jsonObject_web);

                                        Intent intent = new Intent(getActivity(), MainActivityContainer.class);
                                        intent.putExtra("feature_details", feature_object.toString());
                                        startActivity(intent);
                                    } else {
                                        // Custom tab with the theme-colour toolbar, the page
                                        // title, a back-arrow close icon and the default share
                                        // item.
                                        Uri uri = Uri.parse(replaceVariant);
                                        CustomTabsIntent.Builder builder = new CustomTabsIntent.Builder();
                                        builder.setToolbarColor(plobalFunctions.getThemeColor());
                                        builder.setShowTitle(true);
                                        Bitmap backArrow = BitmapFactory.decodeResource(getResources(), R.drawable.back_arrow);
                                        builder.setCloseButtonIcon(backArrow);
                                        builder.addDefaultShareMenuItem();

                                        CustomTabsIntent customTabsIntent = builder.build();
                                        customTabsIntent.launchUrl(getActivity(), uri);
                                        fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                                    }
                                } else {
                                    // Untagged rows open container 3 with the whole item as
                                    // elements_json. These are body-content rows, or URL rows
                                    // built while webview_type was not "external".
                                    JSONObject feature_object = new JSONObject();
                                    if (item.has("title"))
                                        feature_object.put("feature_name", item.getString("title"));
                                    else
                                        feature_object.put("feature_name", "");
                                    feature_object.put("container_id", "3");
                                    feature_object.put("elements_json", item);
                                    Intent infoIntent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                                    infoIntent.putExtra("feature_details", feature_object.toString());
                                    getActivity().startActivity(infoIntent);
                                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                                }
                            } catch (Exception e) {
                                new ErrorReportTask(getActivity(), e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
                            }
                        }
                    });
                    // Info rows are always added. More rows are added only while the boolean pref
                    // under tag_more is true; with it false, the more section ends empty and is
                    // hidden below.
                    if (caller.equalsIgnoreCase(getResources().getString(R.string.caller_info)))
                        infoLinearLayout.addView(view);
                    if (caller.equalsIgnoreCase(getResources().getString(R.string.caller_more))) {
                        if (getBooleanFromPref(getResources().getString(R.string.tag_more), false))
                            moreLinearLayout.addView(view);
                    }

                }

            } catch (Exception e) {
                new ErrorReportTask(getActivity(), e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
            }

        }

        // Visibility is decided from the child count after the loop: rows present show the list
        // and its title, none hides both. The progress bar is hidden either way.
        if (caller.equalsIgnoreCase(getResources().getString(R.string.caller_info))) {
            if (infoLinearLayout != null && infoLinearLayout.getChildCount() > 0) {
                infoLinearLayout.setVisibility(View.VISIBLE);
                infoTextView.setVisibility(View.VISIBLE);
                infoProgressBar.setVisibility(View.GONE);
            } else {
                infoLinearLayout.setVisibility(View.GONE);
                infoTextView.setVisibility(View.GONE);
                infoProgressBar.setVisibility(View.GONE);
            }
        }
        if (caller.equalsIgnoreCase(getResources().getString(R.string.caller_more))) {
            if (moreLinearLayout != null && moreLinearLayout.getChildCount() > 0) {
                moreLinearLayout.setVisibility(View.VISIBLE);
                moreTextView.setVisibility(View.VISIBLE);
                moreProgressBar.setVisibility(View.GONE);
            } else {
                moreTextView.setVisibility(View.GONE);
                moreLinearLayout.setVisibility(View.GONE);
                moreProgressBar.setVisibility(View.GONE);
            }
        }

    }

    /**
     * Resolves the default handler of an ACTION_VIEW intent for the URL and returns true only when
     * that handler belongs to this app's package. No handler, or several handlers with no default
     * (the system chooser resolves then), gives false.
     */
    private boolean isToOpenURLInApp(String url) {
        Intent intentUrl = new Intent(Intent.ACTION_VIEW, Uri.parse(url));

        ResolveInfo resolveInfo = getActivity().getPackageManager().resolveActivity(intentUrl, PackageManager.MATCH_DEFAULT_ONLY);
        String componentName = null;
        if (resolveInfo != null && resolveInfo.activityInfo != null)
            componentName = resolveInfo.activityInfo.packageName;

        if (TextUtils.equals(getActivity().getPackageName(), componentName)) {
            return true;
        } else return false;

    }

    /**
     * Unregisters the activity-level logout receiver registered in onCreateView, before the view
     * goes away.
     */
    @Override
    public void onDestroyView() {
        if (mBroadcastReceiver != null && getActivity() != null) {
            getActivity().unregisterReceiver(mBroadcastReceiver);
        }
        super.onDestroyView();
    }

    /**
     * Routes replies by msg.what: 8 login state and config, 23 logout, 24 preview-logout cleanup,
     * 11 info pages, 38 policy pages, 60 currency change, 34 page config; other codes are ignored.
     * Being an inner class, it holds a reference to the fragment. Most of the handlers check
     * isAdded before touching views.
     */
    @SuppressWarnings("unchecked")
    private class ResponseHandler extends Handler {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 8:
                    _handleLoginOperation(msg);
                    break;
                case 23:
                    _handleLogoutOperation(msg);
                    break;
                case 24:
                    _handlePreviewLogoutOperation(msg);
                    break;
                case 11:
                    _handleInfoPageInfoSection(msg);
                    break;
                case 38:
                    _handleMorePageInfoSection(msg);
                    break;
                case 60:
                    _handleCurrencyRequest(msg);
                    break;
                case 34:
                    _handleConfigResponse(msg);
                    break;
                default:
                    break;
            }

        }

    }

    /**
     * Shows the currency names as a single-choice list with checkedItem pre-selected, in the
     * Material light alert theme from Lollipop on. A tap while offline only shows a toast and
     * leaves the dialog open. Online, it sends action 60 with the position and the model, then
     * closes; the change is applied when the reply reaches _handleCurrencyRequest.
     */
    private void createCurrencyOptionDialog(@IntRange(from = 0) int checkedItem) {
        //convert the list to CharSequence array
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < mCurrencyModels.size(); i++) {
            arrayList.add(mCurrencyModels.get(i).getName());
        }
        // The names pass through a raw ArrayList into a CharSequence array, the item type
        // setSingleChoiceItems takes.
        final CharSequence[] currencyList = (CharSequence[]) arrayList.toArray(new CharSequence[arrayList.size()]);
        AlertDialog.Builder dialogBuilder;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            dialogBuilder = new AlertDialog.Builder(fragmentActivity, android.R.style.Theme_Material_Light_Dialog_Alert);
        else
            dialogBuilder = new AlertDialog.Builder(fragmentActivity);
        dialogBuilder.setTitle(getString(R.string.change_currency));

        dialogBuilder.setSingleChoiceItems(currencyList, checkedItem,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int itemPosition) {
                        if (checkNetworkStatus.isConnected()) {
                            CrashReporter.logMessage("MorPg-createCurrencyOptionDialog-setSingleChoiceItems-itemPosition-"+itemPosition);
                            Bundle bundle = new Bundle();
                            bundle.putInt(getString(R.string.tag_position), itemPosition);
                            bundle.putParcelable("ID", mCurrencyModels.get(itemPosition));
                            sendRequest(60, bundle);
                            dialog.dismiss();
                        } else {
                            myToast(getString(R.string.check_internet));
                        }
                    }
                });

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();
    }

    /**
     * Relaunches to apply a new language. Preview mode starts PreviewMainActivity and closes the
     * task. Otherwise SplashActivity starts in a new, cleared task and the process then exits with
     * status 0, so static state such as AppConfig starts fresh.
     */
    public void setLocale(String lang) {
        if (isPreviewActivity) {
            Intent intent = new Intent(fragmentActivity, PreviewMainActivity.class);
            startActivity(intent);
            fragmentActivity.finishAffinity();
        }else {
            Intent intent = new Intent(fragmentActivity, SplashActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            fragmentActivity.startActivity(intent);
            Runtime.getRuntime().exit(0);

        }
    }

    /**
     * Preview logout. After confirmation it clears the encrypted prefs store, sends action 24
     * (home list cleanup) and then action 23 with the source screen, and restarts
     * PreviewMainActivity with the slide animation.
     */
    private void previewLogout() {

        android.app.AlertDialog.Builder builder = new AlertDialog.Builder(fragmentActivity);

        builder.setMessage(getString(R.string.dialog_logout_message));

        builder.setPositiveButton(getString(R.string.Ok), new DialogInterface.OnClickListener() {

            public void onClick(DialogInterface dialog, int which) {

                EncryptedPrefs sp = new EncryptedPrefs(fragmentActivity, fragmentActivity.getPackageName());
                sp.clear2();
                Bundle bundle = new Bundle();
                bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_value_more_pages));
                // Action 24 is sent without data; only action 23 carries the source screen.
                sendRequest(24, null);
                sendRequest(23, bundle);
                Intent intent = new Intent(fragmentActivity, PreviewMainActivity.class);
                fragmentActivity.finish();
                fragmentActivity.startActivity(intent);
                getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                dialog.dismiss();
            }
        });

        builder.setNegativeButton(getResources().getString(R.string.cancel_btn), new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
            }
        });

        AlertDialog alert11 = builder.create();
        alert11.show();
    }

    /**
     * Language picker, built like the currency one. Picking the current language does nothing and
     * the dialog stays open. Another language wipes caches, checkout and the cached page lists,
     * and saves the choice under "multi_language". It also sets the config refresh flag, clears
     * the parked lists, logs the change and relaunches through setLocale.
     */
    private void createLanguageOptionDialog(@IntRange(from = 0) int checkedItem) {
        ArrayList arrayList = new ArrayList();
        for (int i = 0; i < mMultiLangModels.size(); i++) {
            arrayList.add(mMultiLangModels.get(i).getName());
        }
        //convert the list to CharSequence array
        final CharSequence[] currencyList = (CharSequence[]) arrayList.toArray(new CharSequence[arrayList.size()]);
        AlertDialog.Builder dialogBuilder;
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            dialogBuilder = new AlertDialog.Builder(fragmentActivity, android.R.style.Theme_Material_Light_Dialog_Alert);
        else
            dialogBuilder = new AlertDialog.Builder(fragmentActivity);


        dialogBuilder.setTitle(getString(R.string.change_language));

        dialogBuilder.setSingleChoiceItems(currencyList, checkedItem,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int itemPosition) {
                        final LanguageModel languageModel = mMultiLangModels.get(itemPosition);
                        // With no language chosen before (a first choice), the previous one is blank.
                        LanguageModel previous = AppConfig.appSettings.getSelectedLanguage() != null ? AppConfig.appSettings.getSelectedLanguage() : new LanguageModel();
                        // Codes are compared exactly, so "EN" and "en" count as different
                        // languages.
                        if (!languageModel.getCountry_code().equals(previous.getCountry_code())) {

                            plobalFunctions.clearCachedData();
                            Utility sdk = Utility.getInstance(fragmentActivity);
                            try {
                                // A failure while clearing the SDK is ignored, so the rest of the
                                // cleanup still runs.
                                SDKUtility.getInstance(fragmentActivity).clearSDK();
                            } catch (Exception ex){}
                            sdk.clearEcomData();

                            // The "caching" shared-preferences file is emptied with apply, which
                            // writes to disk asynchronously.
                            SharedPreferences prefs = fragmentActivity.getSharedPreferences("caching" , Context.MODE_PRIVATE);
                            SharedPreferences.Editor editor = prefs.edit();
                            editor.clear();
                            editor.apply();

                            SDKUtility.getInstance(fragmentActivity).clearCheckOut();
                            persistentStorage.remove2("checkout_id");
                            persistentStorage.remove2("checkout_type");
                            persistentStorage.putString(getResources().getString(R.string.review_client_details), "");
                            // Emptying both page caches makes the next reply take the empty-cache
                            // case and draw its list at once instead of parking it.
                            persistentStorage.putString("PAGE_RESPONSE", "");
                            persistentStorage.putString("POLICIES_RESPONSE", "");
                            persistentStorage.putString("multi_language", languageModel.toString());
                            persistentStorage.putBoolean(AppConfig.FeatureFlags.configRefreshKey, true);
                            AppDataHandler.pendingInfoPages = null;
                            AppDataHandler.pendingPolicyPages = null;

                            multiLangNameTextView.setText(languageModel.getName());
                            dialog.dismiss();

                            LinkedHashMap<String, Object> properties = new LinkedHashMap<>();
                            properties.put("Name", languageModel.getName());
                            properties.put("Code", languageModel.getCountry_code());
                            properties.put("Previous Code", previous.getCountry_code());
                            properties.put("Previous Name", previous.getName());
                            //send request to firebase
                            Bundle bundle = new Bundle();
                            bundle.putString("language_name", languageModel.getName());
                            bundle.putString("language_code", languageModel.getCountry_code());
                            bundle.putString("previous_language_code", previous.getCountry_code());
                            bundle.putString("previous_language_name", previous.getName());
                            plobalFunctions.logFirebaseEvent("language_changed", bundle);
                            //send request to appsflyer
                            Map<String, Object> eventValue = new HashMap<>();
                            eventValue.put("language_name", languageModel.getName());
                            eventValue.put("language_code", languageModel.getCountry_code());
                            eventValue.put("previous_language_code", previous.getCountry_code());
                            eventValue.put("previous_language_name", previous.getName());
                            plobalFunctions.logAppsFlyerEvent("language_changed", eventValue);
                            // The relaunch is posted 500 ms later on the main looper, so it runs
                            // after this click handler, the label update and the event calls have
                            // returned.
                            new Handler(Looper.getMainLooper()).postDelayed(() -> restartWithLocale(languageModel),500);

                        }
                    }

                    private void restartWithLocale(LanguageModel languageModel) {
                        setLocale(languageModel.getCountry_code());
                    }
                });

        AlertDialog alertDialog = dialogBuilder.create();
        alertDialog.show();

    }

    /**
     * Resets the login row to logged out when "logout_broadcast" arrives. It does not check
     * isAdded, and any exception while touching views is swallowed.
     */
    public class LogoutBroadcastReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context arg0, Intent arg1) {
            try {
                loginTextView.setText(getString(R.string.title_login));
                imageView_loginarrow.setVisibility(View.VISIBLE);
                is_user_loged_in = false;
            } catch (Exception e) {

            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mBroadcastReceiver was registered on the activity and is released in onDestroyView.
        LocalBroadcastManager.getInstance(fragmentActivity).unregisterReceiver(mPullNotificationsUpdate);
        LocalBroadcastManager.getInstance(fragmentActivity).unregisterReceiver(moreBroadcast);
    }

    /**
     * The page config is fetched on every start, so the rows reflect the latest config when the
     * screen returns.
     */
    @Override
    public void onStart() {
        super.onStart();
        getConfig();
    }

    /**
     * Requests the "more_page_configuration" config with an empty JSON body. subscribeOn(io) moves
     * the request off the main thread wherever it sits in the chain. observeOn(main) puts onNext
     * on the main thread, which top_integrations needs. Errors are ignored.
     */
    private void getConfig() {
        new GetConfigHandler(fragmentActivity, "more_page_configuration", new JSONObject())
                .sendRequest()
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new io.reactivex.observers.DisposableObserver() {
                    @Override
                    public void onNext(Object o) {

                        // onNext expects a ConfigModel. Its object1, when non-null, must be the
                        // config JSON string, which is passed to top_integrations; parse errors
                        // are swallowed.
                        applyConfig((ConfigModel) o);
                    }

                    public void applyConfig(ConfigModel configModel) {

                        try {
                            JSONObject jsonObject;
                            if (configModel.object1 != null) {
                                String config = (String) configModel.object1;
                                jsonObject = new JSONObject(config);
                                top_integrations(jsonObject);
                            }


                        } catch (Exception  e) {
                        }

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }
                });


    }
    /**
     * Rebuilds both integration containers from the config's "arrangement" when "show" is true.
     * Each shown entry becomes a view: "feature_link" gives a single feature row, and "no_link"
     * with type "section" gives a titled group of items; other kinds give no view. Any exception
     * stops the build, keeping the views added so far.
     */
    public void top_integrations(JSONObject jsonObject) {

        try {
            if (jsonObject != null && jsonObject.has("show") && jsonObject.getBoolean("show") && jsonObject.has("arrangement")) {

                JSONArray array = jsonObject.getJSONArray("arrangement");
                // Clearing before the loop keeps a refetch, from onStart or the content-update
                // broadcast, from stacking rows. The top container is shown only for a non-empty
                // arrangement and otherwise keeps its earlier visibility.
                layout_top_integrations.removeAllViews();
                above_login_integrations.removeAllViews();
                if (array.length() > 0) {
                    layout_top_integrations.setVisibility(View.VISIBLE);
                }

                // Title of the last integration item seen, carried over between items
                String title = "";
                for (int j = 0; j < array.length(); j++) {
                    JSONObject top_integration_jsonObject = array.getJSONObject(j);
                    if (top_integration_jsonObject.has("show") && top_integration_jsonObject.getBoolean("show")) {
                        View view = null;
                        switch ((top_integration_jsonObject.getString("link_type"))) {
                            case "feature_link":
                                view = inflater.inflate(R.layout.items_more_page, null);
                                TextView txtView_title = view.findViewById(R.id.txtView_title);
                                if (top_integration_jsonObject.has("title")) {
                                    title = top_integration_jsonObject.getString("title");
                                    txtView_title.setText(top_integration_jsonObject.getString("title"));


                                }
                                // finalTitle is the effectively final copy the click listener
                                // needs. Because title carries over, an entry without "title" logs
                                // the title of the last titled entry before it.
                                String finalTitle = title;

                                // An empty feature JSON leaves the row without a tag or a
                                // listener, yet the row is still added below.
                                String featureJsonString = plobalFunctions.getFeatureJson(top_integration_jsonObject.getString("id"));

                                if (!TextUtils.isEmpty(featureJsonString)) {
                                    final JSONObject featureJson = new JSONObject(featureJsonString);
                                    final String appFeatureId = featureJson.getString("app_feature_id");
                                    final String featureId = featureJson.getString("feature_id");
                                    final String layoutId = featureJson.getString("layout_id");
                                    // Feature "31" (the notification inbox) carries the unread
                                    // count. Its row is tagged with the id so
                                    // mPullNotificationsUpdate can find it later.
                                    if (featureId.equals("31")) {
                                        // A count of 0 hides the badge. Any other count is shown
                                        // with the feature's badge text colour on a tinted circle.
                                        TextView txt_cart_count = view.findViewById(R.id.txt_cart_count);
                                        if (AppConfig.pullNotificationCount == 0) {
                                            txt_cart_count.setVisibility(View.GONE);
                                        } else {
                                            txt_cart_count.setText(String.valueOf(AppConfig.pullNotificationCount));
                                            txt_cart_count.setVisibility(View.VISIBLE);
                                            //circle background
                                            txt_cart_count.setTextColor(plobalFunctions.getBadgeTextColor(featureId));
                                            txt_cart_count.setBackground(getBadgeCircleBackground(featureId));
                                        }
                                    }
                                    // Tagging the row with featureId lets mPullNotificationsUpdate
                                    // find the "31" row later.
                                    view.setTag(featureId);
                                    view.setOnClickListener(new OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            try {
                                                // Layout "53" opens container 0 directly. Other
                                                // features need a non-empty menu feature list;
                                                // without one, the tap does nothing.
                                                if (!TextUtils.isEmpty(layoutId) && layoutId.equals("53")) {
                                                    featureJson.put("container_id", "0");
                                                    Bundle bundle = new Bundle();
                                                    bundle.putString("app_details", ShopHelper.getInstance().buildAppInfo(fragmentActivity).toString());
                                                    bundle.putString("feature_details", featureJson.toString());
                                                    bundle.putString("app_feature_id", appFeatureId);
                                                    Intent Ecomintent = new Intent(fragmentActivity, MainActivityContainer.class);
                                                    Ecomintent.putExtra("feature_details", featureJson.toString());
                                                    fragmentActivity.startActivity(Ecomintent);
                                                } else {
                                                    if (plobalFunctions.getMenuFeatures().length() > 0) {

                                                        // An enabled feature with an app feature id opens a
                                                        // new MainActivityContainer, with container_id
                                                        // looked up from featureId. Ids not in the table
                                                        // keep the feature JSON's own container_id.
                                                        // Otherwise redirectFeature decides. Each of these
                                                        // paths then logs a feature-linked event with
                                                        // finalTitle.
                                                        if (plobalFunctions.isFeatureEnabled(appFeatureId)) {
                                                            if (!TextUtils.isEmpty(appFeatureId)) {
                                                                if (getString(R.string.config_shop_more).equalsIgnoreCase(featureId)) {
                                                                    featureJson.put("container_id", "7");
                                                                } else if (getString(R.string.config_shop_profile).equalsIgnoreCase(featureId)) {
                                                                    featureJson.put("container_id", "5");
                                                                } else if (getString(R.string.config_shop_cart).equalsIgnoreCase(featureId)) {
                                                                    featureJson.put("container_id", "2");
                                                                } else if (getString(R.string.config_shop_categories).equalsIgnoreCase(featureId)) {
                                                                    featureJson.put("container_id", "CONTAINER_CATEGORY");
                                                                } else if (getString(R.string.config_shop_home).equalsIgnoreCase(featureId)) {
                                                                    featureJson.put("container_id", "8");
                                                                } else if (getString(R.string.config_shop_image_gallery).equalsIgnoreCase(featureId)) {
                                                                    featureJson.put("container_id", "CONTAINER_IMAGES_GRID");
                                                                } else if ("31".equalsIgnoreCase(featureId)) {
                                                                    featureJson.put("container_id", "31");
                                                                } else if (getString(R.string.config_shop_fav).equalsIgnoreCase(featureId)) {
                                                                    featureJson.put("container_id", "CONTAINER_WISHLIST");
                                                                } else if ("32".equalsIgnoreCase(featureId)) {
                                                                    featureJson.put("container_id", "CONTAINER_SEARCH");
                                                                }
                                                                Bundle bundle = new Bundle();
                                                                bundle.putString("app_details", utility.buildAppInfo(fragmentActivity).toString());
                                                                bundle.putString("feature_details", featureJson.toString());
                                                                bundle.putString("app_feature_id", appFeatureId);
                                                                Intent Ecomintent = new Intent(fragmentActivity, MainActivityContainer.class);
                                                                Ecomintent.putExtra("feature_details", featureJson.toString());
                                                                fragmentActivity.startActivity(Ecomintent);

                                                                paEventLogger.sendFeatureLinkedEvent(fragmentActivity, appFeatureId, finalTitle, getString(R.string.more_page));
                                                            } else {
                                                                redirectFeature(featureJson, featureId, appFeatureId);
                                                                paEventLogger.sendFeatureLinkedEvent(fragmentActivity, appFeatureId, finalTitle, getString(R.string.more_page));
                                                            }

                                                        } else {
                                                            redirectFeature(featureJson, featureId, appFeatureId);
                                                            paEventLogger.sendFeatureLinkedEvent(fragmentActivity, appFeatureId, finalTitle, getString(R.string.more_page));
                                                        }

                                                    }

                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                                // Feature rows are full width, with the top_margin_16 dimension as
                                // their bottom margin.
                                LinearLayout.LayoutParams itemParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                itemParams.bottomMargin = (int) getResources().getDimension(R.dimen.top_margin_16);
                                view.setLayoutParams(itemParams);
                                break;
                            case "no_link":
                                // A "no_link" entry whose type is not "section" yields no view,
                                // and a missing "type" throws and ends the whole build.
                                if (top_integration_jsonObject.getString("type").equals("section")) {
                                    view = inflater.inflate(R.layout.more_page_section_item, null);
                                    TextView txtView_section_header = view.findViewById(R.id.more_page_section_item_header_textview);
                                    LinearLayout more_page_section_item_LinearLayout = view.findViewById(R.id.more_page_section_item_LinearLayout);
                                    if (top_integration_jsonObject.has("title")) {
                                        txtView_section_header.setText(top_integration_jsonObject.getString("title"));
                                    } else {
                                        txtView_section_header.setVisibility(View.GONE);
                                    }
                                    if (top_integration_jsonObject.has("items")) {
                                        // Items stack vertically unless layout_id is
                                        // "horizontal_icon_only". That value turns the section
                                        // into one row of icons on a transparent background, each
                                        // weighted 1 so they share the width equally.
                                        String layout_id = "vertical";
                                        if (top_integration_jsonObject.has("layout_id")) {
                                            layout_id = top_integration_jsonObject.getString("layout_id");
                                        }
                                        JSONArray items = top_integration_jsonObject.getJSONArray("items");
                                        if (items.length() > 0) {
                                            if (layout_id.equals("horizontal_icon_only")) {
                                                more_page_section_item_LinearLayout.setOrientation(LinearLayout.HORIZONTAL);
                                            }
                                            for (int k = 0; k < items.length(); k++) {
                                                JSONObject item_jsonObject = items.getJSONObject(k);
                                                // Each item needs a boolean "show"; a missing one
                                                // throws and ends the whole build.
                                                if (item_jsonObject.getBoolean("show")){
                                                    View view2 = inflater.inflate(R.layout.more_list_item, null);
                                                    if (layout_id.equals("horizontal_icon_only")) {
                                                        view2 = inflater.inflate(R.layout.more_page_image_item, null);
                                                        LinearLayout more_page_image_LinearLayout = view2.findViewById(R.id.more_page_image_LinearLayout);
                                                        ImageView imgView = view2.findViewById(R.id.more_page_image_ImageView);
                                                        String icon_url = "";
                                                        if (item_jsonObject.has("icon_url")) {
                                                            icon_url = item_jsonObject.getString("icon_url");
                                                        }
                                                        // Icon items without an icon_url hide the image but
                                                        // still take their share of the row.
                                                        if (!TextUtils.isEmpty(icon_url)) {
                                                            ProductUtils.INSTANCE.loadImage(fragmentActivity, imgView, icon_url);
                                                        } else {
                                                            imgView.setVisibility(View.GONE);
                                                        }
                                                        LinearLayout.LayoutParams imageParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                                                        imageParams.weight = 1.0f;
                                                        imageParams.gravity = Gravity.CENTER;
                                                        view2.setLayoutParams(imageParams);
                                                        view2.setPadding((int) getResources().getDimension(R.dimen.top_margin_8), (int) getResources().getDimension(R.dimen.top_margin_8), (int) getResources().getDimension(R.dimen.top_margin_8), (int) getResources().getDimension(R.dimen.top_margin_8));
                                                        more_page_section_item_LinearLayout.setBackgroundColor(ContextCompat.getColor(fragmentActivity, android.R.color.transparent));
                                                    } else {
                                                        final TextView textView = view2.findViewById(R.id.more_list_item_TextView);

                                                        // The divider is hidden on the last index of items,
                                                        // and hidden items count toward that index.
                                                        if (k == items.length() - 1) {
                                                            TextView divider = view2.findViewById(R.id.more_list_item_divider_TextView);
                                                            divider.setVisibility(View.GONE);
                                                        }

                                                        title = "";
                                                        if (item_jsonObject.has("title")) {
                                                            title = item_jsonObject.getString("title");
                                                            if (!TextUtils.isEmpty(title) && !title.equals("null")) {
                                                                textView.setText(Html.fromHtml(title));
                                                            } else {
                                                                title = "";
                                                                textView.setText("");
                                                            }

                                                        }
                                                    }
                                                    view2.setOnClickListener(new OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                            try {
                                                                CrashReporter.logMessage("MorPg-infoView-setOnClickListener");
                                                                // Items without "url" do nothing when tapped. An
                                                                // item whose link_type equals the external webview
                                                                // string opens its URL, with variables replaced,
                                                                // through openExternalBrowser. Any other item opens
                                                                // container 3 with the item itself. A missing
                                                                // link_type throws and is reported.
                                                                if (item_jsonObject.has("url")) {
                                                                    String url = item_jsonObject.getString("url");
                                                                    if (item_jsonObject.getString("link_type").equals(getString(R.string.external_webview))) {

                                                                        String replaceVariant = plobalFunctions.replaceUrlVariables(url);

                                                                        openExternalBrowser(replaceVariant);

                                                                    } else {
                                                                        JSONObject jsonObject = new JSONObject();
                                                                        if (item_jsonObject.has("title")) {
                                                                            jsonObject.put("feature_name", item_jsonObject.getString("title"));
                                                                        } else {
                                                                            jsonObject.put("feature_name", "");
                                                                        }
                                                                        jsonObject.put("container_id", "3");
                                                                        jsonObject.put("elements_json", item_jsonObject);
                                                                        Intent infoIntent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                                                                        infoIntent.putExtra("feature_details", jsonObject.toString());
                                                                        getActivity().startActivity(infoIntent);
                                                                        getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);

                                                                    }
                                                                }
                                                            } catch (Exception e) {
                                                                new ErrorReportTask(getActivity(), e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
                                                            }
                                                        }
                                                    });
                                                    more_page_section_item_LinearLayout.addView(view2);
                                                }
                                            }
                                        }
                                    }
                                }
                                break;
                        }
                        // A missing or JSON-null "position" means "top".
                        if (view != null) {
                            String position = "top";
                            if (!top_integration_jsonObject.isNull("position"))
                                position = top_integration_jsonObject.getString("position");

                            if (position.equals("above_login")) {

                                above_login_integrations.addView(view);
                            } else {
                                layout_top_integrations.addView(view);
                            }

                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Sets container_id from featureId using the same table as top_integrations minus the wishlist
     * entry. It then opens a new MainActivityContainer when this fragment was created inside one.
     * Otherwise it asks the host through sendDataByApp_feature_id with "more_page" and an empty
     * ConfigModel. Errors are swallowed.
     */
    public void redirectFeature(JSONObject jsonObject1, String featureId, String appFeatureId) {
        try {
            if (getString(R.string.config_shop_more).equalsIgnoreCase(featureId)) {
                jsonObject1.put("container_id", "7");
            } else if (getString(R.string.config_shop_profile).equalsIgnoreCase(featureId)) {
                jsonObject1.put("container_id", "5");
            } else if (getString(R.string.config_shop_cart).equalsIgnoreCase(featureId)) {
                jsonObject1.put("container_id", "2");
            } else if (getString(R.string.config_shop_categories).equalsIgnoreCase(featureId)) {
                jsonObject1.put("container_id", "CONTAINER_CATEGORY");
            } else if (getString(R.string.config_shop_home).equalsIgnoreCase(featureId)) {
                jsonObject1.put("container_id", "8");
            } else if (getString(R.string.config_shop_image_gallery).equalsIgnoreCase(featureId)) {
                jsonObject1.put("container_id", "CONTAINER_IMAGES_GRID");
            } else if ("31".equalsIgnoreCase(featureId)) {
                jsonObject1.put("container_id", "31");
            } else if ("32".equalsIgnoreCase(featureId)) {
                jsonObject1.put("container_id", "CONTAINER_SEARCH");
            }

            if (is_MainActivityContainer) {
                Bundle bundle = new Bundle();
                bundle.putString("app_details", utility.buildAppInfo(fragmentActivity).toString());
                bundle.putString("feature_details", jsonObject1.toString());
                bundle.putString("app_feature_id", appFeatureId);
                Intent Ecomintent = new Intent(fragmentActivity, MainActivityContainer.class);
                Ecomintent.putExtra("feature_details", jsonObject1.toString());
                fragmentActivity.startActivity(Ecomintent);
            } else {
                ConfigModel configModel = new ConfigModel();
                fragmentCommunication.sendDataByApp_feature_id(appFeatureId, "more_page", configModel);
            }
        } catch (Exception e) {

        }

    }

    /**
     * Tints the circle drawable with the feature's badge colour using SRC_ATOP, which keeps the
     * circle's shape and replaces its colour.
     */
    private Drawable getBadgeCircleBackground(String featureId) {
        Drawable circleDrawable = getResources().getDrawable(R.drawable.circle_background);
        int color = plobalFunctions.getBadgeColor(featureId);

        // Explicitly set the background color to black if it is white
        if (color == Color.WHITE) {
            color = Color.BLACK;
        }

        // Set the color filter using the SRC_ATOP mode
        circleDrawable.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP));

        return circleDrawable;
    }
    /**
     * Applies parked updates. For each pending field that is set, it draws the list now stored in
     * prefs, which is the fresh list the last reply saved, then clears the field and hides the
     * label. After a policy change, for example, the pending field holds the older list and prefs
     * hold the new one, so the tap shows the new one.
     */
    View.OnClickListener new_updates_available_click = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            try {
                CrashReporter.logMessage("MorPg-new_updates_available_click-setOnClickListener");
                if(AppDataHandler.pendingInfoPages != null){
                    String strPolicies = getStringFromPref("PAGE_RESPONSE", "");
                    initInfoPages(new JSONArray(strPolicies), getResources().getString(R.string.caller_info));
                    AppDataHandler.pendingInfoPages = null;
                }
                if(AppDataHandler.pendingPolicyPages != null){
                    String strPolicies = getStringFromPref("POLICIES_RESPONSE", "");
                    initInfoPages(new JSONArray(strPolicies), getResources().getString(R.string.caller_more));
                    AppDataHandler.pendingPolicyPages = null;
                }
                tv_new_updates_available.setVisibility(View.GONE);

            }catch (Exception e){
                new ErrorReportTask(getActivity(), e, AppConfig.appSettings.getApp_id(), "", getClass().getSimpleName()).execute();
            }
        }
    };
    /**
     * Refetches the page config when "more_page_content_update_broadcast" arrives, which rebuilds
     * the integration rows.
     */
    BroadcastReceiver moreBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getConfig();
        }
    };
    /**
     * Refreshes the unread count on the tagged "31" row in the top container only. A badge in
     * the above-login container is not updated.
     */
    private BroadcastReceiver mPullNotificationsUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Runs only while AppConfig.showCartBadge is set. Unlike getBadgeCircleBackground, it
            // tints with a PorterDuff filter and has no white-to-black swap.
            if (AppConfig.showCartBadge) {
                if (layout_top_integrations != null && layout_top_integrations.getChildCount() > 0) {
                    for (int i = 0; i < layout_top_integrations.getChildCount(); i++) {
                        View view = layout_top_integrations.getChildAt(i);
                        if (view.getTag() != null && view.getTag().equals("31")) {
                            TextView txt_cart_count = view.findViewById(R.id.txt_cart_count);
                            if (AppConfig.pullNotificationCount == 0) {
                                txt_cart_count.setVisibility(View.GONE);
                            } else {
                                txt_cart_count.setText(String.valueOf(AppConfig.pullNotificationCount));
                                txt_cart_count.setVisibility(View.VISIBLE);
                                //circle background
                                Drawable circleDrawable = getResources().getDrawable(R.drawable.circle_background);
                                circleDrawable.setColorFilter(plobalFunctions.getBadgeColor("31"), PorterDuff.Mode.SRC_ATOP);
                                txt_cart_count.setTextColor(plobalFunctions.getBadgeTextColor("31"));
                                txt_cart_count.setBackground(circleDrawable);

                            }
                        }
                    }
                }
            }
        }
    };
}
