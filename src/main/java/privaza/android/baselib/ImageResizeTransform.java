package privaza.android.baselib;

import android.content.Context;
import android.graphics.Bitmap;

import com.squareup.picasso.Transformation;

/**
 * Scales a loaded image to the given size. With one side 0 the image keeps its proportions and
 * only the other side is fixed; with both 0 the image is left as it is.
 */
public class ImageResizeTransform implements Transformation {

    private final int width;
    private final int height;

    public ImageResizeTransform(Context context, int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        int targetWidth = width;
        int targetHeight = height;
        if (targetWidth <= 0 && targetHeight <= 0)
            return source;
        if (targetWidth <= 0)
            targetWidth = Math.max(1, Math.round(source.getWidth() * (targetHeight / (float) source.getHeight())));
        if (targetHeight <= 0)
            targetHeight = Math.max(1, Math.round(source.getHeight() * (targetWidth / (float) source.getWidth())));
        if (targetWidth == source.getWidth() && targetHeight == source.getHeight())
            return source;
        Bitmap result = Bitmap.createScaledBitmap(source, targetWidth, targetHeight, true);
        if (result != source)
            source.recycle();
        return result;
    }

    @Override
    public String key() {
        return "resize(" + width + "x" + height + ")";
    }
}
