// Stand-in for SuperImageView (not served): an image view with a crop feature.
package com.codeforvictory.android.superimageview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.codeforvictory.android.superimageview.crop.CroppedImage;

public class SuperImageView extends AppCompatImageView {

    private CroppedImage croppedImage;

    public SuperImageView(Context context) {
        this(context, null);
    }

    public SuperImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        croppedImage = new CroppedImage(this);
    }

    /** The view's feature of that class, or null; the crop feature is always there. */
    public <T> T getFeature(Class<T> featureClass) {
        return featureClass.isInstance(croppedImage) ? featureClass.cast(croppedImage) : null;
    }

    @Override
    protected boolean setFrame(int l, int t, int r, int b) {
        boolean changed = super.setFrame(l, t, r, b);
        if (croppedImage != null) croppedImage.apply();
        return changed;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        // Null while the superclass constructor sets an image from XML.
        if (croppedImage != null) croppedImage.apply();
    }
}
