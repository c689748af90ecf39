/*
 * Drives SearchFetcher through fetchConfig and then parseConfig, the order both tests keep, and
 * checks how a paged JSON reply becomes products plus a tag object. The tag in object2 carries the
 * search keyword, the next start index under TAG and a products_end flag. On an empty page it
 * carries a false REQUEST_STATUS instead. A reply with no items key at all gives null rather than
 * a config.
 */
package ecommerce.privaza.shopify.search

import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import privaza.android.baselib.model.IntegrationsModel
import privaza.android.baselib.model.ProductModel

@RunWith(RobolectricTestRunner::class)
class SearchFetcherTest {

    private val context = RuntimeEnvironment.getApplication()

    /**
     * Builds one result item with a single available variant. Its tags use the [:ATTR:] separator,
     * which the parser turns into a comma list, so "a[:ATTR:]b" becomes "a,b".
     */
    private fun item(id: Int, title: String) = """{"product_id": "$id", "title": "$title", "link": "/products/$id", "tags": "a[:ATTR:]b",
        "shopify_variants": [{"variant_id": "${id}1", "price": 20, "list_price": 25, "available": "1", "options": {}}]}"""

    @Test
    fun aPageOfItemsGivesItsProductsTheKeywordTheNextStartAndWhetherItIsTheLast() {
        val fetcher = SearchFetcher(context, IntegrationsModel().apply { url = "https://search.example/getresults?api_key=k" }, "tee", "", "", "")
        // fetchConfig is called with an empty argument before any parseConfig, in both tests.
        fetcher.fetchConfig("")

        val first = fetcher.parseConfig("""{"startIndex": 0, "itemsPerPage": 2, "totalItems": 3, "items": [${item(1, "Tee")}, ${item(2, "Top")}]}""")
        val firstTag = first!!.object2 as JSONObject
        assertEquals(listOf("Tee", "Top"), (first.object1 as ArrayList<*>).map { (it as ProductModel).title })
        assertEquals("tee", firstTag.getString("keywords"))
        // The next start is startIndex plus the items on this page, 0 + 2 = 2, and with totalItems
        // 3 this page is not the end.
        assertEquals("2", firstTag.getString("TAG"))
        assertFalse(firstTag.getBoolean("products_end"))
        assertEquals("a,b", (first.object1 as ArrayList<*>).map { (it as ProductModel).tags }[0])

        val last = fetcher.parseConfig("""{"startIndex": 2, "itemsPerPage": 2, "totalItems": 3, "items": [${item(3, "Tank")}]}""")
        // startIndex 2 plus one item reaches totalItems 3, so products_end turns true.
        assertEquals(true, (last!!.object2 as JSONObject).getBoolean("products_end"))
    }

    @Test
    fun noItemsIsAFailedRequestWithoutANextStartAndAReplyWithoutItemsIsNone() {
        val fetcher = SearchFetcher(context, IntegrationsModel().apply { url = "https://search.example/getresults?api_key=k" }, "zzz", "", "", "")
        fetcher.fetchConfig("")

        val empty = fetcher.parseConfig("""{"startIndex": 0, "itemsPerPage": 10, "totalItems": 0, "items": []}""")
        val tag = empty!!.object2 as JSONObject
        assertFalse(tag.getBoolean("REQUEST_STATUS"))
        // An empty items array still gives a config, but it is marked failed and carries no TAG.
        assertFalse(tag.has("TAG"))
        // Without the items key the parser returns null instead of a config.
        assertNull(fetcher.parseConfig("""{"startIndex": 0, "itemsPerPage": 10, "totalItems": 0}"""))
    }
}
