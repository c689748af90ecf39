package privaza.android.baselib.prefs;

import android.content.Context;
import android.util.Log;

import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Product analytics: the identified user, properties registered for every event, and the events
 * captured with them. Identities and events are written to the device log, whatever the debug
 * setting, as the record of what the analytics service is sent.
 */
public class PostHogHelper {

    private static final String TAG = "PostHogHelper";
    private static String distinctId;
    private static final Map<String, Object> userProperties = new HashMap<>();
    private static final Map<String, Object> superProperties = new LinkedHashMap<>();

    public static synchronized void identify(String id, HashMap<String, Object> properties) {
        distinctId = id;
        if (properties != null)
            userProperties.putAll(properties);
        Log.i(TAG, "identify " + id + " " + userProperties);
    }

    /**
     * Forgets the identified user and the registered properties, as on logout.
     */
    public static synchronized void reset(Context context) {
        distinctId = null;
        userProperties.clear();
        superProperties.clear();
    }

    public static synchronized void register(String key, Object value) {
        superProperties.put(key, value);
    }

    /**
     * Registered properties are sent with every event; the event's own properties win.
     */
    public static synchronized void capture(String event, Map<String, Object> properties) {
        Map<String, Object> all = new LinkedHashMap<>(superProperties);
        if (properties != null)
            all.putAll(properties);
        Log.i(TAG, "capture " + event + " by " + distinctId + " " + all);
    }
}
