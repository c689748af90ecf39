/*
 * Tests GetConfigHandlerNew.getMyOrderConfig, which reads the order_actions and order_tracking
 * settings from the package's EncryptedPrefs file. The result's object4 holds the actions left
 * after filtering, and object2 a JSON object of order settings. Missing settings give no actions,
 * and unreadable JSON ends the stream in an error.
 */
package ecommerce.privaza.shopify.common

import org.json.JSONArray
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import privaza.android.baselib.prefs.EncryptedPrefs

@RunWith(RobolectricTestRunner::class)
class GetConfigHandlerNewTest {

    private val context = RuntimeEnvironment.getApplication()
    private val prefs = EncryptedPrefs(context, context.packageName)

    @Test
    fun anOrdersActionsAreTheEnabledOnesAndTrackingIsLeftToEachFulfilmentWhenTrackedSo() {
        prefs.putString("order_actions", """[{"enabled":true,"link_type":"reorder","label":"Reorder"},
            {"enabled":false,"link_type":"cancel_order","label":"Cancel"},
            {"enabled":true,"link_type":"tracking","label":"Track"},
            {"link_type":"webview","label":"Help"}]""")
        prefs.putString("order_tracking", """{"type":"fulfillment_wise"}""")

        val config = GetConfigHandlerNew.getMyOrderConfig(context).blockingFirst()

        val actions = config.object4 as JSONArray
        // Of four actions only reorder is left: cancel is disabled, Help has no enabled flag, and
        // tracking is dropped because tracking is handled per fulfilment.
        assertEquals(1, actions.length())
        assertEquals("reorder", actions.getJSONObject(0).getString("link_type"))
        assertEquals("fulfillment_wise", (config.object2 as JSONObject).getString("order_tracking"))
    }

    @Test
    fun withoutStoredSettingsAnOrderHasNoActionsAndNoReorder() {
        val config = GetConfigHandlerNew.getMyOrderConfig(context).blockingFirst()

        assertNull(config.object4)
        assertFalse((config.object2 as JSONObject).has("reorder"))
    }

    @Test
    fun aMalformedStoredSettingEndsInAnError() {
        prefs.putString("order_actions", "[{")

        // materialize turns the error into a notification, so blockingFirst returns it instead of
        // throwing.
        val error = GetConfigHandlerNew.getMyOrderConfig(context).materialize().blockingFirst()

        assertTrue(error.isOnError)
    }
}
