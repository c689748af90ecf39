/*
 * Fetches one page of product search results over HTTP and turns the JSON into a ConfigModel for
 * the UI. fetchProducts builds the search URL from the integration URL, query and page, then
 * returns a lazy Observable that runs the request when subscribed and feeds the body to
 * parseConfig. parseConfig reads paging numbers, converts each item through parseProduct, and
 * records status, query, next page and an end-of-list flag in a JSON tag. parseProduct maps one
 * item into a ProductModel with variants, prices, stock state, images and tags, and drops it when
 * it is out of stock and hiding is on. The page field is shared: fetchProducts may rewrite it and
 * parseConfig reads it.
 */
package ecommerce.privaza.shopify.remote.products;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import com.google.gson.Gson;

import ecommerce.privaza.shopify.AppResources;
import ecommerce.privaza.shopify.data.Utils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

import org.json.JSONArray;
import org.json.JSONObject;

import privaza.android.baselib.prefs.AppConfig;
import privaza.android.baselib.prefs.ErrorReportTask;
import privaza.android.baselib.prefs.Logger;
import privaza.android.baselib.model.ConfigModel;
import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.IntegrationsModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.ProductOptions;
import privaza.android.baselib.model.Variant;

public class ProductPageFetcher {

  private static final String TAG = "a";

  private Context context = null;
  private IntegrationsModel integrations;
  private String query;
  private String page;
  private String sortOrder;
  private boolean hideOutOfStock;

  /**
   * Stores the search settings; page may be null or empty here, since fetchProducts replaces that
   * with "1".
   */
  public ProductPageFetcher(
      Context context,
      IntegrationsModel integrations,
      String query,
      String page,
      String sortOrder,
      boolean hideOutOfStock) {
    this.context = context;
    this.integrations = integrations;
    this.query = query;
    this.page = page;
    this.sortOrder = sortOrder;
    this.hideOutOfStock = hideOutOfStock;
  }

  /**
   * The URL and request are built now, but nothing is sent until the Observable is subscribed; the
   * call is blocking and runs on the subscribing thread.
   */
  public Observable<ConfigModel> fetchProducts() {

    String url = integrations.getUrl();

    // This writes the field, so parseConfig later sees "1" too; calling parseConfig directly with
    // an empty page would fail in Integer.parseInt and return null.
    if (TextUtils.isEmpty(page)) {
      page = "1";
    }

    // The query is URL-encoded, the page appended as it is, and the integration URL must already
    // hold a query string because this starts with "&".
    url = url + "&q=" + Uri.encode(query) + "&page=" + page;

    Logger.log("Customer URL", url);

    OkHttpClient client = new OkHttpClient();

    Request request = new Request.Builder().url(url).get().build();
    return Observable.create(
        new ObservableOnSubscribe<ConfigModel>() {
          @Override
          public void subscribe(ObservableEmitter<ConfigModel> singleEmitter) {

            try {
              Response response = client.newCall(request).execute();

              boolean isSuccess = response.isSuccessful();

              if (isSuccess) {
                // A null result from parseConfig, from empty or unparseable text, is turned into
                // an error below instead of an emitted value.
                String res = response.body().string();
                ConfigModel config = parseConfig(res);
                if (config != null) {
                  singleEmitter.onNext(config);
                } else {
                  isSuccess = false;
                }
              }
              if (!isSuccess) {
                // Non-2xx replies and parse failures both end here with an error that has an empty
                // message.
                singleEmitter.onError(new Throwable(""));
              }
            } catch (Exception e) {
              // An exception here is printed and passed on, so the single terminates with an error.
              e.printStackTrace();
              singleEmitter.onError(e);
            }
          }
        });
  }

