/*
 * Checks that ReferrerListener stores an install-referrer broadcast's referrer extra in encrypted
 * prefs as a link on the deep link host. When the extra is absent, the link stored earlier is left
 * untouched.
 */
package ecommerce_503.android.app

import android.content.Intent
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import privaza.android.baselib.prefs.EncryptedPrefs

@RunWith(RobolectricTestRunner::class)
class ReferrerListenerTest {

    private val context = RuntimeEnvironment.getApplication()
    private val prefs = EncryptedPrefs(context, context.packageName)
    private val key = context.getString(R.string.deeplink_referrer_url)

    private fun referrerBroadcast() = Intent("com.android.vending.INSTALL_REFERRER")

    @Test
    fun theReferrerIsKeptAsAPathOfTheLinkHost() {
        // A referrer of collections/gifts?utm_source=store becomes the host + "/" + the referrer,
        // with its query kept as is.
        ReferrerListener().onReceive(context, referrerBroadcast().putExtra("referrer", "collections/gifts?utm_source=store"))
        assertEquals(context.getString(R.string.deep_link_host) + "/collections/gifts?utm_source=store", prefs.getString2(key, ""))
    }

    @Test
    fun aBroadcastWithoutReferrerKeepsTheLinkStoredBefore() {
        // Seeds an earlier link so the test can see that a broadcast without a referrer does not
        // overwrite it.
        prefs.putString(key, "https://shop.example.com/cart")
        ReferrerListener().onReceive(context, referrerBroadcast())
        assertEquals("https://shop.example.com/cart", prefs.getString2(key, ""))
    }
}
