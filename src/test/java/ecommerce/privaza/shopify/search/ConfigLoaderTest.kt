/*
 * Tests ConfigLoader: parseConfig turns a category JSON string into a model only when error is 0
 * and arrangement is non-empty, and fetchConfig fails when the server has no JSON at the given
 * address.
 */
package ecommerce.privaza.shopify.search

import org.json.JSONArray
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import stubs.server.StandInServer

@RunWith(RobolectricTestRunner::class)
class ConfigLoaderTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun aCategoryJsonGivesItsArrangementOnlyWhenItHasNoErrorAndEntries() {
        // An empty URL is enough here because parseConfig works on the string it is given and
        // fetches nothing.
        val loader = ConfigLoader(context, "")

        val model = loader.parseConfig("""{"error": 0, "arrangement": [{"type": "category", "title": "Hats"}]}""")

        // The arrangement array comes back in object2.
        assertEquals("Hats", (model!!.object2 as JSONArray).getJSONObject(0).getString("title"))
        assertNull(loader.parseConfig("""{"error": 1, "arrangement": [{"type": "category", "title": "Hats"}]}"""))
        assertNull(loader.parseConfig("""{"error": 0, "arrangement": []}"""))
        // A missing error field counts as a failure too, so the result is null even with a
        // non-empty arrangement.
        assertNull(loader.parseConfig("""{"arrangement": [{"type": "category", "title": "Hats"}]}"""))
    }

    @Test
    fun aCategoryJsonTheServerDoesNotHaveFailsTheFetch() {
        // Port 0 picks a free port, and the server serves its default data.
        val server = StandInServer.start(0)
        try {
            // No JSON is served at /categories/none, so the fetch ends with an error, which
            // materialize delivers as a notification.
            val missing = ConfigLoader(context, server.baseUrl() + "/categories/none").fetchConfig().materialize().blockingFirst()

            assertTrue(missing.isOnError)
        } finally {
            server.stop()
        }
    }
}
