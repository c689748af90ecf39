/*
 * Keeps the app's local SQLite store for a shop in one singleton over one writable connection: a
 * wish list, cart lines, saved addresses and a key/value table. Cart rows are told apart by
 * product, variant, selling plan, discount-allocation flag and custom attributes serialized to
 * JSON text. Many cart methods share one rule: a blank or "{}" attribute string matches rows whose
 * attribute column is '{}' or ''. Local edits go through addCartQuantity, updateCartQuantity and
 * deleteCartItem. saveCartItem, updateAvailQuantity and the reset methods fold CartLineItem data
 * back into those rows, sharing a map of quantities keyed by variant id plus selling plan id.
 * Reads rebuild ShoppingCartItem, WishListItem and AddressModel objects, and many failures are
 * logged or reported as analytics instead of thrown.
 */
package ecommerce.privaza.shopify.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.buy3.model.CartLineItem;
import ecommerce.privaza.shopify.common.CartService;
import ecommerce.privaza.shopify.common.Utility;
import ecommerce.privaza.shopify.data.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.AppDataHandler;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.LocaleUtils;
import privaza.android.baselib.prefs.Logger;
import privaza.android.baselib.model.AddressModel;
import privaza.android.baselib.model.CartLineDetailsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ShoppingCartItem;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.model.WishListItem;

/**
 * SQLiteOpenHelper for schema version 7 of Shopify.db; every method works on the single connection
 * opened in the constructor, and no method here closes it.
 */
public class ShopifyDatabaseHelper extends SQLiteOpenHelper {

    /*WISHLIST_CONSTANTS*/
    private final String wishListTable = "WishList";
    private final String wishListBlank = "";
    /**
     * Wish list rows are keyed by product id plus variant id; both upsert methods update the row
     * when both match and insert a new one otherwise.
     */
    private final String wishListVariantIdColumn = "variant_id";
    private final String wishListProductIdColumn = "productId";
    private final String wishListProductJsonColumn = "productJson";
    /**
     * Stored as 1 or 0 with a schema default of 1; getWishList treats only the value 1 as
     * available.
     */
    private final String wishListAvailForSaleColumn = "is_avail_for_sale";

    /*CART_CONSTANTS*/
    private final String cartTable = "Cart";
    private final String cartBlank = "";
    /**
     * Blank by default. resetCartLineItemIds blanks it on every row, saveCartItem writes the line
     * item id from a CartLineItem, and deleteUnavailableCartItems treats a blank value as one of
     * its delete conditions.
     */
    private final String lineItemIdColumn = "line_item_Id";
    private final String cartProductIdColumn = "productId";
    /**
     * Serialized ProductModel JSON for the line, turned back into a product through
     * Utils.getProductFromCache when cart items are read.
     */
    private final String cartJsonColumn = "cart_json";
    /**
     * Stored as TEXT and read back with Integer.parseInt, so a null or non-numeric value makes the
     * row fail to load in getCartItems and findCartItem.
     */
    private final String quantityColumn = "quantity";
    private final String variantIndexColumn = "variant_index";
    private final String cartVariantIdColumn = "variant_id";
    /**
     * Custom attributes as JSON text from AppDataHandler.toJson. Rows are matched on this exact
     * text, and a line without attributes holds either '' or '{}'.
     */
    private final String customAttributesColumn = "custom_attributes";
    private final String cartAvailForSaleColumn = "is_avail_for_sale";
    private final String lineDetailJsonColumn = "line_detail_json";
    /**
     * Selling plan id without its gid prefix when written by saveCartItem. It is part of most cart
     * lookups, but updateCartAvailability and updateProductAvailability leave it out of their
     * conditions.
     */
    private final String sellingPlanIdColumn = "selling_plan_id";
    /**
     * 1 when the line has discount allocations, else 0. updateCartQuantity, updateAvailQuantity,
     * addCartQuantity and deleteCartItem require it to match exactly; saveCartItem accepts either
     * value.
     */
    private final String hasDiscountAllocationColumn = "has_discount_allocation";

    private final String planNameColumn = "plan_name";
    private final String subscriptionBlank = "";
    private final String subscriptionOnlyColumn = "subscription_only";
    /**
     * TEXT with default -1. saveCartItem resets it to -1, and updateAvailQuantity writes "0" for a
     * line not for sale or the line's quantity when the stored total fell below the cached one.
     */
    private final String availQuantityColumn = "avail_quantity";
    /**
     * Set to 1 by saveCartItem on rows it writes and to 0 by resetCartSyncAndAvailability and by
     * the schema default.
     */
    private final String cartSyncColumn = "cart_sync";

    /*CUSTOM KEY VALUES COLUMNS*/
    private final String keyValueTable = "key_value";
    private final String keyValueBlank = "";
    /**
     * Keys are stored and looked up with every comma removed, by both saveKeyValue and
     * getKeyValue.
     */
    private final String keyColumn = "key";
    private final String valueColumn = "value";

    /**
     * Created on the first getInstance call and kept for the life of the process; later calls
     * ignore their context argument.
     */
    private static ShopifyDatabaseHelper instance;
    /**
     * Writable connection opened once in the constructor and shared by every method of the class.
     */
    private SQLiteDatabase database;
    private Context context;
    private CartService cartService;
    /**
     * getWritableDatabase runs onCreate on a new file, or onUpgrade when the stored version is
     * below 7, before the context field is assigned, so those callbacks run while context is still
     * null.
     */
    private ShopifyDatabaseHelper(Context context) {
        super(context, "Shopify.db", null, 7);
        database = this.getWritableDatabase();
        this.context = context;
        // When locale switching is on and a locale is set, the shared Resources configuration is
        // switched to it, so strings later taken through context.getString in this class follow
        // that locale.
        if(AppConfig.FeatureFlags.localeSwitchEnabled){
            if ( LocaleUtils.locale != null) {
                Resources res = context.getResources();
                Configuration conf = res.getConfiguration();
                conf.locale = LocaleUtils.locale;
                res.updateConfiguration(conf, res.getDisplayMetrics());
            }

        }
    }

    /**
     * Lazy singleton: the context passed on the first call is the one every later call uses for
     * resources, utilities and error reports.
     */
    public static ShopifyDatabaseHelper getInstance(Context context){
        if(instance==null){
            instance = new ShopifyDatabaseHelper(context);
        }
        return instance;
    }

