package com.app.push

import android.content.Intent
import android.graphics.Color
import android.net.Uri
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.google.firebase.messaging.RemoteMessage
import java.net.URL

/**
 * Reads the notification fields of a push message from its data payload, with defaults for the
 * fields it leaves out.
 */
internal object PushMessageParser {
    private const val DEFAULT_CHANNEL_ID = "default"
    private const val DEFAULT_CHANNEL_NAME = "Notifications"

    private fun RemoteMessage.value(key: String): String? = data[key]?.takeIf { it.isNotEmpty() }

    // A message with neither title nor body has nothing to show.
    fun shouldShow(message: RemoteMessage): Boolean =
        message.value("title") != null || message.value("body") != null

    fun channelId(message: RemoteMessage): String = message.value("channel_id") ?: DEFAULT_CHANNEL_ID

    fun channelName(message: RemoteMessage): String = message.value("channel_name") ?: DEFAULT_CHANNEL_NAME

    fun channelDescription(message: RemoteMessage): String = message.value("channel_description") ?: ""

    fun channelImportance(message: RemoteMessage): Int =
        message.value("channel_importance")?.toIntOrNull() ?: NotificationManagerCompat.IMPORTANCE_DEFAULT

    fun smallIcon(message: RemoteMessage): Int = android.R.drawable.stat_notify_chat

    fun contentTitle(message: RemoteMessage): String? = message.value("title")

    fun contentText(message: RemoteMessage): String? = message.value("body")

    fun priority(message: RemoteMessage): Int =
        message.value("priority")?.toIntOrNull() ?: NotificationCompat.PRIORITY_DEFAULT

    fun notificationCategory(message: RemoteMessage): String? = message.value("category")

    // An unparsable colour falls back to the default notification colour.
    fun notificationColor(message: RemoteMessage): Int =
        message.value("color")?.let { runCatching { Color.parseColor(it) }.getOrNull() }
            ?: NotificationCompat.COLOR_DEFAULT

    fun imageUrl(message: RemoteMessage): URL? =
        message.value("image_url")?.let { runCatching { URL(it) }.getOrNull() }

    fun action(message: RemoteMessage): String? = message.value("action")

    fun dataUri(message: RemoteMessage): Uri? = message.value("url")?.let { Uri.parse(it) }

    // Copies the whole data payload into the intent extras.
    fun addExtras(intent: Intent, message: RemoteMessage): Intent = intent.apply {
        message.data.forEach { (key, value) -> putExtra(key, value) }
    }
}
