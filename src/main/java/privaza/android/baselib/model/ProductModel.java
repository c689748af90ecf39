/*
 * Holds a product's catalogue data, its variants, images, metafields, options and subscription
 * plans, and app-side flags, as public fields with getters and setters. Two copy paths both use
 * Java serialization: writeToParcel and CREATOR carry the product through a Parcel, and clone
 * round-trips it through an in-memory byte array. Either path writes the nested lists in full, so
 * each Variant, ImageInfo, MetaFieldModel, ProductOptions and SubscriptionModel it reaches must be
 * Serializable when written. The resulting copy shares no list or nested object with the source,
 * so edits to one never reach the other.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;

import privaza.android.baselib.model.integrations.SubscriptionModel;

/**
 * Product as shown in lists and details: Shopify fields plus the app's own flags.
 */
public class ProductModel implements Serializable, Parcelable {

    public String product_id;
    public String title;
    public String product_type;
    public String product_type_new;
    /**
     * Unlike the lists below, these two collection lists start as null until their setters run, so
     * check for null before reading them.
     */
    public ArrayList<String> linked_collection_ids;
    public ArrayList<String> linked_collection_title;
    public String description;
    public String vendor;
    public String productHandle;
    public String productURL;
    public String created_at;
    public String updated_at;
    public String published_at;
    public String tags;
    public String excludeProperties;
    public String cursor;
    public String jsonObject;
    public String price_max_variant;
    public String ratins;
    /**
     * Starts empty, so a product with no variants yet still iterates safely. The getter hands out
     * this same list.
     */
    public ArrayList<Variant> variantList = new ArrayList<>();
    public ArrayList<ImageInfo> imageInfoList = new ArrayList<>();
    /**
     * A single image kept apart from imageInfoList. Nothing in this class links the two, so
     * setting one leaves the other unchanged.
     */
    public ImageInfo imageInfo;
    public ArrayList<MetaFieldModel> metaFieldModelArrayList = new ArrayList<>();
    public ArrayList<ProductOptions> optionList = new ArrayList<>();
    /**
     * Only a getter exists, so callers add to the returned list directly. The messages travel with
     * the product in parcel copies and clones.
     */
    public ArrayList<String> messages = new ArrayList<>();
    public ArrayList<SubscriptionModel> subscription = new ArrayList<>();
    /**
     * These primitive flags read false until set. They are serialized like any other field, so a
     * copy keeps their current values.
     */
    public boolean isOutOfStock;
    public boolean subscriptionOnly;
    public boolean isAllDetailsAvailable;
    public boolean language_api_called;
    public boolean rating_api_called;
    public String product_selected_lang_title;
    public String product_selected_lang_description;

    public String getProduct_id() {
        return product_id;
    }