    /**
     * Creates all four tables inside one try block, so a failing statement skips the ones after it
     * and the error is only logged; no exception reaches SQLiteOpenHelper.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        try {

            String userTable = "CREATE TABLE "
                    + wishListTable + " (" +
                    "Id INTEGER PRIMARY KEY AUTOINCREMENT," +
                    wishListProductIdColumn + " TEXT," +
                    wishListProductJsonColumn + " TEXT," +
                    wishListVariantIdColumn + " TEXT," +
                    wishListAvailForSaleColumn + " INTEGER DEFAULT 1" + ");";


            // Defaults that readers depend on: avail_quantity -1, cart_sync 0, is_avail_for_sale
            // 1, has_discount_allocation 0, and blank text for line item id, custom attributes,
            // line detail JSON and selling plan id. The subscription_string column is named by a
            // literal, and the same literal is used wherever it is read or written.
            String cartTables = "CREATE TABLE "
                    + cartTable + " ("
                    + "Id INTEGER PRIMARY KEY AUTOINCREMENT,"
                    + lineItemIdColumn + " TEXT DEFAULT ''," + cartProductIdColumn + " TEXT," + cartJsonColumn + " TEXT,"
                    + quantityColumn + " TEXT," + variantIndexColumn + " TEXT," + cartVariantIdColumn + " TEXT," + customAttributesColumn + " TEXT DEFAULT ''," + cartAvailForSaleColumn + " INTEGER DEFAULT 1,"
                    + hasDiscountAllocationColumn + " INTEGER DEFAULT 0,"
                    + lineDetailJsonColumn + " TEXT DEFAULT ''," + sellingPlanIdColumn + " TEXT DEFAULT '' , subscription_string TEXT ,"
                    + planNameColumn + " TEXT ," + subscriptionOnlyColumn + " TEXT , "
                    + availQuantityColumn + " TEXT DEFAULT -1,"
                    + cartSyncColumn + " INTEGER DEFAULT 0"
                    + ");";

            String addresstable = "CREATE TABLE "
                    + "Address" + " ("
                    + "Id INTEGER PRIMARY KEY AUTOINCREMENT," + "USER_ID TEXT,"
                    + "FIRST_NAME TEXT," + "LAST_NAME TEXT,"
                    + "ADDRESS_1 TEXT," + "ADDRESS_2 TEXT,"
                    + "CITY TEXT," + "STATE TEXT,"
                    + "ZIPCODE TEXT," + "PHONE TEXT,"
                    + "COUNTRY TEXT," + "COMPANY TEXT,"
                    + "IS_DEFAULT INTEGER DEFAULT 0" + ");";

            // key is not declared unique; saveKeyValue keeps one row per key by updating an
            // existing row instead of inserting.
            String keyValue = "CREATE TABLE "
                    + keyValueTable + " ("
                    + "id INTEGER PRIMARY KEY AUTOINCREMENT," + keyColumn + " TEXT,"
                    + valueColumn + " TEXT);";

            db.execSQL(userTable);
            db.execSQL(cartTables);
            db.execSQL(addresstable);
            db.execSQL(keyValue);
        } catch (Exception e) {
            Logger.log("debug", "Shopify database tables not created");
        }

    }

    /**
     * Any version increase drops and recreates every table, so cart lines, wish list, addresses
     * and key values are all lost on upgrade; oldVersion and newVersion are not inspected.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS " + wishListTable);
        db.execSQL("DROP TABLE IF EXISTS " + cartTable);
        db.execSQL("DROP TABLE IF EXISTS " + "Address");
        db.execSQL("DROP TABLE IF EXISTS " + keyValueTable);

        onCreate(db);
    }

    /**
     * Looks up a wish list row by product and variant id. A match has its JSON replaced and is
     * marked available (1); otherwise a new available row is inserted. All failures are swallowed,
     * and only update errors go through ErrorReportTask.
     */
    public void addOrUpdateWishList(String productId, String productJson, String variantId) {
        try {
            String selectQuery = "" + productId
                    + "' AND " + wishListVariantIdColumn + " ='" + variantId + "'";

            Cursor mCursor = database.rawQuery(selectQuery, null);
            if (mCursor != null && mCursor.getCount() > 0) {
                if (mCursor.moveToFirst()) {
                    ContentValues values = new ContentValues();
                    values.put(wishListProductIdColumn, productId);
                    values.put(wishListProductJsonColumn, productJson);
                    values.put(wishListVariantIdColumn, variantId);
                    values.put(wishListAvailForSaleColumn, 1);

                    try {
                        // The update binds both ids as arguments, so it targets the same product
                        // and variant pair the lookup found.
                        database.update(wishListTable, values, wishListProductIdColumn + "=?" +
                                " AND " + wishListVariantIdColumn + "=?", new String[]{productId, variantId});
                    } catch (Exception e) {
                        // The error report carries the app id and this class's simple name, and
                        // the method then returns normally.
                        new ErrorReportTask(context, e, AppConfig.settings.getApp_id(), "", getClass().getSimpleName()).execute();
                        Logger.log("debug", "WishList Table not updated");
                    }
                }
            } else {
                ContentValues values = new ContentValues();
                values.put(wishListProductIdColumn, productId);
                values.put(wishListProductJsonColumn, productJson);
                values.put(wishListVariantIdColumn, variantId);
                values.put(wishListAvailForSaleColumn, 1);
                try {
                    database.insert(wishListTable, null, values);
                } catch (Exception e) {
                    Logger.log("error", "not inserted");
                }

                mCursor.close();
            }
            mCursor.close();

        } catch (Exception e) {

        }
    }

