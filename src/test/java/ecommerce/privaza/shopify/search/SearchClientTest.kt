/*
 * Checks that SearchClient.parseSearchResponse turns a JSON results array into ProductModel
 * entries in the order given. A result without msrp is still kept, with its price in the first
 * variant.
 */
package ecommerce.privaza.shopify.search

import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import privaza.android.baselib.model.ProductModel

@RunWith(RobolectricTestRunner::class)
class SearchClientTest {

    @Test
    fun aResultWithAPriceButNoMsrpIsKeptWithoutACompareAtPrice() {
        val config = SearchClient.getInstance()!!.parseSearchResponse(
            """{"results": [{"uid": "7003", "name": "Canvas Tote Bag", "price": "45.00"},
               {"uid": "7001", "name": "Linen Shirt", "price": "58.00", "msrp": "72.00"}]}""")

        val products = (config!!.object1 as ArrayList<*>).map { it as ProductModel }
        assertEquals(listOf("Canvas Tote Bag", "Linen Shirt"), products.map { it.title })
        // The tote bag's price string "45.00" becomes the float 45 on its single variant.
        assertEquals(45f, products[0].variantList[0].price)
        // With no msrp the compare-at price reads 0f, and the item itself stays in the list, as
        // the title check above shows.
        assertEquals(0f, products[0].variantList[0].original_price)
    }
}
