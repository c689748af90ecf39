/*
 * Describes one media item: its ids, several source URLs, type, optional video URL, position and
 * timestamps. Parcelling writes and reads the whole object as one Java-serialized value. The
 * three-argument constructor fills only imageId, src and type.
 */
package privaza.android.baselib.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * An image or video of a product, collection or banner.
 */
public class ImageInfo implements Serializable, Parcelable {

    /**
     * imageId and id are separate fields with separate accessors; nothing here keeps them equal.
     */
    public String imageId;
    public String id;
    public String src;
    public String originalSrc;
    /**
     * small has no accessor and is read and written through the field.
     */
    public String small;
    public String type;
    public String videoUrl;
    public int position;
    public String created_at;
    public String updated_at;

    public String getImageId() {
        return imageId;
    }

    public void setImageId(String imageId) {
        this.imageId = imageId;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getSrc() {
        return src;
    }

    public void setSrc(String src) {
        this.src = src;
    }

    public String getOriginalSrc() {
        return originalSrc;
    }

    public void setOriginalSrc(String originalSrc) {
        this.originalSrc = originalSrc;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    public void setCreated_at(String created_at) {
        this.created_at = created_at;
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

    public static final Creator<ImageInfo> CREATOR = new Creator<ImageInfo>() {
        @Override
        public ImageInfo createFromParcel(Parcel in) {
            // Returns a new ImageInfo, not the instance that was written.
            return (ImageInfo) in.readSerializable();
        }

        @Override
        public ImageInfo[] newArray(int size) {
            return new ImageInfo[size];
        }
    };

    /**
     * Needed because declaring the three-argument constructor removes Java's implicit no-argument
     * one.
     */
    public ImageInfo() {
    }

    /**
     * Every other field keeps its default: null for the Strings and 0 for position.
     */
    public ImageInfo(String imageId, String src, String type) {
        this.imageId = imageId;
        this.src = src;
        this.type = type;
    }
}
