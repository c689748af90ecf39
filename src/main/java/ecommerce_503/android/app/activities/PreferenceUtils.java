package ecommerce_503.android.app.activities;

import android.content.Context;

import ecommerce_503.android.app.MyApplication;

import privaza.android.baselib.prefs.EncryptedPrefs;

/**
 * Reads the app's own preferences (the store named after the package) without a Context at hand.
 */
public class PreferenceUtils {

    private static EncryptedPrefs prefs() {
        Context context = MyApplication.getInstance().getApplicationContext();
        return new EncryptedPrefs(context, context.getPackageName());
    }

    public static String getString(String key, String defaultValue) {
        return prefs().getString2(key, defaultValue);
    }

    public static boolean getBoolean(String key, boolean defaultValue) {
        return prefs().getBoolean2(key, defaultValue);
    }
}
