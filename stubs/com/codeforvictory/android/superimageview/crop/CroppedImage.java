// Stand-in for SuperImageView (not served): fills the view with the image and crops it towards one side.
package com.codeforvictory.android.superimageview.crop;

import android.graphics.Matrix;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class CroppedImage {

    private final ImageView view;
    private int cropType = -1;

    public CroppedImage(ImageView view) {
        this.view = view;
    }

    /**
     * 1 keeps the left edge, 4 the right edge (both centred vertically), 6 the top edge and 7 the
     * bottom edge (both centred horizontally). Any other value leaves the view's scale type alone.
     */
    public void setCropType(int cropType) {
        this.cropType = cropType;
        apply();
    }

    /** Scales the image to cover the view and shifts it to the kept edge. */
    public void apply() {
        float alignX, alignY;
        switch (cropType) {
            case 1: alignX = 0f; alignY = 0.5f; break;
            case 4: alignX = 1f; alignY = 0.5f; break;
            case 6: alignX = 0.5f; alignY = 0f; break;
            case 7: alignX = 0.5f; alignY = 1f; break;
            default: return;
        }
        Drawable drawable = view.getDrawable();
        int viewWidth = view.getWidth() - view.getPaddingLeft() - view.getPaddingRight();
        int viewHeight = view.getHeight() - view.getPaddingTop() - view.getPaddingBottom();
        if (drawable == null || viewWidth <= 0 || viewHeight <= 0
                || drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            return;
        }
        float scale = Math.max((float) viewWidth / drawable.getIntrinsicWidth(), (float) viewHeight / drawable.getIntrinsicHeight());
        Matrix matrix = new Matrix();
        matrix.setScale(scale, scale);
        matrix.postTranslate((viewWidth - drawable.getIntrinsicWidth() * scale) * alignX,
                (viewHeight - drawable.getIntrinsicHeight() * scale) * alignY);
        view.setScaleType(ImageView.ScaleType.MATRIX);
        view.setImageMatrix(matrix);
    }
}
