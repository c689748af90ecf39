/*
 * Gives the screen width in pixels from one process-wide instance, which holds the application
 * context of whichever caller first asked for it, so every later call reads the same resources.
 */
package privaza.android.baselib.prefs;

import android.content.Context;

/**
 * Facts about the device's screen.
 */
public class DeviceInfo {

    private static DeviceInfo instance;
    private final Context context;

    private DeviceInfo(Context context) {
        this.context = context;
    }

    public static DeviceInfo getInstance(Context context) {
        if (instance == null)
            instance = new DeviceInfo(context.getApplicationContext());
        return instance;
    }

    public int getScreenWidth() {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
