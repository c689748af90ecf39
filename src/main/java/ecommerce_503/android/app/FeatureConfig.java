package ecommerce_503.android.app;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.text.TextUtils;

import ecommerce_503.android.app.services.ConfigFetchTask;

import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ThemeModel;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppConfig2;
import privaza.android.baselib.prefs.EncryptedPrefs;
import privaza.android.baselib.prefs.PlobalFunctions;

/**
 * The app's features as the saved config response describes them (prefs review_client_details,
 * object "app": "features" are the main screens or tabs, "menu_features" the drawer entries,
 * "menu_type", "start_feature" and the colours in "theme_json"). The parsed config is cached until
 * clearCachedConfig. Also looks up deep-link URLs, forwards analytics and keeps the device ids.
 */
public class FeatureConfig {

    private static JSONObject appConfig;
    private static String currentFeatureName = "";

    private final Context context;
    private final EncryptedPrefs preferences;

    public FeatureConfig(Context context) {
        this.context = context.getApplicationContext();
        this.preferences = new EncryptedPrefs(this.context, this.context.getPackageName());
    }

    private static Context appContext() {
        return MyApplication.getInstance().getApplicationContext();
    }

    /**
     * The "app" object of the saved config, or an empty object when nothing is saved. Its features
     * and menu features go into AppConfig.featureCache by app_feature_id, where the screens look them up.
     */
    private static synchronized JSONObject getAppConfig() {
        if (appConfig == null) {
            Context context = appContext();
            EncryptedPrefs prefs = new EncryptedPrefs(context, context.getPackageName());
            String saved = prefs.getString2(context.getString(R.string.review_client_details), "");
            JSONObject app = null;
            try {
                if (!TextUtils.isEmpty(saved))
                    app = new JSONObject(saved).optJSONObject("app");
            } catch (Exception e) {
                e.printStackTrace();
            }
            appConfig = app != null ? app : new JSONObject();
            for (JSONArray features : new JSONArray[]{appConfig.optJSONArray("features"), appConfig.optJSONArray("menu_features")})
                for (int i = 0; features != null && i < features.length(); i++)
                    if (features.optJSONObject(i) != null)
                        AppConfig.featureCache.put(features.optJSONObject(i).optString("app_feature_id"), features.optJSONObject(i));
        }
        return appConfig;
    }

    // Config

    /**
     * Reads the saved config and applies its menu type, start feature, cart sync switch and integrations
     * (AppConfig.integrations: each entry's "id", the entry itself as its details), and saves its drawer arrangement
     * and screens' settings.
     */
    public void initialize() {
        JSONObject app = getAppConfig();
        if (app.has("menu_type"))
            AppConfig.clientDetails.menu_type = app.optString("menu_type");
        if (app.has("start_feature"))
            AppConfig.clientDetails.start_feature = app.optString("start_feature");
        AppConfig.Keys.isCartSyncEnabled = app.optBoolean("cart_sync");
        AppConfig.integrations.clear();
        JSONArray integrations = app.optJSONArray("integrations");
        for (int i = 0; integrations != null && i < integrations.length(); i++) {
            JSONObject integration = integrations.optJSONObject(i);
            if (integration == null)
                continue;
            IntegrationsModel model = new IntegrationsModel();
            model.setId(integration.optString("id"));
            model.setDetailsObject(integration);
            AppConfig.integrations.add(model);
        }
        // The menu's theme (theme_json "menu_theme": drawer on or off, search bar on top, its colours) and the drawer's arrangement
        // (saved as "drawer_arrangement", with "drawer_version"), where the main menu reads them.
        JSONObject theme = app.optJSONObject("theme_json");
        JSONObject menuTheme = theme != null ? theme.optJSONObject("menu_theme") : null;
        if (menuTheme != null) {
            ThemeModel model = new ThemeModel();
            model.setDrawer(menuTheme.optBoolean("drawer"));
            model.setBg_color(menuTheme.optString("bg_color", null));
            model.setText_color(menuTheme.optString("text_color", null));
            model.setIcon_color(menuTheme.optString("icon_color", null));
            model.show_search_on_top = menuTheme.optBoolean("show_search_on_top");
            AppConfig.config.setMenuThemeModel(model);
        }
        JSONObject drawer = app.optJSONObject("drawer_arrangement");
        if (drawer != null) {
            preferences.putString("drawer_arrangement", drawer.toString());
            preferences.putString("drawer_version", app.optString("drawer_version"));
        }
        // The screens' settings ("settings": key, value), each saved under its key where its screen reads it: true or
        // false as a boolean, any other value as its text (an object or list as its JSON).
        JSONObject settings = app.optJSONObject("settings");
        for (Iterator<String> keys = settings != null ? settings.keys() : null; keys != null && keys.hasNext(); ) {
            String key = keys.next();
            Object value = settings.opt(key);
            if (value instanceof Boolean)
                preferences.putBoolean(key, (Boolean) value);
            else
                preferences.putString(key, String.valueOf(value));
        }
    }

