/*
 * Robolectric tests of CategoryTask.fetchCategories against a local JDK HttpServer that stands in
 * for the shop proxy. Every request under /apps/proxy is answered with the current status and body
 * fields. The proxy URL is stored through Utility.storeEcomm before each test. A good reply is
 * expected to fill AppDataHandler's categories, with sub-categories, and send a category
 * broadcast. A 500 reply is expected to end the Observable with an error.
 */
package ecommerce.privaza.shopify.network

import com.sun.net.httpserver.HttpServer
import ecommerce.privaza.shopify.common.Utility
import java.net.InetSocketAddress
import org.json.JSONArray
import org.json.JSONObject
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import privaza.android.baselib.prefs.AppDataHandler

@RunWith(RobolectricTestRunner::class)
class CategoryTaskTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * Port 0 gives a free port on the loopback address. The real port is read back when the proxy
     * URL is stored.
     */
    private val server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
    private var status = 200
    /**
     * status and body are read when a request arrives, so a test sets them before it fetches.
     */
    private var body = ""

    @Before
    fun startProxy() {
        server.createContext("/apps/proxy") { exchange ->
            val bytes = body.toByteArray()
            exchange.sendResponseHeaders(status, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
        // Storing proxy_url is what points CategoryTask at this server instead of a shop.
        Utility.getInstance(context).storeEcomm(JSONObject().put("proxy_url", "http://127.0.0.1:${server.address.port}/apps/proxy"), false)
    }

    @After
    fun stopProxy() {
        server.stop(0)
    }

    @Test
    fun theNavigationLinksBecomeCategoriesHoldingTheirSubCategoriesAndTheCategoryScreenIsTold() {
        // Two top-level links. The first holds one nested product link; the second has none.
        body = JSONObject().put("status", 200).put("error", 0).put("data", JSONArray()
                .put(JSONObject().put("id", "3001").put("title", "Clothing").put("type", "collection").put("handle", "clothing")
                        .put("links", JSONArray().put(JSONObject().put("id", "7001").put("title", "Linen Shirt").put("type", "product"))))
                .put(JSONObject().put("id", "3002").put("title", "Gifts").put("type", "collection").put("handle", "gifts"))).toString()

        // blockingFirst waits for the first emission, the reply Bundle, on the test thread.
        val reply = CategoryTask(context).fetchCategories().blockingFirst()

        assertTrue(reply.getBoolean("REQUEST_STATUS"))
        val categories = AppDataHandler.getInstance(context).categories
        assertEquals(listOf("Clothing", "Gifts"), categories.map { it.category_name })
        // A top-level collection link becomes a category of type category, and the nested link
        // keeps its type product.
        assertEquals(listOf("category", "product"), listOf(categories[0].categoryType, categories[0].subCategories[0].categoryType))
        assertEquals(listOf("Linen Shirt"), categories[0].subCategories.map { it.category_name })
        // A sub-category's parent_id is the id of the link it was nested in, 3001.
        assertEquals("3001", categories[0].subCategories[0].parent_id)
        // The broadcast tells the category screen, with type category_main_menu, that new
        // categories are stored.
        val broadcast = shadowOf(context).broadcastIntents.last()
        assertEquals("category_broadcast", broadcast.action)
        assertEquals("category_main_menu", broadcast.getStringExtra("type"))
    }

    @Test
    fun aFailedReplyIsAnError() {
        status = 500
        body = "{}"

        // materialize turns the error into a notification, so blockingFirst returns it instead of
        // throwing.
        val error = CategoryTask(context).fetchCategories().materialize().blockingFirst()

        assertTrue(error.isOnError)
    }
}
