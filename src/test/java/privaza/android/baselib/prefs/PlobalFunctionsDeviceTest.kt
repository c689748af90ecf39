package privaza.android.baselib.prefs

import android.provider.Settings
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class PlobalFunctionsDeviceTest {

    @Test
    fun theMacIdIsTheDeviceIdTheServerGaveBackElseTheDevicesOwnId() {
        val app = RuntimeEnvironment.getApplication()
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "android-id-1")
        // one PlobalFunctions lives as long as the process; earlier tests' applications are gone, so this test's app gets its own
        PlobalFunctions::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        val functions = PlobalFunctions.getInstance(app)
        val prefs = EncryptedPrefs(app, app.packageName)

        // before the first init answer only the device's own id is known
        assertEquals("android-id-1", functions.macId)

        // the splash keeps the id init gave back under "mac_id"
        prefs.putString("mac_id", "device-42")
        assertEquals("device-42", functions.macId)
    }
}
