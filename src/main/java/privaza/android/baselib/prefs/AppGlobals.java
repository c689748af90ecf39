package privaza.android.baselib.prefs;

import android.graphics.Typeface;

/**
 * Shortcuts to the app configuration and the run-time flags the main screens share.
 */
public class AppGlobals {

    public static final AppConfig.AppDetails appSettings = AppConfig.config;
    public static Typeface appTypeface = Typeface.DEFAULT;

    public static class Flags {
        public static boolean shopifyTypes;
        public static boolean cartSyncFailed;
    }
}
