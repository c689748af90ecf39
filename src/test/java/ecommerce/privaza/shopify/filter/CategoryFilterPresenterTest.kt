/*
 * Tests CategoryFilterPresenter.buildProductFilters, which turns each selected value of each
 * FilterModel into one Storefront.ProductFilter built from the value's input_type JSON. The
 * expected text is what appendTo writes for each filter. A slider takes its range from the
 * selected value, while list and boolean filters keep their input JSON as it is.
 */
package ecommerce.privaza.shopify.filter

import com.shopify.buy3.Storefront
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import privaza.android.baselib.model.FilterModel
import privaza.android.baselib.model.FilterValueModel

@RunWith(RobolectricTestRunner::class)
class CategoryFilterPresenterTest {

    private fun filter(type: String, vararg selected: FilterValueModel) = FilterModel().apply {
        this.type = type
        selectedValues = arrayListOf(*selected)
    }

    private fun value(text: String, input: String) = FilterValueModel().apply {
        value = text
        input_type = input
    }

    /**
     * appendTo writes the filter as GraphQL input text, which the asserts compare as plain
     * strings.
     */
    private fun text(filter: Storefront.ProductFilter) = StringBuilder().also { filter.appendTo(it) }.toString()

    @Test
    fun eachSelectedValueBecomesOneProductFilter() {
        val filters = arrayListOf(
            filter("slider", value("10,50", """{"price":{"min":0,"max":100}}""")),
            filter("list",
                value("Acme", """{"productVendor":"Acme"}"""),
                value("Red", """{"variantOption":{"name":"Color","value":"Red"}}""")),
            filter("boolean", value("In stock", """{"available":true}"""))
        )

        val productFilters = CategoryFilterPresenter().buildProductFilters(filters).map(::text)

        // Filters come out in input order, and within a filter in the order of its selected
        // values: four filters from three FilterModels.
        assertEquals(
            listOf(
                "{price:{min:10.0,max:50.0}}",
                "{productVendor:\"Acme\"}",
                "{variantOption:{name:\"Color\",value:\"Red\"}}",
                "{available:true}"
            ),
            productFilters
        )
    }

    @Test
    fun filtersWithoutSelectedValuesAddNothing() {
        val empty = FilterModel().apply { type = "list" }
        assertEquals(0, CategoryFilterPresenter().buildProductFilters(arrayListOf(empty)).size)
        // A filter with no selected values and a null list both give an empty result.
        assertEquals(0, CategoryFilterPresenter().buildProductFilters(null).size)
    }
}
