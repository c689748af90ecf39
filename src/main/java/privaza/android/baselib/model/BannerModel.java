/*
 * Holds a banner in public fields. view_type, image_type, start_time, end_time, position,
 * isAvailable, parent_id, published_at, description and updated_at have setters but no getters, so
 * readers use the fields. Times stay as strings, with no parsing here. Parceling uses Java
 * serialization of the whole object, nested CategoryModel and ImageInfo included, so those types
 * must be Serializable as well, or writing the parcel throws.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * A banner: its image, target and schedule, and the collection it links to.
 */
public class BannerModel implements Serializable, Parcelable {

    public String banner_id;
    public String banner_name;
    public String banner_url;
    public String web_url;
    public String type_of_banner;
    public String view_type;
    public String image_type;
    public String start_time;
    public String end_time;
    /**
     * 0 unless set.
     */
    public int position;
    /**
     * Null unless set. When present it travels inside the serialized copy.
     */
    public CategoryModel categoryModel;
    /**
     * False unless set through setIsAvailable or the field.
     */
    public boolean isAvailable;
    /**
     * Null unless set. It is copied along with the banner when parceled.
     */
    public ImageInfo imageInfo;
    public String parent_id;
    public String published_at;
    public String description;
    public String updated_at;

    public String getBanner_id() {
        return banner_id;
    }

    public void setBanner_id(String banner_id) {
        this.banner_id = banner_id;
    }

    public String getBanner_name() {
        return banner_name;
    }

    public void setBanner_name(String banner_name) {
        this.banner_name = banner_name;
    }

    public String getBanner_url() {
        return banner_url;
    }

    public void setBanner_url(String banner_url) {
        this.banner_url = banner_url;
    }

    public String getWeb_url() {
        return web_url;
    }

    public void setWeb_url(String web_url) {
        this.web_url = web_url;
    }

    public String getType_of_banner() {
        return type_of_banner;
    }

    public void setType_of_banner(String type_of_banner) {
        this.type_of_banner = type_of_banner;
    }

    public void setView_type(String view_type) {
        this.view_type = view_type;
    }

    public void setImage_type(String image_type) {
        this.image_type = image_type;
    }

    public void setStart_time(String start_time) {
        this.start_time = start_time;
    }

    public void setEnd_time(String end_time) {
        this.end_time = end_time;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public CategoryModel getCategoryModel() {
        return categoryModel;
    }

    public void setCategoryModel(CategoryModel categoryModel) {
        this.categoryModel = categoryModel;
    }

    public void setIsAvailable(boolean isAvailable) {
        this.isAvailable = isAvailable;
    }

    public ImageInfo getImageInfo() {
        return imageInfo;
    }

    public void setImageInfo(ImageInfo imageInfo) {
        this.imageInfo = imageInfo;
    }

    public void setParent_id(String parent_id) {
        this.parent_id = parent_id;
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
        // The receiving side reads this single value back in createFromParcel.
        dest.writeSerializable(this);
    }

    @Override
    public int describeContents() {
        // 0: no file descriptors are written.
        return 0;
    }

    public static final Creator<BannerModel> CREATOR = new Creator<BannerModel>() {
        @Override
        public BannerModel createFromParcel(Parcel in) {
            // The cast holds because writeToParcel wrote only this object.
            return (BannerModel) in.readSerializable();
        }

        @Override
        public BannerModel[] newArray(int size) {
            return new BannerModel[size];
        }
    };
}
