/*
 * Checks that migrateLegacyPreferences carries a string set from the app's default preferences
 * into the private file named after the package. commit writes synchronously, so the value is on
 * disk before migration reads it.
 */
package privaza.android.baselib.prefs

import android.content.Context
import android.preference.PreferenceManager
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class EncryptedPrefsTest {

    @Test
    fun migrationKeepsAStringSetOfTheDefaultFile() {
        val app = RuntimeEnvironment.getApplication()
        PreferenceManager.getDefaultSharedPreferences(app).edit().putStringSet("recent", setOf("tee", "linen")).commit()

        EncryptedPrefs(app, app.packageName).migrateLegacyPreferences()

        assertEquals(setOf("tee", "linen"), app.getSharedPreferences(app.packageName, Context.MODE_PRIVATE).getStringSet("recent", null))
    }
}
