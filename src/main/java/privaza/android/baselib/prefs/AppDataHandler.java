/*
 * Holds the data the screens share, such as cart lines, the buy-now item, wishlist, collections,
 * banners, addresses and order details, plus paging and refresh flags, all in static fields, so
 * instance methods only read and write that common state. Cart and wishlist lookups match entries
 * by line or variant id and by product id, and several method names lead to the same few bodies.
 * Getters hand out the stored lists themselves, and the list setters keep the caller's list, so
 * callers and this class change the same objects. Clearing methods empty lists in place, except
 * clearLoginData, which puts a fresh address list.
 */
package privaza.android.baselib.prefs;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.BannerModel;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.OrderDetailsItemModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.WishListItem;

/**
 * In-memory store of the data the screens share: cart items, wishlist, collections, banners,
 * addresses, and the paging and refresh state of their loaders. Every instance works on the same
 * data, so "new AppDataHandler()" and getInstance(context) see the same lists.
 */
public class AppDataHandler {

    /**
     * Created once by getInstance; the data does not depend on it, since every field is static.
     */
    private static AppDataHandler instance;
    private static Context context;

    // Paging and refresh state of the loaders
    public static JSONArray pendingPolicyPages;
    public static JSONArray pendingInfoPages;
    public static boolean isProductsEnd;
    public static boolean isProductListChanged;
    public static boolean isSmartBannersChanged;
    public static boolean isCustomBannersChanged;
    public static boolean isFeaturedChanged;
    public static boolean isProductRequestRunning;
    public static int collectionPage;
    /**
     * firstCollectionPage starts true, the other flags false and the counters 0; clearCategoryData
     * resets the counters and the done, fetched and no-more flags, but leaves firstCollectionPage,
     * collectionsComplete, collectionsWereEmpty, categoryRequestDone and categoryFetchFailed as
     * they are.
     */
    public static boolean firstCollectionPage = true;
    public static int smartPageNo;
    public static int customPageNo;
    public static boolean smartCollectionsDone;
    public static boolean customCollectionsDone;
    public static boolean collectionsFetched;
    public static boolean collectionsComplete;
    public static boolean collectionsWereEmpty;
    public static boolean noMoreCollections;
    public static boolean categoryRequestDone;
    public static boolean categoryFetchFailed;
    public static boolean isLoaded;
    public static boolean isReady;
    public static boolean isSetup;
    public static boolean isOnline;
    public static boolean isRunning;
    public static boolean hasUpdates;
    public static boolean customerWishlistEnabled;

    private static ArrayList<ShoppingCartItem> cartItems = new ArrayList<>();
    private static ShoppingCartItem buyNowItem;
    private static ArrayList<WishListItem> wishList = new ArrayList<>();
    private static ArrayList<CategoryModel> categories = new ArrayList<>();
    private static ArrayList<CategoryModel> updatedCategories = new ArrayList<>();
    private static String updatedCategoryType;
    private static ArrayList<BannerModel> smartBanners = new ArrayList<>();
    private static ArrayList<BannerModel> customBanners = new ArrayList<>();
    private static List<AddressModel> addresses = new ArrayList<>();
    private static ArrayList<OrderDetailsItemModel> orderDetailsItems = new ArrayList<>();
    private static String shippingId;
    private static boolean limeSpotLoginStatus;
    private static boolean categoryLoaded;
    private static boolean customCollectionsLoaded;
    private static boolean menuRefreshRequired;
    private static boolean pageRefreshRequired;
    private static boolean refreshPending;
    private static boolean newUpdatesAvailable;
    private static boolean requestPending;
    private static boolean active;
    private static boolean cached;
    private static boolean needsRefresh;
    private static boolean dataLoaded;

    public static AppDataHandler getInstance(Context appContext) {
        if (instance == null) {
            // Keeps the application context rather than the caller's, so the static field does not
            // hold an Activity; only the first call's context is stored, and a null appContext on
            // that call throws.
            context = appContext.getApplicationContext();
            instance = new AppDataHandler();
        }
        return instance;
    }

