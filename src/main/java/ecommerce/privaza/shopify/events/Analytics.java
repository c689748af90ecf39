/*
 * Exposes one shared instance whose methods pass events, attributes and user ids on to
 * com.d.a.c_2.a_5. track chooses an event object through eventFor and copies each top-level key of
 * the given JSON into it, nested objects and arrays as their JSON text and other values as they
 * are. track, flush and identify forward only while enabled is true.
 */
package ecommerce.privaza.shopify.events;

import android.app.Application;
import android.content.Context;

import com.app.core.a_2;
import com.app.core.d_2;
import com.app.core.e_2;

import java.io.Serializable;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Analytics {

    /**
     * Gates track, flush, identify and the empty-key branch of setAttribute; a non-empty key in
     * setAttribute is forwarded whatever this holds.
     */
    private boolean enabled;

    private Analytics() {
    }

    /**
     * The instance is created once, when this first call loads InstanceHolder.
     */
    public static Analytics getInstance() {
        return Analytics.InstanceHolder.instance;
    }

    public Application.ActivityLifecycleCallbacks getActivityLifecycleCallbacks() { return com.d.a.c_2.a_5.a(); }

    public void init(Context context) { }

    /**
     * A null event is ignored, and a JSONException while reading keys is rethrown as an unchecked
     * RuntimeException.
     */
    public void track(String event, JSONObject properties) throws a_2, d_2, e_2 {
        if (event != null) {
            com.d.a.a.b_2 parameters = eventFor(event);
            if (properties != null) {
                try {
                    Iterator<String> keys = properties.keys();
                    while (keys.hasNext()) {
                        String key = keys.next();
                        // For example a value {"a":1} is passed as the string {"a":1}, while 5 or
                        // "x" is passed unchanged.
                        if (properties.get(key) instanceof JSONObject || properties.get(key) instanceof JSONArray) {
                            parameters.a(new com.d.a.a.c_2.a_2(key), properties.get(key).toString());
                        } else {
                            parameters.a(new com.d.a.a.c_2.a_2(key), (Serializable)properties.get(key));
                        }
                    }
                } catch (JSONException e) {
                    throw new RuntimeException(e);
                }
            }
            if (this.enabled) com.d.a.c_2.a_5.a(parameters);
        }
    }

    public void setAttribute(String key, String value) {
        if (key != null && key.length() > 0) {
            com.d.a.c_2.a_5.a(key).b(value);
        } else {
            if (this.enabled) com.d.a.c_2.a_5.b(value);
        }
    }

    public void flush() {
        if (this.enabled) com.d.a.c_2.a_5.c();
    }

    public void identify(String userId) throws a_2, d_2, e_2 {
        if (this.enabled) com.d.a.c_2.a_5.c(userId);
    }

    private com.d.a.a.b_2 eventFor(String event) {
        // Four fixed names select predefined event constants; any other name gets a custom event
        // built from the raw string.
        switch (event) {
            case "product_viewed": return new com.d.a.a.b_2(com.d.a.a.d_2.c_2.a);
            case "search_submitted": return new com.d.a.a.b_2(com.d.a.a.e_2.b_2.a);
            case "checkout_started": return new com.d.a.a.b_2(com.d.a.a.d_2.b_2.a);
            case "checkout_completed": return new com.d.a.a.b_2(com.d.a.a.e_2.a_2.a);
            default: return new com.d.a.a.b_2(new com.d.a.a.d_2.a_2(event));
        }
    }

    private static class InstanceHolder {
        private static final Analytics instance = new Analytics();
    }
}
