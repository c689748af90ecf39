/*
 * Checks that the stream from SearchLoader.fetchConfig ends with an error, rather than never
 * ending, when its search URL points at a port where no server listens.
 */
package ecommerce.privaza.shopify.search2

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import privaza.android.baselib.model.IntegrationsModel
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class SearchLoaderTest {

    @Test
    fun aSearchTheServerCannotBeReachedForEndsWithAnError() {
        // nothing listens on port 1, so the request fails at once
        val integration = IntegrationsModel().apply { url = "http://127.0.0.1:1/search?ticket=k" }
        val observer = SearchLoader(RuntimeEnvironment.getApplication(), integration, "tee", "", "").fetchConfig().test()

        // Waits up to ten seconds for the stream to end; false here means it never finished.
        assertTrue(observer.awaitTerminalEvent(10, TimeUnit.SECONDS))
        observer.assertError(Exception::class.java)
    }
}
