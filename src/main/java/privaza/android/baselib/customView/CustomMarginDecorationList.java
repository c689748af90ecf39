/*
 * The 8dp are converted to pixels once, in the constructor.
 */
package privaza.android.baselib.customView;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Spacing of a list: 8dp above every item but the first.
 */
public class CustomMarginDecorationList extends RecyclerView.ItemDecoration {

    private final int spacing;

    public CustomMarginDecorationList(Context context) {
        spacing = Math.round(8 * context.getResources().getDisplayMetrics().density);
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // Only positions above 0 pass, so the first item and NO_POSITION (-1) get no offset.
        if (parent.getChildAdapterPosition(view) > 0)
            outRect.top = spacing;
    }
}