    /**
     * Drops the parsed config and applies the saved response again (the start saves each new response before it
     * clears).
     */
    public void clearCachedConfig() {
        synchronized (FeatureConfig.class) {
            appConfig = null;
        }
        initialize();
    }

    /**
     * The key the app's API requests are signed with.
     */
    public String getAccessToken(Context context) {
        return AppConfig2.appSecret;
    }

    // Device

    public String getRegId() {
        return PlobalFunctions.getInstance(context).getRegistrationId();
    }

    public void saveRegId(String regId) {
        PlobalFunctions.getInstance(context).saveRegistrationId(regId);
    }

    /**
     * The device id the server gave back (mac_id), else the device's own id.
     */
    public String getDeviceId() {
        String macId = preferences.getString2("mac_id", "");
        if (TextUtils.isEmpty(macId))
            macId = PlobalFunctions.getInstance(context).getMacId();
        return macId;
    }

    public void saveMacId(String macId) {
        preferences.putString("mac_id", macId);
    }

    /**
     * True while a device registration (ConfigFetchTask) is running.
     */
    public boolean hasPendingFetch() {
        return ConfigFetchTask.isRunning();
    }

    // Features

    public static JSONArray getFeatures() {
        JSONArray features = getAppConfig().optJSONArray("features");
        return features != null ? features : new JSONArray();
    }

    public static JSONArray getMenuFeatures() {
        JSONArray features = getAppConfig().optJSONArray("menu_features");
        return features != null ? features : new JSONArray();
    }

    /**
     * The features as JSON text, or "" when there are none.
     */
    public static String getFeaturesArray() {
        JSONArray features = getFeatures();
        return features.length() > 0 ? features.toString() : "";
    }

    private static JSONObject find(JSONArray features, String key, String value) {
        if (TextUtils.isEmpty(value)) return null;
        for (int i = 0; i < features.length(); i++) {
            JSONObject feature = features.optJSONObject(i);
            if (feature != null && value.equals(feature.optString(key)))
                return feature;
        }
        return null;
    }

    /**
     * The first feature (tabs first, then drawer entries) with this feature_id, or null.
     */
    public static JSONObject getFeatureById(String featureId) {
        JSONObject feature = find(getFeatures(), "feature_id", featureId);
        return feature != null ? feature : find(getMenuFeatures(), "feature_id", featureId);
    }

    public static JSONObject findFeature(String featureId) {
        return getFeatureById(featureId);
    }

    /**
     * The feature with this app_feature_id (tabs first, then drawer entries), or null.
     */
    public static JSONObject getFeatureByAppFeatureId(String appFeatureId) {
        JSONObject feature = find(getFeatures(), "app_feature_id", appFeatureId);
        return feature != null ? feature : find(getMenuFeatures(), "app_feature_id", appFeatureId);
    }

    public static JSONObject findFeatureByAppId(String appFeatureId) {
        return getFeatureByAppFeatureId(appFeatureId);
    }

    /**
     * The JSON text of the feature with this app_feature_id, or "" when there is none.
     */
    public static String getFeatureJson(String appFeatureId) {
        JSONObject feature = getFeatureByAppFeatureId(appFeatureId);
        return feature != null ? feature.toString() : "";
    }

    /**
     * True when the feature is not one of the main screens (tabs): the menus open it in a container of its own
     * rather than selecting its tab.
     */
    public static boolean isFeatureActive(String appFeatureId) {
        return find(getFeatures(), "app_feature_id", appFeatureId) == null;
    }

    /**
     * True when the feature is one of the drawer entries.
     */
    public static boolean isScreenPresent(String appFeatureId) {
        return find(getMenuFeatures(), "app_feature_id", appFeatureId) != null;
    }

