/*
 * Builds a resumed AppCompatActivity with Robolectric and reads its shadow's last permission
 * request. Without POST_NOTIFICATIONS granted, exactly that one permission must be requested; with
 * it granted, no request may be made.
 */
package privaza.android.baselib.prefs

import android.Manifest
import androidx.appcompat.app.AppCompatActivity
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** PlobalFunctions.requestNotificationPermission: the main menu's request for the notification permission. */
@RunWith(RobolectricTestRunner::class)
class PlobalFunctionsPermissionTest {

    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun withoutThePermissionTheActivityAsksForIt() {
        // setup() takes the activity through create, start and resume, as it would be when the
        // menu asks.
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        PlobalFunctions.requestNotificationPermission(activity, activity)
        assertArrayEquals(arrayOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(activity).lastRequestedPermission.requestedPermissions)
    }

    @Test
    fun withThePermissionNothingIsAsked() {
        // The grant goes on the application before the activity is built, and the activity's own
        // check is expected to see it.
        shadowOf(context).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        val activity = Robolectric.buildActivity(AppCompatActivity::class.java).setup().get()
        PlobalFunctions.requestNotificationPermission(activity, activity)
        assertNull(shadowOf(activity).lastRequestedPermission)
    }
}
