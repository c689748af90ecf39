/*
 * Keeps the running app's shared state in static fields: one AppDetails object for shop and app
 * settings, reached through many final aliases, the personalisation session, navigation lists and
 * caches, deep-link and campaign values, cart and discount values, and many small nested holder
 * classes of flags and keys. Nothing here loads or saves values; other code writes the fields and
 * reads them back, and the collections are fixed objects whose contents change in place. Several
 * nested classes hold flags with similar names, but each is a separate static field, and setting
 * one never changes another.
 */
package privaza.android.baselib.prefs;

import android.graphics.Color;
import android.graphics.Typeface;

import androidx.fragment.app.Fragment;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Stack;

import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.CurrencyModel;
import privaza.android.baselib.model.ImageConfigModel;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.LanguageModel;
import privaza.android.baselib.model.LayoutModel;
import privaza.android.baselib.model.ThemeModel;

/**
 * Global state of the running app: the configuration of the shop and app (one object, reached
 * under the several names the screens use), the navigation stacks, deep-link and campaign values,
 * and the feature flags read from the app config.
 */
public class AppConfig {

    /**
     * Configuration of the current shop and app, filled when the app config is loaded.
     */
    public static class AppDetails {

        /**
         * Most config fields have getters but no setters, so loading code writes the public fields
         * directly; until then they are null or false.
         */
        public String app_id;
        public String app_key;
        public String name;
        public String platform;
        public String myshopify_domain;
        /**
         * currency, currency_format and store_currency_original_format are three separate strings;
         * only currency_format has a setter, so after setCurrency_format the current and original
         * formats can differ.
         */
        public String currency;
        public String currency_format;
        public String store_currency_original_format;
        public String customer_account;
        public String menu_type;
        public String start_feature;
        public String shippingCountryCode;
        /**
         * The is_ booleans default to false, so before the config is loaded each of them reads
         * false.
         */
        public boolean is_preview_app;
        public boolean is_myaccount_webview;
        public boolean is_deep_linking_enable;
        public boolean is_dependant_product_options;
        public LanguageModel selectedLanguage;
        public CurrencyModel selectedCurrency;
        public ThemeModel menuThemeModel;
        public ImageConfigModel imageConfigModel;
        /**
         * These JSON config objects are null until assigned, so a reader must check before calling
         * a method on them.
         */
        public JSONObject productBasicInfo;
        public JSONObject gridConfigJsonObject;
        public JSONObject priceConfigJsonObject;
        public JSONObject originalPriceConfigJsonObject;
        public JSONObject percentageConfigJsonObject;
        // Server addresses and session of the app's API and of the personalisation service
        public String apiBaseUrl;
        /**
         * The server and session values start null and authenticated and tokenExpired false;
         * nothing in this class changes them together, so keeping them consistent is up to the
         * code that writes them.
         */
        public String baseUrl;
        public String authToken;
        public String contextId;
        public String containerGuid;
        public String integrationGuid;
        public boolean authenticated;
        public boolean tokenExpired;

        public String getApp_id() {
            return app_id;
        }

        public String getApp_key() {
            return app_key;
        }

        public String getName() {
            return name;
        }

        public String getPlatform() {
            return platform;
        }

        public void setPlatform(String platform) {
            this.platform = platform;
        }

        public String getMyshopify_domain() {
            return myshopify_domain;
        }

        public String getCurrency() {
            return currency;
        }

        public String getCurrency_format() {
            return currency_format;
        }

        public void setCurrency_format(String currency_format) {
            this.currency_format = currency_format;
        }

        public String getStore_currency_original_format() {
            return store_currency_original_format;
        }

        public String getCustomer_account() {
            return customer_account;
        }

        public String getMenu_type() {
            return menu_type;
        }

        public String getStart_feature() {
            return start_feature;
        }

        public boolean is_preview_app() {
            return is_preview_app;
        }

        public boolean is_myaccount_webview() {
            return is_myaccount_webview;
        }

        public void setIs_myaccount_webview(boolean is_myaccount_webview) {
            this.is_myaccount_webview = is_myaccount_webview;
        }

        public boolean is_deep_linking_enable() {
            return is_deep_linking_enable;
        }

        public boolean is_dependant_product_options() {
            return is_dependant_product_options;
        }

        public void setIs_dependant_product_options(boolean is_dependant_product_options) {
            this.is_dependant_product_options = is_dependant_product_options;
        }

        public LanguageModel getSelectedLanguage() {
            return selectedLanguage;
        }

        public CurrencyModel getSelectedCurrency() {
            return selectedCurrency;
        }

        /**
         * Replaces the currency on the one shared object, so every alias below sees the change at
         * once.
         */
        public void setSelectedCurrency(CurrencyModel selectedCurrency) {
            this.selectedCurrency = selectedCurrency;
        }

