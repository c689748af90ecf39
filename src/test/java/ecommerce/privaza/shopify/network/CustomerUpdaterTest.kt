/*
 * Checks that CustomerUpdater.updateCustomer, run with no customer access token in SDKUtility,
 * reports through its TaskListener with onTaskFailed once and no onTaskCompleted.
 */
package ecommerce.privaza.shopify.network

import ecommerce.privaza.shopify.common.SDKUtility
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import privaza.android.baselib.callback.TaskListener

@RunWith(RobolectricTestRunner::class)
class CustomerUpdaterTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun anUpdateWithoutAStoredTokenIsReportedAsFailed() {
        val results = ArrayList<String>()
        SDKUtility.setCustomerAccessToken(null)

        CustomerUpdater(-1, null, context, "sam@example.com", "Sam", "Lee", "", "", object : TaskListener {
            override fun onTaskCompleted(result: Any?) { results.add("completed") }
            override fun onTaskFailed(result: Any?) { results.add("failed") }
        }).updateCustomer()

        // Every callback is recorded in order, so a completed call or a second failure would
        // change this list.
        assertEquals(listOf("failed"), results)
    }
}
