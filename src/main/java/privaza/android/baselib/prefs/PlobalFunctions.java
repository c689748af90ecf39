package privaza.android.baselib.prefs;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;

import ecommerce.privaza.shopify.common.SDKUtility;

import io.reactivex.Single;
import io.reactivex.schedulers.Schedulers;

import org.json.JSONArray;
import org.json.JSONObject;

import java.text.Normalizer;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import privaza.android.baselib.BaseLibResources;
import privaza.android.baselib.model.LanguageModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

/**
 * App-wide helper: price formatting, analytics events, the app features of the loaded config
 * (kept in AppConfig.featureCache by app feature id), shop settings and device ids.
 */
public class PlobalFunctions {

    private static final String TAG = "PlobalFunctions";
    private static final int NOTIFICATION_PERMISSION_REQUEST = 1001;
    private static PlobalFunctions instance;

    private final Context context;
    private final EncryptedPrefs preferences;
    private JSONObject shopSettings = new JSONObject();
    private String sourceScreen = "";

    private PlobalFunctions(Context context) {
        this.context = context;
        this.preferences = new EncryptedPrefs(context, context.getPackageName());
    }

    public static synchronized PlobalFunctions getInstance(Context context) {
        if (instance == null)
            instance = new PlobalFunctions(context.getApplicationContext());
        return instance;
    }

    public static PlobalFunctions getInstanceOfPlobalFunctions(Context context) {
        return getInstance(context);
    }

    // Text

    public static String fromHtml(String html) {
        if (html == null)
            return "";
        return Html.fromHtml(html).toString();
    }

    /**
     * Drops accents and every other character outside ASCII, so "Crème brûlée" becomes
     * "Creme brulee".
     */
    public static String toAscii(String text) {
        if (text == null)
            return "";
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("[^\\p{ASCII}]", "");
    }

