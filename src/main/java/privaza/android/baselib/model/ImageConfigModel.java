/*
 * Holds how product images are laid out: view type, half width in pixels and alignment type.
 */
package privaza.android.baselib.model;

import java.io.Serializable;

/**
 * How product images are sized and aligned.
 */
public class ImageConfigModel implements Serializable {

    public String image_view_type;
    /**
     * Only getters exist, so values arrive by direct field assignment.
     */
    public int half_width_px;
    public String image_alignment_type;

    public String getImage_view_type() {
        return image_view_type;
    }

    public int getHalf_width_px() {
        return half_width_px;
    }

    public String getImage_alignment_type() {
        return image_alignment_type;
    }
}
