/*
 * Runs a paged product search against an integration's URL and converts the JSON reply into a
 * ConfigModel holding products, categories and autocomplete keywords. fetchConfig first reads the
 * integration's details to decide which of the three sections to use. It then returns an
 * Observable that performs the GET on subscribe and passes the body to parseConfig. parseConfig
 * fills the model's object slots and advances paginationStart from the reply's meta block, so the
 * same instance carries the next page offset between calls. Categories and keywords are read only
 * on the first page, and parseProduct drops out-of-stock items when the list type's display
 * setting hides them.
 */
package ecommerce.privaza.shopify.search2;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.common.Utility;
import ecommerce.privaza.shopify.data.Utils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.Logger;
import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

/**
 * The section flags are only ever set to true, never reset, so a second fetchConfig on the same
 * instance keeps every section enabled by the first.
 */
public class SearchLoader {

    private static final String TAG = "a";

    private Context context = null;
    private boolean hasKeywords = false;
    private boolean hasCategories = false;
    private boolean hasProducts = false;
    private IntegrationsModel integration;
    /**
     * paginationStart is the offset sent with the request and, after parseConfig runs, the offset
     * of the next page.
     */
    private String term, paginationStart, listType;

    public SearchLoader(Context context, IntegrationsModel integration,String term, String paginationStart, String listType) {
        this.context = context;
        this.integration = integration;
        this.term = term;
        this.paginationStart = paginationStart;
        this.listType = listType;
    }
    /**
     * An empty offset is replaced by "0", the value parseConfig uses to recognise the first page.
     */
    public Observable<ConfigModel> fetchConfig() {
        String url = integration.getUrl();
        if (TextUtils.isEmpty(paginationStart))
            paginationStart = "0";

        // The term is URL-encoded before it goes into the URL. The URL from getUrl must already
        // hold a query string, because this appends with "&".
        url = url + "&term=" + Uri.encode(term) + "&paginationStartsFrom=" + paginationStart;

        // With details that are enabled and hold showing_sections, only the enabled entries of
        // type keywords, categories or products switch on. Enabled details without that list,
        // disabled details, or details that throw while being read turn on products alone. Null
        // details set no flag, so nothing but metadata is parsed from the reply.
        try {
            if (integration.getDetailsObject() != null) {
                // The details object is turned into text by string concatenation and parsed again
                // as JSON.
                String detailString = integration.getDetailsObject()+"";
                JSONObject detailObj = new JSONObject(detailString);
                if (detailObj.has("enabled") && detailObj.getBoolean("enabled")) {
                    if (detailObj.has("showing_sections")) {
                        JSONArray showingSection = detailObj.getJSONArray("showing_sections");
                        for (int i = 0; i < showingSection.length(); i++) {
                            // Each entry needs a boolean enabled and a string type; a missing one
                            // throws into the catch, which enables products while keeping flags
                            // already set.
                            if (showingSection.getJSONObject(i).getBoolean("enabled")) {
                                String value = showingSection.getJSONObject(i).getString("type");
                                switch (value) {
                                    case "keywords":
                                        hasKeywords = true;
                                        break;
                                    case "categories":
                                        hasCategories = true;
                                        break;
                                    case "products":
                                        hasProducts = true;
                                        break;
                                }
                            }
                        }
                    } else {
                        hasProducts = true;
                    }
                } else {
                    hasProducts = true;
                }
            }
        } catch (Exception e) {
            hasProducts = true;
        }
        Logger.log("Customer URL", url);
        // A new client per call; the request is built now but sent only on subscribe.
        OkHttpClient client = new OkHttpClient();

        Request request = new Request.Builder().url(url).get().build();
        return Observable.create(new ObservableOnSubscribe<ConfigModel>() {
            @Override
            public void subscribe(ObservableEmitter<ConfigModel> subscriber) {

                try {
                    Response response = client.newCall(request).execute();

                    boolean isResponseOK = response.isSuccessful();
                    // When the response is not successful or cannot be parsed, the subscriber gets
                    // an error with an empty message. A thrown exception is printed and passed
                    // to the subscriber as an error.
                    if (isResponseOK) {
                        String responseData = response.body().string();
                        ConfigModel config = parseConfig(responseData);
                        if (config != null)
                            subscriber.onNext(config);
                        else
                            isResponseOK = false;
                    }
                    if (!isResponseOK) {
                        Throwable t = new Throwable("");
                        subscriber.onError(t);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    // The error is delivered only to a live subscriber, because onError on a
                    // disposed RxJava emitter would go to the global error handler instead.
                    if (!subscriber.isDisposed())
                        subscriber.onError(e);
                }
            }
        });
    }
    /**
     * Returns null for empty input or any JSON error, after reporting it, and fetchConfig emits
     * that as an error. Otherwise it returns a model whose object2 always holds the extra
     * metadata.
     */
    public ConfigModel parseConfig(String config) {

        try {
            if (!TextUtils.isEmpty(config)) {
                ConfigModel model = new ConfigModel();
                ArrayList<ProductModel> prodList = null;
                ArrayList<String> keywordsList = null;
                JSONObject responseObject = new JSONObject(config);
                JSONObject extra = new JSONObject();
                // Categories and keywords come only with the first page, recognised by the offset
                // string "0" as sent.
                if (paginationStart.equalsIgnoreCase("0")) {
                    if (hasCategories && responseObject.has("categories")) {
                        JSONArray categoriesArray = responseObject.getJSONArray("categories");
                        if (categoriesArray != null && categoriesArray.length() > 0) {
                            List<CategoryModel> catList = parseCategories(categoriesArray);
                            model.object3 = catList;
                        }

                    }
                    if (hasKeywords && responseObject.has("autoComplete")) {
                        JSONArray keywordsArray = responseObject.getJSONArray("autoComplete");
                        if (keywordsArray != null && keywordsArray.length() > 0) {
                            keywordsList = parseKeywords(keywordsArray);
                            model.object4 = keywordsList;
                        }
                    }
                }
                // Worked example: meta with paginationStartFrom 20, noOfResults 20 and
                // totalResultsFound 45 gives a next offset of 40 and products_end false; the page
                // at 40 with 5 results gives 45 and products_end true. Without meta the offset
                // stays as sent and products_end is not set here.
                int startsFrom = 0, noOfResults = 0, totalResults = 0;
                if (responseObject.has("meta")) {
                    JSONObject metaObject = responseObject.getJSONObject("meta");
                    startsFrom = metaObject.getInt("paginationStartFrom");
                    noOfResults = metaObject.getInt("noOfResults");
                    totalResults = metaObject.getInt("totalResultsFound");
                    startsFrom += noOfResults;
                    // Stored back in the field, so the next fetchConfig on this instance requests
                    // the following page.
                    paginationStart = String.valueOf(startsFrom);
                    if (startsFrom >= totalResults)
                        extra.put("products_end", true);
                    else
                        extra.put("products_end", false);
                    extra.put("totalItems", totalResults);

                }

                // The TAG entry hands the next offset to the caller.
                extra.put("TAG", paginationStart);
                extra.put(context.getString(AppResources.StringIds.searchTerm), term);
                // Entries that parseProduct rejects, whether hidden out-of-stock items or
                // malformed ones, are dropped, and object1 stays null when none remain.
                if (hasProducts && responseObject.has("result")) {
                    JSONArray prodArray = responseObject.getJSONArray("result");
                    extra.put(context.getString(AppResources.StringIds.searchTerm), term);

                    if (prodArray.length() > 0) {
                        prodList = new ArrayList<>();
                        for (int i = 0; i < prodArray.length(); i++) {
                            ProductModel pModel = parseProduct(prodArray.getJSONObject(i));
                            if (pModel != null)
                                prodList.add(pModel);
                        }
                        if (prodList.size() > 0)
                            model.object1 = prodList;
                        model.object2 = extra;
                    }
                }
                // REQUEST_STATUS is true whenever parsing gets this far, even when no products
                // were kept.
                extra.put("REQUEST_STATUS", true);
                model.object2 = extra;
                // This uses the offset after the meta update, so it applies to any reply whose
                // next offset is not "0", first page included; with no kept products products_end
                // is forced true.
                if (!paginationStart.equalsIgnoreCase("0")) {
                    if (model.object1 == null) {
                        extra.put("products_end", true);
                    }
                }
                return model;
            }
        } catch (Exception e) {
            e.printStackTrace();
            new ErrorReportTask(context, e, AppConfig.instance.getApp_id(), "", this.getClass().getSimpleName()).execute();
        }
        return null;
    }

    /**
     * Strips bold tags from each suggestion, e.g. "<b>sho</b>es" becomes "shoes"; any other markup
     * is kept.
     */
    private ArrayList<String> parseKeywords(JSONArray array) throws JSONException {
        ArrayList<String> list = new ArrayList<>();
        for (int i = 0; i < array.length(); i++) {
            String keyword = array.get(i).toString().replace("<b>", "");
            keyword = keyword.replace("</b>", "");
            list.add(keyword);
        }
        return list;
    }

    /**
     * Keeps only entries whose type is Category in any case, taking the id from itemGroupId with
     * every "category_" removed, e.g. "category_42" gives "42". A missing name or other JSON error
     * ends the loop but keeps the categories collected so far.
     */
    private List<CategoryModel> parseCategories(JSONArray categoriesArray) {
        List<CategoryModel> categories = new ArrayList<>();
        try {

            if (categoriesArray.length() > 0) {
                for (int i = 0; i < categoriesArray.length(); i++) {
                    CategoryModel model = new CategoryModel();
                    JSONObject obj = categoriesArray.getJSONObject(i);
                    model.setCategory_name(obj.getString("name"));
                    if (obj.has("type") && !TextUtils.isEmpty(obj.getString("type")) && obj.getString("type").equalsIgnoreCase("Category")) {
                        if (obj.has("itemGroupId")) {
                            String category_id = obj.getString("itemGroupId");
                            category_id = category_id.replace("category_", "");
                            model.setCategory_id(category_id);
                        }
                        categories.add(model);
                    }
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return categories;
    }

    /**
     * Returns null for an out-of-stock item whose list type hides such items. It also returns null
     * for any item missing inStock, price, name or itemGroupId, or with an unparsable price, since
     * those throw into the catch.
     */
    private ProductModel parseProduct(JSONObject jsonObject) {
        try {
            ProductModel model = new ProductModel();
            Utils utils = new Utils(context);
            Gson gson = new Gson();
            boolean isOutOfStock = true;
            String outOfStockConfigKey = "";
            // The list type picks which out-of-stock display setting applies; an empty or unknown
            // list type leaves showOutOfStock true.
            if (!TextUtils.isEmpty(listType)) {
                if (listType.equalsIgnoreCase(context.getString(AppResources.StringIds.listTypeCollection))) {
                    outOfStockConfigKey = context.getString(AppResources.StringIds.showOutOfStockCollection);
                } else if (listType.equalsIgnoreCase(context.getString(AppResources.StringIds.listTypeSearch))) {
                    outOfStockConfigKey = context.getString(AppResources.StringIds.showOutOfStockSearch);
                } else if (listType.equalsIgnoreCase(context.getString(AppResources.StringIds.listTypeRecommended))) {
                    outOfStockConfigKey = context.getString(AppResources.StringIds.showOutOfStockRecommended);
                } else if (listType.equalsIgnoreCase(context.getString(AppResources.StringIds.listTypeHome))) {
                    outOfStockConfigKey = context.getString(AppResources.StringIds.showOutOfStockHome);
                }
            }
            boolean showOutOfStock = true;
            if (!TextUtils.isEmpty(outOfStockConfigKey))
                showOutOfStock = Utility.getInstance(context).showOutOfStockProducts(outOfStockConfigKey);
            // An empty inStock value counts as in stock, as does "yes" in any case; any other
            // value, such as "no", marks the item out of stock.
            if (TextUtils.isEmpty(jsonObject.getString("inStock")) || jsonObject.getString("inStock").equalsIgnoreCase("yes")) {
                isOutOfStock = false;
            }
            if (showOutOfStock || !isOutOfStock) {
                ArrayList<Variant> variantList = new ArrayList<>();
                // At most one Variant is built, holding the reply's price; an empty price leaves
                // the variant list empty.
                if (!TextUtils.isEmpty(jsonObject.getString("price"))) {
                    Variant variant = new Variant();
                    variant.setPrice(Float.parseFloat(jsonObject.getString("price")));
                    variantList.add(variant);
                }
                if (!jsonObject.isNull("image")) {
                    String image = jsonObject.getString("image");
                    if (!TextUtils.isEmpty(image)) {

                        ImageInfo info = new ImageInfo();
                        info.setSrc(utils.getImageURL(context, image));
                        model.setImageInfo(info);
                    }
                }
                if (model.getImageInfo() == null && model.getImageInfoList() != null && model.getImageInfoList().size() > 0) {
                    ImageInfo imageInfo = model.getImageInfoList().get(0);
                    imageInfo.setSrc(utils.getImageURL(context, imageInfo.getSrc()));
                    model.setImageInfo(imageInfo);
                }
                model.setTitle(jsonObject.getString("name"));

                // itemGroupId becomes the product id, and the reply's imageUrl field, when
                // present, is stored as the product URL.
                model.setProduct_id(jsonObject.getString("itemGroupId"));
                if (jsonObject.has("imageUrl"))
                    model.setProductURL(jsonObject.getString("imageUrl"));
                if (jsonObject.has("tags"))
                    model.setTags(jsonObject.getString("tags"));
                model.setIsOutOfStock(isOutOfStock);
                model.setVariantList(variantList);
                model.setPublished_at("Integration");
                // Serialized after every other field is set; the resulting string is stored
                // afterwards, so it does not contain itself.
                String strCombinedData = gson.toJson(model);
                model.setJsonObject(strCombinedData);
                return model;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

}