    public static void setCurrentFeatureName(String featureName) {
        currentFeatureName = featureName;
    }

    public void setFeatureName(String featureName) {
        setCurrentFeatureName(featureName);
    }

    // Colours and sizes

    private static int parseColor(String value, int defaultColor) {
        try {
            if (!TextUtils.isEmpty(value))
                return Color.parseColor(value);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
        return defaultColor;
    }

    private static JSONObject getTheme() {
        JSONObject theme = getAppConfig().optJSONObject("theme_json");
        return theme != null ? theme : new JSONObject();
    }

    public static int getThemeColor() {
        return parseColor(getTheme().optString("theme_color"), appContext().getResources().getColor(R.color.colorPrimary));
    }

    public static int getToolbarColor() {
        return parseColor(getTheme().optString("toolbar_color"), getThemeColor());
    }

    public static int getTabBackgroundColor() {
        return parseColor(getTheme().optString("tab_background_color"), Color.WHITE);
    }

    /**
     * The badge colour the feature sets, else the theme colour.
     */
    public static int getBadgeColor(String featureId) {
        JSONObject feature = getFeatureById(featureId);
        return parseColor(feature != null ? feature.optString("badge_color") : "", getThemeColor());
    }

    /**
     * Four fifths of the screen width, in pixels.
     */
    public static int getDrawerWidth() {
        return appContext().getResources().getDisplayMetrics().widthPixels * 4 / 5;
    }

    // Deep links

    private static String hostOf(String hostOrUrl) {
        if (hostOrUrl != null && hostOrUrl.contains("://"))
            return Uri.parse(hostOrUrl).getHost();
        return hostOrUrl;
    }

    /**
     * True for the shop's own domain (its myshopify domain or the domain its links use).
     */
    public static boolean isShopDomain(Context context, String host) {
        host = hostOf(host);
        if (TextUtils.isEmpty(host)) return false;
        return host.equalsIgnoreCase(context.getString(R.string.deep_link_shop_domain))
                || host.equalsIgnoreCase(AppConfig.config.myshopify_domain);
    }

    /**
     * True for a host the app opens itself: the shop's domains and the app's link host. Takes a
     * host or a whole URL.
     */
    public static boolean isSupportedHost(Context context, String hostOrUrl) {
        String host = hostOf(hostOrUrl);
        return isShopDomain(context, host)
                || (!TextUtils.isEmpty(host) && host.equalsIgnoreCase(context.getString(R.string.deep_link_host)));
    }

    /**
     * The path segment after the given one: "handle" for "/products/handle" and "products", or ""
     * when the path has no such segment.
     */
    public static String extractPathSegment(String url, String segment) {
        if (TextUtils.isEmpty(url)) return "";
        List<String> segments = Uri.parse(url).getPathSegments();
        int index = segments.indexOf(segment);
        if (index >= 0 && index + 1 < segments.size())
            return segments.get(index + 1);
        return "";
    }

    public static String extractPathId(String url, String segment) {
        return extractPathSegment(url, segment);
    }

    /**
     * The query parameter's value, or "" when the URL has none.
     */
    public static String getUrlQueryParam(String url, String name) {
        if (TextUtils.isEmpty(url)) return "";
        String value = Uri.parse(url).getQueryParameter(name);
        return value != null ? value : "";
    }

    public static String extractQueryParameter(String url, String name) {
        return getUrlQueryParam(url, name);
    }

    // Analytics and prices

    public static void trackAnalytics(HashMap<String, Object> macros, JSONObject event) {
        PlobalFunctions.getInstance(appContext()).trackAnalytics(macros, event);
    }

    public static void trackEvent(HashMap<String, Object> macros, JSONObject event) {
        trackAnalytics(macros, event);
    }

    public static void trackScreen(HashMap<String, Object> macros, JSONObject event) {
        trackAnalytics(macros, event);
    }

    public static void trackScreen(String screenName, Activity activity) {
        PlobalFunctions.getInstance(appContext()).logScreenView(screenName, activity);
    }

    public static void trackPage(String screenName, Activity activity) {
        trackScreen(screenName, activity);
    }

    public void trackEvent(String event, Map<String, Object> properties) {
        PlobalFunctions.getInstance(context).trackEvent(event, properties);
    }

    public static String formatPrice(String price, String type) {
        return PlobalFunctions.getInstance(appContext()).formatPrice(price, type);
    }
}
