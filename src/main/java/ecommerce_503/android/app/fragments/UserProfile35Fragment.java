/*
 * Builds the account screen: a login/logout button, a name and email header, rows for orders,
 * addresses, favourites and settings, web integrations and a feature list from server config, and
 * the flows for changing the password and deleting the account. Data comes in two ways. getConfig
 * fetches the "account" config and feeds initTopIntegrations and initFeatureList. sendRequest
 * posts numbered requests to the hosting BaseActivity with mReceiver as the reply target, and
 * ResponseHandler routes each reply by its what code to a _handle method. Local broadcasts
 * registered in onCreateView and removed in onDestroy rerun the config fetch or the login check,
 * or refresh the unread badge. Page script in integration WebViews calls back through
 * ProfileJsBridge.
 */
package ecommerce_503.android.app.fragments;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.HapticFeedbackConstants;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.CookieManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.bumptech.glide.Glide;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.textfield.TextInputLayout;
import com.google.gson.Gson;

import ecommerce.privaza.shopify.buy3.model.Customer;
import ecommerce.privaza.shopify.network.CustomerUpdater;
import ecommerce.privaza.shopify.events.Analytics;
import ecommerce.privaza.shopify.request2.JsonPostRequest;
import ecommerce.privaza.shopify.common.GetConfigHandler;
import ecommerce.privaza.shopify.common.PAEventLogger;
import ecommerce.privaza.shopify.common.SDKUtility;
import ecommerce.privaza.shopify.common.Utility;

import ecommerce_503.android.app.MyApplication;
import ecommerce_503.android.app.R;
import ecommerce_503.android.app.activities.BaseActivity;
import ecommerce_503.android.app.activities.LoginActivity;
import ecommerce_503.android.app.activities.LoginRegisterActivity;
import ecommerce_503.android.app.activities.MainActivityContainer;
import ecommerce_503.android.app.activities.SplashActivity;
import ecommerce_503.android.app.activities.TrackOrderActivity;
import ecommerce_503.android.app.checkout.CrashReporter;
import ecommerce_503.android.app.checkout.DataCallback;
import ecommerce_503.android.app.checkout.JsBridge;
import ecommerce_503.android.app.checkout.ProductUtils;
import ecommerce_503.android.app.checkout.ShopHelper;
import ecommerce_503.android.app.view.ErrorSpan;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.locks.ReentrantLock;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.ImageLoaderProvider;
import privaza.android.baselib.api.ConnectivityHelper;
import privaza.android.baselib.callback.CompletionCallback;
import privaza.android.baselib.callback.TaskListener;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppConfig2;
import privaza.android.baselib.prefs.AppDataHandler;
import privaza.android.baselib.prefs.EncryptedPrefs;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.PreferenceStore;
import privaza.android.baselib.customView.DotProgressBar;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.WishListItem;

/**
 * Implements DeleteAccountListener so the consent dialog opened from btn_delete_account can call
 * deleteAccount back. The hosting activity must be a DataCallback, because initComponents casts to
 * it. It must also be a BaseActivity, because sendRequest casts to it. Either cast throws
 * ClassCastException otherwise.
 */
public class UserProfile35Fragment extends PlobalBaseFragment implements DeleteUserAccountConsentFragment.DeleteAccountListener {
    /**
     * Value the login screen puts in its "login" int extra on success. onActivityResult compares
     * against it, and a missing extra reads as 0, so it never matches.
     */
    private static final int SUCCESS = 10;
    private static final String TAG = "ProPg-";
    /**
     * Request code for login screens started from the login button and from the bridge's
     * redirectTo. Only replies with this code get the full refresh in onActivityResult.
     */
    private static final int LOGIN_REQUEST = 201;
    private View mBaseView = null;
    private FrameLayout progressBar;
    /**
     * Created in onCreateView with the package name as its store name. It is read for the cached
     * customer JSON and for the my-orders layout ids, so it must exist before the first login
     * reply or order-row tap.
     */
    EncryptedPrefs persistentStorage;
    /**
     * Reply target passed to BaseActivity.sendMessage with every request. Its ResponseHandler
     * picks the handler by the reply's what code.
     */
    private Messenger mReceiver;
    private LayoutInflater mInflater = null;
    private RelativeLayout myAddressRelativeLayout, myOrderRelativeLayout, favRelativeLayout;
    private Button relative_myprofile_login;
    private TextView btn_edit_profile, btn_change_password, btn_delete_account;
    private CheckBox checkbox_notification;
    private DataCallback fragmentCommunication;
    private PAEventLogger paEventLogger;
    private ShopHelper mainUtility;
    private Customer customerModel;
    private ErrorSpan typefaceSpan;
    private MyAddressListingFragment myAddressListingFragment;
    private ArrayList<WishListItem> mWishListItems = null;
    /**
     * True while the logout dialog is showing. The access-denied branches check it, so a second
     * expired-session reply does not stack another dialog on the first.
     */
    private boolean isDialogShow = false;
    private TextView textview_user_name, textview_user_email;
    private LinearLayout layout_edit_profile;
    private LinearLayout featuresListLinearLayout;
    /**
     * Set only from a config reply. It is null until then, which makes initTopIntegrations throw
     * inside its own try and makes isIntegrationUrl return false.
     */
    private ArrayList<IntegrationsModel> integrationsModelArrayList;
    private LinearLayout profile_top_integrations;
    /**
     * Decides in redirectFeature between starting a new MainActivityContainer and handing the
     * feature to fragmentCommunication.
     */
    private boolean is_MainActivityContainer;
    private boolean showOutOfStockProducts = true;
    private BottomSheetDialog dialog_passwrd_change;
    /**
     * Set while a password update request is in flight. The submit button checks it so a second
     * tap does not start another update.
     */
    private boolean iscalledApi = false;
    /**
     * Used only as a busy flag for initTopIntegrations. It is taken at the start of a rebuild and
     * released by the integration request's callbacks or by the rebuild's catch block. While it is
     * held, further rebuild calls return at once.
     */
    private ReentrantLock reentrantLock = new ReentrantLock();
    private Switch switch_notification;

