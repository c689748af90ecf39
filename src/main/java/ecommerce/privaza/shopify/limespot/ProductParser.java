package ecommerce.privaza.shopify.limespot;

import android.content.Context;
import android.text.TextUtils;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;

import privaza.android.baselib.model.ImageInfo;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

/**
 * Reads one item of the recommendation service (the fields the loaders ask for: Identifier,
 * Title, Price, OriginalPrice, DisplayUrl, ImageUrl, Tags, Active) into a ProductModel.
 */
public class ProductParser {
    private static ProductParser instance;
    private final Context context;

    private ProductParser(Context context) {
        this.context = context;
    }

    public static synchronized ProductParser getInstance(Context context) {
        if (instance == null) {
            instance = new ProductParser(context);
        }
        return instance;
    }

    /**
     * Makes the shared parser ready before a batch is read.
     */
    public static void init(Context context) {
        getInstance(context);
    }

    /**
     * Returns null for an item without an identifier or one marked inactive. The context id is
     * the recommendation context the item came from; it goes into the product's JSON so a later
     * view can be credited to it.
     */
    public ProductModel parseProduct(JSONObject item, String contextId) {
        try {
            String identifier = item.optString("Identifier");
            if (TextUtils.isEmpty(identifier) || !item.optBoolean("Active", true)) {
                return null;
            }
            ProductModel productModel = new ProductModel();
            productModel.setProduct_id(identifier);
            productModel.setTitle(item.optString("Title"));
            productModel.setProductURL(item.optString("DisplayUrl"));
            productModel.setIsOutOfStock(false);

            Object tags = item.opt("Tags");
            if (tags instanceof JSONArray) {
                JSONArray tagArray = (JSONArray) tags;
                ArrayList<String> tagList = new ArrayList<>();
                for (int i = 0; i < tagArray.length(); i++) {
                    tagList.add(tagArray.optString(i));
                }
                productModel.setTags(TextUtils.join(", ", tagList));
            } else if (tags != null && tags != JSONObject.NULL) {
                productModel.setTags(tags.toString());
            }

            String imageUrl = item.optString("ImageUrl");
            if (!TextUtils.isEmpty(imageUrl)) {
                ImageInfo imageInfo = new ImageInfo();
                imageInfo.setSrc(imageUrl);
                ArrayList<ImageInfo> imageInfoList = new ArrayList<>();
                imageInfoList.add(imageInfo);
                productModel.setImageInfo(imageInfo);
                productModel.setImageInfoList(imageInfoList);
            }

            Variant variant = new Variant();
            variant.setProduct_id(identifier);
            variant.setTitle(productModel.getTitle());
            variant.setPrice((float) item.optDouble("Price", 0));
            variant.setOriginal_price((float) item.optDouble("OriginalPrice", 0));
            ArrayList<Variant> variantList = new ArrayList<>();
            variantList.add(variant);
            productModel.setVariantList(variantList);

            JSONObject json = new JSONObject(item.toString());
            if (!TextUtils.isEmpty(contextId)) {
                json.put("ContextID", contextId);
            }
            productModel.setJsonObject(json.toString());
            return productModel;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
