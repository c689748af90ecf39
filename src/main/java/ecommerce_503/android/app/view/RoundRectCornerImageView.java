/*
 * Converts the 8 dp radius to pixels once, at construction. Each onDraw rebuilds the rounded path
 * from the current width and height and clips the canvas before ImageView draws its picture.
 * Because the path is rebuilt on every draw, a change of size needs no extra handling.
 */
package ecommerce_503.android.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * An ImageView whose picture is clipped to a rectangle with rounded corners (8 dp radius).
 */
public class RoundRectCornerImageView extends AppCompatImageView {
    /**
     * Reused across draws and reset before each rebuild.
     */
    private final Path clipPath = new Path();
    private final RectF bounds = new RectF();
    private float radius;

    public RoundRectCornerImageView(Context context) {
        super(context);
        init();
    }

    public RoundRectCornerImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public RoundRectCornerImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Pixel radius from density; at density 2.0 this is 16 px.
        radius = 8 * getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        bounds.set(0, 0, getWidth(), getHeight());
        clipPath.reset();
        clipPath.addRoundRect(bounds, radius, radius, Path.Direction.CW);
        // Only drawing done after this clip is rounded; View.draw paints the background before
        // onDraw, so the background is not clipped.
        canvas.clipPath(clipPath);
        super.onDraw(canvas);
    }
}