        public ThemeModel getMenuThemeModel() {
            return menuThemeModel;
        }

        public void setMenuThemeModel(ThemeModel menuThemeModel) {
            this.menuThemeModel = menuThemeModel;
        }

        public ImageConfigModel getImageConfigModel() {
            return imageConfigModel;
        }
    }

    /**
     * Session state of the personalisation service.
     */
    public static class LimespotSettings {
        /**
         * These belong to the single limespotConfig instance and are distinct from the static
         * enabled flags of the nested flag classes further down.
         */
        public boolean enabled;
        public boolean authInProgress;
        public String sessionKey;
    }

    // One configuration object; every name below refers to it.
    public static final AppDetails config = new AppDetails();
    /**
     * Each alias is final and points to config, so a field written through appData is read back
     * through shopInfo; none can be pointed at a fresh object, so reloading means overwriting
     * fields of this one.
     */
    public static final AppDetails appData = config;
    public static final AppDetails appInfo = config;
    public static final AppDetails appDetails = config;
    public static final AppDetails appSettings = config;
    public static final AppDetails appConfig = config;
    public static final AppDetails appModel = config;
    public static final AppDetails appDataHandler = config;
    public static final AppDetails instance = config;
    public static final AppDetails settings = config;
    public static final AppDetails storeDetails = config;
    public static final AppDetails storeInfo = config;
    public static final AppDetails shopDetails = config;
    public static final AppDetails shopConfig = config;
    public static final AppDetails shopInfo = config;
    public static final AppDetails clientDetails = config;
    public static final AppDetails current = config;
    public static final AppDetails currentConfig = config;
    public static final AppDetails productListConfig = config;
    public static final AppDetails productConfig = config;
    public static final AppDetails displayConfig = config;
    public static final AppDetails customization = config;
    public static final AppDetails layoutSettings = config;

    public static final LimespotSettings limespotConfig = new LimespotSettings();

    /**
     * A key string, not the dial-code list itself.
     */
    public static final String DIAL_CODE_LIST_KEY = "DIAL_CODE_LIST";

    // Navigation
    public static final Stack<Fragment> fragmentStack = new Stack<>();
    /**
     * These collections are final and created once, so code clears and refills them rather than
     * assigning new ones; they are plain ArrayList, HashMap and Stack objects, and only the Stack
     * does its own locking.
     */
    public static final List<CategoryModel> categoryStack = new ArrayList<>();
    public static final List<LayoutModel> launchScreens = new ArrayList<>();
    public static final List<LayoutModel> appFeatures = new ArrayList<>();
    public static final List<LayoutModel> menuItems = new ArrayList<>();
    public static final List<LayoutModel> featureList = new ArrayList<>();
    public static final List<IntegrationsModel> integrations = new ArrayList<>();
    public static final List<String> utmParams = new ArrayList<>();
    public static final HashMap<String, Object> cartCache = new HashMap<>();
    public static final HashMap<String, Object> featureCache = new HashMap<>();

    public static JSONObject variantConfig;
    public static JSONObject variantOptionsConfig;
    public static JSONObject variantDisplayConfig;

    /**
     * typeface is never null at start, unlike defaultTypeface, which stays null until assigned.
     */
    public static Typeface typeface = Typeface.DEFAULT;
    public static Typeface defaultTypeface;
    public static int errorColor = Color.RED;

    // Deep links and campaigns
    public static String pendingDeepLink;
    public static String pendingDeepLinkUrl;
    /**
     * lastDeepLink and lastDynamicLink start empty rather than null, so equals can be called on
     * them before any link arrives; pendingDeepLink and pendingDeepLinkUrl start null.
     */
    public static String lastDeepLink = "";
    public static String lastDynamicLink = "";
    public static String campaignId;
    public static String notificationCampaignId;
    public static String utmSource;
    public static String utmMedium;
    public static String utmCampaign;
    public static String utmTerm;
    public static String utmContent;
    public static String searchOnTopState = "";
    public static String sessionToken;

    // Cart, discounts and notifications
    public static String discountCode;
    /**
     * AppDataHandler.clearCouponDetails sets discountCode, couponCode and applied_coupon_code to
     * null, and deletePromoCode does the same for appliedDiscountCode; both leave discountChanged
     * as it is.
     */
    public static String couponCode;
    public static String applied_coupon_code;
    public static String appliedDiscountCode;
    public static boolean discountChanged;
    public static int cartItemCount;
    public static boolean showCartBadge;
    public static boolean notificationsEnabled;
    public static boolean isPullNotificationEnabled;
    public static int pullNotificationCount;
    public static boolean useMenuActivity;
    public static boolean webviewScreenShown;
    public static boolean isFeatureActive;

    // Flags and keys read from the app config