    // Cart

    public ArrayList<ShoppingCartItem> getCartItems() {
        // Returns the stored list itself, not a copy, and null after setCartItems(null).
        return cartItems;
    }

    public void setCartItems(ArrayList<ShoppingCartItem> items) {
        // Stores the caller's list, so later saveCartItem and removeCartItem calls change that
        // same list.
        cartItems = items;
    }

    public ArrayList<ShoppingCartItem> getShoppingCartItems() {
        return cartItems;
    }

    public ShoppingCartItem getBuyNowItem() {
        return buyNowItem;
    }

    public void setBuyNowItem(ShoppingCartItem item) {
        buyNowItem = item;
    }

    private static boolean sameLine(ShoppingCartItem a, ShoppingCartItem b) {
        // A unique line id decides only when both items have one; otherwise the lines match on
        // equal variant ids. Example: a stored line with id u1 and variant v matches a new item
        // with no id and variant v, but ids u1 and u2 with the same variant do not match. When the
        // ids are not both present, a null variant id on the stored item never matches.
        if (a.getLine_item_unique_id() != null && b.getLine_item_unique_id() != null)
            return a.getLine_item_unique_id().equals(b.getLine_item_unique_id());
        return a.getVariant_id() != null && a.getVariant_id().equals(b.getVariant_id());
    }

    /**
     * Replaces the stored item of the same line, or adds the item at the end.
     */
    public void saveCartItem(ShoppingCartItem item) {
        if (cartItems == null)
            cartItems = new ArrayList<>();
        for (int i = 0; i < cartItems.size(); i++) {
            if (sameLine(cartItems.get(i), item)) {
                // Replacing in place keeps the line's position in the cart, and only the first
                // matching line changes. A null item is appended when the cart is empty but throws
                // inside sameLine otherwise.
                cartItems.set(i, item);
                return;
            }
        }
        cartItems.add(item);
    }

    /**
     * Returns the position the removed item had, or -1 when no item of that line is stored.
     */
    public int removeCartItem(ShoppingCartItem item) {
        if (item == null || cartItems == null)
            return -1;
        // Removes only the first matching line. Example: with cart [A, B, C], removing an item of
        // B's line returns 1 and leaves [A, C].
        for (int i = 0; i < cartItems.size(); i++) {
            if (sameLine(cartItems.get(i), item)) {
                cartItems.remove(i);
                return i;
            }
        }
        return -1;
    }

    public void removeCartItem(int position) {
        if (cartItems != null && position >= 0 && position < cartItems.size())
            cartItems.remove(position);
    }

    public void notifyCartItemRemoved(int position) {
        // This removes an entry, so calling it after removeCartItem(item) for the same change
        // removes a second line.
        removeCartItem(position);
    }

    /**
     * Quantity of the product over all stored cart items; a variantIndex of 1 or more counts only
     * that variant.
     */
    public int getCartQuantity(ProductModel product, int variantIndex) {
        int quantity = 0;
        if (product == null || cartItems == null)
            return 0;
        for (ShoppingCartItem item : cartItems) {
            // Lines without a product or product id are skipped, and a product whose own id is
            // null matches nothing, giving 0.
            if (item.getProduct() == null || item.getProduct().getProduct_id() == null
                    || !item.getProduct().getProduct_id().equals(product.getProduct_id()))
                continue;
            // A variantIndex of 0 or below counts every variant. Example: lines of the product
            // with variant index 1 and quantity 2 and with index 2 and quantity 3 give 5 for index
            // 0 and 3 for index 2.
            if (variantIndex >= 1 && item.getVariantIndex() != variantIndex)
                continue;
            quantity += item.getQuantity();
        }
        return quantity;
    }

    public void clearCart() {
        // Clearing in place means lists already handed out by getCartItems become empty too; order
        // details are kept, unlike in clearCartData.
        if (cartItems != null)
            cartItems.clear();
        buyNowItem = null;
    }

    public void resetCart() {
        clearCart();
    }

    public void clearCartItems() {
        clearCart();
    }

