/*
 * Holds one purchasable variant of a product: ids, title, prices, stock quantity, codes, weight,
 * tax, shipping and subscription data, plus lists of metafields, images and options. It is both
 * Serializable and Parcelable, and the Parcelable side is built on the Serializable one, so both
 * carry the same fields. The Storefront selling-plan connection and the plan option list are
 * transient: they live only on the instance that was filled, and a serialized or parcelled copy
 * comes back with both null.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import com.shopify.buy3.Storefront;

import privaza.android.baselib.model.integrations.subscriptions.SellingPlanOptionModel;

/**
 * One purchasable variant of a product.
 */
public class Variant implements Serializable, Parcelable {

    public String variants_Id;
    public String product_id;
    public String title;
    /**
     * price, original_price and total_discount are stored separately; nothing here derives one
     * from another, so setting one leaves the others unchanged.
     */
    public float price;
    public float original_price;
    public float total_discount;
    /**
     * quantity defaults to 0, and quantityCheck is a separate flag that is not computed from
     * quantity here.
     */
    public int quantity;
    public boolean quantityCheck;
    public int position;
    public String sku;
    public String barcode;
    public String weight_unit;
    public float weight;
    /**
     * taxable, productTax and hasSubscription have setters only and are read through their public
     * fields.
     */
    public boolean taxable;
    public float productTax;
    public String created_at;
    public String updated_at;
    public boolean defaultSelected;
    public boolean shippingRequires;
    /**
     * An int, so unlike the float prices it holds no fractional charge.
     */
    public int shippingCharges;
    public boolean hasSubscription;
    /**
     * The three lists start empty rather than null, so their getters return a usable list until a
     * setter stores null; the setters keep the caller's list itself, so later changes by the
     * caller show here.
     */
    public ArrayList<MetaFieldModel> metaFieldModelArrayList = new ArrayList<>();
    public ArrayList<ImageInfo> imageInfoArrayList = new ArrayList<>();
    public ArrayList<ProductOptions> optionList = new ArrayList<>();
    /**
     * Because it is transient, a Variant rebuilt by CREATOR or by deserialization has this null;
     * read the plans from the instance that was filled.
     */
    public transient Storefront.SellingPlanAllocationConnection sellingPlanAllocationConnection;
    public transient List<SellingPlanOptionModel> variantSubscriptionPlanModel;

    public String getVariants_Id() {
        return variants_Id;
    }

    public void setVariants_Id(String variants_Id) {
        this.variants_Id = variants_Id;
    }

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

    public float getPrice() {
        return price;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getOriginal_price() {
        return original_price;
    }

    public void setOriginal_price(float original_price) {
        this.original_price = original_price;
    }

    public float getTotal_discount() {
        return total_discount;
    }

    public void setTotal_discount(float total_discount) {
        this.total_discount = total_discount;
    }

    public int getQuantity() {
        return quantity;
    }

    public void setQuantity(int quantity) {
        this.quantity = quantity;
    }

    public boolean isQuantityCheck() {
        return quantityCheck;
    }

    public void setQuantityCheck(boolean quantityCheck) {
        this.quantityCheck = quantityCheck;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getSku() {
        return sku;
    }

    public void setSku(String sku) {
        this.sku = sku;
    }

    public String getBarcode() {
        return barcode;
    }

    public void setBarcode(String barcode) {
        this.barcode = barcode;
    }

    public String getWeight_unit() {
        return weight_unit;
    }

    public void setWeight_unit(String weight_unit) {
        this.weight_unit = weight_unit;
    }

    public float getWeight() {
        return weight;
    }

    public void setWeight(float weight) {
        this.weight = weight;
    }

    public void setTaxable(boolean taxable) {
        this.taxable = taxable;
    }

    public void setProductTax(float productTax) {
        this.productTax = productTax;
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

    public boolean isDefaultSelected() {
        return defaultSelected;
    }

    public void setDefaultSelected(boolean defaultSelected) {
        this.defaultSelected = defaultSelected;
    }

    public boolean isShippingRequires() {
        return shippingRequires;
    }

    public void setShippingRequires(boolean shippingRequires) {
        this.shippingRequires = shippingRequires;
    }

    public int getShippingCharges() {
        return shippingCharges;
    }

    public void setShippingCharges(int shippingCharges) {
        this.shippingCharges = shippingCharges;
    }

    public void setHasSubscription(boolean hasSubscription) {
        this.hasSubscription = hasSubscription;
    }

    public ArrayList<MetaFieldModel> getMetaFieldModelArrayList() {
        return metaFieldModelArrayList;
    }

    public void setMetaFieldModelArrayList(ArrayList<MetaFieldModel> metaFieldModelArrayList) {
        this.metaFieldModelArrayList = metaFieldModelArrayList;
    }

    public ArrayList<ImageInfo> getImageInfoArrayList() {
        return imageInfoArrayList;
    }

    public void setImageInfoArrayList(ArrayList<ImageInfo> imageInfoArrayList) {
        this.imageInfoArrayList = imageInfoArrayList;
    }

    public ArrayList<ProductOptions> getOptionList() {
        return optionList;
    }

    public void setOptionList(ArrayList<ProductOptions> optionList) {
        this.optionList = optionList;
    }

    public Storefront.SellingPlanAllocationConnection getSellingPlanAllocationConnection() {
        return sellingPlanAllocationConnection;
    }

    public void setSellingPlanAllocationConnection(Storefront.SellingPlanAllocationConnection sellingPlanAllocationConnection) {
        this.sellingPlanAllocationConnection = sellingPlanAllocationConnection;
    }

    public List<SellingPlanOptionModel> getVariantSubscriptionPlanModel() {
        return variantSubscriptionPlanModel;
    }

    public void setVariantSubscriptionPlanModel(List<SellingPlanOptionModel> variantSubscriptionPlanModel) {
        this.variantSubscriptionPlanModel = variantSubscriptionPlanModel;
    }

    /**
     * The whole object travels as one serialized value, so a parcel copy is a deep copy.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // writeSerializable needs every non-transient field to be serializable, down to each
        // element of the metafield, image and option lists, or the write throws; the transient
        // selling-plan fields are left out.
        dest.writeSerializable(this);
    }

    @Override
    public int describeContents() {
        // 0: nothing written here is a file descriptor.
        return 0;
    }

    public static final Creator<Variant> CREATOR = new Creator<Variant>() {
        @Override
        public Variant createFromParcel(Parcel in) {
            // Reads back the one serialized value writeToParcel wrote and casts it; the result is
            // a new Variant whose transient fields are null.
            return (Variant) in.readSerializable();
        }

        @Override
        public Variant[] newArray(int size) {
            // An array of nulls of the given size, as Parcelable requires.
            return new Variant[size];
        }
    };
}
