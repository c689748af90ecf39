package privaza.android.baselib.prefs;

import android.content.Context;
import android.text.format.DateUtils;

/**
 * Shows a time as its distance from now, such as "5 minutes ago".
 */
public class TimeAgoFormatter {

    private static TimeAgoFormatter instance;

    public static TimeAgoFormatter getInstance() {
        if (instance == null)
            instance = new TimeAgoFormatter();
        return instance;
    }

    /**
     * The time is a Unix time in seconds (or in milliseconds when it is that large); text that is
     * not a number is returned unchanged.
     */
    public String formatTimeAgo(Context context, String time) {
        long value;
        try {
            value = Long.parseLong(time.trim());
        } catch (Exception e) {
            return time;
        }
        long millis = value < 100000000000L ? value * 1000 : value;
        return DateUtils.getRelativeTimeSpanString(millis, System.currentTimeMillis(), DateUtils.MINUTE_IN_MILLIS).toString();
    }
}
