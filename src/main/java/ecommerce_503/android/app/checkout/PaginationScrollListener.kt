/*
 * Calls loadMore when a RecyclerView using a LinearLayoutManager scrolls to its last item, unless
 * the subclass reports the last page or a load already in progress.
 */
package ecommerce_503.android.app.checkout

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

abstract class PaginationScrollListener
/**
 * Supports only LinearLayoutManager.
 */
(private val layoutManager: LinearLayoutManager) : RecyclerView.OnScrollListener() {

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)

        val visibleItemCount = layoutManager.childCount
        val totalItemCount = layoutManager.itemCount
        val firstVisibleItemPosition = layoutManager.findFirstVisibleItemPosition()

            // Requests the next page once the end of the list is visible
            if (!isLastPage && !isLoading) {
                // Example: 5 visible children starting at position 15 of 20 items gives 5 + 15 >=
                // 20, so loadMore runs; a position of -1 means nothing is visible, and that case
                // is skipped.
                if (visibleItemCount + firstVisibleItemPosition >= totalItemCount
                        && firstVisibleItemPosition >= 0) {
                    loadMore()
                }
            }
    }

    protected abstract fun loadMore()

    abstract val isLastPage: Boolean

    abstract val isLoading: Boolean

}
