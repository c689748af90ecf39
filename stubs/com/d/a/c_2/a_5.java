// Stand-in for the analytics SDK named com.d.a (not served): the facade; keeps the profile in memory and sends nothing.
package com.d.a.c_2;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import com.d.a.a.b_2;

import java.util.HashMap;
import java.util.Map;

public final class a_5 {

    private static final String TAG = "Analytics";

    private static String email;
    private static String externalId;
    private static final Map<String, String> attributes = new HashMap<>();

    private a_5() {
    }

    /** Lifecycle callbacks for the application to register; this stand-in tracks no sessions. */
    public static Application.ActivityLifecycleCallbacks a() {
        return new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityStarted(Activity activity) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivityStopped(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        };
    }

    /** Records the event in the log only. */
    public static void a(b_2 event) {
        Log.d(TAG, "event (not sent): " + event);
    }

    /** Names a custom profile attribute; its b(value) sets it. */
    public static Attribute a(String key) {
        return new Attribute(key);
    }

    /** Sets the profile's email. */
    public static synchronized void b(String value) {
        email = value;
    }

    /** Clears the profile. */
    public static synchronized void c() {
        email = null;
        externalId = null;
        attributes.clear();
    }

    /** Sets the profile's external id. */
    public static synchronized void c(String value) {
        externalId = value;
    }

    public static final class Attribute {
        private final String key;

        Attribute(String key) {
            this.key = key;
        }

        public void b(String value) {
            synchronized (a_5.class) {
                attributes.put(key, value);
            }
        }
    }
}
