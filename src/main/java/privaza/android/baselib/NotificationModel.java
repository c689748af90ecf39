/*
 * A plain holder with public fields and no behaviour. time is kept as an int.
 */
package privaza.android.baselib;

/**
 * One entry of the notification inbox.
 */
public class NotificationModel {

    public String notificationId;
    public String type;
    public String title;
    public String message;
    public String image_url;
    public int time;
    public String actionType;
    public String actionValue;
}
