/*
 * Reports the screen width in pixels from the application context's display metrics, through one
 * lazily created shared instance whose context comes from the first getInstance call.
 */
package privaza.android.baselib.prefs;

import android.content.Context;

/**
 * Size of the device's screen.
 */
public class ScreenUtils {

    private static ScreenUtils instance;
    private final Context context;

    private ScreenUtils(Context context) {
        this.context = context;
    }

    public static ScreenUtils getInstance(Context context) {
        if (instance == null)
            instance = new ScreenUtils(context.getApplicationContext());
        return instance;
    }

    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
