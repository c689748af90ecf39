package ecommerce.privaza.shopify.buy3.convert;

import android.content.Context;

import com.shopify.buy3.Storefront;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import privaza.android.baselib.model.MetaFieldModel;
import privaza.android.baselib.model.ProductModel;
import privaza.android.baselib.model.Variant;

/**
 * Turns Storefront replies into the app's models: products, variants and metafields, and a
 * product into the JSON the cart keeps.
 */
public final class EventTracker {

    private static EventTracker instance;

    private final Context context;
    private String source = "";
    private boolean limited;

    private EventTracker(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static synchronized EventTracker getInstance(Context context) {
        if (instance == null) {
            instance = new EventTracker(context);
        }
        return instance;
    }

    /**
     * Same shared instance as getInstance(Context).
     */
    public static EventTracker a(Context context) {
        return getInstance(context);
    }

    /**
     * The screen the products are for, which decides whether out-of-stock products are kept.
     */
    public void a(String source) {
        this.source = source;
    }

    /**
     * Whether the query asked for one variant a product only.
     */
    public void a(boolean limited) {
        this.limited = limited;
    }

    /**
     * Products of a nodes reply; nodes that are not products, or products hidden for the screen,
     * are left out.
     */
    public ArrayList<ProductModel> a(List<Storefront.Node> nodes) {
        ArrayList<ProductModel> productModels = new ArrayList<>();
        if (nodes == null) {
            return productModels;
        }
        for (Storefront.Node node : nodes) {
            if (node instanceof Storefront.Product) {
                ProductModel productModel = StorefrontMapper.createProductModel(context, (Storefront.Product) node, source, null, false);
                if (productModel != null) {
                    productModel.setIsAllDetailsAvailable(!limited);
                    productModels.add(productModel);
                }
            }
        }
        return productModels;
    }

    /**
     * Products of a recommendations reply.
     */
    public ArrayList<ProductModel> b(List<Storefront.Product> products) {
        ArrayList<ProductModel> productModels = new ArrayList<>();
        if (products == null) {
            return productModels;
        }
        for (Storefront.Product product : products) {
            ProductModel productModel = StorefrontMapper.createProductModel(context, product, source, null, false);
            if (productModel != null) {
                productModel.setIsAllDetailsAvailable(!limited);
                productModels.add(productModel);
            }
        }
        return productModels;
    }

    /**
     * One product a variant node, holding that variant alone.
     */
    public ArrayList<ProductModel> c(List<Storefront.Node> nodes) {
        return toProductModels(nodes);
    }

    /**
     * One product a variant node, holding that variant alone, with the variant's image as its
     * own; nodes that are not variants are left out.
     */
    public ArrayList<ProductModel> toProductModels(List<Storefront.Node> nodes) {
        ArrayList<ProductModel> productModels = new ArrayList<>();
        if (nodes == null) {
            return productModels;
        }
        for (Storefront.Node node : nodes) {
            if (!(node instanceof Storefront.ProductVariant)) {
                continue;
            }
            Storefront.ProductVariant gVariant = (Storefront.ProductVariant) node;
            Variant variant = StorefrontMapper.createVariant(context, 0, gVariant, false);
            if (variant == null) {
                continue;
            }
            ProductModel productModel = new ProductModel();
            Storefront.Product product = gVariant.getProduct();
            if (product != null) {
                String productId = product.getId() != null ? product.getId().toString() : "";
                productModel.setProduct_id(productId.replace("gid://shopify/Product/", ""));
                productModel.setTitle(product.getTitle());
                productModel.setProductHandle(product.getHandle());
                productModel.setProduct_type_new(product.getProductType());
                if (product.getTags() != null) {
                    productModel.setTags(String.join(", ", product.getTags()));
                }
                if (product.getPublishedAt() != null) {
                    productModel.setPublished_at(product.getPublishedAt().toString());
                }
                variant.setProduct_id(productModel.getProduct_id());
            }
            productModel.setIsOutOfStock(!Boolean.TRUE.equals(gVariant.getAvailableForSale()));
            ArrayList<Variant> variantList = new ArrayList<>();
            variantList.add(variant);
            productModel.setVariantList(variantList);
            if (variant.getImageInfoArrayList() != null && !variant.getImageInfoArrayList().isEmpty()) {
                productModel.setImageInfo(variant.getImageInfoArrayList().get(0));
                productModel.setImageInfoList(new ArrayList<>(variant.getImageInfoArrayList()));
            }
            productModels.add(productModel);
        }
        return productModels;
    }

    /**
     * The metafields asked for that the item has; identifiers it lacks come back as null entries
     * and are skipped.
     */
    public ArrayList<MetaFieldModel> parseMetaFields(List<Storefront.Metafield> metafields) {
        ArrayList<MetaFieldModel> metaFieldModels = new ArrayList<>();
        if (metafields == null) {
            return metaFieldModels;
        }
        for (Storefront.Metafield metafield : metafields) {
            if (metafield == null) {
                continue;
            }
            MetaFieldModel metaFieldModel = new MetaFieldModel();
            metaFieldModel.setNamespace(metafield.getNamespace());
            metaFieldModel.setKey(metafield.getKey());
            metaFieldModel.setValue(metafield.getValue());
            metaFieldModels.add(metaFieldModel);
        }
        return metaFieldModels;
    }

    /**
     * A collection's metafields, as parseMetaFields reads a product's.
     */
    public ArrayList<MetaFieldModel> toMetaFieldModels(List<Storefront.Metafield> metafields) {
        return parseMetaFields(metafields);
    }

    /**
     * The product details a cart line carries in the cart JSON.
     */
    public JSONObject buildProductJson(ProductModel productModel) throws JSONException {
        JSONObject product = new JSONObject();
        product.put("product_id", productModel.getProduct_id());
        product.put("title", productModel.getTitle());
        product.put("handle", productModel.getProductHandle());
        product.put("product_type", productModel.getProduct_type());
        product.put("vendor", productModel.getVendor());
        product.put("tags", productModel.getTags());
        if (productModel.getImageInfo() != null) {
            product.put("image", productModel.getImageInfo().getSrc());
        }
        JSONArray variants = new JSONArray();
        if (productModel.getVariantList() != null) {
            for (Variant variant : productModel.getVariantList()) {
                JSONObject variantJson = new JSONObject();
                variantJson.put("id", variant.getVariants_Id());
                variantJson.put("title", variant.getTitle());
                variantJson.put("price", variant.getPrice());
                variantJson.put("compare_at_price", variant.getOriginal_price());
                variantJson.put("sku", variant.getSku());
                variants.put(variantJson);
            }
        }
        product.put("variants", variants);
        return product;
    }
}
