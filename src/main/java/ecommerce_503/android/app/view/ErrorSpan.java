/*
 * Each constructor sets one of typeface or colour and leaves the other null; apply changes only
 * the one that is set. It is called both for drawing and for measuring, so text width is computed
 * with the typeface used to draw it.
 */
package ecommerce_503.android.app.view;

import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.style.MetricAffectingSpan;

/**
 * Styles an error message: in the given colour, or in the app's typeface.
 */
public class ErrorSpan extends MetricAffectingSpan {
    private final Typeface typeface;
    /**
     * Integer, not int, so null can mean no colour change.
     */
    private final Integer color;

    public ErrorSpan(Typeface typeface) {
        this.typeface = typeface;
        this.color = null;
    }

    public ErrorSpan(int color) {
        this.typeface = null;
        this.color = color;
    }

    @Override
    public void updateDrawState(TextPaint paint) {
        apply(paint);
    }

    @Override
    public void updateMeasureState(TextPaint paint) {
        apply(paint);
    }

    private void apply(TextPaint paint) {
        if (typeface != null)
            paint.setTypeface(typeface);
        if (color != null)
            paint.setColor(color);
    }
}
