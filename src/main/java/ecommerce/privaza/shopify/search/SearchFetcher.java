/*
 * Runs a paged search against the integration's search endpoint and turns the JSON reply into a
 * ConfigModel. It holds products in object1, a status and paging JSONObject in object2, categories
 * in object3 and suggestions in object4. fetchConfig builds the URL, picking the requested
 * sections from the integration's details object when that object is enabled, and records in
 * itemsRequested whether products were asked for; parseConfig reads that flag. The startIndex
 * field is shared state: parseConfig moves it on by itemsPerPage, so a later fetchConfig on the
 * same instance asks for the next page, and categories and suggestions are read only while it is
 * "0".
 */
package ecommerce.privaza.shopify.search;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;

import ecommerce.privaza.shopify.R;
import ecommerce.privaza.shopify.common.Utility;
import ecommerce.privaza.shopify.config.query.QueryBuilder;
import ecommerce.privaza.shopify.data.Utils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.regex.Pattern;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import privaza.android.baselib.model.CategoryModel;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.Variant;
import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.Logger;

public class SearchFetcher {

    private static final String TAG = "i";
    private Context context = null;
    private IntegrationsModel integrations;
    /**
     * Page offset as text, taken from the constructor's tag argument. fetchConfig turns an empty
     * value into "0", and parseConfig replaces it with the next page's offset.
     */
    private String startIndex;
    private String query;
    /**
     * fetchConfig sets this to true when products are part of the request. Nothing here sets it
     * back to false, so it stays true for later calls on the same instance.
     */
    private boolean itemsRequested = false;
    /**
     * Chooses which page's out-of-stock display setting parseProduct applies. When it is empty,
     * out-of-stock items are always kept.
     */
    private String sourceType ="";
    private String filterParams;

    public SearchFetcher(Context context, IntegrationsModel integrations,String Query,String tag,String filterParams,String sourceType) {
        this.context                   = context;
        this.integrations              = integrations;
        this.query                     = Query;
        this.startIndex                = tag;
        this.sourceType                = sourceType;
        this.filterParams              = filterParams;
    }


    /**
     * There are two URL shapes. With an enabled details object, that object's url replaces the
     * base URL, output=jsonp is added and only the enabled sections are requested. Otherwise the
     * base URL gets q and startIndex, and products are treated as requested. customParams, then
     * the filter sort parameters, then the paging tail follow, in that order.
     */
    public Observable<ConfigModel>fetchConfig(String customParams) {
        String url = this.integrations.getUrl();
        if (TextUtils.isEmpty(this.startIndex))
             this.startIndex = "0";

        try {
            // URLEncoder uses form encoding, so "red shoes" becomes red+shoes. A null query is
            // sent as the word null, because String.valueOf turns null into that text.
            String encodedQuery = URLEncoder.encode(String.valueOf(query), "UTF-8");
            if (this.integrations.getDetailsObject()!=null) {

                String value=String.valueOf(this.integrations.getDetailsObject());
                JSONObject jsonObject = new JSONObject(value);

                if (jsonObject.has("enabled") && jsonObject.getBoolean("enabled")) {
                    url = jsonObject.getString("url");
                    url+="&q="+encodedQuery+"&startIndex="+startIndex + "&output=jsonp";

                    if (jsonObject.has("showing_sections")) {

                        JSONArray sectionArray = jsonObject.getJSONArray("showing_sections");
                        for (int i = 0; i < sectionArray.length(); i++) {
                            if (sectionArray.getJSONObject(i).getBoolean("enabled")) {
                                // Each enabled section adds one flag, and unknown types are
                                // ignored. With products enabled and keywords disabled, only
                                // &items=true is added. Without an enabled products section,
                                // itemsRequested is not set here.
                                switch (sectionArray.getJSONObject(i).getString("type")) {
                                    case "keywords":url+="&suggestions="+true;
                                        break;

                                    case "categories":url+="&categories="+true;
                                        break;

                                    case "products":url+="&items="+true;
                                        itemsRequested = true;
                                        break;
                                }


                            }
                        }
                    }
                }
                else {
                    itemsRequested = true;
                    url+="&q="+encodedQuery+"&startIndex="+startIndex;
                }
            }
            else {
                itemsRequested = true;
                url+="&q="+encodedQuery+"&startIndex="+startIndex;
            }
        }
        catch (Exception e){

        }

        // This runs even when reading the details object threw; the URL then holds whatever was
        // appended before the failure. customParams are appended unencoded.
        if (!TextUtils.isEmpty(customParams))
            url+=customParams;

        if (!TextUtils.isEmpty(filterParams)) {
            url+=QueryBuilder.INSTANCE.toSortQuery(filterParams);
        }

        // The paging tail reuses the same offset for pageStartIndex and page, so an offset of 20
        // gives page=20.
        url+="&pageStartIndex="+this.startIndex
                +"&queryCorrection="+true
                +"&pageStartIndex="+this.startIndex
                +"&facets="+true
                +"&facetsShowUnavailableOptions="+false
                +"&ResultsTitleStrings="+2
                +"&ResultsDescriptionStrings="+2
                +"&page="+this.startIndex;
        Logger.log("Customer URL",url);
        final OkHttpClient client = new OkHttpClient();
        final Request request = new Request.Builder().url(url).get().build();
        // The request runs only on subscription and blocks the subscribing thread. The source
        // signals either one onNext or onError and never onComplete. The isDisposed checks stop it
        // from signalling a subscriber that has already gone.
        return Observable.create(new ObservableOnSubscribe<ConfigModel>() {
            @Override
            public void subscribe(ObservableEmitter<ConfigModel> emitter) {
                try {
                    final Response response = client.newCall(request).execute();
                    boolean isSuccess = response.isSuccessful();
                    if (isSuccess) {
                        final String ResponseData = response.body().string();
                        // parseConfig returns null for an empty body or any parse failure, and
                        // that is reported as an error with an empty message.
                        ConfigModel configModel = parseConfig(ResponseData);
                        if (configModel !=null && !emitter.isDisposed())
                            emitter.onNext(configModel);
                       else
                        isSuccess = false;
                    }
                    if(!isSuccess && !emitter.isDisposed())
                        emitter.onError(new Throwable(""));
                } catch (Exception e) {
                    if (!emitter.isDisposed())
                        emitter.onError(e);
                }

            }
        });
    }


