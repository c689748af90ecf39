/*
 * Shows a home screen as a strip of tabs built from config fetched in the background for
 * app_feature_id. Selecting a tab replaces the child fragment holder with a new
 * HomeScreenNewFragment for that tab's feature id. tabsHashMap maps feature ids to tab positions.
 * previousTabIndex and newTabIndex track the selection and choose the slide direction.
 * selected_app_feature_id, taken from the arguments or else from the config's selected_tab, picks
 * the first tab shown. Callers can switch tabs by feature id through setSelectedTab, and
 * add-to-cart responses are passed on to the current child fragment.
 */
package ecommerce_503.android.app.fragments;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.tabs.TabLayout;

import ecommerce.privaza.shopify.common.GetConfigHandlerNew;

import ecommerce_503.android.app.R;

import io.reactivex.Observer;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.model.ConfigModel;

public class HomeScreen51Fragment extends PlobalBaseFragment {

    private TabLayout tabLayout;

    /**
     * Maps each shown tab's feature id to its position. It is filled by applyConfig and read by
     * setSelectedTab, so it stays empty, and setSelectedTab does nothing, until the config has
     * arrived.
     */
    private HashMap<String, Integer> tabsHashMap;

    private String app_feature_id;
    private AppBarLayout appBarLayout;

    /**
     * The latest child fragment created for a tab. It is null until a tab is first selected.
     */
    private HomeScreenNewFragment homeScreenFragment;
    private String selected_app_feature_id;


    Context mContext;

    /**
     * The argument is not stored. onCreateView reads the feature id only from getArguments() under
     * the key app_feature_id.
     */
    public static HomeScreen51Fragment newInstance(String app_feature_id) {
        HomeScreen51Fragment fragment = new HomeScreen51Fragment();
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The application context is used for the config request and for inflating custom tab
        // views in applyConfig.
        mContext = getActivity().getApplicationContext();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.home_screen_51, container, false);
        tabLayout = view.findViewById(R.id.tabs);

        appBarLayout = view.findViewById(R.id.homescr51_appbarlayout);

        Bundle bundle = getArguments();
        if (bundle != null) {
            // A missing key leaves the field null. A null selected id lets applyConfig take the
            // selection from the config instead.
            app_feature_id = bundle.containsKey("app_feature_id") ? bundle.getString("app_feature_id") : null;
            selected_app_feature_id = bundle.containsKey("_selectedapp_feature_id") ? bundle.getString("_selectedapp_feature_id") : null;
        }

        tabsHashMap = new HashMap<>();

        // Registered before setupTabs, so the tab that applyConfig adds as selected fires this
        // listener and loads its child fragment.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {

                // The indices are shifted before the new position is read, so setFragmentTabChange
                // can compare them. The tab tag is the feature id set in applyConfig.
                previousTabIndex = newTabIndex;
                newTabIndex = tabLayout.getSelectedTabPosition();