    /**
     * Refetches the account config when a profile content update is broadcast. That in turn
     * rebuilds the integrations and the feature list, then rechecks the login state.
     */
    BroadcastReceiver profileBroadcast = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            getConfig();
        }
    };

    /**
     * Refreshes the unread-count badge on feature rows that initFeatureList already built, without
     * rebuilding the list.
     */
    private BroadcastReceiver mPullNotificationsUpdate = new BroadcastReceiver() {
        @Override
        public void onReceive(Context arg0, Intent intent) {
            // Does nothing when notifications are off in AppConfig, so any badge keeps its last
            // state.
            if (AppConfig.notificationsEnabled) {
                try {
                    if (featuresListLinearLayout != null && featuresListLinearLayout.getChildCount() > 0) {
                        for (int i = 0; i < featuresListLinearLayout.getChildCount(); i++) {
                            View view = featuresListLinearLayout.getChildAt(i);
                            // Only rows built from a matching feature JSON carry a tag. Rows for
                            // config items without a feature entry are skipped here.
                            if (view.getTag() != null) {
                                JSONObject featureObject = new JSONObject(view.getTag().toString());
                                String featureId = featureObject.getString("feature_id");
                                // The value is discarded, but a tag without layout_id throws here,
                                // and the empty catch below then ends the whole scan.
                                featureObject.getString("layout_id");

                                if (featureId.equals("31")) {
                                    TextView unreadMessageCountBadge = ((TextView) view.findViewById(R.id.profile_35_line_item_badge_count));

                                    // A count below one hides the badge. For example, a count of 3
                                    // shows "3" in the feature's badge text colour on a circle
                                    // tinted with its badge colour.
                                    if (AppConfig.pullNotificationCount < 1) {
                                        unreadMessageCountBadge.setVisibility(View.GONE);
                                    } else {
                                        unreadMessageCountBadge.setText(String.valueOf(AppConfig.pullNotificationCount));
                                        unreadMessageCountBadge.setVisibility(View.VISIBLE);
                                        Drawable unwrappedDrawable = getResources().getDrawable(R.drawable.circle_background);
                                        unwrappedDrawable.setColorFilter(plobalFunctions.getBadgeColor(featureId), PorterDuff.Mode.SRC_ATOP);
                                        unreadMessageCountBadge.setTextColor(plobalFunctions.getBadgeTextColor(featureId));
                                        unreadMessageCountBadge.setBackground(getBadgeCircleBackground(featureId));
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception ex) {
                }
            }
        }
    };

    /**
     * Reruns the login-state check when a user update is broadcast, so the header and rows follow
     * a login or logout made elsewhere.
     */
    private BroadcastReceiver mLogout = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            sendAPICalls();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        CrashReporter.logMessage(TAG + "onCreateView");
        mInflater = inflater;
        mBaseView = inflater.inflate(R.layout.fragment_profile_35, container, false);
        persistentStorage = new EncryptedPrefs(fragmentActivity, fragmentActivity.getPackageName());
        initComponents();
        paEventLogger = PAEventLogger.getInstance(fragmentActivity);
        mainUtility = ShopHelper.getInstance();
        // Wraps password error texts in changePassword with the app typeface.
        typefaceSpan = new ErrorSpan(AppConfig.typeface);

        // Compares simple class names, so this is true only when the fragment is hosted by
        // MainActivityContainer itself.
        if (fragmentActivity.getClass().getSimpleName().equals(MainActivityContainer.class.getSimpleName())) {
            is_MainActivityContainer = true;
        }

        LocalBroadcastManager.getInstance(fragmentActivity).registerReceiver(mPullNotificationsUpdate, new IntentFilter("pull_notifications_update_broadcast"));
        LocalBroadcastManager.getInstance(fragmentActivity).registerReceiver(mLogout, new IntentFilter("user_update_broadcast"));
        LocalBroadcastManager.getInstance(fragmentActivity).registerReceiver(profileBroadcast, new IntentFilter("profile_page_content_update_broadcast"));

        // Lets a caller open the address list straight away by passing REDIRECT_TO in the
        // arguments.
        redirectTo(getArguments());

        plobalFunctions.logScreenView(getString(R.string.tag_analytics_my_profile), fragmentActivity);
        return mBaseView;
    }

    /**
     * Shows the in-app update view when a newer version number is stored under latest_app_version
     * and no update is already downloaded. A missing key reads as 0, which keeps the view hidden.
     * It is skipped when the fragment has no view yet.
     */
    private void checkAppUpdate() {
        if (isUpdateDownloaded) return;
        //get downloaded app update
        long latestAppVersion = PreferenceStore.getInstance().getInt(fragmentActivity, fragmentActivity.getPackageName(), "latest_app_version", 0);
        if (latestAppVersion > 34L && getView() != null) {
            ((InAppUpdateDialogView) getView().findViewById(R.id.inappView)).setVisibility(View.VISIBLE);
        }
    }

    /**
     * Only the value "addresses" (any letter case) is acted on, and only for a logged-in user with
     * a known customer. Offline, a toast is shown instead. Any other value, or a missing key, does
     * nothing.
     */
    public void redirectTo(Bundle arguments) {
        if (arguments != null && arguments.containsKey("REDIRECT_TO")) {
            String redirectTo = arguments.getString("REDIRECT_TO");
            if (redirectTo.equalsIgnoreCase("addresses")) {
                if (Utility.getInstance(fragmentActivity.getApplicationContext()).IsUserLoggedIn() && SDKUtility.getCustomer() != null) {
                    if (checkNetworkStatus.isNetworkAvailable())
                        openAddressList();
                    else
                        myToast(getString(R.string.check_internet));
                }
            }
        }
    }

    /**
     * Looks up views and attaches every click handler, then starts the config fetch. It needs
     * mBaseView to be inflated first, since all lookups go through it.
     */
    private void initComponents() {

        CrashReporter.logMessage(TAG + "initComponents");
        fragmentCommunication = (DataCallback) fragmentActivity;
        // The Handler binds to the looper of the thread that creates it, here the one running
        // onCreateView, so replies are handled on that thread and may touch views.
        mReceiver = new Messenger(new ResponseHandler());
        progressBar = mBaseView.findViewById(R.id.loaderCnt);
        myAddressRelativeLayout = mBaseView.findViewById(R.id.profile_35_address_relativeLayout);
        myOrderRelativeLayout = mBaseView.findViewById(R.id.profile_35_my_order_relativeLayout);
        favRelativeLayout = mBaseView.findViewById(R.id.profile_35_fav_relativeLayout);
        textview_user_name = mBaseView.findViewById(R.id.profile_35_user_name);
        textview_user_email = mBaseView.findViewById(R.id.profile_35_user_email);
        profile_top_integrations = mBaseView.findViewById(R.id.profile_top_integrations);
        featuresListLinearLayout = mBaseView.findViewById(R.id.profile_35_features_integrations);
        layout_edit_profile = mBaseView.findViewById(R.id.layout_edit_profile);
        btn_edit_profile = mBaseView.findViewById(R.id.btn_edit_profile);

        btn_change_password = mBaseView.findViewById(R.id.btn_change_password);
        btn_edit_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the edit-profile container. The same container id and JSON shape are built
                // in onActivityResult after a phone-number login.
                String container_id = "edit_profile_info";
                try {
                    JSONObject container_details = new JSONObject();
                    container_details.put("feature_name", getString(R.string.edit_profile));

                    container_details.put("container_id", container_id);
                    Intent Myintent = new Intent(UserProfile35Fragment.this.fragmentActivity, MainActivityContainer.class);
                    Myintent.putExtra("feature_details", container_details.toString());
                    startActivity(Myintent);
                    fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } catch (Exception e) {

                }
            }

        });

        btn_change_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                changePassword();

            }
        });

        relative_myprofile_login = mBaseView.findViewById(R.id.profile_35_login_button);
        btn_delete_account = mBaseView.findViewById(R.id.btn_delete_account);

        relative_myprofile_login.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (Build.VERSION.SDK_INT >= 23) {
                    performHapticFeedback(v, HapticFeedbackConstants.CONFIRM);
                }
                // The button's own text picks the action. The login title starts a login, and any
                // other text (the logout label set after login) asks to log out.
                if (relative_myprofile_login.getText().toString().equals(getString(R.string.title_login))) {

                    CrashReporter.logMessage(TAG + "btn_myprofile_login-setOnClickListener");
                    // When checkOtpLogin returns true, that call handles login itself and no
                    // LoginActivity is started here.
                    if (!MyApplication.getInstance().checkOtpLogin(requireActivity())) {
                        Intent Myintent = new Intent(fragmentActivity, LoginActivity.class);
                        Myintent.putExtra("isFromPlaceOrder", true);
                        Myintent.putExtra(fragmentActivity.getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_my_profile));
                        Myintent.putExtra("is_guest_login", false);
                        // Started for a result so onActivityResult can refresh the header, rows
                        // and integrations once LOGIN_REQUEST returns.
                        startActivityForResult(Myintent, LOGIN_REQUEST);
                        getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    }
                } else {
                    CrashReporter.logMessage(TAG + "relativelayout_logout-setOnClickListener");
                    // Both paths show the same cancellable confirmation. Only the message changes,
                    // depending on whether logout also empties the cart.
                    if (AppConfig.CartSettings.clearCartOnLogout) {
                        logout(getString(R.string.dialog_logout_message_with_cart_clear_message), true);
                    } else {
                        logout(getString(R.string.dialog_logout_message), true);
                    }
                }
            }
        });

        // Shows the consent dialog as a child fragment. Its confirmation comes back through
        // deleteAccount, which this class implements.
        btn_delete_account.setOnClickListener(view -> {
            if (Build.VERSION.SDK_INT >= 30) {
                performHapticFeedback(view, HapticFeedbackConstants.CONFIRM);
            }

            DeleteUserAccountConsentFragment.Companion.newInstance().show(getChildFragmentManager(), DeleteUserAccountConsentFragment.class.getSimpleName());
        });

        favRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    CrashReporter.logMessage(TAG + "favRelativeLayout-setOnClickListener");
                    // Opens the favourites container with id "6" and the favourite flag. It also
                    // tells the host activity to switch to the favourites tab and logs the view.
                    // Any failure is reported through ErrorReportTask instead of being thrown.
                    String container_id = "6";
                    JSONObject container_details = new JSONObject();
                    container_details.put("feature_name", fragmentActivity.getString(R.string.label_favorite));
                    container_details.put("container_id", container_id);
                    container_details.put("favourite", true);
                    Intent Myintent = new Intent(getActivity().getApplicationContext(), MainActivityContainer.class);
                    Myintent.putExtra("feature_details", container_details.toString());
                    startActivity(Myintent);
                    getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                    fragmentCommunication.sendData(getResources().getString(R.string.config_shop_profile), "change_tab_to_favourite");
                    sendFireBaseAnalyticsEvent(fragmentActivity.getString(R.string.tag_source_screen_my_profile), "favorites_viewed");
                } catch (Exception e) {
                    new ErrorReportTask(fragmentActivity, e, AppConfig2.appId, AppConfig2.appSecret, getContext().getClass().getSimpleName()).execute();
                }
            }
        });

        myOrderRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashReporter.logMessage(TAG + "myOrderRelativeLayout-setOnClickListener");
                if (checkNetworkStatus.isNetworkAvailable()) {
                    try {
                        // Reads the saved my-orders layout id and its fallback, both defaulting to
                        // "0". A stored "2" is kept as is, and anything else goes through
                        // resolveLayoutId. A result of "1" or "2" opens the orders container with
                        // that layout id. Any other result opens TrackOrderActivity.
                        String layoutID = persistentStorage.getString2(getString(R.string.tag_source_screen_my_orders).concat("layout_id"), "0");
                        String fallbackID = persistentStorage.getString2(getString(R.string.tag_source_screen_my_orders).concat("fallback_layout_id"), "0");
                        if (!layoutID.equals("2")) {
                            layoutID = ProductUtils.INSTANCE.resolveLayoutId(layoutID, fallbackID);
                        }
                        if (layoutID.equals("1")) {
                            JSONObject container_details = new JSONObject();
                            container_details.put("feature_name", UserProfile35Fragment.this.getString(R.string.my_orders));
                            String container_id = "CONTAINER_MY_ORDERS";
                            container_details.put("container_id", container_id);
                            container_details.put("layout_id", layoutID);
                            Intent Myintent = new Intent(UserProfile35Fragment.this.getActivity().getApplicationContext(), MainActivityContainer.class);
                            Myintent.putExtra("feature_details", container_details.toString());
                            startActivity(Myintent);
                            getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        } else if (layoutID.equals("2")) {
                            JSONObject container_details = new JSONObject();
                            container_details.put("feature_name", UserProfile35Fragment.this.getString(R.string.my_orders));
                            String container_id = "CONTAINER_MY_ORDERS";
                            container_details.put("container_id", container_id);
                            container_details.put("layout_id", layoutID);
                            Intent Myintent = new Intent(UserProfile35Fragment.this.getActivity().getApplicationContext(), MainActivityContainer.class);
                            Myintent.putExtra("feature_details", container_details.toString());
                            startActivity(Myintent);
                            getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        } else {
                            Intent intent = new Intent(getActivity(), TrackOrderActivity.class);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                    } catch (Exception e) {
                    }
                    // Sits after the try, so the event is logged even when building or starting
                    // the intent failed. It is skipped only when offline.
                    sendFireBaseAnalyticsEvent(fragmentActivity.getString(R.string.tag_source_screen_my_profile), "my_order_viewed");
                } else {
                    myToast(getString(R.string.internet_unavailble));
                }
            }
        });

        myAddressRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CrashReporter.logMessage(TAG + "myAddressRelativeLayout-setOnClickListener");
                // Offline, only a toast is shown. The address_viewed event below is logged either
                // way.
                if (checkNetworkStatus.isNetworkAvailable()) {
                    openAddressList();
                } else {
                    myToast(getString(R.string.check_internet));
                }

                sendFireBaseAnalyticsEvent(fragmentActivity.getString(R.string.tag_source_screen_my_profile), "address_viewed");
            }
        });

        // The settings row passes app details and an empty elements_json to the settings
        // container.
        RelativeLayout relative_notification = (RelativeLayout) mBaseView.findViewById(R.id.profile_35_notification_relativeLayout);
        relative_notification.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String container_id = "CONTAINER_SETTINGS";
                try {
                    JSONObject container_details = new JSONObject();
                    container_details.put("feature_name", UserProfile35Fragment.this.getString(R.string.settings));
                    container_details.put("container_id", container_id);
                    container_details.put("app_details", mainUtility.buildAppInfo(UserProfile35Fragment.this.fragmentActivity));
                    container_details.put("elements_json", new JSONObject());
                    Intent Myintent = new Intent(UserProfile35Fragment.this.fragmentActivity, MainActivityContainer.class);
                    Myintent.putExtra("feature_details", container_details.toString());
                    startActivity(Myintent);
                    fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                } catch (Exception e) {
                }
            }
        });
        // The config fetch runs last, after every view field it will fill has been looked up.
        getConfig();
    }

    /**
     * Reuses one MyAddressListingFragment instance and shows it only when it is neither added nor
     * visible, so repeated taps or redirects do not show a second copy. source_screen tells the
     * list which screen opened it.
     */
    public void openAddressList() {
        if (myAddressListingFragment == null) {
            myAddressListingFragment = new MyAddressListingFragment();
        }
        if (!myAddressListingFragment.isAdded() && !myAddressListingFragment.isVisible()) {
            Bundle bundle = new Bundle();
            bundle.putString("source_screen", "user_profile_page_35");
            myAddressListingFragment.setArguments(bundle);
            myAddressListingFragment.show(fragmentActivity.getSupportFragmentManager(), myAddressListingFragment.getTag());
        }
    }

    /**
     * Logs the event name with the source screen as its only trait. Failures are reported through
     * ErrorReportTask rather than thrown.
     */
    private void sendEvent(String source_screen, String name) {
        try {
            LinkedHashMap<String, Object> traits = new LinkedHashMap<>();
            traits.put(getString(R.string.tag_analytics_macro_source_screen), source_screen);
            plobalFunctions.logEvent(name, traits);
        } catch (Exception e) {
            new ErrorReportTask(fragmentActivity, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Logs the same event twice: once through logFirebaseEvent with a Bundle and once through
     * logEvent with a map, both carrying the source under the key "source". Errors are reported
     * rather than thrown, so the click handlers that call this keep running.
     */
    private void sendFireBaseAnalyticsEvent(String source_screen, String name) {
        try {
            Bundle bundle = new Bundle();
            bundle.putString("source", source_screen);
            plobalFunctions.logFirebaseEvent(name, bundle);
            Map<String, Object> properties = new HashMap<>();
            properties.put("source", source_screen);
            plobalFunctions.logEvent(name, properties);
        } catch (Exception e) {
            new ErrorReportTask(fragmentActivity, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            CrashReporter.logMessage(TAG + "onActivityResult-requestCode-" + requestCode);
            switch (requestCode) {
                case LOGIN_REQUEST:
                    // A login screen closed without result data refreshes nothing.
                    if (data == null) {
                        break;
                    }
                    int isLoginSuccess = data.getIntExtra("login", 0);
                    if (isLoginSuccess == SUCCESS) {
                        relative_myprofile_login.setText(getString(R.string.logout));
                        btn_delete_account.setEnabled(true);
                        initTopIntegrations();
                        sendAPICalls();
                    }
                    // Checked whether or not the login succeeded, so a phone_number extra is acted
                    // on even when the login value is not SUCCESS.
                    if (!data.hasExtra("phone_number"))
                        break;
                    if (data.getBooleanExtra("phone_number", false)) {
                        try {
                            if (!ProductUtils.INSTANCE.hasCustomerName(fragmentActivity)) {
                                String container_id = "edit_profile_info";
                                JSONObject container_details = new JSONObject();
                                container_details.put("feature_name", getString(R.string.edit_profile));
                                container_details.put("container_id", container_id);
                                Intent Myintent = new Intent(fragmentActivity, MainActivityContainer.class);
                                Myintent.putExtra("feature_details", container_details.toString());
                                startActivity(Myintent);
                                fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                            }
                        } catch (Exception e) {
                        }
                    }
                    break;
                case 301:
                    initTopIntegrations();
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            new ErrorReportTask(fragmentActivity, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Rebuilds the integration views under the profile header from integrationsModelArrayList.
     * Only "webview" integrations produce a view, and only those with position "below_profile" are
     * added. Each webview posts customer details to the integration's URL and renders the HTML
     * that comes back. It is called after config, login, logout, customer-details and in-app
     * screen results.
     */
    public void initTopIntegrations() {
        // A held lock means an earlier rebuild has not finished, so this call leaves the views as
        // they are. For example, when the login reply and the customer-details reply arrive close
        // together, only the first call rebuilds.
        if (reentrantLock.isLocked()) {

        } else {
            reentrantLock.lock();
            // Clears the previous views first so that repeated rebuilds do not stack duplicate
            // integrations.
            profile_top_integrations.removeAllViews();

            try {
                for (int i = 0; i < integrationsModelArrayList.size(); i++) {
                    IntegrationsModel integrationsModel = integrationsModelArrayList.get(i);
                    String integrationType = integrationsModel.getType();
                    View integrationsView = null;
                    // Any type other than "webview" leaves integrationsView null, and the check
                    // below then skips it.
                    switch (integrationType) {
                        case "webview":
                            integrationsView = mInflater.inflate(R.layout.webview_integrations, null);
                            final DotProgressBar webviewProgress = (DotProgressBar) integrationsView.findViewById(R.id.webview_1_progressBar);
                            profile_top_integrations.setPadding(0, 20, 0, 0);
                            final WebView webView = ((WebView) integrationsView.findViewById(R.id.webview_1_webview));
                            // Setting a WebViewClient makes links load inside this WebView instead
                            // of being handed to another app.
                            webView.setWebViewClient(new WebViewClient());
                            webView.getSettings().setJavaScriptEnabled(true);
                            // Exposes the ProfileJsBridge methods to page script under the name
                            // AndroidBridge, so integration pages can open screens, log in or
                            // share.
                            webView.addJavascriptInterface(new ProfileJsBridge(getContext()), "AndroidBridge");
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                                android.webkit.CookieManager.getInstance().setAcceptThirdPartyCookies(webView, true);
                            }
                            webView.getSettings().setDomStorageEnabled(true);
                            // Clears every cookie in the app's WebView cookie store on each
                            // rebuild, before the page is requested.
                            CookieManager.getInstance().removeAllCookies(null);
                            CookieManager.getInstance().flush();
                            JSONObject details = new JSONObject();
                            // The request body has one key, json_data. It holds the customer JSON
                            // plus the shop domain, the integration's label and id, and
                            // get_customer_details set to 1.
                            JSONObject jsonObject = mainUtility.buildCustomerJson(fragmentActivity, (AddressModel) null);
                            jsonObject.put("shop", AppConfig.shopDetails.getMyshopify_domain());
                            jsonObject.put("integration", integrationsModel.getLabel());
                            jsonObject.put("info", integrationsModel.getId());
                            jsonObject.put("get_customer_details", 1);
                            details.put("json_data", jsonObject);

                            JSONObject headers = new JSONObject();
                            try {
                                headers.put("Version-No", String.valueOf(34L));
                            } catch (Exception e) {
                            }
                            // The POST runs on a new thread and its result is delivered on the
                            // main thread, where the WebView and progress bar can be changed.
                            new JsonPostRequest(integrationsModel.getValue(), details, headers).execute().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).subscribe(new io.reactivex.observers.DisposableObserver() {
                                @Override
                                public void onNext(Object response) {
                                    loadHtml((String) response);
                                }

                                public void loadHtml(String jsonObject) {
                                    // An empty response leaves the progress bar showing and the
                                    // WebView as inflated, but the lock is still released below.
                                    if (!TextUtils.isEmpty(jsonObject)) {
                                        webviewProgress.setVisibility(View.GONE);
                                        webView.setVisibility(View.VISIBLE);
                                        // The integration URL is used as the base URL, so relative
                                        // links and assets in the returned HTML resolve against
                                        // it.
                                        webView.loadDataWithBaseURL(integrationsModel.getValue(), jsonObject, "text/html; charset=UTF-8", null, null);
                                    }
                                    if (reentrantLock.isLocked()) {
                                        reentrantLock.unlock();
                                    }
                                }

                                @Override
                                public void onError(Throwable e) {
                                    // On failure, both the loader and the WebView are hidden,
                                    // leaving an empty slot, and the lock is released so later
                                    // rebuilds can run.
                                    webviewProgress.setVisibility(View.GONE);
                                    webView.setVisibility(View.GONE);
                                    if (reentrantLock.isLocked()) {
                                        reentrantLock.unlock();
                                    }
                                }

                                @Override
                                public void onComplete() {
                                    if (reentrantLock.isLocked()) {
                                        reentrantLock.unlock();
                                    }
                                }
                            });
                            break;
                    }
                    if (integrationsView != null) {
                        // Tagging each view with its model lets code that walks
                        // profile_top_integrations find which integration a view came from.
                        integrationsView.setTag(integrationsModel);
                        switch (integrationsModel.getPosition()) {
                            case "below_profile":
                                profile_top_integrations.addView(integrationsView);
                                break;
                        }
                    }
                }
            } catch (Exception e) {
                // Any exception in the loop, including a null integrations list before config
                // arrives, releases the lock so a later call can rebuild.
                e.getMessage();
                if (reentrantLock.isLocked()) {
                    reentrantLock.unlock();
                }
            }
        }
    }

    /**
     * Shows the logout confirmation. When is_dialog_cancelable is false, as for an expired
     * session, there is no Cancel button and back or outside taps do not close it, so OK is the
     * only way out.
     */
    private void logout(String msg, final boolean is_dialog_cancelable) {
        isDialogShow = true;
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(fragmentActivity);
        builder.setMessage(msg);
        // The builder starts non-cancellable, and the check below turns cancelling back on only
        // for the user-initiated logout.
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.Ok),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // If the fragment is no longer attached, the OK tap does nothing at all,
                        // and the dialog stays open because dismiss is also inside this check.
                        if (isAdded()) {
                            isDialogShow = false;
                            CrashReporter.logMessage(TAG + "logout-setOnClickListener");
                            if (Build.VERSION.SDK_INT >= 30) {
                                performHapticFeedback(getView(), HapticFeedbackConstants.CONFIRM);
                            }
                            Bundle bundle = new Bundle();
                            bundle.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_value_my_profile));
                            // Asks the host activity to log out. The reply arrives with what 23
                            // and is handled by _handleLogoutOperation.
                            sendRequest(23, bundle);
                            // When the app's first feature is the login screen and this is not a
                            // preview app, the current activity is finished and the app restarts
                            // from SplashActivity. Otherwise the user stays on this screen.
                            if (AppConfig.appFeatures.size() > 0 && AppConfig.appFeatures.get(0).getId().equals("loginscreen") && !(AppConfig.shopDetails.is_preview_app())) {
                                fragmentActivity.finish();
                                Intent intent = new Intent(fragmentActivity, SplashActivity.class);
                                startActivity(intent);
                            }

                            dialog.dismiss();
                        }
                    }
                });
        if (is_dialog_cancelable) {
            builder.setCancelable(true);
            builder.setNegativeButton(getResources().getString(R.string.cancel_btn),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            if (Build.VERSION.SDK_INT >= 30) {
                                performHapticFeedback(getView(), HapticFeedbackConstants.CONFIRM);
                            }
                            isDialogShow = false;
                            dialog.dismiss();
                        }
                    });
        }

        android.app.AlertDialog alert11 = builder.create();
        alert11.show();
    }

    /**
     * Hides the loader and, on a successful reply, notifies the host that data changed. A
     * logged-out result resets the analytics client when enabled, switches the header and rows to
     * the logged-out look and rebuilds the integrations. A reply that still reports a logged-in
     * user only sets the button back to logout.
     */
    private void _handleLogoutOperation(Message messageReceived) {
        try {
            progressBar.setVisibility(View.INVISIBLE);

            Bundle b = messageReceived.getData();
            boolean requestStatus = b.getBoolean("REQUEST_STATUS");
            if (requestStatus) {
                fragmentCommunication.notifyDataChanged();
                // The reply counts as logged out when the is_user_loged_in key is absent or is
                // false. Only a key present and true keeps the logged-in state.
                if (b.containsKey(getString(R.string.is_user_loged_in)) ? !b.getBoolean(getString(R.string.is_user_loged_in)) : true) {
                    // Flushes queued analytics events before re-initialising the client, so events
                    // from the logged-out user are sent under the old setup.
                    if (AppConfig.AnalyticsSettings.enabled) {
                        Analytics.getInstance().flush();
                        Analytics.getInstance().init(plobalFunctions.getAnalyticsConfig());
                    }
                    relative_myprofile_login.setVisibility(View.VISIBLE);
                    relative_myprofile_login.setText(getString(R.string.title_login));
                    btn_delete_account.setEnabled(false);
                    myOrderRelativeLayout.setAlpha(0.3f);
                    myOrderRelativeLayout.setEnabled(false);
                    myOrderRelativeLayout.setClickable(false);
                    myAddressRelativeLayout.setAlpha(0.3f);
                    myAddressRelativeLayout.setEnabled(false);
                    myAddressRelativeLayout.setClickable(false);
                    textview_user_email.setVisibility(View.VISIBLE);
                    textview_user_email.setText(getString(R.string.myprofile_login));
                    textview_user_name.setVisibility(View.GONE);
                    layout_edit_profile.setVisibility(View.GONE);
                    // Rebuilds the integrations so their pages are requested again with the
                    // logged-out customer data.
                    initTopIntegrations();
                } else {
                    relative_myprofile_login.setText(getString(R.string.logout));
                    btn_delete_account.setEnabled(true);
                }
            }
        } catch (Exception e) {
            if (isAdded() ) {
                new ErrorReportTask(fragmentActivity, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
            }
        }

    }

    /**
     * Starts the login-state check (code 8), tagged with the is_user_loged_in string that
     * _handleLoginResponse matches. It is skipped when the fragment is detached, and any exception
     * is swallowed.
     */
    public void sendAPICalls() {
        try {
            if (isAdded() ) {
                Bundle b = new Bundle();
                b.putString("TAG", getString(R.string.is_user_loged_in));
                sendRequest(8, b);
            }
        } catch (Exception e) {
        }
    }

    @Override
    public void onResume() {
        CrashReporter.logMessage(TAG + "onResume");
        sendAPICalls();
        super.onResume();
        checkAppUpdate();
    }

    /**
     * On failure, the server message is shown if there is one and the loader is hidden. On
     * success, the cart and wish list are emptied and local user data is cleared before the
     * message is shown.
     */
    private void _handleDeleteUserResponse(Message messageReceived) {
        Bundle b = messageReceived.getData();
        String message = b.getString("message");
        if (!b.getBoolean("REQUEST_STATUS")) {
            if (!TextUtils.isEmpty(message)) {
                Toast.makeText(fragmentActivity, message, Toast.LENGTH_SHORT).show();
            }
            progressBar.setVisibility(View.GONE);
            return;
        }
        emptyCart();
        emptyWishList();
        AppDataHandler.getInstance(fragmentActivity).clearUserData();
        Toast.makeText(fragmentActivity, message, Toast.LENGTH_SHORT).show();
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Sends request 10 tagged clear_list. ResponseHandler has no case for 10, so its reply is
     * ignored.
     */
    private void emptyWishList() {
        Bundle b = new Bundle();
        b.putString("TAG", fragmentActivity.getString(R.string.clear_list));
        sendRequest(10, b);
    }

    /**
     * Sends request 9 tagged clear_list and marked as not a buy-now cart. Its reply makes
     * ResponseHandler broadcast a cart update.
     */
    private void emptyCart() {
        Bundle b = new Bundle();
        b.putString("TAG", fragmentActivity.getString(R.string.clear_list));
        b.putBoolean(getString(R.string.tag_is_from_buy_now), false);
        sendRequest(9, b);
    }

    /**
     * On success with a TAG and a customer_details JSON, it fills the header and keeps the parsed
     * customer in customerModel. Without either, the header keeps what _handleLoginResponse set
     * from the cached customer. On failure, an access-denied message opens the non-cancellable
     * session-expired dialog unless one is already showing.
     */
    private void _handleCustomerDetailsResponse(Message messageReceived) {
        Bundle b = messageReceived.getData();
        boolean requestStatus = b.getBoolean("REQUEST_STATUS");
        if (isAdded() ) {
            if (requestStatus) {
                if (b.containsKey("TAG")) {
                    final Gson gson = new Gson();
                    String customerDetailsObject = b.getString(getString(R.string.customer_details));
                    if (customerDetailsObject != null) {
                        customerModel = gson.fromJson(customerDetailsObject, Customer.class);
                        // Name cases: first "Ann" with last "Lee" gives "Ann Lee", first only
                        // gives "Ann", and last only gives "Lee". With neither, the previous text
                        // stays.
                        if (!TextUtils.isEmpty(customerModel.firstName)) {
                            textview_user_name.setText(customerModel.firstName);
                        }

                        if (!TextUtils.isEmpty(customerModel.lastName)) {
                            if (!TextUtils.isEmpty(customerModel.firstName)) {
                                textview_user_name.setText(customerModel.firstName + " " + customerModel.lastName);
                            } else {
                                textview_user_name.setText(customerModel.lastName);
                            }
                        }

                        if (!TextUtils.isEmpty(customerModel.email)) {
                            String email = customerModel.email;
                            // Strips the shop domain and then every "@" from the email. For
                            // example, "buyer@" followed by the shop domain shows as "buyer".
                            // Other emails are shown unchanged, and an empty email hides the
                            // field.
                            if (email.contains(AppConfig.shopDetails.getMyshopify_domain())) {
                                email = email.replace(AppConfig.shopDetails.getMyshopify_domain(), "").replace("@", "");
                            }
                            textview_user_email.setText(email);
                        } else {
                            textview_user_email.setVisibility(View.GONE);
                        }
                        // Rebuilds the integrations so their requests carry the fresh customer
                        // details.
                        initTopIntegrations();
                    }
                }
            } else {
                String error = b.getString(getString(R.string.message));
                if (!TextUtils.isEmpty(error)) {
                    if (error.equalsIgnoreCase(getString(R.string.tag_access_denied))) {
                        if (!isDialogShow) {
                            logout(getString(R.string.session_expire), false);
                        }
                    }
                }
            }
        }
    }

    /**
     * On failure, an access-denied message opens the non-cancellable session-expired dialog unless
     * one is already showing. Any exception is reported while the fragment is still attached.
     */
    private void _handleMyOrderResponse(Message messageReceived) {
        try {
            Bundle b = messageReceived.getData();
            boolean requestStatus = b.getBoolean("REQUEST_STATUS");
            if (isAdded() ) {
                if (requestStatus) {
                    if (b.containsKey("TAG")) {
                        ArrayList orderlist = (ArrayList) b.getSerializable(getResources().getString(R.string.order_history));
                    }
                } else {
                    String error = b.getString(getString(R.string.message));
                    if (!TextUtils.isEmpty(error)) {
                        if (error.equalsIgnoreCase(getString(R.string.tag_access_denied))) {
                            if (!isDialogShow) {
                                logout(getString(R.string.session_expire), false);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            if (isAdded() ) {
                new ErrorReportTask(getActivity(), e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
            }
        }


    }

    private void _handleLoginResponse(Message messageReceived) {
        try {
            Bundle b = messageReceived.getData();
            boolean requestStatus = b.getBoolean("REQUEST_STATUS");
            if (b.containsKey("TAG")) {
                String data_status = b.getString("TAG");
                // Only replies tagged with the is_user_loged_in string are handled. Replies with
                // any other tag, or no TAG, leave the screen unchanged.
                if (data_status.equalsIgnoreCase(getString(R.string.is_user_loged_in))) {
                    // When logged in, it enables the order and address rows at full opacity, shows
                    // the name and edit button, and switches to the logout text and an enabled
                    // delete button.
                    if (b.getBoolean(getString(R.string.is_user_loged_in))) {
                        textview_user_name.setVisibility(View.VISIBLE);
                        layout_edit_profile.setVisibility(View.VISIBLE);
                        myOrderRelativeLayout.setAlpha(1f);
                        myOrderRelativeLayout.setEnabled(true);
                        myOrderRelativeLayout.setClickable(true);
                        myAddressRelativeLayout.setAlpha(1f);
                        myAddressRelativeLayout.setEnabled(true);
                        myAddressRelativeLayout.setClickable(true);
                        relative_myprofile_login.setText(getString(R.string.logout));
                        btn_delete_account.setEnabled(true);
                        Utility utility = Utility.getInstance(getContext());
                        // Fills the header at once from the customer JSON cached under
                        // CUSTOMERNEWOBJECT. It then requests fresh details (49) and the order
                        // list (48), whose replies may replace it. An empty cache skips the header
                        // fill but not the requests.
                        String customerString = persistentStorage.getString2("CUSTOMERNEWOBJECT", "");
                        if (!TextUtils.isEmpty(customerString)) {
                            final Gson gson = new Gson();
                            Customer customerModel = gson.fromJson(customerString,
                                    Customer.class);
                            if (!TextUtils.isEmpty(customerModel.firstName)) {
                                textview_user_name.setText(customerModel.firstName);
                            }

                            if (!TextUtils.isEmpty(customerModel.lastName)) {
                                if (!TextUtils.isEmpty(customerModel.firstName)) {
                                    textview_user_name.setText(customerModel.firstName + " " + customerModel.lastName);
                                } else {
                                    textview_user_name.setText(customerModel.lastName);
                                }
                            }

                            if (!TextUtils.isEmpty(customerModel.email)) {
                                String email = customerModel.email;
                                if (email.contains(AppConfig.shopDetails.getMyshopify_domain())) {
                                    email = email.replace(AppConfig.shopDetails.getMyshopify_domain(), "").replace("@", "");
                                }
                                textview_user_email.setText(email);
                            } else {
                                textview_user_email.setVisibility(View.GONE);
                            }
                        }
                        Bundle bundle = new Bundle();
                        bundle.putString("TAG", getString(R.string.customer_details));
                        sendRequest(49, bundle);

                        Bundle b1 = new Bundle();
                        b1.putString("TAG", getString(R.string.order_list));
                        sendRequest(48, b1);
                    } else {
                        // When logged out, it dims the order and address rows to 0.3 opacity and
                        // makes them unclickable, replaces the email with a login prompt, hides
                        // the name and edit button, and disables delete.
                        myOrderRelativeLayout.setAlpha(0.3f);
                        myOrderRelativeLayout.setEnabled(false);
                        myOrderRelativeLayout.setClickable(false);
                        myAddressRelativeLayout.setAlpha(0.3f);
                        myAddressRelativeLayout.setEnabled(false);
                        myAddressRelativeLayout.setClickable(false);
                        textview_user_email.setVisibility(View.VISIBLE);
                        textview_user_email.setText(getString(R.string.myprofile_login));

                        relative_myprofile_login.setVisibility(View.VISIBLE);
                        textview_user_name.setVisibility(View.GONE);
                        layout_edit_profile.setVisibility(View.GONE);
                        relative_myprofile_login.setText(getString(R.string.title_login));
                        btn_delete_account.setEnabled(false);
                    }
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(fragmentActivity, e, AppConfig2.appId, AppConfig2.appSecret,
                    getClass().getSimpleName()).execute();
        }
    }

    /**
     * Does nothing while the fragment has no activity, so requests from a detached fragment are
     * dropped rather than failing.
     */
    public void sendRequest(int code, Bundle data) {
        if (getActivity() != null)
            ((BaseActivity) getActivity()).sendMessage(code, data, mReceiver);
    }

    /**
     * Fetches the "account" config on an IO thread and handles it on the main thread. Errors are
     * ignored, so the screen keeps its last lists.
     */
    private void getConfig() {
        new GetConfigHandler(fragmentActivity.getApplicationContext(), "account", new JSONObject()).sendRequest().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .subscribe(new io.reactivex.observers.DisposableObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleConfig((ConfigModel) o);
                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onComplete() {

                    }

                    public void handleConfig(ConfigModel configModel) {
                        try {
                            if (isAdded() ) {
                                // object1 holds the integrations list and object3 the feature-row
                                // array. Each is applied only when present, so a partial reply
                                // leaves the other part as it was.
                                if (configModel.object1 != null) {
                                    integrationsModelArrayList = (ArrayList<IntegrationsModel>) configModel.object1;
                                    initTopIntegrations();
                                }
                                if (configModel.object3 != null) {
                                    JSONArray profileArray = (JSONArray) configModel.object3;
                                    initFeatureList(profileArray);
                                }
                                // Rechecks the login state after every config reply, even one with
                                // neither part set.
                                sendAPICalls();
                            }

                        } catch (Exception e) {

                        }
                    }
                });
    }

    /**
     * Rebuilds the feature rows from the config array. Each row is added only when its "show" flag
     * is true. A row whose id has no feature JSON gets a title but no icon, tag or click handler.
     * Rows with a feature JSON get an optional thumbnail, an unread badge for feature 31, and a
     * click handler that opens the feature.
     */
    public void initFeatureList(JSONArray profileArray) {
        try {
            // the last title read carries over to items that have none
            String titleText = "";
            featuresListLinearLayout.removeAllViews();
            if (profileArray.length() > 0) {
                featuresListLinearLayout.setVisibility(View.VISIBLE);
            }
            for (int i = 0; i < profileArray.length(); i++) {
                JSONObject profileObject = profileArray.getJSONObject(i);
                View mLinearLayout = mInflater.inflate(R.layout.user_profile35_line_item, null);
                TextView titleTextView = ((TextView) mLinearLayout.findViewById(R.id.profile_35_line_item_title_textview));
                // An item without "show", or with it false, is skipped entirely. Its title is not
                // read, so it does not become the carried title.
                if (profileObject.has("show") && profileObject.getBoolean("show")) {
                    if (profileObject.has("title")) {
                        titleText = profileObject.getString("title");
                        titleTextView.setText(profileObject.getString("title"));
                    }
                    // Looks up the app feature JSON for this row's id. An empty result leaves the
                    // row inert.
                    String app_feature_id = plobalFunctions.getFeatureJson(profileObject.getString("id"));

                    if (!TextUtils.isEmpty(app_feature_id)) {
                        JSONObject featureObject = new JSONObject(app_feature_id);

                        String thumbnail = plobalFunctions.getFeatureThumbnail(featureObject);
                        String feature_id = featureObject.getString("app_feature_id");
                        String id = featureObject.getString("feature_id");
                        String layout_id = featureObject.getString("layout_id");

                        if (id.equals("31")) { // check for id 31 (message center)

                            TextView unreadMessageCountBadge = ((TextView) mLinearLayout.findViewById(R.id.profile_35_line_item_badge_count));

                            // Uses the same badge rule as the pull-notification receiver, so both
                            // agree on what a given count looks like.
                            if (AppConfig.pullNotificationCount < 1) {
                                unreadMessageCountBadge.setVisibility(View.GONE);
                            } else {
                                unreadMessageCountBadge.setText(String.valueOf(AppConfig.pullNotificationCount));
                                unreadMessageCountBadge.setVisibility(View.VISIBLE);
                                Drawable unwrappedDrawable = getResources().getDrawable(R.drawable.circle_background);
                                unwrappedDrawable.setColorFilter(plobalFunctions.getBadgeColor(id), PorterDuff.Mode.SRC_ATOP);
                                unreadMessageCountBadge.setTextColor(plobalFunctions.getBadgeTextColor(id));
                                unreadMessageCountBadge.setBackground(getBadgeCircleBackground(id));
                            }
                        }

                        if (!TextUtils.isEmpty(thumbnail)) {
                            ImageView thumbnailImageView = ((ImageView) mLinearLayout.findViewById(R.id.profile_35_line_item_imageView));
                            Glide.with(fragmentActivity).load(thumbnail).fitCenter().dontAnimate().into(thumbnailImageView);
                        }
                        // The row tag holds the feature JSON as a string. The pull-notification
                        // receiver parses it back to find the row for feature 31.
                        final JSONObject finalObject = featureObject;
                        mLinearLayout.setTag(finalObject.toString());
                        final String finalFeatureId = id;
                        final String finalAppFeatureId = feature_id;
                        final String finalLayoutId = layout_id;
                        // The title is captured per row, so a row without its own title reports
                        // the last title seen before it.
                        final String finalTitleText = titleText;
                        mLinearLayout.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                try {
                                    // The notification-inbox layout opens container "0" straight
                                    // away, without the availability check or the feature-linked
                                    // event.
                                    if (!TextUtils.isEmpty(finalLayoutId) && finalLayoutId.equals(getString(R.string.layout_id_ct_notification_app_inbox))) {
                                        finalObject.put("container_id", "0");
                                        Bundle intentBundle = new Bundle();
                                        intentBundle.putString("app_details", mainUtility.buildAppInfo(UserProfile35Fragment.this.fragmentActivity).toString());
                                        intentBundle.putString("feature_details", finalObject.toString());
                                        intentBundle.putString("app_feature_id", finalAppFeatureId);
                                        Intent Myintent = new Intent(fragmentActivity, MainActivityContainer.class);
                                        Myintent.putExtra("feature_details", finalObject.toString());
                                        fragmentActivity.startActivity(Myintent);

                                    } else if (plobalFunctions.isFeatureAvailable(finalAppFeatureId)) {
                                        // For an available feature with a non-empty app feature
                                        // id, container_id is chosen from the feature id and a new
                                        // MainActivityContainer is started. With an empty id, it
                                        // falls back to redirectFeature, as unavailable features
                                        // do.
                                        if (!TextUtils.isEmpty(finalAppFeatureId)) {
                                            // The mapping matches redirectFeature's, plus "32" for
                                            // search. For example, the cart feature id sets
                                            // container "2", and an id not listed keeps whatever
                                            // container_id the feature JSON already had.
                                            if (getString(R.string.config_shop_more).equalsIgnoreCase(finalFeatureId)) {
                                                finalObject.put("container_id", "7");
                                            } else if (getString(R.string.config_shop_profile).equalsIgnoreCase(finalFeatureId)) {
                                                finalObject.put("container_id", "5");
                                            } else if (getString(R.string.config_shop_cart).equalsIgnoreCase(finalFeatureId)) {
                                                finalObject.put("container_id", "2");
                                            } else if (getString(R.string.config_shop_categories).equalsIgnoreCase(finalFeatureId)) {
                                                finalObject.put("container_id", "CONTAINER_CATEGORY");
                                            } else if (getString(R.string.config_shop_home).equalsIgnoreCase(finalFeatureId)) {
                                                finalObject.put("container_id", "8");

                                            } else if (getString(R.string.config_shop_image_gallery).equalsIgnoreCase(finalFeatureId)) {

                                                finalObject.put("container_id", "CONTAINER_IMAGES_GRID");

                                            } else if ("31".equalsIgnoreCase(finalFeatureId)) {
                                                finalObject.put("container_id", "31");
                                            } else if ("32".equalsIgnoreCase(finalFeatureId)) {
                                                finalObject.put("container_id", "CONTAINER_SEARCH");
                                            }
                                            Bundle intentBundle = new Bundle();
                                            intentBundle.putString("app_details", mainUtility.buildAppInfo(UserProfile35Fragment.this.fragmentActivity).toString());
                                            intentBundle.putString("feature_details", finalObject.toString());
                                            intentBundle.putString("app_feature_id", finalAppFeatureId);
                                            Intent Myintent = new Intent(fragmentActivity, MainActivityContainer.class);
                                            Myintent.putExtra("feature_details", finalObject.toString());
                                            fragmentActivity.startActivity(Myintent);

                                            paEventLogger.sendFeatureLinkedEvent(fragmentActivity, finalAppFeatureId, finalTitleText, getString(R.string.source_screen_account));
                                        } else {
                                            redirectFeature(finalObject, finalFeatureId, finalAppFeatureId);
                                            paEventLogger.sendFeatureLinkedEvent(fragmentActivity, finalAppFeatureId, finalTitleText, getString(R.string.source_screen_account));
                                        }
                                    } else {
                                        redirectFeature(finalObject, finalFeatureId, finalAppFeatureId);
                                        paEventLogger.sendFeatureLinkedEvent(fragmentActivity, finalAppFeatureId, finalTitleText, getString(R.string.source_screen_account));
                                    }
                                    // Logs with the app feature id as the source and the row title
                                    // as the event name.
                                    sendFireBaseAnalyticsEvent(finalAppFeatureId, finalTitleText);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                    // Each row fills the width with a fixed top margin taken from dimens.
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
                    params.topMargin = (int) getResources().getDimension(R.dimen.top_margin_10);
                    mLinearLayout.setLayoutParams(params);
                    featuresListLinearLayout.addView(mLinearLayout);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Sets container_id from the feature id using the same table as the row click, without the
     * search entry. Inside MainActivityContainer it starts another container screen. Elsewhere it
     * asks the host activity to show the feature by its app feature id with "more_page" and an
     * empty ConfigModel. Errors are ignored.
     */
    public void redirectFeature(JSONObject object, String id, String feature_id) {
        try {
            if (getString(R.string.config_shop_more).equalsIgnoreCase(id)) {
                object.put("container_id", "7");
            } else if (getString(R.string.config_shop_profile).equalsIgnoreCase(id)) {
                object.put("container_id", "5");
            } else if (getString(R.string.config_shop_cart).equalsIgnoreCase(id)) {
                object.put("container_id", "2");
            } else if (getString(R.string.config_shop_categories).equalsIgnoreCase(id)) {
                object.put("container_id", "CONTAINER_CATEGORY");
            } else if (getString(R.string.config_shop_home).equalsIgnoreCase(id)) {
                object.put("container_id", "8");
            } else if (getString(R.string.config_shop_image_gallery).equalsIgnoreCase(id)) {
                object.put("container_id", "CONTAINER_IMAGES_GRID");
            } else if ("31".equalsIgnoreCase(id)) { // for message center
                object.put("container_id", "31");
            }
            if (is_MainActivityContainer) {
                Bundle bundle = new Bundle();
                bundle.putString("app_details", mainUtility.buildAppInfo(fragmentActivity).toString());
                bundle.putString("feature_details", object.toString());
                bundle.putString("app_feature_id", feature_id);
                Intent Myintent = new Intent(fragmentActivity, MainActivityContainer.class);
                Myintent.putExtra("feature_details", object.toString());
                fragmentActivity.startActivity(Myintent);
                fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
            } else {
                ConfigModel model = new ConfigModel();
                fragmentCommunication.sendDataByApp_feature_id(feature_id, "more_page", model);
            }

        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        LocalBroadcastManager.getInstance(fragmentActivity).unregisterReceiver(mPullNotificationsUpdate);
        LocalBroadcastManager.getInstance(fragmentActivity).unregisterReceiver(profileBroadcast);
        LocalBroadcastManager.getInstance(fragmentActivity).unregisterReceiver(mLogout);
    }

    /**
     * Builds traits with the source screen and the outcome under the reset_password key. Failures
     * are reported through ErrorReportTask.
     */
    private void sendEventPassword(String eventName, String event) {
        try {
            LinkedHashMap<String, Object> traits = new LinkedHashMap<>();
            traits.put(getString(R.string.tag_analytics_macro_source_screen), fragmentActivity.getString(R.string.tag_source_screen_my_profile));
            traits.put(getString(R.string.reset_password), event);
        } catch (Exception e) {
            new ErrorReportTask(fragmentActivity, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }
    }

    /**
     * Shows a bottom sheet with password and confirm fields. The submit button validates both
     * fields and then calls updateCustomer. The sheet is kept in dialog_passwrd_change so a
     * successful update can dismiss it.
     */
    public void changePassword() {
        dialog_passwrd_change = new BottomSheetDialog(fragmentActivity);
        dialog_passwrd_change.getWindow().setWindowAnimations(R.style.bottom_dialog_animation);
        View view = getLayoutInflater().inflate(R.layout.item_change_password, null);

        final EditText editText_password = (EditText) view.findViewById(R.id.editText_password);
        final EditText editText_confirm_password = (EditText) view.findViewById(R.id.editText_confirm_password);
        final TextView btnEdit_profile = (TextView) view.findViewById(R.id.btnEdit_profile);
        TextView title_textView = (TextView) view.findViewById(R.id.title_textView);
        TextView txt_password = (TextView) view.findViewById(R.id.txt_password);
        TextView confirm_password = (TextView) view.findViewById(R.id.confirm_password);

        final TextInputLayout confirm_password_TextInputLayout = (TextInputLayout) view.findViewById(R.id.confirm_password_TextInputLayout);
        final TextInputLayout password_TextInputLayout = (TextInputLayout) view.findViewById(R.id.password_TextInputLayout);
        final ImageView password_imageView = (ImageView) view.findViewById(R.id.password_imageView);
        // The show/hide eye stays hidden until the first submit tap makes it visible.
        password_imageView.setVisibility(View.GONE);

        final DotProgressBar btnEdit_profile_progressBar = (DotProgressBar) view.findViewById(R.id.btnEdit_profile_progressBar);

        password_imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!TextUtils.isEmpty(editText_password.getText().toString().trim())) {
                    // A null transformation means the text is shown in plain form, so the tap
                    // masks it again. The cursor is moved to the end because changing the
                    // transformation resets the selection.
                    if (editText_password.getTransformationMethod() == null) {
                        editText_password.setTransformationMethod(new PasswordTransformationMethod());
                        editText_password.setSelection(editText_password.getText().length());
                        password_imageView.setImageDrawable(getResources().getDrawable(R.drawable.eye_invisiable));
                    } else {
                        editText_password.setTransformationMethod(null);
                        editText_password.setSelection(editText_password.getText().length());
                        password_imageView.setImageDrawable(getResources().getDrawable(R.drawable.eye_visable));
                    }
                } else {
                    myToast(getString(R.string.please_enter_password));
                }
            }
        });
        dialog_passwrd_change.setContentView(view);

        // Expands the sheet fully when it appears instead of leaving it at its collapsed peek
        // height.
        dialog_passwrd_change.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                BottomSheetDialog d = (BottomSheetDialog) dialogInterface;
                View bottomSheet = d.findViewById(R.id.design_bottom_sheet);
                BottomSheetBehavior.from(bottomSheet).setState(BottomSheetBehavior.STATE_EXPANDED);
            }
        });

        btnEdit_profile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                password_imageView.setVisibility(View.VISIBLE);

                // Trace: an empty password sets the field error and marks the input invalid.
                // "abc12" shows the short-password toast. "abc123" clears the field error and
                // moves on to the confirm checks.
                boolean is_validpassword = true;
                String password = editText_password.getText().toString();
                String confirmPassword = editText_confirm_password.getText().toString();
                if (TextUtils.isEmpty(password)) {
                    password_TextInputLayout.setError("");
                    password_TextInputLayout.requestFocus();
                    String empty_password = getString(R.string.please_enter_password);
                    SpannableString span = new SpannableString(empty_password);
                    span.setSpan(typefaceSpan, 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    password_TextInputLayout.setError(span);
                    password_TextInputLayout.setErrorEnabled(true);
                    is_validpassword = false;
                } else {
                    is_validpassword = true;
                    // Five characters or fewer are rejected. For example, "abc12" (5) fails and
                    // "abc123" (6) passes.
                    if (password.length() <= 5) {
                        is_validpassword = false;
                        myToast(getString(R.string.short_password_msg));
                    }
                    password_TextInputLayout.setErrorEnabled(false);
                }
                // The confirm field error is shown only when the password passed. If the password
                // failed but was not empty, the branch below still checks the confirm length and
                // may show a second toast.
                if (is_validpassword && TextUtils.isEmpty(confirmPassword)) {
                    confirm_password_TextInputLayout.setError("");
                    confirm_password_TextInputLayout.requestFocus();
                    String empty_confirm_password = getString(R.string.please_enter_confirm_password);
                    SpannableString span = new SpannableString(empty_confirm_password);
                    span.setSpan(typefaceSpan, 0, span.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    confirm_password_TextInputLayout.setError(span);
                    confirm_password_TextInputLayout.setErrorEnabled(true);
                    is_validpassword = false;
                } else {
                    if (!TextUtils.isEmpty(password)) {
                        if (confirmPassword.length() <= 5) {
                            is_validpassword = false;
                            myToast(getString(R.string.short_password_msg));
                        } else if (!password.trim().equals(confirmPassword.trim())) {
                            is_validpassword = false;
                            myToast(getString(R.string.unmatch_password_msg));
                        }
                    }
                    confirm_password_TextInputLayout.setErrorEnabled(false);
                }
                if (is_validpassword) {
                    // A request already in flight shows the same no-internet toast as being
                    // offline.
                    if (checkNetworkStatus.isNetworkAvailable() && !iscalledApi) {
                        // Passes the confirm text as typed, including any surrounding spaces.
                        updateCustomer(confirmPassword, btnEdit_profile_progressBar, btnEdit_profile);
                    } else {
                        myToast(getString(R.string.internet_unavailble));
                    }
                }
            }
        });
        dialog_passwrd_change.show();
    }

    /**
     * Swaps the submit button for a progress bar and marks a request as running. On success it
     * closes the sheet, broadcasts logout_broadcast app-wide, and shows the non-cancellable
     * session-expired popup. Confirming that popup sends the logout request (23) and may restart
     * the app at SplashActivity. On failure it restores the button and shows an error toast.
     */
    public void updateCustomer(String password, DotProgressBar btnEdit_profile_progressBar, TextView btnEdit_profile) {
        btnEdit_profile_progressBar.setVisibility(View.VISIBLE);
        btnEdit_profile.setVisibility(View.GONE);
        iscalledApi = true;
        // Only the password argument carries a value. The other four strings are passed empty, and
        // the first two arguments are -1 and null.
        new CustomerUpdater(-1, null, fragmentActivity, "", "", "", "", password, new TaskListener() {
            @Override
            public void onTaskCompleted(Object object) {
                iscalledApi = false;
                if (dialog_passwrd_change != null && dialog_passwrd_change.isShowing()) {
                    dialog_passwrd_change.dismiss();
                }
                myToast(getString(R.string.password_successfully_updated));
                btnEdit_profile_progressBar.setVisibility(View.GONE);
                btnEdit_profile.setVisibility(View.VISIBLE);
                // Sent with the activity's sendBroadcast, not LocalBroadcastManager, so this
                // fragment's local receivers do not get it.
                Intent logoutIntent = new Intent("logout_broadcast");
                UserProfile35Fragment.this.fragmentActivity.sendBroadcast(logoutIntent);
                logoutPopup(getString(R.string.session_expire), false, new CompletionCallback() {
                    @Override
                    public void onFinished() {
                        CrashReporter.logMessage("Base-logout-setOnClickListener");
                        Bundle bundle = new Bundle();
                        bundle.putString(UserProfile35Fragment.this.getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_source_screen_my_profile));
                        sendRequest(23, bundle);

                        if (AppConfig.appFeatures.size() > 0 && AppConfig.appFeatures.get(0).getId().equals("loginscreen") && !(AppConfig.shopDetails.is_preview_app())) {
                            fragmentActivity.finish();
                            Intent intent = new Intent(fragmentActivity, SplashActivity.class);
                            startActivity(intent);
                        }
                    }
                });

                sendEventPassword("Password Updated", getString(R.string.password_successfully_updated));
            }

            @Override
            public void onTaskFailed(Object object) {
                // Clears the busy flag and restores the button so the user can retry with the
                // sheet still open.
                iscalledApi = false;
                btnEdit_profile_progressBar.setVisibility(View.GONE);
                btnEdit_profile.setVisibility(View.VISIBLE);
                myToast(getString(R.string.password_updated_failed));
                sendEventPassword("Password Updated", getString(R.string.password_updated_failed));
            }
        }).updateCustomer();

    }

    @Override
    public void deleteAccount() {
        if (ConnectivityHelper.getInstance(fragmentActivity).isNetworkAvailable()) {
            Bundle b = new Bundle();
            b.putString(getString(R.string.tag_analytics_macro_source_screen), getString(R.string.tag_analytics_value_my_profile));
            progressBar.findViewById(R.id.product_details_transparent_view).setBackgroundColor(ContextCompat.getColor(fragmentActivity, R.color.transparent));
            progressBar.setVisibility(View.VISIBLE);
            sendRequest(62, b);
        } else {
            String noInternet = fragmentActivity.getResources().getString(R.string.check_internet);
            Toast.makeText(fragmentActivity, noInternet, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Routes replies by their what code to the matching _handle method. Code 9 (cart cleared)
     * re-broadcasts a cart update, and unknown codes such as 10 are ignored.
     */
    private class ResponseHandler extends Handler {
        @Override
        public void handleMessage(Message messageReceived) {
            switch (messageReceived.what) {
                case 23:
                    _handleLogoutOperation(messageReceived);
                    break;

                case 8:
                    _handleLoginResponse(messageReceived);
                    break;
                case 49:
                    _handleCustomerDetailsResponse(messageReceived);
                    break;
                case 62:
                    _handleDeleteUserResponse(messageReceived);
                    break;
                case 48:
                    _handleMyOrderResponse(messageReceived);
                    break;
                case 9:
                    Intent cartIntent = new Intent("cart_update_broadcast");
                    LocalBroadcastManager.getInstance(UserProfile35Fragment.this.fragmentActivity).sendBroadcast(cartIntent);
                    break;
                default:
                    break;
            }
        }
    }

    public class ProfileJsBridge extends JsBridge {
        private Context context;

        public ProfileJsBridge(Context context) {
            super(context);
            this.context = context;
        }

        @JavascriptInterface
        public void openURLNew(String json) {
            JSONObject customJsonObject = null;
            try {
                customJsonObject = new JSONObject(json);

                //check for type - if type is in_app open it in a new screen, else load the url and show the response in a dialog
                String type;
                if (customJsonObject.has("type")) {
                    type = customJsonObject.getString("type");
                } else {
                    type = "";
                }
                // A missing type reads as an empty string, which takes the URL-posting path below.
                if (type.equals("in_app")) {
                    ShopHelper mainUtility1 = new ShopHelper();

                    // get data to be sent to MainActivityContainer
                    JSONObject data = new JSONObject();

                    //use the title, or an empty name
                    String title = customJsonObject.getString("title");
                    // A missing title throws in getString above and ends the call through the
                    // outer catch. An empty title gives an empty feature_name.
                    if (!TextUtils.isEmpty(title)) {
                        data.put("feature_name", title);
                    } else {
                        data.put("feature_name", "");
                    }

                    // Container "4" receives the page JSON, with the customer fields merged in, as
                    // elements_json.
                    String container_id = "4";
                    data.put("container_id", container_id);
                    data.put("app_details", mainUtility1.buildAppInfo(UserProfile35Fragment.this.fragmentActivity));

                    // Customer fields overwrite any keys of the same name that the page sent. A
                    // key that fails to copy is skipped and the rest still go through.
                    JSONObject customerInfoJson = mainUtility1.buildCustomerJson(UserProfile35Fragment.this.fragmentActivity, (AddressModel) null);
                    Iterator<String> customerInfoIterator = customerInfoJson.keys();
                    while (customerInfoIterator.hasNext()) {
                        try {
                            String key = customerInfoIterator.next();
                            customJsonObject.put(key, customerInfoJson.get(key));
                        } catch (Exception e) {
                        }
                    }
                    data.put("elements_json", customJsonObject);

                    //start MainActivityContainer from fragment - sending JSONObject- data as extra
                    Intent Myintent = new Intent(UserProfile35Fragment.this.fragmentActivity, MainActivityContainer.class);
                    Myintent.putExtra("feature_details", data.toString());
                    // Request code 301 makes onActivityResult rebuild the integrations when this
                    // screen closes.
                    UserProfile35Fragment.this.startActivityForResult(Myintent, 301);
                    return;
                }

            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
            // Reached only for types other than "in_app". A missing url key throws and is
            // swallowed.
            try {
                String url = customJsonObject.getString("url");
                // Posts only to hosts that one of the configured integrations uses. Any other URL
                // makes the call return silently.
                if (!isIntegrationUrl(url)) {
                    return;
                }
                JSONObject customerInfoJson = ShopHelper.getInstance().buildCustomerJson(UserProfile35Fragment.this.fragmentActivity, (AddressModel) null);
                Iterator<String> customerInfoIterator = customerInfoJson.keys();
                while (customerInfoIterator.hasNext()) {
                    try {
                        String key = customerInfoIterator.next();
                        customJsonObject.put(key, customerInfoJson.get(key));
                    } catch (Exception e) {
                    }
                }

                JSONObject headers = new JSONObject();
                try {
                    headers.put("Version-No", String.valueOf(34L));
                } catch (Exception e) {
                }
                //post the json to the url and show the html response
                new JsonPostRequest(url, customJsonObject, headers).execute().observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread()).subscribeOn(io.reactivex.schedulers.Schedulers.newThread()).subscribe(new io.reactivex.observers.DisposableObserver() {
                    @Override
                    public void onNext(Object o) {
                        handleHtml((String) o);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed post hides the whole integration area under the profile header,
                        // not only the dialog.
                        profile_top_integrations.setVisibility(View.GONE);
                    }

                    @Override
                    public void onComplete() {

                    }

                    // An empty response shows no dialog.
                    public void handleHtml(final String html) {
                        if (!TextUtils.isEmpty(html)) {
                            showHtmlDialog(html);
                        }
                    }
                });
            } catch (Exception e) {
            }
        }

        /**
         * Shows the HTML in a title-less, cancellable dialog reusing the integration WebView
         * layout. A new bridge is attached, so script in the dialog can call these same methods,
         * including opening another dialog.
         */
        private void showHtmlDialog(final String finalStringHtmlResponse) {
            Dialog dialog = new Dialog(UserProfile35Fragment.this.fragmentActivity);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.webview_integrations);
            dialog.setCancelable(true);
            final WebView webView = (WebView) dialog.findViewById(R.id.webview_1_webview);
            final DotProgressBar webviewProgress = (DotProgressBar) dialog.findViewById(R.id.webview_1_progressBar);
            webviewProgress.setVisibility(View.GONE);
            webView.setVisibility(View.VISIBLE);
            webView.setWebViewClient(new WebViewClient());
            // loadData has no base URL, so relative links in this HTML do not resolve against the
            // integration host.
            webView.loadData(finalStringHtmlResponse, "text/html; charset=UTF-8", null);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.addJavascriptInterface(new ProfileJsBridge(UserProfile35Fragment.this.fragmentActivity), "AndroidBridge");
            dialog.show();
        }

        @JavascriptInterface
        public void redirectTo(String json) {
            try {
                JSONObject customJsonObject = new JSONObject(json);
                String redirectTo;
                if (customJsonObject.has("app_feature_id")) {
                    redirectTo = customJsonObject.getString("app_feature_id");
                } else {
                    redirectTo = "";
                }
                switch (redirectTo) {
                    case "loginscreen":
                        if (!MyApplication.getInstance().checkOtpLogin(UserProfile35Fragment.this.requireActivity())) {
                            Intent Myintent = new Intent(UserProfile35Fragment.this.fragmentActivity, LoginActivity.class);
                            Myintent.putExtra("is_guest_login", false);
                            Myintent.putExtra("isFromPlaceOrder", true);
                            Myintent.putExtra(UserProfile35Fragment.this.getString(R.string.tag_analytics_macro_source_screen), UserProfile35Fragment.this.getString(R.string.tag_source_screen_my_profile));
                            UserProfile35Fragment.this.startActivityForResult(Myintent, LOGIN_REQUEST);
                            UserProfile35Fragment.this.fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        }
                        break;
                    case "registerscreen":
                        Intent registerIntent = new Intent(UserProfile35Fragment.this.fragmentActivity, LoginRegisterActivity.class);
                        registerIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        // Clears the activities above the register screen. Request code 202 has no
                        // case in onActivityResult, so returning from it refreshes nothing here.
                        UserProfile35Fragment.this.startActivityForResult(registerIntent, 202);
                        UserProfile35Fragment.this.fragmentActivity.overridePendingTransition(R.anim.shopify_right_in, R.anim.shopify_left_out);
                        break;
                }
            } catch (Exception e) {
            }
        }

        @Override
        @JavascriptInterface
        public void shareData(String link) {
            // Shares the given text through the system chooser as plain text, with the app name in
            // the chooser title. Errors are ignored.
            String shareBody = link;
            try {
                Intent sendIntent = new Intent();
                sendIntent.setAction(Intent.ACTION_SEND);
                sendIntent.putExtra(Intent.EXTRA_TEXT, shareBody);
                sendIntent.setType("text/plain");
                UserProfile35Fragment.this.startActivity(Intent.createChooser(sendIntent, "Sharing via " + UserProfile35Fragment.this.getString(R.string.app_name)));
            } catch (Exception e) {

            }
        }
    }

    /**
     * Compares only the URL host with each integration URL's host, ignoring letter case, so
     * scheme, path and query do not matter. A URL without a host, or no integrations loaded yet,
     * gives false.
     */
    private boolean isIntegrationUrl(String url) {
        ArrayList<IntegrationsModel> models = integrationsModelArrayList;
        String host = Uri.parse(url).getHost();
        if (host == null || models == null) return false;
        for (IntegrationsModel model : models) {
            if (model.getValue() != null && host.equalsIgnoreCase(Uri.parse(model.getValue()).getHost())) return true;
        }
        return false;
    }

    /**
     * Tints the circle drawable with the feature's badge colour. A colour value of -1 is replaced
     * by Color.BLACK.
     */
    private Drawable getBadgeCircleBackground(String id) {
        Drawable unwrappedDrawable = getResources().getDrawable(R.drawable.circle_background);
        int badgeColor = plobalFunctions.getBadgeColor(id);
        int color = badgeColor == -1 ? Color.BLACK : badgeColor;
        unwrappedDrawable.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(color, BlendModeCompat.SRC_ATOP));
        return unwrappedDrawable;
    }

}
