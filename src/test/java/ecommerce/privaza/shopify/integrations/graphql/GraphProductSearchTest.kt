/*
 * Robolectric tests of GraphProductSearch against a StandInServer. The server is started over a
 * temporary copy of its data, with extra copies of the cotton-tee product added. searchProducts
 * returns a Single whose ConfigModel holds the products in object1, whether a further page follows
 * in object2, and the cursor for the next page in object3. The await helper drives the main looper
 * until the Single emits. The test then pages with the first page's cursor and checks that option
 * names and values come through. Each server is stopped after its test.
 */
package ecommerce.privaza.shopify.integrations.graphql

import com.google.gson.JsonArray
import com.google.gson.JsonParser
import android.os.Looper
import com.shopify.buy3.GraphClient
import io.reactivex.Single
import java.nio.file.Files
import java.nio.file.Path
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import privaza.android.baselib.model.ProductModel
import stubs.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class GraphProductSearchTest {

    private val context = RuntimeEnvironment.getApplication()
    private var server: StandInServer? = null

    /** The stand-in shop over a copy of its data with [extraTees] more tees, each with the tee's options. */
    private fun search(extraTees: Int): GraphProductSearch {
        val data: Path = Files.createTempDirectory("graph-search")
        // The data files are copied so the product list can be extended without touching the
        // default data directory.
        Files.list(StandInServer.defaultDataDir()).use { files -> files.forEach { Files.copy(it, data.resolve(it.fileName)) } }
        val products = JsonParser.parseString(String(Files.readAllBytes(data.resolve("products.json")))).asJsonArray
        // first throws if no product has the handle cotton-tee, so the default data must include
        // one.
        val tee = products.first { it.asJsonObject["handle"].asString == "cotton-tee" }.asJsonObject
        for (i in 1..extraTees) {
            val copy = tee.deepCopy()
            // Each copy gets a distinct product id from 9001 upwards and its own handle and title.
            copy.addProperty("id", 9000 + i)
            copy.addProperty("handle", "cotton-tee-$i")
            copy.addProperty("title", "Organic Cotton Tee $i")
            val variants = JsonArray()
            copy.getAsJsonArray("variants").forEachIndexed { n, variant ->
                variants.add(variant.asJsonObject.deepCopy().apply { addProperty("id", 900000 + i * 10 + n) })
            }
            copy.add("variants", variants)
            products.add(copy)
        }
        Files.write(data.resolve("products.json"), products.toString().toByteArray())
        // Port 0 lets the system pick a free port. baseUrl reports the one chosen.
        val started = StandInServer.start(0, data)
        server = started
        return GraphProductSearch(GraphClient.build(context, started.baseUrl(), started.storefrontToken()), context, false)
    }

    @After
    fun stop() {
        server?.stop()
    }

    /** The client answers on the main looper, so it runs while waiting. */
    private fun <T> Single<T>.await(): T {
        val observer = test()
        // At most 1000 passes of idling and a 20 ms sleep, about 20 seconds, before the emptiness
        // is caught by the asserts.
        for (i in 0 until 1000) {
            if (observer.valueCount() > 0 || observer.errorCount() > 0) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        observer.assertNoErrors()
        // assertNoErrors comes first, so a failed search is reported as its error rather than as a
        // missing value.
        return observer.values()[0]
    }

    @Suppress("UNCHECKED_CAST")
    private fun titles(page: privaza.android.baselib.model.ConfigModel) = (page.object1 as ArrayList<ProductModel>).map { it.title }

    @Test
    fun aSearchPagesOnFromTheLastProductsCursorUntilNoPageFollows() {
        // Twenty-four copies plus the original tee make 25 matches: a first page of 20 and a
        // second of 5.
        val search = search(24)

        val first = search.searchProducts("tee", null, "").await()
        // The second request passes the first page's object3 cursor to continue after its last
        // product.
        val second = search.searchProducts("tee", null, first.object3 as String).await()

        assertEquals(20, titles(first).size)
        // object2 is true while more results follow and false on the last page.
        assertEquals(true, first.object2)
        assertEquals(5, titles(second).size)
        assertEquals(false, second.object2)
        // No title appears on both pages, so the cursor picks up after the first page rather than
        // repeating it.
        assertTrue(titles(first).intersect(titles(second).toSet()).isEmpty())
    }

    @Test
    fun foundProductsCarryTheirOptionsAndValues() {
        @Suppress("UNCHECKED_CAST")
        val found = search(0).searchProducts("linen", null, "").await().object1 as ArrayList<ProductModel>

        assertEquals(listOf("Linen Shirt"), found.map { it.title })
        assertEquals(listOf("Size", "Color"), found[0].optionList.map { it.name })
        assertEquals(listOf("S", "M", "L"), found[0].optionList[0].values)
    }
}