    /**
     * Reads the paging numbers first, then the suggestions and categories on the first page, then
     * the items. With startIndex 0, itemsPerPage 20 and totalItems 45, the end index is 20,
     * products_end is false and TAG becomes "20". The call at 40 gives 60, which is at least 45,
     * so products_end turns true.
     */
    public ConfigModel parseConfig(String ResponseData){
        JSONObject tagObject = null;

        int startIndex;
        int itemPerPage;
        int totalItems;
        int endIndex;


        try {

            if(!TextUtils.isEmpty(ResponseData)){

                ConfigModel configModel = new ConfigModel();

                JSONObject collectonObject = new JSONObject(ResponseData);
                JSONArray collectionArray;
                tagObject = new JSONObject();

                startIndex = collectonObject.getInt("startIndex");
                itemPerPage = collectonObject.getInt("itemsPerPage");
                totalItems =  collectonObject.getInt("totalItems");
                endIndex = startIndex + itemPerPage;

                // This compares the offset that was requested, not the one in the reply, because
                // the field is only advanced further down.
                if (this.startIndex.equals("0")) {
                    if(collectonObject.has("suggestions")) {
                        collectionArray = collectonObject.getJSONArray("suggestions");

                        if(collectionArray!=null && collectionArray.length()>0)
                            configModel.object4 = parseSuggestions(collectionArray);
                    }

                    if(collectonObject.has("categories")) {
                        collectionArray = collectonObject.getJSONArray("categories");

                        if(collectionArray!=null && collectionArray.length()>0)
                            configModel.object3 = parseCategories(collectionArray);
                    }
                }



                //update the startIndex
                this.startIndex = String.valueOf(endIndex);

                // The field has already advanced when this runs. A reply without an items array
                // therefore fails the whole parse with the offset moved on, even when only
                // suggestions or categories were requested.
                final JSONArray innerCollectionImageArray = collectonObject.getJSONArray("items");


                // The query is stored under a key taken from a string resource, together with
                // totalItems. This object reaches the model only when products were requested.
                tagObject.put(context.getString(R.string.bf), query);
                tagObject.put("totalItems",totalItems);

                // When products were not requested, object1 and object2 stay unset and only
                // suggestions and categories are returned.
                if(itemsRequested){
                    if(innerCollectionImageArray.length()>0){
                        ArrayList<ProductModel> productModelArrayList = new ArrayList<>();
                        for (int i = 0; i < innerCollectionImageArray.length(); i++) {

                            ProductModel productModel = parseProduct(innerCollectionImageArray.getJSONObject(i));

                            // parseProduct returns null for malformed items and for out-of-stock
                            // items on pages that hide them, so the list can be shorter than the
                            // items array.
                            if (productModel!=null)
                                productModelArrayList.add(productModel);

                        }

                        tagObject.put("REQUEST_STATUS", true);
                        configModel.object1 = productModelArrayList;

                        if(endIndex>=totalItems)
                            tagObject.put("products_end", true);
                        else
                            tagObject.put("products_end", false);

                        tagObject.put("TAG", this.startIndex);

                        configModel.object2 = tagObject;
                    }
                    else {
                        // An empty items array sets REQUEST_STATUS to false and adds neither
                        // products_end nor TAG.
                        tagObject.put("REQUEST_STATUS",false);
                        configModel.object2 = tagObject;
                    }

                }
                return configModel;
            }
        }
        catch (Exception e){
            e.printStackTrace();

            // Any parse failure is reported through ErrorReportTask and ends in null, which
            // fetchConfig turns into onError.
            ErrorReportTask errorReportTask = new ErrorReportTask(context,e, AppConfig.appModel.getApp_id(),"",this.getClass().getSimpleName());
            errorReportTask.execute();

        }

        return null;
    }