    /**
     * Same lookup-then-update-or-insert as addOrUpdateWishList, except the variant id comes from
     * wishListItem and so does the availability flag: true stores 1, false stores 0.
     */
    public void upsertWishListItem(String productId, String productJson, WishListItem wishListItem) {
        String variantId = wishListItem.getVariant_id();
        try {
            String selectQuery = "" + productId
                    + "' AND " + wishListVariantIdColumn + " ='" + variantId + "'";

            Cursor mCursor = database.rawQuery(selectQuery, null);
            boolean isAvailable_onStore = wishListItem.isAvailable_onStore();
            if (mCursor != null && mCursor.getCount() > 0) {
                if (mCursor.moveToFirst()) {
                    ContentValues values = new ContentValues();
                    values.put(wishListProductIdColumn, productId);
                    values.put(wishListProductJsonColumn, productJson);
                    values.put(wishListVariantIdColumn, variantId);
                    if (isAvailable_onStore)
                        values.put(wishListAvailForSaleColumn, 1);
                    else
                        values.put(wishListAvailForSaleColumn, 0);

                    try {
                        database.update(wishListTable, values, wishListProductIdColumn + "=?" +
                                " AND " + wishListVariantIdColumn + "=?", new String[]{productId, variantId});
                    } catch (Exception e) {
                        new ErrorReportTask(context, e, AppConfig.settings.getApp_id(), "", getClass().getSimpleName()).execute();
                        Logger.log("debug", "WishList Table not updated");
                    }
                }
            } else {
                ContentValues values = new ContentValues();
                values.put(wishListProductIdColumn, productId);
                values.put(wishListProductJsonColumn, productJson);
                values.put(wishListVariantIdColumn, variantId);
                if (isAvailable_onStore)
                    values.put(wishListAvailForSaleColumn, 1);
                else
                    values.put(wishListAvailForSaleColumn, 0);
                try {
                    database.insert(wishListTable, null, values);
                } catch (Exception e) {
                    Logger.log("error", "not inserted");
                }

                mCursor.close();
            }
            mCursor.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads every wish list row in table order. A row whose JSON cannot be parsed is skipped after
     * printing its stack trace, and the remaining rows are still returned.
     */
    public ArrayList<WishListItem> getWishList() {
        ArrayList<WishListItem> wishList = new ArrayList<>();
        Utils utils = new Utils(context);
        Cursor mCursor = database.rawQuery("select * from " + wishListTable, null);
        // moveToNext from the cursor's starting position lands on the first row, so the do-while
        // visits each row once and an empty table gives an empty list.
        if (mCursor != null && mCursor.moveToNext()) {
            do {
                try {
                    String productJson = mCursor.getString(mCursor.getColumnIndex(wishListProductJsonColumn));
                    WishListItem wishListItem = new WishListItem();
                    wishListItem.setIsAvailable_onStore(true);
                    ProductModel product = null;
                    // Null or empty JSON leaves product null, which falls through to a placeholder
                    // ProductModel carrying only the product id.
                    if (productJson != null && !productJson.isEmpty()) {
                        JSONObject jsonObject = new JSONObject(productJson);
                        product = utils.getProductFromCache(jsonObject, "", false);
                    }
                    String variantId = mCursor.getString(mCursor.getColumnIndex(wishListVariantIdColumn));
                    String productId = mCursor.getString(mCursor.getColumnIndex(wishListProductIdColumn));
                    // A null variant id becomes "", so the item's variant id is never null.
                    variantId = TextUtils.isEmpty(variantId) ? "" : variantId;
                    int available = mCursor.getInt(mCursor.getColumnIndex(wishListAvailForSaleColumn));
                    // Only the stored value 1 counts as available; 0 or any other integer gives
                    // false.
                    boolean isAvailable = available == 1;
                    wishListItem.setIsAvailable_onStore(isAvailable);
                    wishListItem.setVariant_id(variantId);
                    if (product != null) {
                        product.setJsonObject(productJson);
                        wishListItem.setProduct(product);
                    } else {
                        ProductModel productModel = new ProductModel();
                        productModel.setProduct_id(productId);
                        wishListItem.setProduct(productModel);
                    }
                    wishList.add(wishListItem);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            while (mCursor.moveToNext());
        }
        mCursor.close();

        return wishList;
    }

    /**
     * Removes wish list rows for the product and variant id. Any SQL error is ignored, so the
     * caller gets no signal when nothing was removed.
     */
    public void removeWishListItem(String productId, String variant_Id) {
        try {
            String selectQuery = "" + productId
                    + "' AND " + wishListVariantIdColumn + "='" + variant_Id + "'";
            database.execSQL(selectQuery);
        } catch (Exception e) {

        }
    }

    /**
     * Deletes every wish list row; errors are ignored.
     */
    public void clearWishList() {
        try {
            database.execSQL("delete from " + wishListTable);
        } catch (Exception e) {

        }
    }

    /**
     * Sets a cart line's quantity to an absolute value and returns a message for the user. The row
     * is matched by product, resolved variant, selling plan, discount flag and attribute text.
     * Every outcome other than the stock check returns the cart_updated string, failures included.
     */
    public String updateCartQuantity(ShoppingCartItem item, int quantity, String sellingPlanId, int hasDiscountAllocation) {
        ProductModel product = item.getProduct();
        AppDataHandler dataHandler = AppDataHandler.getInstance(context);
        Utility utility = Utility.getInstance(context);
        Variant variant = utility.getVariantByVariantId(item.getVariant_id(), product.getVariantList());
        try {
            // The stock check only blocks raises. With stock 3, going from 2 to 4 is rejected (3<4
            // and 2<=4), but going from 5 down to 4 passes because 5<=4 is false.
            if (variant.isQuantityCheck() && variant.getQuantity() < quantity && item.getQuantity() <= quantity) {
                return context.getString(AppResources.StringIds.quantity_not_available);
            }
            String attributeString = "";
            String updateQuery = "";
            // An empty or null attribute map leaves attributeString "", which selects the
            // blank-attribute branch below.
            if (item.getCustomAttributes() != null && item.getCustomAttributes().size() > 0) {
                JSONObject customObject = dataHandler.toJson(item.getCustomAttributes());
                attributeString = customObject.toString();

            }
            // A non-empty attribute map must serialize to the same text as when the row was
            // written. With no attributes, rows holding '{}' or '' both match.
            if (!TextUtils.isEmpty(attributeString) && !attributeString.equals("{}")) {
                // Besides the quantity, the statement writes the item's current sync value into
                // cart_sync.
                updateQuery = "" + quantity + "', " +
                        cartSyncColumn +"='" + item.getIsSync() + "'  WHERE " +
                        cartProductIdColumn + "='" +
                        product.getProduct_id() + "' AND " + cartVariantIdColumn + "='" +
                        variant.getVariants_Id() +
                        "' AND " + sellingPlanIdColumn + "='" + sellingPlanId + "'" +
                        " AND " + hasDiscountAllocationColumn + "=" + hasDiscountAllocation +
                        " AND " + customAttributesColumn + "='" + attributeString + "';";
            } else {
                updateQuery = "" + quantity + "', " +
                        cartSyncColumn +"='" + item.getIsSync() + "'  WHERE " +
                        cartProductIdColumn + "='" +
                        product.getProduct_id() + "' AND " + cartVariantIdColumn + "='" +
                        variant.getVariants_Id() +
                        "' AND (" + customAttributesColumn + "='{}' OR " +
                        customAttributesColumn + "='') AND " +
                        sellingPlanIdColumn + "='" + sellingPlanId + "'" +
                        " AND " + hasDiscountAllocationColumn + "=" + hasDiscountAllocation;
            }

            Log.v("Query", updateQuery);
            try {
                database.execSQL(updateQuery);
                // The in-memory item changes only after the statement runs without throwing.
                // execSQL reports no row count, so a statement that matched nothing still reads as
                // updated.
                item.setQuantity(quantity);
                Log.v("QUANTITY_UPDATE", "QUANTITY Passed : " + quantity + " AND Quanity set : " + item.getQuantity());
                return context.getString(AppResources.StringIds.cart_updated);
            } catch (Exception e) {
                Logger.log("debug", "cart Table not updated");
                // A failed statement is reported as analytics, and the method still returns the
                // cart_updated string at the end.
                getCartService().sendDBOperationFailedAnalytics(context.getString(AppResources.StringIds.db_operation_failed), e.getMessage());
            }
        } catch (Exception e) {
            getCartService().sendDBOperationFailedAnalytics(context.getString(AppResources.StringIds.db_operation_failed), e.getMessage());
        }
        return context.getString(AppResources.StringIds.cart_updated);
    }

    /**
     * Returns the cartService field when it is set, otherwise a fresh CartService built for this
     * one call.
     */
    private CartService getCartService() {
        return cartService == null ? new CartService(context) : cartService;
    }

    /**
     * Writes the 1/0 availability flag to lines of one product and variant that carry the given
     * attributes. Selling plan and discount flag are not in the condition, so lines on every plan
     * of that variant change together.
     */
    public void updateCartAvailability(String productId, String variant_Id, String selling_plan_id, boolean is_avail_for_sale, LinkedHashMap<String, String> custom_attributes) {
        try {
            String attributeString = "";
            if (custom_attributes != null && custom_attributes.size() > 0) {
                AppDataHandler dataHandler = AppDataHandler.getInstance(context);
                JSONObject customObject = dataHandler.toJson(custom_attributes);
                attributeString = customObject.toString();
            }
            ContentValues contentValues = new ContentValues();
            if (is_avail_for_sale)
                contentValues.put(cartAvailForSaleColumn, 1);
            else
                contentValues.put(cartAvailForSaleColumn, 0);
            // Same attribute rule as updateCartQuantity: a real attribute string must match
            // exactly, otherwise rows holding '{}' or '' are targeted.
            if (!TextUtils.isEmpty(attributeString) && !attributeString.equalsIgnoreCase("{}")) {
                database.update(cartTable, contentValues, cartProductIdColumn + " = ?" +
                        " AND " + cartVariantIdColumn + " = ? AND " + customAttributesColumn + " = ?",
                        new String[]{productId, variant_Id, attributeString});
            } else {
                database.update(cartTable, contentValues, cartProductIdColumn + " = ?" +
                        " AND " + cartVariantIdColumn + " = ? AND (" + customAttributesColumn + "='{}' OR " +
                        customAttributesColumn + "='') ", new String[]{productId, variant_Id});
            }
        } catch (Exception e) {
            e.printStackTrace();
            getCartService().sendDBOperationFailedAnalytics(context.getString(AppResources.StringIds.db_operation_failed), e.getMessage());
        }
    }

    /**
     * Stores a cart line's availability together with the product JSON it was checked against;
     * the line is found by product, variant and custom attributes, as in updateCartAvailability.
     */
    public void updateProductAvailability(String productId, String variant_Id, String productJson, boolean is_avail_for_sale, LinkedHashMap<String, String> custom_attributes) {
        try {
            String attributeString = "";
            if (custom_attributes != null && custom_attributes.size() > 0) {
                attributeString = AppDataHandler.getInstance(context).toJson(custom_attributes).toString();
            }
            ContentValues contentValues = new ContentValues();
            // The product JSON is stored exactly as given, replacing the cached copy together with
            // the flag.
            contentValues.put(cartAvailForSaleColumn, is_avail_for_sale ? 1 : 0);
            contentValues.put(cartJsonColumn, productJson);
            if (!TextUtils.isEmpty(attributeString) && !attributeString.equalsIgnoreCase("{}")) {
                database.update(cartTable, contentValues, cartProductIdColumn + " = ?" +
                        " AND " + cartVariantIdColumn + " = ? AND " + customAttributesColumn + " = ?",
                        new String[]{productId, variant_Id, attributeString});
            } else {
                // The blank case binds '{}' and '' as arguments, so it matches the same rows as
                // the literal form used in updateCartAvailability.
                database.update(cartTable, contentValues, cartProductIdColumn + " = ?" +
                        " AND " + cartVariantIdColumn + " = ? AND (" + customAttributesColumn + " = ? OR " +
                        customAttributesColumn + " = ?)", new String[]{productId, variant_Id, "{}", ""});
            }
        } catch (Exception e) {
            e.printStackTrace();
            getCartService().sendDBOperationFailedAnalytics(context.getString(AppResources.StringIds.db_operation_failed), e.getMessage());
        }
    }

    /**
     * Blanks the line item id of every cart row. The column is written as Line_item_Id, which
     * SQLite matches to line_item_Id because column names are case-insensitive.
     */
    public void resetCartLineItemIds() {
        try {
            database.execSQL("UPDATE " + cartTable + " Set Line_item_Id = ''");
        } catch (Exception e) {
            getCartService().sendDBOperationFailedAnalytics(context.getString(AppResources.StringIds.db_operation_failed), e.getMessage());
        }
    }

    /**
     * Deletes rows whose line item id is blank while both the availability flag and avail_quantity
     * are nonzero. Rows flagged unavailable (0), rows with avail_quantity 0 and rows that carry a
     * line item id, for example one written again by saveCartItem, are kept.
     */
    public void deleteUnavailableCartItems() {
        try {
            String deleteQuery = "delete from " + cartTable + " where " + lineItemIdColumn + "='' And "
                    + cartAvailForSaleColumn + " != 0 And " + availQuantityColumn + " != 0";
            database.execSQL(deleteQuery);
        } catch (Exception e) {
            getCartService().sendDBOperationFailedAnalytics(context.getString(AppResources.StringIds.db_operation_failed), e.getMessage());
        }
    }

    /**
     * Folds one CartLineItem into the local cart. It finds the row by stripped product, variant
     * and selling plan ids plus attribute text and updates it from the line. If no row matches, it
     * inserts a copy built from a row for the same product, variant and plan found by
     * findCartItem; when neither exists, nothing is written.
     */
    public void saveCartItem(CartLineItem item, HashMap<String, Integer> cachedQuantity, HashMap<String, String> customAttributes) {
        Cursor mCursor = null;
        try {
            AppDataHandler dataHandler = AppDataHandler.getInstance(context);
            // The flag comes from the size of cartDiscountAllocations alone; a null list throws
            // here and is reported by the outer catch.
            int hasDiscountAllocation = item.cartDiscountAllocations.size() > 0 ? 1 : 0;
            String variantId = new String(item.variantId).replace("gid://shopify/ProductVariant/", "");
            String sellingPlanId = new String(item.sellingPlanId).replace("gid://shopify/SellingPlan/", "");
            String productId = new String(item.productId).replace("gid://shopify/Product/", "");
            // Read before any write. The first call for a variant and plan records the stored
            // quantity in cachedQuantity as it was before this update; on later calls for that key
            // the value is 0.
            int quantity = getCachedCartQuantity(item, cachedQuantity);

            JSONObject customAttributesObject = dataHandler.toJson(customAttributes);
            String attributeString = customAttributesObject.toString();
            String selectQuery = "";

            if (!TextUtils.isEmpty(attributeString) && !attributeString.equals("{}")) {
                selectQuery = "" + productId + "' AND "
                        + cartVariantIdColumn + "='" + variantId + "' AND " + customAttributesColumn + "='" +
                        attributeString + "' AND " + sellingPlanIdColumn + "='" + sellingPlanId + "'" +
                        " AND (" + hasDiscountAllocationColumn + " IN (0,1) OR " + availQuantityColumn + " = 0)";
            } else {
                selectQuery = "" + productId + "' AND "
                        + cartVariantIdColumn + "='" + variantId + "' AND (" + customAttributesColumn + "='{}' OR "
                        + customAttributesColumn + "='') AND " + sellingPlanIdColumn + "='" + sellingPlanId + "'" +
                        " AND (" + hasDiscountAllocationColumn + "  IN (0,1) OR " + availQuantityColumn + " = 0)";
            }
            Log.v("selectQuery", selectQuery);
            // The ids are concatenated into the query text; the cursor is only used to choose
            // between updating and inserting.
            mCursor = database.rawQuery(selectQuery, null);

            if (mCursor != null && mCursor.getCount() > 0) {
                if (mCursor.moveToFirst()) {
                    try {
                        Gson gson = new Gson();
                        String json = "";
                        ContentValues values = new ContentValues();
                        values.put(cartProductIdColumn, productId);
                        values.put(cartVariantIdColumn, variantId);
                        try {
                            Utils utils = new Utils(context);
                            // Re-parses the stored product JSON to attach the line's image info.
                            // When parsing fails or the line has no image info, the cart_json
                            // column keeps its old value.
                            JSONObject productJson = new JSONObject(mCursor.getString(mCursor.getColumnIndex(cartJsonColumn)));

                            ProductModel product = utils.getProductFromCache(productJson, "", false);
                            if (product != null && item.imageInfo != null) {
                                product.setImageInfo(item.imageInfo);
                                json = gson.toJson(product);
                                values.put(cartJsonColumn, json);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // line_detail_json gets the allocations' toString text, which readers
                        // parse with new JSONArray, or "" to clear earlier details.
                        values.put(hasDiscountAllocationColumn, hasDiscountAllocation);
                        if (item.cartDiscountAllocations.size() > 0)
                            values.put(lineDetailJsonColumn, item.cartDiscountAllocations.toString());
                        else
                            values.put(lineDetailJsonColumn, "");
                        // A zero quantity on the line leaves the stored quantity untouched.
                        if (item.quantity != 0)
                            values.put(quantityColumn, item.quantity);
                        values.put(lineItemIdColumn, item.cartLineItemId);
                        values.put("subscription_string", item.subscriptionString);
                        values.put(sellingPlanIdColumn, sellingPlanId);
                        // Every matched row gets avail_quantity back at -1 and cart_sync 1;
                        // updateAvailQuantity is what writes any other avail_quantity.
                        values.put(availQuantityColumn,"-1");
                        values.put(cartSyncColumn, 1);
                        // A Boolean value is stored as 1 or 0, which is what getCartItems and
                        // findCartItem compare against.
                        values.put(cartAvailForSaleColumn, item.availableForSale);
                        if (!TextUtils.isEmpty(attributeString) && !attributeString.equals("{}"))
                            values.put(customAttributesColumn, attributeString);
                        if (!TextUtils.isEmpty(attributeString) && !attributeString.equals("{}")) {
                            database.update(cartTable, values, cartProductIdColumn + " = ?" +
                                    " AND " + cartVariantIdColumn + " = ? AND " + customAttributesColumn + " = ?" +
                                    " AND " + sellingPlanIdColumn + " = ?" +
                                    " AND (" + hasDiscountAllocationColumn + " IN (0,1)  OR " + availQuantityColumn + " = 0)",
                                    new String[]{productId, variantId, attributeString, sellingPlanId});
                        } else {
                            database.update(cartTable, values, cartProductIdColumn + " = ?" +
                                    " AND " + cartVariantIdColumn + " = ? AND " + sellingPlanIdColumn + " = ?" +
                                    " AND  (" + customAttributesColumn + "='{}' OR " +
                                    customAttributesColumn + "='') " +
                                    " AND (" + hasDiscountAllocationColumn + " IN (0,1)  OR " + availQuantityColumn + " = 0)",
                                    new String[]{productId, variantId, sellingPlanId});
                        }
                    } catch (Exception e) {
                        Log.e("cartUpdateErrorDb", e.getMessage());
                        new ErrorReportTask(context, e, AppConfig.settings.getApp_id(), "", getClass().getSimpleName()).execute();
                        Log.d("debug", "cart Table not updated to insert list");
                        getCartService().sendDBOperationFailedAnalytics(context.getString(AppResources.StringIds.db_operation_failed), e.getMessage());
                    }
                }
            } else {
                // No row matched the attribute text. A row for the same product, variant and plan
                // under other attributes, if one exists, supplies the product JSON, plan name,
                // subscription fields, variant index and availability for a new row.
                ShoppingCartItem existingCartItem = findCartItem(item);
                if (existingCartItem != null) {
                    Gson gson = new Gson();
                    // The existing row's product is re-serialized with Gson, so the new row
                    // carries the same product JSON.
                    String json = gson.toJson(existingCartItem.getProduct());
                    ContentValues values = new ContentValues();
                    values.put(cartProductIdColumn, productId);
                    values.put(cartJsonColumn, json);
                    values.put(sellingPlanIdColumn, sellingPlanId);
                    values.put(hasDiscountAllocationColumn, hasDiscountAllocation);
                    if (item.cartDiscountAllocations != null && item.cartDiscountAllocations.size() > 0)
                        values.put(lineDetailJsonColumn, item.cartDiscountAllocations.toString());
                    values.put(planNameColumn, existingCartItem.getSelling_plan_name());
                    values.put("subscription_string", existingCartItem.getSubscriptionString());
                    values.put(subscriptionOnlyColumn, existingCartItem.getSubscriptionOnly());
                    values.put(availQuantityColumn,"-1");
                    values.put(cartVariantIdColumn, variantId);
                    values.put(variantIndexColumn, existingCartItem.getVariantIndex());
                    existingCartItem.setIsSync(1);
                    values.put(cartSyncColumn,existingCartItem.getIsSync());
                    // Uses the line's quantity, or the cached quantity read above when the line
                    // reports 0; that cached value is itself 0 on a repeated key.
                    if (item.quantity != 0) {
                        values.put(quantityColumn, item.quantity);
                    } else {
                        values.put(quantityColumn, quantity);
                    }
                    values.put(cartAvailForSaleColumn, existingCartItem.isAvailableForSale());
                    values.put(lineItemIdColumn, item.cartLineItemId);
                    // With no real attributes, custom_attributes keeps its '' default.
                    if (!TextUtils.isEmpty(attributeString) && !attributeString.equals("{}"))
                        values.put(customAttributesColumn, attributeString);
                    try {
                        database.insert(cartTable, null, values);
                    } catch (Exception e) {
                        Log.d("error", "not inserted");
                    }
                }
            }
            mCursor.close();
        } catch (Exception e) {
            Log.e("UpdateError", e.getMessage());
            getCartService().sendDBOperationFailedAnalytics(context.getString(AppResources.StringIds.db_operation_failed), e.getMessage());
        }


    }

    /**
     * Clears cart_sync and the availability flag on every row. saveCartItem sets sync back to 1
     * and availability from the line on rows it matches, so rows it does not reach stay
     * unavailable and unsynced.
     */
    public void resetCartSyncAndAvailability() {
        try {
            String updateQuery = " UPDATE " + cartTable + " Set " + cartSyncColumn + " = 0" + " , "+
                    cartAvailForSaleColumn + " = 0";
            database.execSQL(updateQuery);
        } catch (Exception e) {
            getCartService().sendDBOperationFailedAnalytics(context.getString(AppResources.StringIds.db_operation_failed), e.getMessage());
        }
    }

    /**
     * Returns the stored total for product, variant and plan only the first time the key variantId
     * + sellingPlanId is seen, and records that total in the map. For a key already present it
     * returns 0 without reading the map. A null map or id throws inside the try and yields 0.
     */
    public int getCachedCartQuantity(CartLineItem item, HashMap<String, Integer> cachedQuantity) {
        int quantity = 0;
        try {
            String variantId = new String(item.variantId).replace("gid://shopify/ProductVariant/", "");
            String sellingPlanId = new String(item.sellingPlanId).replace("gid://shopify/SellingPlan/", "");
            String productId = new String(item.productId).replace("gid://shopify/Product/", "");

            // The key joins the two stripped ids with no separator: variant "7" with plan "" gives
            // the key "7".
            if (!cachedQuantity.containsKey(variantId + sellingPlanId)) {
                quantity = getCartItemQuantity(productId, variantId, sellingPlanId);
                cachedQuantity.put(variantId + sellingPlanId, quantity);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return quantity;
    }

    /**
     * Writes avail_quantity for the line's row: "0" when the line is not for sale, the line's
     * quantity when the stored total is now below the cached one, and "-1" otherwise. With cached
     * 5, a stored total of 3 after saveCartItem and a line quantity of 3, it writes "3".
     */
    public void updateAvailQuantity(CartLineItem item, HashMap<String, Integer> cachedQuantity, LinkedHashMap<String, String> customAttributes){
        AppDataHandler dataHandler = AppDataHandler.getInstance(context);
        String variantId = new String(item.variantId).replace("gid://shopify/ProductVariant/", "");
        String sellingPlanId = new String(item.sellingPlanId).replace("gid://shopify/SellingPlan/", "");
        String productId = new String(item.productId).replace("gid://shopify/Product/", "");
        int hasDiscountAllocation = item.cartDiscountAllocations.size() > 0 ? 1 : 0;

        // Sums every row for product, variant and plan, ignoring attributes and discount flag.
        int quantity = getCartItemQuantity(productId, variantId, sellingPlanId);
        String availableQuantity;
        if(!item.availableForSale) {
            availableQuantity = "0";
        } else {
            // A non-null map must hold the key variantId + sellingPlanId: a missing entry unboxes
            // null and throws, and this method has no try block.
            if(cachedQuantity != null && quantity < cachedQuantity.get(variantId + sellingPlanId)) {
                availableQuantity = String.valueOf(item.quantity);
            }else {
                availableQuantity ="-1";
            }
        }
        String attributeString = "";
        try {
            JSONObject customAttributesObject = dataHandler.toJson(customAttributes);
             attributeString = customAttributesObject.toString();
        } catch (Exception e) { }
        ContentValues values = new ContentValues();
        values.put(availQuantityColumn, availableQuantity);
        // Unlike saveCartItem, the discount flag must match exactly here; the matched attribute
        // text is also written back to the same column.
        if (!TextUtils.isEmpty(attributeString) && !attributeString.equals("{}")) {
            values.put(customAttributesColumn, attributeString);
            database.update(cartTable, values, cartProductIdColumn + " = ?" +
                    " AND " + cartVariantIdColumn + " = ? AND " + sellingPlanIdColumn + " = ?" +
                    " AND "+ hasDiscountAllocationColumn +" = " + hasDiscountAllocation + " AND " +
                    customAttributesColumn + " = ?", new String[]{productId, variantId, sellingPlanId, attributeString});
        } else {
            database.update(cartTable, values, cartProductIdColumn + " = ?" +
                    " AND " + cartVariantIdColumn + " = ? AND " + sellingPlanIdColumn + " = ?" +
                    " AND "+ hasDiscountAllocationColumn +" = " + hasDiscountAllocation + " AND  (" + customAttributesColumn + "='{}' OR " +
                    customAttributesColumn + "='') ", new String[]{productId, variantId, sellingPlanId});
        }
    }

    /**
     * Adds quantity to the matching line or inserts a new one, and returns a message for the user.
     * The lookup binds product, variant, plan and attribute values, with the item's discount flag
     * written into the SQL. Failures are reported and fall through to the added_to_cart message.
     */
    public String addCartQuantity(ShoppingCartItem item, int quantity) {
        Cursor mCursor = null;
        String result;
        try {

            ProductModel product = item.getProduct();
            int variantIndex = item.getVariantIndex();
            AppDataHandler dataHandler = AppDataHandler.getInstance(context);
            Utility utility = Utility.getInstance(context);
            Variant variant = utility.getVariantByVariantId(item.getVariant_id(), product.getVariantList());
            String attributeString = "";
            if (item.getCustomAttributes() != null && item.getCustomAttributes().size() > 0) {
                JSONObject customObject = dataHandler.toJson(item.getCustomAttributes());
                attributeString = customObject.toString();
            }
            String[] selectionArgs;
            // Attribute matching follows the same exact-text or blank rule as updateCartQuantity.
            if (!TextUtils.isEmpty(attributeString) && !attributeString.equals("{}")) {
                result = " SELECT * FROM " + cartTable + " where " + cartProductIdColumn + " =?"
                        + " AND " + cartVariantIdColumn + "=?" +
                        " AND " + sellingPlanIdColumn + "=? AND " +
                        customAttributesColumn + "=? AND " + hasDiscountAllocationColumn +
                        "=" + item.getHas_discount_allocation();
                selectionArgs = new String[]{String.valueOf(product.getProduct_id()), String.valueOf(variant.getVariants_Id()),
                        String.valueOf(item.getSelling_plan_id()), attributeString};

            } else {
                result = " SELECT * FROM " + cartTable + " where " + cartProductIdColumn + " =?" +
                        " AND " + cartVariantIdColumn + "=? AND " + sellingPlanIdColumn +
                        "=? AND (" + customAttributesColumn + "='{}' OR " +
                        customAttributesColumn + "='') AND  " + hasDiscountAllocationColumn + "=" + item.getHas_discount_allocation();
                selectionArgs = new String[]{String.valueOf(product.getProduct_id()), String.valueOf(variant.getVariants_Id()),
                        String.valueOf(item.getSelling_plan_id())};


            }
            mCursor = database.rawQuery(result, selectionArgs);
            if (mCursor != null && mCursor.getCount() > 0) {
                if (mCursor.moveToFirst()) {
                    // The new total is the added amount plus the stored one, and it is checked
                    // against stock only when the variant enforces quantity. For example, stored 2
                    // plus 1 with stock 2 returns quantity_not_available.
                    quantity = quantity + Integer.parseInt(mCursor.getString(mCursor.getColumnIndex(quantityColumn)));
                    if (variant.isQuantityCheck()) {
                        if (variant.getQuantity() < quantity) {
                            return context.getString(AppResources.StringIds.quantity_not_available);
                        }
                    }
                    String updateQuery;
                    if (!TextUtils.isEmpty(attributeString) && !attributeString.equals("{}")) {
                        updateQuery = ""
                                + product.getProduct_id() + "'," + quantityColumn + "='" + String.valueOf(quantity) + "'," + cartVariantIdColumn + "='" + variant.getVariants_Id() + "' WHERE " +
                                cartProductIdColumn + "='" + product.getProduct_id() + "' AND " + cartVariantIdColumn + "='" + variant.getVariants_Id() + "' AND " +
                                sellingPlanIdColumn + "='" + item.getSelling_plan_id() + "' AND " +
                                customAttributesColumn + "='" + attributeString + "' AND " + hasDiscountAllocationColumn + "=" + item.getHas_discount_allocation();
                    } else {
                        updateQuery = "" + product.getProduct_id() + "',"
                                + quantityColumn + "='" + String.valueOf(quantity) + "'," + cartVariantIdColumn + "='" + variant.getVariants_Id() +
                                "' WHERE " + cartProductIdColumn + "='" + product.getProduct_id() + "' AND " + cartVariantIdColumn + "='" + variant.getVariants_Id() +
                                "' AND " + sellingPlanIdColumn + "='" + item.getSelling_plan_id() + "' AND 'AND (" +
                                customAttributesColumn + "='{}' OR " + customAttributesColumn + "='') '" + "AND " +
                                hasDiscountAllocationColumn + "=" + item.getHas_discount_allocation();
                    }
                    Log.v("updatequry", updateQuery);
                    try {
                        database.execSQL(updateQuery);
                        item.setQuantity(quantity);
                    } catch (Exception e) {
                        Logger.log("debug", "cart Table not updated");
                    }

                    // A total of 1 gives added_to_cart. Otherwise the message ends with the total:
                    // adding 1 to a stored 2 gives the updated-to text followed by " 3.".
                    if (quantity == 1) {
                        return context.getString(AppResources.StringIds.added_to_cart);
                    } else {
                        return context.getString(AppResources.StringIds.cart_quantity_updated_to) +
                                " " + quantity + ".";
                    }
                }
            } else {
                // For a new line only the requested amount is checked against stock.
                if (variant.isQuantityCheck() && variant.getQuantity() < quantity) {
                    return context.getString(AppResources.StringIds.quantity_not_available);
                }
                ContentValues values = new ContentValues();
                values.put(cartProductIdColumn, product.getProduct_id());
                Gson gson = new Gson();
                // The product is serialized with its raw JSON and description blanked. The
                // description is put back afterwards, but the caller's product keeps an empty raw
                // JSON.
                product.setJsonObject("");
                String description = product.getDescription();
                product.setDescription("");
                String json = gson.toJson(product);
                product.setDescription(description);
                values.put(cartJsonColumn, json);
                values.put(quantityColumn, quantity);
                // A new row takes avail_quantity and discount flag from the item instead of the
                // schema defaults.
                values.put(availQuantityColumn, item.getAvailQuantity());
                values.put(variantIndexColumn, variantIndex);
                values.put(hasDiscountAllocationColumn, item.getHas_discount_allocation());
                values.put(sellingPlanIdColumn, item.getSelling_plan_id());
                values.put(planNameColumn, item.getSelling_plan_name());
                values.put("subscription_string", item.getSubscriptionString());
                values.put(subscriptionOnlyColumn, item.getSubscriptionOnly());
                if (item.getCartLineItemId() != null)
                    values.put(lineItemIdColumn, item.getCartLineItemId());
                if (item.getCartLineDetailsModel() != null && item.getCartLineDetailsModel().size() > 0)
                    values.put(lineDetailJsonColumn, item.getCartLineDetailsModel().toString());
                if (item.isAvailableForSale())
                    values.put(cartAvailForSaleColumn, 1);
                else
                    values.put(cartAvailForSaleColumn, 0);
                values.put(cartVariantIdColumn, variant.getVariants_Id());
                try {
                    if (!TextUtils.isEmpty(attributeString) && !attributeString.equals("{}")) {
                        // custom_attributes is left at its '' default when there are no real
                        // attributes.
                        values.put(customAttributesColumn, attributeString);
                    }
                    database.insert(cartTable, null, values);
                } catch (Exception e) {
                    getCartService().sendDBOperationFailedAnalytics(context.getString(AppResources.StringIds.db_operation_failed), e.getMessage());
                    Logger.log("error", "not inserted");
                }

                mCursor.close();
            }
            mCursor.close();
        } catch (Exception e) {
            e.printStackTrace();
            getCartService().sendDBOperationFailedAnalytics(context.getString(AppResources.StringIds.db_operation_failed), e.getMessage());
        }

        return context.getString(AppResources.StringIds.added_to_cart);
    }

    /**
     * Sums the quantity of every row for the product, variant and plan, so lines that differ only
     * in attributes or discount flag add up: rows of 2 and 3 give 5. No match gives 0, and a parse
     * failure is reported and returns the sum so far.
     */
    public int getCartItemQuantity(String product_id, String variantId, String sellingPlan){
        int quantity = 0;
        String selectQuery = "" + product_id
                + "' AND " + cartVariantIdColumn + " = '" + variantId   + "' AND " + sellingPlanIdColumn + " = '" + sellingPlan + "'";
        Cursor mCursor = database.rawQuery(selectQuery, null);
        if (mCursor != null) {
            try {
                if (mCursor.getCount() > 0 && mCursor.moveToNext()) {
                    do {
                        quantity = quantity + Integer.parseInt(mCursor.getString(mCursor.getColumnIndex(quantityColumn)));
                    }
                    while (mCursor.moveToNext());
                }
            } catch (Exception e) {
                getCartService().sendDBOperationFailedAnalytics(context.getString(AppResources.StringIds.db_operation_failed), e.getMessage());
            }
        }
        mCursor.close();
        return quantity;
    }

    /**
     * Rebuilds every cart row in table order. A row is skipped with an analytics report when its
     * product JSON, line details or any integer column fails to parse; a bad attribute string only
     * leaves that item without attributes.
     */
    public ArrayList<ShoppingCartItem> getCartItems() {
        Utils utils = new Utils(context);
        ArrayList<ShoppingCartItem> cartItems = new ArrayList<>();
        AppDataHandler dataHandler = AppDataHandler.getInstance(context);
        Cursor mCursor = database.rawQuery("select * from " + cartTable, null);
        Gson gson = new Gson();
        if (mCursor != null && mCursor.moveToNext()) {
            do {
                try {
                    ShoppingCartItem cartItem = new ShoppingCartItem();
                    JSONObject jsonObject = new JSONObject(mCursor.getString(mCursor.getColumnIndex(cartJsonColumn)));
                    // A null product leaves the item without a product instead of dropping the
                    // row.
                    ProductModel product = utils.getProductFromCache(jsonObject, "", false);
                    boolean available = false;
                    if (product != null) {
                        cartItem.setProduct(product);
                        product.setJsonObject(mCursor.getString(mCursor.getColumnIndex(cartJsonColumn)));
                    }
                    // Line details are parsed only when the column holds text; a blank value
                    // leaves the item's details unset.
                    if (mCursor.getString(mCursor.getColumnIndex(lineDetailJsonColumn)) != null &&
                            !mCursor.getString(mCursor.getColumnIndex(lineDetailJsonColumn)).isEmpty()) {
                        List<CartLineDetailsModel> lineDetailsModel = utils.getCartLineDetails
                                (new JSONArray(mCursor.getString(mCursor.getColumnIndex(lineDetailJsonColumn))));
                        if (lineDetailsModel != null) {
                            cartItem.setCartLineDetailsModel(lineDetailsModel);
                        }
                    }
                    // quantity, avail_quantity, variant_index and has_discount_allocation are
                    // parsed from text, so a null or non-numeric value in any of them drops the
                    // whole row.
                    cartItem.setQuantity(Integer.parseInt(mCursor.getString(mCursor.getColumnIndex(quantityColumn))));
                    cartItem.setAvailQuantity(Integer.parseInt(mCursor.getString(mCursor.getColumnIndex(availQuantityColumn))));
                    cartItem.setVariantIndex(Integer.parseInt(mCursor.getString(mCursor.getColumnIndex(variantIndexColumn))));
                    cartItem.setSelling_plan_id(mCursor.getString(mCursor.getColumnIndex(sellingPlanIdColumn)));
                    cartItem.setSelling_plan_name(mCursor.getString(mCursor.getColumnIndex(planNameColumn)));
                    cartItem.setSubscriptionString(mCursor.getString(mCursor.getColumnIndex("subscription_string")));
                    cartItem.setSubscriptionOnly(mCursor.getString(mCursor.getColumnIndex(subscriptionOnlyColumn)));
                    cartItem.setHas_discount_allocation(Integer.parseInt(mCursor.getString(mCursor.getColumnIndex(hasDiscountAllocationColumn))));
                    cartItem.setCartLineItemId(mCursor.getString(mCursor.getColumnIndex(lineItemIdColumn)));
                    cartItem.setIsSync(mCursor.getInt(mCursor.getColumnIndex(cartSyncColumn)));
                    cartItem.setVariant_id(mCursor.getString(mCursor.getColumnIndex(cartVariantIdColumn)));
                    int availForSale = mCursor.getInt(mCursor.getColumnIndex(cartAvailForSaleColumn));
                    // Only the value 1 means available; the reset writes 0 and Boolean puts store
                    // 1 or 0.
                    if (availForSale == 1) {
                        available = true;
                    }
                    cartItem.setAvailableForSale(available);

                    try {
                        // Attribute parse errors are caught separately, so the item is still added
                        // without attributes.
                        String customAttributesString = mCursor.getString(mCursor.getColumnIndex(customAttributesColumn));
                        if (!TextUtils.isEmpty(customAttributesString)) {
                            LinkedHashMap<String, String> customAttributes = dataHandler.fromJson(new JSONObject(customAttributesString));
                            cartItem.setCustomAttributes(customAttributes);
                        }
                    } catch (Exception e) {
                        getCartService().sendDBOperationFailedAnalytics(context.getString(AppResources.StringIds.db_operation_failed), e.getMessage());
                    }

                    cartItems.add(cartItem);
                } catch (Exception e) {
                    e.printStackTrace();
                    getCartService().sendDBOperationFailedAnalytics(context.getString(AppResources.StringIds.db_operation_failed), e.getMessage());
                }
            }
            while (mCursor.moveToNext());
        }
        mCursor.close();

        return cartItems;
    }
    /**
     * Returns the discount flag of the first row for the item's product, variant and plan whose
     * attribute text equals the item's or is blank, or 0 when none matches. With no attributes,
     * attributeString is "", so only blank attribute columns match.
     */
    public int getDiscountAllocation(ShoppingCartItem item) {
        String attributeString = "";
        AppDataHandler dataHandler = AppDataHandler.getInstance(context);
        try {
            if (item.getCustomAttributes() != null && item.getCustomAttributes().size() > 0) {
                JSONObject customObject = dataHandler.toJson(item.getCustomAttributes());
                attributeString = customObject.toString();
            }
        } catch (Exception e) {
            getCartService().sendDBOperationFailedAnalytics(context.getString(AppResources.StringIds.db_operation_failed), e.getMessage());
            e.printStackTrace();
        }
        // The gid prefixes are stripped here as in saveCartItem; a null variant, plan or product
        // id throws outside any try.
        String variantId = item.getVariant_id().replace("gid://shopify/ProductVariant/", "");
        String sellingPlanId = item.getSelling_plan_id().replace("gid://shopify/SellingPlan/", "");
        String productId = item.getProduct().getProduct_id().replace("gid://shopify/Product/", "");
        String selectQuery = "" + productId
                + "' AND " + cartVariantIdColumn + "='" + variantId + "' AND " + " (" + customAttributesColumn + "='" +
                attributeString + "' OR " + customAttributesColumn + "='') AND " + sellingPlanIdColumn + "='" + sellingPlanId + "'";
        Cursor mCursor = database.rawQuery(selectQuery, null);
        int hasDiscountAllocation = 0;
        if (mCursor != null && mCursor.moveToFirst()) {
            try {
                hasDiscountAllocation = mCursor.getInt(mCursor.getColumnIndex(hasDiscountAllocationColumn));
            } catch (Exception e) {
                mCursor.close();
                getCartService().sendDBOperationFailedAnalytics(context.getString(AppResources.StringIds.db_operation_failed), e.getMessage());
                e.printStackTrace();
            }
        }
        mCursor.close();
        return hasDiscountAllocation;
    }
    /**
     * Returns the first row for the line's product, variant and plan, ignoring attributes and
     * discount flag, or null when no row exists. An exception after the item is created still
     * returns it partly filled.
     */
    public ShoppingCartItem findCartItem(CartLineItem item) {
        ShoppingCartItem cartItem = null;
        Utils utils = new Utils(context);
        AppDataHandler dataHandler = AppDataHandler.getInstance(context);
        String variantId = item.variantId.replace("gid://shopify/ProductVariant/", "");
        String sellingPlanId = item.sellingPlanId.replace("gid://shopify/SellingPlan/", "");
        String productId = item.productId.replace("gid://shopify/Product/", "");
        String selectQuery = "" + productId
                + "' AND " + cartVariantIdColumn + "='" + variantId + "' AND " + sellingPlanIdColumn + "='" + sellingPlanId + "'";
        Cursor mCursor = database.rawQuery(selectQuery, null);
        if (mCursor != null && mCursor.moveToFirst()) {
            try {
                cartItem = new ShoppingCartItem();
                JSONObject jsonObject = new JSONObject(mCursor.getString(mCursor.getColumnIndex(cartJsonColumn)));
                ProductModel product = utils.getProductFromCache(jsonObject, "", false);
                // The line's image info replaces the cached one on the returned product only; the
                // stored JSON is not changed here.
                if (product != null && item.imageInfo != null)
                    product.setImageInfo(item.imageInfo);
                boolean available = false;
                if (product != null) {
                    cartItem.setProduct(product);
                    product.setJsonObject(mCursor.getString(mCursor.getColumnIndex(cartJsonColumn)));
                }
                if (mCursor.getString(mCursor.getColumnIndex(lineDetailJsonColumn)) != null &&
                        !mCursor.getString(mCursor.getColumnIndex(lineDetailJsonColumn)).isEmpty()) {
                    List<CartLineDetailsModel> lineDetailsModel = utils.getCartLineDetails
                            (new JSONArray(mCursor.getString(mCursor.getColumnIndex(lineDetailJsonColumn))));
                    if (lineDetailsModel != null) {
                        cartItem.setCartLineDetailsModel(lineDetailsModel);
                    }
                }
                cartItem.setQuantity(Integer.parseInt(mCursor.getString(mCursor.getColumnIndex(quantityColumn))));
                cartItem.setAvailQuantity(Integer.parseInt(mCursor.getString(mCursor.getColumnIndex(availQuantityColumn))));
                cartItem.setVariantIndex(Integer.parseInt(mCursor.getString(mCursor.getColumnIndex(variantIndexColumn))));
                cartItem.setSelling_plan_id(mCursor.getString(mCursor.getColumnIndex(sellingPlanIdColumn)));
                cartItem.setSelling_plan_name(mCursor.getString(mCursor.getColumnIndex(planNameColumn)));
                cartItem.setSubscriptionString(mCursor.getString(mCursor.getColumnIndex("subscription_string")));
                cartItem.setSubscriptionOnly(mCursor.getString(mCursor.getColumnIndex(subscriptionOnlyColumn)));
                cartItem.setHas_discount_allocation(Integer.parseInt(mCursor.getString(mCursor.getColumnIndex(hasDiscountAllocationColumn))));
                cartItem.setCartLineItemId(mCursor.getString(mCursor.getColumnIndex(lineItemIdColumn)));
                cartItem.setIsSync(mCursor.getInt(mCursor.getColumnIndex(cartSyncColumn)));
                cartItem.setVariant_id(mCursor.getString(mCursor.getColumnIndex(cartVariantIdColumn)));
                int availForSale = mCursor.getInt(mCursor.getColumnIndex(cartAvailForSaleColumn));
                if (availForSale == 1) {
                    available = true;
                }
                cartItem.setAvailableForSale(available);

                try {
                    String customAttributesString = mCursor.getString(mCursor.getColumnIndex(customAttributesColumn));
                    if (!TextUtils.isEmpty(customAttributesString)) {
                        LinkedHashMap<String, String> customAttributes = dataHandler.fromJson(new JSONObject(customAttributesString));
                        cartItem.setCustomAttributes(customAttributes);
                    }
                } catch (Exception e) {

                }


            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        mCursor.close();
        return cartItem;
    }
    
    /**
     * Deletes every cart row that matches product, variant, selling plan, discount flag and
     * attribute text. Only the selling plan has its gid prefix stripped, so product and variant
     * ids must already be in their stored form.
     */
    public void deleteCartItem(ShoppingCartItem cartModel) {
        try {
            String product_id = cartModel.getProduct().getProduct_id();
            String variant_id = cartModel.getVariant_id();
            String deleteQuery;
            AppDataHandler dataHandler = AppDataHandler.getInstance(context);
            
            String attributeString = "";
            if (cartModel.getCustomAttributes() != null && cartModel.getCustomAttributes().size() > 0) {
                JSONObject customObject = dataHandler.toJson(cartModel.getCustomAttributes());
                attributeString = customObject.toString();

            }
            String sellingPlan = cartModel.getSelling_plan_id();
            // A null or empty plan id passes through as is; String.valueOf later turns a null one
            // into the text "null" in the arguments.
            if(cartModel.getSelling_plan_id() != null && !cartModel.getSelling_plan_id().isEmpty()){
              sellingPlan = cartModel.getSelling_plan_id()
                    .replace("gid://shopify/SellingPlan/", "");
            }
            String[] deleteArgs;
            if (!TextUtils.isEmpty(attributeString) && !attributeString.equals("{}")) {
                deleteQuery = "delete from " + cartTable + " where " + cartProductIdColumn + "  =?" +
                        " AND " + cartVariantIdColumn + "=? AND " + sellingPlanIdColumn + "=?" +
                        " AND " + customAttributesColumn + "=? AND " +
                        hasDiscountAllocationColumn + " = " + cartModel.getHas_discount_allocation() ;
                deleteArgs = new String[]{String.valueOf(product_id), String.valueOf(variant_id), String.valueOf(sellingPlan), attributeString};
            } else {
                deleteQuery = "delete from " + cartTable + " where " + cartProductIdColumn + "  =?" +
                        " AND " + cartVariantIdColumn + "=? AND " + sellingPlanIdColumn + "=?" +
                        " AND (" + customAttributesColumn + "='{}' OR " +
                        customAttributesColumn + "='') " + "AND " +
                        hasDiscountAllocationColumn + " = " + cartModel.getHas_discount_allocation();
                deleteArgs = new String[]{String.valueOf(product_id), String.valueOf(variant_id), String.valueOf(sellingPlan)};
            }
            // Bound arguments carry the ids and attribute text, while the discount flag is written
            // into the SQL directly.
            database.execSQL(deleteQuery, deleteArgs);
        } catch (Exception e) {
            Log.e("DEleteError", e.getMessage());
            getCartService().sendDBOperationFailedAnalytics(context.getString(AppResources.StringIds.db_operation_failed), e.getMessage());
        }
    }

  

    /**
     * Deletes every cart row; returns false and reports analytics when the statement fails.
     */
    public boolean clearCart() {
        try {
            database.execSQL("delete from " + cartTable);
            return true;
        } catch (Exception e) {
            getCartService().sendDBOperationFailedAnalytics(context.getString(AppResources.StringIds.db_operation_failed), e.getMessage());
            return false;
        }
    }

    /**
     * Returns the new row id, or -1 when the model is null or the insert fails. IS_DEFAULT is
     * written as "1" or "0" text, which the column's INTEGER affinity stores as a number.
     */
    public long insertAddress(AddressModel addressModel) {
        long insert = -1;
        if (addressModel != null) {
            try {
                ContentValues values = new ContentValues();
                values.put("USER_ID", addressModel.getUser_id());
                values.put("FIRST_NAME", addressModel.getFirst_name());
                values.put("LAST_NAME", addressModel.getLast_name());
                values.put("ADDRESS_1", addressModel.getAddress1());
                values.put("ADDRESS_2", addressModel.getAddress2());
                values.put("CITY", addressModel.getCity());
                values.put("STATE", addressModel.getState());
                values.put("ZIPCODE", addressModel.getPincode());
                values.put("PHONE", addressModel.getMobile());
                values.put("COUNTRY", addressModel.getCountry());
                values.put("COMPANY", addressModel.getCompany());
                if (addressModel.isDefault())
                    values.put("IS_DEFAULT", "1");
                else
                    values.put("IS_DEFAULT", "0");
                insert = database.insert("Address", null, values);
            } catch (
                    Exception e) {
                new ErrorReportTask(context, e, AppConfig.settings.getApp_id(), "", getClass().getSimpleName()).execute();
            }
        }
        return insert;
    }

    /**
     * Deletes only when both the user id (the email argument) and the row id match; returns true
     * when at least one row was removed.
     */
    public boolean deleteAddress(String id, String email) {
        int delete = database.delete("Address", "USER_ID = ? AND Id=?", new String[]{String.valueOf(email), String.valueOf(id)});
        if (delete <= 0)
            return false;
        else
            return true;
    }

    /**
     * Rewrites the editable fields of the row matching the model's user id and id, leaving COMPANY
     * and USER_ID unchanged. Returns true when a row was updated; it has no try block, so SQL
     * errors reach the caller.
     */
    public boolean updateAddress(AddressModel addressModel) {
        ContentValues values = new ContentValues();
        values.put("FIRST_NAME", addressModel.getFirst_name());
        values.put("LAST_NAME", addressModel.getLast_name());
        values.put("ADDRESS_1", addressModel.getAddress1());
        values.put("ADDRESS_2", addressModel.getAddress2());
        values.put("CITY", addressModel.getCity());
        values.put("STATE", addressModel.getState());
        values.put("ZIPCODE", addressModel.getPincode());
        values.put("PHONE", addressModel.getMobile());
        values.put("COUNTRY", addressModel.getCountry());
        if (addressModel.isDefault())
            values.put("IS_DEFAULT", 1);
        else
            values.put("IS_DEFAULT", 0);
        boolean insert = database.update("Address", values, "USER_ID = ? AND Id=?",
                new String[]{String.valueOf(addressModel.getUser_id()), String.valueOf(addressModel.getId())}) > 0;
        return insert;
    }

    /**
     * Returns one user's addresses in table order. An addressId of -1 means all of them; any other
     * value adds an Id condition. The user id column fills both the user id and the email on each
     * model.
     */
    public ArrayList<AddressModel> getAddresses(long addressId, String email) {
        ArrayList<AddressModel> addressModels = new ArrayList<>();
        String query = "" + email + "' ";
        // Without an explicit id, the query keeps every address of the user.
        if (addressId != -1) {
            query = query + " AND Id=" + addressId + ";";
        }
        Cursor mCursor = database.rawQuery(query, null);

        // No try block here, so a query or column error reaches the caller.
        if (mCursor.moveToFirst()) {
            do {
                AddressModel model = new AddressModel();
                model.setId(mCursor.getString(mCursor.getColumnIndex("")));
                model.setFirst_name(mCursor.getString(mCursor.getColumnIndex("FIRST_NAME")));
                model.setLast_name(mCursor.getString(mCursor.getColumnIndex("LAST_NAME")));
                model.setAddress1(mCursor.getString(mCursor.getColumnIndex("ADDRESS_1")));
                model.setAddress2(mCursor.getString(mCursor.getColumnIndex("ADDRESS_2")));
                model.setCity(mCursor.getString(mCursor.getColumnIndex("CITY")));
                model.setState(mCursor.getString(mCursor.getColumnIndex("STATE")));
                model.setPincode(mCursor.getString(mCursor.getColumnIndex("ZIPCODE")));
                model.setMobile(mCursor.getString(mCursor.getColumnIndex("PHONE")));
                model.setCountry(mCursor.getString(mCursor.getColumnIndex("COUNTRY")));
                model.setUser_id(mCursor.getString(mCursor.getColumnIndex("USER_ID")));
                model.setCompany(mCursor.getString(mCursor.getColumnIndex("COMPANY")));
                model.setEmail(mCursor.getString(mCursor.getColumnIndex("USER_ID")));
                int is_default = mCursor.getInt(mCursor.getColumnIndex("IS_DEFAULT"));
                if (is_default == 1)
                    model.setIsDefault(true);
                else
                    model.setIsDefault(false);
                addressModels.add(model);
            }
            while (mCursor.moveToNext());
        }
        mCursor.close();

        return addressModels;
    }

    /**
     * Commas are stripped from the key before both lookup and write, so "a,b" and "ab" share one
     * row. An existing key gets its value updated; otherwise a row is inserted. All errors are
     * swallowed.
     */
    public void saveKeyValue(String key, String value) {
        try {
            key = key.replace(",", "");
            String selectQuery = "" + key + "'";

            Cursor mCursor = database.rawQuery(selectQuery, null);
            if (mCursor != null && mCursor.getCount() > 0) {
                if (mCursor.moveToFirst()) {
                    ContentValues values = new ContentValues();
                    values.put(valueColumn, value);
                    try {
                        database.update(keyValueTable, values, keyColumn + "=?", new String[]{key});
                    } catch (Exception e) {
                        new ErrorReportTask(context, e, AppConfig.settings.getApp_id(), "", getClass().getSimpleName()).execute();
                        Logger.log("debug", "key_value Table not updated");
                    }
                }
            } else {
                ContentValues values = new ContentValues();
                values.put(keyColumn, key);
                values.put(valueColumn, value);
                try {
                    database.insert(keyValueTable, null, values);
                } catch (Exception e) {
                    Logger.log("error", "not inserted");
                }

                mCursor.close();
            }
            mCursor.close();

        } catch (Exception e) {
        }
    }

    /**
     * Applies the same comma stripping, so lookups match saved keys. Returns the value of the last
     * matching row, or "" when none is found or the query fails.
     */
    public String getKeyValue(String key) {
        String value = "";
        try {
            key = key.replace(",", "");
            String selectQuery = "" + key + "';";
            Cursor mCursor = database.rawQuery(selectQuery, null);
            if (mCursor != null) {
                // With several rows for one key, each pass overwrites value, so the last row read
                // wins.
                if (mCursor.moveToNext()) {
                    do {
                        value = mCursor.getString(mCursor.getColumnIndex(valueColumn));
                    }
                    while (mCursor.moveToNext());
                }
                mCursor.close();
            }
        } catch (Exception e) {
        }
        return value;
    }

    /**
     * Deletes every key/value pair; returns false only when the statement throws.
     */
    public boolean clearKeyValues() {
        try {
            database.execSQL("delete from " + keyValueTable);
            return true;
        } catch (Exception e) {
            return false;
        }
    }
}