  /**
   * Returns null for empty text or any exception (missing paging keys, bad JSON, a non-numeric
   * page), after reporting the exception.
   */
  public ConfigModel parseConfig(String json) {
    try {

      if (!TextUtils.isEmpty(json)) {

        ConfigModel configModel = new ConfigModel();
        JSONObject tag = new JSONObject();
        JSONObject obj = new JSONObject(json.trim());

        int calc = obj.getInt("itemsPerPage");

        // Integer division truncates: totalItems 45 and itemsPerPage 20 give 2. An itemsPerPage of
        // 0 throws ArithmeticException, which the catch reports and turns into null.
        int calc2 = obj.getInt("totalItems") / calc;
        boolean isSuccess = false;
        if (obj.has("items")) {
          JSONArray products = obj.getJSONArray("items");
          ArrayList<ProductModel> productList = new ArrayList<>();
          // With an empty or missing items array a ConfigModel is still returned, with
          // REQUEST_STATUS false and object1 left unset.
          if (products.length() > 0) {
            for (int i = 0; i < products.length(); i++) {
              JSONObject product = products.getJSONObject(i);
              ProductModel productModel = parseProduct(product);
              if (productModel != null) {
                productList.add(productModel);
              }
            }
            configModel.object1 = productList;
            isSuccess = true;
          }
        }
        tag.put("REQUEST_STATUS", isSuccess);
        tag.put(context.getString(AppResources.StringIds.query_key), query);
        // TAG holds the next page number: page "2" gives 3.
        tag.put("TAG", Integer.parseInt(this.page) + 1);
        // With the 45/20 example, calc2 is 2: page "2" gives false and page "3" gives true, so the
        // end is only flagged once the page number passes the truncated page count.
        if (calc2 < Integer.parseInt(this.page)) {
          tag.put("products_end", true);
        } else {
          tag.put("products_end", false);
        }
        configModel.object2 = tag;
        return configModel;
      }
    } catch (Exception e) {
      e.printStackTrace();
      new ErrorReportTask(
              context, e, AppConfig.appInfo.getApp_id(), "", this.getClass().getSimpleName())
          .execute();
    }

    return null;
  }

