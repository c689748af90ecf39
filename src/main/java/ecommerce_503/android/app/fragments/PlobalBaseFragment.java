/*
 * Abstract base for the app's fragments: onCreate builds the shared helpers (encrypted prefs,
 * event logger, connectivity helper, Play update manager) and may start an in-app update check.
 * Preference helpers, haptic toasts, alert dialogs, browser launching and store-list JSON parsing
 * are offered to subclasses. The update path runs checkUpdate, then an asynchronous AppUpdateInfo
 * result, a prompt dialog and a flexible update flow; a finished download reaches
 * popupForCompleteUpdate either from that result or from the listener registered in onStart, and
 * that popup calls completeUpdate. The two static flags are shared by every instance in the
 * process, while mContext follows onAttach and onDetach.
 */
package ecommerce_503.android.app.fragments;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentSender;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import com.google.android.play.core.appupdate.AppUpdateInfo;
import com.google.android.play.core.appupdate.AppUpdateManager;
import com.google.android.play.core.appupdate.AppUpdateManagerFactory;
import com.google.android.play.core.install.InstallStateUpdatedListener;
import com.google.android.play.core.install.model.AppUpdateType;
import com.google.android.play.core.install.model.InstallStatus;
import com.google.android.play.core.install.model.UpdateAvailability;

import ecommerce.privaza.shopify.common.PAEventLogger;

import ecommerce_503.android.app.R;
import ecommerce_503.android.app.fragments.webview.WebView1Fragment;
import ecommerce_503.android.app.view.InAppUpdateDialog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.api.ConnectivityHelper;
import privaza.android.baselib.callback.CompletionCallback;
import privaza.android.baselib.model.StoreModel;
import privaza.android.baselib.prefs.EncryptedPrefs;
import privaza.android.baselib.prefs.Logger;
import privaza.android.baselib.prefs.PlobalFunctions;
import privaza.android.baselib.prefs.PreferenceStore;

public abstract class PlobalBaseFragment extends Fragment {

    protected EncryptedPrefs persistentStorage;
    protected PlobalFunctions plobalFunctions;
    public FragmentActivity fragmentActivity;
    protected AlphaAnimation buttonClick;
    protected final int LOGIN_OK = 10;
    protected final int singleUpdate = 11;
    /**
     * Preference key holding how many times the update prompt has been shown; it is read in
     * onCreate and written by checkUpdate.
     */
    final String UPDATE_TAP_COUNT = "tap_count";
    protected int savedTapCount;
    protected ConnectivityHelper checkNetworkStatus;
    private Context mContext;
    private AppUpdateManager mAppUpdateManager;
    /**
     * Static, so once any instance shows the update prompt, no other instance shows it again until
     * the process restarts.
     */
    private static boolean isUpdatePopupShown;
    /**
     * Set to true by both download-complete paths and never reset in this class.
     */
    protected static boolean isUpdateDownloaded;
    protected PAEventLogger paEventLogger;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fragmentActivity = getActivity();
        // Every collaborator is built from the host activity or its application context, so the
        // fragment must be attached when onCreate runs.
        paEventLogger = PAEventLogger.getInstance(fragmentActivity.getApplicationContext());
        buttonClick = new AlphaAnimation(1.0f, 0.5f);
        persistentStorage = new EncryptedPrefs(fragmentActivity, fragmentActivity.getPackageName());
        plobalFunctions = PlobalFunctions.getInstance(fragmentActivity.getApplicationContext());
        checkNetworkStatus = ConnectivityHelper.getInstance(fragmentActivity.getApplicationContext());

        //initialise for in-app update
        mAppUpdateManager = AppUpdateManagerFactory.create((fragmentActivity.getApplicationContext()));
        // The count is read from the PreferenceStore file named after the package, not through
        // persistentStorage.
        savedTapCount = PreferenceStore.getInstance().getInt(fragmentActivity, fragmentActivity.getPackageName(), UPDATE_TAP_COUNT, 0);

