package ecommerce.privaza.shopify.common;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.Base64;

import com.google.gson.Gson;

import ecommerce.privaza.shopify.buy3.model.Customer;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Date;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.EncryptedPrefs;

/**
 * Holds the shop's e-commerce details (shop url, keys, proxy url) and the logged-in customer's
 * details, both kept in SharedPreferences, and builds the shop's endpoint urls.
 */
public class Utility {
    private static final String USER_PREFS = "user_new_basic_details";
    private static final String ECOMM_PREFS = "ecomm_details";
    private static final String IMAGE_PREFS = "local_image_data";
    private static final String ECOMM_JSON = "ecomm_json";
    private static Utility instance;
    private final Context context;

    private Utility(Context context) {
        this.context = context;
    }

    public static Utility getInstance(Context context) {
        if (instance == null) {
            instance = new Utility(context.getApplicationContext());
        }
        return instance;
    }

    private SharedPreferences userPrefs() {
        return context.getSharedPreferences(USER_PREFS, Context.MODE_PRIVATE);
    }

    private SharedPreferences ecommPrefs() {
        return context.getSharedPreferences(ECOMM_PREFS, Context.MODE_PRIVATE);
    }

    /**
     * Saves the "ecomm" part of the app config and takes its shop domain (myshopify_domain). When
     * the app was already initialized the graph clients are dropped first, so they are built again
     * with the new details.
     */
    public void storeEcomm(JSONObject ecomJson, boolean isInit) {
        SharedPreferences.Editor editor = ecommPrefs().edit();
        editor.putString(ECOMM_JSON, ecomJson.toString());
        editor.apply();
        AppConfig.config.myshopify_domain = ecomJson.optString("myshopify_domain", AppConfig.config.myshopify_domain);
        SDKUtility sdkUtility = SDKUtility.getInstance(context);
        if (isInit) {
            sdkUtility.clearSDK();
        }
        sdkUtility.initializeBuyClient();
    }

