/*
 * Starts a StandInServer over a copy of its data with the refund policy removed from shop.json.
 * Fetches the shop's policies with PoliciesRequest through a GraphClient built for that server.
 * The Single's JSONArray must list the remaining policies in a fixed order, each with a handle,
 * title and URL. The server is stopped after the test.
 */
package ecommerce.privaza.shopify.network.request

import android.os.Looper
import com.google.gson.JsonParser
import com.shopify.buy3.GraphClient
import java.nio.file.Files
import java.nio.file.Path
import org.json.JSONArray
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import stubs.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class PoliciesRequestTest {

    private val context = RuntimeEnvironment.getApplication()
    private var server: StandInServer? = null

    @After
    fun stop() {
        server?.stop()
    }

    @Test
    fun theShopsPoliciesComeInOrderAndOneTheShopHasNotSetIsLeftOut() {
        val data: Path = Files.createTempDirectory("policies")
        // The data is copied to a temporary directory so that removing a policy does not change
        // the default files.
        Files.list(StandInServer.defaultDataDir()).use { files -> files.forEach { Files.copy(it, data.resolve(it.fileName)) } }
        val shop = JsonParser.parseString(String(Files.readAllBytes(data.resolve("shop.json")))).asJsonObject
        // With refundPolicy gone the result must leave it out rather than return an empty entry.
        shop.getAsJsonObject("policies").remove("refundPolicy")
        Files.write(data.resolve("shop.json"), shop.toString().toByteArray())
        val started = StandInServer.start(0, data)
        server = started

        // the client answers on the main looper, so it runs while waiting
        val observer = PoliciesRequest(GraphClient.build(context, started.baseUrl(), started.storefrontToken())).getShopPolicies().test()
        // At most 1000 rounds of 20 ms, about 20 seconds, before the asserts report a missing
        // value.
        for (i in 0 until 1000) {
            if (observer.valueCount() > 0 || observer.errorCount() > 0) break
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        observer.assertNoErrors()
        val policies: JSONArray = observer.values()[0]

        // Four policies remain, in this order: privacy, shipping, terms of service and
        // subscription.
        assertEquals(listOf("privacy-policy", "shipping-policy", "terms-of-service", "subscription-policy"),
            (0 until policies.length()).map { policies.getJSONObject(it).getString("handle") })
        assertEquals("Shipping policy", policies.getJSONObject(1).getString("title"))
        // Each policy's URL is the server's base URL followed by /policies/ and its handle.
        assertEquals(started.baseUrl() + "/policies/shipping-policy", policies.getJSONObject(1).getString("url"))
    }
}