                String app_feature_id = (String) tab.getTag();
                setFragmentTabChange(app_feature_id);
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {

            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {

            }
        });

        setupTabs();


        plobalFunctions.trackScreen(getString(R.string.tag_analytics_home), getActivity());
        return view;
    }

    @Override
    public void onStart() {
        super.onStart();


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each time the screen resumes and no tab change was recorded, the strip is scrolled back
        // to the selected tab.
        scrollTablayoutToSelected();


    }

    /**
     * Both start at 0. When they are equal, the selection has not moved: no slide animation is
     * used, and onResume re-scrolls the strip.
     */
    int previousTabIndex = 0;
    int newTabIndex = 0;

    private void scrollTablayoutToSelected() {
        if (newTabIndex == previousTabIndex) {
            //tab did not change
            android.os.Handler delay = new android.os.Handler();
            delay.postDelayed(new Runnable() {
                @Override
                public void run() {
                    tabLayout.setScrollPosition(newTabIndex, 0, true);
                }
            }, 2500);
        }
    }

    /**
     * Creates a new child fragment on every selection and adds each switch to the child back
     * stack. Moving to a higher index, for example 1 to 3, enters from the right and exits to the
     * left. Moving from 3 to 1 enters from the left. Equal indices, as on the first selection, use
     * no custom animation. Any exception is printed and swallowed.
     */
    private void setFragmentTabChange(String app_feature_id) {
        try {

            homeScreenFragment = new HomeScreenNewFragment();
            Bundle bundle = new Bundle();
            bundle.putString("app_feature_id", app_feature_id);
            homeScreenFragment.setArguments(bundle);

            FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
            int fadeInAnim = R.anim.anim_enter_from_right;
            int fadeOutAnim = R.anim.anim_exit_to_left;

            if (newTabIndex != previousTabIndex) {
                //only animate if tab selection changes
                if (newTabIndex > previousTabIndex) {
                    fadeInAnim = R.anim.anim_enter_from_right;
                    fadeOutAnim = R.anim.anim_exit_to_left;
                } else if (newTabIndex < previousTabIndex) {
                    fadeInAnim = R.anim.anim_enter_from_left;
                    fadeOutAnim = R.anim.anim_exit_to_right;
                }
                fragmentTransaction.setCustomAnimations(fadeInAnim, fadeOutAnim);
            }


            fragmentTransaction.replace(R.id.homescr51_fragment_holder, homeScreenFragment);
            fragmentTransaction.addToBackStack(null);
            fragmentTransaction.commit();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void setupTabs() {

        // The config is loaded on the io scheduler and delivered on the main thread, where
        // applyConfig touches the views. Errors and completion are ignored, so a failed load
        // leaves the tab strip as inflated.
        GetConfigHandlerNew.INSTANCE.getHomeScreen51Config(mContext, app_feature_id)
                .observeOn(AndroidSchedulers.mainThread())
                .subscribeOn(Schedulers.io())
                .subscribe(new Observer<Object>() {
                    @Override
                    public void onSubscribe(Disposable d) {

                    }


                    @Override
                    public void onNext(Object o) {
                        applyConfig((ConfigModel) o);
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
     * Colors apply only when all four color keys exist; a bad header color value skips the
     * remaining header colors, and a bad tab text_color leaves that tab's default color.
     */
    private void applyConfig(ConfigModel configModel) {
        try {

            // A config object that is not a JSONObject leaves the tabs untouched.
            if (configModel != null && configModel.object1 != null && configModel.object1 instanceof JSONObject) {

                JSONObject appearance_json = (JSONObject) configModel.object1;
                if (appearance_json != null) {
                    if (appearance_json.has("bg_color") && appearance_json.has("text_color") && appearance_json.has("selected_text_color") && appearance_json.has("selected_underline_color")) {
                        String bg_color = appearance_json.optString("bg_color");
                        String text_color = appearance_json.optString("text_color");
                        String selected_text_color = appearance_json.optString("selected_text_color");
                        String selected_underline_color = appearance_json.optString("selected_underline_color");

                        // A selected id from the arguments takes precedence. selected_tab is read
                        // only when all four color keys are present.
                        if (TextUtils.isEmpty(selected_app_feature_id)) {
                            String flow_app_feature_id = appearance_json.optString("selected_tab");
                            selected_app_feature_id = flow_app_feature_id;
                        }

                        try {
                            tabLayout.setTabTextColors(Color.parseColor(text_color), Color.parseColor(selected_text_color));

                            tabLayout.setSelectedTabIndicatorColor(Color.parseColor(selected_underline_color));
                            tabLayout.setBackgroundColor(Color.parseColor(bg_color));
                            appBarLayout.setBackgroundColor(Color.parseColor(bg_color));
                        } catch (IllegalArgumentException e) {
                            e.printStackTrace();
                        }
                    }

                    String tab_alignment_type = "";
                    if (appearance_json.has("tab_alignment_type")) {
                        tab_alignment_type = appearance_json.optString("tab_alignment_type");
                    }
                    // Starts at -1 and is raised for each shown tab, so it ends as the index of
                    // the last visible tab. For example, four arrangement entries with three set
                    // to show give count 2, and no shown tabs leave -1.
                    int count = -1;
                    if (appearance_json.has("arrangement")) {
                        JSONArray jsonArray = appearance_json.getJSONArray("arrangement");
                        if (jsonArray != null && jsonArray.length() > 0) {
                            // Existing tabs are cleared only when the arrangement has at least one
                            // entry.
                            tabLayout.removeAllTabs();//clearing tabs
                            for (int i = 0; i < jsonArray.length(); i++) {

                                JSONObject jsonObject = jsonArray.getJSONObject(i);
                                // Entries without app_feature_id are skipped. A missing or
                                // non-boolean show value throws a JSONException, which ends
                                // applyConfig in the outer catch and keeps only the tabs already
                                // added.
                                if (jsonObject != null && jsonObject.has("app_feature_id")) {
                                    if (jsonObject.getBoolean("show")) {
                                        String app_feature_id;
                                        TabLayout.Tab tab = tabLayout.newTab();
                                        count++;
                                        String title = jsonObject.optString("title", "");
                                        tab.setText(title);

                                        app_feature_id = jsonObject.getString("app_feature_id");
                                        String text_color = jsonObject.optString("text_color", "");
                                        // A custom TextView is used only when the tab gives its
                                        // own text_color. An unparseable color keeps that view's
                                        // default color.
                                        if (text_color.length() != 0) {
                                            TextView tabOne = (TextView) LayoutInflater.from(mContext).inflate(R.layout.custom_tab, null);
                                            try {
                                                tabOne.setTextColor(Color.parseColor(text_color));
                                            } catch (IllegalArgumentException e) {
                                                e.printStackTrace();
                                            }
                                            tabOne.setAllCaps(true);
                                            tab.setCustomView(tabOne);
                                        }
                                        tab.setTag(app_feature_id);
                                        // The feature id match ignores case. Both indices are set
                                        // to the tab's index before addTab(tab, true) fires the
                                        // listener, so the first load has no slide animation.
                                        if (app_feature_id != null && selected_app_feature_id != null && selected_app_feature_id.equalsIgnoreCase(app_feature_id)) {
                                            previousTabIndex = count;
                                            newTabIndex = count;
                                            tabLayout.addTab(tab, true);
                                        } else {
                                            tabLayout.addTab(tab, false);
                                        }
                                        // The stored position is the index of the tab just added,
                                        // which equals count.
                                        tabsHashMap.put(app_feature_id, tabLayout.getTabCount() - 1);
                                    }
                                }

                            }

                            // Walks every view inside the tab strip and turns off all caps on each
                            // TextView it reaches.
                            setTextViewsCapsOff(tabLayout);
                            // select the current tab again once the tabs are laid out
                            android.os.Handler delay = new android.os.Handler();

                            // Selects newTabIndex again 50 ms later. Any exception, such as a null
                            // tab when the index is out of range, is swallowed.
                            delay.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        if (tabLayout != null) {

                                            tabLayout.getTabAt(newTabIndex).select();
                                        }
                                    } catch (Exception e) {

                                    }
                                }
                            }, 50);

                        }
                        // Applies only when the config has an arrangement. screen_fit widens the
                        // strip to the screen width and fixes the tab mode when it measures
                        // narrower than the screen. With at most two visible tabs (count below 2),
                        // this happens immediately. Otherwise the check waits 80 ms.
                        if (!TextUtils.isEmpty(tab_alignment_type) && tab_alignment_type.equals("screen_fit")) {
                            if (count < 2) {
                                if (tabLayout.getMeasuredWidth() < plobalFunctions.getScreenWidth()) {

                                    tabLayout.getLayoutParams().width = plobalFunctions.getScreenWidth();
                                    tabLayout.setTabMode(TabLayout.MODE_FIXED);
                                }
                            } else {
                                android.os.Handler delay = new android.os.Handler();
                                delay.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (tabLayout.getMeasuredWidth() < plobalFunctions.getScreenWidth()) {

                                            tabLayout.getLayoutParams().width = plobalFunctions.getScreenWidth();
                                            tabLayout.setTabMode(TabLayout.MODE_FIXED);
                                        }
                                    }
                                }, 80);
                            }
                        }

                    }

                }

            }

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Expects object1 to be a Bundle. Only feature ids already in tabsHashMap are acted on.
     * select() runs the tab listener, which loads the child fragment. If that tab is already
     * selected, the reselect callback fires instead and nothing is loaded.
     */
    public void setSelectedTab(ConfigModel configModel) {
        Bundle bundle = null;
        if (configModel != null && configModel.object1 != null) {
            bundle = (Bundle) configModel.object1;
            if (bundle.containsKey("_selectedapp_feature_id")) {
                String updatedAppFeatureID = bundle.getString("_selectedapp_feature_id");
                if (tabsHashMap.containsKey(updatedAppFeatureID)) {
                    selected_app_feature_id = updatedAppFeatureID;
                    int indexToSelect = tabsHashMap.get(updatedAppFeatureID);
                    previousTabIndex = newTabIndex;
                    newTabIndex = indexToSelect;
                    tabLayout.getTabAt(indexToSelect).select();//this triggers the tab selected listener
                }
            }
        }
    }


    /**
     * Recurses only into children that are not TextViews. A view that is not a ViewGroup is left
     * unchanged.
     */
    public void setTextViewsCapsOff(View v) {
        if (!(v instanceof ViewGroup)) return;
        ViewGroup vg = (ViewGroup) v;
        for (int i = 0; i < vg.getChildCount(); i++) {
            View child = vg.getChildAt(i);
            if (child instanceof TextView) {
                ((TextView) child).setAllCaps(false);
            } else {
                setTextViewsCapsOff(child);
            }
        }
    }

    /**
     * The response is dropped when no tab has been selected yet.
     */
    public void _handleAddToCartResponse(Bundle bundle) {
        if (homeScreenFragment != null) {
            homeScreenFragment.handleAddToCartResponse(bundle);
        }
    }
}
