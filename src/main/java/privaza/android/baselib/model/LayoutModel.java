/*
 * Holds one layout section's settings and content lists as plain public fields with matching
 * getters and setters. It passes a whole section, nested sections included, between Android
 * components by writing it into a Parcel through Java serialization. Writing and reading back both
 * go through writeSerializable and readSerializable, so every object reachable from a section must
 * be Serializable when it is written. The three JSONObject fields are transient, so serialization
 * skips them and they read back as null after a parcel round trip.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * One section of a home or drawer layout, parsed from the layout JSON.
 */
public class LayoutModel implements Serializable, Parcelable {

    public String id;
    public String type;
    public String layout_id;
    public String name;
    public String url;
    /**
     * Starts empty rather than null, so callers can iterate or add at once. The setter stores the
     * reference it is given rather than a copy, so it can still put null here or a list that other
     * code also changes.
     */
    public ArrayList<ProductModel> productModel = new ArrayList<>();
    public ArrayList<BannerModel> list = new ArrayList<>();
    public int limit;
    public int originalLimit;
    public int position;
    public int shelf_multiplier;
    public CategoryModel categoryModel;
    public boolean cache_disabled;
    /**
     * Transient because a JSONObject is not Serializable, and without the keyword writeToParcel
     * would fail on the object graph. Expect null here in any section read back from a parcel.
     */
    public transient JSONObject extra_details_object;
    public String extra_details;
    public int rowCount;
    public String bg_color;
    public String timer;
    /**
     * Child sections of the same type. Serialization follows this list recursively, so a parcel
     * copy of a section also copies every child and the children's own children.
     */
    public ArrayList<LayoutModel> layoutModels = new ArrayList<>();
    public transient JSONObject title_theme;
    public int selected_postion;
    public boolean display_title;
    public boolean is_item_decorated;
    /**
     * Like the other JSONObject fields it is transient, and it has only a setter here. It is null
     * in any copy read back from a parcel.
     */
    public transient JSONObject configurationBanner;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLayout_id() {
        return layout_id;
    }

    public void setLayout_id(String layout_id) {
        this.layout_id = layout_id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public ArrayList<ProductModel> getProductModel() {
        return productModel;
    }

    public void setProductModel(ArrayList<ProductModel> productModel) {
        this.productModel = productModel;
    }

    public ArrayList<BannerModel> getList() {
        return list;
    }

    public void setList(ArrayList<BannerModel> list) {
        this.list = list;
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {
        this.limit = limit;
    }

    public int getOriginalLimit() {
        return originalLimit;
    }

    public void setOriginalLimit(int originalLimit) {
        this.originalLimit = originalLimit;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public int getShelf_multiplier() {
        return shelf_multiplier;
    }

    public void setShelf_multiplier(int shelf_multiplier) {
        this.shelf_multiplier = shelf_multiplier;
    }

    public CategoryModel getCategoryModel() {
        return categoryModel;
    }

    public void setCategoryModel(CategoryModel categoryModel) {
        this.categoryModel = categoryModel;
    }

    public boolean isCache_disabled() {
        return cache_disabled;
    }

    public void setCache_disabled(boolean cache_disabled) {
        this.cache_disabled = cache_disabled;
    }

    public JSONObject getExtra_details_object() {
        return extra_details_object;
    }

    public void setExtra_details_object(JSONObject extra_details_object) {
        this.extra_details_object = extra_details_object;
    }

    public String getExtra_details() {
        return extra_details;
    }

    public void setExtra_details(String extra_details) {
        this.extra_details = extra_details;
    }

    public int getRowCount() {
        return rowCount;
    }

    public void setRowCount(int rowCount) {
        this.rowCount = rowCount;
    }

    public String getBg_color() {
        return bg_color;
    }

    public void setBg_color(String bg_color) {
        this.bg_color = bg_color;
    }

    public String getTimer() {
        return timer;
    }

    public void setTimer(String timer) {
        this.timer = timer;
    }

    /**
     * Returns the stored list itself, not a copy, so changes a caller makes to it show up in this
     * section.
     */
    public ArrayList<LayoutModel> getLayoutModels() {
        return layoutModels;
    }

    public void setLayoutModels(ArrayList<LayoutModel> layoutModels) {
        this.layoutModels = layoutModels;
    }

    public JSONObject getTitle_theme() {
        return title_theme;
    }

    public void setTitle_theme(JSONObject title_theme) {
        this.title_theme = title_theme;
    }

    public int getSelected_postion() {
        return selected_postion;
    }

    public void setSelected_postion(int selected_postion) {
        this.selected_postion = selected_postion;
    }

    public boolean isDisplay_title() {
        return display_title;
    }

    public void setDisplay_title(boolean display_title) {
        this.display_title = display_title;
    }

    public void setIs_item_decorated(boolean is_item_decorated) {
        this.is_item_decorated = is_item_decorated;
    }

    public void setConfigurationBanner(JSONObject configurationBanner) {
        this.configurationBanner = configurationBanner;
    }

    /**
     * The whole object travels as one serialized value, so a parcel copy is a deep copy.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // If any non-transient field reached from here holds an object that is not Serializable,
        // this write throws instead of producing a partial parcel.
        dest.writeSerializable(this);
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no content flags are reported.
        return 0;
    }

    /**
     * Android finds this field by name to rebuild a LayoutModel from a parcel, so it must stay
     * public, static and named CREATOR.
     */
    public static final Creator<LayoutModel> CREATOR = new Creator<LayoutModel>() {
        @Override
        public LayoutModel createFromParcel(Parcel in) {
            // Must read exactly the one value that writeToParcel wrote. The cast holds only while
            // the parcel came from this class.
            return (LayoutModel) in.readSerializable();
        }

        @Override
        public LayoutModel[] newArray(int size) {
            // Only allocates the array; its slots stay null until the framework fills them.
            return new LayoutModel[size];
        }
    };
}
