/*
 * Forwards a named event and its properties to PlobalFunctions, which hands them to
 * PostHogHelper.capture; one process-wide instance holds the application context.
 */
package privaza.android.baselib.prefs;

import android.content.Context;

import java.util.Map;

/**
 * Sends named events with their properties to the analytics of the app.
 */
public class EventTracker {

    private static EventTracker instance;
    private final Context context;

    private EventTracker(Context context) {
        this.context = context;
    }

    public static EventTracker getInstance(Context context) {
        if (instance == null)
            instance = new EventTracker(context.getApplicationContext());
        return instance;
    }

    public void trackEvent(String event, Map<String, Object> properties) {
        // Looked up on each call, so the shared PlobalFunctions is first built when the first
        // event is tracked.
        PlobalFunctions.getInstance(context).trackEvent(event, properties);
    }
}
