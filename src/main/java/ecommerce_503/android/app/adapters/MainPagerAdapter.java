/*
 * Builds one fragment page per entry of the features JSONArray and tracks which pages currently
 * exist, so callers can reach them by position or by a feature key. instantiateItem and
 * destroyItem keep the fragments map in step with what the pager holds, so lookups give null for
 * pages not built. refresh sets a flag that getItemPosition reads to force every page to be
 * recreated on the next update, and finishUpdate clears it once that pass ends. refreshTabs caches
 * the titles; the constructor calls it, and it must be called again after features change.
 */
package ecommerce_503.android.app.adapters;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import ecommerce_503.android.app.checkout.ShopHelper;

import privaza.android.baselib.prefs.PlobalFunctions;

/**
 * The tabs of MainMenuTypeThree: one page per feature of the menu items, built by
 * ShopHelper.createFragmentForFeature with the arguments feature_details, app_feature_id, app_details and
 * page_position. The page title is the feature's feature_name.
 */
public class MainPagerAdapter extends FragmentStatePagerAdapter {
    private final Context context;
    private final JSONArray features;
    /**
     * Keyed by page position. It holds only pages the pager has instantiated and not yet
     * destroyed.
     */
    private final SparseArray<Fragment> fragments = new SparseArray<>();
    private final ArrayList<String> titles = new ArrayList<>();
    /**
     * Set by refresh and cleared by the next finishUpdate.
     */
    private boolean rebuildPages = false;

    public MainPagerAdapter(FragmentManager fragmentManager, Context context, JSONArray features) {
        // Only the page on screen is resumed; the neighbouring pages the pager keeps alive stay
        // started.
        super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.context = context;
        this.features = features;
        refreshTabs();
    }

    @NonNull
    @Override
    public Fragment getItem(int position) {
        JSONObject feature = features.optJSONObject(position);
        Fragment fragment = ShopHelper.getInstance().createFragmentForFeature(context, feature);
        // When no fragment matches the feature, an empty Fragment keeps the page count and later
        // positions intact.
        if (fragment == null)
            fragment = new Fragment();
        Bundle args = new Bundle();
        args.putString("feature_details", feature.toString());
        args.putString("app_feature_id", feature.optString("app_feature_id"));
        // app_details is rebuilt for each page created, so every page gets the app info as it
        // stands at that moment.
        args.putString("app_details", ShopHelper.getInstance().buildAppInfo(context).toString());
        args.putInt("page_position", position);
        fragment.setArguments(args);
        return fragment;
    }

    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        // super may return a fragment it already holds instead of calling getItem. Recording the
        // page here rather than in getItem therefore catches every page actually placed in the
        // pager.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        fragments.remove(position);
        super.destroyItem(container, position, object);
    }

    @Override
    public int getCount() {
        return features.length();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        // Guards against titles being shorter than features, which happens if features grew after
        // the last refreshTabs. Those tabs show an empty title.
        return position < titles.size() ? titles.get(position) : "";
    }

    @Override
    public int getItemPosition(@NonNull Object object) {
        // POSITION_NONE makes the pager destroy and recreate each page, which calls getItem again
        // with fresh arguments.
        return rebuildPages ? POSITION_NONE : POSITION_UNCHANGED;
    }

    @Override
    public void finishUpdate(@NonNull ViewGroup container) {
        super.finishUpdate(container);
        // Cleared after super, so every page checked during this update pass still sees the flag.
        rebuildPages = false;
    }

    /**
     * The page built for this position, or null while it is not built.
     */
    public Fragment getFragmentAt(int position) {
        return fragments.get(position);
    }

    /**
     * The built page of the first feature with this feature_id, or null.
     */
    public Fragment findByTitle(String featureId) {
        // Matches on feature_id, while getFragmentByFeatureId matches on app_feature_id.
        return findBy("feature_id", featureId);
    }

    /**
     * The built page of the feature with this app_feature_id, or null.
     */
    public Fragment getFragmentByFeatureId(String appFeatureId) {
        return findBy("app_feature_id", appFeatureId);
    }

    private Fragment findBy(String key, String value) {
        // A null or empty value never matches. This means features whose key is missing, for which
        // optString gives "", are not found by an empty value.
        if (TextUtils.isEmpty(value)) return null;
        for (int i = 0; i < features.length(); i++) {
            JSONObject feature = features.optJSONObject(i);
            // Stops at the first feature whose key equals the value and returns its page, which is
            // null if that page is not built now. Later features with the same value are not
            // tried.
            if (feature != null && value.equals(feature.optString(key)))
                return fragments.get(i);
        }
        return null;
    }

    /**
     * Makes the next notifyDataSetChanged build every page again.
     */
    public void refresh() {
        rebuildPages = true;
    }

    /**
     * Reads the tab titles from the features again.
     */
    public void refreshTabs() {
        titles.clear();
        for (int i = 0; i < features.length(); i++) {
            JSONObject feature = features.optJSONObject(i);
            // A non-object entry gets an empty title, so title indexes stay aligned with feature
            // positions.
            titles.add(feature != null ? PlobalFunctions.fromHtml(feature.optString("feature_name")) : "");
        }
    }
}
