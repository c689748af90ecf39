/*
 * Turns a Firebase push message into a system notification when the parser allows it and the app
 * holds the notification permission. show first registers the message's channel and then builds
 * the notification from parser fields. It may block for up to five seconds fetching a picture, and
 * finally posts the notification under an id from the shared config. Tapping opens a PendingIntent
 * for the message's action and data URI, or else the app's launch activity, and each carries the
 * message extras. Every parser call reads the message given at construction.
 */
package com.app.push

import android.Manifest
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.core.app.ActivityCompat
import androidx.core.app.NotificationChannelCompat
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.app.core.ServiceLocator
import com.google.firebase.messaging.RemoteMessage
import java.net.URL
import java.util.concurrent.Callable
import java.util.concurrent.ExecutionException
import java.util.concurrent.Executors
import java.util.concurrent.Future
import java.util.concurrent.TimeUnit
import java.util.concurrent.TimeoutException

class PushNotifier(private val message: RemoteMessage) {

    fun show(context: Context): Boolean {
        // Returns false before any channel or notification is created, so the caller knows nothing
        // was posted.
        if (!PushMessageParser.shouldShow(message)) return false
        if (ActivityCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            return false
        }

        // The channel must exist before notify on Android 8 and later, and registering an existing
        // id again only updates its name and description.
        context.postTextNotification()

        val builder = context.buildNotification()

        // Without an image URL the notification stays plain text.
        val imageUrl = PushMessageParser.imageUrl(message)
        if (imageUrl != null) {
            attachImage(imageUrl, builder)
        }

        // Posts with an id from getRequestCode, and posts sharing an id replace each other.
        NotificationManagerCompat.from(context).notify(getRequestCode(), builder.build())
        return true
    }

    /**
     * Creates or updates the channel the message describes, and its id must match the one given to
     * the builder.
     */
    private fun Context.postTextNotification() =
        NotificationManagerCompat.from(this).createNotificationChannel(
            NotificationChannelCompat.Builder(
                PushMessageParser.channelId(message),
                PushMessageParser.channelImportance(message)
            )
                .setName(PushMessageParser.channelName(message))
                .setDescription(PushMessageParser.channelDescription(message))
                .build()
        )

    /**
     * Auto-cancel removes the notification once the user taps it.
     */
    private fun Context.buildNotification() = NotificationCompat.Builder(this, PushMessageParser.channelId(message))
        .setContentIntent(buildContentIntent())
        .setSmallIcon(PushMessageParser.smallIcon(message))
        .setContentTitle(PushMessageParser.contentTitle(message))
        .setContentText(PushMessageParser.contentText(message))
        .setPriority(PushMessageParser.priority(message))
        .setCategory(PushMessageParser.notificationCategory(message))
        .setColor(PushMessageParser.notificationColor(message))
        .setAutoCancel(true)

    // Downloads the image on a worker thread and waits at most IMAGE_DOWNLOAD_TIMEOUT_MS for it
    private fun attachImage(url: URL, builder: NotificationCompat.Builder) {
        // A pool is created for each call and shut down in finally.
        val executor = Executors.newCachedThreadPool()
        var future: Future<Bitmap>? = null
        try {
            future = executor.submit(Callable { url.toBitmap() })
            // Blocks the calling thread, so a slow server delays show by at most about 5000 ms
            // before it falls back to no image.
            val bitmap = future.get(IMAGE_DOWNLOAD_TIMEOUT_MS, TimeUnit.MILLISECONDS)
            builder.setLargeIcon(bitmap)
            // The null cast selects the Bitmap overload of bigLargeIcon, which hides the large
            // icon while expanded so the picture shows instead.
            builder.setStyle(NotificationCompat.BigPictureStyle().bigPicture(bitmap).bigLargeIcon(null as Bitmap?) as NotificationCompat.Style)
        } catch (e: ExecutionException) {
            // Each failure is only logged and leaves the builder without an image, so the
            // notification is still posted.
            ServiceLocator.logger.warn("Image download failed: ${e.cause}", e)
        } catch (e: InterruptedException) {
            ServiceLocator.logger.warn("Image download interrupted: ${e.cause}", e)
            // Restores the interrupt flag that future.get cleared, for code further up the thread.
            Thread.currentThread().interrupt()
        } catch (e: TimeoutException) {
            ServiceLocator.logger.warn("Image download timed out at ${IMAGE_DOWNLOAD_TIMEOUT_MS}ms", e)
        } finally {
            // Interrupts a download still running after a timeout, and has no effect on a finished
            // future.
            future?.cancel(true)
            executor.shutdown()
        }
    }

    private fun URL.toBitmap(): Bitmap {
        // Reads the whole response into memory before decoding, and use closes the stream even if
        // reading fails.
        val bytes = openStream().use { it.readBytes() }
        return BitmapFactory.decodeByteArray(bytes, 0, bytes.size)
    }

    private fun Context.buildContentIntent(): PendingIntent {
        val packageName = ServiceLocator.engine.config.packageName
        val action = PushMessageParser.action(message)
        // A message action targets that action inside this package, and otherwise a tap opens the
        // launch activity.
        val intent = if (action != null) {
            PushMessageParser.addExtras(Intent(), message).apply {
                this.action = action
                data = PushMessageParser.dataUri(message)
                `package` = packageName
                // SINGLE_TOP reuses the activity if it is already on top and delivers the intent
                // to onNewIntent.
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            }
        } else {
            // Can be null when the package has no launch activity; the PendingIntent is then built
            // from a bare intent limited to the package.
            packageManager.getLaunchIntentForPackage(packageName)?.apply {
                PushMessageParser.addExtras(this, message)
                addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP)
            } ?: Intent().setPackage(packageName)
        }

        // FLAG_ONE_SHOT lets the intent fire once, and FLAG_IMMUTABLE is required when targeting
        // Android 12 and later. Differing request codes keep the intents of separate notifications
        // from matching.
        return PendingIntent.getActivity(
            this,
            getRequestCode(),
            intent,
            PendingIntent.FLAG_ONE_SHOT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    companion object {

        /**
         * Upper bound on the blocking image download in attachImage.
         */
        private const val IMAGE_DOWNLOAD_TIMEOUT_MS = 5_000L

        /**
         * Used for both the notification id and the PendingIntent request code, and both APIs take
         * an Int.
         */
        private fun getRequestCode() = ServiceLocator.config.nextId().toInt()
    }
}
