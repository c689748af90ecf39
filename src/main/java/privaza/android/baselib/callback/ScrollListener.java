/*
 * Callback forwarding a RecyclerView scroll with its horizontal and vertical deltas.
 */
package privaza.android.baselib.callback;

import androidx.recyclerview.widget.RecyclerView;

public interface ScrollListener {

    void onScrolled(RecyclerView recyclerView, int dx, int dy);
}