        // The check only runs when some fragment in the activity is visible and it is not a
        // WebView1Fragment. With the count gate below it runs for stored counts 0 through 3: a
        // count of 3 shows the prompt and stores 4, after which later launches skip the check.
        if (getVisibleFragment() != null && !(getVisibleFragment() instanceof WebView1Fragment)) {
            if (savedTapCount <= 3) {
                checkUpdate();

            }
        }
    }

    /**
     * Builds a toast from a custom layout rather than Toast.makeText, so the message text lives in
     * the layout's tvMessage view.
     */
    protected void myToast(String message) {
        Toast toast = new Toast(fragmentActivity);
        View view = LayoutInflater.from(fragmentActivity).inflate(R.layout.toast_layout, null);
        TextView tvMessage = view.findViewById(R.id.tvMessage);
        tvMessage.setText(message);
        toast.setView(view);

        // Vibrates only when the haptic preference is on; see performHapticFeedback.
        performHapticFeedback(view, 17);
        toast.show();
    }

    /**
     * An empty or null key is ignored silently, so nothing is written.
     */
    public void storeSharedPreferenceString(String sharedPreferenceKey, String sharedPreferenceVlaue) {
        if (TextUtils.isEmpty(sharedPreferenceKey)) {
            return;
        } else {
            persistentStorage.putString(sharedPreferenceKey, sharedPreferenceVlaue);
        }
    }

    /**
     * A prefs name equal to the package name (ignoring case) goes through EncryptedPrefs, the same
     * store persistentStorage uses. Any other name is written unencrypted to private
     * SharedPreferences with apply, which commits asynchronously. Unlike the two-argument form
     * there is no empty-key check, and prefs must be non-null because equalsIgnoreCase is called
     * on it.
     */
    public void storeSharedPreferenceString(String prefs, String sharedPreferenceKey, String sharedPreferenceValue) {
        if(prefs.equalsIgnoreCase(fragmentActivity.getPackageName())){
            EncryptedPrefs encryptedPrefs = new EncryptedPrefs(fragmentActivity,prefs);
            encryptedPrefs.putString(sharedPreferenceKey, sharedPreferenceValue);

        }else {
            SharedPreferences sharedPrefs = fragmentActivity.getSharedPreferences(prefs,0);
            SharedPreferences.Editor editor =sharedPrefs.edit();
            editor.putString(sharedPreferenceKey,sharedPreferenceValue);
            editor.apply();
        }
    }

    /**
     * An empty key returns an empty string, not defaultValue; the boolean getter below returns
     * defaultValue in the same case.
     */
    public String getStringFromPref(String sharedPreferenceKey, String defaultValue) {
        if (TextUtils.isEmpty(sharedPreferenceKey)) {
            return "";
        } else {
            return persistentStorage.getString2(sharedPreferenceKey, defaultValue);
        }
    }

    public void storeSharedPreferenceBoolean(String sharedPreferenceKey, boolean boolValue) {
        if (TextUtils.isEmpty(sharedPreferenceKey)) {
            return;
        } else {
            persistentStorage.putBoolean(sharedPreferenceKey, boolValue);
        }
    }

    public boolean getBooleanFromPref(String sharedPreferenceKey, boolean defaultValue) {
        if (TextUtils.isEmpty(sharedPreferenceKey)) {
            return defaultValue;
        } else {
            return persistentStorage.getBoolean2(sharedPreferenceKey, defaultValue);
        }
    }

    /**
     * Haptics are off unless the "haptic_feedback" preference has been stored as true.
     */
    public  boolean isHapticEnabled(){
        return getBooleanFromPref("haptic_feedback", false);
    }

    public void performHapticFeedback(View view, int feedbackConstant) {
        if (view != null && isHapticEnabled()) {
            view.performHapticFeedback(feedbackConstant);
        }
    }

    public boolean containsSharedPreference(String key) {
        return persistentStorage.contains2(key);
    }

    /**
     * The message is rendered through Html.fromHtml, so it may carry simple markup. Without a
     * cancel button the dialog can only close through OK, which runs the callback before
     * dismissing. With one, Cancel, back and outside taps close the dialog without running the
     * callback.
     */
    protected void logoutPopup(String message, boolean hasCancelButton, final CompletionCallback completionCallback) {
        AlertDialog.Builder builder = new AlertDialog.Builder(fragmentActivity);
        builder.setMessage(Html.fromHtml(message));
        builder.setCancelable(false);
        builder.setPositiveButton(getString(R.string.Ok),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog,
                                        int id) {
                        if (completionCallback != null) {
                            completionCallback.onFinished();
                        }
                        dialog.dismiss();
                    }

                });
        if (hasCancelButton) {
            builder.setCancelable(true);
            builder.setNegativeButton(getResources().getString(R.string.cancel_btn),
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog,
                                            int id) {
                            dialog.dismiss();
                        }
                    });
        }
        AlertDialog alert11 = builder.create();
        alert11.show();

    }

    /*
     ****** checks whether an app update is available and shows a dialog for it.
     */
    private void checkUpdate() {
        //check Update

        try {
            // mContext is normally already set by onAttach; the activity is a fallback.
            if (mContext == null) {
                mContext = fragmentActivity;
            }
            if (mContext != null) {
                com.google.android.play.core.tasks.Task<AppUpdateInfo> appUpdateInfoTask = mAppUpdateManager.getAppUpdateInfo();
                // Checks that the platform will allow the specified type of update.
                appUpdateInfoTask.addOnSuccessListener(appUpdateInfo -> {
                    if (appUpdateInfo != null) {
                        if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                            // Only flexible updates are offered; when only immediate updates are
                            // allowed nothing happens and nothing is logged.
                            if (appUpdateInfo.isUpdateTypeAllowed(AppUpdateType.FLEXIBLE)) {
                                Logger.log("TAG", "Update available" + appUpdateInfo.packageName() + appUpdateInfo.availableVersionCode());

                                try {
                                    // Stores the available version code in the prefs file named by
                                    // the update info's package name.
                                    PreferenceStore.getInstance().putInt(mContext, appUpdateInfo.packageName(), "latest_app_version", appUpdateInfo.availableVersionCode());

                                    // The count is increased and saved before the dialog is built,
                                    // so it still counts even if the fragment has detached and no
                                    // dialog appears.
                                    if (!isUpdatePopupShown) {

                                        savedTapCount = savedTapCount + 1;
                                        PreferenceStore.getInstance().putInt(mContext, appUpdateInfo.packageName(), UPDATE_TAP_COUNT, savedTapCount);
                                        isUpdatePopupShown = true;
                                        if (fragmentActivity != null && getActivity() != null && isAdded() && !isDetached()) {
                                            // Tapping the dialog's button starts Play's flexible
                                            // flow with 4244 as the request code; the activity
                                            // receives the result, not this fragment.
                                            InAppUpdateDialog mInAppUpdateDialog = new InAppUpdateDialog(fragmentActivity, R.layout.dialog_inappupdate, fragmentActivity.findViewById(android.R.id.content), view -> {
                                                try {
                                                    // Request the update.
                                                    mAppUpdateManager.startUpdateFlowForResult(appUpdateInfo, AppUpdateType.FLEXIBLE, fragmentActivity, 4244);
                                                } catch (IntentSender.SendIntentException e) {
                                                    Logger.log("TAG", e.getMessage());
                                                }
                                            });
                                            // showing dialog for update
                                            mInAppUpdateDialog.show();
                                        }
                                    }
                                } catch (NullPointerException e) {
                                    e.printStackTrace();
                                }

                            }
                        } else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                            isUpdateDownloaded = true;
                            popupForCompleteUpdate();
                        } else {
                            Logger.log("TAG", "No Update available");
                        }
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Covers downloads that finish while the fragment is started. It is registered in onStart and
     * unregistered in onDestroy, and the shared manager calls it.
     */
    private final InstallStateUpdatedListener appUpdatelistener =
            state -> {
                if (state.installStatus() == InstallStatus.DOWNLOADED) {
                    // After the update is downloaded, show a popup
                    // asking the user to complete the update.
                    isUpdateDownloaded = true;
                    Logger.log("TAG", "App Update Downloaded");
                    popupForCompleteUpdate();
                }
            };

    /*
     ****** starting dialog popup for complete update if already downloaded before .
     */
    private void popupForCompleteUpdate() {
        // Shows nothing if the fragment is no longer attached; the downloaded flag stays set
        // either way.
        if (fragmentActivity != null && isAdded() && !isDetached()) {
            InAppUpdateDialog mInAppUpdateDialog = new InAppUpdateDialog(fragmentActivity, R.layout.dialog_install, fragmentActivity.findViewById(android.R.id.content), view -> {
                // The click is logged before completeUpdate, which installs the downloaded update
                // and restarts the app.
                paEventLogger.sendInAppUpdateClickedEvent(fragmentActivity, "Home",34L);
                mAppUpdateManager.completeUpdate();
            });
            mInAppUpdateDialog.show();
        }
    }

    /**
     * Returns the first visible fragment in the activity manager's list order, looking only at
     * top-level fragments and not child fragments; it returns null when none is visible.
     */
    public Fragment getVisibleFragment() {
        FragmentManager fragmentManager = fragmentActivity.getSupportFragmentManager();
        List<Fragment> fragments = fragmentManager.getFragments();
        if (fragments != null) {
            for (Fragment fragment : fragments) {
                if (fragment != null && fragment.isVisible())
                    return fragment;
            }
        }
        return null;
    }

    @Override
    public void onStart() {
        super.onStart();
        mAppUpdateManager.registerListener(appUpdatelistener);
    }

    public void openExternalBrowser(String url) {

        // Uri.parse does not validate the string, so a malformed URL only fails when no activity
        // matches it, and that failure is just logged.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setData(Uri.parse(url));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Tries Chrome first. If Chrome cannot handle the intent, the package is cleared so the
        // system can pick any viewer. If no app can open the URL, nothing is opened.
        intent.setPackage("com.android.chrome");
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException ex) {
            // Chrome browser presumably not installed so allow user to choose instead
            intent.setPackage(null);
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Logger.log("TAG", e.getMessage());
            }
        }

    }


    @Override
    public void onDestroy() {

        // Unregisters before super.onDestroy so the update manager stops calling into a fragment
        // that is being torn down.
        mAppUpdateManager.unregisterListener(appUpdatelistener);
        super.onDestroy();
    }

    /**
     * An empty or null input returns an empty list. Missing string fields become empty strings
     * through optString, and languages and domain are always blank. The catch sits outside the
     * loop, so a malformed entry stops parsing but keeps the earlier ones: for [{"app_id":"a"},5],
     * getJSONObject(1) throws and the list returned holds one model with app_id "a".
     */
    public ArrayList<StoreModel> getMultiAppsStoreList(String json){
        ArrayList<StoreModel> storeModelArrayList = new ArrayList<>();
        if(!TextUtils.isEmpty(json)){
            try {
                JSONArray jsonArray = new JSONArray(json);
                for(int i = 0;i< jsonArray.length();i++){
                    JSONObject jsonObject = jsonArray.getJSONObject(i);
                    StoreModel storeModel = new StoreModel();
                    String app_id = jsonObject.optString("app_id");
                    String api_key = jsonObject.optString("api_key");
                    String name = jsonObject.optString("name");
                    String clevertap_account_id = jsonObject.optString("clevertap_account_id");
                    String clevertap_token = jsonObject.optString("clevertap_token");
                    String sdkApiKey= jsonObject.optString("sdk_api_key","");
                    storeModel.setApi_key(api_key);
                    storeModel.setApp_id(app_id);
                    storeModel.setClevertap_token(clevertap_token);
                    storeModel.setClevertap_account_id(clevertap_account_id);
                    storeModel.setName(name);
                    storeModel.setLanguages("");
                    storeModel.setDomain("");
                    storeModel.setSdkApiKey(sdkApiKey);
                    storeModelArrayList.add(storeModel);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return storeModelArrayList;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // Keeps the attached context for checkUpdate; onDetach clears it, so a later check falls
        // back to fragmentActivity.
        this.mContext = context;
    }

    @Override
    public void onDetach() {
        super.onDetach();
        this.mContext = null;
    }
}