  /**
   * Returns null only when hiding out-of-stock products and every variant is unavailable.
   * Variants, options and images are read before the simple fields, so an exception part way
   * through leaves a partly filled model that is still returned.
   */
  private ProductModel parseProduct(JSONObject product) {
    ProductModel productModel;
    Gson mGson;

    try {
      productModel = new ProductModel();
      mGson = new Gson();
    } catch (Exception e) {
      return null;
    }

    try {
      ArrayList<ProductOptions> productOptionsArrayList = new ArrayList<>();
      if (product.has("options")) {
        JSONArray options = product.getJSONArray("options");
        for (int i = 0; i < options.length(); i++) {
          ProductOptions productOptions = new ProductOptions();
          productOptions.setPosition(i);
          productOptions.setName(options.getString(i));
          productOptionsArrayList.add(productOptions);
        }
      }

      // "variants" is required: without it getJSONArray throws, and the model is returned with
      // none of its fields set.
      JSONArray variants = product.getJSONArray("variants");
      ArrayList<Variant> variantArrayList = new ArrayList<>();
      for (int i = 0; i < variants.length(); i++) {
        JSONObject variantObj = variants.getJSONObject(i);
        Variant variant = new Variant();
        if (variantObj.has("title")) {
          variant.setTitle(variantObj.getString("title"));
        }
        if (variantObj.has("id")) {
          variant.setVariants_Id(variantObj.getString("id"));
        }
        float price = 0;
        if (variantObj.has("price")) {
          // Prices arrive in minor units, so "1999" becomes 19.99.
          price = Float.parseFloat(variantObj.getString("price")) / 100;
          variant.setPrice(price);
        }
        float offerPrice = 0;

        // A JSON null read as the text "null" is skipped, so offerPrice stays 0 and no discount is
        // set.
        if (variantObj.has("compare_at_price")
            && !variantObj.getString("compare_at_price").equalsIgnoreCase("null")) {
          offerPrice = Float.parseFloat(variantObj.getString("compare_at_price")) / 100;
          variant.setOriginal_price(offerPrice);
        }
        if (offerPrice != 0) {
          // Percentage off the compare-at price: compare 25.00 and price 20.00 give (25 - 20) *
          // 100 / 25 = 20.
          variant.setTotal_discount((offerPrice - price) * 100 / offerPrice);
        }

        // quantityCheck is true when the variant is not available; a missing "available" key
        // throws and ends parsing for this product.
        if (variantObj.getBoolean("available")) {
          variant.setQuantityCheck(false);
        } else {
          variant.setQuantityCheck(true);
        }
        if (!variantObj.isNull("options")) {
          ArrayList<ProductOptions> productOptionsList = new ArrayList<>();
          JSONArray options = variantObj.getJSONArray("options");
          for (int i2 = 0; i2 < options.length(); i2++) {
            ProductOptions productOptions = new ProductOptions();
            productOptions.setPosition(i2);
            productOptions.setName(options.getString(i2));
            productOptionsList.add(productOptions);
          }
          variant.setOptionList(productOptionsList);
        }
        variantArrayList.add(variant);
      }
      // Stays true when there are no variants, so a product with an empty variant list counts as
      // out of stock.
      boolean isOutOfStock = true;
      for (int i = 0; i < variantArrayList.size(); i++) {
        Variant variant = variantArrayList.get(i);
        if (!variant.isQuantityCheck()) // means not out of stock
        {
          isOutOfStock = false;
          break;
        }
      }
      // Out-of-stock products are dropped only when hideOutOfStock is true.
      if (hideOutOfStock && isOutOfStock) {
        return null;
      }
      ImageInfo imageInfo = new ImageInfo();
      ArrayList<ImageInfo> imageList = new ArrayList<>();
      if (product.has("images")) {
        Utils utils = Utils.getInstance(context);

        JSONArray images = product.getJSONArray("images");
        for (int i = 0; i < images.length(); i++) {
          String src = images.getString(i);
          if (!TextUtils.isEmpty(src)) {
            if (src.startsWith("//")) {
              src = "https:" + src;
            } else if (!src.startsWith("https://")) {
              src = "https://" + src;
            }
            // These rewrite any "//cdn" or "//www" inside the text to an https form, unless the
            // URL already starts with that form.
            if (!src.startsWith("https://cdn")) {
              src = src.replaceAll("//cdn", "https://cdn");
            }
            if (!src.startsWith("https://www")) {
              src = src.replaceAll("//www", "https://www");
            }
            ImageInfo model = new ImageInfo();
            model.setSrc(utils.getImageURL(context, src));
            model.setOriginalSrc(src);
            imageList.add(model);
            if (i == 0) {
              imageInfo.setSrc(model.getSrc());
              imageInfo.setOriginalSrc(src);
            }
          }
        }
      }

      if (product.has("title")) {
        productModel.setTitle(product.getString("title"));
      }
      if (product.has("id")) {
        productModel.setProduct_id(product.getString("id"));
      }
      if (product.has("vendor")) {
        productModel.setVendor(product.getString("vendor"));
      }
      if (product.has("content")) {
        productModel.setDescription(product.getString("content"));
      }
      if (product.has("created_at")) {
        productModel.setCreated_at(product.getString("created_at"));
      }
      if (product.has("updated_at")) {
        productModel.setUpdated_at(product.getString("updated_at"));
      }
      if (product.has("published_at")) {
        productModel.setPublished_at(product.getString("published_at"));
      }
      if (product.has("tags")) {
        productModel.setTags(product.getString("tags"));
      }
      if (product.has("handle")) {
        productModel.setProductHandle(product.getString("handle"));
      }
      // Replaces the raw tags text set above with a comma-joined list, so "tags" has to be a JSON
      // array string; otherwise parsing throws here and later fields stay unset.
      if (product.has("tags")) {
        JSONArray array = new JSONArray(product.getString("tags"));
        String tags = "";
        for (int i = 0; i < array.length(); i++) {
          if (TextUtils.isEmpty(tags)) {
            tags = array.getString(i);
          } else {
            tags = tags + "," + array.getString(i);
          }
        }
        productModel.setTags(tags);
      }

      if (product.has("productURL")) {
        productModel.setProductURL(product.getString("productURL"));
      }
      productModel.setVariantList(variantArrayList);

      if (imageInfo.getSrc() != null) {
        productModel.setImageInfo(imageInfo);
      }
      if (imageList.size() > 0) {
        productModel.setImageInfoList(imageList);
      }
      productModel.setIsOutOfStock(isOutOfStock);
      productModel.setOptionList(productOptionsArrayList);

      // Serialised last so the stored JSON holds every field set above, but not this JSON text
      // itself.
      productModel.setJsonObject(mGson.toJson(productModel));

    } catch (Exception ex) {
      ex.printStackTrace();
    }

    // Any exception caught above is printed only; the model is returned as far as it got.
    return productModel;
  }
}
