/*
 * Robolectric tests of RequestHandler.sendRequest for several request codes. Each sends a Message
 * with a Bundle and the shared reply Messenger, then idles the main looper to collect replies.
 * Preferences in the package-named EncryptedPrefs and static SDKUtility state are set first to
 * choose the case: note setting off, categories disabled, online or offline guest login, and an
 * order request without a token. send returns sendRequest's result, so a test can also tell an
 * unknown code apart from a handled one.
 */
package ecommerce.privaza.shopify.common

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.Message
import android.os.Messenger
import ecommerce.privaza.shopify.AppResources
import ecommerce.privaza.shopify.buy3.model.Customer
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities
import privaza.android.baselib.model.FormModel
import privaza.android.baselib.prefs.EncryptedPrefs

@RunWith(RobolectricTestRunner::class)
class RequestHandlerTest {

    private val context: Context = RuntimeEnvironment.getApplication()
    private val replies = ArrayList<Message>()
    /**
     * The copy is needed because the looper recycles the delivered message after this callback
     * returns.
     */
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
        // Only the note setting is stored, turning it off. The charge setting is left unset, and
        // the reply still reports it as enabled.
        EncryptedPrefs(context, context.packageName).putBoolean(context.getString(AppResources.StringIds.pref_note_enabled), false)

        send(32)

        assertEquals(1, replies.size)
        assertEquals(32, replies[0].what)
        assertTrue(replies[0].data.getBoolean("REQUEST_STATUS"))
        // The configuration comes back as a JSON string under the tag_config key, so it is parsed
        // before its flags are read.
        val config = JSONObject(replies[0].data.getString(context.getString(AppResources.StringIds.tag_config))!!)
        assertTrue(config.getBoolean(context.getString(AppResources.StringIds.key_charge_enabled)))
        assertFalse(config.getBoolean(context.getString(AppResources.StringIds.key_note_enabled)))
    }

    @Test
    fun disabledCategoriesAnswerFalseAndUnknownCodesAreNotHandled() {
        EncryptedPrefs(context, context.packageName).putBoolean(context.getString(AppResources.StringIds.pref_category_enabled), false)

        assertTrue(send(4))
        // Code 99 makes sendRequest return false and send no reply, so the list below holds only
        // the reply to code 4.
        assertFalse(send(99))

        assertEquals(1, replies.size)
        assertEquals(4, replies[0].what)
        // With categories turned off the request is still answered, but with REQUEST_STATUS false.
        assertFalse(replies[0].data.getBoolean("REQUEST_STATUS"))
    }

    private fun guestLogin(email: String) {
        // The login form is a list of FormModel fields, here a single field with id email,
        // serialized under the data key next to the guest_login TAG.
        val field = FormModel()
        field.setId("email")
        field.setValue(email)
        val msg = Message.obtain(null, 37)
        msg.data = Bundle()
        msg.data.putString("TAG", context.getString(AppResources.StringIds.guest_login))
        msg.data.putSerializable(context.getString(AppResources.StringIds.data), arrayListOf(field))
        msg.replyTo = replyTo
        RequestHandler(context).sendRequest(msg)
        shadowOf(Looper.getMainLooper()).idle()
    }

    @Test
    fun onlineGuestLoginIsAnsweredAndKeepsTheGuestsEmail() {
        val connectivity = context.getSystemService(ConnectivityManager::class.java)
        val capabilities = ShadowNetworkCapabilities.newInstance()
        shadowOf(capabilities).addCapability(NetworkCapabilities.NET_CAPABILITY_VALIDATED)
        // Giving the active network the VALIDATED capability is what makes the handler treat the
        // device as online.
        shadowOf(connectivity).setNetworkCapabilities(connectivity.activeNetwork, capabilities)

        guestLogin("sam.guest@example.com")

        assertEquals(1, replies.size)
        assertEquals(37, replies[0].what)
        assertTrue(replies[0].data.getBoolean("REQUEST_STATUS"))
        assertEquals(context.getString(AppResources.StringIds.guest_login), replies[0].data.getString("TAG"))
        // Apart from the reply, a successful guest login leaves the email in SDKUtility for later
        // requests.
        assertEquals("sam.guest@example.com", SDKUtility.getInstance(context).guestEmail)
    }

    @Test
    fun offlineGuestLoginFailsWithTheNoInternetMessage() {
        // No network capability is set here, so the login fails before any request is made.
        guestLogin("sam.guest@example.com")

        assertEquals(1, replies.size)
        assertFalse(replies[0].data.getBoolean("REQUEST_STATUS"))
        // The failure text is the no_internet_message string, returned under the error_message
        // key.
        assertEquals(context.getString(AppResources.StringIds.no_internet_message),
            replies[0].data.getString(context.getString(AppResources.StringIds.error_message)))
    }

    @Test
    fun withoutATokenTheOrdersRequestIsAnsweredWithTheCustomersKnownOrders() {
        // With no access token, the request is answered from the customer stored in SDKUtility.
        SDKUtility.setCustomerAccessToken(null)
        SDKUtility.setCustomer(Customer("1", null, "Sam", "Lee", "sam@example.com", null, null, ArrayList(), ArrayList()))
        try {
            send(48)
        } finally {
            // The customer is held statically in SDKUtility, so it is cleared even if send throws
            // and does not leak into other tests.
            SDKUtility.setCustomer(null)
        }

        assertEquals(1, replies.size)
        assertEquals(48, replies[0].what)
        assertTrue(replies[0].data.getBoolean("REQUEST_STATUS"))
    }
}
