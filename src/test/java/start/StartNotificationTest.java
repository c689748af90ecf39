/*
 * Drives push messages into the app without a messaging host. deliver builds a RemoteMessage from
 * a Bundle and hands it straight to a freshly created PAFirebaseMessagingService, and latest reads
 * the last notification held by the NotificationManager shadow. Each test delivers a message and
 * lets the host settle so the notification is posted. It then relaunches through the saved intent
 * behind the notification's content intent or its first action. One test follows a feature link to
 * the Cart tab; the other copies a coupon to the clipboard. Other test classes reuse deliver and
 * latest.
 */
package start;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.google.firebase.messaging.RemoteMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.List;

import ecommerce_503.android.app.background.PAFirebaseMessagingService;
import stubs.server.StandInServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/**
 * From the start (README, Start): a push message handed to the app's messaging service while the app runs shows as a
 * notification; tapping it, or its actions, opens the app where the message points.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartNotificationTest {

    /** Hands the message to the service as the messaging host does: a RemoteMessage made from the delivered Bundle. */
    static void deliver(Bundle data) {
        // Mutates the caller's Bundle: these fields are added to whatever it holds, so delivering
        // the same Bundle twice reuses its title and message.
        data.putString("from", "shop@push");
        // A new id on each call, from nanoTime, so two deliveries of one Bundle carry different
        // message ids.
        data.putString("google.message_id", "0:" + System.nanoTime());
        // Each call builds and creates a new service instance, then calls onMessageReceived
        // directly on the calling thread.
        Robolectric.buildService(PAFirebaseMessagingService.class).create().get().onMessageReceived(new RemoteMessage(data));
    }

    static Notification latest() {
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> all = shadowOf(manager).getAllNotifications();
        // Null when nothing was posted; otherwise the last entry of the shadow's list.
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    @Test
    public void aPushMessageShowsAsANotificationWhoseTapOpensTheFeatureItNames() throws Exception {
        StandInServer server = LocalServers.start();
        AppHost host = new AppHost(new File("target/screens-notification"), 3000, 60000);
        Notification notification;
        List<String> texts;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            Bundle data = new Bundle();
            data.putString("title", "Summer sale");
            data.putString("message", "Half price on all hats");
            // Feature 3 is the one the tap must open; the test expects the Cart tab, shown empty.
            data.putString("app_feature_id", "3");
            deliver(data);
            // Lets the service's work finish so the notification is posted before latest reads it.
            host.settle();
            notification = latest();
            // The PendingIntent's saved Intent is launched as if the user had tapped the
            // notification.
            host.launchIntent(shadowOf(notification.contentIntent).getSavedIntent());
            assertNull(host.crash());
            // the Cart is one of the main menu's tabs: the menu selects it
            assertEquals("MainMenuTypeThree", host.topActivity().getClass().getSimpleName());
            texts = host.texts();
        } finally {
            host.close();
            server.stop();
        }
        assertEquals("Summer sale", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
        assertEquals("Half price on all hats", String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TEXT)));
        assertTrue(texts.toString(), texts.contains("error_text: Your cart is empty"));
    }

    @Test
    public void theCopyCodeActionOfAPushMessageCopiesItsCoupon() throws Exception {
        StandInServer server = LocalServers.start();
        AppHost host = new AppHost(new File("target/screens-notification-coupon"), 3000, 60000);
        Notification notification;
        String clip;
        String toast;
        try {
            host.setBusy(server::busy);
            host.launch(null);
            Bundle data = new Bundle();
            data.putString("title", "A gift for you");
            data.putString("message", "Ten percent off with HARBOUR10");
            data.putString("wzrk_acts", "[{\"id\":\"NotificationCopyCode\"}]");
            data.putString("coupon_code", "HARBOUR10");
            deliver(data);
            host.settle();
            notification = latest();
            // With wzrk_acts naming NotificationCopyCode, the first action is expected to read
            // Copy code.
            assertEquals("Copy code", String.valueOf(notification.actions[0].title));
            host.launchIntent(shadowOf(notification.actions[0].actionIntent).getSavedIntent());
            assertNull(host.crash());
            ClipboardManager clipboard = (ClipboardManager) RuntimeEnvironment.getApplication().getSystemService(Context.CLIPBOARD_SERVICE);
            clip = String.valueOf(clipboard.getPrimaryClip().getItemAt(0).getText());
            toast = ShadowToast.getTextOfLatestToast();
        } finally {
            host.close();
            server.stop();
        }
        assertEquals("HARBOUR10", clip);
        assertEquals("Copied to clipboard", toast);
    }
}
