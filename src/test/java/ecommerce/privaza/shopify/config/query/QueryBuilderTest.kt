/*
 * Tests QueryBuilder's string builders: buildFilterQuery turns the selected values of each filter
 * into restrictBy parts, and toSortQuery maps a sort key to sortBy and sortOrder parts.
 */
package ecommerce.privaza.shopify.config.query

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import privaza.android.baselib.model.FilterModel
import privaza.android.baselib.model.FilterValueModel

@RunWith(RobolectricTestRunner::class)
class QueryBuilderTest {

    private fun filter(id: String, vararg selected: String) = FilterModel().apply {
        this.id = id
        selectedValues = ArrayList(selected.map { FilterValueModel().apply { value = it } })
    }

    @Test
    fun eachFilterWithSelectionsRestrictsByItsValuesAndOthersAddNothing() {
        // The values of a filter are joined with "|" and the filters keep their order.
        // product_type has no selections, so it adds no part.
        assertEquals("&restrictBy[vendor]=North Loom|Clay&restrictBy[tags]=gift",
            QueryBuilder.buildFilterQuery(arrayListOf(filter("vendor", "North Loom", "Clay"), filter("product_type"), filter("tags", "gift"))))
        // A null filter list gives an empty string, not an exception.
        assertEquals("", QueryBuilder.buildFilterQuery(null))
    }

    @Test
    fun aKnownSortKeyGivesItsSortAndAnUnknownOneTheNewestFirst() {
        assertEquals("&sortBy=price&sortOrder=asc", QueryBuilder.toSortQuery("PRICE-ASC"))
        // An unrecognised key falls back to created, descending, the newest first.
        assertEquals("&sortBy=created&sortOrder=desc", QueryBuilder.toSortQuery("price-ascending"))
    }
}
