/*
 * Binds FilterAdapter to one slider-type price filter under a search integration type, then moves
 * the RangeSlider and records what the adapter reports. The filter's single value 10,500 gives the
 * range. Both a narrowed range and one dragged back to its limits are reported, as the two floats
 * joined by a comma.
 */
package ecommerce_503.android.app.filter

import android.view.ContextThemeWrapper
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.slider.RangeSlider
import ecommerce_503.android.app.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import privaza.android.baselib.model.FilterModel
import privaza.android.baselib.model.FilterValueModel
import privaza.android.baselib.model.IntegrationsModel

@RunWith(RobolectricTestRunner::class)
class FilterAdapterTest {

    @Test
    fun aPriceRangeDraggedBackToItsLimitsIsReportedForASearchIntegration() {
        // The app theme wraps the context, since the Material slider needs a Material theme to
        // inflate.
        val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), R.style.AppTheme)
        val price = FilterModel().apply {
            name = "Price"
            type = "slider"
            values = arrayListOf(FilterValueModel().apply { label = "10,500" })
        }
        var reported: String? = null
        // the filter screen keeps the reported value as the category's one selection
        val adapter = FilterAdapter(context, IntegrationsModel().apply { type = "searchanise" }, arrayListOf(price)) { category, value, _, _ ->
            category!!.selectedValues.apply { clear(); add(value!!) }
            reported = value!!.value
        }
        val holder = adapter.onCreateViewHolder(RecyclerView(context).apply { layoutManager = LinearLayoutManager(context) }, 0)
        adapter.onBindViewHolder(holder, 0)
        val slider = holder.itemView.findViewById<RangeSlider>(R.id.rangeSlider_items)

        slider.setValues(50f, 500f)
        assertEquals("50.0,500.0", reported)
        // Back at the limits 10 and 500, the value is still reported as "10.0,500.0".
        slider.setValues(10f, 500f)
        assertEquals("10.0,500.0", reported)
    }
}
