// Stand-in for AutoScrollViewPager (not served): a ViewPager that moves to the next page at a fixed interval.
package com.kcode.autoscrollviewpager.view;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

public class AutoScrollViewPager extends ViewPager {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private int intervalMillis;

    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            PagerAdapter adapter = getAdapter();
            if (adapter != null && adapter.getCount() > 1) {
                setCurrentItem(getCurrentItem() + 1, true);
            }
            handler.postDelayed(this, intervalMillis);
        }
    };

    public AutoScrollViewPager(Context context) {
        super(context);
    }

    public AutoScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the adapter's pages and, for a positive interval, advances one page every intervalMillis. */
    public void a(b_2 adapter, int intervalMillis) {
        adapter.a = this;
        setAdapter(adapter);
        this.intervalMillis = intervalMillis;
        restart();
    }

    private void restart() {
        handler.removeCallbacks(advance);
        if (intervalMillis > 0 && isAttachedToWindow()) handler.postDelayed(advance, intervalMillis);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restart();
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(advance);
        super.onDetachedFromWindow();
    }
}