    public void clearCartData() {
        clearCart();
        orderDetailsItems.clear();
    }

    public void resetCheckout() {
        // Drops the buy-now item and order details but leaves the cart lines, the same work as
        // clearQuickReference.
        buyNowItem = null;
        orderDetailsItems.clear();
    }

    public void setOrderDetailsItems(ArrayList<OrderDetailsItemModel> items) {
        // The stored list is cleared in place by clearCartData, resetCheckout and
        // clearQuickReference, which throw if null was stored here.
        orderDetailsItems = items;
    }

    // Custom attributes <-> JSON

    public JSONObject toJson(Map<String, String> map) {
        JSONObject jsonObject = new JSONObject();
        if (map == null)
            return jsonObject;
        try {
            // A null value leaves its key out, since JSONObject.put removes a name given null; if
            // put throws, the loop stops and the entries added so far are returned.
            for (Map.Entry<String, String> entry : map.entrySet())
                jsonObject.put(entry.getKey(), entry.getValue());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public JSONObject convertHasMapToJSON(LinkedHashMap<String, String> map) {
        // convertHasMapToJSON, serializeAttributes and customAttributesToJson all go through
        // toJson unchanged.
        return toJson(map);
    }

    public JSONObject serializeAttributes(LinkedHashMap<String, String> map) {
        return toJson(map);
    }

    public JSONObject customAttributesToJson(LinkedHashMap<String, String> map) {
        return toJson(map);
    }

    /**
     * Keeps the key order of the JSON object; values are taken as text.
     */
    public LinkedHashMap<String, String> fromJson(JSONObject jsonObject) {
        LinkedHashMap<String, String> map = new LinkedHashMap<>();
        if (jsonObject == null)
            return map;
        Iterator<String> keys = jsonObject.keys();
        while (keys.hasNext()) {
            String key = keys.next();
            // optString turns non-text values into text, so a number 3 comes back as "3".
            map.put(key, jsonObject.optString(key));
        }
        return map;
    }

    public LinkedHashMap<String, String> convertJSONToHashMap(JSONObject jsonObject) {
        return fromJson(jsonObject);
    }

    // Wishlist

    public ArrayList<WishListItem> getWishList() {
        // Returns the stored list itself, as getWishListItems does, and the three set and save
        // methods each replace it with the caller's list.
        return wishList;
    }

    public void setWishList(ArrayList<WishListItem> items) {
        wishList = items;
    }

    public ArrayList<WishListItem> getWishListItems() {
        return wishList;
    }

    public void setWishListItems(ArrayList<WishListItem> items) {
        wishList = items;
    }

    public void saveWishListItems(ArrayList<WishListItem> items) {
        wishList = items;
    }

    public void addWishListItem(WishListItem item) {
        if (wishList == null)
            wishList = new ArrayList<>();
        // No duplicate check: adding the same product twice gives two entries, and
        // removeWishListItem drops both.
        wishList.add(item);
    }

    /**
     * Removes the entries of the product; a non-empty variantId removes only that variant's entry.
     */
    public void removeWishListItem(String productId, String variantId) {
        if (wishList == null)
            return;
        // Walks backwards so that removing entry i does not shift an unchecked entry into i.
        // Example: with [P/v1, P/none, Q/v1], (P, "v2") removes only P/none, since P/v1 names
        // another variant, while (P, null) removes both P entries.
        for (int i = wishList.size() - 1; i >= 0; i--) {
            WishListItem item = wishList.get(i);
            if (matches(item, productId, variantId))
                wishList.remove(i);
        }
    }

    public void clearWishlist() {
        if (wishList != null)
            wishList.clear();
    }

    public void clearWishListItems() {
        clearWishlist();
    }

    private static boolean matches(WishListItem item, String productId, String variantId) {
        // A null productId or an entry without a product never matches.
        if (item.getProduct() == null || productId == null || !productId.equals(item.getProduct().getProduct_id()))
            return false;
        // an entry without a variant (as the local wishlist keeps them) stands for the whole product
        return variantId == null || variantId.isEmpty() || item.getVariant_id() == null || item.getVariant_id().isEmpty()
                || variantId.equals(item.getVariant_id());
    }

    /**
     * Position of the product in the wishlist, or -1; a non-empty variantId must match too.
     */
    private int indexOf(ProductModel product, String variantId) {
        if (product == null || wishList == null)
            return -1;
        for (int i = 0; i < wishList.size(); i++) {
            // Returns the first match, so with a null or empty variantId any entry of the product
            // counts, and with a variantId an entry without a variant counts too; a product with a
            // null id gives -1.
            if (matches(wishList.get(i), product.getProduct_id(), variantId))
                return i;
        }
        return -1;
    }

    public int getWishListIndex(ProductModel product) {
        // The one-argument index methods pass null as the variant, so they find the product
        // whatever its variant; the two-argument ones pass variantId through.
        return indexOf(product, null);
    }

    public int findWishListIndex(ProductModel product) {
        return indexOf(product, null);
    }

    public int indexInWishList(ProductModel product) {
        return indexOf(product, null);
    }

    public int getLocalWishListIndex(ProductModel product) {
        return indexOf(product, null);
    }

    public int getWishlistPosition(ProductModel product) {
        return indexOf(product, null);
    }

    public int getWishListItemId(ProductModel product) {
        return indexOf(product, null);
    }

    public int getWishListItemId(ProductModel product, String variantId) {
        return indexOf(product, variantId);
    }

    public int getCustomerWishListIndex(ProductModel product, String variantId) {
        return indexOf(product, variantId);
    }

    public int getVariantWishlistPosition(ProductModel product, String variantId) {
        return indexOf(product, variantId);
    }

    // Collections and banners

    public ArrayList<CategoryModel> getCategories() {
        // Returns the stored collection list itself, and every other category getter returns the
        // same list.
        return categories;
    }

    public ArrayList<CategoryModel> getCategoryList() {
        return categories;
    }

    public ArrayList<CategoryModel> getCollections() {
        return categories;
    }

    public ArrayList<CategoryModel> getAllCategories() {
        return categories;
    }

    public ArrayList<CategoryModel> getLoadedCollections() {
        return categories;
    }

    public ArrayList<CategoryModel> getReceivedCategories() {
        return categories;
    }

    public void saveCollections(ArrayList<CategoryModel> collections) {
        // Stores the caller's list; clearCategoryData clears whichever list is stored, in place,
        // and throws if null was saved here.
        categories = collections;
    }

    public ArrayList<CategoryModel> getUpdatedCategories() {
        return updatedCategories;
    }

    public String getUpdatedCategoryType() {
        return updatedCategoryType;
    }

    public void setUpdatedCategoryType(String type) {
        updatedCategoryType = type;
    }

    public void clearCategoryData() {
        categories.clear();
        updatedCategories.clear();
        collectionPage = 0;
        smartPageNo = 0;
        customPageNo = 0;
        smartCollectionsDone = false;
        customCollectionsDone = false;
        collectionsFetched = false;
        noMoreCollections = false;
    }

    public boolean isCategoriesLoaded() {
        return categoryLoaded;
    }

    public void setCategoryLoaded(boolean loaded) {
        categoryLoaded = loaded;
    }

    public void setCustomCollectionsLoaded(boolean loaded) {
        customCollectionsLoaded = loaded;
    }

    public boolean isCustomCollectionsComplete() {
        // Reads customCollectionsDone, a public field separate from the customCollectionsLoaded
        // flag that setCustomCollectionsLoaded writes.
        return customCollectionsDone;
    }

    public boolean isSmartCollectionsComplete() {
        return smartCollectionsDone;
    }

    public void setNoMoreCollections(boolean value) {
        noMoreCollections = value;
    }

    public boolean hasMoreCategories() {
        // True until setNoMoreCollections(true); clearCategoryData makes it true again.
        return !noMoreCollections;
    }

    public boolean hasCategories() {
        return categories != null && !categories.isEmpty();
    }

    public ArrayList<BannerModel> getSmartBanners() {
        return smartBanners;
    }

    public void setSmartBanners(ArrayList<BannerModel> banners) {
        smartBanners = banners;
    }

    public ArrayList<BannerModel> getCustomBanners() {
        return customBanners;
    }

    public void setCustomBanners(ArrayList<BannerModel> banners) {
        customBanners = banners;
    }

    public void saveBanners(ArrayList<BannerModel> banners) {
        // saveBanners writes the smart banner list and savePromoBanners the custom one; both keep
        // the caller's list.
        smartBanners = banners;
    }

    public void savePromoBanners(ArrayList<BannerModel> banners) {
        customBanners = banners;
    }

    // Addresses

    public void saveAddresses(List<AddressModel> list) {
        addresses = list;
    }

    public List<AddressModel> getAddresses() {
        return addresses;
    }

    public List<AddressModel> getAddressList() {
        return addresses;
    }

    /**
     * The default address, else the first one, else null.
     */
    public AddressModel getAddress() {
        if (addresses == null || addresses.isEmpty())
            return null;
        for (AddressModel address : addresses) {
            // Returns the first entry marked default. Example: [A, B default, C default] gives B,
            // and with none marked it gives A.
            if (address.isDefault())
                return address;
        }
        return addresses.get(0);
    }

    // Session

    public void setLimeSpotLoginStatus(boolean status) {
        limeSpotLoginStatus = status;
    }

    public boolean isCartSyncEnabled() {
        return AppConfig.Keys.isCartSyncEnabled;
    }

    public void clearQuickReference() {
        buyNowItem = null;
        orderDetailsItems.clear();
    }

    public void clearLoginData() {
        // Puts a fresh list rather than clearing, so a list returned earlier by getAddresses keeps
        // its entries.
        addresses = new ArrayList<>();
        limeSpotLoginStatus = false;
    }

    public void clearShippingId() {
        shippingId = null;
    }

    public void clearCouponDetails() {
        AppConfig.applied_coupon_code = null;
        AppConfig.couponCode = null;
        AppConfig.discountCode = null;
    }

    public void deletePromoCode() {
        AppConfig.appliedDiscountCode = null;
    }

    /**
     * Everything kept for the signed-in user: cart, wishlist, addresses and discounts.
     */
    public void clearUserData() {
        // Clears cart lines and the buy-now item but not order details; collections, banners and
        // AppConfig.discountChanged stay as they are.
        clearCart();
        clearWishlist();
        clearLoginData();
        clearCouponDetails();
        deletePromoCode();
        clearShippingId();
    }

    /**
     * Drops the loaded collections and banners so the next request loads them again.
     */
    public void reload() {
        clearCategoryData();
        // The banner lists themselves are kept; only their change flags are raised, next to the
        // cleared collections.
        isSmartBannersChanged = true;
        isCustomBannersChanged = true;
        needsRefresh = true;
    }

    // Refresh state

    public boolean isMenuRefreshRequired() {
        // These refresh flags change only through their setters, except needsRefresh, which reload
        // also sets.
        return menuRefreshRequired;
    }

    public void setMenuRefreshRequired(boolean value) {
        menuRefreshRequired = value;
    }

    public boolean isPageRefreshRequired() {
        return pageRefreshRequired;
    }

    public void setPageRefreshRequired(boolean value) {
        pageRefreshRequired = value;
    }

    public boolean isRefreshPending() {
        return refreshPending;
    }

    public void setRefreshPending(boolean value) {
        refreshPending = value;
    }

    public boolean isNewUpdatesAvailable() {
        return newUpdatesAvailable;
    }

    public void setNewUpdatesAvailable(boolean value) {
        newUpdatesAvailable = value;
    }

    public boolean isRequestPending() {
        return requestPending;
    }

    public void setRequestPending(boolean value) {
        requestPending = value;
    }

    public void setActive(boolean value) {
        active = value;
    }

    public void setCached(boolean value) {
        cached = value;
    }

    public void setNeedsRefresh(boolean value) {
        needsRefresh = value;
    }

    public void setDataLoaded(boolean value) {
        dataLoaded = value;
    }
}
