/*
 * The animation is a Runnable that advances activeDot, redraws and reposts itself every 300 ms.
 * The visibility and attach callbacks remove any pending step before posting again, so only one
 * chain runs. Detaching removes the step.
 */
package privaza.android.baselib.customView;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Loading indicator: a row of dots in which one dot after the other is drawn larger, while the
 * view is shown.
 */
public class DotProgressBar extends View {

    private static final int DOT_COUNT = 3;
    private static final long STEP_MILLIS = 300;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Index of the enlarged dot, from 0 to DOT_COUNT - 1.
     */
    private int activeDot = 0;

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            // Wraps from 2 back to 0.
            activeDot = (activeDot + 1) % DOT_COUNT;
            invalidate();
            postDelayed(this, STEP_MILLIS);
        }
    };

    public DotProgressBar(Context context) {
        this(context, null);
    }

    public DotProgressBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DotProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        paint.setColor(Color.GRAY);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 48dp by 16dp. resolveSize gives way to the parent's limits.
        int width = resolveSize((int) (DOT_COUNT * 16 * density), widthMeasureSpec);
        int height = resolveSize((int) (16 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float slot = getWidth() / (float) DOT_COUNT;
        // For a 48dp by 16dp view, slot is 16dp, radius is 4dp and the active dot is 6dp, which
        // still fits inside its slot.
        float radius = Math.min(slot, getHeight()) / 4f;
        for (int i = 0; i < DOT_COUNT; i++) {
            float r = i == activeDot ? radius * 1.5f : radius;
            canvas.drawCircle(slot * i + slot / 2f, getHeight() / 2f, r, paint);
        }
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Removing first keeps repeated visibility changes from starting a second chain.
        removeCallbacks(step);
        // isShown also checks the ancestors, so a hidden parent stops the animation.
        if (visibility == VISIBLE && isShown())
            postDelayed(step, STEP_MILLIS);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        removeCallbacks(step);
        if (isShown())
            postDelayed(step, STEP_MILLIS);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Leaves no step queued once the view is off the window.
        removeCallbacks(step);
        super.onDetachedFromWindow();
    }
}
