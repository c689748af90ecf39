/*
 * Turns one push message's fields into a posted system notification. show() picks or creates the
 * notification channel on Android O and later, builds the tap PendingIntent, optionally downloads
 * the image, and hands off to buildAndNotify for a big-text layout or to buildBigPictureAndNotify
 * for a big-picture layout. Both builder methods take a notification id from
 * PlobalFunctions.nextNoteId(), attach any action buttons through addActions, set the post time
 * through parseDateToMillis and post through NotificationManager. Action buttons open
 * HandleNotificationActivity with the product, variant, coupon and notification id as extras.
 */
package ecommerce_503.android.app.background;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.text.TextUtils;
import android.util.Patterns;

import androidx.core.app.NotificationCompat;

import com.google.gson.Gson;

import ecommerce_503.android.app.R;
import ecommerce_503.android.app.activities.HandleNotificationActivity;
import ecommerce_503.android.app.checkout.ProductUtils;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;

import privaza.android.baselib.prefs.PlobalFunctions;

public class NotificationBuilder {

    private static String TAG = "b";

    // Context
    private Context context;

    /**
     * Initialise the context
     *
     * @param context Android Context
     */
    public NotificationBuilder(Context context) {
        this.context = context;
    }

    /**
     * Posts nothing when message is null or empty. The caller's intent becomes the tap action, and
     * path, actions and the action fields are passed through unchanged to the builder methods. The
     * image download runs on the calling thread, and Android throws NetworkOnMainThreadException
     * for network access on the main thread, so a call with imageUrl set must come from a
     * background thread.
     */
    public void show(String title, String message, String timeStamp, Intent intent, String imageUrl, String path, String actions, String couponCode, String productId, String variantId, String targetUrl) {
        if (TextUtils.isEmpty(message)) {
            return;
        }

        // Get System Notification Manager
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        int apiLevel = Build.VERSION.SDK_INT;

        // Instantiate Notification Builder
        NotificationCompat.Builder builder;

        // setFlags overwrites any flags the caller set, so the activity that handles the tap sees
        // CLEAR_TOP and SINGLE_TOP only.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // Masking the clock with 0xfffffff keeps its low 28 bits, giving a non-negative request
        // code from 0 to 268435455. A different code per call keeps FLAG_CANCEL_CURRENT from
        // cancelling the PendingIntent of an earlier notification.
        int pendingNotificationId = (int) (System.currentTimeMillis() & 0xfffffff);

        PendingIntent pendingIntent = PendingIntent.getActivity(context, pendingNotificationId, intent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        // Android O onwards the builder needs a notification channel
        if (apiLevel >= android.os.Build.VERSION_CODES.O) {
            // The channel id and name come from string resources by default; a known path replaces
            // both below.
            String notificationChannelId = context.getString(R.string.notification_channel_id);
            String notificationChannelName = context.getString(R.string.notification_channel_default);

            if (!TextUtils.isEmpty(path)) {
                // The caller passes the campaign id as path. When a channel definition is found
                // for it, path itself becomes the channel id, and its notification_channel_name
                // replaces the default name; the default name is kept if that key is missing.
                JSONObject channelModel = ProductUtils.INSTANCE.findNotificationChannel(path);
                if (channelModel != null) {
                    // unknown channels fall back to the default channel id
                    notificationChannelId = path;
                    try {
                        notificationChannelName = channelModel.getString("notification_channel_name");
                    } catch (Exception e) {
                    }
                }
            }

            // An existing channel is left as it is, so a changed name or importance here does not
            // reach devices that already have that channel.
            if (notificationManager.getNotificationChannel(notificationChannelId) == null) {
                NotificationChannel notificationChannel = new NotificationChannel(notificationChannelId, notificationChannelName, NotificationManager.IMPORTANCE_DEFAULT);
                notificationChannel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
                notificationManager.createNotificationChannel(notificationChannel);
            }
            builder = new NotificationCompat.Builder(context, notificationChannelId);
        } else {
            // Before Android O there are no channels, so the builder is made without a channel id.
            builder = new NotificationCompat.Builder(context);
        }

        // Points at the raw resource named notification in this app's package. From Android O the
        // channel owns the sound, so setSound on the builder only affects older devices.
        Uri path1 = Uri.parse("android.resource://" + context.getPackageName() + "/raw/notification");

        // Check for bitmap images
        if (!TextUtils.isEmpty(imageUrl)) {
            // The image URL must be longer than four characters and match Patterns.WEB_URL before
            // any download is tried.
            if (imageUrl != null && imageUrl.length() > 4 && Patterns.WEB_URL.matcher(imageUrl).matches()) {
                // This is a blocking network fetch. A null result, from an I/O failure or
                // undecodable data, falls back to the text layout.
                Bitmap bitmap = downloadBitmap(imageUrl);
                if (bitmap != null) {
                    buildBigPictureAndNotify(bitmap, builder, R.drawable.push_notification_icon, title, message, timeStamp, pendingIntent, path1, actions, couponCode, productId, variantId, targetUrl);
                } else {
                    //When bitmap is null
                    buildAndNotify(builder, R.drawable.push_notification_icon, title, message, timeStamp, pendingIntent, path1, actions, couponCode, productId, variantId, targetUrl);
                }
            }
        } else {
            //If there is no image available
            buildAndNotify(builder, R.drawable.push_notification_icon, title, message, timeStamp, pendingIntent, path1, actions, couponCode, productId, variantId, targetUrl);
        }
    }

    /**
     * Returns null when productId is empty. Otherwise it builds an intent for
     * HandleNotificationActivity carrying product_id, variant_id and notification_id, the id the
     * notification itself is posted under. The intent is wrapped with its own time-based request
     * code, as in show().
     */
    private PendingIntent createAddToCartIntent(String productId, String variantId, int notificationId) {
        if (!productId.isEmpty()) {
            Intent cartIntent = new Intent(context, HandleNotificationActivity.class);
            cartIntent.putExtra("product_id", productId);
            cartIntent.putExtra("variant_id", variantId);
            cartIntent.putExtra("notification_id", notificationId);
            cartIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            cartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            cartIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            int cartNotificationId = (int) (System.currentTimeMillis() & 0xfffffff);
            PendingIntent cartIntentPendingIntent = PendingIntent.getActivity(context, cartNotificationId, cartIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            return cartIntentPendingIntent;
        }
        return null;
    }

    /**
     * Returns null when couponCode is empty. The coupon is put on the clipboard here, while the
     * notification is being built, not when the button is tapped. The intent then carries
     * coupon_code, notification_id and, if it is present, target_url.
     */
    private PendingIntent createCopyCodeIntent(String couponCode, int notificationId, String targetUrl) {
        if (!couponCode.isEmpty()) {
            ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Coupon Code", couponCode);
            clipboard.setPrimaryClip(clip);

            Intent cartIntent = new Intent(context, HandleNotificationActivity.class);
            cartIntent.putExtra("coupon_code", couponCode);
            cartIntent.putExtra("notification_id", notificationId);
            if (!TextUtils.isEmpty(targetUrl)) {
                cartIntent.putExtra("target_url", targetUrl);
            }
            cartIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            cartIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            cartIntent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);

            int cartNotificationId = (int) (System.currentTimeMillis() & 0xfffffff);
            PendingIntent cartIntentPendingIntent = PendingIntent.getActivity(context, cartNotificationId, cartIntent, PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
            return cartIntentPendingIntent;
        }
        return null;
    }

    /**
     * actions must be a JSON array that Gson maps to NotificationActionsModel objects. Each
     * element's id picks a button: NotificationAddToCart and NotificationCopyCode are recognised,
     * and any other id is ignored. Buttons are added in array order, and a repeated id adds a
     * second button. Malformed JSON makes Gson throw, and the exception propagates out of show().
     */
    private void addActions(String actions, NotificationCompat.Builder builder, String productId, String variantId, String couponCode, int notificationId, String targetUrl) {
        if (!actions.isEmpty()) {
            Gson gson = new Gson();
            NotificationActionsModel[] notificationActionsModels = gson.fromJson(actions, NotificationActionsModel[].class);
            List<NotificationActionsModel> actionsModelList = Arrays.asList(notificationActionsModels);
            if (actionsModelList.size() > 0) {
                for (int position = 0; position < actionsModelList.size(); position++) {
                    String actionId = actionsModelList.get(position).getId();
                    switch (actionId) {
                        case "NotificationAddToCart":
                            int cartNotificationId = (int) notificationId;
                            builder.addAction(0, context.getString(R.string.notification_action_add_to_cart), createAddToCartIntent(productId, variantId, cartNotificationId));
                            break;
                        case "NotificationCopyCode":
                            int copyCodeNotificationId = (int) notificationId;
                            builder.addAction(0, context.getString(R.string.notification_action_copy_code), createCopyCodeIntent(couponCode, copyCodeNotificationId, targetUrl));
                            break;
                    }
                }
            }
        }
    }

    /**
     * Builds Notification which has no image otherwise Bitmap is null
     *
     * @param builder        (Reference to Notification.Builder)
     * @param smallIcon      (Small Icon of notification)
     * @param topic          (Topic for notification i.e. title)
     * @param message        (Message for Notification)
     * @param timeStamp      (Timestamp for notification)
     * @param intent         (Intent same as before opening app)
     * @param mpath          (Uri of tone of notification)
     * @param couponCode     (couponCode for copy code action)
     * @param productId      (product id for add to cart action)
     * @param templateTarget (target link for actions)
     */
    private void buildAndNotify(NotificationCompat.Builder builder, int smallIcon, String topic, String message, String timeStamp, PendingIntent intent, Uri mpath, String actions, String couponCode, String productId, String variantId, String templateTarget) {
        // The id from nextNoteId is used both for notify() and as notification_id in the action
        // intents, so those intents carry the same id the notification is posted under.
        int pendingNotificationId = PlobalFunctions.getInstance(context).nextNoteId();

        // When expanded, the big text style shows the full message; collapsed, the content text is
        // cut to one line.
        NotificationCompat.BigTextStyle bigTextStyle = new NotificationCompat.BigTextStyle();
        bigTextStyle.bigText(message);

        //Add actions
        addActions(actions, builder, productId, variantId, couponCode, pendingNotificationId, templateTarget);

        // The later setWhen overrides setWhen(0L), so the shown time is the parsed timeStamp, or 0
        // when it fails to parse. setAutoCancel removes the notification when its content is
        // tapped.
        Notification notification = builder.setSmallIcon(smallIcon)
                .setTicker(topic)
                .setWhen(0L)
                .setAutoCancel(true)
                .setContentTitle((CharSequence) topic).setContentIntent(intent)
                .setSound(mpath)
                .setStyle(bigTextStyle)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setWhen(parseDateToMillis(timeStamp))
                .setColor(androidx.core.content.ContextCompat.getColor(context, R.color.colorPrimary))
                .setContentText((CharSequence) message).build();
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(pendingNotificationId, notification);
    }


    /**
     * Builds Notification with image
     *
     * @param bitmap    (Bitmap of the notification)
     * @param builder   (Reference to notification builder class)
     * @param smallIcon ( Small Icon of notification)
     * @param topic     (Topic for notification i.e. title)
     * @param message   (Message for Notification)
     * @param timeStamp (Timestamp for notification)
     * @param intent    (Intent same as before opening app)
     * @param mpath     (Uri of tone of notification)
     */
    private void buildBigPictureAndNotify(Bitmap bitmap, NotificationCompat.Builder builder, int smallIcon, String topic, String message, String timeStamp, PendingIntent intent, Uri mpath, String actions, String couponCode, String productId, String variantId, String templateTarget) {
        // As in buildAndNotify, this id is shared by notify() and the action intents.
        int pendingNotificationId = PlobalFunctions.getInstance(context).nextNoteId();

        //Add actions if available
        addActions(actions, builder, productId, variantId, couponCode, pendingNotificationId, templateTarget);

        NotificationCompat.BigPictureStyle bigPictureStyle = new NotificationCompat.BigPictureStyle();
        bigPictureStyle.setBigContentTitle(topic);
        // Html.fromHtml strips markup for the expanded summary, while the collapsed content text
        // keeps the raw message.
        bigPictureStyle.setSummaryText(Html.fromHtml(message).toString());
        bigPictureStyle.bigPicture(bitmap);
        // The chain matches buildAndNotify except for the style, and the post time again comes
        // from the parsed timeStamp.
        Notification notification = builder.setSmallIcon(smallIcon).setTicker(topic).setWhen(0L).setAutoCancel(true).setContentTitle((CharSequence) topic).setContentIntent(intent)
                .setSound(mpath).setStyle(bigPictureStyle)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.drawable.ic_launcher))
                .setWhen(parseDateToMillis(timeStamp))
                .setColor(androidx.core.content.ContextCompat.getColor(context, R.color.colorPrimary))
                .setContentText((CharSequence) message).build();

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        manager.notify(pendingNotificationId, notification);
    }