    public static class Keys {
        /**
         * LastCartChange.LAST_CART_ITEM_QTY_CHANGE is set from this constant, so both names give
         * the same key text.
         */
        public static final String LAST_CART_ITEM_QTY_CHANGE = "LAST_CART_ITEM_QTY_CHANGE";
        /** Cross-device cart sync (the config's "cart_sync"), the one switch every cart-sync reader looks at. */
        public static boolean isCartSyncEnabled;
        /**
         * A flag of its own; AppDataHandler.isCartSyncEnabled reads only isCartSyncEnabled.
         */
        public static boolean skipCartSync;
    }

    public static class LastCartChange {
        public static final String LAST_CART_ITEM_QTY_CHANGE = Keys.LAST_CART_ITEM_QTY_CHANGE;
        public static boolean cartCleared;
    }

    public static class PrefKeys {
        public static final String LAST_CART_ITEM = "LAST_CART_ITEM";
    }

    public static class CartSync {
        public static final String syncKey = "CART_SYNC_VERSION";
        public static boolean pending;
    }

    public static class CartSettings {
        public static boolean clearCartOnLogout;
    }

    /**
     * LimespotFlags, LimeSpotConfig, LimeSpot, Limespot and RemoteFlags each hold their own
     * boolean, as does limespotConfig.enabled; writing one leaves the others as they were, so code
     * that sets one must also set every one its readers check.
     */
    public static class LimespotFlags {
        public static boolean enabled;
    }

    public static class LimeSpotConfig {
        public static boolean isEnabled;
    }

    public static class LimeSpot {
        public static boolean enabled;
    }

    public static class Limespot {
        public static boolean enabled;
    }

    public static class RemoteFlags {
        public static boolean LIMESPOT;
    }

    public static class KlaviyoConfig {
        public static boolean isEnabled;
    }

    public static class AnalyticsSettings {
        public static boolean enabled;
    }

    public static class EventService {
        public static String baseUrl = "";
        public static String companyId = "";
        public static boolean anonymousTracking;
    }

    public static class Settings {
        public static boolean allowGuestActivity;
    }

    public static class MultiLanguage {
        public static boolean enabled;
    }

    public static class FeatureFlags {
        public static final String configRefreshKey = "CONFIG_REFRESH_REQUIRED";
        /**
         * Every field below starts false and stands alone: the multi-language flags here are not
         * linked to each other or to MultiLanguage.enabled.
         */
        public static boolean enabled;
        public static boolean COUNTRY_SELECTOR;
        public static boolean COUNTRY_HEADER_ENABLED;
        public static boolean isLocalizationEnabled;
        public static boolean localeSwitchEnabled;
        public static boolean multiLanguage;
        public static boolean isMultiLanguageEnabled;
        public static boolean multiLanguageEnabled;
        public static boolean translationEnabled;
        public static boolean languageInUrl;
        public static boolean shopPayEnabled;
        public static boolean wishlistEnabled;
        public static boolean extendedWishlist;
    }

    public static class OverrideConfig {
        public static boolean enabled;
        public static JSONObject config;
        public static JSONObject overrides;
    }

    public static class Features {
        /**
         * Features, Flags, Wishlist, WishListConfig, AppConfigFlags and ApplicationData each keep
         * their own wishlist booleans, and FeatureFlags.wishlistEnabled is another; none is
         * derived from another, so each reader sees only the field it names.
         */
        public static boolean useRemoteWishList;
        public static boolean useWishlistContext;
    }

    public static class Flags {
        public static boolean useWishlistManager;
        public static boolean wishlistNeedsLogin;
        public static boolean isWishListOnServer;
    }

    public static class Wishlist {
        public static boolean enabled;
        public static boolean postHogEnabled;
        public static boolean remoteEnabled;
        public static boolean isVariantBased;
    }

    public static class WishListConfig {
        public static boolean loginRequired;
    }

    public static class AppConfigFlags {
        public static boolean isServerWishList;
    }

    public static class ApplicationData {
        public static boolean WISHLIST_ENABLE;
    }

    public static class ProductListState {
        /**
         * A single static flag shared by every product list, so two lists loading at once both see
         * the same value.
         */
        public static boolean isLoading;
    }

    public static class GraphqlConfig {
        /**
         * Both start empty and are not final, so they hold whatever is assigned at run time.
         */
        public static String URL = "";
        public static String TOKEN_PARAM = "";
    }

    public static class ServerConfig {
        /**
         * Its value is the text of its own name, not an address.
         */
        public static final String BASE_URL = "BASE_URL";
    }

    /**
     * Static view of the shop configuration.
     */
    public static class ShopConfig {
        public static String getApp_id() {
            // Delegates to the shared config object, so it returns null until app_id has been
            // written.
            return config.getApp_id();
        }

        public static String getMyshopify_domain() {
            return config.getMyshopify_domain();
        }
    }
}
