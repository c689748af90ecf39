/*
 * Feeds a data-only RemoteMessage to PAFirebaseMessagingService and checks the single notification
 * it posts. The notification's channel, title and text come from the title and message fields. Its
 * content intent opens HandleNotificationActivity with a json extra summarising the payload, in
 * which campaign_id 77_spring comes back as 77.
 */
package ecommerce_503.android.app.background

import android.app.Notification
import android.app.NotificationManager
import android.content.Context
import com.google.firebase.messaging.RemoteMessage
import ecommerce_503.android.app.activities.HandleNotificationActivity
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PAFirebaseMessagingServiceTest {

    @Test
    fun aDataMessageIsPostedAsANotificationThatOpensHandleNotificationActivity() {
        val app = RuntimeEnvironment.getApplication()
        val message = RemoteMessage.Builder("shop@push")
            .addData("title", "Summer sale")
            .addData("message", "Half price on all hats")
            .addData("app_feature_id", "2")
            .addData("campaign_id", "77_spring")
            .build()

        // The messaging host creates the service and hands it the message.
        Robolectric.buildService(PAFirebaseMessagingService::class.java).create().get().onMessageReceived(message)

        val manager = shadowOf(app.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager)
        // One message gives exactly one notification.
        assertEquals(1, manager.size())
        val notification = manager.allNotifications[0]
        assertEquals("notification_channel_id", notification.channelId)
        assertEquals("Summer sale", notification.extras.getCharSequence(Notification.EXTRA_TITLE).toString())
        assertEquals("Half price on all hats", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString())

        // A tap opens HandleNotificationActivity with the payload's summary.
        val tap = shadowOf(notification.contentIntent).savedIntent
        assertEquals(HandleNotificationActivity::class.java.name, tap.component!!.className)
        val json = JSONObject(tap.getStringExtra("json")!!)
        assertEquals("Summer sale", json.getString("title"))
        assertEquals("Half price on all hats", json.getString("message"))
        assertEquals("2", json.getString("app_feature_id"))
        assertEquals("77", json.getString("campaign_id"))
    }
}
