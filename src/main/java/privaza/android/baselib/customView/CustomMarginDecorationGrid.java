/*
 * Offsets come from the adapter position and the span count, with each column gap split between
 * its two neighbours. A layout manager that is not a GridLayoutManager counts as one column.
 */
package privaza.android.baselib.customView;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing of a grid: 8dp between columns and rows and none at the outer edges.
 */
public class CustomMarginDecorationGrid extends RecyclerView.ItemDecoration {

    private final int spacing;

    public CustomMarginDecorationGrid(Context context) {
        // 8dp in pixels, for example 16 at density 2.
        spacing = Math.round(8 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        int spanCount = 1;
        if (parent.getLayoutManager() instanceof GridLayoutManager)
            spanCount = ((GridLayoutManager) parent.getLayoutManager()).getSpanCount();
        if (position == RecyclerView.NO_POSITION)
            return;
        // With spacing 16 and 2 columns, column 0 gets left 0 and right 8, and column 1 gets left
        // 8 and right 0, so the gap adds up to 16.
        int column = position % spanCount;
        outRect.left = column * spacing / spanCount;
        outRect.right = spacing - (column + 1) * spacing / spanCount;
        // Items of the first row get no top offset.
        if (position >= spanCount)
            outRect.top = spacing;
    }
}