    /**
     * Builds one product from a search item. It returns null when the item is malformed or is out
     * of stock on a page that hides such items.
     */
    private ProductModel parseProduct(final JSONObject productObject) {
        try {
            ProductModel productModel = new ProductModel();
            Utils dataUtils = new Utils(context);
            Gson gson = new Gson();

            String sourcePage = "";

            if (!TextUtils.isEmpty(sourceType)) {
                // sourceType is matched case-insensitively against four string resources to pick
                // the page whose display setting applies. No match leaves sourcePage empty.
                if (sourceType.equalsIgnoreCase(context.getString(R.string.ck))) {
                    sourcePage = context.getString(R.string.cd);
                }
                else if (sourceType.equalsIgnoreCase(context.getString(R.string.cm))) {
                    sourcePage = context.getString(R.string.cg);
                }
                else if (sourceType.equalsIgnoreCase(context.getString(R.string.cl))) {
                    sourcePage = context.getString(R.string.cf);
                }
                else if (sourceType.equalsIgnoreCase(context.getString(R.string.cj))) {
                    sourcePage = context.getString(R.string.cc);
                }
            }

            // When sourcePage is empty, out-of-stock items are shown without consulting Utility.
            boolean isOOSDisplayedForPage = TextUtils.isEmpty(sourcePage)?true:Utility.getInstance(context).showOutOfStockProducts(sourcePage);

            // getJSONArray throws when shopify_variants is absent, so such an item returns null
            // through the catch below.
            JSONArray productVariants = productObject.getJSONArray("shopify_variants");

            ArrayList<Variant> variants = new ArrayList<>();
            if (productVariants != null && productVariants.length() > 0) {
                for (int i = 0; i < productVariants.length(); i++) {
                    JSONObject variant = productVariants.getJSONObject(i);
                    Variant newVariant = new Variant();

                    float originalPrice = (float) variant.getDouble("list_price");
                    float offerPrice = (float) variant.getDouble("price");


                    JSONObject variantOptions = variant.getJSONObject("options");
                    // Only the option values are kept, each as a ProductOptions name with position
                    // 0. The option keys are dropped, and the order follows the JSON key
                    // iteration.
                    Iterator<String> optionIterator = variantOptions.keys();
                    ArrayList<ProductOptions> variantOptionList = new ArrayList<>();
                    while (optionIterator.hasNext())
                    {
                        String key = optionIterator.next();
                        ProductOptions productOptions = new ProductOptions();
                        productOptions.setPosition(0);
                        productOptions.setName(variantOptions.getString(key));
                        variantOptionList.add(productOptions);
                    }

                    newVariant.setVariants_Id(variant.getString("variant_id"));
                    newVariant.setOptionList(variantOptionList);
                    newVariant.setPosition(i);
                    newVariant.setOriginal_price(originalPrice);
                    newVariant.setPrice(offerPrice);

                    // The avaliable key is checked first, and available is used only when
                    // avaliable is absent. A value of 1 or -1 sets quantityCheck to false, meaning
                    // available. Any other value, for example 0, sets it to true.
                    if (variant.has("avaliable")) {

                        String quantityCheck = variant.getString("avaliable");
                        if (!quantityCheck.equals("1") && !quantityCheck.equals("-1"))
                            newVariant.setQuantityCheck(true);
                        else
                            newVariant.setQuantityCheck(false);
                    }
                    else if (variant.has("available")) {
                        String quantityCheck = variant.getString("available");
                        if (!quantityCheck.equals("1") && !quantityCheck.equals("-1"))
                            newVariant.setQuantityCheck(true);
                        else
                            newVariant.setQuantityCheck(false);
                    }

                    // The discount is a percentage of the list price: a list price of 50 and a
                    // price of 40 give (10*100)/50 = 20. It is skipped for a list price of 0,
                    // which would divide by zero.
                    if (originalPrice!=0)
                        newVariant.setTotal_discount((((originalPrice-offerPrice)*100)/originalPrice));
                    newVariant.setQuantity(0);
                    variants.add(newVariant);
                }
            }

            // out of stock only when no variant is available
            boolean outOfStock=true;
            // isQuantityCheck true means unavailable, so a single false is enough. An item with no
            // variants stays out of stock.
            for (int i = 0; i < variants.size(); i++) {
                if (!variants.get(i).isQuantityCheck()){
                    outOfStock = false;
                    break;
                }
            }

            // Out-of-stock items are built only when their page shows them; otherwise control
            // falls through to return null.
            if (isOOSDisplayedForPage || !outOfStock) {
                if (!productObject.isNull("shopify_images")) {
                    JSONArray productImages = productObject.getJSONArray("shopify_images");
                    if (productImages!=null && productImages.length()>0){
                        ArrayList<ImageInfo> imageInfoArrayList = new ArrayList<>();
                        for (int j = 0; j < productImages.length(); j++) {
                            ImageInfo imageInfo = new ImageInfo();
                            // List images keep the raw link as both src and original source; only
                            // the main image goes through getImageURL.
                            imageInfo.setSrc(productImages.getString(j));
                            imageInfo.setOriginalSrc(productImages.getString(j));
                            imageInfoArrayList.add(imageInfo);
                        }
                        productModel.setImageInfoList(imageInfoArrayList);
                    }
                }

                if (!productObject.isNull("image_link")) {
                    String productImage = productObject.getString("image_link");

                    if (!TextUtils.isEmpty(productImage)) {
                        ImageInfo imageInfo = new ImageInfo();
                        imageInfo.setSrc(dataUtils.getImageURL(context,productImage));
                        imageInfo.setOriginalSrc(productImage);
                        productModel.setImageInfo(imageInfo);
                    }
                }

                if (productObject.has("tags")){
                    String itemTags = productObject.getString("tags");
                    // Pattern.quote makes the brackets literal, so "red[:ATTR:]cotton" becomes
                    // "red,cotton".
                    String tags = TextUtils.join(",", itemTags.split(Pattern.quote("[:ATTR:]")));
                    productModel.setTags(tags);
                }

                // if image tag is null then get the tag from image list

                if (productModel.getImageInfo() == null && productModel.getImageInfoList() != null && productModel.getImageInfoList().size()>0){
                    // The first list image is reused as the main image. It is the same object as
                    // the list entry, so the rewritten src also shows in the list.
                    ImageInfo imageInfo = productModel.getImageInfoList().get(0);
                    imageInfo.setSrc(dataUtils.getImageURL(context,imageInfo.getSrc()));
                    imageInfo.setOriginalSrc(imageInfo.getSrc());
                    productModel.setImageInfo(imageInfo);
                }

                // title, product_id and link are required; if any of them is missing, getString
                // throws and the item is dropped.
                productModel.setTitle(productObject.getString("title"));
                productModel.setProduct_id(productObject.getString("product_id"));
                productModel.setProductURL(productObject.getString("link"));
                productModel.setVariantList(variants);
                productModel.setIsOutOfStock(outOfStock);
                productModel.setPublished_at("Integration");
                // Gson serialises the model as it stands at this point. This line must stay after
                // every setter, or the stored JSON will lack those fields.
                productModel.setJsonObject(gson.toJson(productModel));
                return productModel;
            }
        }
        catch (Exception e){

        }
        return null;
    }

    /**
     * Each category needs a title and a category_id. A JSONException stops the loop, and the
     * categories read so far are returned.
     */
    private List<CategoryModel> parseCategories(final JSONArray categoryArray){
                List<CategoryModel> categoryModelArrayList = new ArrayList<>();
                try {
                    if(categoryArray.length()>0){

                        for (int i = 0; i < categoryArray.length(); i++) {
                            CategoryModel categoryModel = new CategoryModel();
                            final JSONObject elements = categoryArray.getJSONObject(i);
                            categoryModel.setCategory_name(elements.getString("title"));
                            categoryModel.setCategory_id(elements.getString("category_id"));
                            categoryModelArrayList.add(categoryModel);
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
        return categoryModelArrayList;
    }

    /**
     * Entries are read with toString, so a string stays as it is and a JSON object becomes its
     * JSON text. A JSONException here propagates to the catch in parseConfig.
     */
    private ArrayList<String> parseSuggestions(final JSONArray suggestionsArray) throws JSONException {
        final ArrayList<String> suggestions = new ArrayList<>();
        for (int i = 0; i < suggestionsArray.length(); i++)
            suggestions.add(suggestionsArray.get(i).toString());
        return suggestions;
    }
}
