/*
 * A page-change listener set up in setViewPager keeps the tab row in step with the pager. While
 * the pager scrolls, the listener passes position and offset to TabStrip, which redraws the
 * underline between the current and the next tab, and scrolls this view to keep the current tab
 * centred. On page selection it also snaps the underline, marks only that tab selected and centres
 * it. TabStrip draws the underline and the dividers in its own onDraw, using the latest position
 * it was given.
 */
package ecommerce_503.android.app.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import ecommerce_503.android.app.FeatureConfig;
import ecommerce_503.android.app.R;

/**
 * A scrollable row of tabs for a ViewPager: one tab (layout sliding_tab_item, with its badge
 * txt_cart_count) per page, titled with the adapter's page title. Tapping a tab shows its page; the
 * selected tab is underlined in the theme colour and the tabs are separated by dividers.
 */
public class SlidingTabLayout extends HorizontalScrollView {
    private final TabStrip tabStrip;
    private ViewPager viewPager;

    public SlidingTabLayout(Context context) {
        this(context, null);
    }

    public SlidingTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setHorizontalScrollBarEnabled(false);
        // Stretches the strip to at least this view's width, so weighted tabs share the full
        // width.
        setFillViewport(true);
        tabStrip = new TabStrip(context);
        addView(tabStrip, LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
    }

    /**
     * The row holding the tab views, in page order.
     */
    public LinearLayout getTabStripView() {
        return tabStrip;
    }

    /**
     * Colours of the dividers between tabs, used in turn.
     */
    public void setDividerColors(int... colors) {
        // The array is used as given; an empty array draws no dividers.
        tabStrip.dividerColors = colors;
        tabStrip.invalidate();
    }

    public void setViewPager(ViewPager viewPager) {
        // Old tabs are removed before a new pager is set.
        tabStrip.removeAllViews();
        this.viewPager = viewPager;
        // A null pager leaves an empty row.
        if (viewPager == null) return;
        viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                tabStrip.onPageScrolled(position, positionOffset);
                scrollToTab(position, positionOffset);
            }

            @Override
            public void onPageSelected(int position) {
                // Offset 0 places the underline fully under the selected tab.
                tabStrip.onPageScrolled(position, 0f);
                scrollToTab(position, 0f);
                updateSelection(position);
            }
        });
        populateTabs();
    }

    private void populateTabs() {
        PagerAdapter adapter = viewPager.getAdapter();
        // Without an adapter no tabs are built and no selection is set.
        if (adapter == null) return;
        LayoutInflater inflater = LayoutInflater.from(getContext());
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = inflater.inflate(R.layout.sliding_tab_item, tabStrip, false);
            TextView title = tab.findViewById(R.id.sliding_tab_title);
            CharSequence pageTitle = adapter.getPageTitle(i);
            // A null page title shows as empty text.
            title.setText(pageTitle != null ? pageTitle : "");
            final int position = i;
            tab.setOnClickListener(v -> viewPager.setCurrentItem(position));
            // Width 0 with weight 1 gives each tab an equal share of the strip.
            tabStrip.addView(tab, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1f));
        }
        // Sets the selection and the underline for the current page before any scroll event
        // arrives.
        updateSelection(viewPager.getCurrentItem());
        tabStrip.onPageScrolled(viewPager.getCurrentItem(), 0f);
    }

    private void updateSelection(int position) {
        for (int i = 0; i < tabStrip.getChildCount(); i++) {
            tabStrip.getChildAt(i).setSelected(i == position);
        }
    }

    private void scrollToTab(int position, float offset) {
        View tab = tabStrip.getChildAt(position);
        if (tab == null) return;
        // Extra shift toward the next tab, in pixels.
        int extra = (int) (offset * tab.getWidth());
        // Centres the tab: with tab left 300, tab width 100, offset 0.5 and view width 400, it
        // scrolls to 300 + 50 - 150 = 200; HorizontalScrollView clamps the value to the scrollable
        // range.
        scrollTo(tab.getLeft() + extra - (getWidth() - tab.getWidth()) / 2, 0);
    }

    private static class TabStrip extends LinearLayout {
        private final Paint indicatorPaint = new Paint();
        private final Paint dividerPaint = new Paint();
        private final int indicatorHeight;
        private final int dividerWidth;
        private int[] dividerColors = new int[0];
        private int selectedPosition;
        private float selectionOffset;

        TabStrip(Context context) {
            super(context);
            // LinearLayout without a background otherwise skips onDraw, and the underline and
            // dividers would never be painted.
            setWillNotDraw(false);
            setOrientation(HORIZONTAL);
            float density = getResources().getDisplayMetrics().density;
            // The underline is 3 dp high; dividers are at least 1 px wide.
            indicatorHeight = (int) (3 * density);
            dividerWidth = Math.max(1, (int) density);
        }

        void onPageScrolled(int position, float offset) {
            selectedPosition = position;
            selectionOffset = offset;
            invalidate();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);
            int height = getHeight();
            View selected = getChildAt(selectedPosition);
            if (selected != null) {
                int left = selected.getLeft();
                int right = selected.getRight();
                View next = getChildAt(selectedPosition + 1);
                if (selectionOffset > 0f && next != null) {
                    // Linear blend of the two tabs' edges; with left 0, next left 100 and offset
                    // 0.25 the underline starts at 25.
                    left = (int) (selectionOffset * next.getLeft() + (1f - selectionOffset) * left);
                    right = (int) (selectionOffset * next.getRight() + (1f - selectionOffset) * right);
                }
                indicatorPaint.setColor(FeatureConfig.getThemeColor());
                canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
            }
            if (dividerColors.length > 0) {
                // Dividers go after every tab but the last, from a quarter to three quarters of
                // the height; with colours A and B the dividers after tabs 0, 1 and 2 are A, B, A.
                for (int i = 0; i < getChildCount() - 1; i++) {
                    View child = getChildAt(i);
                    dividerPaint.setColor(dividerColors[i % dividerColors.length]);
                    canvas.drawRect(child.getRight(), height / 4f, child.getRight() + dividerWidth, height * 3 / 4f, dividerPaint);
                }
            }
        }
    }
}
