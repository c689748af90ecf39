package ecommerce.privaza.shopify.common

import android.content.Context
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import ecommerce.privaza.shopify.AppResources
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import privaza.android.baselib.prefs.EncryptedPrefs

@RunWith(RobolectricTestRunner::class)
class RequestHandlerTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val replies = ArrayList<Message>()
    private val replyTo = Messenger(Handler(Looper.getMainLooper()) { replies.add(Message.obtain(it)); true })

    private fun send(what: Int): Boolean {
        val msg = Message.obtain(null, what)
        msg.data = Bundle()
        msg.replyTo = replyTo
        val handled = RequestHandler(context).sendRequest(msg)
        shadowOf(Looper.getMainLooper()).idle()
        return handled
    }

    @Test
    fun shippingChargeConfigRepliesWithTheSameWhat() {
        EncryptedPrefs(context, context.packageName).putBoolean(context.getString(AppResources.StringIds.pref_note_enabled), false)

        send(32)

        assertEquals(1, replies.size)
        assertEquals(32, replies[0].what)
        assertTrue(replies[0].data.getBoolean("REQUEST_STATUS"))
        val config = JSONObject(replies[0].data.getString(context.getString(AppResources.StringIds.tag_config))!!)
        assertTrue(config.getBoolean(context.getString(AppResources.StringIds.key_charge_enabled)))
        assertFalse(config.getBoolean(context.getString(AppResources.StringIds.key_note_enabled)))
    }

    @Test
    fun disabledCategoriesAnswerFalseAndUnknownCodesAreNotHandled() {
        EncryptedPrefs(context, context.packageName).putBoolean(context.getString(AppResources.StringIds.pref_category_enabled), false)

        assertTrue(send(4))
        assertFalse(send(99))

        assertEquals(1, replies.size)
        assertEquals(4, replies[0].what)
        assertFalse(replies[0].data.getBoolean("REQUEST_STATUS"))
    }
}
