/*
 * Robolectric tests that send a Message to RequestHandler.sendRequest and read the replies it
 * posts back through a Messenger on the main looper. The send helper attaches the reply Messenger,
 * makes the request and idles the main looper so the reply arrives before the asserts run. One
 * test expects a single successful reply with the same what (43) for the web-view TAG. The other
 * stores a cart through SDKUtility and expects what 16 to return that cart's URL under TAG.
 */
package ecommerce.privaza.shopify.common

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import ecommerce.privaza.shopify.R
import ecommerce.privaza.shopify.buy3.model.Cart
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class RequestHandlerCartTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val replies = ArrayList<Message>()
    /**
     * Message.obtain(it) copies the reply because the looper recycles the delivered message once
     * this callback returns, which would clear its data.
     */
    private val replyTo = Messenger(Handler(Looper.getMainLooper()) { replies.add(Message.obtain(it)); true })

    private fun send(what: Int, data: Bundle) {
        val msg = Message.obtain(null, what)
        msg.data = data
        msg.replyTo = replyTo
        RequestHandler(context).sendRequest(msg)
        // Replies are posted to the main looper, so idling it here delivers them before the test
        // reads the list.
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun placeOrderForTheWebCheckoutIsAnswered() {
        val data = Bundle()
        data.putString("TAG", context.getString(R.string.webview))

        send(43, data)

        assertEquals(1, replies.size)
        assertEquals(43, replies[0].what)
        assertTrue(replies[0].data.getBoolean("REQUEST_STATUS"))
    }

    @Test
    fun theWebCheckoutsUrlIsTheSyncedCartsCheckoutUrl() {
        val url = "https://shop.example/cart/c/abc"
        // The fifth constructor argument is the URL the reply must carry; the other fields play no
        // part in this check.
        SDKUtility.getInstance(context).setCart(Cart("gid://shopify/Cart/abc", null, null, ArrayList(), url, null, null, null, null, null, null))
        val data = Bundle()
        data.putString("ID", context.getString(R.string.checkout_url))

        send(16, data)

        assertEquals(1, replies.size)
        assertTrue(replies[0].data.getBoolean("REQUEST_STATUS"))
        assertEquals(url, replies[0].data.getString("TAG"))
    }
}
