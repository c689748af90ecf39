/*
 * notificationSetting(save, value) returns the stored choice; with save true it first stores
 * value, with save false it only reads. The instance is shared across tests, so the first call
 * fixes the start state at on.
 */
package privaza.android.baselib.prefs

import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PlobalFunctionsNotificationTest {

    private val functions = PlobalFunctions.getInstance(RuntimeEnvironment.getApplication())

    @Test
    fun notificationsAreOnUntilSwitchedOffAndStayAsSaved() {
        functions.notificationSetting(true, true)
        assertTrue(functions.notificationSetting(false, false))
        assertFalse(functions.notificationSetting(true, false))
        // reading (save off) leaves the saved choice as it is, whatever value comes with it
        assertFalse(functions.notificationSetting(false, true))
        assertTrue(functions.notificationSetting(true, true))
    }
}
