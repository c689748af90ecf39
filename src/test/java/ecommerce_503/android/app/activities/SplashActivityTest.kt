/*
 * Runs SplashActivity against the real ShopifyService, bound through a Recorder so the test can
 * watch messages go to the service and replies come back. The test sets app credentials and a
 * validated network, then starts the screen. It checks that the service was started and that the
 * first message, what 1, carries app_details with the id and key. It then keeps idling the main
 * looper until the service answers on the screen's messenger with a what 1 reply holding
 * REQUEST_STATUS. The After step clears the credentials so other tests see none.
 */
package ecommerce_503.android.app.activities

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import ecommerce_503.android.app.MyApplication
import ecommerce_503.android.app.services.ShopifyService
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.After
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import privaza.android.baselib.prefs.AppConfig2

@RunWith(RobolectricTestRunner::class)
class SplashActivityTest {

    /** Keeps a copy of each message it is given, then passes the message on to [next]. */
    private class Recorder(private val next: Messenger) : Handler(Looper.getMainLooper()) {
        val messages = ArrayList<Message>()
        var replies: Recorder? = null

        override fun handleMessage(msg: Message) {
            // One copy is forwarded and a separate one is stored, since the forwarded message is
            // handed on to another handler.
            val copy = Message.obtain(msg)
            messages.add(Message.obtain(msg))
            // When the sender supplies replyTo, it is swapped for a messenger on a new Recorder,
            // so replies also pass through one and land in replies.
            val screen = msg.replyTo
            if (screen != null) {
                replies = Recorder(screen)
                copy.replyTo = Messenger(replies!!)
            }
            next.send(copy)
        }
    }

    @After
    fun forgetCredentials() {
        AppConfig2.appId = ""
        AppConfig2.appSecret = ""
    }

    @Test
    fun splashBindsTheServiceAndSendsItsFirstRequestThroughShopHelper() {
        val app = RuntimeEnvironment.getApplication()
        assertTrue(app is MyApplication)
        // These credentials are expected back as app_id and api_key in the first request.
        AppConfig2.appId = "app-503"
        AppConfig2.appSecret = "key-503"
        // The config request goes out only on a validated network.
        val connectivity = app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)

        // The screen binds to the real service, through a recorder that sees both directions.
        val service = Robolectric.buildService(ShopifyService::class.java).create().get()
        // onBind gives the service's binder; wrapping it in a Messenger lets the Recorder forward
        // each message to the real service.
        val toService = Recorder(Messenger(service.onBind(Intent())))
        // A bind to ShopifyService now receives the Recorder's binder instead of the service's
        // own.
        shadowOf(app).setComponentNameAndServiceForBindService(
            ComponentName(app, ShopifyService::class.java), Messenger(toService).binder)

        Robolectric.buildActivity(SplashActivity::class.java).setup()
        // Idling runs the pending bind and connection callbacks, so the first request has been
        // sent before the checks.
        shadowOf(Looper.getMainLooper()).idle()

        assertEquals(ShopifyService::class.java.name, shadowOf(app).nextStartedService.component!!.className)
        val first = toService.messages.first()
        assertEquals(1, first.what)
        val appDetails = JSONObject(first.data.getString("app_details")!!)
        assertEquals("app-503", appDetails.getString("app_id"))
        assertEquals("key-503", appDetails.getString("api_key"))

        // Only ShopHelper's init request answers svc 1, on the screen's messenger, once the call
        // to the app's server has ended.
        val deadline = System.currentTimeMillis() + 20000
        while (toService.replies?.messages.isNullOrEmpty() && System.currentTimeMillis() < deadline) {
            shadowOf(Looper.getMainLooper()).idle()
            Thread.sleep(20)
        }
        val reply = toService.replies!!.messages.first()
        assertEquals(1, reply.what)
        assertNotNull(reply.data.get("REQUEST_STATUS"))
    }
}