    /**
     * Get Bitmap from the URL
     *
     * @param imageUrl (url of image)
     * @return Bitmap  (bitmap of the image)
     */
    public Bitmap downloadBitmap(String imageUrl) {
        // Runs on the calling thread and reads the whole response. Returns null on any
        // IOException, which includes a malformed URL and an HTTP error status when the stream is
        // opened. BitmapFactory also returns null when the bytes are not an image.
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();

            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();


            Bitmap myBitmap = BitmapFactory.decodeStream(input);


            return myBitmap;
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }


    /**
     * parse the timestamp
     *
     * @param timestamp (Timestamp of the date comes in push notification)
     * @return (this function returns milliSecondFormat of date)
     */

    public static long parseDateToMillis(String timestamp) {

        // The pattern must match the one the caller formats with. SimpleDateFormat uses the
        // default time zone and locale, and creating it per call avoids sharing a formatter that
        // is not thread-safe.
        String WZRK_FORMAT = "yyyy-MM-dd HH:mm:ss";
        SimpleDateFormat sdf = new SimpleDateFormat(WZRK_FORMAT);

        try {
            // Text that cannot be parsed gives 0, which the builder methods then pass to setWhen.
            long millisecond = sdf.parse(timestamp).getTime();
            return millisecond;
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return 0;
    }
}
