/*
 * Runs CollectionHandleLoader.loadByHandle against a local HTTP server that records each GraphQL
 * query and answers with canned JSON. The test checks that the loader first asks for the
 * collection id by handle and then loads the page by that id, six products at a time. It also
 * checks that the resulting ConfigModel carries the id's trailing number, the title and the
 * handle. startServer and stopServer bracket each test, so every run gets its own port.
 */
package ecommerce.privaza.shopify.buy3.loader

import android.os.Looper
import com.google.gson.JsonParser
import com.shopify.buy3.GraphClient
import com.sun.net.httpserver.HttpServer
import ecommerce.privaza.shopify.buy3.callback.Callbacks
import ecommerce.privaza.shopify.buy3.convert.ClientFactory
import java.net.InetSocketAddress
import java.util.concurrent.CopyOnWriteArrayList
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import privaza.android.baselib.model.ConfigModel
import privaza.android.baselib.model.ProductModel

@RunWith(RobolectricTestRunner::class)
class CollectionHandleLoaderTest {

    private val context = RuntimeEnvironment.getApplication()
    /**
     * The server's handler thread appends while the test thread reads, so the list must be safe
     * for concurrent use.
     */
    private val queries = CopyOnWriteArrayList<String>()
    private lateinit var server: HttpServer

    @Before
    fun startServer() {
        // Port 0 lets the system pick a free port, which is read back when the client is built.
        server = HttpServer.create(InetSocketAddress("127.0.0.1", 0), 0)
        server.createContext("/") { exchange ->
            val query = JsonParser.parseString(exchange.requestBody.readBytes().toString(Charsets.UTF_8))
                .asJsonObject.get("query").asString
            queries.add(query)
            // The handle lookup answers with the collection id, the page by id with an empty page.
            val reply = if (query.contains("collection(handle:"))
                """{"data":{"collection":{"id":"gid://shopify/Collection/7"}}}"""
            else
                """{"data":{"node":{"__typename":"Collection","id":"gid://shopify/Collection/7","handle":"summer","title":"Summer","updatedAt":"2024-01-01T00:00:00Z","products":{"pageInfo":{"hasNextPage":false},"edges":[]}}}}"""
            val bytes = reply.toByteArray()
            // The length sent in the headers must equal the bytes written; closing the body stream
            // ends the exchange.
            exchange.sendResponseHeaders(200, bytes.size.toLong())
            exchange.responseBody.use { it.write(bytes) }
        }
        server.start()
    }

    @After
    fun stopServer() {
        server.stop(0)
    }

    @Test
    fun aHandleIsResolvedToItsIdAndThePageIsLoadedById() {
        val client = GraphClient.build(context, "http://127.0.0.1:${server.address.port}", "token")
        var page: ConfigModel? = null
        var error: Throwable? = null
        CollectionHandleLoader(ClientFactory.create(), client, context, "", false).loadByHandle("summer", ConfigModel(), "",
            object : Callbacks.QuadResponseCallback<ArrayList<ProductModel>, String, Boolean, ConfigModel> {
                override fun onResponse(products: ArrayList<ProductModel>, cursor: String, hasNextPage: Boolean, config: ConfigModel) {
                    assertEquals(0, products.size)
                    assertEquals(false, hasNextPage)
                    page = config
                }

                override fun onError(e: Throwable?) {
                    // A null error is replaced so that the waiting loop still sees a failure and
                    // stops.
                    error = e ?: Throwable("no error")
                }
            })

        val deadline = System.currentTimeMillis() + 10_000
        // Robolectric holds main-looper work until idle() runs it, so the loop keeps draining the
        // looper while the request runs on other threads, and gives up after ten seconds.
        while (page == null && error == null && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }

        assertEquals(null, error)
        assertTrue(queries[0], queries[0].contains("collection(handle:\"summer\"){id,handle}"))
        assertTrue(queries[1], queries[1].contains("node(id:\"gid://shopify/Collection/7\")"))
        assertTrue(queries[1], queries[1].contains("products(first:6"))
        assertEquals("7", page!!.object1)
        assertEquals("Summer", page!!.object2)
        assertEquals("summer", page!!.object4)
    }
}