    private JSONObject getEcomm() {
        try {
            String json = ecommPrefs().getString(ECOMM_JSON, "");
            if (!TextUtils.isEmpty(json)) {
                return new JSONObject(json);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return new JSONObject();
    }

    private String getEcommValue(String key) {
        return getEcomm().optString(key, "");
    }

    public boolean isEcomDataAvial() {
        return !TextUtils.isEmpty(getShop_url());
    }

    public void clearEcomData() {
        ecommPrefs().edit().clear().apply();
    }

    public String getShop_url() {
        return getEcommValue(LibConstants.MESSAGES.shop_url);
    }

    public String getShopDomain() {
        return AppConfig.config.myshopify_domain;
    }

    public String getApp_api_key() {
        return getEcommValue(LibConstants.MESSAGES.app_api_key);
    }

    public String getApp_token() {
        return getEcommValue(LibConstants.MESSAGES.app_token);
    }

    public String get_Sdk_api_key() {
        return getEcommValue(LibConstants.MESSAGES.sdk_api_key);
    }

    public boolean isSDKCacheEnable() {
        return getEcomm().optBoolean("sdk_cache_enable", false);
    }

    /**
     * The key names a display setting of the "ecomm" details; a setting that is not there shows
     * the out of stock products.
     */
    public boolean showOutOfStockProducts(String key) {
        return getEcomm().optBoolean(key, true);
    }

    public String getCustomerAccountSettings() {
        if (!TextUtils.isEmpty(AppConfig.config.customer_account)) {
            return AppConfig.config.customer_account;
        }
        return new EncryptedPrefs(context, context.getPackageName()).getString("customer_account", "");
    }

    public String getAllCountriesResponse() {
        return ecommPrefs().getString("all_countries", "");
    }

    public void setAllCountriesResponse(String response) {
        ecommPrefs().edit().putString("all_countries", response).apply();
    }

    /**
     * Endpoint of a request type of LibConstants.REQUEST_TYPE: the admin paths are on the shop's
     * domain, the func queries on the app proxy url. Unknown types give "".
     */
    public String getURL(int requestType) {
        String shop = "https://" + getShop_url();
        String proxy = getEcommValue(LibConstants.MESSAGES.proxy_url);
        switch (requestType) {
            case LibConstants.REQUEST_TYPE.SMART_COLLECTION_REQUEST:
                return shop + LibConstants.URL.SMART_COLLECTION_URL;
            case LibConstants.REQUEST_TYPE.CUSTOM_COLLECTION_REQUEST:
                return shop + LibConstants.URL.CUSTOM_COLLECTION_URL;
            case LibConstants.REQUEST_TYPE.ALL_PRODUCT_REQUEST:
                return shop + LibConstants.URL.PRODUCT_ALL_URL;
            case LibConstants.REQUEST_TYPE.LOGIN_REQUEST:
                return shop + LibConstants.URL.LOGIN_URL;
            case LibConstants.REQUEST_TYPE.GET_COUNTRY_LIST_REQUEST:
                return shop + LibConstants.URL.COUNTRY_LIST_URL;
            case LibConstants.REQUEST_TYPE.SHOP_JSON_REQUEST:
                return shop + LibConstants.URL.SHOP_JSON_URL;
            case LibConstants.REQUEST_TYPE.ALL_CATEGORY_REQUEST:
                return proxy + LibConstants.URL.ALL_CATEGORY_URL;
            case LibConstants.REQUEST_TYPE.ALL_CATEGORY_PREVIEW_REQUEST:
                return proxy + LibConstants.URL.ALL_CATEGORY_PREVIEW_URL;
            case LibConstants.REQUEST_TYPE.CATEGORY_SUBCATEGORY_PRODUCTS_REQUEST:
                return proxy + LibConstants.URL.CATEGORY_SUBCATEGORY_PRODUCTS_URL;
            case LibConstants.REQUEST_TYPE.HOME_PAGE_BANNERS_REQUEST:
                return proxy + LibConstants.URL.HOME_PAGE_BANNERS_URL;
            case LibConstants.REQUEST_TYPE.PAGES_REQUEST:
                return proxy + LibConstants.URL.PAGES_URL;
            case LibConstants.REQUEST_TYPE.FEATURED_PRODUCTS:
                return proxy + LibConstants.URL.FEATURED_PRODUCT_URL;
            case LibConstants.REQUEST_TYPE.CUSTOMER_ACCOUNT_SETTINGS:
                return proxy + LibConstants.URL.CUSTOMER_ACCOUNT_SETTINGS_URL;
            default:
                return "";
        }
    }

    /**
     * Saves the customer's details; the customer object and its access token are kept as json so
     * SDKUtility can restore the session. The password is not kept: the access token stands for it.
     */
    public void storeUserDetails(String id, String phone, String email, String firstName, String lastName,
                                 String password, Customer customer) {
        Gson gson = new Gson();
        SharedPreferences.Editor editor = userPrefs().edit();
        editor.putString("ID", id);
        if (phone != null) {
            editor.putString("PHONE", phone);
        }
        editor.putString("EMAIL", email);
        editor.putString("FIRSTNAME", firstName);
        editor.putString("LASTNAME", lastName);
        if (customer != null) {
            editor.putString("CUSTOMERNEWOBJECT", gson.toJson(customer));
            if (customer.customerAccessToken != null) {
                editor.putString("CUSTOMERNEWTOKEN", gson.toJson(customer.customerAccessToken));
            }
        }
        editor.apply();
    }

    public void storeUserDetailsByKeyValuePair(String key, String value) {
        userPrefs().edit().putString(key, value).apply();
    }

    /**
     * Saves half the days left until the token expires; the session is renewed once fewer days
     * than that are left.
     */
    public void storeRenewDays(Customer.CustomerAccessToken accessToken) {
        if (accessToken == null || accessToken.expiresAt == null) {
            return;
        }
        long days = TimeUnit.MILLISECONDS.toDays(accessToken.expiresAt.getTime() - new Date().getTime());
        storeUserDetailsByKeyValuePair("renew_days", String.valueOf(days / 2));
    }

    public String getUserDetailsByKey(String key) {
        return userPrefs().getString(key, "");
    }

    public String getKeyValuePair(String key) {
        return getUserDetailsByKey(key);
    }

    public boolean IsUserLoggedIn() {
        return !TextUtils.isEmpty(userPrefs().getString("CUSTOMERNEWTOKEN", ""));
    }

    /**
     * Drops the stored customer details and the in-memory session.
     */
    public void logoutLocally() {
        userPrefs().edit().clear().apply();
        SDKUtility.getInstance(context).clearCustomer();
    }

    public void clearLocalImageData() {
        context.getSharedPreferences(IMAGE_PREFS, Context.MODE_PRIVATE).edit().clear().apply();
    }

    public String getSHA256_Base64(String text) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");
            byte[] hash = digest.digest(text.getBytes(StandardCharsets.UTF_8));
            return Base64.encodeToString(hash, Base64.NO_WRAP);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * The variant ids are compared with and without the gid prefix, so either form matches.
     */
    public Variant getVariantByVariantId(String variantId, ArrayList<Variant> variants) {
        if (TextUtils.isEmpty(variantId) || variants == null) {
            return null;
        }
        String plainId = variantId.replace(LibConstants.URL.API_PRODUCT_VARIENT, "");
        for (Variant variant : variants) {
            String id = variant.getVariants_Id();
            if (id != null && (id.equals(variantId) || id.replace(LibConstants.URL.API_PRODUCT_VARIENT, "").equals(plainId))) {
                return variant;
            }
        }
        return null;
    }

    /**
     * Orders the products as their ids stand in the comma separated list; products whose id is not
     * in the list are left out.
     */
    public ArrayList<ProductModel> sortProductsByIds(String ids, ArrayList<ProductModel> products) {
        ArrayList<ProductModel> sorted = new ArrayList<>();
        if (TextUtils.isEmpty(ids)) {
            return products;
        }
        for (String id : ids.split(",")) {
            String plainId = id.trim().replace(LibConstants.URL.API_PRODUCT_ID, "");
            for (ProductModel product : products) {
                String productId = product.getProduct_id();
                if (productId != null && productId.replace(LibConstants.URL.API_PRODUCT_ID, "").equals(plainId)) {
                    sorted.add(product);
                    break;
                }
            }
        }
        return sorted;
    }
}
