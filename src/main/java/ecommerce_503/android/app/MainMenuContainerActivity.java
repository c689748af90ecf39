/*
 * Shows feature screens as fragments stacked in one container. onCreate reads a JSON feature
 * description from the launching intent, addFeature turns it into a fragment through ShopHelper,
 * and addFragment adds it on top of the static AppConfig.fragmentStack while hiding the previous
 * top. The back button pops that stack one fragment at a time and restores the title from the
 * fragment below, and onDestroy empties it. Every stacked fragment's arguments must hold a
 * "feature_details" JSON string with "feature_name", which both the duplicate check and back
 * navigation read. Failures are sent to ErrorReportTask instead of being thrown.
 */
package ecommerce_503.android.app;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import ecommerce_503.android.app.checkout.ShopHelper;

import org.json.JSONArray;
import org.json.JSONObject;

import ecommerce_503.android.app.activities.BaseActivity;
import privaza.android.baselib.callback.ActionCallback;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppConfig2;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.Logger;

public class MainMenuContainerActivity extends BaseActivity implements ActionCallback {
    /**
     * Assigned in addFragment and reused by onBackPressed to start its transaction.
     */
    protected FragmentManager fragmentManager;
    private ShopHelper featureHelper;
    /**
     * appIdentifier and appKey come from ShopHelper and go into error reports. appFeatureId tracks
     * the feature currently on top of the stack.
     */
    private String appIdentifier = "", appKey = "", appFeatureId = "";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.main_menu_container);
        toolbar.setNavigationIcon(R.drawable.navigation_back);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        try {

            // ShopHelper is read before the intent, so appIdentifier and appKey are already set if
            // addFeature has to report an error.
            featureHelper = ShopHelper.getInstance();
            Intent i = getIntent();

            appIdentifier = featureHelper.getAppId();
            appKey = featureHelper.getApiKey();

            if (i != null) {
                // The extra must hold a JSON object string. A missing extra or bad JSON is caught
                // below and reported, finishSetup is skipped, and the container stays empty.
                String details = i.getExtras().getString("feature_details");
                addFeature(new JSONObject(details));
            }

            finishSetup();

        } catch (Exception e) {
            new ErrorReportTask(this, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName());
        }
    }

    /**
     * Makes f the new top fragment. Its arguments get "app_details" and "feature_details", and any
     * stacked fragment with the same feature name (compared ignoring case) is removed. The old top
     * is then paused and hidden, and f is added with the feature name as its tag and pushed. A
     * null f is only logged.
     */
    public void addFragment(Fragment f, JSONObject feature) {
        try {
            if (f != null) {
                String fName = feature.getString("feature_name");
                featureTracker.setFeatureName(fName);
                Bundle feature_details = new Bundle();
                feature_details.putString("app_details", featureHelper.buildAppInfo(this).toString());
                feature_details.putString("feature_details", feature.toString());
                fragmentManager = getSupportFragmentManager();
                f.setArguments(feature_details);
                FragmentTransaction ft = fragmentManager.beginTransaction();
                // Example: with stack [Home, Cart], a new "cart" feature removes Cart, then pauses
                // and hides Home before the new fragment is added.
                if (AppConfig.fragmentStack.size() > 0) {
                    for (int i = 0; i < AppConfig.fragmentStack.size(); i++) {
                        Bundle b = AppConfig.fragmentStack.get(i).getArguments();
                        String details = b.getString("feature_details");
                        JSONObject fd = new JSONObject(details);
                        String name = fd.getString("feature_name");
                        if (fName.equalsIgnoreCase(name)) {
                            ft.remove(AppConfig.fragmentStack.get(i));
                            AppConfig.fragmentStack.remove(i);
                        }
                    }
                    // After duplicates are removed the stack can be empty, so the top is only
                    // paused and hidden when one remains.
                    if (!AppConfig.fragmentStack.isEmpty()) {
                        // onPause is called directly on the fragment, in addition to hiding it in
                        // the transaction.
                        AppConfig.fragmentStack.lastElement().onPause();
                        ft.hide(AppConfig.fragmentStack.lastElement());
                    }
                }
                ft.add(R.id.main_frame_container, f, fName);
                // The fragment is pushed while the transaction is only queued, so the stack
                // already lists it before commit runs.
                AppConfig.fragmentStack.push(f);
                //noinspection ResultOfMethodCallIgnored
                ft.commit();
                String title = feature.getString("feature_name");
                // An empty feature name is shown as a single space.
                if (!TextUtils.isEmpty(title))
                    setTitle(title);
                else
                    setTitle(" ");
            } else {
                Logger.log("MainActivity", "Error in creating fragment");
            }
        } catch (Exception e) {
            Logger.log("", e.getLocalizedMessage());
            new ErrorReportTask(this, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName());

        }
    }

    /**
     * Writes straight to the support action bar, so this needs an action bar to be set up; a null
     * from getSupportActionBar() would throw here.
     */
    @Override
    public void setTitle(String title) {
        getSupportActionBar().setTitle(title);
    }

    /**
     * Sets appFeatureId, then builds the fragment. A gallery feature (feature_id equal to
     * R.string.config_gallery) is replaced by the first entry of its elements_json "gallery"
     * array. That entry copies the parent's ids, layout_id, communication details and optional
     * call_widget, and takes its own "name" as feature_name. Any other feature is passed on whole.
     */
    public void addFeature(JSONObject feature) {
        try {
            String feature_id = feature.getString("feature_id");
            appFeatureId = feature.getString("app_feature_id");
            if (feature_id.equals(getResources().getString(R.string.config_gallery))) {
                JSONObject communication_details = feature.getJSONObject("communication_details_json");
                JSONObject elements = feature.getJSONObject("elements_json");
                JSONArray innerFeatures = elements.getJSONArray("gallery");
                if (innerFeatures.length() > 0) {
                    // The loop bound is 1, so only index 0 of the gallery array becomes a fragment
                    // even when the array has more entries.
                    for (int i = 0; i < 1; i++) {
                        JSONObject feature2 = innerFeatures.getJSONObject(i);
                        feature2.put("feature_id", feature_id);
                        feature2.put("app_feature_id", appFeatureId);
                        feature2.put("layout_id", feature.getString("layout_id"));
                        feature2.put("communication_details_json", communication_details);
                        if (elements.has("call_widget")) {
                            feature2.put("call_widget", elements.getJSONObject("call_widget"));
                        }
                        // addFragment and onBackPressed both read feature_name, so it is filled in
                        // from the entry's own name.
                        feature2.put("feature_name", feature2.getString("name"));
                        Fragment f = featureHelper.createFragmentForFeature(this, feature2);

                        if (f != null) {
                            addFragment(f, feature2);
                        }
                    }
                }
            } else {
                Fragment f = featureHelper.createFragmentForFeature(this, feature);
                if (f != null) {
                    addFragment(f, feature);
                }
            }
        } catch (Exception e) {
            new ErrorReportTask(this, e, appIdentifier, appKey, getClass().getSimpleName());
        }
    }

    /**
     * With fewer than two stacked fragments, or when the top one is a gallery feature, the default
     * back handling runs. Otherwise the top fragment is paused and removed, the one below is
     * resumed and shown, and the title and appFeatureId are taken from its details.
     */
    @Override
    public void onBackPressed() {

        if (AppConfig.fragmentStack.size() < 2) {
            super.onBackPressed();
        } else {
            try {
                Bundle b = AppConfig.fragmentStack.get(AppConfig.fragmentStack.size() - 1).getArguments();
                String details = b.getString("feature_details");
                JSONObject fd = new JSONObject(details);
                String id = fd.getString("feature_id");
                if (id.equals(getResources().getString(R.string.config_gallery))) {
                    super.onBackPressed();
                } else {
                    //remove one fragment from the backstack
                    FragmentTransaction ft = fragmentManager.beginTransaction();
                    AppConfig.fragmentStack.lastElement().onPause();
                    ft.remove(AppConfig.fragmentStack.pop());
                    // The pop has already happened, so lastElement is now the fragment that was
                    // below; it exists because the stack held at least two.
                    AppConfig.fragmentStack.lastElement().onResume();
                    ft.show(AppConfig.fragmentStack.lastElement());
                    //noinspection ResultOfMethodCallIgnored
                    ft.commit();

                    b = AppConfig.fragmentStack.get(AppConfig.fragmentStack.size() - 1).getArguments();
                    details = b.getString("feature_details");
                    fd = new JSONObject(details);
                    String name = fd.getString("feature_name");
                    appFeatureId = fd.getString("app_feature_id");
                    setTitle(name);
                }
            } catch (Exception e) {
                new ErrorReportTask(this, e, appIdentifier, appKey, getClass().getSimpleName());
            }
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The stack is static, so emptying it here keeps a later instance of this activity from
        // starting with this one's fragments.
        AppConfig.fragmentStack.clear();
    }

    /**
     * Logout requests coming through ActionCallback are ignored in this activity.
     */
    @Override
    public void requestLogout() {

    }

}