    /**
     * Digits of any script become 0-9, so "١٢٣" becomes "123"; other characters stay.
     */
    public String toLatinDigits(String text) {
        if (text == null)
            return null;
        StringBuilder latin = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            int digit = Character.digit(c, 10);
            latin.append(Character.isDigit(c) && digit >= 0 ? (char) ('0' + digit) : c);
        }
        return latin.toString();
    }

    /**
     * A quantity in the digits and grouping of the device locale; other text is returned as is.
     */
    public static String formatQuantity(String quantity) {
        try {
            return NumberFormat.getIntegerInstance().format(Long.parseLong(quantity.trim()));
        } catch (Exception e) {
            return quantity;
        }
    }

    public String capitalizeWords(String text) {
        if (TextUtils.isEmpty(text))
            return text;
        StringBuilder result = new StringBuilder(text.length());
        boolean start = true;
        for (char c : text.toCharArray()) {
            result.append(start ? Character.toUpperCase(c) : c);
            start = Character.isWhitespace(c);
        }
        return result.toString();
    }

    // Prices

    public String formatDisplayPrice(String price) {
        return PriceFormatter.getInstance(context).formatDisplayPrice(price);
    }

    public String formatDisplayPrice(String price, String type) {
        return PriceFormatter.getInstance(context).formatPriceWithType(price, type);
    }

    public String formatPriceWithType(String price, String type) {
        return PriceFormatter.getInstance(context).formatPriceWithType(price, type);
    }

    public String formatPrice(String price) {
        return PriceFormatter.getInstance(context).formatPrice(price);
    }

    public String formatPrice(String price, String type) {
        return PriceFormatter.getInstance(context).formatPriceWithType(price, type);
    }

    public String formatMoney(String moneyFormat) {
        return PriceFormatter.getInstance(context).formatMoney(moneyFormat);
    }

    /**
     * Shows the product title (the translated one when a language is selected) and, under it, the
     * variant's options unless the product has only its default variant.
     */
    public void setProductTitleAndOptions(ProductModel product, TextView titleView, Variant variant, TextView optionsView) {
        if (product != null && titleView != null) {
            String title = product.getTitle();
            if (isLanguageSelectionActive() && !TextUtils.isEmpty(product.product_selected_lang_title))
                title = product.product_selected_lang_title;
            titleView.setText(fromHtml(title));
        }
        if (optionsView != null) {
            String options = variant == null ? "" : variant.getTitle();
            if (TextUtils.isEmpty(options) || "Default Title".equalsIgnoreCase(options))
                optionsView.setText("");
            else
                optionsView.setText(options);
        }
    }

    // Analytics

    public void logFirebaseEvent(String event, Bundle params) {
        Map<String, Object> properties = new LinkedHashMap<>();
        if (params != null) {
            for (String key : params.keySet())
                properties.put(key, params.get(key));
        }
        trackEvent(event, properties);
    }

    public AppEventsLogger getAnalyticsLogger() {
        return AppEventsLogger.newLogger(context);
    }

    public void logFacebookEvent(String event, double value, Bundle params) {
        if (FacebookSdk.isInitialized())
            getAnalyticsLogger().logEvent(event, value, params);
    }

    public void logScreenView(String screen, Activity activity) {
        Map<String, Object> properties = new LinkedHashMap<>();
        properties.put("screen", screen);
        trackEvent("screen_view", properties);
    }

    public void trackEvent(String event, Map<String, Object> properties) {
        PostHogHelper.capture(event, properties);
    }

    /**
     * The event's own description and the macros go out together as the properties of one event.
     */
    public void trackAnalytics(HashMap<String, Object> macros, JSONObject event) {
        Map<String, Object> properties = new LinkedHashMap<>();
        if (macros != null)
            properties.putAll(macros);
        if (event != null) {
            Iterator<String> keys = event.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                properties.put(key, event.opt(key));
            }
        }
        trackEvent("analytics", properties);
    }

    public void trackAnalytics2(HashMap<String, Object> macros, JSONObject event) {
        trackAnalytics(macros, event);
    }

    public void trackEvent(HashMap<String, Object> macros, JSONObject event) {
        trackAnalytics(macros, event);
    }

    /**
     * Like trackAnalytics, with the cart's products (position to product details) added.
     */
    public void trackAnalyticsWithCart(HashMap<String, Object> macros, JSONObject event, LinkedHashMap<Integer, Bundle> products) {
        HashMap<String, Object> all = macros == null ? new HashMap<String, Object>() : new HashMap<>(macros);
        if (products != null)
            all.put("products", products.size());
        trackAnalytics(all, event);
    }

    // App features of the loaded config

    public JSONObject getAppFeatureJson(String appFeatureId) {
        Object feature = AppConfig.featureCache.get(appFeatureId);
        return feature instanceof JSONObject ? (JSONObject) feature : new JSONObject();
    }

    /**
     * The first app feature with this feature_id, or null.
     */
    public JSONObject findFeatureById(String featureId) {
        for (Object feature : AppConfig.featureCache.values()) {
            if (feature instanceof JSONObject && ((JSONObject) feature).optString("feature_id").equals(featureId))
                return (JSONObject) feature;
        }
        return null;
    }

    /**
     * The JSON text of the app feature (with its feature_id and layout_id), or "" when the config
     * has no such feature.
     */
    public static String getMenuPosition(String appFeatureId) {
        Object feature = AppConfig.featureCache.get(appFeatureId);
        return feature instanceof JSONObject ? feature.toString() : "";
    }

    /**
     * The badge text colour of the feature, white when the feature sets none.
     */
    public int getFeatureBadgeTextColor(String featureId) {
        JSONObject feature = findFeatureById(featureId);
        if (feature != null && !TextUtils.isEmpty(feature.optString("badge_text_color"))) {
            try {
                return Color.parseColor(feature.optString("badge_text_color"));
            } catch (IllegalArgumentException e) {
                Logger.log(TAG, "bad badge colour " + feature.optString("badge_text_color"));
            }
        }
        return Color.WHITE;
    }

    public JSONObject getThemeByFeatureId(String appFeatureId) {
        return getAppFeatureJson(appFeatureId);
    }

    /**
     * The first app feature with this feature_id (for example config_shop_home), or null.
     */
    public JSONObject getThemeByFeature(String featureId) {
        return findFeatureById(featureId);
    }

    /**
     * Text on the header takes the menu theme's text colour, black when it sets none.
     */
    public int getTextColor() {
        if (AppConfig.config.getMenuThemeModel() != null)
            return parseThemeColor(AppConfig.config.getMenuThemeModel().getText_color(), Color.BLACK);
        return Color.BLACK;
    }

    public int getHeaderBgColor() {
        if (AppConfig.config.getMenuThemeModel() != null)
            return parseThemeColor(AppConfig.config.getMenuThemeModel().getBg_color(), Color.WHITE);
        return Color.WHITE;
    }

    private int parseThemeColor(String color, int defaultColor) {
        if (TextUtils.isEmpty(color))
            return defaultColor;
        try {
            return Color.parseColor(color);
        } catch (IllegalArgumentException e) {
            Logger.log(TAG, "bad theme colour " + color);
            return defaultColor;
        }
    }

    // Shop settings

    /**
     * Takes the cached shop response: domain, currency, money format and the pages hidden from
     * the app.
     */
    public void applyShopSettings(String settings) {
        try {
            JSONObject json = new JSONObject(settings);
            JSONObject shop = json.optJSONObject("shop") != null ? json.optJSONObject("shop") : json;
            shopSettings = shop;
            if (shop.has("myshopify_domain"))
                AppConfig.config.myshopify_domain = shop.getString("myshopify_domain");
            if (shop.has("currency"))
                AppConfig.config.currency = shop.getString("currency");
            if (shop.has("money_format")) {
                AppConfig.config.store_currency_original_format = fromHtml(shop.getString("money_format")).trim();
                AppConfig.config.setCurrency_format(formatMoney(AppConfig.config.store_currency_original_format));
            }
            if (shop.has("name"))
                AppConfig.config.name = shop.getString("name");
        } catch (Exception e) {
            new ErrorReportTask(context, e, AppConfig2.appId, AppConfig2.appSecret, getClass().getSimpleName()).execute();
        }
    }

    public boolean isPageHidden(String handle) {
        JSONArray hidden = shopSettings.optJSONArray("hidden_pages");
        if (hidden == null || handle == null)
            return false;
        for (int i = 0; i < hidden.length(); i++) {
            if (handle.equalsIgnoreCase(hidden.optString(i)))
                return true;
        }
        return false;
    }

    public String getPrimaryLocale() {
        return shopSettings.optString("primary_locale", "");
    }

    public boolean isShopifySourced() {
        return "shopify".equalsIgnoreCase(AppConfig.config.getPlatform());
    }

    public boolean isLanguageSelectionActive() {
        return AppConfig.FeatureFlags.multiLanguageEnabled && AppConfig.config.getSelectedLanguage() != null;
    }

    public void saveClientDetails(String customerAccount) {
        AppConfig.config.customer_account = customerAccount;
        preferences.putString("customer_account", customerAccount);
    }

    public String getApiBaseUrl(Context context) {
        return AppConfig.config.apiBaseUrl;
    }

    // State restored when the process was started only to handle a notification

    /**
     * Puts the signed-in customer's session, kept with the customer's details, back in memory;
     * SDKUtility fills only what it does not hold already.
     */
    public static void loadUserDetails() {
        if (instance == null)
            return;
        SDKUtility.getInstance(instance.context).initializeBuyClient();
    }

    /**
     * Takes the app's id, name, menu type and start feature from the saved config response, as the
     * start does.
     */
    public static void applyAppConfig() {
        if (instance == null)
            return;
        AppConfig.config.app_id = AppConfig2.appId;
        try {
            String saved = instance.preferences.getString(instance.context.getString(BaseLibResources.StringKeys.pref_app_config_json), "");
            if (TextUtils.isEmpty(saved))
                return;
            JSONObject app = new JSONObject(saved).getJSONObject("app");
            if (app.has("name"))
                AppConfig.config.name = app.getString("name");
            if (app.has("menu_type"))
                AppConfig.config.menu_type = app.getString("menu_type");
            if (app.has("start_feature"))
                AppConfig.config.start_feature = app.getString("start_feature");
        } catch (Exception e) {
            new ErrorReportTask(instance.context, e, AppConfig2.appId, AppConfig2.appSecret, TAG).execute();
        }
    }

    /**
     * Selects again the language the user chose (saved under "multi_language" as an entry of the
     * shop's language list) and applies its locale to the app's resources.
     */
    public static void loadLanguageSettings() {
        if (instance == null)
            return;
        String saved = instance.preferences.getString("multi_language", "");
        if (TextUtils.isEmpty(saved))
            return;
        try {
            JSONObject json = new JSONObject(saved);
            LanguageModel language = new LanguageModel();
            language.setCountry_code(json.getString("value"));
            language.setName(json.optString("label"));
            if (json.has("language_namespace"))
                language.setLanguage_namespace(json.getString("language_namespace"));
            if (json.has("source_type"))
                language.setSource_type(json.getString("source_type"));
            AppConfig.config.selectedLanguage = language;
            LocaleUtils.locale = Locale.forLanguageTag(language.getCountry_code());
            LocaleUtils.applyLocale(instance.context, new Configuration(instance.context.getResources().getConfiguration()));
        } catch (Exception e) {
            new ErrorReportTask(instance.context, e, AppConfig2.appId, AppConfig2.appSecret, TAG).execute();
        }
    }

    /**
     * Adds the parameter that tells the web page it is shown inside the app.
     */
    public String addBrowsingOnAppParam(String url) {
        if (TextUtils.isEmpty(url))
            return url;
        return Uri.parse(url).buildUpon().appendQueryParameter("browsing_on_app", "1").build().toString();
    }

    // Device

    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The device id the server gave back (mac_id, kept by the splash), else the device's own id.
     */
    public String getMacId() {
        String macId = preferences.getString("mac_id", "");
        if (TextUtils.isEmpty(macId))
            macId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return macId;
    }

    /**
     * An id made once per installation and kept afterwards.
     */
    public String getOrCreateUuid() {
        String uuid = preferences.getString("APP_UUID", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            preferences.putString("APP_UUID", uuid);
        }
        return uuid;
    }

    public void saveRegistrationId(String token) {
        preferences.putString("REGISTRATION_ID", token);
    }

    public String getRegistrationId() {
        return preferences.getString("REGISTRATION_ID", "");
    }

    /**
     * Ids for notifications, counting up across runs.
     */
    public synchronized int nextNoteId() {
        int id = preferences.getInt("NOTIFICATION_ID", 0) + 1;
        preferences.putInt("NOTIFICATION_ID", id);
        return id;
    }

    /**
     * Records whether the notification list and its badge must be refreshed, and tells whether
     * notifications are to be shown at all.
     */
    public boolean updateFlag(boolean listRefreshed, boolean badgeRefreshed) {
        preferences.putBoolean("NOTIFICATION_LIST_REFRESHED", listRefreshed);
        preferences.putBoolean("NOTIFICATION_BADGE_REFRESHED", badgeRefreshed);
        return preferences.getBoolean("NOTIFICATIONS_ENABLED", true);
    }

    public static boolean isAppInBackground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        if (manager == null)
            return true;
        List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
        if (processes == null)
            return true;
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                    && process.processName.equals(context.getPackageName()))
                return false;
        }
        return true;
    }

    /**
     * From Android 13 the notification permission is asked for once it is not granted.
     */
    public static void requestNotificationPermission(Activity activity, Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU)
            return;
        if (ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED)
            ActivityCompat.requestPermissions(activity, new String[]{Manifest.permission.POST_NOTIFICATIONS}, NOTIFICATION_PERMISSION_REQUEST);
    }

    // The names the screens call the helpers above by

    public String formatCurrency(String price) {
        return formatDisplayPrice(price);
    }

    public String getMoney_with_format(String price) {
        return formatDisplayPrice(price);
    }

    public String formatShippingDisplayPrice(String price) {
        return formatPriceWithType(price, "display_price_type_shipping_rate");
    }

    /**
     * A price in another currency than the shop's is shown after its code, with two decimals.
     */
    public String formatPriceForCurrencyCode(String currencyCode, String price) {
        if (TextUtils.isEmpty(currencyCode) || currencyCode.equalsIgnoreCase(AppConfig.config.getCurrency()))
            return formatDisplayPrice(price);
        try {
            return currencyCode + " " + new BigDecimal(price.trim()).setScale(2, RoundingMode.HALF_UP).toPlainString();
        } catch (Exception e) {
            return price;
        }
    }

    public String formatPriceWithCurrency(String currencyCode, String price) {
        return formatPriceForCurrencyCode(currencyCode, price);
    }

    /**
     * A percentage as a whole number, rounded half up: "12.5" gives "13".
     */
    public String formatPercentage(String percentage) {
        try {
            return new BigDecimal(percentage.trim()).setScale(0, RoundingMode.HALF_UP).toPlainString();
        } catch (Exception e) {
            return percentage;
        }
    }

    /**
     * formatPercentage off the main thread, for lists that set the text when it arrives.
     */
    public Single<String> formatDiscountPercentage(String percentage) {
        return Single.fromCallable(() -> formatPercentage(percentage)).subscribeOn(Schedulers.computation());
    }

    public String formatDiscount(String discount) {
        return formatPercentage(discount);
    }

    public String formatZip(String zip) {
        return zip == null ? null : toLatinDigits(zip).trim();
    }

    /**
     * The end of a card number shown behind a mask, as "**** 4242".
     */
    public String cardStringStarts(String cardEnd) {
        if (TextUtils.isEmpty(cardEnd))
            return "";
        return "**** " + cardEnd;
    }

    /**
     * An order status such as "partially_fulfilled" written as "Partially Fulfilled".
     */
    public String formatStatus(String status) {
        return status == null ? "" : capitalizeWords(status.replace('_', ' '));
    }

    public String capitalize(String status) {
        return formatStatus(status);
    }

    public void setProductTitle(ProductModel product, TextView titleView) {
        setProductTitleAndOptions(product, titleView, null, null);
    }

    public void applyProductTitle(ProductModel product, TextView titleView) {
        setProductTitle(product, titleView);
    }

    public void applyProductStyle(ProductModel product, TextView titleView, Variant variant, TextView optionsView) {
        setProductTitleAndOptions(product, titleView, variant, optionsView);
    }

    public void formatProductTitle(ProductModel product, TextView titleView, Variant variant, TextView optionsView) {
        setProductTitleAndOptions(product, titleView, variant, optionsView);
    }

    public void bindProductDetails(ProductModel product, TextView titleView, Variant variant, TextView optionsView) {
        setProductTitleAndOptions(product, titleView, variant, optionsView);
    }

    public boolean hasSelectedLanguage() {
        return isLanguageSelectionActive();
    }

    /**
     * Order line items keep the title they were bought under; with a language selected the
     * product's title is fetched again (with its metafields) in that language.
     */
    public boolean isMetafieldTitleEnabled() {
        return isLanguageSelectionActive();
    }

    public boolean isMultiEnabled() {
        return AppConfig.FeatureFlags.multiLanguageEnabled;
    }

    // Styles of the product list config

    public void applyTitleStyle(TextView view, JSONObject style) {
        ProductDisplayHelper.getInstance(context).applyFontStyle(view, style);
    }

    public void applyTextStyle(TextView view, JSONObject style) {
        ProductDisplayHelper.getInstance(context).applyFontStyle(view, style);
    }

    public void applyDefaultFontStyle(TextView view, JSONObject style) {
        ProductDisplayHelper.getInstance(context).applyDefaultFontStyle(view, style);
    }

    public void applyOriginalPriceStyle(TextView view, JSONObject style) {
        ProductDisplayHelper.getInstance(context).applyDefaultFontStyle(view, style);
    }

    public void applySaleFontStyle(TextView view, JSONObject style, boolean onSale) {
        ProductDisplayHelper.getInstance(context).applySaleFontStyle(view, style, onSale);
    }

    public void applyPriceStyle(TextView view, JSONObject style, boolean onSale) {
        ProductDisplayHelper.getInstance(context).applySaleFontStyle(view, style, onSale);
    }

    public void applyBadgeStyle(TextView view, GradientDrawable background, JSONObject style) {
        ProductDisplayHelper.getInstance(context).applyBadgeStyle(view, background, style);
    }

    public void applyDiscountBackground(TextView view, GradientDrawable background, JSONObject style) {
        ProductDisplayHelper.getInstance(context).applyBadgeStyle(view, background, style);
    }

    public void applyDiscountStyle(TextView view, GradientDrawable background, JSONObject style) {
        applyDiscountBackground(view, background, style);
    }

    public boolean hasAdditionalLabel() {
        return ProductDisplayHelper.getInstance(context).hasAdditionalLabel();
    }

    public int getThemeColor() {
        return getHeaderBgColor();
    }

    public int getToolbarColor() {
        return getHeaderBgColor();
    }

    public int getHeaderBackgroundColor() {
        return getHeaderBgColor();
    }

    /**
     * Icons on the header take the menu theme's icon colour, black when it sets none.
     */
    public int getHeaderIconColor() {
        if (AppConfig.config.getMenuThemeModel() != null && !TextUtils.isEmpty(AppConfig.config.getMenuThemeModel().getIcon_color())) {
            try {
                return Color.parseColor(AppConfig.config.getMenuThemeModel().getIcon_color());
            } catch (IllegalArgumentException e) {
                Logger.log(TAG, "bad icon colour " + AppConfig.config.getMenuThemeModel().getIcon_color());
            }
        }
        return Color.BLACK;
    }

    public int getIconTintColor() {
        return getHeaderIconColor();
    }

    // Analytics under the names the screens use

    public void logAnalyticsEvent(HashMap<String, Object> macros, JSONObject event) {
        trackAnalytics(macros, event);
    }

    public void sendAnalyticsEvent(HashMap<String, Object> macros, JSONObject event) {
        trackAnalytics(macros, event);
    }

    public void sendEvent(HashMap<String, Object> macros, JSONObject event) {
        trackAnalytics(macros, event);
    }

    public void sendActionAnalytics(HashMap<String, Object> macros, JSONObject event) {
        trackAnalytics(macros, event);
    }

    public void sendEventAnalytics(HashMap<String, Object> macros, JSONObject event) {
        trackAnalytics(macros, event);
    }

    public void sendScreenAnalytics(HashMap<String, Object> macros, JSONObject event) {
        trackAnalytics(macros, event);
    }

    public void sendScreenEvent(HashMap<String, Object> macros, JSONObject event) {
        trackAnalytics(macros, event);
    }

    public void sendCleverTapEvent(HashMap<String, Object> macros, JSONObject event) {
        trackAnalytics(macros, event);
    }

    public void logCleverTapEvent(HashMap<String, Object> macros, JSONObject event) {
        trackAnalytics(macros, event);
    }

    public void logCleverTapScreen(HashMap<String, Object> macros, JSONObject event) {
        trackAnalytics(macros, event);
    }

    public void logEvent(String event, Bundle params) {
        logFirebaseEvent(event, params);
    }

    public void logEvent(String event, Map<String, Object> properties) {
        trackEvent(event, properties);
    }

    public void logEventMap(String event, Map<String, Object> properties) {
        trackEvent(event, properties);
    }

    public void logAppsFlyerEvent(String event, Map<String, Object> properties) {
        trackEvent(event, properties);
    }

    public void trackScreen(String screen, Context activity) {
        logScreenView(screen, null);
    }

    public void trackScreenView(String screen, Context activity) {
        logScreenView(screen, null);
    }

    public void trackAnalyticsScreen(String screen, Context activity) {
        logScreenView(screen, null);
    }

    public void trackFeature(String screen, Context activity) {
        logScreenView(screen, null);
    }

    public void logScreen(String screen, Context activity) {
        logScreenView(screen, null);
    }

    public void sendScreenView(String screen, Context activity) {
        logScreenView(screen, null);
    }

    public void sendAnalyticsEvent(String screen, Context activity) {
        logScreenView(screen, null);
    }

    public void setScreenName(String screen, Context activity) {
        logScreenView(screen, null);
    }

    /**
     * The screen later events are said to come from.
     */
    public void setSourceScreen(String screen, Context activity) {
        sourceScreen = screen == null ? "" : screen;
        logScreenView(sourceScreen, null);
    }

    /**
     * Shows the title on the activity and counts a view of that screen.
     */
    public void showTitle(String title, Context activity) {
        if (activity instanceof Activity)
            ((Activity) activity).setTitle(title);
        logScreenView(title, null);
    }

    public void sendPlaceOrderAnalytics(Context activity, long orderId, int products, int categories) {
        Map<String, Object> properties = new LinkedHashMap<>();
        properties.put("order_id", orderId);
        properties.put("products", products);
        properties.put("categories", categories);
        trackEvent("order_placed", properties);
    }

    public boolean isTrackingEnabled() {
        return AppConfig.AnalyticsSettings.enabled;
    }

    /**
     * The analytics client is set up with the application context.
     */
    public Context getAnalyticsConfig() {
        return context;
    }

    // App features under the names the screens use

    public JSONArray getFeaturesJson() {
        JSONArray features = new JSONArray();
        for (Object feature : AppConfig.featureCache.values()) {
            if (feature instanceof JSONObject)
                features.put(feature);
        }
        return features;
    }

    public JSONArray getMenuFeatures() {
        return getFeaturesJson();
    }

    public boolean isFeatureAvailable(String appFeatureId) {
        return AppConfig.featureCache.get(appFeatureId) instanceof JSONObject;
    }

    public boolean isFeatureEnabled(String appFeatureId) {
        return isFeatureAvailable(appFeatureId);
    }

    /**
     * The JSON text of the first app feature with this feature_id, or "".
     */
    public String getFeatureJson(String featureId) {
        JSONObject feature = findFeatureById(featureId);
        return feature == null ? "" : feature.toString();
    }

    public String getAppFeatureData(String appFeatureId) {
        return getMenuPosition(appFeatureId);
    }

    public JSONObject getFeatureConfig(String appFeatureId) {
        return getAppFeatureJson(appFeatureId);
    }

    public String getFeatureName(String featureId) {
        JSONObject feature = findFeatureById(featureId);
        return feature == null ? "" : feature.optString("feature_name");
    }

    public String getFeatureThumbnail(JSONObject feature) {
        return feature == null ? "" : feature.optString("thumbnail");
    }

    /**
     * The badge colour of the feature, -1 when it sets none.
     */
    public int getBadgeColor(String featureId) {
        JSONObject feature = findFeatureById(featureId);
        if (feature != null && !TextUtils.isEmpty(feature.optString("badge_color"))) {
            try {
                return Color.parseColor(feature.optString("badge_color"));
            } catch (IllegalArgumentException e) {
                Logger.log(TAG, "bad badge colour " + feature.optString("badge_color"));
            }
        }
        return -1;
    }

    public int getBadgeTextColor(String featureId) {
        return getFeatureBadgeTextColor(featureId);
    }

    /**
     * A feature opened inside the container screen names its container_id.
     */
    public boolean isContainerFeature(String appFeatureId) {
        return !TextUtils.isEmpty(getAppFeatureJson(appFeatureId).optString("container_id"));
    }

    /**
     * A feature link names its app feature by an "app_feature_id" parameter or as its last path
     * part; the result is that feature's JSON text, or "".
     */
    public String decodeFeatureLink(String link) {
        if (TextUtils.isEmpty(link))
            return "";
        Uri uri = Uri.parse(link);
        String appFeatureId = uri.isHierarchical() ? uri.getQueryParameter("app_feature_id") : null;
        if (TextUtils.isEmpty(appFeatureId))
            appFeatureId = uri.getLastPathSegment() != null ? uri.getLastPathSegment() : link;
        return getMenuPosition(appFeatureId);
    }

    /**
     * Links of these types open a screen of the app; any other link opens as a web page.
     */
    public boolean isNativeAppLink(String linkType) {
        return "collection".equalsIgnoreCase(linkType) || "product".equalsIgnoreCase(linkType)
                || "feature".equalsIgnoreCase(linkType) || "feature_link".equalsIgnoreCase(linkType);
    }

    /**
     * Fills the variables a configured URL may hold: {app_id}, {myshopify_domain},
     * {language_code} and {currency_code}.
     */
    public String replaceUrlVariables(String url) {
        if (url == null)
            return null;
        String language = AppConfig.config.getSelectedLanguage() != null ? AppConfig.config.getSelectedLanguage().getCountry_code() : "";
        String currency = AppConfig.config.getSelectedCurrency() != null ? AppConfig.config.getSelectedCurrency().getCurrency_code() : AppConfig.config.getCurrency();
        return url.replace("{app_id}", AppConfig2.appId)
                .replace("{myshopify_domain}", AppConfig.config.getMyshopify_domain() == null ? "" : AppConfig.config.getMyshopify_domain())
                .replace("{language_code}", language == null ? "" : language)
                .replace("{currency_code}", currency == null ? "" : currency);
    }

    public String getStoreLanguageCode() {
        return getPrimaryLocale();
    }

    /**
     * Forgets the cached features and cart data and the loaded collections, so they load again.
     */
    public void clearCachedData() {
        AppConfig.featureCache.clear();
        AppConfig.cartCache.clear();
        AppDataHandler.getInstance(context).reload();
    }

    // Orders, notifications and customers

    private JSONObject trackingConfig() {
        try {
            return new JSONObject(preferences.getString("tracking", "{}"));
        } catch (Exception e) {
            return new JSONObject();
        }
    }

    public boolean isFinancialStatusVisible() {
        return trackingConfig().optBoolean("show_financial_status", false);
    }

    public boolean isFulfillmentStatusVisible() {
        return trackingConfig().optBoolean("show_fulfillment_status", false);
    }

    public boolean isFinancialStatusEnabled() {
        return isFinancialStatusVisible();
    }

    public boolean isPaymentStatusVisible() {
        return isFinancialStatusVisible();
    }

    public boolean isFulfillmentStatusEnabled() {
        return isFulfillmentStatusVisible();
    }

    public boolean isOrderFulfillmentStatusShown() {
        return isFulfillmentStatusVisible();
    }

    public boolean pushNotificationSetting(boolean listRefreshed, boolean badgeRefreshed) {
        return updateFlag(listRefreshed, badgeRefreshed);
    }

    /**
     * The user's notification setting (on unless switched off); with save, the given choice is
     * kept first.
     */
    public boolean notificationSetting(boolean save, boolean isChecked) {
        if (save)
            preferences.putBoolean("NOTIFICATIONS_ENABLED", isChecked);
        return preferences.getBoolean("NOTIFICATIONS_ENABLED", true);
    }

    public boolean isValidMobileNumber(String number) {
        return !TextUtils.isEmpty(number) && number.replaceAll("[\\s()-]", "").matches("\\+?[0-9]{6,15}");
    }

    /**
     * The customer found by a customer search: the first entry of "customers", else "customer",
     * else null.
     */
    public JSONObject getCustomerData(String response) {
        try {
            JSONObject json = new JSONObject(response);
            JSONArray customers = json.optJSONArray("customers");
            if (customers != null)
                return customers.length() > 0 ? customers.optJSONObject(0) : null;
            return json.optJSONObject("customer");
        } catch (Exception e) {
            return null;
        }
    }
}
