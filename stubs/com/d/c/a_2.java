// Stand-in for the push SDK named com.d.c (not served): shows one of its push messages as a notification.
package com.d.c;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import com.google.firebase.messaging.RemoteMessage;

public class a_2 {

    private static final String CHANNEL_ID = "push";

    private final RemoteMessage message;

    public a_2(RemoteMessage message) {
        this.message = message;
    }

    /** Posts the message's title and body; a message without a notification part shows nothing. */
    public void a(Context context) {
        RemoteMessage.Notification notification = message.getNotification();
        if (notification == null) return;
        if (Build.VERSION.SDK_INT >= 26) {
            context.getSystemService(NotificationManager.class).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, "Notifications", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(context.getApplicationInfo().icon)
                .setContentTitle(notification.getTitle())
                .setContentText(notification.getBody())
                .setAutoCancel(true);
        try {
            NotificationManagerCompat.from(context).notify((int) System.currentTimeMillis(), builder.build());
        } catch (SecurityException e) {
            // No notification permission: nothing is shown.
        }
    }
}
