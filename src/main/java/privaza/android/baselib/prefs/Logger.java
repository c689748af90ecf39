/*
 * Every method ends in one of four android.util.Log levels (debug, info, warn, error), each
 * guarded by AppConfig2.debugEnabled. The flag is read on every call, so switching it takes effect
 * at once. The other names only forward to these four, and setValue logs a value under its key.
 */
package privaza.android.baselib.prefs;

import android.util.Log;

/**
 * Static logging facade; messages reach the system log only while AppConfig2.debugEnabled is set.
 */
public class Logger {

    public static void log(String tag, String message) {
        // String.valueOf passes a null message on as the text "null".
        if (AppConfig2.debugEnabled)
            Log.d(tag, String.valueOf(message));
    }

    public static void logDebug(String tag, String message) {
        log(tag, message);
    }

    public static void debug(String tag, String message) {
        log(tag, message);
    }

    public static void d(String tag, String message) {
        log(tag, message);
    }

    public static void logEvent(String tag, String message) {
        log(tag, message);
    }

    public static void info(String tag, String message) {
        if (AppConfig2.debugEnabled)
            Log.i(tag, String.valueOf(message));
    }

    public static void logInfo(String tag, String message) {
        info(tag, message);
    }

    public static void warn(String tag, String message) {
        if (AppConfig2.debugEnabled)
            Log.w(tag, String.valueOf(message));
    }

    public static void error(String tag, String message) {
        if (AppConfig2.debugEnabled)
            Log.e(tag, String.valueOf(message));
    }

    public static void logError(String tag, String message) {
        error(tag, message);
    }

    public static void setValue(String key, Object value) {
        // The key becomes the tag, so ("cart", 3) logs "3" at debug level under the tag "cart".
        log(key, String.valueOf(value));
    }
}
