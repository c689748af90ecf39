/*
 * Carries the display options of the category screens as public fields with bean-style accessors.
 * It is passed between components as a Parcelable, but writeToParcel puts the whole object in as a
 * single Java-serialized value and CREATOR reads it back. So every field, the ThemeModel included,
 * goes through Java serialization rather than separate parcel writes.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Display options of the category screens.
 */
public class CategoryConfigModel implements Serializable, Parcelable {

    /**
     * The booleans here start false and the int starts at 0 until something assigns them; the
     * accessors add no checks or defaults of their own.
     */
    public boolean show_thumbnail_on_root;
    public boolean show_thumbnail_on_children;
    public String thumbnail_type;
    public String thumbnail_view_type;
    public int title_max_line_count;
    public boolean show_sub_title;
    public boolean show_title;
    public boolean is_Subcategories_on_plp;
    /**
     * Serialized with the rest of the object in writeToParcel, so ThemeModel must be Serializable
     * or the write throws.
     */
    public ThemeModel theme_model;

    public boolean isShow_thumbnail_on_root() {
        return show_thumbnail_on_root;
    }

    public void setShow_thumbnail_on_root(boolean show_thumbnail_on_root) {
        this.show_thumbnail_on_root = show_thumbnail_on_root;
    }

    public boolean isShow_thumbnail_on_children() {
        return show_thumbnail_on_children;
    }

    public void setShow_thumbnail_on_children(boolean show_thumbnail_on_children) {
        this.show_thumbnail_on_children = show_thumbnail_on_children;
    }

    public String getThumbnail_type() {
        return thumbnail_type;
    }

    public void setThumbnail_type(String thumbnail_type) {
        this.thumbnail_type = thumbnail_type;
    }

    public String getThumbnail_view_type() {
        return thumbnail_view_type;
    }

    public void setThumbnail_view_type(String thumbnail_view_type) {
        this.thumbnail_view_type = thumbnail_view_type;
    }

    public int getTitle_max_line_count() {
        return title_max_line_count;
    }

    public void setTitle_max_line_count(int title_max_line_count) {
        this.title_max_line_count = title_max_line_count;
    }

    public boolean isShow_sub_title() {
        return show_sub_title;
    }

    public void setShow_sub_title(boolean show_sub_title) {
        this.show_sub_title = show_sub_title;
    }

    public boolean isShow_title() {
        return show_title;
    }

    public void setShow_title(boolean show_title) {
        this.show_title = show_title;
    }

    public boolean isIs_Subcategories_on_plp() {
        return is_Subcategories_on_plp;
    }

    public void setIs_Subcategories_on_plp(boolean is_Subcategories_on_plp) {
        this.is_Subcategories_on_plp = is_Subcategories_on_plp;
    }

    public ThemeModel getTheme_model() {
        return theme_model;
    }

    public void setTheme_model(ThemeModel theme_model) {
        this.theme_model = theme_model;
    }

    /**
     * The category screens receive these options in their arguments as one serialized value.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeSerializable(this);
    }

    @Override
    public int describeContents() {
        // 0 because the parcel holds no file descriptors.
        return 0;
    }

    public static final Creator<CategoryConfigModel> CREATOR = new Creator<CategoryConfigModel>() {
        @Override
        public CategoryConfigModel createFromParcel(Parcel in) {
            // Reads back the single value writeToParcel wrote and casts it; the result is a new
            // object, not the instance that was written.
            return (CategoryConfigModel) in.readSerializable();
        }

        @Override
        public CategoryConfigModel[] newArray(int size) {
            // Returns an array of nulls for the Parcelable framework to fill.
            return new CategoryConfigModel[size];
        }
    };
}
