/*
 * Tests when PaginationScrollListener calls loadMore, using a real RecyclerView laid out at 300 by
 * 500 px with 100 px rows, so five rows show at a time. list scrolls to a start row before layout.
 * loadsAfterScroll wraps the layout manager in a Pager with fixed last-page and loading flags,
 * sends one downward scroll and returns the loadMore count.
 */
package ecommerce_503.android.app.checkout

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PaginationScrollListenerTest {

    /**
     * Each of the count rows is a TextView with a fixed 100 px height, which keeps row positions
     * predictable.
     */
    private class Rows(val count: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            object : RecyclerView.ViewHolder(TextView(parent.context).apply {
                layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100)
            }) {}

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            (holder.itemView as TextView).text = "row $position"
        }

        override fun getItemCount() = count
    }

    /**
     * The last-page and loading flags are fixed at construction, and loadMore only counts its
     * calls.
     */
    private class Pager(manager: LinearLayoutManager, override val isLastPage: Boolean,
                        override val isLoading: Boolean) : PaginationScrollListener(manager) {
        var loads = 0
        override fun loadMore() { loads++ }
    }

    /** A list of [rows] rows, 100 px each, in a 500 px window scrolled to [position]. */
    private fun list(rows: Int, position: Int): RecyclerView {
        val recycler = RecyclerView(RuntimeEnvironment.getApplication())
        recycler.layoutManager = LinearLayoutManager(recycler.context)
        recycler.adapter = Rows(rows)
        (recycler.layoutManager as LinearLayoutManager).scrollToPositionWithOffset(position, 0)
        recycler.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
            View.MeasureSpec.makeMeasureSpec(500, View.MeasureSpec.EXACTLY))
        recycler.layout(0, 0, 300, 500)
        return recycler
    }

    private fun loadsAfterScroll(recycler: RecyclerView, lastPage: Boolean = false, loading: Boolean = false): Int {
        val pager = Pager(recycler.layoutManager as LinearLayoutManager, lastPage, loading)
        // One call with dy 10 acts as a small scroll down.
        pager.onScrolled(recycler, 0, 10)
        return pager.loads
    }

    @Test
    fun loadsTheNextPageOnlyWhenTheLastRowIsVisible() {
        // From row 15, rows 15 to 19 fill the 500 px and the last of 20 rows is visible, so one
        // load. From row 5, rows 5 to 9 show and nothing loads.
        assertEquals(1, loadsAfterScroll(list(20, 15)))
        assertEquals(0, loadsAfterScroll(list(20, 5)))
    }

    @Test
    fun loadsNothingOnTheLastPageWhileLoadingOrWhenEmpty() {
        assertEquals(0, loadsAfterScroll(list(20, 15), lastPage = true))
        assertEquals(0, loadsAfterScroll(list(20, 15), loading = true))
        // An empty list triggers no load even with both flags false.
        assertEquals(0, loadsAfterScroll(list(0, 0)))
    }
}