    public void setProduct_id(String product_id) {
        this.product_id = product_id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getProduct_type() {
        return product_type;
    }

    public void setLinked_collection_ids(ArrayList<String> linked_collection_ids) {
        this.linked_collection_ids = linked_collection_ids;
    }

    public void setLinked_collection_title(ArrayList<String> linked_collection_title) {
        this.linked_collection_title = linked_collection_title;
    }

    public void setProduct_type(String product_type) {
        this.product_type = product_type;
    }

    public String getProduct_type_new() {
        return product_type_new;
    }

    public void setProduct_type_new(String product_type_new) {
        this.product_type_new = product_type_new;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getProductHandle() {
        return productHandle;
    }

    public void setProductHandle(String productHandle) {
        this.productHandle = productHandle;
    }

    public String getProductURL() {
        return productURL;
    }

    public void setProductURL(String productURL) {
        this.productURL = productURL;
    }

    public String getCreated_at() {
        return created_at;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
    }

    public String getUpdated_at() {
        return updated_at;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    public String getPublished_at() {
        return published_at;
    }

    public void setPublished_at(String published_at) {
        this.published_at = published_at;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public String getExcludeProperties() {
        return excludeProperties;
    }

    public void setExcludeProperties(String excludeProperties) {
        this.excludeProperties = excludeProperties;
    }

    public String getCursor() {
        return cursor;
    }

    public void setCursor(String cursor) {
        this.cursor = cursor;
    }

    public String getJsonObject() {
        return jsonObject;
    }

    public void setJsonObject(String jsonObject) {
        this.jsonObject = jsonObject;
    }

    public String getPrice_max_variant() {
        return price_max_variant;
    }

    public void setPrice_max_variant(String price_max_variant) {
        this.price_max_variant = price_max_variant;
    }

    public String getRatins() {
        return ratins;
    }

    public void setRatins(String ratins) {
        this.ratins = ratins;
    }

    /**
     * Returns the stored list itself, so adding or removing variants through it changes this
     * product.
     */
    public ArrayList<Variant> getVariantList() {
        return variantList;
    }

    public void setVariantList(ArrayList<Variant> variantList) {
        this.variantList = variantList;
    }

    public ArrayList<ImageInfo> getImageInfoList() {
        return imageInfoList;
    }

    public void setImageInfoList(ArrayList<ImageInfo> imageInfoList) {
        this.imageInfoList = imageInfoList;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    public ArrayList<MetaFieldModel> getMetaFieldModelArrayList() {
        return metaFieldModelArrayList;
    }

    public void setMetaFieldModelArrayList(ArrayList<MetaFieldModel> metaFieldModelArrayList) {
        this.metaFieldModelArrayList = metaFieldModelArrayList;
    }

    public ArrayList<ProductOptions> getOptionList() {
        return optionList;
    }

    public void setOptionList(ArrayList<ProductOptions> optionList) {
        this.optionList = optionList;
    }

    public ArrayList<String> getMessages() {
        return messages;
    }

    public ArrayList<SubscriptionModel> getSubscription() {
        return subscription;
    }

    public void setSubscription(ArrayList<SubscriptionModel> subscription) {
        this.subscription = subscription;
    }

    public boolean isOutOfStock() {
        return isOutOfStock;
    }

    public void setIsOutOfStock(boolean isOutOfStock) {
        this.isOutOfStock = isOutOfStock;
    }

    public boolean isSubscriptionOnly() {
        return subscriptionOnly;
    }

    public void setSubscriptionOnly(boolean subscriptionOnly) {
        this.subscriptionOnly = subscriptionOnly;
    }

    public boolean isAllDetailsAvailable() {
        return isAllDetailsAvailable;
    }

    public void setIsAllDetailsAvailable(boolean isAllDetailsAvailable) {
        this.isAllDetailsAvailable = isAllDetailsAvailable;
    }

    /**
     * The whole object travels as one serialized value, so a parcel copy is a deep copy.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes the whole product graph in one call, every nested list in full, so a product with
        // many variants and images makes a large parcel.
        dest.writeSerializable(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<ProductModel> CREATOR = new Creator<ProductModel>() {
        @Override
        public ProductModel createFromParcel(Parcel in) {
            // The rebuilt product gets fresh nested lists and objects, none shared with the
            // product that was written.
            return (ProductModel) in.readSerializable();
        }

        @Override
        public ProductModel[] newArray(int size) {
            return new ProductModel[size];
        }
    };

    /**
     * A deep copy, made by serializing this product; fields that cannot be serialized are left empty
     * in the copy.
     */
    @Override
    public ProductModel clone() {
        // Overrides Object.clone without calling super.clone, so the class needs no Cloneable and
        // the copy's fields come only from serialization.
        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            // ObjectOutputStream buffers what it writes. The stream is closed before toByteArray
            // so that all of it reaches the byte array.
            ObjectOutputStream out = new ObjectOutputStream(bytes);
            out.writeObject(this);
            out.close();
            // Reading the bytes back builds a new graph, so every variant, image and list in the
            // copy is a new object. Changing the copy's variants leaves this product unchanged.
            return (ProductModel) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject();
        } catch (Exception e) {
            // Serialization failures, such as a nested object that is not Serializable, are
            // checked exceptions here. They are rethrown unchecked so callers of clone need no try
            // block.
            throw new IllegalStateException(e);
        }
    }
}
