/*
 * Describes one category node for the catalogue screens: its identity, display settings, theme,
 * image and child categories. Children are further CategoryModel instances in subCategories, with
 * their layouts in subCategorieLayoutModels, so one object can carry a whole subtree. It is
 * parcelled by Java-serializing the whole graph, so every non-transient field and every child
 * travels with it, while the transient icon JSON does not.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;
import java.util.ArrayList;

import org.json.JSONObject;

/**
 * A collection or category with its display settings and sub-categories.
 */
public class CategoryModel implements Serializable, Parcelable {

    public String category_id;
    public String category_name;
    public String sub_title;
    public String handle;
    public String sortOrder;
    public int position;
    public String categoryType;
    public String tags;
    /**
     * Unlike the list fields below, this one has no initial value and stays null until
     * setTagsForCategory is called.
     */
    public ArrayList<String> tagsForCategory;
    /**
     * themeModel and theme_model are separate fields: setThemeModel writes only themeModel,
     * setTheme_model writes only theme_model, and only themeModel has a getter, so a value set
     * through one is not seen through the other.
     */
    public ThemeModel themeModel;
    public ThemeModel theme_model;
    /**
     * Transient, so Java serialization skips it: after a round trip through writeToParcel and
     * CREATOR it is null.
     */
    public transient JSONObject iconJsonObject;
    /**
     * A String despite its name, so it is serialized with the object, unlike iconJsonObject.
     */
    public String configurationJsonObject;
    public ImageInfo imageInfo;
    public ArrayList<LayoutModel> subCategorieLayoutModels = new ArrayList<>();
    /**
     * Starts as an empty list rather than null; there is no setter, and getSubCategories returns
     * this same list, so changes made through it change this category.
     */
    public ArrayList<CategoryModel> subCategories = new ArrayList<>();
    public String parent_id;
    public boolean isAvailable;
    public String published_at;
    public String description;
    public String updated_at;

    public String getCategory_id() {
        return category_id;
    }

    public void setCategory_id(String category_id) {
        this.category_id = category_id;
    }

    public String getCategory_name() {
        return category_name;
    }

    public void setCategory_name(String category_name) {
        this.category_name = category_name;
    }

    public void setSub_title(String sub_title) {
        this.sub_title = sub_title;
    }

    public String getHandle() {
        return handle;
    }

    public void setHandle(String handle) {
        this.handle = handle;
    }

    public String getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(String sortOrder) {
        this.sortOrder = sortOrder;
    }

    public int getPosition() {
        return position;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public String getCategoryType() {
        return categoryType;
    }

    public void setCategoryType(String categoryType) {
        this.categoryType = categoryType;
    }

    public String getTags() {
        return tags;
    }

    public void setTags(String tags) {
        this.tags = tags;
    }

    public ArrayList<String> getTagsForCategory() {
        return tagsForCategory;
    }

    public void setTagsForCategory(ArrayList<String> tagsForCategory) {
        this.tagsForCategory = tagsForCategory;
    }

    public ThemeModel getThemeModel() {
        return themeModel;
    }

    public void setThemeModel(ThemeModel themeModel) {
        this.themeModel = themeModel;
    }

    public void setTheme_model(ThemeModel theme_model) {
        this.theme_model = theme_model;
    }

    public JSONObject getIconJsonObject() {
        return iconJsonObject;
    }

    public void setIconJsonObject(JSONObject iconJsonObject) {
        this.iconJsonObject = iconJsonObject;
    }

    public String getConfigurationJsonObject() {
        return configurationJsonObject;
    }

    public void setConfigurationJsonObject(String configurationJsonObject) {
        this.configurationJsonObject = configurationJsonObject;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    public ArrayList<LayoutModel> getSubCategorieLayoutModels() {
        return subCategorieLayoutModels;
    }

    public void setSubCategorieLayoutModels(ArrayList<LayoutModel> subCategorieLayoutModels) {
        this.subCategorieLayoutModels = subCategorieLayoutModels;
    }

    public ArrayList<CategoryModel> getSubCategories() {
        return subCategories;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
    }

    public void setIsAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    public void setPublished_at(String published_at) {
        this.published_at = published_at;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setUpdated_at(String updated_at) {
        this.updated_at = updated_at;
    }

    /**
     * The whole object travels as one serialized value, so a parcel copy is a deep copy.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public static final Creator<CategoryModel> CREATOR = new Creator<CategoryModel>() {
        @Override
        public CategoryModel createFromParcel(Parcel in) {
            // Rebuilds the whole subtree: every child category, layout and image comes back as a
            // new instance, and iconJsonObject is null on each of them.
            return (CategoryModel) in.readSerializable();
        }

        @Override
        public CategoryModel[] newArray(int size) {
            return new CategoryModel[size];
        }
    };
}
